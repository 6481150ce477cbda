/*
 * Binds MyToolsActivity's title, back and grid views by id from the given source into its fields.
 * Each lookup fails with the quoted field name if the id is absent. reset sets the same three
 * fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dream.ttxs.daxuewen.view.ExpandGridView;

public class MyToolsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyToolsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.gridView = (ExpandGridView) view;
  }

  public static void reset(MyToolsActivity target) {
    target.tvTitle = null;
    target.tvBack = null;
    target.gridView = null;
  }
}
