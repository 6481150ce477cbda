/*
 * Binds the close image, submit text and content box of the ask-me answer dialog to
 * AnswerQuestionForAskMeActivity's fields by id through findRequiredView, which fails with the
 * quoted field name when an id is missing. reset nulls all three.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class AnswerQuestionForAskMeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.AnswerQuestionForAskMeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview_close, "field 'ivClose'");
    target.ivClose = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_submit, "field 'tvSubmit'");
    target.tvSubmit = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.edittext_content, "field 'etContent'");
    target.etContent = (android.widget.EditText) view;
  }

  public static void reset(com.dream.ttxs.daxuewen.AnswerQuestionForAskMeActivity target) {
    target.ivClose = null;
    target.tvSubmit = null;
    target.etContent = null;
  }
}
