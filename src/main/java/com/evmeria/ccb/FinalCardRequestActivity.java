/*
 * Builds a form activity for a card application: it loads paired display-name and code lists from
 * text assets, binds them to spinners, and restores a previously saved JSON draft into the
 * widgets. Radio groups and the card-type spinner keep mirror fields (mGender, mATM, mAddr,
 * isAgent and others) current, and saveData reads those fields plus the widget texts. saveData
 * pairs a fixed key list with a value list of the same order and turns them into JSON through
 * createJson. That JSON is written to FinalCardRequest.json and returned. Submitting first runs
 * isFilled, then passes the JSON to QRCodeActivity, while the title-bar back button saves the
 * draft and closes.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class FinalCardRequestActivity extends BaseActivity {

	// TitleBar
	private TitleBar mTitleBar;

	// 基本信息
	private Spinner mSpinnerCardType;// 基本信息-卡片类型
	/**
	 * Holds the 1-based card type as a string. The spinner listener and initData keep it current,
	 * but saveData reads the spinner position directly instead of this field.
	 */
	private String mCardType = "1";// 卡片类型：1-6(必填)
	/**
	 * Spinner labels. Position 0 to 5 is saved as CARD_TYPE "1" to "6", so reordering this array
	 * changes the meaning of stored drafts.
	 */
	private String[] mCardTypes = { "银联白金卡（IC卡）", "银联金卡（IC卡）", "Visa白金卡（磁卡）", "Visa金卡（磁卡）",
			"Master白金卡（磁卡）", "Master金卡（磁卡）" };
	private EditText mEditTextNameCN;// 基本信息-申请人中文姓名(必填)
	private EditText mEditTextNameEN;// 基本信息-拼音或英文名(必填)
	private RadioGroup mRadioGroupGender;// 基本信息-性别
	/**
	 * Set only by the gender radio listener and by initData. saveData reads this string, never the
	 * RadioGroup itself.
	 */
	private String mGender = "M";// M男 F女(必填)
	private Button mButtonBirth;// 基本信息-出生日期(必填)
	private Spinner mSpinnerCertType;// 基本信息-证件类型
	private EditText mEditTextCertNO;// 基本信息-证件号码
	private Button mButtonExpireDate;// 基本信息-证件有效期(必填)
	private Spinner mSpinnerNationality;// 基本信息-国籍
	private Spinner mSpinnerPeople;// 基本信息-民族
	private Spinner mSpinnerMarriage;// 基本信息-婚姻状况
	private Spinner mSpinnerEdu;// 基本信息-学历

	// 家庭地址及职业信息
	private EditText mEditTextResidentAdd;// 家庭地址及职业信息-经常居住地址
	private EditText mEditTextContactAdd;// 家庭地址及职业信息-通信地址及邮编(必填)
	private EditText mEditTextOfficeAdd;// 家庭地址及职业信息-单位地址及邮编(必填)

	// 联系方式及偏好设定
	private RadioGroup mRadioGroupAddr;// 联系方式及偏好设定-对账单寄送地址
	/**
	 * Written by the statement-address radio listener. initData turns any stored value other than
	 * "1" into "2".
	 */
	private String mAddr = "1";// 1-通信地址 2-单位地址(必填)
	private RadioGroup mRadioGroupATM;// 联系方式及偏好设定-自助转账
	private EditText mEditTextATMLimit;// 联系方式及偏好设定-自助转账限额
	/**
	 * "1" shows the ATM limit panel, makes the limit required in isFilled and keeps
	 * AC_ATM_TRANS_LIMIT in the JSON. Any other value hides and drops it.
	 */
	private String mATM = "1";// 1-开通 2-不开通
	private EditText mEditTextMobile;// 联系方式及偏好设定-个人手机号码
	private EditText mEditTextContactOrder;// 联系方式及偏好设定-联系方式优先顺序

	// 工作单位信息
	private EditText mEditTextComName;// 工作单位信息-单位名称(必填)
	private Spinner mSpinnerCom;// 工作单位信息-单位性质(必填)
	private Spinner mSpinnerProfession;// 工作单位信息-职业(必填)
	private Spinner mSpinnerPosition;// 工作单位信息-职务(必填)
	private EditText mEditTextDepartment;// 工作单位信息-所属部门(必填)
	private EditText mEditTextWorkYear;// 工作单位信息-工作年限(必填)
	private EditText mEditTextWorkYearCurr;// 工作单位信息-现单位工作年限(必填)
	private EditText mEditTextAnnualSalary;// 工作单位信息-年收入(必填)
	private EditText mEditTextSalary;// 工作单位信息-月收入(必填)

	// 附属卡申请人资料
	private RadioGroup mRadioGroupAgent;// 是否填写附属卡申请人
	/**
	 * When true, the secondary applicant fields are validated and written to JSON. It is saved as
	 * IS_AGENT "0" when true and "1" when false.
	 */
	private boolean isAgent = false;
	private EditText mEditTextNameCNAgent;// 附属卡申请人中文姓名
	private EditText mEditTextNameEnAgent;// 拼音或英文名(必填)
	private RadioGroup mRadioGroupGenderAgent;// 性别
	private String mGenderAgent = "M";// M男 F女(必填)
	private Button mButtonBirthAgent;// 出生日期(必填)
	private Spinner mSpinnerCertTypeAgent;// 证件类型
	private EditText mEditTextCertNOAgent;// 证件号码
	private Button mButtonExpireDateAgent;// 证件有效期(必填)
	private Spinner mSpinnerRelation;// 附属卡申请人与主卡申请人关系
	private EditText mEditTextPrimary;// 主卡-主卡卡号
	private EditText mEditTextMobileAgent;// 附属卡申请人手机号码

	/**
	 * Each name list is paired index by index with the code list read from the same asset file.
	 * getCode and getData depend on both lists having the same order and length.
	 */
	private List<String> mCertType;
	private List<String> mCertCode;
	private List<String> mNationality;
	private List<String> mNationalityCode;
	private List<String> mProfession;
	private List<String> mProfessionCode;
	private List<String> mRelation;
	private List<String> mRelationCode;
	private List<String> mMarriage;
	private List<String> mMarriageCode;
	private List<String> mEdu;
	private List<String> mEduCode;
	private List<String> mComType;
	private List<String> mComCode;
	private List<String> mPeople;
	private List<String> mPeopleCode;
	private List<String> mPosition;
	private List<String> mPositionCode;

	/**
	 * Scratch lists filled and then cleared inside each saveData call. Entry i of mKeys pairs with
	 * entry i of mValues.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	/**
	 * Shared by all four date buttons. It only carries the picked date into the formatter, so its
	 * previous value does not matter.
	 */
	private Calendar mCalendar = Calendar.getInstance(Locale.CHINA);

	/**
	 * Set by each date button just before its dialog opens, so the single shared listener knows
	 * which button to update. While it is -1, a picked date changes no button.
	 */
	private int mDatePickerTag = -1;// 0 mButtonBirth 1 mButtonExpireDate 2 mButtonBirthAgent 3 mButtonExpireDateAgent

	// 日期选择器
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		@SuppressLint("SimpleDateFormat")
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 更新日期
			mCalendar.set(Calendar.YEAR, year);
			// monthOfYear is zero-based, like Calendar.MONTH. For example, day 5 of month index 2
			// in year Y formats as "Y-03-05" under yyyy-MM-dd.
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// Only the button chosen by the last click gets the formatted date. The text keeps the
			// yyyy-MM-dd shape that the button click handlers split again.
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
				mButtonExpireDateAgent.setText(new SimpleDateFormat(
						"yyyy-MM-dd").format(mCalendar.getTime()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup lists must be loaded before initView, because initView builds the spinner
		// adapters from them and may call initData, which searches the code lists.
		setContentView(R.layout.activity_final_card_requset);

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

		initTitleBar();
		initView();

		// Submit button. It opens the next screen only after validation passes.
		Button button = (Button) findViewById(R.id.button1);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If isFilled returns false, a toast has already named the first missing field,
				// and nothing is saved or started.
				if (isFilled()) {
					Intent intent = new Intent(FinalCardRequestActivity.this,
							QRCodeActivity.class);
					// saveData also rewrites the draft file, so a successful submit leaves the
					// file matching the data that was sent.
					intent.putExtra("data", saveData());
					intent.putExtra("title", "理财卡申请");
					startActivity(intent);
				}
			}

		});
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_final_card_request);
		mTitleBar.setTextTitle("理财卡申请");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		// Back in the title bar keeps the current input as a draft before finishing. The next
		// onCreate restores it through initView.
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				saveData();
				finish();
			}
		});
	}

	/**
	 * Appends keys and values in the same order, serializes them through createJson, writes the
	 * JSON to FinalCardRequest.json and returns it. The positions of the keys are fixed, because
	 * createJson skips entries by index: 27 is AC_ATM_TRANS_LIMIT, 29 to 38 are the SAB and SAC
	 * fields, and 39 is IS_AGENT. Inserting or moving a key shifts those indexes.
	 */
	private String saveData() {
		// 保存数据
		// 基本信息
		mKeys.add("CARD_TYPE");// 卡片类型
		mKeys.add("AB_NAME_CN");// 中文姓名
		mKeys.add("AB_NAME_EN");// 拼音或英文名
		mKeys.add("AB_GENDER");// 性别
		mKeys.add("AB_BIRTH");// 出生日期
		mKeys.add("AB_CERT_TYPE");// 证件类型
		mKeys.add("AB_CERT_NO");// 证件号码
		mKeys.add("AB_EXPIRE_DATE");// 证件有效期
		mKeys.add("AB_NATIONALITY");// 国籍
		mKeys.add("AB_PEOPLE");// 民族
		mKeys.add("AB_MARRIAGE");// 婚姻状况
		mKeys.add("AB_EDUCATION");// 学历
		// 工作单位信息
		mKeys.add("AW_COMPANY_NAME");// 单位名称
		mKeys.add("AW_COMPANY_TYPE");// 单位性质
		mKeys.add("AW_PROFESSION");// 职业
		mKeys.add("AW_POSITION");// 职务
		mKeys.add("AW_DEPARTMENT");// 所属部门
		mKeys.add("AW_WORK_YEAR");// 工作年限
		mKeys.add("AW_WORK_YEAR_OF_CURR");// 现单位工作年限
		mKeys.add("AW_ANNUAL_SALARY");// 年收入
		mKeys.add("AW_SALARY");// 月收入
		// 家庭地址及职业信息
		mKeys.add("AA_CONTACT_ADDR");// 通信地址及邮编
		mKeys.add("AA_REIDENT_ADDR");// 经常居住地址
		mKeys.add("AA_OFFICE_ADDR");// 单位地址及邮编
		// 联系方式及偏好设定
		mKeys.add("AC_MOBILE");// 个人手机号码
		mKeys.add("AC_CONTACT_ORDER");// 联系方式优先顺序
		mKeys.add("AC_ATM_TRANS");// 自助转账
		mKeys.add("AC_ATM_TRANS_LIMIT");// 自助转账限额
		mKeys.add("AC_STATEMENT_ADDR");// 对账单寄送地址
		// 附属卡申请人资料
		mKeys.add("SAB_NAME_CN");// 附属卡申请人中文姓名
		mKeys.add("SAB_NAME_EN");// 拼音或英文名
		mKeys.add("SAB_GENDER");// 性别
		mKeys.add("SAB_BIRTH");// 出生日期
		mKeys.add("SAB_CERT_TYPE");// 证件类型
		mKeys.add("SAB_CERT_NO");// 证件号码
		mKeys.add("SAB_EXPIRE_DATE");// 证件有效期
		mKeys.add("SAB_RELATION");// 附属卡申请人与主卡申请人关系
		mKeys.add("SAB_PRIMARY_CARD_NO");// 主卡-主卡卡号
		mKeys.add("SAC_MOBILE");// 附属卡申请人手机号码
		mKeys.add("IS_AGENT");// 是否有附属卡申请人：0-有 1-无

		// 基本信息
		mValues.add(String.valueOf(mSpinnerCardType.getSelectedItemId() + 1));
		mValues.add(mEditTextNameCN.getText().toString());
		mValues.add(mEditTextNameEN.getText().toString());
		mValues.add(mGender);
		mValues.add(mButtonBirth.getText().toString());
		// Spinners store display names, and getCode translates the selected name back to its code
		// from the parallel list.
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertType));
		mValues.add(mEditTextCertNO.getText().toString());
		mValues.add(mButtonExpireDate.getText().toString());
		mValues.add(getCode(mNationality, mNationalityCode, mSpinnerNationality));
		mValues.add(getCode(mPeople, mPeopleCode, mSpinnerPeople));
		mValues.add(getCode(mMarriage, mMarriageCode, mSpinnerMarriage));
		mValues.add(getCode(mEdu, mEduCode, mSpinnerEdu));

		// 工作单位信息
		mValues.add(mEditTextComName.getText().toString());
		mValues.add(getCode(mComType, mComCode, mSpinnerCom));
		mValues.add(getCode(mProfession, mProfessionCode, mSpinnerProfession));
		mValues.add(getCode(mPosition, mPositionCode, mSpinnerPosition));
		mValues.add(mEditTextDepartment.getText().toString());
		mValues.add(mEditTextWorkYear.getText().toString());
		mValues.add(mEditTextWorkYearCurr.getText().toString());
		mValues.add(mEditTextAnnualSalary.getText().toString());
		mValues.add(mEditTextSalary.getText().toString());

		// 家庭地址及职业信息
		mValues.add(mEditTextContactAdd.getText().toString());
		mValues.add(mEditTextResidentAdd.getText().toString());
		mValues.add(mEditTextOfficeAdd.getText().toString());

		// 联系方式及偏好设定
		mValues.add(mEditTextMobile.getText().toString());
		mValues.add(mEditTextContactOrder.getText().toString());
		mValues.add(mATM);
		mValues.add(mEditTextATMLimit.getText().toString());
		mValues.add(mAddr);

		// 附属卡申请人资料
		mValues.add(mEditTextNameCNAgent.getText().toString());
		mValues.add(mEditTextNameEnAgent.getText().toString());
		mValues.add(mGenderAgent);
		mValues.add(mButtonBirthAgent.getText().toString());
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertTypeAgent));
		mValues.add(mEditTextCertNOAgent.getText().toString());
		mValues.add(mButtonExpireDateAgent.getText().toString());
		mValues.add(getCode(mRelation, mRelationCode, mSpinnerRelation));
		mValues.add(mEditTextPrimary.getText().toString());
		mValues.add(mEditTextMobileAgent.getText().toString());
		// This inverted flag is the format initData expects: "0" means a secondary applicant is
		// present.
		mValues.add(isAgent ? "0" : "1");

		// The key and value lists must have equal length here, because createJson reads
		// values.get(i) for every key index it keeps.
		String qrCode = createJson(mKeys, mValues).toString();

		// Runs on every call, including the back button, so the stored draft is always the latest
		// state of the form.
		FileUtils.writeFile(this, "/ccb/jsondata/", "FinalCardRequest.json", qrCode);

		// The lists are fields, so clearing them stops the next call from appending a second set
		// of keys after this one.
		mKeys.clear();
		mValues.clear();
		return qrCode;
	}

	/**
	 * Returns the code at the index of the name matching the spinner's selected text. If several
	 * names match, the last one wins. If none matches, the result is null.
	 */
	private String getCode(List<String> name, List<String> code, Spinner spinner) {
		String temp = null;

		for (int i = 0; i < name.size(); i++) {
			// Matching is by display text, not by position, so it still works if the spinner's
			// adapter holds the same names as the list.
			if (name.get(i).toString().equals(spinner.getSelectedItem().toString())) {
				temp = code.get(i);
			}
		}
		return temp;
	}

	/**
	 * Reverse of getCode: it finds the index of a stored code so a spinner can be positioned. It
	 * returns the last matching index, or 0 when the code is absent. For example, with codes
	 * ["01","02"] and data "02", the result is 1, and with data "09" the result falls back to the
	 * first entry.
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
	 * Fills the widgets and mirror fields from the saved JSON. getString throws JSONException for
	 * a missing key, which is caught below, so every field after the first missing key keeps its
	 * default.
	 */
	private void initData(String json) {
		try {
			JSONObject data = new JSONObject(json);
			mCardType = data.getString("CARD_TYPE");
			// CARD_TYPE is 1-based, so "3" selects position 2. This call also fires the spinner
			// listener, which writes the same value back to mCardType.
			mSpinnerCardType.setSelection(Integer.valueOf(mCardType) - 1);

			// 基本信息
			mEditTextNameCN.setText(data.getString("AB_NAME_CN"));
			mEditTextNameEN.setText(data.getString("AB_NAME_EN"));
			mRadioGroupGender.check(data.getString("AB_GENDER").equals("M") ? R.id.radio0_gender : R.id.radio1_gender);
			// Any stored gender other than "M" is treated as "F", both for the radio button and
			// for the field.
			mGender = data.getString("AB_GENDER").equals("M") ? "M" : "F";
			mButtonBirth.setText(data.getString("AB_BIRTH"));
			mSpinnerCertType.setSelection(getData(data.getString("AB_CERT_TYPE"), mCertCode));
			mEditTextCertNO.setText(data.getString("AB_CERT_NO"));
			mButtonExpireDate.setText(data.getString("AB_EXPIRE_DATE"));
			mSpinnerNationality.setSelection(getData(data.getString("AB_NATIONALITY"), mNationalityCode));
			mSpinnerPeople.setSelection(getData(data.getString("AB_PEOPLE"), mPeopleCode));
			mSpinnerMarriage.setSelection(getData(data.getString("AB_MARRIAGE"), mMarriageCode));
			mSpinnerEdu.setSelection(getData(data.getString("AB_EDUCATION"), mEduCode));

			// 家庭地址及职业信息
			mEditTextContactAdd.setText(data.getString("AA_CONTACT_ADDR"));
			mEditTextResidentAdd.setText(data.getString("AA_REIDENT_ADDR"));
			mEditTextOfficeAdd.setText(data.getString("AA_OFFICE_ADDR"));

			// 联系方式及偏好设定
			mATM = data.getString("AC_ATM_TRANS").equals("1") ? "1" : "2";
			mRadioGroupATM.check(data.getString("AC_ATM_TRANS").equals("1") ? R.id.radio0_atm : R.id.radio1_atm);
			if (mATM.equals("1")) {
				mEditTextATMLimit.setText(data.getString("AC_ATM_TRANS_LIMIT"));
			}
			// Checking the radio button also fires the address listener, and mAddr is then set
			// explicitly to the same normalized value.
			mRadioGroupAddr.check(data.getString("AC_STATEMENT_ADDR").equals("1") ? R.id.radio0_addr : R.id.radio1_addr);
			mAddr = data.getString("AC_STATEMENT_ADDR").equals("1") ? "1" : "2";
			mEditTextMobile.setText(data.getString("AC_MOBILE"));
			mEditTextContactOrder.setText(data.getString("AC_CONTACT_ORDER"));

			// 工作单位信息
			mEditTextComName.setText(data.getString("AW_COMPANY_NAME"));
			mSpinnerCom.setSelection(getData(data.getString("AW_COMPANY_TYPE"), mComCode));
			mSpinnerPosition.setSelection(getData(data.getString("AW_POSITION"), mPositionCode));
			mSpinnerProfession.setSelection(getData(data.getString("AW_PROFESSION"), mProfessionCode));
			mEditTextDepartment.setText(data.getString("AW_DEPARTMENT"));
			mEditTextWorkYear.setText(data.getString("AW_WORK_YEAR"));
			mEditTextWorkYearCurr.setText(data.getString("AW_WORK_YEAR_OF_CURR"));
			mEditTextAnnualSalary.setText(data.getString("AW_ANNUAL_SALARY"));
			mEditTextSalary.setText(data.getString("AW_SALARY"));

			// 附属卡申请人
			isAgent = data.getString("IS_AGENT").equals("0");

			if (isAgent) {

				mEditTextNameCNAgent.setText(data.getString("SAB_NAME_CN"));
				mEditTextNameEnAgent.setText(data.getString("SAB_NAME_EN"));
				mRadioGroupGenderAgent.check(data.getString("SAB_GENDER").equals("M") ? R.id.radio0_gender_agent
						: R.id.radio1_gender_agent);
				mGenderAgent = data.getString("SAB_GENDER").equals("M") ? "M" : "F";
				mButtonBirthAgent.setText(data.getString("SAB_BIRTH"));
				mSpinnerCertTypeAgent.setSelection(getData(data.getString("SAB_CERT_TYPE"), mCertCode));
				mEditTextCertNOAgent.setText(data.getString("SAB_CERT_NO"));
				mButtonExpireDateAgent.setText(data.getString("SAB_EXPIRE_DATE"));
				mSpinnerRelation.setSelection(getData(data.getString("SAB_RELATION"), mRelationCode));
				mEditTextPrimary.setText(data.getString("SAB_PRIMARY_CARD_NO"));
				mEditTextMobileAgent.setText(data.getString("SAC_MOBILE"));
			}
		} catch (JSONException e) {
			// A malformed or truncated file only logs the error. Fields set before the failure
			// stay filled.
			e.printStackTrace();
		}
	}

	/**
	 * Checks required text fields in a fixed order and stops at the first empty one, showing one
	 * toast for that field. Dates, spinners and radio groups are not checked. It returns true only
	 * when every applicable field is non-empty.
	 */
	private boolean isFilled() {
		boolean isFilled = false;

		// 申请人基本信息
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
		} else if (mEditTextContactOrder.getText().toString().equals("")) {
			Toast.makeText(this, "联系方式优先顺序不能为空", Toast.LENGTH_SHORT).show();
		} else if (mATM.equals("1") && mEditTextATMLimit.getText().toString().equals("")) {
			Toast.makeText(this, "自助转账限额不能为空", Toast.LENGTH_SHORT).show();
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
		} else {
			// Secondary applicant fields are checked only after all primary fields pass, and only
			// when that section is enabled.
			if (isAgent) {
				if (mEditTextNameCNAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人姓名不能为空", Toast.LENGTH_SHORT).show();
					return false;
				} else if (mEditTextNameEnAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人拼音或英文名不能为空", Toast.LENGTH_SHORT).show();
					return false;
				} else if (mEditTextCertNOAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人证件号码不能为空", Toast.LENGTH_SHORT).show();
					return false;
				} else if (mEditTextPrimary.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡主卡卡号不能为空", Toast.LENGTH_SHORT).show();
					return false;
				} else if (mEditTextMobileAgent.getText().toString().equals("")) {
					Toast.makeText(this, "附属卡申请人手机号码不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			// Reached only when no primary check failed and, if isAgent is set, no secondary check
			// returned early.
			isFilled = true;
		}

		return isFilled;
	}

	/**
	 * Binds every widget and listener first and restores the draft last, because initData and the
	 * radio checks below need the views, adapters and listeners to be in place.
	 */
	private void initView() {
		mEditTextNameCN = (EditText) findViewById(R.id.editText_name_cn);
		mEditTextNameEN = (EditText) findViewById(R.id.editText_name_en);
		mEditTextCertNO = (EditText) findViewById(R.id.editText_cert_no);
		mEditTextContactAdd = (EditText) findViewById(R.id.editText_contact_add);
		mEditTextResidentAdd = (EditText) findViewById(R.id.editText_resident_add);
		mEditTextOfficeAdd = (EditText) findViewById(R.id.editText_office_add);
		mEditTextMobile = (EditText) findViewById(R.id.editText_mobile);
		mEditTextContactOrder = (EditText) findViewById(R.id.editText_order);
		mEditTextATMLimit = (EditText) findViewById(R.id.editText_atm_limit);
		mEditTextComName = (EditText) findViewById(R.id.editText_com_name);
		mEditTextDepartment = (EditText) findViewById(R.id.editText_depart);
		mEditTextWorkYear = (EditText) findViewById(R.id.editText_work_year);
		mEditTextWorkYearCurr = (EditText) findViewById(R.id.editText_work_year_curr);
		mEditTextAnnualSalary = (EditText) findViewById(R.id.editText_annual_salary);
		mEditTextSalary = (EditText) findViewById(R.id.editText_salary);
		mEditTextNameCNAgent = (EditText) findViewById(R.id.editText_name_cn_agent);
		mEditTextNameEnAgent = (EditText) findViewById(R.id.editText_name_en_agent);
		mEditTextCertNOAgent = (EditText) findViewById(R.id.editText_cert_no_agent);
		mEditTextPrimary = (EditText) findViewById(R.id.editText_primary_card_no);
		mEditTextMobileAgent = (EditText) findViewById(R.id.editText_mobile_agent);

		mButtonBirth = (Button) findViewById(R.id.button_birth);
		mButtonBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerTag = 0;
				// Expects the button text in yyyy-MM-dd form, both from the layout and from
				// onDateSet. The month is turned back into a zero-based value for the dialog, so
				// "Y-03-05" opens on month index 2, day 5.
				String[] str = mButtonBirth.getText().toString().split("-");
				DatePickerDialog datePickerDialog = new DatePickerDialog(FinalCardRequestActivity.this,
						mOnDateSetListener, Integer.valueOf(str[0]),
						Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2]));
				datePickerDialog.show();
			}
		});

		mButtonExpireDate = (Button) findViewById(R.id.button_expire_date);
		mButtonExpireDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerTag = 1;
				String[] str = mButtonExpireDate.getText().toString().split("-");
				DatePickerDialog datePickerDialog = new DatePickerDialog(FinalCardRequestActivity.this,
						mOnDateSetListener, Integer.valueOf(str[0]),
						Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2]));
				datePickerDialog.show();
			}
		});

		mButtonBirthAgent = (Button) findViewById(R.id.button_birth_agent);
		mButtonBirthAgent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerTag = 2;
				String[] str = mButtonBirthAgent.getText().toString().split("-");
				DatePickerDialog datePickerDialog = new DatePickerDialog(FinalCardRequestActivity.this,
						mOnDateSetListener, Integer.valueOf(str[0]),
						Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2]));
				datePickerDialog.show();
			}
		});

		mButtonExpireDateAgent = (Button) findViewById(R.id.button_expire_date_agent);
		mButtonExpireDateAgent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerTag = 3;
				String[] str = mButtonExpireDateAgent.getText().toString().split("-");
				DatePickerDialog datePickerDialog = new DatePickerDialog(FinalCardRequestActivity.this,
						mOnDateSetListener, Integer.valueOf(str[0]),
						Integer.valueOf(str[1]) - 1, Integer.valueOf(str[2]));
				datePickerDialog.show();
			}
		});

		// adapterCardType
		mSpinnerCardType = (Spinner) findViewById(R.id.spinner_card_type);
		// The card-type adapter uses the fixed array above, while the other spinners use lists
		// read from asset files.
		ArrayAdapter<String> adapterCardType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCardTypes);
		mSpinnerCardType.setAdapter(adapterCardType);
		// Keeps mCardType 1-based: position 0 becomes "1".
		mSpinnerCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCardType = String.valueOf(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// adapterCertType
		mSpinnerCertType = (Spinner) findViewById(R.id.spinner_cert_type);
		ArrayAdapter<String> adapterCertType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mCertType);
		// getCode for either certificate spinner searches mCertType, which is the list this shared
		// adapter displays.
		mSpinnerCertType.setAdapter(adapterCertType);

		// 附属卡证件类型与主卡共用同一个adapter
		mSpinnerCertTypeAgent = (Spinner) findViewById(R.id.spinner_cert_type_agent);
		mSpinnerCertTypeAgent.setAdapter(adapterCertType);

		// adapterNationality
		mSpinnerNationality = (Spinner) findViewById(R.id.spinner_nationality);
		ArrayAdapter<String> adapterNationality = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mNationality);
		mSpinnerNationality.setAdapter(adapterNationality);
		// Preselects the nationality entry at index 9 as the default. A restored draft replaces it
		// later in this method.
		mSpinnerNationality.setSelection(9);

		// adapterPeople
		mSpinnerPeople = (Spinner) findViewById(R.id.spinner_people);
		ArrayAdapter<String> adapterPeople = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mPeople);
		mSpinnerPeople.setAdapter(adapterPeople);

		// adapterMarriage
		mSpinnerMarriage = (Spinner) findViewById(R.id.spinner_marriage);
		ArrayAdapter<String> adapterMarriage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mMarriage);
		mSpinnerMarriage.setAdapter(adapterMarriage);

		// adapterEdu
		mSpinnerEdu = (Spinner) findViewById(R.id.spinner_edu);
		ArrayAdapter<String> adapterEdu = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mEdu);
		mSpinnerEdu.setAdapter(adapterEdu);

		// adapterCom
		mSpinnerCom = (Spinner) findViewById(R.id.spinner_com_type);
		ArrayAdapter<String> adapterCom = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mComType);
		mSpinnerCom.setAdapter(adapterCom);

		// adapterProfession
		mSpinnerProfession = (Spinner) findViewById(R.id.spinner_profession);
		ArrayAdapter<String> adapterProfession = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mProfession);
		mSpinnerProfession.setAdapter(adapterProfession);

		// adapterPosition
		mSpinnerPosition = (Spinner) findViewById(R.id.spinner_position);
		ArrayAdapter<String> adapterPosition = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mPosition);
		mSpinnerPosition.setAdapter(adapterPosition);

		// adapterRelation
		mSpinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
		ArrayAdapter<String> adapterRelation = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mRelation);
		mSpinnerRelation.setAdapter(adapterRelation);

		mRadioGroupGender = (RadioGroup) findViewById(R.id.radioGroup_gender);
		// Every gender selection other than radio0_gender counts as "F".
		mRadioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_gender) {
					mGender = "M";
				} else {
					mGender = "F";
				}
			}
		});

		mRadioGroupATM = (RadioGroup) findViewById(R.id.radioGroup_atm);
		mRadioGroupATM.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Toggling this group both shows or hides the limit panel and updates mATM.
				// isFilled and createJson read mATM, not the panel's visibility.
				if (checkedId == R.id.radio0_atm) {
					((LinearLayout) findViewById(R.id.linearLayout_atm)).setVisibility(View.VISIBLE);
					mATM = "1";
				} else {
					((LinearLayout) findViewById(R.id.linearLayout_atm)).setVisibility(View.GONE);
					mATM = "2";
				}
			}
		});

		mRadioGroupAddr = (RadioGroup) findViewById(R.id.radioGroup_addr);
		mRadioGroupAddr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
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

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_gender_agent) {
					mGenderAgent = "M";
				} else {
					mGenderAgent = "F";
				}
			}
		});

		mRadioGroupAgent = (RadioGroup) findViewById(R.id.radioGroup_agent);
		mRadioGroupAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This listener is the only place, apart from initData, that changes isAgent, so
				// showing the panel and enabling the secondary fields always happen together.
				if (checkedId == R.id.radio0_agent) {
					((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.VISIBLE);
					isAgent = true;
				} else {
					((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.GONE);
					isAgent = false;
				}
			}
		});

		/**
		 * 判断是否存在理财卡数据
		 */
		// 判断sdcard是否存在
		if (FileUtils.isSDCardExist()) {
			System.out.println("createFolder");
			// Runs only when external storage is reported present. The existence check below still
			// decides whether a draft is restored.
			FileUtils.createFile(this, "/ccb/jsondata/", "FinalCardRequest.json");
		}

		// Checks the draft under the app's internal files directory, using the same folder and
		// file name that saveData writes to.
		File file = new File(getFilesDir() + "/ccb/jsondata/" + "FinalCardRequest.json");
		if (file.exists()) {
			// 初始化理财卡数据
			initData(FileUtils.readFile(this, "/ccb/jsondata/", "FinalCardRequest.json"));

			// Syncs the panel and radio state with the isAgent value restored by initData. The
			// check call also runs the listener, which sets the same visibility and flag.
			if (isAgent) {
				// 附属卡申请人
				((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.VISIBLE);
				mRadioGroupAgent.check(R.id.radio0_agent);
			} else {
				((LinearLayout) findViewById(R.id.linearLayout_agent)).setVisibility(View.GONE);
				mRadioGroupAgent.check(R.id.radio1_agent);
			}

			// mATM keeps its default "1" when no draft restored it, so the limit panel is then
			// shown and radio0_atm is checked.
			if (mATM.equals("1")) {
				((LinearLayout) findViewById(R.id.linearLayout_atm)).setVisibility(View.VISIBLE);
				mRadioGroupATM.check(R.id.radio0_atm);
			} else {
				((LinearLayout) findViewById(R.id.linearLayout_atm)).setVisibility(View.GONE);
				mRadioGroupATM.check(R.id.radio1_atm);
			}
		}
	}

	/**
	 * Writes one JSON object of string pairs, key i with value i, in list order, and leaves out
	 * entries by index based on mATM and isAgent. Errors are only logged, and the stringer is
	 * returned as far as it got.
	 */
	private JSONStringer createJson(List<String> keys, List<String> values) {
		JSONStringer jsonStringer = new JSONStringer();

		try {
			jsonStringer.object();

			for (int i = 0; i < keys.size(); i++) {
				// i==27，当自助转账为否时，跳过自助转账限额
				// i>28 && i<39，当附属卡申请人信息不填时跳过
				if ((i == 27 && !mATM.equals("1")) || (i > 28 && i < 39) && !isAgent) {
					continue;
				}
				jsonStringer.key(keys.get(i));
				jsonStringer.value(values.get(i));
			}
			jsonStringer.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStringer;
	}

}
