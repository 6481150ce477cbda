/*
 * Binds the views of SearchFilterActivity's layout to its fields and clears them again. inject
 * looks each id up in source through the finder, casts the view to the field's type and assigns
 * it. reset nulls the same thirteen fields, so a field added to one method must also be added to
 * the other.
 */
package com.dream.ttxs.daxuewen;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SearchFilterActivity$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, and the quoted "field '...'" text names the field
   * in the error reported when the id is absent from source. Each cast is unchecked until runtime,
   * so a layout whose view under that id has a different type fails here with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final SearchFilterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_good_at, "field 'tvGoodAt'");
    target.tvGoodAt = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_school_name, "field 'tvSchoolName'");
    target.tvSchoolName = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_tab_consultant_expert, "field 'ivTabConsultantExpert'");
    target.ivTabConsultantExpert = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageview_tab_consultant_university, "field 'ivTabConsultantUniversity'");
    target.ivTabConsultantUniversity = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_next, "field 'tvNext'");
    target.tvNext = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_consult_type, "field 'tvConsultType'");
    target.tvConsultType = (TextView) view;
    // The field name is not derived from the id: viewpage_guide is bound to viewPagerAd, and
    // linearylayout_point to llPoint below, so renaming either side means editing this pair of
    // lines.
    view = finder.findRequiredView(source, R.id.viewpage_guide, "field 'viewPagerAd'");
    target.viewPagerAd = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.linearylayout_point, "field 'llPoint'");
    target.llPoint = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.linearlayout_search, "field 'llSearch'");
    target.llSearch = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_project, "field 'tvProject'");
    target.tvProject = (TextView) view;
    view = finder.findRequiredView(source, R.id.linearlayout_tab, "field 'llTab'");
    target.llTab = (LinearLayout) view;
  }

  /**
   * Undoes exactly the assignments made by inject, in the same order, leaving the target holding
   * no view references.
   */
  public static void reset(SearchFilterActivity target) {
    target.ivAvatar = null;
    target.tvGoodAt = null;
    target.tvSchoolName = null;
    target.ivTabConsultantExpert = null;
    target.ivTabConsultantUniversity = null;
    target.tvNext = null;
    target.tvConsultType = null;
    target.viewPagerAd = null;
    target.llPoint = null;
    target.llSearch = null;
    target.tvTitle = null;
    target.tvProject = null;
    target.llTab = null;
  }
}
