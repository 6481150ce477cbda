/*
 * Binds the views of SearchConsultantListActivity: inject looks up the back and title text views
 * and the pull-to-refresh list by id in source and stores them in the target's fields, and reset
 * clears the same three fields.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchConsultantListActivity$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.SearchConsultantListActivity target, Object source)
	{
		// findRequiredView fails with the given field description when the id is not found.
		View view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
		target.tvBack = (TextView)view;
		view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
		target.tvTitle = (TextView)view;
		view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
		target.mPullRefreshListView = (PullToRefreshListView)view;
	}

	public static void reset(com.dream.ttxs.daxuewen.SearchConsultantListActivity target)
	{
		target.tvBack = null;
		target.tvTitle = null;
		target.mPullRefreshListView = null;
	}
}
