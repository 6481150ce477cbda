/*
 * Screen where a user sets an identity, province/city, school, university and major, then submits
 * them to the server. Tapping the identity, region or school text opens a picker activity with
 * request code 1, 2 or 3. onActivityResult splits each "|"-delimited result into a shown label and
 * an id kept in a field. The Complete button checks the entered text and starts
 * CompleteUserInfoThread. That thread does the network call off the UI thread and reports back
 * only through messages to myHandler, which shows the progress dialog and toasts, or on success
 * opens MainActivity.
 */
package com.dream.ttxs.daxuewen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.wheel.CountryPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.SchoolPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.UserTypePickerCustomActivity;

import org.json.JSONObject;

/**
 * 此类描述的是：完善个人简历界面
 * Activity
 * 
 * 1、设置用户身份
 * 2、设置所属省市
 * 3、设置所属学校
 * 4、实现注册
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are filled by the generated injector in onCreate and are null until ButterKnife.inject
	 * has run.
	 */
	@InjectView(R.id.textview_province_city) TextView tvProvinceCity;//所属省市
	@InjectView(R.id.textview_back) TextView tvBack;//返回按钮
	@InjectView(R.id.textview_complete) TextView tvComplete;//完成资料完善按钮
	@InjectView(R.id.edittext_university) EditText etUniversity;//所在大学
	@InjectView(R.id.edittext_project) EditText etProject;//专业
	@InjectView(R.id.linearlayout_university) LinearLayout llUniversity;//选择大学专业的布局
	@InjectView(R.id.textview_title) TextView tvTitle;
	@InjectView(R.id.textview_school) TextView tvSchool;//所属学校
	@InjectView(R.id.textview_shenfen) TextView tvShenfen;//身份
	
	/**
	 * Ids start as "" so that TextUtils.isEmpty can tell "not chosen yet". shenFen holds the id
	 * part of the identity result, while tvShenfen shows its label.
	 */
	private String shenFen = "";//身份
	private String regionId = "";//所属省市ID
	private String schoolId = "";//所属学校ID
	/**
	 * Copied from the edit texts when Complete is tapped; the background thread reads these fields
	 * rather than the views.
	 */
	private String universityName = "";//大学名称
	private String projectName = "";//专业名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_user_info_activity);
		// Must follow setContentView, since the injector looks the views up in that layout, and
		// must precede initViews, which dereferences the fields.
		ButterKnife.inject(this);
		initViews();
		initValues();
	}
	
	/**
	 * 页面View控件初始化操作
	 */
	private void initViews() {
		//返回按钮级事件监听
		tvBack.setOnClickListener(this);
		tvTitle.setText("完善资料");
		tvShenfen.setOnClickListener(this);
		tvProvinceCity.setOnClickListener(this);
		tvSchool.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		
		// The university/major section stays hidden until an identity other than 高中生 is picked
		// (see request code 1).
		llUniversity.setVisibility(View.GONE);
	}
	
	/**
	 * 页面控件初始化显示数据操作
	 */
	private void initValues() {
		
	}

	/**
	 * The request codes 1, 2 and 3 used here must match the cases in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				//点击返回按钮
				case R.id.textview_back: {
					finish();
					break;
				}
				case R.id.textview_shenfen: {
					Intent intent = new Intent();
					intent.setClass(CompleteUserInfoActivity.this, UserTypePickerCustomActivity.class);
					startActivityForResult(intent, 1);
					break;
				}
				case R.id.textview_province_city: {
					Intent intent = new Intent();
					intent.setClass(CompleteUserInfoActivity.this, CountryPickerCustomActivity.class);
					intent.putExtra(CountryPickerCustomActivity.INTENT_KEY_IS_SHOW_AREA, false);
					startActivityForResult(intent, 2);
					break;
				}
				case R.id.textview_school: {
					// The school picker is scoped by region id, so without a region it only shows
					// a toast and opens nothing.
					if(TextUtils.isEmpty(regionId)) {
						Utils.showToast(CompleteUserInfoActivity.this, "请先选择省市");
						break;
					}
					Intent intent = new Intent();
					intent.setClass(CompleteUserInfoActivity.this, SchoolPickerCustomActivity.class);
					intent.putExtra(SchoolPickerCustomActivity.INTENT_KEY_REGION_ID, regionId);
					startActivityForResult(intent, 3);
					break;
				}
				case R.id.textview_complete: {
					universityName = etUniversity.getText().toString();
					projectName = etProject.getText().toString();
					// University and major are required only when the shown identity label is not
					// 高中生. A 高中生 user can submit with both fields empty.
					if(!"高中生".equalsIgnoreCase(tvShenfen.getText().toString())) {
						if(TextUtils.isEmpty(universityName)) {
							Utils.showToast(CompleteUserInfoActivity.this, "请输入学校名称");
							break;
						}
						if(TextUtils.isEmpty(projectName)) {
							Utils.showToast(CompleteUserInfoActivity.this, "请输入专业");
							break;
						}
					}
					// The network call runs on this new thread; all UI effects come back through
					// myHandler.
					new CompleteUserInfoThread().start();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any result other than RESULT_OK, such as a cancelled picker, leaves the fields
			// unchanged.
			if (Activity.RESULT_OK == resultCode) {
				String content = "";
				String[] details = null;
				switch (requestCode) {
					case 1: {
						String shenFenContent = data.getStringExtra(UserTypePickerCustomActivity.INTENT_KEY_EXTRA);
						LogUtils.logDebug("***content=" + shenFenContent);
						// The result has the form "label|id": index 0 is shown and index 1 is
						// stored. A result without "|" throws on index 1, and the catch below
						// swallows it.
						String[] shenFenDetails = shenFenContent.split("\\|");
						
						tvShenfen.setText(shenFenDetails[0]);
						shenFen = shenFenDetails[1];
						if("高中生".equalsIgnoreCase(shenFenDetails[0])) {
							llUniversity.setVisibility(View.GONE);
						} else {
							llUniversity.setVisibility(View.VISIBLE);
						}
						
						break;
					}
					case 2: {
						// The region result uses at least five "|" fields: 0 and 1 are joined for
						// display (e.g. province + city), and field 4 is the region id. A school
						// chosen in another region no longer applies.
						content = data.getStringExtra(UserTypePickerCustomActivity.INTENT_KEY_EXTRA);
						LogUtils.logDebug("***content=" + content);
						details = content.split("\\|");
						tvProvinceCity.setText(details[0] + details[1]);
						// This compares against the old regionId before overwriting it. On the
						// first pick regionId is "", so the school is also reset then.
						if (!details[4].equals(regionId)) {
							tvSchool.setText("请选择");
							schoolId = "";
						}
						regionId = details[4];
						break;
					}
					case 3: {
						content = data.getStringExtra(UserTypePickerCustomActivity.INTENT_KEY_EXTRA);
						LogUtils.logDebug("***content=" + content);
						// The school result has the form "name|id": the name is shown and the id
						// is sent on submit.
						details = content.split("\\|");
						tvSchool.setText(details[0]);
						schoolId = details[1];
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以下变量和方法models for register
	 */
	private static final int REGISTER_SUCCESS = 1;
	/**
	 * Only read and written inside handleMessage, so it is touched only on the thread that runs
	 * myHandler.
	 */
	private ProgressDialog mProgressDialog;
	private static final int SHOW_PROGRESS_DIALOG = 2;//显示进度条的提示框
	private static final int DISMISS_PROGRESS_DIALOG = 3;//取消显示进度条的提示框
	private static final int SHOW_TOAST_MESSAGE = 4;//用于显示toast信息的handler标识码
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Any existing dialog is dismissed and dropped before a new one is made, so
				// repeated submits do not stack dialogs.
				case SHOW_PROGRESS_DIALOG: {//显示进度条提示框
					try {
						if (null != mProgressDialog) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						mProgressDialog = Utils.getProgressDialog(
								CompleteUserInfoActivity.this, (String) msg.obj);
						mProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case DISMISS_PROGRESS_DIALOG: {//取消显示进度条提示框
					try {
						if (null != mProgressDialog && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case SHOW_TOAST_MESSAGE: {//用于显示页面上toast信息
					try {
						Utils.showToast(CompleteUserInfoActivity.this, msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The worker sends DISMISS_PROGRESS_DIALOG right after this message, so the dialog
				// is closed even though the activity is finishing.
				case REGISTER_SUCCESS: {
					try {
						Intent intent = new Intent(CompleteUserInfoActivity.this, MainActivity.class);
						CompleteUserInfoActivity.this.startActivity(intent);
						
						sendBroadcast(new Intent(LoginActivity.BROADCAST_ACTION_FINISH));//关闭LoginActivity界面
						CompleteUserInfoActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				
				default:
					break;
			}
		}
	};
	
	private class CompleteUserInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = CompleteUserInfoActivity.this.getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);
			
			// The default text is replaced by the connection error, the server's error_msg, or an
			// exception's message, whichever happens.
			String message = CompleteUserInfoActivity.this.getString(R.string.error_code_message_unknown);
			
			try {
				// If the network check itself throws, the exception is only printed and the
				// request still goes ahead.
				boolean hasNetwork = Utils.getNetWorkStatus(CompleteUserInfoActivity.this);
				if(!hasNetwork) {
					message = CompleteUserInfoActivity.this.getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean isSuccess = false;
			try {
				String result = WrapperInterFace.completeUserInfo(MyApplication.user.getId(), 
						shenFen, schoolId, universityName, projectName);
				// Success requires the flag "app_return_flag" to equal "success". An empty reply,
				// or one without that flag, leaves isSuccess false with the unknown-error message.
				if(!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if("success".equals(status)) {
							isSuccess = true;

							String user = jsonObject.optString("user");
							// optString gives "" when "user" is absent, and the server may send
							// the literal "null". In either case the current MyApplication.user is
							// kept.
							if(!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
								MyApplication.user = JSON.parseObject(user, User.class);
							}
							
							// The whole raw reply is stored under KEY_USER_INFO, not just the user
							// object.
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, result);
						} else {
							if(jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
			}
			
			if(isSuccess) {
				myHandler.sendEmptyMessage(REGISTER_SUCCESS);
			} else {
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			
			// Sent on every path that gets past the network check, on success and on failure
			// alike.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
