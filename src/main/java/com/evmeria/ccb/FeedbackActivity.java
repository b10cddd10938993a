/*
 * Collects free-text feedback and submits it through CMFeedback, which reports back to this
 * activity through the IMCommon callbacks. A non-empty submission that sendFeedback accepts shows
 * a progress indicator. OnNotify then handles the result: 0 shows a success toast and closes the
 * screen, and any other code goes to HitError. In both cases the indicator is dismissed.
 */
package com.evmeria.ccb;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMFeedback;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

/**
 *意见反馈
 */
public class FeedbackActivity extends BaseActivity implements IMNotify.IMCommon{
	
	private TitleBar mTitleBar;//标题
	private Button mButtonSubmit;//按钮
	private EditText mEditTextContent;//编辑栏
	/**
	 * CMFeedback is given this activity as its listener, so submission results arrive in
	 * OnNotify(int).
	 */
	private CMFeedback mCMFeedback = new CMFeedback(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitleBar();
		initView();
	}
	
	private void initView()
	{
		mButtonSubmit = (Button)findViewById(R.id.button_feedback);
		mEditTextContent = (EditText)findViewById(R.id.editText_feedback);
		mEditTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter key events are reported as handled by returning true; every other editor
				// action returns false and gets default handling.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					return true;
				}
				return false;
			}
		});
		
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				boolean b;
				String s = mEditTextContent.getText().toString();
				// Only the exact empty string is rejected, so text made only of spaces is still
				// sent.
				if(s.equals(""))
					Toast.makeText(FeedbackActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				else{
					b = mCMFeedback.sendFeedback(s);
					// The progress bar appears only when sendFeedback returns true; on false
					// nothing visible happens.
					if(b){
						initProgressBar(mTitleBar,mTitleBar.getBackButton(),mTitleBar.getOptionButton(),"正在加载...");
					}
				}
			}
		});
		
	}
	
	/**
	 * 标题栏相关
	 */
	private void initTitleBar()
	{
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_feedback);
		mTitleBar.setTextTitle("意见反馈");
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
	public void OnNotify(int nResult) {
		System.out.println("res"+nResult);
		if(nResult == 0){
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
			HitError(nResult);
		// The indicator is dismissed at once if showing, and a second check one second later
		// dismisses it if it is still showing then.
		if(isShowing())
			dismissProgressbar();
		new Handler().postDelayed(new Runnable(){
			public void run(){
				if(isShowing())
					dismissProgressbar();
				}
		}, 1000);
		
	}

	/**
	 * The two-argument callback does nothing on this screen.
	 */
	@Override
	public void OnNotify(int nResult, int no) {
	}
}
