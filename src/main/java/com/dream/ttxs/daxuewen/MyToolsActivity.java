/*
 * Shows a grid of tools fetched from the server and opens the tapped tool's page in
 * MyBrowserAcitivty. onCreate binds the views and then starts GetToolsThread. That thread checks
 * the network, requests the tool list and appends the parsed App entries to mListApp. It reports
 * progress, errors and completion to myHandler as messages. The handler runs on the main thread:
 * it shows or dismisses the progress dialog, shows toasts, and on the first refresh builds
 * MyAdapter over the same mListApp list, so later refreshes only need notifyDataSetChanged.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.App;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.view.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyToolsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created anew for each SHOW_PROGRESS_DIALOG, and dismissed by DISMISS_PROGRESS_DIALOG or by
     * onDestroy.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Filled by GetToolsThread before it sends REFRESH_VIEW, and read by MyAdapter, which holds
     * this same list object rather than a copy.
     */
    private List<App> mListApp = new ArrayList<App>();
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.gridview)
    ExpandGridView gridView;

    private MyAdapter myAdapter;
    /**
     * 更新界面
     */
    private static final int REFRESH_VIEW = 0x0001;
    /**
     * 显示进度条
     */
    private static final int SHOW_PROGRESS_DIALOG = 0x0002;
    /**
     * 取消进度条
     */
    private static final int DISMISS_PROGRESS_DIALOG = 0x0003;
    /**
     * 显示toast信息
     */
    private static final int SHOW_TOAST_MESSAGE = 0x0004;


    /**
     * Created on the main thread, so handleMessage runs there. This is the only place that touches
     * views or the dialog; GetToolsThread must never update them directly.
     */
    private Handler myHandler = new Handler() {
        // Each case wraps its work in try/catch, so a failing message only logs a stack trace and
        // does not stop later messages.
        public void handleMessage(Message message) {
            switch (message.what) {
                case REFRESH_VIEW:

                    try {
                        // The adapter is created on the first REFRESH_VIEW; until then the grid
                        // has no adapter and shows nothing.
                        if (myAdapter == null) {
                            myAdapter = new MyAdapter(mListApp);
                            gridView.setAdapter(myAdapter);
                        } else {
                            myAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case SHOW_PROGRESS_DIALOG:

                    try {
                        // Any dialog still on screen is dismissed and dropped first, so repeated
                        // SHOW_PROGRESS_DIALOG messages leave just one dialog; message.obj must be
                        // the String text to show.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(MyToolsActivity.this, (String) message.obj);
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
                        // message.obj is shown through toString, so any object works, but a null
                        // obj throws and the error is only logged.
                        Utils.showToast(MyToolsActivity.this, message.obj.toString());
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
        setContentView(R.layout.my_tools_activity);
        // Injection must come before initViews, which uses tvTitle and tvBack, and before the
        // loading thread can trigger a refresh that uses gridView.
        ButterKnife.inject(this);
        initViews();

        (new GetToolsThread()).start();
    }

    private void initViews() {
        tvTitle.setText("高考工具箱");
        tvBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued for the handler so they do not run against a destroyed
        // activity. The dialog is dismissed here because a queued DISMISS_PROGRESS_DIALOG may have
        // been dropped.
        myHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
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
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the switch, and it has no case for any request code, so
        // every result is ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

    /**
     * Touches no views itself and reaches the UI only through messages to myHandler, which keep
     * their send order.
     */
    private class GetToolsThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The dialog is requested before the network check so it shows for the whole load;
            // both exit paths below send DISMISS_PROGRESS_DIALOG afterwards.
            Message msg = new Message();
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = MyToolsActivity.this.getString(R.string.progress_message_get_data);
            myHandler.sendMessage(msg);

            // Starts as the unknown-error text and is replaced by the connection error, the
            // server's error_msg or the exception message, whichever applies; it is shown only
            // when loading fails.
            String message = getString(R.string.error_code_message_unknown);
            try {
                boolean hasNetwork = Utils.getNetWorkStatus(MyToolsActivity.this);
                // Without a network the thread toasts the connection error, dismisses the dialog
                // and returns before any request. If the status check itself throws, the error is
                // logged and the request is still tried.
                if (!hasNetwork) {
                    message = getString(R.string.connection_error);

                    Message msg1 = new Message();
                    msg1.what = SHOW_TOAST_MESSAGE;
                    msg1.obj = message;
                    myHandler.sendMessage(msg1);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean isSuccess = false;

            try {
                String result = WrapperInterFace.getMyTools("0");
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // An empty result, or a reply without app_return_flag, leaves isSuccess false
                    // and ends in the unknown-error toast. For example, a flag of success with a
                    // tool array appends the parsed tools, while any other flag with error_msg x
                    // toasts x.
                    if (jsonObject.has("app_return_flag")) {
                        String status = jsonObject.optString("app_return_flag");
                        if ("success".equals(status)) {
                            isSuccess = true;

                            String tools = jsonObject.optString("tool");

                            // An empty tool value or the literal string null still counts as
                            // success, so the grid refreshes with no new entries.
                            if (!TextUtils.isEmpty(tools) && !"null".equalsIgnoreCase(tools)) {
                                List<App> mListTmp = JSON.parseArray(tools, App.class);
                                if (mListTmp != null && mListTmp.size() > 0) {
                                    // Entries are appended, never replaced; a null or empty parse
                                    // result adds nothing.
                                    mListApp.addAll(mListTmp);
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
                // A failed parse after a "success" flag is a failure too; a null getMessage falls
                // back to the unknown-error text.
                isSuccess = false;
                message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
            }

            // Exactly one of refresh or toast is sent, and the dismiss is queued after it, so the
            // dialog closes only after the grid update or message.
            if (isSuccess) {
                myHandler.sendEmptyMessage(REFRESH_VIEW);
            } else {
                Message msg1 = new Message();
                msg1.what = SHOW_TOAST_MESSAGE;
                msg1.obj = message;
                myHandler.sendMessage(msg1);
            }

            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Renders mListApp entries as grid cells. It shares the activity's list, so its count follows
     * whatever GetToolsThread appended.
     */
    private class MyAdapter extends BaseAdapter {
        private List<App> mListApp;

        public MyAdapter(List<App> mListApp) {
            this.mListApp = mListApp;
        }

        @Override
        public int getCount() {
            return mListApp == null ? 0 : mListApp.size();
        }

        /**
         * Returns the position itself rather than the App; getView and the click handler read item
         * data straight from mListApp.
         */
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

            final int mPosition = position;

            HolderView holderView;
            View view = convertView;
            // A recycled convertView is reused; otherwise a new cell is inflated without a parent.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)MyToolsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_my_apps, null);
            }

            // The holder is not stored on the view, so both lookups repeat on every call, whether
            // the view is recycled or new.
            holderView = new HolderView();
            holderView.mTextViewName = (TextView)view.findViewById(R.id.textview_item_name);
            holderView.mImageViewIcon = (ImageView)view.findViewById(R.id.imageview_item_icon);

            try {
                App app = mListApp.get(mPosition);

                holderView.mTextViewName.setText(app.getTitle());

                String avatar = app.getImg();

                // A missing URL or the literal string null falls back to the launcher icon.
                // Setting it explicitly also replaces any image a recycled cell still shows from
                // an earlier position.
                if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
                    ImageLoader.getInstance().displayImage(avatar, holderView.mImageViewIcon,
                            ImageLoadOptions.getOptions(R.drawable.ic_launcher),
                            ImageLoadListenerUtils.getImageLoadingListener());
                } else {
                    holderView.mImageViewIcon.setImageResource(R.drawable.ic_launcher);
                }

                // A new listener is set on every bind, replacing the one a recycled cell had. At
                // click time it reads the title and URL from the list for the captured position.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setClass(MyToolsActivity.this, MyBrowserAcitivty.class);
                            intent.putExtra(MyBrowserAcitivty.INTENT_KEY_TITLE, mListApp.get(mPosition).getTitle());
                            intent.putExtra(MyBrowserAcitivty.INTENT_KEY_URL, mListApp.get(mPosition).getUrl());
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

    private class HolderView {
        private TextView mTextViewName;
        private ImageView mImageViewIcon;
    }

}
