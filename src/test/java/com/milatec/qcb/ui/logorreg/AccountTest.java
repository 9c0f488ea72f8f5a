/*
 * Drives the account screens end to end under Robolectric. Each test opens a screen, types into
 * its fields and taps its buttons, then checks the toast, the next screen started and whether the
 * screen finished. mineTab, back and text are shared helpers that other test classes import; back
 * pauses and resumes a kept controller so the screen reloads as it does when the screen above it
 * closes. The flows use fixed numbers the test server already holds or fresh numbers built from
 * the clock, and they read sent SMS codes back through server.lastCode.
 */
package com.milatec.qcb.ui.logorreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.milatec.frame.config.Config;
import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;

/** Log in, third-party sign-in, register and forgotten password, driven through the screens. */
public class AccountTest extends AppTest {

	/** The main screen on its mine tab; resume it with `controller.pause().resume()`. */
	public static ActivityController<MainAty> mineTab() {
		// setup() takes the activity through create, start and resume before the tab is tapped;
		// the controller is returned rather than the activity so that callers can resume it later.
		ActivityController<MainAty> main = Robolectric.buildActivity(MainAty.class).setup();
		settle();
		main.get().findViewById(R.id.rdobtn_my).performClick();
		settle();
		return main;
	}

	public static void back(ActivityController<?> c) {
		// Only a pause and a resume are driven, so the screen's onResume work runs again without
		// the activity being recreated.
		c.pause().resume();
		settle();
	}

	public static String text(android.app.Activity a, int id) {
		// The view under id must be a TextView or a subclass of it; any other view throws
		// ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void logInFromTheMineTab() {
		ActivityController<MainAty> c = mineTab();
		MainAty main = c.get();
		// While logged out, the login and register strip shows the login label.
		assertTrue(texts(main.findViewById(R.id.linerly_log_reg)).contains("登录"));
		click(main, R.id.mine_fbtn_login);
		LoginAty login = next(main, LoginAty.class);
		type(login, R.id.login_edit_phone, "13900139000");
		type(login, R.id.login_edit_pew, "654321");
		click(login, R.id.login_fbtn_login);
		assertEquals("登陆成功", toast());
		// A successful login closes its own screen, and the pause and resume below let the mine
		// tab pick up the stored account.
		assertTrue(login.isFinishing());
		back(c);
		// The header shows the nickname the server holds for the account just used.
		assertEquals("阿青", text(main, R.id.mine_tv_name));
		assertFalse(main.findViewById(R.id.mine_fbtn_login).isShown());
	}

	@Test
	public void loginChecksFieldsAndShowsTheServerError() {
		// Each click below stops at the first failing field: an empty account, then an empty
		// password, then a password the server rejects.
		LoginAty login = start(LoginAty.class, null);
		click(login, R.id.login_fbtn_login);
		assertEquals("请输入账号", toast());
		type(login, R.id.login_edit_phone, "13900139000");
		click(login, R.id.login_fbtn_login);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_edit_pew, "000000");
		click(login, R.id.login_fbtn_login);
		assertEquals("密码错误", toast());
		// A rejected password records no login and leaves the screen open.
		assertFalse(Config.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void thirdPartyButtonsReportTheFailedSignIn() {
		LoginAty login = start(LoginAty.class, null);
		for (int id : new int[]{R.id.login_three_qq, R.id.login_three_weixin, R.id.login_three_weibo}) {
			// Clears the toasts recorded so far, so that each pass reads only the toast from its
			// own button.
			ShadowToast.reset();
			click(login, id);
			assertEquals("登陆失败", toast());
		}
		// the sign-in action sent to the whole system is not taken for the app's own
		login.sendBroadcast(new android.content.Intent("BROADCAST_ACTION_SOCIALIZE_LOGIN").putExtra("open_id", "42"));
		settle();
		// Checked after settle, so any receiver has had the chance to run.
		assertFalse(Config.isLogin());
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() {
		MainAty main = mineTab().get();
		click(main, R.id.mine_fbtn_regist);
		RegistAty regist = next(main, RegistAty.class);
		click(regist, R.id.regist_tv_protol);
		assertEquals("用户注册协议", text(next(regist, ProtocolAty.class), R.id.protocol_tv_title));

		// A fresh 11-digit number: for example, 1234567 is padded by %08d to 01234567, which gives
		// 13601234567.
		String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000);
		type(regist, R.id.regist_edit_phone, mobile);
		click(regist, R.id.regist_ftv_verify);
		assertEquals("验证码已发送", toast());
		// Requesting a code starts a 60-second countdown on the button and disables the button.
		assertEquals("60s重新发送", text(regist, R.id.regist_ftv_verify));
		assertFalse(regist.findViewById(R.id.regist_ftv_verify).isEnabled());
		// Advancing the main looper clock by 61 seconds runs the pending countdown ticks, after
		// which the button offers to send the code again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", text(regist, R.id.regist_ftv_verify));

		// The code field gets the code that the test server last sent to this number.
		type(regist, R.id.regist_edit_verify, server.lastCode(mobile));
		click(regist, R.id.fbtn_regist);
		RegistTwoAty two = next(regist, RegistTwoAty.class);
		type(two, R.id.regist_edit_pwd, "abc123");
		type(two, R.id.regist_edit_repwd, "abc123");
		click(two, R.id.fbtn_regist_two);
		assertEquals("注册成功", toast());
		// Finishing step two also closes step one, and a login screen follows.
		assertTrue(two.isFinishing() && regist.isFinishing());

		LoginAty login = next(two, LoginAty.class);
		type(login, R.id.login_edit_phone, mobile);
		type(login, R.id.login_edit_pew, "abc123");
		click(login, R.id.login_fbtn_login);
		assertEquals("登陆成功", toast());
		assertTrue(Config.isLogin());
	}

	@Test
	public void registerChecksPhoneCodeAndPasswords() {
		RegistAty regist = start(RegistAty.class, null);
		click(regist, R.id.regist_ftv_verify);
		assertEquals("请输入电话号码", toast());
		type(regist, R.id.regist_edit_phone, "12345");
		click(regist, R.id.regist_ftv_verify);
		assertEquals("请输入正确的手机号码", toast());
		// With a number of the wrong form, the register button refuses before it looks at the
		// code.
		click(regist, R.id.fbtn_regist);
		assertEquals("请确认你的电话号码", toast());
		type(regist, R.id.regist_edit_phone, "13900139000");
		click(regist, R.id.fbtn_regist);
		assertEquals("验证码不能为空", toast());
		type(regist, R.id.regist_edit_verify, "000000");
		click(regist, R.id.fbtn_regist);
		// For a number that is already held, the registered check wins even with a code that was
		// never sent.
		assertEquals("该手机号已注册", toast());
		String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000);
		type(regist, R.id.regist_edit_phone, mobile);
		click(regist, R.id.regist_ftv_verify);
		type(regist, R.id.regist_edit_verify, "12345");
		click(regist, R.id.fbtn_regist);
		assertEquals("验证码错误", toast());
		// None of the failures above moved on to step two.
		assertEquals(null, shadowOf(regist).getNextStartedActivity());

		// Step two is opened directly with the account extra, so that its own checks can be
		// tested.
		RegistTwoAty two = start(RegistTwoAty.class, new android.content.Intent().putExtra("account", mobile));
		type(two, R.id.regist_edit_pwd, "abc123");
		click(two, R.id.fbtn_regist_two);
		// A filled password with an empty repeat still gives the password prompt.
		assertEquals("请输入密码", toast());
		type(two, R.id.regist_edit_repwd, "abc124");
		click(two, R.id.fbtn_regist_two);
		assertEquals("两次密码输入不一致", toast());
	}

	@Test
	public void resetAForgottenPasswordThenLogIn() {
		// The account must exist before its password can be reset.
		String mobile = newAccount();
		LoginAty login = start(LoginAty.class, null);
		click(login, R.id.login_ftv_forget);
		ForgetPwdAty forget = next(login, ForgetPwdAty.class);
		type(forget, R.id.forget_edit_phone, mobile);
		click(forget, R.id.forget_ftv_verify);
		assertEquals("验证码已发送", toast());
		assertEquals("60s重新发送", text(forget, R.id.forget_ftv_verify));
		type(forget, R.id.forget_edit_verify, server.lastCode(mobile));
		click(forget, R.id.fbtn_next);
		ResetPwdAty reset = next(forget, ResetPwdAty.class);
		type(reset, R.id.reset_edit_pwd, "new888");
		type(reset, R.id.reset_edit_repwd, "new888");
		click(reset, R.id.reset_fbtn_reset);
		assertEquals("密码重置成功", toast());
		// The reset closes both the reset screen and the forgotten-password screen, which leaves
		// the login screen underneath for the next login.
		assertTrue(reset.isFinishing() && forget.isFinishing());

		type(login, R.id.login_edit_phone, mobile);
		type(login, R.id.login_edit_pew, "new888");
		click(login, R.id.login_fbtn_login);
		assertEquals("登陆成功", toast());
	}

	@Test
	public void forgotPasswordChecksPhoneCodeAndPasswords() {
		ForgetPwdAty forget = start(ForgetPwdAty.class, null);
		click(forget, R.id.forget_ftv_verify);
		assertEquals("请输入原手机号", toast());
		// Ten digits fail the format check on the next button; the eleven-digit number below
		// passes it and asks for the code.
		type(forget, R.id.forget_edit_phone, "1380013800");
		click(forget, R.id.fbtn_next);
		assertEquals("请输入正确的手机号", toast());
		type(forget, R.id.forget_edit_phone, "13800138000");
		click(forget, R.id.fbtn_next);
		assertEquals("请输入验证码", toast());
		type(forget, R.id.forget_edit_phone, "13311112222");
		click(forget, R.id.forget_ftv_verify);
		// A code request for a number with no account is refused.
		assertEquals("该手机号未注册", toast());

		// The reset screen is opened directly with a member id extra.
		ResetPwdAty reset = start(ResetPwdAty.class, new android.content.Intent().putExtra("m_id", "1"));
		click(reset, R.id.reset_fbtn_reset);
		assertEquals("请输入新密码", toast());
		// The two-letter password is not refused; the check that follows is the empty
		// confirmation.
		type(reset, R.id.reset_edit_pwd, "a1");
		click(reset, R.id.reset_fbtn_reset);
		assertEquals("请输入确认密码", toast());
		type(reset, R.id.reset_edit_repwd, "a2");
		click(reset, R.id.reset_fbtn_reset);
		assertEquals("两次输入的不一致", toast());
	}
}
