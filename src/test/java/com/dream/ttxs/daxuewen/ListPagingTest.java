/*
 * Checks that list screens load ten rows first, add the eleventh on pull-up, and show no row twice
 * when a pull-down or a tab switch happens while a load is still running. Each test first seeds
 * the backend through WrapperInterFace calls (asking, answering, commenting), checking each reply
 * with ok, and then walks the app to the screen under test. Two seeded accounts, NANDA1 and
 * NANDA2, are used so that counts depend only on what these tests add plus the fixed data file.
 */
package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** Each list screen shows a first page of ten and adds the eleventh on pull-up. */
public class ListPagingTest extends AppTestBase {

	// 南大学长1 and 南大学长2, whom no other test looks at.
	private static final String NANDA1 = "2011", NANDA2 = "2012";

	@Test
	public void myQuestionsPageOnPullUp() throws Exception {
		// Eleven questions from NANDA1 to NANDA2 fill the asker's list to one more than a page.
		ask(NANDA1, NANDA2, 11);
		MainActivity main = login("13800000011", "123456");
		click(main, R.id.linearlayout_my_question);
		pagesOnPullUp(follow(main, MyQuestionListActivity.class), R.id.pull_refresh_list, R.id.textview_item_question);
	}

	@Test
	public void myAnswersPageOnPullUp() throws Exception {
		// Each of the eleven questions is answered by NANDA2, so NANDA2's answer list has eleven
		// rows.
		answer(NANDA2, ask(NANDA1, NANDA2, 11));
		MainActivity main = login("13800000012", "123456");
		click(main, R.id.linearlayout_my_answer);
		pagesOnPullUp(follow(main, MyAnswerListActivity.class), R.id.pull_refresh_list, R.id.textview_item_question);
	}

	@Test
	public void unansweredQuestionsPageOnPullUp() throws Exception {
		ask(NANDA1, NANDA2, 11);
		// Logged in as NANDA2, who was asked the eleven unanswered questions.
		MainActivity main = login("13800000012", "123456");
		click(main, R.id.linearlayout_unanswer_question);
		pagesOnPullUp(follow(main, UnAnswerQuestionListActivity.class), R.id.pull_refresh_list, R.id.textview_item_question);
	}

	@Test
	public void receivedEvaluationsPageOnPullUp() throws Exception {
		int i = 0;
		for (String consultId : answer(NANDA2, ask(NANDA1, NANDA2, 11))) {
			// The pre-increment gives each comment a distinct text, 评价1 to 评价11, so pagesOnPullUp
			// can tell the rows apart.
			ok(WrapperInterFace.giveComment(NANDA1, consultId, "5", "评价" + ++i));
		}
		MainActivity main = login("13800000012", "123456");
		click(main, R.id.linearlayout_my_evaluation);
		pagesOnPullUp(follow(main, MyEvaluationListActivity.class), R.id.pull_refresh_list, R.id.textview_item_comment);
	}

	@Test
	public void consultantsAnswersPageOnPullUp() throws Exception {
		// The roles are swapped here: NANDA1 is the consultant who answers, so that account's page
		// is opened.
		answer(NANDA1, ask(NANDA2, NANDA1, 11));
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.textview_consultant);
		PullToRefreshListView consultants = main.getLocalActivityManager().getActivity("two")
				.findViewById(R.id.pull_refresh_list_university);
		waitFor("consultants", () -> rows(consultants) == 10);
		// The second row of the consultant list has to be NANDA1's consultant for the page opened
		// below to be the right one.
		assertEquals("南大学长1", text(row(consultants, 1), R.id.textview_item_name));
		assertTrue(row(consultants, 1).performClick());
		ConsultantPersonCenterActivity page = follow(main, ConsultantPersonCenterActivity.class);
		click(page, R.id.textview_answers);
		pagesOnPullUp(follow(page, ConsultantAnsweredListActivity.class), R.id.pull_refresh_list, R.id.textview_item_question);
	}

	@Test
	public void rewardTabPagesOnPullUp() throws Exception {
		// With the data file's open reward question, eleven.
		for (int i = 1; i <= 10; i++) {
			// Ten reward questions from NANDA1, with no target consultant.
			ok(WrapperInterFace.askQuestion("4", NANDA1, "", "1", "1", "悬赏问题" + i));
		}
		MainActivity main = login("13800000011", "123456");
		click(main, R.id.linearlayout_reward_answer);
		RewardAnswerListActivity list = follow(main, RewardAnswerListActivity.class);
		click(list, R.id.imageview_tab_reward);
		pagesOnPullUp(list, R.id.pull_refresh_list_reward, R.id.textview_item_question);
	}

	@Test
	public void qaTabQuestionsPageOnPullUp() throws Exception {
		// With the data file's four questions, eleven.
		ask(NANDA1, NANDA2, 7);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.textview_question_answer);
		Activity qa = main.getLocalActivityManager().getActivity("three");
		click(qa, R.id.textview_tab_question);
		pagesOnPullUp(qa, R.id.pull_refresh_list_question, R.id.textview_item_question);
	}

	/** Sees the first page of ten rows, pulls up and sees eleven, each shown once. */
	private static void pagesOnPullUp(Activity screen, int listId, int textId) {
		PullToRefreshListView list = screen.findViewById(listId);
		// Exactly ten rows must be present before pulling up, proving the first load stopped at
		// one page.
		waitFor("first page of " + screen.getClass().getSimpleName(), () -> rows(list) == 10);
		pullUp(list);
		waitFor("second page of " + screen.getClass().getSimpleName(), () -> rows(list) == 11);
		Set<String> shown = new HashSet<>();
		// The seeded texts are all different, so a row shown twice would leave fewer than 11
		// distinct texts in the set.
		for (int i = 0; i < 11; i++) {
			shown.add(text(row(list, i), textId));
		}
		assertEquals(11, shown.size());
	}

	/** Questions from the asker to the consultant, as a consultant's page sends them; returns their ids. */
	private static List<String> ask(String askerId, String consultantId, int count) throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			ok(WrapperInterFace.askQuestion("1", askerId, consultantId, "", "1", "问题" + i));
			// The id read right after each call is taken as the question just created.
			ids.add(newest(BackendServer.state().questions));
		}
		return ids;
	}

	/** The consultant answers each question; returns the answers' ids. */
	private static List<String> answer(String consultantId, List<String> questionIds) throws Exception {
		List<String> ids = new ArrayList<>();
		for (String questionId : questionIds) {
			ok(WrapperInterFace.answerNormalQuestion(consultantId, questionId, "回答" + questionId));
			ids.add(newest(BackendServer.state().consults));
		}
		return ids;
	}

	/**
	 * The reply text is the assertion message, so a failed call shows what the server sent back.
	 */
	private static void ok(String reply) {
		assertTrue(reply, reply.contains("\"app_return_flag\":\"success\""));
	}

	/**
	 * Returns the last key the map's iteration yields, or null for an empty map; it is the newest
	 * id only when the map iterates in insertion order.
	 */
	private static String newest(Map<String, ?> byId) {
		String id = null;
		for (String key : byId.keySet()) {
			id = key;
		}
		return id;
	}

	@Test
	public void myQuestionsPulledDownWhileLoadingShowOnce() throws Exception {
		ask(NANDA1, NANDA2, 2);
		MainActivity main = login("13800000011", "123456");
		// Two questions were seeded, so the list must end with exactly 2 rows.
		pullDownWhileLoading("/api_u/my_question", R.id.pull_refresh_list, 2,
				() -> openRow(main, R.id.linearlayout_my_question, MyQuestionListActivity.class));
	}

	@Test
	public void myAnswersWaitingQuestionsAndEvaluationsPulledDownWhileLoadingShowOnce() throws Exception {
		List<String> questions = ask(NANDA1, NANDA2, 3);
		int i = 0;
		for (String consultId : answer(NANDA2, questions.subList(0, 2))) {
			ok(WrapperInterFace.giveComment(NANDA1, consultId, "5", "评价" + ++i));
		}
		MainActivity main = login("13800000012", "123456");
		// Three questions were asked and the first two answered and evaluated, so the answer list
		// expects 2 rows, the unanswered list 1 and the evaluation list 2.
		pullDownWhileLoading("/api_u/my_answer", R.id.pull_refresh_list, 2,
				() -> openRow(main, R.id.linearlayout_my_answer, MyAnswerListActivity.class));
		pullDownWhileLoading("/api_u/no_answer_question", R.id.pull_refresh_list, 1,
				() -> openRow(main, R.id.linearlayout_unanswer_question, UnAnswerQuestionListActivity.class));
		pullDownWhileLoading("/api_u/my_get_comment", R.id.pull_refresh_list, 2,
				() -> openRow(main, R.id.linearlayout_my_evaluation, MyEvaluationListActivity.class));
	}

	@Test
	public void consultantsAnswersPulledDownWhileLoadingShowOnce() throws Exception {
		// NANDA1 answered two questions, so that consultant's answer list must show 2 rows.
		answer(NANDA1, ask(NANDA2, NANDA1, 2));
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.textview_consultant);
		PullToRefreshListView consultants = main.getLocalActivityManager().getActivity("two")
				.findViewById(R.id.pull_refresh_list_university);
		waitFor("consultants", () -> rows(consultants) == 10);
		assertTrue(row(consultants, 1).performClick());
		ConsultantPersonCenterActivity page = follow(main, ConsultantPersonCenterActivity.class);
		pullDownWhileLoading("/api_consult/get_answer_by_user_id", R.id.pull_refresh_list, 2,
				() -> openRow(page, R.id.textview_answers, ConsultantAnsweredListActivity.class));
	}

	@Test
	public void rewardListsPulledDownOrSwitchedWhileLoadingKeepTheirOwnRows() throws Exception {
		MainActivity main = login("13800000011", "123456");
		// The data file has one open quick question and one open reward question.
		pullDownWhileLoading("/api_u/question_type", R.id.pull_refresh_list_answer, 1,
				() -> openRow(main, R.id.linearlayout_reward_answer, RewardAnswerListActivity.class));

		RewardAnswerListActivity list;
		// The quick tab's request is counted before the reward tab is chosen and the reward tab's
		// after, both while this thread holds the monitor of the server state.
		synchronized (BackendServer.state()) {
			int before = requests("/api_u/question_type");
			list = openRow(main, R.id.linearlayout_reward_answer, RewardAnswerListActivity.class);
			waitFor("quick tab's load", () -> requests("/api_u/question_type") == before + 1);
			click(list, R.id.imageview_tab_reward);
			waitFor("reward tab's load", () -> requests("/api_u/question_type") == before + 2);
		}
		PullToRefreshListView quick = list.findViewById(R.id.pull_refresh_list_answer);
		PullToRefreshListView reward = list.findViewById(R.id.pull_refresh_list_reward);
		// Both lists are allowed to fill, then each must hold exactly its own one row, none from
		// the other tab's load.
		settle(() -> rows(quick) + rows(reward) >= 2);
		assertEquals(1, rows(quick));
		assertEquals(1, rows(reward));
		assertEquals("文科生适合学什么专业？", text(row(quick, 0), R.id.textview_item_question));
	}

	/**
	 * Clicks the view that opens a screen and returns the activity it started.
	 */
	private static <T extends Activity> T openRow(Activity from, int rowId, Class<T> type) {
		click(from, rowId);
		return follow(from, type);
	}
}
