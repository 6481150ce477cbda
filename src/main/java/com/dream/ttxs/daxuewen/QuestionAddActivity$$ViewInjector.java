/*
 * Binds QuestionAddActivity's four view fields to the views found by id in the given source, and
 * clears them again. inject requires every view to exist and fails with the field name when one is
 * missing; reset nulls all four so the activity stops holding them.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class QuestionAddActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.QuestionAddActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_submit, "field 'tvSubmit'");
    target.tvSubmit = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_cancel, "field 'tvCancel'");
    target.tvCancel = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.edittext_content, "field 'etContent'");
    target.etContent = (EditText) view;
  }

  public static void reset(com.dream.ttxs.daxuewen.QuestionAddActivity target) {
    target.tvSubmit = null;
    target.tvCancel = null;
    target.tvTitle = null;
    target.etContent = null;
  }
}
