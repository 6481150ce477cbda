/*
 * Shows a bottom-anchored, full-width picker whose spinner wheel lists scores from a static list
 * shared by every instance, and returns the chosen row to the caller. onCreate either reuses that
 * list when it already has entries or starts a thread that fills it with five fixed scores. Both
 * paths end in a LIST_READY message, which the main thread handles by binding the adapter and
 * selecting mActiveScore. The thread reaches the UI only through myHandler messages, posted in the
 * order show-dialog, list-ready, dismiss-dialog. Next sets RESULT_OK with the selected row and
 * finishes; cancel finishes without setting a result.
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

/**
 * 评分弹出框
 */
public class EvaluationScorePickerCustomActivity extends Activity implements View.OnClickListener {
	/**
	 * Key under which the selection string is returned in the result Intent.
	 */
	public static String INTENT_KEY_EXTRA = "extra";
	/**
	 * Static, so it outlives the activity; once filled, later openings skip the build thread and
	 * show the same entries.
	 */
	public static List<GoodAt> mListScore = new ArrayList<GoodAt>();
	/**
	 * Row selected when the wheel is first shown. It must be a valid index into mListScore,
	 * otherwise get throws and the catch leaves scoreName unset.
	 */
	public static int mActiveScore = 0;
	private AbstractWheel wheel;
	private TextView tvCancel, tvNext;
	private boolean scrolling = false;
	private String scoreName;
	private SharedPreferencesSettings preferencesSettings;

	/** 用于处理显示ProgressDialog */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	/** 用于处理隐藏ProgressDialog */
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/** 用于提示Toast消息 */
	private static final int SHOW_TOAST_MESSAGE = 4;
	/**
	 * Handling this message is what creates the wheel adapter, so the wheel has no rows before it
	 * arrives.
	 */
	private static final int LIST_READY = 1;

	private ProgressDialog mProgressDialog;
	/**
	 * Created while the activity is constructed, so it dispatches on the main thread; worker
	 * threads post here instead of touching views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_READY:
				try {
					wheel = (AbstractWheel) findViewById(R.id.country);
					wheel.setVisibleItems(3);
					wheel.setViewAdapter(new ScoreAdapter(EvaluationScorePickerCustomActivity.this));

					LogUtils.logDebug("***country--select--" + mActiveScore);
					wheel.setCurrentItem(mActiveScore);
					scoreName = mListScore.get(mActiveScore).getName();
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

					// Any dialog still open is dismissed and dropped first so only one shows at a
					// time; the dialog text arrives in msg.obj as a String.
					mProgressDialog = Utils.getProgressDialog(EvaluationScorePickerCustomActivity.this, (String) msg.obj);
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
					Utils.showToast(EvaluationScorePickerCustomActivity.this, msg.obj.toString());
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
		// Width becomes the display width in pixels; the setAttributes call below applies it so
		// the window spans the screen.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		WindowManager.LayoutParams p2 = dialogWindow.getAttributes();
		p2.width = d.getWidth();
		dialogWindow.setAttributes(p2);

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);

		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);

		preferencesSettings = new SharedPreferencesSettings(this);
		// A non-empty list counts as already built, so its entries are reused as they stand.
		if (mListScore != null && mListScore.size() >= 1) { // 解析过了
			myHandler.sendEmptyMessage(LIST_READY);
		} else { // 未解析，获取数据
			new BuildScoreListThread().start();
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
				Intent intent = new Intent();
				// Returns name and value joined by a pipe, e.g. the fourth row gives "4分|4"; an
				// exception here is caught and the activity stays open with no result set.
				intent.putExtra(INTENT_KEY_EXTRA, mListScore.get(wheel.getCurrentItem()).getName()+"|"+mListScore.get(wheel.getCurrentItem()).getValue());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成评分列表的线程
	 */
	private class BuildScoreListThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Requested first, so the later LIST_READY and DISMISS messages queue behind it and
			// are handled in that order.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			try {
				// Cleared before adding, so a rebuild leaves exactly five entries, values "1" to
				// "5" at indexes 0 to 4.
				mListScore.clear();
				GoodAt g1 = new GoodAt();
				g1.setName("1分");
				g1.setValue("1");
				
				GoodAt g2 = new GoodAt();
				g2.setName("2分");
				g2.setValue("2");
				GoodAt g3 = new GoodAt();
				g3.setName("3分");
				g3.setValue("3");
				GoodAt g4 = new GoodAt();
				g4.setName("4分");
				g4.setValue("4");
				GoodAt g5 = new GoodAt();
				g5.setName("5分");
				g5.setValue("5");
				
				mListScore.add(g1);
				mListScore.add(g2);
				mListScore.add(g3);
				mListScore.add(g4);
				mListScore.add(g5);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Posted even if building threw; LIST_READY with an empty list then fails inside its
			// own catch.
			myHandler.sendEmptyMessage(LIST_READY);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}


	private class ScoreAdapter extends AbstractWheelTextAdapter {
		/**
		 * Constructor
		 */
		protected ScoreAdapter(Context context) {
			// Each row inflates country_item, and setItemTextResource names the TextView in it
			// that takes the row text.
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
			// Row count follows the shared list, so entries must be in place before setViewAdapter
			// runs.
			return mListScore == null ? 0 : mListScore.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Row text is the entry's name, e.g. "2分" at index 1.
			return mListScore.get(index).getName();
		}
	}
	
	/**
	 * 解析列表
	 */
	private boolean parseGoodAtList(String result) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// Cleared first, so a failed parse leaves the shared list empty rather than stale.
		mListScore.clear();
		try {
			JSONObject jsonObject = new JSONObject(result);

			/* 解析分类列表 */
			String goodAtJson = jsonObject.optString("good_at");
			if (!TextUtils.isEmpty(goodAtJson)) {
				List<GoodAt> mListTmp = JSON.parseArray(goodAtJson, GoodAt.class);
				if (mListTmp != null && mListTmp.size() > 0) {
					mListScore.addAll(mListTmp);
				}
			}
			// Success only means the JSON parsed; a missing or empty good_at still counts as
			// success, with no rows.
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
		}

		// On failure the exception message is shown as a toast; the dismiss below is posted in
		// both cases.
		if (isSuccess) {
			myHandler.sendEmptyMessage(LIST_READY);
		} else {
			Message msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}
}
