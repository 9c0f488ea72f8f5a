package com.milatec.qcb.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;

/** Favourites, messages, the service centre and feedback, reached from the Mine tab. */
public class MineTest extends AppTest {

	/** Logs in and opens the Mine tab. */
	public static MainAty mine(String account, String password) {
		login(account, password);
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_my);
		return main;
	}

	/** Rows in a pull-to-refresh list (its list holds one empty header). */
	public static int rows(Activity a, int id) {
		ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		return list.getAdapter().getCount() - 1;
	}

	/** Taps row i (from 0) of a pull-to-refresh list. */
	public static void tapRow(Activity a, int id, int i) {
		ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		list.performItemClick(null, i + 1, 0);
		settle();
	}

	/** Scrolls to the end of a pull-to-refresh list and pulls it up (or down at the top). */
	public static void pullList(Activity a, int id, boolean down) {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
		ptr.getRefreshableView().setSelection(down ? 0 : ptr.getRefreshableView().getCount() - 1);
		settle();
		pull(ptr, down);
	}

	/** Brings a screen back to the front, as when the screen above it closes. */
	public static void back(Activity a) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
		settle();
	}

	@Test
	public void favouritesPageAndOpenTheGoods() {
		String account = newAccount();
		MainAty main = mine(account, "123456");
		for (int g = 1; g <= 12; g++) {
			post("Member/addCollect", "m_id=" + memberId(account) + "&goods_id=" + g);
		}
		click(main, R.id.mine_tv_collect);
		MineCollectAty collect = next(main, MineCollectAty.class);
		assertEquals(10, rows(collect, R.id.collect_listview));
		pullList(collect, R.id.collect_listview, false);
		assertEquals(12, rows(collect, R.id.collect_listview));
		tapRow(collect, R.id.collect_listview, 0);
		GoodDetailAty detail = next(collect, GoodDetailAty.class);
		assertEquals("12", detail.getIntent().getStringExtra("goods_id"));
		// coming back reloads page 1
		back(collect);
		assertEquals(10, rows(collect, R.id.collect_listview));
	}

	static String memberId(String account) {
		String body = post("Member/login", "account=" + account + "&password=123456");
		return body.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void messagesPageReloadAndOpen() {
		MainAty main = mine("13900139000", "654321");
		click(main, R.id.imgv_message);
		MineMessageAty messages = next(main, MineMessageAty.class);
		assertEquals(10, rows(messages, R.id.message_listview));
		// a pull-up that finds no network leaves the list to be pulled again for the same page
		serverDown(true);
		pullList(messages, R.id.message_listview, false);
		serverDown(false);
		pullList(messages, R.id.message_listview, false);
		assertEquals(11, rows(messages, R.id.message_listview));
		pullList(messages, R.id.message_listview, true);
		assertEquals(10, rows(messages, R.id.message_listview));
		tapRow(messages, R.id.message_listview, 0);
		MessageDetailsAty detail = next(messages, MessageDetailsAty.class);
		assertTrue(texts(detail.getWindow().getDecorView()).startsWith("【活动通知】 | "));
	}

	@Test
	public void serviceLineAndFeedback() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_my);
		click(main, R.id.mine_tv_service);
		ServiceCenterAty service = next(main, ServiceCenterAty.class);
		assertTrue(texts(service.getWindow().getDecorView()).contains("400-800-1234"));
		click(service, R.id.service_linerly_phone);
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
		click(service, R.id.service_linerly_agreement);
		FeedbackAty feedback = next(service, FeedbackAty.class);
		shadowOf(feedback).clickMenuItem(R.id.menu_commit);
		settle();
		assertEquals("请输入反馈内容", toast());
		type(feedback, R.id.feedback_edit_content, "希望多上新品");
		shadowOf(feedback).clickMenuItem(R.id.menu_commit);
		settle();
		assertEquals("反馈成功", toast());
		assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_edit_content)).getText().toString());
	}
}
