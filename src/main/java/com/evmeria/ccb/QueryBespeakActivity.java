package com.evmeria.ccb;

import android.os.Bundle;

import com.evmeria.ccb.widget.TitleBar;

/**
 * 网点预约
 */
public class QueryBespeakActivity extends BaseActivity {

	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_bespeak);
		initTitleBar();
	}

	/**
	 * 标题栏相关
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_query_bespeak);
		mTitleBar.setTextTitle("网点预约");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
}
