/*
 * Shows one question and its answers in a list, and lets the user adopt an answer, comment on it,
 * send flow to its author, add to the question or answer it. onCreate takes a Serializable Answer
 * from the intent and posts REFRESH_VIEW. Each network call runs on its own Thread subclass and
 * touches the screen only through myHandler messages, which the main thread handles in the order
 * each thread sent them: progress dialog, toast, refresh, dismiss. Reloads fetch the question
 * again and replace answer, answerOperate and the shared answer list before REFRESH_VIEW rebuilds
 * the adapter. The result given back to the caller becomes RESULT_OK once an adoption succeeds.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyQuestionDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for myHandler. Worker threads send them, and handleMessage runs the matching
     * UI step on the main thread, so no view is touched off that thread.
     */
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    /**
     * Extra keys a caller uses to pass the query type string and the Serializable Answer that this
     * screen starts from.
     */
    public static String INTENT_KEY_TYPE = "type";
    public static String INTENT_KEY_ANSWER = "answer";
    private static final int ADOPT_SUCCESS = 5;
    private static final int SEND_FLOR_SUCCESS = 6;
    /**
     * View types for MyAdapter: position 0 is the question header, and every later position is one
     * answer row.
     */
    private static final int ITEM_TYPE_HEAD = 0;
    private static final int ITEM_TYPE_CONTENT = 1;
    /**
     * Query type passed to getAnswerInfo. The default holds only until onCreate, where the intent
     * extra replaces it.
     */
    private String type = "1";
    private ProgressDialog mProgressDialog;
    /**
     * The question with its answers. It is set from the intent, replaced by each successful load,
     * and read by REFRESH_VIEW, the header row and every row click.
     */
    private Answer answer;
    /**
     * Server flags for this screen. Its answer and add_cnt values decide in REFRESH_VIEW whether
     * the Answer and Add-question buttons show.
     */
    private AnswerOperate answerOperate;
   
    private MyAdapter myAdapter;
    /**
     * Answer rows. MyAdapter is built over this same list object, so after onCreate it is changed
     * in place with clear and addAll and never reassigned.
     */
    private List<AnswerUser> mListAnswerUser = new ArrayList<AnswerUser>();
    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;
    @InjectView(R.id.textview_add_question)
    TextView tvAddQuestion;
    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.textview_answer)
    TextView tvAnswer;
    /**
     * Value passed to setResult on leaving. It stays RESULT_CANCELED unless ADOPT_SUCCESS sets it
     * to RESULT_OK.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_answer_detail_list_activity);
        // Must come after setContentView, because injection finds the views in the layout that was
        // just set.
        ButterKnife.inject(this);

        // A failure reading the extras is only logged. answer then stays null, REFRESH_VIEW
        // attaches no adapter and both buttons stay hidden.
        try {
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
            answer = (Answer) getIntent().getSerializableExtra(INTENT_KEY_ANSWER);
            if (answer != null) {
                mListAnswerUser = answer.getAnswer_user();
                answerOperate = answer.getOperate_info();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        // The first render goes through the same REFRESH_VIEW step as each later load, and it runs
        // after onCreate returns.
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    private void initViews() {
        tvTitle.setText("问答单页");
        tvBack.setOnClickListener(this);
        tvAddQuestion.setOnClickListener(this);
        tvAnswer.setOnClickListener(this);
        // With Mode.DISABLED the user cannot pull the list, so in practice reloads come from
        // onActivityResult and ADOPT_SUCCESS, which repeat the steps of onPullDownToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---clear");
                // The list is emptied before the reload, so the screen shows no stale answers
                // while it runs.
                mListAnswerUser.clear();
                // Notifying first lets the list view see the now empty list before it is detached.
                // Setting myAdapter to null makes REFRESH_VIEW build a new adapter over the
                // reloaded list.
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
                // This path does not clear first. A load still replaces the whole list once the
                // response carries at least one answer.
                new GetAnswerInfoThread().start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller only after an answer has been adopted on this screen;
        // otherwise it reports the initial RESULT_CANCELED.
        setResult(resultCode);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the header buttons. Request codes 1, 2 and 3 tell onActivityResult which screen came
     * back, and each started screen receives the current answer.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent intent;
            switch (v.getId()) {
                case R.id.textview_add_question:
                    intent = new Intent();
                    intent.setClass(MyQuestionDetailActivity.this, QuestionAddActivity.class);
                    intent.putExtra(QuestionAddActivity.INTENT_KEY_ANSWER, answer);
                    startActivityForResult(intent, 1);
                    break;
                // Same exit as onBackPressed, so leaving by the on-screen back button also reports
                // whether an answer was adopted.
                case R.id.textview_back:
                    setResult(resultCode);
                    finish();
                    break;
                case R.id.textview_answer:
                    intent = new Intent();
                    intent.setClass(MyQuestionDetailActivity.this, AnswerQuestionActivity.class);
                    intent.putExtra(AnswerQuestionActivity.INTENT_KEY_ANSWER, answer);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.textview_comment:
                    intent = new Intent();
                    intent.setClass(MyQuestionDetailActivity.this, EvaluationAnswerActivity.class);
                    intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER, answer);
                    startActivityForResult(intent, 3);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (Activity.RESULT_OK == resultCode) {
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
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it, here
     * the main thread. Worker threads change the screen only through this handler.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // REFRESH_VIEW builds the adapter the first time after a reload and otherwise only
                // notifies it. While answer is null nothing is attached and onRefreshComplete is
                // not called.
                case REFRESH_VIEW:
                    try {
                    	LogUtils.logDebug("****anser user size="+mListAnswerUser.size());
                        if (answer != null) {
                            if (myAdapter == null) {
                                myAdapter = new MyAdapter(mListAnswerUser);
                                mPullRefreshListView.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                            mPullRefreshListView.onRefreshComplete();
                        }
                        // Both buttons start hidden on every refresh, so a refresh whose
                        // conditions no longer hold hides them again.
                        tvAddQuestion.setVisibility(View.GONE);
                        tvAnswer.setVisibility(View.GONE);
                        if (answerOperate != null) {
                            String tmp = answerOperate.getAnswer();
                            String isConsult=MyApplication.user.getIs_consult();
                            // The Answer button needs operate answer "1", an is_consult of "1" on
                            // the signed-in user, and a user other than the question's to_uid. For
                            // example, with to_uid "7", user id "9" sees it and user id "7" does
                            // not.
                            if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)&&!TextUtils.isEmpty(isConsult)&&"1".equalsIgnoreCase(isConsult)) {
                            	if(!answer.getTo_uid().equalsIgnoreCase(MyApplication.user.getId())){
                            		 tvAnswer.setVisibility(View.VISIBLE);
                            	}
                               
                            }
                            tmp = answerOperate.getAdd_cnt();
                            // Add-question is the reverse case. It shows only to the user whose id
                            // matches to_uid, and only while add_cnt is "1".
                            if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)&&answer.getTo_uid().equalsIgnoreCase(MyApplication.user.getId())) {
                                tvAddQuestion.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Any dialog still showing is dismissed and replaced, so repeated SHOW messages
                // leave a single dialog whose text is msg.obj.
                case SHOW_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(MyQuestionDetailActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // mProgressDialog stays set after dismissal. The next SHOW_PROGRESS_DIALOG
                // dismisses and replaces it.
                case DISMISS_PROGRESS_DIALOG:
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
                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(MyQuestionDetailActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Marks the result as RESULT_OK for the caller, then reloads from an empty list,
                // so the adopted state on screen comes from the server's new data.
                case ADOPT_SUCCESS:
                    try {
                        resultCode = Activity.RESULT_OK;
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
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the question by answer's question id on a worker thread. It then sends a toast on
     * failure, REFRESH_VIEW and DISMISS in that order, and the main thread applies them in that
     * order.
     */
    private class GetAnswerInfoThread extends Thread {

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);
            String message = null;
            boolean success = false;
            boolean hasNetwork = false;
            try {
                // With no network it toasts the connection error, still refreshes the view and
                // closes the dialog, then returns before any request is made.
                hasNetwork = Utils.getNetWorkStatus(MyQuestionDetailActivity.this);
                if (!hasNetwork) {
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String result = WrapperInterFace.getAnswerInfo(type, "", answer.getQuestion_id());
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        // Only app_return_flag "success" counts. An empty response or a missing
                        // flag leaves success false with message null, which the check below turns
                        // into the unknown error.
                        if ("success".equals(status)) {
                            success = true;
                            String info = jsonObject.optString("info");
                            // The literal text "null" is treated like an empty value, and in
                            // either case the current answer is kept.
                            if (!TextUtils.isEmpty(info) && !"null".equalsIgnoreCase(info)) {
                                answer = JSON.parseObject(info, Answer.class);
                            }
                            // The same info object is read again as a JSONObject, so that
                            // answer_user and operate_info are taken from it apart from the answer
                            // parse above.
                            JSONObject jsonObjectInfo = jsonObject.optJSONObject("info");
                            if (jsonObjectInfo != null) {
                                String listJson = jsonObjectInfo.optString("answer_user");
                                if (!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)) {
                                    List<AnswerUser> mListTmp = JSON.parseArray(listJson, AnswerUser.class);
                                    // A missing or empty answer_user keeps the rows as they are.
                                    // Otherwise the post below is queued on the main thread ahead
                                    // of the REFRESH_VIEW sent at the end, so the adapter is built
                                    // over the new rows.
                                    if (mListTmp != null && mListTmp.size() > 0) {
                                        // The list backs the adapter on screen, so it changes on
                                        // the main thread; a load replaces the whole list, so
                                        // overlapping reloads never add an answer twice.
                                        myHandler.post(() -> {
                                            mListAnswerUser.clear();
                                            mListAnswerUser.addAll(mListTmp);
                                        });
                                    }
                                }
                                String operate_info = jsonObjectInfo.optString("operate_info");
                                if (!TextUtils.isEmpty(operate_info) && !"null".equalsIgnoreCase(operate_info)) {
                                    // answerOperate is replaced only when operate_info is present,
                                    // so the button flags from an earlier load stay otherwise.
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
                // Any exception in the request or the parsing ends with the unknown-error text
                // instead of a server message.
                message = getString(R.string.error_code_message_unknown);
            }

            // When the call fails without an error_msg, the unknown error is shown.
            if (!success) {
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.error_code_message_unknown);
                }
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            // Sent on success and on failure alike, so the list and buttons update and the dialog
            // closes either way.
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Sends flow from the signed-in user to the author of one answer row, and toasts the outcome.
     * On success it also sends SEND_FLOR_SUCCESS before the dismiss.
     */
    private class SendFlowThread extends Thread {
        private AnswerUser answerUser;

        public SendFlowThread(AnswerUser answerUser) {
            this.answerUser = answerUser;
        }

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_set_data);
            myHandler.sendMessage(msg);
            // Starts as the unknown error, so an empty response or a missing flag is reported with
            // that text.
            String message = getString(R.string.error_code_message_unknown);
            boolean success = false;
            boolean hasNetwork = false;
            try {
                hasNetwork = Utils.getNetWorkStatus(MyQuestionDetailActivity.this);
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
                // The first id is the signed-in user, and the second is the user_id of the tapped
                // answer row.
                String result = WrapperInterFace.sendFlow(MyApplication.user.getId(), answerUser.getUser_id());
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            success = true;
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
                // On an exception the toast shows the exception's own message instead of the
                // default text.
                message = e.getMessage();
            }

            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);
            if (success) {
                myHandler.sendEmptyMessage(SEND_FLOR_SUCCESS);
            }

            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    

    /**
     * Renders the header row from the activity's answer field, and each later row from the list it
     * was built with, which is the activity's mListAnswerUser itself.
     */
    private class MyAdapter extends BaseAdapter {
        private List<AnswerUser> mListAnswerUsers;

        public MyAdapter(List<AnswerUser> mListAnswerUsers) {
            this.mListAnswerUsers = mListAnswerUsers;
        }

        /**
         * Two view types keep header rows and answer rows in separate recycle pools. A reused
         * convertView therefore carries the holder class that matches its type.
         */
        @Override
        public int getItemViewType(int position) {

            return position == 0 ? ITEM_TYPE_HEAD : ITEM_TYPE_CONTENT;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // The first row is the question header, followed by one row per answer
        @Override
        public int getCount() {
            // A null list yields only the header row. For example, 3 answers give 4 rows, and
            // position 2 reads list index 1.
            return mListAnswerUsers == null ? 1 : mListAnswerUsers.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            // Returns the position itself. getView reads its data from the list directly, not
            // through getItem.
            return position;
        }

        @Override
        public long getItemId(int id) {

            return id;
        }

        @Override
        public View getView(final int mPosition, View convertView, ViewGroup parent) {
            HolderViewTitle holderViewTitle = null;
            HolderViewInfo holderViewInfo = null;
            final int position = mPosition;
            int type = getItemViewType(position);
            try {
                // A new view is inflated with no parent, and its child views are looked up once
                // into a holder stored as the tag. On reuse the tag gives back that holder with no
                // new lookups.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) MyQuestionDetailActivity.this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    switch (type) {
                        case ITEM_TYPE_HEAD:
                            convertView = inflater.inflate(
                                    R.layout.list_item_question_answer_detail_question, null);
                            holderViewTitle = new HolderViewTitle();
                            holderViewTitle.mTextViewName = (TextView) convertView
                                    .findViewById(R.id.textview_item_name);
                            holderViewTitle.mTextViewTime = (TextView) convertView
                                    .findViewById(R.id.textview_item_time);
                            holderViewTitle.mTextViewType = (TextView) convertView
                                    .findViewById(R.id.textview_item_type);
                            holderViewTitle.mImageViewAvatar = (ImageView) convertView
                                    .findViewById(R.id.imageview_item_avatar);
                            holderViewTitle.mTextViewQuestion = (TextView) convertView
                                    .findViewById(R.id.textview_item_question);
                            holderViewTitle.mLinearLayoutQuestionAdd = (LinearLayout) convertView
                                    .findViewById(R.id.linearlayout_item_question_add);
                            holderViewTitle.mTextViewQuestionAdd = (TextView) convertView
                                    .findViewById(R.id.textview_item_question_add);
                            holderViewTitle.mTextViewQuestionAddTime = (TextView) convertView
                                    .findViewById(R.id.textview_item_question_add_time);
                            convertView.setTag(holderViewTitle);
                            
                            break;
                        case ITEM_TYPE_CONTENT:
                            convertView = inflater.inflate(
                                    R.layout.list_item_question_answer_detail_answer, null);
                            holderViewInfo = new HolderViewInfo();
                            holderViewInfo.mTextViewName = (TextView) convertView
                                    .findViewById(R.id.textview_item_name);
                            holderViewInfo.mTextViewTime = (TextView) convertView
                                    .findViewById(R.id.textview_item_time);
                            holderViewInfo.mImageViewMark = (ImageView) convertView
                                    .findViewById(R.id.imageview_answer_mark);
                            holderViewInfo.mImageViewSendFlow = (ImageView) convertView
                                    .findViewById(R.id.imageview_item_send_flow);
                            holderViewInfo.mImageViewAvatar = (ImageView) convertView
                                    .findViewById(R.id.imageview_item_avatar);
                            holderViewInfo.mTextViewAnswer = (TextView) convertView
                                    .findViewById(R.id.textview_item_answer);
                            holderViewInfo.mTextViewComment = (TextView) convertView
                                    .findViewById(R.id.textview_item_comment);
                            holderViewInfo.mTextViewAdopt = (TextView) convertView
                                    .findViewById(R.id.textview_item_adopt);
                            holderViewInfo.mLinearLayoutComent = (LinearLayout) convertView
                                    .findViewById(R.id.linearlayout_item_comment);
                            holderViewInfo.mImageViewAvatarComment = (ImageView) convertView
                                    .findViewById(R.id.imageview_item_avatar_comment);
                            holderViewInfo.mTextViewNameComment = (TextView) convertView
                                    .findViewById(R.id.textview_item_name_comment);
                            holderViewInfo.mTextViewComentTime = (TextView) convertView
                                    .findViewById(R.id.textview_item_comment_time);
                            holderViewInfo.mTextViewCommentContent = (TextView) convertView
                                    .findViewById(R.id.textview_item_comment_content);
                            convertView.setTag(holderViewInfo);
                            break;
                        default:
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
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String tmp;
                switch (type) {
                    case ITEM_TYPE_HEAD:
                        // Header fields treat both an empty value and the text "null" as blank.
                        tmp = answer.getTo_uid_name();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mTextViewName.setText(tmp);
                        } else {
                            holderViewTitle.mTextViewName.setText("");
                        }

                        tmp = answer.getAdd_time();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            // The stored time is multiplied by 1000 before formatting, so it is
                            // read as seconds. For example, "90" becomes 90000.
                            holderViewTitle.mTextViewTime.setText(TimeUtil.longToString(
                                    Long.parseLong(tmp) * 1000, "yyyy-MM-dd HH:mm"));
                        } else {
                            holderViewTitle.mTextViewTime.setText("");
                        }

                        tmp = answer.getQuestion();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mTextViewQuestion.setText(tmp);
                        } else {
                            holderViewTitle.mTextViewQuestion.setText("");
                        }

                        // The category label comes from getGoodAtById in this package's own Utils,
                        // not the utils-package Utils imported above.
                        holderViewTitle.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils.getGoodAtById(answer.getCat()));
                        // The addition block shows only when question_add holds real text.
                        // Otherwise it is hidden and its text cleared, so a reused view keeps
                        // nothing old.
                        tmp = answer.getQuestion_add();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mLinearLayoutQuestionAdd.setVisibility(View.VISIBLE);
                            holderViewTitle.mTextViewQuestionAdd.setText(tmp);
                        } else {
                            holderViewTitle.mLinearLayoutQuestionAdd.setVisibility(View.GONE);
                            holderViewTitle.mTextViewQuestionAdd.setText("");
                        }
                        
                        String avatar = answer.getTo_uid_photo();
                        if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
                            ImageLoader.getInstance().displayImage(avatar, holderViewTitle.mImageViewAvatar,ImageLoadOptions.getOptions(R.drawable.avatar),
                            		ImageLoadListenerUtils.getImageLoadingListener());
                        } else {
                            holderViewTitle.mImageViewAvatar.setImageResource(R.drawable.avatar);
                        }
                        break;
                    case ITEM_TYPE_CONTENT:
                        // Position 1 holds list index 0, because position 0 is the header.
                        AnswerUser answerUser = mListAnswerUsers.get(position - 1);

                        holderViewInfo.mTextViewName.setText(answerUser.getUser_name());

                        // The answer text is parsed as HTML, so markup in cnt is rendered instead
                        // of shown as raw text.
                        holderViewInfo.mTextViewAnswer.setText(Html.fromHtml(answerUser.getCnt()));

                        tmp = answerUser.getUser_type();
                        // user_type "3" gets the yellow mark. Any other value, including empty,
                        // gets the blue one.
                        if (TextUtils.isEmpty(tmp) || !"3".equalsIgnoreCase(tmp)) {
                            holderViewInfo.mImageViewMark.setImageResource(R.drawable.level_blue);
                        } else {
                            holderViewInfo.mImageViewMark.setImageResource(R.drawable.level_yello);
                        }
                        // Visibility is reset on every bind, because this row view may be reused
                        // from another answer.
                        holderViewInfo.mTextViewAdopt.setVisibility(View.GONE);
                        holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
                        holderViewInfo.mTextViewComment.setVisibility(View.GONE);
                        // Only the user matching the question's to_uid gets Adopt (unless
                        // is_accept is "2") and Comment (while the answer has no consult_comment).
                        // The send-flow icon is visible to everyone.
                        if (MyApplication.user.getId()
                                .equalsIgnoreCase(answer.getTo_uid())) {
                            holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
                            tmp = answerUser.getIs_accept();
                            if (TextUtils.isEmpty(tmp) || !"2".equalsIgnoreCase(tmp)) {
                                holderViewInfo.mTextViewAdopt.setVisibility(View.VISIBLE);
                            }
                            if (answerUser.getConsult_comment() == null) {
                                holderViewInfo.mTextViewComment.setVisibility(View.VISIBLE);
                            }
                        }
                        // The comment block shows only when the answer carries a consult_comment.
                        // Its time is formatted the same way as the header time.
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
                                holderViewInfo.mTextViewComentTime.setText(TimeUtil.longToString(
                                        Long.parseLong(tmp) * 1000, "yyyy-MM-dd HH:mm"));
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
                                ImageLoader.getInstance().displayImage(tmp, holderViewInfo.mImageViewAvatarComment,ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                            } else {
                                holderViewInfo.mImageViewAvatarComment.setImageResource(R.drawable.avatar);
                            }
                        }
                        avatar = answerUser.getUser_photo();
                        if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
                            ImageLoader.getInstance().displayImage(avatar, holderViewInfo.mImageViewAvatar,ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                        } else {
                            holderViewInfo.mImageViewAvatar.setImageResource(R.drawable.avatar);
                        }

                        // Listeners are set again on every bind with this call's position, so a
                        // reused row acts on the answer it now shows.
                        holderViewInfo.mImageViewSendFlow.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    // Reads from the activity's list, which is the same object as
                                    // the adapter's mListAnswerUsers.
                                    new MyQuestionDetailActivity.SendFlowThread(mListAnswerUser.get(
                                            position - 1)).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Opens the comment screen for this answer row with request code 3. A
                        // RESULT_OK from it reloads the list.
                        holderViewInfo.mTextViewComment.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClass(MyQuestionDetailActivity.this,
                                            EvaluationAnswerActivity.class);
                                    intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER,
                                            answer);
                                    intent.putExtra(EvaluationAnswerActivity.INTENT_KEY_ANSWER_USER,
                                            (Serializable) mListAnswerUsers.get(position - 1));
                                    startActivityForResult(intent, 3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Adopts this row's consult_id under the question's to_uid. Success
                        // reloads the screen through ADOPT_SUCCESS.
                        holderViewInfo.mTextViewAdopt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    new MyQuestionDetailActivity.AdoptThread(answer.getTo_uid(),
                                            mListAnswerUsers.get(position-1).getConsult_id()
                                           ).start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Cached child views of one answer row, stored as that row's tag.
     */
    private class HolderViewInfo {
        private ImageView mImageViewAvatar;
        private ImageView mImageViewMark;
        private TextView mTextViewName;
        private ImageView mImageViewSendFlow;
        private TextView mTextViewAnswer;
        private TextView mTextViewComment;
        private TextView mTextViewAdopt;
        private TextView mTextViewTime;
        private LinearLayout mLinearLayoutComent;
        private ImageView mImageViewAvatarComment;
        private TextView mTextViewNameComment;
        private TextView mTextViewComentTime;
        private TextView mTextViewCommentContent;
    }

    /**
     * Cached child views of the question header row, stored as its tag.
     */
    private class HolderViewTitle {

        private TextView mTextViewName;
        private TextView mTextViewType;
        private TextView mTextViewTime;
        private ImageView mImageViewAvatar;
        private TextView mTextViewQuestion;
        private LinearLayout mLinearLayoutQuestionAdd;
        private TextView mTextViewQuestionAdd;
        private TextView mTextViewQuestionAddTime;
    }

    /**
     * Calls adoptAnswer with the question's to_uid and the chosen answer's consult id. On success
     * it sends ADOPT_SUCCESS with no toast. On failure it toasts the server's error_msg, the
     * exception message or the unknown error.
     */
    private class AdoptThread extends Thread {
        String userId, consultId;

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
            String message = getString(R.string.error_code_message_unknown);
            boolean success = false;
            boolean hasNetwork = false;
            try {
                hasNetwork = Utils.getNetWorkStatus(MyQuestionDetailActivity.this);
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
                            success = true;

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

            if (success) {
            	myHandler.sendEmptyMessage(ADOPT_SUCCESS);
            } else {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            // DISMISS is sent after either result. After a success it is queued behind
            // ADOPT_SUCCESS, whose reload opens a progress dialog of its own.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }
}
