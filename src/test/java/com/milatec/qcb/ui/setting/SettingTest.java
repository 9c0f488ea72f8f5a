/*
 * Drives the settings screens under Robolectric against the stub server, using AppTest's start,
 * next and click helpers and MineTest's mine and back. One test logs out and back in and checks
 * push and the Mine tab, one opens the help and agreement articles and the about screen, and one
 * feeds push intents straight to JpushReceiver.
 */
package com.milatec.qcb.ui.setting;

import static com.milatec.qcb.ui.mine.MineTest.back;
import static com.milatec.qcb.ui.mine.MineTest.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

import com.milatec.frame.config.Config;
import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.JpushReceiver;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.mine.MineCollectAty;

/** System settings, about us with the update check, the articles, and push. */
public class SettingTest extends AppTest {

	/**
	 * The page text last given to the article WebView through loadDataWithBaseURL, as recorded by
	 * Robolectric's shadow; it throws if nothing was loaded that way.
	 */
	static String article(ArticleAty a) {
		return shadowOf((WebView) a.findViewById(R.id.article_webview_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void clearCacheAndLogOutStopsPush() {
		MainAty main = mine("13900139000", "654321");
		click(main, R.id.imgv_setting);
		SystemSettingAty settings = next(main, SystemSettingAty.class);
		click(settings, R.id.setting_btn_cache);
		assertEquals("缓存清理完成", toast());
		click(settings, R.id.setting_btn_log_out);
		assertEquals("成功退出登陆", toast());
		// Logging out closes the settings screen, so back(main) resumes main by hand before its
		// views are checked.
		assertTrue(settings.isFinishing());
		back(main);
		assertFalse(Config.isLogin());
		assertTrue(JPushInterface.isPushStopped(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linerly_log_reg).getVisibility());

		// the Mine entries want a login again; logging in resumes push
		click(main, R.id.mine_tv_collect);
		// The tap is refused with this toast and the login screen is started instead.
		assertEquals("请先登陆", toast());
		next(main, LoginAty.class);
		login("13900139000", "654321");
		// Pauses and resumes main so that its onResume sees the new login before push and the Mine
		// entries are checked again.
		back(main);
		assertFalse(JPushInterface.isPushStopped(main));
		click(main, R.id.mine_tv_collect);
		next(main, MineCollectAty.class);
	}

	@Test
	public void aboutUsUpdateCheckAndArticles() {
		SystemSettingAty settings = start(SystemSettingAty.class, null);
		click(settings, R.id.setting_btn_help);
		ArticleAty help = next(settings, ArticleAty.class);
		// The expected help title ends with a space, unlike the agreement title below, and is
		// compared exactly.
		assertEquals("使用帮助 ", help.getActionBar().getTitle());
		assertTrue(article(help).contains("选择商品加入购物车"));

		// The settings screen stays open under the help article, so its buttons can still be
		// clicked.
		click(settings, R.id.setting_btn_about_us);
		AboutUsAty about = next(settings, AboutUsAty.class);
		click(about, R.id.about_btn_version);
		assertEquals("当前是最新版本", toast());
		click(about, R.id.about_btn_grade);
		// Only the apkName part of the started activity's data URI is checked.
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().contains("apkName=com.milatec.qcb.ui"));
		click(about, R.id.about_btn_agreement);
		ArticleAty agreement = next(about, ArticleAty.class);
		assertEquals("使用协议", agreement.getActionBar().getTitle());
		assertTrue(article(agreement).contains("社区电商"));
	}

	@Test
	public void notificationsPlayTheSoundAndOpenTheApp() {
		Context app = RuntimeEnvironment.getApplication();
		// Gives the notification sound resource a 500 ms length and no preparation delay in
		// Robolectric's media player shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.notifaction), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of each MediaPlayer created from here on, so the test can count them
		// and read their state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		JpushReceiver receiver = new JpushReceiver();
		receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		// The receiver starts MainAty from a non-activity context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK, checked below.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainAty.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
