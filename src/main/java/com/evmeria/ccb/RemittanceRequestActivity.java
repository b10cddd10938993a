/*
 * Form for a personal transfer or remittance request, which is turned into a JSON string for QR
 * display and also kept as a draft. onCreate loads certificate-type and currency name/code lists
 * from two text files, builds the views and restores any saved draft through initData. The submit
 * button runs isFilled, then saveData. saveData collects the form into parallel key and value
 * lists, serialises them with createJson, writes the result to RemittanceRequest.json and passes
 * the same string to QRCodeActivity. The back button also calls saveData, so a draft is kept even
 * when it would fail validation.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RemittanceRequestActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private EditText mEditTextRemitterNameCN;
	private EditText mEditTextRemitterAcct;
	private EditText mEditTextRemitterCertNO;
	private EditText mEditTextRemitterAcctBank;
	private EditText mEditTextRemitterPhone;
	private EditText mEditTextPayeeNameCn;
	private EditText mEditTextPayeeAcct;
	private EditText mEditTextPayeeAcctBank;
	private EditText mEditTextAmount;
	private EditText mEditTextNameCNAgent;
	private EditText mEditTextCertNoAgent;
	private Spinner mSpinnerCertType;
	private Spinner mSpinnerCertTypeAgent;
	private Spinner mSpinnerCurrCode;
	private RadioGroup mRadioGroupType;
	private RadioGroup mRadioGroupAgent;

	/**
	 * Each name list and its code list come from the same file and are used by position: index i
	 * in a name list corresponds to index i in its code list, which getCode and getData rely on.
	 */
	private List<String> mCertType;
	private List<String> mCertCode;
	private List<String> mCurrType;
	private List<String> mCurrCode;

	/**
	 * Holds "0" or "1" to match the type radio group; its listener and initData keep it in step.
	 */
	private String mType = "0";
	/**
	 * Reused buffers that saveData fills and then clears, so each call starts empty. Keys and
	 * values must stay in the same order, and createJson expects the agent keys at indices 12 to
	 * 14.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();
	/**
	 * Set by the agent radio group and by a restored draft; it decides agent validation, whether
	 * the agent JSON fields are written, and the IS_AGENT value.
	 */
	private boolean isAgent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remittance_request);
		// The lists must be loaded before initView, because the spinner adapters are built from
		// them.
		mCertType = FileUtils.readName(this, "zhengjian.txt");
		mCertCode = FileUtils.readCode(this, "zhengjian.txt");
		mCurrType = FileUtils.readName(this, "bizhong.txt");
		mCurrCode = FileUtils.readCode(this, "bizhong.txt");
		initTitleBar();
		initView();
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isFilled()) {
					Intent intent = new Intent(RemittanceRequestActivity.this, QRCodeActivity.class);
					intent.putExtra("data", saveData());
					intent.putExtra("title", "个人同城转账/异地汇款");
					startActivity(intent);
				}
			}
		});
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_remittance_request);
		mTitleBar.setTextTitle("个人同城转账/异地汇款");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				// The form is saved without isFilled, so an incomplete draft can be written and
				// restored on the next visit.
				saveData();
				finish();
			}
		});
	}

	private String saveData() {
		mKeys.add("TYPE");
		mKeys.add("REMITTER_NAME_CN");
		mKeys.add("REMITTER_ACCT");
		mKeys.add("REMITTER_CERT_TYPE");
		mKeys.add("REMITTER_CERT_NO");
		mKeys.add("REMITTER_ACCT_BANK");
		mKeys.add("REMITTER_PHONE");
		mKeys.add("CURR_CODE");
		mKeys.add("PAYEE_NAME_CN");
		mKeys.add("PAYEE_ACCT");
		mKeys.add("PAYEE_ACCT_BANK");
		mKeys.add("AMOUNT");
		mKeys.add("NAME_CN");
		mKeys.add("CERT_TYPE");
		mKeys.add("CERT_NO");
		mKeys.add("IS_AGENT");
		mValues.add("" + mType);
		mValues.add(mEditTextRemitterNameCN.getText().toString());
		mValues.add(mEditTextRemitterAcct.getText().toString());
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertType));
		mValues.add(mEditTextRemitterCertNO.getText().toString());
		mValues.add(mEditTextRemitterAcctBank.getText().toString());
		mValues.add(mEditTextRemitterPhone.getText().toString());
		mValues.add(getCode(mCurrType, mCurrCode, mSpinnerCurrCode));
		mValues.add(mEditTextPayeeNameCn.getText().toString());
		mValues.add(mEditTextPayeeAcct.getText().toString());
		mValues.add(mEditTextPayeeAcctBank.getText().toString());
		mValues.add(mEditTextAmount.getText().toString());
		mValues.add(mEditTextNameCNAgent.getText().toString());
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertTypeAgent));
		mValues.add(mEditTextCertNoAgent.getText().toString());
		// IS_AGENT is "0" for an agent and "1" otherwise; initData reads it back with the same
		// mapping.
		mValues.add("" + (isAgent ? 0 : 1));
		// One string serves both as the draft file content and as the QR payload returned to the
		// caller.
		String qrCode = createJson(mKeys, mValues).toString();
		FileUtils.writeFile(this, "/ccb/jsondata/", "RemittanceRequest.json", qrCode);
		// Without clearing, a second call would append another 16 keys and values to the lists.
		mKeys.clear();
		mValues.clear();
		return qrCode;
	}

	/**
	 * Maps the spinner's displayed name to its code by scanning the whole name list. With
	 * duplicate names the last match wins; with no match the result is null.
	 */
	private String getCode(List<String> name, List<String> code, Spinner spinner) {
		String temp = null;
		for (int i = 0; i < name.size(); i++) {
			if (name.get(i).toString().equals(spinner.getSelectedItem().toString())) {
				temp = code.get(i);
			}
		}
		return temp;
	}

	/**
	 * Reverse of getCode: finds the list index for setSelection. It returns 0 when nothing
	 * matches, so an unknown saved code selects the first entry; with duplicates the last index
	 * wins.
	 */
	private int getData(String data, List<String> code) {
		int item = 0;
		for (int i = 0; i < code.size(); i++) {
			if (data.equals(code.get(i))) {
				item = i;
			}
		}
		return item;
	}

	/**
	 * Checks fields in display order and stops at the first empty one, so only one toast appears;
	 * the agent fields are required only while isAgent is true.
	 */
	private boolean isFilled() {
		boolean flag = true;
		if (mEditTextRemitterNameCN.getText().toString().equals("")) {
			Toast.makeText(this, "付款人中文姓名不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextRemitterAcct.getText().toString().equals("")) {
			Toast.makeText(this, "付款人账号不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextRemitterAcctBank.getText().toString().equals("")) {
			Toast.makeText(this, "付款人开户行不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextRemitterPhone.getText().toString().equals("")) {
			Toast.makeText(this, "付款人联系电话不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextPayeeNameCn.getText().toString().equals("")) {
			Toast.makeText(this, "收款人中文姓名不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextPayeeAcct.getText().toString().equals("")) {
			Toast.makeText(this, "收款人账号不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextPayeeAcctBank.getText().toString().equals("")) {
			Toast.makeText(this, "收款人开户行不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (mEditTextAmount.getText().toString().equals("")) {
			Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (isAgent) {
			if (mEditTextNameCNAgent.getText().toString().equals("")) {
				Toast.makeText(this, "代理人姓名不能为空", Toast.LENGTH_SHORT).show();
				flag = false;
			} else if (mEditTextCertNoAgent.getText().toString().equals("")) {
				Toast.makeText(this, "代理人证件号码不能为空", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * getString throws when a key is missing, so the catch leaves every field after that key
	 * unfilled. The agent keys are read only when IS_AGENT is "0", because createJson leaves them
	 * out otherwise.
	 */
	private void initData(String json) {
		try {
			JSONObject data = new JSONObject(json);
			mEditTextRemitterNameCN.setText(data.getString("REMITTER_NAME_CN"));
			mEditTextRemitterAcct.setText(data.getString("REMITTER_ACCT"));
			mSpinnerCertType.setSelection(getData(data.getString("REMITTER_CERT_TYPE"), mCertCode));
			mEditTextRemitterCertNO.setText(data.getString("REMITTER_CERT_NO"));
			mEditTextRemitterAcctBank.setText(data.getString("REMITTER_ACCT_BANK"));
			mEditTextRemitterPhone.setText(data.getString("REMITTER_PHONE"));
			mSpinnerCurrCode.setSelection(getData(data.getString("CURR_CODE"), mCurrCode));
			mEditTextPayeeNameCn.setText(data.getString("PAYEE_NAME_CN"));
			mEditTextPayeeAcct.setText(data.getString("PAYEE_ACCT"));
			mEditTextPayeeAcctBank.setText(data.getString("PAYEE_ACCT_BANK"));
			mEditTextAmount.setText(data.getString("AMOUNT"));
			isAgent = data.getString("IS_AGENT").equals("0") ? true : false;
			if (isAgent) {
				mEditTextNameCNAgent.setText(data.getString("NAME_CN"));
				mEditTextCertNoAgent.setText(data.getString("CERT_NO"));
				mSpinnerCertTypeAgent.setSelection(getData(data.getString("CERT_TYPE"), mCertCode));
			}
			// Checking a radio button also runs the type listener, which sets mType the same way
			// the next line does.
			mRadioGroupType.check(data.getString("TYPE").equals("0") ? R.id.radio0_zzhk : R.id.radio1_zzhk);
			mType = data.getString("TYPE").equals("0") ? "0" : "1";
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mEditTextRemitterNameCN = (EditText) findViewById(R.id.editText_remitter_name_cn);
		mEditTextRemitterAcct = (EditText) findViewById(R.id.editText_remitter_acct);
		mEditTextRemitterCertNO = (EditText) findViewById(R.id.editText_remitter_cert_no);
		mEditTextRemitterPhone = (EditText) findViewById(R.id.editText_remitter_phone);
		mEditTextRemitterAcctBank = (EditText) findViewById(R.id.editText_remitter_acct_bank);
		mEditTextPayeeNameCn = (EditText) findViewById(R.id.editText_payee_name_cn);
		mEditTextPayeeAcct = (EditText) findViewById(R.id.editText_payee_acct);
		mEditTextPayeeAcctBank = (EditText) findViewById(R.id.editText_payee_acct_bank);
		mEditTextAmount = (EditText) findViewById(R.id.editText_amount);
		mEditTextNameCNAgent = (EditText) findViewById(R.id.editText_name_cn_agent);
		mEditTextCertNoAgent = (EditText) findViewById(R.id.editText_cert_no_agent);
		mSpinnerCertType = (Spinner) findViewById(R.id.spinner_remitter_cert_type);
		ArrayAdapter<String> adapterCertType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCertType);
		mSpinnerCertType.setAdapter(adapterCertType);
		mSpinnerCertTypeAgent = (Spinner) findViewById(R.id.spinner_cert_type_agent);
		// Both certificate spinners share one adapter, so they show the same list with the same
		// indices as mCertCode.
		mSpinnerCertTypeAgent.setAdapter(adapterCertType);
		mSpinnerCurrCode = (Spinner) findViewById(R.id.spinner_curr_code);
		ArrayAdapter<String> adapterCurrCode = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCurrType);
		mSpinnerCurrCode.setAdapter(adapterCurrCode);
		mRadioGroupType = (RadioGroup) findViewById(R.id.radioGroup_type);
		mRadioGroupType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio0_zzhk) {
							mType = "0";
						} 
						else {
							mType = "1";
						}
					}
				});
		mRadioGroupAgent = (RadioGroup) findViewById(R.id.radioGroup_agent);
		((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.GONE);
		mRadioGroupAgent
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio0_agent) {
							((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.VISIBLE);
							isAgent = true;
						} else {
							((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.GONE);
							isAgent = false;
						}
					}
				});
		// createFile is called only when external storage is reported present; the existence check
		// below runs either way.
		if (FileUtils.isSDCardExist()) {
			System.out.println("createFolder");
			FileUtils.createFile(this, "/ccb/jsondata/", "RemittanceRequest.json");
		}
		File file = new File(getFilesDir() + "/ccb/jsondata/" + "RemittanceRequest.json");
		if (file.exists()) {
			initData(FileUtils.readFile(this, "/ccb/jsondata/", "RemittanceRequest.json"));
			// Brings the agent panel and radio button in line with the isAgent value restored from
			// the draft.
			if (isAgent) {
				((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.VISIBLE);
				mRadioGroupAgent.check(R.id.radio0_agent);
			} else {
				((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.GONE);
				mRadioGroupAgent.check(R.id.radio1_agent);
			}
		}
	}

	/**
	 * Builds one JSON object from the parallel lists in order. Any exception is printed, and the
	 * stringer is returned in whatever state it had reached.
	 */
	private JSONStringer createJson(List<String> keys, List<String> values) {
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			for (int i = 0; i < keys.size(); i++) {
				// Agent fields (NAME_CN, CERT_TYPE, CERT_NO) are only written for an agent
				if (i > 11 && i < 15) {
					if (isAgent) {
						jsonStringer.key(keys.get(i));
						jsonStringer.value(values.get(i));
					}
				} else {
					jsonStringer.key(keys.get(i));
					jsonStringer.value(values.get(i));
				}
			}
			jsonStringer.endObject();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStringer;
	}

}
