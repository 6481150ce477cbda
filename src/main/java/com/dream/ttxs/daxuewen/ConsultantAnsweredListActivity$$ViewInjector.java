/*
 * Binds the activity's back label, title label and pull-to-refresh list from the layout into its
 * fields, and reset clears the same three fields.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ConsultantAnsweredListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConsultantAnsweredListActivity target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent from source.
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
  }

  public static void reset(ConsultantAnsweredListActivity target) {
    target.tvBack = null;
    target.tvTitle = null;
    target.mPullRefreshListView = null;
  }
}
