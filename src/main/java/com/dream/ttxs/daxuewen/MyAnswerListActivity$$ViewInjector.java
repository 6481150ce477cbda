/*
 * Copies three views found in the source into the activity's fields and clears those fields again
 * on reset.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyAnswerListActivity$$ViewInjector {
  /**
   * Each lookup is required, so a layout that lacks one of these ids fails here with the quoted
   * field name instead of leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.MyAnswerListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
  }

  /**
   * Nulls the same three fields so the activity no longer holds its views.
   */
  public static void reset(com.dream.ttxs.daxuewen.MyAnswerListActivity target) {
    target.mPullRefreshListView = null;
    target.tvBack = null;
    target.tvTitle = null;
  }
}
