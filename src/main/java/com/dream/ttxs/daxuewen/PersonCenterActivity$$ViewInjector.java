/*
 * Binds each view field of PersonCenterActivity to its view by id in inject, and sets all sixteen
 * of those fields back to null in reset. Every lookup is required, so a layout without one of
 * these ids makes inject fail.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The field name in each lookup's description string appears in the error when a required id is
 * missing, so it should match the field it fills.
 */
public class PersonCenterActivity$$ViewInjector {
  /**
   * source is the object the finder searches, normally the activity itself; each cast to TextView
   * or ImageView fails at runtime if the layout uses another view type for that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.PersonCenterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_apply_consultant, "field 'tvApplyConsultant'");
    target.tvApplyConsultant = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_gift, "field 'tvGift'");
    target.tvGift = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_consultant_type, "field 'tvConsultantType'");
    target.tvConsultantType = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_nickname, "field 'tvNickname'");
    target.tvNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_next, "field 'tvNext'");
    target.tvNext = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_score, "field 'tvScore'");
    target.tvScore = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_project, "field 'tvProject'");
    target.tvProject = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_shenfen, "field 'tvShenfen'");
    target.tvShenfen = (TextView) view;
    // vGift has no cast because the field is a plain View, so any view type is accepted for this
    // id.
    view = finder.findRequiredView(source, R.id.view_gift, "field 'vGift'");
    target.vGift = view;
    view = finder.findRequiredView(source, R.id.textview_school, "field 'tvSchool'");
    target.tvSchool = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_today_signin, "field 'tvTodaySignin'");
    target.tvTodaySignin = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_edit_my_info, "field 'tvEditMyInfo'");
    target.tvEditMyInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_coin, "field 'tvCoin'");
    target.tvCoin = (TextView) view;
  }

  /**
   * Clears the same fields that inject assigns, so the activity no longer refers to its views;
   * after this call any code that touches those fields sees null.
   */
  public static void reset(com.dream.ttxs.daxuewen.PersonCenterActivity target) {
    target.tvApplyConsultant = null;
    target.ivAvatar = null;
    target.tvGift = null;
    target.tvConsultantType = null;
    target.tvNickname = null;
    target.tvNext = null;
    target.tvBack = null;
    target.tvScore = null;
    target.tvProject = null;
    target.tvShenfen = null;
    target.vGift = null;
    target.tvSchool = null;
    target.tvTodaySignin = null;
    target.tvEditMyInfo = null;
    target.tvTitle = null;
    target.tvCoin = null;
  }
}
