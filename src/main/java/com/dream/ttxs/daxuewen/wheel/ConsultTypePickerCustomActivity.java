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
import com.dream.ttxs.daxuewen.model.UserType;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultTypePickerCustomActivity extends Activity implements View.OnClickListener {
	/**
	 * 取消
	 */
	private TextView tvCancel;
	/**
	 * 下一步
	 */
	private TextView tvNext;
	/**
	 * 咨询类型选择
	 */
	private AbstractWheel wheel;
	
	private boolean scrolling = false;
	public static String INTENT_KEY_EXTRA = "extra";
	public static String INTENT_KEY_ADD_ALL = "add_all";
	public static int mActiveConsultType = 0;
	private static final int LIST_READY = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private List<UserType> mListConsultType = new ArrayList<UserType>();
	/**
	 * 显示进度条
	 */
	private ProgressDialog mProgressDialog;
	private SharedPreferencesSettings preferencesSettings;
	/**
	 * 是否添加全部
	 */
	private boolean addAll = false;
	private String consultTypeName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_type_picker_custom_activity);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay( ); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow( ).getAttributes( ); // 获取对话框当前的参数值
		p.width = d.getWidth( ); // 宽度与屏幕相同
		WindowManager.LayoutParams lp = dialogWindow.getAttributes( ); // 获取对话框当前的参数值
		// The window keeps the full screen width, and with bottom gravity it behaves like a bottom
		// sheet.
		lp.width = ( int ) ( d.getWidth() * 1.0); // 宽度与屏幕相同
		dialogWindow.setAttributes(lp);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		preferencesSettings = new SharedPreferencesSettings(this);
		try {
			// Defaults to false when the extra is missing, so no "全部" entry is added.
			addAll = getIntent().getBooleanExtra(INTENT_KEY_ADD_ALL, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetConsultTypeListThread().start();
	    
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				// The result extra has the form "name|value", for example "全部|0".
				intent.putExtra(INTENT_KEY_EXTRA, mListConsultType.get(wheel.getCurrentItem()).getName() + "|" + mListConsultType.get(wheel.getCurrentItem()).getValue());
				this.setResult(RESULT_OK, intent);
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
	 * 解析咨询类型数据
	 */
	private boolean parseConsultTypeList(String result, boolean report){
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// The list is rebuilt on every call, so parsing the cache and then the network response
		// never leaves duplicates.
		mListConsultType.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String dataString = jsonObject.optString("consult_type");
			if(!TextUtils.isEmpty(dataString)) {
				List<UserType>mListTmp = JSON.parseArray(dataString, UserType.class);
				if(null != mListTmp && mListTmp.size() > 0){
					mListConsultType.addAll(mListTmp);
				}
			}
			// A response without "consult_type" is a failure, shown and fetched again.
			isSuccess = mListConsultType.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		// This runs whether or not parsing succeeded, so with addAll the list always starts with
		// "全部" (value "0"), even when it is otherwise empty.
		if(addAll){
			UserType consultType = new UserType();
			consultType.setName("全部");
			consultType.setValue("0");
			mListConsultType.add(0, consultType);
		}
		if(isSuccess){
			 // Messages reach the handler in posting order, so the wheel is filled before the
			 // dialog is dismissed. The dismiss is posted on both the success and the failure
			 // path; a cache that failed to parse leaves the dialog, and no toast, to the network.
			 myHandler.sendEmptyMessage(LIST_READY);
		}else if(report) {
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
		}
		if(isSuccess || report) {
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		return isSuccess;
	}

	/**
	 * Supplies the wheel rows from mListConsultType, showing each entry's name in R.id.country_name.
	 */
	private class ConsultTypeAdapter extends AbstractWheelTextAdapter{

		protected ConsultTypeAdapter(Context context ) {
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
		
			return mListConsultType == null? 0 : mListConsultType.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			
			return mListConsultType.get(index).getName();
		}
		
	}
	/**
	 * 获取咨询类型线程
	 *
	 */
	private class GetConsultTypeListThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			
			
			String errorCodeMessage = getString(R.string.error_code_message_unknown);
			//首先从缓存取数据
			String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_CONSULT_TYPE, "");
			try {
				if(!TextUtils.isEmpty(result)) {
					boolean success = parseConsultTypeList(result, false);
					// A cached copy that parses is used as is. The network is asked only when the
					// cache is empty or unparsable.
					if(success) return;
				}
			}catch (Exception e) {
				e.printStackTrace();
				errorCodeMessage = e.getMessage();
			}
			//如果缓存取数据为空
			try {
				boolean isNetworkAvailable = Utils.getNetWorkStatus(ConsultTypePickerCustomActivity.this);
				if(!isNetworkAvailable) {
					String message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					// The dismiss must be posted here because this path returns before
					// parseConsultTypeList, which would otherwise post it.
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				result = WrapperInterFace.getConsultType("0");
			} catch (ConnectTimeoutException e) {
				
				e.printStackTrace();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			// If the request threw, result still holds the earlier cache value, possibly an empty
			// string. Parsing that reports failure through a toast. A response that parses with
			// its list is cached, so the next open of the picker reads it from preferences.
			if (parseConsultTypeList(result, true)) {
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_CONSULT_TYPE, result);
			}
		}
	}
	
	/**
	 * All UI work is posted here from the loader thread so that it runs on the main thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
				// Only one progress dialog is kept; an existing one is dismissed before a new one
				// replaces it.
				if(mProgressDialog != null) {
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mProgressDialog = null;
				}
				
				mProgressDialog = Utils.getProgressDialog(ConsultTypePickerCustomActivity.this, (String) msg.obj);
				mProgressDialog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
				if(mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
				Utils.showToast(ConsultTypePickerCustomActivity.this, msg.obj.toString());
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LIST_READY:
				try {
					// The wheel is looked up and bound only once data arrives, so until then
					// wheel is null and "next" ends in the catch below.
					wheel = (AbstractWheel) findViewById(R.id.country);
					wheel.setVisibleItems(3);
					wheel.setViewAdapter(new ConsultTypeAdapter(ConsultTypePickerCustomActivity.this));
					LogUtils.logDebug("***country--select--"+mActiveConsultType);
					// mActiveConsultType is static, so its index is shared by every instance of this
					// picker and must be lower than the list size.
					wheel.setCurrentItem(mActiveConsultType);
					consultTypeName = mListConsultType.get(mActiveConsultType).getName();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			default:
				break;
			}
		}
	};

	
	
	
}
