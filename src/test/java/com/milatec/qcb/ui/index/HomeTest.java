/*
 * Exercises the main screen and the pages it opens against the test server: tab switching, double
 * back to leave, the home page's paged popularity list, every tap target, bargain and seckill
 * lists, failed first loads, the seckill clock and the city choice. Most checks read which
 * activity a tap queued through started, which consumes that intent. So each click must queue
 * exactly one screen, or the next read sees the wrong one. Some tests toggle serverDown, or call
 * onComplete directly with edited server bodies, to reach error paths.
 */
package com.milatec.qcb.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;

import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.ui.classify.GoodListAty;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.order.MineOrderAty;

/** Jobs on the main screen: tabs, the home page, its taps and the city. */
public class HomeTest extends AppTest {

	/** The class of the screen `from` asked for last, or null. */
	static String started(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so calling this twice
		// after one tap gives the class, then null.
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Scrolls a scroll view or list down to its end, as a user does before pulling up. */
	static void toEnd(View ptr) {
		// A ListView is moved to its last item; any other refreshable view is taken to be a scroll
		// container and scrolled by the height of its first child.
		View v = ((PullToRefreshBase<?>) ptr).getRefreshableView();
		if (v instanceof ListView) {
			((ListView) v).setSelection(((ListView) v).getCount() - 1);
		} else {
			v.scrollTo(0, ((ViewGroup) v).getChildAt(0).getHeight());
		}
		settle();
	}

	private static int popular(Activity main) {
		// Counts the rows the popularity container holds, which grows by page on pull-up.
		return ((ViewGroup) main.findViewById(R.id.index_llv_pupularity)).getChildCount();
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_class);
		assertTrue(texts(main.findViewById(R.id.framely_content)).contains("酒水饮料"));
		click(main, R.id.rdobtn_cart);
		// The cart tab needs a login, so with no one logged in it queues the login screen.
		assertEquals(LoginAty.class.getName(), started(main));
		click(main, R.id.rdobtn_my);
		click(main, R.id.rdobtn_index);
		assertTrue(texts(main.findViewById(R.id.framely_content)).contains("限时秒杀"));

		// The first back only shows a toast and keeps the screen; the second one finishes it.
		main.onBackPressed();
		assertEquals("连按两次返回按钮返回桌面", toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homePageShowsTheShopAndPagesThePopularList() {
		MainAty main = start(MainAty.class, null);
		String home = texts(main.findViewById(R.id.index_ptrsv));
		assertTrue(home, home.contains("新用户注册即送10元优惠券！满99元减10元，满199元减30元。"));
		assertTrue(home, home.contains("¥6.90") && home.contains("生鲜水果 | 产地直采 新鲜到家 | 粮油副食"));
		String clock = ((TextView) main.findViewById(R.id.index_tv_time_hours)).getText() + ":"
				+ ((TextView) main.findViewById(R.id.index_tv_time_minuties)).getText();
		// The clock must read hour 04 or 05 with any minutes, so the test does not depend on the
		// exact time served.
		assertTrue(clock, clock.matches("0[45]:\\d\\d"));
		// The first page adds three popular rows, and one pull-up brings the count to 5. A second
		// pull-up finds nothing more: it toasts and keeps 5.
		assertEquals(3, popular(main));

		View ptr = main.findViewById(R.id.index_ptrsv);
		toEnd(ptr);
		pull(ptr, false);
		assertEquals(5, popular(main));
		toEnd(ptr);
		pull(ptr, false);
		assertEquals("无更多数据", toast());
		assertEquals(5, popular(main));
		// a reload starts the pages again
		((PullToRefreshBase<?>) ptr).getRefreshableView().scrollTo(0, 0);
		// The view is scrolled back to the top before pulling down, so the pull counts as a
		// reload. The reload drops back to the first page's 3 rows, and the next pull-up gives 5
		// again.
		settle();
		pull(ptr, true);
		assertEquals(3, popular(main));
		toEnd(ptr);
		pull(ptr, false);
		assertEquals(5, popular(main));
	}

	@Test
	public void homeTapsOpenTheirScreens() {
		MainAty main = start(MainAty.class, null);
		// ids and opens are parallel arrays: clicking ids[i] must queue opens[i]. The last two go
		// to the login screen because no one is logged in yet.
		int[] ids = {R.id.index_tv_searching, R.id.index_tv_location, R.id.index_tv_new, R.id.index_tv_rule,
				R.id.index_tv_more, R.id.index_imgv_activity, R.id.index_imgv_bargin_buy_one, R.id.index_tv_coupons,
				R.id.index_tv_query};
		Class<?>[] opens = {SearchingAty.class, LocationAty.class, NewGoodAty.class, DeliverRuleAty.class,
				LimitTimeSecondKillAty.class, GoodListAty.class, GoodDetailAty.class, LoginAty.class, LoginAty.class};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals(opens[i].getName(), started(main));
		}
		click(main, R.id.index_imgv_bargin_buy_four);
		// next takes the queued screen, so this also clears the queue for the taps that follow.
		assertEquals("1", next(main, GoodDetailAty.class).getIntent().getStringExtra("goods_id"));
		click(main, R.id.index_imgv_cancel);
		assertEquals(View.GONE, main.findViewById(R.id.index_linlay_message).getVisibility());

		// the banner pages by their type: seckill goods, goods list, web page
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
		pager.setCurrentItem(1);
		settle();
		Set<String> pages = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			pages.add(started(main));
		}
		assertEquals(new HashSet<>(java.util.Arrays.asList(SecondKillGoodDetailAty.class.getName(),
				GoodListAty.class.getName(), WebAty.class.getName())), pages);

		// a category cell opens its bargain page, a seckill row its detail
		((ViewGroup) main.findViewById(R.id.index_bargin_buy_list_lvgv)).getChildAt(1).performClick();
		// The cell at index 1 must carry cate_id "2".
		assertEquals("2", next(main, BarginBuyAty.class).getIntent().getStringExtra("cate_id"));
		((ViewGroup) main.findViewById(R.id.index_linearlv)).getChildAt(0).performClick();
		assertEquals(SecondKillGoodDetailAty.class.getName(), started(main));

		// logged in, coupons and the order query open
		login(newAccount(), "123456");
		// Once logged in, the same two taps that led to the login screen open coupons and the
		// order list.
		click(main, R.id.index_tv_coupons);
		assertEquals(CouponAty.class.getName(), started(main));
		click(main, R.id.index_tv_query);
		Intent query = shadowOf(main).getNextStartedActivity();
		assertEquals(MineOrderAty.class.getName(), query.getComponent().getClassName());
		// The -1 default makes a missing type extra fail rather than read as 0.
		assertEquals(0, query.getIntExtra("type", -1));
	}

	@Test
	public void bargainAndSeckillPagesListTheirGoods() {
		MainAty main = start(MainAty.class, null);
		((ViewGroup) main.findViewById(R.id.index_bargin_buy_list_lvgv)).getChildAt(0).performClick();
		BarginBuyAty bargain = next(main, BarginBuyAty.class);
		ViewGroup grid = (ViewGroup) bargain.findViewById(R.id.bargin_buy_lvgv);
		// The bargain grid shows six goods, and a reload replaces them rather than adding to them,
		// so the count stays 6.
		assertEquals(6, grid.getChildCount());
		String shown = texts(grid);
		assertTrue(shown, shown.matches("烟台红富士苹果 \\| ¥ \\| 29.90 \\| ¥ \\| 39.00 \\| \\d+人已购买 .*"));
		pull(bargain.findViewById(R.id.bargin_buy_prtsv), true);
		assertEquals(6, grid.getChildCount());
		grid.getChildAt(0).performClick();
		assertEquals(GoodDetailAty.class.getName(), started(bargain));
		click(bargain, R.id.bargin_buy_imgv_pic);
		assertEquals("1", next(bargain, GoodListAty.class).getIntent().getStringExtra("cate_id"));

		click(main, R.id.index_tv_more);
		LimitTimeSecondKillAty seckill = next(main, LimitTimeSecondKillAty.class);
		ViewGroup rows = (ViewGroup) seckill.findViewById(R.id.second_kill_llv);
		assertEquals(4, rows.getChildCount());
		shown = texts(rows);
		// (?s) lets .* cross line breaks in the joined texts of several rows.
		assertTrue(shown, shown.matches("(?s).*沙田柚 \\| 已抢购\\d+件 限量50件 \\| ¥ \\| 6.90 \\| 12.50 \\| 立即抢购.*"));
		assertTrue(((TextView) seckill.findViewById(R.id.tv_time_hours)).getText().toString().matches("0[45]"));
		View ptr = seckill.findViewById(R.id.limit_time_second_kill_ptrsv);
		toEnd(ptr);
		pull(ptr, false);
		// The pull-up finds no further page, so the seckill list keeps its 4 rows.
		assertEquals(4, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.second_kill_now_buy).performClick();
		assertEquals("4", next(seckill, SecondKillGoodDetailAty.class).getIntent().getStringExtra("goods_id"));
	}

	@Test
	public void bargainPageShowsEveryCellAfterAnOddPage() throws Exception {
		BarginBuyAty bargain = start(BarginBuyAty.class, new Intent().putExtra("cate_id", "1"));
		// a first page of five goods gets a hidden sixth cell
		JSONObject body = new JSONObject(post("Goods/goodsIndex", "cate_id=1&p=1"));
		// Removing index 5 cuts the real first page to five goods, and feeding the body straight
		// to onComplete makes the grid lay out an odd page.
		body.getJSONObject("data").getJSONArray("goods_list").remove(5);
		bargain.onComplete("http://www.shop.example/index.php/Api/Goods/goodsIndex", new ResponseInfo<>(body.toString()));
		settle();
		ViewGroup grid = (ViewGroup) bargain.findViewById(R.id.bargin_buy_lvgv);
		// With five goods the grid still has a sixth cell, kept invisible. The reload below checks
		// that this cell becomes visible again once a full page of six fills it.
		assertEquals(View.INVISIBLE, grid.getChildAt(5).getVisibility());
		// a reload of six goods shows all six
		pull(bargain.findViewById(R.id.bargin_buy_prtsv), true);
		assertEquals(6, grid.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
		}
	}

	@Test
	public void tapsAndPullsAfterAFailedFirstLoad() {
		// The try/finally brings the server back even when an assertion fails, so later tests are
		// not left offline.
		serverDown(true);
		try {
			MainAty main = start(MainAty.class, null);
			click(main, R.id.index_imgv_activity);
			// With the home data unloaded, the activity image has nothing to open and queues no
			// screen.
			assertNull(started(main));
			BarginBuyAty bargain = start(BarginBuyAty.class, new Intent().putExtra("cate_id", "1"));
			click(bargain, R.id.bargin_buy_imgv_pic);
			assertNull(started(bargain));
			View ptr = bargain.findViewById(R.id.bargin_buy_prtsv);
			// A reload while the server is down must leave the grid empty rather than fail.
			pull(ptr, true);
			assertEquals(0, ((ViewGroup) bargain.findViewById(R.id.bargin_buy_lvgv)).getChildCount());
			serverDown(false);
			// a pull-up loads the first page
			pull(ptr, false);
			// After a failed first load, a pull-up loads page one, giving six goods rather than an
			// empty second page.
			assertEquals(6, ((ViewGroup) bargain.findViewById(R.id.bargin_buy_lvgv)).getChildCount());
			View home = main.findViewById(R.id.index_ptrsv);
			toEnd(home);
			pull(home, false);
			// The home pull-up likewise yields the first page's 3 popular rows, not 5.
			assertEquals(3, popular(main));
		} finally {
			serverDown(false);
		}
	}

	@Test
	public void seckillPullUpAfterAFailedFirstLoadShowsTheFirstPage() {
		serverDown(true);
		// The seckill list never loads while the server is down, and the pull-up afterwards must
		// bring the first page's 4 rows.
		LimitTimeSecondKillAty seckill = start(LimitTimeSecondKillAty.class, null);
		serverDown(false);
		View ptr = seckill.findViewById(R.id.limit_time_second_kill_ptrsv);
		toEnd(ptr);
		pull(ptr, false);
		assertEquals(4, ((ViewGroup) seckill.findViewById(R.id.second_kill_llv)).getChildCount());
	}

	@Test
	public void seckillClockStopsWithItsScreen() {
		ActivityController<LimitTimeSecondKillAty> c = Robolectric.buildActivity(LimitTimeSecondKillAty.class).setup();
		settle();
		TextView second = (TextView) c.get().findViewById(R.id.tv_time_second);
		String shown = second.getText().toString();
		// idleFor moves the main looper's clock two seconds forward, running any tick posted in
		// that time. A running clock changes its seconds field, while after destroy the same wait
		// must leave it unchanged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotEquals(shown, second.getText().toString());
		c.pause().stop().destroy();
		shown = second.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shown, second.getText().toString());
	}

	@Test
	public void unreadableSaleTimesZeroTheClock() {
		MainAty main = start(MainAty.class, null);
		// The home fragment is found among the main screen's fragments; if none matched, home
		// would stay null.
		IndexFgt home = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndexFgt) {
				home = (IndexFgt) f;
			}
		}
		home.onComplete("http://www.shop.example/index.php/Api/Index/index", badTimes("Index/index"));
		// Sale times that cannot be parsed must leave the hours reading "00" on both the home page
		// and the seckill screen.
		assertEquals("00", ((TextView) main.findViewById(R.id.index_tv_time_hours)).getText().toString());
		LimitTimeSecondKillAty seckill = start(LimitTimeSecondKillAty.class, null);
		seckill.onComplete("http://www.shop.example/index.php/Api/Goods/seckillList", badTimes("Goods/seckillList"));
		assertEquals("00", ((TextView) seckill.findViewById(R.id.tv_time_hours)).getText().toString());
	}

	/** The server's answer with sale times that are not "yyyy-MM-dd HH:mm:ss". */
	private static ResponseInfo<String> badTimes(String endpoint) {
		// The regex rewrites the value of every "start_time" and "end_time" to "soon", with $1
		// keeping the key name.
		return new ResponseInfo<>(post(endpoint, "p=1").replaceAll("\"(start|end)_time\":\"[^\"]*\"", "\"$1_time\":\"soon\""));
	}

	@Test
	public void cityFailsOnBothTabsUntilOneIsChosen() {
		ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
		MainAty main = c.get();
		settle();
		click(main, R.id.rdobtn_class);
		// logging in replaces the user info; both tabs locate again on return
		login(newAccount(), "123456");
		// Pausing and resuming runs the screen's resume path after the login, and on that pass
		// both tabs must show the failed-location text.
		c.pause().resume();
		settle();
		assertEquals("定位失败", city(main, R.id.index_ptrsv));
		assertEquals("定位失败", city(main, R.id.classify_lv));

		click(main, R.id.rdobtn_index);
		click(main, R.id.index_tv_location);
		// peekNextStartedActivity leaves the intent queued, so next can still open the city
		// screen. The peeked intent is kept for receiveResult, which hands the chosen city back to
		// the main screen.
		Intent request = shadowOf(main).peekNextStartedActivity();
		LocationAty location = next(main, LocationAty.class);
		assertTrue(texts(location.getWindow().getDecorView()).contains("当前城市：定位失败"));
		ListView cities = (ListView) location.findViewById(R.id.location_lv_city);
		String chosen = cities.getAdapter().getItem(1).toString();
		cities.performItemClick(cities.getChildAt(1), 1, 0);
		assertTrue(location.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		// After the result and a resume, both the home and classify tabs must show the city at
		// list position 1.
		c.pause().resume();
		settle();
		assertEquals(chosen, city(main, R.id.index_ptrsv));
		assertEquals(chosen, city(main, R.id.classify_lv));
	}

	/** The city shown on the tab that holds the view `in`. */
	private static String city(Activity main, int in) {
		// Walks up from the view until an ancestor holds a location text. findViewById returns the
		// first match in that subtree, so each tab's own city label is read.
		View v = main.findViewById(in);
		while (v.findViewById(R.id.index_tv_location) == null) {
			v = (View) v.getParent();
		}
		return ((TextView) v.findViewById(R.id.index_tv_location)).getText().toString();
	}
}
