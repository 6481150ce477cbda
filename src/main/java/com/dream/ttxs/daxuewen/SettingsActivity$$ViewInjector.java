/*
 * Binds the settings screen's views into a SettingsActivity instance. inject looks up eight views
 * by resource id through the supplied finder and casts each one into the matching field. reset
 * sets the same eight fields back to null, so it is meant to follow inject once the target no
 * longer needs those views.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SettingsActivity$$ViewInjector {
  /**
   * Each lookup passes a field description so that a missing view is reported against the field it
   * was meant to fill. Each cast assumes the layout uses the matching widget type for that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.SettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_feedback, "field 'tvFeedback'");
    target.tvFeedback = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_clear_memory, "field 'tvClearMemory'");
    target.tvClearMemory = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_logout, "field 'tvLogout'");
    target.tvLogout = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_integral_rules, "field 'tvIntegralRules'");
    target.tvIntegralRules = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_software_had_new, "field 'ivSoftwareHadNew'");
    target.ivSoftwareHadNew = (ImageView) view;
    view = finder.findRequiredView(source, R.id.linearlayout_check_update, "field 'llCheckUpdate'");
    target.llCheckUpdate = (LinearLayout) view;
  }

  public static void reset(com.dream.ttxs.daxuewen.SettingsActivity target) {
    target.tvFeedback = null;
    target.tvClearMemory = null;
    target.tvTitle = null;
    target.tvBack = null;
    target.tvLogout = null;
    target.tvIntegralRules = null;
    target.ivSoftwareHadNew = null;
    target.llCheckUpdate = null;
  }
}
