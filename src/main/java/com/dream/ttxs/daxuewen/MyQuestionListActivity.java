/*
 * Lists questions for the user id in MyApplication.user page by page. Pages are fetched through
 * WrapperInterFace and parsed from JSON into Answer objects; pull-down reloads from page 0 and
 * pull-up fetches the next page. Each load runs on a GetMyQuestionThread that reaches the screen
 * only through myHandler: it posts the new rows, then sends toast, refresh and dialog messages,
 * which run in that order on the main thread. The main thread owns page and mListAnswer, and a
 * load's rows are kept only if page has not moved past the page that load asked for. Tapping a row
 * opens MyQuestionDetailActivity with request code 1, and an OK result reloads the whole list.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的提问
 * 
 */
public class MyQuestionListActivity extends BaseActivity implements
		OnClickListener {

	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView mPullRefreshListView;
	@InjectView(R.id.textview_title)
	TextView tvTitle;

	private MyAdapter myAdapter;

	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;

	private List<Answer> mListAnswer = new ArrayList<Answer>();
	// 当前页数
	private int page = 0;

	private ProgressDialog mProgressDialog;

	/**
	 * Bound to the main thread's Looper because the activity is constructed there; posts and
	 * messages from one worker run in the order they were queued.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// A null adapter means either the first load or a reset by pull-down or
					// onActivityResult; in that case a fresh adapter is built around mListAnswer,
					// otherwise the existing one is notified.
					if (myAdapter == null) {
						myAdapter = new MyAdapter(mListAnswer);
						mPullRefreshListView.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}

					// Ends the pull animation; both exits of the worker send REFRESH_VIEW, so a
					// failed load also releases the gesture.
					mPullRefreshListView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is closed and dropped so only one is held; msg.obj must
					// be the String to show.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(
							MyQuestionListActivity.this, (String) msg.obj);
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
					com.dream.ttxs.daxuewen.utils.Utils.showToast(MyQuestionListActivity.this,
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
		setContentView(R.layout.my_question_list_activity);

		ButterKnife.inject(this);

		initViews();

		new GetMyQuestionThread().start();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tvTitle.setText("我的提问");

		tvBack.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---clear");
						// Reset order: empty the shared list, notify so the view drops the old
						// rows, then detach the adapter so the next REFRESH_VIEW builds a new one.
						// page goes back to 0 before the thread is created, because the thread
						// reads page when it is constructed.
						mListAnswer.clear();
						if (null != myAdapter) {
							myAdapter.notifyDataSetChanged();

							myAdapter = null;

							mPullRefreshListView.setAdapter(null);
						}
						page = 0;
						new GetMyQuestionThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---add");
						// Pull-up keeps the rows and asks for the current page, which counts the
						// pages already applied; after pages 0 and 1 it is 2.
						new GetMyQuestionThread().start();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 1 comes from the row click below; an OK result from the detail screen
			// runs the same reset as pull-down and reloads from page 0, while any other result
			// leaves the list as it is.
			if (Activity.RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:
					mListAnswer.clear();
					if (null != myAdapter) {
						myAdapter.notifyDataSetChanged();

						myAdapter = null;
						mPullRefreshListView.setAdapter(null);
					}
					page = 0;
					new GetMyQuestionThread().start();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HolderView {
		private ImageView mImageViewAvatar;
		private TextView mTextViewName;
		private TextView mTextViewTime;
		private TextView mTextViewType;
		private TextView mTextViewQuestion;
		private ImageView mImageViewAdopt;
	}

	/**
	 * 列表数据适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		private List<Answer> mListAnswer;

		public MyAdapter(List<Answer> list) {
			mListAnswer = list;
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			View view = convertView;

			if (view == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_my_question, null);
			}

			HolderView holderView = new HolderView();

			holderView.mImageViewAvatar = (ImageView) view
					.findViewById(R.id.imageview_item_avatar);
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			holderView.mTextViewTime = (TextView) view
					.findViewById(R.id.textview_item_time);
			holderView.mTextViewType = (TextView) view
					.findViewById(R.id.textview_item_type);
			holderView.mTextViewQuestion = (TextView) view
					.findViewById(R.id.textview_item_question);
			holderView.mImageViewAdopt = (ImageView) view
					.findViewById(R.id.imageview_item_adopt);

			// All binding steps share one try, so an exception at any step, such as a non-numeric
			// add_time or a null getOperate_info(), skips the rest for that row, including the
			// click listener.
			try {
				Answer answer = mListAnswer.get(mPosition);
				String tmp = answer.getTo_uid_name();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					holderView.mTextViewName.setText("");
				} else {
					holderView.mTextViewName.setText(tmp);
				}

				tmp = answer.getAdd_time();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					holderView.mTextViewTime.setText("");
				} else {
					// add_time holds seconds; times 1000 gives milliseconds, so "90" becomes 90000
					// before formatting as yyyy-MM-dd HH:mm.
					holderView.mTextViewTime.setText(TimeUtil.longToString(
							Long.parseLong(tmp) * 1000, "yyyy-MM-dd HH:mm"));
				}

				tmp = answer.getQuestion();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					holderView.mTextViewQuestion.setText("");
				} else {
					holderView.mTextViewQuestion.setText(tmp);
				}

				tmp = answer.getIs_accept();
				// Only an is_accept equal to "2" shows the adopt mark; INVISIBLE rather than GONE
				// keeps its space in the row.
				if (TextUtils.isEmpty(tmp) || !"2".equalsIgnoreCase(tmp)) {
					holderView.mImageViewAdopt.setVisibility(View.INVISIBLE);
				} else {
					holderView.mImageViewAdopt.setVisibility(View.VISIBLE);
				}

				holderView.mTextViewType
						.setText(Utils.getGoodAtById(answer.getCat()));
				// operator
				LogUtils.logDebug("***operator="
						+ answer.getOperate_info().getAnswer());

				String avatar = answer.getTo_uid_photo();
				// Empty or "null" avatar URLs get the default drawable at once; otherwise
				// ImageLoader fetches the image, with the same drawable passed through its
				// options.
				if (TextUtils.isEmpty(avatar) || "null".equalsIgnoreCase(avatar)) {
					holderView.mImageViewAvatar
							.setImageResource(R.drawable.avatar);
				} else {
					ImageLoader.getInstance().displayImage(
							avatar,
							holderView.mImageViewAvatar,
							ImageLoadOptions.getOptions(R.drawable.avatar),
							ImageLoadListenerUtils.getImageLoadingListener());
				}
				// mPosition is final so the listener can read the row's Answer when tapped. The
				// Answer is passed serialized with type "2", and request code 1 is the code
				// onActivityResult reloads on.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(MyQuestionListActivity.this,
									MyQuestionDetailActivity.class);
							intent.putExtra(
									MyQuestionDetailActivity.INTENT_KEY_ANSWER,
									(Serializable) mListAnswer.get(mPosition));
							intent.putExtra(
									MyQuestionDetailActivity.INTENT_KEY_TYPE,
									"2");
							startActivityForResult(intent, 1);
						} catch (Exception e) {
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
	 * 获取数据案例
	 * 
	 */
	private class GetMyQuestionThread extends Thread {

		// The page this load asks for, taken on the main thread when the load starts.
		private final int loadPage = page;

		@Override
		public void run() {
			super.run();

			// Runs on the worker thread; the dialog request is queued first, so it shows before
			// any result message.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			// Stays null unless the server sends error_msg or the network check fails; a null or
			// empty message becomes the unknown-error text before the toast.
			String message = null;
			boolean success = false;

			try {
				boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(MyQuestionListActivity.this);
				if (!hasNetwork) {
					// 网络连接错误
					message = getString(R.string.connection_error);

					Message posMsg = new Message();
					posMsg.what = SHOW_TOAST_MESSAGE;
					posMsg.obj = message;
					myHandler.sendMessage(posMsg);

					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// loadPage, not page, is sent, since page may change on the main thread while this
				// runs; the number goes out as a decimal string such as "0".
				String result = WrapperInterFace.getMyQuestionList(
						MyApplication.user.getId(), loadPage + "");

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);

					// A response without app_return_flag leaves success false and message null,
					// which ends in the unknown-error toast.
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success".equals(status)) {
							// success is set before the list is parsed, so a successful reply with
							// a missing or empty question array shows no toast and leaves page
							// unchanged, and so does a parse failure after this point.
							success = true;
							String listJson = jsonObject
									.optString("question");
							if (!TextUtils.isEmpty(listJson)
									&& !"null".equalsIgnoreCase(listJson)) {
								List<Answer> mListTmp = JSON.parseArray(
										listJson, Answer.class);
								if (null != mListTmp && mListTmp.size() > 0) {
									// The list backs the adapter on screen, so it grows on the main thread;
									// a page that a pull-down or an overlapping load has moved past is dropped.
									myHandler.post(() -> {
										// Worked case: a pull-up starts a load with loadPage 1,
										// then a pull-down sets page to 0 before the reply
										// arrives; 1 != 0, so those rows are dropped. This
										// runnable is queued before REFRESH_VIEW, so the rows are
										// in place when the adapter refreshes.
										if (loadPage == page) {
											mListAnswer.addAll(mListTmp);

											// 当前页数+1
											page++;
										}
									});
								}
							}
						} else {
							// Without error_msg, message stays null and the unknown error is
							// shown.
							if (jsonObject.has("error_msg")) {
								message = jsonObject
										.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the request or parsing, for example a reply that is not JSON,
				// is reported with the unknown-error text if success is still false.
				message = getString(R.string.error_code_message_unknown);
			}

			if (!success) {
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.error_code_message_unknown);
				}
				Message posMsg = new Message();
				posMsg.what = SHOW_TOAST_MESSAGE;
				posMsg.obj = message;
				myHandler.sendMessage(posMsg);
			}

			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}
}
