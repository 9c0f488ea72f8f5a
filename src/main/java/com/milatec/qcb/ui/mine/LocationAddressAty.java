/*
 * Collects a region typed by the user plus the device's coordinates, if a fix arrives, then posts
 * them as an EventBus event and closes. The location client is created and given this listener in
 * initialized and started in requestData, which the base class calls right afterwards. It is
 * stopped on the first result and again on destroy.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.entity.EventBean;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 所在地区：用户输入的地区与定位得到的经纬度（没有定位结果时为空）以 EventBean "address" 发出
 */
public class LocationAddressAty extends BaseAty implements BDLocationListener {
	@ViewInject(R.id.location_address_etxt_address)
	private EditText etxt_address;
	private LocationClient mLocationClient;
	/**
	 * These stay empty strings until a fix with a city arrives, so the event always carries both
	 * keys.
	 */
	private String longitude = "", latitude = "";

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_location_address;
	}

	@Override
	protected void initialized() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);
	}

	@Override
	protected void requestData() {
		mLocationClient.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("所在地区");
	}

	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// 定位失败时城市为空，经纬度保持为空
		if (bdLocation.getCity() != null) {
			longitude = String.valueOf(bdLocation.getLongitude());
			latitude = String.valueOf(bdLocation.getLatitude());
		}
		// Stopping here keeps only the first fix; a later tap still sends the values stored from
		// it.
		mLocationClient.stop();
	}

	@OnClick({ R.id.location_address_btn_sure })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String address = Commonly.getViewText(etxt_address);
		// An empty entry keeps the screen open and posts nothing.
		if (TextUtils.isEmpty(address)) {
			showToast("请输入所在地区");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("address", address);
		map.put("longitude", longitude);
		map.put("latitude", latitude);
		// Example: a tap before any fix arrives sends the entered address with longitude and
		// latitude as empty strings.
		EventBus.getDefault().post(new EventBean(map, "address"));
		finish();
	}
}
