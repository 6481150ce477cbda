/*
 * Shows a question and its list of answers, loaded from the server by the consult id carried in
 * the launching intent. The worker threads GetAnswerInfoThread, AdoptThread and SendFlowThread
 * make the network calls. They reach the UI only by posting codes to myHandler, which shows or
 * dismisses the progress dialog, shows toasts and rebuilds the list. The loaded answer and
 * answerOperate are shared between the loader thread, the handler and MyAdapter, and decide which
 * buttons appear for the current user. A successful adoption, or RESULT_OK from a child screen,
 * clears the list, drops the adapter and starts a fresh load.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.model.AnswerOperate;
import com.dream.ttxs.daxuewen.model.AnswerUser;
import com.dream.ttxs.daxuewen.model.Comment;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyEvaluationDetailActivity extends BaseActivity implements
		OnClickListener {

	@InjectView(R.id.textview_add_question)
	TextView tvAddQuestion;

	@InjectView(R.id.textview_title)
	TextView tvTitle;

	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView mPullRefreshListView;

	@InjectView(R.id.textview_answer)
	TextView tvAnswer;

	@InjectView(R.id.textview_back)
	TextView tvBack;

	public static String INTENT_KEY_TYPE = "type";

	/**
	 * onCreate reads the extra under this key as a Comment, and only its consult id is used, as
	 * the id for every answer-info request.
	 */
	public static String INTENT_KEY_ANSWER = "answer";

	/**
	 * Sent as the first argument of getAnswerInfo; onCreate sets it to "1" before the first load.
	 */
	private String type;

	/**
	 * At most one dialog is on screen: SHOW_PROGRESS_DIALOG dismisses and replaces any existing
	 * one, and onDestroy dismisses it if it is still showing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Message codes that the worker threads post to myHandler. Each thread sends
	 * SHOW_PROGRESS_DIALOG first and DISMISS_PROGRESS_DIALOG last, so the dialog brackets the
	 * request.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int ADOPT_SUCCESS = 5;
	private static final int SEND_FLOR_SUCCESS = 6;

	/**
	 * Row types for MyAdapter: row 0 is the question header, and every later row is one answer.
	 */
	private static final int ITEM_TYPE_HEAD = 0;
	private static final int ITEM_TYPE_CONTENT = 1;

	private Comment comment;

	/**
	 * Written by GetAnswerInfoThread only when a response carries non-empty info, so a failed
	 * reload keeps the previous answer. It is read by the handler and by MyAdapter on the UI
	 * thread.
	 */
	private Answer answer;

	/**
	 * Operation flags from the answer, read in REFRESH_VIEW to decide whether the answer and
	 * add-question buttons show.
	 */
	private AnswerOperate answerOperate;

	/**
	 * This list is replaced, not filled, when data loads: GetAnswerInfoThread assigns
	 * answer.getAnswer_user() to it when the answer has one.
	 */
	private List<AnswerUser> mListAnswerUser = new ArrayList<AnswerUser>();

	/**
	 * Null until the first REFRESH_VIEW with a loaded answer. The reload paths set it back to null
	 * so the next REFRESH_VIEW builds a new adapter around the list the loader assigned.
	 */
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_evaluation_detail_activity);
		// Binds the annotated view fields; it must come after setContentView so the ids can be
		// found.
		ButterKnife.inject(this);
		type = "1";
		try {
			// A missing extra leaves comment null. The loader's request then throws, and its catch
			// turns that into the unknown-error toast.
			comment = (Comment) getIntent().getSerializableExtra(INTENT_KEY_ANSWER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
		new GetAnswerInfoThread().start();
	}

	private void initViews() {
		tvTitle.setText("问答单页");
		tvBack.setOnClickListener(this);
		tvAddQuestion.setOnClickListener(this);
		tvAnswer.setOnClickListener(this);
		// Both pull gestures are disabled, although the listener below is still registered.
		// REFRESH_VIEW still calls onRefreshComplete after each load.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---clear");
						// Pull-down empties the list and detaches the adapter, so the next
						// REFRESH_VIEW creates a new adapter bound to the reloaded list.
						mListAnswerUser.clear();
						if (null != myAdapter) {
							myAdapter.notifyDataSetChanged();
							myAdapter = null;
							mPullRefreshListView.setAdapter(null);
						}
						new GetAnswerInfoThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---add");
						// Pull-up reloads without clearing and keeps the adapter, so REFRESH_VIEW
						// only calls notifyDataSetChanged on it.
						new GetAnswerInfoThread().start();

					}

				});
	}

	@Override
	protected void onDestroy() {
		// Drops codes still queued for this handler so they are not handled after destroy, then
		// closes the dialog if it is still showing.
		myHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Created together with the activity on the UI thread, so handleMessage runs there. It is the
	 * route by which the worker threads' results change the views.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					LogUtils.logDebug("****anser user size="
							+ mListAnswerUser.size());
					// The list is attached only after an answer has loaded; until then nothing is
					// shown and no refresh completion is signalled.
					if (null != answer) {
						if (null == myAdapter) {
							myAdapter = new MyAdapter(mListAnswerUser);
							mPullRefreshListView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}
						mPullRefreshListView.onRefreshComplete();
					}
					// Both buttons are hidden first, so a reload whose flags no longer allow a
					// button also removes the button shown for the earlier data.
					tvAddQuestion.setVisibility(View.GONE);
					tvAnswer.setVisibility(View.GONE);
					if (null != answerOperate) {
						String tmp = answerOperate.getAnswer();
						String isConsult = MyApplication.user.getIs_consult();
						// The answer button shows only when all of these hold: operate answer is
						// "1", the current user's is_consult is "1", and the current user is not
						// the answer's to_uid. For example, a consultant viewing someone else's
						// question with answer "1" sees it.
						if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)
								&& !TextUtils.isEmpty(isConsult)
								&& "1".equalsIgnoreCase(isConsult)
								&& !answer.getTo_uid().equalsIgnoreCase(
										MyApplication.user.getId())) {
							tvAnswer.setVisibility(View.VISIBLE);
						}
						tmp = answerOperate.getAdd_cnt();
						// The add-question button shows only to the answer's to_uid, and only when
						// add_cnt is "1". Any other user sees nothing even when add_cnt is "1".
						if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)
								&& answer.getTo_uid().equalsIgnoreCase(
										MyApplication.user.getId())) {
							tvAddQuestion.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any open dialog is dismissed and replaced before the new one is shown;
					// msg.obj carries the dialog text.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							MyEvaluationDetailActivity.this, (String) msg.obj);
					mProgressDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj is the text chosen by the posting thread; for AdoptThread and
					// SendFlowThread it can be an exception's message.
					Utils.showToast(MyEvaluationDetailActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADOPT_SUCCESS:
				try {
					// After an adoption the list is cleared and the adapter dropped before
					// reloading, so the rebuilt rows reflect the new accept state.
					mListAnswerUser.clear();
					if (null != myAdapter) {
						myAdapter.notifyDataSetChanged();
						myAdapter = null;
						mPullRefreshListView.setAdapter(null);
					}
					new GetAnswerInfoThread().start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fetches the answer info for the intent's consult id and stores the answer, its user list and
	 * its operate info in the activity fields. It ends by posting REFRESH_VIEW and then
	 * DISMISS_PROGRESS_DIALOG.
	 */
	private class GetAnswerInfoThread extends Thread {

		@Override
		public void run() {
			super.run();
			// The dialog is requested before any network work so it shows while the request runs.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			boolean success = false;
			try {
				// Without a network the user gets the connection-error toast, and REFRESH_VIEW
				// still runs to reset the buttons before the thread returns. If the status check
				// itself throws, the request goes ahead anyway.
				boolean hasNetwork = Utils
						.getNetWorkStatus(MyEvaluationDetailActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The consult id comes from the intent's Comment; the third argument is an empty
				// string.
				String result = WrapperInterFace.getAnswerInfo(type,
						comment.getConsult_id(), "");
				// Success requires app_return_flag == "success". An empty body or a missing flag
				// keeps the unknown-error text for the toast.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							success = true;
							// optString gives an empty string when info is absent. Empty text or
							// the literal "null" counts as no data: answer and the list keep their
							// earlier values while success stays true, so no toast is shown.
							String info = jsonObject.optString("info");
							if (!TextUtils.isEmpty(info)
									&& !"null".equalsIgnoreCase(info)) {
								answer = JSON.parseObject(info, Answer.class);
								if (null != answer) {
									if (null != answer.getAnswer_user()) {
										mListAnswerUser = answer.getAnswer_user();
									}
									// Taken from the same parse. If getOperate_info returns null,
									// REFRESH_VIEW leaves both buttons hidden.
									answerOperate = answer.getOperate_info();
								}
							}
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_code_message_unknown);
			}
			// A toast appears only on failure, using the server's error_msg or the unknown-error
			// text. REFRESH_VIEW is sent either way, so the list and buttons show whatever data is
			// now held.
			if (!success) {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

		}

	}

	/**
	 * Marks one answer as accepted for the given user and consult id. Only a failure shows a
	 * toast. On success it posts ADOPT_SUCCESS, which reloads the list.
	 */
	private class AdoptThread extends Thread {
		/**
		 * The answer's to_uid, taken from the loaded answer when the adopt button is clicked.
		 */
		String userId;

		/**
		 * Consult id of the answer row that was clicked.
		 */
		String consultId;

		public AdoptThread(String userId, String consultId) {
			this.userId = userId;
			this.consultId = consultId;
		}

		@Override
		public void run() {
			super.run();
			// Uses the same bracket as the loader, with the dialog first and the dismiss last. It
			// sends no REFRESH_VIEW because ADOPT_SUCCESS starts the reload.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean hasNetwork = Utils
						.getNetWorkStatus(MyEvaluationDetailActivity.this);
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
				String result = WrapperInterFace.adoptAnswer(userId, consultId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception's own message becomes the toast text.
				message = e.getMessage();
			}

			// Success reloads through ADOPT_SUCCESS. Failure shows the server's error_msg, the
			// unknown-error text or the exception message.
			if (isSuccess) {
				myHandler.sendEmptyMessage(ADOPT_SUCCESS);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

	/**
	 * Lays out one header row for the answer's question, then one row per AnswerUser in the list
	 * it was built with. The header reads the activity's answer field directly.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<AnswerUser> mListAnswerUsers;

		public MyAdapter(List<AnswerUser> mListAnswerUsers) {
			this.mListAnswerUsers = mListAnswerUsers;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types let the ListView recycle header and answer rows separately, so a
			// recycled convertView carries the holder type cast below.
			return position == 0 ? ITEM_TYPE_HEAD : ITEM_TYPE_CONTENT;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// One extra row is added for the header. A null list gives 1 row and a list of 3 gives
			// 4, with row k showing list item k - 1.
			return null == mListAnswerUsers ? 1 : mListAnswerUsers.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not an AnswerUser.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final copy captured by the click listeners below to find this row's list item.
			final int mPosition = position;
			int type = getItemViewType(position);
			HolderViewTitle holderViewTitle = null;
			HolderViewInfo holderViewInfo = null;
			try {
				// A new view is inflated and its holder stored as the tag; a recycled view returns
				// its stored holder instead.
				if (null == convertView) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					switch (type) {
					case ITEM_TYPE_HEAD:
						convertView = inflater
								.inflate(
										R.layout.list_item_question_answer_detail_question,
										null);
						holderViewTitle = new HolderViewTitle();
						holderViewTitle.mTextViewName = (TextView) convertView
								.findViewById(R.id.textview_item_name);
						holderViewTitle.mTextViewTime = (TextView) convertView
								.findViewById(R.id.textview_item_time);
						holderViewTitle.mTextViewType = (TextView) convertView
								.findViewById(R.id.textview_item_type);
						holderViewTitle.mImageViewAvatar = (ImageView) convertView
								.findViewById(R.id.imageview_item_avatar);
						holderViewTitle.mTextViewQuestion = (TextView) convertView
								.findViewById(R.id.textview_item_question);
						holderViewTitle.mLinearLayoutQuestionAdd = (LinearLayout) convertView
								.findViewById(R.id.linearlayout_item_question_add);
						holderViewTitle.mTextViewQuestionAdd = (TextView) convertView
								.findViewById(R.id.textview_item_question_add);
						holderViewTitle.mTextViewQuestionAddTime = (TextView) convertView
								.findViewById(R.id.textview_item_question_add_time);
						convertView.setTag(holderViewTitle);
						break;
					case ITEM_TYPE_CONTENT:
						convertView = inflater
								.inflate(
										R.layout.list_item_question_answer_detail_answer,
										null);
						holderViewInfo = new HolderViewInfo();
						holderViewInfo.mTextViewName = (TextView) convertView
								.findViewById(R.id.textview_item_name);
						holderViewInfo.mTextViewTime = (TextView) convertView
								.findViewById(R.id.textview_item_time);
						holderViewInfo.mImageViewMark = (ImageView) convertView
								.findViewById(R.id.imageview_answer_mark);
						holderViewInfo.mImageViewSendFlow = (ImageView) convertView
								.findViewById(R.id.imageview_item_send_flow);
						holderViewInfo.mImageViewAvatar = (ImageView) convertView
								.findViewById(R.id.imageview_item_avatar);
						holderViewInfo.mTextViewAnswer = (TextView) convertView
								.findViewById(R.id.textview_item_answer);
						holderViewInfo.mTextViewComment = (TextView) convertView
								.findViewById(R.id.textview_item_comment);
						holderViewInfo.mTextViewAdopt = (TextView) convertView
								.findViewById(R.id.textview_item_adopt);
						holderViewInfo.mLinearLayoutComent = (LinearLayout) convertView
								.findViewById(R.id.linearlayout_item_comment);
						holderViewInfo.mImageViewAvatarComment = (ImageView) convertView
								.findViewById(R.id.imageview_item_avatar_comment);
						holderViewInfo.mTextViewNameComment = (TextView) convertView
								.findViewById(R.id.textview_item_name_comment);
						holderViewInfo.mTextViewComentTime = (TextView) convertView
								.findViewById(R.id.textview_item_comment_time);
						holderViewInfo.mTextViewCommentContent = (TextView) convertView
								.findViewById(R.id.textview_item_comment_content);
						convertView.setTag(holderViewInfo);
						break;
					default:
						break;
					}
				} else {
					switch (type) {
					case ITEM_TYPE_HEAD:
						holderViewTitle = (HolderViewTitle) convertView
								.getTag();
						break;
					case ITEM_TYPE_CONTENT:
						holderViewInfo = (HolderViewInfo) convertView.getTag();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String tmp;
			switch (type) {
			case ITEM_TYPE_HEAD:
				try {
					// Empty text and the literal "null" both blank out each header field.
					tmp = answer.getTo_uid_name();
					if (!TextUtils.isEmpty(tmp)
							&& !"null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mTextViewName.setText(tmp);
					} else {
						holderViewTitle.mTextViewName.setText("");
					}
					tmp = answer.getAdd_time();
					if (!TextUtils.isEmpty(tmp)
							&& !"null".equalsIgnoreCase(tmp)) {
						// add_time is in seconds and is multiplied by 1000 for TimeUtil, so "60"
						// becomes 60000 ms. A non-numeric value throws, and the catch skips the
						// rest of the header.
						holderViewTitle.mTextViewTime.setText(TimeUtil
								.longToString(Long.parseLong(tmp) * 1000,
										"yyyy-MM-dd HH:mm"));
					} else {
						holderViewTitle.mTextViewTime.setText("");
					}
					tmp = answer.getQuestion();
					if (!TextUtils.isEmpty(tmp)
							&& !"null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mTextViewQuestion.setText(tmp);
					} else {
						holderViewTitle.mTextViewQuestion.setText("");
					}
					// The category label comes from getGoodAtById applied to the answer's cat.
					holderViewTitle.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils
							.getGoodAtById(answer.getCat()));
					tmp = answer.getQuestion_add();
					// The added-question block shows only when question_add has text; otherwise
					// the whole block is hidden.
					if (!TextUtils.isEmpty(tmp)
							&& !"null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mLinearLayoutQuestionAdd
								.setVisibility(View.VISIBLE);
						holderViewTitle.mTextViewQuestionAdd.setText(tmp);
					} else {
						holderViewTitle.mLinearLayoutQuestionAdd
								.setVisibility(View.GONE);
						holderViewTitle.mTextViewQuestionAdd.setText("");
					}
					String avatar = answer.getTo_uid_photo();
					if (!TextUtils.isEmpty(avatar)
							&& !"null".equalsIgnoreCase(avatar)) {
						ImageLoader
								.getInstance()
								.displayImage(
										avatar,
										holderViewTitle.mImageViewAvatar,
										ImageLoadOptions
												.getOptions(R.drawable.avatar),
										ImageLoadListenerUtils
												.getImageLoadingListener());
					} else {
						holderViewTitle.mImageViewAvatar
								.setImageResource(R.drawable.avatar);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ITEM_TYPE_CONTENT:
				try {
					// Row position k maps to list index k - 1 because row 0 is the header.
					AnswerUser answerUser = mListAnswerUsers
							.get(mPosition - 1);
					holderViewInfo.mTextViewName.setText(answerUser
							.getUser_name());
					// The answer content cnt is rendered as HTML.
					holderViewInfo.mTextViewAnswer.setText(Html
							.fromHtml(answerUser.getCnt()));
					tmp = answerUser.getUser_type();
					// User type "3" gets the yellow mark; any other value, empty included, gets
					// blue.
					if (!TextUtils.isEmpty(tmp)
							&& "3".equalsIgnoreCase(tmp)) {
						holderViewInfo.mImageViewMark
								.setImageResource(R.drawable.level_yello);
					} else {
						holderViewInfo.mImageViewMark
								.setImageResource(R.drawable.level_blue);
					}
					// Resets the row defaults on every bind, because views are recycled: adopt and
					// comment hidden, send-flow shown.
					holderViewInfo.mTextViewAdopt.setVisibility(View.GONE);
					holderViewInfo.mImageViewSendFlow
							.setVisibility(View.VISIBLE);
					holderViewInfo.mTextViewComment.setVisibility(View.GONE);
					// Only the answer's to_uid sees the row actions. Adopt shows unless is_accept
					// is "2", and comment shows while the row has no consult comment.
					if (null != MyApplication.user
							&& !TextUtils.isEmpty(MyApplication.user.getId())
							&& MyApplication.user.getId().equalsIgnoreCase(
									answer.getTo_uid())) {
						holderViewInfo.mImageViewSendFlow
								.setVisibility(View.VISIBLE);
						tmp = answerUser.getIs_accept();
						if ((TextUtils.isEmpty(tmp) || !"2"
								.equalsIgnoreCase(tmp))) {
							holderViewInfo.mTextViewAdopt
									.setVisibility(View.VISIBLE);
						}
						if (answerUser.getConsult_comment() == null) {
							holderViewInfo.mTextViewComment
									.setVisibility(View.VISIBLE);
						}
					}
					// The comment block is hidden by default and filled only when this answer has
					// a consult comment. Its time uses the same seconds-to-milliseconds conversion
					// as the header.
					holderViewInfo.mLinearLayoutComent.setVisibility(View.GONE);
					Comment comment = answerUser.getConsult_comment();
					if (null != comment) {
						holderViewInfo.mLinearLayoutComent
								.setVisibility(View.VISIBLE);
						tmp = comment.getSend_user_name();
						if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
							tmp = "";
						}
						holderViewInfo.mTextViewNameComment.setText(tmp);
						tmp = comment.getAdd_time();
						if (!TextUtils.isEmpty(tmp)
								&& !"null".equalsIgnoreCase(tmp)) {
							holderViewInfo.mTextViewComentTime.setText(TimeUtil
									.longToString(Long.parseLong(tmp) * 1000,
											"yyyy-MM-dd HH:mm"));
						} else {
							holderViewInfo.mTextViewComentTime.setText("");
						}
						tmp = comment.getContent();
						if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
							tmp = "";
						}
						holderViewInfo.mTextViewCommentContent.setText(tmp);
						tmp = comment.getSend_user_photo();
						if (!TextUtils.isEmpty(tmp)
								&& !"null".equalsIgnoreCase(tmp)) {
							ImageLoader.getInstance().displayImage(
									tmp,
									holderViewInfo.mImageViewAvatarComment,
									ImageLoadOptions
											.getOptions(R.drawable.avatar),
									ImageLoadListenerUtils
											.getImageLoadingListener());
						} else {
							holderViewInfo.mImageViewAvatarComment
									.setImageResource(R.drawable.avatar);
						}
					}
					String avatar = answerUser.getUser_photo();
					if (!TextUtils.isEmpty(avatar)
							&& !"null".equalsIgnoreCase(avatar)) {
						ImageLoader
								.getInstance()
								.displayImage(
										avatar,
										holderViewInfo.mImageViewAvatar,
										ImageLoadOptions
												.getOptions(R.drawable.avatar),
										ImageLoadListenerUtils
												.getImageLoadingListener());
					} else {
						holderViewInfo.mImageViewAvatar
								.setImageResource(R.drawable.avatar);
					}

					// Listeners are set on every bind, so each captures the current mPosition
					// rather than that of the row the view was first made for.
					holderViewInfo.mImageViewSendFlow
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										new SendFlowThread(
												mListAnswerUser.get(mPosition
														- 1)).start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

					holderViewInfo.mTextViewComment
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent();
										intent.setClass(
												MyEvaluationDetailActivity.this,
												EvaluationAnswerActivity.class);
										// Passes the whole answer and this row's AnswerUser.
										// Request code 3 makes a RESULT_OK return reload the list.
										intent.putExtra(
												EvaluationAnswerActivity.INTENT_KEY_ANSWER,
												answer);
										intent.putExtra(
												EvaluationAnswerActivity.INTENT_KEY_ANSWER_USER,
												(Serializable) mListAnswerUsers
														.get(mPosition - 1));
										startActivityForResult(intent, 3);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

					holderViewInfo.mTextViewAdopt
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// Adopts this row's answer on behalf of the answer's
										// to_uid.
										new AdoptThread(
												answer.getTo_uid(),
												mListAnswerUsers.get(
														mPosition - 1)
														.getConsult_id()).start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			return convertView;
		}
	}

	/**
	 * Holds the views of one answer row so they are looked up once, at inflate time.
	 */
	private class HolderViewInfo {

		private TextView mTextViewName;

		private TextView mTextViewTime;

		private ImageView mImageViewMark;

		private ImageView mImageViewSendFlow;

		private ImageView mImageViewAvatar;

		private TextView mTextViewAnswer;

		// 评论
		private TextView mTextViewComment;

		// 采纳
		private TextView mTextViewAdopt;

		// 评论内容
		private LinearLayout mLinearLayoutComent;

		// 评论头像
		private ImageView mImageViewAvatarComment;

		// 评论人姓名
		private TextView mTextViewNameComment;

		// 评论时间
		private TextView mTextViewComentTime;

		private TextView mTextViewCommentContent;

	}

	/**
	 * Holds the views of the question header row.
	 */
	private class HolderViewTitle {

		private TextView mTextViewName;

		private TextView mTextViewTime;

		private TextView mTextViewType;

		private ImageView mImageViewAvatar;

		private TextView mTextViewQuestion;

		// 追加部分
		private LinearLayout mLinearLayoutQuestionAdd;

		private TextView mTextViewQuestionAdd;

		private TextView mTextViewQuestionAddTime;
	}

	/**
	 * Calls sendFlow from the current user to the clicked row's user. Unlike the other threads, it
	 * shows a toast on success too, using the send-flow success text.
	 */
	private class SendFlowThread extends Thread {

		private AnswerUser answerUser;

		public SendFlowThread(AnswerUser answerUser) {
			this.answerUser = answerUser;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean hasNetwork = Utils
						.getNetWorkStatus(MyEvaluationDetailActivity.this);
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
				// The sender is the id of MyApplication.user; the receiver is the row's user_id.
				String result = WrapperInterFace.sendFlow(
						MyApplication.user.getId(), answerUser.getUser_id());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
							message = getString(R.string.send_flow_success_message);
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}

			// A toast is sent in every outcome; SEND_FLOR_SUCCESS follows only on success.
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			if (isSuccess) {
				myHandler.sendEmptyMessage(SEND_FLOR_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Handles the header buttons. Each child screen gets the loaded answer and its own request
	 * code for onActivityResult: 1 for add question, 2 for answer, 3 for comment.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_add_question:
				Intent intent = new Intent();
				intent.setClass(MyEvaluationDetailActivity.this,
						QuestionAddActivity.class);
				intent.putExtra(QuestionAddActivity.INTENT_KEY_ANSWER, answer);
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_comment:
				intent = new Intent();
				intent.setClass(MyEvaluationDetailActivity.this,
						EvaluationAnswerActivity.class);
				intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER,
						answer);
				startActivityForResult(intent, 3);
				break;
			case R.id.textview_answer:
				intent = new Intent();
				intent.setClass(MyEvaluationDetailActivity.this,
						AnswerQuestionActivity.class);
				intent.putExtra(AnswerQuestionActivity.INTENT_KEY_ANSWER,
						answer);
				startActivityForResult(intent, 2);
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
			// Cancelled or failed child screens leave the current data untouched.
			if (RESULT_OK == resultCode) {
				// Each request code clears the list, drops the adapter and reloads, the same steps
				// taken after an adoption.
				switch (requestCode) {
				case 1:
					mListAnswerUser.clear();
					if (null != myAdapter) {
						myAdapter.notifyDataSetChanged();
						myAdapter = null;
						mPullRefreshListView.setAdapter(null);
					}
					new GetAnswerInfoThread().start();
					break;
				case 2:
					mListAnswerUser.clear();
					if (null != myAdapter) {
						myAdapter.notifyDataSetChanged();
						myAdapter = null;
						mPullRefreshListView.setAdapter(null);
					}
					new GetAnswerInfoThread().start();
					break;
				case 3:
					mListAnswerUser.clear();
					if (null != myAdapter) {
						myAdapter.notifyDataSetChanged();
						myAdapter = null;
						mPullRefreshListView.setAdapter(null);
					}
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
}
