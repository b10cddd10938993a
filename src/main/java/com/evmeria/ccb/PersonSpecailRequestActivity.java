/*
 * Shows the personal special-business request form, checks its required fields, and builds a JSON
 * string that is saved as a draft file and passed to QRCodeActivity under the "data" extra.
 * onCreate reads the certificate-type and relation name/code lists. initView then binds the
 * widgets, wires the agent radio group and restores the draft through initData when the file
 * exists. Submitting runs isFilled before saveData, while the back button saves without checks.
 * The isAgent flag follows the radio group and decides whether the five agent fields are checked,
 * written and restored.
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

public class PersonSpecailRequestActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private EditText mEditTextNameCN, mEditTextCertNO, mEditTextContactAdd,
			mEditTextMobile, mEditTextNameCNAgent, mEditTextCertNOAgent,
			mEditTextContactAddAgent, mEditTextMobileAgent;
	private Spinner mSpinnerCertType, mSpinnerRelation;

	/**
	 * Two pairs of parallel lists: a certificate-type label and its code share an index, and so do
	 * a relation label and its code. The spinners show the name lists and the stored JSON holds
	 * the codes.
	 */
	private List<String> mCertType, mCertCode, mRelation, mRelationCode;

	private RadioGroup mRadioGroupAgent;
	/**
	 * Filled and cleared inside each saveData call; positions matter because createJson filters
	 * entries by index.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();
	/**
	 * Mirrors the agent radio button and gates the agent checks, the agent JSON keys and the agent
	 * restore.
	 */
	private boolean isAgent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specail_request);

		// Both lists must be read before initView, which turns the name lists into spinner
		// adapters and maps saved codes back to positions.
		mCertType = FileUtils.readName(this, "zhengjian.txt");
		mCertCode = FileUtils.readCode(this, "zhengjian.txt");
		mRelation = FileUtils.readName(this, "guanxi.txt");
		mRelationCode = FileUtils.readCode(this, "guanxi.txt");

		initTitleBar();
		initView();

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFilled()) {
					Intent intent = new Intent(PersonSpecailRequestActivity.this, QRCodeActivity.class);
					intent.putExtra("data", saveData());
					intent.putExtra("title", "个人特殊业务申请");
					startActivity(intent);
				}

			}
		});
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_specail_request);
		mTitleBar.setTextTitle("个人特殊业务申请");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				// Back navigation stores the current input as a draft even when required fields
				// are empty.
				saveData();
				finish();
			}
		});
	}

	private String saveData() {
		// Indices 0 to 4 are the applicant, 5 to 9 the agent and 10 the flag. createJson relies on
		// these positions, so the value lines must keep the same order as the keys.
		mKeys.add("CB_NAME_CN");
		mKeys.add("CB_CERT_TYPE");
		mKeys.add("CB_CERT_NO");
		mKeys.add("CB_PHONE");
		mKeys.add("CA_CONTACT_ADDR");
		mKeys.add("AB_NAME_CN");
		mKeys.add("AB_CERT_NO");
		mKeys.add("AB_RELATION");
		mKeys.add("AC_PHONE");
		mKeys.add("AA_CONTACT_ADDR");
		mKeys.add("IS_AGENT");

		mValues.add(mEditTextNameCN.getText().toString());
		// Stores the code paired with the selected label rather than the label itself; the result
		// is null if the label is absent from mCertType.
		mValues.add(getCode(mCertType, mCertCode, mSpinnerCertType));
		mValues.add(mEditTextCertNO.getText().toString());
		mValues.add(mEditTextMobile.getText().toString());
		mValues.add(mEditTextContactAdd.getText().toString());
		mValues.add(mEditTextNameCNAgent.getText().toString());
		mValues.add(mEditTextCertNOAgent.getText().toString());
		mValues.add(getCode(mRelation, mRelationCode, mSpinnerRelation));
		mValues.add(mEditTextMobileAgent.getText().toString());
		mValues.add(mEditTextContactAddAgent.getText().toString());
		// IS_AGENT is "0" when the agent option is on and "1" when it is off; initData decodes it
		// the same way.
		mValues.add((isAgent ? 0 : 1) + "");

		String qrCode = createJson(mKeys, mValues).toString();
		FileUtils
				.writeFile(this, "/ccb/jsondata/", "SpecailRequest.json", qrCode);
		// Clearing resets the shared buffers, so the next save starts again from eleven fresh
		// pairs.
		mKeys.clear();
		mValues.clear();
		return qrCode;
	}

	/**
	 * 获得对应选项的码值
	 * 
	 * @param name
	 *            选项的名称
	 * @param code
	 *            选项对应的码值
	 * @param spinner
	 *            当前选中的下拉框
	 * @return 选中项对应的码值
	 */
	private String getCode(List<String> name, List<String> code, Spinner spinner) {
		// Scans every label without stopping, so with a repeated label the last matching code is
		// returned; no match leaves null.
		String temp = null;
		for (int i = 0; i < name.size(); i++) {
			if (name.get(i).toString()
					.equals(spinner.getSelectedItem().toString())) {
				temp = code.get(i);
			}
		}
		return temp;
	}

	/**
	 * 获得码值在列表中的位置
	 */
	private int getData(String data, List<String> code) {
		// The reverse of getCode: finds a code's index to use as a spinner position. An unknown
		// code selects position 0 and a repeated code selects its last index.
		int item = 0;
		for (int i = 0; i < code.size(); i++) {
			if (data.equals(code.get(i))) {
				item = i;
			}
		}
		return item;
	}

	/**
	 * 字段非空判断
	 * 
	 * @return 所有必填字段均已填写时返回true
	 */
	private boolean isFilled() {
		// Stops at the first empty required field and shows a toast naming it. The two spinners
		// are not checked, and text made only of whitespace counts as filled.
		if (mEditTextNameCN.getText().toString().equals("")) {
			Toast.makeText(PersonSpecailRequestActivity.this, "中文姓名不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mEditTextCertNO.getText().toString().equals("")) {
			Toast.makeText(PersonSpecailRequestActivity.this, "证件号码不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mEditTextMobile.getText().toString().equals("")) {
			Toast.makeText(PersonSpecailRequestActivity.this, "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mEditTextContactAdd.getText().toString().equals("")) {
			Toast.makeText(PersonSpecailRequestActivity.this, "通信地址不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Four agent fields become required only once the agent option is chosen, checked in the
		// order name, certificate number, address, mobile.
		if (isAgent) {
			if (mEditTextNameCNAgent.getText().toString().equals("")) {
				Toast.makeText(PersonSpecailRequestActivity.this,
						"代办人中文姓名不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mEditTextCertNOAgent.getText().toString().equals("")) {
				Toast.makeText(PersonSpecailRequestActivity.this,
						"代办人证件号码不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mEditTextContactAddAgent.getText().toString().equals("")) {
				Toast.makeText(PersonSpecailRequestActivity.this, "代办人通信地址不能为空",
						Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			if (mEditTextMobileAgent.getText().toString().equals("")) {
				Toast.makeText(PersonSpecailRequestActivity.this, "代办人手机号码不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 从json字符串中获取数据
	 * 
	 * @param json
	 *            保存的json字符串
	 */
	private void initData(String json) {
		try {
			JSONObject data = new JSONObject(json);

			// A missing key makes getString throw, which ends the restore at that field; the
			// exception is printed and the fields after it keep their values.
			mEditTextNameCN.setText(data.getString("CB_NAME_CN"));
			mSpinnerCertType.setSelection(getData(
					data.getString("CB_CERT_TYPE"), mCertCode));
			mEditTextCertNO.setText(data.getString("CB_CERT_NO"));
			mEditTextMobile.setText(data.getString("CB_PHONE"));
			mEditTextContactAdd.setText(data.getString("CA_CONTACT_ADDR"));
			// Any IS_AGENT value other than "0" is read as no agent, and the agent fields are then
			// left untouched.
			isAgent = data.getString("IS_AGENT").equals("0") ? true : false;
			if (isAgent) {
				mEditTextNameCNAgent.setText(data.getString("AB_NAME_CN"));
				mEditTextCertNOAgent.setText(data.getString("AB_CERT_NO"));
				mSpinnerRelation.setSelection(getData(
						data.getString("AB_RELATION"), mRelationCode));
				mEditTextMobileAgent.setText(data.getString("AC_PHONE"));
				mEditTextContactAddAgent.setText(data
						.getString("AA_CONTACT_ADDR"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mEditTextNameCN = (EditText) findViewById(R.id.editText_name_cn);
		mEditTextCertNO = (EditText) findViewById(R.id.editText_cert_no);
		mEditTextContactAdd = (EditText) findViewById(R.id.editText_contact_add);
		mEditTextMobile = (EditText) findViewById(R.id.editText_mobile);
		mEditTextNameCNAgent = (EditText) findViewById(R.id.editText_name_cn_agent);
		mEditTextCertNOAgent = (EditText) findViewById(R.id.editText_cert_no_agent);
		mEditTextContactAddAgent = (EditText) findViewById(R.id.editText_contact_add_agent);
		mEditTextMobileAgent = (EditText) findViewById(R.id.editText_phone_agent);

		mSpinnerCertType = (Spinner) findViewById(R.id.spinner_cert_type);
		ArrayAdapter<String> adapterCertType = new ArrayAdapter<String>(
				PersonSpecailRequestActivity.this,
				android.R.layout.simple_spinner_item, mCertType);
		mSpinnerCertType.setAdapter(adapterCertType);

		mSpinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
		ArrayAdapter<String> adapterRelation = new ArrayAdapter<String>(
				PersonSpecailRequestActivity.this,
				android.R.layout.simple_spinner_item, mRelation);
		mSpinnerRelation.setAdapter(adapterRelation);

		mRadioGroupAgent = (RadioGroup) findViewById(R.id.radioGroup_agent);
		LinearLayout linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
		// Hidden until the agent option is checked, either by the user or by the restore step
		// below.
		linearLayoutAgent.setVisibility(View.GONE);
		mRadioGroupAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_agent) {
					LinearLayout linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
					linearLayoutAgent.setVisibility(View.VISIBLE);
					// The box above the agent panel takes the middle background while the panel
					// shows and the bottom background while it is hidden.
					LinearLayout linearLayoutDbr = (LinearLayout) findViewById(R.id.linearLayout_dbr);
					linearLayoutDbr
							.setBackgroundResource(R.drawable.box_middle);
					isAgent = true;
				} else {
					LinearLayout linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
					linearLayoutAgent.setVisibility(View.GONE);
					LinearLayout linearLayoutDbr = (LinearLayout) findViewById(R.id.linearLayout_dbr);
					linearLayoutDbr
							.setBackgroundResource(R.drawable.box_bottom);
					isAgent = false;
				}
			}
		});

		if (FileUtils.isSDCardExist()) {
			System.out.println("createFolder");
			FileUtils.createFile(this, "/ccb/jsondata/", "SpecailRequest.json");
		}
		File file = new File(getFilesDir() + "/ccb/jsondata/"
				+ "SpecailRequest.json");
		// Only a draft file under the app's files directory is restored; otherwise the form opens
		// empty with the agent panel hidden.
		if (file.exists()) {
			initData(FileUtils.readFile(this, "/ccb/jsondata/",
					"SpecailRequest.json"));
			if (isAgent) {
				linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
				linearLayoutAgent.setVisibility(View.VISIBLE);
				// Checking a button here fires the listener above, which also updates isAgent, the
				// panel and the box background.
				mRadioGroupAgent.check(R.id.radio0_agent);
			} else {
				linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
				linearLayoutAgent.setVisibility(View.GONE);
				mRadioGroupAgent.check(R.id.radio1_agent);
			}
		}
	}

	/**
	 * 创建json字符串
	 * 
	 * @param keys
	 *            定义的json字符串中的key
	 * @param values
	 *            定义的字符串中的value
	 * @return 生成的json
	 */
	private JSONStringer createJson(List<String> keys, List<String> values) {
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			for (int i = 0; i < keys.size(); i++) {
				// 代办人字段只在选择代办时写入
				if (i <= 4 || i >= 10 || isAgent) {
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
