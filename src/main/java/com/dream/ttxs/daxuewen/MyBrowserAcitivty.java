/*
 * Reads a URL and a title from the launching intent and shows the title in the bar, left blank
 * when it is missing. It loads the URL into a WebView with JavaScript enabled. onCreate must bind
 * all three views before initViews runs, because initViews uses each of them.
 */
package com.dream.ttxs.daxuewen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 内置浏览器
 * 
 * Shows the page at INTENT_KEY_URL with INTENT_KEY_TITLE in the title bar; links open inside the
 * same WebView, and back walks the page history before closing the screen.
 */
public class MyBrowserAcitivty extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the extra keys callers must use. A missing extra makes getStringExtra return null,
	 * which initViews treats the same as an empty string.
	 */
	public static String INTENT_KEY_URL = "url";
	public static String INTENT_KEY_TITLE = "title";

	private TextView tvBack;
	private TextView tvTitle;
	private WebView mWebView;

	private String url = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_browser_activity);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		mWebView = (WebView) findViewById(R.id.webview);
		try {
			url = getIntent().getStringExtra(INTENT_KEY_URL);
			title = getIntent().getStringExtra(INTENT_KEY_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
	}

	private void initViews() {
		tvBack.setOnClickListener(this);
		// A title that is null, empty or the literal text "null" in any case leaves the bar blank
		// instead of printing the word.
		if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
			tvTitle.setText("");
		} else {
			tvTitle.setText(title);
		}

		try {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Without a WebViewClient a tapped link would be handed to the system browser.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL in the same view and returning true keeps navigation on this
					// screen. It also builds the WebView history that onBackPressed walks.
					view.loadUrl(url);
					return true;
				}
			});
			// A missing or "null" URL loads nothing, so the WebView stays blank.
			if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
				mWebView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Back steps to the previous page only while the WebView has one. With no history,
			// back closes the screen, the same as the title-bar back view.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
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
}
