/*
 * Entry screen for editing a profile, with rows that open the base info, good-at and identity
 * authentication editors. REFRESH_VIEW shows the good-at row only for consultants. Each editor is
 * started with request code 1, and any RESULT_OK that comes back makes this screen also return
 * RESULT_OK on back. myHandler runs dialog, toast and view messages on the main thread. SignThread
 * follows the same network pattern as the other screens, with a daily sign-in call.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

/**
 * 编辑个人资料入口页
 */
public class PersonInfoEditConsultActivity extends BaseActivity implements View.OnClickListener {

    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;

    private static final int SIGN_SUCCESS = 5;
    private static final int APPLY_CONSULTANT_SUCCESS = 6;

    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.linearlayout_base_info)
    LinearLayout llBaseInfo;
    @InjectView(R.id.linearlayout_good_at)
    LinearLayout llGoodAt;
    @InjectView(R.id.linearlayout_identity_authentication)
    LinearLayout llIdentityAuthentication;
    @InjectView(R.id.view_good_at)
    View vGoodAt;

    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK once any child editor reports a change. Both
     * back paths return it to the caller.
     */
    private int RESULT_CODE = RESULT_CANCELED;

    private ProgressDialog mProgressDialog;

    private SharedPreferencesSettings preferencesSettings;

    /**
     * The no-argument Handler is bound to the main thread's Looper, so the view and dialog work
     * below runs there.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    try {

                        // A null cached user throws here, and the catch leaves the rows as the
                        // layout defined them.
                        String tmp = MyApplication.user.getIs_consult();
                        // Only the exact value "1" shows the divider and the row. For example, "0"
                        // or an empty value hides both.
                        if (TextUtils.isEmpty(tmp) || !"1".equalsIgnoreCase(tmp)) {
                            vGoodAt.setVisibility(View.GONE);
                            llGoodAt.setVisibility(View.GONE);
                        } else {
                            vGoodAt.setVisibility(View.VISIBLE);
                            llGoodAt.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // As on other screens, any earlier dialog is closed first, so only one is
                        // ever shown.
                        mProgressDialog = Utils.getProgressDialog(PersonInfoEditConsultActivity.this, (String) msg.obj);
                        mProgressDialog.show();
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
                        Utils.showToast(PersonInfoEditConsultActivity.this, msg.obj.toString());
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_edit_consult_activity);
        ButterKnife.inject(this);
        preferencesSettings = new SharedPreferencesSettings(this);
        initViews();
        // Posted rather than called, so visibility is set from the handler after onCreate returns.
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        tvTitle.setText("编辑个人资料");
        tvBack.setOnClickListener(this);
        llBaseInfo.setOnClickListener(this);
        llGoodAt.setOnClickListener(this);
        llIdentityAuthentication.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.linearlayout_base_info: {
                    Intent intent = new Intent();
                    intent.setClass(this, PersonInfoEditNotConsultActivity.class);
                    // All three editors use request code 1, so onActivityResult cannot tell which
                    // one returned. Any RESULT_OK counts as a change.
                    startActivityForResult(intent, 1);
                }
                break;
                case R.id.linearlayout_good_at: {
                    Intent intent = new Intent();
                    intent.setClass(this, PersonInfoEditGoodAtActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
                case R.id.linearlayout_identity_authentication: {
                    Intent intent = new Intent();
                    intent.setClass(this, PersonInfoEditIdentityAuthenticationActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
                case R.id.textview_back:
                    setResult(RESULT_CODE);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 1:
                        // The flag is never reset to canceled, so one successful edit is enough
                        // for the caller to refresh.
                        RESULT_CODE = RESULT_OK;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The system back key returns the same result as the on-screen back text.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CODE);
        finish();
    }


    // daily sign-in
    private class SignThread extends Thread {

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = "签到中...";
            myHandler.sendMessage(msg);

            boolean isSuccess = false;
            String message = getString(R.string.error_code_message_unknown);

            try {
                // With no network, the thread shows the connection error, dismisses the dialog and
                // stops. An exception in the check itself lets the request go ahead.
                boolean hasNetwork = Utils.getNetWorkStatus(PersonInfoEditConsultActivity.this);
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

            try {
                String result = WrapperInterFace.daySign(MyApplication.user.getId());
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            isSuccess = true;
                            // The cached user's score is replaced only by a value that is not
                            // blank and is not the literal "null".
                            String score = jsonObject.optString("score");
                            if (!TextUtils.isEmpty(score) && !"null".equalsIgnoreCase(score)) {
                                MyApplication.user.setScore(score);
                            }
                        } else if (jsonObject.has("error_msg")) {
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the toast shows the exception message, or the unknown-error text when
                // there is none.
                message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
            }
            if (isSuccess) {
                myHandler.sendEmptyMessage(SIGN_SUCCESS);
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
