/*
 * Shows a grid of the user's apps loaded from the server, and tapping an app opens
 * MyBrowserAcitivty with that app's title and URL. onCreate binds the views and starts a
 * GetAppsThread. The thread does the network call and JSON parsing off the main thread and adds
 * the parsed apps to the shared mListApp. It then posts message codes to myHandler, which shows or
 * dismisses the progress dialog, shows toasts, and creates or refreshes the grid adapter on the
 * main thread. onDestroy drops queued messages and closes any open dialog.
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.App;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.view.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAppsActivity extends BaseActivity implements
		android.view.View.OnClickListener{
	/**
	 * Message codes (what values) that GetAppsThread sends to myHandler, each choosing one UI
	 * action.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	@InjectView(R.id.gridview)
	ExpandGridView gridView;
	
	@InjectView(R.id.textview_back)
	TextView tvBack;
	
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	
	private MyAdapter myAdapter;
	
	/**
	 * GetAppsThread fills this list and MyAdapter reads the same reference, so
	 * notifyDataSetChanged picks up the appended apps.
	 */
	private List<App> mListApp=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_apps_activity);
		
		// Runs after setContentView so the ids resolve, and before initViews, which uses tvTitle
		// and tvBack.
		ButterKnife.inject(this);
		
		initViews();
		
		new GetAppsThread().start();
	}

	private void initViews() {
		tvTitle.setText("我的应用");
		tvBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes messages still queued at destroy time, so a pending refresh, dialog or toast is
		// not run for a finished activity.
		myHandler.removeCallbacksAndMessages(null);
		if(null!=mProgressDialog&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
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
		// No request code is handled yet, so results are ignored.
		if(RESULT_OK==resultCode){
			switch (requestCode) {

			default:
				break;
			}
		}
	}

    private class MyAdapter extends BaseAdapter {
    	private List<App> mListApp;

    	public MyAdapter(List<App> mListApp) {
    		this.mListApp = mListApp;
    	}

    	@Override
    	public int getCount() {
    		return mListApp == null ? 0 : mListApp.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		// Returns the position itself, not the App; rows read mListApp directly.
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		final int mPosition = position;
    		View view = convertView;
    		// Inflates only when no recycled view is passed; the binding below overwrites the
    		// name, icon and click listener of a reused view.
    		if (view == null) {
    			LayoutInflater inflater = (LayoutInflater) MyAppsActivity.this
    					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			view = inflater.inflate(R.layout.list_item_my_apps, null);
    		}

    		HolderView holderView = new HolderView();
    		holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
    		holderView.mImageViewIcon = (ImageView) view.findViewById(R.id.imageview_item_icon);

    		try {
    			App app = mListApp.get(mPosition);
    			holderView.mTextViewName.setText(app.getTitle());
    			final String avatar = app.getImg();
    			// An empty URL or the literal text "null" counts as no image. Setting the launcher
    			// icon explicitly keeps a recycled row from showing the previous app's picture.
    			if (!TextUtils.isEmpty(avatar)&&!"null".equalsIgnoreCase(avatar)) {
    				ImageLoader.getInstance().displayImage(avatar,
    						holderView.mImageViewIcon,
    						ImageLoadOptions
    								.getOptions(R.drawable.ic_launcher),
    						ImageLoadListenerUtils.getImageLoadingListener());
    			}else{
    				holderView.mImageViewIcon.setImageResource(R.drawable.ic_launcher);
    			}
    			// The listener reads the list when the row is clicked, using the captured position
    			// to pick the title and URL extras.
    			view.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					try{
    						Intent intent=new Intent();
    						intent.setClass(MyAppsActivity.this, MyBrowserAcitivty.class);
    						intent.putExtra(MyBrowserAcitivty.INTENT_KEY_TITLE, mListApp.get(mPosition).getTitle());
    						intent.putExtra(MyBrowserAcitivty.INTENT_KEY_URL, mListApp.get(mPosition).getUrl());
    						startActivity(intent);
    					}catch(Exception e){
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

    private class HolderView {
    	private TextView mTextViewName;
    	private ImageView mImageViewIcon;
    }

	private ProgressDialog mProgressDialog;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so handleMessage runs
	 * on that thread's looper, the main thread.
	 */
	private Handler myHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first REFRESH_VIEW creates the adapter and attaches it to the grid;
					// later ones only notify it of changes.
					if (null == myAdapter) {
						myAdapter = new MyAdapter(mListApp);
						gridView.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// Dismisses and drops any earlier dialog so only one is showing; msg.obj must
					// be the String message text.
					if(null!=mProgressDialog){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog=null;
					}

					mProgressDialog=Utils.getProgressDialog(MyAppsActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if(null!=mProgressDialog&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(MyAppsActivity.this,msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Sends messages in a fixed order: show progress, check the network, fetch and parse, then
	 * either refresh or toast, and finally dismiss.
	 */
	private class GetAppsThread extends Thread{
		@Override
		public void run() {
			super.run();
			
			Message msg=new Message();
			msg.what=SHOW_PROGRESS_DIALOG;
			msg.obj=getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			// The default text stays in place unless it is replaced by the connection error, the
			// server's error_msg or an exception message.
			String message=getString(R.string.error_code_message_unknown);
			try{
	            boolean hasNetwork = Utils.getNetWorkStatus(MyAppsActivity.this);
				// With no network it toasts, dismisses the dialog and returns without fetching; an
				// exception from the status check is only printed, and the fetch goes ahead.
				if (!hasNetwork) {
					message=getString(R.string.connection_error);
					
					msg =new Message();
					msg.what=SHOW_TOAST_MESSAGE;
					msg.obj=message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			boolean isSuccess=false;
	        try {
	        	String result = WrapperInterFace.getMyApps("0");
				// An empty result, or JSON without app_return_flag, leaves isSuccess false, so the
				// unknown-error text is shown.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.optString("app_return_flag");
						// Success is set before the list parses, so an empty or "null" apply still
						// refreshes with no rows; one that fails to parse is reported below.
						if ("success".equals(status)) {
							isSuccess=true;
							String apps = jsonObject.optString("apply");
							if (!TextUtils.isEmpty(apps)&&!"null".equalsIgnoreCase(apps)) {
								List<App> mListTmp= JSON.parseArray(apps, App.class);
								// A parsed list with no entries leaves mListApp unchanged, but
								// REFRESH_VIEW is still sent.
								if(null!=mListTmp&&mListTmp.size()>0){
									mListApp.addAll(mListTmp);
								}
							}
						}else{
							// For any flag other than "success", the server's error_msg becomes
							// the toast text when present.
							if(jsonObject.has("error_msg")){
								message=jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse or network failure shows the exception message as the toast text, even
				// after a "success" flag.
				isSuccess=false;
				message=e.getMessage()!=null?e.getMessage():getString(R.string.error_code_message_unknown);
			}
	        if(isSuccess){
	        	myHandler.sendEmptyMessage(REFRESH_VIEW);
	        }else{
	        	msg =new Message();
			msg.what=SHOW_TOAST_MESSAGE;
			msg.obj=message;
			myHandler.sendMessage(msg);
	        }
	        // Reached on every path except the early no-network return. Because REFRESH_VIEW or
	        // the toast is queued first, the grid or toast updates before the dialog closes.
	        myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
