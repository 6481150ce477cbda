/*
 * Shows two tabs, each a pull-to-refresh list with its own Answer list and adapter.
 * GetAnswerListThread requests one tab's data on a worker thread and parses the reply with
 * fastjson. It posts the list changes to the main thread through myHandler, then sends
 * REFRESH_VIEW and DISMISS_PROGRESS_DIALOG. The handler creates each adapter on the first refresh
 * and afterwards only notifies it. The two lists, both adapters and pageQuestion are shared
 * between the UI callbacks and the worker threads. A pull-down clears its list and drops its
 * adapter, so the next REFRESH_VIEW builds a new adapter around the same list object.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 问答 (MainActivity tab "three")
 * 
 * Two tabs over api_answer/get_data:
 * type "1" = answer records (one consultant's answer to one question, opened by its id), a single
 * unpaged list; type "2" = questions (opened by question_id), paged by current_num.
 * A row opens QuestionAnswerDetailListActivity with the Answer and the tab's type.
 */
public class QuestionAnswerListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvTabAnswer;
	private View vTabAnswer;
	private TextView tvTabQuestion;
	private View vTabQuestion;
	private PullToRefreshListView mPullRefreshListViewAnswer;
	private PullToRefreshListView mPullRefreshListViewQuestion;

	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private static final String TYPE_ANSWER = "1";
	private static final String TYPE_QUESTION = "2";

	private List<Answer> mListAnswer = new ArrayList<Answer>();
	private List<Answer> mListQuestion = new ArrayList<Answer>();
	private MyAdapter myAdapterAnswer;
	private MyAdapter myAdapterQuestion;

	/** Next page of the question list; moves on only after a non-empty page. */
	private int pageQuestion = 0;

	private ProgressDialog mProgressDialog;

	/**
	 * The handler is created with the activity on the main thread, and it is the only path from
	 * the worker thread to the views. Messages and posted runnables run in the order they were
	 * sent, so a posted list change always lands before the REFRESH_VIEW sent after it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both lists are refreshed on every REFRESH_VIEW, whichever tab loaded.
			// onRefreshComplete therefore also stops any refresh indicator still running on the
			// other list.
			case REFRESH_VIEW:
				try {
					if (myAdapterAnswer == null) {
						myAdapterAnswer = new MyAdapter(mListAnswer, TYPE_ANSWER);
						mPullRefreshListViewAnswer.setAdapter(myAdapterAnswer);
					} else {
						myAdapterAnswer.notifyDataSetChanged();
					}
					mPullRefreshListViewAnswer.onRefreshComplete();
					if (myAdapterQuestion == null) {
						myAdapterQuestion = new MyAdapter(mListQuestion, TYPE_QUESTION);
						mPullRefreshListViewQuestion.setAdapter(myAdapterQuestion);
					} else {
						myAdapterQuestion.notifyDataSetChanged();
					}
					mPullRefreshListViewQuestion.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// An earlier dialog that is still showing is dismissed and dropped before a
					// new one is built, so overlapping loads put only one dialog on screen. A
					// DISMISS message hides whichever dialog is current at that moment.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(
							QuestionAnswerListActivity.this, (String) msg.obj);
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
					// msg.obj must be non-null. Calling toString on null throws, the catch below
					// swallows it, and no toast appears.
					com.dream.ttxs.daxuewen.utils.Utils.showToast(QuestionAnswerListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answer_list_activity);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		tvTabAnswer = (TextView) findViewById(R.id.textview_tab_answer);
		vTabAnswer = findViewById(R.id.view_tab_answer);
		tvTabQuestion = (TextView) findViewById(R.id.textview_tab_question);
		vTabQuestion = findViewById(R.id.view_tab_question);
		mPullRefreshListViewAnswer = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_answer);
		mPullRefreshListViewQuestion = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_question);

		initViews();

		// Only the answer tab is visible and loaded at start. The question tab loads the first
		// time it is selected, in onClick.
		mPullRefreshListViewAnswer.setVisibility(View.VISIBLE);
		mPullRefreshListViewQuestion.setVisibility(View.GONE);
		new GetAnswerListThread(TYPE_ANSWER).start();
	}

	private void initViews() {
		tvTitle.setText("问答");
		// The back view becomes a menu button: its text is cleared and the menu icon is set as its
		// right-hand compound drawable.
		tvBack.setText("");
		tvBack.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.home_menu_icon), null);

		tvBack.setOnClickListener(this);
		tvTabAnswer.setOnClickListener(this);
		tvTabQuestion.setOnClickListener(this);

		mPullRefreshListViewAnswer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---clear");
				// Clearing and notifying first empties the rows on screen. Nulling and detaching
				// the adapter then makes the next REFRESH_VIEW create a new one.
				mListAnswer.clear();
				if (myAdapterAnswer != null) {
					myAdapterAnswer.notifyDataSetChanged();
					myAdapterAnswer = null;
					mPullRefreshListViewAnswer.setAdapter(null);
				}
				new GetAnswerListThread(TYPE_ANSWER).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The answer list is a single unpaged list (the layout allows pull-down only);
				// loading it again here would append the same rows twice.
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}
		});

		mPullRefreshListViewQuestion.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---clear");
				mListQuestion.clear();
				if (myAdapterQuestion != null) {
					myAdapterQuestion.notifyDataSetChanged();
					myAdapterQuestion = null;
					mPullRefreshListViewQuestion.setAdapter(null);
				}
				// The page goes back to 0 so the reload starts at the first page. Pull-up keeps
				// the counter and asks for the page it holds.
				pageQuestion = 0;
				new GetAnswerListThread(TYPE_QUESTION).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---add");
				// This requests page pageQuestion and appends it. An empty page adds nothing and
				// leaves the counter as it was, so pulling up again asks for the same page.
				new GetAnswerListThread(TYPE_QUESTION).start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_tab_answer:
				resetTab();
				vTabAnswer.setBackgroundColor(getResources().getColor(R.color.white));
				mPullRefreshListViewAnswer.setVisibility(View.VISIBLE);
				// A tab loads only when its list is empty. Switching back to a tab that already
				// has rows shows those rows without a new request.
				if (mListAnswer == null || mListAnswer.size() < 1) {
					new GetAnswerListThread(TYPE_ANSWER).start();
				}
				break;
			case R.id.textview_tab_question:
				resetTab();
				vTabQuestion.setBackgroundColor(getResources().getColor(R.color.white));
				mPullRefreshListViewQuestion.setVisibility(View.VISIBLE);
				if (mListQuestion == null || mListQuestion.size() < 1) {
					// The counter is reset before the question tab's first load, so it starts from
					// page 0 even if an earlier load failed.
					pageQuestion = 0;
					new GetAnswerListThread(TYPE_QUESTION).start();
				}
				break;
			case R.id.textview_back:
				// Logged-in users open the menu of the hosting activity. getParent() must be a
				// MainActivity, otherwise the cast throws and the catch below swallows the click.
				if (com.dream.ttxs.daxuewen.Utils.isLogined(this)) {
					((MainActivity) getParent()).menuClick();
				} else {
					com.dream.ttxs.daxuewen.Utils.showLoginDialog(this);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks both tabs unselected and hides both lists; the caller then shows the chosen one.
	 */
	private void resetTab() {
		vTabAnswer.setBackgroundColor(getResources().getColor(R.color.background_blue));
		vTabQuestion.setBackgroundColor(getResources().getColor(R.color.background_blue));
		mPullRefreshListViewAnswer.setVisibility(View.GONE);
		mPullRefreshListViewQuestion.setVisibility(View.GONE);
	}

	private class HolderView {
		private ImageView mImageViewAvatar;
		private TextView mTextViewName;
		private TextView mTextViewTime;
		private TextView mTextViewType;
		private TextView mTextViewQuestion;
	}

	/**
	 * 列表数据适配器; listType is the get_data type the rows came from and is passed on to the
	 * detail screen.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<Answer> mList;
		private String listType;

		/**
		 * The adapter keeps the list object it is given. Changes made later to mListAnswer or
		 * mListQuestion show after notifyDataSetChanged.
		 */
		public MyAdapter(List<Answer> list, String listType) {
			this.mList = list;
			this.listType = listType;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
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
			// position is copied into a final local so the click listener opens the row this view
			// is currently bound to. Each rebind of a recycled view replaces the listener.
			final int mPosition = position;
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_question_answer, null);
			}

			// A new holder is built on every call instead of being stored in the view's tag, so
			// findViewById runs each time a row is bound.
			HolderView holderView = new HolderView();
			holderView.mImageViewAvatar = (ImageView) view.findViewById(R.id.imageview_item_avatar);
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
			holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
			holderView.mTextViewType = (TextView) view.findViewById(R.id.textview_item_type);
			holderView.mTextViewQuestion = (TextView) view.findViewById(R.id.textview_item_question);

			// The click listener is set first so a row with bad data can still be opened.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setClass(QuestionAnswerListActivity.this, QuestionAnswerDetailListActivity.class);
						// The Answer goes into the intent as a Serializable extra, together with
						// the type of the tab it came from.
						intent.putExtra(QuestionAnswerDetailListActivity.INTENT_KEY_ANSWER,
								(Serializable) mList.get(mPosition));
						intent.putExtra(QuestionAnswerDetailListActivity.INTENT_KEY_TYPE, listType);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			try {
				Answer answer = mList.get(mPosition);
				// to_uid is the asker
				String tmp = answer.getTo_uid_name();
				// A null or empty value, or the text "null", shows as blank. The question text
				// below follows the same rule.
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					holderView.mTextViewName.setText("");
				} else {
					holderView.mTextViewName.setText(tmp);
				}

				tmp = answer.getQuestion();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					holderView.mTextViewQuestion.setText("");
				} else {
					holderView.mTextViewQuestion.setText(tmp);
				}

				holderView.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils.getGoodAtById(answer.getCat()));

				String avatar = answer.getTo_uid_photo();
				// A row with no photo URL shows the default avatar straight away. Any other row
				// loads the URL asynchronously, with that same drawable passed to the load
				// options.
				if (TextUtils.isEmpty(avatar) || "null".equalsIgnoreCase(avatar)) {
					holderView.mImageViewAvatar.setImageResource(R.drawable.avatar);
				} else {
					ImageLoader.getInstance().displayImage(avatar, holderView.mImageViewAvatar,
							ImageLoadOptions.getOptions(R.drawable.avatar),
							ImageLoadListenerUtils.getImageLoadingListener());
				}

				// Last, because a non-numeric add_time throws.
				holderView.mTextViewTime.setText("");
				tmp = answer.getAdd_time();
				// Only a non-empty value other than "null" is parsed. For example, "60" becomes
				// 60000 ms before it is formatted. A value like "abc" throws NumberFormatException
				// and leaves the blank time set just above.
				if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
					// add_time is in seconds
					holderView.mTextViewTime.setText(TimeUtil.longToString(
							Long.parseLong(tmp) * 1000, "yyyy-MM-dd HH:mm"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * 获取问答列表. The type is fixed when the thread is made, so switching tabs while it runs
	 * does not send the rows to the other list.
	 */
	private class GetAnswerListThread extends Thread {

		/**
		 * Picks both the type sent in the request and the list that receives the rows.
		 */
		private String listType;

		public GetAnswerListThread(String listType) {
			this.listType = listType;
		}

		@Override
		public void run() {
			super.run();

			// The dialog is requested first, and every exit path below sends
			// DISMISS_PROGRESS_DIALOG.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;

			try {
				// If the network check itself throws, the catch falls through and the request is
				// still attempted.
				boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(QuestionAnswerListActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);

					Message posMsg = new Message();
					posMsg.what = SHOW_TOAST_MESSAGE;
					posMsg.obj = message;
					myHandler.sendMessage(posMsg);

					// REFRESH_VIEW is sent even when there is no network, so the pull-to-refresh
					// indicator stops.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// current_num is sent by the wrapper for type "2" only.
				String result = WrapperInterFace.getAnswerList(listType, pageQuestion + "");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without app_return_flag counts as a failure. No error_msg is read in
					// that case, so the generic unknown-error toast is shown.
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							// success is set before the list is parsed. A success reply with no
							// list therefore shows no toast and just refreshes. If parsing throws
							// after this point, success stays true, so the message set in the
							// catch is never shown.
							success = true;
							// get_data puts the same array under both "question" and "answer".
							String list = jsonObject.optString("question");
							if (TextUtils.isEmpty(list) || "null".equalsIgnoreCase(list)) {
								list = jsonObject.optString("answer");
							}
							if (!TextUtils.isEmpty(list) && !"null".equalsIgnoreCase(list)) {
								List<Answer> mListTmp = JSON.parseArray(list, Answer.class);
								if (null != mListTmp) {
									// a null entry could not be opened
									mListTmp.removeAll(Collections.singleton(null));
								}
								LogUtils.logDebug("***type=" + listType + ", size="
										+ (mListTmp == null ? 0 : mListTmp.size()));
								// An empty page changes nothing: pageQuestion does not advance and
								// the answer list keeps its old rows.
								if (null != mListTmp && mListTmp.size() > 0) {
									// the lists back adapters on screen: they change on the main thread
									if (TYPE_QUESTION.equals(listType)) {
										myHandler.post(() -> mListQuestion.addAll(mListTmp));
										// For example, after two non-empty question pages
										// pageQuestion is 2, so the next pull-up requests page
										// "2".
										pageQuestion++;
									} else {
										// unpaged: a load always replaces the whole list
										myHandler.post(() -> {
											mListAnswer.clear();
											mListAnswer.addAll(mListTmp);
										});
									}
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

			if (!success) {
				// The generic unknown-error text is used when the server gave no error_msg.
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.error_code_message_unknown);
				}
				Message posMsg = new Message();
				posMsg.what = SHOW_TOAST_MESSAGE;
				posMsg.obj = message;
				myHandler.sendMessage(posMsg);
			}

			// This is sent after the posts above, so the handler already sees the new rows when it
			// notifies the adapters.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
