/*
 * Collects a new delivery address and submits it. Tapping the location text opens
 * LocationAddressAty. An EventBus event named "address" later carries back the place text and its
 * coordinates into three fields. The save menu item sends those fields together with the typed
 * name, phone and detail address. The reply arrives in onComplete, which closes the screen, and
 * AddressAty reloads its list on resume, so the new entry shows up there.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.qcb.entity.EventBean;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import de.greenrobot.event.EventBus;

public class AddAddressAty extends BaseAty {
	@ViewInject(R.id.add_address_cbox_default)
	private CheckBox cboxDefult;
	@ViewInject(R.id.add_address_cetxt_name)
	private ClearEditText editName;
	@ViewInject(R.id.add_address_cetxt_phone)
	private ClearEditText editPhone;
	@ViewInject(R.id.add_address_cetxt_address)
	private ClearEditText editAddres;
	@ViewInject(R.id.add_address_tv_selete_address)
	private TextView tvAddress;

	private Member member;
	/**
	 * All three stay null until an "address" event arrives, and they are sent as they are if the
	 * user saves without picking a location.
	 */
	private String address, longitude, latitude;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_add_address;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("添加地址");
		// Registering here is paired with unregistering in onDestroy, so events stop reaching this
		// activity once it is destroyed.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers every posted EventBean here on the main thread, so the name check filters
	 * out events meant for other screens; getPostName must not return null, or equals throws.
	 */
	public void onEventMainThread(EventBean bean) {
		if (bean.getPostName().equals("address")) {
			address = bean.getMap().get("address");
			longitude = bean.getMap().get("longitude");
			latitude = bean.getMap().get("latitude");
			tvAddress.setText(address);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_address_complete, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_address_complete:
			String name = Commonly.getViewText(editName);
			String phone = Commonly.getViewText(editPhone);
			String addressinfo = Commonly.getViewText(editAddres);
			// Checks run in this order: name, empty phone, phone format, detail address. The first
			// failure shows a toast and returns without sending anything.
			if (TextUtils.isEmpty(name)) {
				showToast("请输入姓名");
				return super.onOptionsItemSelected(item);
			}
			if (TextUtils.isEmpty(phone)) {
				showToast("手机号为空");
				return super.onOptionsItemSelected(item);
			}
			if (!Toolkit.isMobile(phone)) {
				showToast("手机格式错误");
				return super.onOptionsItemSelected(item);
			}
			if (TextUtils.isEmpty(addressinfo)) {
				showToast("请输入地址");
				return super.onOptionsItemSelected(item);
			}

			showProgressDialog();
			// The two calls differ only in the default flag, which is "1" when the box is ticked
			// and "0" otherwise.
			if (cboxDefult.isChecked()) {
				member.addAddress(application.getUserInfo().get("id"),
						longitude, latitude, name, phone, addressinfo, "1",
						address, this);
			} else {
				member.addAddress(application.getUserInfo().get("id"),
						longitude, latitude, name, phone, addressinfo, "0",
						address, this);
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {

	}

	@OnClick({ R.id.add_address_tv_selete_address })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_address_tv_selete_address:
			startActivity(LocationAddressAty.class, null);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// The reply is matched by a substring of the request URL, and any completed request whose
		// URL contains "addAddress" shows the toast and closes the screen.
		if (requestUrl.contains("addAddress")) {
			showToast("添加地址成功");
			finish();
		}
		super.onComplete(requestUrl, responseInfo);
	}
}
