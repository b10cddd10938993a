/*
 * Builds a text-message command from a prefix, user input and a suffix, then opens the messaging
 * app addressed to the fixed number in the URI with that body filled in. The "tag" and "item"
 * extras choose the command prefix (mHead), which input fields are shown and their hints. An
 * optional first spinner refines the prefix or suffix, and for one option a second spinner
 * supplies a currency-code suffix (mEnd). On send, each visible field must be non-empty, and the
 * body is mHead + field1, then "#" + field2 and "#" + field3 when those fields are visible, then
 * mEnd. initView must run before setHeadString, because setHeadString changes the EditTexts that
 * initView looks up.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import java.util.List;

@SuppressLint("UnlocalizedSms")
public class SMSActivity extends BaseActivity{
    private TitleBar mTitleBar;
	
	private Spinner mSpinner1,mSpinner2;
	private EditText mEditText1,mEditText2,mEditText3;
	private Button mButton;
	private List<String> mBizhong;
	private List<String> mBizhongCode;
	
	/**
	 * Option labels for the first spinner: YECX for tag 0 item 0, MXCX for tag 0 item 1, and DLZX,
	 * ZXSY and QYZHBD for tag 4 items 0, 1 and 2.
	 */
	private String [] YECX = new String[]{
			"人民币余额信息",
			"定期账户的余额信息",
			"指定币种的余额信息"
	};
	private String [] MXCX = new String[]{
			"近30天内的最近3笔明细信息",
			"当日的最近3笔明细信息"
	};
	private String [] DLZX = new String[]{
			"独立注销指定账户的变动通知服务",
			"注销短信转账汇款",
			"注销短信缴费充值服务"
	};
	private String [] ZXSY = new String[]{
			"注销账户所签约的所有短信服务",
			"注销该客户名下所有短信服务"
	};
	private String [] QYZHBD = new String[]{
			"注销本手机指定账户的短信服务",
			"注销本手机下所有企业账户短信服务"
	};
	
	/**
	 * mTag and mItem come from intent extras, default to 0, and together select every branch
	 * below.
	 */
	private int mTag = 0;
	private int mItem = 0;
	private String mTitle = "";
	/**
	 * Suffix appended after all input; it is "#" for tag 3, "#DQ" or "#" plus a currency code for
	 * the balance options, and otherwise empty.
	 */
	String mEnd = "";
	String mHead;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		Intent intent = getIntent();
		mTag = intent.getIntExtra("tag", 0);
		mItem = intent.getIntExtra("item", 0); 
		mTitle = intent.getStringExtra("title");
		initTitleBar();
		initView();
		setHeadString();
	}
	
	/**
	 * Combinations not listed here leave mHead unset. For tag/item pairs that have a first
	 * spinner, Android also calls the spinner's selection callback for the initial item, and
	 * spinnerOnClick then sets mHead again.
	 */
	private void setHeadString(){
		if(mTag == 0){
			switch (mItem) {
			case 0:
				mHead = "CXYE#";
				break;
			case 1:
				mHead = "CXMX#";
				break;
			case 2:
				mHead = "CZZH#";
				break;
			case 3:
				mHead = "CXJF#";
				break;
			case 4:
				mHead = "CXQY";
				// Hidden fields are skipped by validation and by body building, so the message is
				// the prefix plus mEnd alone.
				mEditText1.setVisibility(View.INVISIBLE);
				break;
			case 5:
				mHead = "CXYD";
				mEditText1.setVisibility(View.INVISIBLE);
				break;
			case 6:
				mHead = "CXZT";
				mEditText1.setVisibility(View.INVISIBLE);
				break;
			case 7:
				mHead = "CXQF#";
				break;
			}
		}else if(mTag ==1){
			switch (mItem) {
			case 0:
				mHead = "ZZ#";
				
				mEditText1.setHint("转出账户后四位");
				mEditText2.setVisibility(View.VISIBLE);
				mEditText3.setVisibility(View.VISIBLE);
				mEditText2.setHint("约定手机号码");
				mEditText3.setHint("转账金额");
				break;

			case 1:
				mHead = "YDHK#";
				
				mEditText1.setHint("转出账户后四位");
				mEditText2.setVisibility(View.VISIBLE);
				mEditText2.setHint("转入信用卡账户全账号");
				break;
			}
		}else if(mTag == 2){
			switch (mItem) {
			case 0:
				mHead = "DXJF";
				
				mEditText1.setVisibility(View.INVISIBLE);
				break;
			case 1:
				mHead = "BJCZ#";
				mEditText1.setHint("充值金额");
				break;
			case 2:
				mHead = "SJCZ#";
				mEditText1.setHint("他人手机号码#充值金额");
				mEditText2.setVisibility(View.VISIBLE);
				mEditText2.setHint("充值金额");
				break;
			case 3:
				mHead = "CZ#";
				mEditText1.setHint("充值金额");
				break;
			}
		}else if(mTag == 3){
			// For example, typing 1234 with item 0 gives the body "CCYE#1234#".
			mEditText1.setHint("卡号后四位");
			mEnd = "#";
			switch (mItem) {
			case 0:
				mHead = "CCYE#";
				break;
			case 1:
				mHead = "CCED#";
				break;
			case 2:
				mHead = "CCZD#";
				break;
			case 3:
				mHead = "CCJF#";
				break;
				
			}
		}else if(mTag == 4){
			switch (mItem) {
			case 0:
				mHead = "QXTZ#";
				break;
			case 1:
				mHead = "QXZH#";
				break;
			case 2:
				mHead = "ZXZH#";
				break;
			case 3:
				mHead = "JJJY";
				
				mEditText1.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	private void initView() {
		mSpinner1 = (Spinner) findViewById(R.id.spinner1);
		// Runs before mEditText1 is looked up. This is only safe because setting the adapter here
		// does not call the selection listener at once.
		setSpinnerData();
		mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Any change in the first spinner clears what was typed in field 1.
				mEditText1.setText("");
				
				spinnerOnClick(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mSpinner2 = (Spinner) findViewById(R.id.spinner2);
		mSpinner2.setVisibility(View.GONE);
		mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Recomputes the currency suffix each time a different currency is chosen.
				mEnd = "#"+getCode(mBizhong, mBizhongCode, mSpinner2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mEditText1 = (EditText) findViewById(R.id.editText1);
		mEditText2 = (EditText) findViewById(R.id.editText2);
		mEditText3 = (EditText) findViewById(R.id.editText3);
		mEditText1.setHint("账户后四位");
		
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the fields in order and marks only the first empty visible one. A field
				// that is hidden, whether INVISIBLE or GONE, is never required.
				if(mEditText1.getVisibility() == View.VISIBLE && mEditText1.getText().toString().equals("")){
					mEditText1.setError("不能为空");
				}else if (mEditText2.getVisibility() == View.VISIBLE && mEditText2.getText().toString().equals("")) {
					mEditText2.setError("不能为空");
				}else if(mEditText3.getVisibility() == View.VISIBLE && mEditText3.getText().toString().equals("")){
					mEditText3.setError("不能为空");
				}else {
					Uri uri = Uri.parse("smsto:95533");
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					// The body shape depends on which fields are visible. With three fields a, b
					// and c under prefix "ZZ#", the body is "ZZ#a#b#c" plus mEnd.
					if (mEditText3.getVisibility() == View.VISIBLE) {
						intent.putExtra("sms_body", mHead+mEditText1.getText().toString()+"#"
								+mEditText2.getText().toString()+"#"
								+mEditText3.getText().toString()+mEnd);
					}else if (mEditText2.getVisibility() == View.VISIBLE) {
						intent.putExtra("sms_body", mHead+mEditText1.getText().toString()+"#"
								+mEditText2.getText().toString()+mEnd);
					}else {
						intent.putExtra("sms_body", mHead+mEditText1.getText().toString()+mEnd);
					}
					
					startActivity(intent);
				}
			}
		});
	}
	
	private void setSpinnerData() {
		// Stays null in the default cases, where the spinner is hidden anyway.
		ArrayAdapter<String> adapter = null;
		if(mTag == 0){
			mSpinner1.setVisibility(View.VISIBLE);
			switch (mItem) {
			case 0:
				mSpinner1.setVisibility(View.VISIBLE);
				adapter = new ArrayAdapter<String>(
						this, 
					    android.R.layout.simple_spinner_item,
					    YECX);
				break;
			case 1:
				mSpinner1.setVisibility(View.VISIBLE);
				adapter = new ArrayAdapter<String>(
						this, 
					    android.R.layout.simple_spinner_item,
					    MXCX);
				break;

			default:
				mSpinner1.setVisibility(View.GONE);
				break;
			}
			mSpinner1.setAdapter(adapter);
		}else if(mTag == 4){
			switch (mItem) {
			case 0:
				mSpinner1.setVisibility(View.VISIBLE);
				adapter = new ArrayAdapter<String>(
						this, 
					    android.R.layout.simple_spinner_item,
					    DLZX);
				break;
				
			case 1:
				mSpinner1.setVisibility(View.VISIBLE);
				adapter = new ArrayAdapter<String>(
						this, 
					    android.R.layout.simple_spinner_item,
					    ZXSY);
				break;
			case 2:
				mSpinner1.setVisibility(View.VISIBLE);
				adapter = new ArrayAdapter<String>(
						this, 
					    android.R.layout.simple_spinner_item,
					    QYZHBD);
				break;

			default:
				mSpinner1.setVisibility(View.GONE);
				break;
			}
			mSpinner1.setAdapter(adapter);
		}else {
			mSpinner1.setVisibility(View.GONE);
		}
	}
	
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_sms);
		mTitleBar.setTextTitle(mTitle);
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		// Tapping the option button does nothing.
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			@Override
			public void onClick() {
			}
		});
	}
	
	/**
	 * Maps a first-spinner position to a prefix, a suffix and the visibility of field 1. For
	 * example, with tag 0, item 0 and position 1, the account digits 1234 give "CXYE#1234#DQ".
	 */
	private void spinnerOnClick(int position){
		if(mTag ==0 ){
			if(mItem == 0){
				mHead = "CXYE#";
				if(position == 0){
					mEditText1.setVisibility(View.VISIBLE);
					mSpinner2.setVisibility(View.GONE);
					// Resetting both the suffix and the second spinner here stops a currency
					// chosen earlier from leaking into plain balance queries.
					mEnd = "";
				}else if(position == 1){
					mEditText1.setVisibility(View.VISIBLE);
					mSpinner2.setVisibility(View.GONE);
					mEnd = "#DQ";
				}else if(position == 2){
					mEditText1.setVisibility(View.VISIBLE);
					// Parallel lists from the same file: index i of the names matches index i of
					// the codes. Both are reloaded each time this option is chosen.
					mBizhong = FileUtils.readName(this, "bizhong.txt");
					mBizhongCode = FileUtils.readCode(this, "bizhong.txt");
					mSpinner2.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this, 
						    android.R.layout.simple_spinner_item,
						    mBizhong);
					mSpinner2.setAdapter(adapter);
					// Sets the suffix from the current selection straight away; the second
					// spinner's listener updates it when the user picks another currency.
					mEnd = "#"+getCode(mBizhong, mBizhongCode, mSpinner2);
				}
			}else{
				if(position == 0){
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
					mHead = "CXMX#";
				}else if(position == 1){
					mHead = "DRMX#";
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
				}
			}
		}else if(mTag == 4){
			if(mItem == 0){
				if(position == 0){
					mHead = "QXTZ#";
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
				}else if (position ==1) {
					mHead = "QXZZ#";
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
				}else if (position == 2) {
					mHead = "QXJF#";
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
				}
			}else if (mItem == 1) {
				if(position == 0){
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
					mHead = "QXZH#";
				}else if (position == 1 ) {
					// This prefix has no "#" and field 1 is hidden, so the body is the prefix plus
					// mEnd alone.
					mHead = "QXKH";
					mEditText1.setVisibility(View.INVISIBLE);
				}
			}else if (mItem == 2) {
				if(position == 0){
					mEditText1.setHint("账户后四位");
					mEditText1.setVisibility(View.VISIBLE);
					mHead = "ZXZH#";
				}else if (position == 1) {
					mHead = "ZXFW";
					mEditText1.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
		
	/**
	 * Scans the name list for the spinner's current selected text and returns the code at the same
	 * index. If a name appears more than once, the last match wins; if none matches, the result is
	 * null.
	 */
	private String getCode(List<String> name,List<String> code,Spinner spinner){
		String temp = null;
		for(int i = 0;i<name.size();i++){
			if (name.get(i).toString().equals(spinner.getSelectedItem().toString())){
				temp = code.get(i);
			}
		}
		return temp;
	}
}
