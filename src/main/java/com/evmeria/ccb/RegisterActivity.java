/*
 * Screen for registering with a mobile number and an SMS code. The send button checks the number
 * and asks CMSmsCode for a code. The register button checks both fields, hides the keyboard and
 * passes them to CMLogin. Results come back through the IMNotify callbacks, which show a toast
 * and, on success, set the activity result and close the screen. A successful code request starts
 * a once-per-second Timer whose ticks go through the Handler to count the send button down from
 * 120 before enabling it again.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmeria.ccb.business.CMLogin;
import com.evmeria.ccb.business.CMSmsCode;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TResult;
import com.evmeria.ccb.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements IMNotify.IMLogin,
		IMNotify.IMCommon {

	private CMLogin mLogin = new CMLogin(this);
	private CMSmsCode cmSmsCode = new CMSmsCode(this);

	private TitleBar mTitleBar;
	private EditText mEditTextMobile;
	private EditText mEditTextCode;
	private Button mButtonRegister;
	private Button mButtonSend;

	private final int INTENT_LOGIN = 0;
	/**
	 * Result code 15, set in onCreate as the default so that leaving by back or the title bar
	 * reports it; only a successful registration replaces it with 0.
	 */
	private final int INTENT_LOGIN_DEF = INTENT_LOGIN + 15;

	Timer timer;
	TimerTask task;
	/**
	 * Seconds left on the resend countdown; OnNotify sets it and only the handler decrements it,
	 * on the main thread.
	 */
	int recLen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resigter);
		setResult(INTENT_LOGIN_DEF);
		initTitleBar();
		initView();
	}

	private void initView() {
		mEditTextMobile = (EditText) this
				.findViewById(R.id.edittext_register_phone);
		mEditTextCode = (EditText) this
				.findViewById(R.id.edittext_register_code);
		mButtonRegister = (Button) this
				.findViewById(R.id.button_register_register);
		mButtonRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mEditTextMobile.getText().toString())) {
					mEditTextMobile.setError("手机号码不能为空");
				}
				else if (mEditTextMobile.getText().toString().length() < 11) {
					mEditTextMobile.setError("手机号码位数不正确");
				}
				else if (TextUtils.isEmpty(mEditTextCode.getText().toString())) {
					mEditTextCode.setError("验证码不能为空");
				} else {
					InputMethodManager imm = (InputMethodManager) RegisterActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the request so the result toast is not
					// covered.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					mLogin.Register(mEditTextMobile.getText().toString(),
							mEditTextCode.getText().toString());
				}
			}
		});
		mButtonSend = (Button) this.findViewById(R.id.button_register_send);
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mEditTextMobile.getText().toString())) {
					mEditTextMobile.setError("手机号码不能为空");
				}
				else if (mEditTextMobile.getText().toString().length() < 11) {
					mEditTextMobile.setError("手机号码位数不正确");
				} else {
					cmSmsCode.GetSmsCode(mEditTextMobile.getText().toString());
				}
			}
		});
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) this.findViewById(R.id.titleBar_register);
		mTitleBar.setTextTitle("注册");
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

	@Override
	public void OnLogin(int nResult, boolean bNewVersion) {
		if (nResult == 0) {
			Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
					.show();
			setResult(INTENT_LOGIN);
			finish();
		} 
		else if (nResult == TResult.ERR_MOBILEVERIFY) {
			Toast.makeText(RegisterActivity.this, "手机验证码出错", Toast.LENGTH_SHORT).show();
		} 
		else if (nResult == TResult.ERR_USERNAMEEXISTS) {
			Toast.makeText(RegisterActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnNotify(int nResult) {
		if (nResult == 0) {
			Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT)
					.show();
			// Example: 120 shows 119秒 after the first second and reaches 0 after 120 ticks, when
			// the handler restores the button; making the button unclickable blocks repeat
			// requests meanwhile.
			recLen = 120;
			mButtonSend.setClickable(false);
			// A daemon timer does not keep the process alive. The TimerTask runs off the main
			// thread, so it only posts message 1 and leaves every view change to the handler.
			timer = new Timer(true);
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, 1000, 1000);
		} 
		else {
			HitError(nResult);
		}
	}

	@Override
	public void OnNotify(int nResult, int no) {
		if (nResult == 0) {
			Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
					.show();
			// Same success path as OnLogin: result 0 replaces the default 15 before the screen
			// closes.
			setResult(INTENT_LOGIN);
			finish();
		} else {
			HitError(nResult);
		}
	}

	@Override
	protected void onDestroy() {
		// The timer exists only after a successful code request, hence the null check; cancelling
		// it stops ticks from reaching the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// Counts down the resend button once per second
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				mButtonSend.setText(recLen + "秒");
				// Reaching exactly 0 ends the countdown; the task and timer are cancelled so
				// recLen is not decremented below zero.
				if (recLen == 0) {
					mButtonSend.setText("获取验证码");
					mButtonSend.setClickable(true);
					if (task != null) {
						task.cancel();
						timer.cancel();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
