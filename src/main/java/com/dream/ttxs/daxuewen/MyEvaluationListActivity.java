/*
 * Shows a paged list of comments for a user, with an average score, and loads the pages on a
 * background thread. onCreate picks the user and whether consultant mode applies, then starts the
 * first load. A pull-down resets to page 0 and reloads, and a pull-up asks for the next page. Each
 * GetCommentListThread reports back only through myHandler, so dialogs, toasts, the shared
 * mListComment and the adapter change on the main thread. MyAdapter wraps mListComment itself, so
 * appended pages appear once REFRESH_VIEW calls notifyDataSetChanged.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Comment;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyEvaluationListActivity extends BaseActivity implements OnClickListener {
    /**
     * Intent extra keys. A missing or empty uid extra means the signed-in user's own list is
     * shown.
     */
    public static String INTENT_KEY_UID = "uid";
    public static String INTENT_KEY_IS_CONSULT = "is_consult";

    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;

    @InjectView(R.id.linearlayout_consult)
    LinearLayout llConsult;
    @InjectView(R.id.textview_score_avg)
    TextView tvScoreAvg;
    @InjectView(R.id.ratingbar_score_avg)
    RatingBar rbScoreAvg;

    private ProgressDialog mProgressDialog;

    /**
     * Message codes handled by myHandler. Background threads send these instead of touching views.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;

    /**
     * Backing list shared with MyAdapter. It is only appended to or cleared on the main thread.
     */
    private List<Comment> mListComment = new ArrayList<Comment>();
    /**
     * Next page to request, starting at 0. It advances only when a page returned comments, and a
     * pull-down resets it to 0.
     */
    private int page = 0;
    private boolean isConsult = false;
    /**
     * Average score from the last successful reply, shown by REFRESH_VIEW.
     */
    private double avScore = 0;
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_evaluation_list_activity);
        ButterKnife.inject(this);
        // initViews runs before the intent is read, so its default title stays when a uid is given
        // and is replaced when the own-list branch below runs.
        initViews();

        try {
            uid = getIntent().getStringExtra(INTENT_KEY_UID);
            isConsult = getIntent().getBooleanExtra(INTENT_KEY_IS_CONSULT, false);
            // With no uid extra, the list falls back to the signed-in user. That user's is_consult
            // value of "1" (in any case) turns consultant mode on even if the extra said false.
            if (TextUtils.isEmpty(uid)) {
                uid = MyApplication.user.getId();
                String is_consult = MyApplication.user.getIs_consult();
                if (!TextUtils.isEmpty(is_consult) && "1".equalsIgnoreCase(is_consult)) {
                    isConsult = true;
                }
                tvTitle.setText("我的评价");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The average-score row is shown only in consultant mode.
        if (isConsult) {
            llConsult.setVisibility(View.VISIBLE);
        } else {
            llConsult.setVisibility(View.GONE);
        }

        // The first load requests page 0.
        new GetCommentListThread().start();
    }

    /**
     * init all views
     */
    private void initViews() {
        tvTitle.setText("TA的评价");
        tvBack.setOnClickListener(this);

        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---clear");
                // Clearing the list and dropping the adapter makes the next REFRESH_VIEW build a
                // fresh adapter. Resetting page also makes a load still running for a later page
                // discard its result, because its loadPage no longer matches.
                mListComment.clear();
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                    myAdapter = null;
                    mPullRefreshListView.setAdapter(null);
                }
                page = 0;
                new GetCommentListThread().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---add");
                // Loads whatever page currently holds, which is the page after the last one that
                // returned comments.
                new GetCommentListThread().start();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Only the back view registers this listener, so any other ID falls through.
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

    /**
     * Runs on the main thread, where every view and dialog change requested by the loads is made.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The adapter is created on the first refresh after start or after a pull-down;
                // later refreshes only notify it. onRefreshComplete also stops the pull indicator
                // after failed loads, because each load ends by sending REFRESH_VIEW.
                case REFRESH_VIEW: {
                    try {
                        if (myAdapter == null) {
                            myAdapter = new MyAdapter(mListComment);
                            mPullRefreshListView.setAdapter(myAdapter);
                        } else {
                            myAdapter.notifyDataSetChanged();
                        }
                        mPullRefreshListView.onRefreshComplete();

                        // avScore is shown as Java prints a double, e.g. 4.5 gives "4.5" and 4
                        // gives "4.0".
                        tvScoreAvg.setText(avScore + "");
                        rbScoreAvg.setRating((float) avScore);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case SHOW_PROGRESS_DIALOG:
                    // Any dialog left by an earlier load is dismissed and replaced, so overlapping
                    // loads leave a single dialog.
                    try {
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(MyEvaluationListActivity.this, (String) msg.obj);
                        mProgressDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        // This only dismisses the dialog; the reference stays until the next
                        // SHOW_PROGRESS_DIALOG replaces it.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        Utils.showToast(MyEvaluationListActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*******************************
     * Get comment list Thread
     ******************************************/
    private class GetCommentListThread extends Thread {
        // The page this load asks for, taken on the main thread when the load starts.
        private final int loadPage = page;

        @Override
        public void run() {
            super.run();
            // The dialog request is sent first, so it is queued ahead of the refresh and dismiss
            // messages this run sends at the end.
            Message msg = new Message();

            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = null;
            boolean success = false;
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(MyEvaluationListActivity.this);
                // getNetWorkStatus returns true when connected.
                if (!hasNetwork) {
                    message = getString(R.string.connection_error);
                    Message errorMsg = new Message();
                    errorMsg.what = SHOW_TOAST_MESSAGE;
                    errorMsg.obj = message;
                    myHandler.sendMessage(errorMsg);
                    // Without a network, no request is made, but the list is still refreshed so a
                    // pull indicator stops, and the dialog is dismissed.
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Requests loadPage rather than page, because page may change on the main thread
                // while this runs.
                String result = WrapperInterFace
                        .getMyCommentList(uid, loadPage + "", isConsult);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        if ("success".equals(status)) {
                            success = true;

                            // optDouble gives NaN when avg_score is missing or not numeric, and
                            // that value is then displayed as is.
                            avScore = jsonObject.optDouble("avg_score");

                            String listJson = jsonObject.optString("comment");
                            // A comment value of the literal text "null" is treated like an absent
                            // list, which leaves success true with nothing to add.
                            if (!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)) {
                                List<Comment> mListTmp = JSON.parseArray(listJson, Comment.class);
                                if (mListTmp != null && mListTmp.size() > 0) {
                                    // page advances only when the page held at least one comment,
                                    // so an empty reply makes the next pull-up request the same
                                    // page again. The list backs the adapter on screen, so both
                                    // change on the main thread; a page that a pull-down or an
                                    // overlapping load has moved past is dropped.
                                    myHandler.post(() -> {
                                        if (loadPage == page) {
                                            page += 1;
                                            mListComment.addAll(mListTmp);
                                        }
                                    });
                                }
                            }

                        } else {
                            // A non-success flag without error_msg leaves message null, so the
                            // unknown-error text is used below.
                            if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse or request exceptions replace any server message with the unknown-error
                // text.
                message = getString(R.string.error_code_message_unknown);
            }
            // A reply without app_return_flag, or an empty body, also counts as failure, with the
            // unknown error when no message came.
            if (!success) {
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.error_code_message_unknown);
                }
                Message errorMsg = new Message();
                errorMsg.what = SHOW_TOAST_MESSAGE;
                errorMsg.obj = message;
                myHandler.sendMessage(errorMsg);
            }

            // Handler messages and posts run in queue order, so the append posted above happens
            // before this refresh notifies the adapter.
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Holds one row's views while getView fills them; a new one is made for each call.
     */
    private class HolderView {
        private ImageView mImageViewAvatar;
        private TextView mTextViewName;
        private RatingBar mRatingBarScore;
        private TextView mTextViewScore;
        private ImageView mImageViewScoreLevel;
        private TextView mTextViewTime;
        private TextView mTextViewComment;
    }

    /**
     * Null until the first REFRESH_VIEW, and null again after each pull-down.
     */
    private MyAdapter myAdapter;

    private class MyAdapter extends BaseAdapter {
        /**
         * The same list object as the activity's mListComment, so appends show after
         * notifyDataSetChanged.
         */
        private List<Comment> mListComment;

        public MyAdapter(List<Comment> mListComment) {
            this.mListComment = mListComment;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mListComment == null ? 0 : mListComment.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Comment; callers that need the data read mListComment
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured as final so the click listener below can read the position.
            final int mPosition = position;
            View view = convertView;
            // Recycled rows are reused as they are, but their child views are still looked up
            // again on every call.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_item_my_evaluation, null);
            }
            final HolderView holderView = new HolderView();

            holderView.mImageViewAvatar = (ImageView) view.findViewById(R.id.imageview_item_avatar);
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mTextViewTime = (TextView) view.findViewById(R.id.textview_item_time);
            holderView.mTextViewComment = (TextView) view.findViewById(R.id.textview_item_comment);

            holderView.mTextViewScore = (TextView) view.findViewById(R.id.textview_item_score);
            holderView.mImageViewScoreLevel = (ImageView) view.findViewById(R.id.imageview_item_score_level);
            holderView.mRatingBarScore = (RatingBar) view.findViewById(R.id.ratingbar_item_score);

            try {
                Comment comment = mListComment.get(mPosition);
                // add_time holds seconds as text, and multiplying by 1000 gives milliseconds; e.g.
                // "90" becomes 90000. A non-numeric value throws here, and the catch leaves the
                // rest of the row unfilled.
                holderView.mTextViewTime.setText(TimeUtil.longToString(
                        (Long.parseLong(comment.getAdd_time())*1000), "yyyy-MM-dd HH:mm"));
                holderView.mTextViewComment.setText(comment.getContent());
                String name = "";
                String photo = "";
                if (isConsult) {
                    name = comment.getSend_user_name();
                    photo = comment.getSend_user_photo();
                } else {
                    name = comment.getSend_user_name();
                    photo = comment.getSend_user_photo();
                }
                // Blank names and the literal text "null" show as empty text.
                if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
                    name = "";
                }
                holderView.mTextViewName.setText(name);


                String score = comment.getScore();
                // A missing score, or the literal "null", shows as zero with the bad level icon.
                if (TextUtils.isEmpty(score) || "null".equalsIgnoreCase(score)) {
                    holderView.mRatingBarScore.setRating(0F);
                    holderView.mTextViewScore.setText("0");
                    holderView.mImageViewScoreLevel.setImageResource(R.drawable.comment_score_level_bad);
                } else {
                    holderView.mRatingBarScore.setRating(Float.parseFloat(score));
                    holderView.mTextViewScore.setText(score);

                    // Level icon bands: below 2.5 is bad, 2.5 up to but not including 4.5 is
                    // middle, and 4.5 or above is good. For example, 2.4 is bad, 4.0 is middle and
                    // 4.5 is good.
                    float fScore = Float.parseFloat(score);
                    if (fScore < 2.5) {
                        holderView.mImageViewScoreLevel.setImageResource(R.drawable.comment_score_level_bad);
                    } else if (fScore >= 2.5 && fScore < 4.5) {
                        holderView.mImageViewScoreLevel.setImageResource(R.drawable.comment_score_level_middle);
                    } else {
                        holderView.mImageViewScoreLevel.setImageResource(R.drawable.comment_score_level_good);
                    }
                }

                // Without a photo URL, the default avatar is set directly; otherwise ImageLoader
                // loads the URL with options built from the same drawable.
                if (TextUtils.isEmpty(photo) || "null".equalsIgnoreCase(photo)) {
                    holderView.mImageViewAvatar.setImageResource(R.drawable.avatar);
                } else {
                    ImageLoader.getInstance().displayImage(photo, holderView.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.avatar),
                            ImageLoadListenerUtils.getImageLoadingListener());
                }

                // The listener is replaced on each bind, so a recycled row opens the comment at
                // its current position. The Comment is passed to the detail screen as a
                // Serializable extra, and any failure is caught and printed.
                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(MyEvaluationListActivity.this, MyEvaluationDetailActivity.class);
                            intent.putExtra(MyEvaluationDetailActivity.INTENT_KEY_ANSWER, (Serializable) mListComment.get(mPosition));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
