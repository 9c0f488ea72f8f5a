/*
 * Covers the cart tab's selection, quantity and delete controls, checkout to the order
 * confirmation with address, coupon and full reduction, each payment option of the cashier, and
 * the check-stand screen. Accounts, addresses, coupons and cart contents are set up by posting
 * straight to the stub server, after which the screens are driven as a user would and their
 * visible texts or the server's order record are checked.
 */
package com.milatec.qcb.ui.cart;

import static com.milatec.qcb.ui.classify.GoodDetailTest.has;
import static com.milatec.qcb.ui.classify.GoodDetailTest.open;
import static com.milatec.qcb.ui.classify.GoodDetailTest.pickAddress;
import static com.milatec.qcb.ui.classify.GoodDetailTest.shopper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.milatec.frame.unionpay.UnionPay;
import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.mine.AddressAty;
import com.milatec.qcb.ui.mine.CheckStandAty;
import com.milatec.qcb.ui.order.OrderDetailsAty;
import com.unionpay.uppay.PayActivity;

/** Cart, order confirmation, the cashier and the check-stand screen. */
public class CartTest extends AppTest {

	/**
	 * Puts one unit of a goods into the account's cart on the server, without going through the
	 * app's screens.
	 */
	private static void cart(String id, String goods) {
		post("Flow/addCart", "m_id=" + id + "&goods_id=" + goods + "&number=1&type=0");
	}

	/**
	 * row is a child view index of the list, which matches the adapter position only while every
	 * row is on screen.
	 */
	private static void tap(MainAty main, int row, int view) {
		((ListView) main.findViewById(R.id.cart_listview)).getChildAt(row).findViewById(view).performClick();
		settle();
	}

	/** The Cart tab with everything selected, checked out to the order confirmation. */
	private static ActivityController<ConfirmOrderAty> checkOut() {
		// Needs a logged-in shopper with cart contents; the cart tab opens with all rows selected,
		// so the pay button takes every row.
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_cart);
		click(main, R.id.cart_fbtn_topay);
		return open(main, ConfirmOrderAty.class);
	}

	@Test
	public void cartSelectsCountsAndChecksOut() {
		String id = shopper(false);
		cart(id, "2");
		cart(id, "3");
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_cart);
		// Two selected rows: 19.90 + 18.80 = 38.70.
		has(main, "砀山酥梨", "19.90", "赣南脐橙", "18.80", "¥ 38.70", "去结算（2）");
		tap(main, 0, R.id.cart_imgv_ischoose);
		tap(main, 1, R.id.cart_imgv_ischoose);
		// With no row selected the total drops to 0.00, and the pay button then refuses with a
		// toast.
		has(main, "¥ 0.00", "去结算（0）");
		click(main, R.id.cart_fbtn_topay);
		assertEquals("请先选择需购买的商品", toast());
		// The select-all box selects both rows again.
		click(main, R.id.cart_checbox_choose);
		has(main, "¥ 38.70", "去结算（2）");

		tap(main, 0, R.id.cart_tv_add);
		// One more pear: 2 × 19.90 + 18.80 = 58.60.
		has(main, "¥ 58.60");
		tap(main, 0, R.id.cart_linerly_reduce);
		tap(main, 0, R.id.cart_linerly_reduce);
		// The first reduce goes back to one pear; the second leaves the quantity at 1, so the
		// total stays 38.70 instead of falling to 18.80.
		has(main, "¥ 38.70");
		tap(main, 1, R.id.cart_imgv_delete);
		// Deleting asks first; only the dialog's positive button removes the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		has(main, "¥ 19.90", "去结算（1）");
		// The row leaves the list as well as the total.
		assertEquals(1, ((ListView) main.findViewById(R.id.cart_listview)).getChildCount());

		// the popular goods is gone, so the coupon may be used again
		click(main, R.id.cart_fbtn_topay);
		ConfirmOrderAty confirm = next(main, ConfirmOrderAty.class);
		has(confirm, "砀山酥梨", "¥ 19.90");
		click(confirm, R.id.confirm_linerly_choose_coupon);
		// The coupon list opens rather than a refusal toast, so coupons are allowed for this
		// order.
		next(confirm, CouponAty.class);
	}

	@Test
	public void confirmOrderWithAddressCouponAndFullReduction() {
		// This account has 王五's address from shopper and gets a second address, a coupon and four
		// apples.
		String id = shopper(true);
		post("Member/addAddress", "m_id=" + id + "&consignee=赵六&mobile=13600000001&address=北山街2号");
		post("Coupon/coupon_get", "m_id=" + id + "&coupon_sn=QCB10");
		post("Flow/addCart", "m_id=" + id + "&goods_id=1&number=4&type=0");
		ActivityController<ConfirmOrderAty> c = checkOut();
		ConfirmOrderAty confirm = c.get();
		// Four apples at 29.90 make 119.60; full reduction takes 10.00, leaving 109.60.
		has(confirm, "王五", "烟台红富士苹果", "x4", "¥ 119.60", "满减 | -¥ 10.00", "¥ 109.60");

		click(confirm, R.id.comfirm_relatly_address);
		AddressAty addresses = next(confirm, AddressAty.class);
		ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.address_ptrlv)).getRefreshableView();
		// The second address row is chosen; the confirmation later shows 赵六.
		list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
		// The address screen's result is handed to the confirmation by hand, as Android does when
		// the user comes back.
		shadowOf(confirm).receiveResult(addresses.getIntent(), shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
		click(confirm, R.id.confirm_linerly_choose_coupon);
		CouponAty coupons = next(confirm, CouponAty.class);
		list = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_listview)).getRefreshableView();
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		shadowOf(confirm).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		// The coupon takes another 10.0: 109.60 − 10.00 = 99.60.
		has(confirm, "赵六", "北山街2号", "-¥ 10.0", "¥ 99.60");

		type(confirm, R.id.order_edit_remark, "请放门口");
		click(confirm, R.id.confirm_fbtn_pay);
		CashierDeskAty cashier = next(confirm, CashierDeskAty.class);
		has(cashier, "¥ 99.6");
		// The server's own order record must carry the chosen address, the reduction, the amount
		// paid and the remark, not only the screen.
		String order = post("Member/orderDetail", "m_id=" + id + "&order_id=" + cashier.getIntent().getStringExtra("order_id"));
		assertTrue(order, order.contains("\"consignee\":\"赵六\"") && order.contains("\"minus_price\":\"10.00\"")
				&& order.contains("\"pay_fee\":\"99.60\"") && order.contains("\"postscript\":\"请放门口\""));
	}

	/** The cashier for a fresh order of pears: Alipay is chosen first. */
	private static ActivityController<CashierDeskAty> cashier(String goods) {
		// An address is needed, because paying from the confirmation without one is refused.
		String id = shopper(true);
		cart(id, goods);
		ConfirmOrderAty confirm = checkOut().get();
		click(confirm, R.id.confirm_fbtn_pay);
		return open(confirm, CashierDeskAty.class);
	}

	/**
	 * The radio group picks the option; the buy button then pays with it.
	 */
	private static void choose(CashierDeskAty cashier, int option) {
		((RadioGroup) cashier.findViewById(R.id.cashier_radogroup_type)).check(option);
		click(cashier, R.id.confirm_btn_to_buy);
	}

	@Test
	public void onlinePaymentsEndUnpaidUntilTheServerHasThePayment() {
		ActivityController<CashierDeskAty> c = cashier("2");
		CashierDeskAty cashier = c.get();
		has(cashier, "¥ 19.9", "微信支付", "支付宝支付", "银联支付", "货到付款");
		// Paying with the preselected option and coming back (pause, resume) makes the cashier ask
		// the server, which has no payment yet.
		click(cashier, R.id.confirm_btn_to_buy);
		c.pause().resume();
		settle();
		assertEquals("订单未支付", toast());

		choose(cashier, R.id.radobtn_pay_wx);
		// No WeChat client is installed under Robolectric, so that option ends at a toast.
		assertEquals("您还没有安装微信客户端", toast());

		choose(cashier, R.id.radobtn_pay_yl);
		Intent plugin = shadowOf(cashier).getNextStartedActivity();
		// The UnionPay plugin screen is built from the intent the cashier started, and its result
		// is fed back between pause and resume, as on return from another app.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		c.pause();
		shadowOf(cashier).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		c.resume();
		settle();
		assertEquals("订单未支付", toast());
		// An unpaid order keeps the cashier open.
		assertTrue(!cashier.isFinishing());

		// The server's payment notice marks the order paid by its order number; the next resume
		// finds it paid and opens the order detail.
		post("Pay/notifyUrl", "out_trade_no=" + cashier.getIntent().getStringExtra("order_sn"));
		c.pause().resume();
		settle();
		assertEquals("支付成功", toast());
		OrderDetailsAty detail = next(cashier, OrderDetailsAty.class);
		has(detail, "已支付", "砀山酥梨", "支付宝");
	}

	@Test
	public void cashOnDeliveryOpensTheOrderDetail() {
		CashierDeskAty cashier = cashier("2").get();
		choose(cashier, R.id.radobtn_pay_hdfk);
		// Cash on delivery needs no payment step: the cashier finishes at once and the order
		// offers receipt confirmation.
		assertTrue(cashier.isFinishing());
		has(next(cashier, OrderDetailsAty.class), "砀山酥梨", "货到付款", "确认收货");

		// popular goods are not paid on delivery
		assertEquals(View.GONE, cashier("3").get().findViewById(R.id.radobtn_pay_hdfk).getVisibility());
	}

	@Test
	public void unpaidOrderPaysFromItsDetail() {
		CashierDeskAty first = cashier("2").get();
		// The order detail is opened directly for the unpaid order, and its button reopens the
		// cashier for it.
		OrderDetailsAty detail = start(OrderDetailsAty.class, new Intent().putExtra("id", first.getIntent().getStringExtra("order_id")));
		click(detail, R.id.order_fbtn);
		ActivityController<CashierDeskAty> c = open(detail, CashierDeskAty.class);
		has(c.get(), "¥ 19.9");
		post("Pay/notifyUrl", "out_trade_no=" + first.getIntent().getStringExtra("order_sn"));
		c.pause().resume();
		settle();
		assertEquals("支付成功", toast());
		assertTrue(c.get().isFinishing());
		// Paid from an order detail, the cashier just finishes and starts no new detail screen.
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void frameworkUnionPayFetchesATnThenAsksForThePlugin() {
		start(MainAty.class, null);
		final StringBuilder calls = new StringBuilder();
		// The empty first argument is passed as it is to the framework's UnionPay.
		UnionPay unionPay = new UnionPay("", new UnionPay.UnionPayCallBack() {
			public void onComplete() {
				calls.append("complete ");
			}

			public void onFailure() {
				calls.append("failure ");
			}

			public void onCancel() {
				calls.append("cancel ");
			}
		});
		unionPay.pay();
		// pay fetches a tn on a worker thread and then, finding no plugin, asks in a dialog to
		// install it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("检测到您的银联支付插件未安装，是否安装？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String result : new String[] { "success", "fail", "cancel" }) {
			// Each result string reaches its own callback, in order: success to onComplete, fail
			// to onFailure, cancel to onCancel.
			unionPay.handleResult(new Intent().putExtra("pay_result", result));
		}
		assertEquals("complete failure cancel ", calls.toString());

		// no tn: the caller hears of the failure
		serverDown(true);
		unionPay.pay();
		settle();
		// The server is pointed back before the check, so a failing assertion does not leave later
		// tests on a dead port.
		serverDown(false);
		// Exactly one more failure is appended: a failed fetch calls onFailure once.
		assertEquals("complete failure cancel failure ", calls.toString());
	}

	@Test
	public void checkStandRowsCheckTheirOwnIconAndPayAsksTheServer() {
		// A logged-in account is needed to reach the check stand from the address screen.
		shopper(false);
		AddressAty addresses = start(AddressAty.class, null);
		click(addresses, R.id.address_fbtn_buy);
		CheckStandAty stand = next(addresses, CheckStandAty.class);
		int[] rows = {R.id.check_stand_linlay_wx_pay, R.id.check_stand_linlay_zfb_pay, R.id.check_stand_linlay_bank_pay,
				R.id.check_stand_linlay_arrive_pay};
		int[] icons = {R.id.check_stand_imgv_wx_pay, R.id.check_stand_imagv_zfb_pay, R.id.check_stand_imagv_bank_pay,
				R.id.check_stand_imagv_arrive_pay};
		// Tapping each row must check exactly its own icon and uncheck the other three.
		for (int r = 0; r < rows.length; r++) {
			click(stand, rows[r]);
			for (int i = 0; i < icons.length; i++) {
				ImageView icon = (ImageView) stand.findViewById(icons[i]);
				assertEquals(i == r ? R.drawable.ic_default_checked : R.drawable.ic_default_unchecked,
						shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
		click(stand, R.id.check_stand_ftv_pay);
		// With no order behind this screen, paying ends with the server's 订单不存在.
		assertEquals("订单不存在", toast());
	}
}
