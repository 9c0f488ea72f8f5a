/*
 * Runs the first registration step: it checks the phone number, requests an SMS code, and submits
 * the number and code through RegisterLog. onComplete tells the replies apart by a substring of
 * the URL. The code reply starts a 60 second countdown on the send button. The verification reply
 * opens RegistTwoAty with the phone number so the password can be set there. A link opens
 * ProtocolAty to show the terms.
 */
package com.milatec.qcb.ui.logorreg;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FTextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.qcb.http.RegisterLog;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.text.DecimalFormat;

/**
 * 注册
 */
public class RegistAty extends BaseAty{
	
	@ViewInject(R.id.regist_edit_phone)
	private EditText edit_account;
	@ViewInject(R.id.regist_ftv_verify)
	private FTextView ftvVerify;
	@ViewInject(R.id.regist_edit_verify)
	private EditText edit_verify;
	
	private RegisterLog registerLog;
	/**
	 * Holds the number stored by the latest click; this value is what RegistTwoAty receives.
	 */
	private String account;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("注册");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_regsist;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from touching the send button after the screen is gone.
		if (timer != null) timer.cancel();
	}

	@Override
	protected void initialized() {
		registerLog = new RegisterLog();
	}

	@Override
	protected void requestData() {
		
	}
	
	@OnClick({R.id.regist_ftv_verify,R.id.fbtn_regist,R.id.regist_tv_protol})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist_ftv_verify:
			account = Commonly.getViewText(edit_account);
			if (StringUtils.isEmpty(account)) {
				showToast("请输入电话号码");
			}else if (!Toolkit.isMobile(account)) {
				showToast("请输入正确的手机号码");
			}else {
				showProgressDialog();
				registerLog.smsVerify(account, this);
			}
			break;
		case R.id.fbtn_regist:
			account = Commonly.getViewText(edit_account);
			// The checks run in order, so only the first problem found is reported.
			final String verify = Commonly.getViewText(edit_verify);
			if (StringUtils.isEmpty(account)) {
				showToast("请输入电话号码");
			}else if (!Toolkit.isMobile(account)) {
				showToast("请确认你的电话号码");
			}else if (StringUtils.isEmpty(verify)) {
				showToast("验证码不能为空");
			}else {
				showProgressDialog();
				registerLog.register_1(account, verify, this);
			}
			break;
		case R.id.regist_tv_protol:
			startActivity(ProtocolAty.class, null);
			break;
		}
	}
	
	private void showProtocol(String desc) {
	}
	
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// The reply is routed by whether the request URL contains smsVerify or register_1; any
		// other URL only reaches super.
		if (requestUrl.contains("smsVerify")) {
			showToast(AppJsonHelp.getMessge(responseInfo));
			timer = new MyCount(60000, 1000).start();//验证码倒计时
		}else if (requestUrl.contains("register_1")) {
			Bundle bundle = new Bundle();
			// RegistTwoAty reads this value under the key account, so both names must stay the
			// same.
			bundle.putString("account", account);
			startActivity(RegistTwoAty.class, bundle);
		}
		super.onComplete(requestUrl, responseInfo);
	}
	
	//验证码倒计时
	private class MyCount extends CountDownTimer {
		
		private DecimalFormat df;
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			df = new DecimalFormat("00");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division leaves whole seconds, e.g. 42700 ms shows 42s, while the button
			// stays disabled.
			ftvVerify.setText(millisUntilFinished/1000+"s重新发送");
			ftvVerify.setEnabled(false);
		}

		@Override
		public void onFinish() {
			ftvVerify.setText("重新获取");
			ftvVerify.setEnabled(true);
		}
		
	}
}
