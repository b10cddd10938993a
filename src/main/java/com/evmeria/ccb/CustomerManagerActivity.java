/*
 * Shows the customer manager's name, branch and contact number, all read from the shared CMGlobal
 * singleton, and places a call to that number when the call button is pressed. The title bar's
 * back button closes the screen, and its option button does nothing.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.widget.TitleBar;

/**
 * 客户经理服务
 */
public class CustomerManagerActivity extends BaseActivity{

	private TitleBar mTitleBar;//标题
	private TextView mTextView;
	private ImageButton mImageButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
		initTitleBar();
		initView();
	}
	
	private void initView()
	{
		mTextView = (TextView)findViewById(R.id.textView_content);
		// The text is built once, in onCreate, so later changes to the CMGlobal fields do not
		// appear until the activity is created again.
		mTextView.setText("姓名："+CMGlobal.GetInstance().msManagerName+"\n"
				+"网点："+CMGlobal.GetInstance().msNetName+"\n"
				+"联系电话："+CMGlobal.GetInstance().msContract+"\n");
		mImageButton = (ImageButton)findViewById(R.id.imageButton_call);
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number skips the call entirely; otherwise ACTION_CALL dials the "tel:"
				// URI directly rather than opening the dialer.
				if(!CMGlobal.GetInstance().msContract.equals("")){
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+CMGlobal.GetInstance().msContract));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 标题栏相关
	 */
	private void initTitleBar()
	{
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_customer_manager);
		mTitleBar.setTextTitle("客户经理服务");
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
