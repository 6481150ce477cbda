/*
 * Edits the signed-in user's basic profile: identity, province and city, school, university and
 * major. onCreate binds the views, hides the university row and posts REFRESH_VIEW, which fills
 * the fields from MyApplication.user. Taps open picker screens with request codes 1 to 3, and
 * onActivityResult splits their pipe-separated results into shenFen, regionId and schoolId. The
 * complete button checks the input and starts EditUserInfoThread, which calls the server off the
 * main thread and reports back only through myHandler messages, so every view and dialog change
 * happens on the main thread.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.dream.ttxs.daxuewen.wheel.CountryPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.SchoolPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.UserTypePickerCustomActivity;

import org.json.JSONObject;

/**
 * Description：编辑个人基本信息
 */
public class PersonInfoEditNotConsultActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.textview_school)
	TextView tvSchool;
	@InjectView(R.id.textview_complete)
	TextView tvComplete;
	@InjectView(R.id.textview_province_city)
	TextView tvProvinceCity;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.textview_shenfen)
	TextView tvShenfen;
	@InjectView(R.id.edittext_university)
	EditText etUniversity;
	@InjectView(R.id.edittext_project)
	EditText etProject;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.linearlayout_university)
	LinearLayout llUniversity;
	/**
	 * Holds the identity code from the second segment of the picker result. It stays empty until
	 * picked, and the complete check then falls back to the stored user type.
	 */
	private String shenFen = "";
	/**
	 * Comes from the fifth segment of the province/city result; the school picker refuses to open
	 * while it is empty.
	 */
	private String regionId = "";
	/**
	 * Sent to the server as the school; it stays empty if the school picker was never used.
	 */
	private String schoolId = "";
	/**
	 * Copied from the edit text on the UI thread just before the edit thread starts, which then
	 * reads it.
	 */
	private String universityName = "";
	private String projectName = "";
	/**
	 * Created, shown and dismissed only inside myHandler.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes for myHandler; the background thread uses them to ask the main thread for UI
	 * work.
	 */
	private static final int EDIT_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int REFRESH_VIEW = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info_edit_not_consult_activity);
		ButterKnife.inject(this);
		initViews();
		initValues();
		// Posted instead of called directly, so it runs after onCreate returns and may show the
		// university row that initViews just hid.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	private void initViews() {
		tvBack.setOnClickListener(this);
		tvTitle.setText("基本信息");
		tvShenfen.setOnClickListener(this);
		tvProvinceCity.setOnClickListener(this);
		tvSchool.setOnClickListener(this);
		tvComplete.setOnClickListener(this);
		// 默认不显示学校名称
		llUniversity.setVisibility(View.GONE);
	}

	private void initValues() {
		
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_shenfen:
				Intent intent = new Intent();
				intent.setClass(this, UserTypePickerCustomActivity.class);
				// Request code 1 selects the identity branch in onActivityResult, as 2 and 3
				// select the region and school branches.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_province_city:
				intent = new Intent();
				intent.setClass(this, CountryPickerCustomActivity.class);
				intent.putExtra(CountryPickerCustomActivity.INTENT_KEY_IS_SHOW_AREA, false);
				startActivityForResult(intent, 2);
				break;
			case R.id.textview_school:
				// The school list is fetched per region, so the picker needs regionId; break
				// leaves without opening it.
				if (TextUtils.isEmpty(regionId)) {
					Utils.showToast(PersonInfoEditNotConsultActivity.this, "请先选择省市");
					break;
				}
				intent = new Intent();
				intent.setClass(this, SchoolPickerCustomActivity.class);
				intent.putExtra(SchoolPickerCustomActivity.INTENT_KEY_REGION_ID, regionId);
				startActivityForResult(intent, 3);
				break;
			case R.id.textview_complete:
				universityName = etUniversity.getText().toString();
				projectName = etProject.getText().toString();
				String tmp = TextUtils.isEmpty(shenFen) ? MyApplication.user.getUser_type() : shenFen;
				// Only user_type "1" may leave university and major blank. An empty or missing
				// type counts as not "1" and requires both. The check uses the identity picked on
				// this screen, else the type stored on MyApplication.user.
				if (TextUtils.isEmpty(tmp) || !"1".equalsIgnoreCase(tmp)) {
					// 若为高中生则可以不用填写学校
					if (TextUtils.isEmpty(universityName)) {
						Utils.showToast(this, "请输入学校名称");
						break;
					}
					if (TextUtils.isEmpty(projectName)) {
						Utils.showToast(this, "请输入专业");
						break;
					}
				}
				// The request runs off the main thread; its outcome comes back as handler
				// messages.
				new EditUserInfoThread().start();
				break;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled picker returns another result code and leaves every field unchanged.
			if (Activity.RESULT_OK == resultCode) {
				String content = "";
				switch (requestCode) {
				case 1:
					// 身份
					content = data.getStringExtra(UserTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***content=" + content);
					// Results look like "label|code"; for example, "A|B" shows "A" and sets
					// shenFen to "B".
					String[] details = content.split("\\|");
					tvShenfen.setText(details[0]);
					shenFen = details[1];
					// Decides on the displayed label, whereas REFRESH_VIEW decides on the stored
					// type code.
					if ("高中生".equalsIgnoreCase(details[0])) {
						llUniversity.setVisibility(View.GONE);
					} else {
						llUniversity.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					// 省市
					content = data.getStringExtra(UserTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***content=" + content);
					details = content.split("\\|");
					// For "P|C|x|y|R" the view shows "PC" and regionId becomes "R"; fewer than
					// five segments throws after the text is set.
					tvProvinceCity.setText(details[0] + details[1]);
					regionId = details[4];
					break;
				case 3:
					// 学校
					content = data.getStringExtra(UserTypePickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***content=" + content);
					details = content.split("\\|");
					tvSchool.setText(details[0]);
					schoolId = details[1];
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
	 * 编辑用户信息
	 */
	private class EditUserInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = PersonInfoEditNotConsultActivity.this.getString(R.string.progress_message_set_data);
			// The thread cannot touch the dialog itself, so it asks the handler to show it.
			myHandler.sendMessage(msg);
			// This default is overwritten by the success text, the server's error_msg or the
			// exception text.
			String message = PersonInfoEditNotConsultActivity.this
					.getString(R.string.error_code_message_unknown);
			try {
				// If the check itself throws, the code falls through and still tries the request.
				boolean hasNetwork = Utils.getNetWorkStatus(PersonInfoEditNotConsultActivity.this);
				if (!hasNetwork) {
					message = PersonInfoEditNotConsultActivity.this.getString(R.string.connection_error);
					Message errorMsg = new Message();
					errorMsg.what = SHOW_TOAST_MESSAGE;
					errorMsg.obj = message;
					myHandler.sendMessage(errorMsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isSuccess = false;
			try {
				// Sends the user id, schoolId and the two typed names.
				String result = WrapperInterFace.editBaseUserInfo(MyApplication.user.getId(), schoolId,
						universityName, projectName);
				// An empty reply or a missing app_return_flag leaves isSuccess false and the
				// unknown-error text.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
							message = "编辑成功！";
							// 更新MyApplication.user
							String user = jsonObject.optString("user");
							// The reply may carry the literal text "null"; the current user object
							// is then kept.
							if (!TextUtils.isEmpty(user) && !"null".equalsIgnoreCase(user)) {
								MyApplication.user = JSON.parseObject(user, User.class);
							}
							// Stores the whole raw reply, not just the user part, under
							// KEY_USER_INFO.
							preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO,
									result);
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Shows the exception text as the toast, or the unknown-error text when it has none.
				message = e.getMessage() != null ? e.getMessage()
						: PersonInfoEditNotConsultActivity.this.getString(R.string.error_code_message_unknown);
			}
			Message resultMsg = new Message();
			resultMsg.what = SHOW_TOAST_MESSAGE;
			resultMsg.obj = message;
			// The handler processes these in send order: toast, then finish on success, then
			// dismissing the dialog.
			myHandler.sendMessage(resultMsg);
			if (isSuccess) {
				myHandler.sendEmptyMessage(EDIT_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/**
	 * Created during field initialization on the main thread, so it handles messages there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EDIT_SUCCESS:
				try {
					// Reports RESULT_OK to the screen that started this one for a result.
					setResult(Activity.RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Drops any dialog still shown so that only one is visible.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(PersonInfoEditNotConsultActivity.this,
							(String) msg.obj);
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
					// msg.obj must be non-null here; a null would throw and be caught below.
					Utils.showToast(PersonInfoEditNotConsultActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW:
				try {
					// With no user loaded, the fields keep their state from initViews.
					if (MyApplication.user != null) {
						String tmp = MyApplication.user.getUser_type();
						// Type "1" hides the university row and any other value, including empty,
						// shows it, in line with the complete-button check.
						if (!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)) {
							llUniversity.setVisibility(View.GONE);
						} else {
							llUniversity.setVisibility(View.VISIBLE);
						}
						// The school text shows the stored high_school value.
						tmp = MyApplication.user.getHigh_school();
						// The text "null" counts as absent, so "null" becomes an empty field.
						if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
							tvSchool.setText(tmp);
						} else {
							tvSchool.setText("");
						}
						tmp = MyApplication.user.getSchool_name();
						if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
							etUniversity.setText(tmp);
						} else {
							etUniversity.setText("");
						}
						tmp = MyApplication.user.getMajor_name();
						if (!TextUtils.isEmpty(tmp) && !"null".equalsIgnoreCase(tmp)) {
							etProject.setText(tmp);
						} else {
							etProject.setText("");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
