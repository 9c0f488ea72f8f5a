/*
 * Launches the app as the launcher would and follows it from the splash screen through the guide
 * to the main screen, printing each screen it reaches.
 */
package com.milatec.qcb.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start, as Android does it from the launcher; also the README's start command, which prints each screen. */
public class StartTest extends AppTest {

	static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.milatec.qcb.ui");
		Activity splash = start(FirstPageAty.class, intent);
		show(splash);
		// Advancing the main looper clock by two seconds runs the splash screen's delayed work, so
		// the next screen has been asked for by the time launch returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() {
		// next fails unless the splash asked for the guide, which only the first start does.
		GuideAty guide = next(launch(), GuideAty.class);
		show(guide);
		View enter = guide.findViewById(R.id.guide_button_come_in);
		// The enter button stays hidden until the pager reaches page index 2.
		assertEquals(View.INVISIBLE, enter.getVisibility());
		((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		MainAty main = next(guide, MainAty.class);
		settle();
		show(main);

		// the second start skips the guide
		next(launch(), MainAty.class);
	}
}
