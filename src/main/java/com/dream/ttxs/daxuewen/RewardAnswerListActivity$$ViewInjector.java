/*
 * Attaches the eight views that RewardAnswerListActivity uses to its fields, and detaches them
 * again. inject looks up each view by id in source through the finder and casts it to the field's
 * type. reset sets every one of those fields back to null, so the activity no longer holds the
 * views.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class RewardAnswerListActivity$$ViewInjector {
  /**
   * Each findRequiredView call passes a description naming the field, which ButterKnife puts in
   * the error it raises when the id is not found; a view of the wrong widget type fails at the
   * cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final RewardAnswerListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview_tab_answer, "field 'ivTabAnswer'");
    target.ivTabAnswer = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list_reward, "field 'mPullRefreshListViewReward'");
    target.mPullRefreshListViewReward = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_next, "field 'tvNext'");
    target.tvNext = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.linearlayout_tab, "field 'llTab'");
    target.llTab = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list_answer, "field 'mPullRefreshListViewAnswer'");
    target.mPullRefreshListViewAnswer = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.imageview_tab_reward, "field 'ivTabReward'");
    target.ivTabReward = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
  }

  /**
   * Undoes inject field by field; the activity must inject again before it touches these views.
   */
  public static void reset(RewardAnswerListActivity target) {
    target.ivTabAnswer = null;
    target.mPullRefreshListViewReward = null;
    target.tvNext = null;
    target.tvBack = null;
    target.llTab = null;
    target.mPullRefreshListViewAnswer = null;
    target.ivTabReward = null;
    target.tvTitle = null;
  }
}
