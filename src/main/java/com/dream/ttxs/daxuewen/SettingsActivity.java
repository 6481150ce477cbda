/*
 * Runs a settings screen whose actions are going back, checking for an update, clearing an image
 * cache, opening feedback or points rules, and logging out. The last known server version,
 * download URL and update notes are kept in preferences and read at creation, so the new-version
 * marker and the update dialog can appear without a network call. The update check and cache
 * clearing run on their own threads and only post messages to myHandler. On the main thread,
 * myHandler shows or dismisses the progress dialog, shows toasts and picks which update dialog to
 * open. Accepting an update hands the stored URL to the system DownloadManager and saves the
 * returned download id.
 */
package com.dream.ttxs.daxuewen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements OnClickListener{

	private Dialog dialogIsNewest;
	private Dialog dialogHadUpdate;
	/**
	 * Message codes that the worker threads post to myHandler; each one selects a branch in
	 * handleMessage.
	 */
	private static final int CHECK_UPDATE_SUCCESS = 0x001;
	private static final int SHOW_PROGRESS_DIALOG = 0x002;
	private static final int DISMISS_PROGRESS_DIALOG = 0x003;
	private static final int SHOW_TOAST_MESSAGE = 0x004;
	private ProgressDialog mProgressDialog;
	/**
	 * CheckUpdateThread overwrites these on its worker thread, and they are read on the main
	 * thread when CHECK_UPDATE_SUCCESS arrives or when the update row is tapped. The defaults are
	 * 1 and empty strings.
	 */
	private int versionNum = 1;
	private String apkUrl = "";
	private String updateContent = "";
	@InjectView(R.id.textview_feedback)
	TextView tvFeedback;
	@InjectView(R.id.textview_clear_memory)
	TextView tvClearMemory;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.textview_logout)
	TextView tvLogout;
	@InjectView(R.id.textview_integral_rules)
	TextView tvIntegralRules;
	@InjectView(R.id.imageview_software_had_new)
	ImageView ivSoftwareHadNew;
	@InjectView(R.id.linearlayout_check_update)
	LinearLayout llCheckUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// Must run after setContentView so the views exist, and before initViews, which
		// dereferences the injected fields.
		ButterKnife.inject(this);
		initViews();
		versionNum = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_VERSION_NUM, 1);
		apkUrl = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_DOWNLOAD_URL, "");
		updateContent = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_UPDATE_CONTENT, "");
		// Compares the cached server version with the installed one. For example, stored 12
		// against installed 11 shows the marker, while an equal or lower value hides it but keeps
		// its space in the layout.
		if(versionNum > Utils.getAPKVersionCode(this)){
			ivSoftwareHadNew.setVisibility(View.VISIBLE);
		}else{
			ivSoftwareHadNew.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initViews(){
		tvTitle.setText("设置");
		tvBack.setOnClickListener(this);
		tvClearMemory.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		llCheckUpdate.setOnClickListener(this);
		tvIntegralRules.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Routes each registered view by its id. Any exception thrown in a branch is caught and
	 * printed, so a failing action does not end the activity.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				this.finish();
				break;
			case R.id.linearlayout_check_update:
				// When the cached server version is already newer, the update dialog opens
				// straight from the cached notes with no request. Otherwise a fresh check starts
				// in the background.
				if(versionNum > Utils.getAPKVersionCode(this)){
					showDialogHadUpdate(updateContent);
				}else{
					new CheckUpdateThread().start();
				}
				break;
			case R.id.textview_clear_memory:
				new ClearMemoryThread().start();
				break;
			case R.id.textview_feedback:
				Intent feedbackIntent = new Intent();
				feedbackIntent.setClass(this, FeedbackActivity.class);
				this.startActivity(feedbackIntent);
				break;
			case R.id.textview_logout:
				// Blanks the account, password and QQ openid keys and sets the account type to "1"
				// before clearAll wipes the whole preference store. The in-memory user and
				// counters on MyApplication are then reset.
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT, "");
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_PASSWORD, "");
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_QQ_OPENID, "");
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_ACCOUNT_TYPE, "1");
				preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, "");
				preferencesSettings.clearAll();
				MyApplication.user = new User();
				MyApplication.questionNum = 0;
				MyApplication.unAnswerNum = 0;
				MyApplication.commentNum = 0;
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
				// Sent after LoginActivity has been started; activities registered for this
				// BaseActivity action receive it.
				sendBroadcast(new Intent(BaseActivity.BROADCAST_ACTION_FINISH));
				break;
			case R.id.textview_integral_rules:
				Intent it = new Intent();
				it.setClass(this, IntegralRulesActivity.class);
				startActivity(it);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// 捕捉异常...
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs on the thread that created the activity, so all dialog and view changes requested by
	 * the worker threads happen here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHECK_UPDATE_SUCCESS:
				try{
					// Re-evaluates using the values CheckUpdateThread just stored. A newer server
					// version opens the update dialog; otherwise the up-to-date dialog is shown.
					if(versionNum > Utils.getAPKVersionCode(SettingsActivity.this)){
						showDialogHadUpdate(updateContent);
						ivSoftwareHadNew.setVisibility(View.VISIBLE);
					}else{
						showDialogIsNewsest();
						ivSoftwareHadNew.setVisibility(View.INVISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// A previous progress dialog is dismissed and dropped before a new one is
					// built, so only one is held at a time. msg.obj must be the String message
					// text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils
							.getProgressDialog(SettingsActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj carries either a success text or the error text chosen by the worker
					// thread.
					Utils.showToast(SettingsActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	
	// APK是最新的
	private void showDialogIsNewsest() {
		try {
			// Builds a new non-cancelable dialog on each call, which only its close icon
			// dismisses. The width is applied after show() as 80% of the display width; for
			// example, a 1080 px display gives 864 px.
			dialogIsNewest = new Dialog(this, R.style.DialogTranslate);
			LayoutInflater inflater = LayoutInflater.from(this);
			View vealertDialog = inflater.inflate(R.layout.dialog_software_is_newest, null);
			Display display = getWindowManager().getDefaultDisplay();
			dialogIsNewest.setContentView(vealertDialog);
			ImageView ivClose = (ImageView)vealertDialog.findViewById(R.id.imageview_close);

			ivClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dialogIsNewest.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialogIsNewest.setCancelable(false);
			dialogIsNewest.show();
			android.view.ViewGroup.LayoutParams layParams = dialogIsNewest
					.getWindow().getAttributes();
			layParams.width = (int) (display.getWidth() * 0.8);
			dialogIsNewest.getWindow().setAttributes(
					(android.view.WindowManager.LayoutParams) layParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// APK有新版本
	private void showDialogHadUpdate(String message) {
		try {
			// Built the same way as the up-to-date dialog, with the given notes shown. The close
			// icon and cancel only dismiss the dialog, while confirm starts the download first and
			// then dismisses it.
			dialogHadUpdate = new Dialog(this, R.style.DialogTranslate);
			LayoutInflater inflater = LayoutInflater.from(this);
			View vealertDialog = inflater.inflate(R.layout.dialog_software_had_update, null);
			Display display = getWindowManager().getDefaultDisplay();
			dialogHadUpdate.setContentView(vealertDialog);
			ImageView ivClose = (ImageView)vealertDialog.findViewById(R.id.imageview_close);
			TextView tvUpdateContent = (TextView)vealertDialog.findViewById(R.id.textview_update_content);
			TextView tvCancleUpdate = (TextView)vealertDialog.findViewById(R.id.textview_cancle_update);
			TextView tvOkUpdate = (TextView)vealertDialog.findViewById(R.id.textview_ok_update);
			tvUpdateContent.setText(message);
			ivClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dialogHadUpdate.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tvCancleUpdate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dialogHadUpdate.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tvOkUpdate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Reads apkUrl at tap time, so it holds either the value from preferences
						// or the one from the latest successful check.
						download(apkUrl);
						dialogHadUpdate.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialogHadUpdate.setCancelable(false);
			dialogHadUpdate.show();
			android.view.ViewGroup.LayoutParams layParams = dialogHadUpdate
					.getWindow().getAttributes();
			layParams.width = (int) (display.getWidth() * 0.8);
			dialogHadUpdate.getWindow().setAttributes(
					(android.view.WindowManager.LayoutParams) layParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes depth-first: every child goes before its directory. The first child that fails to
	 * delete stops the walk and returns false, leaving the remaining entries in place. A plain
	 * file is simply deleted.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	@SuppressLint("NewApi")
	private void download(String url){
        try {
        	DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        	
        	// Only spaces are percent-encoded before parsing; every other character is passed
        	// through as given.
        	Request request = new Request(Uri.parse(url.replaceAll(" ", "%20")));

        	// Takes the text after the last slash as the name; for example, ".../files/app-2.apk"
        	// gives "app-2.apk". That name is used both as the notification title and as the file
        	// name in a subfolder of the public Downloads directory.
        	String name = url.substring(url.lastIndexOf("/")+1);
        	request.setTitle(name);
        	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Daxuewen/" + name);
        	LogUtils.logDebug("****name="+name);
        	// Picks the MIME type from the lower-cased ending of the URL. An ending outside the
        	// listed groups gets the package-archive type, the same as ".apk".
        	if(url.toLowerCase().endsWith(".apk")){
        		request.setMimeType("application/vnd.android.package-archive");
        	}else if(url.toLowerCase().endsWith(".png") ||
        			url.toLowerCase().endsWith(".jpg") ||
        			url.toLowerCase().endsWith(".jpeg") ||
        			url.toLowerCase().endsWith(".bmp")){
            	request.setMimeType("image/*");
        	}else if(url.toLowerCase().endsWith(".3gp") ||
        			url.toLowerCase().endsWith(".mp4") ||
        			url.toLowerCase().endsWith(".avi") ||
        			url.toLowerCase().endsWith(".asf")){
            	request.setMimeType("video/*");
        	}else if(url.toLowerCase().endsWith(".aif") ||
        			url.toLowerCase().endsWith(".mp3") ||
        			url.toLowerCase().endsWith(".wmv") ||
        			url.toLowerCase().endsWith(".wma")){
            	request.setMimeType("audio/*");
        	}else{
        		request.setMimeType("application/vnd.android.package-archive");
        	}
        	// The notification is visible while the download runs and after it completes. The id
        	// returned by enqueue is saved under KEY_APK_DOWNLOAD_ID.
        	request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        	long id = downloadManager.enqueue(request);
        	preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_APK_DOWNLOAD_ID, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 在工作线程中获取要检查的版本信息...
	private class CheckUpdateThread extends Thread{
		/**
		 * Shows a progress dialog first and always ends by posting DISMISS_PROGRESS_DIALOG,
		 * including on the early no-network return.
		 */
		@Override
		public void run() {
			super.run();
			android.os.Message msg = new android.os.Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			String errorText = getString(R.string.error_code_message_unknown);
			try {
				// If the network check itself throws, the exception is only printed and the
				// request still goes ahead.
				boolean hasNetwork = Utils.getNetWorkStatus(SettingsActivity.this);
				if(!hasNetwork){
					errorText = getString(R.string.connection_error);
					android.os.Message message = new android.os.Message();
					message.what = SHOW_TOAST_MESSAGE;
					message.obj = errorText;
					myHandler.sendMessage(message);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				// Sends the installed version code as a string. Success requires a non-empty JSON
				// body that contains app_return_flag; any other reply leaves isSuccess false and
				// shows the unknown-error text as a toast.
				String result = WrapperInterFace.checkUpdate(Utils.getAPKVersionCode(SettingsActivity.this) + "");
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("app_return_flag")){
						isSuccess = true;
						String status = jsonObject
								.getString("app_return_flag");
						// A "success" flag replaces and saves the version, URL and notes. Any
						// other flag updates and saves only the version number and keeps the old
						// URL and notes. A missing version_num reads as 0 through optInt.
						if ("success".equals(status)) {
							versionNum = jsonObject.optInt("version_num");
							apkUrl = jsonObject.optString("down_url");
							updateContent = jsonObject.optString("update_info");
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_VERSION_NUM, versionNum);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_DOWNLOAD_URL, apkUrl);
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_UPDATE_CONTENT, updateContent);
						}else{
							versionNum = jsonObject.optInt("version_num");
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_SERVER_APK_VERSION_NUM, versionNum);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
				// A thrown exception, including a JSON parse error, clears success and uses its
				// message as the toast text when the exception has one.
				errorText = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}
			if (isSuccess) {
				myHandler.sendEmptyMessage(CHECK_UPDATE_SUCCESS);
			} else {
				android.os.Message message = new android.os.Message();
				message.what = SHOW_TOAST_MESSAGE;
				message.obj = errorText;
				myHandler.sendMessage(message);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	// 清空内存
	private class ClearMemoryThread extends Thread{
		/**
		 * Deletes the image cache folder from StorageUtils on this thread and reports through a
		 * toast. The toast text depends only on whether an exception was thrown, not on the
		 * boolean that deleteDir returns.
		 */
		@Override
		public void run() {
			super.run();
			android.os.Message msg = new android.os.Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "清除中...";
			myHandler.sendMessage(msg);
			String errorText = getString(R.string.error_code_message_unknown);
			try {
				File cacheImagePath = StorageUtils.getOwnCacheDirectory(SettingsActivity.this, "Daxuewen/Cache");
				deleteDir(cacheImagePath);
				errorText = "清除成功!";
			} catch (Exception e) {
				e.printStackTrace();
				errorText = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}
			android.os.Message message = new android.os.Message();
			message.what = SHOW_TOAST_MESSAGE;
			message.obj = errorText;
			myHandler.sendMessage(message);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
