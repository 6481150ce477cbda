/*
 * Shows two paged lists of reward questions behind two tabs, with one list, adapter and page
 * counter per tab, and type naming the visible tab. Every load runs on a GetRewardAnswerThread,
 * which takes the tab and its page when it is built and fetches that page. It hands the results
 * back through myHandler: the new rows are appended on the main thread, then REFRESH_VIEW attaches
 * or notifies both adapters and ends both pull indicators, and then the progress dialog is
 * dismissed. Pulling down or a RESULT_OK return clears the tab and restarts it at page 0, opening
 * an empty tab loads page 0, and pulling up asks for the tab's next page.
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
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 悬赏抢答
 * 
 */
public class RewardAnswerListActivity extends BaseActivity implements View.OnClickListener{
	
	@InjectView(R.id.pull_refresh_list_answer)
	PullToRefreshListView mPullRefreshListViewAnswer;
	@InjectView(R.id.pull_refresh_list_reward)
	PullToRefreshListView mPullRefreshListViewReward;
	
	@InjectView(R.id.imageview_tab_answer)
	ImageView ivTabAnswer;
	@InjectView(R.id.imageview_tab_reward)
	ImageView ivTabReward;
	@InjectView(R.id.textview_next)
	TextView tvNext;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.linearlayout_tab)
	LinearLayout llTab;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	
	/**
	 * Rows of the answer tab (type "1"); the adapter holds this same list object, so the list is
	 * only cleared and appended to, on the main thread, and never replaced.
	 */
	private List<Answer> mListAnswerAnswer = new ArrayList<Answer>();
	/**
	 * Rows of the reward tab (type "2"), kept the same way as the answer list.
	 */
	private List<Answer> mListAnswerReward = new ArrayList<Answer>();
	/**
	 * Null until the first REFRESH_VIEW, and set back to null whenever its list is cleared, so
	 * that the next REFRESH_VIEW builds and attaches a fresh adapter.
	 */
	private MyAdapter myAdapterAnswer;
	private MyAdapter myAdapterReward;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Next page to request for each tab, starting at 0; it moves on only when a non-empty page is
	 * appended, so an empty or failed load asks for the same page again on the next pull-up.
	 */
	private int pageAnswer = 0;
	private int pageReward = 0;
	/**
	 * Selected tab, "1" for answer and "2" for reward; a load takes it when it starts, so switching
	 * tabs mid-request still files the result under the tab it was asked for.
	 */
	private String type = "1";
	
	/**
	 * Message codes for myHandler; the load thread sends these rather than touching views itself.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_VIEW:
                try {
                	// Both tabs are refreshed whichever tab loaded, so the first refresh attaches
                	// adapters to both lists, and onRefreshComplete ends any pull indicator still
                	// spinning.
                	if(myAdapterAnswer == null) {
                		myAdapterAnswer = new MyAdapter(mListAnswerAnswer);
                		mPullRefreshListViewAnswer.setAdapter(myAdapterAnswer);
                	} else {
                		myAdapterAnswer.notifyDataSetChanged();
                	}
                	mPullRefreshListViewAnswer.onRefreshComplete();
                	if(myAdapterReward == null) {
                		myAdapterReward = new MyAdapter(mListAnswerReward);
                		mPullRefreshListViewReward.setAdapter(myAdapterReward);
                	} else {
                		myAdapterReward.notifyDataSetChanged();
                	}
                	mPullRefreshListViewReward.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case SHOW_PROGRESS_DIALOG:
                try {
                    // Any dialog still held is dismissed and dropped first, so a new load replaces
                    // it with one showing the text in msg.obj.
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                    }
                    mProgressDialog = Utils.getProgressDialog(RewardAnswerListActivity.this,
                            (String) msg.obj);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DISMISS_PROGRESS_DIALOG:
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SHOW_TOAST_MESSAGE:
                try {
                	// msg.obj carries the text; a null obj throws here and is caught, so no toast
                	// appears.
                	Utils.showToast(RewardAnswerListActivity.this, msg.obj.toString());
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
		setContentView(R.layout.reward_answer_list_activity);
		// Must follow setContentView, since the views are looked up in the layout it inflates.
		ButterKnife.inject(this);
		
		initViews();
		
		// The answer tab starts visible to match type "1", so the first load fetches page 0 of
		// that tab.
		mPullRefreshListViewAnswer.setVisibility(View.VISIBLE);
		mPullRefreshListViewReward.setVisibility(View.GONE);
		new GetRewardAnswerThread().start();
		
	}
	/**
	 * 初始化界面
	 */
	private void initViews() {
		tvTitle.setText("悬赏抢答");
		tvNext.setText("");
		// The next button shows only the post-question icon, with its text cleared.
		tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.post_question), null, null, null);
		tvBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		ivTabAnswer.setOnClickListener(this);
		ivTabReward.setOnClickListener(this);
		mPullRefreshListViewAnswer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				// The list is cleared and the old adapter notified while still attached, then
				// detached, so that REFRESH_VIEW builds a new adapter over the emptied list; the
				// reload then asks for page 0.
				mListAnswerAnswer.clear();
				if(myAdapterAnswer != null) {
					myAdapterAnswer.notifyDataSetChanged();
					myAdapterAnswer = null;
					mPullRefreshListViewAnswer.setAdapter(null);
				}
				pageAnswer = 0;
				new GetRewardAnswerThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---add");
				// Loads the page pageAnswer points at, which is one past the last page appended.
				new GetRewardAnswerThread().start();
			}
			
		});
		mPullRefreshListViewReward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				// The same reset as the answer list, applied to the reward tab's list, adapter and
				// page.
				mListAnswerReward.clear();
				if(myAdapterReward != null) {
					myAdapterReward.notifyDataSetChanged();
					myAdapterReward = null;
					mPullRefreshListViewReward.setAdapter(null);
				}
				pageReward = 0;
				new GetRewardAnswerThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---add");
				new GetRewardAnswerThread().start();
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
			switch(v.getId()){
			case R.id.textview_next:
				Intent intent = new Intent();
				intent.setClass(this, AskQuestionActivity.class);
				// Request code 1 brings a RESULT_OK back through onActivityResult, which reloads
				// the current tab.
				startActivityForResult(intent, 1);
				break;
			case R.id.imageview_tab_answer:
				// type must change before the thread is built, because the thread takes it at
				// construction; the tab is fetched only when it has no rows yet, otherwise its
				// kept rows are shown as they are.
				type = "1";
				llTab.setBackgroundResource(R.drawable.reward_answer_tab_left_on);
				resetTab();
				mPullRefreshListViewAnswer.setVisibility(View.VISIBLE);
				if(mListAnswerAnswer == null || mListAnswerAnswer.size() < 1) {
					pageAnswer = 0;
					new GetRewardAnswerThread().start();
				}
				break;
			case R.id.imageview_tab_reward:
				type = "2";
				llTab.setBackgroundResource(R.drawable.reward_answer_tab_right_on);
				resetTab();
				mPullRefreshListViewReward.setVisibility(View.VISIBLE);
				if(mListAnswerReward == null || mListAnswerReward.size() < 1) {
					pageReward = 0;
					new GetRewardAnswerThread().start();
				}
				break;
			case R.id.textview_back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置tab标志
	 */
	private void resetTab() {
		// Hides both lists; each caller then shows the one for the selected tab.
		mPullRefreshListViewAnswer.setVisibility(View.GONE);
		mPullRefreshListViewReward.setVisibility(View.GONE);
	}
	/**
	 * 刷新当前界面
	 */
	private void resetCurrentTab() {
		try {
			// Parsing type picks the tab; any value other than 1 or 2 does nothing.
			switch(Integer.parseInt(type)) {
			case 1:
				mListAnswerAnswer.clear();
				if(myAdapterAnswer != null) {
					myAdapterAnswer.notifyDataSetChanged();
					myAdapterAnswer = null;
					mPullRefreshListViewAnswer.setAdapter(null);
				}
				pageAnswer = 0;
				new GetRewardAnswerThread().start();
				break;
			case 2:
				mListAnswerReward.clear();
				if(myAdapterReward != null) {
					myAdapterReward.notifyDataSetChanged();
					myAdapterReward = null;
					mPullRefreshListViewReward.setAdapter(null);
				}
				pageReward = 0;
				new GetRewardAnswerThread().start();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both the ask-question screen and a detail screen opened from the
		// answer tab; either one returning RESULT_OK reloads the current tab from page 0.
		if(Activity.RESULT_OK == resultCode) {
			switch(requestCode) {
			case 1:
				try {
					resetCurrentTab();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * ListView适配器
	 */
	private class MyAdapter extends BaseAdapter{
		
		private List<Answer> mListAnswer;
		
		public MyAdapter(List<Answer> listAnswer) {
			// Keeps the caller's list object rather than a copy, so rows appended to the
			// activity's list show after notifyDataSetChanged.
			this.mListAnswer = listAnswer;
		}

		@Override
		public int getCount() {
			return mListAnswer == null ? 0 : mListAnswer.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Answer; rows are read from mListAnswer
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is, but its four child views are looked up again on
			// every call, since no holder is stored on the view.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.list_item_reward_answer, null);
			}
			
			final int mPosition = position;
			final HolderView holder = new HolderView();
			holder.mTextViewName = (TextView)view.findViewById(R.id.textview_item_name);
			holder.mTextViewTime = (TextView)view.findViewById(R.id.textview_item_time);
			holder.mImageViewAvatar = (ImageView)view.findViewById(R.id.imageview_item_avatar);
			holder.mTextViewQuestion = (TextView)view.findViewById(R.id.textview_item_question);
			
			try {
				Answer answer = mListAnswer.get(mPosition);
				// 设置名称
				String name = answer.getTo_uid_name();
				// The literal text "null" is treated like an empty value, here and for the other
				// fields.
				name = (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) ? "" : name;
				holder.mTextViewName.setText(name);

				// 设置时间
				String time = answer.getAdd_time();
				// add_time holds seconds, so it is multiplied by 1000 to give milliseconds:
				// "1500000000" becomes 1500000000000. Text that is not a number throws, and the
				// catch below skips setting the question, avatar and click listener for this row.
				if(!TextUtils.isEmpty(time) && !"null".equalsIgnoreCase(time)) {
					holder.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(time) * 1000L, "yyyy-MM-dd HH:mm"));
				} else {
					holder.mTextViewTime.setText("");
				}

				// 设置提问
				String question = answer.getQuestion();
				if(!TextUtils.isEmpty(question) && !"null".equalsIgnoreCase(question)) {
					holder.mTextViewQuestion.setText(question);
				} else {
					holder.mTextViewQuestion.setText("");
				}

				// 设置头像
				String photoUrl = answer.getTo_uid_photo();
				if (!TextUtils.isEmpty(photoUrl) && !"null".equalsIgnoreCase(photoUrl)) {
					ImageLoader.getInstance().displayImage(photoUrl, holder.mImageViewAvatar,
							ImageLoadOptions.getOptions(R.drawable.avatar),
							ImageLoadListenerUtils.getImageLoadingListener());
				} else {
					holder.mImageViewAvatar.setImageResource(R.drawable.avatar);
				}

				// The listener is set again on every call; otherwise a recycled row would open the
				// item it showed before.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(RewardAnswerListActivity.this, RewardAnswerDetailListActivity.class);
							intent.putExtra(RewardAnswerDetailListActivity.INTENT_KEY_ANSWER,(Serializable)mListAnswer.get(mPosition));
							// type is read when the row is tapped, and the visible list matches
							// it. Only the answer tab waits for a result, so a RESULT_OK from its
							// detail screen reloads that tab.
							intent.putExtra(RewardAnswerDetailListActivity.INTENT_KEY_QUESTION_TYPE, type);
							if("1".equalsIgnoreCase(type)) {
								startActivityForResult(intent, 1);
							} else {
								startActivity(intent);
							}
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
	 * 视图持有者
	 */
	private class HolderView {
		private TextView mTextViewName;// 名称
		private TextView mTextViewTime;// 时间
		private ImageView mImageViewAvatar;// 头像
		private TextView mTextViewQuestion;// 提问
	}
		
	/**
	 * 抢答列表线程
	 */
	private class GetRewardAnswerThread extends Thread {

		// The tab and that tab's page this load asks for, taken on the main thread when it starts.
		private final String tabType = type;
		private final int tabPage = "1".equalsIgnoreCase(type) ? pageAnswer : pageReward;
		
		@Override
		public void run() {
			super.run();
			
			// The dialog is requested first; both ways out of run end with
			// DISMISS_PROGRESS_DIALOG, so it is taken down again.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			String message = null;
			boolean success = false;
			// 判断网络
			try {
				// A failure while checking the network is only printed, and the request is tried
				// anyway.
				boolean hasInternet = Utils.getNetWorkStatus(RewardAnswerListActivity.this);
				if (!hasInternet) {
					message = getString(R.string.connection_error);
					Message errorMsg = new Message();
					errorMsg.what = SHOW_TOAST_MESSAGE;
					errorMsg.obj = message;
					myHandler.sendMessage(errorMsg);
					// REFRESH_VIEW is still sent, so a pull indicator that started this load stops
					// spinning.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// The page number is sent as a decimal string, for example page 0 as "0".
				String result = WrapperInterFace.getQuestionRewardList(tabType, tabPage + "");
				
				if (!TextUtils.isEmpty(result)) {
					JSONObject objJSON = new JSONObject(result);

					String appFlagKey = "app_return_flag";
					if (objJSON.has(appFlagKey)) {
						String status = objJSON.getString(appFlagKey);

						// Any "success" reply counts as a success even with no question rows, in
						// which case no toast is shown and the page counter stays unchanged.
						if ("success".equals(status)) {
							success = true;
							String listJson = objJSON.optString("question");
							if (!TextUtils.isEmpty(listJson)
									&& !"null".equalsIgnoreCase(listJson)) {
								List<Answer> mListTmp = JSON.parseArray(listJson,
										Answer.class);
								if (mListTmp != null && mListTmp.size() > 0) {
									// Rows go to the tab taken at construction, not to the tab
									// shown now.
									if("1".equalsIgnoreCase(tabType)){
										// The adapter reads these lists on the main thread, so
										// the page is appended there, before REFRESH_VIEW; a page
										// that a pull-down or an overlapping load has moved past
										// is dropped.
										myHandler.post(() -> {
											// For example, two overlapping pull-ups both take page
											// 1: the first append sees 1 == 1, adds its rows and
											// moves pageAnswer to 2; the second sees 1 != 2, and
											// its rows are dropped.
											if(tabPage == pageAnswer) {
												mListAnswerAnswer.addAll(mListTmp);
												pageAnswer++;
											}
										});
									}else{
										myHandler.post(() -> {
											// The same check, made against the reward tab's
											// counter.
											if(tabPage == pageReward) {
												mListAnswerReward.addAll(mListTmp);
												pageReward++;
											}
										});
									}
									
								}
							}
						} else {
							String keyError = "error_msg";
							if (objJSON.has(keyError)) {
								// The server's error_msg becomes the toast text.
								message = objJSON.getString(keyError);
							}
						}

					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any failure in the request or in parsing falls back to the unknown-error text.
				message = getString(R.string.error_code_message_unknown);
			}

			// message stays null for an empty response or one without app_return_flag, which shows
			// the unknown error.
			if(!success) {
				if(TextUtils.isEmpty(message)) {
					message = getString(R.string.error_code_message_unknown);
				}
				Message errorMsg = new Message();
				errorMsg.what = SHOW_TOAST_MESSAGE;
				errorMsg.obj = message;
				myHandler.sendMessage(errorMsg);
			}
			// Sent after the posted append, and the handler runs both in the order they were
			// queued, so the rows are appended before the adapters are notified.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}

	}

}
