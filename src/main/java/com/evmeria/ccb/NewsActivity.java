/*
 * Shows one web page in a WebView, taking its url and title from the launching Intent's extras.
 * The title bar is set up before the WebView because initView hands mTitleBar and its buttons to
 * initProgressBar. WDWebViewClient keeps every followed link inside this WebView. When a page
 * finishes loading, it calls CancelWait, which hides the progress indicator at once and checks
 * again one second later.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeria.ccb.widget.TitleBar;

public class NewsActivity extends BaseActivity {
	
	private WebView mWebView;
	private String mUrl = "";
	private String msTitle = "";
	
	private TitleBar mTitleBar;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) 
	{  
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_web);
	    
	    Intent intent = getIntent();
	    mUrl = intent.getStringExtra("url");
	    msTitle = intent.getStringExtra("title");
	    
	    // Must run before initView, which dereferences mTitleBar; swapping the two calls throws a
	    // NullPointerException.
	    initTitleBar();
	    
	    initView();
	}   

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		mWebView = (WebView) findViewById(R.id.webView_web);
		
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WDWebViewClient());
		
		LoadUrl(mUrl);
		
		initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
	}
	
	/**
	 * The first check closes the indicator right away. The delayed check catches one that is still
	 * showing a second later.
	 */
	void CancelWait() 
	{
		if(isShowing())
		{
			dismissProgressbar();
		}
		
		// A Handler built without a Looper binds to the calling thread's Looper, here the UI
		// thread that delivers onPageFinished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(isShowing())
				{
					dismissProgressbar();
				}
			}
		}, 1 * 1000);
	}
	
	public void LoadUrl(String surl) 
	{
		// A null or empty url loads nothing, so onPageFinished never fires for it.
		if (surl != null && surl.length() > 0) {
			mWebView.loadUrl(surl);
		}
	}

	final class WDWebViewClient extends WebViewClient 
	{
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the url here and returning true keeps navigation inside this view instead of
			// handing the link to another app.
			view.loadUrl(url);

			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);

			CancelWait();
		}
	}
	
	private void initTitleBar()
	{
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_web);
		
		mTitleBar.setTextTitle(msTitle);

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
}
