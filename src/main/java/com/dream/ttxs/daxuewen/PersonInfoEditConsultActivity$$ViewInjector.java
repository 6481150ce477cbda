/*
 * Binds the six views of the profile edit entry screen by resource id. vGoodAt is stored without a
 * cast because its field is a plain View, and each of the others is cast to its field's type.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PersonInfoEditConsultActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PersonInfoEditConsultActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linearlayout_good_at, "field 'llGoodAt'");
    target.llGoodAt = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.view_good_at, "field 'vGoodAt'");
    target.vGoodAt = view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.linearlayout_base_info, "field 'llBaseInfo'");
    target.llBaseInfo = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.linearlayout_identity_authentication, "field 'llIdentityAuthentication'");
    target.llIdentityAuthentication = (LinearLayout) view;
  }

  /**
   * Sets every field that inject bound back to null, which releases the views held by the
   * activity.
   */
  public static void reset(PersonInfoEditConsultActivity target) {
    target.llGoodAt = null;
    target.vGoodAt = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.llBaseInfo = null;
    target.llIdentityAuthentication = null;
  }
}
