/*
 * Second step of password recovery: takes the new password twice and sends it through
 * Member.retrieve_2 with the m_id from ForgetPwdAty. When the reply arrives, it shows the server's
 * message and closes both this screen and ForgetPwdAty.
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
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

/**
 * 重置密码
 */
public class ResetPwdAty extends BaseAty{

	@ViewInject(R.id.reset_edit_pwd)
	private EditText editPwd;
	@ViewInject(R.id.reset_edit_repwd)
	private EditText editRepwd;
	
	private Member member;
	private String m_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("设置新密码");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_reset_pwd;
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {
		// m_id is the data value from the retrieve_1 reply, which ForgetPwdAty put in the bundle.
		m_id = getIntent().getExtras().getString("m_id");
	}
	
	@OnClick(R.id.reset_fbtn_reset)
	public void onClick(View v) {
		super.onClick(v);
		String new_password = Commonly.getViewText(editPwd);
		String re_new_password = Commonly.getViewText(editRepwd);
		// The checks run in order and report only the first failure: new password, then
		// confirmation, then match.
		if (StringUtils.isEmpty(new_password)) {
			showToast("请输入新密码");
		}else if (StringUtils.isEmpty(re_new_password)) {
			showToast("请输入确认密码");
		} else if (!StringUtils.isEquals(new_password, re_new_password)) {
			showToast("两次输入的不一致");
		}else {
			showProgressDialog();
			member.retrieve_2(m_id, new_password, re_new_password, this);
		}
	}
	
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		showToast(AppJsonHelp.getMessge(responseInfo));
		// Closing ForgetPwdAty as well removes the recovery flow from the back stack and leaves
		// whatever screen was below it.
		AppManager.getInstance().killActivity(ForgetPwdAty.class);
		finish();
		super.onComplete(requestUrl, responseInfo);
	}
}
