/*
 * Binds and unbinds the activity's annotated view fields. inject looks up each view by id in
 * source through the ButterKnife finder and casts it into the matching field on target, and reset
 * sets those same fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class PersonInfoEditNotConsultActivity$$ViewInjector {
  /**
   * Every lookup is required, so the finder fails with the quoted field description if an id is
   * missing. Each cast assumes the layout uses the matching widget type; for example,
   * edittext_university must be an EditText.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.PersonInfoEditNotConsultActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edittext_university, "field 'etUniversity'");
    target.etUniversity = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.textview_school, "field 'tvSchool'");
    target.tvSchool = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_complete, "field 'tvComplete'");
    target.tvComplete = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_province_city, "field 'tvProvinceCity'");
    target.tvProvinceCity = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.linearlayout_university, "field 'llUniversity'");
    target.llUniversity = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textview_shenfen, "field 'tvShenfen'");
    target.tvShenfen = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.edittext_project, "field 'etProject'");
    target.etProject = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
  }
  /**
   * Nulls each field that inject set, so the target no longer holds references to its views.
   */
  public static void reset(com.dream.ttxs.daxuewen.PersonInfoEditNotConsultActivity target) {
    target.etUniversity = null;
    target.tvSchool = null;
    target.tvComplete = null;
    target.tvProvinceCity = null;
    target.tvBack = null;
    target.llUniversity = null;
    target.tvShenfen = null;
    target.etProject = null;
    target.tvTitle = null;
  }
}
