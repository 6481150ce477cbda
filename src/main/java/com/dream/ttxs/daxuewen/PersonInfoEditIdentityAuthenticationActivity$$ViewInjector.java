/*
 * Binds the activity's seven view fields to views found in a source by resource id, and clears
 * them again. inject looks up each id through the Butter Knife finder and casts the result to the
 * field's declared type. reset sets the same fields back to null, so both methods must list the
 * same fields as the activity's @InjectView annotations.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PersonInfoEditIdentityAuthenticationActivity$$ViewInjector
{
    public PersonInfoEditIdentityAuthenticationActivity$$ViewInjector () { super (); }

    /**
     * Every lookup is required, so a layout missing any of these ids fails here with an error
     * naming the quoted field instead of leaving that field null.
     */
    public static void inject (ButterKnife.Finder finder, PersonInfoEditIdentityAuthenticationActivity target, Object source)
    {
        View view = finder.findRequiredView (source, R.id.textview_back, "field 'tvBack'");
        target.tvBack = (TextView) view;

        view = finder.findRequiredView(source, R.id.textview_title, "field 'tvTitle'");
        target.tvTitle = (TextView) view;

        view = finder.findRequiredView(source, R.id.textview_refresh, "field 'tvRefresh'");
        target.tvRefresh = (TextView) view;

        view = finder.findRequiredView(source, R.id.textview_query_identity_authentication_state, "field 'tvQueryIdentityAuthenticationState'");
        target.tvQueryIdentityAuthenticationState = (TextView) view;

        view = finder.findRequiredView(source, R.id.linearlayout_upload, "field 'llUpload'");
        target.llUpload = (LinearLayout) view;

        view = finder.findRequiredView(source, R.id.textview_complete, "field 'tvComplete'");
        target.tvComplete = (TextView) view;

        view = finder.findRequiredView(source, R.id.imageview_pic, "field 'ivPic'");
        target.ivPic = (ImageView) view;
    }

    /**
     * Drops every view reference that inject stored, so the target no longer holds its views
     * afterwards.
     */
    public static void reset (PersonInfoEditIdentityAuthenticationActivity target)
    {
        target.tvBack = null;
        target.tvTitle = null;
        target.tvRefresh = null;
        target.tvQueryIdentityAuthenticationState = null;
        target.llUpload = null;
        target.tvComplete = null;
        target.ivPic = null;
    }
}
