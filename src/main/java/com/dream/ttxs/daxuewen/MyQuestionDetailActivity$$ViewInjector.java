/*
 * Binds the five view fields of MyQuestionDetailActivity from the layout already set on the
 * source, and clears them again. inject looks up each id through the finder and casts the view
 * into the matching field. findRequiredView gets the field name so that a missing id is reported
 * against that field. reset nulls the same five fields.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyQuestionDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.MyQuestionDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_add_question, "field 'tvAddQuestion'");
    target.tvAddQuestion = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_answer, "field 'tvAnswer'");
    target.tvAnswer = (TextView) view;
  }

  /**
   * Drops the activity's references to its views, so that after this call only a new inject can
   * set them again.
   */
  public static void reset(com.dream.ttxs.daxuewen.MyQuestionDetailActivity target) {
    target.tvAddQuestion = null;
    target.tvBack = null;
    target.mPullRefreshListView = null;
    target.tvTitle = null;
    target.tvAnswer = null;
  }
}
