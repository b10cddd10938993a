/*
 * Takes a mobile number and logs in with it through CMLogin, or opens registration. The result
 * code tells the caller what happened. It is INTENT_LOGIN (0) after a successful login or a
 * successful registration. It is INTENT_LOGIN_DEF (15) when the user backs out. Login completion
 * arrives asynchronously in OnLogin.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMLogin;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

public class LoginActivity extends BaseActivity implements IMNotify.IMLogin 
{
	private CMLogin mLogin = new CMLogin(this);
	private Button mButtonLogin;
	private EditText mEditTextMobile;
	private String mPhoneNumber;
	private TitleBar mTitleBar;
	private final int INTENT_LOGIN=0;
	private final int INTENT_LOGIN_DEF=15;

	// 初始化标题
	private void initTitleBar() 
	{
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_login);
		mTitleBar.setTextTitle("登录");
		// Set up front so that leaving by the system back key also reports 15 rather than a login.
		setResult(INTENT_LOGIN_DEF);
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOptionText("注册");
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() 
		{
			@Override
			public void onClick() 
			{
				setResult(INTENT_LOGIN_DEF);
				finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() 
		{
			@Override
			public void onClick()
			{
				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivityForResult(intent, INTENT_LOGIN);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initTitleBar();
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Registration returning 0 counts as logged in, so this screen closes with the same
		// success code.
		if (requestCode==INTENT_LOGIN && resultCode==INTENT_LOGIN) 
		{
			setResult(INTENT_LOGIN);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView()
	{
		mButtonLogin = (Button) findViewById(R.id.button_login_login);
		mButtonLogin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				attemptLogin();
			}
		});

		mEditTextMobile = (EditText) findViewById(R.id.edittext_login_phone);
		// Prefills the number last stored in CMGlobal.
		mEditTextMobile.setText(CMGlobal.GetInstance().msloginmobile);
		mEditTextMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Editor action id 8 or IME_NULL, such as the Enter key, submits just like the
				// button.
				if (actionId == 8
						|| actionId == EditorInfo.IME_NULL)
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

	}

	public void attemptLogin() 
	{
		mEditTextMobile.setError(null);
		mPhoneNumber = mEditTextMobile.getText().toString();

		boolean cancel = false;
		View focusView = null;
		
		if (TextUtils.isEmpty(mPhoneNumber)) 
		{
			// 输入为空
			mEditTextMobile.setError("手机号码不能为空");
			focusView = mEditTextMobile;
			cancel = true;
		}
		else if (mPhoneNumber.length() < 11)
		{
			// 位数不够正确
			mEditTextMobile.setError("手机号码位数不正确");
			focusView = mEditTextMobile;
			cancel = true;
		}

		if (cancel) 
		{
			focusView.requestFocus();
		} 
		else
		{
			// 隐藏虚拟键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() must not be null here; it is called without a check.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// The spinner appears only if the request was actually sent; OnLogin dismisses it.
			boolean b=mLogin.Login(mPhoneNumber);
			if(b==true)
			{
				initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
			}
		}
	}

	@Override
	public void OnLogin(final int nResult, boolean bNewVersion) 
	{
		if (isShowing()) 
		{
			dismissProgressbar();
		}
		if (nResult != 0) 
		{
			HitError(nResult);
		} 
		else
		{
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			// Tells the caller that login succeeded, then closes the screen.
			setResult(INTENT_LOGIN);
			finish();
		}
		// A second dismissal one second later catches a progress bar that was still showing at the
		// first check.
		new Handler().postDelayed(new Runnable() 
		{
			public void run()
			{
				if (isShowing()) 
				{
					dismissProgressbar();
				}
			}
		}, 1000);
	}
}
