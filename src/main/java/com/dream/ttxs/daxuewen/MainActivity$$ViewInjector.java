/*
 * Binds the seven view fields of MainActivity to the views found by resource id in the given
 * source, and clears them again in reset. The inject step must run after the layout is set, as
 * MainActivity.onCreate does when it calls ButterKnife.inject(this) right after setContentView.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.MainActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from the layout, and
    // its error names the quoted field.
    view = finder.findRequiredView(source, R.id.linearlayout_contain, "field 'llContain'");
    target.llContain = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.textview_search, "field 'tvSearch'");
    target.tvSearch = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.imageview_consultant, "field 'ivConsultant'");
    target.ivConsultant = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.imageview_search, "field 'ivSearch'");
    target.ivSearch = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.imageview_question_answer, "field 'ivQuestionAnswer'");
    target.ivQuestionAnswer = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.textview_question_answer, "field 'tvQuestionAnswer'");
    target.tvQuestionAnswer = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.textview_consultant, "field 'tvConsultant'");
    target.tvConsultant = (android.widget.TextView) view;
  }

  public static void reset(com.dream.ttxs.daxuewen.MainActivity target) {
    // Nulling each reference lets the views be released along with their activity. It also returns
    // the fields to the state they had before inject.
    target.llContain = null;
    target.tvSearch = null;
    target.ivConsultant = null;
    target.ivSearch = null;
    target.ivQuestionAnswer = null;
    target.tvQuestionAnswer = null;
    target.tvConsultant = null;
  }
}
