/*
 * Loads the URL passed in the launching Intent into a WebView with JavaScript turned on. The title
 * comes from the Intent's title extra, or a default when it is absent. Links clicked in the page
 * load in the same WebView. The title bar option starts CreditRequestActivity and passes on the
 * type and title extras unchanged.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeria.ccb.widget.TitleBar;

public class CreditActivity extends BaseActivity {
	private WebView mWebView;
	private TitleBar mTitleBar;
	private String mUrl="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mUrl=getIntent().getStringExtra("url");
		initTitleBar();
		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WDWebViewClient());
		LoadUrl(mUrl);
	}

	public void LoadUrl(String surl) {
		// A null or empty URL leaves the WebView blank instead of loading anything.
		if (surl != null && surl.length() > 0) {
		mWebView.loadUrl(surl);
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_web);

		String stitle = this.getIntent().getStringExtra("title");
		// Falls back to a default title when the caller sent none.
		if(stitle == null)
			stitle = "信用卡介绍";
		mTitleBar.setTextTitle(stitle);
		mTitleBar.setOptionText("申请");
		
		
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);

		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				CreditActivity.this.finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(CreditActivity.this, CreditRequestActivity.class);
				// Passes on the extras exactly as received; CreditRequestActivity needs the type
				// to submit an application.
				intent.putExtra("type", getIntent().getStringExtra("type"));
				intent.putExtra("title", getIntent().getStringExtra("title"));
				startActivity(intent);
			}
		});
	}

	final class WDWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps link navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
