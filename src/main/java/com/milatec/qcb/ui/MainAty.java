/*
 * Main tab screen that swaps fragments into framely_content as radio buttons are checked, starting
 * on the index tab. chooseId remembers the last tab whose fragment was shown; the cart tab counts
 * only when logged in, and its click handler sends logged-out users to LoginAty. On each resume
 * after the first, the group is rechecked to chooseId, and push is either resumed with the member
 * alias or stopped, depending on login state.
 */
package com.milatec.qcb.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.qcb.ui.cart.CartFgt;
import com.milatec.qcb.ui.classify.ClassifyFgt;
import com.milatec.qcb.ui.index.IndexFgt;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.mine.MineFgt;

public class MainAty extends BaseAty {
	@ViewInject(R.id.main_radiogroup)
	private RadioGroup radiogroup;
	private long firstTime;
	private int chooseId = R.id.rdobtn_index;
	/**
	 * False until the first onResume, so the resume logic skips the call that follows onCreate.
	 */
	private boolean isResume = false;
	@ViewInject(R.id.rdobtn_cart)
	private RadioButton radobtnCart;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_main_tab;
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.framely_content;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();

		addFragment(IndexFgt.class, null);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i("result", "选择的id是" + checkedId);
				switch (checkedId) {
				case R.id.rdobtn_index:
						addFragment(IndexFgt.class, null);
						chooseId = checkedId;
					break;
				case R.id.rdobtn_class:
					chooseId = checkedId;
					addFragment(ClassifyFgt.class, null);
					break;
				case R.id.rdobtn_cart:
					// When logged out, the group still shows cart as checked but chooseId keeps
					// the old tab, e.g. index; back from LoginAty, onResume checks index again and
					// its fragment is added.
					if (Config.isLogin()) {
						chooseId = checkedId;
						addFragment(CartFgt.class, null);
					}
					break;
				case R.id.rdobtn_my:
					chooseId = checkedId;
					addFragment(MineFgt.class, null);
					break;
				default:
					break;
				}
			}
		});

		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.setAlias(this,
				application.getUserInfo().get("id"), null);
	}
	@Override
	@OnClick({R.id.rdobtn_cart})
	public void onClick(View view){
		super.onClick(view);
		if (!Config.isLogin()) {
			startActivity(LoginAty.class, null);
		}
	}
	
	@Override
	public void finish() {
		hasAnimiation=false;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// firstTime starts at 0, so the first press always shows the toast; a second press within
		// 2000 ms finishes, e.g. presses at 10000 and 11500 exit, while presses at 10000 and 12500
		// only show the toast again.
		if (nowTime - firstTime > 2 * 1000) {
			showToast("连按两次返回按钮返回桌面");
		} else {
			finish();
		}
		firstTime = nowTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isResume) {
			if (Config.isLogin()) {
				JPushInterface.resumePush(this);
				// The member may have changed while this screen was hidden.
				JPushInterface.setAlias(this,
						application.getUserInfo().get("id"), null);
			} else {
				if (!JPushInterface.isPushStopped(this)) {
					JPushInterface.stopPush(this);
				}
			}
			radiogroup.check(chooseId);
		}
		isResume = true;
	}

}
