/*
 * Lets the user change their password. One confirm button checks that the old, new and repeated
 * passwords are each non-empty, then sends all three with the user id through Member.editPassword.
 * When the editPassword request completes, a success toast is shown and the screen closes.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.view.View;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

public class ModificationPwdAty extends BaseAty {
	@ViewInject(R.id.edit_old_pwd)
	private ClearEditText editOldPwd;
	@ViewInject(R.id.edit_new_pwd)
	private ClearEditText editNewPwd;
	@ViewInject(R.id.edit_new_repwd)
	private ClearEditText editNewRePwd;

	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("修改密码");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_modification_password;
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// Other completed requests leave the screen open.
		if (requestUrl.contains("editPassword")) {
			showToast("密码修改成功");
			finish();
		}
		super.onComplete(requestUrl, responseInfo);
	}

	@Override
	@OnClick({ R.id.button_affirm })
	public void onClick(View v) {
		super.onClick(v);
		final String oldPwd = Commonly.getViewText(editOldPwd);
		String newPwd = Commonly.getViewText(editNewPwd);
		String reNewPwd = Commonly.getViewText(editNewRePwd);
		// The checks run in field order and only the first empty field is reported; the new and
		// repeated passwords are not compared here, but both are sent.
		if (StringUtils.isEmpty(oldPwd)) {
			showToast("请输入原密码");
		} else if (StringUtils.isEmpty(newPwd)) {
			showToast("请输入新密码");
		} else if (StringUtils.isEmpty(reNewPwd)) {
			showToast("请确认新密码");
		} else {
			showProgressDialog();
			member.editPassword(application.getUserInfo().get("id"), oldPwd, newPwd, reNewPwd, this);
		}
	}
}
