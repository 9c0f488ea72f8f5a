/*
 * Splash screen that waits two seconds on a Handler, then opens GuideAty on the first launch or
 * MainAty afterwards, finishing itself either way.
 */
package com.milatec.qcb.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zero.android.common.util.PreferencesUtils;

public class FirstPageAty extends BaseAty {

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_first_layout;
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

		// 2秒之后转入
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message so a screen closed before the two seconds are up does
		// not start the next activity.
		handler.removeMessages(0);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Defaults to true when the key is absent; GuideAty writes false once it opens.
				boolean isFirst = PreferencesUtils.getBoolean(
						FirstPageAty.this, "isFirst", true);

				if (isFirst) {
					startActivity(GuideAty.class, null);
				} else {
					startActivity(MainAty.class, null);
				}
				FirstPageAty.this.finish();
				break;
			}
		}
	};

}
