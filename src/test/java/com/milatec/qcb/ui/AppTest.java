package com.milatec.qcb.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import com.milatec.frame.config.Config;
import com.milatec.frame.tool.AppManager;
import com.milatec.qcb.ui.logorreg.LoginAty;

import server.ShopServer;

/** Base of the app's tests: the stub server runs in-process and the app is pointed at it by `shop.server`. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ShopServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = ShopServer.start(0);
		}
		System.setProperty("shop.server", "http://127.0.0.1:" + server.getPort());
	}

	private static int accounts;

	/** Each test starts with no screens left over from the one before. */
	@Before
	public void clearScreens() {
		AppManager.getInstance().killAllActivity();
	}

	/** POSTs a form to the stub server, as a client other than the app would; gives back the body. */
	protected static String post(String endpoint, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
					+ "/index.php/Api/" + endpoint).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
				return in.useDelimiter("\\A").next();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new account on the server, password 123456, with no orders, addresses or coupons. */
	protected static String newAccount() {
		String mobile = "137" + String.format("%08d", (System.nanoTime() / 1000 + ++accounts) % 100000000);
		post("RegisterLog/smsVerify", "account=" + mobile);
		post("RegisterLog/register_1", "account=" + mobile + "&verify=" + server.lastCode(mobile));
		post("RegisterLog/register_2", "account=" + mobile + "&password=123456&re_password=123456");
		return mobile;
	}

	/** Points the app at a port where nothing answers (a network failure), or back at the stub server. */
	protected static void serverDown(boolean down) {
		System.setProperty("shop.server", "http://127.0.0.1:" + (down ? 1 : server.getPort()));
	}

	/** Logs in through the login screen, as a user does. */
	protected static void login(String account, String password) {
		LoginAty login = start(LoginAty.class, null);
		type(login, R.id.login_edit_phone, account);
		type(login, R.id.login_edit_pew, password);
		click(login, R.id.login_fbtn_login);
		waitFor(Config::isLogin);
	}

	/** Drags a pull-to-refresh view down (reload) or up (next page) past its threshold. */
	protected static void pull(View ptr, boolean down) {
		long t = SystemClock.uptimeMillis();
		float from = down ? 100 : 700, to = down ? 700 : 100;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 6; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 6, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, to, 0));
		settle();
	}

	/** Runs the main looper until cond holds: the stub server answers on ApiTool's worker threads. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			sleep(20);
		}
	}

	/** Runs the main looper for a while, so that the requests in flight are answered. */
	protected static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that `from` asked for, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return start(expected, intent);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		settle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a user sees on the screen, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Prints the screen reached and its texts. */
	protected static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
	}
}
