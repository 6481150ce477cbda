/*
 * Shows one consultant's profile and lets the user send that consultant a question or call the
 * sendFlow service for them. onCreate takes the consultant from the intent, wires the click
 * handlers and starts a background fetch that replaces it with the server copy. Each network
 * action runs on its own Thread and reaches the screen only through myHandler messages: a progress
 * dialog first, then a toast or refresh, then dismissal, all handled in that order on the main
 * thread. A question needs a category, chosen either in the picker activity or from the
 * consultant's good-at grid, before it can be submitted.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Consultant;
import com.dream.ttxs.daxuewen.model.GoodAt;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.view.ExpandGridView;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ConsultantPersonCenterActivity extends BaseShareActivity implements
		View.OnClickListener {

	/**
	 * Filled by ButterKnife.inject in onCreate through the generated injector, so all of these are
	 * null before that call.
	 */
	@InjectView(R.id.spinner_reward)
	Spinner spinnerReward;
	@InjectView(R.id.textview_coments)
	TextView tvComents;
	@InjectView(R.id.textview_evaluations)
	TextView tvEvaluations;
	@InjectView(R.id.textview_consultant_type)
	TextView tvConsultantType;
	@InjectView(R.id.imageview_avatar)
	ImageView ivAvatar;
	@InjectView(R.id.edittext_question)
	EditText etQuestion;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_submit_consultant)
	TextView tvSubmitConsultant;
	@InjectView(R.id.textview_back)
	TextView tvBack;
	@InjectView(R.id.gridview)
	ExpandGridView gridView;
	@InjectView(R.id.textview_nickname)
	TextView tvNickname;
	@InjectView(R.id.textview_answers)
	TextView tvAnswers;
	@InjectView(R.id.textview_flow)
	TextView tvFlow;
	@InjectView(R.id.textview_offical)
	TextView tvOffical;
	
	/**
	 * Message codes the worker threads post to myHandler, which handles them one by one on the
	 * main thread in the order sent.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	private static final int SUBMIT_CONSULTANT_SUCCESS = 5;
	private static final int SEND_FLOR_SUCCESS = 6;

	/**
	 * Category for the next question, kept as a display name and as the value sent to the server.
	 * Both stay empty until the picker result or a grid tap sets them, and submit refuses to start
	 * while the value is empty.
	 */
	private String consultantTypeValue = "";
	private String consultantTypeName = "";
	/**
	 * Copy of the question text taken on the main thread when submit is tapped;
	 * SubmitConsultantThread sends this copy rather than reading the EditText.
	 */
	private String question = "";

	/**
	 * At most one dialog is kept: SHOW_PROGRESS_DIALOG dismisses and drops any earlier one before
	 * creating a new one.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Intent extra key under which callers pass the Serializable Consultant this screen shows.
	 */
	public static String INTENT_KEY_CONSULTANT = "consultant";
	/**
	 * The consultant whose answers were last opened from this screen; the answer detail screen
	 * reads it. Each instance keeps its own consultant in mConsultant, which onCreate reads from
	 * the intent and GetUserInfoThread replaces with the server copy.
	 */
	public static Consultant consultant = null;
	/**
	 * Written by GetUserInfoThread on its own thread, and read by the handler and the click
	 * handlers on the main thread.
	 */
	private Consultant mConsultant = null;
	
	/**
	 * Built on the first REFRESH_VIEW from the good-at list of the consultant held at that moment;
	 * later refreshes only call notifyDataSetChanged on it.
	 */
	private MyAdapter myAdapter;
	
	/**
	 * Created with no Looper while the activity is being constructed, so it is bound to the main
	 * thread and every view change below runs there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Reads the field once, so the whole refresh works on one object even if a
					// thread replaces mConsultant in the meantime.
					Consultant consultant = mConsultant;

					if (null != consultant) {
						
						String tmp = consultant.getNick_name();
						// An empty field leaves the layout's existing text in place instead of
						// clearing it.
						if (!TextUtils.isEmpty(tmp)) {
							tvNickname.setText(tmp);
						}
						tmp = consultant.getFlower();
						if (!TextUtils.isEmpty(tmp)) {
							tvFlow.setText(tmp);
						}
						
						
						tvOffical.setText("");
						tmp = consultant.getLevel_name();
						tvOffical.setText("");
						
						// When user_type is "2", the level is appended in colour: level_name "A"
						// with level 3 shows "A(等级3)", with the "等级3" part in #ffbb33. Otherwise
						// only the level name is shown, and nothing is shown when it is empty.
						if (!TextUtils.isEmpty(tmp) && "2".equalsIgnoreCase(consultant.getUser_type())) {
							tvOffical.append(tmp + "(");
							tvOffical.append(com.dream.ttxs.daxuewen.utils.Utils.getSpannable(ConsultantPersonCenterActivity.this, 
									"等级" + consultant.getLevel(), "#ffbb33"));
							tvOffical.append(")");
						} else if (!TextUtils.isEmpty(tmp)) {
							tvOffical.append(tmp);
						}
						
						tmp = consultant.getAnswer_num();
						if (!TextUtils.isEmpty(tmp)) {
							// Label and number go on two lines; answer_num "12" gives "回答数\n12".
							tvAnswers.setText("回答数" + "\n" + tmp);
						}
						
						tmp = consultant.getComment_num();
						if (!TextUtils.isEmpty(tmp)) {
							tvComents.setText("评说" + "\n" + tmp);
						}
						
						tmp = consultant.getScore_num();
						if (!TextUtils.isEmpty(tmp)) {
							tvEvaluations.setText("评价" + "\n" + tmp);
						}
						
						if (null == myAdapter) {
							myAdapter = new MyAdapter(consultant.getGood_at());
							gridView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}
						
						String avatar = consultant.getPhoto();
						// The literal string "null" is treated like a missing photo, so the
						// default avatar is set instead of attempting a load.
						if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)) {
							
							ImageLoader.getInstance().displayImage(avatar,
									ivAvatar,
									ImageLoadOptions
											.getOptions(R.drawable.avatar),
									ImageLoadListenerUtils
											.getImageLoadingListener());
						} else {
							ivAvatar.setImageResource(R.drawable.avatar);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Makes a new dialog rather than reusing the old one, so that msg.obj, the
					// text for the current operation, is the text shown.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils
							.getProgressDialog(
									ConsultantPersonCenterActivity.this,
									(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Keeps the dialog reference after dismissing it; the next SHOW_PROGRESS_DIALOG drops
			// it, and onDestroy checks it.
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					com.dream.ttxs.daxuewen.utils.Utils
							.showToast(ConsultantPersonCenterActivity.this,
									msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT_CONSULTANT_SUCCESS:
				try {
					// Sent only after the server reports success, so a failed submit keeps the
					// user's text in the box.
					etQuestion.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultant_person_center_activity);
		// Must follow setContentView, because the injector looks the views up in the layout just
		// set.
		ButterKnife.inject(this);

		try {
			// If the extra is missing, mConsultant is set to null. The fetch thread then hits a
			// NullPointerException on getId, and its catch turns that into a toast.
			mConsultant = (Consultant) getIntent().getSerializableExtra(
					INTENT_KEY_CONSULTANT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();
		
		// Started after the views are bound, because the REFRESH_VIEW it posts writes into them.
		new GetUserInfoThread().start();
	}

	/**
	 * Every listener is this activity, so all taps go through onClick's switch on the view id.
	 */
	private void initViews() {
		tvTitle.setText("咨询师");

		tvBack.setOnClickListener(this);
		tvConsultantType.setOnClickListener(this);
		tvSubmitConsultant.setOnClickListener(this);
		tvAnswers.setOnClickListener(this);
		tvFlow.setOnClickListener(this);
		tvEvaluations.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	/**
	 * Dismisses a dialog that is still showing when the screen closes; worker threads can still
	 * post messages after this.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * All branches share one try, so a null mConsultant or a failed start ends the tap with a
	 * logged stack trace and no visible change.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_consultant_type:
				Intent intent = new Intent();
				intent.setClass(ConsultantPersonCenterActivity.this,
						GoodAtPickerCustomActivity.class);
				intent.putExtra(
						GoodAtPickerCustomActivity.INTENT_KEY_ADD_ALL, false);
				// Request code 1 is the one onActivityResult matches when reading the picked
				// category.
				startActivityForResult(intent, 1);
				break;
			// Passes mConsultant as it is now, which is still the intent copy if the fetch has not
			// finished.
			case R.id.imageview_avatar:
				Intent intentPersonInfo = new Intent();
				intentPersonInfo.setClass(ConsultantPersonCenterActivity.this,
						ConsultantPersonInfoActivity.class);
				intentPersonInfo.putExtra(
						ConsultantPersonInfoActivity.INTENT_KEY_CONSULT,
						mConsultant);
				startActivity(intentPersonInfo);
				break;
			case R.id.textview_flow:
				// Both this and submit require login, and show the login dialog instead of
				// starting a thread.
				if (!Utils.isLogined(this)) {
					Utils.showLoginDialog(this);
				} else {
					new SendFlowThread().start();
				}
				break;
			case R.id.textview_answers:
				// The list screen itself gets only the id through the intent.
				consultant = mConsultant;
				Intent intentAnswers = new Intent();
				intentAnswers.setClass(ConsultantPersonCenterActivity.this,
						ConsultantAnsweredListActivity.class);
				intentAnswers.putExtra(
						ConsultantAnsweredListActivity.INTENT_KEY_CONSULTANT_ID, mConsultant.getId());
				startActivity(intentAnswers);
				break;
			case R.id.textview_evaluations:
				Intent intentMyEvaluations = new Intent();
				intentMyEvaluations.setClass(ConsultantPersonCenterActivity.this,
						MyEvaluationListActivity.class);
				intentMyEvaluations.putExtra(
						MyEvaluationListActivity.INTENT_KEY_UID, mConsultant.getId());
				intentMyEvaluations.putExtra(
						MyEvaluationListActivity.INTENT_KEY_IS_CONSULT, true);
				startActivity(intentMyEvaluations);
				break;
			case R.id.textview_submit_consultant:
				if (!Utils.isLogined(this)) {
					Utils.showLoginDialog(this);
				} else {
					// Checks run in order, category first and then text; TextUtils.isEmpty lets
					// whitespace-only text through.
					question = etQuestion.getText().toString();
					if (TextUtils.isEmpty(consultantTypeValue)) {
						com.dream.ttxs.daxuewen.utils.Utils.showToast(this,
								"请选择咨询类别");
					} else if (TextUtils.isEmpty(question)) {
						com.dream.ttxs.daxuewen.utils.Utils.showToast(this,
								"请输入咨询内容");
					} else {
						new SubmitConsultantThread().start();
					}
				}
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
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (RESULT_OK == resultCode) {
				switch (requestCode) {
				case 1:
					String content = data
							.getStringExtra(GoodAtPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***content=" + content);
					// The picker returns "name|value"; for example "A|7" sets the name to "A" and
					// the value to "7". Content without "|" makes details[1] throw, and a null
					// data or content throws earlier. The catch absorbs both, leaving the earlier
					// selection.
					String[] details = content.split("\\|");
					consultantTypeName = details[0];
					consultantTypeValue = details[1];
					
					tvConsultantType.setText(consultantTypeName);
					
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Fetches full consultant info by id and replaces this screen's consultant with the first entry
	 * of the returned array.
	 */
	private class GetUserInfoThread extends Thread {
		/**
		 * Shows a progress dialog, checks the network, calls getConsultInfo, and ends every path
		 * with DISMISS_PROGRESS_DIALOG. That message is posted after the toast or refresh, so
		 * those are handled first.
		 */
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean hasNetwork;

			String message = getString(R.string.error_code_message_unknown);

			// If the status check itself throws, the catch only logs it and the fetch goes ahead
			// as if the device were online.
			try {
				hasNetwork = com.dream.ttxs.daxuewen.utils.Utils
						.getNetWorkStatus(ConsultantPersonCenterActivity.this);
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

			boolean isSuccess = false;

			try {

				// mConsultant here is the intent copy; a null one throws, and the catch turns the
				// exception text into the toast.
				String result = WrapperInterFace.getConsultInfo(mConsultant
						.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {

						String status = jsonObject.getString("app_return_flag");

						// Success depends on the flag alone, even when no consultant array
						// follows; mConsultant then stays as it was.
						if ("success".equals(status)) {
							isSuccess = true;
							String consultants = jsonObject.optString("consult");
							// Reads "consult", falling back to "consutl" when the first is empty
							// or the literal "null".
							if (TextUtils.isEmpty(consultants) || "null".equalsIgnoreCase(consultants)) {
								consultants = jsonObject.optString("consutl");
							}
							if (!TextUtils.isEmpty(consultants) && !"null".equalsIgnoreCase(consultants)) {
								// The value is a JSON array parsed with fastjson, and only its
								// first element is kept.
								List<Consultant> mListTmp = JSON.parseArray(consultants, Consultant.class);
								if (null != mListTmp && mListTmp.size() > 0) {
									mConsultant = mListTmp.get(0);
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
				// The exception text replaces the default message and becomes the toast.
				message = e.getMessage();
			}

			// Both branches refresh, so after a failure toast the screen still fills in from the
			// intent copy.
			if (isSuccess) {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private class SubmitConsultantThread extends Thread {
		/**
		 * Follows the same dialog, toast and dismiss sequence; it sends the question copied in
		 * onClick and the category value as it stands when the call is made.
		 */
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "提交中...";
			myHandler.sendMessage(msg);

			boolean hasNetwork;

			String message = getString(R.string.error_code_message_unknown);

			try {
				hasNetwork = com.dream.ttxs.daxuewen.utils.Utils
						.getNetWorkStatus(ConsultantPersonCenterActivity.this);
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

			boolean isSuccess = false;

			try {

				// Uses MyApplication.user, whose login onClick checked before starting this
				// thread; the first and fourth arguments are fixed values.
				String result = WrapperInterFace.askQuestion("1",
						MyApplication.user.getId(),
						mConsultant.getId(),
						"",
						consultantTypeValue,
						question);

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {

						String status = jsonObject.getString("app_return_flag");

						if ("success".equals(status)) {
							isSuccess = true;
							message = "提交成功，请耐心等待咨询师回答！";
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

			// A toast is sent on both outcomes: the success text, the server's error_msg, or the
			// default unknown-error text.
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
			
			if (isSuccess) {
				myHandler.sendEmptyMessage(SUBMIT_CONSULTANT_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	private class SendFlowThread extends Thread {
		/**
		 * Same sequence as the other threads, calling sendFlow with the user id and the consultant
		 * id.
		 */
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_set_data);
			myHandler.sendMessage(msg);

			boolean hasNetwork;

			String message = getString(R.string.error_code_message_unknown);

			try {
				hasNetwork = com.dream.ttxs.daxuewen.utils.Utils
						.getNetWorkStatus(ConsultantPersonCenterActivity.this);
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

			boolean isSuccess = false;

			try {

				String result = WrapperInterFace.sendFlow(
						MyApplication.user.getId(),
						mConsultant.getId());

				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {

						String status = jsonObject.getString("app_return_flag");

						if ("success".equals(status)) {
							isSuccess = true;
							String flw = jsonObject.optString("current_flower");
							// The new value is stored on mConsultant and written to tvFlow through
							// runOnUiThread, because this thread must not touch views. A missing
							// or "null" current_flower leaves the shown value unchanged.
							if (!TextUtils.isEmpty(flw) && !"null".equalsIgnoreCase(flw)) {
								mConsultant.setFlower(flw);
								ConsultantPersonCenterActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											tvFlow.setText(mConsultant.getFlower());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
							// The success text is shown even when no new value came back.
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
	 * Feeds the consultant's good-at entries to the grid; tapping a cell selects that entry as the
	 * question category, just as the picker does.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private List<GoodAt> mListGoodAt;

		public MyAdapter(List<GoodAt> mListGoodAt) {
			this.mListGoodAt = mListGoodAt;
		}
		
		/**
		 * Caps the grid at six cells: nine entries show the first six, and a null list shows none.
		 */
		public int getCount() {
			if (null == mListGoodAt) {
				return 0;
			} else {
				return (mListGoodAt.size() > 6) ? 6 : mListGoodAt.size();
			}
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			View view = null;
			// Reuses a recycled cell when one is given, and inflates a new one only otherwise.
			if (convertView == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_consultant_person_center_good_at, null);
			} else {
				view = convertView;
			}

			HolderView holderView = new HolderView();
			
			holderView.mTextViewName = (TextView) view
					.findViewById(R.id.textview_item_name);

			try {
				GoodAt goodAt = mListGoodAt.get(position);
				
				String id = goodAt.getGood_id();
				// The cell text is the name Utils.getGoodAtById returns for the entry's good_id.
				holderView.mTextViewName.setText(Utils.getGoodAtById(id));
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Looks the entry up again at tap time, using the position captured
							// when the cell was bound.
							GoodAt goodAt = mListGoodAt.get(position);
							consultantTypeName = Utils.getGoodAtById(goodAt.getGood_id());
							// Sets both the display name and the id that SubmitConsultantThread
							// sends.
							consultantTypeValue = goodAt.getGood_id();
							tvConsultantType.setText(consultantTypeName);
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
	 * Holds the name TextView found in one grid cell.
	 */
	private class HolderView {
		private TextView mTextViewName;
	}
}
