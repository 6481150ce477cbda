/*
 * Binds the title and back views of the rules layout to IntegralRulesActivity fields by id, and
 * reset nulls those two fields.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class IntegralRulesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, IntegralRulesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (android.widget.TextView) view;
  }

  public static void reset(IntegralRulesActivity target) {
    target.tvTitle = null;
    target.tvBack = null;
  }
}
