package com.evmeria.ccb;

import android.os.Bundle;

import com.evmeria.ccb.widget.TitleBar;

/**
 * 免责声明
 */
public class About2Activity extends BaseActivity {

	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about2);
		// Must run after setContentView, because the title bar is looked up in the layout that was
		// just inflated.
		initTitleBar();
	}

	/**
	 * 标题栏相关
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_about);
		mTitleBar.setTextTitle("免责声明");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
}
