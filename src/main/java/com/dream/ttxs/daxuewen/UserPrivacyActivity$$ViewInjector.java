/*
 * Binds the three TextView fields of UserPrivacyActivity to the views with matching ids found
 * through the finder in the given source, and reset sets all three fields back to null.
 */
package com.dream.ttxs.daxuewen;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UserPrivacyActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final UserPrivacyActivity target,
			Object source) {
		View view;
		// The string is a description of the field that ButterKnife puts into the error it throws
		// when no view has this id.
		view = finder.findRequiredView(source, R.id.textview_title,
				"field 'tvTitle'");
		target.tvTitle = (TextView) view;
		view = finder.findRequiredView(source, R.id.textview_content,
				"field 'tvContent'");
		target.tvContent = (TextView) view;
		view = finder
				.findRequiredView(source, R.id.textview_back, "field 'tvBack'");
		target.tvBack = (TextView) view;
	}

	public static void reset(UserPrivacyActivity target) {
		target.tvTitle = null;
		target.tvContent = null;
		target.tvBack = null;
	}
}
