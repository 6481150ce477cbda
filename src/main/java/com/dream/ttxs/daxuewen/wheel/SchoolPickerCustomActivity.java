/*
 * Shows the same bottom-anchored, full-width wheel picker, filled with schools fetched for the
 * region id in the launching intent, and returns "school_name|id" as a result extra. onCreate
 * always starts GetSchoolListThread, which posts the progress dialog, checks network status, calls
 * WrapperInterFace.getMiddleSchoolListByCity and hands the raw response to parseSchoolList. That
 * method fills the list and queues either LIST_READY or a toast, then DISMISS, all of which
 * myHandler runs on the main thread. Unlike the reward picker, the list belongs to each instance,
 * so every opening fetches it again.
 */
package com.dream.ttxs.daxuewen.wheel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.R;
import com.dream.ttxs.daxuewen.model.School;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPickerCustomActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static start index shared by every opening; if it is not below the fetched count, the get in
	 * LIST_READY throws into the catch after the adapter is already set.
	 */
	public static int mActiveSchool = 0;
    /**
     * Per-instance list, written on the worker thread in parseSchoolList and read by the adapter
     * and onClick on the main thread.
     */
    private List<School> mListSchool    = new ArrayList<School>();
	
	private TextView        tvCancel, tvNext;
	private AbstractWheel   wheel;
	private boolean         scrolling = false;
	private String          schoolName;
	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Key for the region id read in onCreate; if the extra is absent, getStringExtra returns null,
	 * and that null is passed to the request as it is.
	 */
	public static String INTENT_KEY_REGION_ID = "region_id";
	private SharedPreferencesSettings preferencesSettings;
	
	private ProgressDialog  mProgressDialog;
	private static final int LIST_READY  = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	private String regionId = "";
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case LIST_READY:
				try{
					// Posted only after a success flag, even when no schools came back; the
					// adapter then shows nothing and the get below throws into the catch.
					wheel = (AbstractWheel) findViewById(R.id.country);
					wheel.setVisibleItems(3);
					wheel.setViewAdapter(new SchoolAdapter(SchoolPickerCustomActivity.this));
					LogUtils.logDebug("***country--select--" + mActiveSchool);
			        wheel.setCurrentItem(mActiveSchool);
			        schoolName = mListSchool.get(mActiveSchool).getSchool_name();
				}catch(Exception e){
					e.printStackTrace();
				}
		        break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// Replaces any dialog still open, so only one shows at a time.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(SchoolPickerCustomActivity.this, (String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					// msg.obj is a string resource or an exception message; a null message throws
					// in toString, and the catch drops the toast.
					Utils.showToast(SchoolPickerCustomActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_picker_custom_activity);
		
		// Anchors the window at the bottom and sets its width to the display width.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param); // 设置生效
		
		try{
			// Read before the worker starts, because the thread passes regionId to the request.
			regionId = getIntent().getStringExtra(INTENT_KEY_REGION_ID);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		tvCancel = (TextView)findViewById(R.id.textview_cancel);
		tvNext = (TextView)findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		
		preferencesSettings = new SharedPreferencesSettings(this);
		
		// Started on every opening; the dialog and the wheel follow the messages this thread
		// posts.
		new GetSchoolListThread().start();
	} 

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				// Uses the wheel's current position; for item 2 the extra is that school's name,
				// "|", and its id. Before LIST_READY, wheel is null and the catch ignores the tap.
				intent.putExtra(INTENT_KEY_EXTRA, mListSchool.get(wheel.getCurrentItem()).getSchool_name()+"|"+mListSchool.get(wheel.getCurrentItem()).getId());
				setResult(RESULT_OK,intent);
				finish();
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when app_return_flag equals "success", ignoring case; the array under
	 * "middle_school" then fills the list, and an absent or "null" value leaves it empty but still
	 * counts as success. An empty response or any other flag gives a toast: error_msg when
	 * present, otherwise the exception text.
	 */
	private boolean parseSchoolList(String result){
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// Cleared first so that a failed or empty fetch leaves no stale entries.
		mListSchool.clear();
		try{
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("app_return_flag");
				if(!TextUtils.isEmpty(status) && "success".equalsIgnoreCase(status)){
					isSuccess = true;
					String school = jsonObject.optString("middle_school");
					// optString returns the text "null" for a JSON null, hence the second check.
					if(!TextUtils.isEmpty(school) && !"null".equalsIgnoreCase(school)){
						List<School> mListTmp = JSON.parseArray(school, School.class);
						if(mListTmp != null && mListTmp.size() > 0){
							mListSchool.addAll(mListTmp);
						}
					}
				}else{
					// getString throws when error_msg is missing; the catch then uses the
					// exception message instead.
					message = jsonObject.getString("error_msg");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			message = e.getMessage();
		}
		if(isSuccess){
			myHandler.sendEmptyMessage(LIST_READY);
		}else{
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		
		// Queued after the result message, so the dialog closes once the wheel is bound or the
		// toast is queued.
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}
	
	private class GetSchoolListThread extends Thread{
		@Override
		public void run(){
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			boolean status;
			String message = getString(R.string.error_code_message_unknown);
			String result = "";
			try{
				if(!TextUtils.isEmpty(result)){
					boolean isSuccess = parseSchoolList(result);
					if(isSuccess)
					   return;
				}
			}catch(Exception e){
				e.printStackTrace();
				message = e.getMessage();
			}
			try{
				// With no network, it shows connection_error as a toast, closes the dialog and
				// returns without a request, so the wheel is never bound.
				status = Utils.getNetWorkStatus(SchoolPickerCustomActivity.this);
				if(!status){
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			}catch(Exception e){
				// If the status check itself throws, the thread still goes on to the request.
				e.printStackTrace();
			}
			try{
				// If the request times out or its JSON is bad, result stays "" and parseSchoolList
				// shows the unknown-error toast. Other exceptions are not caught and end the
				// thread while the dialog is still showing.
				result = WrapperInterFace.getMiddleSchoolListByCity(regionId);
			}catch(ConnectTimeoutException e){
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value is ignored; parseSchoolList itself posts the success or toast message
			// and the dismiss.
			parseSchoolList(result);
		}
	}

	private class SchoolAdapter extends AbstractWheelTextAdapter {
		protected SchoolAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListSchool == null ? 0 : mListSchool.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The wheel keeps the index below getItemsCount, so get stays in range.
			return mListSchool.get(index).getSchool_name();
		}
	}
}
