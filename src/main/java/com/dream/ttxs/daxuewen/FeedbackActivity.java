/*
 * Collects free-text feedback and submits it for the current user. The submit click validates the
 * text and starts SubmitFeedbackThread, which checks the network, calls WrapperInterFace.feedback
 * and reads the JSON flag. Results reach the UI only through myHandler messages: progress dialog,
 * toast, and on success clearing the input. Unlike the evaluation screen, it stays open after
 * success.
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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	@InjectView(R.id.textview_submit_feedback) TextView tvSubmitFeedback;
	@InjectView(R.id.textview_title) TextView tvTitle;
	@InjectView(R.id.textview_back) TextView tvBack;
	@InjectView(R.id.edittext_feedback) EditText etFeedback;
	
	/**
	 * Captured on the main thread before the thread starts, so the thread sends the text as it was
	 * when submit was clicked.
	 */
	private String feedback = "";
	
	private ProgressDialog mProgressDialog;
	
	private static final int REFRESH_VIEW 				 = 1;
	private static final int SHOW_PROGRESS_DIALOG 		 = 2;
	private static final int DISMISS_PROGRESS_DIALOG 	 = 3;
	private static final int SHOW_TOAST_MESSAGE			 = 4;
	private static final int SUBMIT_FEEDBACK_SUCCESS 	 = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		ButterKnife.inject(this);
		initViews();
	}
	
	private void initViews() {
		tvTitle.setText("反馈建议");
		tvBack.setOnClickListener(this);
		tvSubmitFeedback.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued handler messages and closes any showing dialog, so the window is not left
		// with a dialog after destroy.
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
					Utils.showToast(this, "请输入反馈内容");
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
	
	private class SubmitFeedbackThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "提交中...";
			myHandler.sendMessage(msg);
			// Starts as the unknown-error text, so a reply lacking app_return_flag or error_msg
			// still produces a toast.
			String message = getString(R.string.error_code_message_unknown);
			try {
				// 任何与网络相关数据操作之前都要判断网络
				boolean hasNetwork = Utils.getNetWorkStatus(FeedbackActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				// MyApplication.user must already be set; if it is null, the exception is caught
				// below and its message, or the fallback text, is shown.
				String result = WrapperInterFace.feedback(MyApplication.user.getId(), feedback);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// 往下执行说明已经请求到了数据
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							// 成功地向服务器发送了反馈
							isSuccess = true;
							message = "提交反馈成功，感谢您的反馈！";
						} else {
							// 获取服务器返回的错误消息为错误提示
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception's message may be null; the unknown-error text is shown then.
				message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			// The success message is queued before the input is cleared and the dialog dismissed,
			// keeping that order on the main thread.
			if (isSuccess) {
				myHandler.sendEmptyMessage(SUBMIT_FEEDBACK_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(FeedbackActivity.this, (String)msg.obj);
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
					Utils.showToast(FeedbackActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT_FEEDBACK_SUCCESS:
				try {
					// Only the text box is reset; the activity remains open for more feedback.
					etFeedback.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
