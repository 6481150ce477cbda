/*
 * Binds each view that the answered-detail screen uses to its field on the activity, and later
 * clears those fields. inject looks up every layout id through the ButterKnife finder and casts
 * the result to that field's widget type, while reset sets the same twenty-two fields back to
 * null. inject must run once the layout is set, because every lookup is required: an id the layout
 * lacks fails with an error quoting the field description passed as the third argument.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class ConsultantAnsweredDetailActivity$$ViewInjector {
  /**
   * source is the object the views are searched in (the activity itself, via
   * ButterKnife.inject(this)). The single local view is reused for every lookup. Each cast assumes
   * the layout declares that id with the matching widget class, or a ClassCastException stops
   * injection part way, leaving later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.ConsultantAnsweredDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linearlayout_question_add, "field 'llQuestionAdd'");
    target.llQuestionAdd = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textview_ask_time, "field 'tvAskTime'");
    target.tvAskTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_avatar_answer, "field 'IvAvatarAnswer'");
    target.IvAvatarAnswer = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_question_add, "field 'tvQuestionAdd'");
    target.tvQuestionAdd = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_question, "field 'tvQuestion'");
    target.tvQuestion = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_avatar_question, "field 'IvAvatarQuestion'");
    target.IvAvatarQuestion = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_comment, "field 'tvComment'");
    target.tvComment = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_avatar_comment, "field 'ivAvatarComment'");
    target.ivAvatarComment = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_name_comment, "field 'tvNameComment'");
    target.tvNameComment = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.linearlayout_comment, "field 'llComment'");
    target.llComment = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textview_comment_content, "field 'tvCommentContent'");
    target.tvCommentContent = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_name_question, "field 'tvNameQuestion'");
    target.tvNameQuestion = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_comment_time, "field 'tvCommentTime'");
    target.tvCommentTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_question_add_time, "field 'tvQuestionAddTime'");
    target.tvQuestionAddTime = (android.widget.TextView) view;
    // The id imageview_answer_mark feeds the field named IvUserType, and textview_adopt feeds
    // tvAdpot. These field names must match the activity's fields exactly as spelled, so rename
    // either side only together with the other.
    view = finder.findRequiredView(source, R.id.imageview_answer_mark, "field 'IvUserType'");
    target.IvUserType = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_adopt, "field 'tvAdpot'");
    target.tvAdpot = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_type, "field 'tvType'");
    target.tvType = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_name_answer, "field 'tvNameAnswer'");
    target.tvNameAnswer = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_answer, "field 'tvAnser'");
    target.tvAnser = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_send_flow, "field 'ivSendFlow'");
    target.ivSendFlow = (android.widget.ImageView) view;
  }

  /**
   * Nulls exactly the twenty-two fields inject sets, so the activity keeps no view references. Any
   * later use of these fields throws NullPointerException until inject runs again.
   */
  public static void reset(com.dream.ttxs.daxuewen.ConsultantAnsweredDetailActivity target) {
    target.llQuestionAdd = null;
    target.tvAskTime = null;
    target.IvAvatarAnswer = null;
    target.tvBack = null;
    target.tvQuestionAdd = null;
    target.tvQuestion = null;
    target.IvAvatarQuestion = null;
    target.tvComment = null;
    target.ivAvatarComment = null;
    target.tvNameComment = null;
    target.llComment = null;
    target.tvCommentContent = null;
    target.tvNameQuestion = null;
    target.tvCommentTime = null;
    target.tvQuestionAddTime = null;
    target.IvUserType = null;
    target.tvAdpot = null;
    target.tvType = null;
    target.tvNameAnswer = null;
    target.tvTitle = null;
    target.tvAnser = null;
    target.ivSendFlow = null;
  }
}
