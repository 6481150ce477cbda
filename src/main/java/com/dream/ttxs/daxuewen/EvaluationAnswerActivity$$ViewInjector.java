/*
 * Binds five views of the evaluation layout to fields of EvaluationAnswerActivity and clears them
 * again. inject looks each one up by resource id through the finder, passing a field description
 * with each lookup, then casts it to the field's widget type. reset nulls the same five fields.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EvaluationAnswerActivity$$ViewInjector {
  /**
   * The source is handed to the finder unchanged, and each lookup result is cast straight to the
   * field's type, so a layout view of another class fails here with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, EvaluationAnswerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edittext_content, "field 'etContent'");
    target.etContent = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ratingbar_score, "field 'rbScore'");
    target.rbScore = (android.widget.RatingBar) view;
    view = finder.findRequiredView(source, R.id.textview_submit, "field 'tvSubmit'");
    target.tvSubmit = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_cancel, "field 'tvCancel'");
    target.tvCancel = (android.widget.TextView) view;
  }

  /**
   * Sets exactly the fields that inject assigns, so a view used after reset is null.
   */
  public static void reset(EvaluationAnswerActivity target) {
    target.etContent = null;
    target.tvTitle = null;
    target.rbScore = null;
    target.tvSubmit = null;
    target.tvCancel = null;
  }
}
