/*
 * Binds the six annotated view fields of MyEvaluationListActivity by looking up each ID in a
 * source and casting the result, and clears them again. inject must run after the layout is set,
 * because every lookup is required; reset undoes it.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyEvaluationListActivity$$ViewInjector {
    /**
     * Each findRequiredView call fails when its ID is absent from source, and the quoted field
     * name appears in the error; the cast that follows fails if the view is of another type.
     */
    public static void inject(ButterKnife.Finder finder, final MyEvaluationListActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
        target.tvBack = (TextView) view;
        view = finder.findRequiredView(source, R.id.linearlayout_consult, "field 'llConsult'");
        target.llConsult = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
        target.tvTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
        target.mPullRefreshListView = (PullToRefreshListView) view;
        view = finder.findRequiredView(source, R.id.ratingbar_score_avg, "field 'rbScoreAvg'");
        target.rbScoreAvg = (RatingBar) view;
        view = finder.findRequiredView(source, R.id.textview_score_avg, "field 'tvScoreAvg'");
        target.tvScoreAvg = (TextView) view;
    }

    /**
     * Nulls the same six fields that inject set, which drops the references to the views.
     */
    public static void reset(MyEvaluationListActivity target) {
        target.tvBack = null;
        target.llConsult = null;
        target.tvTitle = null;
        target.mPullRefreshListView = null;
        target.rbScoreAvg = null;
        target.tvScoreAvg = null;
    }
}
