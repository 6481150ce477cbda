/*
 * Shows a static points-rules page. It sets the title text, and the back view closes the activity.
 * It also has a main-thread handler that can show or dismiss a progress dialog and show toasts
 * from messages, using the same message codes as the other screens in this package.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.utils.Utils;

public class IntegralRulesActivity extends BaseActivity implements View.OnClickListener{
	@InjectView(R.id.textview_title) TextView tvTitle;
	@InjectView(R.id.textview_back) TextView tvBack;

	private ProgressDialog mProgressDialog;
	private static final int REFRESH_SUCCESS 			= 0x0001;
	private static final int SHOW_PROGRESS_DIALOG 		= 0x0002;
	private static final int DISMISS_PROGRESS_DIALOG 	= 0x0003;
	private static final int SHOW_TOAST_MESSAGE			= 0x0004;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_rules_activity);
		ButterKnife.inject(this);
		initViews();
	}
	
	private void initViews() {
		// The rules themselves come from the layout; only the title is set in code.
		tvTitle.setText("积分规则");
		tvBack.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// Falls through into default, which only breaks, so finish() is the whole effect.
			case R.id.textview_back:
				finish();
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismisses and drops any existing dialog before creating one from msg.obj,
					// which must be a String or the cast throws and is caught.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(IntegralRulesActivity.this, (String)msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			case SHOW_TOAST_MESSAGE:
				try {
					// A message with a null obj throws here; the exception is caught, so no toast
					// appears.
					Utils.showToast(IntegralRulesActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
