/*
 * Shows one answer passed in the starting Intent, with its question, an optional follow-up
 * question and an optional evaluation, and lets the asker adopt it, evaluate it or send flow to
 * the answerer. Every view change runs in myHandler on the main thread. onCreate posts
 * REFRESH_VIEW, and three worker threads (adopt, send flow, reload) report back only by posting
 * messages that show or dismiss the progress dialog, show a toast or redraw. The answer field is
 * the shared state: the reload thread replaces it and then posts REFRESH_VIEW. The reload starts
 * when the evaluation screen returns RESULT_OK.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ConsultantAnsweredDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes read by myHandler. The worker threads post them in a fixed order: show dialog,
	 * then toast, then the success code, then dismiss.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int ADOPT_SUCCESS = 5;
	private static final int SEND_FLOR_SUCCESS = 6;

	/**
	 * Extra key under which the starting Intent must carry a Serializable Answer. The same object
	 * is forwarded to the evaluation screen under that screen's own key.
	 */
	public static String INTENT_KEY_ANSWER = "answer";

	@InjectView(R.id.imageview_avatar_answer)
	ImageView IvAvatarAnswer;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.textview_question_add)
	TextView tvQuestionAdd;
	@InjectView(R.id.textview_question)
	TextView tvQuestion;
	@InjectView(R.id.imageview_avatar_question)
	ImageView IvAvatarQuestion;
	@InjectView(R.id.textview_comment)
	TextView tvComment;
	@InjectView(R.id.imageview_avatar_comment)
	ImageView ivAvatarComment;
	@InjectView(R.id.textview_name_comment)
	TextView tvNameComment;
	@InjectView(R.id.linearlayout_comment)
	LinearLayout llComment;
	@InjectView(R.id.textview_comment_content)
	TextView tvCommentContent;
	@InjectView(R.id.textview_name_question)
	TextView tvNameQuestion;
	@InjectView(R.id.textview_ask_time)
	TextView tvAskTime;
	@InjectView(R.id.textview_comment_time)
	TextView tvCommentTime;
	@InjectView(R.id.textview_question_add_time)
	TextView tvQuestionAddTime;
	@InjectView(R.id.imageview_answer_mark)
	ImageView IvUserType;
	@InjectView(R.id.textview_adopt)
	TextView tvAdpot;
	@InjectView(R.id.textview_type)
	TextView tvType;
	@InjectView(R.id.textview_name_answer)
	TextView tvNameAnswer;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_answer)
	TextView tvAnser;
	@InjectView(R.id.linearlayout_question_add)
	LinearLayout llQuestionAdd;
	@InjectView(R.id.imageview_send_flow)
	ImageView ivSendFlow;

	/**
	 * Holds at most one dialog: SHOW_PROGRESS_DIALOG dismisses and replaces any earlier one, and
	 * onDestroy dismisses it if it is still showing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Read on the main thread by REFRESH_VIEW and by the click handlers, and replaced on a worker
	 * thread by GetAnswerInfoThread.
	 */
	private Answer answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultant_answered_detail_activity);
		ButterKnife.inject(this);

		try {
			// A missing or wrongly typed extra leaves answer null. REFRESH_VIEW then fills nothing
			// beyond the title set in initViews.
			answer = (Answer) this.getIntent().getSerializableExtra(INTENT_KEY_ANSWER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		// Message 1 is REFRESH_VIEW; all view filling runs in the handler so the same path serves
		// the first draw and the redraw after an evaluation is reloaded.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * Sets the fixed title and routes the four clickable views to onClick. It must run after
	 * ButterKnife.inject, or these fields are still null.
	 */
	private void initViews() {
		tvTitle.setText("问答单页");
		tvBack.setOnClickListener(this);
		tvAdpot.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		ivSendFlow.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Drops every message still queued for this handler, so queued redraws or dialogs do not
		// run against a destroyed activity.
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
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_comment:
				// Comment, adopt and send flow all need a logged-in user. Without one, only the
				// login dialog opens and no screen or thread starts.
				if (Utils.isLogined(ConsultantAnsweredDetailActivity.this)) {
					Intent intent = new Intent();
					intent.setClass(ConsultantAnsweredDetailActivity.this, EvaluationAnswerActivity.class);
					intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER, answer);
					// Request code 1 is matched in onActivityResult to reload the answer when the
					// evaluation screen returns RESULT_OK.
					startActivityForResult(intent, 1);
				} else {
					Utils.showLoginDialog(ConsultantAnsweredDetailActivity.this);
				}
				break;
			case R.id.textview_adopt:
				if (Utils.isLogined(ConsultantAnsweredDetailActivity.this)) {
					new AdoptThread().start();
				} else {
					Utils.showLoginDialog(ConsultantAnsweredDetailActivity.this);
				}
				break;
			case R.id.imageview_send_flow:// 打赏他
				if (Utils.isLogined(ConsultantAnsweredDetailActivity.this)) {
					new SendFlowThread().start();
				} else {
					Utils.showLoginDialog(ConsultantAnsweredDetailActivity.this);
				}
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
		try {
			// Only RESULT_OK together with request code 1 starts a reload. A cancelled evaluation
			// leaves the view as it is.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:
					new GetAnswerInfoThread().start();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread. This is why the worker threads touch views only by posting here.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String temp;
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					if (answer != null) {
						// Every redraw, including one after a reload, overwrites the answerer's
						// name, photo and type with the consultant held statically by
						// ConsultantPersonCenterActivity. The views below show that consultant,
						// not the fetched values.
						answer.setUser_name(ConsultantPersonCenterActivity.consultant.getNick_name());
						answer.setUser_photo(ConsultantPersonCenterActivity.consultant.getPhoto());
						answer.setUser_type(ConsultantPersonCenterActivity.consultant.getUser_type());

						tvNameQuestion.setText(answer.getTo_uid_name());
						// add_time is taken as seconds and scaled to milliseconds: "1500000000"
						// becomes 1500000000000. A null or non-numeric value throws, the catch
						// below ends the redraw, and every view after this one stays as it was.
						tvAskTime.setText(TimeUtil.longToString(Long.parseLong(answer.getAdd_time()) * 1000,
								"yyyy-MM-dd HH:mm"));
						tvQuestion.setText(answer.getQuestion());
						tvType.setText(Utils.getGoodAtById(answer.getCat()));
						tvAnser.setText(Html.fromHtml(answer.getCnt()));
						tvNameAnswer.setText(answer.getUser_name());
						String userType = answer.getUser_type();
						// Only user_type "3" gets the yellow badge. Empty or any other value gets
						// the blue one.
						if (!TextUtils.isEmpty(userType)
								&& "3".equalsIgnoreCase(userType)) {
							IvUserType.setImageResource(R.drawable.level_yello);
						} else {
							IvUserType.setImageResource(R.drawable.level_blue);
						}

						// Hides all four optional parts first, so each redraw starts from the same
						// state. A reload that adds an evaluation or an adoption then leaves no
						// stale button visible.
						llQuestionAdd.setVisibility(View.GONE);
						llComment.setVisibility(View.GONE);
						tvAdpot.setVisibility(View.GONE);
						tvComment.setVisibility(View.GONE);
						String tmp = answer.getQuestion_add();
						// Both an empty string and the literal text "null" count as no follow-up,
						// here and in the later checks.
						if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
							llQuestionAdd.setVisibility(View.VISIBLE);
							tvQuestionAdd.setText(tmp);
							// The follow-up reuses the question's add_time, so both show the same
							// timestamp.
							tvQuestionAddTime.setText(TimeUtil.longToString(Long.parseLong(answer.getAdd_time()) * 1000,
									"yyyy-MM-dd HH:mm"));
						}
						// answer json有rate_cnt，是因为已经进行过评论了
						if (null != MyApplication.user && !TextUtils.isEmpty(MyApplication.user.getId())
								&& answer.getTo_uid().equalsIgnoreCase(MyApplication.user.getId())) {// 如果当前登录的人是提问者
							String accept = answer.getIs_accept();
							if (TextUtils.isEmpty(accept) || !"2".equalsIgnoreCase(accept)) {// 如果没采纳
								tvAdpot.setVisibility(View.VISIBLE);
							}
							tmp = answer.getRate_cnt();
							// A non-empty rate_cnt means the asker has already evaluated, so the
							// evaluation block is shown. Otherwise only the comment button
							// appears. Both cases apply only to the asker.
							if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
								llComment.setVisibility(View.VISIBLE);
								tvCommentContent.setText(tmp);
								tmp = answer.getRate_time();
								if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
									tvCommentTime.setText(TimeUtil.longToString(Long.parseLong(tmp) * 1000,
											"yyyy-MM-dd HH:mm"));
								} else {
									tvCommentTime.setText("");
								}
								// The evaluation was written by the asker, so its name and avatar
								// come from the to_uid fields.
								tmp = answer.getTo_uid_name();
								if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
									tvNameComment.setText(tmp);
								} else {
									tvNameComment.setText("");
								}
								tmp = answer.getTo_uid_photo();
								if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {

									ImageLoader.getInstance().displayImage(
											tmp,
											ivAvatarComment,
											ImageLoadOptions.getOptions(R.drawable.avatar),
											ImageLoadListenerUtils.getImageLoadingListener());
								} else {
									ivAvatarComment.setImageResource(R.drawable.avatar);
								}
							} else {
								tvComment.setVisibility(View.VISIBLE);
							}
						}
						// The question avatar uses the asker's photo, while the answer avatar uses
						// user_photo, which was set above from the consultant.
						temp = answer.getTo_uid_photo();
						if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp)) {
							ImageLoader.getInstance().displayImage(temp, IvAvatarQuestion,
									ImageLoadOptions.getOptions(R.drawable.avatar),
									ImageLoadListenerUtils.getImageLoadingListener());

						} else {
							IvAvatarQuestion.setImageResource(R.drawable.avatar);
						}
						temp = answer.getUser_photo();
						if (!TextUtils.isEmpty(temp) && !"null".equalsIgnoreCase(temp)) {
							ImageLoader.getInstance().displayImage(temp, IvAvatarAnswer,
									ImageLoadOptions.getOptions(R.drawable.avatar),
									ImageLoadListenerUtils.getImageLoadingListener());

						} else {
							IvAvatarAnswer.setImageResource(R.drawable.avatar);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismisses and drops any dialog still held before creating the new one, so a
					// second SHOW_PROGRESS_DIALOG cannot orphan a showing dialog.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// msg.obj carries the dialog text, which the worker threads set from a string
					// resource.
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(
							ConsultantAnsweredDetailActivity.this, (String) msg.obj);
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
					// msg.obj holds the worker's message string: a resource text, the server's
					// error_msg, or an exception message.
					com.dream.ttxs.daxuewen.utils.Utils.showToast(ConsultantAnsweredDetailActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADOPT_SUCCESS:
				try {
					// Hides only the button. The answer field keeps its old is_accept, so a later
					// redraw from it would show the button again until a reload returns the new
					// value.
					tvAdpot.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private class AdoptThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Posts the dialog first. The toast, success and dismiss messages follow on the same
			// handler, so the main thread handles them in that order.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = ConsultantAnsweredDetailActivity.this
					.getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean isNetworkAvailable = com.dream.ttxs.daxuewen.utils.Utils
						.getNetWorkStatus(ConsultantAnsweredDetailActivity.this);
				// With no network, the thread shows the connection error, dismisses the dialog and
				// stops. If the status check itself throws, the thread goes on to the request.
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				// The question owner (to_uid) adopts this answer, whose id is its consult id.
				String result = WrapperInterFace.adoptAnswer(answer.getTo_uid(),
						answer.getId());

				// message stays the unknown-error text when the result is empty or has no
				// app_return_flag. Any flag other than exactly "success" uses error_msg if the
				// server sent one.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
							message = "满意并采纳成功！";
						} else {
							if (jsonObject
									.has("error_msg")) {
								message = jsonObject
										.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a bad JSON reply, replaces message with the exception's
				// own text, and isSuccess stays false.
				message = e.getMessage();
			}

			// The toast is posted in every outcome that reaches this point, success or failure,
			// before the dialog is dismissed.
			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
			if (isSuccess) {
				// Only hides the adopt button; the stored answer changes when a later reload
				// fetches it.
				myHandler.sendEmptyMessage(ADOPT_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		};
	}

	private class SendFlowThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = ConsultantAnsweredDetailActivity.this
					.getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean isNetworkAvailable = com.dream.ttxs.daxuewen.utils.Utils
						.getNetWorkStatus(ConsultantAnsweredDetailActivity.this);
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				// Sends from the logged-in user to the answer's author. Success and failure are
				// reported the same way as in AdoptThread.
				String result = WrapperInterFace.sendFlow(MyApplication.user.getId(),
						answer.getUser_id());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
							message = getString(R.string.send_flow_success_message);
						} else {
							if (jsonObject
									.has("error_msg")) {
								message = jsonObject
										.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}

			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
			if (isSuccess) {
				myHandler.sendEmptyMessage(SEND_FLOR_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		};
	}

	/**
	 * Fetches this answer again (type "1" takes its consult id), so the redraw shows what the server
	 * now holds; on any failure the answer on hand is redrawn.
	 */
	private class GetAnswerInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// optString yields an empty string when the flag is missing, so any non-success
				// reply keeps the current answer rather than throwing.
				JSONObject jsonObject = new JSONObject(WrapperInterFace.getAnswerInfo("1", answer.getId(), ""));
				if ("success".equals(jsonObject.optString("app_return_flag"))) {
					answer = JSON.parseObject(jsonObject.getString("info"), Answer.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted whatever the outcome, and after the assignment above, so the redraw reads the
			// replaced answer when the fetch succeeded.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}

}
