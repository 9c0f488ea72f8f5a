/*
 * Binds a new mobile number to the logged-in user in two steps. The verify button requests an SMS
 * code for the typed number, and the confirm button sends the number, the code and the user id.
 * The SMS reply starts a 60-second countdown that keeps the verify button disabled. The bind reply
 * writes the number into the cached user info, closes SafeVerifyAty and finishes. Both replies
 * arrive in onComplete, told apart by a substring of the URL.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FTextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.http.RegisterLog;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.text.DecimalFormat;
import java.util.Map;

public class BindPhoneAty extends BaseAty {
	@ViewInject(R.id.bind_edit_phone)
	private EditText editPhone;
	@ViewInject(R.id.bind_edit_verify)
	private EditText editVerify;
	@ViewInject(R.id.ftv_verify)
	private FTextView ftvVerify;
	private Member member;
	private RegisterLog registerLog;
	/**
	 * Re-read from the phone field on every click and stored into the user info after a successful
	 * bind, so it holds the number typed at the last confirm.
	 */
	private String account;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("绑定新手机");

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_bind_phone;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from touching the views after the activity is gone; timer
		// is still null if no code was ever requested.
		if (timer != null) timer.cancel();
	}

	@Override
	protected void initialized() {
		member = new Member();
		registerLog = new RegisterLog();
	}

	@Override
	protected void requestData() {

	}

	@OnClick({ R.id.ftv_verify, R.id.fbtn_confirm })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ftv_verify:
			account = Commonly.getViewText(editPhone);
			if (StringUtils.isEmpty(account)) {
				showToast("请先输入手机号");
				return;
			}
			if (!Toolkit.isMobile(account)) {
				showToast("请输入正确的手机号");
				return;
			}
			showProgressDialog();
			registerLog.smsVerify(account, this);
			break;
		case R.id.fbtn_confirm:
			account = Commonly.getViewText(editPhone);
			if (StringUtils.isEmpty(account)) {
				showToast("请先输入手机号");
				return;
			}
			if (!Toolkit.isMobile(account)) {
				showToast("请输入正确的手机号");
				return;
			}
			String verify = Commonly.getViewText(editVerify);
			if (StringUtils.isEmpty(verify)) {
				showToast("请输入验证码");
				return;
			}
			showProgressDialog();
			member.bindMobile_2(account, verify, application.getUserInfo().get(
					"id"), this);
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("smsVerify")) {
			showToast("信息已送达!");
			// Each SMS reply starts a new timer. The field keeps only the latest one, and that is
			// the one cancelled in onDestroy.
			timer = new MyCount(60000, 1000).start();
		} else if (requestUrl.contains("bindMobile_2")) {
			showToast("绑定手机成功");
			Map<String, String> map = application.getUserInfo();
			map.put("account", account);
			application.setUserInfo(map);
			AppManager.getInstance().killActivity(SafeVerifyAty.class);
			finish();
		}
		super.onComplete(requestUrl, responseInfo);

	}

	private class MyCount extends CountDownTimer {
		private DecimalFormat df = new DecimalFormat("00");

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms left shows 59 and the label falls
			// by one each second.
			ftvVerify.setText(millisUntilFinished / 1000 + "s重新发送");
			ftvVerify.setEnabled(false);
		}

		@Override
		public void onFinish() {
			ftvVerify.setText("重新获取");
			ftvVerify.setEnabled(true);
		}
	}

}
