/*
 * Drives a first launch through the splash delay, the three-page guide and its start button into
 * MainActivity, then checks that the first-start flag is now false and that a second launch goes
 * from the splash screen straight to MainActivity.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideThenMainAndNextStartGoesStraightToMain() {
		SplashActivity splash = launch(SplashActivity.class);
		// Advances the main looper by three seconds of fake time, so tasks the splash screen posts
		// within that delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		OperationGuideActivity guide = follow(splash, OperationGuideActivity.class);

		ViewPager pager = guide.findViewById(R.id.viewpage_guide);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the pager's last child as page 2; the idle above lets the pager add that page
		// first.
		View start = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.button_item_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		waitForStart(guide, MainActivity.class);
		// The default of true makes a missing key fail this check.
		assertFalse(new SharedPreferencesSettings(guide).getPreferenceValue(SharedPreferencesSettings.KEY_IS_FIRST_START, true));

		SplashActivity again = launch(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForStart(again, MainActivity.class);
	}
}
