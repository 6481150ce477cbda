/*
 * Shows a window pinned to the bottom edge at full screen width, with a wheel of reward entries,
 * and on the next button returns the chosen entry's name and value joined by "|" as a result
 * extra. The entry list is static and shared, so onCreate posts LIST_READY at once if it already
 * holds items. Otherwise BuildRewardListThread fills it with five fixed entries off the main
 * thread. That thread only changes the list and posts messages, while myHandler makes every view
 * and dialog change, binding the wheel adapter on LIST_READY. parseGoodAtList is a JSON path that
 * fills the same list and posts the same messages.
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
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RewardPickerCustomActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static index the wheel starts on; it must stay below mListReward.size() or the get on line 66
	 * throws and is swallowed by the catch.
	 */
	public static int mActiveReward = 0;
    /**
     * Static, so it outlives the activity: once it is filled, later openings reuse it and skip the
     * worker thread. It is written by BuildRewardListThread or parseGoodAtList and read by the
     * adapter, the handler and onClick.
     */
    public static List<GoodAt> mListReward    = new ArrayList<GoodAt>();
	
	private TextView        tvCancel, tvNext;
	private AbstractWheel   wheel;
	private boolean         scrolling = false;
	private String          rewardName;
	/**
	 * Key of the result extra; for the third fixed entry its value is that entry's name, then "|",
	 * then "30".
	 */
	public static String INTENT_KEY_EXTRA = "extra";
	private SharedPreferencesSettings preferencesSettings;
	
	private ProgressDialog  mProgressDialog;
	/**
	 * Message codes for myHandler; a worker thread posts them so that view changes happen on the
	 * thread that owns the views.
	 */
	private static final int LIST_READY  = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage runs there.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case LIST_READY:
				try{
					// Binds the adapter only once data exists; until then wheel is null and a
					// tap on next fails inside onClick's catch.
					wheel = (AbstractWheel) findViewById(R.id.country);
					wheel.setVisibleItems(3);
					wheel.setViewAdapter(new RewardAdapter(RewardPickerCustomActivity.this));
					LogUtils.logDebug("***country--select--" + mActiveReward);
			        wheel.setCurrentItem(mActiveReward);
			        rewardName = mListReward.get(mActiveReward).getName();
				}catch(Exception e){
					e.printStackTrace();
				}
		        break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// An earlier dialog is dismissed and dropped first, so repeated SHOW messages
					// never stack dialogs; msg.obj must be a String or the cast throws into the
					// catch.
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
					// Does nothing when no dialog exists, as on the path where onCreate posts
					// LIST_READY directly.
					if(mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					// A null msg.obj makes toString throw, which the catch absorbs, so no toast
					// shows.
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
		
		// Anchors the window at the bottom and widens it to the display width; setAttributes
		// applies the changed width.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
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
		
		// A filled static list skips the worker, so no progress dialog appears on later openings.
		if(mListReward != null && mListReward.size() >= 1){
			myHandler.sendEmptyMessage(LIST_READY);
		}else{
			new BuildRewardListThread().start();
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
				// Reads the wheel's current item, not mActiveReward, so the user's scrolling
				// decides; with the fixed list, item 4 yields that entry's name plus "|100".
				intent.putExtra(INTENT_KEY_EXTRA, mListReward.get(wheel.getCurrentItem()).getName()+"|"+mListReward.get(wheel.getCurrentItem()).getValue());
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
	 * Clears the shared list, then copies the array under "good_at" into it. A missing or empty
	 * key still counts as success with an empty list, while unparsable JSON turns the exception
	 * text into a toast. Either way DISMISS is queued after the result message, and the returned
	 * boolean matches which message was sent.
	 */
	private boolean parseGoodAtList(String result){
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		mListReward.clear();
		try{
			JSONObject jsonObject = new JSONObject(result);
			String goodAtJson = jsonObject.optString("good_at");
			if(!TextUtils.isEmpty(goodAtJson)){
				List<GoodAt> mListTmp = JSON.parseArray(goodAtJson, GoodAt.class);
				if(mListTmp != null && mListTmp.size() > 0){
					mListReward.addAll(mListTmp);
				}
				
			}
			isSuccess = true;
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
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}
	
	// Fills the list with the fixed reward amounts.
	private class BuildRewardListThread extends Thread{
		@Override
		public void run(){
			super.run();
			// Posted before the LIST_READY and DISMISS below, so the dialog appears before the
			// wheel is bound and then closes.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			try{
				// Clearing first keeps a rerun from doubling the entries; each entry stores its
				// amount as the value string.
				mListReward.clear();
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
				mListReward.add(goodAt);
				mListReward.add(goodAt1);
				mListReward.add(goodAt2);
				mListReward.add(goodAt3);
				mListReward.add(goodAt4);
			}catch(Exception e){
				e.printStackTrace();
			}
			// LIST_READY is queued before DISMISS, so the wheel is filled before the dialog
			// closes.
			myHandler.sendEmptyMessage(LIST_READY);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Reads the static list on every call, so the count and labels follow whatever the list holds
	 * when the wheel draws.
	 */
	private class RewardAdapter extends AbstractWheelTextAdapter {
		protected RewardAdapter(Context context) {
			// Inflates country_item for each row; the text view id is given by setItemTextResource
			// right after, not by the constructor.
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
			// A null list counts as zero items, so the wheel shows nothing rather than throwing.
			return mListReward == null ? 0 : mListReward.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The wheel asks only for indexes below getItemsCount, so get stays in range while the
			// list is unchanged.
			return mListReward.get(index).getName();
		}
	}
}
