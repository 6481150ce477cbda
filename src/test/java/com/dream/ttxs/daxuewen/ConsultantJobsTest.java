/*
 * Drives the consultant screens end to end against the test backend: opening a consultant's page
 * from a list, asking questions, sending flowers, reading the profile, and adopting, evaluating
 * and tipping answers. Each test reaches a consultant's page through openWang or openLi, which
 * click through the tab activities and then hand the clicked row to openFromRow. Results of
 * started activities are passed back by hand with Robolectric's receiveResult, since the page only
 * sees a picker's or evaluation's answer that way. Assertions check both the screen and
 * BackendServer.state(), so a change shows up on each side.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import antistatic.spinnerwheel.AbstractWheel;
import backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConsultantJobsTest extends AppTestBase {

	/** The row of a list screen whose view with the given id shows the text, once it is drawn. */
	private static View row(Activity activity, int listId, int textId, String text) {
		// Only the rows a ListView has laid out are its children, so this search sees drawn rows
		// only and never scrolled-off ones; the condition is re-run by waitFor until a match
		// appears.
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// A one-slot array, because the lambda cannot assign a local variable; it holds the first
		// child whose text matches exactly.
		View[] found = new View[1];
		waitFor("row " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView tv = list.getChildAt(i).findViewById(textId);
				if (tv != null && text.contentEquals(tv.getText())) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens the page of the consultant that a row of a consultant list shows. */
	private static ConsultantPersonCenterActivity openFromRow(Activity list, int listId, String name) {
		// Clicking the row must start the consultant page; the nickname check then confirms the
		// page loaded this consultant and not whatever an earlier page left behind.
		assertTrue(row(list, listId, R.id.textview_item_name, name).performClick());
		ConsultantPersonCenterActivity page = follow(list, ConsultantPersonCenterActivity.class);
		waitFor("profile of " + name, () -> name.equals(text(page, R.id.textview_nickname)));
		return page;
	}

	/** 王学长, from the consultant tab's first list. */
	private static ConsultantPersonCenterActivity openWang(MainActivity main) {
		click(main, R.id.textview_consultant);
		// The "two" tab is the consultant list hosted by MainActivity's LocalActivityManager, so
		// it is fetched only after the consultant tab is clicked.
		return openFromRow(main.getLocalActivityManager().getActivity("two"), R.id.pull_refresh_list_university, "王学长");
	}

	/** 李教授, from the search tab's expert results. */
	private static ConsultantPersonCenterActivity openLi(MainActivity main) {
		Activity search = main.getLocalActivityManager().getActivity("one");
		click(search, R.id.imageview_tab_consultant_expert);
		click(search, R.id.linearlayout_search);
		// The expert tab is picked before searching, so the result list holds experts; the
		// professor row is looked up there.
		return openFromRow(follow(search, SearchConsultantListActivity.class), R.id.pull_refresh_list, "李教授");
	}

	/**
	 * Joins the label text of each grid cell with single spaces, for example three labels give
	 * "志愿填报 专业选择 学习方法"; trim drops the trailing space, and an empty grid gives "".
	 */
	private static String gridText(ConsultantPersonCenterActivity page) {
		ViewGroup grid = page.findViewById(R.id.gridview);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			s.append(((TextView) grid.getChildAt(i).findViewById(R.id.textview_item_name)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * The login prompt is told apart from other dialogs by its ok button; with no dialog ever
	 * shown, getLatestDialog gives null and this returns false.
	 */
	private static boolean loginDialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textview_ok) != null;
	}

	@Test
	public void consultantPageShowsTheProfileFromTheServer() {
		MainActivity main = launch(MainActivity.class);
		ConsultantPersonCenterActivity page = openWang(main);

		// The labels come from the server, so the grid is polled until all three appear in order
		// before the counters are read.
		waitFor("good-at labels", () -> "志愿填报 专业选择 学习方法".equals(gridText(page)));
		assertEquals("3", text(page, R.id.textview_flow));
		assertEquals("优秀学长(等级2)", text(page, R.id.textview_offical));
		assertEquals("回答数\n1", text(page, R.id.textview_answers));
		assertEquals("评价\n0", text(page, R.id.textview_evaluations));
		// A null latest toast means loading the profile raised no error message.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The other tabs' lists show when chosen.
		Activity list = main.getLocalActivityManager().getActivity("two");
		click(list, R.id.textview_tab_expert_consultant);
		assertTrue(((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_expert)).getRefreshableView().isShown());
	}

	@Test
	public void askedQuestionReachesTheAskersAndTheConsultantsLists() {
		// Logged in as the asker, so the submit and the "my question" list are both tied to that
		// account.
		MainActivity main = login("13800000001", "123456");
		ConsultantPersonCenterActivity page = openWang(main);

		click(page, R.id.textview_consultant_type);
		GoodAtPickerCustomActivity picker = follow(page, GoodAtPickerCustomActivity.class);
		// The wheel is filled after the picker starts, so it is polled for children before an item
		// is set.
		waitFor("good-at wheel", () -> ((AbstractWheel) picker.findViewById(R.id.country)).getChildCount() > 0);
		((AbstractWheel) picker.findViewById(R.id.country)).setCurrentItem(3);
		// The picker's fourth entry, index 3, is chosen; the page must then show it as the
		// category.
		click(picker, R.id.textview_next);
		// Robolectric does not return a finished activity's result on its own, so the picker's
		// code and intent are handed to the page here.
		shadowOf(page).receiveResult(new Intent(page, GoodAtPickerCustomActivity.class),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("院校选择", text(page, R.id.textview_consultant_type));

		type(page, R.id.edittext_question, "南昌大学的计算机专业怎么样？");
		click(page, R.id.textview_submit_consultant);
		waitForToast("提交成功，请耐心等待咨询师回答！");
		// After a successful submit the question box is emptied.
		assertEquals("", text(page, R.id.edittext_question));

		click(main, R.id.linearlayout_my_question);
		MyQuestionListActivity mine = follow(main, MyQuestionListActivity.class);
		View asked = row(mine, R.id.pull_refresh_list, R.id.textview_item_question, "南昌大学的计算机专业怎么样？");
		assertEquals("院校选择", ((TextView) asked.findViewById(R.id.textview_item_type)).getText().toString());

		// Logging in again as the consultant the question was sent to; the waiting list must show
		// the same question with the asker's nickname.
		MainActivity consultant = login("13800000003", "123456");
		click(consultant, R.id.linearlayout_unanswer_question);
		UnAnswerQuestionListActivity waiting = follow(consultant, UnAnswerQuestionListActivity.class);
		View open = row(waiting, R.id.pull_refresh_list, R.id.textview_item_question, "南昌大学的计算机专业怎么样？");
		assertEquals("小明", ((TextView) open.findViewById(R.id.textview_item_name)).getText().toString());
	}

	@Test
	public void askingAndFlowersNeedLoginThenACategoryThenText() {
		// Opened as a guest, so both asking and sending a flower must stop at the login dialog.
		ConsultantPersonCenterActivity page = openWang(launch(MainActivity.class));
		click(page, R.id.textview_submit_consultant);
		assertTrue(loginDialogShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(page, R.id.textview_flow);
		assertTrue(loginDialogShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// The page opened before logging in is reused, so it has to pick up the new login without
		// being reopened.
		login("13800000001", "123456");
		type(page, R.id.edittext_question, "怎么选专业？");
		click(page, R.id.textview_submit_consultant);
		// Text is present but no category has been chosen, so the submit is rejected for the
		// missing category.
		waitForToast("请选择咨询类别");

		waitFor("good-at labels", () -> gridText(page).startsWith("志愿填报"));
		ViewGroup grid = page.findViewById(R.id.gridview);
		// Clicking the second grid label sets it as the category, as the next assertion shows.
		assertTrue(grid.getChildAt(1).performClick());
		assertEquals("专业选择", text(page, R.id.textview_consultant_type));
		type(page, R.id.edittext_question, "");
		click(page, R.id.textview_submit_consultant);
		// Category set but text empty, so the submit is rejected for the missing content.
		waitForToast("请输入咨询内容");
		// The server still holds 4 questions, so neither rejected submit stored one.
		assertEquals(4, BackendServer.state().questions.size());
	}

	@Test
	public void flowerRaisesTheCountThePageShows() {
		MainActivity main = login("13800000001", "123456");
		ConsultantPersonCenterActivity page = openWang(main);
		click(page, R.id.textview_flow);
		waitForToast(page.getString(R.string.send_flow_success_message));
		// The count goes from the 3 the page first showed to 4, and the server's record for user
		// 2001 matches.
		assertEquals("4", text(page, R.id.textview_flow));
		assertEquals("4", user("2001").getString("flower"));

		// The list row still holds the count it was loaded with; the page shows the server's.
		ConsultantPersonCenterActivity again = openWang(main);
		// The fetched count arrives after the page opens, so it is polled rather than asserted at
		// once.
		waitFor("fetched count", () -> "4".equals(text(again, R.id.textview_flow)));
	}

	@Test
	public void consultantInfoShowsTheProfileAndOpensTheIntros() {
		ConsultantPersonCenterActivity page = openWang(launch(MainActivity.class));
		// Tapping the avatar opens the detailed profile.
		click(page, R.id.imageview_avatar);
		ConsultantPersonInfoActivity info = follow(page, ConsultantPersonInfoActivity.class);

		assertEquals("王学长", text(info, R.id.textview_nickname));
		// The identity text is polled because it is filled in after the rest of the profile.
		waitFor("user type", () -> "大学生".equals(text(info, R.id.textview_shenfen)));
		assertEquals("大学生咨询师", text(info, R.id.textview_consultant_type));
		assertEquals("南昌大学", text(info, R.id.textview_school));
		assertEquals("计算机科学与技术", text(info, R.id.textview_project));
		assertEquals("南昌大学大三，乐于分享", text(info, R.id.textview_intro));
		assertEquals("0", text(info, R.id.textview_price));
		assertEquals("wang@campus-qa.example", text(info, R.id.textview_contact));

		click(info, R.id.textview_school);
		// The school link is checked through the intent that was started, by its URL extra.
		Intent college = waitForStart(info, MyBrowserAcitivty.class);
		assertEquals("http://www.campus-portal.example/college/11.html", college.getStringExtra(MyBrowserAcitivty.INTENT_KEY_URL));
		click(info, R.id.textview_project);
		// The major link is followed into the browser activity, so its title can be checked as
		// well as the URL it was given.
		MyBrowserAcitivty major = follow(info, MyBrowserAcitivty.class);
		assertEquals("专业简介", text(major, R.id.textview_title));
		assertEquals("http://www.campus-portal.example/major/21.html",
				major.getIntent().getStringExtra(MyBrowserAcitivty.INTENT_KEY_URL));
	}

	@Test
	public void askerAdoptsEvaluatesAndTipsAnAnswerFromTheConsultantsAnswers() {
		// Logged in as the asker of the answered question, so the adopt and evaluate buttons are
		// offered.
		ConsultantPersonCenterActivity page = openWang(login("13800000002", "123456"));
		click(page, R.id.textview_answers);
		ConsultantAnsweredListActivity answers = follow(page, ConsultantAnsweredListActivity.class);
		assertEquals("TA的回答", text(answers, R.id.textview_title));
		assertTrue(row(answers, R.id.pull_refresh_list, R.id.textview_item_question, "江西考生550分能报哪些学校？").performClick());
		ConsultantAnsweredDetailActivity detail = follow(answers, ConsultantAnsweredDetailActivity.class);

		assertEquals("可以看看南昌大学和江西师范大学。", text(detail, R.id.textview_answer));
		assertEquals("王学长", text(detail, R.id.textview_name_answer));
		assertEquals("小红", text(detail, R.id.textview_name_question));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.textview_adopt).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textview_comment).getVisibility());
		click(detail, R.id.textview_adopt);
		waitForToast("满意并采纳成功！");
		// Once adopted, the adopt button is hidden, and the server marks consult 3004 with
		// is_accept "2".
		assertEquals(View.GONE, detail.findViewById(R.id.textview_adopt).getVisibility());
		assertEquals("2", BackendServer.state().consults.get("3004").getString("is_accept"));

		click(detail, R.id.textview_comment);
		EvaluationAnswerActivity evaluation = follow(detail, EvaluationAnswerActivity.class);
		type(evaluation, R.id.edittext_content, "说得很具体");
		click(evaluation, R.id.textview_submit);
		waitForToast("评价成功！");
		// The stored comment must belong to consult 3004 and carry the typed text.
		assertTrue(BackendServer.state().comments.stream()
				.anyMatch(c -> "3004".equals(c.getString("consult_id")) && "说得很具体".equals(c.getString("content"))));
		// The evaluation's result is handed back so the detail page is in its post-evaluation
		// state before the flower is sent.
		shadowOf(detail).receiveResult(new Intent(detail, EvaluationAnswerActivity.class),
				shadowOf(evaluation).getResultCode(), shadowOf(evaluation).getResultIntent());

		click(detail, R.id.imageview_send_flow);
		waitForToast(detail.getString(R.string.send_flow_success_message));
		// The flower from the answer detail raises the answering consultant's count from 3 to 4.
		assertEquals("4", user("2001").getString("flower"));
	}

	@Test
	public void answerDetailOffersAdoptAndEvaluateOnlyToTheAskerAndFlowersNeedLogin() {
		// Opened as a guest, who did not ask this question, so adopt and evaluate must be hidden.
		ConsultantPersonCenterActivity page = openLi(launch(MainActivity.class));
		click(page, R.id.textview_answers);
		ConsultantAnsweredListActivity answers = follow(page, ConsultantAnsweredListActivity.class);
		assertTrue(row(answers, R.id.pull_refresh_list, R.id.textview_item_question, "计算机专业好就业吗？").performClick());
		ConsultantAnsweredDetailActivity detail = follow(answers, ConsultantAnsweredDetailActivity.class);

		assertEquals("李教授", text(detail, R.id.textview_name_answer));
		assertEquals(View.GONE, detail.findViewById(R.id.textview_adopt).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.textview_comment).getVisibility());
		click(detail, R.id.imageview_send_flow);
		assertTrue(loginDialogShowing());
		// The flower was refused for lack of login, so user 2002's count stays at 12.
		assertEquals("12", user("2002").getString("flower"));
	}

	@Test
	public void evaluationsOfTheConsultantShowWithTheirAverage() {
		ConsultantPersonCenterActivity page = openLi(launch(MainActivity.class));
		click(page, R.id.textview_evaluations);
		MyEvaluationListActivity evaluations = follow(page, MyEvaluationListActivity.class);

		View comment = row(evaluations, R.id.pull_refresh_list, R.id.textview_item_comment, "很有帮助，谢谢！");
		assertEquals("小明", ((TextView) comment.findViewById(R.id.textview_item_name)).getText().toString());
		assertEquals("TA的评价", text(evaluations, R.id.textview_title));
		assertEquals(View.VISIBLE, evaluations.findViewById(R.id.linearlayout_consult).getVisibility());
		// The page shows the average score of the consultant's evaluations as "5.0".
		assertEquals("5.0", text(evaluations, R.id.textview_score_avg));
	}

	@Test
	public void evaluationShowsOnTheAnswerWhenTheAskerComesBack() {
		ConsultantPersonCenterActivity page = openWang(login("13800000002", "123456"));
		click(page, R.id.textview_answers);
		ConsultantAnsweredListActivity answers = follow(page, ConsultantAnsweredListActivity.class);
		assertTrue(row(answers, R.id.pull_refresh_list, R.id.textview_item_question, "江西考生550分能报哪些学校？").performClick());
		ConsultantAnsweredDetailActivity detail = follow(answers, ConsultantAnsweredDetailActivity.class);

		click(detail, R.id.textview_comment);
		// The started intent is kept, so the evaluation can be launched with it and the same
		// intent returned as the request when the result is delivered.
		Intent rate = waitForStart(detail, EvaluationAnswerActivity.class);
		EvaluationAnswerActivity evaluation = launch(EvaluationAnswerActivity.class, rate);
		type(evaluation, R.id.edittext_content, "说得很具体");
		click(evaluation, R.id.textview_submit);
		// The evaluation finishes itself once the server accepts it, so its result code and intent
		// are only read after that.
		waitFor("evaluation sent", evaluation::isFinishing);
		shadowOf(detail).receiveResult(rate, shadowOf(evaluation).getResultCode(), shadowOf(evaluation).getResultIntent());
		waitFor("evaluation shown", () -> "说得很具体".equals(text(detail, R.id.textview_comment_content)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linearlayout_comment).getVisibility());
		// After the result comes back, the comment is shown on the answer and the evaluate button
		// is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.textview_comment).getVisibility());
	}

	@Test
	public void aSecondConsultantsPageLeavesTheFirstItsOwnConsultant() {
		MainActivity main = login("13800000001", "123456");
		ConsultantPersonCenterActivity wang = openWang(main);
		// A second consultant page is opened on top; the rest checks that the first page still
		// acts for its own consultant.
		openLi(main);

		waitFor("good-at labels", () -> gridText(wang).startsWith("志愿填报"));
		assertTrue(((ViewGroup) wang.findViewById(R.id.gridview)).getChildAt(1).performClick());
		type(wang, R.id.edittext_question, "学长，计算机专业课多吗？");
		click(wang, R.id.textview_submit_consultant);
		waitForToast("提交成功，请耐心等待咨询师回答！");
		assertTrue(BackendServer.state().questions.values().stream()
				.anyMatch(q -> "2001".equals(q.getString("to_uid")) && "学长，计算机专业课多吗？".equals(q.getString("cnt"))));
		click(wang, R.id.textview_flow);
		waitForToast(wang.getString(R.string.send_flow_success_message));
		assertEquals("4", user("2001").getString("flower"));

		click(wang, R.id.textview_answers);
		ConsultantAnsweredListActivity answers = follow(wang, ConsultantAnsweredListActivity.class);
		assertTrue(row(answers, R.id.pull_refresh_list, R.id.textview_item_question, "江西考生550分能报哪些学校？").performClick());
		// The first page's answer list must still lead to answers by its own consultant.
		assertEquals("王学长", text(follow(answers, ConsultantAnsweredDetailActivity.class), R.id.textview_name_answer));
	}
}
