/*
 * Lets the user pick an identity photo from the gallery or the camera, preview it, and upload it
 * for verification. The choice goes through ChangeIconActivity and the inherited picture helpers.
 * It ends in onActivityResult, which sets mTempFile and shows a preview; the Complete button then
 * starts UploadVerifyPhotoThread. That worker thread does the network work and reports back only
 * through messages to myHandler. The handler runs on the main thread and owns the progress dialog,
 * the toasts and closing the screen. A successful upload updates the shared MyApplication.user and
 * IMAGE_URL_VERIFY and saves the raw response in preferences.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class PersonInfoEditIdentityAuthenticationActivity extends BaseChoosePictureActivity  implements View.OnClickListener {
    @InjectView(R.id.textview_back)
    TextView tvBack;


    @InjectView(R.id.textview_title)
    TextView tvTitle;

    @InjectView(R.id.textview_refresh)
    TextView tvRefresh;

    @InjectView(R.id.textview_query_identity_authentication_state)
    TextView tvQueryIdentityAuthenticationState;

    @InjectView(R.id.linearlayout_upload)
    LinearLayout llUpload;

    @InjectView(R.id.textview_complete)
    TextView tvComplete;

    @InjectView(R.id.imageview_pic)
    ImageView ivPic;
    /**
     * At most one dialog is kept here; it is only created and dismissed inside myHandler, on the
     * main thread.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Message codes for myHandler; their values only need to differ from each other.
     */
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int UPLOAD_SUCCESS = 1;
    private static final int REFRESH_VIEW = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_edit_identity_authentication_activity);
        // Must follow setContentView, because the injector looks the views up in the layout just
        // set, and must precede initViews, which dereferences them.
        ButterKnife.inject(this);
        initViews();
        initValues();
        // Shows the previously uploaded verification image, if any, through the same handler case
        // used for refreshes.
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    private void initViews() {
        tvBack.setOnClickListener(this);
        tvTitle.setText("身份认证");
        tvQueryIdentityAuthenticationState.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
    }

    private void initValues() {

    }

    /**
     * Every branch is wrapped, so a failure here is only logged and the screen stays open.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.textview_complete:
                    // mTempFile is only set once a photo has been picked or taken on this screen;
                    // an image shown from IMAGE_URL_VERIFY does not count, so the user is asked to
                    // choose one.
                    if(mTempFile==null){
                        Utils.showToast(PersonInfoEditIdentityAuthenticationActivity.this,"请选择证件照片");
                    }else{
                        new UploadVerifyPhotoThread().start();
                    }
                    break;
                // Opens a chooser whose gallery-or-camera answer comes back in onActivityResult as
                // REQUEST_CHANGE_ICON.
                case R.id.imageview_pic:
                    Intent intent = new Intent();
                    intent.setClass(this, ChangeIconActivity.class);
                    startActivityForResult(intent, REQUEST_CHANGE_ICON);
                    break;
                case R.id.textview_back:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper.
     * This is why the upload thread can hand all UI work to it, and why its messages are handled
     * in the order they were sent.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Any dialog still open is dismissed and dropped first, so showing a new
                        // one never leaves the old one on screen.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // msg.obj must carry the dialog text as a String.
                        mProgressDialog = Utils.getProgressDialog(
                                PersonInfoEditIdentityAuthenticationActivity.this,
                                (String) msg.obj);
                        mProgressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    try {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Returns RESULT_OK to the caller and closes the screen; the DISMISS message the
                // thread queues right after this one still closes the dialog if it is showing.
                case UPLOAD_SUCCESS:
                    try {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_TOAST_MESSAGE:
                    try {
                        // A null msg.obj throws here, and that exception is only logged.
                        Utils.showToast(
                                PersonInfoEditIdentityAuthenticationActivity.this,
                                msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_VIEW:
                    try {
                        LogUtils.logDebug("***image url verify="+MyApplication.IMAGE_URL_VERIFY);
                        // An empty URL leaves the current image untouched; otherwise the image
                        // loader fetches the URL into ivPic asynchronously, using options built
                        // from R.drawable.translate.
                        if(!TextUtils.isEmpty(MyApplication.IMAGE_URL_VERIFY)){
                            ImageLoader.getInstance().displayImage(
                                    MyApplication.IMAGE_URL_VERIFY,
                                    ivPic,
                                    ImageLoadOptions
                                            .getOptions(R.drawable.translate),
                                    ImageLoadListenerUtils.getImageLoadingListener());

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Nothing happens unless resultCode is RESULT_OK, so a cancelled picker leaves mTempFile and
     * the preview as they were. Exceptions, such as a null data on REQUEST_CHANGE_ICON, are caught
     * by the outer handler and logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (RESULT_OK == resultCode) {
                switch (requestCode) {
                    case REQUEST_CHANGE_ICON:
                        // 1 means gallery and 2 means camera; any other value does nothing.
                        int returnresult = data.getExtras().getInt("changeicon");// 获取返回值
                        if (returnresult == 1) {
                            doPickPhotoFromGallery();// 从相册中选取
                        } else if (returnresult == 2) {
                            doTakePhoto();// 用户点击了从照相机获取
                        }
                        break;
                    case PHOTO_PICKED_WITH_DATA:// 从相册选取返回
                        if (resultCode == Activity.RESULT_OK && data!=null){// 如果返回数据
                            try {
                                Uri mTempUri = data.getData();// 得到新图片的uri
                                if (mTempUri != null){
                                    // Each pick gets its own file under PHOTO_DIR, named by the
                                    // current time in milliseconds. The parent directory is
                                    // created and any file with the same name is replaced before
                                    // the picked content is copied in.
                                    mTempFile = new File(PHOTO_DIR + "/"
                                            + System.currentTimeMillis() + ".jpg");
                                    File mParentFile = new File(mTempFile.getParent());
                                    if(!mParentFile.exists()){
                                        mParentFile.mkdirs();
                                    }
                                    if (mTempFile.exists()){
                                        mTempFile.delete();
                                    }
                                    mTempFile.createNewFile();// 强制创建
                                    savaPhotoFromUriToFile(this, mTempUri,
                                            mTempFile.getAbsolutePath());// 将新图保存到新建的文件
                                    // The preview is built by Utils from the copied file with a
                                    // 240 by 240 size request; the upload later sends the whole
                                    // file, not this bitmap.
                                    ivPic.setImageBitmap(Utils.decodeSampledBitmapFromFile(
                                            mTempFile.getAbsolutePath(), 240, 240, this,R.drawable.translate));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PHOTO_PICKED_WITH_CAMERA_DATA:
                        try {
                            // Decodes mTempFile at full size, so mTempFile must already point at
                            // the photo.
                            mBitmap = BitmapFactory.decodeFile(mTempFile.toString());// 得到新图
                            ivPic.setImageBitmap(mBitmap);// 显示新图
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case CAMERA_WITH_DATA: // 照相机返回
                        if (resultCode == Activity.RESULT_OK){// 如果返回数据
                            try {
                                LogUtils.logDebug("*****camera with data-current photo file exit="+mCurrentPhotoFile.exists());
                                // Pointing mTempFile at the camera's file is what lets Complete
                                // upload this photo.
                                mTempFile=new File(mCurrentPhotoFile.getAbsolutePath());
                                ivPic.setImageBitmap(Utils.decodeSampledBitmapFromFile(
                                        mTempFile.getAbsolutePath(), 240, 240, this,R.drawable.translate));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PHOTO_CROP_REQUEST:
                        if (resultCode == Activity.RESULT_OK && data != null){// 如果返回数据
                            // Reloads the preview from whatever mTempFile now holds.
                            mBitmap = BitmapFactory.decodeFile(mTempFile.toString());// 得到新图
                            ivPic.setImageBitmap(mBitmap);// 显示新图
                        }
                        break;
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs off the main thread and never touches views itself. It sends its messages in a fixed
     * order: first show progress, then either a connection toast or the upload outcome, and last a
     * dismiss.
     */
    private class UploadVerifyPhotoThread extends Thread {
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
                // If the network check itself throws, the error is logged and the upload is still
                // tried.
                boolean hasNetwork = Utils.getNetWorkStatus(PersonInfoEditIdentityAuthenticationActivity.this);
                if (!hasNetwork) {
                    message = getString(R.string.connection_error);
                    msg = new Message();
                    msg.what = SHOW_TOAST_MESSAGE;
                    msg.obj = message;
                    myHandler.sendMessage(msg);
                    // Both messages are sent before returning, so this early exit still shows the
                    // toast and closes the dialog.
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                // If the file no longer exists, no request is made and the default unknown-error
                // message is toasted.
                if (mTempFile.exists()){
                    // The user id is read from the shared MyApplication.user; if that is null the
                    // call throws, and the exception's message becomes the toast text.
                    String result = Utils.uploadFile2("http://app.example/api_u/edit_verify?user_id="
                            + MyApplication.user.getId(), mTempFile.getAbsolutePath(), null);
                    // An empty response, a missing app_return_flag, or a non-success flag without
                    // error_msg all leave the unknown-error message in place.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("app_return_flag")) {
                            String status = jsonObject.getString("app_return_flag");
                            if ("success".equals(status)) {
                                isSuccess = true;
                                message = "编辑成功！";
                                String user = jsonObject.optString("user");
                                // The literal text "null" is treated like an absent user, so the
                                // current MyApplication.user is kept.
                                if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
                                    MyApplication.user = JSON.parseObject(user, User.class);
                                }
                                // optString returns an empty string when img_url is absent; in
                                // that case later REFRESH_VIEW messages skip loading the image.
                                MyApplication.IMAGE_URL_VERIFY = jsonObject.optString("img_url");
                                // The whole response body, not just the user object, is stored
                                // under KEY_USER_INFO.
                                preferencesSettings
                                        .setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO,
                                                result);
                            } else if (jsonObject.has("error_msg")) {
                                message = jsonObject.getString("error_msg");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The exception's message, which may be null, replaces any message set earlier.
                message = e.getMessage();
            }

            // On success the screen closes with RESULT_OK instead of showing a toast.
            if (isSuccess) {
                myHandler.sendEmptyMessage(UPLOAD_SUCCESS);
            } else {
                msg = new Message();
                msg.what = SHOW_TOAST_MESSAGE;
                msg.obj = message;
                myHandler.sendMessage(msg);
            }
            // Sent after either outcome message, so the handler processes it last and the dialog
            // closes on both paths.
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

}
