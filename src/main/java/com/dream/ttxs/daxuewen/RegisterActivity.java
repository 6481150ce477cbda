/*
 * Registers an account by phone number in two requests. Each request runs on its own worker thread
 * and reports back through myHandler on the main thread. GetVerifyCodeThread saves the code
 * returned by the server in the preferences. onClick compares the typed code with that saved
 * value, copies phone and password into fields, and only then starts RegisterThread. On success,
 * RegisterThread stores the user and the login details, and REGISTER_SUCCESS opens
 * CompleteUserInfoActivity and closes this screen.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

/**
 * 手机号注册
 * 
 * 1、获取短信验证码（服务器返回的验证码保存在 KEY_SMS_VERICODE 中）
 * 2、核对验证码后用手机号和密码注册
 * 3、注册成功后按登录的方式保存账号信息，进入完善资料界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These message codes are sent from the worker threads. myHandler acts on them on the main
	 * thread, in the order they were sent.
	 */
	private static final int REGISTER_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private TextView tvBack;
	private TextView tvTitle;
	private EditText etPhone;
	private EditText etCode;
	private EditText etPassword;
	private TextView tvGetCode;
	private TextView tvRegister;

	private ProgressDialog mProgressDialog;

	private String phone = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		etPhone = (EditText) findViewById(R.id.edittext_phone);
		etCode = (EditText) findViewById(R.id.edittext_code);
		etPassword = (EditText) findViewById(R.id.edittext_password);
		tvGetCode = (TextView) findViewById(R.id.textview_get_code);
		tvRegister = (TextView) findViewById(R.id.textview_register);
		initViews();
	}

	private void initViews() {
		tvTitle.setText("注册");
		tvBack.setOnClickListener(this);
		tvGetCode.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_get_code: {
				// Only emptiness is checked here. The trimmed number goes to the request exactly
				// as typed.
				String phoneNum = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNum)) {
					Utils.showToast(this, "请输入手机号");
				} else {
					new GetVerifyCodeThread(phoneNum).start();
				}
				break;
			}
			case R.id.textview_register: {
				String phoneNum = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				// The password is not trimmed, unlike the phone number and the code, so leading or
				// trailing spaces become part of it.
				String pwd = etPassword.getText().toString();
				// The code the server sent with get_verifi_code is kept in the preferences; the
				// register request itself carries no code, so the check happens here.
				String savedCode = preferencesSettings.getPreferenceValue(
						SharedPreferencesSettings.KEY_SMS_VERICODE, "");
				// The checks run in this order and stop at the first failure. For example, a
				// filled phone with an empty code shows the code prompt even if no code has been
				// requested yet.
				if (TextUtils.isEmpty(phoneNum)) {
					Utils.showToast(this, "请输入手机号");
				} else if (TextUtils.isEmpty(code)) {
					Utils.showToast(this, "请输入验证码");
				} else if (TextUtils.isEmpty(pwd)) {
					Utils.showToast(this, "请输入密码");
				} else if (TextUtils.isEmpty(savedCode)) {
					Utils.showToast(this, "请先获取验证码");
				} else if (!savedCode.equals(code)) {
					// The comparison is exact and case-sensitive against the trimmed input.
					Utils.showToast(this, "验证码错误");
				} else {
					// RegisterThread takes no arguments and reads these fields when it runs. They
					// must be set before start().
					phone = phoneNum;
					password = pwd;
					new RegisterThread().start();
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// An earlier dialog that is still showing is dismissed and dropped before a
					// new one is built, so only one is on screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(RegisterActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REGISTER_SUCCESS:
				try {
					// The profile screen opens and this screen finishes, so pressing back there
					// does not return to registration.
					Intent intent = new Intent(RegisterActivity.this, CompleteUserInfoActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(RegisterActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 获取验证码
	 */
	private class GetVerifyCodeThread extends Thread {

		private String phoneNum;

		public GetVerifyCodeThread(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// message starts as the unknown-error text, so any failure without a server error_msg
			// shows that text.
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean isNetworkAvailable = Utils.getNetWorkStatus(RegisterActivity.this);
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
					Message msgError = new Message();
					msgError.what = SHOW_TOAST_MESSAGE;
					msgError.obj = message;
					myHandler.sendMessage(msgError);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean isSuccess = false;
			try {
				String result = WrapperInterFace.getVerifyCode(phoneNum);
				LogUtils.logDebug("***verify code result=" + result);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String flag = jsonObject.getString("app_return_flag");
						if ("success".equals(flag)) {
							isSuccess = true;
							// Each returned code overwrites the earlier one, so only the latest
							// code passes the check in onClick. optString gives "" when
							// verifi_code is absent, and onClick then treats that as no code
							// requested.
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_SMS_VERICODE,
									jsonObject.optString("verifi_code"));
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_code_message_unknown);
			}

			Message msgToast = new Message();
			msgToast.what = SHOW_TOAST_MESSAGE;
			// Exactly one toast is sent in every case: a fixed sent notice on success, or the
			// error text otherwise.
			msgToast.obj = isSuccess ? "验证码已发送" : message;
			myHandler.sendMessage(msgToast);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * 注册
	 */
	private class RegisterThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "注册中...";
			myHandler.sendMessage(msg);
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean isNetworkAvailable = Utils.getNetWorkStatus(RegisterActivity.this);
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
					Message msgError = new Message();
					msgError.what = SHOW_TOAST_MESSAGE;
					msgError.obj = message;
					myHandler.sendMessage(msgError);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean isSuccess = false;
			try {
				// The whole reply string is kept below under KEY_USER_INFO, not only its user
				// object.
				String userInfo = WrapperInterFace.registerByPhoneNum(phone, password);
				if (!TextUtils.isEmpty(userInfo)) {
					JSONObject jsonObject = new JSONObject(userInfo);
					if (jsonObject.has("app_return_flag")) {
						String flag = jsonObject.getString("app_return_flag");
						if ("success".equals(flag)) {
							isSuccess = true;
							String user = jsonObject.optString("user");
							// MyApplication.user is replaced only when the reply holds a user
							// object. Otherwise the previous value stays.
							if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
								MyApplication.user = JSON.parseObject(user, User.class);
							}
							// Stored as after a normal login (type "1"), so the user counts as
							// logged in and the next start logs in again with phone and password.
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, userInfo);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, phone);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, password);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT_TYPE, "1");
							// Clearing the QQ openid leaves only the phone credentials stored for
							// this account.
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID, "");
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_code_message_unknown);
			}

			// No toast is shown on success. DISMISS is still handled after REGISTER_SUCCESS, so
			// the dialog closes as this screen finishes.
			if (isSuccess) {
				myHandler.sendEmptyMessage(REGISTER_SUCCESS);
			} else {
				Message msgError = new Message();
				msgError.what = SHOW_TOAST_MESSAGE;
				msgError.obj = message;
				myHandler.sendMessage(msgError);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
