/*
 * Connects the four view fields of PersonInfoEditGoodAtActivity to their layout views. inject
 * finds each view by resource id through the finder and casts it to the field's type, and reset
 * sets the same four fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dream.ttxs.daxuewen.view.ExpandGridView;

public class PersonInfoEditGoodAtActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PersonInfoEditGoodAtActivity target, Object source) {
    View view;
    // The description string names the field being filled, so a failed lookup can say which one it
    // was.
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.gridView = (ExpandGridView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_submit_consultant, "field 'tvSubmitConsultant'");
    target.tvSubmitConsultant = (TextView) view;
  }

  public static void reset(PersonInfoEditGoodAtActivity target) {
    target.gridView = null;
    target.tvTitle = null;
    target.tvBack = null;
    target.tvSubmitConsultant = null;
  }
}
