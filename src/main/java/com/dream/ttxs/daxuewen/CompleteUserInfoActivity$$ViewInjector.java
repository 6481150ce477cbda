/*
 * Binds the nine view fields of CompleteUserInfoActivity to views looked up by resource id in a
 * given source, and clears the same nine fields again. inject has to run after the activity's
 * layout is set, because every lookup is required; reset undoes it by nulling each field.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class CompleteUserInfoActivity$$ViewInjector {
  /**
   * findRequiredView fails, naming the quoted field, if an id is not found in source. Each view is
   * cast to its field's declared widget type, so changing a view's type in the layout shows up
   * here as a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.CompleteUserInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_province_city, "field 'tvProvinceCity'");
    target.tvProvinceCity = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_complete, "field 'tvComplete'");
    target.tvComplete = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.edittext_university, "field 'etUniversity'");
    target.etUniversity = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.edittext_project, "field 'etProject'");
    target.etProject = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.linearlayout_university, "field 'llUniversity'");
    target.llUniversity = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_school, "field 'tvSchool'");
    target.tvSchool = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_shenfen, "field 'tvShenfen'");
    target.tvShenfen = (android.widget.TextView) view;
  }

  /**
   * Nulls exactly the fields that inject assigned, so the target no longer holds references to the
   * views.
   */
  public static void reset(com.dream.ttxs.daxuewen.CompleteUserInfoActivity target) {
    target.tvProvinceCity = null;
    target.tvBack = null;
    target.tvComplete = null;
    target.etUniversity = null;
    target.etProject = null;
    target.llUniversity = null;
    target.tvTitle = null;
    target.tvSchool = null;
    target.tvShenfen = null;
  }
}
