// Stand-in for the shop backend's logic: every Api/<Module>/<method> over in-memory state seeded from seed.txt.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Shop {
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private static final int PAGE = 10, HOT_PAGE = 3;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Integer> ids = new HashMap<>();
	private final Random random = new Random();
	private long tnSeq;
	// the request being answered (calls are serialised)
	private Map<String, String> params;
	private Map<String, byte[]> files;
	private String host;
	String msg;

	Shop(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null; ) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.trim().split("\\|");
			Map<String, String> row = new HashMap<>();
			for (int i = 1; i < f.length; i++) {
				int e = f[i].indexOf('=');
				row.put(f[i].substring(0, e), f[i].substring(e + 1));
			}
			rows(f[0]).add(row);
		}
		long now = System.currentTimeMillis();
		for (Map<String, String> g : rows("goods")) {
			String specs = g.containsKey("specs") ? g.get("specs") : "标准:" + g.get("price");
			for (String s : specs.split(",")) {
				String[] v = s.split(":");
				add("attr", "goods", g.get("id"), "value", v[0], "price", v[1], "number", v.length > 2 ? v[2] : "99");
			}
			g.put("price", specs.split(",")[0].split(":")[1]);
		}
		for (String kind : new String[]{"comment", "msg"})
			for (Map<String, String> c : rows(kind)) c.put("create_time", time(now - Long.parseLong(c.get("ago")) * 3600000L));
		for (Map<String, String> c : rows("coupon")) c.put("end_time", time(now + Long.parseLong(c.get("days")) * 86400000L));
		for (Map<String, String> m : rows("member")) m.put("head", "");
	}

	// ---------------------------------------------------------------- helpers

	private List<Map<String, String>> rows(String kind) {
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private List<Map<String, String>> where(String kind, Predicate<Map<String, String>> p) {
		return rows(kind).stream().filter(p).collect(Collectors.toList());
	}

	private List<Map<String, String>> where(String kind, String key, String value) {
		return where(kind, r -> Objects.equals(r.get(key), value));
	}

	private Map<String, String> find(String kind, String key, String value) {
		List<Map<String, String>> l = where(kind, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private Map<String, String> add(String kind, String... kv) {
		Map<String, String> row = new HashMap<>();
		int id = ids.getOrDefault(kind, 0);
		for (Map<String, String> r : rows(kind)) if (r.get("id") != null) id = Math.max(id, Integer.parseInt(r.get("id")));
		ids.put(kind, id + 1);
		row.put("id", "" + (id + 1));
		for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		rows(kind).add(row);
		return row;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static double num(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** A parameter, or null when it is missing, "" or "null". */
	private String p(String k) {
		String v = params.get(k);
		return v == null || v.isEmpty() || v.equals("null") ? null : v.trim();
	}

	private String need(String k, String error) {
		if (p(k) == null) throw new Fail(error);
		return p(k);
	}

	private int count(String k) {
		try {
			int n = p(k) == null ? 1 : Integer.parseInt(p(k));
			if (n > 0) return n;
		} catch (NumberFormatException ignored) {
		}
		throw new Fail("数量有误");
	}

	private <T> List<T> page(List<T> l, int size) {
		int p = p("p") == null ? 1 : Math.max(1, Integer.parseInt(p("p")));
		return new ArrayList<>(l.subList(Math.min(l.size(), (p - 1) * size), Math.min(l.size(), p * size)));
	}

	private static <T> List<T> newest(List<T> l) {
		Collections.reverse(l);
		return l;
	}

	private String url(String path) {
		return path.startsWith("/") ? "http://" + host + path : path;
	}

	private String img(String name) {
		return url("/img/" + name + ".png");
	}

	private Map<String, String> member() {
		Map<String, String> m = find("member", "id", need("m_id", "请先登录"));
		if (m == null) throw new Fail("用户不存在");
		return m;
	}

	private Map<String, String> byId(String kind, String param, String error) {
		Map<String, String> r = find(kind, "id", p(param));
		if (r == null) throw new Fail(error);
		return r;
	}

	private Map<String, Object> pub(Map<String, String> m) {
		String head = m.get("head").isEmpty() ? img("head") : url(m.get("head"));
		return obj("id", m.get("id"), "account", m.get("account"), "nickname", m.get("nickname"), "head", head);
	}

	private void checkCode(String account, String verify) {
		if (verify == null || !verify.equals(codes.get(account))) throw new Fail("验证码错误");
	}

	private Object sendCode(String account) {
		if (account == null || !account.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account, code);
		System.out.println("[sms] " + account + " 验证码 " + code);
		msg = "验证码已发送";
		return "";
	}

	private void password(String pw, String again) {
		if (pw == null) throw new Fail("请输入密码");
		if (!pw.equals(again)) throw new Fail("两次输入的密码不一致");
	}

	synchronized String newTn() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++tnSeq);
	}

	// ---------------------------------------------------------------- goods

	private boolean seckillOn(Map<String, String> g) {
		return "1".equals(g.get("seckill"));
	}

	private String[] window() {
		Map<String, String> s = rows("seckill").get(0);
		long hour = System.currentTimeMillis() / 3600000L * 3600000L;
		return new String[]{time(hour - (long) (num(s.get("before")) * 3600000L)), time(hour + (long) (num(s.get("after")) * 3600000L))};
	}

	private Map<String, Object> seckillTime() {
		String[] w = window();
		return obj("start_time", w[0], "end_time", w[1]);
	}

	private Map<String, Object> goodsItem(Map<String, String> g) {
		return obj("goods_id", g.get("id"), "goods_name", g.get("name"), "goods_cover", img("goods" + g.get("id")),
				"goods_price", g.get("price"), "market_price", g.get("market"), "goods_volume", g.get("volume"),
				"is_hot", "1".equals(g.get("hot")) ? "1" : "0", "is_seckill", seckillOn(g) ? "1" : "0",
				"seckill_number", seckillOn(g) ? g.get("sk_number") : "0", "seckill_price", seckillOn(g) ? g.get("sk_price") : g.get("price"));
	}

	private Set<String> subtree(String cate) {
		Set<String> s = new HashSet<>(Collections.singleton(cate));
		for (int n = 0; n != s.size(); ) {
			n = s.size();
			for (Map<String, String> c : rows("cate")) if (s.contains(c.get("parent"))) s.add(c.get("id"));
		}
		return s;
	}

	private List<Map<String, Object>> goodsList(List<Map<String, String>> l) {
		Comparator<Map<String, String>> c = null;
		if (p("price") != null) c = Comparator.comparingDouble(g -> num(g.get("price")));
		else if (p("volume") != null) c = Comparator.comparingDouble(g -> num(g.get("volume")));
		if (c != null) l.sort("desc".equals(p("price") != null ? p("price") : p("volume")) ? c.reversed() : c);
		return page(l, PAGE).stream().map(this::goodsItem).collect(Collectors.toList());
	}

	private Map<String, Object> advert(Map<String, String> a) {
		Map<String, String> g = find("goods", "id", a.get("goods"));
		return obj("ad_pic", img("ad_" + a.get("pos") + "_" + rows("ad").indexOf(a)), "type", a.get("type"), "goods_id", a.get("goods"),
				"cate_id", a.get("cate"), "ad_url", a.get("url") == null ? "" : url(a.get("url")), "is_seckill", g != null && seckillOn(g) ? "1" : "0");
	}

	private List<Map<String, Object>> adverts(String pos) {
		return where("ad", "pos", pos).stream().map(this::advert).collect(Collectors.toList());
	}

	private List<Map<String, Object>> comments(List<Map<String, String>> l) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : l) {
			Map<String, String> m = find("member", "id", c.get("m_id"));
			List<Map<String, Object>> imgs = new ArrayList<>();
			for (String i : c.get("imgs").split(",")) {
				if (i.matches("\\d+")) for (int k = 0; k < Integer.parseInt(i); k++) imgs.add(obj("abs_url", img("comment" + c.get("id") + "_" + k)));
				else if (!i.isEmpty()) imgs.add(obj("abs_url", url(i)));
			}
			out.add(obj("id", c.get("id"), "head", m == null ? img("head") : pub(m).get("head"), "m_nickname", m == null ? "" : m.get("nickname"),
					"create_time", c.get("create_time"), "level", c.get("level"), "content", c.get("content"), "comment_img", imgs));
		}
		return out;
	}

	private static boolean hasImg(Map<String, String> c) {
		return !c.get("imgs").isEmpty() && !c.get("imgs").equals("0");
	}

	private static int level(Map<String, String> c) {
		return Integer.parseInt(c.get("level"));
	}

	private Map<String, String> goods() {
		return byId("goods", "goods_id", "商品不存在");
	}

	private Object detail() {
		Map<String, String> g = goods();
		String id = g.get("id");
		String mid = p("m_id");
		List<Map<String, Object>> values = new ArrayList<>();
		for (Map<String, String> a : where("attr", "goods", id))
			values.add(obj("goods_attr_id", a.get("id"), "goods_attr_value", a.get("value"), "goods_attr_price", specPrice(g, a), "goods_number", a.get("number")));
		List<Map<String, Object>> gallery = new ArrayList<>();
		for (int i = 0; i < 3; i++) gallery.add(obj("abs_url", img("goods" + id + (i == 0 ? "" : "_" + i))));
		List<Map<String, String>> cs = newest(where("comment", "goods", id));
		Map<String, Object> d = goodsItem(g);
		String[] w = window();
		d.putAll(obj("goods_desc", g.get("desc"), "goods_type_s", "规格", "story", g.get("story"),
				"collect", mid != null && !where("collect", c -> mid.equals(c.get("m_id")) && id.equals(c.get("goods"))).isEmpty() ? "1" : "0",
				"comment_num", "" + cs.size(), "goods_gallery", gallery, "attr", Collections.singletonList(obj("attr_name", "规格", "attr_values", values)),
				"comment_list", comments(cs.subList(0, Math.min(3, cs.size()))), "buy_number", seckillOn(g) ? g.get("limit") : g.get("volume"),
				"seckill_start_date", w[0], "seckill_end_date", w[1]));
		return d;
	}

	private Object commentList() {
		String id = goods().get("id"), lv = p("level");
		List<Map<String, String>> all = newest(where("comment", "goods", id));
		Predicate<Map<String, String>> good = c -> level(c) >= 4, mid = c -> level(c) == 2 || level(c) == 3, low = c -> level(c) <= 1;
		Predicate<Map<String, String>> f = lv == null ? c -> true : lv.equals("5") ? good : lv.equals("2") ? mid : lv.equals("1") ? low
				: lv.equals("6") ? Shop::hasImg : c -> String.valueOf(level(c)).equals(lv);
		return obj("comment_num", "" + all.size(), "comment_good", "" + all.stream().filter(good).count(),
				"comment_level_c", "" + all.stream().filter(mid).count(), "comment_level_low", "" + all.stream().filter(low).count(),
				"comment_img", "" + all.stream().filter(Shop::hasImg).count(), "collect", "0",
				"comment_list", comments(page(all.stream().filter(f).collect(Collectors.toList()), PAGE)));
	}

	private Object commentGoods() {
		Map<String, String> m = member(), o = byId("order", "order_id", "订单不存在");
		if (!o.get("m_id").equals(m.get("id")) || !o.get("status").equals("1")) throw new Fail("该订单不能评价");
		if (o.get("is_comment").equals("1")) throw new Fail("该订单已评价");
		String[] ids = need("goods_id", "请选择评价的商品").split(","), texts = params.getOrDefault("content", "").split(",", -1),
				levels = params.getOrDefault("level", "").split(",", -1);
		for (int i = 0; i < ids.length; i++) {
			List<String> imgs = new ArrayList<>();
			for (int k = 0; files.containsKey("img_" + ids[i] + "_" + k); k++) imgs.add(upload(files.get("img_" + ids[i] + "_" + k)));
			int lv = i < levels.length && !levels[i].isEmpty() ? (int) Math.round(Double.parseDouble(levels[i])) : 5;
			add("comment", "goods", ids[i], "m_id", m.get("id"), "level", "" + Math.max(0, Math.min(5, lv)),
					"content", i < texts.length ? texts[i] : "", "imgs", String.join(",", imgs), "create_time", time(System.currentTimeMillis()));
		}
		o.put("is_comment", "1");
		msg = "评价成功";
		return "";
	}

	private String upload(byte[] b) {
		String path = "/upload/" + (uploads.size() + 1) + ".png";
		uploads.put(path, b);
		return path;
	}

	// ---------------------------------------------------------------- cart and orders

	private Map<String, String> cartLine() {
		return byId("cart", "cart_id", "购物车商品不存在");
	}

	private Map<String, String> spec(Map<String, String> g) {
		Map<String, String> a = p("goods_attr_id") == null ? where("attr", "goods", g.get("id")).get(0) : find("attr", "id", p("goods_attr_id"));
		if (a == null || !a.get("goods").equals(g.get("id"))) throw new Fail("请选择商品规格");
		return a;
	}

	/** A spec's price: the seckill price while the goods' sale is on. */
	private String specPrice(Map<String, String> g, Map<String, String> a) {
		return seckillOn(g) ? g.get("sk_price") : a.get("price");
	}

	private double price(Map<String, String> line) {
		return num(specPrice(find("goods", "id", line.get("goods")), find("attr", "id", line.get("attr"))));
	}

	private void stock(Map<String, String> line, int n) {
		if (n > Integer.parseInt(find("attr", "id", line.get("attr")).get("number"))) throw new Fail("库存不足");
	}

	private Object addCart(boolean now) {
		Map<String, String> m = member(), g = goods(), a = spec(g);
		String type = "1".equals(p("type")) ? "1" : "0";
		int n = count("number");
		if (now && type.equals("1") && seckillOn(g)) {
			int bought = 0;
			for (Map<String, String> o : where("order", o -> o.get("m_id").equals(m.get("id")) && !o.get("status").equals("6")))
				for (Map<String, String> l : where("oline", l -> l.get("order").equals(o.get("id")) && l.get("goods").equals(g.get("id")) && l.get("type").equals("1")))
					bought += Integer.parseInt(l.get("buy_number"));
			if (Integer.parseInt(g.get("volume")) + n > Integer.parseInt(g.get("sk_number"))) throw new Fail("已抢光");
			if (bought + n > Integer.parseInt(g.get("limit"))) throw new Fail("每人限购" + g.get("limit") + "件");
		}
		Map<String, String> line = now ? null : find("cart", l -> l.get("m_id").equals(m.get("id")) && l.get("goods").equals(g.get("id"))
				&& l.get("attr").equals(a.get("id")) && l.get("now").equals("0") && l.get("type").equals(type));
		if (line == null) line = add("cart", "m_id", m.get("id"), "goods", g.get("id"), "attr", a.get("id"), "number", "0", "type", type, "now", now ? "1" : "0");
		int total = Integer.parseInt(line.get("number")) + n;
		try {
			stock(line, total);
		} catch (Fail f) {
			if (line.get("number").equals("0")) rows("cart").remove(line);
			throw f;
		}
		line.put("number", "" + total);
		msg = now ? "操作成功" : "添加成功";
		return now ? obj("cart_id", line.get("id")) : "";
	}

	private Map<String, String> find(String kind, Predicate<Map<String, String>> p) {
		List<Map<String, String>> l = where(kind, p);
		return l.isEmpty() ? null : l.get(0);
	}

	private Object cartList() {
		String mid = member().get("id");
		List<Map<String, Object>> out = new ArrayList<>();
		double sum = 0;
		for (Map<String, String> l : where("cart", l -> l.get("m_id").equals(mid) && l.get("now").equals("0"))) {
			Map<String, String> g = find("goods", "id", l.get("goods"));
			Map<String, Object> item = goodsItem(g);
			item.putAll(obj("id", l.get("id"), "goods_attr_id", l.get("attr"), "goods_attr_value", find("attr", "id", l.get("attr")).get("value"),
					"goods_price", money(price(l)), "cart_number", l.get("number")));
			out.add(item);
			sum += price(l) * Integer.parseInt(l.get("number"));
		}
		return obj("cart_list", out, "goods_amount", money(sum));
	}

	private Object cartStep(int sign) {
		Map<String, String> l = cartLine();
		int n = Integer.parseInt(l.get("number")) + sign * count("number");
		if (n < 1) throw new Fail("数量不能少于1件");
		stock(l, n);
		l.put("number", "" + n);
		return "";
	}

	private Map<String, Object> addressItem(Map<String, String> a) {
		return obj("id", a.get("id"), "consignee", a.get("consignee"), "mobile", a.get("mobile"), "address", a.get("address"),
				"is_default", a.get("is_default"), "longitude", a.get("longitude"), "latitude", a.get("latitude"), "position", a.get("position"));
	}

	private List<Map<String, Object>> preferential() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : rows("pref"))
			out.add(obj("p_id", r.get("id"), "upper_price", r.get("upper"), "minus_price", r.get("minus"), "number", r.get("number"), "used", r.get("used")));
		return out;
	}

	private Object confirmBefore() {
		String mid = member().get("id");
		Map<String, String> a = find("address", r -> r.get("m_id").equals(mid) && r.get("is_default").equals("1"));
		return obj("address", a == null ? "" : addressItem(a), "preferential", preferential());
	}

	private Object confirm() {
		Map<String, String> m = member();
		List<Map<String, String>> lines = new ArrayList<>();
		for (String id : (p("cart_ids") == null ? "" : p("cart_ids")).split(",")) {
			Map<String, String> l = find("cart", "id", id.trim());
			if (l != null && l.get("m_id").equals(m.get("id")) && !lines.contains(l)) lines.add(l);
		}
		if (lines.isEmpty()) throw new Fail("购物车为空，请先选择商品");
		Map<String, String> a = find("address", "id", p("address_id"));
		if (a == null || !a.get("m_id").equals(m.get("id"))) throw new Fail("请选择收货地址");
		double amount = 0, coupon = 0, minus = 0;
		boolean promo = false;
		for (Map<String, String> l : lines) {
			stock(l, Integer.parseInt(l.get("number")));
			amount += price(l) * Integer.parseInt(l.get("number"));
			Map<String, String> g = find("goods", "id", l.get("goods"));
			promo |= seckillOn(g) || "1".equals(g.get("hot"));
		}
		Map<String, String> log = null, pref = null;
		if (p("coupon_log_id") != null) {
			log = find("couponlog", "id", p("coupon_log_id"));
			Map<String, String> c = log == null ? null : find("coupon", "sn", log.get("sn"));
			if (c == null || !log.get("m_id").equals(m.get("id")) || !log.get("status").equals("0") || promo
					|| c.get("end_time").compareTo(time(System.currentTimeMillis())) < 0 || amount < num(c.get("limit")))
				throw new Fail("该优惠券不可用");
			coupon = num(c.get("money"));
		}
		if (p("preferential_id") != null) {
			pref = find("pref", "id", p("preferential_id"));
			if (pref == null || promo || amount < num(pref.get("upper")) || num(pref.get("used")) >= num(pref.get("number")))
				throw new Fail("满减活动不可用");
			minus = num(pref.get("minus"));
		}
		long now = System.currentTimeMillis();
		Map<String, String> o = add("order", "m_id", m.get("id"), "status", "0", "pay_id", "0", "pay_status", "0", "is_comment", "0",
				"consignee", a.get("consignee"), "mobile", a.get("mobile"), "address", a.get("position") + a.get("address"),
				"goods_amount", money(amount), "coupon_money", money(coupon), "minus_price", money(minus),
				"pay_fee", money(Math.max(0, amount - coupon - minus)), "postscript", p("postscript"), "create_time", "" + now / 1000,
				"coupon_log", log == null ? "" : log.get("id"), "pref", pref == null ? "" : pref.get("id"));
		o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", Integer.parseInt(o.get("id"))));
		for (Map<String, String> l : lines) {
			Map<String, String> g = find("goods", "id", l.get("goods")), at = find("attr", "id", l.get("attr"));
			add("oline", "order", o.get("id"), "goods", g.get("id"), "attr", at.get("id"), "type", l.get("type"),
					"goods_name", g.get("name") + " " + at.get("value"), "goods_price", money(price(l)), "buy_number", l.get("number"));
			move(g, at, Integer.parseInt(l.get("number")));
			rows("cart").remove(l);
		}
		if (log != null) log.put("status", "1");
		if (pref != null) pref.put("used", "" + (Integer.parseInt(pref.get("used")) + 1));
		msg = "下单成功";
		return obj("order_id", o.get("id"), "order_sn", o.get("order_sn"));
	}

	/** Takes n pieces out of stock (or puts them back with a negative n). */
	private static void move(Map<String, String> g, Map<String, String> spec, int n) {
		spec.put("number", "" + (Integer.parseInt(spec.get("number")) - n));
		g.put("volume", "" + (Integer.parseInt(g.get("volume")) + n));
	}

	private Map<String, Object> orderItem(Map<String, String> o) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> l : where("oline", "order", o.get("id")))
			list.add(obj("goods_id", l.get("goods"), "goods_attr_id", l.get("attr"), "goods_name", l.get("goods_name"),
					"goods_price", l.get("goods_price"), "buy_number", l.get("buy_number"), "goods_img", img("goods" + l.get("goods"))));
		Map<String, Object> out = obj("list", list);
		for (String k : new String[]{"id", "order_sn", "status", "pay_id", "pay_status", "is_comment", "consignee", "mobile", "address",
				"goods_amount", "coupon_money", "minus_price", "pay_fee", "postscript", "create_time"})
			out.put(k, o.get(k));
		return out;
	}

	private Map<String, String> order() {
		Map<String, String> o = byId("order", "order_id", "订单不存在");
		if (p("m_id") != null && !p("m_id").equals(o.get("m_id"))) throw new Fail("订单不存在");
		return o;
	}

	private Object myOrder() {
		String mid = member().get("id"), type = p("type") == null ? "4" : p("type");
		Predicate<Map<String, String>> f = o -> {
			String st = o.get("status");
			boolean paid = o.get("pay_status").equals("1"), cod = o.get("pay_id").equals("4");
			switch (type) {
				case "1": return st.equals("0") && !paid && !cod;
				case "2": return (st.equals("0") || st.equals("2") || st.equals("3")) && (paid || cod);
				case "3": return st.equals("1") && o.get("is_comment").equals("0");
				default: return true;
			}
		};
		return page(newest(where("order", o -> o.get("m_id").equals(mid) && f.test(o))), PAGE).stream().map(this::orderItem).collect(Collectors.toList());
	}

	private Object paid(String payId, Map<String, String> o) {
		if (o == null) throw new Fail("订单不存在");
		if (!o.get("status").equals("0")) throw new Fail("订单状态不允许支付");
		o.put("pay_status", "1");
		o.put("pay_id", payId);
		msg = "支付成功";
		return "";
	}

	private Object cancel() {
		Map<String, String> o = order();
		if (!o.get("status").equals("0") && !o.get("status").equals("5")) throw new Fail("该订单不能取消");
		o.put("status", "6");
		for (Map<String, String> l : where("oline", "order", o.get("id")))
			move(find("goods", "id", l.get("goods")), find("attr", "id", l.get("attr")), -Integer.parseInt(l.get("buy_number")));
		Map<String, String> log = find("couponlog", "id", o.get("coupon_log"));
		if (log != null) log.put("status", "0");
		Map<String, String> pref = find("pref", "id", o.get("pref"));
		if (pref != null) pref.put("used", "" + (Integer.parseInt(pref.get("used")) - 1));
		msg = "订单已取消";
		return "";
	}

	// ---------------------------------------------------------------- member

	private Object saveAddress(Map<String, String> a) {
		for (String k : new String[]{"consignee", "mobile", "address"}) a.put(k, need(k, "请填写完整的收货信息"));
		for (String k : new String[]{"longitude", "latitude", "position"}) if (p(k) != null || !a.containsKey(k)) a.put(k, p(k) == null ? "" : p(k));
		boolean first = where("address", "m_id", a.get("m_id")).size() == 1;
		a.put("is_default", "1".equals(p("is_default")) || first ? "1" : "0");
		if (a.get("is_default").equals("1")) for (Map<String, String> r : where("address", "m_id", a.get("m_id"))) if (r != a) r.put("is_default", "0");
		msg = "保存成功";
		return "";
	}

	private Map<String, String> address(Map<String, String> m) {
		Map<String, String> a = byId("address", "a_id", "地址不存在");
		if (m != null && !a.get("m_id").equals(m.get("id"))) throw new Fail("地址不存在");
		return a;
	}

	private Object myCoupon() {
		String mid = member().get("id"), now = time(System.currentTimeMillis());
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> l : newest(where("couponlog", "m_id", mid))) {
			Map<String, String> c = find("coupon", "sn", l.get("sn"));
			out.add(obj("cl_id", l.get("id"), "coupon_sn", c.get("sn"), "coupon_money", c.get("money"), "limit_money", c.get("limit"),
					"limit_phone", c.get("phone"), "end_time", c.get("end_time"), "status", l.get("status"),
					"time_status", c.get("end_time").compareTo(now) < 0 ? "0" : "1"));
		}
		return page(out, PAGE);
	}

	private Object couponGet() {
		Map<String, String> m = member(), c = find("coupon", "sn", need("coupon_sn", "请输入兑换码"));
		if (c == null) throw new Fail("兑换码不存在");
		if (c.get("end_time").compareTo(time(System.currentTimeMillis())) < 0) throw new Fail("兑换码已过期");
		if (find("couponlog", l -> l.get("m_id").equals(m.get("id")) && l.get("sn").equals(c.get("sn"))) != null) throw new Fail("您已兑换过该优惠券");
		if (Integer.parseInt(c.get("count")) <= 0) throw new Fail("优惠券已兑完");
		if (!m.get("account").endsWith(c.get("phone"))) throw new Fail("该优惠券限尾号" + c.get("phone") + "的手机号使用");
		c.put("count", "" + (Integer.parseInt(c.get("count")) - 1));
		add("couponlog", "m_id", m.get("id"), "sn", c.get("sn"), "status", "0");
		msg = "兑换成功";
		return "";
	}

	private Object index() {
		List<Map<String, Object>> seckill = new ArrayList<>(), cates = new ArrayList<>();
		for (Map<String, String> g : where("goods", this::seckillOn)) seckill.add(goodsItem(g));
		for (Map<String, String> c : where("cate", "parent", "0"))
			cates.add(obj("cate_id", c.get("id"), "name", c.get("name"), "description", c.get("desc"), "cover", img("cate" + c.get("id"))));
		List<Map<String, Object>> notices = new ArrayList<>();
		for (Map<String, String> n : rows("notice")) notices.add(obj("content", n.get("content")));
		return obj("advert_list", adverts("banner"), "announcement", notices, "goods_seckill_list", seckill, "seckill_time", seckillTime(),
				"goods_index_list", cates, "goods_hot_list", hot(1), "advert_1", adverts("advert_1").get(0),
				"advert_2", adverts("advert_2").get(0), "advert_3", adverts("advert_3").get(0));
	}

	/** A page of the hot goods; past the last page the first one comes again. */
	private List<Map<String, Object>> hot(int p) {
		List<Map<String, String>> l = where("goods", "hot", "1");
		if ((p - 1) * HOT_PAGE >= l.size()) p = 1;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> g : l.subList((p - 1) * HOT_PAGE, Math.min(l.size(), p * HOT_PAGE)))
			out.add(obj("goods_id", g.get("id"), "goods_name", g.get("name"), "goods_hot_img", img("hot" + g.get("id"))));
		return out;
	}

	private Object message() {
		if (p("id") != null) {
			Map<String, String> m = byId("msg", "id", "消息不存在");
			return obj("id", m.get("id"), "title", m.get("title"), "create_time", m.get("create_time"), "content", m.get("content"));
		}
		String mid = member().get("id");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> m : page(newest(where("msg", r -> r.get("m_id").equals("0") || r.get("m_id").equals(mid))), PAGE))
			out.add(obj("id", m.get("id"), "title", m.get("title"), "create_time", m.get("create_time"), "content", m.get("content")));
		return out;
	}

	String text(String key) {
		Map<String, String> r = find("text", "key", key);
		return r == null ? "" : r.get("value");
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Object call(String endpoint, Map<String, String> params, Map<String, byte[]> upload, String host) {
		this.params = params;
		files = upload;
		this.host = host;
		msg = "操作成功";
		Map<String, String> m;
		switch (endpoint) {
			case "RegisterLog/smsVerify":
				return sendCode(p("account"));
			case "RegisterLog/register_1":
				if (find("member", "account", p("account")) != null) throw new Fail("该手机号已注册");
				checkCode(p("account"), p("verify"));
				verified.add("reg" + p("account"));
				msg = "验证成功";
				return "";
			case "RegisterLog/register_2":
				if (!verified.contains("reg" + p("account")) || find("member", "account", p("account")) != null) throw new Fail("请先验证手机号");
				password(p("password"), p("re_password"));
				add("member", "account", p("account"), "password", p("password"), "nickname", "用户" + p("account").substring(7), "head", "");
				msg = "注册成功";
				return "";
			case "RegisterLog/retrieve":
				if (find("member", "account", p("account")) == null) throw new Fail("该手机号未注册");
				return sendCode(p("account"));
			case "RegisterLog/otherLogin":
				String openid = need("openid", "授权失败");
				m = find("member", r -> openid.equals(r.get("openid")) && Objects.equals(r.get("type"), p("type")));
				if (m == null)
					m = add("member", "account", "", "password", "", "openid", openid, "type", p("type"), "head", "",
							"nickname", p("nickname") == null ? "用户" + openid : p("nickname"));
				msg = "登录成功";
				return pub(m);
			case "Member/login":
				m = find("member", "account", need("account", "请输入账号"));
				if (m == null) throw new Fail("账号不存在");
				if (m.get("password").isEmpty() || !m.get("password").equals(p("password"))) throw new Fail("密码错误");
				msg = "登录成功";
				return pub(m);
			case "Member/retrieve_1":
				m = find("member", "account", p("account"));
				if (m == null) throw new Fail("该手机号未注册");
				checkCode(p("account"), p("verify"));
				verified.add("reset" + m.get("id"));
				return m.get("id");
			case "Member/retrieve_2":
				m = member();
				if (!verified.contains("reset" + m.get("id"))) throw new Fail("请先验证手机号");
				password(p("new_password"), p("re_new_password"));
				m.put("password", p("new_password"));
				verified.remove("reset" + m.get("id"));
				msg = "密码重置成功";
				return "";
			case "Member/baseData":
				return pub(member());
			case "Member/bindMobile_1":
				m = find("member", "account", p("account"));
				if (m == null) throw new Fail("该手机号未注册");
				checkCode(p("account"), p("verify"));
				verified.add("bind" + m.get("id"));
				msg = "验证成功";
				return "";
			case "Member/bindMobile_2":
				m = member();
				if (!verified.contains("bind" + m.get("id"))) throw new Fail("请先验证原手机号");
				if (p("account") == null || !p("account").matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
				checkCode(p("account"), p("verify"));
				if (find("member", "account", p("account")) != null) throw new Fail("该手机号已被绑定");
				m.put("account", p("account"));
				verified.remove("bind" + m.get("id"));
				msg = "绑定成功";
				return "";
			case "Member/editPassword":
				m = member();
				if (!m.get("password").equals(p("old_password"))) throw new Fail("原密码错误");
				password(p("new_password"), p("re_new_password"));
				m.put("password", p("new_password"));
				msg = "密码修改成功";
				return "";
			case "Member/editHead":
				m = member();
				if (files.get("head") == null) throw new Fail("请选择头像");
				m.put("head", upload(files.get("head")));
				msg = "头像修改成功";
				return "";
			case "Member/editNickname":
				member().put("nickname", need("nickname", "请输入昵称"));
				msg = "修改成功";
				return "";
			case "Member/addressList":
				String mid = member().get("id");
				return where("address", "m_id", mid).stream().map(this::addressItem).collect(Collectors.toList());
			case "Member/addAddress":
				m = member();
				Map<String, String> a = add("address", "m_id", m.get("id"));
				try {
					return saveAddress(a);
				} catch (Fail f) {
					rows("address").remove(a);
					throw f;
				}
			case "Member/editAddress":
				return saveAddress(address(member()));
			case "Member/deleteAddress":
				a = address(null);
				rows("address").remove(a);
				List<Map<String, String>> rest = where("address", "m_id", a.get("m_id"));
				if (a.get("is_default").equals("1") && !rest.isEmpty()) rest.get(0).put("is_default", "1");
				msg = "删除成功";
				return "";
			case "Member/settingDefault":
				a = address(member());
				for (Map<String, String> r : where("address", "m_id", a.get("m_id"))) r.put("is_default", r == a ? "1" : "0");
				msg = "设置成功";
				return "";
			case "Member/addCollect":
				String mId = member().get("id"), gid = goods().get("id");
				Map<String, String> c = find("collect", r -> r.get("m_id").equals(mId) && r.get("goods").equals(gid));
				if (c != null) rows("collect").remove(c);
				else add("collect", "m_id", mId, "goods", gid);
				msg = c != null ? "已取消收藏" : "收藏成功";
				return "";
			case "Member/myCollect":
				String cm = member().get("id");
				List<Map<String, Object>> out = new ArrayList<>();
				for (Map<String, String> r : page(newest(where("collect", "m_id", cm)), PAGE)) {
					Map<String, String> g = find("goods", "id", r.get("goods"));
					out.add(obj("collect", g.get("id"), "goods_name", g.get("name"), "goods_price", g.get("price"), "goods_img", img("goods" + g.get("id"))));
				}
				return out;
			case "Member/myCoupon":
				return myCoupon();
			case "Member/myOrder":
				return myOrder();
			case "Member/orderDetail":
				return orderItem(order());
			case "Member/sureOrder":
				Map<String, String> o = order();
				String st = o.get("status");
				if (!(st.equals("0") || st.equals("2") || st.equals("3")) || !(o.get("pay_status").equals("1") || o.get("pay_id").equals("4")))
					throw new Fail("该订单不能确认收货");
				o.put("status", "1");
				o.put("pay_status", "1");
				msg = "确认收货成功";
				return "";
			case "Goods/cateList":
				if (p("cate_id") == null) {
					List<Map<String, Object>> top = new ArrayList<>();
					for (Map<String, String> r : where("cate", "parent", "0")) {
						String id = r.get("id");
						top.add(obj("cate_id", id, "name", r.get("name"), "icon", img("icon" + id), "icon_active", img("icon" + id + "_on"), "cover", img("cate" + id)));
					}
					return obj("cate_list", top, "hot_cate_ad", adverts("cate").get(0));
				}
				List<Map<String, Object>> second = new ArrayList<>();
				for (Map<String, String> r : page(where("cate", "parent", p("cate_id")), PAGE)) {
					List<Map<String, Object>> third = new ArrayList<>();
					for (Map<String, String> x : where("cate", "parent", r.get("id")))
						third.add(obj("cate_id", x.get("id"), "name", x.get("name"), "cover", img("cate" + x.get("id"))));
					second.add(obj("cate_id", r.get("id"), "name", r.get("name"), "cate_list_3", third));
				}
				return second;
			case "Goods/cateGoodsList":
				Set<String> cates = p("cate_id") == null ? null : subtree(p("cate_id"));
				return goodsList(where("goods", g -> cates == null || cates.contains(g.get("cate"))));
			case "Search/search":
				String name = p("goods_name") == null ? "" : p("goods_name");
				if (!name.isEmpty() && "1".equals(params.getOrDefault("p", "1")) && p("price") == null && p("volume") == null) {
					Map<String, String> h = find("hot", "name", name);
					if (h == null) h = add("hot", "name", name, "count", "0");
					h.put("count", "" + (Integer.parseInt(h.get("count")) + 1));
				}
				return goodsList(where("goods", g -> g.get("name").contains(name)));
			case "Search/searchLog":
				List<Map<String, String>> hot = new ArrayList<>(rows("hot"));
				hot.sort(Comparator.comparingInt((Map<String, String> h) -> Integer.parseInt(h.get("count"))).reversed());
				return obj("hot_s", hot.subList(0, Math.min(8, hot.size())).stream().map(h -> obj("goods_name", h.get("name"))).collect(Collectors.toList()));
			case "Goods/detail":
				return detail();
			case "Goods/commentGoods":
				return commentGoods();
			case "Goods/goodsIndex":
				Map<String, String> cate = byId("cate", "cate_id", "分类不存在");
				Set<String> sub = subtree(cate.get("id"));
				List<Map<String, Object>> gl = new ArrayList<>();
				for (Map<String, String> g : page(where("goods", g -> sub.contains(g.get("cate"))), PAGE)) {
					Map<String, Object> item = goodsItem(g);
					item.put("buy_number", g.get("volume"));
					gl.add(item);
				}
				return obj("goods_list", gl, "advert", obj("ad_pic", img("ad_cate" + cate.get("id")), "type", "3", "goods_id", "",
						"cate_id", cate.get("id"), "ad_url", "", "is_seckill", "0"));
			case "Goods/seckillList":
				return obj("advert_list", adverts("seckill"), "seckill_time", seckillTime(),
						"goods_list", page(where("goods", this::seckillOn), PAGE).stream().map(this::goodsItem).collect(Collectors.toList()));
			case "Goods/commentList":
				return commentList();
			case "Flow/addCart":
				return addCart(false);
			case "Flow/buy":
				return addCart(true);
			case "Flow/cartList":
				return cartList();
			case "Flow/clearCart":
				rows("cart").remove(cartLine());
				msg = "删除成功";
				return "";
			case "Flow/cartInc":
				return cartStep(1);
			case "Flow/cartDec":
				return cartStep(-1);
			case "Flow/confirmBefore":
				return confirmBefore();
			case "Flow/confirm":
				return confirm();
			case "Pay/index":
				o = order();
				if (!o.get("status").equals("0") || o.get("pay_status").equals("1")) throw new Fail("订单状态不允许此操作");
				o.put("pay_id", "4");
				msg = "下单成功，请在收货时付款";
				return "";
			case "Pay/successStatus":
				if (!order().get("pay_status").equals("1")) throw new Fail("订单未支付");
				msg = "支付成功";
				return "";
			case "Pay/notifyUrl":
			case "Pay/weiXinNotifyUrl":
				String sn = p("out_trade_no") != null ? p("out_trade_no") : p("order_sn");
				return paid(endpoint.endsWith("notifyUrl") ? "2" : "1", find("order", "order_sn", sn));
			case "UnionPay/pay":
				o = order();
				if (!o.get("status").equals("0") || o.get("pay_status").equals("1")) throw new Fail("订单状态不允许支付");
				return obj("tn", newTn());
			case "Order/cancelOrder":
				return cancel();
			case "Message/message":
				return message();
			case "Policy/policy":
				return obj("title", text("policy_title"), "content", text("policy"));
			case "Article/protocol":
			case "Article/useHelp":
			case "Distribution/distribution":
				return obj("content", text(endpoint.substring(endpoint.indexOf('/') + 1)));
			case "GetCoupon/getcoupon":
				return text("getcoupon");
			case "ServiceLine/serviceline":
				return text("service");
			case "Feedback/feedback":
				add("feedback", "phone", p("phone"), "content", need("content", "请填写反馈内容"), "create_time", time(System.currentTimeMillis()));
				msg = "反馈成功";
				return "";
			case "Index/index":
				return index();
			case "Index/indexLoad":
				return hot(p("p") == null ? 1 : Math.max(1, Integer.parseInt(p("p"))));
			case "Coupon/coupon_get":
				return couponGet();
			default:
				throw new Fail("接口不存在：" + endpoint);
		}
	}
}
