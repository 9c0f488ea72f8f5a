/*
 * Drives the coupon screens against the test server. One test exchanges codes on a new account,
 * then spends the coupon through direct API posts and sees the list mark it used. The other test
 * picks coupons from the order confirmation screen at two order totals, then opens the how-to-get
 * page.
 */
package com.milatec.qcb.ui.coupon;

import static com.milatec.qcb.ui.mine.AddressTest.confirmOrder;
import static com.milatec.qcb.ui.mine.AddressTest.menu;
import static com.milatec.qcb.ui.mine.AddressTest.tapInRow;
import static com.milatec.qcb.ui.mine.AddressTest.screen;
import static com.milatec.qcb.ui.mine.MineTest.back;
import static com.milatec.qcb.ui.mine.MineTest.mine;
import static com.milatec.qcb.ui.mine.MineTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.ConfirmOrderAty;

/** Coupons: the list with its states, exchanging a code, how to get them, and choosing one for an order. */
public class CouponTest extends AppTest {

	@Test
	public void exchangeACodeAndSeeItUsed() {
		String account = newAccount();
		MainAty main = mine(account, "123456");
		click(main, R.id.mine_tv_coupon);
		CouponAty coupons = next(main, CouponAty.class);
		assertEquals(0, rows(coupons, R.id.coupon_listview));
		menu(coupons, R.id.menu_exchange);
		ExchangeCouponAty exchange = next(coupons, ExchangeCouponAty.class);
		// Each pair is a code to type and the toast it must give. The screen has to stay open
		// through the three failing codes and close only after the valid one.
		String[][] codes = { { "", "请先输入兑换码" }, { "NOPE", "兑换码不存在" }, { "OLD5", "兑换码已过期" }, { "QCB10", "兑换成功" } };
		for (String[] c : codes) {
			assertFalse(exchange.isFinishing());
			type(exchange, R.id.exchange_edit_number, c[0]);
			click(exchange, R.id.btn_done);
			assertEquals(c[1], toast());
		}
		assertTrue(exchange.isFinishing());
		back(coupons);
		assertEquals(1, rows(coupons, R.id.coupon_listview));
		assertTrue(screen(coupons).contains("10.00 | 代金券 | 满50.00元可用"));
		assertFalse(screen(coupons).contains("已使用"));

		// an order that uses it
		String mid = post("Member/login", "account=" + account + "&password=123456").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		String a = post("Member/addAddress", "m_id=" + mid + "&consignee=张三&mobile=13612345678&address=文一路1号");
		// Each id is cut from a JSON body with a regex whose greedy leading .* keeps the last
		// match in the body; a body with no match comes back whole.
		String cart = post("Flow/buy", "m_id=" + mid + "&goods_id=8&number=2").replaceAll(".*\"cart_id\":\"(\\d+)\".*", "$1");
		// The new account holds only the exchanged coupon, so the last cl_id in its list is that
		// coupon's log id, which the confirm post spends.
		String log = post("Member/myCoupon", "m_id=" + mid).replaceAll(".*\"cl_id\":\"(\\d+)\".*", "$1");
		String address = post("Member/addressList", "m_id=" + mid).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		post("Flow/confirm", "m_id=" + mid + "&cart_ids=" + cart + "&address_id=" + address + "&coupon_log_id=" + log);
		back(coupons);
		assertTrue(screen(coupons).contains("已使用"));
	}

	@Test
	public void chooseOneForAnOrder() {
		login("13800138000", "123456");
		ConfirmOrderAty order = confirmOrder(30f);
		click(order, R.id.confirm_linerly_choose_coupon);
		CouponAty coupons = next(order, CouponAty.class);
		// the expired one is greyed and does nothing; the other needs 50
		assertTrue(screen(coupons).startsWith("¥ | 5.00 | 代金券 | 满20.00元可用 | 限尾号的手机号使用 | 有效期至："));
		// Row 0 is the expired 5.00 coupon and row 1 is the 10.00 one that needs 50. On a 30.00
		// order row 0 ignores the tap and row 1 raises a dialog, and both leave the list open.
		assertTrue(screen(coupons).contains(" | 已过期 | ¥ | 10.00 | "));
		tapInRow(coupons, R.id.coupon_listview, 0, 0);
		assertFalse(coupons.isFinishing());
		tapInRow(coupons, R.id.coupon_listview, 1, 0);
		assertEquals("你所购买的商品金额不满足此优惠券，请从新选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(coupons.isFinishing());

		order = confirmOrder(90f);
		click(order, R.id.confirm_linerly_choose_coupon);
		// The intent is taken from the queue and used to start the list by hand, so the list's
		// result can be handed back with receiveResult. 90.00 minus 10.00 gives the 80.00 shown.
		Intent asked = shadowOf(order).getNextStartedActivity();
		coupons = start(CouponAty.class, asked);
		tapInRow(coupons, R.id.coupon_listview, 1, 0);
		assertTrue(coupons.isFinishing());
		shadowOf(order).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertTrue(screen(order).contains("¥ 80.00"));

		click(order, R.id.order_tv_getcoupon);
		HowGetCouponAty how = next(order, HowGetCouponAty.class);
		WebView web = how.findViewById(R.id.get_coupon_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("兑换码QCB10"));
	}
}
