/*
 * Collects a credit card application in one long form, restores the last saved answers on start
 * and, once the required fields are filled, hands the answers to QRCodeActivity as a JSON string.
 * onCreate loads parallel name and code lists from text files, then initView binds the widgets,
 * gives the spinners those lists and calls initData to refill them from the saved JSON. saveData
 * walks the widgets into the parallel lists mKeys and mValues, and createJson turns them into one
 * JSON object. That JSON is also written to CreditCardRequest.json, which the next launch reads
 * back. The supplementary applicant block is shown, validated and saved only while isAgent is
 * true.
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
 * Keeps all form state in fields because the click listeners, the date dialog callback and the
 * save and restore code all read and write the same widgets and flags.
 */
public class LkCreditCardRequestActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private EditText mEditTextNameCN;
	private EditText mEditTextNameEN;
	private EditText mEditTextCertNO;
	private EditText mEditTextContactAdd;
	private EditText mEditTextResidentAdd;
	private EditText mEditTextOfficeAdd;
	private EditText mEditTextMobile;
	private EditText mEditTextComName;
	private EditText mEditTextDepartment;
	private EditText mEditTextWorkYear;
	private EditText mEditTextWorkYearCurr;
	private EditText mEditTextAnnualSalary;
	private EditText mEditTextSalary;
	private EditText mEditTextNameCNDirect;
	private EditText mEditTextMobileDirect;
	private EditText mEditTextNameCNAgent;
	private EditText mEditTextNameEnAgent;
	private EditText mEditTextCertNOAgent;
	private EditText mEditTextMobileAgent;
	private Button mButtonBirth;
	private Button mButtonExpireDate;
	private Button mButtonBirthAgent;
	private Button mButtonExpireDateAgent;
	private Spinner mSpinnerCertType;
	private Spinner mSpinnerCertTypeAgent;
	private Spinner mSpinnerNationality;
	private Spinner mSpinnerPeople;
	private Spinner mSpinnerMarriage;
	private Spinner mSpinnerEdu;
	private Spinner mSpinnerCom;
	private Spinner mSpinnerProfession;
	private Spinner mSpinnerPosition;
	private Spinner mSpinnerRelation;
	private Spinner mSpinnerRelationDirect;
	private RadioGroup mRadioGroupGender;
	private RadioGroup mRadioGroupGenderAgent;
	private RadioGroup mRadioGroupAddr;
	private RadioGroup mRadioGroupAgent;

	/**
	 * Each display list pairs with the code list after it by index: spinners show the names, and
	 * getCode and getData translate between a shown name and its code at the same position.
	 */
	private List<String> mCertType;
	private List<String> mCertCode;
	private List<String> mNationality;
	private List<String> mNationalityCode;
	private List<String> mEdu;
	private List<String> mEduCode;
	private List<String> mMarriage;
	private List<String> mMarriageCode;
	private List<String> mProfession;
	private List<String> mProfessionCode;
	private List<String> mPosition;
	private List<String> mPositionCode;
	private List<String> mComType;
	private List<String> mComCode;
	private List<String> mPeople;
	private List<String> mPeopleCode;
	private List<String> mRelation;
	private List<String> mRelationCode;

	/**
	 * Mirror the gender and statement address radio groups as the string codes that go into the
	 * JSON; the group listeners and initData keep them in step with the checked button.
	 */
	private String mGender = "M";
	private String mGenderAgent = "M";
	private String mAddr = "1";

	/**
	 * Filled by saveData in exactly the order createJson expects, so a key and its value share one
	 * index; both are cleared after each save so repeated saves never pile up entries.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();
	/**
	 * Shared by every date dialog; onDateSet sets only year, month and day, so the time part stays
	 * whatever it was and is dropped by the date format.
	 */
	private Calendar mCalendar = Calendar.getInstance(Locale.CHINA);

	/**
	 * Chooses which date button onDateSet writes to: 0 birth, 1 expiry, 2 supplementary birth, 3
	 * supplementary expiry; the starting -1 matches no branch, so nothing is written.
	 */
	private int mDatePickerTag = -1;

	/**
	 * True while the supplementary applicant block is shown; it switches the extra checks in
	 * isFilled, the nine keys kept by createJson and the IS_AGENT value.
	 */
	private boolean isAgent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_rquest);
		// The code lists have to be loaded before initView, because the spinner adapters and
		// initData read them.
		mCertType = FileUtils.readName(this, "zhengjian.txt");
		mCertCode = FileUtils.readCode(this, "zhengjian.txt");
		mNationality = FileUtils.readName(this, "guojia.txt");
		mNationalityCode = FileUtils.readCode(this, "guojia.txt");
		mProfession = FileUtils.readName(this, "zhiye.txt");
		mProfessionCode = FileUtils.readCode(this, "zhiye.txt");
		mRelation = FileUtils.readName(this, "guanxi.txt");
		mRelationCode = FileUtils.readCode(this, "guanxi.txt");
		mMarriage = FileUtils.readName(this, "hunyin.txt");
		mMarriageCode = FileUtils.readCode(this, "hunyin.txt");
		mEdu = FileUtils.readName(this, "xueli.txt");
		mEduCode = FileUtils.readCode(this, "xueli.txt");
		mComType = FileUtils.readName(this, "danweixingzhi.txt");
		mComCode = FileUtils.readCode(this, "danweixingzhi.txt");
		mPeople = FileUtils.readName(this, "minzu.txt");
		mPeopleCode = FileUtils.readCode(this, "minzu.txt");
		mPosition = FileUtils.readName(this, "zhiwu.txt");
		mPositionCode = FileUtils.readCode(this, "zhiwu.txt");
		// initView ends by restoring saved answers, so the title bar and widgets must be bound
		// first.
		initTitleBar();
		initView();
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Nothing is sent while isFilled reports a missing field; it has already shown a
				// toast naming that field.
				if (isFilled()) {
					Intent intent = new Intent(LkCreditCardRequestActivity.this,
							QRCodeActivity.class);
					// saveData also overwrites the JSON file, so every successful submit becomes
					// the next launch's restored form.
					intent.putExtra("data", saveData());
					intent.putExtra("title", "龙卡信用卡申请");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Checks the required text fields one by one and stops at the first empty one, showing one
	 * toast and returning false. Only text boxes are checked; spinners, radio groups and date
	 * buttons always hold some value. The supplementary applicant's four text fields are required
	 * only while isAgent is true.
	 */
	private boolean isFilled() {
		boolean result = false;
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
		} else if (mEditTextOfficeAdd.getText().toString().equals("")) {
			Toast.makeText(this, "单位地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextMobile.getText().toString().equals("")) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextComName.getText().toString().equals("")) {
			Toast.makeText(this, "单位名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextDepartment.getText().toString().equals("")) {
			Toast.makeText(this, "部门不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextWorkYear.getText().toString().equals("")) {
			Toast.makeText(this, "工作年限不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextWorkYearCurr.getText().toString().equals("")) {
			Toast.makeText(this, "现单位工作年限不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextComName.getText().toString().equals("")) {
			Toast.makeText(this, "单位名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextAnnualSalary.getText().toString().equals("")) {
			Toast.makeText(this, "年收入不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextSalary.getText().toString().equals("")) {
			Toast.makeText(this, "月收入不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextNameCNDirect.getText().toString().equals("")) {
			Toast.makeText(this, "直系亲属姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (mEditTextMobileDirect.getText().toString().equals("")) {
			Toast.makeText(this, "直系亲属手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Reached only when every main field has text; with no supplementary applicant the
			// result is true right away.
			if (isAgent) {
				if (mEditTextNameCNAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人姓名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (mEditTextNameEnAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人拼音或英文名不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (mEditTextCertNOAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人证件号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (mEditTextMobileAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sets the title bar text and icon and makes its left button save and close the screen.
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_credit_card_rquest);
		mTitleBar.setTextTitle("龙卡信用卡申请");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			public void onClick() {
				// The answers are saved on back even when required fields are empty, so a
				// half-filled form comes back on the next launch.
				saveData();
				finish();
			}
		});
	}

	/**
	 * Builds the JSON string and writes it to CreditCardRequest.json. Keys and values are added in
	 * two separate runs that must stay in the same order, because createJson pairs them by index.
	 * Spinner values are stored as codes through getCode, and dates as the date button text.
	 */
	private String saveData() {
		// Key indexes: AB_ keys 0 to 10, AA_ and AW_STATEMENT_ADDR 11 to 14, AC_MOBILE 15, work
		// keys 16 to 24, direct relative 25 to 27, the nine SAB_ and SAC_ keys 28 to 36, IS_AGENT
		// 37.
		mKeys.add("AB_NAME_CN");
		mKeys.add("AB_NAME_EN");
		mKeys.add("AB_GENDER");
		mKeys.add("AB_BIRTH");
		mKeys.add("AB_CERT_TYPE");
		mKeys.add("AB_CERT_NO");
		mKeys.add("AB_EXPIRE_DATE");
		mKeys.add("AB_NATIONALITY");
		mKeys.add("AB_PEOPLE");
		mKeys.add("AB_MARRIAGE");
		mKeys.add("AB_EDUCATION");

		mKeys.add("AA_CONTACT_ADDR");
		mKeys.add("AA_REIDENT_ADDR");
		mKeys.add("AA_OFFICE_ADDR");
		mKeys.add("AW_STATEMENT_ADDR");

		mKeys.add("AC_MOBILE");

		mKeys.add("AW_COMPANY_NAME");
		mKeys.add("AW_COMPANY_TYPE");
		mKeys.add("AW_PROFESSION");
		mKeys.add("AW_POSITION");
		mKeys.add("AW_DEPARTMENT");
		mKeys.add("AW_WORK_YEAR");
		mKeys.add("AW_WORK_YEAR_OF_CURR");
		mKeys.add("AW_ANNUAL_SALARY");
		mKeys.add("AW_SALARY");

		mKeys.add("DRB_NAME_CN");
		mKeys.add("DRB_RELATION");
		mKeys.add("DRC_MOBILE");

		mKeys.add("SAB_NAME_CN");
		mKeys.add("SAB_NAME_EN");
		mKeys.add("SAB_GENDER");
		mKeys.add("SAB_BIRTH");
		mKeys.add("SAB_CERT_TYPE");
		mKeys.add("SAB_CERT_NO");
		mKeys.add("SAB_EXPIRE_DATE");
		mKeys.add("SAB_RELATION");
		mKeys.add("SAC_MOBILE");

		// IS_AGENT comes last, at index 37, outside the range createJson skips, so it is always
		// written.
		mKeys.add("IS_AGENT");

		// Values follow the key order above exactly; adding or moving a key without moving its
		// value here shifts every later pair.
		mValues.add(mEditTextNameCN.getText().toString());
		mValues.add(mEditTextNameEN.getText().toString());
		mValues.add(mGender);
		mValues.add(mButtonBirth.getText().toString());
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertType));
		mValues.add(mEditTextCertNO.getText().toString());
		mValues.add(mButtonExpireDate.getText().toString());
		mValues.add(getCode(mNationality, mNationalityCode, mSpinnerNationality));
		mValues.add(getCode(mPeople, mPeopleCode, mSpinnerPeople));
		mValues.add(getCode(mMarriage, mMarriageCode, mSpinnerMarriage));
		mValues.add(getCode(mEdu, mEduCode, mSpinnerEdu));

		mValues.add(mEditTextContactAdd.getText().toString());
		mValues.add(mEditTextResidentAdd.getText().toString());
		mValues.add(mEditTextOfficeAdd.getText().toString());
		mValues.add(mAddr);

		mValues.add(mEditTextMobile.getText().toString());

		mValues.add(mEditTextComName.getText().toString());
		mValues.add(getCode(mComType, mComCode, mSpinnerCom));
		mValues.add(getCode(mProfession, mProfessionCode, mSpinnerProfession));
		mValues.add(getCode(mPosition, mPositionCode, mSpinnerPosition));
		mValues.add(mEditTextDepartment.getText().toString());
		mValues.add(mEditTextWorkYear.getText().toString());
		mValues.add(mEditTextWorkYearCurr.getText().toString());
		mValues.add(mEditTextAnnualSalary.getText().toString());
		mValues.add(mEditTextSalary.getText().toString());

		mValues.add(mEditTextNameCNDirect.getText().toString());
		mValues.add(getCode(mRelation, mRelationCode, mSpinnerRelationDirect));
		mValues.add(mEditTextMobileDirect.getText().toString());

		// The supplementary fields are always collected, even when hidden; createJson decides
		// whether they reach the JSON.
		mValues.add(mEditTextNameCNAgent.getText().toString());
		mValues.add(mEditTextNameEnAgent.getText().toString());
		mValues.add(mGenderAgent);
		mValues.add(mButtonBirthAgent.getText().toString());
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertTypeAgent));
		mValues.add(mEditTextCertNOAgent.getText().toString());
		mValues.add(mButtonExpireDateAgent.getText().toString());
		mValues.add(getCode(mRelation, mRelationCode, mSpinnerRelation));
		mValues.add(mEditTextMobileAgent.getText().toString());

		// A supplementary applicant is stored as "0" and none as "1"; initData reads "0" back as
		// true.
		mValues.add(isAgent ? 0 + "" : 1 + "");
		// createJson is called before the lists are cleared because it reads them by index.
		String qrCode = createJson(mKeys, mValues).toString();
		FileUtils.writeFile(this, "/ccb/jsondata/",
				"CreditCardRequest.json", qrCode);
		// Clearing both lists makes the next save start from an empty pair of lists instead of
		// appending 38 more entries.
		mKeys.clear();
		mValues.clear();
		return qrCode;
	}

	/**
	 * Looks up the code for a spinner's shown text by scanning the name list and taking the code
	 * at the same index. If the name appears twice the later index wins, and if it is missing the
	 * result is null.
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
	 * Reverse of getCode: finds the index of a stored code in a code list, for setSelection. An
	 * unknown code returns 0, so the spinner falls back to its first entry.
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
	 * Refills the form from a saved JSON string. Spinners are set by turning stored codes into
	 * indexes with getData, and the radio groups are checked along with the string fields that
	 * mirror them.
	 */
	private void initData(String json) {
		try {
			JSONObject data = new JSONObject(json);
			mEditTextNameCN.setText(data.getString("AB_NAME_CN"));
			mEditTextNameEN.setText(data.getString("AB_NAME_EN"));
			// Any gender value other than "M" is treated as "F", both for the checked button and
			// for mGender.
			mRadioGroupGender.check(data.getString("AB_GENDER").equals("M") ? R.id.radio0_gender : R.id.radio1_gender);
			mGender = data.getString("AB_GENDER").equals("M") ? "M" : "F";
			mButtonBirth.setText(data.getString("AB_BIRTH"));
			mSpinnerCertType.setSelection(getData(data.getString("AB_CERT_TYPE"), mCertCode));
			mEditTextCertNO.setText(data.getString("AB_CERT_NO"));
			mButtonExpireDate.setText(data.getString("AB_EXPIRE_DATE"));
			mSpinnerNationality.setSelection(getData(data.getString("AB_NATIONALITY"), mNationalityCode));
			mSpinnerPeople.setSelection(getData(data.getString("AB_PEOPLE"), mPeopleCode));
			mSpinnerMarriage.setSelection(getData(data.getString("AB_MARRIAGE"), mMarriageCode));
			mSpinnerEdu.setSelection(getData(data.getString("AB_EDUCATION"), mEduCode));

			mEditTextContactAdd.setText(data.getString("AA_CONTACT_ADDR"));
			mEditTextResidentAdd.setText(data.getString("AA_REIDENT_ADDR"));
			mEditTextOfficeAdd.setText(data.getString("AA_OFFICE_ADDR"));
			// Any statement address value other than "1" selects the second button and is stored
			// as "2".
			mRadioGroupAddr.check(data.getString("AW_STATEMENT_ADDR").equals("1") ? R.id.radio0_addr : R.id.radio1_addr);
			mAddr = data.getString("AW_STATEMENT_ADDR").equals("1") ? "1" : "2";

			mEditTextMobile.setText(data.getString("AC_MOBILE"));

			mEditTextComName.setText(data.getString("AW_COMPANY_NAME"));
			mSpinnerCom.setSelection(getData(data.getString("AW_COMPANY_TYPE"), mComCode));
			mSpinnerPosition.setSelection(getData(data.getString("AW_POSITION"), mPositionCode));
			mSpinnerProfession.setSelection(getData(data.getString("AW_PROFESSION"), mProfessionCode));
			mEditTextDepartment.setText(data.getString("AW_DEPARTMENT"));
			mEditTextWorkYear.setText(data.getString("AW_WORK_YEAR"));
			mEditTextWorkYearCurr.setText(data.getString("AW_WORK_YEAR_OF_CURR"));
			mEditTextAnnualSalary.setText(data.getString("AW_ANNUAL_SALARY"));
			mEditTextSalary.setText(data.getString("AW_SALARY"));

			mEditTextNameCNDirect.setText(data.getString("DRB_NAME_CN"));
			mSpinnerRelationDirect.setSelection(getData(data.getString("DRB_RELATION"), mRelationCode));
			mEditTextMobileDirect.setText(data.getString("DRC_MOBILE"));

			// The supplementary keys are read only when IS_AGENT is "0", because createJson leaves
			// them out otherwise and getString would throw on a missing key.
			isAgent = data.getString("IS_AGENT").equals("0");
			if (isAgent) {
				mEditTextNameCNAgent.setText(data.getString("SAB_NAME_CN"));
				mEditTextNameEnAgent.setText(data.getString("SAB_NAME_EN"));
				mRadioGroupGenderAgent.check(data.getString("SAB_GENDER").equals("M") ? R.id.radio0_gender_agent : R.id.radio1_gender_agent);
				mGenderAgent = data.getString("SAB_GENDER").equals("M") ? "M" : "F";
				mButtonBirthAgent.setText(data.getString("SAB_BIRTH"));
				mSpinnerCertTypeAgent.setSelection(getData(data.getString("SAB_CERT_TYPE"), mCertCode));
				mEditTextCertNOAgent.setText(data.getString("SAB_CERT_NO"));
				mButtonExpireDateAgent.setText(data.getString("SAB_EXPIRE_DATE"));
				mSpinnerRelation.setSelection(getData(data.getString("SAB_RELATION"), mRelationCode));
				mEditTextMobileAgent.setText(data.getString("SAC_MOBILE"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every widget, sets spinner adapters, wires the date buttons and radio groups, then
	 * restores saved data. The restore must come last, since initData writes into widgets and
	 * spinners that need their adapters already set.
	 */
	private void initView() {
		mEditTextNameCN = (EditText) findViewById(R.id.editText_name_cn);
		mEditTextNameEN = (EditText) findViewById(R.id.editText_name_en);
		mEditTextCertNO = (EditText) findViewById(R.id.editText_cert_no);
		mEditTextContactAdd = (EditText) findViewById(R.id.editText_contact_add);
		mEditTextResidentAdd = (EditText) findViewById(R.id.editText_resident_add);
		mEditTextOfficeAdd = (EditText) findViewById(R.id.editText_office_add);
		mEditTextMobile = (EditText) findViewById(R.id.editText_mobile);
		mEditTextComName = (EditText) findViewById(R.id.editText_com_name);
		mEditTextDepartment = (EditText) findViewById(R.id.editText_depart);
		mEditTextWorkYear = (EditText) findViewById(R.id.editText_work_year);
		mEditTextWorkYearCurr = (EditText) findViewById(R.id.editText_work_year_curr);
		mEditTextAnnualSalary = (EditText) findViewById(R.id.editText_annual_salary);
		mEditTextSalary = (EditText) findViewById(R.id.editText_salary);
		mEditTextNameCNDirect = (EditText) findViewById(R.id.editText_name_cn_direct);
		mEditTextMobileDirect = (EditText) findViewById(R.id.editText_mobile_direct);
		mEditTextNameCNAgent = (EditText) findViewById(R.id.editText_name_cn_agent);
		mEditTextNameEnAgent = (EditText) findViewById(R.id.editText_name_en_agent);
		mEditTextCertNOAgent = (EditText) findViewById(R.id.editText_cert_no_agent);
		mEditTextMobileAgent = (EditText) findViewById(R.id.editText_mobile_agent);

		mButtonBirth = (Button) findViewById(R.id.button_birth);
		mButtonBirth.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDatePickerTag = 0;
				// Starts the dialog at the date on the button, read as yyyy-MM-dd: for
				// "1990-05-17" it opens at year 1990, month index 4, day 17, because
				// DatePickerDialog counts months from 0. Button text not in that three-part
				// numeric form makes Integer.valueOf or the array index throw.
				String str[] = mButtonBirth.getText().toString().split("-");
				new DatePickerDialog(LkCreditCardRequestActivity.this, mOnDateSetListener, Integer.valueOf(str[0]), Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2])).show();
			}
		});

		mButtonExpireDate = (Button) findViewById(R.id.button_expire_date);
		mButtonExpireDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Tag 1 sends the picked date to the expiry button; the agent buttons below use
				// tags 2 and 3.
				mDatePickerTag = 1;
				String str[] = mButtonExpireDate.getText().toString().split("-");
				new DatePickerDialog(LkCreditCardRequestActivity.this, mOnDateSetListener, Integer.valueOf(str[0]), Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2])).show();
			}
		});

		mButtonBirthAgent = (Button) findViewById(R.id.button_birth_agent);
		mButtonBirthAgent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDatePickerTag = 2;
				String str[] = mButtonBirthAgent.getText().toString().split("-");
				new DatePickerDialog(LkCreditCardRequestActivity.this, mOnDateSetListener, Integer.valueOf(str[0]), Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2])).show();
			}
		});

		mButtonExpireDateAgent = (Button) findViewById(R.id.button_expire_date_agent);
		mButtonExpireDateAgent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDatePickerTag = 3;
				String str[] = mButtonExpireDateAgent.getText().toString().split("-");
				new DatePickerDialog(LkCreditCardRequestActivity.this, mOnDateSetListener, Integer.valueOf(str[0]), Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2])).show();
			}
		});

		mSpinnerCertType = (Spinner) findViewById(R.id.spinner_cert_type);
		ArrayAdapter<String> adapterCertType = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mCertType);
		mSpinnerCertType.setAdapter(adapterCertType);

		mSpinnerCertTypeAgent = (Spinner) findViewById(R.id.spinner_cert_type_agent);
		// The supplementary certificate spinner shares the main adapter, so both show the same
		// list and getCode uses mCertCode for both.
		mSpinnerCertTypeAgent.setAdapter(adapterCertType);

		mSpinnerNationality = (Spinner) findViewById(R.id.spinner_nationality);
		ArrayAdapter<String> adapterNationality = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mNationality);
		mSpinnerNationality.setAdapter(adapterNationality);
		// Index 9 of the nationality list is preselected as the default; a restore through
		// initData replaces it.
		mSpinnerNationality.setSelection(9);

		mSpinnerPeople = (Spinner) findViewById(R.id.spinner_people);
		ArrayAdapter<String> adapterPeople = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mPeople);
		mSpinnerPeople.setAdapter(adapterPeople);

		mSpinnerMarriage = (Spinner) findViewById(R.id.spinner_marriage);
		ArrayAdapter<String> adapterMarriage = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mMarriage);
		mSpinnerMarriage.setAdapter(adapterMarriage);

		mSpinnerEdu = (Spinner) findViewById(R.id.spinner_edu);
		ArrayAdapter<String> adapterEdu = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mEdu);
		mSpinnerEdu.setAdapter(adapterEdu);

		mSpinnerCom = (Spinner) findViewById(R.id.spinner_com_type);
		ArrayAdapter<String> adapterCom = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mComType);
		mSpinnerCom.setAdapter(adapterCom);

		mSpinnerProfession = (Spinner) findViewById(R.id.spinner_profession);
		ArrayAdapter<String> adapterProfession = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mProfession);
		mSpinnerProfession.setAdapter(adapterProfession);

		mSpinnerPosition = (Spinner) findViewById(R.id.spinner_position);
		ArrayAdapter<String> adapterPosition = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mPosition);
		mSpinnerPosition.setAdapter(adapterPosition);

		mSpinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
		ArrayAdapter<String> adapterRelation = new ArrayAdapter<String>(
				LkCreditCardRequestActivity.this,
				android.R.layout.simple_spinner_item, mRelation);
		mSpinnerRelation.setAdapter(adapterRelation);
		mSpinnerRelationDirect = (Spinner) findViewById(R.id.spinner_relation_dierct);
		// The direct relative spinner shares the relation adapter with the supplementary spinner,
		// but each keeps its own selection.
		mSpinnerRelationDirect.setAdapter(adapterRelation);

		mRadioGroupGender = (RadioGroup) findViewById(R.id.radioGroup_gender);
		// Any button other than radio0_gender counts as "F", matching how initData restores
		// gender.
		mRadioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_gender) {
					mGender = "M";
				} else {
					mGender = "F";
				}
			}
		});

		mRadioGroupAddr = (RadioGroup) findViewById(R.id.radioGroup_addr);
		mRadioGroupAddr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_addr) {
					mAddr = "1";
				} else {
					mAddr = "2";
				}
			}
		});

		mRadioGroupGenderAgent = (RadioGroup) findViewById(R.id.radioGroup_gender_agent);
		mRadioGroupGenderAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_gender_agent) {
					mGenderAgent = "M";
				} else {
					mGenderAgent = "F";
				}
			}
		});

		mRadioGroupAgent = (RadioGroup) findViewById(R.id.radioGroup_agent);
		// Showing or hiding the supplementary block also flips isAgent, which changes validation
		// and what gets saved.
		mRadioGroupAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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

		// The file is created when FileUtils reports an SD card; the restore below looks under
		// getFilesDir instead.
		if (FileUtils.isSDCardExist()) {
			System.out.println("createFolder");
			FileUtils.createFile(this, "/ccb/jsondata/",
					"CreditCardRequest.json");
		}
		File file = new File(getFilesDir()
				+ "/ccb/jsondata/" + "CreditCardRequest.json");
		// Without a saved file the form keeps its layout defaults, and isAgent stays false.
		if (file.exists()) {
			initData(FileUtils.readFile(this, "/ccb/jsondata/",
					"CreditCardRequest.json"));
			// Checking the agent radio button also fires its listener, which sets the same
			// visibility and isAgent; the explicit visibility call keeps the block right here
			// whether or not the listener fires.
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
	 * Writes a picked date back to the button chosen by mDatePickerTag. Dates go out as
	 * yyyy-MM-dd, which the button listeners split on "-" the next time the dialog opens.
	 */
	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is already zero based, so it goes straight into Calendar.MONTH;
			// formatting with MM then gives the usual one based month, for example 4 becomes "05".
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			if (mDatePickerTag == 0) {
				mButtonBirth.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(mCalendar.getTime()));
			} else if (mDatePickerTag == 1) {
				mButtonExpireDate.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(mCalendar.getTime()));
			} else if (mDatePickerTag == 2) {
				mButtonBirthAgent.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(mCalendar.getTime()));
			} else if (mDatePickerTag == 3) {
				mButtonExpireDateAgent.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(mCalendar.getTime()));
			}
		}
	};

	/**
	 * Writes the keys and values as one JSON object, pairing them by index, so both lists must be
	 * the same length and in the same order.
	 */
	private JSONStringer createJson(List<String> keys, List<String> values) {
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			for (int i = 0; i < keys.size(); i++) {
				// Indexes 28 to 36 are the supplementary applicant keys; they are written only
				// while isAgent is true. For example, with isAgent false the object holds 29
				// pairs, 0 to 27 and IS_AGENT at 37.
				if (i >= 28 && i <= 36) {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStringer;
	}
}
