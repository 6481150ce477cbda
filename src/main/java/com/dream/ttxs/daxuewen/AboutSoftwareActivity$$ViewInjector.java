/*
 * Binds the About screen's feedback box, title, back and submit views to AboutSoftwareActivity's
 * fields by id, and clears them again. inject looks up each view with findRequiredView, which
 * fails with the quoted field name if the id is absent, and then casts it. reset sets all four
 * fields to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class AboutSoftwareActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.AboutSoftwareActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edittext_feedback, "field 'etFeedback'");
    target.etFeedback = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_submit_feedback, "field 'tvSubmitFeedback'");
    target.tvSubmitFeedback = (android.widget.TextView) view;
  }

  public static void reset(com.dream.ttxs.daxuewen.AboutSoftwareActivity target) {
    target.etFeedback = null;
    target.tvTitle = null;
    target.tvBack = null;
    target.tvSubmitFeedback = null;
  }
}
