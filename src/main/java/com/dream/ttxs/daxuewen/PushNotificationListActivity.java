/*
 * Shows the signed-in user's push notifications in a pull-to-refresh list. Loading runs on a
 * GetNotificationListThread, which never touches views; it posts message codes to myHandler, which
 * shows and dismisses the progress dialog, shows toasts and binds mListNotification to the list on
 * the UI thread. The list instance is shared: any items the worker parses are appended to it, and
 * MyAdapter reads that same instance, so a REFRESH_VIEW message is what makes changes visible. A
 * pull-down, or a RESULT_OK for request code 1, empties the list and drops the adapter before
 * reloading, while a pull-up or a successful login reloads without clearing.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.PushNotification;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushNotificationListActivity extends BaseRequestLoginActivity
implements View.OnClickListener {	
	
	private TextView tvBack;
	private TextView tvTitle;
	private ProgressDialog mProgressDialog;
	private MyAdapter myAdapter;
	private Resources resources;
	/**
	 * Created once and never replaced, only cleared and appended to; MyAdapter keeps this same
	 * reference, so clearing it empties the displayed rows once the adapter is notified.
	 */
	private List<PushNotification> mListNotification=new ArrayList<PushNotification>();
	private PullToRefreshListView mPullRefreshListView; 

	private ProgressBar progressBar;
	/**
	 * Codes posted to myHandler; the worker threads send these, and handleMessage runs the
	 * matching UI work on the main thread.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;//取消提示框
	private final static int SHOW_TOAST_MESSAGE = 4;
		
	private long lastTime=System.currentTimeMillis();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.push_notification_list_activity);
		resources = this.getResources();
		initViews();
		
		// Loads only when a user with a non-empty id is present; otherwise the list stays empty
		// and no adapter is ever set.
		if(MyApplication.user!=null && !TextUtils.isEmpty(MyApplication.user.getId())){
			new GetNotificationListThread().start();
		}
	}
	
	private void initViews(){
		tvBack = (TextView)findViewById(R.id.textview_back);
		tvTitle = (TextView)findViewById(R.id.textview_title);
		tvBack.setOnClickListener(this);
		tvTitle.setText("消息盒子");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the top is enabled, so onPullDownToRefresh is the pull callback that
		// fires in this mode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullDownToRefresh");
				// Clears first and notifies the old adapter so the list view never shows rows for
				// removed items, then detaches it; with myAdapter null, the next REFRESH_VIEW
				// builds a fresh adapter.
				mListNotification.clear();
				lastTime=System.currentTimeMillis();
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
					myAdapter = null; 
					mPullRefreshListView.setAdapter(myAdapter);
				}
				new GetNotificationListThread().start();			
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.logDebug("****onPullUpToRefresh");
				// Starts another load without clearing, so any parsed items are appended after the
				// existing ones.
				new GetNotificationListThread().start();			
			}
		});
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_VIEW:
					try{
						// The first refresh after the adapter is dropped creates and attaches a
						// new one over the shared list; later refreshes only notify.
						// onRefreshComplete ends the pull indicator in either case.
						if(myAdapter==null){
							myAdapter=new MyAdapter(mListNotification);
							mPullRefreshListView.setAdapter(myAdapter);
						}else{
							myAdapter.notifyDataSetChanged();
						}
						mPullRefreshListView.onRefreshComplete();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try{
						// Any dialog already open is dismissed and dropped before a new one with
						// the posted text replaces it, so at most one is showing.
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}				
						mProgressDialog = Utils.getProgressDialog(PushNotificationListActivity.this, (String)msg.obj);
						mProgressDialog.show();
					}catch(Exception e){
						e.printStackTrace();
					}				
					break;
				case DISMISS_PROGRESS_DIALOG:
					try{
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}					
					}catch(Exception e){
						e.printStackTrace();
					}				
					break;				
				case SHOW_TOAST_MESSAGE:
					try{
						Utils.showToast(PushNotificationListActivity.this, msg.obj.toString());
					}catch(Exception e){
						e.printStackTrace();
					}				
					break;		
			}
		};
	};
	
	
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {			
				case R.id.textview_back:
					finish();
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
					case 1: {
						// Same reset as a pull-down: clear, notify, detach the adapter, then
						// reload.
						mListNotification.clear();
						if(myAdapter!=null){
							myAdapter.notifyDataSetChanged();
							myAdapter = null; 
							mPullRefreshListView.setAdapter(myAdapter);
						}
						new GetNotificationListThread().start();			
					}
					break;
					// The login request reloads on success and closes this screen on any other result.
					case REQUESTCODE_LOGIN:
						new GetNotificationListThread().start();
						break;
				}
			} else {
				switch (requestCode) {
					case REQUESTCODE_LOGIN:
						finish();
						break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Caches a row's child views; a new holder is built on every getView call, so the lookups
	 * repeat even for recycled rows.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewContent;
		private ImageView mImageViewIcon;
		private TextView mTextViewTime;
		private TextView mTextViewOffice;
	}
	
	private class MyAdapter extends BaseAdapter {
		private List<PushNotification> mListNotification;

		public MyAdapter(List<PushNotification> mListNotification) {
			this.mListNotification = mListNotification;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mListNotification==null?0:mListNotification.size();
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
			// Inflates only when there is no recycled row to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_push_notification, null);
			}			
			HolderView holderView=new HolderView();
			holderView.mTextViewTitle=(TextView)convertView.findViewById(R.id.textview_item_title);
			holderView.mTextViewContent=(TextView)convertView.findViewById(R.id.textview_item_content);
			holderView.mImageViewIcon=(ImageView)convertView.findViewById(R.id.imageview_item_pic);
			holderView.mTextViewTime=(TextView)convertView.findViewById(R.id.textview_item_time);
			holderView.mTextViewOffice=(TextView)convertView.findViewById(R.id.textview_item_office);
			
			try{
				PushNotification pushNotification = mListNotification.get(mPosition);
				holderView.mTextViewContent.setText(pushNotification.getContent());					
				// add_time is read as whole seconds and multiplied by 1000 into milliseconds
				// before formatting as yyyy-MM-dd, so "1700000000" becomes 1700000000000 ms; a
				// missing or non-numeric value throws into the catch below and the rest of this
				// row's setup is skipped.
				holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(pushNotification.getAdd_time())*1000, "yyyy-MM-dd"));
				if("0".equalsIgnoreCase(pushNotification.getFrom_id())){
					holderView.mTextViewOffice.setVisibility(View.VISIBLE);
				}else{
					holderView.mTextViewOffice.setVisibility(View.VISIBLE);
				}
				
				pushNotification.getType();

				convertView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
					}
				});				
			}catch(Exception e){
				e.printStackTrace();
			}		
			return convertView;
		}
	}
	

	
	
	/**
	 * Loads notifications off the UI thread. Every path ends by posting DISMISS_PROGRESS_DIALOG,
	 * and the path past the network check also posts REFRESH_VIEW just before it.
	 */
	private class GetNotificationListThread extends Thread {

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;				
			msg.obj = resources.getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			boolean hasNetwork=true;
			String message=null;
			boolean success=false;
			try{
				hasNetwork=Utils.getNetWorkStatus(PushNotificationListActivity.this);
				// Without a network the thread toasts the connection error, closes the dialog and
				// returns before any refresh is posted.
				if(!hasNetwork){
					message=resources.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);					
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);	
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			String result="";
			try{
				// A non-empty reply must carry an integer status; 0 means success, and the result
				// field, unless empty or the text "null", is parsed as a JSON array of
				// PushNotification and appended to the shared list; any other status takes the
				// error field as the toast text.
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject=new JSONObject(result);
					int status=jsonObject.getInt("status");
					if(status==0){
						success=true;						
						String sList=jsonObject.optString("result");
						
						if(!TextUtils.isEmpty(sList) && !"null".equalsIgnoreCase(sList)){
							List<PushNotification> mListTmp = JSON.parseArray(sList, PushNotification.class);
							if(mListTmp!=null && mListTmp.size()>0){									
								mListNotification.addAll(mListTmp);
							}
						}						
					}else{
						message=jsonObject.getString("error");
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
				// Any parse failure replaces the message with the generic unknown-error text.
				message=resources.getString(R.string.error_unknow);
			}
			
			// Only a failed load toasts; REFRESH_VIEW and the dismiss are posted either way, in
			// that order.
			if(!success){
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);	
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);						
		}		
	}
	
	/**
	 * Holds one message id for its request and, like the loader, first checks the network,
	 * reporting a connection error by toast and returning.
	 */
	private class SetReadNotificationListThread extends Thread {
		
		String msgId;

		public SetReadNotificationListThread(String msgId) {
			this.msgId=msgId;
		}

		@Override
		public void run() {
			super.run();			
			boolean hasNetwork=true;
			String message=null;
			boolean success=false;
			try{
				hasNetwork=Utils.getNetWorkStatus(PushNotificationListActivity.this);
				if(!hasNetwork){
					message=resources.getString(R.string.connection_error);
					Message msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);					
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);	
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			String result="";
			try{
				if(!TextUtils.isEmpty(result)){
					JSONObject jsonObject=new JSONObject(result);
					int status=jsonObject.getInt("status");
					if(status==0){
						success=true;												
					}else{
						message=jsonObject.getString("error");
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
				message=resources.getString(R.string.error_unknow);
			}
		}		
	}
	
}
