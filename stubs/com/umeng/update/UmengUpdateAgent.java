// Stand-in for the Umeng update SDK: no update service here; update() answers "no update" (status 1) through the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(1, null));
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
