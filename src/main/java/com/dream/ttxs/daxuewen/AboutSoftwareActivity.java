/*
 * Shows the About screen with a feedback box and sends the entered text to the server on a
 * background thread. A submit click copies the text into feedback and starts SubmitFeedbackThread.
 * That thread posts messages to myHandler, so the progress dialog, the toasts and the clearing of
 * the box happen on the thread that created the activity. Each way out of the thread ends with
 * DISMISS_PROGRESS_DIALOG, and onDestroy drops any messages still queued and closes the dialog.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

public class AboutSoftwareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message what codes; SubmitFeedbackThread sends the last four and handleMessage switches on
	 * them.
	 */
	private static final int REFRESH_VIEW = 0X001;
	private static final int SHOW_PROGRESS_DIALOG = 0X002;
	private static final int DISMISS_PROGRESS_DIALOG = 0X003;
	private static final int SHOW_TOAST_MESSAGE = 0X004;
	private static final int SUBMIT_FEEDBACK_SUCCESS = 0X005;

	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.edittext_feedback)
	EditText etFeedback;
	@InjectView(R.id.textview_submit_feedback)
	TextView tvSubmitFeedback;

	/**
	 * Holds the dialog made by SHOW_PROGRESS_DIALOG; it is replaced on each show and closed by
	 * DISMISS_PROGRESS_DIALOG or onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Captured on the UI thread at the moment of the tap; the thread sends this copy, not the
	 * box's later contents.
	 */
	private String feedback = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_software_activity);
		// Must follow setContentView, because the views are looked up in that layout, and must
		// precede initViews, which uses the bound fields.
		ButterKnife.inject(this);

		initViews();
	}

	private void initViews() {
		tvTitle.setText("关于软件");
		tvBack.setOnClickListener(this);
		tvSubmitFeedback.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message of this handler, so no queued toast or dialog
		// update is handled after the screen is gone.
		myHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_submit_feedback:

				feedback = etFeedback.getText().toString();
				if (TextUtils.isEmpty(feedback)) {
					Utils.showToast(AboutSoftwareActivity.this, "请输入反馈内容");
					return;
				}
				new SubmitFeedbackThread().start();

				break;

			case R.id.textview_back:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_PROGRESS_DIALOG:
				try {
					// Closes and drops any earlier dialog first, so a repeated show does not leave
					// the old one on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							AboutSoftwareActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(AboutSoftwareActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT_FEEDBACK_SUCCESS:
				try {
					// Clears the box only after a success reply, so text from a failed submit
					// stays editable.
					etFeedback.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private class SubmitFeedbackThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg;
			msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "提交中...";
			// Sent first, so the dialog is up while the network check and the request run.
			myHandler.sendMessage(msg);

			String message = getString(R.string.error_code_message_unknown);
			boolean isSuccess = false;
			try {
				boolean flag = Utils
						.getNetWorkStatus(AboutSoftwareActivity.this);
				if (!flag) {
					message = getString(R.string.connection_error);

					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);

					// With no connection the thread shows a toast, closes the dialog and skips the
					// request. If the check itself throws, the trace is printed and the request is
					// still made.
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result = WrapperInterFace.feedback(MyApplication.user.getId(), feedback);
				// A non-empty JSON reply with app_return_flag "success" marks success; any other
				// flag uses error_msg when present. An empty reply or a missing flag keeps the
				// unknown-error text.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String app_return_flag = jsonObject.getString("app_return_flag");
						if ("success".equals(app_return_flag)) {
							isSuccess = true;
							message = "提交反馈成功，谢谢您的反馈！";
						} else if (jsonObject.has("error_msg")) {
							message = jsonObject.getString("error_msg");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception's message replaces the text that is shown in the toast, unless it
				// has none.
				message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}

			// The handler takes messages in the order sent, so the toast comes first, the box is
			// cleared next on success, and the dialog closes last.
			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);

			if (isSuccess) {
				myHandler.sendEmptyMessage(SUBMIT_FEEDBACK_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

}
