/*
 * Edits the user's nickname. The field starts with the cached nickname. The save menu item sends
 * the field text with the user id, and on the reply that same text is written into the cached user
 * info before the screen closes.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.util.Map;

public class ChangeNameAty extends BaseAty {
	@ViewInject(R.id.edit_tv_name)
	private ClearEditText editName;

	private Member member;
	/**
	 * Kept as a field so onComplete stores exactly the text that was sent, even if the field has
	 * changed since then.
	 */
	String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("修改昵称");
		editName.setText(application.getUserInfo().get("nickname"));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_change_name;
	}

	@Override
	protected void initialized() {
		member = new Member();
	}

	@Override
	protected void requestData() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			nickName = Commonly.getViewText(editName);
			// An empty name only shows a toast, and no request is sent.
			if (StringUtils.isEmpty(nickName)) {
				showToast("请输出昵称");
			} else {
				showProgressDialog();
				member.editNickname(application.getUserInfo().get("id"),
						nickName, this);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("editNickname")) {
			showToast("修改成功");
			// Writing the map back through setUserInfo means later getUserInfo reads return the
			// new nickname.
			Map<String, String> map = application.getUserInfo();
			map.put("nickname", nickName);
			application.setUserInfo(map);
			finish();
		}
		super.onComplete(requestUrl, responseInfo);
	}
}
