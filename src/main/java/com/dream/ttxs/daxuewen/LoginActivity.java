/*
 * Drives the login screen: it fills the account and password boxes from saved preferences and, on
 * a tap of the login text or after QQ authorization, runs LoginThread off the main thread.
 * LoginThread reads the shared fields account, password, openId, nickname and type, calls the
 * server, saves a successful result to preferences and reports back to myHandler through message
 * codes. myHandler shows or dismisses the progress dialog, shows toasts or opens MainActivity. For
 * QQ, loginWithQQ authorizes, BaseUiListener takes the openid, and getUserInfoInThread fetches the
 * nickname before starting LoginThread with type "2".
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes LoginThread posts to myHandler, so dialog, toast and navigation work runs on
	 * the main thread.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	/**
	 * Any broadcast with this action finishes the activity, through the receiver registered in
	 * onCreate.
	 */
	public static String BROADCAST_ACTION_FINISH = MyApplication.PACKAGE_NAME
			+ ".ACTION_FINISH_LOGIN";

	@InjectView(R.id.textview_register)
	TextView tvRegister;

	@InjectView(R.id.textview_user_privacy)
	TextView tvUserPrivacy;

	@InjectView(R.id.edittext_password)
	EditText etPassword;

	@InjectView(R.id.edittext_account)
	EditText etAccount;

	@InjectView(R.id.linearlayout_qq_login)
	LinearLayout llQQLogin;

	@InjectView(R.id.textview_login)
	TextView tvLogin;

	private SharedPreferencesSettings preferencesSettings;

	private ProgressDialog mProgressDialog;

	/**
	 * Written on the main thread and read by LoginThread; they are also what gets saved on
	 * success.
	 */
	private String account = "";
	private String password = "";

	private Tencent mTencent;
	private String type = "1";// 1:normal login, 2:QQ login
	/**
	 * Filled from the QQ authorization response; sent with every login and saved on success.
	 */
	private String openId = "";
	private String nickname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Must come after setContentView, because the views are looked up in the inflated layout,
		// and before initViews, which uses them.
		ButterKnife.inject(this);
		preferencesSettings = new SharedPreferencesSettings(this);
		initViews();
		account = preferencesSettings.getPreferenceValue(
				SharedPreferencesSettings.KEY_ACCOUNT, "");
		password = preferencesSettings.getPreferenceValue(
				SharedPreferencesSettings.KEY_PASSWORD, "");
		openId = preferencesSettings.getPreferenceValue(
				SharedPreferencesSettings.KEY_QQ_OPENID, "");
		// Falls back to "1" when no account type has been saved yet.
		type = preferencesSettings.getPreferenceValue(
				SharedPreferencesSettings.KEY_ACCOUNT_TYPE, "1");
		etAccount.setText(account);
		etPassword.setText(password);
		IntentFilter filter = new IntentFilter(BROADCAST_ACTION_FINISH);
		// Unregistered in onDestroy; both calls use the same receiver object.
		registerReceiver(broadcastReceiverFinish, filter);
	}

	private void initViews() {
		llQQLogin.setOnClickListener(this);
		tvUserPrivacy.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_user_privacy:
				Intent intentUserPrivacy = new Intent();
				intentUserPrivacy.setClass(this, UserPrivacyActivity.class);
				startActivity(intentUserPrivacy);
				break;
			case R.id.textview_login:
				// Stored in fields at click time so LoginThread sends and saves exactly these
				// values.
				account = etAccount.getText().toString();
				password = etPassword.getText().toString();
				if (TextUtils.isEmpty(account)) {
					Utils.showToast(this, "请输入账号");
				} else if (TextUtils.isEmpty(password)) {
					Utils.showToast(this, "请输入密码");
				} else {
					// Forced to "1" so a saved QQ type cannot send LoginThread into the QQ
					// registration branch for a password login.
					type = "1";
					LoginThread loginThread = new LoginThread();
					loginThread.start();
				}
				break;
			case R.id.linearlayout_qq_login:
				loginWithQQ();
				break;
			case R.id.textview_register:
				Intent intentRegister = new Intent();
				intentRegister.setClass(this, RegisterActivity.class);
				startActivity(intentRegister);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any existing dialog is dismissed and dropped first, so at most one progress
					// dialog is tracked at a time.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(LoginActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Replaces the login screen with MainActivity by finishing this activity after
			// starting the next one.
			case LOGIN_SUCCESS:
				try {
					Intent intentActivity = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intentActivity);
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
					Utils.showToast(LoginActivity.this, msg.obj.toString());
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
	 * Posts messages in a fixed order: show the dialog, then either a success or a toast message,
	 * and finally dismiss. The handler processes them in that order, so the dialog is always
	 * closed last.
	 */
	private class LoginThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "登录中...";
			myHandler.sendMessage(msg);
			// Default toast text, used if neither the server nor an exception supplies a message.
			String message = getString(R.string.error_code_message_unknown);
			try {
				boolean isNetworkAvailable = Utils.getNetWorkStatus(LoginActivity.this);
				// When offline, no request is sent: a toast and a dismiss are posted and the
				// thread returns.
				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);
					Message msgError = new Message();
					msgError.what = SHOW_TOAST_MESSAGE;
					msgError.obj = message;
					myHandler.sendMessage(msgError);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean isSuccess = false;
			
			try {
				// Success needs app_return_flag equal to "success"; for example
				// {"app_return_flag":"fail","error_msg":"..."} leaves isSuccess false and makes
				// error_msg the toast text.
				String userInfo = WrapperInterFace.login(account, password,
						openId, type);
				if (!TextUtils.isEmpty(userInfo)) {
					JSONObject jsonObject = new JSONObject(userInfo);
					if (jsonObject.has("app_return_flag")) {
						String flag = jsonObject.getString("app_return_flag");
						if ("success".equals(flag)) {
							isSuccess = true;
							String user = jsonObject.optString("user");
							// Skips parsing when the user value is empty or is the text "null",
							// which optString yields for a JSON null.
							if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
								MyApplication.user = JSON.parseObject(user,User.class);
							}
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, userInfo);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, account);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, password);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT_TYPE, type);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID, openId);
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception's message becomes the toast text, so it can be null.
				message = e.getMessage();
			}
			
			try {
				// QQ fallback: when a type-"2" login fails with a message containing "openid", the
				// account is registered with the QQ nickname and openId, and success is judged and
				// saved exactly as for a login.
				if ("2".equalsIgnoreCase(type)) {
					if (message != null && message.contains("openid")) {
						//register first
						String registerInfo = WrapperInterFace.registerByQQ(nickname, openId);
						if (!TextUtils.isEmpty(registerInfo)) {
							JSONObject jsonObject = new JSONObject(registerInfo);
							if (jsonObject.has("app_return_flag")) {
								String status = jsonObject.getString("app_return_flag");
								if ("success".equals(status)) {
									isSuccess = true;
									String user = jsonObject.optString("user");
									if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
										MyApplication.user = JSON.parseObject(user,User.class);
									}
									preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, registerInfo);
									preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, account);
									preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, password);
									preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT_TYPE, type);
									preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID, openId);
								} else {
									if (jsonObject.has("error_msg")) {
										message = jsonObject.getString("error_msg");
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// After success, the JPush registration id is sent for the logged-in user; if the
			// reply's flag is not "success", it is sent once more and that reply is not checked.
			// Failures here do not change isSuccess.
			if (isSuccess) {
				try {
					String updateResponse = WrapperInterFace.uploadRegisterId(MyApplication.user.getId(), JPushInterface.getRegistrationID(LoginActivity.this));
					if (!TextUtils.isEmpty(updateResponse)) {
						JSONObject jsonObject = new JSONObject(updateResponse);
						if (jsonObject.has("app_return_flag")) {
							String flag = jsonObject.getString("app_return_flag");
							if (!"success".equals(flag)) {
								WrapperInterFace.uploadRegisterId(MyApplication.user.getId(), JPushInterface.getRegistrationID(LoginActivity.this));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (isSuccess) {
				myHandler.sendEmptyMessage(LOGIN_SUCCESS);
			} else {
				Message msgError = new Message();
				msgError.what = SHOW_TOAST_MESSAGE;
				msgError.obj = message;
				myHandler.sendMessage(msgError);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Closes this screen when another part of the app broadcasts BROADCAST_ACTION_FINISH.
	 */
	private BroadcastReceiver broadcastReceiverFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (broadcastReceiverFinish != null)
				unregisterReceiver(broadcastReceiverFinish);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Passes activity results to the Tencent SDK so the QQ authorization result reaches
			// the BaseUiListener given to login.
			mTencent.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// login with qq button
	private void loginWithQQ() {
		// A new instance is created on each tap; login starts only when there is no valid session,
		// otherwise nothing further happens here.
		mTencent = Tencent.createInstance(MyApplication.QQ_APP_ID, getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(LoginActivity.this, "all", new BaseUiListener());
		}
	}

	/**
	 * login QQ and do login
	 *
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			LogUtils.logDebug("***BaseUiListener-->onCancel()");
		}

		@Override
		public void onComplete(Object response) {
			try {
				LogUtils.logDebug("***BaseUiListener-->onComplete()");
				// The response is expected to be a JSONObject carrying "openid"; if it is missing,
				// getString throws and the flow stops in the catch.
				JSONObject jsonResp = (JSONObject) response;
				openId = jsonResp.getString("openid");
				LogUtils.logDebug("------open id-------" + openId);
				// thread to get user nick name etc.
				getUserInfoInThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
			// Only logged; the user sees no message and no login thread starts.
			LogUtils.logDebug("***BaseUiListener-->onError()=" + uiError.errorMessage);
		}
	}

	/**
	 * logout QQ
	 *
	 */
	private void logoutWithQQ() {
		// Does nothing when loginWithQQ has never created an instance.
		if (mTencent != null) {
			mTencent.logout(LoginActivity.this);
		}
	}

	/**
	 * get user info of QQ in thread
	 *
	 */
	public void getUserInfoInThread() {
		try {
			// Relies on mTencent and its token from loginWithQQ, so this runs only after
			// authorization completes.
			UserInfo info = new UserInfo(getApplicationContext(),
					mTencent.getQQToken());
			info.getUserInfo(new IUiListener() {

				@Override
				public void onCancel() {

				}

				@Override
				public void onComplete(Object response) {
					LogUtils.logDebug(response.toString());
					JSONObject json = (JSONObject) response;
					// optString yields an empty nickname when the profile has none; it is passed
					// as-is to registerByQQ.
					nickname = json.optString("nickname");
					// Type "2" makes LoginThread send openId as a QQ login and enables its
					// registration fallback.
					type = "2";
					LoginThread loginThread = new LoginThread();
					loginThread.start();
				}

				@Override
				public void onError(UiError e) {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
