/*
 * Binds the grid, back label and title label of MyAppsActivity's layout to its fields by view id,
 * and clears those fields again in reset.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dream.ttxs.daxuewen.view.ExpandGridView;

public class MyAppsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyAppsActivity target, Object source) {
    View view;
    // The description string names the field when ButterKnife reports a required view that is
    // missing.
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.gridView = (ExpandGridView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
  }

  /**
   * Nulls each bound field so the activity stops holding its views.
   */
  public static void reset(MyAppsActivity target) {
    target.gridView = null;
    target.tvBack = null;
    target.tvTitle = null;
  }
}
