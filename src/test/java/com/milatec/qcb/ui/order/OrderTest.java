/*
 * Tests the order screens of the mine tab against the test server. Orders are made directly on the
 * server: account() creates a member with a default address and stores its id in mid, order() buys
 * one item and confirms it, and pay() reports the payment. account() must therefore run before
 * order() in each test. The UI is then driven tab by tab, with tab(), rows() and row() reaching
 * the list inside a view pager page. The last test builds review rows directly through the adapter
 * to check that a reused row view keeps each goods' text apart.
 */
package com.milatec.qcb.ui.order;

import static com.milatec.qcb.ui.mine.AddressTest.confirm;
import static com.milatec.qcb.ui.mine.MineTest.back;
import static com.milatec.qcb.ui.mine.MineTest.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.milatec.frame.ui.PopupSelectImage;
import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.CashierDeskAty;

/** My orders from the Mine tab: the lists by tab, the details, paying, cancelling, confirming and reviewing. */
public class OrderTest extends AppTest {
	/**
	 * The member id of the account made by account(), read by order(), address() and
	 * reviewWithStarsTextAndPhotos; JUnit makes a new instance for each test, so each test sets it
	 * again.
	 */
	private String mid;

	/** A new account with an address; logs in and opens the Mine tab. */
	private MainAty account() {
		String account = newAccount();
		String body = post("Member/login", "account=" + account + "&password=123456");
		// The greedy .* keeps the last "id":"digits" in the body as the member id; a body with no
		// such pair comes back unchanged.
		mid = body.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		// A default address, so that orders can be confirmed and shown with a consignee.
		post("Member/addAddress", "m_id=" + mid + "&consignee=张三&mobile=13612345678&address=文一路1号&is_default=1");
		return mine(account, "123456");
	}

	/** Places an order for one bag of rice (45.00) as the checkout does; gives its order_sn. */
	private String order() {
		// Buying puts one of item 8 in the cart and returns its cart id; confirming that cart with
		// the address gives the order number.
		String cart = post("Flow/buy", "m_id=" + mid + "&goods_id=8&number=1").replaceAll(".*\"cart_id\":\"(\\d+)\".*", "$1");
		return post("Flow/confirm", "m_id=" + mid + "&cart_ids=" + cart + "&address_id=" + address())
				.replaceAll(".*\"order_sn\":\"(\\d+)\".*", "$1");
	}

	private String address() {
		// As in account(), the last "id" in the list body is taken, and the account holds one
		// address.
		return post("Member/addressList", "m_id=" + mid).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
	}

	private static void pay(String sn) {
		// Posts the payment notification with the order number as out_trade_no, after which the
		// order shows as paid.
		post("Pay/notifyUrl", "out_trade_no=" + sn);
	}

	/** The list of the order tab shown at page `page`. */
	static PullToRefreshListView tab(MineOrderAty a, int page) {
		// A FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// page; a page not yet created gives null, and the call throws.
		View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_viewpager + ":" + page).getView();
		return (PullToRefreshListView) v.findViewById(R.id.order_listview);
	}

	static int rows(PullToRefreshListView ptr) {
		// One less than the adapter count, which leaves out the list's header.
		return ptr.getRefreshableView().getAdapter().getCount() - 1;
	}

	static View row(PullToRefreshListView ptr, int i) {
		ListView l = ptr.getRefreshableView();
		// Selecting position i + 1 (past the header) scrolls the row into view, so it is among the
		// laid-out children read below.
		l.setSelection(i + 1);
		settle();
		return l.getChildAt(i + 1 - l.getFirstVisiblePosition());
	}

	static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void listsByTabWithPagingAndDetails() {
		MainAty main = account();
		// Eleven unpaid orders, then one paid order, which is the newest.
		for (int i = 0; i < 11; i++) {
			order();
		}
		String paid = order();
		pay(paid);
		click(main, R.id.mine_tv_order);
		MineOrderAty orders = next(main, MineOrderAty.class);
		PullToRefreshListView all = tab(orders, 0);
		// The first page holds 10 orders, newest first, so the paid order is row 0.
		assertEquals(10, rows(all));
		assertTrue(texts(row(all, 0)).startsWith("订单 " + paid + " | 已支付 | "));
		// Position 10 is the last on the first page (the header is at 0), so the pull below asks
		// for the next page.
		all.getRefreshableView().setSelection(10);
		settle();
		serverDown(true);
		// A pull that finds the server down loads nothing, and the next pull asks for the same
		// page again, which brings the count to 12.
		pull(all, false);
		serverDown(false);
		pull(all, false);
		assertEquals(12, rows(all));

		click(orders, R.id.order_tv_dfk);
		// The to-pay tab shows the first 10 of the 11 unpaid orders.
		assertEquals(10, rows(tab(orders, 1)));
		assertTrue(texts(row(tab(orders, 1), 0)).contains("待支付"));
		click(orders, R.id.order_tv_dsh);
		PullToRefreshListView toReceive = tab(orders, 2);
		// Only the paid order waits for receipt.
		assertEquals(1, rows(toReceive));
		row(toReceive, 0).performClick();
		OrderDetailsAty detail = next(orders, OrderDetailsAty.class);
		String shown = screen(detail);
		// The detail shows the status, number, consignee, goods and payment method, and it ends
		// with the confirm-receipt button.
		assertTrue(shown, shown.contains("已支付") && shown.contains("订单号：" + paid) && shown.contains("张三")
				&& shown.contains("泰国香米") && shown.contains("支付宝") && shown.endsWith("确认收货 | 订单详情 |"));
	}

	@Test
	public void payCancelAndConfirmReceipt() {
		MainAty main = account();
		order();
		// Newest first, the list reads paidB, then paidA, then the unpaid order at row 2.
		String paidA = order(), paidB = order();
		pay(paidA);
		pay(paidB);
		click(main, R.id.mine_tv_order);
		MineOrderAty orders = next(main, MineOrderAty.class);
		PullToRefreshListView all = tab(orders, 0);

		// the newest paid order is cancelled from the list
		assertTrue(texts(row(all, 0)).endsWith("取消订单 |"));
		row(all, 0).findViewById(R.id.order_tv_btn).performClick();
		confirm();
		// After the dialog, the row stays in place with the cancelled status and no cancel button.
		assertTrue(texts(row(all, 0)).startsWith("订单 " + paidB + " | 已取消 | "));
		assertTrue(!texts(row(all, 0)).contains("取消订单"));

		// the unpaid one goes to the cashier
		row(all, 2).findViewById(R.id.order_tv_btn).performClick();
		CashierDeskAty cashier = next(orders, CashierDeskAty.class);
		// The cashier is opened with type 2 and the 45.0 of one bag.
		assertEquals(2, cashier.getIntent().getIntExtra("type", 0));
		assertTrue(screen(cashier).contains("45.0"));

		// the other paid one is received from its details
		row(all, 1).performClick();
		OrderDetailsAty detail = next(orders, OrderDetailsAty.class);
		click(detail, R.id.order_fbtn);
		assertEquals("确认收货成功", toast());
		// Confirming receipt turns the detail to done and changes its button to the review one.
		assertTrue(screen(detail).contains("已完成") && screen(detail).endsWith("评价晒单 | 订单详情 |"));
		back(detail);
		// Resuming the detail reloads it, and the done status stays.
		assertTrue(screen(detail), screen(detail).contains("已完成"));
		back(orders);
		// The list reloads on resume and shows paidA as done.
		assertTrue(texts(row(all, 1)).contains("已完成"));
	}

	@Test
	public void reviewWithStarsTextAndPhotos() throws Exception {
		MainAty main = account();
		String sn = order();
		pay(sn);
		// The lazy .*? takes the first "id" directly followed by "order_sn", the id of the only
		// order; sureOrder then marks that order received.
		String id = post("Member/myOrder", "m_id=" + mid).replaceAll(".*?\"id\":\"(\\d+)\",\"order_sn\".*", "$1");
		post("Member/sureOrder", "order_id=" + id);
		click(main, R.id.order_tv_dpj);
		MineOrderAty orders = next(main, MineOrderAty.class);
		PullToRefreshListView toReview = tab(orders, 3);
		// The received order waits for a review in tab 3.
		assertEquals(1, rows(toReview));
		row(toReview, 0).findViewById(R.id.order_tv_btn).performClick();
		PublishCommentAty review = next(orders, PublishCommentAty.class);
		assertTrue(screen(review).contains("泰国香米"));

		click(review, R.id.comment_btn);
		// Without text, the comment is refused.
		assertEquals("有商品未评论，请先评论", toast());

		type(review, R.id.comment_edit_content, "米很香,好吃");
		AdapterView<?> photos = (AdapterView<?>) review.findViewById(R.id.addcomment_addimgv_gridview);
		// Tapping the first cell of the photo grid opens the picker for a result.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent picker = shadowOf(review).getNextStartedActivityForResult().intent;
		assertEquals(PopupSelectImage.class.getName(), picker.getComponent().getClassName());
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A four-byte file, handed back as the picked photo.
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		}
		shadowOf(review).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file", photo));
		settle();
		assertTrue(screen(review).contains("米很香"));
		click(review, R.id.comment_btn);
		// Submitting uploads the photo, and the screen closes when that finishes.
		waitFor(review::isFinishing);
		assertEquals("评价成功", toast());
		String comments = post("Goods/commentList", "goods_id=8");
		// The server's comment list holds the text, with its comma as "，", and an upload path.
		assertTrue(comments, comments.contains("米很香，好吃") && comments.contains("/upload/"));
		back(orders);
		// After the resume, the reviewed order has left the to-review tab.
		assertEquals(0, rows(toReview));
	}

	@Test
	public void ordersStayAfterTheScreenIsRecreated() {
		account();
		order();
		pay(order());
		ActivityController<MineOrderAty> c = Robolectric.buildActivity(MineOrderAty.class, new Intent().putExtra("type", 0)).setup();
		settle();
		// Recreating the activity must keep both orders on the all tab.
		c.recreate();
		settle();
		assertEquals(2, rows(tab(c.get(), 0)));
		// Switching tabs after the recreation still works: the to-pay tab shows the one unpaid
		// order.
		for (int tab : new int[] { R.id.order_tv_dfk, R.id.order_tv_all, R.id.order_tv_dfk }) {
			click(c.get(), tab);
		}
		assertEquals(1, rows(tab(c.get(), 1)));
	}

	@Test
	public void aRecycledReviewRowWritesIntoTheGoodsItShows() {
		ArrayList<Map<String, String>> goods = new ArrayList<>();
		for (String id : new String[] { "7", "8", "9" }) {
			Map<String, String> item = new HashMap<>();
			item.put("goods_id", id);
			item.put("goods_price", "1.00");
			goods.add(item);
		}
		PublishCommentAty review = start(PublishCommentAty.class, new Intent().putExtra("goodList", goods).putExtra("order_id", "1"));
		ListView list = (ListView) review.findViewById(R.id.comment_listview);
		// With no view to reuse, the adapter inflates a row for the first goods.
		View row = list.getAdapter().getView(0, null, list);
		type(row, "first");
		((RatingBar) row.findViewById(R.id.comment_ratingbar)).setRating(3);
		// the row scrolls off and comes back showing the third goods
		row = list.getAdapter().getView(2, row, list);
		// Reused for the third goods, the row shows that goods' empty text, not "first".
		assertEquals("", text(row));
		type(row, "third");
		row = list.getAdapter().getView(0, row, list);
		// Reused again for the first goods, the row shows the text kept for that goods.
		assertEquals("first", text(row));
		// The contents are joined by commas in goods order, with an empty part for the goods never
		// typed into.
		assertEquals("first,,third", review.getContent());
		// The levels follow goods order: 3.0 set on the first goods, 5 for the second, which never
		// had a row, and 5.0 for the third, whose bar was not touched.
		assertEquals("3.0,5,5.0", review.getLevel());
	}

	private static void type(View row, String text) {
		((EditText) row.findViewById(R.id.comment_edit_content)).setText(text);
	}

	private static String text(View row) {
		return ((EditText) row.findViewById(R.id.comment_edit_content)).getText().toString();
	}
}
