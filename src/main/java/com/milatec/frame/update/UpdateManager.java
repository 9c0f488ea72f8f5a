/*
 * Starts an app update check against the current top activity. update() leaves the result handling
 * to the update agent's defaults. update_hint() turns off the automatic popup and registers a
 * listener that shows the update dialog itself or a centered toast. Both methods allow the check
 * on non-Wi-Fi networks.
 */
package com.milatec.frame.update;

import android.view.Gravity;
import android.widget.Toast;

import com.milatec.frame.tool.AppManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 更新管理类
 **/
public class UpdateManager {
	/**
	 * 不提示
	 **/
	public static void update() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);// 非Wi-Fi环境下也检查更新
		UmengUpdateAgent.update(AppManager.getInstance().getTopActivity());
	}

	/**
	 * 提示
	 **/
	public static void update_hint() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);// 非Wi-Fi环境下也检查更新
		// With the automatic popup off, the listener below decides what is shown.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
										 UpdateResponse updateInfo) {
				// Status codes other than 0, 1 and 3 show nothing.
				switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(AppManager.getInstance()
								.getTopActivity(), updateInfo);
						break;
					case 1: // has no update
						showToast("当前是最新版本");
						break;
					case 3: // time out
						showToast("连接超时，请检查网络");
						break;
				}
			}
		});
		UmengUpdateAgent.update(AppManager.getInstance().getTopActivity());
	}

	private static void showToast(String text) {
		Toast toast = Toast.makeText(AppManager.getInstance().getTopActivity(),
				text, Toast.LENGTH_SHORT);
		// Centers the toast on screen instead of using its default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(text);
		toast.show();
	}
}
