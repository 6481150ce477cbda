/*
 * Shows a bottom-anchored, full-width spinner-wheel picker of good-at entries and returns the
 * chosen one to the caller. onCreate reads the add_all extra and starts a worker thread that first
 * tries the list cached in preferences. When that is empty or fails to parse, the thread checks
 * connectivity, requests the list from the server, and caches a response that parses.
 * parseGoodAtList refills the instance list and posts LIST_READY, so the main thread binds the
 * adapter and selects mActiveGoodAt. All UI work crosses from the thread through myHandler
 * messages, and next returns name and value joined by a pipe.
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
import com.dream.ttxs.daxuewen.model.GoodAt;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodAtPickerCustomActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Key of the "name|value" string in the result Intent.
	 */
	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Boolean extra; when true, parseGoodAtList puts an entry named "全部" with value "0" at index
	 * 0.
	 */
	public static String INTENT_KEY_ADD_ALL = "add_all";
	
	private AbstractWheel wheel;
	private TextView tvCancel, tvNext;
	private boolean scrolling = false;
	private String goodAtName;
	private SharedPreferencesSettings preferencesSettings;

	/** 用于处理显示ProgressDialog */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	/** 用于处理隐藏ProgressDialog */
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/** 用于提示Toast消息 */
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int LIST_READY = 1;
	
	/**
	 * Static, so the starting row carries across instances; with add_all on, index 0 is the "全部"
	 * entry.
	 */
	public static int mActiveGoodAt = 0;

	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the main thread as the activity is constructed; GetGoodAtListThread posts here
	 * rather than touching views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only this message attaches the adapter, so the wheel stays empty until a parse
			// succeeds.
			case LIST_READY:
				try {
					wheel = (AbstractWheel) findViewById(R.id.country);
					wheel.setVisibleItems(3);
					wheel.setViewAdapter(new GoodAtAdapter(GoodAtPickerCustomActivity.this));

					LogUtils.logDebug("***country--select--" + mActiveGoodAt);
					wheel.setCurrentItem(mActiveGoodAt);
					// An empty list or an out-of-range mActiveGoodAt throws here, and the catch
					// leaves goodAtName unset.
					goodAtName = mListGoodAt.get(mActiveGoodAt).getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG: // 显示数据提示框
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = Utils.getProgressDialog(GoodAtPickerCustomActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG: // 隐藏数据提示框
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE: // 显示提示信息
				try {
					Utils.showToast(GoodAtPickerCustomActivity.this, msg.obj.toString());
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_type_picker_custom_activity);
		
		// 设置Dialog铺满屏幕宽度并置于底部
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		// 获取对话框当前的参数值
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		// Width becomes the display width in pixels; setAttributes below applies it so the window
		// spans the screen.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		WindowManager.LayoutParams p2 = dialogWindow.getAttributes();
		p2.width = d.getWidth();
		dialogWindow.setAttributes(p2);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		preferencesSettings = new SharedPreferencesSettings(this);
		try {
			// Read before the thread starts, so addAll is set by the time parseGoodAtList runs.
			addAll = getIntent().getBooleanExtra(INTENT_KEY_ADD_ALL, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new GetGoodAtListThread().start();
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
				// With add_all on, picking the first row returns "全部|0".
				intent.putExtra(INTENT_KEY_EXTRA, mListGoodAt.get(wheel.getCurrentItem()).getName()+"|"+mListGoodAt.get(wheel.getCurrentItem()).getValue());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取擅长领域列表的线程，先读缓存，失败再请求网络
	 */
	private class GetGoodAtListThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Sent first so the dialog is queued ahead of any later dismiss.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String error = getString(R.string.error_code_message_unknown);
			// The empty default makes a missing cache fall straight through to the network path.
			String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_GOOD_AT, "");
			try {
				if (!TextUtils.isEmpty(result)) {
					boolean success = parseGoodAtList(result, false);
					// On success the network is skipped; parseGoodAtList has already posted the wheel
					// and dismiss messages.
					if (success) {
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = e.getMessage();
			}

			/* 判断是否存在网络连接 */
			try {
				// With no connection the thread stops after a toast and a dismiss, so the wheel
				// stays empty; if this check throws, the fetch goes ahead.
				boolean hasNetwork = Utils.getNetWorkStatus(GoodAtPickerCustomActivity.this);
				if (!hasNetwork) {
					String message = GoodAtPickerCustomActivity.this.getString(R.string.connection_error);
					Message msgs = new Message();
					msgs.what = SHOW_TOAST_MESSAGE;
					msgs.obj = message;
					myHandler.sendMessage(msgs);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				result = WrapperInterFace.getGoodAtList("0");
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// If the request threw, result still holds the cached value read above; when that is
			// empty the JSON parse fails and parseGoodAtList shows a toast. Only a response that
			// parses with its list is stored, so the next open can read it from preferences.
			if (parseGoodAtList(result, true)) {
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_GOOD_AT, result);
			}
		}
	}


	private class GoodAtAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected GoodAtAdapter(Context context) {
			// Each row inflates country_item and puts its text in the country_name TextView.
			super(context, R.layout.country_item,NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Row count tracks the list, which parseGoodAtList fills before posting LIST_READY.
			return mListGoodAt == null ? 0 : mListGoodAt.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Row text is the entry's name.
			return mListGoodAt.get(index).getName();
		}
	}
	
	/**
	 * 解析列表
	 */
	private boolean parseGoodAtList(String result, boolean report) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// Cleared on every call, so a network parse after a failed cache parse keeps neither the
		// earlier "全部" entry nor stale rows.
		mListGoodAt.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);

			/* 解析分类列表 */
			String goodAtJson = jsonObject.optString("good_at");
			if (!TextUtils.isEmpty(goodAtJson)) {
				List<GoodAt> mListTmp = JSON.parseArray(goodAtJson, GoodAt.class);
				if (mListTmp != null && mListTmp.size() > 0) {
					mListGoodAt.addAll(mListTmp);
				}
			}
			// A response without the good_at list is a failure, shown and fetched again.
			isSuccess = mListGoodAt.size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		// Added after isSuccess is set, so this entry alone never counts as success; e.g. three
		// parsed rows with addAll on give four wheel rows.
		if(addAll) {
			GoodAt goodAt = new GoodAt();
			goodAt.setName("全部");
			goodAt.setValue("0");
			mListGoodAt.add(0, goodAt);
		}
		if (isSuccess) {
			myHandler.sendEmptyMessage(LIST_READY);
		} else if (report) {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		// A cache that failed to parse leaves the dialog, and no toast, to the network fetch.
		if (isSuccess || report) {
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
		return isSuccess;
	}
	
	private boolean addAll = false;
	/**
	 * Per instance, unlike the score picker's static list, so each opening refills it from the
	 * cache or the network.
	 */
	private List<GoodAt> mListGoodAt = new ArrayList<GoodAt>();
}
