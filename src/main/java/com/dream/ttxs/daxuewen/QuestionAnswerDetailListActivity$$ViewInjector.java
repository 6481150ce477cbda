/*
 * Binds the five view fields of QuestionAnswerDetailListActivity from a layout source by resource
 * id, casting each found view to the field's type, and reset clears them again. inject has to run
 * before the activity touches those fields, and findRequiredView gets a field description that
 * ButterKnife uses in its error when a required view is not found.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class QuestionAnswerDetailListActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final QuestionAnswerDetailListActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.textview_add_question, "field 'tvAddQuestion'");
		target.tvAddQuestion = (TextView) view;
		view = finder.findRequiredView(source, R.id.textview_answer, "field 'tvAnswer'");
		target.tvAnswer = (TextView) view;
		view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
		target.tvTitle = (TextView) view;
		view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
		target.mPullRefreshListView = (PullToRefreshListView) view;
		view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
		target.tvBack = (TextView) view;
	}

	/**
	 * Nulls every injected field so the activity stops holding references to the views once they
	 * are released.
	 */
	public static void reset(QuestionAnswerDetailListActivity target) {
		target.tvAddQuestion = null;
		target.tvAnswer = null;
		target.tvTitle = null;
		target.mPullRefreshListView = null;
		target.tvBack = null;
	}
}
