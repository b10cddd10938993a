package com.evmeria.ccb;

import android.os.Bundle;

import com.evmeria.ccb.widget.TitleBar;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Runs after setContentView because findViewById searches the inflated layout; called
		// earlier, it would find no title bar.
		initTitleBar();
	}

	/**
	 * 标题栏相关
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_about);
		mTitleBar.setTextTitle("关于");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
}
