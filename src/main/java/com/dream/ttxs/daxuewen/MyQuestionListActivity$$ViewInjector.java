/*
 * Binds MyQuestionListActivity's back button, pull-to-refresh list and title by id: inject finds
 * each required view in the source through the Finder and casts it into its field, while reset
 * sets all three fields back to null to drop the view references.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyQuestionListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MyQuestionListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
  }

  public static void reset(MyQuestionListActivity target) {
    target.tvBack = null;
    target.mPullRefreshListView = null;
    target.tvTitle = null;
  }
}
