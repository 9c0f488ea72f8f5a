/*
 * Completes registration by taking a password twice and sending it with the phone number handed
 * over by RegistAty. On success it makes sure a LoginAty is in the stack, closes RegistAty and
 * closes itself, so the user returns to login.
 */
package com.milatec.qcb.ui.logorreg;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.RegisterLog;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

/**
 * 注册2
 */
public class RegistTwoAty extends BaseAty{
	
	@ViewInject(R.id.regist_edit_pwd)
	private EditText editPwd;
	@ViewInject(R.id.regist_edit_repwd)
	private EditText editRepwd;
	
	private RegisterLog registerLog;
	
	private String account;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("注册");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_regist_two;
	}

	@Override
	protected void initialized() {
		registerLog = new RegisterLog();
		// Expects extras that carry the phone number under account, as RegistAty supplies them.
		account = getIntent().getExtras().getString("account");
	}

	@Override
	protected void requestData() {
	}
	
	@OnClick(R.id.fbtn_regist_two)
	public void onClick(View v) {
		super.onClick(v);
		String pwd = Commonly.getViewText(editPwd);
		String rePwd = Commonly.getViewText(editRepwd);
		// Emptiness is checked before equality, so two empty fields show the password prompt, not
		// the mismatch message.
		if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(rePwd)) {
			showToast("请输入密码");
		}else if (!StringUtils.isEquals(pwd, rePwd)) {
			showToast("两次密码输入不一致");
		} else {
			showProgressDialog();
			registerLog.register_2(account, pwd, rePwd, this);
		}
	}
	
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("register_2")) {
			// A new LoginAty is started only when none is already running, so no second login
			// screen is stacked.
			if (!AppManager.getInstance().isContainActivity(LoginAty.class)) {
				startActivity(LoginAty.class,null);
			}
			showToast("注册成功");
			AppManager.getInstance().killActivity(RegistAty.class);
			finish();
		}
		super.onComplete(requestUrl, responseInfo);
	}
}
