/*
 * Tests the delivery address screens through the UI. A fresh account adds two addresses from the
 * list's menu, edits one, makes the other the default and deletes the first. The add and edit
 * forms are checked field by field, and an order confirmation opens the list in pick mode and
 * takes back the chosen address as an activity result. screen, tapInRow, confirm and menu each act
 * and then settle, so the checks after them see finished work. The assertions read a screen's text
 * as parts separated by " | ".
 */
package com.milatec.qcb.ui.mine;

import static com.milatec.qcb.ui.mine.MineTest.back;
import static com.milatec.qcb.ui.mine.MineTest.mine;
import static com.milatec.qcb.ui.mine.MineTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.ConfirmOrderAty;

/** Delivery addresses: the list from the Mine tab, the add and edit forms, and the pick for an order. */
public class AddressTest extends AppTest {

	public static String screen(Activity a) {
		// Gathers all text under the window's decor view, so that one check can cover the whole
		// screen.
		return texts(a.getWindow().getDecorView());
	}

	/** Taps a view in row i (from 0) of a pull-to-refresh list, or the row itself for id 0. */
	public static void tapInRow(Activity a, int list, int i, int id) {
		ListView l = ((PullToRefreshListView) a.findViewById(list)).getRefreshableView();
		// Row positions are shifted by one for the list's header, and getChildAt counts only
		// laid-out children, so the first visible position is subtracted: with position 0 on top,
		// row 1 is child 2. A row that is not laid out gives null, and the tap throws.
		View row = l.getChildAt(i + 1 - l.getFirstVisiblePosition());
		(id == 0 ? row : row.findViewById(id)).performClick();
		settle();
	}

	/** Presses the positive button of the dialog on top. */
	public static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	public static void menu(Activity a, int id) {
		// Clicks the item as if it were chosen from the options menu, which runs the activity's
		// onOptionsItemSelected.
		shadowOf(a).clickMenuItem(id);
		settle();
	}

	/** The order confirmation as the cart opens it, for one goods line. */
	public static ConfirmOrderAty confirmOrder(float allPrice) {
		// One cart line of two bags at 45.00, so the 90 passed in by pickAnAddressForAnOrder
		// matches 2 × 45.00.
		HashMap<String, String> goods = new HashMap<>();
		goods.put("id", "1");
		goods.put("goods_id", "8");
		goods.put("goods_name", "泰国香米");
		goods.put("goods_price", "45.00");
		goods.put("cart_number", "2");
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		list.add(goods);
		Bundle b = new Bundle();
		// The goods travel under "goods" as a serializable list of string maps, next to the total
		// and the coupon flag.
		b.putSerializable("goods", list);
		b.putFloat("allPrice", allPrice);
		b.putBoolean("isCanCoupon", true);
		return start(ConfirmOrderAty.class, new Intent().putExtras(b));
	}

	@Test
	public void addEditSetDefaultAndDelete() {
		MainAty main = mine(newAccount(), "123456");
		click(main, R.id.mine_tv_address);
		AddressAty list = next(main, AddressAty.class);
		// A new account starts with no addresses.
		assertEquals(0, rows(list, R.id.address_ptrlv));
		for (String name : new String[] { "张三", "李四" }) {
			menu(list, R.id.menu_add_address);
			AddAddressAty add = next(list, AddAddressAty.class);
			type(add, R.id.add_address_cetxt_name, name);
			type(add, R.id.add_address_cetxt_phone, "13612345678");
			type(add, R.id.add_address_cetxt_address, "文一路1号");
			click(add, R.id.add_address_tv_selete_address);
			LocationAddressAty region = next(add, LocationAddressAty.class);
			type(region, R.id.location_address_etxt_address, "浙江省杭州市");
			// Confirming the typed region closes the region screen and fills the region into the
			// form below.
			click(region, R.id.location_address_btn_sure);
			assertTrue(region.isFinishing());
			assertTrue(screen(add).contains("浙江省杭州市"));
			menu(add, R.id.menu_add_address_complete);
			assertEquals("添加地址成功", toast());
			assertTrue(add.isFinishing());
			// Resuming the list makes it load again, which is how the new address appears.
			back(list);
		}
		assertEquals(2, rows(list, R.id.address_ptrlv));
		// The address added first is listed first.
		assertTrue(screen(list).startsWith("张三 | 13612345678 | 文一路1号"));

		tapInRow(list, R.id.address_ptrlv, 0, R.id.address_tv_edit);
		EditAddressAty edit = next(list, EditAddressAty.class);
		assertTrue(screen(edit).contains("浙江省杭州市"));
		type(edit, R.id.add_address_cetxt_name, "张三丰");
		menu(edit, R.id.menu_add_address_complete);
		// Saving an edit asks first in a dialog; the form closes after the positive button.
		confirm();
		assertTrue(edit.isFinishing());
		back(list);
		assertTrue(screen(list).startsWith("张三丰 | "));

		// the second becomes the default, then the first is deleted
		tapInRow(list, R.id.address_ptrlv, 1, R.id.address_linerly_defult);
		tapInRow(list, R.id.address_ptrlv, 0, R.id.address_tv_delete);
		confirm();
		// The deleted row leaves the list at once, before any reload.
		assertEquals(1, rows(list, R.id.address_ptrlv));
		back(list);
		// After a reload, the former second row, now the default, is listed first.
		assertTrue(screen(list).startsWith("李四 | "));
		assertEquals(1, rows(list, R.id.address_ptrlv));
	}

	@Test
	public void formsCheckTheirFields() {
		login("13800138000", "123456");
		AddAddressAty add = start(AddAddressAty.class, null);
		// Each step gives a name, phone and address plus the toast expected; the checks run name,
		// then empty phone, then phone form, then address.
		String[][] steps = { { "", "", "", "请输入姓名" }, { "王五", "", "", "手机号为空" },
				{ "王五", "12345", "", "手机格式错误" }, { "王五", "13612345678", "", "请输入地址" } };
		for (String[] s : steps) {
			type(add, R.id.add_address_cetxt_name, s[0]);
			type(add, R.id.add_address_cetxt_phone, s[1]);
			type(add, R.id.add_address_cetxt_address, s[2]);
			menu(add, R.id.menu_add_address_complete);
			assertEquals(s[3], toast());
		}
		// No step passed every check, so the form stays open.
		assertTrue(!add.isFinishing());

		// the edit form also wants the region, and checks the phone last
		HashMap<String, String> row = new HashMap<>();
		row.put("id", "2");
		row.put("consignee", "秦女士");
		row.put("mobile", "137001");
		row.put("address", "解放路12号");
		// An empty position means no region has been chosen yet, and the six-digit mobile fails
		// the phone check, which comes last.
		row.put("position", "");
		row.put("is_default", "0");
		Bundle b = new Bundle();
		b.putSerializable("address", row);
		EditAddressAty edit = start(EditAddressAty.class, new Intent().putExtras(b));
		menu(edit, R.id.menu_add_address_complete);
		assertEquals("请先选择地区", toast());
		click(edit, R.id.add_address_tv_selete_address);
		LocationAddressAty region = next(edit, LocationAddressAty.class);
		click(region, R.id.location_address_btn_sure);
		// The region screen refuses to close on an empty region.
		assertEquals("请输入所在地区", toast());
		type(region, R.id.location_address_etxt_address, "浙江省杭州市上城区");
		click(region, R.id.location_address_btn_sure);
		menu(edit, R.id.menu_add_address_complete);
		assertEquals("手机号格式错误", toast());
		assertTrue(!edit.isFinishing());
		// a closed edit form no longer takes the picked region
		ActivityController<EditAddressAty> closed = Robolectric.buildActivity(EditAddressAty.class, new Intent().putExtras(b)).setup();
		closed.destroy();
		// Destroying the form removes it from the default EventBus, so a later region pick cannot
		// reach it.
		assertFalse(EventBus.getDefault().isRegistered(closed.get()));
	}

	@Test
	public void pickAnAddressForAnOrder() {
		login("13800138000", "123456");
		ConfirmOrderAty order = confirmOrder(90f);
		// The confirmation first shows the default address of the logged-in account.
		assertTrue(screen(order).contains("秦先生"));
		click(order, R.id.comfirm_relatly_address);
		Intent asked = shadowOf(order).getNextStartedActivity();
		AddressAty pick = start(AddressAty.class, asked);
		// When opened for a pick, the list hides its buy button.
		assertEquals(View.GONE, pick.findViewById(R.id.address_fbtn_buy).getVisibility());
		// Id 0 taps the second row itself, which picks that address and closes the list.
		tapInRow(pick, R.id.address_ptrlv, 1, 0);
		assertTrue(pick.isFinishing());
		// Hands the list's result code and data to the confirmation by hand, as the system would
		// on return.
		shadowOf(order).receiveResult(asked, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(screen(order).contains("秦女士 | 13700137000 | 解放路12号"));
	}
}
