/*
 * Static helpers for screens. Two of them map an id to a display name through maps held on
 * MyApplication. One shows a non-cancelable login prompt that can open LoginActivity. One reports
 * whether saved preferences hold login credentials.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;

public class Utils {
	/**
	 * 通过擅长类型id返回擅长类型
	 * 
	 * @param id
	 * @return if null return "其他"
	 */
	public static String getGoodAtById(String id) {
		// Returned unchanged when the id is empty, null, the text "null" in any case, or not a key
		// in the map.
		String GoodAt = "其他";
		try {
			if (!TextUtils.isEmpty(id) && !"null".equalsIgnoreCase(id)) {
				if (MyApplication.mHashMapGoodAt.containsKey(id)) {
					GoodAt = MyApplication.mHashMapGoodAt.get(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return GoodAt;
	}

	/**
	 * 通过用户类型id返回用户类型
	 * 
	 * @param id
	 * @return >if null return"其他"
	 */
	public static String getUserTypeById(String id) {
		// Same fallback rules as getGoodAtById, but using the user type map.
		String userType = "其他";
		try {
			if (!TextUtils.isEmpty(id) && !"null".equalsIgnoreCase(id)) {
				if (MyApplication.mHashMapUserType.containsKey(id)) {
					userType = MyApplication.mHashMapUserType.get(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userType;
	}
	/**
	 * 显示未登录，提示框
	 */
	public static  void showLoginDialog(final Activity activity){
		try{
        // The dialog is built on the passed activity, so it is tied to that activity's window.
        final Dialog dialogLogin = new Dialog(activity, R.style.DialogTranslate);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null);
		Display d = activity.getWindowManager().getDefaultDisplay();
        dialogLogin.setContentView(view);
        TextView tvCancle = (TextView) view.findViewById(R.id.textview_cancle);
        TextView tvOk = (TextView) view.findViewById(R.id.textview_ok);
        tvCancle.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        try {
		            dialogLogin.dismiss();
		        }catch (Exception e){
		            e.printStackTrace();
		        }
		    }
		});
        tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent();
                                            // Opens the login screen from the calling activity,
                                            // then closes this prompt.
                                            intent.setClass(activity,LoginActivity.class);
                                            activity.startActivity(intent);
                                            dialogLogin.dismiss();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
        // The back key cannot close the dialog, so the user must press cancel or OK.
        dialogLogin.setCancelable(false);
        dialogLogin.show();
		// getAttributes returns WindowManager.LayoutParams, so the cast below holds. The width is
		// 80% of the display: a display 1080 pixels wide gives a dialog 864 pixels wide.
		ViewGroup.LayoutParams params = dialogLogin.getWindow()
				.getAttributes();
		params.width = (int) (d.getWidth() * 0.8);
		dialogLogin.getWindow().setAttributes(
				(WindowManager.LayoutParams) params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 判断用户是否登陆
	 * @return true > 已登陆
	 */
	public static boolean isLogined(Context context){
		boolean result = false;
		try{
			   SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(context);
		       String accoutn = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, "");
		       String password = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, "");
		       String qqOpenId = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID, "");
		       // Logged in when both account and password are stored, or when a QQ open id is
		       // stored. For example, a stored account with an empty password and no open id gives
		       // false.
		       if((!TextUtils.isEmpty(accoutn)&&!TextUtils.isEmpty(password))||!TextUtils.isEmpty(qqOpenId)){
		    		result = true;
		       }else{
		    	    result = false;
		       }
		}catch(Exception e){
			// Any exception, such as a preferences failure, leaves the result false.
			e.printStackTrace();
		}
		return result;
	}
}
