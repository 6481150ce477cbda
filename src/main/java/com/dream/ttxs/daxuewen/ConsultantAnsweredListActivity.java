/*
 * Shows a paged list of answers for the consultant id passed in the intent, with a different title
 * when no id is given. Each load runs on a GetAnswerListThread that fetches one page and parses it
 * into Answer objects. The thread reaches the screen only through myHandler messages and posted
 * runnables, so the list, the page counter, the adapter and the progress dialog are changed only
 * on the main thread. Pull-down resets the list, the adapter and the page to 0 before it loads,
 * and pull-up loads the next page. Tapping a row opens the detail screen with that Answer.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultantAnsweredListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes for myHandler messages; the handler runs them on the main thread in the order the
	 * worker sends them.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Key under which callers put the consultant id; an intent without it loads the list with an
	 * empty id.
	 */
	public static String INTENT_KEY_CONSULTANT_ID = "consultant_id";


	@InjectView(R.id.textview_back) TextView tvBack;
	@InjectView(R.id.textview_title) TextView tvTitle;
	@InjectView(R.id.pull_refresh_list) PullToRefreshListView mPullRefreshListView;
	private MyAdapter myAdapter;


	/**
	 * MyAdapter holds this same list by reference, so growing it and then calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<Answer> mListAnswer = new ArrayList<Answer>();

	private ProgressDialog mProgressDialog;

	/**
	 * Index of the next page to request; it starts at 0 and is advanced only in the runnable that
	 * the worker posts.
	 */
	private int page = 0;
	private String consultantId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultant_answered_list_activity);
		ButterKnife.inject(this);
		try{
			consultantId = getIntent().getStringExtra(INTENT_KEY_CONSULTANT_ID);
		}catch (Exception e){
			e.printStackTrace();
		}
		// A missing extra gives null; setting it to "" gives the title check and the request a
		// non-null value.
		if(TextUtils.isEmpty(consultantId)){
			consultantId="";
		}
		initViews();
		// The first load requests page 0, and it starts after initViews because REFRESH_VIEW needs
		// the injected views.
		new GetAnswerListThread().start();
	}

	private void initViews(){
		if(TextUtils.isEmpty(consultantId)){
			tvTitle.setText("我的回答");
		}else{
			tvTitle.setText("TA的回答");
		}
		tvBack.setOnClickListener(this);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				// The adapter is detached and dropped so that the next REFRESH_VIEW builds a new
				// one. The page is reset before the thread is created, because the thread captures
				// page when it is constructed.
				mListAnswer.clear();
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
					myAdapter = null;
					mPullRefreshListView.setAdapter(null);
				}
				page = 0;
				new GetAnswerListThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---add");
				// No reset here: the thread requests the current page, which each non-empty load
				// has already moved past the rows on screen.
				new GetAnswerListThread().start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()){
				case R.id.textview_back:
					finish();
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_VIEW:
					try {
						// The first REFRESH_VIEW after start or after a pull-down creates the
						// adapter, and later ones only notify it. Every run path sends
						// REFRESH_VIEW, so onRefreshComplete also stops the pull indicator after a
						// failure.
						if (myAdapter == null) {
							myAdapter = new MyAdapter(mListAnswer);
							mPullRefreshListView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}
						mPullRefreshListView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try {
						// A dialog from an earlier, overlapping load is dismissed and dropped
						// first, so mProgressDialog always refers to the newest one.
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						mProgressDialog = Utils.getProgressDialog(ConsultantAnsweredListActivity.this, (String) msg.obj);
						mProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DISMISS_PROGRESS_DIALOG:
					try {
						// Dismisses only the newest dialog and does nothing if none was created.
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case SHOW_TOAST_MESSAGE:
					try {
						Utils.showToast(ConsultantAnsweredListActivity.this, msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
	private class GetAnswerListThread extends Thread {
		// The page this load asks for, taken on the main thread when the load starts.
		private final int loadPage = page;

		public void run() {
			super.run();
			Message msg = new Message();
			// The text is resolved on this worker thread and carried to the handler in msg.obj.
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;

			try{
				boolean isConnected = Utils.getNetWorkStatus(ConsultantAnsweredListActivity.this);
				// When offline, this path shows a toast, then sends REFRESH_VIEW to stop the pull
				// indicator, then closes the dialog, and returns before the request. An exception
				// from the status check itself is only logged, and the request still goes ahead.
				if(!isConnected){
					message = getString(R.string.connection_error);
					Message errorMsg = new Message();
					errorMsg.what = SHOW_TOAST_MESSAGE;
					errorMsg.obj = message;
					myHandler.sendMessage(errorMsg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			try {
				// This blocking call runs on the worker thread, with the page sent as text, e.g.
				// "0" for the first page.
				String result = WrapperInterFace.getConsultantAnswerList(consultantId, String.valueOf(loadPage));
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");

						if ("success".equals(status)) {
							// Set even when the answer field is empty, so an empty page shows no
							// toast and only ends the refresh.
							success = true;

							// Skip empty values and the literal string "null" before parsing.
							String listJson = jsonObject.optString("answer");
							if (!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)) {
								List<Answer> mListTmp = JSON.parseArray(listJson, Answer.class);
								if (mListTmp != null && mListTmp.size() > 0) {
									// The list backs the adapter on screen, so it grows on the main thread.
									// The page advances only when the server returns a non-empty
									// batch, so a pull-up after an empty or failed response
									// requests the same page again. A page that a pull-down or an
									// overlapping load has already moved past is dropped.
									myHandler.post(() -> {
										if (loadPage == page) {
											mListAnswer.addAll(mListTmp);
											page++;
										}
									});
								}
							}
						} else {
							// A non-success flag without error_msg leaves message null, and the
							// unknown-error text is used below.
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or parse exception, including a body that is not JSON, ends with the
				// unknown-error text.
				message = getString(R.string.error_code_message_unknown);
			}
			// Any path that did not see a "success" flag shows a toast, the unknown error when the
			// response was empty or had no error_msg.
			if (!success) {
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.error_code_message_unknown);
				}
				Message errorMsg = new Message();
				errorMsg.what = SHOW_TOAST_MESSAGE;
				errorMsg.obj = message;
				myHandler.sendMessage(errorMsg);
			}
			// These are queued after the posted runnable, so rows are appended before REFRESH_VIEW
			// notifies the adapter. For example, page 0 returns 10 rows, the runnable adds them
			// and sets page to 1, and REFRESH_VIEW then shows all 10.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private List<Answer> mListAnswer;

		public MyAdapter(List<Answer> mListAnswer) {
			this.mListAnswer = mListAnswer;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mListAnswer == null ? 0 : mListAnswer.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Answer; getView and the click handler read
			// mListAnswer directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				// convertView is reused when the list supplies one, but the child views are looked
				// up again on every call.
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_consultant_answered, null);
			} else {
				view = convertView;
			}
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
			holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
			holderView.mTextViewContent = (TextView) view.findViewById(R.id.textview_item_question);
			holderView.mImageViewAdopt = (ImageView) view.findViewById(R.id.imageview_item_adopt);
			try {
				Answer answer = mListAnswer.get(position);
				holderView.mTextViewName.setText(answer.getTo_uid_name());
				// add_time holds seconds as a decimal string, and times 1000 gives milliseconds,
				// e.g. "1500000000" becomes 1500000000000. If parsing throws, the catch below
				// skips the rest of the row, so a reused view keeps its earlier content, icon and
				// click target.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(answer.getAdd_time()) * 1000, "yyyy-MM-dd HH:mm"));
				holderView.mTextViewContent.setText(answer.getQuestion());

				String accept = answer.getIs_accept();
				// Only the value "2" shows the adopt image; null, empty or any other value hides
				// it, so a reused row does not keep an icon from before.
				if(!TextUtils.isEmpty(accept) && "2".equalsIgnoreCase(accept)){
					holderView.mImageViewAdopt.setVisibility(View.VISIBLE);
				}else{
					holderView.mImageViewAdopt.setVisibility(View.GONE);
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try{
							Intent intent = new Intent();
							intent.setClass(ConsultantAnsweredListActivity.this, ConsultantAnsweredDetailActivity.class);
							// The Answer is read by the captured position at click time and passed
							// as a Serializable extra; any failure is only logged.
							intent.putExtra(ConsultantAnsweredDetailActivity.INTENT_KEY_ANSWER, (Serializable) mListAnswer.get(position));
							startActivity(intent);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Holds the row's view references; getView fills a new one on every call and does not store it
	 * on the view.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewTime;
		private TextView mTextViewContent;
		private ImageView mImageViewAdopt;
	}
}
