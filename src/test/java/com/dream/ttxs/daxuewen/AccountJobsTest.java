/*
 * Robolectric tests that drive the account screens against the backend replacement through
 * AppTestBase's helpers. Each test launches a screen, types into fields, clicks views, starts the
 * screen each step asks for with follow, and then checks toasts, view texts and the server's
 * stored state from BackendServer.state(). The QQ tests choose the signed-in name through a static
 * Tencent call before the login click, and signInNameBack clears it after every test. The picker
 * tests feed wheel choices back through pick or pickerFails, and they change the server's ref data
 * to make a picker load fail and then succeed.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;
import backend.BackendServer;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.wheel.CountryPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.SchoolPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.UserTypePickerCustomActivity;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of issue 7: auto-login, login, QQ login, registration, user privacy and logout. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Runs after every test, so a QQ sign-in name set by one test is not seen by the next test's
	 * Tencent login.
	 */
	@After
	public void signInNameBack() {
		Tencent.setSignInName(null);
	}

	@Test
	public void startWithSavedLoginLogsInAndUploadsPushId() {
		// The account and password are stored in the app's preferences before the splash starts,
		// so the splash finds a saved login and logs in without any typing.
		SharedPreferencesSettings saved = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
		saved.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, "13800000001");
		saved.setPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, "123456");

		SplashActivity splash = launch(SplashActivity.class);
		// waitForStart asserts that the splash's next started screen is MainActivity, which
		// happens only after the saved login succeeds.
		waitForStart(splash, MainActivity.class);
		assertEquals("1001", MyApplication.user.getId());
		// The saved user info is JSON text, so a plain substring check on the id field is enough
		// to show the server reply was stored.
		assertTrue(saved.getPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, "").contains("\"id\":\"1001\""));
		// The server's record must hold the same registration id that JPushInterface gives the
		// splash, which shows the app uploaded it after logging in.
		assertEquals(JPushInterface.getRegistrationID(splash), user("1001").getString("registration_id"));
	}

	@Test
	public void loginFromTheLoginDialogChecksFieldsAndShowsServerError() {
		MainActivity main = launch(MainActivity.class);
		// The avatar sits in the embedded tab screen "one", so the click is made on that activity
		// and not on MainActivity.
		Activity tab = main.getLocalActivityManager().getActivity("one");
		click(tab, R.id.imageview_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_ok).performClick();
		LoginActivity login = follow(tab, LoginActivity.class);

		// Each empty or wrong field is checked in turn, and each failure only toasts without
		// leaving the screen: no account, then no password, then a wrong password answered by the
		// server.
		click(login, R.id.textview_login);
		waitForToast("请输入账号");
		type(login, R.id.edittext_account, "13800000001");
		click(login, R.id.textview_login);
		waitForToast("请输入密码");
		type(login, R.id.edittext_password, "654321");
		click(login, R.id.textview_login);
		waitForToast("密码错误");
		type(login, R.id.edittext_password, "123456");
		click(login, R.id.textview_login);
		MainActivity next = follow(login, MainActivity.class);
		assertEquals("小明", text(next, R.id.textview_nickname));
	}

	@Test
	public void qqLoginRegistersAnUnknownOpenidAndTheNextStartLogsInWithIt() {
		// Tencent.openIdFor derives the openid from this name, and the server holds no user with
		// it, so the app must register a new user through QQ.
		Tencent.setSignInName("小青");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.linearlayout_qq_login);
		MainActivity main = follow(login, MainActivity.class);
		JSONObject created = user(MyApplication.user.getId());
		assertEquals(Tencent.openIdFor("小青"), created.getString("openid"));
		assertEquals("小青", text(main, R.id.textview_nickname));

		// Clearing the user makes the next splash log in again from what the QQ login saved; the
		// id must then match the newly created user.
		MyApplication.user = new User();
		waitForStart(launch(SplashActivity.class), MainActivity.class);
		assertEquals(created.getString("id"), MyApplication.user.getId());
	}

	@Test
	public void qqLoginWithAKnownOpenidLogsStraightIn() {
		Tencent.setSignInName("xiaohong");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.linearlayout_qq_login);
		follow(login, MainActivity.class);
		assertEquals("1002", MyApplication.user.getId());
		// A name whose openid the server already knows logs straight in as user 1001's neighbour
		// record 1002, so the register_qq path must never be requested.
		assertFalse(requests().contains("/api_u/register_qq"));
	}

	@Test
	public void registrationChecksTheCodeAndCompletesTheProfile() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.textview_register);
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.edittext_phone, "13900000009");
		click(register, R.id.textview_get_code);
		waitForToast("验证码已发送");
		String code = BackendServer.state().verifyCodes.get("13900000009");
		// The code typed here always differs from the sent one: if the server sent "000000" it
		// types "111111", otherwise it types "000000".
		type(register, R.id.edittext_code, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.edittext_password, "abc123");
		click(register, R.id.textview_register);
		waitForToast("验证码错误");
		type(register, R.id.edittext_code, code);
		click(register, R.id.textview_register);
		CompleteUserInfoActivity complete = follow(register, CompleteUserInfoActivity.class);

		// Choosing the high school type hides the university fields, and switching to the
		// university student type shows them again.
		click(complete, R.id.textview_shenfen);
		pick(complete, UserTypePickerCustomActivity.class, "高中生");
		assertEquals(View.GONE, complete.findViewById(R.id.linearlayout_university).getVisibility());
		click(complete, R.id.textview_shenfen);
		pick(complete, UserTypePickerCustomActivity.class, "大学生");
		assertEquals(View.VISIBLE, complete.findViewById(R.id.linearlayout_university).getVisibility());
		// Asking for a school before any region is chosen gives a toast and opens no picker.
		click(complete, R.id.textview_school);
		waitForToast("请先选择省市");
		click(complete, R.id.textview_province_city);
		pick(complete, CountryPickerCustomActivity.class, "江西", "南昌");
		assertEquals("江西南昌", text(complete, R.id.textview_province_city));
		click(complete, R.id.textview_school);
		pick(complete, SchoolPickerCustomActivity.class, "南昌十中");
		type(complete, R.id.edittext_university, "南昌大学");
		type(complete, R.id.edittext_project, "软件工程");
		click(complete, R.id.textview_complete);
		follow(complete, MainActivity.class);
		// Completing the profile finishes the login screen left underneath, so the back stack does
		// not return to it.
		assertTrue(login.isFinishing());

		JSONObject stored = user(MyApplication.user.getId());
		assertEquals("13900000009", stored.getString("user_name"));
		// The stored type and school id are what the server holds for the choices made on the
		// pickers above.
		assertEquals("2", stored.getString("user_type"));
		assertEquals("502", stored.getString("middle_school_id"));
		assertEquals("南昌大学", stored.getString("school_name"));
		assertEquals("软件工程", stored.getString("major_name"));
	}

	@Test
	public void userPrivacyOpensFromTheLoginScreen() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.textview_user_privacy);
		UserPrivacyActivity privacy = follow(login, UserPrivacyActivity.class);
		waitFor("protocol text", () -> text(privacy, R.id.textview_content).startsWith("用户协议与隐私说明"));
		assertEquals("用户隐私", text(privacy, R.id.textview_title));
	}

	@Test
	public void logoutClearsTheLoginClosesScreensAndTheNextStartDoesNotLogIn() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.textview_settings);
		SettingsActivity settings = follow(main, SettingsActivity.class);
		click(settings, R.id.textview_logout);
		LoginActivity login = follow(settings, LoginActivity.class);
		// The tab screen closes; on a device its finish() also finishes MainActivity (finishFromChild),
		// which Robolectric's finish() does not pass on to the parent.
		Activity tab = main.getLocalActivityManager().getActivity("one");
		// settings.isFinishing and tab.isFinishing must both hold; waiting for both covers the
		// order in which the screens close.
		waitFor("open screens closed", () -> settings.isFinishing() && tab.isFinishing());
		assertFalse(Utils.isLogined(login));
		assertEquals("", text(login, R.id.edittext_account));

		// The request count is taken before the restart so that only the splash's own requests are
		// searched for a login.
		int before = requests().size();
		SplashActivity splash = launch(SplashActivity.class);
		// Advances the main looper by three seconds, letting the splash's posted work run before
		// the next started screen is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertFalse(requests().subList(before, requests().size()).contains("/api_u/login"));
		assertTrue(TextUtils.isEmpty(MyApplication.user.getId()));
	}

	private static List<String> requests() {
		// This is the server's shared request log, read live, so its size and sublists reflect
		// every call made so far.
		return BackendServer.state().requests;
	}

	@Test
	public void changingTheRegionDropsTheSchoolOfTheOldRegion() {
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.edittext_phone, "13900000008");
		click(register, R.id.textview_get_code);
		waitForToast("验证码已发送");
		type(register, R.id.edittext_code, BackendServer.state().verifyCodes.get("13900000008"));
		type(register, R.id.edittext_password, "abc123");
		click(register, R.id.textview_register);
		CompleteUserInfoActivity complete = follow(register, CompleteUserInfoActivity.class);

		click(complete, R.id.textview_province_city);
		pick(complete, CountryPickerCustomActivity.class, "江西", "南昌");
		click(complete, R.id.textview_school);
		pick(complete, SchoolPickerCustomActivity.class, "南昌十中");
		click(complete, R.id.textview_province_city);
		pick(complete, CountryPickerCustomActivity.class, "江西", "九江");
		// Picking a new city resets the school text to its prompt, and the completed profile then
		// sends an empty school id.
		assertEquals("请选择", text(complete, R.id.textview_school));
		type(complete, R.id.edittext_university, "南昌大学");
		type(complete, R.id.edittext_project, "软件工程");
		click(complete, R.id.textview_complete);
		follow(complete, MainActivity.class);
		assertEquals("", user(MyApplication.user.getId()).getString("middle_school_id"));
	}

	@Test
	public void userTypePickerThatFailedToLoadAsksAgainWhenOpenedNext() {
		// The user type list is removed from the server's reference data so that the picker's load
		// fails; the removed value is kept to put back.
		Object types = BackendServer.state().ref.remove("user_type");
		CompleteUserInfoActivity complete = launch(CompleteUserInfoActivity.class);
		click(complete, R.id.textview_shenfen);
		pickerFails(complete, UserTypePickerCustomActivity.class);

		BackendServer.state().ref.put("user_type", types);
		// The second open must ask the server again, since a failed load leaves the picker's
		// static list empty.
		click(complete, R.id.textview_shenfen);
		pick(complete, UserTypePickerCustomActivity.class, "大学生");
		assertEquals(View.VISIBLE, complete.findViewById(R.id.linearlayout_university).getVisibility());
	}

	@Test
	public void regionPickerAsksAgainAfterAFailedLoadAndDefaultsToJiangxi() {
		JSONObject ref = BackendServer.state().ref;
		// The same array object is kept and edited below, then put back into ref, so later loads
		// see each change.
		JSONArray regions = ref.getJSONArray("region");
		CompleteUserInfoActivity complete = launch(CompleteUserInfoActivity.class);
		// A reply without the regions, and one whose default province has no cities, fail.
		ref.remove("region");
		click(complete, R.id.textview_province_city);
		pickerFails(complete, CountryPickerCustomActivity.class);
		// A reply without the region key gives the unknown-error message.
		assertEquals(complete.getString(R.string.error_code_message_unknown), ShadowToast.getTextOfLatestToast());
		JSONArray noCities = new JSONArray();
		// Copies the regions except those whose region_id starts with "140", giving the second
		// failing reply.
		regions.stream().filter(r -> !((JSONObject) r).getString("region_id").startsWith("140")).forEach(noCities::add);
		ref.put("region", noCities);
		click(complete, R.id.textview_province_city);
		pickerFails(complete, CountryPickerCustomActivity.class);

		// Without the root row 江西 南昌 is still the default, and each province lists its cities once.
		regions.remove(0);
		ref.put("region", regions);
		// The toast count taken here lets the end of the test check that the successful load
		// showed no error toast.
		int toasts = ShadowToast.shownToastCount();
		click(complete, R.id.textview_province_city);
		Intent request = waitForStart(complete, CountryPickerCustomActivity.class);
		// The picker is launched by hand from its request intent so that its wheels can be read
		// and tapped directly.
		Activity sheet = launch(CountryPickerCustomActivity.class, request);
		AbstractWheel provinces = sheet.findViewById(R.id.country), cities = sheet.findViewById(R.id.city);
		// The city wheel shows the default province's cities once the load finishes, each city
		// listed only once.
		waitFor("regions", () -> rowsOf(cities).equals(List.of("南昌", "九江")));
		tapRow(provinces, "北京");
		assertEquals(List.of("北京市"), rowsOf(cities));
		tapRow(provinces, "江西");
		click(sheet, R.id.textview_next);
		// The sheet's result code and intent are handed to the completing screen, as the system
		// would on finish.
		shadowOf(complete).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		assertEquals("江西南昌", text(complete, R.id.textview_province_city));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void wholeCircleRegionPickerPutsAllBeforeTheAreasOfACity() {
		// The circle flag makes the picker list areas, with the whole-city entry first.
		Activity sheet = launch(CountryPickerCustomActivity.class, new Intent(RuntimeEnvironment.getApplication(), CountryPickerCustomActivity.class)
				.putExtra(CountryPickerCustomActivity.INTENT_KEY_IS_CIRCLE_SET, true));
		AbstractWheel areas = sheet.findViewById(R.id.area);
		waitFor("areas of 南昌", () -> !rowsOf(areas).isEmpty());
		assertEquals(List.of("全部", "东湖区", "西湖区"), rowsOf(areas));
	}

	/** The texts of the rows a picker wheel shows. */
	private static List<String> rowsOf(AbstractWheel wheel) {
		List<String> rows = new ArrayList<>();
		// Only the wheel's child views are read, so only rows currently laid out are returned, in
		// display order.
		for (int i = 0; i < wheel.getChildCount(); i++) {
			rows.add(text(wheel.getChildAt(i), R.id.country_name));
		}
		return rows;
	}

	private static void tapRow(AbstractWheel wheel, String text) {
		// A text not shown gives index -1, for which getChildAt returns null, so the test stops
		// there with an exception.
		assertTrue(wheel.getChildAt(rowsOf(wheel).indexOf(text)).performClick());
	}
}
