/*
 * Shows a centered, dialog-like window where the user types an answer for the Answer passed in the
 * intent and submits it. A submit click saves the text, sets isSubmitting and starts
 * SubmitAnswerThread. That thread checks the network, calls the quick or the normal answer
 * endpoint, and reports back through myHandler. The handler runs on the thread that created the
 * activity: it shows and closes the progress dialog, shows toasts, and on success sets RESULT_OK
 * and finishes. The back key does nothing, so the window is left through the close image or a
 * successful submit.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

public class AnswerQuestionActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int REFRESH_VIEW = 0X001;
	private static final int SHOW_PROGRESS_DIALOG = 0X002;
	private static final int DISMISS_PROGRESS_DIALOG = 0X003;
	private static final int SUBMIT_SUCCESS = 0X004;
	private static final int SHOW_TOAST_MESSAGE = 0X005;

	@InjectView(R.id.imageview_close)
	ImageView ivClose;
	@InjectView(R.id.textview_submit)
	TextView tvSubmit;
	@InjectView(R.id.edittext_content)
	EditText etContent;

	private ProgressDialog mProgressDialog;

	private String content = "";

	// True from a submit tap until its thread's last message, so a second tap posts nothing.
	private boolean isSubmitting = false;

	private Answer answer;

	/**
	 * Intent extra keys a caller uses to pass the Serializable Answer and the boolean quick flag.
	 */
	public static String INTENT_KEY_ANSWER = "answer";
	public static String INTENT_KEY_QUICK = "quick";

	/**
	 * Chooses answerQuickQuestion over answerNormalQuestion; it stays false when the extra is
	 * absent.
	 */
	private boolean quick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_question_activity);

		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() * 2 / 3;
		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes(); // 获取对话框当前的参数值
		// Uses integer pixel math; for example, a 1080-pixel-wide display gives 1080 * 7 / 8 =
		// 945.
		lp.width = d.getWidth() * 7 / 8; // 宽度为屏幕宽度的7/8
		dialogWindow.setAttributes(lp);

		// Runs after setContentView, so the layout's views exist to be bound.
		ButterKnife.inject(this);
		try {
			// A failed read is only printed and leaves answer null; the thread then throws when it
			// reads the id and shows the unknown-error toast.
			answer = (Answer) getIntent().getSerializableExtra(
					INTENT_KEY_ANSWER);
			quick = getIntent().getBooleanExtra(INTENT_KEY_QUICK, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();
	}

	private void initViews() {
		tvSubmit.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages before teardown, so none of them reaches a closed window.
		myHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.imageview_close:
				finish();
				break;
			case R.id.textview_submit:

				// An empty answer shows a toast and starts no thread, and neither does a tap while
				// a submit is still running.
				content = etContent.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Utils.showToast(AnswerQuestionActivity.this, "请输入回答内容");
					return;
				}
				if (isSubmitting) {
					return;
				}
				// Set on the UI thread before the thread starts; in this class only
				// DISMISS_PROGRESS_DIALOG clears it.
				isSubmitting = true;
				new SubmitAnswerThread().start();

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_PROGRESS_DIALOG:
				// This is the last message of each thread run, so clearing the flag here lets the
				// next tap submit again.
				isSubmitting = false;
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
					// Closes and forgets any earlier dialog, so a repeated show leaves only the
					// new one on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							AnswerQuestionActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SUBMIT_SUCCESS:
				try {
					// Returns RESULT_OK to the caller and closes; the toast sent before this
					// message has already been handled.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(AnswerQuestionActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	private class SubmitAnswerThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg;
			msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			// handleMessage casts obj to String, so the progress text must be a String.
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// Keeps the unknown-error text when the reply is empty, lacks app_return_flag or
			// fails without error_msg.
			String message = getString(R.string.error_unknow);
			boolean hasNetwork;
			boolean isSubmitSuccess = false;
			try {
				hasNetwork = Utils.getNetWorkStatus(AnswerQuestionActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);

					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);

					// With no network the request is skipped after the toast and the closing
					// message. A check that throws is only printed, and the request still goes
					// out.
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String result;
				// Both endpoints take the user id, answer.getId() and the typed text; quick picks
				// which one is called.
				if (quick)
					result = WrapperInterFace.answerQuickQuestion(MyApplication.user.getId(),
							answer.getId(), content);
				else
					result = WrapperInterFace.answerNormalQuestion(
							MyApplication.user.getId(), answer.getId(), content);
				// Success needs a non-empty JSON reply with app_return_flag equal to "success";
				// any other flag shows error_msg when it is present.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String app_return_flag = jsonObject
								.getString("app_return_flag");
						if ("success"
								.equals(app_return_flag)) {
							isSubmitSuccess = true;
							message = "回答成功！";
						} else if (jsonObject.has("error_msg")) {
							message = jsonObject.getString("error_msg");
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a null user or answer or a reply that is not JSON, falls
				// back to the unknown-error text.
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			// Sent in order: the toast, then SUBMIT_SUCCESS on success, then
			// DISMISS_PROGRESS_DIALOG, which clears isSubmitting.
			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);

			if (isSubmitSuccess) {
				myHandler.sendEmptyMessage(SUBMIT_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
