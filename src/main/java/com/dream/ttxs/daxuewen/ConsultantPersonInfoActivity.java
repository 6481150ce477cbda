/*
 * Shows one consultant's profile, which the caller passes in as a serialized Consultant extra, and
 * lets the user open web pages about the consultant's school or major, or go back. onCreate binds
 * the views, reads the extra and then posts REFRESH_VIEW, so the handler copies the consultant's
 * fields into the views. All view and dialog changes go through myHandler; the worker thread
 * classes only post messages to it. Each worker shows a progress dialog first and dismisses it
 * last, calls the server with MyApplication.user's id, and updates that shared user object on
 * success.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Consultant;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 咨询师资料
 */
public class ConsultantPersonInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key under which the caller must put a Serializable Consultant; onCreate reads it back
     * with this key.
     */
    public static String INTENT_KEY_CONSULT = "consult";

    @InjectView(R.id.textview_project)
    TextView tvProject;
    @InjectView(R.id.textview_consultant_type)
    TextView tvConsultantType;
    @InjectView(R.id.textview_price)
    TextView tvPrice;
    @InjectView(R.id.imageview_avatar)
    ImageView ivAvatar;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.textview_intro)
    TextView tvIntro;
    @InjectView(R.id.textview_school)
    TextView tvSchool;
    @InjectView(R.id.textview_shenfen)
    TextView tvShenfen;
    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.textview_contact)
    TextView tvContact;
    @InjectView(R.id.textview_nickname)
    TextView tvNickname;

    /**
     * Set once in onCreate from the intent. It stays null if the extra is missing or of another
     * type, and then the refresh draws nothing and the school and major clicks do nothing.
     */
    private Consultant consultant;
    private ProgressDialog mProgressDialog;
    /**
     * Message codes handled by myHandler; worker threads send these instead of touching views
     * themselves.
     */
    private static final int REFRESH_VIEW = 1;//刷新界面
    private static final int SHOW_PROGRESS_DIALOG = 2;//显示进度条
    private static final int DISMISS_PROGRESS_DIALOG = 3;//关闭进度条
    private static final int SHOW_TOAST_MESSAGE = 4;

    /**
     * Created in onCreate; GetUserInfoThread stores the raw user-info response through it.
     */
    private SharedPreferencesSettings preferencesSettings;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is tied to the main looper and every case below runs there. Messages sent without
     * delay from one thread are handled in the order sent, which is why a worker's toast appears
     * before its dismiss.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_VIEW:
                    try{
                        // Only the nickname is filtered for empty or literal "null" values; the
                        // other text fields are set exactly as the getters return them.
                        if(consultant != null){
                            String tmp = consultant.getNick_name();
                            if(TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)){
                                tmp = "";
                            }
                            tvNickname.setText(tmp);
                            tvConsultantType.setText(consultant.getConsult_name());
                            tmp = consultant.getUser_type();
                            tvShenfen.setText(Utils.getUserTypeById(tmp));
                            tmp = consultant.getSchool_name();
                            tvSchool.setText(tmp);
                            tmp = consultant.getMajor_name();
                            tvProject.setText(tmp);
                            tmp = consultant.getSign();
                            tvIntro.setText(tmp);
                            tmp = consultant.getConsult_price();
                            tvPrice.setText(tmp);
                            tmp = consultant.getContact();
                            tvContact.setText(tmp);
                            String avatar = consultant.getPhoto();
                            // An empty or "null" photo URL falls back to the bundled avatar
                            // drawable. Otherwise ImageLoader loads the URL asynchronously, with
                            // the same drawable passed to ImageLoadOptions.
                            if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
                                ImageLoader.getInstance().displayImage(avatar, ivAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                            } else {
                                ivAvatar.setImageResource(R.drawable.avatar);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try{
                        // Only one dialog is kept: an older one is dismissed and dropped before a
                        // new one is built. The new one shows the text carried in msg.obj, which
                        // must be a String, or the cast fails and no dialog is shown.
                        if(mProgressDialog != null){
                            if(mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(ConsultantPersonInfoActivity.this,(String)msg.obj);
                        mProgressDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try{
                        // The dismissed dialog is kept, so a later SHOW_PROGRESS_DIALOG finds it
                        // non-null and discards it.
                        if(mProgressDialog != null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try{
                        // msg.obj must be non-null, or toString throws into the catch and no toast
                        // is shown.
                        com.dream.ttxs.daxuewen.utils.Utils.showToast(ConsultantPersonInfoActivity.this,msg.obj.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, because injection looks the views up
        // in it.
        setContentView(R.layout.consultant_person_info_activity);
        ButterKnife.inject(this);
        try {
           // A missing extra yields null. A value of another type throws ClassCastException, which
           // is caught and leaves consultant null.
           consultant = (Consultant)getIntent().getSerializableExtra(
                   INTENT_KEY_CONSULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferencesSettings = new SharedPreferencesSettings(ConsultantPersonInfoActivity.this);
        // initViews needs the injected views. The refresh is posted rather than called, so it runs
        // after onCreate returns.
        initViews();
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    /**
     * Sets the fixed title and registers this activity as the click listener for back, school and
     * major; onClick then switches on the view id.
     */
    private void initViews(){
        tvTitle.setText("咨询师资料");
        tvBack.setOnClickListener(this);
        tvSchool.setOnClickListener(this);
        tvProject.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()){
                case R.id.textview_school:
                    // A school page opens only when there is a consultant whose school id is
                    // neither empty nor the text "null". The id goes into a fixed URL pattern that
                    // is passed with a title to MyBrowserAcitivty; for example, id 12 gives a path
                    // ending in /college/12.html.
                    if(consultant != null && !TextUtils.isEmpty(consultant.getSchool_id()) && !"null".equalsIgnoreCase(consultant.getSchool_id())){
                        Intent intent = new Intent();
                        intent.setClass(this, MyBrowserAcitivty.class);
                        intent.putExtra(MyBrowserAcitivty.INTENT_KEY_TITLE,"学校简介");
                        intent.putExtra(MyBrowserAcitivty.INTENT_KEY_URL,"http://www.campus-portal.example/college/" + consultant.getSchool_id() + ".html");
                        startActivity(intent);
                    }
                    break;
                case R.id.textview_project:
                    // Same rule for the major page, built from the major id; for example, id 7
                    // gives a path ending in /major/7.html.
                    if (consultant != null && !TextUtils.isEmpty(consultant.getMajor_id()) && !"null".equalsIgnoreCase(consultant.getMajor_id())) {
                        Intent intent = new Intent();
                        intent.setClass(this, MyBrowserAcitivty.class);
                        intent.putExtra(MyBrowserAcitivty.INTENT_KEY_TITLE, "专业简介");
                        intent.putExtra(MyBrowserAcitivty.INTENT_KEY_URL, "http://www.campus-portal.example/major/" + consultant.getMajor_id() + ".html");
                        startActivity(intent);
                    }
                    break;
                case R.id.textview_back:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 1 causes a redraw. It reuses the same
        // consultant object, so it shows whatever that object holds now.
        if(Activity.RESULT_OK == resultCode){
        switch (requestCode){
            case 1:
                try {
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        }
    }

    //申请成为咨询师
    private class ApplyConsultantThread extends Thread{
        /**
         * Runs off the main thread. It posts a progress dialog, checks the network, calls
         * applyConsult with the current user's id and toasts the outcome.
         */
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "申请中...";
            myHandler.sendMessage(msg);
            // Starts as the generic unknown-error text. It is replaced by a success text, the
            // server's error_msg or an exception message; a response without app_return_flag keeps
            // the generic text.
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(ConsultantPersonInfoActivity.this);
                // Without network, the thread toasts the connection error, closes the dialog and
                // returns before any request. If the check itself throws, the thread goes on to
                // the request.
                if(!hasNetwork){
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
            try {
                // MyApplication.user must be set; if it is null, this line throws and the
                // exception message becomes the toast text.
                String result = WrapperInterFace.applyConsult(MyApplication.user.getId());
                if(!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("app_return_flag")){
                        String status = jsonObject.getString("app_return_flag");
                        if("success".equals(status)){
                            message = "申请成功，等待审核!";
                        }else if(jsonObject.has("error_msg")){
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            // Toast and then dismiss are sent on every path past the network check, whether the
            // call worked or not.
            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    //从服务器获取个人信息
    private class GetUserInfoThread extends Thread{
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(ConsultantPersonInfoActivity.this);
                if(!hasNetwork){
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
            // isSuccess becomes true only when app_return_flag equals "success", even if the
            // response has no user field.
            boolean isSuccess = false;
            try {
                String result = WrapperInterFace.getUserInfo(MyApplication.user.getId());
                if(!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("app_return_flag")){
                        String status = jsonObject.getString("app_return_flag");
                        if("success".equals(status)){
                            isSuccess = true;
                            // optString gives an empty string when user is absent, so the shared
                            // user is replaced only by a non-empty value other than "null". The
                            // whole response is saved to preferences whenever the flag is
                            // "success".
                            String user = jsonObject.optString("user");
                            if(!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)){
                                MyApplication.user = JSON.parseObject(user,User.class);
                            }
                            preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO,result);
                        }else if(jsonObject.has("error_msg")){
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            // Both branches post REFRESH_VIEW, so the view is redrawn whether or not the call
            // worked; on failure a toast is posted first.
            if(isSuccess){
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            }else{
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    //签到
    private class SignThread extends Thread{
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "签到中...";
            myHandler.sendMessage(msg);
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(ConsultantPersonInfoActivity.this);
                if(!hasNetwork){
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
                String result = WrapperInterFace.daySign(MyApplication.user.getId());
                if(!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("app_return_flag")){
                        String status = jsonObject.getString("app_return_flag");
                        if("success".equals(status)){
                            isSuccess = true;
                            // A returned score overwrites the shared user's score; an absent or
                            // "null" score leaves it unchanged.
                            String score = jsonObject.optString("score");
                            if (!TextUtils.isEmpty(score) && !"null".equalsIgnoreCase(score)) {//更新分数
                                MyApplication.user.setScore(score);
                            }
                        }else if(jsonObject.has("error_msg")){
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            // Unlike GetUserInfoThread, a failed sign-in only toasts and does not redraw.
            if(isSuccess){
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            }else{
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }
}
