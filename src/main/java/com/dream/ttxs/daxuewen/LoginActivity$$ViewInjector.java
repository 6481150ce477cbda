/*
 * Binds six login-screen views to LoginActivity's fields and clears them again. inject looks up
 * each view by resource id through the ButterKnife finder, casts it to the field's widget type and
 * stores it on the target. reset sets the same six fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector {
    /**
     * Each lookup is "required", so the string names the field in the error raised when the source
     * has no view with that id.
     */
    public static void inject(ButterKnife.Finder finder, final com.dream.ttxs.daxuewen.LoginActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.textview_register, "field 'tvRegister'");
        target.tvRegister = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.textview_user_privacy, "field 'tvUserPrivacy'");
        target.tvUserPrivacy = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.edittext_password, "field 'etPassword'");
        target.etPassword = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.edittext_account, "field 'etAccount'");
        target.etAccount = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.linearlayout_qq_login, "field 'llQQLogin'");
        target.llQQLogin = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.textview_login, "field 'tvLogin'");
        target.tvLogin = (android.widget.TextView) view;
    }

    /**
     * Only clears references; listeners set on the views are left as they are.
     */
    public static void reset(com.dream.ttxs.daxuewen.LoginActivity target) {
        target.tvRegister = null;
        target.tvUserPrivacy = null;
        target.etPassword = null;
        target.etAccount = null;
        target.llQQLogin = null;
        target.tvLogin = null;
    }
}
