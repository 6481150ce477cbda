/*
 * Base for screens that need a signed-in user. On creation it loads the user profile if it is
 * missing. It closes itself when an ACTION_LOGOUT or ACTION_CANCEL_LOGIN broadcast arrives. Both
 * receivers are registered in onCreate and unregistered in onDestroy, and JPush is told of every
 * resume and pause.
 */
package com.dream.ttxs.daxuewen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;

/**
 * 需要登录所有界面的BaseActivity
 * 
 */
@SuppressLint("NewApi")
public class BaseRequestLoginActivity extends Activity {

	/**
	 * Broadcasting either action finishes every live instance, since each one registers for both
	 * actions in onCreate.
	 */
	public static String ACTION_LOGOUT = BaseRequestLoginActivity.class
			.getPackage().getName() + ".Logout";
	public static String ACTION_CANCEL_LOGIN = BaseRequestLoginActivity.class
			.getPackage().getName() + ".CANCEL_LOGIN";

	public static final int REQUESTCODE_LOGIN = 0x1111;// 登录的请求码

	public SharedPreferencesSettings preferencesSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		BaseRequestLoginActivity.this.registerReceiver(
				broadcastReceiverLogout, filter);

		IntentFilter filter2 = new IntentFilter(ACTION_CANCEL_LOGIN);
		BaseRequestLoginActivity.this.registerReceiver(
				broadcastReceiverCancelLogin, filter2);

		// Created here, so preferencesSettings is null until onCreate runs.
		preferencesSettings = new SharedPreferencesSettings(this);

		// 如果用户信息为空,则重新去取用户信息
		try {
			// A missing user, or one with an empty id, triggers a fresh fetch; any error is logged
			// and the screen still opens.
			if(MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getId())){
				BaseActivity.getUserInfo(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private BroadcastReceiver broadcastReceiverLogout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (ACTION_LOGOUT.equals(intent.getAction())) {
					BaseRequestLoginActivity.this.finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private BroadcastReceiver broadcastReceiverCancelLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (ACTION_CANCEL_LOGIN.equals(intent.getAction())) {
					BaseRequestLoginActivity.this.finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the push library sees both ends of each foreground
		// period.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver was registered once in onCreate, so each must be unregistered here.
		if (broadcastReceiverLogout != null)
			BaseRequestLoginActivity.this
					.unregisterReceiver(broadcastReceiverLogout);

		if (broadcastReceiverCancelLogin != null)
			BaseRequestLoginActivity.this
					.unregisterReceiver(broadcastReceiverCancelLogin);
	}
}
