/*
 * Binds the five views of MyEvaluationDetailActivity from the source by resource id, and clears
 * them again on reset. inject must run after the layout is set, since findRequiredView needs every
 * id to be present.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class MyEvaluationDetailActivity$$ViewInjector {
  /**
   * Each lookup passes the field's description so the finder can name it if the id is absent. The
   * cast then matches the field's declared type.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.MyEvaluationDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_add_question, "field 'tvAddQuestion'");
    target.tvAddQuestion = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_answer, "field 'tvAnswer'");
    target.tvAnswer = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
  }

  /**
   * Sets all five fields to null so the target no longer holds the views.
   */
  public static void reset(com.dream.ttxs.daxuewen.MyEvaluationDetailActivity target) {
    target.tvAddQuestion = null;
    target.tvTitle = null;
    target.mPullRefreshListView = null;
    target.tvAnswer = null;
    target.tvBack = null;
  }
}
