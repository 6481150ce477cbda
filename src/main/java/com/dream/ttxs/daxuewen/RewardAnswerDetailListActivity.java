/*
 * Shows one question with its list of answers, and lets the user post an answer, adopt an answer,
 * send a flow to an answerer or open the comment screen. Each network call runs on its own worker
 * Thread, which reports back only by sending what-codes to myHandler; that handler runs on the
 * main thread and does all dialog, toast and list work. A load runs GetAnswerInfoThread, then a
 * posted addAll into mListAnswerUser, then REFRESH_VIEW, which builds MyAdapter over that same
 * list on first use and afterwards only notifies it. A successful answer or adoption sets
 * resultCode to RESULT_OK, clears the list and reloads; back and the back view return that code to
 * the caller.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.model.AnswerOperate;
import com.dream.ttxs.daxuewen.model.AnswerUser;
import com.dream.ttxs.daxuewen.model.Comment;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the back and answer views registered in initViews; the
 * buttons inside answer rows get their own listeners in MyAdapter.
 */
public class RewardAnswerDetailListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys for the starting intent; onCreate reads the Serializable Answer under
     * INTENT_KEY_ANSWER and the question type string under INTENT_KEY_QUESTION_TYPE.
     */
    public static String INTENT_KEY_TYPE = "type";
    public static String INTENT_KEY_ANSWER = "answer";
    public static String INTENT_KEY_QUESTION_TYPE = "question_type";

    /**
     * Row view types for MyAdapter; they must stay 0 and 1 because getViewTypeCount returns 2 and
     * the list expects types below that count. Row 0 is the question header and every later row is
     * an answer.
     */
    private static final int ITEM_TYPE_HEAD = 0;
    private static final int ITEM_TYPE_CONTENT = 1;

    /**
     * what-codes that worker threads send to myHandler, each naming the main-thread action to run.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int ADOPT_SUCCESS = 5;
    private static final int SEND_FLOR_SUCCESS = 6;
    private static final int ANSWER_SUCCESS = 7;

    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.textview_answer_question)
    TextView tvAnswerQuestion;
    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;
    @InjectView(R.id.edittext_answer_question)
    EditText etAnswerQuestion;
    @InjectView(R.id.textview_back)
    TextView tvBack;

    /**
     * Created lazily by REFRESH_VIEW and set back to null on each reload, so the next REFRESH_VIEW
     * attaches a fresh adapter.
     */
    private MyAdapter myAdapter;
    /**
     * The question being shown, taken from the intent; its question id drives each load and answer
     * request, and its to_uid decides who sees the adopt and comment controls.
     */
    private Answer answer;
    /**
     * Filled from the operate_info object of a load when the reply contains one.
     */
    private AnswerOperate answerOperate;
    private String type = "2"; // 加载答主列表
    /**
     * "1" sends answers through answerQuickQuestion; any other value, including the "2" that
     * onCreate sets when none is given, uses answerNormalQuestion.
     */
    private String questionType = "";

    private ProgressDialog mProgressDialog;

    /**
     * Backing list shared with MyAdapter; it is changed only on the main thread, since worker
     * results reach it through myHandler.post, so the adapter never reads it while a worker writes
     * it.
     */
    private List<AnswerUser> mListAnswerUser = new ArrayList<AnswerUser>();

    /**
     * Trimmed input captured in onClick before AnswerQuestionThread starts; the thread reads it
     * from here because views may only be read on the main thread.
     */
    private String answerStr = "";

    /**
     * Handed to the caller on back; stays RESULT_CANCELED until an answer or an adoption succeeds.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    /**
     * Created during construction on the main thread, so it runs on the main looper and is the
     * worker threads' only route to the UI. Messages from one thread are handled in the order
     * sent, so its toast, refresh and dismiss steps arrive in sequence.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    try {
                        LogUtils.logDebug("****anser user size=" + mListAnswerUser.size());
                        // Nothing is shown without an answer, because the header row reads its
                        // fields.
                        if (answer != null) {
                            // The first load attaches a new adapter over mListAnswerUser; later
                            // loads only notify it, since it already wraps the same list object.
                            if (myAdapter == null) {
                                myAdapter = new MyAdapter(mListAnswerUser);
                                mPullRefreshListView.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                            // Stops the pull indicator whatever the outcome; each path of
                            // GetAnswerInfoThread sends REFRESH_VIEW.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any dialog still open is dismissed and dropped first, so overlapping
                        // threads leave one dialog on screen, showing the newest text.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        // msg.obj carries the progress text passed by the sending thread.
                        mProgressDialog = Utils.getProgressDialog(RewardAnswerDetailListActivity.this, (String) (msg.obj));
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        // Only dismisses; the reference stays until the next SHOW_PROGRESS_DIALOG
                        // replaces it.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(RewardAnswerDetailListActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // SEND_FLOR_SUCCESS has no case here and is silently ignored. A posted or an
                // adopted answer triggers a reload.
                case ADOPT_SUCCESS:
                case ANSWER_SUCCESS:
                    try {
                        // Lets onBackPressed and the back view tell the caller that the question
                        // changed.
                        resultCode = Activity.RESULT_OK;
                        // Empties the input, so tapping send again hits the empty-input check in
                        // onClick instead of posting the same text.
                        etAnswerQuestion.setText("");
                        // Reload sequence shared with pull-down and onActivityResult: empty the
                        // list, let the attached adapter show the empty state, detach it, then
                        // start a load whose REFRESH_VIEW attaches a fresh adapter.
                        mListAnswerUser.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        new GetAnswerInfoThread().start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_answer_detail_list_activity);

        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout; the view fields stay null until this runs.
        ButterKnife.inject(this);

        // A failed cast of an extra is only logged, leaving answer or questionType as they were.
        try {
            answer = (Answer) getIntent().getSerializableExtra(INTENT_KEY_ANSWER);
            questionType = getIntent().getStringExtra(INTENT_KEY_QUESTION_TYPE);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // An absent or empty type falls back to "2", so AnswerQuestionThread uses the
        // normal-question call.
        if (TextUtils.isEmpty(questionType)) {
            questionType = "2";// 默认悬赏
        }
        initViews();
        // The load runs on its own thread and reports through myHandler, so the visibility checks
        // below do not wait for it.
        new GetAnswerInfoThread().start();
        // The answer box and send view show only for a user whose is_consult is "1" and whose id
        // differs from the answer's to_uid. Example: is_consult "1", id "7", to_uid "9" gives
        // visible; id "9" gives hidden; is_consult "0" gives hidden.
        String tmp = MyApplication.user.getIs_consult();
        if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)) {
            if (!answer.getTo_uid().equalsIgnoreCase(MyApplication.user.getId())) {
                etAnswerQuestion.setVisibility(View.VISIBLE);
                tvAnswerQuestion.setVisibility(View.VISIBLE);
            } else {
                etAnswerQuestion.setVisibility(View.GONE);
                tvAnswerQuestion.setVisibility(View.GONE);
            }
        } else {
            etAnswerQuestion.setVisibility(View.GONE);
            tvAnswerQuestion.setVisibility(View.GONE);
        }
    }


    private void initViews() {
        tvTitle.setText("问答单页");
        tvBack.setOnClickListener(this);

        tvAnswerQuestion.setOnClickListener(this);

        // Pulling starts disabled, so the listener below only fires once setMode enables a
        // direction.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pull down restarts from an empty list with a fresh adapter; pull up starts a load
            // without clearing, so the fetched rows are added after the existing ones.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---clear");
                mListAnswerUser.clear();
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                    myAdapter = null;
                    mPullRefreshListView.setAdapter(null);
                }
                new GetAnswerInfoThread().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---add");
                new GetAnswerInfoThread().start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages and posted runnables so none reach dialogs or views after
        // destruction, and dismisses the dialog so its window is not leaked.
        myHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Gives the caller RESULT_OK after a successful answer or adoption, otherwise
        // RESULT_CANCELED.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            // The add-question and comment cases open their screens under request codes 1 and 3,
            // which onActivityResult answers with a reload.
            switch (v.getId()) {
                case R.id.textview_add_question:
                    Intent intent = new Intent();
                    intent.setClass(RewardAnswerDetailListActivity.this, QuestionAddActivity.class);
                    intent.putExtra(QuestionAddActivity.INTENT_KEY_ANSWER, answer);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.textview_comment:
                    Intent intentComment = new Intent();
                    intentComment.setClass(RewardAnswerDetailListActivity.this, EvaluationAnswerActivity.class);
                    intentComment.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER, answer);
                    startActivityForResult(intentComment, 3);
                    break;
                case R.id.textview_answer_question:
                    // Trimmed, so whitespace-only input counts as empty and is rejected with a
                    // toast instead of being sent.
                    answerStr = etAnswerQuestion.getText().toString().trim();
                    if (TextUtils.isEmpty(answerStr)) {
                        Utils.showToast(this, "请输入回答内容");
                    } else {
                        new AnswerQuestionThread().start();
                    }
                    break;
                case R.id.textview_back:
                    setResult(resultCode);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 1:
                        mListAnswerUser.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        new GetAnswerInfoThread().start();
                        break;
                    case 2:
                        mListAnswerUser.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        new GetAnswerInfoThread().start();
                        break;
                    case 3:
                        mListAnswerUser.clear();
                        if (myAdapter != null) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        new GetAnswerInfoThread().start();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the question's answers: shows a progress dialog, checks the network, fetches and
     * parses the reply, and on each path ends with REFRESH_VIEW and DISMISS_PROGRESS_DIALOG so the
     * pull indicator and dialog close.
     */
    private class GetAnswerInfoThread extends Thread {
        @Override
        public void run() {
            // No Runnable was passed to this Thread, so Thread.run does nothing and the work
            // follows below.
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            boolean success = false;
            // Default toast text, kept when the reply is empty or has no app_return_flag.
            String message = getString(R.string.error_code_message_unknown);
            try {
                // If the network check itself throws, the exception is only logged and the request
                // is still tried.
                boolean hasNetwork = Utils.getNetWorkStatus(RewardAnswerDetailListActivity.this);
                if (!hasNetwork) {
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    // Still refreshes and dismisses, so neither the pull indicator nor the dialog
                    // stays up after the toast.
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // type stays "2" and the second argument is an empty string, so only the question
                // id varies from one question to another.
                String result = WrapperInterFace.getAnswerInfo(type, "", answer.getQuestion_id());
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        // Only the exact string success counts; any other flag keeps success false
                        // and takes error_msg as the toast text when the server sends one.
                        if ("success".equals(status)) {
                            success = true;
                            JSONObject jsonObjectInfo = jsonObject.optJSONObject("info");
                            if (jsonObjectInfo != null) {
                                String listJson = jsonObjectInfo.optString("answer_user");
                                // optString returns the text "null" for a JSON null, so that text
                                // is treated the same as no list.
                                if (!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)) {
                                    List<AnswerUser> mListTmp = JSON.parseArray(listJson, AnswerUser.class);
                                    if (mListTmp != null && mListTmp.size() > 0) {
                                        // Rows are added on the main thread through post; this
                                        // runnable is queued before the REFRESH_VIEW sent at the
                                        // end of run, so the adapter is built or notified only
                                        // after the rows are in the list. Example: 3 rows parsed,
                                        // list size 3, adapter count 4.
                                        myHandler.post(() -> mListAnswerUser.addAll(mListTmp));
                                    }
                                }
                                String operate_info = jsonObjectInfo.optString("operate_info");
                                if (!TextUtils.isEmpty(operate_info) && !"null".equalsIgnoreCase(operate_info)) {
                                    // Replaced only when present; a reply without operate_info
                                    // keeps the earlier value.
                                    answerOperate = JSON.parseObject(operate_info, AnswerOperate.class);
                                }
                            }
                        } else {
                            if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or request exception sets the toast text to the unknown-error string.
                message = getString(R.string.error_code_message_unknown);
            }
            // An empty reply or a missing flag keeps the unknown-error text for the toast.
            if (!success) {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Row 0 renders the question from the activity's answer field; rows 1 to n render
     * mListAnswerUsers at position - 1. The list is the activity's mListAnswerUser object itself,
     * so clearing or filling it changes what is shown once notifyDataSetChanged runs.
     */
    private class MyAdapter extends BaseAdapter {

        private List<AnswerUser> mListAnswerUsers;

        public MyAdapter(List<AnswerUser> list) {
            mListAnswerUsers = list;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_TYPE_HEAD : ITEM_TYPE_CONTENT;
        }

        /**
         * Two layouts, so the list keeps separate recycle pools for header rows and answer rows.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // One header row plus one per answer: 0 answers give 1, 3 answers give 4. A null list
            // still yields the header alone.
            return mListAnswerUsers == null ? 1 : mListAnswerUsers.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; getView reads rows straight from the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderViewTitle holderViewTitle = null;
            HolderViewInfo holderViewInfo = null;
            final int mPosition = position;
            int type = getItemViewType(mPosition);
            try {
                // A fresh row is inflated for its type and its subviews cached in a holder stored
                // as the tag; a recycled row reuses that tag. The list only hands back rows of the
                // same view type, so the holder cast matches.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    switch (type) {
                        case ITEM_TYPE_HEAD:
                            // Inflated with a null parent, so the root element's layout params are
                            // not resolved against the list.
                            convertView = inflater.inflate(R.layout.list_item_question_answer_detail_question, null);
                            holderViewTitle = new HolderViewTitle();
                            holderViewTitle.mTextViewName = (TextView) convertView.findViewById(R.id.textview_item_name);
                            holderViewTitle.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
                            holderViewTitle.mTextViewType = (TextView) convertView.findViewById(R.id.textview_item_type);
                            holderViewTitle.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.imageview_item_avatar);
                            holderViewTitle.mTextViewQuestion = (TextView) convertView.findViewById(R.id.textview_item_question);
                            holderViewTitle.mLinearLayoutQuestionAdd = (LinearLayout) convertView.findViewById(R.id.linearlayout_item_question_add);
                            holderViewTitle.mTextViewQuestionAdd = (TextView) convertView.findViewById(R.id.textview_item_question_add);
                            holderViewTitle.mTextViewQuestionAddTime = (TextView) convertView.findViewById(R.id.textview_item_question_add_time);
                            convertView.setTag(holderViewTitle);
                            break;
                        case ITEM_TYPE_CONTENT:
                            convertView = inflater.inflate(R.layout.list_item_question_answer_detail_answer, null);
                            holderViewInfo = new HolderViewInfo();
                            holderViewInfo.mTextViewName = (TextView) convertView.findViewById(R.id.textview_item_name);
                            holderViewInfo.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
                            holderViewInfo.mImageViewMark = (ImageView) convertView.findViewById(R.id.imageview_answer_mark);
                            holderViewInfo.mImageViewSendFlow = (ImageView) convertView.findViewById(R.id.imageview_item_send_flow);
                            holderViewInfo.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.imageview_item_avatar);
                            holderViewInfo.mTextViewAnswer = (TextView) convertView.findViewById(R.id.textview_item_answer);
                            holderViewInfo.mTextViewComment = (TextView) convertView.findViewById(R.id.textview_item_comment);
                            holderViewInfo.mTextViewAdopt = (TextView) convertView.findViewById(R.id.textview_item_adopt);
                            holderViewInfo.mLinearLayoutComent = (LinearLayout) convertView.findViewById(R.id.linearlayout_item_comment);
                            holderViewInfo.mImageViewAvatarComment = (ImageView) convertView.findViewById(R.id.imageview_item_avatar_comment);
                            holderViewInfo.mTextViewNameComment = (TextView) convertView.findViewById(R.id.textview_item_name_comment);
                            holderViewInfo.mTextViewComentTime = (TextView) convertView.findViewById(R.id.textview_item_comment_time);
                            holderViewInfo.mTextViewCommentContent = (TextView) convertView.findViewById(R.id.textview_item_comment_content);
                            convertView.setTag(holderViewInfo);
                            break;
                    }
                } else {
                    switch (type) {
                        case ITEM_TYPE_HEAD:
                            holderViewTitle = (HolderViewTitle) convertView.getTag();
                            break;
                        case ITEM_TYPE_CONTENT:
                            holderViewInfo = (HolderViewInfo) convertView.getTag();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                switch (type) {
                    case ITEM_TYPE_HEAD:
                        // Each text field treats empty and the literal "null" as missing and
                        // writes an empty string, so a recycled header shows no stale text.
                        String tmp = answer.getTo_uid_name();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mTextViewName.setText(tmp);
                        } else {
                            holderViewTitle.mTextViewName.setText("");
                        }
                        tmp = answer.getAdd_time();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            // add_time is in seconds; multiplying by 1000 gives milliseconds for
                            // longToString, e.g. "1500000000" becomes 1500000000000. A non-numeric
                            // value throws, and the outer catch leaves the rest of the row
                            // unbound.
                            holderViewTitle.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(tmp) * 1000, "yyyy-MM-dd HH:mm"));
                        } else {
                            holderViewTitle.mTextViewTime.setText("");
                        }
                        tmp = answer.getQuestion();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mTextViewQuestion.setText(tmp);
                        } else {
                            holderViewTitle.mTextViewQuestion.setText("");
                        }
                        // Uses the fully qualified com.dream.ttxs.daxuewen.Utils, not the imported
                        // utils.Utils, to turn the cat value into a label.
                        holderViewTitle.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils.getGoodAtById(answer.getCat()));
                        tmp = answer.getQuestion_add();
                        // The supplementary-question block is shown only when there is text, and
                        // hidden otherwise so a recycled header drops it.
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mLinearLayoutQuestionAdd.setVisibility(View.VISIBLE);
                            holderViewTitle.mTextViewQuestionAdd.setText(tmp);
                        } else {
                            holderViewTitle.mLinearLayoutQuestionAdd.setVisibility(View.GONE);
                            holderViewTitle.mTextViewQuestionAdd.setText("");
                        }
                        String avatar = answer.getTo_uid_photo();
                        // Without a photo URL the default avatar is set directly; with one,
                        // ImageLoader loads it with options built around the avatar drawable.
                        if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
                            ImageLoader.getInstance().displayImage(avatar, holderViewTitle.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                        } else {
                            holderViewTitle.mImageViewAvatar.setImageResource(R.drawable.avatar);
                        }
                        break;
                    case ITEM_TYPE_CONTENT:
                        // Row 1 maps to list index 0, so position 3 shows the answer at index 2.
                        AnswerUser answerUser = mListAnswerUsers.get(mPosition - 1);
                        holderViewInfo.mTextViewName.setText(answerUser.getUser_name());
                        holderViewInfo.mTextViewAnswer.setText(Html.fromHtml(answerUser.getCnt()));
                        tmp = answerUser.getUser_type();
                        // user_type "3" gets the yellow mark; any other or missing type gets the
                        // blue one.
                        if (!TextUtils.isEmpty(tmp) && "3".equalsIgnoreCase(tmp)) {
                            holderViewInfo.mImageViewMark.setImageResource(R.drawable.level_yello);
                        } else {
                            holderViewInfo.mImageViewMark.setImageResource(R.drawable.level_blue);
                        }
                        // Defaults first: adopt and comment hidden, send-flow shown. Recycled rows
                        // keep their earlier visibility, so each bind resets these before the
                        // owner checks below.
                        holderViewInfo.mTextViewAdopt.setVisibility(View.GONE);
                        holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
                        holderViewInfo.mTextViewComment.setVisibility(View.GONE);
                        // Only when the viewer's id equals the answer's to_uid: adopt appears
                        // unless is_accept is "2", and comment appears while the answer has no
                        // consult comment. Example: is_accept "1" and no comment shows both;
                        // is_accept "2" with a comment shows neither.
                        if (MyApplication.user.getId().equalsIgnoreCase(answer.getTo_uid())) {
                            holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
                            // 显示采纳或评论
                            tmp = answerUser.getIs_accept();
                            if (TextUtils.isEmpty(tmp) || !"2".equalsIgnoreCase(tmp)) {
                                holderViewInfo.mTextViewAdopt.setVisibility(View.VISIBLE);
                            }
                            if (answerUser.getConsult_comment() == null) {
                                holderViewInfo.mTextViewComment.setVisibility(View.VISIBLE);
                            }
                        }
                        // Hidden first so a recycled row does not keep another answer's comment;
                        // shown and filled only when a consult comment exists.
                        holderViewInfo.mLinearLayoutComent.setVisibility(View.GONE);
                        Comment comment = answerUser.getConsult_comment();
                        if (comment != null) {
                            holderViewInfo.mLinearLayoutComent.setVisibility(View.VISIBLE);
                            tmp = comment.getSend_user_name();
                            if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
                                tmp = "";
                            }
                            holderViewInfo.mTextViewNameComment.setText(tmp);

                            tmp = comment.getAdd_time();
                            if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                                // Comment time is in seconds too and is converted the same way as
                                // the header time.
                                holderViewInfo.mTextViewComentTime.setText(TimeUtil.longToString(Long.parseLong(tmp) * 1000, "yyyy-MM-dd HH:mm"));
                            } else {
                                holderViewInfo.mTextViewComentTime.setText("");
                            }

                            tmp = comment.getContent();
                            if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
                                tmp = "";
                            }
                            holderViewInfo.mTextViewCommentContent.setText(tmp);

                            tmp = comment.getSend_user_photo();
                            if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                                ImageLoader.getInstance().displayImage(tmp, holderViewInfo.mImageViewAvatarComment, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                            } else {
                                holderViewInfo.mImageViewAvatarComment.setImageResource(R.drawable.avatar);
                            }
                        }
                        avatar = answerUser.getUser_photo();
                        if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
                            ImageLoader.getInstance().displayImage(avatar, holderViewInfo.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                        } else {
                            holderViewInfo.mImageViewAvatar.setImageResource(R.drawable.avatar);
                        }

                        // Listeners are set again on each bind so they capture this row's
                        // position; a recycled row would otherwise act on the answer it showed
                        // before.
                        holderViewInfo.mImageViewSendFlow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reads the activity's list, which is the same object as
                                    // mListAnswerUsers.
                                    new SendFlowThread(mListAnswerUser.get(mPosition - 1)).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        holderViewInfo.mTextViewComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClass(RewardAnswerDetailListActivity.this, EvaluationAnswerActivity.class);
                                    intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER, answer);
                                    // Passes both the question and the chosen answer; a RESULT_OK
                                    // return under request code 3 reloads the list.
                                    intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER_USER, mListAnswerUsers.get(mPosition - 1));
                                    startActivityForResult(intent, 3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        holderViewInfo.mTextViewAdopt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Adopts using the answer's to_uid and this row's consult_id;
                                    // success reloads through ADOPT_SUCCESS.
                                    new AdoptThread(answer.getTo_uid(), mListAnswerUsers.get(mPosition - 1).getConsult_id()).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Marks an answer as accepted. On success it sends ADOPT_SUCCESS, which reloads the list.
     */
    private class AdoptThread extends Thread {

        /**
         * Captured on the main thread at click time, so the thread does not read the shared list.
         */
        String userId;
        String consultId;

        public AdoptThread(String userId, String consultId) {
            this.userId = userId;
            this.consultId = consultId;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_set_data);
            myHandler.sendMessage(msg);

            boolean isSuccess = false;
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(RewardAnswerDetailListActivity.this);
                // Without network it toasts, dismisses and returns; no reload is started.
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
                String result = WrapperInterFace.adoptAnswer(userId, consultId);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            isSuccess = true;
                        } else {
                            if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the toast shows the exception's own message instead of the
                // default text.
                message = e.getMessage();
            }
            // Success sends no toast of its own, the reload from ADOPT_SUCCESS being the visible
            // result; failure toasts the message.
            if (isSuccess) {
                myHandler.sendEmptyMessage(ADOPT_SUCCESS);
            } else {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Sends a flow from the current user to this row's answerer, found by user_id. It toasts the
     * outcome either way: the send_flow_success_message text on success, otherwise the error text.
     */
    private class SendFlowThread extends Thread {
        private AnswerUser answerUser;

        public SendFlowThread(AnswerUser answerUser) {
            // Holds the AnswerUser object taken at click time, so a reload that clears the list
            // does not change which user is targeted.
            this.answerUser = answerUser;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_set_data);
            myHandler.sendMessage(msg);

            boolean isSuccess = false;
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(RewardAnswerDetailListActivity.this);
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
                String result = WrapperInterFace.sendFlow(MyApplication.user.getId(), answerUser.getUser_id());
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            isSuccess = true;
                            message = getString(R.string.send_flow_success_message);
                        } else {
                            if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);
            if (isSuccess) {
                myHandler.sendEmptyMessage(SEND_FLOR_SUCCESS);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Posts the text in answerStr as an answer to the question, choosing the quick or normal call
     * by questionType. It toasts the outcome either way and on success sends ANSWER_SUCCESS, which
     * clears the input and reloads.
     */
    private class AnswerQuestionThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_set_data);
            myHandler.sendMessage(msg);

            boolean isSuccess = false;
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(RewardAnswerDetailListActivity.this);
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
                String result;
                // Only "1" selects the quick call; the default "2" or any other value goes to
                // answerNormalQuestion.
                if ("1".equalsIgnoreCase(questionType)) {
                    result = WrapperInterFace.answerQuickQuestion(MyApplication.user.getId(), answer.getQuestion_id(), answerStr);
                } else {
                    result = WrapperInterFace.answerNormalQuestion(MyApplication.user.getId(), answer.getQuestion_id(), answerStr);
                }
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            isSuccess = true;
                            message = "回答成功！";
                        } else {
                            if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);
            // Queued after the toast and before the dismiss, so the main thread shows the toast,
            // then starts the reload, then dismisses this thread's dialog.
            if (isSuccess) {
                myHandler.sendEmptyMessage(ANSWER_SUCCESS);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Cached subviews of the header row, stored as that row's tag.
     */
    private class HolderViewTitle {
        private TextView mTextViewName;
        private TextView mTextViewTime;
        private TextView mTextViewType;
        private TextView mTextViewQuestion;
        private TextView mTextViewQuestionAdd;
        private TextView mTextViewQuestionAddTime;
        private LinearLayout mLinearLayoutQuestionAdd;
        private ImageView mImageViewAvatar;
    }

    /**
     * Cached subviews of an answer row, including its optional consult-comment block, stored as
     * that row's tag.
     */
    private class HolderViewInfo {
        private TextView mTextViewAnswer;
        private TextView mTextViewName;
        private TextView mTextViewTime;
        private TextView mTextViewComment;
        private TextView mTextViewCommentContent;
        private TextView mTextViewComentTime;
        private TextView mTextViewNameComment;
        private TextView mTextViewAdopt;
        private LinearLayout mLinearLayoutComent;
        private ImageView mImageViewAvatarComment;
        private ImageView mImageViewSendFlow;
        private ImageView mImageViewAvatar;
        private ImageView mImageViewMark;
    }
}
