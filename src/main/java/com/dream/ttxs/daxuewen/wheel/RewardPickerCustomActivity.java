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
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Bottom-anchored, full-width picker that shows a wheel of reward amounts and returns the chosen
 * one as "name|value" under INTENT_KEY_EXTRA.
 */
public class RewardPickerCustomActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static index the wheel starts on; it must stay below mListYear.size() or the get on line 66
	 * throws and is swallowed by the catch.
	 */
	public static int mActiveCountry = 0;
    /**
     * Static, so the list outlives this activity; onCreate reuses it when it already holds at
     * least one entry instead of rebuilding it.
     */
    public static List<GoodAt> mListYear    = new ArrayList<GoodAt>();
	
	private TextView        tvCancel, tvNext;
	private AbstractWheel   country;
	private boolean         scrolling = false;
	private String          countryName;
	public static String INTENT_KEY_EXTRA = "extra";
	private SharedPreferencesSettings preferencesSettings;
	
	private ProgressDialog  mProgressDialog;
	private static final int GET_CITY_SUCCESS  = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	/**
	 * Created on the main thread, so every UI change posted by the worker thread runs here on the
	 * main looper.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case GET_CITY_SUCCESS:
				try{
					// Binds the adapter only once data exists; until then country is null and a
					// tap on next fails inside onClick's catch.
					country = (AbstractWheel) findViewById(R.id.country);
					country.setVisibleItems(3);
					country.setViewAdapter(new CountryAdapter(RewardPickerCustomActivity.this));
					LogUtils.logDebug("***country--select--" + mActiveCountry);
			        country.setCurrentItem(mActiveCountry);
			        countryName = mListYear.get(mActiveCountry).getName();
				}catch(Exception e){
					e.printStackTrace();
				}
		        break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// Drops any dialog already showing so that two SHOW messages never stack two
					// dialogs.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(RewardPickerCustomActivity.this, (String)msg.obj);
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
					Utils.showToast(RewardPickerCustomActivity.this, msg.obj.toString());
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
		setContentView(R.layout.user_type_picker_custom_activity);
		
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		// Both p and param come from the same getAttributes call, so setting the width twice has
		// no extra effect; setAttributes is what applies it.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param); // 设置生效
		
		tvCancel = (TextView)findViewById(R.id.textview_cancel);
		tvNext = (TextView)findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		
		preferencesSettings = new SharedPreferencesSettings(this);
		
		// A list that is already filled skips the thread and the progress dialog altogether.
		if(mListYear != null && mListYear.size() >= 1){
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		}else{
			new GetOpenRegionThread().start();
		}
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
				// The result is name and value joined by a pipe, for example "20个大学币|20"; a caller
				// splits on "|" to recover both parts.
				intent.putExtra(INTENT_KEY_EXTRA, mListYear.get(country.getCurrentItem()).getName()+"|"+mListYear.get(country.getCurrentItem()).getValue());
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
	 * Clears the list first, so a failed parse leaves it empty instead of holding stale entries. A
	 * missing or empty "good_at" key still counts as success with an empty list.
	 */
	private boolean parseRegion(String result){
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		mListYear.clear();
		try{
			JSONObject jsonObject = new JSONObject(result);
			String userType = jsonObject.optString("good_at");
			if(!TextUtils.isEmpty(userType)){
				List<GoodAt> mListTmp = JSON.parseArray(userType, GoodAt.class);
				if(mListTmp != null && mListTmp.size() > 0){
					mListYear.addAll(mListTmp);
				}
				
			}
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
			message = e.getMessage();
		}
		if(isSuccess){
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		}else{
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		// Sent after the success or toast message, so the dialog is dismissed only after the
		// handler has queued the result.
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}
	
	// Fills the list with the fixed reward amounts.
	private class GetOpenRegionThread extends Thread{
		@Override
		public void run(){
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			try{
				// Rebuilds the fixed choices from scratch, so running this again never adds
				// duplicates.
				mListYear.clear();
				GoodAt goodAt = new GoodAt();
				goodAt.setName("10个大学币");
				goodAt.setValue("10");
				GoodAt goodAt1 = new GoodAt();
				goodAt1.setName("20个大学币");
				goodAt1.setValue("20");
				GoodAt goodAt2 = new GoodAt();
				goodAt2.setName("30个大学币");
				goodAt2.setValue("30");
				GoodAt goodAt3 = new GoodAt();
				goodAt3.setName("50个大学币");
				goodAt3.setValue("50");
				GoodAt goodAt4 = new GoodAt();
				goodAt4.setName("100个大学币");
				goodAt4.setValue("100");
				mListYear.add(goodAt);
				mListYear.add(goodAt1);
				mListYear.add(goodAt2);
				mListYear.add(goodAt3);
				mListYear.add(goodAt4);
			}catch(Exception e){
				e.printStackTrace();
			}
			// GET_CITY_SUCCESS is queued before DISMISS, so the wheel is filled before the dialog
			// closes.
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class CountryAdapter extends AbstractWheelTextAdapter {
		protected CountryAdapter(Context context) {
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
			// Item count follows the list on every call, so the wheel reflects whatever the list
			// holds at that moment.
			return mListYear == null ? 0 : mListYear.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListYear.get(index).getName();
		}
	}
}
