/*
 * Tests the mine tab's header and the profile screens against the test server. Screens are driven
 * through the UI, while server state is read and changed directly with post and field; for
 * example, the member is renamed on the server and the header is checked after a pause and resume.
 * Screens whose refresh on return is checked are opened through open or mineTab, so their
 * controllers can be resumed; the others come from next. The head image test writes a real JPEG
 * into the cache directory and checks that the same bytes come back from the address the server
 * gives.
 */
package com.milatec.qcb.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.milatec.qcb.ui.logorreg.AccountTest.back;
import static com.milatec.qcb.ui.logorreg.AccountTest.mineTab;
import static com.milatec.qcb.ui.logorreg.AccountTest.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.milatec.frame.ui.PopupSelectImage;
import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.order.MineOrderAty;
import com.milatec.qcb.ui.setting.SystemSettingAty;

/** The mine tab's header and entries, and the profile: head image, nickname, password, phone. */
public class ProfileTest extends AppTest {

	/** Starts the screen `from` asked for and keeps its controller, so that it can be resumed. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Takes the intent that the from screen last started and checks that it targets cls before
		// building a new activity from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Unlike a screen from next, this controller is kept so that back can pause and resume it
		// later.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c;
	}

	private static int imageWidth(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Gives -1 when the view holds no drawable, or one that is not a bitmap, so a wait on a
		// width never matches a placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void mineTabAsksForLoginThenShowsTheAccount() {
		ActivityController<MainAty> c = mineTab();
		MainAty main = c.get();
		// Each of these entries needs a login: tapped while logged out, it toasts the login prompt
		// and opens the login screen.
		int[] gated = {R.id.linerly_info, R.id.imgv_message, R.id.mine_tv_order, R.id.order_tv_dfk, R.id.order_tv_dsh,
				R.id.order_tv_dpj, R.id.mine_tv_coupon, R.id.mine_tv_collect, R.id.mine_tv_address};
		for (int id : gated) {
			click(main, id);
			assertEquals("请先登陆", toast());
			next(main, LoginAty.class);
		}
		// Settings opens without a login.
		click(main, R.id.imgv_setting);
		next(main, SystemSettingAty.class);

		String mobile = newAccount();
		login(mobile, "123456");
		back(c);
		// The default nickname ends with the last four digits: substring(7) of an 11-digit number
		// such as 13712345678 gives 5678, shown as 用户5678.
		assertEquals("用户" + mobile.substring(7), text(main, R.id.mine_tv_name));
		// the header follows the server on each return (baseData)
		String id = field(post("Member/login", "account=" + mobile + "&password=123456"), "id");
		// The nickname is changed on the server, not in the app, so only the reload on resume can
		// show it.
		post("Member/editNickname", "m_id=" + id + "&nickname=小明");
		back(c);
		assertEquals("小明", text(main, R.id.mine_tv_name));
		click(main, R.id.mine_tv_order);
		// The all-orders entry opens the order list with type 0.
		assertEquals(0, next(main, MineOrderAty.class).getIntent().getExtras().getInt("type"));
		click(main, R.id.mine_tv_coupon);
		next(main, CouponAty.class);
		click(main, R.id.linerly_info);
		// The account line masks the middle four digits: 13712345678 shows as 137****5678.
		assertEquals("137****" + mobile.substring(7), text(next(main, MineInfoAty.class), R.id.info_tv_account));
	}

	@Test
	public void changeTheHeadImage() throws Exception {
		String mobile = newAccount();
		login(mobile, "123456");
		ActivityController<MainAty> c = mineTab();
		MainAty main = c.get();
		click(main, R.id.linerly_info);
		MineInfoAty info = next(main, MineInfoAty.class);
		click(info, R.id.personal_data_linlay_head);
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(PopupSelectImage.class.getName(), pick.intent.getComponent().getClassName());
		// The picker is opened for a result with this request code, and the results below are
		// delivered against this request.
		assertEquals(0x823, pick.requestCode);
		// a pick that brings back no file leaves the screen as it was
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// After that empty result the screen stays open.
		assertFalse(info.isFinishing());

		// the picker gives back a private copy of the picture
		File file = new File(info.getCacheDir(), "image_1.jpg");
		// A 37 × 23 black JPEG, whose width is what the image checks wait for.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Keeps the exact bytes on disk to compare with what the server stores.
		byte[] picture = Files.readAllBytes(file.toPath());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("file", file));
		// waitFor polls until the head view holds a bitmap 37 pixels wide.
		waitFor(() -> imageWidth(info, R.id.personal_data_roundimgv) == 37);
		shadowOf(info).clickMenuItem(R.id.menu_save);
		settle();
		assertEquals("修改成功", toast());
		assertTrue(info.isFinishing());

		// field unescapes the JSON slashes, which gives a URL that can be opened.
		String head = field(post("Member/login", "account=" + mobile + "&password=123456"), "head");
		try (InputStream in = new URL(head).openStream()) {
			// The server stores the picture byte for byte.
			assertArrayEquals(picture, readAll(in));
		}
		back(c);
		// After the resume, the mine tab header loads the same picture.
		waitFor(() -> imageWidth(main, R.id.mine_imgv_head) == 37);
	}

	@Test
	public void changeTheNicknameAndThePassword() {
		String mobile = newAccount();
		login(mobile, "123456");
		MainAty main = mineTab().get();
		click(main, R.id.linerly_info);
		ActivityController<MineInfoAty> c = open(main, MineInfoAty.class);
		MineInfoAty info = c.get();

		click(info, R.id.info_lierly_name);
		ChangeNameAty name = next(info, ChangeNameAty.class);
		// The name screen opens filled with the current default nickname.
		assertEquals("用户" + mobile.substring(7), text(name, R.id.edit_tv_name));
		type(name, R.id.edit_tv_name, "小红");
		shadowOf(name).clickMenuItem(R.id.menu_save);
		settle();
		assertEquals("修改成功", toast());
		assertTrue(name.isFinishing());
		// Resuming the kept controller makes the profile show the new name.
		back(c);
		assertEquals("小红", text(info, R.id.personal_data_tv_user_name));

		click(info, R.id.personal_data_tv_modify_password);
		ModificationPwdAty pwd = next(info, ModificationPwdAty.class);
		type(pwd, R.id.edit_old_pwd, "123456");
		type(pwd, R.id.edit_new_pwd, "654321");
		type(pwd, R.id.edit_new_repwd, "654321");
		click(pwd, R.id.button_affirm);
		assertEquals("密码修改成功", toast());
		assertTrue(pwd.isFinishing());
		// The new password now logs in.
		login(mobile, "654321");
		assertEquals("登陆成功", toast());
	}

	@Test
	public void bindANewPhone() {
		String mobile = newAccount();
		login(mobile, "123456");
		MainAty main = mineTab().get();
		click(main, R.id.linerly_info);
		ActivityController<MineInfoAty> c = open(main, MineInfoAty.class);
		MineInfoAty info = c.get();

		click(info, R.id.personal_data_tv_band_tel);
		SafeVerifyAty safe = next(info, SafeVerifyAty.class);
		assertEquals("137****" + mobile.substring(7), text(safe, R.id.safe_tv_account));
		click(safe, R.id.ftv_verify);
		assertEquals("信息已送达!", toast());
		assertEquals("60s重新发送", text(safe, R.id.ftv_verify));
		type(safe, R.id.safe_edit_verify, server.lastCode(mobile));
		click(safe, R.id.fbtn_next);
		assertEquals("验证成功", toast());

		BindPhoneAty bind = next(safe, BindPhoneAty.class);
		// The same number with a 135 prefix: 13712345678 becomes 13512345678.
		String phone = "135" + mobile.substring(3);
		type(bind, R.id.bind_edit_phone, phone);
		click(bind, R.id.ftv_verify);
		assertEquals("信息已送达!", toast());
		type(bind, R.id.bind_edit_verify, server.lastCode(phone));
		click(bind, R.id.fbtn_confirm);
		assertEquals("绑定手机成功", toast());
		// Binding closes both the bind screen and the verification screen before it.
		assertTrue(bind.isFinishing() && safe.isFinishing());
		back(c);
		// The masked account now shows the new prefix with the same last four digits.
		assertEquals("135****" + mobile.substring(7), text(info, R.id.info_tv_account));
		// The new number logs in with the unchanged password.
		login(phone, "123456");
	}

	@Test
	public void profileScreensCheckTheirFieldsAndShowServerErrors() {
		String mobile = newAccount();
		login(mobile, "123456");
		MineInfoAty info = start(MineInfoAty.class, null);
		// nothing picked: nothing to save
		shadowOf(info).clickMenuItem(R.id.menu_save);
		// Saving with no new head image only shows a toast.
		assertEquals("未更换头像，无需保存", toast());

		ChangeNameAty name = start(ChangeNameAty.class, null);
		type(name, R.id.edit_tv_name, "");
		shadowOf(name).clickMenuItem(R.id.menu_save);
		assertEquals("请输出昵称", toast());

		ModificationPwdAty pwd = start(ModificationPwdAty.class, null);
		click(pwd, R.id.button_affirm);
		assertEquals("请输入原密码", toast());
		type(pwd, R.id.edit_old_pwd, "000000");
		click(pwd, R.id.button_affirm);
		assertEquals("请输入新密码", toast());
		type(pwd, R.id.edit_new_pwd, "1");
		click(pwd, R.id.button_affirm);
		assertEquals("请确认新密码", toast());
		type(pwd, R.id.edit_new_repwd, "1");
		click(pwd, R.id.button_affirm);
		// Only once all three fields are filled is the server asked, and it rejects the old
		// password; the one-letter new password is not refused before that.
		assertEquals("原密码错误", toast());
		assertTrue(!pwd.isFinishing());

		SafeVerifyAty safe = start(SafeVerifyAty.class, null);
		click(safe, R.id.fbtn_next);
		assertEquals("请输入验证码", toast());
		type(safe, R.id.safe_edit_verify, "12345");
		click(safe, R.id.fbtn_next);
		// An invented code fails the verification.
		assertEquals("验证码错误", toast());

		BindPhoneAty bind = start(BindPhoneAty.class, null);
		click(bind, R.id.ftv_verify);
		assertEquals("请先输入手机号", toast());
		// This ten-digit number is refused by the format check on confirm.
		type(bind, R.id.bind_edit_phone, "2345678901");
		click(bind, R.id.fbtn_confirm);
		assertEquals("请输入正确的手机号", toast());
		type(bind, R.id.bind_edit_phone, "13500000000");
		click(bind, R.id.fbtn_confirm);
		assertEquals("请输入验证码", toast());
		type(bind, R.id.bind_edit_verify, "12345");
		click(bind, R.id.fbtn_confirm);
		// Opened directly, without passing the old-number verification, the bind screen refuses
		// even with the phone and code filled.
		assertEquals("请先验证原手机号", toast());
	}

	private static String field(String json, String key) {
		// Matches the first "key":"value" pair with a string value; a missing key fails the test,
		// with the whole JSON as its message.
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
		assertTrue(json, m.find());
		// JSON may escape / as \/, so "a\/b.jpg" becomes "a/b.jpg".
		return m.group(1).replace("\\/", "/");
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at the end of the stream and, with a 4096-byte buffer, never returns 0,
		// so > 0 stops only at the end.
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
