/*
 * Shows the customer service phone number fetched through ServiceLine, and either opens the phone
 * dialer with it or opens FeedbackAty. requestData asks for the number, and onComplete stores it
 * in phone for the dial row.
 */
package com.milatec.qcb.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.qcb.http.ServiceLine;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

public class ServiceCenterAty extends BaseAty {

	@ViewInject(R.id.service_tv_phone)
	private TextView tvPhone;
	@ViewInject(R.id.tv_feedback)
	private TextView tvFeedback;

	private ServiceLine serviceLine;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("客服中心");

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on each focus gain, after the views are laid out, to line the feedback text up with
		// the phone text's x position.
		if (hasFocus) {
			tvFeedback.setX(tvPhone.getX());
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_service_center;
	}

	@Override
	protected void initialized() {
		serviceLine = new ServiceLine();

	}

	@Override
	protected void requestData() {
		showProgressContent();
		serviceLine.serviceline(this);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// Any completed request is treated as the service line reply, and its response data is
		// used as the number.
		phone = AppJsonHelp.getData(responseInfo);
		tvPhone.setText("拨打官网客服电话" + "\n" + phone);
		super.onComplete(requestUrl, responseInfo);
	}

	@Override
	@OnClick({ R.id.service_linerly_phone, R.id.service_linerly_agreement })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.service_linerly_phone:
			// ACTION_DIAL fills the dialer with the number without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.service_linerly_agreement:
			startActivity(FeedbackAty.class, null);
			break;
		default:
			break;
		}

	}

}
