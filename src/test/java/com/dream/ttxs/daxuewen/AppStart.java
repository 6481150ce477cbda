/*
 * Starts the backend replacement and the app under Robolectric, then walks from the splash through
 * the screens the app starts, printing each screen's class name and the visible texts. The walk
 * stops after eight screens or when no new screen starts, passing the guide screen by tapping the
 * start button on its last page. On the main screen it opens two pickers of the first tab, prints
 * them and ends.
 */
package com.dream.ttxs.daxuewen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host part (README): runs the app under Robolectric against the backend
 * replacement, launches the manifest's launcher and follows the screens the app opens, printing
 * each screen's name and texts. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		BackendServer.start();
		// Needed before any activity starts, because MainActivity's tabs start embedded
		// activities.
		AppTestBase.hostEmbeddedActivities();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(screen);
		// At most eight screens are followed, so a screen that keeps starting others cannot run
		// forever.
		for (int step = 0; step < 8; step++) {
			screen = next(screen);
			if (screen == null) {
				return;
			}
			show(screen);
			if (screen instanceof OperationGuideActivity) {
				ViewPager pager = screen.findViewById(R.id.viewpage_guide);
				// Jumps to the last guide page without animation, where the start button is shown.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				idle(Duration.ofSeconds(1));
				System.out.println("  [tap the start button]");
				// The last child is taken as the current page's view, since the pager keeps pages
				// beside the current one as children.
				pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.button_item_start).performClick();
			} else if (screen instanceof MainActivity) {
				System.out.println("  [open the first tab's pickers]");
				Activity tab = ((MainActivity) screen).getLocalActivityManager().getActivity("one");
				tab.findViewById(R.id.textview_good_at).performClick();
				// Each picker click starts a screen, and next launches it so that show can print
				// its wheels.
				show(next(tab));
				tab.findViewById(R.id.textview_consult_type).performClick();
				show(next(tab));
				return;
			}
		}
	}

	/** Waits for the screen to start another and starts that one as the system would. */
	private static Activity next(Activity from) {
		// Polls up to a hundred times, each with about a second of looper time and real sleeps,
		// then returns null if no screen was started.
		for (int i = 0; i < 100; i++) {
			idle(Duration.ofMillis(100));
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				try {
					// The started screen's class comes from the intent's component, then is
					// launched with that intent as the system would.
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					Activity started = Robolectric.buildActivity(type, intent).setup().get();
					idle(Duration.ofSeconds(2));
					return started;
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			sleep();
		}
		return null;
	}

	private static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		// The real sleep lets worker threads post their replies, and the following idle runs what
		// they posted.
		sleep();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void show(Activity screen) {
		if (screen == null) {
			return;
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped with all its children, so only what is shown on screen is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println("  " + text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
