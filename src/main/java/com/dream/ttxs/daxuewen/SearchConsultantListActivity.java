/*
 * Shows a paged list of consultants that match the search filters passed in the starting intent.
 * onCreate reads the filters, fills in defaults and starts a GetConsultantThread, which fetches
 * one page off the main thread, parses it and builds each consultant's skill label. Every screen
 * change goes back through myHandler: a posted runnable appends the page to mListConsultant and
 * advances the page counter, then REFRESH_VIEW attaches or notifies MyAdapter, which reads that
 * same list. Pulling down clears the list and counter and reloads page 0, while pulling up loads
 * the next page.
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
import com.dream.ttxs.daxuewen.model.Consultant;
import com.dream.ttxs.daxuewen.model.GoodAt;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchConsultantListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys a caller sets on the starting intent; each value is read as a String in onCreate.
     */
    public static String INTENT_KEY_USER_TYPE = "user_type";
    public static String INTENT_KEY_GOOD_AT_ID = "good_at_id";
    public static String INTENT_KEY_COLLEGE = "college";
    public static String INTENT_KEY_MAJOR = "major";

    /**
     * Message codes for myHandler; worker threads send them so that dialogs, toasts and the list
     * change only on the main thread.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;

    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.textview_title)
    TextView tvTitle;

    @InjectView(R.id.pull_refresh_list)
    PullToRefreshListView mPullRefreshListView;


    private MyAdapter myAdapter;
    /**
     * Shared with MyAdapter by reference; it is changed only on the main thread, by the posted
     * append and by the pull-down clear.
     */
    private List<Consultant> mListConsultant = new ArrayList<Consultant>();
    private ProgressDialog mProgressDialog;
    /**
     * Index of the next page to request. It starts at 0, is reset to 0 on pull-down and rises by
     * one for each page appended, so once pages 0 and 1 have loaded the next request asks for 2.
     */
    private int page = 0;

    /**
     * Search filters sent with every request; onCreate overwrites these defaults and then restores
     * them when an extra is missing or empty.
     */
    private String userType = "2";
    private String goodAtId = "0";
    private String college = "";
    private String major = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_consultant_list_activity);

        ButterKnife.inject(this);

        // getStringExtra returns null for an absent key, which replaces the defaults above; the
        // checks below put them back, so an intent with no extras searches with user type "2",
        // skill id "0" and an empty college and major.
        try {
            userType = getIntent().getStringExtra(INTENT_KEY_USER_TYPE);
            goodAtId = getIntent().getStringExtra(INTENT_KEY_GOOD_AT_ID);
            college = getIntent().getStringExtra(INTENT_KEY_COLLEGE);
            major = getIntent().getStringExtra(INTENT_KEY_MAJOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(userType)) {
            userType = "2";
        }
        if (TextUtils.isEmpty(goodAtId)) {
            goodAtId = "0";
        }
        if (TextUtils.isEmpty(college)) {
            college = "";
        }
        if (TextUtils.isEmpty(major)) {
            major = "";
        }
        // Views must be injected and the refresh listener set before the first load, because its
        // REFRESH_VIEW uses mPullRefreshListView.
        initViews();

        new GetConsultantThread().start();
    }

    private void initViews() {
        tvTitle.setText("咨询师");

        tvBack.setOnClickListener(this);

        // OnRefreshListener2 gives a separate callback for each pull direction: a pull down
        // restarts from page 0, and a pull up loads the page held in page.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---clear");
                // The adapter is notified of the now empty list and then dropped, so the next
                // REFRESH_VIEW attaches a new one over the same list.
                mListConsultant.clear();
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                    myAdapter = null;
                    mPullRefreshListView.setAdapter(null);
                }
                // Resetting page also makes any load still running for a later page drop its
                // result, since its startPage no longer matches.
                page = 0;
                new GetConsultantThread().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Utils.logDebug("*******pull down to refresh---add");
                // The page is not changed here; the counter advances only when a loaded page is
                // appended, so a failed pull-up retries the same page.
                new GetConsultantThread().start();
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
            // Only the back view is registered with this listener, and it closes the activity.
            switch (v.getId()) {
                case R.id.textview_back:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads consultants directly from the list it is given, which is the activity's
     * mListConsultant, so appended pages show after notifyDataSetChanged without a new list being
     * passed.
     */
    private class MyAdapter extends BaseAdapter {

        private List<Consultant> mListConsultant;

        public MyAdapter(List<Consultant> mListConsultant) {
            this.mListConsultant = mListConsultant;
        }

        @Override
        public int getCount() {
            return mListConsultant == null ? 0 : mListConsultant.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the consultant; callers must read from mListConsultant.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int mPosition = position;
            View view;
            // A recycled row is reused, but its child views are still looked up on every call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_search_consultant, null);
            } else {
                view = convertView;
            }
            HolderView holderView = new HolderView();
            holderView.mTextViewName = (TextView) view.findViewById(R.id.textview_item_name);
            holderView.mTextViewInfo = (TextView) view.findViewById(R.id.textview_item_info);

            holderView.mImageViewAvatar = (ImageView) view.findViewById(R.id.imageview_item_avatar);
            holderView.mImageViewMark = (ImageView) view.findViewById(R.id.imageview_item_mark);
            try {
                Consultant consultant = mListConsultant.get(mPosition);
                holderView.mTextViewName.setText(consultant.getNick_name());
                holderView.mTextViewInfo.setText(consultant.getGoodAtLabel());
                String userType = consultant.getUser_type();
                // User type "3" gets the yellow mark; any other value, including an empty one,
                // gets the blue mark.
                if (!TextUtils.isEmpty(userType) && "3".equalsIgnoreCase(userType)) {
                    holderView.mImageViewMark.setImageResource(R.drawable.level_yello);
                } else {
                    holderView.mImageViewMark.setImageResource(R.drawable.level_blue);
                }
                String avatar = consultant.getPhoto();
                // The literal text "null" is treated like an empty photo value and shows the
                // bundled avatar.
                if (TextUtils.isEmpty(avatar) || "null".equalsIgnoreCase(avatar)) {
                    holderView.mImageViewAvatar.setImageResource(R.drawable.avatar);
                } else {
                    ImageLoader.getInstance().displayImage(avatar, holderView.mImageViewAvatar,
                            ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                }

                // The listener captures mPosition and reads the consultant only when the row is
                // clicked, so it opens whichever consultant is at that position at that moment.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(SearchConsultantListActivity.this, ConsultantPersonCenterActivity.class);
                            // The consultant is passed as a Serializable extra, so the cast
                            // succeeds only if Consultant implements Serializable; a failure is
                            // caught and nothing opens.
                            intent.putExtra(ConsultantPersonCenterActivity.INTENT_KEY_CONSULTANT, (Serializable) mListConsultant.get(mPosition));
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

    /**
     * Short-lived holder for the four row views found in getView; a new one is made on each call.
     */
    private class HolderView {
        private TextView mTextViewName;
        private TextView mTextViewInfo;
        private ImageView mImageViewAvatar;
        private ImageView mImageViewMark;
    }

    /**
     * Loads the page in startPage and reports back only through myHandler. Each pull starts a new
     * instance, so loads can overlap.
     */
    private class GetConsultantThread extends Thread {
        /** The page this load asks for, taken on the main thread when it starts. */
        private final int startPage = page;

        @Override
        public void run() {
            super.run();
            // The progress dialog is requested first, and the refresh and dismiss messages are
            // sent last on every path out of run. This closes the dialog and the pull indicator
            // even when a load fails.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = SearchConsultantListActivity.this.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            String message = null;

            boolean hasNetwork = false;
            try {
                // If the network check itself throws, the load continues as if a network were
                // present.
                hasNetwork = Utils.getNetWorkStatus(SearchConsultantListActivity.this);
                if (!hasNetwork) {
                    message = SearchConsultantListActivity.this.getString(R.string.connection_error);
                    Message errorMsg = new Message();
                    errorMsg.what = SHOW_TOAST_MESSAGE;
                    errorMsg.obj = message;
                    myHandler.sendMessage(errorMsg);
                    // refresh view
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                    // dismiss progress dialog
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean success = false;
            try {
                // The page number is sent as decimal text; for example, a startPage of 2 is sent
                // as "2".
                String result = WrapperInterFace.searchConsultantList(userType, goodAtId, college, major, startPage + "");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.getString("app_return_flag");
                        // Only the exact flag "success" counts. A success with an empty or "null"
                        // result shows no toast and changes nothing, but the view is still
                        // refreshed.
                        if ("success".equals(status)) {
                            success = true;
                            String consultants = jsonObject.optString("result");
                            if (!TextUtils.isEmpty(consultants) && !"null".equalsIgnoreCase(consultants)) {
                                List<Consultant> mListTmp = JSON.parseArray(consultants, Consultant.class);
                                if (mListTmp != null && mListTmp.size() > 0) {

                                    for (int i = 0; i < mListTmp.size(); i++) {
                                        Consultant cons = mListTmp.get(i);
                                        List<GoodAt> mListGoodAt = cons.getGood_at();
                                        String goodAtLabels = "";
                                        // Builds a comma-separated label from the skill ids, using
                                        // the display name from MyApplication.mHashMapGoodAt when
                                        // the id is known and the raw id otherwise; for ids "5"
                                        // and "9" with only "5" mapped to "Math", the label is
                                        // "Math, 9". A consultant without a skill list gets "".
                                        for (int j = 0; mListGoodAt != null && j < mListGoodAt.size(); j++) {
                                            if (!TextUtils.isEmpty(goodAtLabels)) {
                                                goodAtLabels += ", ";
                                            }
                                            String id = mListGoodAt.get(j).getGood_id();
                                            if (MyApplication.mHashMapGoodAt.containsKey(id)) {
                                                goodAtLabels += MyApplication.mHashMapGoodAt.get(id);
                                            } else {
                                                goodAtLabels += id;
                                            }
                                        }
                                        cons.setGoodAtLabel(goodAtLabels);
                                        mListTmp.set(i, cons);
                                    }

                                    // Pages are appended to the shared list that the adapter holds
                                    // by reference, on the main thread as the list on screen needs,
                                    // so the next REFRESH_VIEW only needs notifyDataSetChanged. A
                                    // page is dropped when a pull-down or another load of it came
                                    // first, so the counter no longer names it.
                                    myHandler.post(() -> { if (page == startPage) { mListConsultant.addAll(mListTmp); page++; } });
                                }
                            }
                        } else if (jsonObject.has("error_msg")) {
                            // For any other flag, the server's error_msg, when present, becomes
                            // the toast text.
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A network or parse error shows its exception message as the toast.
                message = e.getMessage();
            }

            // Toasts are sent only for failures. The append was posted earlier on the same
            // handler, so it runs before the REFRESH_VIEW sent next.
            if (!success) {
                Message errorMsg = new Message();
                errorMsg.what = SHOW_TOAST_MESSAGE;
                errorMsg.obj = message;
                myHandler.sendMessage(errorMsg);
            }
            // refresh view
            myHandler.sendEmptyMessage(REFRESH_VIEW);
            // dismiss progress dialog
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * all of ui operations are in this handler
     */
    private Handler myHandler = new Handler() {
        // Runs on the thread that created the handler, which is the thread constructing the
        // activity, so every case below works with views on the main thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    try {
                        if (myAdapter == null) {
                            // The first refresh after start or after a pull-down attaches a new
                            // adapter over mListConsultant; later refreshes only notify the existing
                            // one.
                            myAdapter = new MyAdapter(mListConsultant);
                            mPullRefreshListView.setAdapter(myAdapter);
                        } else {
                            myAdapter.notifyDataSetChanged();
                        }
                        // onRefreshComplete stops the pull indicator after each load, whether or
                        // not rows were added.
                        mPullRefreshListView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any dialog still referenced is closed before a new one is made, so
                        // overlapping loads leave at most one dialog held in mProgressDialog.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(SearchConsultantListActivity.this, (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        // Dismisses only the current dialog; the reference is kept and is replaced
                        // on the next show.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        // The toast text is the obj that the worker attached to the message.
                        Utils.showToast(SearchConsultantListActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };
}
