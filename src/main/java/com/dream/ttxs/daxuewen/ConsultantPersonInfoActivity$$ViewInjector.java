/*
 * Looks up each of the activity's eleven annotated views in the inflated layout by id and stores
 * it in the matching package-private field, and can clear those same fields again. inject must run
 * after the layout has been set, because every lookup is required. reset undoes it field by field.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ConsultantPersonInfoActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error that names the quoted field if source has no
   * view with that id. A layout that drops one of these ids therefore breaks here at injection.
   * Each cast must match the view's real class.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.ConsultantPersonInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_project, "field 'tvProject'");
    target.tvProject = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_consultant_type, "field 'tvConsultantType'");
    target.tvConsultantType = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_price, "field 'tvPrice'");
    target.tvPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_intro, "field 'tvIntro'");
    target.tvIntro = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_school, "field 'tvSchool'");
    target.tvSchool = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_shenfen, "field 'tvShenfen'");
    target.tvShenfen = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_contact, "field 'tvContact'");
    target.tvContact = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_nickname, "field 'tvNickname'");
    target.tvNickname = (TextView) view;
  }

  /**
   * Drops every reference set by inject; after this, any code that reads these fields gets null.
   */
  public static void reset(com.dream.ttxs.daxuewen.ConsultantPersonInfoActivity target) {
    target.tvProject = null;
    target.tvConsultantType = null;
    target.tvPrice = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvIntro = null;
    target.tvSchool = null;
    target.tvShenfen = null;
    target.tvBack = null;
    target.tvContact = null;
    target.tvNickname = null;
  }
}
