/*
 * Shows the answers of the user in MyApplication.user in a pull-to-refresh list, fetched from the
 * server page by page. Each load runs on a GetAnswerListThread, which reaches the UI only through
 * myHandler: its messages show or dismiss the progress dialog, toast errors and refresh the list,
 * and a posted task appends the parsed page to mListAnswer. The adapter wraps that same list, so
 * appending and then sending REFRESH_VIEW is what makes new rows appear. page holds the next page
 * to request; it starts at 0, grows by one per accepted non-empty page, and a pull-down resets it
 * along with the list. Tapping a row opens MyAnswerDetailActivity with that answer.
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

public class MyAnswerListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for myHandler; the handler is built while the activity is constructed, so it
	 * runs them on the main thread.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	public static String INTENT_KEY_CONSULTANT_ID = "consultant_id";

	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView mPullRefreshListView;

	@InjectView(R.id.textview_back)
	TextView tvBack;

	@InjectView(R.id.textview_title)
	TextView tvTitle;

	private ProgressDialog mProgressDialog;

	// ListView
	private MyAdapter myAdapter;
	private List<Answer> mListAnswer = new ArrayList<Answer>();
	/**
	 * Zero-based number of the next page to request; it is read and changed only on the main
	 * thread.
	 */
	private int page = 0;

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates the adapter over mListAnswer itself, so later
					// appends only need notifyDataSetChanged; after a pull-down sets myAdapter to
					// null, the next refresh builds a new one.
					if (myAdapter == null) {
						myAdapter = new MyAdapter(mListAnswer);
						mPullRefreshListView.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
					// Ends the pull indicator; the failure paths send REFRESH_VIEW too, so they
					// also end it.
					mPullRefreshListView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped first, so overlapping loads
					// leave only the newest dialog on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							MyAnswerListActivity.this, (String) msg.obj);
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
					// The toast text is msg.obj.toString(), so every sender sets obj.
					Utils.showToast(MyAnswerListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_answer_list_activity);
		ButterKnife.inject(this);
		initViews();

		// First load, which asks for page 0.
		new GetAnswerListThread().start();
	}

	private void initViews() {
		tvTitle.setText("我的回答");
		tvBack.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---clear");
						// Clearing the list and detaching the adapter before page is reset to 0
						// makes the reloaded first page replace the old rows instead of following
						// them.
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
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("*******pull down to refresh---add");
						// A pull-up uses page as it stands, which is the page after the last
						// accepted one; if the last reply was empty, page did not move and the
						// same page is requested again.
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
		try {
			switch (v.getId()) {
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

	private class GetAnswerListThread extends Thread {
		// The page this load asks for, taken on the main thread when the load starts.
		private final int loadPage = page;

		@Override
		public void run() {
			super.run();
			// Sent first, so the dialog is up while the network check and request run.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;

			try {
				boolean hasNetwork = Utils.getNetWorkStatus(MyAnswerListActivity.this);
				// With no network the thread returns early but still sends the toast, the refresh
				// that ends the pull indicator and the dismiss, in the same order as the normal
				// end.
				if (!hasNetwork) {
					message = getString(R.string.connection_error);

					Message errorMsg = new Message();
					errorMsg.what = SHOW_TOAST_MESSAGE;
					errorMsg.obj = message;
					myHandler.sendMessage(errorMsg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				// A failing network check is only logged, and the request is tried anyway.
				e1.printStackTrace();
			}

			try {
				String result = WrapperInterFace.getMyAnswerList(
						MyApplication.user.getId(), loadPage+"");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						// success is set for any "success" flag, even when the answer array is
						// missing or empty, so such a reply adds no rows and shows no toast.
						if ("success".equals(status)) {
							success = true;
							String listJson = jsonObject.optString("answer");
							// The literal text "null" counts as a missing list.
							if (!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)) {
								List<Answer> mListTmp = JSON.parseArray(listJson, Answer.class);
								// Only a non-empty page is posted, so an empty one leaves page
								// unchanged; the post enters the handler queue before the
								// REFRESH_VIEW sent below, so rows are added before the adapter is
								// notified.
								if (mListTmp != null && mListTmp.size() > 0) {
									// The list backs the adapter on screen, so it grows on the main thread;
									// a page that a pull-down or an overlapping load has moved past is dropped.
									myHandler.post(() -> {
										// Example: a pull-up starts with page 1, then a pull-down
										// sets page to 0; when the page-1 rows arrive, loadPage 1
										// differs from page 0 and they are dropped.
										if (loadPage == page) {
											mListAnswer.addAll(mListTmp);
											page ++;
										}
									});
								}
							}
						} else {
							// A failure flag without error_msg leaves message null, which the
							// check below turns into the unknown-error text.
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the exception comes after success was set, for example while parsing the
				// array, this text is not shown, because the toast below runs only when success is
				// false.
				message = getString(R.string.error_code_message_unknown);
			}

			// A failed call without a message, for example an empty response or a missing
			// error_msg, shows the unknown error.
			if (!success) {
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.error_code_message_unknown);
				}
				Message errorMsg = new Message();
				errorMsg.what = SHOW_TOAST_MESSAGE;
				errorMsg.obj = message;
				myHandler.sendMessage(errorMsg);
			}

			// These go out after the posted append and any toast, and the handler runs them in
			// sending order, so the list is notified with the new rows and the dialog closes last.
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
			// A null list counts as empty.
			return mListAnswer == null ? 0 : mListAnswer.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			final int mPosition = position;

			// A recycled row view is reused as is; only a missing one is inflated.
			if (convertView == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_my_answer, null);
			} else {
				view = convertView;
			}

			final HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mTextViewTime = (TextView) view
					.findViewById(R.id.textview_item_time);
			holderView.mTextViewContent = (TextView) view
					.findViewById(R.id.textview_item_question);
			holderView.mImageViewAdopt = (ImageView) view
					.findViewById(R.id.imageview_item_adopt);
			try {
				final Answer answer = mListAnswer.get(position);
				holderView.mTextViewName.setText(answer.getTo_uid_name());

				String addTime = answer.getAdd_time();
				if (!TextUtils.isEmpty(addTime) && !"null".equalsIgnoreCase(addTime)) {
					// add_time holds seconds and is multiplied by 1000 for milliseconds, so "90"
					// becomes 90000.
					holderView.mTextViewTime.setText(TimeUtil.longToString(
									Long.parseLong(addTime) * 1000,
									"yyyy-MM-dd HH:mm"));
				} else {
					holderView.mTextViewTime.setText("");
				}
				holderView.mTextViewContent.setText(answer.getQuestion());
				
				String accept = answer.getIs_accept();
				// Only an is_accept of "2" shows the adopted icon; any other value, empty or null,
				// hides it, and both branches set visibility because row views are reused.
				if (!TextUtils.isEmpty(accept) && "2".equalsIgnoreCase(accept)) {
					holderView.mImageViewAdopt.setVisibility(View.VISIBLE);
				} else {
					holderView.mImageViewAdopt.setVisibility(View.GONE);
				}
				// Each bind sets a new listener over the one from the view's previous row, so a
				// tap opens the answer at this row's position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(MyAnswerListActivity.this,
									MyAnswerDetailActivity.class);
							intent.putExtra(
									MyAnswerDetailActivity.INTENT_KEY_ANSWER,
									(Serializable) mListAnswer.get(mPosition));
							intent.putExtra(
									MyAnswerDetailActivity.INTENT_KEY_TYPE,
									"1");
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				// A binding error, such as a non-numeric add_time, is only logged, and the view is
				// returned with the fields set so far.
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Holds one row's four views while getView fills them.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewTime;
		private TextView mTextViewContent;
		private ImageView mImageViewAdopt;
	}
}
