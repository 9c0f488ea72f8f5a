/*
 * Shows the signed-in user's masked account, nickname and head image, and lets them pick and
 * upload a new head image. Tapping the head row opens PopupSelectImage for a result. The returned
 * File is kept in file and previewed at once. While file is non-null, onResume leaves the preview
 * alone and the save menu uploads it through Member.editHead. onComplete then deletes the file and
 * closes the screen.
 */
package com.milatec.qcb.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.zero.android.common.view.RoundedImageView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.io.File;

public class MineInfoAty extends BaseAty {

	@ViewInject(R.id.personal_data_roundimgv)
	private RoundedImageView imgvHead;
	@ViewInject(R.id.personal_data_tv_user_name)
	private TextView tvName;
	@ViewInject(R.id.info_tv_account)
	private TextView tvAccount;

	private String account;

	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("个人信息");
	}

	@Override
	protected void onResume() {
		super.onResume();
		account = application.getUserInfo().get("account");
		if (!TextUtils.isEmpty(account)) {
			// Needs an account of at least 11 characters; keeps the first three and the characters
			// at index 7 to 10, so 12345678901 becomes 123****8901.
			tvAccount.setText(account.substring(0, 3) + "****" + account.substring(7, 11));
		}
		tvName.setText(application.getUserInfo().get("nickname"));
		// A non-null file means a new head was picked and is on screen; reloading the stored head
		// here would cover that preview.
		if (file == null) {
			imageLoader.disPlay(imgvHead, application.getUserInfo().get("head"), null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			// There is nothing to upload until a picture has been chosen, so saving without one
			// only shows a toast.
			if (file == null) {
				showToast("未更换头像，无需保存");
			} else {
				showProgressDialog();
				member.editHead(application.getUserInfo().get("id"), file, this);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_mine_info;
	}

	@Override
	protected void initialized() {
		member = new Member();
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("editHead")) {
			// Reached only when the head upload request completes; the chosen image file is
			// removed once it has been sent.
			file.delete();
			showToast("修改成功");
		}
		// finish() runs for every completed request, not only the head upload.
		finish();
		super.onComplete(requestUrl, responseInfo);
	}

	private File file;
	private ImageLoader imageLoader;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PopupSelectImage.REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				// The picker returns the image as a Serializable File under the key "file";
				// keeping it marks the head as changed for onResume and the save menu.
				file = (File) data.getSerializableExtra("file");
				if (file != null) {
					Log.i("RRL", file.getAbsolutePath());
					ImageLoader loader = new ImageLoader(this);
					loader.disPlay(imgvHead, file.getAbsolutePath(), null);
				}
			}
		}
	}

	@Override
	@OnClick({ R.id.personal_data_linlay_head, R.id.info_lierly_name, R.id.personal_data_tv_modify_password, R.id.personal_data_tv_band_tel })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.personal_data_linlay_head:
			Intent intent = new Intent(this, PopupSelectImage.class);
			startActivityForResult(intent, PopupSelectImage.REQUEST_CODE);
			break;
		case R.id.info_lierly_name:
			startActivity(ChangeNameAty.class, null);
			break;
		case R.id.personal_data_tv_modify_password:
			startActivity(ModificationPwdAty.class, null);
			break;
		case R.id.personal_data_tv_band_tel:
			startActivity(SafeVerifyAty.class, null);
			break;
		default:
			break;
		}
	}

}
