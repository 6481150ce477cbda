/*
 * Robolectric tests for the settings-area screens: the update check and APK download, feedback,
 * cache clearing, about, rules, app and tool grids, gifts and push messages. Most tests log in as
 * 13800000001 and open Settings through the settings helper. Dialogs are found through
 * ShadowDialog and downloads through the shadow DownloadManager, and stored feedback and requests
 * are read from BackendServer.state(). Private helpers at the end open grid items, pull lists and
 * wait for dialogs.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 13: update check and download, feedback, cache, about, rules, apps and tools, gift and push lists. */
public class SettingsJobsTest extends AppTestBase {

	@Test
	public void newerVersionShowsServerTextAndOkDownloadsAndInstalls() {
		SettingsActivity settings = settings();
		click(settings, R.id.linearlayout_check_update);
		// The update dialog is recognised by its ok button, and the newer-version badge must also
		// show on Settings.
		Dialog update = waitForDialog(R.id.textview_ok_update);
		assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.textview_update_content)).getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.imageview_software_had_new).getVisibility());

		update.findViewById(R.id.textview_ok_update).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The download id is read back from preferences with -1 as the default, and it must match
		// the one request that ok enqueued.
		long id = new SharedPreferencesSettings(settings).getPreferenceValue(SharedPreferencesSettings.KEY_APK_DOWNLOAD_ID, -1L);
		assertEquals("http://app.campus-qa.example/apk/daxuewen.apk", shadowOf(downloads.getRequest(id)).getUri().toString());

		// A completion broadcast for another id (id + 1) must be ignored, so the looper is idled
		// and no activity may have started.
		settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(settings).peekNextStartedActivity());
		settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor("installer", () -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file", install.getData().getScheme());
		// as Android does when the intent leaves the process: at a target of 24 or more a file: URI throws
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		try {
			StrictMode.initVmDefaults(settings.getApplicationInfo());
			install.prepareToLeaveProcess(settings);
		} finally {
			StrictMode.setVmPolicy(policy);
		}
	}

	@Test
	public void noNewerVersionShowsNewestDialog() {
		SettingsActivity settings = settings();
		// the installed app is as new as the server's version
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
		click(settings, R.id.linearlayout_check_update);
		// The newest dialog has a close view and no ok button, the badge is INVISIBLE rather than
		// GONE, and nothing is downloaded.
		Dialog newest = waitForDialog(R.id.imageview_close);
		assertNull(newest.findViewById(R.id.textview_ok_update));
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.imageview_software_had_new).getVisibility());
		assertEquals(0, shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void feedbackNeedsTextAndIsStoredOnServer() {
		FeedbackActivity feedback = follow(settingsClick(R.id.textview_feedback), FeedbackActivity.class);
		click(feedback, R.id.textview_submit_feedback);
		// Validation is synchronous, so the toast is read at once without waiting.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.edittext_feedback, "希望增加夜间模式");
		click(feedback, R.id.textview_submit_feedback);
		waitForToast("提交反馈成功，感谢您的反馈！");
		// After a successful submit the input field is cleared.
		assertEquals("", text(feedback, R.id.edittext_feedback));
		assertOnlyFeedbackFromFirstStudent("希望增加夜间模式");
	}

	@Test
	public void clearCacheEmptiesImageCache() throws Exception {
		SettingsActivity settings = settings();
		// The file is placed in the image loader's own cache directory "Daxuewen/Cache", and
		// clearing must delete it.
		File image = new File(StorageUtils.getOwnCacheDirectory(settings, "Daxuewen/Cache"), "icon");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		click(settings, R.id.textview_clear_memory);
		waitForToast("清除成功!");
		assertFalse(image.exists());
	}

	@Test
	public void aboutOpensFromMenuAndSendsFeedback() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.textview_about_software);
		AboutSoftwareActivity about = follow(main, AboutSoftwareActivity.class);
		assertEquals("关于软件", text(about, R.id.textview_title));
		click(about, R.id.textview_submit_feedback);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		type(about, R.id.edittext_feedback, "界面很清楚");
		click(about, R.id.textview_submit_feedback);
		// The success text differs from the feedback screen's by one word, so each screen's string
		// is checked.
		waitForToast("提交反馈成功，谢谢您的反馈！");
		assertEquals("", text(about, R.id.edittext_feedback));
		assertOnlyFeedbackFromFirstStudent("界面很清楚");
		click(about, R.id.textview_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void rulesOpenFromSettings() {
		IntegralRulesActivity rules = follow(settingsClick(R.id.textview_integral_rules), IntegralRulesActivity.class);
		assertEquals("积分规则", text(rules, R.id.textview_title));
		click(rules, R.id.textview_back);
		assertTrue(rules.isFinishing());
	}

	@Test
	public void myAppsAndToolsShowServerGridsAndOpenItemsInBrowser() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.linearlayout_my_app);
		openFirst(follow(main, MyAppsActivity.class), "我的应用", "分数线查询", "/img/app1.png", "http://app.campus-qa.example/app/1.html");
		click(main, R.id.linearlayout_my_tool);
		openFirst(follow(main, MyToolsActivity.class), "高考工具箱", "高考倒计时", "/img/tool1.png", "http://app.campus-qa.example/tool/1.html");
	}

	@Test
	public void giftListOpensEmptyAndPullEndsRefresh() {
		// Opened without login, the list has no adapter until it is pulled. After the pull its
		// item count equals just the header and footer views, so it holds no gifts.
		MyGiftListActivity gifts = launch(MyGiftListActivity.class);
		assertEquals("我的礼品", text(gifts, R.id.textview_title));
		PullToRefreshListView list = gifts.findViewById(R.id.pull_refresh_list);
		ListView rows = list.getRefreshableView();
		assertNull(rows.getAdapter());
		pullDown(list);
		waitFor("refresh end", () -> rows.getAdapter() != null && !list.isRefreshing());
		assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getAdapter().getCount());
	}

	@Test
	public void pushListLoadsOnlyForLoggedInUser() {
		// Logged out, the push list still has no adapter even after the main looper has run.
		PushNotificationListActivity loggedOut = launch(PushNotificationListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((PullToRefreshListView) loggedOut.findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter());

		login("13800000001", "123456");
		PushNotificationListActivity push = launch(PushNotificationListActivity.class);
		assertEquals("消息盒子", text(push, R.id.textview_title));
		PullToRefreshListView list = push.findViewById(R.id.pull_refresh_list);
		// The list only refreshes from the start, and its adapter appears once the logged-in load
		// is done.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		waitFor("list", () -> list.getRefreshableView().getAdapter() != null);
	}

	/**
	 * Checks the title, waits for a grid of exactly two cells and builds cell 0 through the
	 * adapter with no convertView. It then waits until the icon path has been requested from the
	 * server and the icon shows a 64-pixel-wide bitmap. Tapping the cell must open the in-app
	 * browser titled with the item and loaded with the given URL.
	 */
	private static void openFirst(Activity grid, String title, String item, String icon, String url) {
		assertEquals(title, text(grid, R.id.textview_title));
		GridView view = grid.findViewById(R.id.gridview);
		waitFor(title + " grid", () -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
		View cell = view.getAdapter().getView(0, null, view);
		assertEquals(item, ((TextView) cell.findViewById(R.id.textview_item_name)).getText().toString());
		ImageView iv = cell.findViewById(R.id.imageview_item_icon);
		waitFor(icon, () -> BackendServer.state().requests.contains(icon) && iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 64);
		cell.performClick();
		MyBrowserAcitivty browser = follow(grid, MyBrowserAcitivty.class);
		assertEquals(item, text(browser, R.id.textview_title));
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Drags the list down past its header and lets go, as a finger would. */
	private static void pullDown(View list) {
		// Y goes 10, 40, 70, then 600 twice at x 100, with events 20 ms apart, so the finger ends
		// 590 pixels below where it started.
		float[] ys = {10, 40, 70, 600, 600};
		for (int i = 0; i < ys.length; i++) {
			// The first event presses, the last releases, and every one in between moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, ys[i], 0));
		}
	}

	/**
	 * Exactly one feedback entry may exist, and it must come from user 1001 with the given text.
	 */
	private static void assertOnlyFeedbackFromFirstStudent(String content) {
		assertEquals(1, BackendServer.state().feedback.size());
		assertEquals("1001", BackendServer.state().feedback.get(0).getString("user_id"));
		assertEquals(content, BackendServer.state().feedback.get(0).getString("content"));
	}

	/**
	 * Logs in as the first student and returns the Settings screen opened from the main menu.
	 */
	private static SettingsActivity settings() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.textview_settings);
		return follow(main, SettingsActivity.class);
	}

	/**
	 * Returns the Settings screen, not the started one, so callers can follow what the click
	 * opened.
	 */
	private static SettingsActivity settingsClick(int id) {
		SettingsActivity settings = settings();
		click(settings, id);
		return settings;
	}

	private static Dialog waitForDialog(int id) {
		// The latest dialog must be showing and contain the given view; that view is how the
		// update dialog is told apart from the newest-version dialog.
		waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}
}
