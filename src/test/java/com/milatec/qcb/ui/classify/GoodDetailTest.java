/*
 * Drives the goods detail screens (plain, flash-sale and popular), opened from the home screen or
 * from an intent: specs and prices, comments and their pages, collection, add to cart, buy now,
 * address picking and the delivery rules page. Its public helpers create logged-in shoppers, check
 * visible text and start screens while keeping their controllers, and CartTest reuses them. Each
 * screen a test opens is started from the intent the previous screen recorded, so every step also
 * checks which screen was asked for.
 */
package com.milatec.qcb.ui.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.milatec.frame.config.Config;
import com.milatec.frame.ui.BaseApplication;
import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.CartAty;
import com.milatec.qcb.ui.cart.CashierDeskAty;
import com.milatec.qcb.ui.cart.ConfirmOrderAty;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.index.DeliverRuleAty;
import com.milatec.qcb.ui.index.GoodCommentAty;
import com.milatec.qcb.ui.index.PopularGoodDetailAty;
import com.milatec.qcb.ui.index.SecondKillGoodDetailAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.mine.AddressAty;

/** Goods detail, flash-sale and popular detail, comments, add to cart and buy now, delivery rules. */
public class GoodDetailTest extends AppTest {

	/** A fresh account, logged in, with one delivery address; gives its user id. */
	public static String shopper(boolean address) {
		// Registers a fresh account and logs in through the login screen; the user id then comes
		// from the application's stored user info.
		login(newAccount(), "123456");
		String id = ((BaseApplication) RuntimeEnvironment.getApplication()).getUserInfo().get("id");
		if (address) {
			post("Member/addAddress", "m_id=" + id + "&consignee=王五&mobile=13600000000&address=湖滨路1号");
		}
		return id;
	}

	public static void has(Activity a, String... parts) {
		// Each part must occur somewhere in the screen's visible texts, which texts joins with " |
		// ", so one check may span a label and its value.
		String t = texts(a.getWindow().getDecorView());
		for (String p : parts) {
			assertTrue(p + " not in: " + t, t.contains(p));
		}
	}

	static View row(Activity a, int list, int i) {
		// i counts the container's child views, not adapter positions.
		return ((ViewGroup) a.findViewById(list)).getChildAt(i);
	}

	/** Starts what `from` asked for and keeps its controller, to pause and resume it as Android does. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Fails when the screen started is not cls; the controller is kept so the test can pause
		// and resume it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c;
	}

	/** The user picks the first address in AddressAty, which returns it to `parent`. */
	public static void pickAddress(ActivityController<?> parent) {
		// Takes the first row after the list's headers; the address screen must finish on that
		// tap.
		AddressAty addresses = next(parent.get(), AddressAty.class);
		ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.address_ptrlv)).getRefreshableView();
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		assertTrue(addresses.isFinishing());
		// The parent is paused before the result arrives and resumed after, which is when Android
		// delivers results.
		parent.pause();
		shadowOf(parent.get()).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
		parent.resume();
		settle();
	}

	/** Home's third advert opens the apple, a goods with two specs and three comments. */
	static ActivityController<GoodDetailAty> apple() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.index_imgv_bargin_buy_four);
		return open(main, GoodDetailAty.class);
	}

	@Test
	public void detailShowsSpecsCommentsPicturesAndShares() {
		GoodDetailAty detail = apple().get();
		// 1/3 is the picture counter, 29.90 and 39.00 the first spec's prices, and 5斤装 and 10斤装
		// the two specs.
		has(detail, "1/3", "烟台红富士苹果", "29.90", "39.00", "5斤装", "10斤装", "(3条评价)", "有两个坏的", "很甜，下次还买");
		row(detail, R.id.good_detail_llv_standard, 1).performClick();
		// Choosing the second spec shows its price, 55.00.
		assertEquals("55.00", ((android.widget.TextView) detail.findViewById(R.id.good_detail_tv_now_price)).getText().toString());

		View comment = row(detail, R.id.good_detail_llv, 0);
		comment.findViewById(R.id.listitem_comment_imgv_2).performClick();
		// The second picture slot of the first comment opens nothing; the first opens the zoom
		// screen with that comment's picture.
		assertNull(shadowOf(detail).getNextStartedActivity());
		comment.findViewById(R.id.listitem_comment_imgv_1).performClick();
		ImageZoomAty zoom = next(detail, ImageZoomAty.class);
		assertTrue(zoom.getIntent().getStringExtra("image_url").endsWith("comment3_0.png"));

		click(detail, R.id.good_detail_imgv_share);
		// Sharing goes through the system chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void collectThenAddTheChosenSpecToTheCart() {
		shopper(false);
		ActivityController<GoodDetailAty> c = apple();
		GoodDetailAty detail = c.get();
		click(detail, R.id.good_detail_imgv_collection);
		assertEquals("收藏成功", toast());
		click(detail, R.id.good_detail_imgv_collection);
		// The collection button toggles: a second tap takes the goods out again.
		assertEquals("取消收藏", toast());

		// the spec chosen before reading the comments is still the one sent after coming back
		row(detail, R.id.good_detail_llv_standard, 1).performClick();
		click(detail, R.id.good_detail_linlay_comment);
		next(detail, GoodCommentAty.class);
		// Pause and resume stand for coming back from the comments screen.
		c.pause().resume();
		settle();
		click(detail, R.id.good_detail_fbtn_add_cart);
		assertEquals("添加购物车成功！请在购物车查看", toast());
		click(detail, R.id.good_detail_imgv_add_cart);
		CartAty cart = next(detail, CartAty.class);
		// The cart holds the second spec at 55.00 as one selected row.
		has(cart, "烟台红富士苹果", "55.00", "¥ 55.00", "去结算（1）");
	}

	@Test
	public void buyNowOpensTheOrderConfirmation() {
		shopper(false);
		GoodDetailAty detail = apple().get();
		click(detail, R.id.good_detail_fbtn_buy);
		ConfirmOrderAty confirm = next(detail, ConfirmOrderAty.class);
		// Bought at once, the confirmation lists one apple at 29.90 and asks for an address, as
		// this shopper has none.
		has(confirm, "请选择收货地址", "烟台红富士苹果", "¥ 29.90", "x1", "实付款：");
		click(confirm, R.id.confirm_fbtn_pay);
		// Paying without an address is refused.
		assertEquals("请先选择收货地址", toast());
		click(confirm, R.id.confirm_linerly_choose_coupon);
		// A plain goods may use coupons, so the coupon list opens.
		next(confirm, CouponAty.class);
	}

	@Test
	public void popularGoodsBoughtFromThePlainDetailTakeNoFullReduction() {
		shopper(true);
		MainAty main = start(MainAty.class, null);
		click(main, R.id.index_imgv_bargin_buy_one);
		GoodDetailAty detail = open(main, GoodDetailAty.class).get();
		// The rice is bought in its second spec, shown at 109.00 on the confirmation.
		row(detail, R.id.good_detail_llv_standard, 1).performClick();
		click(detail, R.id.good_detail_fbtn_buy);
		ConfirmOrderAty confirm = next(detail, ConfirmOrderAty.class);
		has(confirm, "五常大米", "¥ 109.00");
		click(confirm, R.id.confirm_fbtn_pay);
		// With the address from shopper, paying goes on to the cashier.
		next(confirm, CashierDeskAty.class);
	}

	@Test
	public void loggedOutBuyersAreSentToLogin() {
		// Logged out, each of the four buttons opens the login screen instead of its action; next
		// takes each started intent, so every click is checked on its own.
		Config.setLoginState(false);
		GoodDetailAty detail = apple().get();
		for (int id : new int[]{R.id.good_detail_fbtn_add_cart, R.id.good_detail_fbtn_buy, R.id.good_detail_imgv_collection,
				R.id.good_detail_imgv_add_cart}) {
			click(detail, id);
			next(detail, LoginAty.class);
		}
		MainAty main = start(MainAty.class, null);
		// The first flash-sale row on home opens its detail, whose buy button also asks for login.
		row(main, R.id.index_linearlv, 0).performClick();
		SecondKillGoodDetailAty seckill = next(main, SecondKillGoodDetailAty.class);
		click(seckill, R.id.good_detail_fbtn);
		next(seckill, LoginAty.class);
	}

	@Test
	public void commentsCountPerLevelAndPage() {
		GoodDetailAty detail = apple().get();
		click(detail, R.id.good_detail_linlay_comment);
		GoodCommentAty comments = next(detail, GoodCommentAty.class);
		// Each level tab shows its label and count on two lines: 3 in all, 1 good, 1 middle, 1 bad
		// and 2 with pictures.
		has(comments, "全部评级\n3", "好评\n1", "中评\n1", "差评\n1", "有图\n2");
		// The first page holds all three of the apple's comments.
		assertEquals(3, commentRows(comments, 0));
		// loading more keeps the rows the user scrolled to
		ListView list = ((PullToRefreshListView) page(comments, 0).findViewById(R.id.good_comment_ptlv)).getRefreshableView();
		list.setSelection(3);
		settle();
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		// A pull up finds no more comments: the count stays 3 and the list keeps its first visible
		// row.
		pull(page(comments, 0).findViewById(R.id.good_comment_ptlv), false);
		assertEquals(3, commentRows(comments, 0));
		assertEquals(first, list.getFirstVisiblePosition());
		// a row bound again to a comment with fewer pictures shows none of the old ones
		View row = list.getAdapter().getView(3, null, list);
		// A row view made for one comment is bound again to another; its second picture slot must
		// then be hidden or empty.
		list.getAdapter().getView(1, row, list);
		View slot = row.findViewById(R.id.listitem_comment_imgv_2);
		assertTrue(slot.getVisibility() != View.VISIBLE || ((ImageView) slot).getDrawable() == null);
		click(comments, R.id.good_comment_rdobtn_4);
		// The fourth and fifth tabs show pages 3 and 4, with one and two comments, matching the
		// bad and with-pictures counts.
		assertEquals(1, commentRows(comments, 3));
		click(comments, R.id.good_comment_rdobtn_5);
		assertEquals(2, commentRows(comments, 4));
	}

	@Test
	public void commentsLoadAgainAfterANetworkFailureAndARecreation() {
		GoodDetailAty detail = apple().get();
		click(detail, R.id.good_detail_linlay_comment);
		serverDown(true);
		// The screen opens while the server is down, so its first load fails.
		ActivityController<GoodCommentAty> c = open(detail, GoodCommentAty.class);
		View ptlv = page(c.get(), 0).findViewById(R.id.good_comment_ptlv);
		pull(ptlv, false);
		serverDown(false);
		pull(ptlv, false);
		pull(ptlv, true);
		// After a failed and a working pull up and a pull-down reload, the list holds the three
		// comments once each.
		assertEquals(3, commentRows(c.get(), 0));
		c.recreate();
		settle();
		// Recreated, the page still shows exactly three comments.
		assertEquals(3, commentRows(c.get(), 0));
	}

	private static View page(GoodCommentAty a, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:" with the pager id and position,
		// which finds page i of the comment pager.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.good_comment_vp + ":" + i).getView();
	}

	private static int commentRows(GoodCommentAty a, int i) {
		ListView list = ((PullToRefreshListView) page(a, i).findViewById(R.id.good_comment_ptlv)).getRefreshableView();
		// Only comment rows count: the pull-to-refresh list's headers and footers are subtracted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void seckillDetailBuysAtTheSeckillPriceWithAnAddress() {
		shopper(true);
		MainAty main = start(MainAty.class, null);
		row(main, R.id.index_linearlv, 0).performClick();
		ActivityController<SecondKillGoodDetailAty> c = open(main, SecondKillGoodDetailAty.class);
		SecondKillGoodDetailAty seckill = c.get();
		// The screen shows the countdown label, a limit of two per person, the flash and original
		// prices 6.90 and 16.00, the spec 标准 and one comment.
		has(seckill, "距离结束倒计时0", "每人限购2件", "沙田柚", "6.90", "16.00", "标准", "（1条评价）", "秒杀价很划算", "立即抢购");
		row(seckill, R.id.good_detail_llv_standard, 0).performClick();
		has(seckill, "6.90");
		row(seckill, R.id.good_detail_llv, 0).findViewById(R.id.listitem_comment_imgv_2).performClick();
		// As on the plain detail, the second picture slot of the first comment opens nothing.
		assertNull(shadowOf(seckill).getNextStartedActivity());

		click(seckill, R.id.good_detail_fbtn);
		// Without a chosen address the flash buy is refused.
		assertEquals("请选择配送地址", toast());
		click(seckill, R.id.good_detail_linlay_address);
		// The shopper's only address, 湖滨路1号, is picked and then shown on the detail.
		pickAddress(c);
		has(seckill, "湖滨路1号");
		click(seckill, R.id.good_detail_fbtn);
		ConfirmOrderAty confirm = next(seckill, ConfirmOrderAty.class);
		has(confirm, "王五", "湖滨路1号", "沙田柚", "¥ 6.90");
		click(confirm, R.id.confirm_linerly_choose_coupon);
		// Flash-sale and popular goods refuse coupons with a toast.
		assertEquals("秒杀、爆款商品不能使用优惠券", toast());
	}

	@Test
	public void seckillCountdownStopsWhenTheScreenCloses() {
		MainAty main = start(MainAty.class, null);
		row(main, R.id.index_linearlv, 0).performClick();
		ActivityController<SecondKillGoodDetailAty> c = open(main, SecondKillGoodDetailAty.class);
		TextView time = (TextView) c.get().findViewById(R.id.good_detail_tv_time);
		// The screen is destroyed first; three more seconds of main-looper time must leave the
		// countdown text unchanged.
		c.pause().stop().destroy();
		String left = time.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, time.getText().toString());
	}

	@Test
	public void seckillBuyAfterAFailedLoadAsksForAnAddress() {
		shopper(false);
		serverDown(true);
		// The detail opens while the server is down, so nothing about the goods or addresses has
		// loaded.
		SecondKillGoodDetailAty seckill = start(SecondKillGoodDetailAty.class, new Intent().putExtra("goods_id", "4"));
		serverDown(false);
		click(seckill, R.id.good_detail_fbtn);
		// Even then, buying asks for an address.
		assertEquals("请选择配送地址", toast());
	}

	@Test
	public void popularDetailKeepsTheChosenSpecAfterTheAddress() {
		shopper(true);
		MainAty main = start(MainAty.class, null);
		row(main, R.id.index_llv_pupularity, 0).performClick();
		ActivityController<PopularGoodDetailAty> c = open(main, PopularGoodDetailAty.class);
		PopularGoodDetailAty popular = c.get();
		// The popular detail shows the name, price, description and two specs.
		has(popular, "赣南脐橙", "18.80", "果园里晒足阳光的橙子", "3斤装", "5斤装");
		row(popular, R.id.good_detail_llv_standard, 1).performClick();
		click(popular, R.id.good_detail_linlay_address);
		pickAddress(c);
		// After the address is picked, the second spec's price, 28.80, is still shown.
		has(popular, "28.80", "湖滨路1号");
		click(popular, R.id.good_detail_fbtn);
		// The confirmation carries the same spec price.
		has(next(popular, ConfirmOrderAty.class), "赣南脐橙", "¥ 28.80");
	}

	@Test
	public void deliveryRulesFromHome() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.index_tv_rule);
		DeliverRuleAty rules = next(main, DeliverRuleAty.class);
		WebView web = (WebView) rules.findViewById(R.id.peisong_webview);
		// The rules page loads its HTML through loadDataWithBaseURL, and that text holds the
		// free-shipping threshold.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("订单满49元免运费"));
	}

	/** Opened with a spec (as from the cart), the spec tapped afterwards is the one kept on coming back. */
	@Test
	public void openedWithASpecKeepsTheTappedOneAfterComingBack() {
		// Opened with goods_attr_id 1, as from the cart.
		ActivityController<GoodDetailAty> c = Robolectric.buildActivity(GoodDetailAty.class,
				new Intent().putExtra("goods_id", "1").putExtra("goods_attr_id", "1")).setup();
		settle();
		GoodDetailAty detail = c.get();
		row(detail, R.id.good_detail_llv_standard, 1).performClick();
		c.pause().resume();
		settle();
		for (int i = 0; i < 2; i++) {
			TextView spec = (TextView) row(detail, R.id.good_detail_llv_standard, i).findViewById(R.id.standard_tv_number);
			// Only the tapped second spec has white text after resuming, and its price 55.00 is
			// shown.
			assertEquals(i == 1, spec.getCurrentTextColor() == Color.WHITE);
		}
		assertEquals("55.00", ((TextView) detail.findViewById(R.id.good_detail_tv_now_price)).getText().toString());
	}

	/** Opened with a spec the goods no longer has, buy now takes the first spec and its price. */
	@Test
	public void openedWithAnUnknownSpecBuysTheFirstOne() {
		shopper(false);
		// goods_attr_id 999 matches no spec of goods 1.
		GoodDetailAty detail = Robolectric.buildActivity(GoodDetailAty.class,
				new Intent().putExtra("goods_id", "1").putExtra("goods_attr_id", "999")).setup().get();
		settle();
		click(detail, R.id.good_detail_fbtn_buy);
		// Buy now falls back to the first spec at 29.90.
		has(next(detail, ConfirmOrderAty.class), "烟台红富士苹果", "¥ 29.90");
	}
}
