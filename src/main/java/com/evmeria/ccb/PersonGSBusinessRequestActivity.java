/*
 * Shows the personal loss-report request form, checks it, and builds a JSON string that is saved
 * as a draft file and passed to QRCodeActivity under the "data" extra. onCreate loads the relation
 * names and codes. initView then binds the widgets and, if the draft file exists, refills them
 * through initData. The submit button runs isFilled before saveData. The title bar's back button
 * calls saveData without any checks. The isAgent flag follows the radio group and decides which
 * agent fields are checked, written and restored.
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

public class PersonGSBusinessRequestActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private EditText mEditTextNameCN, mEditTextContactAdd, mEditTextMobile,
			mEditTextNameCNAgent, mEditTextContactAddAgent, mEditTextLoss;
	private Spinner mSpinnerRelation;

	/**
	 * These are parallel lists read from the same asset: the label at index i of mRelation has its
	 * code at index i of mRelationCode, and getCode and getData depend on that pairing.
	 */
	private List<String> mRelation, mRelationCode;
	private RadioGroup mRadioGroupAgent;
	/**
	 * saveData fills and clears these buffers on every call; the key at index i pairs with the
	 * value at index i, and createJson filters entries by those positions.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();
	/**
	 * True while the agent radio button is checked; it gates the agent checks in isFilled, the
	 * agent keys in createJson and the restore in initData.
	 */
	private boolean isAgent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gs_request);

		// Loaded before initView, which builds the relation spinner's adapter from mRelation and
		// may restore a saved selection through mRelationCode.
		mRelation = FileUtils.readName(this, "guanxi.txt");
		mRelationCode = FileUtils.readCode(this, "guanxi.txt");

		initTitleBar();
		initView();

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFilled()) {
					Intent intent = new Intent(PersonGSBusinessRequestActivity.this, QRCodeActivity.class);
					// saveData both returns the JSON and overwrites the draft file, so a submitted
					// form is also kept for the next visit.
					intent.putExtra("data", saveData());
					intent.putExtra("title", "个人挂失业务申请");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 字段非空判断
	 * 
	 * @return 所有必填字段均已填写时返回true
	 */
	private boolean isFilled() {
		// Checks run in order and stop at the first empty field, with a toast naming it. Only an
		// exact empty string fails, so text made of spaces passes, and the relation spinner is
		// never checked.
		if (mEditTextNameCN.getText().toString().equals("")) {
			Toast.makeText(PersonGSBusinessRequestActivity.this, "中文姓名不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mEditTextMobile.getText().toString().equals("")) {
			Toast.makeText(PersonGSBusinessRequestActivity.this, "手机号码不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mEditTextContactAdd.getText().toString().equals("")) {
			Toast.makeText(PersonGSBusinessRequestActivity.this, "通信地址不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (isAgent) {
			if (mEditTextNameCNAgent.getText().toString().equals("")) {
				Toast.makeText(PersonGSBusinessRequestActivity.this,
						"代办人中文姓名不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mEditTextContactAddAgent.getText().toString().equals("")) {
				Toast.makeText(PersonGSBusinessRequestActivity.this, "代办人通信地址不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (mEditTextLoss.getText().toString().equals("")) {
			Toast.makeText(PersonGSBusinessRequestActivity.this, "挂失原因不能为空",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_gs_rquest);
		mTitleBar.setTextTitle("个人挂失业务申请");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				// Leaving through the back button saves the draft without running isFilled, so a
				// partly filled form is kept.
				saveData();
				finish();
			}
		});
	}

	private String saveData() {
		// Key order matters because createJson keeps or drops entries by index: indices 3 to 5
		// must stay the agent fields, and the value lines below must follow the same order.
		mKeys.add("CB_NAME_CN");
		mKeys.add("CB_PHONE");
		mKeys.add("CA_CONTACT_ADDR");
		mKeys.add("AB_NAME_CN");
		mKeys.add("AB_RELATION");
		mKeys.add("AB_CONTACT_ADDR");
		mKeys.add("LOSS");
		mKeys.add("IS_AGENT");

		mValues.add(mEditTextNameCN.getText().toString());
		mValues.add(mEditTextMobile.getText().toString());
		mValues.add(mEditTextContactAdd.getText().toString());
		mValues.add(mEditTextNameCNAgent.getText().toString());
		mValues.add(getCode(mRelation, mRelationCode, mSpinnerRelation));
		mValues.add(mEditTextContactAddAgent.getText().toString());
		mValues.add(mEditTextLoss.getText().toString());
		// IS_AGENT is written as "0" for an agent request and "1" otherwise; initData reads it
		// back with the same meaning.
		mValues.add((isAgent ? 0 : 1) + "");

		String qrCode = createJson(mKeys, mValues).toString();
		FileUtils.writeFile(this, "/ccb/jsondata/", "GSRquest.json", qrCode);
		// The buffers are fields, so without clearing, a second save would append eight more pairs
		// after the first eight.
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
		// Returns the code at the same index as the selected label, or null if no label matches.
		// If a label repeats, the last match wins because the loop never stops early.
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
		// Gives the code's index for use as a spinner position; an unknown code gives 0, the first
		// entry, and a repeated code gives its last index.
		int item = 0;
		for (int i = 0; i < code.size(); i++) {
			if (data.equals(code.get(i))) {
				item = i;
			}
		}
		return item;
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

			// getString throws when a key is missing, so the first absent key ends the restore and
			// leaves later fields as they were; the exception is only printed.
			mEditTextNameCN.setText(data.getString("CB_NAME_CN"));
			mEditTextMobile.setText(data.getString("CB_PHONE"));
			mEditTextContactAdd.setText(data.getString("CA_CONTACT_ADDR"));
			isAgent = data.getString("IS_AGENT").equals("0") ? true : false;
			if (isAgent) {
				// Agent fields are restored only for a saved agent request, which matches
				// createJson leaving them out otherwise.
				mEditTextNameCNAgent.setText(data.getString("AB_NAME_CN"));
				mSpinnerRelation.setSelection(getData(
						data.getString("AB_RELATION"), mRelationCode));
				mEditTextContactAddAgent.setText(data
						.getString("AB_CONTACT_ADDR"));
			}

			mEditTextLoss.setText(data.getString("LOSS"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mEditTextNameCN = (EditText) findViewById(R.id.editText_name_cn);
		mEditTextContactAdd = (EditText) findViewById(R.id.editText_contact_add);
		mEditTextMobile = (EditText) findViewById(R.id.editText_mobile);
		mEditTextNameCNAgent = (EditText) findViewById(R.id.editText_name_cn_agent);
		mEditTextContactAddAgent = (EditText) findViewById(R.id.editText_contact_add_agent);
		mEditTextLoss = (EditText) findViewById(R.id.editText_loss);

		mSpinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
		ArrayAdapter<String> adapterRelation = new ArrayAdapter<String>(
				PersonGSBusinessRequestActivity.this,
				android.R.layout.simple_spinner_item, mRelation);
		mSpinnerRelation.setAdapter(adapterRelation);

		mRadioGroupAgent = (RadioGroup) findViewById(R.id.radioGroup_agent);
		LinearLayout linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
		linearLayoutAgent.setVisibility(View.GONE);
		mRadioGroupAgent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0_agent) {
					LinearLayout linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
					linearLayoutAgent.setVisibility(View.VISIBLE);
					isAgent = true;
				} else {
					LinearLayout linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
					linearLayoutAgent.setVisibility(View.GONE);
					isAgent = false;
				}
			}
		});

		if (FileUtils.isSDCardExist()) {
			System.out.println("createFolder");
			FileUtils.createFile(this, "/ccb/jsondata/", "GSRquest.json");
		}
		File file = new File(getFilesDir() + "/ccb/jsondata/"
				+ "GSRquest.json");
		// Restore happens only when the draft file exists under the app's files directory;
		// otherwise the form stays empty with the agent panel hidden.
		if (file.exists()) {
			initData(FileUtils.readFile(this, "/ccb/jsondata/", "GSRquest.json"));
			if (isAgent) {
				linearLayoutAgent = (LinearLayout) findViewById(R.id.linearLayout_agent);
				linearLayoutAgent.setVisibility(View.VISIBLE);
				// check() goes through the listener set above, so isAgent and the panel follow the
				// restored choice.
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
				if (i <= 2 || i >= 6 || isAgent) {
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
