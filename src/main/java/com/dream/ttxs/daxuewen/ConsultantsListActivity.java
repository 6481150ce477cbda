/*
 * Shows three paged consultant lists under tabs (types "2", "3" and "7", with the university list
 * shown first), and lets a tapped row open that consultant's detail screen. Tab clicks and pull
 * gestures start a GetConsultantThread. That thread reads currentType and that tab's page counter
 * when it is created, fetches and parses one page off the main thread, and hands rows, toasts and
 * dialog changes to myHandler on the main thread. REFRESH_VIEW builds or refreshes the adapters of
 * all three lists over the same list objects the thread fills. currentType must be set before a
 * thread is created, because the thread takes its tab from it.
 */
package com.dream.ttxs.daxuewen;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.dream.ttxs.daxuewen.model.Consultant;
import com.dream.ttxs.daxuewen.model.GoodAt;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConsultantsListActivity extends BaseActivity implements View.OnClickListener {
	
	private Dialog dialog;
	
	/**
	 * Message codes for myHandler: build or refresh the three lists, show the loading dialog with
	 * msg.obj as its text, dismiss that dialog, and toast msg.obj.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_TOAST_MESSAGE = 4;
	
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_next)
	TextView tvNext;
	
	@InjectView(R.id.pull_refresh_list_expert)
	PullToRefreshListView mPullRefreshListViewExpert;
	@InjectView(R.id.pull_refresh_list_university)
	PullToRefreshListView mPullRefreshListViewUniversity;
	@InjectView(R.id.pull_refresh_list_teacher)
	PullToRefreshListView mPullRefreshListViewTeacher;
	
	@InjectView(R.id.textview_tab_expert_consultant)
	TextView tvTabExpertConsultant;
	@InjectView(R.id.view_tab_expert_consultant)
	View vTabExpertConsultant;
	
	@InjectView(R.id.textview_tab_university_consultant)
	TextView tvTabUniversityConsultant;
	@InjectView(R.id.view_tab_university_consultant)
	View vTabUniversityConsultant;
	
	@InjectView(R.id.textview_tab_teacher_consultant)
	TextView tvTabTeacherConsultant;
	@InjectView(R.id.view_tab_teacher_consultant)
	View vTabTeacherConsultant;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * An adapter stays null until the first REFRESH_VIEW and goes back to null on a pull-down,
	 * which makes the next REFRESH_VIEW build and attach a fresh one.
	 */
	private MyAdapter myAdapterUniversity;
	private MyAdapter myAdapterExpert;
	private MyAdapter myAdapterTeacher;
	
	/**
	 * Each list is the same object its adapter reads, so a change here shows once that adapter is
	 * notified.
	 */
	private List<Consultant> mListConsultantUniversity = new ArrayList<Consultant>();
	private List<Consultant> mListConsultantExpert = new ArrayList<Consultant>();
	private List<Consultant> mListConsultantTeacher = new ArrayList<Consultant>();
	
	/**
	 * The selected tab's type sent to the server; it starts at "2" to match the university list
	 * shown first. Each page counter is the next zero-based page to request on that tab.
	 */
	private String currentType = "2";
	private int pageTeacher = 0;
	private int pageUniversity = 0;
	private int pageExpert = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultants_list_activity);
		ButterKnife.inject(this);
		
		initViews();
		
		// The first load uses currentType "2", the university list made visible below; the thread
		// reaches the views only through myHandler, so starting it before the visibility calls is
		// fine.
		new GetConsultantThread().start();
		mPullRefreshListViewUniversity.setVisibility(View.VISIBLE);
		mPullRefreshListViewExpert.setVisibility(View.GONE);
		mPullRefreshListViewTeacher.setVisibility(View.GONE);
	}
	
	private void initViews() {
		tvTitle.setText("咨询师");
		// The third slot of the left, top, right, bottom order puts the menu icon to the right of
		// the back text.
		tvBack.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.home_menu_icon), null);
		
		tvBack.setOnClickListener(this);
		tvTabUniversityConsultant.setOnClickListener(this);
		tvTabExpertConsultant.setOnClickListener(this);
		tvTabTeacherConsultant.setOnClickListener(this);
		
		// All three lists get the same two-way listener. Pulling down empties the list and
		// restarts at page 0; pulling up asks for the next page from the current counter. Only the
		// visible list can be pulled and currentType names that list, so the thread loads the
		// right tab.
		mPullRefreshListViewUniversity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				// Notifying before dropping the adapter lets the list see that it is empty, and
				// detaching it makes the next REFRESH_VIEW attach a new adapter. The counter is
				// reset before the thread starts because the thread reads it when created.
				mListConsultantUniversity.clear();
				if (myAdapterUniversity != null) {
					myAdapterUniversity.notifyDataSetChanged();
					myAdapterUniversity = null;
					mPullRefreshListViewUniversity.setAdapter(null);
				}
				
				pageUniversity = 0;
				new GetConsultantThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Nothing is cleared here; the page taken from pageUniversity is one past the last
				// page that returned rows.
				Utils.logDebug("*******pull down to refresh---add");
				new GetConsultantThread().start();
			}
		});
		
		mPullRefreshListViewExpert.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				mListConsultantExpert.clear();
				if (myAdapterExpert != null) {
					myAdapterExpert.notifyDataSetChanged();
					myAdapterExpert = null;
					mPullRefreshListViewExpert.setAdapter(null);
				}

				pageExpert = 0;
				new GetConsultantThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---add");
				new GetConsultantThread().start();
			}
		});

		mPullRefreshListViewTeacher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---clear");
				mListConsultantTeacher.clear();
				if (myAdapterTeacher != null) {
					myAdapterTeacher.notifyDataSetChanged();
					myAdapterTeacher = null;
					mPullRefreshListViewTeacher.setAdapter(null);
				}
				
				pageTeacher = 0;
				new GetConsultantThread().start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("*******pull down to refresh---add");
				new GetConsultantThread().start();
			}
		});

	}
	
	private Handler myHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  				// Every refresh handles all three lists, not only the current tab, and
  				// onRefreshComplete ends any pull indicator still running. Rows added by the
  				// thread's posted Runnables are already in the lists, since those were queued on
  				// this same handler before REFRESH_VIEW.
  				case REFRESH_VIEW:
  					try {
  						if (myAdapterUniversity == null) {
  							myAdapterUniversity = new MyAdapter(mListConsultantUniversity);
  							mPullRefreshListViewUniversity.setAdapter(myAdapterUniversity);
  		  				} else {
  		  					myAdapterUniversity.notifyDataSetChanged();
  		  				}
  						mPullRefreshListViewUniversity.onRefreshComplete();
  						
  						if (myAdapterExpert == null) {
  							myAdapterExpert = new MyAdapter(mListConsultantExpert);
  							mPullRefreshListViewExpert.setAdapter(myAdapterExpert);
  		  				} else {
  		  					myAdapterExpert.notifyDataSetChanged();
  		  				}
  						mPullRefreshListViewExpert.onRefreshComplete();
  						
  						if (myAdapterTeacher == null) {
  							myAdapterTeacher = new MyAdapter(mListConsultantTeacher);
  							mPullRefreshListViewTeacher.setAdapter(myAdapterTeacher);
  		  				} else {
  		  					myAdapterTeacher.notifyDataSetChanged();
  		  				}
  						mPullRefreshListViewTeacher.onRefreshComplete();
  					}catch (Exception e) {
  						e.printStackTrace();
  					}
 
  					break;
  				case SHOW_PROGRESS_DIALOG:
  					// A dialog still open from an earlier load is dismissed first, so overlapping
  					// loads don't stack dialogs; the new dialog shows msg.obj, which must be a
  					// String.
  					try {
  						if (dialog != null) {
  				  			if (dialog.isShowing()) {
  				  				dialog.dismiss();
  				  			}
  				  			
  				  			dialog = null;
  						}
  						dialog = Utils.createLoadingDialog(ConsultantsListActivity.this, (String)msg.obj);
  						dialog.show();
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
 
  					break;
  				case DISMISS_PROGRESS_DIALOG:
  					// The dialog is hidden but kept in the field; the next SHOW_PROGRESS_DIALOG
  					// drops it.
  					try {
  						if (dialog != null) {
  				  			if (dialog.isShowing()) {
  				  				dialog.dismiss();
  				  			}
						}
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
 
  					break;
  				case SHOW_TOAST_MESSAGE:
  					try {
  						Utils.showToast(ConsultantsListActivity.this, msg.obj.toString());
  					}catch (Exception e) {
  						e.printStackTrace();
  						}
  				
  					break;
  				default:
  					break;
  			}
  		};
	};
	
	/**
	 * This runs on a background thread and touches the views only through myHandler messages. The
	 * shared lists and page counters change on the main thread, through myHandler.
	 */
	private class GetConsultantThread extends Thread {
		/** The tab and its page, taken on the main thread when the load starts. */
		private final String type = currentType;
		/**
		 * For example, with currentType "7" and pageTeacher 2, this load asks for teacher page 2
		 * even if the tab or counter changes before run starts.
		 */
		private final int page = "3".equals(type) ? pageExpert : "7".equals(type) ? pageTeacher : pageUniversity;

		@Override
		public void run() {
			super.run();
			
			// The dialog request is queued first, so it is handled before any toast or refresh
			// from this run.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean success = false;
			String message = null;
			try {
				// If the status check throws, the exception is only printed and the load goes on
				// as if the network were up.
				boolean hasNetwork = Utils.getNetWorkStatus(ConsultantsListActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					
					msg = new Message();
	    			msg.what = SHOW_TOAST_MESSAGE;
	    			msg.obj = message;
	    			myHandler.sendMessage(msg);
	    			
	    			// REFRESH_VIEW is still sent so that pull indicators stop, and the dialog is
	    			// dismissed before returning.
	    			myHandler.sendEmptyMessage(REFRESH_VIEW);
	    			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    		try {
    			
    			String result = "";
    			// All three types make the same call. Any other type leaves result empty, so
    			// nothing is parsed and success stays false.
    			if ("2".equalsIgnoreCase(type)) {
    				result = WrapperInterFace.getConsultantList(type, page + "");
    			} else if ("3".equalsIgnoreCase(type)) {
    				result = WrapperInterFace.getConsultantList(type, page + "");
    			} else if ("7".equalsIgnoreCase(type)) {
    				result = WrapperInterFace.getConsultantList(type, page + "");
    			}
    			
				if (!TextUtils.isEmpty(result)) {
    				JSONObject jsonObject = new JSONObject(result);
    				// Only an app_return_flag of "success" sets success, even when the page has no
    				// rows, and that suppresses the toast below; any other flag with error_msg
    				// makes that text the toast.
    				if (jsonObject.has("app_return_flag")) {
    					String status = jsonObject.getString("app_return_flag");
    					if ("success".equals(status)) {
    						
    						success = true;
    						
    						String consultants = jsonObject.optString("consult");
    						// the list may also come under the misspelled key "consutl"
    						if (TextUtils.isEmpty(consultants)) {
    							consultants = jsonObject.optString("consutl");
    						}
    						
    						// org.json's optString returns the text "null" for a JSON null, so
    						// that case is skipped like a missing key.
    						if (!TextUtils.isEmpty(consultants) && !"null".equalsIgnoreCase(consultants)) {
    							List<Consultant> mListTmp = JSON.parseArray(consultants, Consultant.class);
    							if (mListTmp != null && mListTmp.size() > 0) {
    								for(int i = 0; i < mListTmp.size(); i++) {
    									Consultant cons = mListTmp.get(i);
    									List<GoodAt> mListGoodAt = cons.getGood_at();
    									// The label joins the display names of the consultant's
    									// good-at ids with ", ", falling back to the raw id when
    									// MyApplication.mHashMapGoodAt has no entry; for example
    									// ids "4" and "9", where only "4" maps to "Math", give
    									// "Math, 9". A consultant without a skill list gets "".
    									String goodAtLabels = "";
    									for (int j = 0; mListGoodAt != null && j < mListGoodAt.size(); j++) {
											if (!TextUtils.isEmpty(goodAtLabels)) {
												goodAtLabels += ", ";
											}
											String id = mListGoodAt.get(j).getGood_id();
											if (MyApplication.mHashMapGoodAt.containsKey(id)) {
												goodAtLabels += MyApplication.mHashMapGoodAt.get(id);
											} else {
												goodAtLabels += id;
											}
										}
    									cons.setGoodAtLabel(goodAtLabels);
    									mListTmp.set(i, cons);
    								}
    								LogUtils.logDebug("****tmp size=" + mListTmp.size() + ", current type=" + type);
    								// The page counter for the load's tab moves forward only when
    								// a non-empty list was parsed, so an empty or failed page is
    								// asked for again on the next pull-up rather than skipped. The
    								// lists back adapters on screen, so they grow on the main thread,
    								// and only while their counter still names this page: a pull-down
    								// or another load of the same page meanwhile drops this one.
    								if ("2".equalsIgnoreCase(type)) {
    									myHandler.post(() -> { if (pageUniversity == page) { pageUniversity++; mListConsultantUniversity.addAll(mListTmp); } });
    								} else if ("3".equalsIgnoreCase(type)) {
    									myHandler.post(() -> { if (pageExpert == page) { pageExpert++; mListConsultantExpert.addAll(mListTmp); } });
    								} else if ("7".equalsIgnoreCase(type)) {
    									myHandler.post(() -> { if (pageTeacher == page) { pageTeacher++; mListConsultantTeacher.addAll(mListTmp); } });
    								}
    							}
    						}
    					} else if (jsonObject.has("error_msg")) {
    						message = jsonObject.getString("error_msg");
    					}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			message = e.getMessage();
    		}
    		
    		// A failed load toasts message, which holds the server's error_msg or the exception's
    		// message when one was set.
    		if (!success) {
    			msg = new Message();
    			msg.what = SHOW_TOAST_MESSAGE;
    			msg.obj = message;
    			myHandler.sendMessage(msg);
    		}
    		
    		LogUtils.logDebug("***university size=" + mListConsultantUniversity.size() + ",expert size=" + mListConsultantExpert.size()
    			+ ",tearcher size=" + mListConsultantTeacher.size());
    		
    		// In queue order, the refresh comes after the posted list updates and any toast, and
    		// the dialog is dismissed last.
    		myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		/**
		 * Held by reference; it is the activity's own list for one tab.
		 */
		private List<Consultant> mListConsultant;
		
		public MyAdapter(List<Consultant> mListConsultant) {
			this.mListConsultant = mListConsultant;
		}
		@Override
		public int getCount() {
			
			// A null list counts as empty.
			return mListConsultant == null ? 0 : mListConsultant.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Consultant; rows read mListConsultant directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			
			LogUtils.logDebug("****position=" + mPosition);
			View view ;
			if (convertView == null) {
				// Inflating with a null parent means the row root's layout attributes are not
				// resolved against the list.
				view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_consultant, null);
			} else {
				view = convertView;
			}
			
			// The holder is rebuilt on every call and never stored on the view, so each row, new
			// or recycled, looks up its four children again.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView)view.findViewById(R.id.textview_item_name);
			holderView.mTextViewInfo = (TextView)view.findViewById(R.id.textview_item_info);
			holderView.mImageViewAvatar = (ImageView)view.findViewById(R.id.imageview_item_avatar);
			holderView.mImageViewMark = (ImageView)view.findViewById(R.id.imageview_item_mark);
			
			try {
				// Any failure while filling the row is only printed, and the view is returned as
				// it is.
				Consultant consultant = mListConsultant.get(mPosition);
				
				holderView.mTextViewName.setText(consultant.getNick_name());
				holderView.mTextViewInfo.setText(consultant.getGoodAtLabel());
				
				String userType = consultant.getUser_type();
				// A user_type of "3" gets the yellow mark; any other value, including empty or
				// null, gets the blue one.
				if (!TextUtils.isEmpty(userType) && "3".equalsIgnoreCase(userType)) {
					holderView.mImageViewMark.setImageResource(R.drawable.level_yello);
				} else {
					holderView.mImageViewMark.setImageResource(R.drawable.level_blue);
				}
				
				String avatar = consultant.getPhoto();
				// An empty or "null" photo sets the default avatar directly, which also replaces
				// an image left over on a recycled row.
				if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
					ImageLoader.getInstance().displayImage(avatar, holderView.mImageViewAvatar, 
							ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
				} else {
					holderView.mImageViewAvatar.setImageResource(R.drawable.avatar);
				}
				
				// A new listener is set on each bind, so a recycled view opens the consultant at
				// its current position; mPosition is final so the inner class can use it.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(ConsultantsListActivity.this, ConsultantPersonCenterActivity.class);
							// The Consultant is passed as a Serializable extra under
							// ConsultantPersonCenterActivity.INTENT_KEY_CONSULTANT; if the cast or
							// the start fails, the catch only prints it.
							intent.putExtra(ConsultantPersonCenterActivity.INTENT_KEY_CONSULTANT, (Serializable) mListConsultant.get(mPosition));
							startActivity(intent);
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
	 * Holds one row's four views, filled in getView.
	 */
	private class HolderView {
		private TextView mTextViewName;
		private TextView mTextViewInfo;
		private ImageView mImageViewAvatar;
		private ImageView mImageViewMark;
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// For each tab, resetTab hides all lists and paints all bars background_blue, and then
			// this tab's bar turns white and its list shows. currentType changes before any thread
			// is created, since the thread takes its type when it is built. A load starts only
			// when the tab's list is empty, and then from page 0, so returning to a filled tab
			// keeps its rows and page.
			case R.id.textview_tab_university_consultant:
				resetTab();
				vTabUniversityConsultant.setBackgroundColor(getResources().getColor(R.color.white));
				mPullRefreshListViewUniversity.setVisibility(View.VISIBLE);
				currentType = "2";
				if (mListConsultantUniversity == null || mListConsultantUniversity.size() < 1) {
					pageUniversity = 0;
					new GetConsultantThread().start();
				}
				break;
			case R.id.textview_tab_expert_consultant:
				resetTab();
				vTabExpertConsultant.setBackgroundColor(getResources().getColor(R.color.white));
				mPullRefreshListViewExpert.setVisibility(View.VISIBLE);
				currentType = "3";
				if (mListConsultantExpert == null || mListConsultantExpert.size() < 1) {
					pageExpert = 0;
					new GetConsultantThread().start();
				}
				break;
			case R.id.textview_tab_teacher_consultant:
				resetTab();
				vTabTeacherConsultant.setBackgroundColor(getResources().getColor(R.color.white));
				mPullRefreshListViewTeacher.setVisibility(View.VISIBLE);
				currentType = "7";
				if (mListConsultantTeacher == null || mListConsultantTeacher.size() < 1) {
					pageTeacher = 0;
					new GetConsultantThread().start();
				}
				break;
			case R.id.textview_back:
				// Logged-in users open the menu through the hosting MainActivity, which this cast
				// requires as the parent; everyone else gets the login dialog. This Utils is the
				// package's own class, not the imported utils.Utils.
				if (com.dream.ttxs.daxuewen.Utils.isLogined(this)) {
   				 ((MainActivity)getParent()).menuClick();
   			 } else {
   				 com.dream.ttxs.daxuewen.Utils.showLoginDialog(this);
   			 }
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Leaves every tab unselected and every list hidden; each caller then selects one tab.
	 */
	private void resetTab() {
		vTabTeacherConsultant.setBackgroundColor(getResources().getColor(R.color.background_blue));
		vTabUniversityConsultant.setBackgroundColor(getResources().getColor(R.color.background_blue));
		vTabExpertConsultant.setBackgroundColor(getResources().getColor(R.color.background_blue));
		
		mPullRefreshListViewTeacher.setVisibility(View.GONE);
		mPullRefreshListViewUniversity.setVisibility(View.GONE);
		mPullRefreshListViewExpert.setVisibility(View.GONE);
	}
}
