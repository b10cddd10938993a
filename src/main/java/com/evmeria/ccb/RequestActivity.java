/*
 * Shows an application form whose name, mobile number and gender are prefilled from the CMGlobal
 * singleton, and submits it through CMApply. The "type" extra picks both the title text and the
 * numeric request type sent with the form. Submitting shows a progress bar only when Apply returns
 * true. The outcome arrives later through the single-argument OnNotify callback, which reports
 * success or an error and then dismisses the progress bar.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evmeria.ccb.business.CMApply;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

public class RequestActivity extends BaseActivity implements IMNotify.IMCommon{
	private TitleBar mTitleBar;
	/**
	 * Built with this activity, which is also the IMNotify.IMCommon listener whose OnNotify
	 * methods handle the result.
	 */
	private CMApply mCMApply = new CMApply(this);
	/**
	 * Raw "type" extra, defaulting to 1; initTitleBar turns it into mType.
	 */
	private int tag = 1;
	private String  mBinfoid = "";
	private int mType = 0;
	private EditText mEditTextName,mEditTextMobile;
	private RadioButton mRadioButtonM,mRadioButtonF;
	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tehui_request);
		Intent intent = getIntent();
		tag = intent.getIntExtra("type", 1);

		mBinfoid = intent.getStringExtra("binfoid");
		
		initTitleBar();
		initView();
	}
		
	private void initView() {
		mEditTextName = (EditText) findViewById(R.id.editText_name);
		mEditTextName.setText(CMGlobal.GetInstance().msname);
		mEditTextMobile = (EditText) findViewById(R.id.editText_moblie);
		mEditTextMobile.setText(CMGlobal.GetInstance().msmobile);
		mRadioButtonM = (RadioButton) findViewById(R.id.radio0_gender);
		mRadioButtonF = (RadioButton) findViewById(R.id.radio1_gender);
		if(CMGlobal.GetInstance().mnsex == 0)
			mRadioButtonM.setChecked(true);
		else
			mRadioButtonF.setChecked(true);
		
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gender is sent as 0 when the first radio button is checked and 1 otherwise, the
				// same coding used to prefill from mnsex.
				boolean isApply = mCMApply.Apply(mBinfoid,mType,
						mEditTextMobile.getText().toString(), 
						mEditTextName.getText().toString(), 
						mRadioButtonM.isChecked() == true ? 0:1);
				// A false return leaves the form as it is, with no progress bar and no message.
				if(isApply)
					initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
			}
		});
	}
	
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_tehui_request);
		// Maps tag 3 to mType 1 and tag 5 to mType 2; any other value, including the default 1,
		// gives mType 3.
		if(tag == 3){
			mTitleBar.setTextTitle("教育报名");
			mType =1;
		}else if (tag == 5){
			mTitleBar.setTextTitle("汽车分期");
			mType = 2;
		}else {
			mTitleBar.setTextTitle("安居分期");
			mType = 3;
		}
		
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	public void OnNotify(int nResult) {
		// A result of 0 means success; any other code goes to HitError.
		if(nResult == 0){
			Toast.makeText(this, "报名成功！", Toast.LENGTH_SHORT).show();
			finish();
		}
		else{
			HitError(nResult); 
		}
		
		// Runs on both branches, so the progress bar is dismissed one second later, even after
		// finish().
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(isShowing())
					dismissProgressbar();
			}
		}, 1000);
	}
	
	@Override
	public void OnNotify(int nResult, int no) {
	}
}
