/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code,
 * then submits the number and the code. Clicks check the input locally and send requests through
 * RegisterLog or Member, with this screen as the callback, and onComplete tells the two replies
 * apart by URL suffix. The code reply starts a 60 second countdown on the send button. The verify
 * reply yields an id that is passed to ResetPwdAty to set the new password.
 */
package com.milatec.qcb.ui.logorreg;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FTextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.http.RegisterLog;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPwdAty extends BaseAty{
	
	@ViewInject(R.id.forget_edit_phone)
	private EditText editPhone;
	@ViewInject(R.id.forget_ftv_verify)
	private FTextView ftvVerify;
	@ViewInject(R.id.forget_edit_verify)
	private EditText editVerify;
	private RegisterLog registerLog;
	private Member member;
	private String account;
	private CountDownTimer timer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("忘记密码");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_forget_pwd;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from writing to the send button after the screen is
		// destroyed.
		if (timer != null) timer.cancel();
	}

	@Override
	protected void initialized() {
		registerLog = new RegisterLog();
		member = new Member();
	}

	@Override
	protected void requestData() {
		
	}
	
	@OnClick({R.id.forget_ftv_verify,R.id.fbtn_next})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forget_ftv_verify:
			// The number is read again on every click, so if the phone field is edited after the
			// code was sent, the next step uses the edited value.
			account = Commonly.getViewText(editPhone);
			if (StringUtils.isEmpty(account)) {
				showToast("请输入原手机号");
			} else if (!Toolkit.isMobile(account)){
				showToast("请输入正确的手机号");
			} else {
				showProgressDialog();
				registerLog.retrieve(account, this);
			}
			break;
		case R.id.fbtn_next:
			account = Commonly.getViewText(editPhone);
			if (StringUtils.isEmpty(account)) {
				showToast("请输入原手机号");
			} else if (!Toolkit.isMobile(account)){
				showToast("请输入正确的手机号");
			} else {
				String verify = Commonly.getViewText(editVerify);
				if (StringUtils.isEmpty(verify)) {
					showToast("请输入验证码");
				}else {
					showProgressDialog();
					member.retrieve_1(account, verify, this);
				}
			}
			
			break;
		}
	}
	
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// endsWith keeps the branches apart: a URL ending in retrieve_1 fails endsWith("retrieve")
		// and falls to the next check.
		if (requestUrl.endsWith("retrieve")) {
			showToast(AppJsonHelp.getMessge(responseInfo));
			timer = new MyCount(60000, 1000).start();//验证码倒计时
		}else if (requestUrl.endsWith("retrieve_1")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
			Bundle bundle = new Bundle();
			// The data field of the reply becomes m_id, which ResetPwdAty reads back from its
			// intent extras.
			bundle.putString("m_id", map.get("data"));
			startActivity(ResetPwdAty.class, bundle);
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
			// Integer division shows whole seconds left, e.g. 59400 ms gives 59s. The button stays
			// disabled until onFinish enables it again.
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
