/*
 * Shows the current user's unanswered questions in a pull-to-refresh list, loaded page by page
 * from the server. Each GetAnswerListThread captures the page number when it is created, fetches
 * that page off the main thread, and posts the parsed items back to the main thread. There it
 * appends them to mListAnswer and advances page, but only if no reset or other load has changed
 * page in the meantime. REFRESH_VIEW then creates or refreshes MyAdapter over that same list and
 * ends the pull indicator. A pull-down and a successful return from the answer screen both clear
 * the list, drop the adapter, and restart from page 0.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.TimeUtil;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnAnswerQuestionListActivity extends BaseActivity implements View.OnClickListener {

    public static String INTENT_KEY_CONSULTANT_ID = "consultant_id";

    @InjectView(R.id.pull_refresh_list)PullToRefreshListView mPullRefreshListView;
    @InjectView(R.id.textview_back)TextView tvBack;
    @InjectView(R.id.textview_title)TextView tvTitle;

    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int REFRESH_VIEW = 1;
    /**
     * The adapter holds this same list object rather than a copy. Clearing or appending to it here
     * is therefore what the list view shows after the next notify.
     */
    private List<Answer> mListAnswer = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private MyAdapter myAdapter;
    /**
     * The number of the next page to request. It starts at 0 and rises by one for each non-empty
     * page appended; a reset sets it back to 0.
     */
    private int page = 0;

    private Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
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
                        Utils.showToast(UnAnswerQuestionListActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        if(mProgressDialog!=null){
                            if(mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(UnAnswerQuestionListActivity.this, (String)msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The first REFRESH_VIEW after a reset builds a new adapter over mListAnswer;
                // later ones only notify it. onRefreshComplete runs on every path so the pull
                // indicator stops, including the no-network path.
                case REFRESH_VIEW:
                    try{
                        if(myAdapter == null){
                            myAdapter = new MyAdapter(mListAnswer);
                            mPullRefreshListView.setAdapter(myAdapter);
                        }else{
                            myAdapter.notifyDataSetChanged();
                        }
                        mPullRefreshListView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unanswer_question_list_activity);
        ButterKnife.inject(this);
        initViews();
        new GetAnswerListThread().start();
    }

    private void initViews() {
        tvTitle.setText("未答问题");
        tvBack.setOnClickListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---clear");
                // Notifying before the adapter is dropped lets the list view redraw as empty.
                // Clearing the adapter makes the next REFRESH_VIEW attach a fresh one.
                mListAnswer.clear();
                if(myAdapter!=null){
                    myAdapter.notifyDataSetChanged();
                    myAdapter = null;
                    mPullRefreshListView.setAdapter(null);
                }
                // Page must be reset before the thread is created, because the thread reads page
                // when it is constructed.
                page=0;
                new GetAnswerListThread().start();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---add");
                // Pull-up fetches the page number currently in page. Example: after pages 0 and 1
                // have each returned items, page is 2, so page 2 is requested.
                new GetAnswerListThread().start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 1 is the one used by the "answer now" button. A successful answer
            // reloads the list from page 0, exactly as a pull-down does.
            if(RESULT_OK == resultCode){
                switch (requestCode){
                    case 1://刚刚回答外来咨询
                        mListAnswer.clear();
                        if(myAdapter!=null){
                            myAdapter.notifyDataSetChanged();
                            myAdapter = null;
                            mPullRefreshListView.setAdapter(null);
                        }
                        page=0;
                        new GetAnswerListThread().start();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()){
                case R.id.textview_back:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyAdapter extends BaseAdapter{

        private List<Answer> mListAnswer;

        public MyAdapter(List<Answer> mListAnswer){
            this.mListAnswer = mListAnswer;
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so no row is drawn.
            return mListAnswer==null ? 0 : mListAnswer.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            if(convertView==null){
                LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.list_item_unanswer_question, null);
            }
            // The row views are looked up again on every call, whether the row was just inflated
            // or is a reused convertView.
            holderView = new HolderView();
            holderView.mTextViewName = (TextView) convertView.findViewById(R.id.textview_item_name);
            holderView.mTextViewTime = (TextView) convertView.findViewById(R.id.textview_item_time);
            holderView.mTextViewContent = (TextView) convertView.findViewById(R.id.textview_item_question);
            holderView.mTextViewAnswerNow = (TextView) convertView.findViewById(R.id.textview_item_answer_now);
            holderView.mTextViewType = (TextView) convertView.findViewById(R.id.textview_item_type);
            holderView.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.imageview_item_avatar);

            try {
                Answer answer = mListAnswer.get(position);
                String name = answer.getTo_uid_name();
                // A missing name, or the literal text "null", is shown as blank.
                name = TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name) ? "" : name;
                holderView.mTextViewName.setText(name);

                String addTime = answer.getAdd_time();
                if(!TextUtils.isEmpty(addTime) && !"null".equalsIgnoreCase(addTime)){
                    // add_time is in seconds and is multiplied by 1000 to get milliseconds. For
                    // example, "90" becomes 90000 ms before it is formatted as "yyyy-MM-dd HH:mm".
                    // Text that is not a number throws, and the catch below leaves the rest of the
                    // row unset.
                    holderView.mTextViewTime.setText(TimeUtil.longToString(Long.parseLong(addTime) * 1000, "yyyy-MM-dd HH:mm"));
                }else{
                    holderView.mTextViewTime.setText("");
                }
                holderView.mTextViewContent.setText(answer.getQuestion());
                // The fully qualified name is needed because the simple name Utils already refers
                // to the imported utils.Utils class.
                holderView.mTextViewType.setText(com.dream.ttxs.daxuewen.Utils.getGoodAtById(answer.getCat()));

                String avatar = answer.getTo_uid_photo();
                if(!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)){
                    // When there is no avatar URL, the default avatar drawable is set directly, so
                    // a recycled row does not keep the previous row's image.
                    ImageLoader.getInstance().displayImage(avatar, holderView.mImageViewAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                }else{
                    holderView.mImageViewAvatar.setImageResource(R.drawable.avatar);
                }

                holderView.mTextViewAnswerNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(UnAnswerQuestionListActivity.this, AnswerQuestionForAskMeActivity.class);
                            // The chosen item is passed as a Serializable extra. Request code 1
                            // brings control back to onActivityResult after the answer screen
                            // closes.
                            intent.putExtra(AnswerQuestionForAskMeActivity.INTENT_KEY_ANSWER, (Serializable)mListAnswer.get(position));
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private class HolderView{
        private TextView mTextViewName;
        private TextView mTextViewTime;
        private TextView mTextViewContent;
        private TextView mTextViewAnswerNow;
        private TextView mTextViewType;
        private ImageView mImageViewAvatar;
    }

    /**
     * Loads the next page of unanswered questions.
     */
    private class GetAnswerListThread extends Thread{
        // The page this load asks for, taken on the main thread when the load starts.
        private final int loadPage = page;

        @Override
        public void run() {
            // The progress dialog is requested through the handler because it must be created on
            // the main thread.
            super.run();
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = null;
            boolean success=false;
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(UnAnswerQuestionListActivity.this);
                if(!hasNetwork){
                    message = getString(R.string.connection_error);
                    Message errorMsg = new Message();
                    errorMsg.what = SHOW_TOAST_MESSAGE;
                    errorMsg.obj = message;
                    myHandler.sendMessage(errorMsg);

                    // REFRESH_VIEW is still sent without a network, so the pull indicator stops
                    // before the thread returns.
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The page number is sent to the server as a decimal string, for example "0" for
                // the first page.
                String result = WrapperInterFace.getMyUnAnswerList(MyApplication.user.getId(), loadPage+"");
                JSONObject jsonObject;
                if(!TextUtils.isEmpty(result)){
                    jsonObject = new JSONObject(result);
                    if(jsonObject.has("app_return_flag")){
                        String status = jsonObject.getString("app_return_flag");
                        if("success".equals(status)){
                            success = true;

                            // The items arrive under the "question" key. An empty value or the
                            // text "null" adds nothing and leaves page unchanged, so the next
                            // pull-up asks for the same page again.
                            String listJson = jsonObject.optString("question");
                            if(!TextUtils.isEmpty(listJson) && !"null".equalsIgnoreCase(listJson)){
                                List<Answer> mListTmp = JSON.parseArray(listJson, Answer.class);

                                if(mListTmp!=null && mListTmp.size()>0){
                                    // The list backs the adapter on screen, so it grows on the main thread;
                                    // a page that a pull-down or an overlapping load has moved past is dropped.
                                    myHandler.post(() -> {
                                        // Example: a pull-up captures loadPage 1; before it
                                        // returns, a pull-down resets page to 0. Then 1 != 0, so
                                        // the stale page is discarded. Of two overlapping pull-ups
                                        // that both captured 1, the first to arrive sets page to 2
                                        // and the second is dropped.
                                        if(loadPage == page){
                                            mListAnswer.addAll(mListTmp);
                                            page++;
                                        }
                                    });
                                }
                            }
                        }else{
                            if(jsonObject.has("error_msg")){
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the request or the parse replaces the message with the
                // unknown-error text.
                message = getString(R.string.error_code_message_unknown);
            }

            // On failure without an error_msg from the server the unknown error is shown.
            if(!success){
                if(TextUtils.isEmpty(message)){
                    message = getString(R.string.error_code_message_unknown);
                }
                Message errorMsg = new Message();
                errorMsg.what = SHOW_TOAST_MESSAGE;
                errorMsg.obj = message;
                myHandler.sendMessage(errorMsg);
            }
            // This message is queued after the append posted above, and the queue runs them in
            // order, so the adapter refresh sees the new items.
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }


}
