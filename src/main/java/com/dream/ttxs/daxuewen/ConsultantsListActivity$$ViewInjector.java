/*
 * Binds the twelve views of ConsultantsListActivity's layout to its fields, and can clear them
 * again. inject looks up each view id in source through the finder and casts the view to the
 * field's type. reset sets the same fields back to null, so the activity must be injected before
 * any of those fields are used.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class ConsultantsListActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids fails here instead of
   * leaving a null field; the quoted text names the field in that failure. Each cast must match
   * the view class in the layout, and the plain View fields for the tab bars need no cast. The one
   * local view is reused for every lookup.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.ConsultantsListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list_teacher, "field 'mPullRefreshListViewTeacher'");
    target.mPullRefreshListViewTeacher = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list_university, "field 'mPullRefreshListViewUniversity'");
    target.mPullRefreshListViewUniversity = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.view_tab_teacher_consultant, "field 'vTabTeacherConsultant'");
    target.vTabTeacherConsultant = view;
    view = finder.findRequiredView(source, R.id.textview_tab_teacher_consultant, "field 'tvTabTeacherConsultant'");
    target.tvTabTeacherConsultant = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.view_tab_expert_consultant, "field 'vTabExpertConsultant'");
    target.vTabExpertConsultant = view;
    view = finder.findRequiredView(source, R.id.textview_tab_expert_consultant, "field 'tvTabExpertConsultant'");
    target.tvTabExpertConsultant = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.view_tab_university_consultant, "field 'vTabUniversityConsultant'");
    target.vTabUniversityConsultant = view;
    view = finder.findRequiredView(source, R.id.textview_tab_university_consultant, "field 'tvTabUniversityConsultant'");
    target.tvTabUniversityConsultant = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_next, "field 'tvNext'");
    target.tvNext = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list_expert, "field 'mPullRefreshListViewExpert'");
    target.mPullRefreshListViewExpert = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
  }

  /**
   * Nulls exactly the fields inject set, in the same order, which drops the activity's references
   * to its views; those fields are unusable after this until inject runs again.
   */
  public static void reset(com.dream.ttxs.daxuewen.ConsultantsListActivity target) {
    target.mPullRefreshListViewTeacher = null;
    target.tvTitle = null;
    target.mPullRefreshListViewUniversity = null;
    target.vTabTeacherConsultant = null;
    target.tvTabTeacherConsultant = null;
    target.tvBack = null;
    target.vTabExpertConsultant = null;
    target.tvTabExpertConsultant = null;
    target.vTabUniversityConsultant = null;
    target.tvTabUniversityConsultant = null;
    target.tvNext = null;
    target.mPullRefreshListViewExpert = null;
  }
}
