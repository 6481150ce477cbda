/*
 * Shows every available good-at area as a grid, lets the user toggle areas, and submits the
 * choices for the current user. onCreate binds the views and starts GetGoodAtThread, which loads
 * the list from the network, or from the cached response when offline. It then marks the user's
 * existing areas through getNowGoodAt and posts REFRESH_VIEW. MyAdapter draws each area, and a
 * click on an item adds or removes its index in mListChoosePosition. EditGoodAtThread joins the
 * chosen values, sends them, replaces MyApplication.user and finishes with RESULT_OK. The
 * background threads never touch views: dialogs, toasts, refreshes and finishing all go through
 * myHandler messages.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.GoodAt;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.view.ExpandGridView;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonInfoEditGoodAtActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes for myHandler's what field, one for each UI action the worker threads can ask
	 * for.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int EDIT_SUCCESS = 5;

	public static String INTENT_KEY_CONSULTANT = "consultant";
	private ProgressDialog mProgressDialog;
	/**
	 * MyAdapter receives this same list object, so items GetGoodAtThread appends become visible
	 * after notifyDataSetChanged.
	 */
	private List<GoodAt> mListGoodAt = new ArrayList<GoodAt>();
	private MyAdapter myAdapter;

	@InjectView(R.id.gridview)
	ExpandGridView gridView;
	private SharedPreferencesSettings preferencesSettings;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.textview_submit_consultant)
	TextView tvSubmitConsultant;

	/**
	 * Holds indices into mListGoodAt, not GoodAt values, in the order they were chosen;
	 * EditGoodAtThread maps them back to values when submitting.
	 */
	private List<Integer> mListChoosePosition = new ArrayList<Integer>();
	private String consultantTypeValue = "";
	private String consultantTypeName = "";
	private String question = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_info_edit_good_at_activity);
		// Must run before initViews, because the view fields are null until injection.
		ButterKnife.inject(this);

		preferencesSettings = new SharedPreferencesSettings(this);

		initViews();
		// The list is loaded off the main thread; its results reach the screen only through
		// myHandler.
		new GetGoodAtThread().start();
	}

	private void initViews() {
		tvTitle.setText("擅长领域");
		tvBack.setOnClickListener(this);
		tvSubmitConsultant.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_consultant_type:
				Intent intent = new Intent();
				intent.setClass(this, GoodAtPickerCustomActivity.class);
				intent.putExtra(GoodAtPickerCustomActivity.INTENT_KEY_ADD_ALL,
						false);
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_answers:
				Intent intent2 = new Intent();
				intent2.setClass(this, ConsultantAnsweredListActivity.class);
				intent2.putExtra(
						ConsultantAnsweredListActivity.INTENT_KEY_CONSULTANT_ID,
						"consultant.getId()");
				startActivity(intent2);
				break;
			case R.id.textview_submit_consultant:
				// An empty selection is refused locally, so no request is sent.
				if (mListChoosePosition.size() < 1) {
					Utils.showToast(this, "请选择擅长领域");
					break;
				}
				new EditGoodAtThread().start();
				break;
			case R.id.textview_back:
				finish();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Marks the positions of the user's current good-at entries in the full list.
	 */
	private void getNowGoodAt() {
		try {
			// Clearing first keeps a repeated call from adding the same positions twice.
			mListChoosePosition.clear();
			List<GoodAt> goodAtOld = MyApplication.user.getGood_at();
			if (null != goodAtOld && goodAtOld.size() > 0) {
				for (int i = 0; i < goodAtOld.size(); i++) {
					GoodAt at = goodAtOld.get(i);
					int position = -1;
					for (int j = 0; j < mListGoodAt.size(); j++) {
						GoodAt ga = mListGoodAt.get(j);
						// Matches the full list's value against the user's good_id, ignoring case,
						// and keeps the first hit; e.g. values [a, b, c] and user ids [c, x] give
						// positions [2], because x has no match and is skipped.
						if (ga.getValue()
								.equalsIgnoreCase(at.getGood_id())) {
							position = j;
							break;
						}
					}
					if (position != -1)
						mListChoosePosition.add(position);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in a field initializer during activity construction, so messages are handled on the
	 * main thread, where views and dialogs may be touched.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first refresh creates the adapter around mListGoodAt; later refreshes
					// only redraw it.
					if (myAdapter == null) {
						myAdapter = new MyAdapter(mListGoodAt);
						gridView.setAdapter(myAdapter);
					} else
						myAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog already open is dismissed and dropped, so only the newest
					// progress dialog is showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							PersonInfoEditGoodAtActivity.this,
							(String) msg.obj);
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
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(PersonInfoEditGoodAtActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EDIT_SUCCESS:
				try {
					// RESULT_OK tells the caller that the user's good-at areas changed.
					setResult(Activity.RESULT_OK);
					PersonInfoEditGoodAtActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private class GetGoodAtThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			boolean success = false;
			boolean hasNetwork = false;
			try {
				hasNetwork = Utils
						.getNetWorkStatus(PersonInfoEditGoodAtActivity.this);
				// When offline, a connection-error toast is shown and the list is built from the
				// response cached by an earlier online load, which uses the same JSON format.
				if (!hasNetwork) {
					// offline: fall back to the cached list
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					String result = preferencesSettings.getPreferenceValue(
							SharedPreferencesSettings.KEY_GOOD_AT, "");
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("app_return_flag")) {
							String status = jsonObject
									.getString("app_return_flag");
							if ("success".equals(status)) {
								success = true;
								preferencesSettings.setPreferenceValue(
										SharedPreferencesSettings.KEY_GOOD_AT,
										result);
								String goodAtJson = jsonObject
										.optString("good_at");
								if (!TextUtils.isEmpty(goodAtJson)) {
									List<GoodAt> mListTmp = JSON.parseArray(
											goodAtJson, GoodAt.class);
									if (mListTmp != null && mListTmp.size() > 0)
										mListGoodAt.addAll(mListTmp);
								}
								// Runs only after mListGoodAt is filled, because the positions it
								// records index into that list.
								getNowGoodAt();
							} else if (jsonObject.has("error_msg"))
								message = jsonObject.getString("error_msg");
						}
					}
					// The refresh is sent even when nothing was parsed, so the adapter is still
					// created and the grid is simply empty.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					// Returning here skips the network request for the offline case.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String result = WrapperInterFace.getGoodAtList("0");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							success = true;
							// The raw response is cached under KEY_GOOD_AT so the offline branch
							// can rebuild the list later.
							preferencesSettings.setPreferenceValue(
									SharedPreferencesSettings.KEY_GOOD_AT,
									result);
							String goodAtJson = jsonObject.optString("good_at");
							if (!TextUtils.isEmpty(goodAtJson)) {
								List<GoodAt> mListTmp = JSON.parseArray(
										goodAtJson, GoodAt.class);
								// addAll appends to the list; this thread is started only from
								// onCreate, so the list is filled once.
								if (mListTmp != null && mListTmp.size() > 0)
									mListGoodAt.addAll(mListTmp);
							}
							getNowGoodAt();
						} else if (jsonObject.has("error_msg"))
							message = jsonObject.getString("error_msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception's message replaces the default text when it has one.
				message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}
			// A toast is shown only on failure; its text is the default unknown-error string, the
			// server's error_msg, or the exception message.
			if (!success) {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class EditGoodAtThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "提交中...";
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			boolean hasNetwork = false;
			try {
				hasNetwork = Utils
						.getNetWorkStatus(PersonInfoEditGoodAtActivity.this);
				// Offline, the submit is abandoned: the toast and dismiss are posted and no
				// request is made.
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				// chosen values joined with "_"
				String goodAt = "";
				for (int i = 0; i < mListChoosePosition.size(); i++) {
					GoodAt ga = mListGoodAt.get(mListChoosePosition.get(i));
					if (!TextUtils.isEmpty(goodAt))
						goodAt = goodAt + "_";
					goodAt = goodAt + ga.getValue();
				}
				String result = WrapperInterFace
						.editGoodAt(MyApplication.user.getId(),
								goodAt);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
							message = "编辑成功！";
							String user = jsonObject.optString("user");
							// The user object is replaced only when the response carries a real
							// value, not an empty string or the literal "null".
							if (!TextUtils.isEmpty(user)
									&& !"null".equalsIgnoreCase(user))
								MyApplication.user = JSON.parseObject(user, User.class);
							// The whole response string is stored under KEY_USER_INFO, not just
							// the user object.
							preferencesSettings.setPreferenceValue(
									SharedPreferencesSettings.KEY_USER_INFO,
									result);
						} else if (jsonObject.has("error_msg"))
							message = jsonObject.getString("error_msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}
			// A toast is posted in every case, with either the success text or the failure reason.
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			// EDIT_SUCCESS sets RESULT_OK and finishes; the dismiss message is still posted
			// afterwards.
			if (isSuccess)
				myHandler.sendEmptyMessage(EDIT_SUCCESS);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Draws one text item per GoodAt, styled by whether its index is in mListChoosePosition.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<GoodAt> mListGoodAt;

		public MyAdapter(List<GoodAt> mListGoodAt) {
			this.mListGoodAt = mListGoodAt;
		}

		@Override
		public int getCount() {
			return mListGoodAt == null ? 0 : mListGoodAt.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the GoodAt at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;
			View view = convertView;
			// A recycled row is reused, and a new one is inflated only when none is supplied.
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) PersonInfoEditGoodAtActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.list_item_person_info_edit_good_at, null);
			}
			// A new holder is built and the text view looked up again on every call; the holder is
			// not stored on the view.
			HolderView holderView = new HolderView();
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);
			try {
				GoodAt goodAt = mListGoodAt.get(mPosition);
				holderView.mTextViewName.setText(goodAt.getName());
				// A selected item gets the blue background and white text, and any other item gets
				// the gray background and black text.
				if (mListChoosePosition.contains(mPosition)) {
					holderView.mTextViewName
							.setBackgroundResource(R.drawable.btn_blue_corner);
					holderView.mTextViewName
							.setTextColor(PersonInfoEditGoodAtActivity.this
									.getResources().getColor(R.color.white));
				} else {
					holderView.mTextViewName
							.setBackgroundResource(R.drawable.btn_gray_corner);
					holderView.mTextViewName
							.setTextColor(PersonInfoEditGoodAtActivity.this
									.getResources().getColor(R.color.black));
				}
				// The listener is set again on each bind, so a recycled row toggles its current
				// position and not the one it showed before.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// toggle selection of this item
							if (mListChoosePosition.contains(mPosition)) {
								// Boxing the position makes remove delete the matching value;
								// remove(int) would instead delete whatever element sits at that
								// index.
								mListChoosePosition
										.remove(new Integer(mPosition));
								LogUtils.logDebug("***click--contain--remove,size="
										+ mListChoosePosition.size());
							} else {
								mListChoosePosition.add(mPosition);
								LogUtils.logDebug("***click--not contain--add,size="
										+ mListChoosePosition.size());
							}
							// Redraws the grid so the toggled item's styling is updated.
							MyAdapter.this.notifyDataSetChanged();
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
	 * Holds the single name text view of a grid item.
	 */
	private class HolderView {
		private TextView mTextViewName;
	}
}
