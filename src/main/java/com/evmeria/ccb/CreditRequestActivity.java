/*
 * Pre-fills a credit card application form with the name, mobile and gender stored in CMGlobal and
 * the card title from the Intent. It submits the form through CMApply with the card type from the
 * Intent. OnNotify shows an accepted toast and closes the screen on result 0, or a failure toast
 * otherwise, and hides the progress bar in both cases.
 */
package com.evmeria.ccb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evmeria.ccb.business.CMApply;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

public class CreditRequestActivity extends BaseActivity implements IMNotify.IMCommon {

	private TitleBar mTitleBar;
	private EditText mEditTextName, mEditTextMobile;
	private RadioButton mRadioButtonM, mRadioButtonF;
	private Button mButton;  
	private CMApply mCMApply = new CMApply(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_request);
		initTitleBar();
		initView();
	}

	private void initView() {
		mEditTextName = (EditText)findViewById(R.id.editText_name);
		mEditTextMobile = (EditText)findViewById(R.id.editText_moblie);
		mEditTextName.setText(CMGlobal.GetInstance().msname);
		mEditTextMobile.setText(CMGlobal.GetInstance().msmobile);
		EditText mcard = (EditText)findViewById(R.id.card_type);
		String scard = this.getIntent().getStringExtra("title");
		// Shows the card title from CreditActivity's extras.
		mcard.setText(scard);
		mRadioButtonM = (RadioButton)findViewById(R.id.radio0_gender_credit_request);
		mRadioButtonF = (RadioButton)findViewById(R.id.radio1_gender_credit_request);
		// mnsex 0 selects the first radio button; any other value selects the second.
		if (CMGlobal.GetInstance().mnsex == 0) {
			mRadioButtonM.setChecked(true);
		}else {
			mRadioButtonF.setChecked(true);
		}
		mButton = (Button)findViewById(R.id.button1);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sname = mEditTextName.getText().toString();
				String smobile = mEditTextMobile.getText().toString();
				int nsex;
				// Gender is read back the same way: the first button checked gives 0, otherwise 1.
				if (((RadioButton)CreditRequestActivity.this.findViewById(R.id.radio0_gender_credit_request)).isChecked())
					nsex = 0;
				else {
					nsex = 1;
				}
				String stype = CreditRequestActivity.this.getIntent().getStringExtra("type");
				// The type extra is required; when it is null or empty the click does nothing.
				// Otherwise it is parsed as a decimal integer, e.g. "2" becomes 2.
				if (stype != null && stype.length()>0 ) {
					boolean bflag = mCMApply.Apply(Integer.parseInt(stype), smobile, sname, nsex);
					// The progress bar is shown only when Apply reports that a request started;
					// OnNotify dismisses it.
					if (bflag) {
						initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
					}
				}
			}
		});
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_credit_request);
		mTitleBar.setTextTitle("信用卡申请填单");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				CreditRequestActivity.this.finish();
			}
		});
		
	}

	@Override
	public void OnNotify(int nResult) {
		// Only result 0 counts as accepted; every other code shows the same failure toast and
		// keeps the form open.
		if (nResult == 0) {
			System.out.println(nResult);
			Toast.makeText(this, "您的申请已受理，我们会尽快与您取得联系", Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			System.out.println(nResult);
			Toast.makeText(this, "申请失败", Toast.LENGTH_SHORT).show();
		}
		
		if (isShowing()) {
			dismissProgressbar();
		}
	}

	@Override
	public void OnNotify(int nResult, int no) {
		
	}

}
