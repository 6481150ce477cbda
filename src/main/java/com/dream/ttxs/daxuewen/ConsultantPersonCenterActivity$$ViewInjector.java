/*
 * Binds the views of ConsultantPersonCenterActivity's layout to its fields, and later clears them.
 * inject looks up each id through the ButterKnife Finder on the given source, casts the view to
 * the field's declared type and stores it on the target. reset sets the same fourteen fields back
 * to null. inject must run after the layout is in place, because every lookup is a required one.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class ConsultantPersonCenterActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the field from the quoted description when the id
   * is absent from source, so one missing view stops the whole binding. A view of a different
   * class fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.ConsultantPersonCenterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner_reward, "field 'spinnerReward'");
    target.spinnerReward = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.textview_coments, "field 'tvComents'");
    target.tvComents = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_evaluations, "field 'tvEvaluations'");
    target.tvEvaluations = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_consultant_type, "field 'tvConsultantType'");
    target.tvConsultantType = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'ivAvatar'");
    target.ivAvatar = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.edittext_question, "field 'etQuestion'");
    target.etQuestion = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_submit_consultant, "field 'tvSubmitConsultant'");
    target.tvSubmitConsultant = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.gridView = (com.dream.ttxs.daxuewen.view.ExpandGridView) view;
    view = finder.findRequiredView(source, R.id.textview_nickname, "field 'tvNickname'");
    target.tvNickname = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_answers, "field 'tvAnswers'");
    target.tvAnswers = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_flow, "field 'tvFlow'");
    target.tvFlow = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_offical, "field 'tvOffical'");
    target.tvOffical = (android.widget.TextView) view;
  }

  /**
   * Clears exactly the fields inject assigned, so any use of a view after reset throws
   * NullPointerException.
   */
  public static void reset(com.dream.ttxs.daxuewen.ConsultantPersonCenterActivity target) {
    target.spinnerReward = null;
    target.tvComents = null;
    target.tvEvaluations = null;
    target.tvConsultantType = null;
    target.ivAvatar = null;
    target.etQuestion = null;
    target.tvTitle = null;
    target.tvSubmitConsultant = null;
    target.tvBack = null;
    target.gridView = null;
    target.tvNickname = null;
    target.tvAnswers = null;
    target.tvFlow = null;
    target.tvOffical = null;
  }
}
