/*
 * Collects the personal and housing details for a housing-fund withdrawal, encodes them as one
 * JSON object and passes that string to QRCodeActivity for display. Both spinners are fed from
 * paired name and code lists, each pair read through FileUtils from the same text file, so
 * position i of a name list maps to position i of its code list. saveData builds the JSON from the
 * form and also writes it to AccumulationFundRequest.json. initView reads that file back on the
 * next launch so the form reopens with the last entries. Leaving by the title bar back button
 * saves too, while submitting needs isFilled to pass first.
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
 * 公积金提取活动类
 */
public class AccumulationFundRequestActivity extends BaseActivity {
	
	/**
	 * Display names for the certificate-type spinner; mCertCode holds the matching codes at the
	 * same indexes.
	 */
	private List<String> mCertType;		//证件类型 -- 中文
	private List<String> mCertCode;		//证件类型 -- 代码
	private List<String> mOwnedCount;	//住房数量 -- 中文
	private List<String> mOwnedCountCode;//住房数量 -- 代码	
	private EditText mEditTextNameCN;	//中文姓名
	private EditText mEditTextCertNO;	//证件号码
	private EditText mEditTextAccumFundAcct;//住房公积金账号
	private EditText mEditTextPhone;	//联系方式
	private Button mButtonExpireDate;	//证件有效期
	private Spinner mSpinnerCertType;	//证件类型 -- 下拉列表
	private Spinner mSpinnerOwnedCount;	//住房数量 -- 下拉列表	
	private TitleBar mTitleBar;				//标题栏
	/**
	 * Scratch lists filled in parallel by saveData, key i pairing with value i. They are cleared
	 * after each use so repeated saves do not accumulate entries.
	 */
	private List<String> mKeys = new ArrayList<String>();	//json键
	private List<String> mValues = new ArrayList<String>();//json值	
	/**
	 * Reused by the date listener to hold the chosen expiry date before it is formatted.
	 */
	private Calendar mCalendar = Calendar.getInstance(Locale.CHINA);//获取系统时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accumulation);
		
		//读取spinner数据
		mCertType = FileUtils.readName(AccumulationFundRequestActivity.this, "zhengjian.txt");
		mCertCode = FileUtils.readCode(AccumulationFundRequestActivity.this, "zhengjian.txt");
		mOwnedCount = FileUtils.readName(AccumulationFundRequestActivity.this, "zhufang.txt");
		mOwnedCountCode = FileUtils.readCode(AccumulationFundRequestActivity.this, "zhufang.txt");
		
		initTitleBar();
		// initView must run after the lists above are loaded, since it builds the spinner adapters
		// from them and may restore saved selections.
		initView();
		
		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFilled shows its own toast when it fails. saveData both stores the form and
				// returns the JSON carried to the QR screen.
				if (isFilled()) {
					Intent intent = new Intent(AccumulationFundRequestActivity.this, QRCodeActivity.class);
					intent.putExtra("data", saveData());
					intent.putExtra("title", "公积金住房消费提取");
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_accum);
		mTitleBar.setTextTitle("公积金住房消费提取");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				// Saves the current form before closing so the next visit is prefilled from the
				// stored file; the returned JSON is not used here.
				saveData();
				finish();
			}
		});
	}
	
	
	/**
	 * 判断EditText是否为空, 对不同情况给出不同提示
	 */
	private boolean isFilled() {
		// Fields are checked in a fixed order and only the first empty one is reported;
		// certificate type, housing count and expiry date are not checked here.
		boolean isTrue = false;
		if (mEditTextNameCN.getText().toString().equals("")) {	//判断"中文姓名"
			Toast.makeText(AccumulationFundRequestActivity.this, "中文姓名不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (mEditTextCertNO.getText().toString().equals("")) {	//判断"证件号码"
			Toast.makeText(AccumulationFundRequestActivity.this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (mEditTextPhone.getText().toString().equals("")) {	//判断"联系电话"
			Toast.makeText(AccumulationFundRequestActivity.this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (mEditTextAccumFundAcct.getText().toString().equals("")) {	//判断"住房公积金账号"
			Toast.makeText(AccumulationFundRequestActivity.this, "住房公积金账号不能为空", Toast.LENGTH_SHORT).show();
		}
		else{	//否则, 数据不为空
			isTrue = true;
		}
		return isTrue;
	}
	
	/**
	 * 存入数据
	 */
	private String saveData() {
		String qrcode ;
		// Keys are appended in the same order as the values below, because createJson pairs them
		// by index.
		mKeys.add("NAME_CN");	//中文姓名
		mKeys.add("CERT_TYPE");	//证件类型
		mKeys.add("CERT_NO");	//证件号码
		mKeys.add("EXPIRE_DATE");//证件有效期
		mKeys.add("PHONE");		//联系方式
		mKeys.add("ACCUM_FUND_ACCT");//公积金账号
		mKeys.add("OWNED_COUNT");	//拥有房产数量
		
		mValues.add(mEditTextNameCN.getText().toString());
		// Spinners hold the displayed name, so getCode turns it back into the code written to the
		// JSON.
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertType));
		mValues.add(mEditTextCertNO.getText().toString());
		mValues.add(mButtonExpireDate.getText().toString());
		mValues.add(mEditTextPhone.getText().toString());
		mValues.add(mEditTextAccumFundAcct.getText().toString());
		mValues.add(getCode(mOwnedCount, mOwnedCountCode, mSpinnerOwnedCount));
		qrcode = createJson(mKeys, mValues).toString();
		// Overwriting the file here is what lets initView restore the form later.
		FileUtils.writeFileData(this, "AccumulationFundRequest.json", qrcode);
		// Clearing keeps the next call from appending a second set of seven pairs to the same
		// lists.
		mKeys.clear();
		mValues.clear();
		return qrcode;
	}
	
	/**
	 * 根据字符串获取相应的代码
	 * @param name	中文字符串集合
	 * @param code	代码字符串集合
	 * @param spinner Spinner view
	 * @return
	 */
	private String getCode(List<String> name, List<String> code , Spinner spinner) {
		// Scans every name without stopping, so if a name appears twice the code of the last match
		// wins; e.g. a selected name at index 2 yields code.get(2). Returns null when the selected
		// name is not in the list.
		String data = null;
		for (int i = 0; i < name.size(); i++) {
			if (name.get(i).toString().equals(spinner.getSelectedItem().toString())) {
				data = code.get(i);
			}
		}
		return data;
	}
	
	/**
	 * 获取spinner选中项位置
	 * @param data	String data
	 * @param code	codes list
	 * @return
	 */
	private int getData(String data, List<String> code) {
		// Reverse of getCode: finds the index of a stored code so the spinner can be set to it.
		// Falls back to position 0 when no code matches, and the last match wins on duplicates.
		int item = 0;
		for (int i = 0; i < code.size(); i++) {
			if (data.equals(code.get(i))) {
				item = i;
			}
		}
		return item;
	}
	
	/**
	 * 初始化数据
	 * @param data	String data
	 */
	private void initData(String data) {
		try {
			// Expects all seven keys written by saveData. getString throws for a missing key; the
			// catch then stops restoring, and fields set before that key keep their new values.
			JSONObject jsonObject = new JSONObject(data);
			mEditTextNameCN.setText(jsonObject.getString("NAME_CN"));
			mEditTextCertNO.setText(jsonObject.getString("CERT_NO"));
			mEditTextAccumFundAcct.setText(jsonObject.getString("ACCUM_FUND_ACCT"));
			mEditTextPhone.setText(jsonObject.getString("PHONE"));
			mButtonExpireDate.setText(jsonObject.getString("EXPIRE_DATE"));
			mSpinnerCertType.setSelection(getData(jsonObject.getString("CERT_TYPE"), mCertCode));
			mSpinnerOwnedCount.setSelection(getData(jsonObject.getString("OWNED_COUNT"), mOwnedCountCode));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		mEditTextNameCN = (EditText) findViewById(R.id.editText_name_cn);
		mEditTextCertNO = (EditText) findViewById(R.id.editText_cert_no);
		mEditTextAccumFundAcct = (EditText) findViewById(R.id.editText_accum_fund_acct); 
		mEditTextPhone = (EditText) findViewById(R.id.editText_phone);
		mButtonExpireDate = (Button) findViewById(R.id.button_expire_date);
		
		mButtonExpireDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button text must hold year, month and day separated by hyphens, as written
				// by the date listener. The month is lowered by one because DatePickerDialog
				// counts months from zero, so text month 05 opens on month index 4.
				String str = mButtonExpireDate.getText().toString();			
				String data[] = str.split("-");
				new DatePickerDialog(
						AccumulationFundRequestActivity.this,
	 					mOnDateSetListener,
						Integer.valueOf(data[0]),	
						Integer.valueOf(data[1]) - 1,
						Integer.valueOf(data[2])
				).show();
			}
		});
		
		mSpinnerCertType = (Spinner) findViewById(R.id.spinner_cert_type);
		ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mCertType);
		mSpinnerCertType.setAdapter(arrayAdapter1);
		
		mSpinnerOwnedCount = (Spinner) findViewById(R.id.spinner_owned_count);
		ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,mOwnedCount);
		mSpinnerOwnedCount.setAdapter(arrayAdapter2);
		
		// Restores the last saved form only after the spinners have adapters, since setSelection
		// in initData needs their items.
		File file = new File(this.getFilesDir() + "/AccumulationFundRequest.json");
		if (file.exists()) {
			initData(FileUtils.readFileData(this, "AccumulationFundRequest.json"));
		}
	}


	/**
	 *  DatePicker 选完日期后触发的监听
	 */
	@SuppressLint("SimpleDateFormat")
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's zero-based month goes straight into Calendar, which also counts from
			// zero. The pattern then pads to two digits, so month index 4 and day 1 give text
			// ending in -05-01.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = simpleDateFormat.format(mCalendar.getTime());
			mButtonExpireDate.setText(strDate);
		}
	};	
	
	
	/**
	 * 根据JSONStringer创建JSON
	 * @param keys
	 * @param values
	 * @return
	 */
	private JSONStringer createJson(List<String> keys, List<String> values) {
		// Emits one JSON object whose members follow the order of keys. On failure the error is
		// printed and the partly built stringer is still returned.
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			for (int i = 0; i < keys.size(); i++) {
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
