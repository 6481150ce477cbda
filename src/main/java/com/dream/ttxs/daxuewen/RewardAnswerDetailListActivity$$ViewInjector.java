/*
 * Binds the five views of RewardAnswerDetailListActivity by resource id: inject finds each one in
 * source through the finder and casts it into the matching field, and reset nulls the same five
 * fields so the activity drops its view references.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RewardAnswerDetailListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final RewardAnswerDetailListActivity target, Object source) {
        View view;
        // The last argument is the text the finder uses when it reports a required view that is
        // absent.
        view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
        target.tvTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.textview_answer_question, "field 'tvAnswerQuestion'");
        target.tvAnswerQuestion = (TextView) view;
        view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
        target.mPullRefreshListView = (PullToRefreshListView) view;
        view = finder.findRequiredView(source, R.id.edittext_answer_question, "field 'etAnswerQuestion'");
        target.etAnswerQuestion = (EditText) view;
        view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
        target.tvBack = (TextView) view;
    }

    public static void reset(RewardAnswerDetailListActivity target) {
        target.tvTitle = null;
        target.tvAnswerQuestion = null;
        target.mPullRefreshListView = null;
        target.etAnswerQuestion = null;
        target.tvBack = null;
    }
}
