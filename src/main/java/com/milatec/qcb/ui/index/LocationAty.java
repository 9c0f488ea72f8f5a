/*
 * Lets the user pick a city from a list. The incoming city appears as a label, and a tap on an
 * item sends that item back to the opening screen and closes this one.
 */
package com.milatec.qcb.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

/**
 * 选择城市：显示当前城市（extra "city"），点选的城市以 "city" 返回
 */
public class LocationAty extends BaseAty implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.location_tv_current)
	private TextView tv_current;
	@ViewInject(R.id.location_lv_city)
	private ListView lv_city;//城市列表，取自 arrays.xml

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_location;
	}

	@Override
	protected void initialized() {
		lv_city.setOnItemClickListener(this);
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("选择城市");
		// This runs after super.onCreate, so tv_current has already been injected.
		tv_current.setText("当前城市：" + getIntent().getStringExtra("city"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The tapped item's toString is what gets returned, so the list entries must be the city
		// strings themselves.
		intent.putExtra("city", parent.getItemAtPosition(position).toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
