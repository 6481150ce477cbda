/*
 * Shows a privacy text screen. onCreate binds the views, sets the title and the back click, then
 * reads the raw protocol resource on a background thread. That thread posts the text to a
 * main-thread Handler, which puts it into the content view. Tapping back finishes the activity.
 */
package com.dream.ttxs.daxuewen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UserPrivacyActivity extends BaseActivity implements View.OnClickListener{
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_content)
	TextView tvContent;
	@InjectView(R.id.textview_back)
	TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_privacy_activity);
		// Must follow setContentView so the ids can be found in the inflated layout, and must
		// precede initViews, which uses tvTitle and tvBack.
		ButterKnife.inject(this);
		
		initViews ();
		
		// The resource is read off the UI thread, and only the handler touches the views.
		new Thread() {

			public void run() {
				super.run();
				String protocol = getProtocolContext();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = protocol;
				mHanlder.sendMessage(msg);
			};
		}.start();

	}

	private void initViews() {
		tvTitle.setText("用户隐私");
		
		tvBack.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created during construction, on the main thread, so handleMessage runs there. Messages with
	 * what 1 carry the protocol text.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 1:
					String protocol = (String) msg.obj;
					tvContent.setText(protocol);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/***
	 * 协议
	 */
	private String getProtocolContext() {

		String str = null;
		try {
			String mProtocolString = "";
			BufferedReader mBuffered = new BufferedReader(
					new InputStreamReader(getBaseContext().getResources()
							.openRawResource(R.raw.protocol)));
			String temp;

			// Each line gets a trailing newline, so a file with lines "a" and "b" yields "a\nb\n".
			while ((temp = mBuffered.readLine()) != null) {
				mProtocolString += temp + "\n";
			}
			mBuffered.close();

			str = mProtocolString;
		} catch (Exception e) {
			e.printStackTrace();
			// On any read failure the screen shows this placeholder instead of the text.
			str = "error read";
		}
		return str;

	}

}
