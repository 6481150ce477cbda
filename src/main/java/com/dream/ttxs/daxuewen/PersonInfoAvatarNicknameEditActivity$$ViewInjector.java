/*
 * Binds the five views of the avatar and nickname screen by resource id. It casts each one to the
 * field's type and stores it on the target activity. findRequiredView is given a description of
 * the field, and reset nulls the same fields again.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PersonInfoAvatarNicknameEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PersonInfoAvatarNicknameEditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.edittext_nickname, "field 'etNickname'");
    target.etNickname = (EditText) view;
    view = finder.findRequiredView(source, R.id.textview_submit, "field 'tvSubmit'");
    target.tvSubmit = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
  }

  /**
   * Clears every field that inject set, so that no view is reached through the activity after
   * unbinding.
   */
  public static void reset(PersonInfoAvatarNicknameEditActivity target) {
    target.ivAvatar = null;
    target.tvBack = null;
    target.etNickname = null;
    target.tvSubmit = null;
    target.tvTitle = null;
  }
}
