/*
 * Verifies the signed-in user's phone account by SMS code before moving on to BindPhoneAty. The
 * code button asks RegisterLog.smsVerify to send a code. When that request completes, a 60-second
 * MyCount timer disables the button and shows the seconds left. The next button sends the typed
 * code with the account to Member.bindMobile_1, and completion of that request opens BindPhoneAty.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.FTextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.http.RegisterLog;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.text.DecimalFormat;

public class SafeVerifyAty extends BaseAty {

	@ViewInject(R.id.ftv_verify)
	private FTextView ftvVerify;
	@ViewInject(R.id.safe_tv_account)
	private TextView tvAccount;
	@ViewInject(R.id.safe_edit_verify)
	private EditText editVerify;

	private String account;

	private Member member;
	private RegisterLog registerLog;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("安全验证");
		// Relies on account having been read in initialized() and holding at least 11 characters,
		// so 12345678901 shows as 123****8901.
		tvAccount.setText(account.substring(0, 3) + "****" + account.substring(7, 11));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_safe_verify;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so it does not keep updating the button after the activity is
		// gone.
		if (timer != null) timer.cancel();
	}

	@Override
	protected void initialized() {
		member = new Member();
		registerLog = new RegisterLog();
		account = application.getUserInfo().get("account");

	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("smsVerify")) {
			showToast("信息已送达!");
			// Counts 60000 ms in 1000 ms steps; the button stays disabled until onFinish.
			timer = new MyCount(60000, 1000).start();
		} else if (requestUrl.contains("bindMobile_1")) {
			showToast("验证成功");
			startActivity(BindPhoneAty.class, null);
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
			// Shows whole seconds left by integer division, so 59500 ms shows as 59.
			ftvVerify.setText(millisUntilFinished / 1000 + "s重新发送");
			ftvVerify.setEnabled(false);
		}

		@Override
		public void onFinish() {
			ftvVerify.setText("重新获取");
			ftvVerify.setEnabled(true);
		}

	}

	@Override
	@OnClick({ R.id.fbtn_next, R.id.ftv_verify })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ftv_verify: // 获取验证码
			showProgressDialog();
			registerLog.smsVerify(account, this);
			break;
		case R.id.fbtn_next:
			String verify = Commonly.getViewText(editVerify);
			// An empty code is rejected here and no request is sent.
			if (StringUtils.isEmpty(verify)) {
				showToast("请输入验证码");
				return;
			}
			showProgressDialog();
			member.bindMobile_1(account, verify, this);
			break;
		}
	}

}
