/*
 * Shows a pull-to-refresh list of gift entries held as Answer objects, with a back button that
 * closes the screen. Loads run on a GetGiftListThread, which is started only from the pull
 * gestures. The thread never touches views itself; it sends numbered messages to myHandler, which
 * shows or hides the progress dialog, shows toasts and rebinds the list on the main thread. The
 * adapter reads the activity's own mListAnswer object, so the handler creates the adapter once and
 * only notifies it after that.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼品列表
 *
 */
public class MyGiftListActivity extends BaseActivity implements OnClickListener {

	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView mPullRefreshListView;

	private MyAdapter myAdapter;

	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;

	private List<Answer> mListAnswer = new ArrayList<Answer>();
	// 当前页数
	private int page = 1;

	private ProgressDialog mProgressDialog;

	/**
	 * Created while the activity is constructed on the main thread, so with no Looper argument it
	 * handles messages there; messages from one worker arrive in the order they were sent, for
	 * example toast, then REFRESH_VIEW, then DISMISS_PROGRESS_DIALOG.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh builds the adapter around mListAnswer itself; later
					// refreshes only notify, since the adapter already sees every change to that
					// list.
					if (myAdapter == null) {
						myAdapter = new MyAdapter(mListAnswer);
						mPullRefreshListView.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}

					// Ends the pull animation; both exits of GetGiftListThread send REFRESH_VIEW,
					// failures included, so a failed load also releases the pull gesture.
					mPullRefreshListView.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Closes and drops any earlier dialog first so only one progress dialog is
					// held; msg.obj must be the String to show.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(
							MyGiftListActivity.this, (String) msg.obj);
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
					// A message with a null obj throws here and is only logged, so no toast
					// appears.
					com.dream.ttxs.daxuewen.utils.Utils.showToast(MyGiftListActivity.this, msg.obj.toString());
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
		setContentView(R.layout.my_gift_list_activity);

		ButterKnife.inject(this);

		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tvTitle.setText("我的礼品");
		tvBack.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---clear");
						// Pull-down empties the list before the new load; pull-up keeps the rows
						// and starts another load.
						mListAnswer.clear();
						page = 1;
						new GetGiftListThread().start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						com.dream.ttxs.daxuewen.utils.Utils.logDebug("*******pull down to refresh---add");
						new GetGiftListThread().start();
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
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

	/**
	 * Plain holder for one row's three text views; a new one is filled on every getView call
	 * rather than cached on the row.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewTime;
		private TextView mTextViewContent;
	}

	/**
	 * 列表数据适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * Same list object the activity passes in, so additions made by the activity show up after
		 * notifyDataSetChanged.
		 */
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
			// Returns the position number, not the Answer; getView reads row data straight from
			// mListAnswer.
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
				view = inflater.inflate(R.layout.list_item_my_gift, null);
			}

			HolderView holderView = new HolderView();
			holderView.mTextViewTitle = (TextView) view
					.findViewById(R.id.item_textview_title);
			holderView.mTextViewTime = (TextView) view
					.findViewById(R.id.item_textview_time);
			holderView.mTextViewContent = (TextView) view
					.findViewById(R.id.item_textview_content);

			try {
				Answer answer = mListAnswer.get(mPosition);
				holderView.mTextViewTitle.setText(answer.getTo_uid_name());
				// add_time is a count of seconds in a string; times 1000 gives milliseconds, so
				// "60" becomes 60000 before formatting as yyyy-MM-dd HH:mm. A non-numeric value
				// throws and is logged, and the content line of that row is left as it was.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long
						.parseLong(answer.getAdd_time()) * 1000,
						"yyyy-MM-dd HH:mm"));
				holderView.mTextViewContent.setText(answer.getCnt());

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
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
	private class GetGiftListThread extends Thread {

		@Override
		public void run() {
			super.run();

			// Runs on the worker thread, so each UI change goes through myHandler; the dialog is
			// requested before the network check.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = getString(R.string.error_code_message_unknown);
			boolean success = false;

			try {
				// If the status check itself throws, the exception is logged and the run continues
				// as if a network were present.
				boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(MyGiftListActivity.this);
				if (!hasNetwork) {
					// 网络连接错误
					message = getString(R.string.connection_error);

					Message posMsg = new Message();
					posMsg.what = SHOW_TOAST_MESSAGE;
					posMsg.obj = message;
					myHandler.sendMessage(posMsg);

					// The no-network exit still sends REFRESH_VIEW and DISMISS_PROGRESS_DIALOG, so
					// the pull animation ends and the dialog closes before returning.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// success is never set in this method, so this toast is posted on every run that gets
			// past the network check, with the unknown-error text.
			if (!success) {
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
