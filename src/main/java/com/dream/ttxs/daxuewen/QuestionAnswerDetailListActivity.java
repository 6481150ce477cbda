/*
 * Shows one question with its answers as a list: a header row built from `answer`, then one row
 * per AnswerUser. GetAnswerInfoThread fetches the detail on a background thread and parses it into
 * answer, mListAnswerUser and answerOperate. It then signals myHandler, which runs on the main
 * thread and creates or refreshes the adapter and sets the visibility of the answer and
 * add-question buttons. The follow-up, answer and evaluation screens are started for result, and a
 * RESULT_OK return clears the rows, drops the adapter and starts a new fetch; a successful
 * adoption does the same through ADOPT_SUCCESS. resultCode goes back to the caller when the screen
 * is left.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionAnswerDetailListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The injected views are filled by ButterKnife.inject in onCreate and stay null until then.
	 */
	@InjectView(R.id.textview_add_question)
	TextView tvAddQuestion;

	@InjectView(R.id.textview_answer)
	TextView tvAnswer;

	@InjectView(R.id.textview_title)
	TextView tvTitle;

	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView mPullRefreshListView;

	@InjectView(R.id.textview_back)
	TextView tvBack;

	/**
	 * Created on the first REFRESH_VIEW while answer is set. It is nulled and detached from the
	 * list whenever a full reload starts, so the next REFRESH_VIEW builds a new one over the
	 * cleared list.
	 */
	private MyAdapter myAdapter;

	/**
	 * Touched only on the main thread through myHandler: SHOW replaces any dialog still showing,
	 * DISMISS hides it, and onDestroy dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Row 0 of the list is the question header and every later row is an answer, so content row n
	 * reads list index n - 1.
	 */
	private static final int ITEM_TYPE_HEAD = 0;
	private static final int ITEM_TYPE_CONTENT = 1;

	/**
	 * Selects the lookup key for the fetch: "1" sends answer.getId(), "2" sends
	 * answer.getQuestion_id(); any other value fetches nothing and ends in the unknown-error
	 * toast.
	 */
	private String type = "1"; // 1:answerId 2:questionId

	/**
	 * Keys callers use for the extras. The answer extra must hold an Answer, because onCreate
	 * reads its question id right after reading it.
	 */
	public static String INTENT_KEY_TYPE = "type";
	public static String INTENT_KEY_ANSWER = "answer";

	/**
	 * Starts as the Answer passed in the intent and is replaced by the parsed info object after a
	 * successful fetch. The fetch ids, the header row and the button rules all read it.
	 */
	private Answer answer;

	/**
	 * Backing list shared with MyAdapter by reference. It is cleared only on the main thread, and
	 * the fetch thread posts its appends to the main thread rather than adding directly.
	 */
	private List<AnswerUser> mListAnswerUser = new ArrayList<AnswerUser>();

	/**
	 * Flags parsed from operate_info that decide whether the two action buttons may show. A later
	 * fetch without operate_info keeps the earlier value.
	 */
	private AnswerOperate answerOperate;
	/**
	 * Message codes for myHandler. Each worker thread sends SHOW_PROGRESS_DIALOG first and
	 * DISMISS_PROGRESS_DIALOG last.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW = 1;
	private static final int ADOPT_SUCCESS = 5;
	private static final int SEND_FLOR_SUCCESS = 6;
	/**
	 * Set to RESULT_OK after a follow-up, a new answer or an adoption, and handed to setResult when
	 * the screen is left.
	 */
	private int resultCode = Activity.RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answer_detail_list_activity);
		// Has to follow setContentView so that the annotated views already exist.
		ButterKnife.inject(this);
		try {
			// If the type extra is absent, getStringExtra gives null; no id is then sent, and the
			// fetch ends with the unknown-error toast.
			type = getIntent().getStringExtra(INTENT_KEY_TYPE);
			answer = (Answer) getIntent().getSerializableExtra(
					INTENT_KEY_ANSWER);
			LogUtils.logDebug("***intent-->type="
					+ getIntent().getStringExtra(INTENT_KEY_TYPE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.logDebug("****type=" + type + ", question id="
				+ answer.getQuestion_id());
		initViews();
		// First load: the thread shows the progress dialog, fetches, and ends with REFRESH_VIEW,
		// which creates the adapter.
		new GetAnswerInfoThread().start();
	}

	private void initViews() {
		tvTitle.setText("问答单页");
		tvBack.setOnClickListener(this);
		tvAddQuestion.setOnClickListener(this);
		tvAnswer.setOnClickListener(this);
		// DISABLED turns off both pull directions, so in this mode the user cannot trigger the
		// refresh listener below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---clear");
						// Full reload: the rows are emptied and the adapter is dropped, so
						// REFRESH_VIEW builds a fresh one.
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
						// Starts another fetch without clearing, so the posted addAll appends the
						// returned answers after the rows already held.
						new GetAnswerInfoThread().start();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK if a follow-up, answer or adoption succeeded here, otherwise
		// RESULT_CANCELED.
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages and posted appends, so pending toasts, dialogs and refreshes do
		// not reach a destroyed activity.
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
				setResult(resultCode);
				finish();
				break;
			// No view in initViews registers this id with this listener, so this branch runs only
			// if another view is wired to onClick.
			case R.id.textview_comment:
				Intent intent = new Intent();
				intent.setClass(QuestionAnswerDetailListActivity.this,
						EvaluationAnswerActivity.class);
				intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER,
						answer);
				startActivityForResult(intent, 3);
				break;
			case R.id.textview_add_question:
				Intent intentQuestionAdd = new Intent();
				intentQuestionAdd.setClass(
						QuestionAnswerDetailListActivity.this,
						QuestionAddActivity.class);
				intentQuestionAdd
						.putExtra(QuestionAddActivity.INTENT_KEY_ANSWER, answer);
				// Request code 1: a RESULT_OK return reloads the list and marks this screen as
				// changed.
				startActivityForResult(intentQuestionAdd, 1);
				break;
			case R.id.textview_answer:
				// Answering needs a logged-in user; without one, only the login dialog opens.
				if (!com.dream.ttxs.daxuewen.Utils.isLogined(QuestionAnswerDetailListActivity.this)) {
					com.dream.ttxs.daxuewen.Utils.showLoginDialog(QuestionAnswerDetailListActivity.this);
					break;
				}
				Intent intentAnswer = new Intent();
				intentAnswer.setClass(
						QuestionAnswerDetailListActivity.this,
						AnswerQuestionActivity.class);
				intentAnswer.putExtra(
						AnswerQuestionActivity.INTENT_KEY_ANSWER, answer);
				// Request code 2 is handled like code 1 in onActivityResult.
				startActivityForResult(intentAnswer, 2);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1--添加追问 2--回答问题 3--评论问答
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only a RESULT_OK return from the child triggers a reload; a cancelled child leaves
			// the list as it is.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:
					// `this.` is required because the resultCode parameter shadows the field.
					// Codes 1 and 2 set RESULT_OK, while code 3 reloads without changing it.
					this.resultCode = Activity.RESULT_OK;
					// Clearing, notifying and then detaching the adapter lets REFRESH_VIEW build a
					// new adapter bound to the emptied list.
					mListAnswerUser.clear();
					if (null != myAdapter) {
						myAdapter.notifyDataSetChanged();
						myAdapter = null;
						mPullRefreshListView.setAdapter(null);
					}
					new GetAnswerInfoThread().start();
					break;
				case 2:
					this.resultCode = Activity.RESULT_OK;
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
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the answer detail in the background and routes every UI change through myHandler.
	 */
	private class GetAnswerInfoThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			Message message2;
			boolean successGetData = false;
			// Default toast text, replaced by the offline text or by the server's error_msg.
			String message = getString(R.string.error_code_message_unknown);
			try {
				// A failing network check is only logged, and the request still runs.
				boolean hasNetwork = Utils
						.getNetWorkStatus(QuestionAnswerDetailListActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					message2 = new Message();
					message2.what = SHOW_TOAST_MESSAGE;
					message2.obj = message;
					myHandler.sendMessage(message2);
					// Even when offline, REFRESH_VIEW is sent, so an existing adapter is notified
					// and the pull indicator is completed.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = "";
				// Type "1" asks by answer id and type "2" by question id; the other id argument is
				// sent as an empty string.
				if ("1".equalsIgnoreCase(type)) {
					result = WrapperInterFace.getAnswerInfo(type,
							answer.getId(), "");
				} else if ("2".equalsIgnoreCase(type)) {
					result = WrapperInterFace.getAnswerInfo(type, "",
							answer.getQuestion_id());
				}
				// An empty result, a missing app_return_flag or a non-success flag without
				// error_msg all keep the unknown-error text for the toast.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success"
								.equals(status)) {
							successGetData = true;
							// info is read twice: as a string that becomes the new Answer, and as
							// a JSONObject for the answer_user and operate_info parts nested in
							// it. A literal "null" string counts as absent throughout.
							String info = jsonObject.optString("info");
							if (!TextUtils.isEmpty(info)
									&& !"null".equalsIgnoreCase(info)) {
								answer = JSON.parseObject(info, Answer.class);
							}
							JSONObject jsonObjectInfo = jsonObject
									.optJSONObject("info");
							if (null != jsonObjectInfo) {
								String listJson = jsonObjectInfo
										.optString("answer_user");
								if (!TextUtils.isEmpty(listJson)
										&& !"null"
												.equalsIgnoreCase(listJson)) {
									List<AnswerUser> mListTmp = JSON
											.parseArray(listJson,
													AnswerUser.class);
									if (null != mListTmp && mListTmp.size() > 0) {
										// The append is posted rather than done here, so the list
										// the adapter reads changes only on the main thread. It is
										// queued ahead of the REFRESH_VIEW sent below, so the rows
										// are in place when the adapter is built or notified.
										myHandler.post(() -> mListAnswerUser.addAll(mListTmp));
									}
								}
								String operate_info = jsonObjectInfo
										.optString("operate_info");
								if (!TextUtils.isEmpty(operate_info)
										&& !"null"
												.equalsIgnoreCase(operate_info)) {
									answerOperate = JSON.parseObject(
											operate_info, AnswerOperate.class);
								}
							}
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject
										.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Malformed JSON or a failed call leads to the unknown-error toast. If the failure
				// comes after the success flag was seen, successGetData stays true and no toast is
				// shown.
				message = getString(R.string.error_code_message_unknown);
			}
			if (!successGetData) {
				message2 = new Message();
				message2.what = SHOW_TOAST_MESSAGE;
				message2.obj = message;
				myHandler.sendMessage(message2);
			}
			// Every path that gets this far sends REFRESH_VIEW and then DISMISS, whether it
			// succeeded or not.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created with the activity on the main thread, so it handles its messages there; every view
	 * and dialog change on this screen goes through it.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					LogUtils.logDebug("****anser user size="
							+ mListAnswerUser.size());
					// With no answer, nothing is attached to the list. With one, the first refresh
					// creates the adapter over mListAnswerUser and later refreshes only notify it.
					if (null != answer) {
						if (null == myAdapter) {
							myAdapter = new MyAdapter(mListAnswerUser);
							mPullRefreshListView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}
						mPullRefreshListView.onRefreshComplete();
					}
					// Both buttons start hidden and only the rules below show them, so they stay
					// hidden while answerOperate is null.
					tvAddQuestion.setVisibility(View.GONE);
					tvAnswer.setVisibility(View.GONE);
					// The answer button needs operate answer "1", an is_consult of "1", and a user
					// who is not the asker (to_uid). The add-question button needs add_cnt "1" and
					// the asker as the user. For example, user id "7" with to_uid "7" and add_cnt
					// "1" shows only add-question.
					if (null != answerOperate) {
						String tmp = answerOperate.getAnswer();
						String isConsult = MyApplication.user.getIs_consult();
						if (!TextUtils.isEmpty(tmp)
								&& "1".equalsIgnoreCase(tmp)) {
							if (!TextUtils.isEmpty(isConsult)
									&& "1".equalsIgnoreCase(isConsult)) {
								if (!answer.getTo_uid().equalsIgnoreCase(
										MyApplication.user.getId())) {
									tvAnswer.setVisibility(View.VISIBLE);
								}
							}
						}
						tmp = answerOperate.getAdd_cnt();
						if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)) {
							if (answer.getTo_uid().equalsIgnoreCase(
									MyApplication.user.getId())) {
								tvAddQuestion.setVisibility(View.VISIBLE);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// The old dialog is closed first, so the field always refers to the newest
					// dialog and back-to-back SHOW messages leave one on screen.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							QuestionAnswerDetailListActivity.this,
							(String) msg.obj);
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
					Utils.showToast(QuestionAnswerDetailListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// An adoption changes the data, so the screen is marked RESULT_OK and fully reloaded,
			// in the same way as a returned follow-up.
			case ADOPT_SUCCESS:
				try {
					resultCode = Activity.RESULT_OK;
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
		};
	};

	/**
	 * Sends a send-flow request from the current user to one row's answerer, and toasts either the
	 * success text or the error.
	 */
	private class SendFlowThread extends Thread {

		private AnswerUser answerUser;

		public SendFlowThread(AnswerUser answerUser) {
			super();
			this.answerUser = answerUser;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			Message message2;
			boolean isSuccess = false;
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean hasNetwork = Utils
						.getNetWorkStatus(QuestionAnswerDetailListActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					message2 = new Message();
					message2.what = SHOW_TOAST_MESSAGE;
					message2.obj = message;
					myHandler.sendMessage(message2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = WrapperInterFace.sendFlow(
						MyApplication.user.getId(), answerUser.getUser_id());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success"
								.equals(status)) {
							isSuccess = true;
							message = getString(R.string.send_flow_success_message);
						} else {
							if (jsonObject.has("error_msg")) {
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
			message2 = new Message();
			message2.what = SHOW_TOAST_MESSAGE;
			message2.obj = message;
			myHandler.sendMessage(message2);
			if (isSuccess) {
				myHandler.sendEmptyMessage(SEND_FLOR_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Marks one answer as adopted. Success sends only ADOPT_SUCCESS, which triggers a reload,
	 * while failure toasts the error text.
	 */
	private class AdoptThread extends Thread {

		String userId;
		String consultId;

		/**
		 * The adopt click in getView passes the question's to_uid as userId and the row's
		 * consult_id as consultId.
		 */
		public AdoptThread(String userId, String consultId) {
			super();
			this.userId = userId;
			this.consultId = consultId;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			Message message2;
			boolean isSuccess = false;
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean hasNetwork = Utils
						.getNetWorkStatus(QuestionAnswerDetailListActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					message2 = new Message();
					message2.what = SHOW_TOAST_MESSAGE;
					message2.obj = message;
					myHandler.sendMessage(message2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = WrapperInterFace.adoptAnswer(userId, consultId);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success"
								.equals(status)) {
							isSuccess = true;
						} else {
							if (jsonObject.has("error_msg")) {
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
			if (isSuccess) {
				myHandler.sendEmptyMessage(ADOPT_SUCCESS);
			} else {
				message2 = new Message();
				message2.what = SHOW_TOAST_MESSAGE;
				message2.obj = message;
				myHandler.sendMessage(message2);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Holds the shared list by reference, so clearing or appending mListAnswerUser changes what it
	 * shows after a notify.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<AnswerUser> mListAnswerUsers;

		public MyAdapter(List<AnswerUser> mListAnswerUsers) {
			super();
			this.mListAnswerUsers = mListAnswerUsers;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? ITEM_TYPE_HEAD : ITEM_TYPE_CONTENT;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types, ListView recycles header and answer rows separately, so a
			// recycled convertView carries the holder that matches its position's type.
			return 2;
		}

		@Override
		public int getCount() {
			// One extra row for the header: 3 answers give 4 rows, and a null list still gives the
			// header alone.
			return null == mListAnswerUsers ? 1 : mListAnswerUsers.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderViewTitle holderViewTitle = null;
			HolderViewInfo holderViewInfo = null;
			// The click listeners below capture this value. They are replaced on every getView
			// call, so each one refers to the row most recently bound to that view.
			int mPosition = position;
			int type = getItemViewType(mPosition);
			try {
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
			try {
				String tmp = "";
				switch (type) {
				case ITEM_TYPE_HEAD:
					// The header is filled from answer and not from the list; empty or "null"
					// texts are shown as blank.
					tmp = answer.getTo_uid_name();
					if (TextUtils.isEmpty(tmp)
							|| "null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mTextViewName.setText("");
					} else {
						holderViewTitle.mTextViewName.setText(tmp);
					}
					tmp = answer.getAdd_time();
					if (TextUtils.isEmpty(tmp)
							|| "null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mTextViewTime.setText("");
					} else {
						// add_time holds seconds and the multiplication gives milliseconds, so
						// "60" becomes 60000. A non-numeric value throws, and the catch skips the
						// rest of the row.
						holderViewTitle.mTextViewTime.setText(TimeUtil
								.longToString(Long.parseLong(tmp) * 1000,
										"yyyy-MM-dd HH:mm"));
					}
					tmp = answer.getQuestion();
					if (TextUtils.isEmpty(tmp)
							|| "null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mTextViewQuestion.setText("");
					} else {
						holderViewTitle.mTextViewQuestion.setText(tmp);
					}
					holderViewTitle.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils
							.getGoodAtById(answer.getCat()));
					tmp = answer.getQuestion_add();
					// The follow-up block is shown only when question_add has text.
					if (TextUtils.isEmpty(tmp)
							|| "null".equalsIgnoreCase(tmp)) {
						holderViewTitle.mLinearLayoutQuestionAdd
								.setVisibility(View.GONE);
						holderViewTitle.mTextViewQuestionAdd.setText("");
					} else {
						holderViewTitle.mLinearLayoutQuestionAdd
								.setVisibility(View.VISIBLE);
						holderViewTitle.mTextViewQuestionAdd.setText(tmp);
					}
					String avatar = answer.getTo_uid_photo();
					// An empty or "null" photo shows the default avatar drawable; otherwise
					// ImageLoader loads the URL with options built from that drawable.
					if (TextUtils.isEmpty(avatar)
							|| "null".equalsIgnoreCase(avatar)) {
						holderViewTitle.mImageViewAvatar
								.setImageResource(R.drawable.avatar);
					} else {
						ImageLoader.getInstance().displayImage(avatar,
								holderViewTitle.mImageViewAvatar,
								ImageLoadOptions
										.getOptions(R.drawable.avatar),
								ImageLoadListenerUtils
										.getImageLoadingListener());
					}
					break;
				case ITEM_TYPE_CONTENT:
					// Content row n maps to list index n - 1, so row 1 shows the first answer.
					AnswerUser answerUser = mListAnswerUsers.get(mPosition - 1);
					holderViewInfo.mTextViewName.setText(answerUser
							.getUser_name());
					// The answer body is rendered as HTML markup.
					holderViewInfo.mTextViewAnswer.setText(Html
							.fromHtml(answerUser.getCnt()));
					// User type "3" gets the yellow mark; any other value, including empty, gets
					// the blue one.
					tmp = answerUser.getUser_type();
					if (TextUtils.isEmpty(tmp)
							|| !"3".equalsIgnoreCase(tmp)) {
						holderViewInfo.mImageViewMark
								.setImageResource(R.drawable.level_blue);
					} else {
						holderViewInfo.mImageViewMark
								.setImageResource(R.drawable.level_yello);
					}
					// These defaults are reset on every bind because a recycled view keeps the
					// state of the last row it showed.
					holderViewInfo.mTextViewAdopt.setVisibility(View.GONE);
					holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
					holderViewInfo.mTextViewComment.setVisibility(View.GONE);
					if (null != MyApplication.user) {
						if (!TextUtils.isEmpty(MyApplication.user.getId())) {
							// Only the asker (user id equal to to_uid, case-insensitive) sees
							// adopt on answers whose is_accept is not "2", and comment on answers
							// that have no consult_comment yet.
							if (MyApplication.user.getId().equalsIgnoreCase(
									answer.getTo_uid())) {// 提问者
								holderViewInfo.mImageViewSendFlow
										.setVisibility(View.VISIBLE);
								tmp = answerUser.getIs_accept();
								if (TextUtils.isEmpty(tmp)
										|| !"2".equalsIgnoreCase(tmp)) {
									holderViewInfo.mTextViewAdopt
											.setVisibility(View.VISIBLE);
								}
								if (null == answerUser.getConsult_comment()) {
									holderViewInfo.mTextViewComment
											.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					// The comment block is shown only when the answer carries a consult_comment,
					// and it uses the same "null" and seconds handling as the header.
					holderViewInfo.mLinearLayoutComent.setVisibility(View.GONE);
					Comment comment = answerUser.getConsult_comment();
					if (null != comment) {
						holderViewInfo.mLinearLayoutComent
								.setVisibility(View.VISIBLE);
						tmp = comment.getSend_user_name();
						if (TextUtils.isEmpty(tmp)
								|| "null".equalsIgnoreCase(tmp)) {
							tmp = "";
						}
						holderViewInfo.mTextViewNameComment.setText(tmp);
						tmp = comment.getAdd_time();
						if (TextUtils.isEmpty(tmp)
								|| "null".equalsIgnoreCase(tmp)) {
							holderViewInfo.mTextViewComentTime.setText("");
						} else {
							holderViewInfo.mTextViewComentTime
									.setText(TimeUtil.longToString(
											Long.parseLong(tmp) * 1000,
											"yyyy-MM-dd HH:mm"));
						}
						tmp = comment.getContent();
						if (TextUtils.isEmpty(tmp)
								|| "null".equalsIgnoreCase(tmp)) {
							tmp = "";
						}
						holderViewInfo.mTextViewCommentContent.setText(tmp);
						tmp = comment.getSend_user_photo();
						if (TextUtils.isEmpty(tmp)
								|| "null".equalsIgnoreCase(tmp)) {
							holderViewInfo.mImageViewAvatarComment
									.setImageResource(R.drawable.avatar);
						} else {
							ImageLoader.getInstance().displayImage(
									tmp,
									holderViewInfo.mImageViewAvatarComment,
									ImageLoadOptions
											.getOptions(R.drawable.avatar),
									ImageLoadListenerUtils
											.getImageLoadingListener());
						}
					}
					String answerUserAvatar = answerUser.getUser_photo();
					if (TextUtils.isEmpty(answerUserAvatar)
							|| "null".equalsIgnoreCase(answerUserAvatar)) {
						holderViewInfo.mImageViewAvatar
								.setImageResource(R.drawable.avatar);
					} else {
						ImageLoader.getInstance().displayImage(answerUserAvatar,
								holderViewInfo.mImageViewAvatar,
								ImageLoadOptions
										.getOptions(R.drawable.avatar),
								ImageLoadListenerUtils
										.getImageLoadingListener());
					}
					holderViewInfo.mImageViewSendFlow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Sending flow needs a logged-in user; without one, only the login
								// dialog opens.
								if (!com.dream.ttxs.daxuewen.Utils.isLogined(QuestionAnswerDetailListActivity.this)) {
									com.dream.ttxs.daxuewen.Utils.showLoginDialog(QuestionAnswerDetailListActivity.this);
									return;
								}
								// Reads the row from the activity's list, which is the same list
								// the adapter holds.
								new SendFlowThread(mListAnswerUser.get(mPosition-1)).start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					holderViewInfo.mTextViewComment
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent();
										intent.setClass(
												QuestionAnswerDetailListActivity.this,
												EvaluationAnswerActivity.class);
										intent.putExtra(
												EvaluationAnswerActivity.INTENT_KEY_ANSWER,
												answer);
										intent.putExtra(
												EvaluationAnswerActivity.INTENT_KEY_ANSWER_USER,
												(Serializable) mListAnswerUsers
														.get(mPosition - 1));
										// Request code 3: a RESULT_OK return reloads the list
										// without changing this screen's result.
										startActivityForResult(intent, 3);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					holderViewInfo.mTextViewAdopt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// Adopts this row's answer on behalf of the asker, whose to_uid is
								// taken from answer.
								new AdoptThread(answer.getTo_uid(), mListAnswerUsers.get(mPosition - 1).getConsult_id()).start();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches an answer row's views in the row's tag, so a recycled row skips findViewById.
	 */
	private class HolderViewInfo {

		private TextView mTextViewName;
		private TextView mTextViewTime;
		private TextView mTextViewAnswer;
		private TextView mTextViewComment;
		private TextView mTextViewAdopt;
		private ImageView mImageViewSendFlow;
		private ImageView mImageViewAvatar;
		private ImageView mImageViewMark;

		private LinearLayout mLinearLayoutComent;
		private ImageView mImageViewAvatarComment;
		private TextView mTextViewNameComment;
		private TextView mTextViewComentTime;
		private TextView mTextViewCommentContent;
	}

	/**
	 * The same caching for the single header row.
	 */
	private class HolderViewTitle {

		private TextView mTextViewName;
		private TextView mTextViewTime;
		private TextView mTextViewType;
		private TextView mTextViewQuestion;
		private TextView mTextViewQuestionAdd;
		private LinearLayout mLinearLayoutQuestionAdd;
		private TextView mTextViewQuestionAddTime;
		private ImageView mImageViewAvatar;
	}
}
