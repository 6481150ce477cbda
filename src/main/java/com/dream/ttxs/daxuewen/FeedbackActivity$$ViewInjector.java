/*
 * Binds four views of the feedback layout to fields of FeedbackActivity by resource id and casts
 * each to its widget type. reset nulls those same four fields again.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FeedbackActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FeedbackActivity target, Object source) {
    View view;
    // The third argument names the target field, which lets the finder's lookup refer to it.
    view = finder.findRequiredView(source, R.id.textview_submit_feedback, "field 'tvSubmitFeedback'");
    target.tvSubmitFeedback = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.edittext_feedback, "field 'etFeedback'");
    target.etFeedback = (android.widget.EditText) view;
  }

  /**
   * Clears every field that inject assigns.
   */
  public static void reset(FeedbackActivity target) {
    target.tvSubmitFeedback = null;
    target.tvTitle = null;
    target.tvBack = null;
    target.etFeedback = null;
  }
}
