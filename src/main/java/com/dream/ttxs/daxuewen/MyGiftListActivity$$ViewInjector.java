/*
 * Binds the three annotated views of MyGiftListActivity: inject looks up each id in the given
 * source through the Finder and casts the view into the matching field, and reset sets those
 * fields back to null so the views are no longer referenced.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyGiftListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MyGiftListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
  }

  public static void reset(MyGiftListActivity target) {
    target.tvBack = null;
    target.tvTitle = null;
    target.mPullRefreshListView = null;
  }
}
