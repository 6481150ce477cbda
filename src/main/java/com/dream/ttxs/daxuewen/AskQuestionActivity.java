/*
 * Collects a question text, a consultant category and a reward, then posts them to the server from
 * a worker thread. The category and reward come back from two picker activities through
 * onActivityResult, which stores the values sent to the server in fields. The submit thread never
 * touches views itself; it sends messages to myHandler in a fixed order: show progress, a toast,
 * success if the server accepted the question, and always dismiss last. isSubmitting is set by the
 * submit tap and cleared only by that final dismiss message.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.RewardPickerCustomActivity;

import org.json.JSONObject;

/**
 * @Description: ask a question
 */
public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.edittext_content)
    EditText etContent;
    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.textview_reward)
    TextView tvReward;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.textview_consultant_type)
    TextView tvConsultantType;
    @InjectView(R.id.textview_next)
    TextView tvNext;


    private String goodAtValue = "";
    private String goodAtName = "";
    private String content = "";
    private String rewardValue = "";


    private ProgressDialog mProgressDialog;

    // True from a submit tap until its thread's last message, so a second tap posts nothing.
    private boolean isSubmitting = false;

    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SUBMIT_SUCCESS = 4;
    private static final int SHOW_TOAST_MESSAGE = 5;

    /**
     * Created while the activity is constructed on the main thread, so every message from the
     * submit thread is handled on the main thread and may touch views and the dialog.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any earlier dialog is dismissed and dropped first, so at most one
                        // progress dialog is on screen; msg.obj carries the dialog text.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(AskQuestionActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    // Every path through SubmitQuestionThread ends with this message, so clearing
                    // the flag here lets the next tap submit again.
                    isSubmitting = false;
                    try {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SUBMIT_SUCCESS:
                    try {
                        // Tells the activity that started this screen for a result that a question
                        // was posted. The dismiss message that follows may still arrive before the
                        // activity is destroyed.
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        // msg.obj holds the toast text, either a resource string or the server's
                        // error_msg.
                        Utils.showToast(AskQuestionActivity.this, msg.obj.toString());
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
        setContentView(R.layout.ask_question_activity);
        ButterKnife.inject(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText("提问");
        // Clears the text so the save icon set on the next lines is the only content of the
        // button.
        tvNext.setText("");
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.save_icon), null, null,
                null);
        tvConsultantType.setOnClickListener(this);
        tvReward.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so a late toast, finish or dialog call does not run after
        // destruction, then closes any dialog still showing on this window.
        myHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.textview_next:
                    // Stored in a field because the submit thread reads content, goodAtValue and
                    // rewardValue later. The checks run in this order and stop at the first empty
                    // one with a toast.
                    content = etContent.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Utils.showToast(AskQuestionActivity.this, "请输入标题");
                        break;
                    }
                    if (TextUtils.isEmpty(goodAtValue)) {
                        Utils.showToast(AskQuestionActivity.this, "请选择咨询类别");
                        break;
                    }
                    if (TextUtils.isEmpty(rewardValue)) {
                        Utils.showToast(AskQuestionActivity.this, "请选择悬赏");
                        break;
                    }
                    // A tap while a submit is still running is ignored.
                    if (isSubmitting) {
                        break;
                    }
                    // Set on the main thread before the thread starts, so a second tap handled
                    // right after already sees true.
                    isSubmitting = true;
                    new SubmitQuestionThread().start();
                    break;
                case R.id.textview_consultant_type:
                    Intent intent = new Intent();
                    intent.setClass(this, GoodAtPickerCustomActivity.class);
                    // Request code 1 is matched by case 1 in onActivityResult; the reward picker
                    // uses 2.
                    intent.putExtra(GoodAtPickerCustomActivity.INTENT_KEY_ADD_ALL, true);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.textview_reward:
                    intent = new Intent();
                    intent.setClass(this, RewardPickerCustomActivity.class);
                    startActivityForResult(intent, 2);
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
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {
            // A cancelled picker leaves the earlier choice unchanged.
            if (RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 1:
                        // set good at type
                        String content = data.getStringExtra(GoodAtPickerCustomActivity.INTENT_KEY_EXTRA);
                        LogUtils.logDebug("***content=" + content);
                        // split takes a regular expression, so the pipe is escaped. For example
                        // "Law|3" gives goodAtName "Law", shown on screen, and goodAtValue "3",
                        // sent to the server. A reply with no pipe throws on details[1], and the
                        // catch below keeps the earlier choice.
                        String[] details = content.split("\\|");
                        goodAtName = details[0];
                        goodAtValue = details[1];
                        tvConsultantType.setText(goodAtName);
                        break;
                    case 2:
                        // set reward
                        content = data.getStringExtra(RewardPickerCustomActivity.INTENT_KEY_EXTRA);
                        LogUtils.logDebug("***content=" + content);
                        // Same "label|value" form: the label is shown and the value is sent. For
                        // example "10 points|10" shows "10 points" and stores "10".
                        details = content.split("\\|");
                        rewardValue = details[1];
                        tvReward.setText(details[0]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the network request off the main thread and reports back only through myHandler
     * messages, ending each path with DISMISS_PROGRESS_DIALOG.
     */
    private class SubmitQuestionThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Sent first, so the dialog is requested before any network work begins.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            // Starts as the unknown-error text and becomes the success text or the server's
            // error_msg only when the reply provides one.
            String message = getString(R.string.error_unknow);
            boolean success = false;

            try {
                boolean hasNetwork = Utils.getNetWorkStatus(AskQuestionActivity.this);
                // With no network the request is skipped: the toast and the dismiss are sent, and
                // the return keeps the code below from running. If the status check throws, the
                // request is still tried.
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
                // Reads the fields set on the main thread. A null MyApplication.user throws here,
                // and the catch turns that into the unknown-error toast.
                String result = WrapperInterFace.askQuestion("4", MyApplication.user.getId(), "", rewardValue, goodAtValue, content);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            success = true;
                            message = "提交成功，请耐心等待咨询师回答！";
                        } else if (jsonObject.has("error_msg")) {
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while sending or parsing falls back to the unknown-error text, even
                // if message had already been changed.
                message = getString(R.string.error_unknow);
            }
            // message keeps the unknown-error text for an empty reply, one with no flag, or a
            // failure without error_msg.
            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);

            // Sent after the toast so the text is queued before the activity finishes; the dismiss
            // still follows last.
            if (success) {
                myHandler.sendEmptyMessage(SUBMIT_SUCCESS);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }

    }
}
