/*
 * Lets a user fill in a personal account-opening and e-banking application, keeps it as JSON in
 * app storage, and hands that JSON to QRCodeActivity. onCreate loads four name/code list pairs
 * from asset text files, and initView wires them to spinners. initView then reloads any saved JSON
 * through initData. saveData rebuilds the JSON by pairing mKeys and mValues by position and
 * filtering them in createJson. The back button saves without checking fields, while the submit
 * button saves only after isFilled passes. One DatePickerDialog listener serves all three date
 * buttons and picks its target from mDatePickerTag.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 个人开户与电子银行申请
 */
public class PersonAccountRquestActivity extends BaseActivity{
	
	private RadioGroup mRadioGroupGender;
	private RadioGroup mRadioGroupAgent;
	private RadioGroup mRadioGroupAcct;
	
	private Spinner mSpinnerCardType;
	private Spinner mSpinnerCertType;
	private Spinner mSpinnerCertTypeAgent;
	private Spinner mSpinnerNationality;
	private Spinner mSpinnerProfession;
	private Spinner mSpinnerRelation;
	private Button mButtonBirth;
	private Button mButtonIssueDate;
	private Button mButtonExpireDate;
	
	private EditText mEditTextNameCN;
	private EditText mEditTextNameEN;
	private EditText mEditTextCertNO;
	private EditText mEditTextContactAdd;
	private EditText mEditTextResidentAdd;
	private EditText mEditTextMobile;
	private EditText mEditTextNameCNAgent;
	private EditText mEditTextCertNOAgent;
	private EditText mEditTextContactAddAgent;
	private EditText mEditTextMobileAgent;
	private EditText mEditTextAcctName;
	
	/**
	 * Each display list is paired with the code list after it by index. getCode and getData rely
	 * on entry i of one matching entry i of the other.
	 */
	private List<String> mCertType;
	private List<String> mCertCode;
	private List<String> mRelation;
	private List<String> mRelationCode;
	private List<String> mNationality;
	private List<String> mNationalityCode;
	private List<String> mProfession;
	private List<String> mProfessionCode;
	
	private TitleBar mTitleBar;
	
	/**
	 * Gender code kept in sync by the gender radio listener and by initData, so saveData never
	 * reads the radio group directly.
	 */
	private String mGender = "M";
	/**
	 * The spinner position of each entry is what saveData turns into OPEN_ACCT_TYPE, so reordering
	 * this array changes the codes written.
	 */
	private String mCardType []={"开卡","定期一本通","定期存单","活期一本通","国债","其他"};
	
	/**
	 * Scratch buffers filled by saveData and cleared at its end. Their positions must line up,
	 * because createJson filters by index.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();
	
	private Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
	/**
	 * Chooses which date button onDateSet updates: 0 birth, 1 issue date, 2 expiry date. -1 means
	 * no picker has been opened yet.
	 */
	private int mDatePickerTag = -1;
	
	/**
	 * isAgent shows or hides the agent section, and isOwner does the same for the account-holder
	 * section. Both also decide which fields isFilled checks and which keys createJson writes.
	 */
	private boolean isAgent = false;
	private boolean isOwner = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_account_rquest);
		
		// The lists must be loaded before initView, because initView builds the spinner adapters
		// from them and initData maps saved codes back through them.
		mCertType = FileUtils.readName(this, "zhengjian.txt");
		mCertCode = FileUtils.readCode(this, "zhengjian.txt");
		mNationality = FileUtils.readName(this, "guojia.txt");
		mNationalityCode = FileUtils.readCode(this, "guojia.txt");
		mProfession = FileUtils.readName(this, "zhiye.txt");
		mProfessionCode = FileUtils.readCode(this, "zhiye.txt");
		mRelation = FileUtils.readName(this, "guanxi.txt");
		mRelationCode = FileUtils.readCode(this, "guanxi.txt");

		initTitleBar();
		initView();
		
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFilled shows a toast for the first empty field and returns false, so nothing
				// is saved or sent until every required field is filled.
				if (isFilled()) {
					Intent intent = new Intent (PersonAccountRquestActivity.this, QRCodeActivity.class);
					// The same JSON string is written to storage by saveData and passed on as the
					// "data" extra.
					intent.putExtra("data", saveData());
					intent.putExtra("title", "个人开户与电子银行申请");
					startActivity(intent);
				}
			}
		});
		
		
	}
	
    private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_person_account_rquest);
		mTitleBar.setTextTitle("个人开户与电子银行申请");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
	
			@Override
			public void onClick() {
					// Leaving through the back button saves the current form without validation,
					// so a half-filled form is restored on the next visit.
					saveData();
					finish();
					
			}
		});

	}
	
    /**
     * Builds the application JSON, writes it to PersonAccountRquest.json and returns it. Keys and
     * values are appended in the same order, and the 23 positions (0–22) are fixed.
     */
    private String saveData() {
    	
    	mKeys.add("CB_NAME_CN");
    	mKeys.add("CB_NAME_EN");
    	mKeys.add("CB_GENDER");
    	mKeys.add("CB_BIRTH");
    	mKeys.add("CB_CERT_TYPE");
    	mKeys.add("CB_CERT_NO");
    	mKeys.add("CB_ISSUE_DATE");
    	mKeys.add("CB_EXPIRE_DATE");
    	mKeys.add("CB_NATIONALITY");
    	mKeys.add("CB_PROFESSION");
    	mKeys.add("CA_REIDENT_ADDR");
    	mKeys.add("CA_CONTACT_ADDR");
    	mKeys.add("CC_MOBILE");
    	mKeys.add("AB_NAME_CN");
    	mKeys.add("AB_CERT_TYPE");
    	mKeys.add("AB_CERT_NO");
    	mKeys.add("AB_RELATION");
    	mKeys.add("AB_CONTACT_ADDR");
    	mKeys.add("AC_MOBILE");
		// Positions 19–22 follow the agent block. createJson's index test treats 19 as the account
		// holder and always keeps 20–22.
		mKeys.add("ACCT_OWNER");
		mKeys.add("OPEN_ACCT_TYPE");
		mKeys.add("IS_AGENT");
		mKeys.add("IS_OWNER");
    	
    	
    	mValues.add(mEditTextNameCN.getText().toString());
    	mValues.add(mEditTextNameEN.getText().toString());
    	mValues.add(mGender);
    	mValues.add(mButtonBirth.getText().toString());
    	// Spinners store display names, so each one is turned back into its code. The result is
    	// null if the selected name is not found in the list.
    	mValues.add(getCode(mCertType, mCertCode, mSpinnerCertType));
    	mValues.add(mEditTextCertNO.getText().toString());
    	mValues.add(mButtonIssueDate.getText().toString());
    	mValues.add(mButtonExpireDate.getText().toString());
    	mValues.add(getCode(mNationality, mNationalityCode, mSpinnerNationality));
    	mValues.add(getCode(mProfession, mProfessionCode, mSpinnerProfession));
    	mValues.add(mEditTextResidentAdd.getText().toString());
    	mValues.add(mEditTextContactAdd.getText().toString());
    	mValues.add(mEditTextMobile.getText().toString());
    	mValues.add(mEditTextNameCNAgent.getText().toString());
    	mValues.add(getCode(mCertType, mCertCode, mSpinnerCertTypeAgent));
    	mValues.add(mEditTextCertNOAgent.getText().toString());
    	mValues.add(getCode(mRelation, mRelationCode, mSpinnerRelation));
    	mValues.add(mEditTextContactAddAgent.getText().toString());
    	mValues.add(mEditTextMobileAgent.getText().toString());
    	mValues.add(mEditTextAcctName.getText().toString());
    	// Card type code: the last entry (item id 5) becomes "0", and any other entry becomes id +
    	// 1. For example, the third entry has id 2 and is written as "3".
    	mValues.add((mSpinnerCardType.getSelectedItemId() == 5 ? "0" : (mSpinnerCardType.getSelectedItemId() + 1)) + "");
    	// Both flags are stored inverted, with true written as "0" and false as "1". initData
    	// reads "0" back as true.
    	mValues.add((isAgent ? "0" : "1") + "");
    	mValues.add((isOwner ? "0" : "1") + "");
    	
		JSONStringer jsonStringer = createJson(mKeys, mValues);

		String msg = jsonStringer.toString();
		FileUtils.writeFile(this, "/ccb/jsondata/", "PersonAccountRquest.json", msg);
		
        // The buffers must be emptied here, otherwise the next save would append a second set of
        // 23 entries after the first.
        mKeys.clear();
        mValues.clear();
    	
        return msg;
	}
	

	/**
	 * Checks required text fields in display order and shows a toast for only the first empty one.
	 * Agent fields are required only while isAgent is set, and the account-holder name only while
	 * isOwner is set. Dates and spinners are never checked.
	 */
	private boolean isFilled() {
		if (mEditTextNameCN.getText().toString().equals("")) {
			Toast.makeText(this, "中文姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextNameEN.getText().toString().equals("")) {
			Toast.makeText(this, "拼音或英文名不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextCertNO.getText().toString().equals("")) {
			Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextResidentAdd.getText().toString().equals("")) {
			Toast.makeText(this, "经常居住地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextContactAdd.getText().toString().equals("")) {
			Toast.makeText(this, "通信地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextMobile.getText().toString().equals("")) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (isAgent && (mEditTextNameCNAgent.getText().toString().equals(""))) {
			Toast.makeText(this, "代办人中文姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (isAgent && (mEditTextCertNOAgent.getText().toString().equals(""))) {
			Toast.makeText(this, "代办人证件号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (isAgent && (mEditTextContactAddAgent.getText().toString().equals(""))) {
			Toast.makeText(this, "代办人通信地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (isAgent && (mEditTextMobileAgent.getText().toString().equals(""))) {
			Toast.makeText(this, "代办人手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (isOwner && (mEditTextAcctName.getText().toString().equals(""))) {
			Toast.makeText(this, "实际控制人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else
			return true;
		
		return false;
	}
	
	/**
	 * Scans the whole name list and keeps the code of the last name equal to the spinner's
	 * selected text. The result is null when none match.
	 */
	private String getCode(List<String> name, List<String> code, Spinner spinner) {
		int id = 0;
		String temp = null;
		for (int i = 0; i < name.size(); i++) {
			if (name.get(i).toString().equals(spinner.getSelectedItem().toString()) ) {
				id = i;
				temp = code.get(id);
			}
		}
		
		return temp;
	}
	
	
	/**
	 * Reverse of getCode: returns the index of the last code equal to data, or 0 when none
	 * matches, so an unknown code selects the first spinner entry.
	 */
	private int getData(String data, List<String> code) {
		int id = 0;
		for (int i = 0; i < code.size(); i++) {
			if (data.equals(code.get(i)) ) {
				id = i;
			}
		}
		
		return id;
	}
	
	/**
	 * Fills the form from saved JSON. getString throws JSONException for a missing key, and the
	 * catch then stops the restore there. Fields set before that point keep their restored values,
	 * and the rest keep their defaults.
	 */
	private void initData(String jsonString) {
		
    	try {
    		JSONObject jsonObject = new JSONObject(jsonString);
    		
    		mEditTextNameCN.setText(jsonObject.getString("CB_NAME_CN"));
    		mEditTextNameEN.setText(jsonObject.getString("CB_NAME_EN"));
    		// Any stored gender other than "M" checks the second radio button and maps mGender to
    		// "F".
    		mRadioGroupGender.check(jsonObject.getString("CB_GENDER").equals("M") ? R.id.radio0_gender : R.id.radio1_gender);
    		mGender = jsonObject.getString("CB_GENDER").equals("M") ? "M" : "F";
    		mButtonBirth.setText(jsonObject.getString("CB_BIRTH"));
    		mSpinnerCertType.setSelection(getData(jsonObject.getString("CB_CERT_TYPE"), mCertCode));
    		mEditTextCertNO.setText(jsonObject.getString("CB_CERT_NO"));
    		mButtonIssueDate.setText(jsonObject.getString("CB_ISSUE_DATE"));
    		mButtonExpireDate.setText(jsonObject.getString("CB_EXPIRE_DATE"));
    		mSpinnerNationality.setSelection(getData(jsonObject.getString("CB_NATIONALITY"), mNationalityCode));
    		mSpinnerProfession.setSelection(getData(jsonObject.getString("CB_PROFESSION"), mProfessionCode));
    		mEditTextResidentAdd.setText(jsonObject.getString("CA_REIDENT_ADDR"));
    		mEditTextContactAdd.setText(jsonObject.getString("CA_CONTACT_ADDR"));
    		mEditTextMobile.setText(jsonObject.getString("CC_MOBILE"));
    		
    		// Agent fields are read only when IS_AGENT is "0". createJson leaves them out
    		// otherwise, so calling getString on them would throw.
    		isAgent = jsonObject.getString("IS_AGENT").equals("0");
    		if (isAgent) {
	    		mEditTextNameCNAgent.setText(jsonObject.getString("AB_NAME_CN"));
	    		mSpinnerCertTypeAgent.setSelection(getData(jsonObject.getString("AB_CERT_TYPE"), mCertCode));
	    		mEditTextCertNOAgent.setText(jsonObject.getString("AB_CERT_NO"));
	    		mSpinnerRelation.setSelection(getData(jsonObject.getString("AB_RELATION"), mRelationCode));
	    		mEditTextContactAddAgent.setText(jsonObject.getString("AB_CONTACT_ADDR"));
	    		mEditTextMobileAgent.setText(jsonObject.getString("AC_MOBILE"));
    		}
    		
    		isOwner = jsonObject.getString("IS_OWNER").equals("0");
    		if (isOwner) {
    			mEditTextAcctName.setText(jsonObject.getString("ACCT_OWNER"));
    		}
    		
    		// Reverses saveData's card-type encoding: stored 0 selects position 5, and stored n
    		// selects n - 1. For example, 3 selects position 2.
    		mSpinnerCardType.setSelection(jsonObject.getInt("OPEN_ACCT_TYPE") == 0 ? 5 : (jsonObject.getInt("OPEN_ACCT_TYPE") - 1));
    		
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
    	
    }
		
	/**
	 * Looks up every view, attaches listeners and adapters, and then restores saved data. The
	 * restore comes last, so it overrides defaults such as the nationality preselection.
	 */
	private void initView() {
		mEditTextNameCN = (EditText) findViewById(R.id.editText_name_cn);
		mEditTextNameEN = (EditText) findViewById(R.id.editText_name_en);
		mEditTextCertNO = (EditText) findViewById(R.id.editText_cert_no);
		mEditTextContactAdd = (EditText) findViewById(R.id.editText_contact_add);
		mEditTextResidentAdd = (EditText) findViewById(R.id.editText_resident_add);
		mEditTextMobile = (EditText) findViewById(R.id.editText_mobile);
		mEditTextNameCNAgent = (EditText) findViewById(R.id.editText_name_cn_agent);
		mEditTextCertNOAgent = (EditText) findViewById(R.id.editText_cert_no_agent);
		mEditTextContactAddAgent = (EditText) findViewById(R.id.editText_contact_add_agent);
		mEditTextMobileAgent = (EditText) findViewById(R.id.editText_mobile_agent);
		mEditTextAcctName = (EditText) findViewById(R.id.editText_acct_name);
		
		mButtonBirth = (Button) findViewById(R.id.button_birth);
		mButtonBirth.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The tag is set before the dialog opens, so the shared mOnDateSetListener knows
				// which button to update.
				mDatePickerTag = 0;
				
				// The button text must already hold a yyyy-MM-dd date. The month is reduced by 1
				// because DatePickerDialog counts months from zero. For example, "1990-05-20"
				// opens on year 1990, month index 4, day 20.
				String [] str = mButtonBirth.getText().toString().split("-");
				new DatePickerDialog(PersonAccountRquestActivity.this, mOnDateSetListener, 
		        		Integer.valueOf(str[0]).intValue(), 
		        		Integer.valueOf(str[1]).intValue() - 1, 
		        		Integer.valueOf(str[2]).intValue()).show();
				
			}
		});
		
		mButtonIssueDate = (Button) findViewById(R.id.button_issue_date);
		mButtonIssueDate.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				mDatePickerTag = 1;
				
				String [] str = mButtonIssueDate.getText().toString().split("-");
				new DatePickerDialog(PersonAccountRquestActivity.this, mOnDateSetListener, 
		        		Integer.valueOf(str[0]).intValue(), 
		        		Integer.valueOf(str[1]).intValue() - 1, 
		        		Integer.valueOf(str[2]).intValue()).show();
				
			}
		});
		
		mButtonExpireDate = (Button) findViewById(R.id.button_expire_date);
		mButtonExpireDate.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				mDatePickerTag = 2;
				
				String [] str = mButtonExpireDate.getText().toString().split("-");
				new DatePickerDialog(PersonAccountRquestActivity.this, mOnDateSetListener, 
		        		Integer.valueOf(str[0]).intValue(), 
		        		Integer.valueOf(str[1]).intValue() - 1, 
		        		Integer.valueOf(str[2]).intValue()).show();
				
			}
		});
		
		// 开户证件类型
		mSpinnerCertType = (Spinner) findViewById(R.id.spinner_cert_type);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapterCertType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCertType);
		// 将adapter 添加到spinner中
		mSpinnerCertType.setAdapter(adapterCertType);
		
		// 代办人证件类型
		mSpinnerCertTypeAgent = (Spinner) findViewById(R.id.spinner_cert_type_agent);
		// Both certificate spinners share one adapter, so they offer the same entries, and getCode
		// maps both through mCertCode.
		mSpinnerCertTypeAgent.setAdapter(adapterCertType);
	
		// The nationality spinner starts on position 9, and restored data replaces that when a
		// saved file is loaded.
		mSpinnerNationality = (Spinner) findViewById(R.id.spinner_nationality);	// 国籍/地区
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapterNationality = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mNationality);
		// 将adapter 添加到spinner中
		mSpinnerNationality.setAdapter(adapterNationality);
		
		// 设置默认值
		mSpinnerNationality.setSelection(9);
		
		// 职业
		mSpinnerProfession = (Spinner) findViewById(R.id.spinner_profession);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapterProfession = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mProfession);
		// 将adapter 添加到spinner中
		mSpinnerProfession.setAdapter(adapterProfession);
		
		// 与代办人关系
		mSpinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapterRelation = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mRelation);
		// 将adapter 添加到spinner中
		mSpinnerRelation.setAdapter(adapterRelation);
		
		mRadioGroupGender = (RadioGroup) findViewById(R.id.radioGroup_gender);
		mRadioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than radio0_gender, including an unexpected one, sets "F".
				if (checkedId == R.id.radio0_gender) {
					mGender = "M";
				} else {
					mGender = "F";
				}
			}
		});
		
		mRadioGroupAgent = (RadioGroup) findViewById(R.id.radioGroup_agent);
		mRadioGroupAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0_agent means an agent applies. This shows the agent section, and isFilled
				// and createJson then include the agent fields.
				if (checkedId == R.id.radio0_agent) {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_agent);
					linearLayout.setVisibility(View.VISIBLE);
					isAgent = true;
				} else {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_agent);
					linearLayout.setVisibility(View.GONE);
					isAgent = false;
				}
			}
		});
		
		mRadioGroupAcct = (RadioGroup) findViewById(R.id.radioGroup_acct);
		mRadioGroupAcct.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// In this group the second button, radio1_acct, turns isOwner on. The restore code
				// below checks the buttons the same way.
				if (checkedId == R.id.radio1_acct) {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_acct);
					linearLayout.setVisibility(View.VISIBLE);
					isOwner = true;
				} else {
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_acct);
					linearLayout.setVisibility(View.GONE);
					isOwner = false;
				}
			}
		});
		
		// "开卡","定期一本通","定期存单","活期一本通","国债","其他"
		mSpinnerCardType = (Spinner) findViewById(R.id.spinner_card_type);
		ArrayAdapter<String> adapterCardType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mCardType);
		// 将adapter 添加到spinner中
		mSpinnerCardType.setAdapter(adapterCardType);
		
		// 判断内存中是否保存了数据，保存了则显示出来
		if (FileUtils.isSDCardExist()) {
			System.out.println("createFolder");
			// The file is only created when external storage is reported present. The existence
			// check below decides on its own whether to restore.
			FileUtils.createFile(this, "/ccb/jsondata/", "PersonAccountRquest.json");
		}
		
		// This path must match the folder and name that saveData writes, or saved data is never
		// found again.
		File file = new File(getFilesDir() + "/ccb/jsondata/" + "PersonAccountRquest.json");
		if (file.exists()) {
			initData(FileUtils.readFile(this, "/ccb/jsondata/", "PersonAccountRquest.json"));
	    	
    		// After initData sets the flags, the radio groups and sections are brought into line
    		// with them, because initData only changes the fields. Checking a button also runs its
    		// listener, which sets the same flag value again.
    		if (isAgent) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_agent);
				linearLayout.setVisibility(View.VISIBLE);
				mRadioGroupAgent.check(R.id.radio0_agent);
    		} else {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_agent);
				linearLayout.setVisibility(View.GONE);
				mRadioGroupAgent.check(R.id.radio1_agent);
    		}
    		
    		if (isOwner) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_acct);
				linearLayout.setVisibility(View.VISIBLE);
				mRadioGroupAcct.check(R.id.radio1_acct);
    		} else {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_acct);
				linearLayout.setVisibility(View.GONE);
				mRadioGroupAcct.check(R.id.radio0_acct);
    		}
    		
		} 
		
	}
	
	/**
	 * Serialises key/value pairs into one JSON object, skipping index-based groups according to
	 * isAgent and isOwner. Any exception is only printed, and the stringer is returned as it
	 * stands.
	 */
	private JSONStringer createJson(List<String> keys, List<String> values) {
		JSONStringer jsonStringer = new JSONStringer();

		try {
			jsonStringer.object();
			
			// 代办人字段 (13-18) 仅在有代办人时写入，实际控制人 (19) 仅在 isOwner 时写入
			for (int i = 0; i < keys.size(); ++i) {
				// Example with isAgent false and isOwner true: indices 0–12 and 19–22 pass, which
				// is 17 pairs. Indices 13–18 fail the first test.
				if ((i <= 12 || i >= 19 || isAgent) && (i != 19 || isOwner)) {
					
					jsonStringer.key(keys.get(i));
					jsonStringer.value(values.get(i));
					
				}
			}
			
			jsonStringer.endObject();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonStringer;
	}
	
	/**
	 * One listener serves all three date buttons. It copies the chosen date into the shared
	 * mCalendar and writes it back in the same yyyy-MM-dd form that the click handlers parse.
	 */
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			// With the tag still at -1, no button is updated and the calendar change has no
			// visible effect.
			if (mDatePickerTag == 0) {
				mButtonBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
			} else if (mDatePickerTag == 1) {
				mButtonIssueDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
			} else if (mDatePickerTag == 2) {
				mButtonExpireDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
			}
		}
	};
	
}
