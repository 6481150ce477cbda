/*
 * Base screen that other activities extend; subclasses must call super.onCreate and
 * super.onDestroy. Each instance registers a receiver for BROADCAST_ACTION_FINISH and finishes
 * when it fires, so a single broadcast closes every open screen. On create it rebuilds the shared
 * user from saved preferences if none is loaded. It also starts background threads to fill the
 * app-wide category and user-type maps when they are empty. Those threads read the cached reply
 * first and fall back to the network, sharing static state in MyApplication and the preferences
 * store.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.GoodAt;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.model.UserType;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

    /**
     * Built from the package name, so every BaseActivity in the app registers for the same action.
     */
    public static String BROADCAST_ACTION_FINISH = MyApplication.PACKAGE_NAME + ".ACTION_FINISH";

    public SharedPreferencesSettings preferencesSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the threads below start, because they read and write the cache through
        // it.
        preferencesSettings = new SharedPreferencesSettings(this);
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_FINISH);
        registerReceiver(broadcastReceiverFinish, filter);
        try {
            // Runs on the main thread, so the user is loaded before the subclass's own onCreate
            // code continues.
            if (MyApplication.user == null || TextUtils.isEmpty(MyApplication.user.getId())) {
                BaseActivity.getUserInfo(this);
            }

            // The threads start only while a map is missing or empty; each one clears and refills
            // its map.
            if (MyApplication.mHashMapGoodAt == null || MyApplication.mHashMapGoodAt.size() < 1) {
                new GetGoodAtListThread().start();
            }

            if (MyApplication.mHashMapUserType == null || MyApplication.mHashMapUserType.size() < 1) {
                new GetUserTypeListThread().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, and the catch keeps
            // onDestroy from failing.
            if (broadcastReceiverFinish != null) {
                unregisterReceiver(broadcastReceiverFinish);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private BroadcastReceiver broadcastReceiverFinish = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any delivery of the finish action closes this screen, whatever extras the intent
            // carries.
            finish();
        }
    };


    /**
     * This rebuilds MyApplication.user from the saved login reply. The rest of the user is replaced
     * only when the saved reply has the "success" flag and a real "user" object; the password is
     * set afterwards, so a replaced user has it too.
     */
    public static void getUserInfo(Context context) {
        try {
            SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(context);
            // Ensures a user object exists, so setPwd below works even when nothing is saved.
            if (MyApplication.user == null) {
                MyApplication.user = new User();
            }
            String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, "");
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("app_return_flag")) {
                    String status = jsonObject.getString("app_return_flag");
                    if ("success".equals(status)) {
                        // optString returns an empty string for a missing key and the text null
                        // for a JSON null, so both keep the current user.
                        String user = jsonObject.optString("user");
                        if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
                            MyApplication.user = JSON.parseObject(user, User.class);
                        }
                        // Set only on a successful saved reply; optString gives an empty string
                        // when img_url is absent.
                        MyApplication.IMAGE_URL_VERIFY = jsonObject.optString("img_url");
                    }
                }
            }
            MyApplication.user.setPwd(preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The map is cleared before parsing, so a bad reply leaves it empty rather than stale. The
     * result is true only when the reply has the "good_at" list, and message is never returned.
     */
    private boolean parseGoodAt(String result) {
        String message = getString(R.string.error_code_message_unknown);
        boolean isSuccess = false;

        if (MyApplication.mHashMapGoodAt == null) {
            MyApplication.mHashMapGoodAt = new HashMap<String, String>();
        }
        MyApplication.mHashMapGoodAt.clear();
        try {
            // Each entry maps value to name, and a repeated value keeps the last name. For example
            // [{"value":"3","name":"Law"}] puts "3" to "Law".
            JSONObject jsonObject = new JSONObject(result);
            String goodAtJson = jsonObject.optString("good_at");
            if (!TextUtils.isEmpty(goodAtJson)) {
                List<GoodAt> mListTmp = JSON.parseArray(goodAtJson, GoodAt.class);
                if (mListTmp != null && mListTmp.size() > 0) {
                    for (int i = 0; i < mListTmp.size(); i++) {
                        GoodAt goodAt = mListTmp.get(i);
                        MyApplication.mHashMapGoodAt.put(goodAt.getValue(), goodAt.getName());
                    }
                }
                // True whenever the list text is present, even for "[]", which leaves the map
                // empty but still counts as parsed, so that cache is not fetched again.
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        return isSuccess;
    }


    /**
     * Same flow as parseGoodAt for the "user_type" list, filling mHashMapUserType from value to
     * name. The raw reply is logged first.
     */
    private boolean parseUserType(String result) {
        LogUtils.logDebug("***user type=" + result);
        String message = getString(R.string.error_code_message_unknown);
        boolean isSuccess = false;

        if (MyApplication.mHashMapUserType == null) {
            MyApplication.mHashMapUserType = new HashMap<String, String>();
        }
        MyApplication.mHashMapUserType.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String userType = jsonObject.optString("user_type");
            if (!TextUtils.isEmpty(userType)) {
                List<UserType> mListTmp = JSON.parseArray(userType, UserType.class);
                if (mListTmp != null && mListTmp.size() > 0) {
                    for (int i = 0; i < mListTmp.size(); i++) {
                        UserType uType = mListTmp.get(i);
                        MyApplication.mHashMapUserType.put(uType.getValue(), uType.getName());
                    }
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        return isSuccess;
    }


    /**
     * A cached list is used first, and the network is tried only when the cache is empty or fails
     * to parse. The fresh reply is stored and then parsed; a reply without the list fails to parse,
     * so the next screen fetches again. With no network the bad cached text is parsed again.
     */
    private class GetGoodAtListThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The cached reply text is read first; it is an empty string when nothing is stored.
            String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_GOOD_AT, "");
            try {
                if (!TextUtils.isEmpty(result)) {
                    boolean success = parseGoodAt(result);
                    if (success) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                boolean hasNetwork = Utils.getNetWorkStatus(BaseActivity.this);
                if (hasNetwork) {
                    // get good at list
                    result = WrapperInterFace.getGoodAtList("0");
                    // The fresh reply replaces the cache before it is parsed, even if it lacks the
                    // list.
                    preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_GOOD_AT, result);
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Parses whatever result now holds: the fresh reply, the old cached text when there is
            // no network, or an empty string, which fails inside parseGoodAt and leaves the map
            // empty.
            parseGoodAt(result);
        }

    }


    /**
     * Same cache-then-network flow as GetGoodAtListThread, using KEY_USER_TYPE and parseUserType.
     */
    private class GetUserTypeListThread extends Thread {
        @Override
        public void run() {
            super.run();
            String result = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_USER_TYPE, "");
            try {
                if (!TextUtils.isEmpty(result)) {
                    boolean success = parseUserType(result);
                    if (success) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                boolean hasNetwork = Utils.getNetWorkStatus(BaseActivity.this);
                if (hasNetwork) {
                    // get user type list
                    result = WrapperInterFace.getUserTypeList();
                    // Stored before parsing, as with the category list.
                    preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_TYPE, result);
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Parses the fresh reply, or the old cache text when there is no network; an empty
            // string leaves the map empty.
            parseUserType(result);
        }

    }
}
