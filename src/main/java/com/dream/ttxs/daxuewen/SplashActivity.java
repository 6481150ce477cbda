/*
 * Runs the launch screen: it reads saved credentials from preferences and either logs in again in
 * the background or waits three seconds before leaving. LoginThread does the network work off the
 * main thread and reports back only through myHandler, by message code. The handler then shows or
 * dismisses the progress dialog, shows toasts, and opens the next screen. A successful login sets
 * MyApplication.user, saves the response and credentials, and uploads the push registration id
 * before going to MainActivity. Any other outcome goes through GO_MAIN, which opens either the
 * guide or the main screen depending on the first-start flag.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Message codes are handled on the main thread. The login thread always sends its navigation
     * code before DISMISS_PROGRESS_DIALOG, so the queue runs them in that order.
     */
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int GO_MAIN = 5;
    private static final int LOGIN_SUCCESS = 1;

    /**
     * The handler is built while the activity is constructed on the main thread, so it is bound to
     * the main looper. Dialogs, toasts and startActivity calls posted from LoginThread therefore
     * run there.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what){
                    case DISMISS_PROGRESS_DIALOG:
                        try {
                            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SHOW_TOAST_MESSAGE:
                        try {
                            Utils.showToast(SplashActivity.this, msg.obj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SHOW_PROGRESS_DIALOG:
                        try {
                            // Any dialog still on screen is dismissed and dropped before a new one
                            // is made, so only one progress dialog is ever referenced at a time.
                            if(mProgressDialog!=null){
                                if(mProgressDialog.isShowing()){
                                    mProgressDialog.dismiss();
                                }
                                mProgressDialog = null;
                            }
                            // The dialog text travels in msg.obj and must be a String here; a
                            // different type throws ClassCastException, which the surrounding
                            // catch absorbs.
                            mProgressDialog = Utils.getProgressDialog(SplashActivity.this, (String)msg.obj);
                            mProgressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // A restored login goes straight to MainActivity; unlike GO_MAIN, it does not
                    // consult the first-start flag.
                    case LOGIN_SUCCESS:
                        try {
                            Intent intent = new Intent();
                            intent.setClass(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case GO_MAIN:
                        Intent intent = new Intent();
                        // The flag defaults to true when it was never stored, so a fresh install
                        // opens OperationGuideActivity.
                        boolean isFirstStart = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_IS_FIRST_START, true);
                        if (isFirstStart) {
                            intent.setClass(SplashActivity.this, OperationGuideActivity.class);
                        }else{
                            intent.setClass(SplashActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        // Finishing removes the splash screen from the back stack, so Back from
                        // the next screen does not return here.
                        finish();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private String account="";
    private String password="";
    private String openId="";
    private String type="";
    private SharedPreferencesSettings preferencesSettings;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splach_activity);
        preferencesSettings = new SharedPreferencesSettings(SplashActivity.this);

        account = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT,"");
        password = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD,"");
        openId = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID,"");
        // Without a stored account type, the value "1" is sent to the login call.
        type = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT_TYPE,"1");

        // A login is attempted with a full account and password pair, or with an openId alone. For
        // example, an account with an empty password and no openId takes the delayed path instead.
        if((!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) || !TextUtils.isEmpty(openId)){
            new LoginThread().start();
        }else{
            // The three-second delay keeps the splash on screen; the message is queued so that
            // onDestroy can cancel it.
            myHandler.sendEmptyMessageDelayed(GO_MAIN, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Removing the pending GO_MAIN stops the delayed navigation from opening a screen after
        // this activity is gone. Other codes already queued are left in place.
        myHandler.removeMessages(GO_MAIN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 登录线程，获取是UserInfo信息
     */
    private class LoginThread extends Thread{
        @Override
        public void run() {
            super.run();
            // The progress dialog is requested through the handler because the dialog must be
            // created on the main thread, not on this one.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "登录中...";
            myHandler.sendMessage(msg);

            // This message is replaced by a server error_msg or an exception message, but neither
            // path on this thread posts it as a toast.
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(SplashActivity.this);
                if(!hasNetwork){
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);

                    // With no network the app still moves on: it shows a toast, opens GO_MAIN, and
                    // dismisses the dialog, in that queue order.
                    myHandler.sendEmptyMessage(GO_MAIN);//网络断开就直接进入首页
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean isSuccess=false;
            try {
                // The login response is JSON whose "app_return_flag" must equal "success".
                // Anything else, including an empty result or a missing flag, leaves isSuccess
                // false.
                String result = WrapperInterFace.login(account,password,openId,type);
                JSONObject jsonObject;
                if(!TextUtils.isEmpty(result)){
                    jsonObject = new JSONObject(result);
                    if(jsonObject.has("app_return_flag")){
                        String status = jsonObject.getString("app_return_flag");
                        if("success".equals(status)){
                            isSuccess = true;

                            String user = jsonObject.optString("user");
                            // The server may send the literal text "null" for a missing user, so
                            // that text is treated the same as empty.
                            if(!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)){
                                MyApplication.user = JSON.parseObject(user, User.class);

                            }
                            // The raw response and all four credential values are written back
                            // only after a successful login, so a failed attempt leaves the stored
                            // values untouched.
                            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, result);
                            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, account);
                            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, password);
                            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT_TYPE, type);
                            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID,openId);

                        }else{
                            if(jsonObject.has("error_msg")){
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }

            if(isSuccess){
                try {
                    // This step runs only after login succeeded and uses the id of the parsed
                    // user. Any exception here is caught, so navigation below still happens.
                    String result = WrapperInterFace.uploadRegisterId(MyApplication.user.getId(),JPushInterface.getRegistrationID(SplashActivity.this));
                    JSONObject jsonObject;
                    if(!TextUtils.isEmpty(result)){
                        jsonObject = new JSONObject(result);
                        if(jsonObject.has("app_return_flag")){
                            String status = jsonObject.getString("app_return_flag");
                            // A non-success flag triggers exactly one more upload; the result of
                            // that second call is not examined.
                            if(!"success".equals(status)){//失败了，再上传一次
                                WrapperInterFace.uploadRegisterId(MyApplication.user.getId(),JPushInterface.getRegistrationID(SplashActivity.this));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if(isSuccess){//登录成功,进入主页
                myHandler.sendEmptyMessage(LOGIN_SUCCESS);
            }else {//登录失败
                myHandler.sendEmptyMessage(GO_MAIN);
            }
            // Dismissal is queued after the navigation message, so it runs after startActivity and
            // finish have been issued.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

}
