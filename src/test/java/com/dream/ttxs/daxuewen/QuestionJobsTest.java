/*
 * Robolectric UI tests for asking reward questions, following up on and rating answers, and
 * adopting them. The tests drive screens through AppTestBase helpers and then read
 * BackendServer.state() to check what the server recorded. When a screen starts another for a
 * result, the test captures the intent with waitForStart and builds the child with launch. Once
 * the child finishes, the test replays its result code through receiveResult, because the caller
 * only reloads its list when that result arrives. Most tests log in by phone number first, and one
 * test logs in twice to see both sides of an exchange.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.dream.ttxs.daxuewen.net.JsonParseToString;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.RewardPickerCustomActivity;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: reward questions, my questions and one question, the Q&A tab, my evaluations. */
public class QuestionJobsTest extends AppTestBase {

	/**
	 * Posts a 20-coin reward question and then finds it in the reward tab, in the server's coin
	 * balance and in My questions.
	 */
	@Test
	public void rewardQuestionIsPostedAndShowsInRewardTabAndMyQuestions() {
		MainActivity main = login("13800000003", "123456");
		click(main, R.id.linearlayout_reward_answer);
		RewardAnswerListActivity list = follow(main, RewardAnswerListActivity.class);
		click(list, R.id.textview_next);
		// Launching the child from the captured intent gives the test a handle on it, so its
		// result can be fed back to the list afterwards.
		Intent askIntent = waitForStart(list, AskQuestionActivity.class);
		AskQuestionActivity ask = launch(AskQuestionActivity.class, askIntent);

		// Submitting the empty form checks the validation order: the title message comes first,
		// and the reward is only checked once the content and consultant type are filled in.
		click(ask, R.id.textview_next);
		waitForToast("请输入标题");
		type(ask, R.id.edittext_content, "读研还是直接工作？");
		click(ask, R.id.textview_consultant_type);
		pick(ask, GoodAtPickerCustomActivity.class, "就业前景");
		assertEquals("就业前景", text(ask, R.id.textview_consultant_type));
		click(ask, R.id.textview_next);
		waitForToast("请选择悬赏");
		click(ask, R.id.textview_reward);
		pick(ask, RewardPickerCustomActivity.class, "20个大学币");
		assertEquals("20个大学币", text(ask, R.id.textview_reward));
		click(ask, R.id.textview_next);
		waitForToast("提交成功，请耐心等待咨询师回答！");
		waitFor("ask screen closes", ask::isFinishing);
		// The finished child does not hand its result back by itself, so the test replays it; that
		// result is what makes the list reload to one row.
		shadowOf(list).receiveResult(askIntent, shadowOf(ask).getResultCode(), null);
		waitFor("current tab reloaded", () -> count(list, R.id.pull_refresh_list_answer) == 1);

		click(list, R.id.imageview_tab_reward);
		// After the tab switch the new question is expected as the first of two rows.
		waitFor("question in the reward tab", () -> count(list, R.id.pull_refresh_list_reward) == 2);
		assertEquals("读研还是直接工作？", text(row(list, R.id.pull_refresh_list_reward, 0), R.id.textview_item_question));
		// The cost shows on the server as user 2001's coin balance.
		assertEquals("80", BackendServer.state().users.get("2001").getString("coin"));

		click(main, R.id.linearlayout_my_question);
		MyQuestionListActivity mine = follow(main, MyQuestionListActivity.class);
		waitFor("my questions", () -> count(mine, R.id.pull_refresh_list) == 1);
		View row = row(mine, R.id.pull_refresh_list, 0);
		assertEquals("读研还是直接工作？", text(row, R.id.textview_item_question));
		assertEquals("就业前景", text(row, R.id.textview_item_type));
	}

	@Test
	public void myQuestionTakesFollowUpFlowerEvaluationAndAdoption() {
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.linearlayout_my_question);
		MyQuestionListActivity list = follow(main, MyQuestionListActivity.class);
		waitFor("my questions", () -> count(list, R.id.pull_refresh_list) == 2);
		// Row 1 is the question whose answer, follow-up, flower, evaluation and adoption are
		// exercised below.
		row(list, R.id.pull_refresh_list, 1).performClick();
		Intent detailIntent = waitForStart(list, MyQuestionDetailActivity.class);
		MyQuestionDetailActivity detail = launch(MyQuestionDetailActivity.class, detailIntent);
		// In this detail list row 0 carries the question and row 1 the answer.
		assertEquals("可以看看南昌大学和江西师范大学。", text(row(detail, R.id.pull_refresh_list, 1), R.id.textview_item_answer));

		click(detail, R.id.textview_add_question);
		Intent addIntent = waitForStart(detail, QuestionAddActivity.class);
		QuestionAddActivity add = launch(QuestionAddActivity.class, addIntent);
		click(add, R.id.textview_submit);
		waitForToast("请输入追问内容");
		type(add, R.id.edittext_content, "去年分数线是多少？");
		click(add, R.id.textview_submit);
		waitFor("follow-up sent", add::isFinishing);
		shadowOf(detail).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		// The follow-up text appears in row 0 while the list keeps two rows, so it joins the
		// question rather than adding a row.
		waitFor("follow-up shown", () -> count(detail, R.id.pull_refresh_list) == 2
				&& "去年分数线是多少？".equals(text(row(detail, R.id.pull_refresh_list, 0), R.id.textview_item_question_add)));
		// Only one follow-up is offered, so the add button is hidden once it is sent.
		assertEquals(View.GONE, detail.findViewById(R.id.textview_add_question).getVisibility());

		row(detail, R.id.pull_refresh_list, 1).findViewById(R.id.imageview_item_send_flow).performClick();
		waitForToast("送花成功");
		// The flower is credited on the server to user 2001.
		assertEquals("4", BackendServer.state().users.get("2001").getString("flower"));

		row(detail, R.id.pull_refresh_list, 1).findViewById(R.id.textview_item_comment).performClick();
		Intent evalIntent = waitForStart(detail, EvaluationAnswerActivity.class);
		EvaluationAnswerActivity eval = launch(EvaluationAnswerActivity.class, evalIntent);
		// An empty evaluation is rejected with the toast checked here, before the rating is set.
		click(eval, R.id.textview_submit);
		waitForToast("请输入回答内容");
		((RatingBar) eval.findViewById(R.id.ratingbar_score)).setRating(4);
		type(eval, R.id.edittext_content, "讲得很清楚");
		click(eval, R.id.textview_submit);
		waitFor("evaluation sent", eval::isFinishing);
		shadowOf(detail).receiveResult(evalIntent, shadowOf(eval).getResultCode(), null);
		waitFor("evaluation shown", () -> count(detail, R.id.pull_refresh_list) == 2
				&& "讲得很清楚".equals(text(row(detail, R.id.pull_refresh_list, 1), R.id.textview_item_comment_content)));

		// Adopting re-renders the answer row without its adopt button, and the row count must stay
		// at two.
		row(detail, R.id.pull_refresh_list, 1).findViewById(R.id.textview_item_adopt).performClick();
		waitFor("adopted", () -> count(detail, R.id.pull_refresh_list) == 2 && row(detail, R.id.pull_refresh_list, 1)
				.findViewById(R.id.textview_item_adopt).getVisibility() == View.GONE);
		// Back press finishes the detail screen, and its result is replayed so My questions
		// reloads and shows the adopted icon on row 1.
		detail.onBackPressed();
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
		waitFor("adopted in my questions", () -> count(list, R.id.pull_refresh_list) == 2
				&& row(list, R.id.pull_refresh_list, 1).findViewById(R.id.imageview_item_adopt).getVisibility() == View.VISIBLE);

		// A second login as 13800000003 shows the receiving side: one evaluation with the average
		// score of that single rating of 4, formatted "4.0", and the consult block visible.
		MainActivity consultant = login("13800000003", "123456");
		click(consultant, R.id.linearlayout_my_evaluation);
		MyEvaluationListActivity received = follow(consultant, MyEvaluationListActivity.class);
		waitFor("consultant's evaluations", () -> count(received, R.id.pull_refresh_list) == 1);
		assertEquals("讲得很清楚", text(row(received, R.id.pull_refresh_list, 0), R.id.textview_item_comment));
		assertEquals("4.0", text(received, R.id.textview_score_avg));
		assertEquals(View.VISIBLE, received.findViewById(R.id.linearlayout_consult).getVisibility());
	}

	@Test
	public void qaTabListsAndQuestionAskForLoginWhenLoggedOutAndTakeTheAskersActions() {
		// Launched without any login, so every action below must stop at the login dialog.
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.textview_question_answer);
		// The Q&A tab runs inside the main screen's LocalActivityManager under the id "three", so
		// it is fetched from there rather than followed as a started activity.
		QuestionAnswerListActivity qa = (QuestionAnswerListActivity) main.getLocalActivityManager().getActivity("three");
		waitFor("answers", () -> count(qa, R.id.pull_refresh_list_answer) == 2);
		assertEquals("计算机专业好就业吗？", text(row(qa, R.id.pull_refresh_list_answer, 1), R.id.textview_item_question));
		click(qa, R.id.textview_tab_question);
		waitFor("questions", () -> count(qa, R.id.pull_refresh_list_question) == 4);
		assertEquals("文科生适合学什么专业？", text(row(qa, R.id.pull_refresh_list_question, 0), R.id.textview_item_question));
		// Back on this tab while logged out opens the login dialog, which is dismissed before
		// going on.
		click(qa, R.id.textview_back);
		closeLoginDialog();

		click(qa, R.id.textview_tab_answer);
		row(qa, R.id.pull_refresh_list_answer, 1).performClick();
		QuestionAnswerDetailListActivity detail = follow(qa, QuestionAnswerDetailListActivity.class);
		waitFor("answer", () -> count(detail, R.id.pull_refresh_list) == 2);
		View answer = row(detail, R.id.pull_refresh_list, 1);
		assertEquals("很有帮助，谢谢！", text(answer, R.id.textview_item_comment_content));
		// A logged-out viewer gets no adopt button on the answer.
		assertEquals(View.GONE, answer.findViewById(R.id.textview_item_adopt).getVisibility());
		answer.findViewById(R.id.imageview_item_send_flow).performClick();
		closeLoginDialog();
		// The flower tap only raises the login dialog: the request log never gets a give_flower
		// call.
		assertFalse(BackendServer.state().requests.contains("/api_consult/give_flower"));

		MainActivity asker = login("13800000002", "123456");
		click(asker, R.id.textview_question_answer);
		QuestionAnswerListActivity mine = (QuestionAnswerListActivity) asker.getLocalActivityManager().getActivity("three");
		click(mine, R.id.textview_tab_question);
		waitFor("questions", () -> count(mine, R.id.pull_refresh_list_question) == 4);
		// Row 2 of the questions tab belongs to the asker, so the follow-up button shows and the
		// asker's actions work.
		row(mine, R.id.pull_refresh_list_question, 2).performClick();
		QuestionAnswerDetailListActivity question = follow(mine, QuestionAnswerDetailListActivity.class);
		waitFor("question", () -> count(question, R.id.pull_refresh_list) == 2);
		assertEquals(View.VISIBLE, question.findViewById(R.id.textview_add_question).getVisibility());
		row(question, R.id.pull_refresh_list, 1).findViewById(R.id.imageview_item_send_flow).performClick();
		waitForToast("送花成功");
		row(question, R.id.pull_refresh_list, 1).findViewById(R.id.textview_item_adopt).performClick();
		waitFor("adopted", () -> count(question, R.id.pull_refresh_list) == 2 && row(question, R.id.pull_refresh_list, 1)
				.findViewById(R.id.textview_item_adopt).getVisibility() == View.GONE);
		// Adoption is recorded on consult 3004 as is_accept "2".
		assertEquals("2", BackendServer.state().consults.get("3004").getString("is_accept"));
	}

	@Test
	public void myEvaluationsShowSentCommentsAndOpenTheAnswerWithItsActions() {
		// 13800000001 sees the comments they sent: the title reads "我的评价" and the consult block
		// stays hidden, unlike the consultant's view in the second test.
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.linearlayout_my_evaluation);
		MyEvaluationListActivity list = follow(main, MyEvaluationListActivity.class);
		waitFor("sent comments", () -> count(list, R.id.pull_refresh_list) == 1);
		assertEquals("我的评价", text(list, R.id.textview_title));
		assertEquals(View.GONE, list.findViewById(R.id.linearlayout_consult).getVisibility());
		View row = row(list, R.id.pull_refresh_list, 0);
		assertEquals("很有帮助，谢谢！", text(row, R.id.textview_item_comment));
		row.performClick();

		MyEvaluationDetailActivity detail = follow(list, MyEvaluationDetailActivity.class);
		waitFor("the answer", () -> count(detail, R.id.pull_refresh_list) == 2);
		assertEquals("计算机专业好就业吗？", text(row(detail, R.id.pull_refresh_list, 0), R.id.textview_item_question));
		View answer = row(detail, R.id.pull_refresh_list, 1);
		assertEquals("很有帮助，谢谢！", text(answer, R.id.textview_item_comment_content));
		// The answer has already been evaluated, so its comment button is hidden, but adoption is
		// still offered.
		assertEquals(View.GONE, answer.findViewById(R.id.textview_item_comment).getVisibility());
		answer.findViewById(R.id.textview_item_adopt).performClick();
		waitFor("adopted", () -> count(detail, R.id.pull_refresh_list) == 2 && row(detail, R.id.pull_refresh_list, 1)
				.findViewById(R.id.textview_item_adopt).getVisibility() == View.GONE);
		assertEquals("2", BackendServer.state().consults.get("3002").getString("is_accept"));
	}

	/**
	 * Treats the newest dialog as the login dialog only if it is showing and has an ok view. The
	 * test then taps cancel and expects the dialog to close, and fails if no such dialog is up.
	 */
	private static void closeLoginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("login dialog", dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textview_ok) != null);
		dialog.findViewById(R.id.textview_cancle).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Both picker results are injected as "label|id" extras, which skips the picker screens. Two
	 * quick taps on submit must post just once, which the question count of 5 and the coin balance
	 * of "180" confirm.
	 */
	@Test
	public void secondTapOnSubmitPostsTheRewardQuestionOnce() {
		login("13800000001", "123456");
		AskQuestionActivity ask = launch(AskQuestionActivity.class);
		type(ask, R.id.edittext_content, "读研还是直接工作？");
		click(ask, R.id.textview_consultant_type);
		shadowOf(ask).receiveResult(waitForStart(ask, GoodAtPickerCustomActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(GoodAtPickerCustomActivity.INTENT_KEY_EXTRA, "就业前景|4"));
		click(ask, R.id.textview_reward);
		shadowOf(ask).receiveResult(waitForStart(ask, RewardPickerCustomActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(RewardPickerCustomActivity.INTENT_KEY_EXTRA, "20个大学币|20"));
		click(ask, R.id.textview_next);
		click(ask, R.id.textview_next);
		waitFor("ask screen closes", ask::isFinishing);
		// Waiting for the progress dialog to close means no submit request is still in flight when
		// the server state is read.
		waitFor("progress dismissed", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, BackendServer.state().questions.size());
		assertEquals("180", user("1001").getString("coin"));
	}

	@Test
	public void followUpWithoutAReplyTellsTheUserItFailed() throws InterruptedException {
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.linearlayout_my_question);
		MyQuestionListActivity list = follow(main, MyQuestionListActivity.class);
		waitFor("my questions", () -> count(list, R.id.pull_refresh_list) == 2);
		row(list, R.id.pull_refresh_list, 1).performClick();
		MyQuestionDetailActivity detail = follow(list, MyQuestionDetailActivity.class);
		waitFor("the answer", () -> count(detail, R.id.pull_refresh_list) == 2);
		click(detail, R.id.textview_add_question);
		QuestionAddActivity add = follow(detail, QuestionAddActivity.class);
		type(add, R.id.edittext_content, "去年分数线是多少？");
		// The server holds the request past the read timeout, so the screen gets no reply.
		int timeout = JsonParseToString.timeoutSocket;
		// The 1000 ms sleep runs under the lock on the backend state and is five times this 200 ms
		// read timeout.
		JsonParseToString.timeoutSocket = 200;
		try {
			synchronized (BackendServer.state()) {
				click(add, R.id.textview_submit);
				Thread.sleep(1000);
			}
		} finally {
			// The static timeout is restored in finally so later tests get the normal value even
			// when this one fails.
			JsonParseToString.timeoutSocket = timeout;
		}
		waitForToast(add.getString(R.string.error_unknow));
		// After the failure toast the follow-up screen stays open, so the typed text is not lost.
		assertFalse(add.isFinishing());
	}
}
