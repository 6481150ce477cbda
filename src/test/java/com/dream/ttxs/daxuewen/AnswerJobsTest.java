/*
 * Robolectric tests of the consultant's answering screens and the asker's follow-up, run against
 * the backend replacement reset before each test. A test logs in through LoginActivity, opens a
 * row of MainActivity's menu, waits for a pull-to-refresh list to load, and acts on rows built
 * from the list adapter. Screens opened for a result are launched by hand from the awaited intent,
 * and their result is passed back with receiveResult, which makes the opening screen reload. The
 * checks read both the shown rows and the server's consults, questions, users and comments maps.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.RewardPickerCustomActivity;

import backend.BackendServer;
import backend.Store;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** A consultant's unanswered questions, the reward and quick lists, and my answers. */
public class AnswerJobsTest extends AppTestBase {

	/** Waits until the list shows the given number of rows after its load. */
	private static void waitForRows(Activity activity, int listId, int count) {
		// count gives -1 while the list has no adapter, so waiting for zero rows passes only once
		// a reload has set its adapter with no entries.
		waitFor(count + " rows in " + activity.getClass().getSimpleName(), () -> count(activity, listId) == count);
	}

	private static Activity openMenuRow(MainActivity main, int rowId, Class<? extends Activity> type) {
		// The menu row must be visible for the logged-in account; the assertion fails before a
		// click on a hidden row could pass unnoticed.
		assertEquals(View.VISIBLE, main.findViewById(rowId).getVisibility());
		click(main, rowId);
		return follow(main, type);
	}

	/** Waits for the screen to finish and returns its result code. */
	private static int resultOf(Activity activity) {
		// The result code is read only after the screen finishes, because it is set before finish
		// is called.
		waitFor(activity.getClass().getSimpleName() + " finished", activity::isFinishing);
		return shadowOf(activity).getResultCode();
	}

	private static long consultsBy(String userId, String questionId) {
		// Counts the server's consult records that belong to both the given user and the given
		// question.
		return BackendServer.state().consults.values().stream()
				.filter(c -> userId.equals(c.getString("user_id")) && questionId.equals(c.getString("question_id"))).count();
	}

	@Test
	public void consultantAnswersWaitingQuestionAndAskerSeesTheAnswer() {
		MainActivity main = login("13800000005", "123456");
		Activity list = openMenuRow(main, R.id.linearlayout_unanswer_question, UnAnswerQuestionListActivity.class);
		waitForRows(list, R.id.pull_refresh_list, 1);
		// row builds a fresh view through the adapter at the position, so its click listeners are
		// set as the adapter sets them.
		View question = row(list, R.id.pull_refresh_list, 0);
		assertEquals("高三如何提高数学成绩？", text(question, R.id.textview_item_question));

		question.findViewById(R.id.textview_item_answer_now).performClick();
		Intent answerIntent = waitForStart(list, AnswerQuestionForAskMeActivity.class);
		// Launching the answer screen by hand keeps its intent, which is later used to send the
		// result back to the list.
		AnswerQuestionForAskMeActivity answer = launch(AnswerQuestionForAskMeActivity.class, answerIntent);
		click(answer, R.id.textview_submit);
		waitForToast("请输入回答内容");
		type(answer, R.id.edittext_content, "每天练一套真题，错题要整理。");
		click(answer, R.id.textview_submit);
		assertEquals(Activity.RESULT_OK, resultOf(answer));
		waitForToast("回答成功！");
		// Exactly one consult exists for the answering account on this question after the submit.
		assertEquals(1, consultsBy("2003", "3005"));

		// Passing RESULT_OK back makes the list reload, and the answered question is no longer
		// among the waiting ones.
		shadowOf(list).receiveResult(answerIntent, Activity.RESULT_OK, null);
		waitForRows(list, R.id.pull_refresh_list, 0);

		MainActivity asker = login("13800000001", "123456");
		Activity questions = openMenuRow(asker, R.id.linearlayout_my_question, MyQuestionListActivity.class);
		waitForRows(questions, R.id.pull_refresh_list, 2);
		row(questions, R.id.pull_refresh_list, 0).performClick();
		Activity detail = follow(questions, MyQuestionDetailActivity.class);
		// The detail list shows the question as row 0 and the answer as row 1.
		waitForRows(detail, R.id.pull_refresh_list, 2);
		View reply = row(detail, R.id.pull_refresh_list, 1);
		assertEquals("张老师", text(reply, R.id.textview_item_name));
		assertEquals("每天练一套真题，错题要整理。", text(reply, R.id.textview_item_answer));
	}

	@Test
	public void quickQuestionTakesOneAnswerAndLeavesTheQuickTab() {
		MainActivity main = login("13800000004", "123456");
		Activity list = openMenuRow(main, R.id.linearlayout_reward_answer, RewardAnswerListActivity.class);
		waitForRows(list, R.id.pull_refresh_list_answer, 1);
		View question = row(list, R.id.pull_refresh_list_answer, 0);
		assertEquals("文科生适合学什么专业？", text(question, R.id.textview_item_question));

		question.performClick();
		Intent detailIntent = waitForStart(list, RewardAnswerDetailListActivity.class);
		RewardAnswerDetailListActivity detail = launch(RewardAnswerDetailListActivity.class, detailIntent);
		waitForRows(detail, R.id.pull_refresh_list, 1);
		click(detail, R.id.textview_answer_question);
		waitForToast("请输入回答内容");
		type(detail, R.id.edittext_answer_question, "可以考虑汉语言文学或新闻学。");
		click(detail, R.id.textview_answer_question);
		waitForToast("回答成功！");
		waitForRows(detail, R.id.pull_refresh_list, 2);
		assertEquals("可以考虑汉语言文学或新闻学。", text(row(detail, R.id.pull_refresh_list, 1), R.id.textview_item_answer));
		// Answering a quick question calls the gotit_question path on the server.
		assertTrue(BackendServer.state().requests.contains("/api_consult/gotit_question"));
		type(detail, R.id.edittext_answer_question, "再补充一句。");
		click(detail, R.id.textview_answer_question);
		// A second answer to the same quick question is refused with a toast, and the consult
		// count stays at one.
		waitForToast("该问题已不能回答");
		assertEquals(1, consultsBy("2002", "3006"));

		click(detail, R.id.textview_back);
		// The detail's own result code is passed back, and the list's reload then leaves the quick
		// tab empty.
		shadowOf(list).receiveResult(detailIntent, resultOf(detail), null);
		waitForRows(list, R.id.pull_refresh_list_answer, 0);
	}

	@Test
	public void rewardQuestionIsAnsweredGivenFlowerThenAdoptedAndRatedByItsAsker() {
		// 王学长 posts a reward question from the list's post button.
		MainActivity main = login("13800000003", "123456");
		Activity list = openMenuRow(main, R.id.linearlayout_reward_answer, RewardAnswerListActivity.class);
		click(list, R.id.textview_next);
		Intent askIntent = waitForStart(list, AskQuestionActivity.class);
		AskQuestionActivity ask = launch(AskQuestionActivity.class, askIntent);
		type(ask, R.id.edittext_content, "保研和考研怎么选？");
		click(ask, R.id.textview_consultant_type);
		// The picker's wheels are never shown; its result is handed back at once with the extra
		// string it would return.
		shadowOf(ask).receiveResult(waitForStart(ask, GoodAtPickerCustomActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(GoodAtPickerCustomActivity.INTENT_KEY_EXTRA, "专业选择|3"));
		click(ask, R.id.textview_reward);
		shadowOf(ask).receiveResult(waitForStart(ask, RewardPickerCustomActivity.class), Activity.RESULT_OK,
				new Intent().putExtra(RewardPickerCustomActivity.INTENT_KEY_EXTRA, "10上大学币|10"));
		click(ask, R.id.textview_next);
		assertEquals(Activity.RESULT_OK, resultOf(ask));
		String questionId = BackendServer.state().questions.values().stream()
				.filter(q -> "保研和考研怎么选？".equals(q.getString("cnt"))).findFirst().get().getString("id");

		// 李教授 answers it in the reward tab and sends the other answerer a flower.
		MainActivity consultant = login("13800000004", "123456");
		list = openMenuRow(consultant, R.id.linearlayout_reward_answer, RewardAnswerListActivity.class);
		waitForRows(list, R.id.pull_refresh_list_answer, 1);
		click(list, R.id.imageview_tab_reward);
		// The reward tab has its own list, which loads after the tab is tapped and holds two rows.
		waitForRows(list, R.id.pull_refresh_list_reward, 2);
		row(list, R.id.pull_refresh_list_reward, 0).performClick();
		RewardAnswerDetailListActivity detail = follow(list, RewardAnswerDetailListActivity.class);
		waitForRows(detail, R.id.pull_refresh_list, 1);
		type(detail, R.id.edittext_answer_question, "想做科研就保研，想换方向就考研。");
		click(detail, R.id.textview_answer_question);
		waitForToast("回答成功！");
		waitForRows(detail, R.id.pull_refresh_list, 2);
		assertTrue(BackendServer.state().requests.contains("/api_consult/answer_question"));
		// The answer is stored as one consult by the answering account for the new question.
		assertEquals(1, consultsBy("2002", questionId));

		// The second reward row is another question with an answer from a different user, whose
		// row offers the flower button.
		row(list, R.id.pull_refresh_list_reward, 1).performClick();
		RewardAnswerDetailListActivity other = follow(list, RewardAnswerDetailListActivity.class);
		waitForRows(other, R.id.pull_refresh_list, 2);
		View answerRow = row(other, R.id.pull_refresh_list, 1);
		assertEquals("王学长", text(answerRow, R.id.textview_item_name));
		answerRow.findViewById(R.id.imageview_item_send_flow).performClick();
		waitForToast(other.getString(R.string.send_flow_success_message));
		// The flower count stored for that answerer after the send.
		assertEquals("4", BackendServer.state().users.get("2001").getString("flower"));

		// 王学长 opens his question, adopts the answer and rates it.
		MainActivity asker = login("13800000003", "123456");
		list = openMenuRow(asker, R.id.linearlayout_reward_answer, RewardAnswerListActivity.class);
		waitForRows(list, R.id.pull_refresh_list_answer, 1);
		click(list, R.id.imageview_tab_reward);
		waitForRows(list, R.id.pull_refresh_list_reward, 2);
		row(list, R.id.pull_refresh_list_reward, 0).performClick();
		RewardAnswerDetailListActivity own = follow(list, RewardAnswerDetailListActivity.class);
		// The asker's own question hides the answer button, since one cannot answer one's own
		// question.
		assertEquals(View.GONE, own.findViewById(R.id.textview_answer_question).getVisibility());
		waitForRows(own, R.id.pull_refresh_list, 2);
		answerRow = row(own, R.id.pull_refresh_list, 1);
		assertEquals(View.VISIBLE, answerRow.findViewById(R.id.textview_item_adopt).getVisibility());
		answerRow.findViewById(R.id.textview_item_adopt).performClick();
		Store state = BackendServer.state();
		// An adopted answer's consult has is_accept set to "2".
		waitFor("answer adopted", () -> state.consults.values().stream()
				.anyMatch(c -> questionId.equals(c.getString("question_id")) && "2".equals(c.getString("is_accept"))));
		// The answerer's coin count as the server stores it after the adoption.
		assertEquals("110", state.users.get("2002").getString("coin"));
		// After adopting, the list reloads with two rows again and the adopt button of the answer
		// row is hidden.
		waitFor("adoption shown", () -> count(own, R.id.pull_refresh_list) == 2 && row(own, R.id.pull_refresh_list, 1).findViewById(R.id.textview_item_adopt).getVisibility() == View.GONE);
		answerRow = row(own, R.id.pull_refresh_list, 1);

		answerRow.findViewById(R.id.textview_item_comment).performClick();
		Intent rateIntent = waitForStart(own, EvaluationAnswerActivity.class);
		EvaluationAnswerActivity rate = launch(EvaluationAnswerActivity.class, rateIntent);
		type(rate, R.id.edittext_content, "说得很清楚");
		click(rate, R.id.textview_submit);
		assertEquals(Activity.RESULT_OK, resultOf(rate));
		// RESULT_OK from the rating screen makes the detail reload, and the new comment appears
		// under the answer.
		shadowOf(own).receiveResult(rateIntent, Activity.RESULT_OK, null);
		waitForRows(own, R.id.pull_refresh_list, 2);
		waitFor("comment shown", () -> text(row(own, R.id.pull_refresh_list, 1), R.id.textview_item_comment_content).equals("说得很清楚"));
		// The newest comment is the last in the server's list and must be addressed to the
		// answerer.
		JSONObject comment = state.comments.get(state.comments.size() - 1);
		assertEquals("2002", comment.getString("to_uid"));
	}

	@Test
	public void consultantOpensOwnAnswerAndItReloadsAfterAnsweringAgain() {
		MainActivity main = login("13800000004", "123456");
		Activity list = openMenuRow(main, R.id.linearlayout_my_answer, MyAnswerListActivity.class);
		waitForRows(list, R.id.pull_refresh_list, 1);
		View mine = row(list, R.id.pull_refresh_list, 0);
		assertEquals("计算机专业好就业吗？", text(mine, R.id.textview_item_question));

		mine.performClick();
		MyAnswerDetailActivity detail = follow(list, MyAnswerDetailActivity.class);
		waitForRows(detail, R.id.pull_refresh_list, 2);
		// Row 1 of the detail carries the rating already stored for this answer.
		assertEquals("很有帮助，谢谢！", text(row(detail, R.id.pull_refresh_list, 1), R.id.textview_item_comment_content));

		click(detail, R.id.textview_answer);
		Intent answerIntent = waitForStart(detail, AnswerQuestionActivity.class);
		AnswerQuestionActivity answer = launch(AnswerQuestionActivity.class, answerIntent);
		type(answer, R.id.edittext_content, "补充：多参加实习。");
		click(answer, R.id.textview_submit);
		assertEquals(Activity.RESULT_OK, resultOf(answer));
		shadowOf(detail).receiveResult(answerIntent, Activity.RESULT_OK, null);
		// The reload after RESULT_OK adds the new answer as a third row.
		waitForRows(detail, R.id.pull_refresh_list, 3);
		assertEquals("补充：多参加实习。", text(row(detail, R.id.pull_refresh_list, 2), R.id.textview_item_answer));
	}

	@Test
	public void askerAdoptsFromMyAnswersAndTheAdoptionShows() {
		// 李教授 asked question 3001 of himself and answered it.
		BackendServer.state().questions.get("3001").put("user_id", "2002");
		MainActivity main = login("13800000004", "123456");
		Activity list = openMenuRow(main, R.id.linearlayout_my_answer, MyAnswerListActivity.class);
		waitForRows(list, R.id.pull_refresh_list, 1);
		row(list, R.id.pull_refresh_list, 0).performClick();
		MyAnswerDetailActivity detail = follow(list, MyAnswerDetailActivity.class);
		waitForRows(detail, R.id.pull_refresh_list, 2);
		View adopt = row(detail, R.id.pull_refresh_list, 1).findViewById(R.id.textview_item_adopt);
		assertEquals(View.VISIBLE, adopt.getVisibility());
		adopt.performClick();
		waitFor("adoption shown", () -> count(detail, R.id.pull_refresh_list) == 2 && row(detail, R.id.pull_refresh_list, 1)
				.findViewById(R.id.textview_item_adopt).getVisibility() == View.GONE);
		// The adoption is stored on consult 3002 with is_accept "2".
		assertEquals("2", BackendServer.state().consults.get("3002").getString("is_accept"));
	}

	@Test
	public void myAnswerWithoutAnAnswerListStillShowsItsQuestion() {
		MainActivity main = login("13800000004", "123456");
		Activity list = openMenuRow(main, R.id.linearlayout_my_answer, MyAnswerListActivity.class);
		waitForRows(list, R.id.pull_refresh_list, 1);
		row(list, R.id.pull_refresh_list, 0).performClick();
		Intent intent = waitForStart(list, MyAnswerDetailActivity.class);
		// The list reply may carry "answer_user": null.
		Answer answer = (Answer) intent.getSerializableExtra(MyAnswerDetailActivity.INTENT_KEY_ANSWER);
		// The answer is taken out of the intent, changed and put back, so the detail receives an
		// Answer with no answer_user.
		answer.setAnswer_user(null);
		MyAnswerDetailActivity detail = launch(MyAnswerDetailActivity.class, intent.putExtra(MyAnswerDetailActivity.INTENT_KEY_ANSWER, answer));
		// With no answer list the detail still shows one row: the question.
		waitForRows(detail, R.id.pull_refresh_list, 1);
		assertEquals("计算机专业好就业吗？", text(row(detail, R.id.pull_refresh_list, 0), R.id.textview_item_question));
	}
}
