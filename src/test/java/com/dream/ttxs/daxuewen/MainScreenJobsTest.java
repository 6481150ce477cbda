/*
 * Robolectric tests drive the app's main screen against the in-process backend, reading and
 * changing the backend's state. They cover the three embedded tabs, the sliding side menu and its
 * notice badges, the ad pager, the consultant search with its pickers, and the consultant lists.
 * Most tests start MainActivity or log in through the base class. They then click views inside the
 * tab activities that its LocalActivityManager holds under the ids "one", "two" and "three".
 * Asynchronous loads are awaited with condition waits and the backend's per-path request counts.
 * Started screens are taken from the shadow's started-activity queue and, where their result
 * matters, launched and their result handed back with receiveResult.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.dream.ttxs.daxuewen.config.SocializeConfigDemo;
import com.dream.ttxs.daxuewen.model.Consultant;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.wheel.ConsultTypePickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenJobsTest extends AppTestBase {

	/**
	 * The content container must hold exactly one child, the decor view of the chosen tab's
	 * activity, while the three tab icons swap between their press and normal drawables; returning
	 * to search checks the first tab can be shown again.
	 */
	@Test
	public void tabsSwitchContentAndIcons() {
		MainActivity main = launch(MainActivity.class);
		assertTab(main, "one", R.drawable.tab_search_press, R.drawable.tab_consultant_normal, R.drawable.tab_question_answer_normal);
		click(main, R.id.textview_consultant);
		assertTab(main, "two", R.drawable.tab_search_normal, R.drawable.tab_consultant_press, R.drawable.tab_question_answer_normal);
		click(main, R.id.imageview_question_answer);
		assertTab(main, "three", R.drawable.tab_search_normal, R.drawable.tab_consultant_normal, R.drawable.tab_question_answer_press);
		click(main, R.id.textview_search);
		assertTab(main, "one", R.drawable.tab_search_press, R.drawable.tab_consultant_normal, R.drawable.tab_question_answer_normal);
		// Each tab id is bound to its own activity class, so a wrong id in the main screen would
		// put the wrong screen under that tab.
		assertTrue(main.getLocalActivityManager().getActivity("one") instanceof SearchFilterActivity);
		assertTrue(main.getLocalActivityManager().getActivity("two") instanceof ConsultantsListActivity);
		assertTrue(main.getLocalActivityManager().getActivity("three") instanceof QuestionAnswerListActivity);
	}

	@Test
	public void menuShowsUserAndConsultantRowsAndEachRowOpensItsScreen() {
		// The consultant account sees every menu row, including the three consultant rows that are
		// hidden for the student below.
		MainActivity main = login("13800000005", "123456");
		SlidingMenu menu = menu(main);
		assertFalse(menu.isMenuShowing());
		click(tab(main, "one"), R.id.imageview_avatar);
		assertTrue(menu.isMenuShowing());
		assertEquals("张老师", ((TextView) menu.findViewById(R.id.textview_nickname)).getText().toString());
		assertEquals(R.drawable.avatar, resOf(menu.findViewById(R.id.imageview_avatar)));

		// Each row pairs a menu view id with the screen it must start; the rows are clicked in
		// turn against the same open menu.
		Object[][] rows = {
				{R.id.imageview_avatar, PersonInfoAvatarNicknameEditActivity.class},
				{R.id.textview_nickname, PersonInfoAvatarNicknameEditActivity.class},
				{R.id.linearlayout_person_center, PersonCenterActivity.class},
				{R.id.linearlayout_my_question, MyQuestionListActivity.class},
				{R.id.linearlayout_my_answer, MyAnswerListActivity.class},
				{R.id.linearlayout_my_evaluation, MyEvaluationListActivity.class},
				{R.id.linearlayout_reward_answer, RewardAnswerListActivity.class},
				{R.id.linearlayout_unanswer_question, UnAnswerQuestionListActivity.class},
				{R.id.linearlayout_my_app, MyAppsActivity.class},
				{R.id.linearlayout_my_tool, MyToolsActivity.class},
				{R.id.textview_settings, SettingsActivity.class},
				{R.id.textview_about_software, AboutSoftwareActivity.class}};
		for (Object[] row : rows) {
			View view = menu.findViewById((Integer) row[0]);
			assertEquals(View.VISIBLE, view.getVisibility());
			assertTrue(view.performClick());
			Intent next = waitForStart(main, (Class<?>) row[1]);
			// resolveActivity returns null for a class not declared in the manifest, so this
			// catches rows that would start an unregistered screen on a device.
			assertNotNull(main.getPackageManager().resolveActivity(next, 0));
		}

		// A student does not see the consultant rows; the other two tabs' menu controls open and close the menu.
		main = login("13800000001", "123456");
		menu = menu(main);
		assertEquals("小明", ((TextView) menu.findViewById(R.id.textview_nickname)).getText().toString());
		// GONE, unlike INVISIBLE, removes the consultant rows from the layout, so the student's
		// menu has no empty gaps.
		for (int id : new int[] {R.id.linearlayout_my_answer, R.id.linearlayout_reward_answer, R.id.linearlayout_unanswer_question}) {
			assertEquals(View.GONE, menu.findViewById(id).getVisibility());
		}
		// On tab two the back control toggles the menu: the first click opens it, the second
		// closes it; tab three's control then opens it again.
		click(main, R.id.textview_consultant);
		click(tab(main, "two"), R.id.textview_back);
		assertTrue(menu.isMenuShowing());
		click(tab(main, "two"), R.id.textview_back);
		assertFalse(menu.isMenuShowing());
		click(main, R.id.textview_question_answer);
		click(tab(main, "three"), R.id.textview_back);
		assertTrue(menu.isMenuShowing());
	}

	@Test
	public void noticeBadgesShowServerCountsAndClearWhenTheirListIsOpened() throws Exception {
		// 小明 has an unread answer, 李教授 an unread comment, 张老师 a question waiting for him.
		Object[][] cases = {
				{"13800000001", R.id.textview_my_question_num, R.id.linearlayout_my_question, MyQuestionListActivity.class},
				{"13800000004", R.id.textview_my_evaluation_num, R.id.linearlayout_my_evaluation, MyEvaluationListActivity.class},
				{"13800000005", R.id.textview_unanswer_question_num, R.id.linearlayout_unanswer_question, UnAnswerQuestionListActivity.class}};
		// All three badge ids, so each case can check that the two badges other than its own stay
		// INVISIBLE.
		int[] badges = {R.id.textview_my_question_num, R.id.textview_my_evaluation_num, R.id.textview_unanswer_question_num};
		for (Object[] c : cases) {
			MainActivity main = login((String) c[0], "123456");
			SlidingMenu menu = menu(main);
			TextView badge = menu.findViewById((Integer) c[1]);
			// The badge is filled after login by a background request, so the test waits for it
			// rather than reading it at once.
			waitFor("badge of " + c[0], () -> badge.getVisibility() == View.VISIBLE);
			assertEquals("1", badge.getText().toString());
			for (int other : badges) {
				if (other != (Integer) c[1]) {
					assertEquals(View.INVISIBLE, menu.findViewById(other).getVisibility());
				}
			}
			menu.findViewById((Integer) c[2]).performClick();
			waitForStart(main, (Class<?>) c[3]);
			// Opening the list clears the badge on the screen; the next assertion checks that the
			// server's counts were reset as well.
			waitFor("badge cleared for " + c[0], () -> badge.getVisibility() == View.INVISIBLE);

			// noticeCounts joins the reply's objects "0", "1" and "2" in that order, so all three
			// types must report count "0".
			assertEquals("{\"type\":\"1\",\"count\":\"0\"}{\"type\":\"2\",\"count\":\"0\"}{\"type\":\"3\",\"count\":\"0\"}",
					noticeCounts(MyApplication.user.getId()));
		}

		// A hundred new questions for 张老师 show as 99.
		for (int i = 0; i < 100; i++) {
			// A hundred identical questions give the consultant a count of 100, which the badge
			// must cap at "99".
			WrapperInterFace.askQuestion("1", "1001", "2003", "0", "1", "问题" + i);
		}
		TextView badge = menu(login("13800000005", "123456")).findViewById(R.id.textview_unanswer_question_num);
		waitFor("badge of 100", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("99", badge.getText().toString());
	}

	@Test
	public void searchHomeShowsTheAdsAndOpensOneInTheBrowser() {
		MainActivity main = launch(MainActivity.class);
		Activity home = tab(main, "one");
		ViewPager pager = home.findViewById(R.id.viewpage_guide);
		// The pager is filled only after the ad request returns; three pages must come with three
		// indicator dots.
		waitFor("ads", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.linearylayout_point)).getChildCount());
		// Jumping without smooth scroll and idling the main looper lays out the pages around
		// position 1 at once.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		// ViewPager child order does not follow adapter positions, so the wanted page is found by
		// its title text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ("名校开放日".equals(((TextView) pager.getChildAt(i).findViewById(R.id.textview_item_guide)).getText().toString())) {
				page = pager.getChildAt(i);
			}
		}
		// Tapping the ad image must open the browser with that ad's URL and its title as the
		// screen title.
		assertTrue(page.findViewById(R.id.imageview_item_guide).performClick());
		MyBrowserAcitivty browser = follow(home, MyBrowserAcitivty.class);
		assertEquals("http://app.campus-qa.example/ad/2.html", browser.getIntent().getStringExtra(MyBrowserAcitivty.INTENT_KEY_URL));
		assertEquals("名校开放日", text(browser, R.id.textview_title));
	}

	@Test
	public void searchWithThePickedFiltersListsTheMatchingConsultantsAndPagesOnPullUp() {
		MainActivity main = launch(MainActivity.class);
		Activity home = tab(main, "one");

		// Each filter is set through its own screen: the two pickers choose a listed value, while
		// school and major are found by a name search whose first hit is handed back.
		click(home, R.id.textview_good_at);
		pick(home, GoodAtPickerCustomActivity.class, "志愿填报");
		assertEquals("志愿填报", text(home, R.id.textview_good_at));
		click(home, R.id.textview_consult_type);
		pick(home, ConsultTypePickerCustomActivity.class, "大学生咨询师");
		assertEquals("大学生咨询师", text(home, R.id.textview_consult_type));
		click(home, R.id.textview_school_name);
		searchName(home, SearchSchoolActivity.class, "南昌");
		assertEquals("南昌大学", text(home, R.id.textview_school_name));
		click(home, R.id.textview_project);
		searchName(home, SearchProjectActivity.class, "计算机");
		assertEquals("计算机科学与技术", text(home, R.id.textview_project));

		click(home, R.id.linearlayout_search);
		SearchConsultantListActivity result = follow(home, SearchConsultantListActivity.class);
		PullToRefreshListView list = result.findViewById(R.id.pull_refresh_list);
		// 王学长 and the ten 南大学长 of the data file match; the first page holds ten
		waitFor("search result", () -> rows(list) == 10);
		// The first row shows the consultant's good-at names joined with ", ".
		View row = row(list, 0);
		assertEquals("王学长", ((TextView) row.findViewById(R.id.textview_item_name)).getText().toString());
		assertEquals("志愿填报, 专业选择, 学习方法", ((TextView) row.findViewById(R.id.textview_item_info)).getText().toString());

		// Pulling up asks for the second page: two search requests in all, and the single extra
		// match makes 11 rows.
		pullUp(list);
		waitFor("next page", () -> requests("/api_find/search") == 2);
		waitFor("next page", () -> rows(list) == 11);
		assertEquals("南大学长10", ((TextView) row(list, 10).findViewById(R.id.textview_item_name)).getText().toString());

		// The expert tab replaces the picked consult type.
		click(home, R.id.imageview_tab_consultant_expert);
		click(home, R.id.linearlayout_search);
		// The expert tab sends user type "3" whatever consult type was picked before.
		assertEquals("3", waitForStart(home, SearchConsultantListActivity.class).getStringExtra(SearchConsultantListActivity.INTENT_KEY_USER_TYPE));
	}

	@Test
	public void schoolAndMajorSearchAskForAName() {
		SearchSchoolActivity school = launch(SearchSchoolActivity.class);
		click(school, R.id.textview_search);
		assertEquals("请输入学校名称", ShadowToast.getTextOfLatestToast());
		SearchProjectActivity major = launch(SearchProjectActivity.class);
		click(major, R.id.textview_search);
		assertEquals("请输入专业名称", ShadowToast.getTextOfLatestToast());
		assertEquals(0, requests("/api_common/search_school_by_name") + requests("/api_common/search_major_by_name"));
	}

	/**
	 * With nobody logged in, the avatar shows a login dialog instead of the menu; its OK button
	 * starts LoginActivity and dismisses the dialog.
	 */
	@Test
	public void menuControlsShowTheLoginDialogWhenNobodyIsLoggedIn() {
		MainActivity main = launch(MainActivity.class);
		click(tab(main, "one"), R.id.imageview_avatar);
		assertFalse(menu(main).isMenuShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.textview_ok).performClick());
		waitForStart(main, LoginActivity.class);
		assertFalse(dialog.isShowing());

		click(main, R.id.textview_consultant);
		click(tab(main, "two"), R.id.textview_back);
		assertFalse(menu(main).isMenuShowing());
		// The back control on tab two builds a new dialog rather than reusing the dismissed one.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareFromTheSearchHomeHandsTheShareTextToTheChooser() {
		MainActivity main = launch(MainActivity.class);
		click(tab(main, "one"), R.id.textview_next);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(SocializeConfigDemo.SHARE_CONTENT + SocializeConfigDemo.SHARE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void consultantsTabListsEachKindPagesAndOpensAConsultant() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.imageview_consultant);
		Activity consultants = tab(main, "two");
		PullToRefreshListView university = consultants.findViewById(R.id.pull_refresh_list_university);
		waitFor("university consultants", () -> rows(university) == 10);
		pullUp(university);
		waitFor("next page", () -> rows(university) == 11);
		// Two requests: the first page on opening the tab, and the next page on the pull-up.
		assertEquals(2, requests("/api_consult/get_data"));

		// Each kind lists its tab text id, its list id, the expected first name and the expected
		// row count; the university count is 11 because its second page is already loaded.
		Object[][] kinds = {
				{R.id.textview_tab_expert_consultant, R.id.pull_refresh_list_expert, "李教授", 1},
				{R.id.textview_tab_teacher_consultant, R.id.pull_refresh_list_teacher, "张老师", 1},
				{R.id.textview_tab_university_consultant, R.id.pull_refresh_list_university, "王学长", 11}};
		for (Object[] kind : kinds) {
			click(consultants, (Integer) kind[0]);
			PullToRefreshListView list = consultants.findViewById((Integer) kind[1]);
			waitFor("consultants " + kind[2], () -> rows(list) == (Integer) kind[3]);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(kind[2], ((TextView) row(list, 0).findViewById(R.id.textview_item_name)).getText().toString());
			// Rows are compared by reference, so only the current kind's list may be visible while
			// the other two are GONE.
			for (Object[] other : kinds) {
				if (other != kind) {
					assertEquals(View.GONE, consultants.findViewById((Integer) other[1]).getVisibility());
				}
			}
		}
		// Four requests: the two above plus one each for expert and teacher; going back to the
		// university tab does not fetch again.
		assertEquals(4, requests("/api_consult/get_data"));

		// Tapping the teacher row passes the serialized Consultant to the consultant centre; id
		// "2003" identifies the teacher fixture.
		assertTrue(row(consultants.findViewById(R.id.pull_refresh_list_teacher), 0).performClick());
		Intent open = waitForStart(main, ConsultantPersonCenterActivity.class);
		Consultant consultant = (Consultant) open.getSerializableExtra(ConsultantPersonCenterActivity.INTENT_KEY_CONSULTANT);
		assertEquals("2003", consultant.getId());
	}

	@Test
	public void backOnceWarnsAndASecondBackWithinTwoSecondsClosesTheApp() {
		MainActivity main = launch(MainActivity.class);
		// The first back press only shows the warning toast and must not finish the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出校园问答", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// A one-element array lets the anonymous security manager record the exit status.
		int[] exitStatus = {-1};
		SecurityManager none = System.getSecurityManager();
		// checkPermission allows everything, so the test runs on as before, while checkExit
		// records the status and throws, so System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} finally {
			// The previous manager is restored in finally, so a failure in dispatch cannot leave
			// later tests under this manager.
			System.setSecurityManager(none);
		}
		assertTrue(main.isFinishing());
		// The second back press within the window must call System.exit with status 0.
		assertEquals(0, exitStatus[0]);
	}

	/** Searches a name on a school or major search the screen opened, taps the first hit and hands it back. */
	private static void searchName(Activity from, Class<? extends Activity> search, String name) {
		Intent request = waitForStart(from, search);
		// The search screen is launched with the very intent the caller sent, so its result
		// matches that request.
		Activity screen = launch(search, request);
		type(screen, R.id.edittext_name, name);
		click(screen, R.id.textview_search);
		ListView hits = screen.findViewById(R.id.listview);
		waitFor(name + " hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() > 0);
		// Clicking the first hit sets the search screen's result; receiveResult then delivers it
		// to the caller as onActivityResult would.
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The server's notice counts for the user, as the app asks for them. */
	private static String noticeCounts(String userId) throws Exception {
		// The reply holds one object per notice type under the keys "0", "1" and "2".
		JSONObject reply = new JSONObject(WrapperInterFace.getNoticeNum(userId, "0"));
		return reply.getJSONObject("0").toString() + reply.getJSONObject("1") + reply.getJSONObject("2");
	}

	private static Activity tab(MainActivity main, String id) {
		return main.getLocalActivityManager().getActivity(id);
	}

	private static SlidingMenu menu(MainActivity main) {
		// The sliding menu is attached as the first child of the activity's content frame.
		return (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static int resOf(View imageView) {
		// Robolectric's shadow drawable records the resource id it was loaded from, which is how
		// icon and avatar drawables are compared.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	private static void assertTab(MainActivity main, String id, int search, int consultant, int questionAnswer) {
		LinearLayout content = main.findViewById(R.id.linearlayout_contain);
		assertEquals(1, content.getChildCount());
		assertSame(tab(main, id).getWindow().getDecorView(), content.getChildAt(0));
		assertEquals(search, resOf(main.findViewById(R.id.imageview_search)));
		assertEquals(consultant, resOf(main.findViewById(R.id.imageview_consultant)));
		assertEquals(questionAnswer, resOf(main.findViewById(R.id.imageview_question_answer)));
	}

	@Test
	public void eachOfTwoLoginDialogsFromADoubleTapClosesWithItsOwnButton() {
		MainActivity main = launch(MainActivity.class);
		click(tab(main, "one"), R.id.imageview_avatar);
		Dialog first = ShadowDialog.getLatestDialog();
		click(tab(main, "one"), R.id.imageview_avatar);
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertTrue(first.findViewById(R.id.textview_cancle).performClick());
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertTrue(second.findViewById(R.id.textview_cancle).performClick());
		assertFalse(second.isShowing());
	}

	@Test
	public void aTabChosenWhileAnotherTabLoadsGetsOnlyItsOwnConsultants() {
		MainActivity main = launch(MainActivity.class);
		Activity consultants;
		// Both clicks run while the test holds the backend state's monitor, after the university
		// request has been counted. The lists are checked only after the block ends, so each list
		// must hold only its own kind: 10 university rows and 1 expert row.
		synchronized (BackendServer.state()) {
			click(main, R.id.imageview_consultant);
			consultants = tab(main, "two");
			waitFor("university request", () -> requests("/api_consult/get_data") == 1);
			click(consultants, R.id.textview_tab_expert_consultant);
		}
		PullToRefreshListView university = consultants.findViewById(R.id.pull_refresh_list_university);
		PullToRefreshListView expert = consultants.findViewById(R.id.pull_refresh_list_expert);
		waitFor("both lists", () -> rows(university) == 10 && rows(expert) == 1);
		assertEquals("李教授", ((TextView) row(expert, 0).findViewById(R.id.textview_item_name)).getText().toString());
	}

	@Test
	public void aPullDownWhileTheFirstPageLoadsShowsThatPageOnce() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// The base-class helper pulls down while the first page is still loading; 10 rows means
		// that page was shown once, and 11 after the pull-up means paging carries on from it.
		PullToRefreshListView university = pullDownWhileLoading("/api_consult/get_data", R.id.pull_refresh_list_university, 10, () -> {
			click(main, R.id.imageview_consultant);
			return tab(main, "two");
		});
		pullUp(university);
		waitFor("next page", () -> rows(university) == 11);
	}

	@Test
	public void aConsultantWithoutSkillsIsListedWithTheOthers() {
		// Removing good_at from the consultant's stored record must leave that consultant listed
		// first, with an empty info text in the list and in the search result.
		user("2001").remove("good_at");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.imageview_consultant);
		PullToRefreshListView university = tab(main, "two").findViewById(R.id.pull_refresh_list_university);
		waitFor("university consultants", () -> rows(university) == 10);
		assertEquals("", ((TextView) row(university, 0).findViewById(R.id.textview_item_info)).getText().toString());

		click(tab(main, "one"), R.id.linearlayout_search);
		PullToRefreshListView found = follow(tab(main, "one"), SearchConsultantListActivity.class).findViewById(R.id.pull_refresh_list);
		waitFor("search result", () -> rows(found) == 10);
		assertEquals("王学长", ((TextView) row(found, 0).findViewById(R.id.textview_item_name)).getText().toString());
	}

	@Test
	public void closingTheMainScreenStopsTheAdsTurning() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = tab(screen.get(), "one").findViewById(R.id.viewpage_guide);
		waitFor("ads", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// Ten idle seconds turn the ads from page 0 to page 1; after destroy, ten more seconds
		// must leave the pager on page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void searchPickersThatFailedToLoadAskAgainWhenOpenedNext() {
		var ref = BackendServer.state().ref;
		// With the picker lists removed from the reference data, both pickers fail to load.
		Object goodAt = ref.remove("good_at"), consultType = ref.remove("consult_type");
		Activity home = tab(launch(MainActivity.class), "one");
		click(home, R.id.textview_good_at);
		pickerFails(home, GoodAtPickerCustomActivity.class);
		click(home, R.id.textview_consult_type);
		pickerFails(home, ConsultTypePickerCustomActivity.class);

		// Once the lists are restored, each picker loads on its next opening, and the unchanged
		// toast count shows the second attempt raised no error toast.
		ref.put("good_at", goodAt);
		ref.put("consult_type", consultType);
		click(home, R.id.textview_good_at);
		pick(home, GoodAtPickerCustomActivity.class, "志愿填报");
		assertEquals("志愿填报", text(home, R.id.textview_good_at));
		int toasts = ShadowToast.shownToastCount();
		click(home, R.id.textview_consult_type);
		pick(home, ConsultTypePickerCustomActivity.class, "大学生咨询师");
		assertEquals("大学生咨询师", text(home, R.id.textview_consult_type));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
