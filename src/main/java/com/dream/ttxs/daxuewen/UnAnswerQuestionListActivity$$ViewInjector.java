/*
 * Binds the activity's three views by resource id into its package-visible fields when
 * ButterKnife.inject(this) runs, casting each one to the field's type. The quoted field name is
 * handed to findRequiredView as the description used when a view is missing. reset sets the same
 * three fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class UnAnswerQuestionListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder,UnAnswerQuestionListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
  }

  public static void reset(UnAnswerQuestionListActivity target) {
    target.mPullRefreshListView = null;
    target.tvBack = null;
    target.tvTitle = null;
  }
}
