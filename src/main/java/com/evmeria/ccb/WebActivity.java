/*
 * Shows a web page whose address comes from CMLifeService for the section picked by the "tag"
 * extra. onCreate asks the service through RequestCredit(mTag) and shows a progress bar only if
 * that returns true. The service answers through OnNotify, which loads msUrl on result 0 and
 * otherwise just ends the wait. WDWebViewClient keeps navigation inside the WebView and ends the
 * wait when a page finishes.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeria.ccb.business.CMLifeService;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

public class WebActivity extends BaseActivity implements IMNotify.IMCommon {
	/**
	 * Section from the intent, default 1; values 1 to 3 choose the title, any other leaves it
	 * unset.
	 */
	private int mTag = 1;
	private CMLifeService mCMLifeService = new CMLifeService(this);
	private TitleBar mTitleBar;
	private WebView mWebView;
	private String mUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		mTag = getIntent().getIntExtra("tag", 1);

		initTitleBar();

		boolean result = mCMLifeService.RequestCredit(mTag);
		if (result) {
			initProgressBar(mTitleBar, mTitleBar.getBackButton(),
					mTitleBar.getOptionButton(), "正在加载...");
		}
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView_web);
		mWebView.getSettings().setJavaScriptEnabled(true);// 使用Javascripts代码
		mWebView.setWebViewClient(new WDWebViewClient());
	}

	public void LoadUrl(String surl) {
		// A null or empty URL is ignored, leaving the WebView blank.
		if (surl != null && surl.length() > 0) {
			mWebView.loadUrl(surl);
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_web);
		if (mTag == 1) {
			mTitleBar.setTextTitle("生活缴费");
		} else if (mTag == 2) {
			mTitleBar.setTextTitle("电影票");
		} else if (mTag == 3) {
			mTitleBar.setTextTitle("现金分期");
		}
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {

			@Override
			public void onClick() {

			}
		});
	}

	final class WDWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			CancelWait();
		}
	}

	/**
	 * Dismisses the progress bar now and checks again after 1000 ms; isShowing makes the second
	 * check harmless.
	 */
	void CancelWait() {
		if (isShowing())
			dismissProgressbar();

		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isShowing())
					dismissProgressbar();
			}
		};
		handler.postDelayed(runnable, 1000);// milliseconds
	}

	@Override
	public void OnNotify(int nResult) {
		// 0 is the success result: the service's msUrl is loaded; any other result only ends the
		// wait.
		if (nResult == 0) {
			mUrl = mCMLifeService.msUrl;
			LoadUrl(mUrl);
		} else {
			CancelWait();
		}
	}

	@Override
	public void OnNotify(int nResult, int no) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
