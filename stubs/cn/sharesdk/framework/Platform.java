// Stand-in for a ShareSDK sign-in platform: never authorised; showUser reports an error to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		db = new PlatformDb(name);
	}

	public boolean isAuthValid() {
		return false;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	/**
	 * Always reports an error here, on the main looper; ShareSDK would authorise and fetch the
	 * user's details.
	 */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(
					() -> l.onError(this, 8, new IllegalStateException(db.getPlatformNname() + " not authorised")));
	}

	public static class PlatformDb {
		private final String name;

		PlatformDb(String name) {
			this.name = name;
		}

		public String getUserId() {
			return null;
		}

		public String getUserName() {
			return null;
		}

		public String getPlatformNname() {
			return name;
		}
	}
}
