/*
 * Shows a dialog-sized screen where the user rates an answer and writes a comment, then submits
 * both to the server. The answer to rate arrives in the Intent as an Answer and/or AnswerUser.
 * Submit starts a background thread that checks the network, calls WrapperInterFace.giveComment
 * and parses the JSON reply. The thread never touches views; it posts progress, toast and success
 * messages to myHandler, which updates the UI on the main thread. On success the activity returns
 * RESULT_OK and closes.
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
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.model.AnswerUser;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.wheel.EvaluationScorePickerCustomActivity;

import org.json.JSONObject;

public class EvaluationAnswerActivity extends BaseActivity implements View.OnClickListener{
	
	@InjectView(R.id.textview_title) TextView tvTitle;
	@InjectView(R.id.ratingbar_score) RatingBar rbScore;
	
	@InjectView(R.id.textview_submit) TextView tvSubmit;
	@InjectView(R.id.edittext_content) EditText etContent;
	@InjectView(R.id.textview_cancel) TextView tvCancel;
	
	private String content = "";
	/**
	 * Holds the rating as text. It keeps "5" until the rating bar changes, then takes the float's
	 * text, for example "3.5".
	 */
	private String score = "5";
	
	private ProgressDialog mProgressDialog;
	
	public static String INTENT_KEY_ANSWER = "answer";
	public static String INTENT_KEY_ANSWER_USER = "answer_user";
	private Answer answer;
	private AnswerUser answerUser;
	
	private static final int REFRESH_VIEW 				 = 1;
	private static final int SHOW_PROGRESS_DIALOG 		 = 2;
	private static final int DISMISS_PROGRESS_DIALOG 	 = 3;
	private static final int SUBMIT_SUCCESS				 = 4;
	private static final int SHOW_TOAST_MESSAGE			 = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_answer_activity);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Only the width set on params below is applied: a 1080-pixel-wide display gives 1080*7/8
		// = 945 pixels in integer arithmetic.
		p.width = d.getWidth() * 2/3;
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = d.getWidth()*7/8;
		dialogWindow.setAttributes(params);
		ButterKnife.inject(this);
		// If either extra is missing, the field stays null. If an extra has the wrong type, the
		// cast fails and is only printed, so a field may be null when the submit thread reads it.
		try {
			answer = (Answer) getIntent().getSerializableExtra(INTENT_KEY_ANSWER);
			answerUser = (AnswerUser) getIntent().getSerializableExtra(INTENT_KEY_ANSWER_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
	}
	
	private void initViews() {
		tvTitle.setText("评价");
		rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				try {
					// The float is turned into text, so a 4-star rating is sent as "4.0", not "4".
					score = rating + "";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvSubmit.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	/**
	 * Left empty, so the back key never closes this screen; only cancel, submit success or the
	 * back view close it.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_submit:
				content = etContent.getText().toString();
				// An empty comment is rejected before any thread starts, so no request is made.
				if (TextUtils.isEmpty(content)) {
					Utils.showToast(this, "请输入回答内容");
					return;
				}
				new EvaluationThread().start();
				break;
			case R.id.textview_score:
				Intent intent = new Intent();
				intent.setClass(this, EvaluationScorePickerCustomActivity.class);
				startActivityForResult(intent,1);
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
			case 1:
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Posts to myHandler in a fixed order: show progress, one toast, optional SUBMIT_SUCCESS, then
	 * dismiss. The handler runs them in that order on the main thread.
	 */
	private class EvaluationThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			boolean isSuccess = false;
			String message = null;
			try {
				// 任何与网络相关数据操作之前都要判断网络
				boolean hasNetwork = Utils.getNetWorkStatus(EvaluationAnswerActivity.this);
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
			try {
				String consultId;
				// AnswerUser's consult id takes precedence over the Answer's id. If both are null,
				// the NullPointerException is caught below and the unknown-error text becomes the
				// toast.
				if (answerUser != null) {
					consultId = answerUser.getConsult_id();
				} else {
					consultId = answer.getId();
				}
				String result = WrapperInterFace.giveComment(MyApplication.user.getId(), consultId, score, content);
				// An empty reply, or one without app_return_flag, leaves message null. The handler
				// then throws on msg.obj.toString() and catches it, so no toast appears.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// 往下执行说明已经请求到了数据
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							// 成功地向服务器提交了评价
							isSuccess = true;
							message = "评价成功！";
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
				message = getString(R.string.error_unknow);
			}
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			// Success is reported after the toast is queued, so the toast is shown before finish()
			// runs from SUBMIT_SUCCESS.
			if (isSuccess) {
				myHandler.sendEmptyMessage(SUBMIT_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can safely touch views and dialogs.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped first, so only one progress
					// dialog is ever referenced.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(EvaluationAnswerActivity.this, (String)msg.obj);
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
			case SUBMIT_SUCCESS:
				try {
					// RESULT_OK is set before finish() so the calling activity receives it.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(EvaluationAnswerActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
