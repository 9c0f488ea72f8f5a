/*
 * Checkout screen for one order. The order id and amount come from the launching intent. Tapping
 * one of the four payment rows ticks its icon and unticks the other three. The pay button sends
 * the order id, the user id and the amount; when the reply URL contains "index", every activity is
 * closed, this one included.
 */
package com.milatec.qcb.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.AppManager;
import com.milatec.qcb.http.Pay;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

public class CheckStandAty extends BaseAty {
	@ViewInject(R.id.check_stand_imgv_wx_pay)
	private ImageView imgv_wx_pay;
	@ViewInject(R.id.check_stand_imagv_zfb_pay)
	private ImageView imgv_zfb_pay;
	@ViewInject(R.id.check_stand_imagv_bank_pay)
	private ImageView imgv_bank_pay;
	@ViewInject(R.id.check_stand_imagv_arrive_pay)
	private ImageView imgv_arrive_pay;

	private Pay pay;
	/**
	 * Both are read from intent extras, and getStringExtra returns null for a missing key, so they
	 * stay null when the caller supplies none.
	 */
	private String order_id, pay_fee;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_check_stand;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("收银台");

		Intent intent = getIntent();
		if (intent != null) {
			order_id = intent.getStringExtra("order_id");
			pay_fee = intent.getStringExtra("pay_fee");
		}

	}

	@Override
	protected void initialized() {
		pay = new Pay();

	}

	@Override
	protected void requestData() {

	}

	@OnClick({ R.id.check_stand_linlay_wx_pay, R.id.check_stand_linlay_zfb_pay, R.id.check_stand_linlay_bank_pay, R.id.check_stand_linlay_arrive_pay, R.id.check_stand_ftv_pay })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each row case sets all four icons, so after any tap exactly one of them shows as
		// checked.
		switch (v.getId()) {
		case R.id.check_stand_linlay_wx_pay:
			imgv_wx_pay.setImageResource(R.drawable.ic_default_checked);
			imgv_zfb_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_bank_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_arrive_pay.setImageResource(R.drawable.ic_default_unchecked);
			break;
		case R.id.check_stand_linlay_zfb_pay:
			imgv_wx_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_zfb_pay.setImageResource(R.drawable.ic_default_checked);
			imgv_bank_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_arrive_pay.setImageResource(R.drawable.ic_default_unchecked);
			break;
		case R.id.check_stand_linlay_bank_pay:
			imgv_wx_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_zfb_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_bank_pay.setImageResource(R.drawable.ic_default_checked);
			imgv_arrive_pay.setImageResource(R.drawable.ic_default_unchecked);
			break;
		case R.id.check_stand_linlay_arrive_pay:
			imgv_wx_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_zfb_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_bank_pay.setImageResource(R.drawable.ic_default_unchecked);
			imgv_arrive_pay.setImageResource(R.drawable.ic_default_checked);
			break;
		case R.id.check_stand_ftv_pay:
			showProgressDialog();
			pay.index(order_id, application.getUserInfo().get("id"), pay_fee,
					this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// Here the base handler runs before the URL check, while the other screens in this package
		// call it last.
		super.onComplete(requestUrl, responseInfo);

		// This is a substring match, so any completed request whose URL contains "index" triggers
		// it. killAllActivity is followed by finish so that this screen closes as well.
		if (requestUrl.contains("index")) {
			AppManager.getInstance().killAllActivity();
			finish();
		}

	}
}
