/*
 * Robolectric tests cover the person centre and the profile edit screens: the centre's fields, day
 * sign-in, applying to be a consultant, recharge, avatar and nickname edit, base info, good-at
 * areas and the identity picture. Each test logs in, either in openPersonCentre or in the base
 * class. It opens screens from intents taken off the shadow's started-activity queue, or hands
 * their results back with receiveResult. It then checks both the screen and the backend's stored
 * user record, upload map and request log. Picture flows write small real JPEG files to the cache
 * directory or to the EXTRA_OUTPUT path that a camera or crop intent names, standing in for the
 * outside apps.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.wheel.CountryPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.SchoolPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.UserTypePickerCustomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ProfileJobsTest extends AppTestBase {

	/**
	 * Stored photo and identity URLs start with this prefix; stripping it gives the path under
	 * which the backend keeps the upload.
	 */
	private static final String SERVER = "http://app.campus-qa.example";

	@Test
	public void personCentreShowsTheUsersFieldsFromCenterInfo() {
		PersonCenterActivity centre = openPersonCentre("13800000003");
		assertTrue(BackendServer.state().requests.contains("/api_u/center_info"));
		assertEquals("王学长", text(centre, R.id.textview_nickname));
		// Centre counters show a label, a newline, then the value.
		assertEquals("积分\n0", text(centre, R.id.textview_score));
		assertEquals("上大学币\n100", text(centre, R.id.textview_coin));
		assertEquals("礼品\n3", text(centre, R.id.textview_gift));
		assertEquals("大学生咨询师", text(centre, R.id.textview_consultant_type));
		assertEquals("大学生", text(centre, R.id.textview_shenfen));
		assertEquals("南昌大学", text(centre, R.id.textview_school));
		assertEquals("计算机科学与技术", text(centre, R.id.textview_project));
		assertEquals(View.GONE, centre.findViewById(R.id.textview_apply_consultant).getVisibility());
	}

	@Test
	public void daySignAddsTheDaysPointsOnceAndShowsTheServersMessageTheSecondTime() {
		PersonCenterActivity centre = openPersonCentre("13800000001");
		assertEquals("积分\n20", text(centre, R.id.textview_score));
		click(centre, R.id.textview_today_signin);
		waitFor("new score", () -> text(centre, R.id.textview_score).equals("积分\n25"));
		assertEquals("25", user("1001").getString("score"));

		click(centre, R.id.textview_today_signin);
		waitForToast("今天已经签到过了");
		assertEquals("积分\n25", text(centre, R.id.textview_score));
		assertEquals("25", user("1001").getString("score"));
	}

	@Test
	public void applyToBeAConsultantIsRecordedAndTheCentreSaysSo() {
		PersonCenterActivity centre = openPersonCentre("13800000001");
		assertEquals("暂不是咨询师", text(centre, R.id.textview_consultant_type));
		assertEquals(View.GONE, centre.findViewById(R.id.textview_gift).getVisibility());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.textview_apply_consultant).getVisibility());

		click(centre, R.id.textview_apply_consultant);
		waitForToast("申请成功，等待审核!");
		assertEquals("1001", BackendServer.state().applications.get(0).getString("user_id"));

		PersonCenterActivity again = launch(PersonCenterActivity.class);
		waitFor("centre refilled", () -> text(again, R.id.textview_score).startsWith("积分\n"));
		assertEquals(View.GONE, again.findViewById(R.id.textview_apply_consultant).getVisibility());
	}

	@Test
	public void rechargeOpensTheBrowserAtThePayPage() {
		PersonCenterActivity centre = openPersonCentre("13800000001");
		click(centre, R.id.textview_next);
		MyBrowserAcitivty browser = follow(centre, MyBrowserAcitivty.class);
		assertEquals("充值", text(browser, R.id.textview_title));
		WebView web = browser.findViewById(R.id.webview);
		// The WebView loads the pay page with the logged-in user's id 1001 as a query parameter.
		assertEquals("http://app.campus-portal.example/api_pay/pay_coin?user_id=1001", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploadedAndTheNicknameSaved() {
		PersonCenterActivity centre = openPersonCentre("13800000001");
		click(centre, R.id.imageview_avatar);
		Intent editIntent = waitForStart(centre, PersonInfoAvatarNicknameEditActivity.class);
		PersonInfoAvatarNicknameEditActivity edit = launch(PersonInfoAvatarNicknameEditActivity.class, editIntent);
		assertEquals("小明", text(edit, R.id.edittext_nickname));

		chooseInChangeIcon(edit, R.id.change_icon_native);
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		// The gallery is opened with ACTION_GET_CONTENT, and its result carries the picked file's
		// Uri as data.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = image(new File(edit.getCacheDir(), "picked.jpg"));
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// A gallery result is followed by a crop request on a copy of the picked picture.
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop app writes its output where it is told: here the copied picture, uncut
		write(outputOf(crop), read(new File(crop.getData().getPath())));
		// and may hand back no result intent: the picture is read from that output
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		// A 40-pixel-wide bitmap means the cropped picture replaced the placeholder avatar.
		assertTrue(isPicture(edit.findViewById(R.id.imageview_avatar), 40));

		type(edit, R.id.edittext_nickname, "明明");
		click(edit, R.id.textview_submit);
		waitForToast("编辑成功！");
		assertTrue(edit.isFinishing());

		JSONObject stored = user("1001");
		assertEquals("明明", stored.getString("nick_name"));
		String photo = stored.getString("photo");
		// The crop output was the uncut copy, so the uploaded bytes must equal the picked file's
		// bytes.
		assertArrayEquals(read(picked), BackendServer.state().uploads.get(photo.replace(SERVER, "")));
		// The edit screen's result is handed back with no intent; the centre must still refresh
		// both the name and the avatar.
		shadowOf(centre).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		waitFor("centre shows the new name", () -> text(centre, R.id.textview_nickname).equals("明明"));
		assertEquals(photo, MyApplication.user.getPhoto());
		waitFor("new avatar shown", () -> isPicture(centre.findViewById(R.id.imageview_avatar), 40));
	}

	@Test
	public void nicknameEditRefusesAnEmptyNameAndShowsAFailedUpload() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.textview_nickname);
		PersonInfoAvatarNicknameEditActivity edit = follow(main, PersonInfoAvatarNicknameEditActivity.class);
		type(edit, R.id.edittext_nickname, "");
		click(edit, R.id.textview_submit);
		// An empty nickname is refused with a toast before anything is sent.
		waitForToast("请输入昵称");

		// a cancelled crop leaves an empty file: the server refuses it and the name is not sent
		chooseInChangeIcon(edit, R.id.change_icon_native);
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image(new File(edit.getCacheDir(), "picked.jpg")))));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
		type(edit, R.id.edittext_nickname, "明明");
		click(edit, R.id.textview_submit);
		// The refused upload shows its toast, keeps the screen open, and leaves both the stored
		// name and the name endpoint untouched.
		waitForToast("未收到图片");
		assertFalse(edit.isFinishing());
		assertEquals("小明", user("1001").getString("nick_name"));
		assertFalse(BackendServer.state().requests.contains("/api_u/edit_name"));
	}

	@Test
	public void baseInfoEditIsSavedAndShownWhenOpenedAgain() {
		PersonCenterActivity centre = openPersonCentre("13800000002");
		PersonInfoEditConsultActivity menu = openEditMenu(centre);
		assertEquals(View.GONE, menu.findViewById(R.id.linearlayout_good_at).getVisibility());
		click(menu, R.id.linearlayout_base_info);
		PersonInfoEditNotConsultActivity base = follow(menu, PersonInfoEditNotConsultActivity.class);
		assertEquals("南昌十中", text(base, R.id.textview_school));

		click(base, R.id.textview_province_city);
		// The country picker takes a province and then a city, which the field shows joined with
		// no separator.
		pick(base, CountryPickerCustomActivity.class, "江西", "南昌");
		assertEquals("江西南昌", text(base, R.id.textview_province_city));
		click(base, R.id.textview_school);
		pick(base, SchoolPickerCustomActivity.class, "南昌二中");
		assertEquals("南昌二中", text(base, R.id.textview_school));
		type(base, R.id.edittext_university, "北京大学");
		type(base, R.id.edittext_project, "金融学");
		click(base, R.id.textview_complete);
		waitForToast("编辑成功！");
		assertTrue(base.isFinishing());

		click(menu, R.id.linearlayout_base_info);
		PersonInfoEditNotConsultActivity again = follow(menu, PersonInfoEditNotConsultActivity.class);
		assertEquals("南昌二中", text(again, R.id.textview_school));
		assertEquals("北京大学", text(again, R.id.edittext_university));
		assertEquals("金融学", text(again, R.id.edittext_project));
		JSONObject stored = user("1002");
		// The picked school is stored by its id, "501", while the university is stored as the
		// typed name.
		assertEquals("501", stored.getString("middle_school_id"));
		assertEquals("北京大学", stored.getString("school_name"));
	}

	@Test
	public void goodAtAreasAreSavedAndShownWhenOpenedAgain() {
		PersonCenterActivity centre = openPersonCentre("13800000003");
		PersonInfoEditConsultActivity menu = openEditMenu(centre);
		click(menu, R.id.linearlayout_good_at);
		PersonInfoEditGoodAtActivity goodAt = follow(menu, PersonInfoEditGoodAtActivity.class);
		GridView grid = goodAt.findViewById(R.id.gridview);
		waitFor("good-at grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
		assertEquals(List.of(true, false, true, false, true, false, false), chosen(grid));

		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(6, null, grid).performClick();
		click(goodAt, R.id.textview_submit_consultant);
		waitForToast("编辑成功！");
		assertTrue(goodAt.isFinishing());
		assertEquals(List.of("3", "5", "7"), user("2001").getJSONArray("good_at").toJavaList(String.class));

		click(menu, R.id.linearlayout_good_at);
		PersonInfoEditGoodAtActivity again = follow(menu, PersonInfoEditGoodAtActivity.class);
		GridView grid2 = again.findViewById(R.id.gridview);
		waitFor("good-at grid", () -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 7);
		assertEquals(List.of(false, false, true, false, true, false, true), chosen(grid2));
	}

	@Test
	public void identityPictureFromTheCameraIsUploadedAndShownWhenOpenedAgain() {
		PersonCenterActivity centre = openPersonCentre("13800000001");
		PersonInfoEditConsultActivity menu = openEditMenu(centre);
		click(menu, R.id.linearlayout_identity_authentication);
		PersonInfoEditIdentityAuthenticationActivity identity =
				follow(menu, PersonInfoEditIdentityAuthenticationActivity.class);
		click(identity, R.id.textview_complete);
		waitForToast("请选择证件照片");

		chooseInChangeIcon(identity, R.id.change_icon_camera);
		Intent camera = shadowOf(identity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = image(outputOf(camera));
		shadowOf(identity).receiveResult(camera, Activity.RESULT_OK, null);
		click(identity, R.id.textview_complete);
		waitFor("upload done", identity::isFinishing);

		String url = user("1001").getString("img_url");
		assertArrayEquals(read(shot), BackendServer.state().uploads.get(url.replace(SERVER, "")));
		// The stored identity URL must also be kept in MyApplication.IMAGE_URL_VERIFY, and a newly
		// opened identity screen loads it.
		assertEquals(url, MyApplication.IMAGE_URL_VERIFY);

		click(menu, R.id.linearlayout_identity_authentication);
		PersonInfoEditIdentityAuthenticationActivity again =
				follow(menu, PersonInfoEditIdentityAuthenticationActivity.class);
		waitFor("identity picture shown", () -> isPicture(again.findViewById(R.id.imageview_pic), 40));
	}

	// ---- helpers ----

	private static PersonCenterActivity openPersonCentre(String account) {
		MainActivity main = login(account, "123456");
		// The identity name map is filled after login; the centre is opened only once it holds
		// entries.
		waitFor("identity names", () -> !MyApplication.mHashMapUserType.isEmpty());
		click(main, R.id.linearlayout_person_center);
		PersonCenterActivity centre = follow(main, PersonCenterActivity.class);
		// A score text with its label prefix is the sign that the centre has been filled from the
		// server.
		waitFor("person centre filled", () -> text(centre, R.id.textview_score).startsWith("积分\n"));
		return centre;
	}

	private static PersonInfoEditConsultActivity openEditMenu(PersonCenterActivity centre) {
		click(centre, R.id.textview_edit_my_info);
		return follow(centre, PersonInfoEditConsultActivity.class);
	}

	/** Opens ChangeIconActivity from the screen's picture, taps a choice and hands its result back. */
	private static void chooseInChangeIcon(Activity screen, int choice) {
		// The avatar edit screen opens ChangeIconActivity from its avatar, the other screens from
		// their picture view.
		click(screen, screen instanceof PersonInfoAvatarNicknameEditActivity ? R.id.imageview_avatar : R.id.imageview_pic);
		Intent intent = waitForStart(screen, ChangeIconActivity.class);
		ChangeIconActivity changeIcon = launch(ChangeIconActivity.class, intent);
		click(changeIcon, choice);
		shadowOf(screen).receiveResult(intent, shadowOf(changeIcon).getResultCode(), shadowOf(changeIcon).getResultIntent());
	}

	/** Whether the view shows a loaded picture of the given width, not its placeholder. */
	private static boolean isPicture(ImageView view, int width) {
		// The placeholder is not a 40-pixel-wide bitmap, so a BitmapDrawable of that width marks
		// the loaded picture.
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
	}

	private static List<Boolean> chosen(GridView grid) {
		List<Boolean> r = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textview_item_name);
			r.add(name.getCurrentTextColor() == grid.getResources().getColor(R.color.white));
		}
		return r;
	}

	/** A small picture such as a gallery or camera app would hand over. */
	private static File image(File file) {
		// The parent may be a cache directory or a camera output path that does not yet exist.
		file.getParentFile().mkdirs();
		// A 40 by 40 solid red bitmap saved as a JPEG at quality 90 gives a small, valid picture
		// file.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// An I/O failure is turned into AssertionError, so it fails the test instead of being
			// a checked exception.
			throw new AssertionError(e);
		}
		return file;
	}

	private static File outputOf(Intent request) {
		// Camera and crop intents name their output file in EXTRA_OUTPUT as a file Uri.
		return new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	private static void write(File file, byte[] bytes) {
		try {
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void identityAndGoodAtNamesMissingFromAReplyAreFetchedAgainByTheNextScreen() {
		// The replies to the first login lack the identity and good-at lists; the test waits until
		// both have been saved in preferences and only then restores the lists.
		JSONObject ref = BackendServer.state().ref;
		Object types = ref.remove("user_type"), goodAt = ref.remove("good_at");
		login("13800000003", "123456");
		SharedPreferencesSettings saved = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());
		waitFor("replies without the lists", () -> !saved.getPreferenceValue(SharedPreferencesSettings.KEY_USER_TYPE, "").isEmpty()
				&& !saved.getPreferenceValue(SharedPreferencesSettings.KEY_GOOD_AT, "").isEmpty());
		ref.put("user_type", types);
		ref.put("good_at", goodAt);

		// The next centre must still show the identity name and load the good-at names, so the
		// saved partial replies must not stop a new fetch.
		PersonCenterActivity centre = openPersonCentre("13800000003");
		assertEquals("大学生", text(centre, R.id.textview_shenfen));
		waitFor("good-at names", () -> "专业选择".equals(MyApplication.mHashMapGoodAt.get("3")));
	}

	@Test
	public void aPhotoTakenWhileTheAppWasEndedIsCroppedWhenItComesBack() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.imageview_avatar);
		Intent editIntent = waitForStart(main, PersonInfoAvatarNicknameEditActivity.class);
		ActivityController<PersonInfoAvatarNicknameEditActivity> before =
				Robolectric.buildActivity(PersonInfoAvatarNicknameEditActivity.class, editIntent).setup();
		chooseInChangeIcon(before.get(), R.id.change_icon_camera);
		Intent camera = shadowOf(before.get()).getNextStartedActivity();
		Bundle state = new Bundle();
		// Saving state into a Bundle and destroying the activity, then clearing the static photo
		// file, recreates the state after the process ends while the camera is open.
		before.pause().saveInstanceState(state).stop().destroy();
		// the process ends while the camera is open, taking the static fields with it
		BaseChoosePictureActivity.mCurrentPhotoFile = null;

		PersonInfoAvatarNicknameEditActivity edit =
				Robolectric.buildActivity(PersonInfoAvatarNicknameEditActivity.class, editIntent).setup(state).get();
		File shot = image(outputOf(camera));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot.getPath(), crop.getData().getPath());
	}

	@Test
	public void baseInfoCheckFollowsTheIdentityPickedOnTheScreen() {
		// With the university and major names removed, the save succeeds only because the chosen
		// high school identity hides the university fields.
		user("1002").remove("school_name");
		user("1002").remove("major_name");
		PersonInfoEditConsultActivity menu = openEditMenu(openPersonCentre("13800000002"));
		click(menu, R.id.linearlayout_base_info);
		PersonInfoEditNotConsultActivity base = follow(menu, PersonInfoEditNotConsultActivity.class);
		click(base, R.id.textview_shenfen);
		pick(base, UserTypePickerCustomActivity.class, "高中生");
		assertEquals(View.GONE, base.findViewById(R.id.linearlayout_university).getVisibility());
		click(base, R.id.textview_complete);
		waitForToast("编辑成功！");
		assertTrue(base.isFinishing());
	}
}
