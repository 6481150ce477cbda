/*
 * Binds the six views of AskQuestionActivity to its annotated fields and clears them again. inject
 * looks each view up by its layout id in source and casts it to the field's widget type; reset
 * sets the same six fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class AskQuestionActivity$$ViewInjector {
    /**
     * The text passed with each lookup names the target field, so a failed lookup can say which
     * field had no view. Each cast must match the widget type declared in the layout.
     */
    public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.AskQuestionActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.edittext_content, "field 'etContent'");
        target.etContent = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
        target.tvBack = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.textview_reward, "field 'tvReward'");
        target.tvReward = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
        target.tvTitle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.textview_consultant_type, "field 'tvConsultantType'");
        target.tvConsultantType = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.textview_next, "field 'tvNext'");
        target.tvNext = (android.widget.TextView) view;
    }

    /**
     * Nulls the same six fields that inject assigns, so no view reference stays in the target.
     */
    public static void reset(com.dream.ttxs.daxuewen.AskQuestionActivity target) {
        target.etContent = null;
        target.tvBack = null;
        target.tvReward = null;
        target.tvTitle = null;
        target.tvConsultantType = null;
        target.tvNext = null;
    }
}
