/*
 * Shows one question and the answers given to it. It opens screens to answer the question, add to
 * it or evaluate an answer, and lets the user adopt an answer or send flow to its author,
 * depending on who is viewing. The Answer arrives as an intent extra and seeds mListAnswerUser and
 * answerOperate. MyAdapter draws a header row from that answer and one row per entry of the same
 * list. Network work runs on short-lived threads that report back only through myHandler messages,
 * which the main looper handles in the order they were sent. Every reload clears the shared list,
 * detaches the adapter and starts GetAnswerInfoThread, whose closing REFRESH_VIEW rebuilds the
 * adapter and the button visibility.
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

public class MyAnswerDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra keys read in onCreate: type is passed to the server as the first argument of
     * getAnswerInfo, and answer must hold a Serializable Answer.
     */
    public static String INTENT_KEY_TYPE = "type";
    public static String INTENT_KEY_ANSWER = "answer";

    /**
     * Message codes for myHandler. The worker threads send these instead of touching views, and
     * onCreate also sends REFRESH_VIEW once for the first render.
     */
    private static final int REFRESH_VIEW = 1;

    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int ADOPT_SUCCESS = 5;
    private static final int SEND_FLOR_SUCCESS = 6;

    /**
     * At most one dialog is referenced at a time. SHOW_PROGRESS_DIALOG dismisses and replaces any
     * earlier one, and onDestroy dismisses the last.
     */
    private ProgressDialog mProgressDialog;

    @InjectView(R.id.textview_answer)
    TextView tvAnswer;
    @InjectView(R.id.textview_add_question)
    TextView tvAddQuestion;
    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.textview_back)
    TextView tvBack;

    /**
     * Starts as "1", but onCreate overwrites it with the intent extra, which is null when the
     * caller left it out.
     */
    private String type = "1";
    private Answer answer;
    /**
     * The same instance is handed to MyAdapter. It is cleared or appended to only on the main
     * thread, either directly or through a runnable posted to myHandler.
     */
    private List<AnswerUser> mListAnswerUser = new ArrayList<AnswerUser>();
    /**
     * Server flags that decide which bottom buttons REFRESH_VIEW shows. A fetch that carries
     * operate_info replaces them; otherwise the earlier flags stay.
     */
    private AnswerOperate answerOperate;

    /**
     * Null until the first REFRESH_VIEW with a non-null answer builds it. Every reload sets it
     * back to null, so the next REFRESH_VIEW creates a fresh adapter over the refilled list.
     */
    private MyAdapter myAdapter;

    /**
     * Handler on the main looper. The worker threads post their results here because views may
     * only be touched on the UI thread. SEND_FLOR_SUCCESS has no case, so nothing happens for it
     * beyond the toast and the dialog dismissal that the thread posts.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_VIEW:
                    try {
                        LogUtils.logDebug("****anser user size="
                                + mListAnswerUser.size());

                        // Without an answer there is no header to draw, so no adapter is attached
                        // and the list stays empty.
                        if (null != answer) {
                            if (null == myAdapter) {
                                myAdapter = new MyAdapter(mListAnswerUser);
                                mPullRefreshListView.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged();
                            }
                            // Ends any running pull-to-refresh state on the list.
                            mPullRefreshListView.onRefreshComplete();
                        }
                        // Both buttons start hidden and are shown only when their rule matches, so
                        // a refresh that loses the condition also hides the button.
                        tvAddQuestion.setVisibility(View.GONE);
                        tvAnswer.setVisibility(View.GONE);
                        // Answer shows when the operate answer flag is "1", the logged-in user's
                        // is_consult is "1" and that user is not to_uid; a consultant viewing
                        // someone else's question sees it. Add-question shows when add_cnt is "1"
                        // and the user is to_uid. Because one rule needs the viewer to differ from
                        // to_uid and the other needs them to match, the two buttons never show
                        // together.
                        if (answerOperate != null) {
                            String tmp = answerOperate.getAnswer();
                            String isConsult = MyApplication.user.getIs_consult();
                            // 回答
                            if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)
                                    && !TextUtils.isEmpty(isConsult) && "1".equalsIgnoreCase(isConsult)
                                    && !answer.getTo_uid().equalsIgnoreCase(MyApplication.user.getId())) {
                                tvAnswer.setVisibility(View.VISIBLE);
                            }
                            // 追问
                            tmp = answerOperate.getAdd_cnt();
                            if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)
                                    && answer.getTo_uid().equalsIgnoreCase(MyApplication.user.getId())) {
                                tvAddQuestion.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // An exception, such as a null answer reaching getTo_uid, skips the rest
                        // of this case, and the views keep whatever state they had reached.
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // The earlier dialog is dismissed and dropped first, so overlapping
                        // threads leave only the newest dialog on screen and referenced.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }

                        // msg.obj must be the String text. Any other type fails the cast, the
                        // catch prints it, and no dialog is shown.
                        mProgressDialog = Utils.getProgressDialog(
                                MyAnswerDetailActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        // The reference is kept after dismissal, and the next SHOW replaces it. A
                        // DISMISS with no dialog showing does nothing.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SHOW_TOAST_MESSAGE:
                    try {
                        // A null obj makes toString throw; the catch prints it and no toast
                        // appears.
                        Utils.showToast(MyAnswerDetailActivity.this,
                                msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // After an adoption the list is reloaded from the server so the adopted state shows.
                case ADOPT_SUCCESS:
                    try {
                        // This is the reset used before every reload. Clear the shared list,
                        // notify so the ListView sees the empty list before it is detached, then
                        // detach and null the adapter so REFRESH_VIEW builds a new one.
                        mListAnswerUser.clear();
                        if (null != myAdapter) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        // The fetch thread appends into the now empty list and ends with
                        // REFRESH_VIEW, which attaches the new adapter.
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
        setContentView(R.layout.my_answer_detail_activity);

        // Must run after setContentView so the ids resolve, and before initViews, which
        // dereferences the injected fields.
        ButterKnife.inject(this);

        try {
            // getStringExtra returns null when the extra is absent, replacing the default "1". A
            // missing answer extra leaves answer null, and a failed cast is printed and skipped.
            type = getIntent().getStringExtra(INTENT_KEY_TYPE);
            answer = (Answer) getIntent().getSerializableExtra(INTENT_KEY_ANSWER);

            if (null != answer) {

                // The adapter wraps this exact list, so reloads must clear and fill this same
                // instance rather than replace it. An answer without a list keeps the empty one.
                if (null != answer.getAnswer_user()) {
                    mListAnswerUser = answer.getAnswer_user();
                }
                answerOperate = answer.getOperate_info();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();

        // Queued rather than run directly, so the first render happens on a later pass of the main
        // looper after onCreate returns. It uses the intent's list and operate info and makes no
        // network call.
        myHandler.sendEmptyMessage(REFRESH_VIEW);

    }

    private void initViews() {
        tvTitle.setText("问答单页");
        tvBack.setOnClickListener(this);
        tvAddQuestion.setOnClickListener(this);
        tvAnswer.setOnClickListener(this);
        // With the mode DISABLED the list offers no pull gesture, so the callbacks below run only
        // if the mode is changed.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---clear");
                // Pull-down drops the current rows, using the same reset as ADOPT_SUCCESS, and
                // then refetches.
                mListAnswerUser.clear();
                if (null != myAdapter) {
                    myAdapter.notifyDataSetChanged();
                    myAdapter = null;
                    mPullRefreshListView.setAdapter(null);
                }

                new GetAnswerInfoThread().start();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---add");
                // Pull-up does not clear, so the fetched rows are appended after the existing
                // ones, and rows returned again appear twice.
                new GetAnswerInfoThread().start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes every message and runnable still queued, so a pending addAll or REFRESH_VIEW
        // does not run against the destroyed activity.
        myHandler.removeCallbacksAndMessages(null);
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any exception while building or starting an intent is printed and the click is dropped.
        try {
            // Request codes 1, 2 and 3 started here match the cases in onActivityResult, and each
            // of those reloads the list on RESULT_OK.
            switch (v.getId()) {
                case R.id.textview_back:
                    finish();
                    break;
                case R.id.textview_answer: {
                    Intent intent = new Intent();
                    intent.setClass(
                            MyAnswerDetailActivity.this,
                            AnswerQuestionActivity.class);
                    intent.putExtra(
                            AnswerQuestionActivity.INTENT_KEY_ANSWER,
                            answer);
                    startActivityForResult(intent, 2);
                    break;
                }
                case R.id.textview_comment: {
                    Intent intent = new Intent();
                    intent.setClass(
                            MyAnswerDetailActivity.this,
                            EvaluationAnswerActivity.class);
                    intent.putExtra(
                            EvaluationAnswerActivity.INTENT_KEY_ANSWER,
                            answer);
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.textview_add_question: {
                    Intent intent = new Intent();
                    intent.setClass(MyAnswerDetailActivity.this,
                            QuestionAddActivity.class);
                    intent.putExtra(QuestionAddActivity.INTENT_KEY_ANSWER,
                            answer);
                    startActivityForResult(intent, 1);
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A result other than RESULT_OK, or an unknown request code, leaves the list as it is.
            // All three codes run the same reset and reload, because each returning screen can
            // change the rows or the operate flags.
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 1:
                        // add question
                        mListAnswerUser.clear();
                        if (null != myAdapter) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        new GetAnswerInfoThread().start();
                        break;
                    case 2:
                        // answer question
                        mListAnswerUser.clear();
                        if (null != myAdapter) {
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        new GetAnswerInfoThread().start();
                        break;
                    case 3:
                        // 评价单个回答
                        mListAnswerUser.clear();
                        if (null != myAdapter) {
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
     * Position 0 is a header drawn from the activity's answer, and position n is list entry n-1.
     */
    private class MyAdapter extends BaseAdapter {

        private List<AnswerUser> mListAnswerUsers;
        private static final int ITEM_TYPE_HEAD = 0;
        private static final int ITEM_TYPE_CONTENT = 1;

        public MyAdapter(List<AnswerUser> listAnswerUsers) {
            mListAnswerUsers = listAnswerUsers;
        }

        @Override
        public int getItemViewType(int position) {

            // Example: with three answers getCount is 4. Position 0 is the header, and positions 1
            // to 3 map to list indices 0 to 2.
            return position == 0 ? ITEM_TYPE_HEAD : ITEM_TYPE_CONTENT;
        }

        @Override
        public int getViewTypeCount() {

            // Two types let the ListView recycle headers and answer rows in separate pools, so a
            // convertView passed in always carries the holder that matches its position's type.
            return 2;
        }

        @Override
        public int getCount() {
            // A null list still yields the header row alone.
            return (mListAnswerUsers == null ? 1 : mListAnswerUsers.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AnswerUser. The code here reads the list
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderViewTitle holderViewTitle = null;
            HolderViewInfo holderViewInfo = null;
            // Final copy captured by the click listeners below, which index the list with
            // mPosition - 1 at click time.
            final int mPosition = position;

            int type = getItemViewType(mPosition);

            try {
                // A fresh row inflates the layout for its type and caches its child views in a
                // holder stored as the view's tag. A recycled row just reads that tag back.
                if (null == convertView) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    switch (type) {
                        case ITEM_TYPE_HEAD:
                            convertView = inflater
                                    .inflate(
                                            R.layout.list_item_question_answer_detail_question,
                                            null);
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
                            convertView = inflater
                                    .inflate(
                                            R.layout.list_item_question_answer_detail_answer,
                                            null);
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
                    }
                } else {
                    switch (type) {
                        case ITEM_TYPE_HEAD:
                            holderViewTitle = (HolderViewTitle) convertView
                                    .getTag();
                            break;
                        case ITEM_TYPE_CONTENT:
                            holderViewInfo = (HolderViewInfo) convertView
                                    .getTag();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String tmp;

            try {
                switch (type) {
                    case ITEM_TYPE_HEAD:

                        // Header fields treat an empty value and the literal string "null" alike
                        // and show blank text. Every branch sets its view, so a recycled header
                        // keeps nothing from before.
                        tmp = answer.getTo_uid_name();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mTextViewName.setText(tmp);
                        } else {
                            holderViewTitle.mTextViewName.setText("");
                        }

                        tmp = answer.getAdd_time();

                        // add_time holds seconds and is multiplied by 1000 for the milliseconds
                        // longToString takes; "90" becomes 90000. A non-numeric value throws in
                        // parseLong, and the outer catch then skips the remaining header fields.
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle
                                    .mTextViewTime
                                    .setText(TimeUtil
                                            .longToString(Long.parseLong(tmp) * 1000,
                                                    "yyyy-MM-dd HH:mm"));
                        } else {
                            holderViewTitle.mTextViewTime.setText("");
                        }

                        tmp = answer.getQuestion();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mTextViewQuestion.setText(tmp);
                        } else {
                            holderViewTitle.mTextViewQuestion.setText("");
                        }

                        // Fully qualified because the imported Utils is the one in the utils
                        // package. This call goes to the Utils in this package and turns the
                        // answer's cat into the text shown as the type.
                        holderViewTitle.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils
                                .getGoodAtById(answer.getCat()));

                        tmp = answer.getQuestion_add();
                        // The added-question block is shown only when question_add has content.
                        // Otherwise it is hidden, so a recycled header does not keep it.
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            holderViewTitle.mLinearLayoutQuestionAdd.setVisibility(View.VISIBLE);
                            holderViewTitle.mTextViewQuestionAdd.setText(tmp);
                        } else {
                            holderViewTitle.mLinearLayoutQuestionAdd.setVisibility(View.GONE);
                            holderViewTitle.mTextViewQuestionAdd.setText("");
                        }

                        tmp = answer.getTo_uid_photo();
                        // Loads the asker's photo through ImageLoader with the avatar drawable as
                        // the placeholder. Without a usable URL the placeholder is set directly.
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            ImageLoader.getInstance()
                                    .displayImage(
                                            tmp,
                                            holderViewTitle.mImageViewAvatar,
                                            ImageLoadOptions
                                                    .getOptions(R.drawable.avatar),
                                            ImageLoadListenerUtils
                                                    .getImageLoadingListener());
                        } else {
                            holderViewTitle.mImageViewAvatar
                                    .setImageResource(R.drawable.avatar);
                        }

                        break;
                    case ITEM_TYPE_CONTENT:
                        // Answer rows are shifted by one because the header occupies position 0.
                        // The answer's cnt is then rendered through Html.fromHtml, so its markup
                        // shows as styled text.
                        AnswerUser answerUser = mListAnswerUsers
                                .get(mPosition - 1);
                        // 设置姓名
                        holderViewInfo.mTextViewName.setText(answerUser
                                .getUser_name());
                        // 设置回答内容
                        holderViewInfo.mTextViewAnswer.setText(Html.fromHtml(answerUser.getCnt()));
                        tmp = answerUser.getUser_type();
                        // user_type "3" gets the yellow mark; any other value, including empty,
                        // gets the blue one.
                        if (!TextUtils.isEmpty(tmp) && "3".equalsIgnoreCase(tmp)) {
                            holderViewInfo.mImageViewMark
                                    .setImageResource(R.drawable.level_yello);
                        } else {
                            holderViewInfo.mImageViewMark
                                    .setImageResource(R.drawable.level_blue);
                        }

                        // Every visibility is reset before the to_uid check, because a recycled
                        // row may still show the adopt or comment button from another answer.
                        holderViewInfo.mTextViewAdopt.setVisibility(View.GONE);
                        holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
                        holderViewInfo.mTextViewComment.setVisibility(View.GONE);
                        // 设置流动

                        if (MyApplication.user.getId().equalsIgnoreCase(
                                answer.getTo_uid())) {
                            // Only the to_uid user gets these controls. Adopt appears unless
                            // is_accept is exactly "2", so "1" or an empty value shows it. The
                            // evaluation button appears only while the answer has no
                            // consult_comment.
                            holderViewInfo.mImageViewSendFlow.setVisibility(View.VISIBLE);
                            tmp = answerUser.getIs_accept();
                            // 判断是否已经采纳此回答
                            if (TextUtils.isEmpty(tmp)
                                    || !"2".equalsIgnoreCase(tmp)) {
                                holderViewInfo.mTextViewAdopt
                                        .setVisibility(View.VISIBLE);
                            }
                            // 尚未评价时显示评价入口
                            if (null == answerUser.getConsult_comment()) {
                                holderViewInfo.mTextViewComment
                                        .setVisibility(View.VISIBLE);
                            }
                        }

                        // The comment block is hidden by default and shown only for an answer that
                        // carries a consult_comment. Its name, time, text and photo then fill the
                        // block, with empty or "null" values shown blank.
                        holderViewInfo.mLinearLayoutComent
                                .setVisibility(View.GONE);
                        Comment comment = answerUser.getConsult_comment();
                        if (null != comment) {
                            holderViewInfo.mLinearLayoutComent
                                    .setVisibility(View.VISIBLE);
                            tmp = comment.getSend_user_name();
                            if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
                                tmp = "";
                            }
                            holderViewInfo.mTextViewNameComment.setText(tmp);

                            tmp = comment.getAdd_time();
                            // Same seconds-to-milliseconds conversion as the header time. A
                            // non-numeric value throws, and the outer catch leaves the rest of
                            // this row unset, including the click listeners below.
                            if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                                holderViewInfo
                                        .mTextViewComentTime
                                        .setText(TimeUtil
                                                .longToString(
                                                        Long.parseLong(tmp) * 1000,
                                                        "yyyy-MM-dd HH:mm"));
                            } else {
                                holderViewInfo.mTextViewComentTime.setText("");
                            }

                            tmp = comment.getContent();
                            if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
                                tmp = "";
                            }
                            holderViewInfo.mTextViewCommentContent
                                    .setText(tmp);

                            tmp = comment.getSend_user_photo();
                            if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                                ImageLoader
                                        .getInstance()
                                        .displayImage(
                                                tmp,
                                                holderViewInfo.mImageViewAvatarComment,
                                                ImageLoadOptions
                                                        .getOptions(R.drawable.avatar),
                                                ImageLoadListenerUtils
                                                        .getImageLoadingListener());
                            } else {
                                holderViewInfo.mImageViewAvatarComment
                                        .setImageResource(R.drawable.avatar);
                            }
                        }

                        // The answerer's own avatar, loaded the same way as the header avatar,
                        // with the same placeholder fallback.
                        tmp = answerUser.getUser_photo();
                        if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
                            ImageLoader
                                    .getInstance()
                                    .displayImage(
                                            tmp,
                                            holderViewInfo.mImageViewAvatar,
                                            ImageLoadOptions
                                                    .getOptions(R.drawable.avatar),
                                            ImageLoadListenerUtils
                                                    .getImageLoadingListener());
                        } else {
                            holderViewInfo.mImageViewAvatar
                                    .setImageResource(R.drawable.avatar);
                        }
                        // 设置流动
                        holderViewInfo.mImageViewSendFlow
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Reads mListAnswerUser while the other listeners read
                                            // mListAnswerUsers. Both name the same list, because
                                            // the adapter is built from mListAnswerUser.
                                            new SendFlowThread(
                                                    mListAnswerUser
                                                            .get(mPosition - 1))
                                                    .start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        // 评价
                        holderViewInfo.mTextViewComment
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    MyAnswerDetailActivity.this,
                                                    EvaluationAnswerActivity.class);
                                            intent.putExtra(
                                                    EvaluationAnswerActivity.INTENT_KEY_ANSWER,
                                                    answer);

                                            // The chosen AnswerUser travels with the answer, and
                                            // the cast needs it to be Serializable. Request code 3
                                            // makes a RESULT_OK return reload the list through
                                            // onActivityResult.
                                            intent.putExtra(
                                                    EvaluationAnswerActivity.INTENT_KEY_ANSWER_USER,
                                                    (Serializable) mListAnswerUsers
                                                            .get(mPosition - 1));
                                            startActivityForResult(intent, 3);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        holderViewInfo.mTextViewAdopt
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The asker's to_uid and this answer's consult_id are
                                            // passed. On success ADOPT_SUCCESS reloads the list.
                                            new AdoptThread(
                                                    answer.getTo_uid(),
                                                    mListAnswerUsers
                                                            .get(mPosition - 1)
                                                            .getConsult_id())
                                                    .start();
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

            // Returned even when binding stopped part way, so such a row shows only the fields set
            // before the exception.
            return convertView;
        }
    }

    /**
     * Header views found once at inflation and reused through the row's tag.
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
     * Answer-row views found once at inflation: the answer itself, its action controls, and the
     * nested comment block.
     */
    private class HolderViewInfo {
        private TextView mTextViewName;
        private TextView mTextViewTime;
        private ImageView mImageViewMark;
        private ImageView mImageViewSendFlow;

        private ImageView mImageViewAvatar;
        private TextView mTextViewAnswer;
        private TextView mTextViewComment;
        private TextView mTextViewAdopt;

        private LinearLayout mLinearLayoutComent;
        private ImageView mImageViewAvatarComment;
        private TextView mTextViewNameComment;
        private TextView mTextViewComentTime;
        private TextView mTextViewCommentContent;
    }

    /**
     * Fetches the answer's current data from the server and merges it into the activity's state.
     * Callers clear the list first when they want a full reload rather than an append.
     */
    private class GetAnswerInfoThread extends Thread {

        @Override
        public void run() {
            super.run();

            // The dialog message is queued first, so the main thread shows the dialog before it
            // handles anything else this thread sends.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = getString(R.string.error_code_message_unknown);
            boolean success = false;

            try {
                // With no network the thread toasts and still sends REFRESH_VIEW, so the list's
                // refresh state ends and the buttons are redrawn, then returns. If the check
                // itself throws, the request is attempted anyway.
                boolean hasNetwork = Utils.getNetWorkStatus(MyAnswerDetailActivity.this);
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
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                // Expects a JSON object whose app_return_flag is "success", with info.answer_user
                // as an array and info.operate_info as an object. An empty result or a missing
                // flag leaves success false, and the generic error is toasted.
                String result = WrapperInterFace.getAnswerInfo(type, answer.getId(), "");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            success = true;
                            JSONObject jsonObjectInfo = jsonObject.optJSONObject("info");
                            if (null != jsonObjectInfo) {
                                String listJson = jsonObjectInfo
                                        .optString("answer_user");
                                if (!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)) {
                                    List<AnswerUser> mListTmp = JSON
                                            .parseArray(listJson,
                                                    AnswerUser.class);
                                    if (null != mListTmp && mListTmp.size() > 0) {
                                        // The append is posted rather than done here, so the list
                                        // the adapter reads changes only on the main thread.
                                        // Because it is queued before the REFRESH_VIEW sent below,
                                        // the rows are in place when that message notifies or
                                        // builds the adapter. An empty or absent array adds
                                        // nothing.
                                        myHandler.post(() -> mListAnswerUser.addAll(mListTmp));
                                    }
                                }

                                String operate_info = jsonObjectInfo
                                        .optString("operate_info");
                                if (!TextUtils.isEmpty(operate_info)
                                        && !"null".equalsIgnoreCase(operate_info)) {
                                    // Without operate_info the earlier flags stay in use for the
                                    // button rules.
                                    answerOperate = JSON.parseObject(
                                            operate_info,
                                            AnswerOperate.class);
                                }
                            }
                        } else {
                            // A failure flag that carries error_msg replaces the generic text
                            // shown in the toast.
                            if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any request or parse exception falls back to the generic error text.
                message = getString(R.string.error_code_message_unknown);
            }

            if (!success) {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }
            // Sent on every path that reaches here, success or not, so the adapter and buttons are
            // redrawn and then the dialog closes.
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Sends flow from the logged-in user to the user_id of one answer's author, and reports the
     * outcome as a toast whenever the request is attempted.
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

            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(MyAnswerDetailActivity.this);
                // With no network the request is skipped, and only the toast and the dismissal are
                // sent.
                if (!hasNetwork) {
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            boolean isSuccess = false;

            try {
                // The reply decides the toast: the success text on "success", error_msg on a
                // failure flag that carries one, and the generic text otherwise.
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

            // Toasts on every path that reaches here, unlike AdoptThread, which toasts only on
            // failure.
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
     * Adopts one answer, identified by the asker's id and the answer's consult_id. On success it
     * triggers a full reload through ADOPT_SUCCESS instead of a toast.
     */
    private class AdoptThread extends Thread {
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

            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(MyAnswerDetailActivity.this);
                // With no network it toasts and closes the dialog without calling the server.
                if (false == hasNetwork) {
                    message = getString(R.string.connection_error);
                    Message msg2 = new Message();
                    msg2.what = SHOW_TOAST_MESSAGE;
                    msg2.obj = message;
                    myHandler.sendMessage(msg2);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            boolean isSuccess = false;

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
                message = e.getMessage();
            }

            // On success the reload started by ADOPT_SUCCESS shows the change. Only failures are
            // toasted, with error_msg or the exception's message.
            if (isSuccess) {
                myHandler.sendEmptyMessage(ADOPT_SUCCESS);
            } else {
                Message msg2 = new Message();
                msg2.what = SHOW_TOAST_MESSAGE;
                msg2.obj = message;
                myHandler.sendMessage(msg2);
            }

            // Sent on both paths, queued after either ADOPT_SUCCESS or the toast.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

        }
    }
}
