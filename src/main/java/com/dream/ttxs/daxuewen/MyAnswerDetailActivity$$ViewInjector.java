/*
 * Looks up five views of MyAnswerDetailActivity by resource id, casts them and stores them in its
 * fields, and can null those fields again.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyAnswerDetailActivity$$ViewInjector {
  /**
   * Each lookup fails, naming the quoted field, when the id is absent from source. Each cast needs
   * the matching widget type in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final MyAnswerDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_answer, "field 'tvAnswer'");
    target.tvAnswer = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_add_question, "field 'tvAddQuestion'");
    target.tvAddQuestion = (TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mPullRefreshListView'");
    target.mPullRefreshListView = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
    target.tvBack = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject sets, so the activity no longer references its views.
   */
  public static void reset(MyAnswerDetailActivity target) {
    target.tvAnswer = null;
    target.tvAddQuestion = null;
    target.mPullRefreshListView = null;
    target.tvTitle = null;
    target.tvBack = null;
  }
}
