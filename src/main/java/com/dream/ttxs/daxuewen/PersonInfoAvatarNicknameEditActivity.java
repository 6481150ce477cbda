/*
 * Lets the user change their avatar and nickname, and saves both to the server in one worker
 * thread. Clicks and activity results run on the main thread. A chosen photo is copied into the
 * inherited mTempFile and then cropped. UploadAvatarThread sends that file first and then the
 * nickname, and posts its progress and results as message codes to myHandler, which does all view,
 * dialog and finish work on the main thread. The thread writes the server's user JSON into
 * MyApplication.user and the saved preferences.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 头像、昵称编辑页
 */
public class PersonInfoAvatarNicknameEditActivity extends BaseChoosePictureActivity implements View.OnClickListener {

    /**
     * Message codes that worker threads post to myHandler, so that every view, dialog and finish
     * call happens on the main thread.
     */
    private static final int REFRESH_VIEW = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DISMISS_PROGRESS_DIALOG = 3;
    private static final int SHOW_TOAST_MESSAGE = 4;
    private static final int UPDATE_SUCCESS = 5;

    @InjectView(R.id.textview_back)
    TextView tvBack;
    @InjectView(R.id.edittext_nickname)
    EditText etNickname;
    @InjectView(R.id.textview_submit)
    TextView tvSubmit;
    @InjectView(R.id.textview_title)
    TextView tvTitle;
    @InjectView(R.id.imageview_avatar)
    ImageView ivAvatar;

    /**
     * Holds at most one progress dialog: SHOW_PROGRESS_DIALOG replaces it, and
     * DISMISS_PROGRESS_DIALOG and onDestroy close it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Read from the EditText on the main thread in onClick before the upload thread starts.
     * Thread.start makes this value visible to the worker.
     */
    private String nickName = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    try {
                        // If no user is cached, the nickname field and the avatar are left as they
                        // are.
                        if (MyApplication.user != null) {
                            String tmp = MyApplication.user.getNick_name();
                            // Both an empty value and the literal text "null" in any case count as
                            // blank, so a server value of "NULL" shows an empty field.
                            if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
                                tmp = "";
                            }
                            etNickname.setText(tmp);

                            String avatar = MyApplication.user.getPhoto();
                            // With no photo URL the default drawable is set directly. Otherwise
                            // ImageLoader loads the URL asynchronously, using the same drawable in
                            // its options.
                            if (TextUtils.isEmpty(avatar) || "null".equalsIgnoreCase(avatar)) {
                                ivAvatar.setImageResource(R.drawable.avatar);
                            } else {
                                ImageLoader.getInstance().displayImage(avatar, ivAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    try {
                        // Closes and drops any earlier dialog first, so a second SHOW leaves only
                        // one dialog on screen. msg.obj must be a String here, or the cast throws
                        // and is caught.
                        if (mProgressDialog != null) {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        mProgressDialog = Utils.getProgressDialog(PersonInfoAvatarNicknameEditActivity.this, (String) msg.obj);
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
                        Utils.showToast(PersonInfoAvatarNicknameEditActivity.this, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_SUCCESS:
                    try {
                        // RESULT_OK tells the calling screen that the profile was changed before
                        // this screen closes.
                        setResult(RESULT_OK);
                        finish();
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
        setContentView(R.layout.person_info_avatar_nickname_edit_activity);
        // inject must run before initViews and REFRESH_VIEW, because both use the bound view
        // fields.
        ButterKnife.inject(this);
        preferencesSettings = new SharedPreferencesSettings(this);
        initViews();
        // Posted rather than called, so the fields are filled after onCreate returns, when the
        // handler next runs on the main queue.
        myHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every message still queued, so none already posted touches the views
        // or the dialog after destroy.
        myHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void initViews() {
        tvTitle.setText("编辑资料");
        tvBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imageview_avatar: {
                    Intent intent = new Intent();
                    intent.setClass(this, ChangeIconActivity.class);
                    // The chosen action comes back in onActivityResult under REQUEST_CHANGE_ICON.
                    startActivityForResult(intent, REQUEST_CHANGE_ICON);
                }
                break;

                case R.id.textview_submit: {
                    // Only an empty string is refused; a nickname made only of spaces is not empty
                    // and is sent.
                    nickName = etNickname.getText().toString();
                    if (TextUtils.isEmpty(nickName)) {
                        Utils.showToast(this, "请输入昵称");
                        return;
                    }
                    new UploadAvatarThread().start();
                }
                break;

                case R.id.textview_back: {
                    finish();
                }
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
                    case REQUEST_CHANGE_ICON:
                        // The picker returns 1 for the gallery and 2 for the camera, and any other
                        // value does nothing. A null data intent throws here and is swallowed by
                        // the outer catch.
                        int returnresult = data.getExtras().getInt("changeicon");
                        // 1为去相册选择、2为相机拍照，其他不做操作。
                        if (returnresult == 1) {
                            doPickPhotoFromGallery();
                        } else if (returnresult == 2) {
                            doTakePhoto();
                        }
                        break;
                    case PHOTO_PICKED_WITH_DATA:
                        if (resultCode == RESULT_OK && data != null) {

                            try {
                                Uri mTempUri=data.getData();
                                if (mTempUri != null) {
                                    // Names the copy by the current time in milliseconds: at 12345
                                    // it becomes PHOTO_DIR/12345.jpg, so each pick gets a new
                                    // file. mTempFile is inherited and is read again by the crop
                                    // result and the upload thread.
                                    mTempFile = new File(PHOTO_DIR + "/" + System.currentTimeMillis() + ".jpg");
                                        File mParentFile = new File(mTempFile.getParent());
                                        if (!mParentFile.exists())
                                            mParentFile.mkdirs();
                                        if (mTempFile.exists()) mTempFile.delete();
                                        mTempFile.createNewFile();

                                        Uri mUri = Uri.fromFile(mTempFile);
                                        // Cropping starts only if copying the picked content into
                                        // the new file reports success.
                                        if (savaPhotoFromUriToUri(this,mTempUri, mUri, false)) {
                                            doCropPhoto(mUri);
                                        }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case CAMERA_WITH_DATA:
                        if (resultCode == RESULT_OK) {
                            try {
                                LogUtils.logDebug("*****camera with data-current photo file exit=" + mCurrentPhotoFile.exists());
                                // The camera path crops the inherited mCurrentPhotoFile instead of
                                // copying it first.
                                doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PHOTO_CROP_REQUEST:
                        if (resultCode == RESULT_OK) {
                            // Shows the image at mTempFile as the avatar preview. The upload
                            // thread later sends this same file.
                            mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
                            ivAvatar.setImageBitmap(mBitmap);
                        }
                        break;
                    case PHOTO_PICKED_WITH_CAMERA_DATA:
                        try {
                            mBitmap = BitmapFactory.decodeFile(mTempFile.toString());
                            ivAvatar.setImageBitmap(mBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // update avatar, then nickname
    private class UploadAvatarThread extends Thread {

        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            // The progress dialog is requested before any network work, so every exit below must
            // post DISMISS_PROGRESS_DIALOG.
            msg.what = SHOW_PROGRESS_DIALOG;
            msg.obj = getString(R.string.progress_message_set_data);
            myHandler.sendMessage(msg);

            boolean isSuccess = false;
            String message = getString(R.string.error_code_message_unknown);

            try {
                // If the network check itself throws, the upload goes on as if a network were
                // available.
                boolean hasNetwork = Utils.getNetWorkStatus(PersonInfoAvatarNicknameEditActivity.this);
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
                // With no photo file, the avatar step is skipped and counted as a success, so the
                // nickname is still sent.
                if (mTempFile != null && mTempFile.exists()) {
                    String result = Utils.uploadFile2("http://app.example/api_u/up_face?user_id=" + MyApplication.user.getId(), mTempFile.getAbsolutePath(), null);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // The step succeeds only when app_return_flag is exactly "success". Then
                        // the returned user replaces MyApplication.user, and the whole response is
                        // stored under KEY_USER_INFO. Otherwise error_msg, if present, becomes the
                        // toast text.
                        if (jsonObject.has("app_return_flag")) {
                            String status = jsonObject.getString("app_return_flag");
                            if ("success".equals(status)) {
                                isSuccess = true;
                                message = "编辑成功！";

                                String user = jsonObject.optString("user");
                                if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
                                    MyApplication.user = JSON.parseObject(user, User.class);
                                }
                                MyApplication.IMAGE_URL_VERIFY = jsonObject.optString("img_url");
                                preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, result);
                            } else if (jsonObject.has("error_msg"))
                                message = jsonObject.getString("error_msg");
                        }
                    }
                } else isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception's own message is shown when it has one, and the unknown-error text
                // when it does not.
                message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
            }

            if (isSuccess) {
                // The nickname is sent only after the avatar step succeeds. The flag is reset so
                // that it reflects the nickname call alone.
                isSuccess = false;
                try {
                    String result = WrapperInterFace.editUserNickName(MyApplication.user.getId(), nickName);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("app_return_flag")) {
                            String status = jsonObject.getString("app_return_flag");
                            if ("success".equals(status)) {
                                isSuccess = true;
                                message = "编辑成功！";

                                String user = jsonObject.optString("user");
                                if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
                                    MyApplication.user = JSON.parseObject(user, User.class);
                                }
                                preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, result);
                            } else if (jsonObject.has("error_msg"))
                                message = jsonObject.getString("error_msg");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
                }
            }
            // A toast is always posted. UPDATE_SUCCESS closes the screen with RESULT_OK only when
            // both steps succeeded, and the dialog is dismissed last.
            Message msg2 = new Message();
            msg2.what = SHOW_TOAST_MESSAGE;
            msg2.obj = message;
            myHandler.sendMessage(msg2);
            if (isSuccess) {
                myHandler.sendEmptyMessage(UPDATE_SUCCESS);
            }
            myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
    }

}
