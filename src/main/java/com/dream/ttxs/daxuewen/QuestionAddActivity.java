/*
 * Presents a dialog-styled screen where the user types a follow-up question about an Answer passed
 * in the launching intent and submits it. A submit tap starts SubmitQuestionThread, which makes
 * the network call off the UI thread and reports back only through myHandler message codes; the
 * handler shows the progress dialog and toasts, and on success sets RESULT_OK and finishes.
 * isSubmitting is set by the tap and cleared when DISMISS_PROGRESS_DIALOG is handled, which every
 * thread path posts last.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.model.Answer;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

public class QuestionAddActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the launcher supplies the Answer read in onCreate.
	 */
	public static String INTENT_KEY_ANSWER="answer";
	@InjectView(R.id.textview_submit)
	TextView tvSubmit;
	@InjectView(R.id.textview_cancel)
	TextView tvCancel;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.edittext_content)
	EditText etContent;
	

	private ProgressDialog mProgressDialog;
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;// 取消提示框
	private final static int SUBMIT_SUCCESS = 4;
	private final static int SHOW_TOAST_MESSAGE = 5;

	private String content="";
	private Answer answer;
	// True from a submit tap until its thread's last message, so a second tap posts nothing.
	private boolean isSubmitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_add_activity);
		Window dialogWindow = getWindow();  
        dialogWindow.setGravity(Gravity.CENTER);  
        WindowManager m = getWindowManager();  
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高  
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值  
        p.width = d.getWidth() * 2/3;
        
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        // The width applied is seven-eighths of the screen width using integer math, so a
        // 1080-pixel-wide display gives 945 pixels.
        param.width = d.getWidth() * 7 / 8;
        dialogWindow.setAttributes(param);
		// Must run after setContentView so the annotated fields can be found in the inflated
		// layout.
		ButterKnife.inject(this);
		
		try{
			// A missing or wrong-typed extra leaves answer null; the submit thread then lands in
			// its catch and toasts the unknown-error text.
			answer = (Answer)this.getIntent().getSerializableExtra(INTENT_KEY_ANSWER);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		initViews();
	}

	private void initViews() {
		tvTitle.setText("追问");
		tvSubmit.setOnClickListener(this);
		tvCancel.setOnClickListener(this);		
	}

	/**
	 * Empty, so the back key does not close the screen; only cancel, the back text view or a
	 * successful submit finishes it.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		// Drops queued messages first so no dialog, toast or finish runs against the destroyed
		// activity, then closes any open dialog.
		myHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_submit:
				content=etContent.getText().toString();
				// Empty text only toasts; non-empty text starts a thread unless one is already in
				// flight.
				if(TextUtils.isEmpty(content)){
					Utils.showToast(this, "请输入追问内容");
				}else if(!isSubmitting){
					isSubmitting = true;
					new SubmitQuestionThread().start();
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
		if (RESULT_OK == resultCode) {
			switch (requestCode) {							
			}
		}
	}

	private class SubmitQuestionThread extends Thread {

		@Override
		public void run() {
			super.run();

			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			boolean hasNetwork = true;
			String message = getString(R.string.error_unknow);
			boolean success = false;
			try {
				hasNetwork = Utils.getNetWorkStatus(QuestionAddActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					msg = new Message();
					msg.what = SHOW_TOAST_MESSAGE;
					msg.obj = message;
					myHandler.sendMessage(msg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String result = "";
			try {
				// The follow-up is posted against the answer's id, falling back to its question id
				// when the id is empty or the text "null".
				String tmp=answer.getId();
				if(TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)){
					tmp=answer.getQuestion_id();
				}
				result = WrapperInterFace.askQuestionAdd(tmp, content);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("app_return_flag")){
						String status = jsonObject.getString("app_return_flag");
						// Only app_return_flag equal to "success" counts. If the flag is absent,
						// or failure comes without error_msg, message keeps the unknown-error text.
						if ("success".equals(status)) {
							success = true;
							message = "提交成功，请耐心等待咨询师回答！";
						} else {
							if(jsonObject.has("error_msg")){
								message = jsonObject.getString("error_msg");
							}
						}
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknow);
			}

			// The toast is posted on every path that reaches here, the success text included, and
			// always before SUBMIT_SUCCESS.
			msg = new Message();
			msg.what = SHOW_TOAST_MESSAGE;
			msg.obj = message;
			myHandler.sendMessage(msg);

			if (success) {
				myHandler.sendEmptyMessage(SUBMIT_SUCCESS);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(
							QuestionAddActivity.this,
							(String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				// Cleared here rather than in the thread, so the flag changes only on the UI
				// thread where onClick reads it.
				isSubmitting = false;
				try {
					if (mProgressDialog != null
							&& mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(QuestionAddActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT_SUCCESS:
				try {			
					// Reports RESULT_OK to the caller before closing.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

}
