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

/**
 * Bottom-anchored, full-width picker for user types. The list is static, so it survives between
 * launches and is reused when not empty.
 */
public  class UserTypePickerCustomActivity extends Activity implements View.OnClickListener {
	private static final int LIST_READY = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	public static String INTENT_KEY_EXTRA = "extra";
	public static int mActiveUserType = 0;
	/**
	 * Shared static list, filled by the worker thread in parseUserTypeList and read on the UI thread by
	 * the adapter and click handler.
	 */
	public static List<UserType> mListUserType = new ArrayList<UserType>();
	private AbstractWheel wheel;
	private ProgressDialog mProgressDialog;
	private SharedPreferencesSettings preferencesSettings;
	private String userTypeName;
	private TextView tvCancel, tvNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_type_picker_custom_activity);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// This change to p does nothing, because setAttributes below is called only with params, a
		// separate read of the same attributes.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取到Window窗口的属性
		params.width = d.getWidth();
		dialogWindow.setAttributes(params);
		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		preferencesSettings = new SharedPreferencesSettings(this);
		// A list loaded earlier is shown at once, with no cache read and no network request.
		if (mListUserType != null && mListUserType.size() >= 1) {
			myHandler.sendEmptyMessage(LIST_READY);
		} else {
			new GetUserTypeListThread().start();
		}
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				{
					Intent i = new Intent();
					// The result is "name|value", so a caller splitting on '|' gets the wrong
					// parts if a name contains '|'. Any exception, such as an empty list or a null
					// wheel before loading, is caught, and the activity then stays open.
					i.putExtra(INTENT_KEY_EXTRA, mListUserType.get(wheel.getCurrentItem()).getName()+"|"+mListUserType.get(wheel.getCurrentItem()).getValue());
					setResult(RESULT_OK, i);
					finish();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetUserTypeListThread extends Thread {
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			// The cached JSON is tried first. The network is used only when the cache is empty or
			// fails to parse.
			String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_USER_TYPE, "");
			boolean success = false;
			try {
				if (!TextUtils.isEmpty(result)) {
					success = parseUserTypeList(result, false);
					if (success) {
						// parseUserTypeList already posted the success and dismiss messages, so
						// returning here is enough.
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}
			try {
				// If the network is down, a toast is shown and the dialog is dismissed without
				// fetching.
				boolean isNetworkAvailable = Utils.getNetWorkStatus(UserTypePickerCustomActivity.this);
				if (!isNetworkAvailable) {
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = getString(R.string.connection_error);
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// If the request throws, result keeps its earlier value, either empty or the
				// unparsable cache.
				result = WrapperInterFace.getUserTypeList();
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// parseUserTypeList reports success or failure through the handler itself; only a response
			// that parses with its list overwrites the cache.
			if (parseUserTypeList(result, true)) {
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_TYPE, result);
			}
		}
	}

	private boolean parseUserTypeList(final String result, boolean report) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// The list is cleared before parsing, so after a failure or a missing "user_type" key it
		// stays empty.
		mListUserType.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String userType = jsonObject.optString("user_type");
			if (!TextUtils.isEmpty(userType)) {
				List<UserType> mListTmp = JSON.parseArray(userType, UserType.class);
				if (mListTmp != null && mListTmp.size() > 0) {
					mListUserType.addAll(mListTmp);
				}
			}
			// Success means the list came with the response; without it the picker is fetched again.
			isSuccess = mListUserType.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		if (isSuccess) {
			myHandler.sendEmptyMessage(LIST_READY);
		} else if (report) {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		// The dismiss is sent after the success or toast message, so the dialog closes in both
		// cases; a cache that failed to parse leaves it, and no toast, to the network fetch.
		if (isSuccess || report) {
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		return isSuccess;
	}

	private boolean scrolling = false;

	/**
	 * Adapter for user types
	 */
	private class UserTypeAdapter extends AbstractWheelTextAdapter {
		protected UserTypeAdapter(Context context) {
			// The layout holds the text view set below, and NO_RESOURCE means the adapter gets no text id
			// from the constructor.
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
			return mListUserType == null ? 0 : mListUserType.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListUserType.get(index).getName();
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_READY: {
				try {
					// The wheel is built only once data exists. mActiveUserType must index into
					// mListUserType, otherwise setting userTypeName throws and is caught.
					wheel = (AbstractWheel) findViewById(R.id.country);
					wheel.setVisibleItems(3);
					wheel.setViewAdapter(new UserTypeAdapter(UserTypePickerCustomActivity.this));
					LogUtils.logDebug("***country--select--" + mActiveUserType);
					wheel.setCurrentItem(mActiveUserType);
					userTypeName = mListUserType.get(mActiveUserType).getName();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						// Any dialog already showing is dismissed first, so repeated requests
						// never stack dialogs.
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(UserTypePickerCustomActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE: {
				try {
					Utils.showToast(UserTypePickerCustomActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
		};
	};
}
