/*
 * Shows the signed-in user's profile page: nickname, avatar, score, coin, gift count, consultant
 * status, user type, school and major, all read from the shared MyApplication.user. Three worker
 * threads do the network calls: one loads user info when the page opens, one signs in for the day,
 * and one applies to be a consultant. None of them touches views. Each posts integer-coded
 * messages to myHandler, which runs on the main thread and does all view and dialog work, in the
 * order the messages are sent. Returning from the edit screens with RESULT_OK redraws the page
 * from the user object.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class PersonCenterActivity extends BaseShareActivity implements
		View.OnClickListener {
	
	/**
	 * Values for Message.what. Each worker thread sends one or more of them, and handleMessage
	 * picks its branch by this code.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int SIGN_SUCCESS = 5;
	private static final int APPLY_CONSULTANT_SUCCESS = 6;

	
	@InjectView(R.id.textview_back)
	TextView tvBack;
	
	@InjectView(R.id.textview_next)
	TextView tvNext;
	
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	
	@InjectView(R.id.textview_coin)
	TextView tvCoin;
	
	@InjectView(R.id.textview_score)
	TextView tvScore;
	
	@InjectView(R.id.textview_consultant_type)
	TextView tvConsultantType;
	
	@InjectView(R.id.imageview_avatar)
	ImageView ivAvatar;
	
	@InjectView(R.id.textview_nickname)
	TextView tvNickname;
	
	@InjectView(R.id.textview_gift)
	TextView tvGift;
	
	@InjectView(R.id.view_gift)
	View vGift;
	
	@InjectView(R.id.textview_project)
	TextView tvProject;
	
	@InjectView(R.id.textview_shenfen)
	TextView tvShenfen;
	
	@InjectView(R.id.textview_school)
	TextView tvSchool;
	
	@InjectView(R.id.textview_today_signin)
	TextView tvTodaySignin;
	
	@InjectView(R.id.textview_edit_my_info)
	TextView tvEditMyInfo;
	
	@InjectView(R.id.textview_apply_consultant)
	TextView tvApplyConsultant;
	
	  /**
	   * Only the handler's main-thread branches create, show or dismiss this dialog; the worker
	   * threads reach it through messages.
	   */
	  private ProgressDialog mProgressDialog;
	  
	  /**
	   * GetUserInfoThread uses this to store the raw user-info response after a successful load.
	   */
	  private SharedPreferencesSettings preferencesSettings;
	
	/**
	 * Built by a field initializer during activity construction on the main thread, so the no-arg
	 * Handler binds to the main looper and every branch here may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The whole branch is skipped when there is no user object, and the views keep
					// their layout defaults.
					if (MyApplication.user!=null) {
						String tmp = MyApplication.user.getNick_name();
						// An empty nickname or the literal text "null" falls back to the login
						// name; for example, nick_name "null" with user_name "abc" shows "abc".
						if(TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)){
							tmp = MyApplication.user.getUser_name();
						}
						tvNickname.setText(tmp);
						tmp = MyApplication.user.getScore();
						// Each counter puts its label on one line and the value on the next, e.g.
						// score "12" renders as the score label, a newline, then 12.
						tvScore.setText("积分\n"+tmp);
						
						tmp = MyApplication.user.getCoin();
						tvCoin.setText("上大学币\n"+tmp);
						
						tmp = MyApplication.user.getFlower();
						tvGift.setText("礼品\n"+tmp);
						
						tmp = MyApplication.user.getIs_consult();
						// is_consult "1" marks a consultant: the consultant name is shown and the
						// gift counter and its view become visible. Any other value, including
						// null, hides both.
						if(!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)){
							tvConsultantType.setText(MyApplication.user.getConsult_name());
							tvGift.setVisibility(View.VISIBLE);
							vGift.setVisibility(View.VISIBLE);
						}else{
							tvConsultantType.setText("暂不是咨询师");
							tvGift.setVisibility(View.GONE);
							vGift.setVisibility(View.GONE);
						}
						
						tmp = MyApplication.user.getUser_type();
						tvShenfen.setText(Utils.getUserTypeById(tmp));
						
						tmp = MyApplication.user.getSchool_name();
						tvSchool.setText(tmp);
						
						tmp = MyApplication.user.getMajor_name();
						tvProject.setText(tmp);
						
						tmp = MyApplication.user.getCan_apply_consult();
						// The apply button is shown only when can_apply_consult is "1";
						// APPLY_CONSULTANT_SUCCESS hides it again after a successful request.
						if(!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)){
							tvApplyConsultant.setVisibility(View.VISIBLE);
						}else{
							tvApplyConsultant.setVisibility(View.GONE);
						}
						
						//设置用户头像
						String avatar = MyApplication.user.getPhoto();
				 		// A missing photo or the text "null" falls back to the bundled avatar
				 		// drawable; otherwise the loader shows that same drawable as its option
				 		// while the remote image loads.
				 		if(!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)){
				 			ImageLoader.getInstance().displayImage(avatar, ivAvatar, ImageLoadOptions.getOptions(R.drawable.avatar),ImageLoadListenerUtils.getImageLoadingListener());
				 		}else{
				 			ivAvatar.setImageResource(R.drawable.avatar);
				 		}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog still open is dismissed and dropped first, so a new request
					// replaces it rather than stacking a second dialog; msg.obj must be the dialog
					// text.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(
							PersonCenterActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case DISMISS_PROGRESS_DIALOG:
				try {
					// This is safe to receive when no dialog exists, so a thread may send it on
					// every exit path.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj must be non-null; a null would throw here, and the exception is only
					// printed.
					com.dream.ttxs.daxuewen.utils.Utils.showToast(PersonCenterActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case SIGN_SUCCESS:
				try {
					// SignThread has already written the new score into the user object, so this
					// reads it back.
					tvScore.setText("积分\n"+MyApplication.user.getScore());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case APPLY_CONSULTANT_SUCCESS:
				try {
					tvApplyConsultant.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set and ButterKnife.inject run before initViews, which calls
		// methods on the injected fields and would otherwise hit nulls.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_activity);
		ButterKnife.inject(this);
		
		preferencesSettings = new SharedPreferencesSettings(this);
		
		initViews();
		
		// The page first draws from the layout, then redraws with fresh data once this thread
		// sends REFRESH_VIEW.
		new GetUserInfoThread().start();

	}
	
	private void initViews(){
		tvTitle.setText("个人中心");
		tvNext.setText("充值");
		tvNext.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvTodaySignin.setOnClickListener(this);
		tvApplyConsultant.setOnClickListener(this);
		tvEditMyInfo.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		tvNickname.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			// Every case shares one try, so a null MyApplication.user makes the id lookups throw,
			// and the exception is printed with no navigation.
			switch(v.getId()){
			case R.id.textview_next:
				Intent intent = new Intent();
				intent.setClass(this, MyBrowserAcitivty.class);
				intent.putExtra(MyBrowserAcitivty.INTENT_KEY_TITLE,"充值");
				// The current user's id is appended as a query parameter to the recharge page
				// loaded in the in-app browser.
				intent.putExtra(MyBrowserAcitivty.INTENT_KEY_URL,"http://app.campus-portal.example/api_pay/pay_coin?user_id="+MyApplication.user.getId());
				startActivity(intent);
				break;
			case R.id.imageview_avatar:
			// Both views open the same editor with request code 1, which onActivityResult uses to
			// trigger a redraw.
			case R.id.textview_nickname:
				intent = new Intent();
				intent.setClass(this,PersonInfoAvatarNicknameEditActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_today_signin:
				new SignThread().start();
				break;
				
			case R.id.textview_apply_consultant:
				new ApplyConsultantThread().start();
				break;
				
			case R.id.textview_edit_my_info:
				// Both branches currently start the same activity with request code 1.
				String tmp = MyApplication.user.getIs_consult();
				if(!TextUtils.isEmpty(tmp) && "1".equalsIgnoreCase(tmp)){
					intent = new Intent();
					intent.setClass(this,PersonInfoEditConsultActivity.class);
					startActivityForResult(intent, 1);
				}else{
					intent = new Intent();
					intent.setClass(this,PersonInfoEditConsultActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
				
			case R.id.textview_back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1 redraws the page; a cancelled edit leaves the views
		// as they are.
		if(RESULT_OK == resultCode){
			switch(requestCode){
			case 1:
				try {
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	//申请咨询师线程
		private class ApplyConsultantThread extends Thread {
			/**
			 * Flow: show the dialog, check the network, call the apply endpoint, toast the result,
			 * hide the button if it succeeded, and always dismiss the dialog last.
			 */
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "申请中...";
				myHandler.sendMessage(msg);

				// 默认错误信息为未知错误
				String message = getString(R.string.error_code_message_unknown);
				// 检查网络是否可用
				try {
					boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils
							.getNetWorkStatus(PersonCenterActivity.this);
					// Without a network it posts a toast and a dismiss, then returns. If the
					// network check itself throws, the exception is printed and the request is
					// still attempted.
					if (!hasNetwork) {
						message = getString(R.string.connection_error);
						Message failMsg = new Message();
						failMsg.what = SHOW_TOAST_MESSAGE;
						failMsg.obj = message;
						myHandler.sendMessage(failMsg);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				boolean isSuccess = false;
				try {
					// A result counts as success only when app_return_flag equals "success". An
					// empty body or a missing flag leaves the default unknown-error text, and a
					// failure uses error_msg when present.
					String result = WrapperInterFace.applyConsult(MyApplication.user.getId());
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("app_return_flag")) {
							String status = jsonObject
									.getString("app_return_flag");
							if ("success".equals(status)) {
								isSuccess = true;
								message = "申请成功，等待审核!";
							} else {
								if (jsonObject.has("error_msg")) {
									message = jsonObject
											.getString("error_msg");
								}								
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parse or network exceptions put their own message in the toast, or the
					// unknown-error text when getMessage is null.
					message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
				}

				Message toastMsg = new Message();
				toastMsg.what = SHOW_TOAST_MESSAGE;
				toastMsg.obj = message;
				// A toast is sent on both success and failure; the success text asks the user to
				// wait for review.
				myHandler.sendMessage(toastMsg);

				if (isSuccess) {
					myHandler.sendEmptyMessage(APPLY_CONSULTANT_SUCCESS);
				}
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}

	//获取用户信息线程
		private class GetUserInfoThread extends Thread {
			/**
			 * Same message protocol as the other threads, but a failure still sends REFRESH_VIEW,
			 * so the page shows whatever user object is already in memory.
			 */
			public void run() {
				super.run();
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = getString(R.string.progress_message_get_data);
				myHandler.sendMessage(msg);

				// 默认错误信息为未知错误
				String message = getString(R.string.error_code_message_unknown);
				// 检查网络是否可用
				try {
					boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils
							.getNetWorkStatus(PersonCenterActivity.this);
					if (!hasNetwork) {
						message = getString(R.string.connection_error);
						Message failMsg = new Message();
						failMsg.what = SHOW_TOAST_MESSAGE;
						failMsg.obj = message;
						myHandler.sendMessage(failMsg);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean isSuccess = false;
				try {
					String result = WrapperInterFace.getUserInfo(MyApplication.user.getId());
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("app_return_flag")) {
							String status = jsonObject
									.getString("app_return_flag");
							if ("success".equals(status)) {
								isSuccess = true;
								// The shared user object is replaced only when the response has a
								// non-empty "user" value other than "null"; otherwise the old
								// object stays.
								String user = jsonObject.optString("user");
								if(!TextUtils.isEmpty(user)  && !"null".equalsIgnoreCase(user)){
									MyApplication.user = JSON.parseObject(user, User.class);
								}
								
								// The full response text is stored, not just the user part,
								// whenever the flag reports success.
								preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_USER_INFO, result);
							} else {
								if (jsonObject.has("error_msg")) {
									message = jsonObject
											.getString("error_msg");
								}		
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
				}

				if(isSuccess){
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				}else{
					Message failMsg = new Message();
					failMsg.what = SHOW_TOAST_MESSAGE;
					failMsg.obj = message;
					myHandler.sendMessage(failMsg);
					myHandler.sendEmptyMessage(REFRESH_VIEW);//即使获取数据失败，仍然刷新界面
				}
				// Dismiss is queued after REFRESH_VIEW, so the dialog stays up until the redraw
				// has run.
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		}
	
	//签到线程
	private class SignThread extends Thread {
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "签到中...";
			myHandler.sendMessage(msg);

			// 默认错误信息为未知错误
			String message = getString(R.string.error_code_message_unknown);
			// 检查网络是否可用
			try {
				boolean hasNetwork = com.dream.ttxs.daxuewen.utils.Utils
						.getNetWorkStatus(PersonCenterActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					Message failMsg = new Message();
					failMsg.what = SHOW_TOAST_MESSAGE;
					failMsg.obj = message;
					myHandler.sendMessage(failMsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean isSuccess = false;
			try {
				// The daily sign-in reads only the score from the reply; an empty score or "null"
				// leaves the stored score unchanged but still counts as success.
				String result = WrapperInterFace.daySign(MyApplication.user.getId());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject
								.getString("app_return_flag");
						if ("success".equals(status)) {
							isSuccess = true;
							String score = jsonObject.optString("score");
							if(!TextUtils.isEmpty(score) && !"null".equalsIgnoreCase(score)){
								MyApplication.user.setScore(score);
							}
						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject
										.getString("error_msg");
							}								
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage() != null ? e.getMessage() : getString(R.string.error_code_message_unknown);
			}

			// On success no toast is sent; the SIGN_SUCCESS branch only redraws the score line.
			if(isSuccess){
				myHandler.sendEmptyMessage(SIGN_SUCCESS);
			}else{
				Message failMsg = new Message();
				failMsg.what = SHOW_TOAST_MESSAGE;
				failMsg.obj = message;
				myHandler.sendMessage(failMsg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
}
