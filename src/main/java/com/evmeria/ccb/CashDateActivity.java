/*
 * Collects a cash or foreign-exchange booking request for one branch and reports the server's
 * answer. onCreate reads the branch id and type from the launching Intent before building the
 * views, because both the title and the currency row depend on the type. The form is prefilled
 * from the CMGlobal singleton. Either the request button or the title-bar option button validates
 * the form and calls mCMBespeak.sendBespeak, showing a progress bar when the call returns true.
 * The answer arrives later through OnNotify(nResult, nNotifyNo); on success a dialog leads on to
 * YuyueZhuangtaiActivity and closes this screen.
 */
package com.evmeria.ccb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmeria.ccb.business.CMBespeak;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import java.util.List;

public class CashDateActivity extends BaseActivity implements
		IMNotify.IMCommon {
	/**
	 * Built with this activity as its IMNotify.IMCommon listener, so request results come back
	 * through the OnNotify methods below.
	 */
	private CMBespeak mCMBespeak = new CMBespeak(this);
	private EditText mEditTextName;
	private EditText mEditTextCardNO;
	private EditText mEditTextMobile;
	private TitleBar mTitleBar;
	private Button mButtonRequest;
	private EditText mEditTextAmount;
	private EditText mEditTextRemark;
	private RadioButton mRadioButtonM, mRadioButtonF;
	private Spinner mSpinnerBizhong;
	/**
	 * Display names and codes are read from the same file and used as parallel lists, so spinner
	 * position i selects the code at mBizhongCode.get(i).
	 */
	private List<String> mBizhong;
	private List<String> mBizhongCode;
	private String mNetid = "";
	/**
	 * 1 means a cash booking: the currency row is hidden and "0" is sent as the currency code. Any
	 * other value shows the spinner and sends the selected code.
	 */
	private int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_date);

		Intent it = getIntent();
		mNetid = it.getStringExtra("netid");
		mType = it.getIntExtra("type", 1);
		mBizhong = FileUtils.readName(this, "yuyuebizhong.txt");
		mBizhongCode = FileUtils.readCode(this, "yuyuebizhong.txt");
		initTitleBar();
		initView();
	}

	/**
	 * Each required field gets its own empty check instead of stopping at the first failure, so
	 * every empty field shows its error at once.
	 */
	private void initView() {
		mEditTextName = (EditText) findViewById(R.id.editText_cash_data_name);
		mEditTextName.setText(CMGlobal.GetInstance().msname);
		mEditTextCardNO = (EditText) findViewById(R.id.editText_cash_data_card_no);
		mEditTextCardNO.setText(CMGlobal.GetInstance().mscard);
		mEditTextMobile = (EditText) findViewById(R.id.editText_cash_data_mobile);
		mEditTextMobile.setText(CMGlobal.GetInstance().msmobile);
		mEditTextAmount = (EditText) findViewById(R.id.editText_cash_data_amount);
		mEditTextRemark = (EditText) findViewById(R.id.editText_cash_data_remark);
		mButtonRequest = (Button) findViewById(R.id.button_request);
		if (mType == 1) {
			((LinearLayout) findViewById(R.id.linearLayout_bizhong))
					.setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewById(R.id.linearLayout_bizhong))
					.setVisibility(View.VISIBLE);
		}
		// The listener reads mRadioButtonM and mSpinnerBizhong, which are assigned further down in
		// this method. This works because a click can only happen after initView has returned.
		mButtonRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bclick = false;
				if (mEditTextName.getText().toString().equals("")) {
					mEditTextName.setError("不能为空");
					bclick = true;
				}
				if (mEditTextMobile.getText().toString().equals("")) {
					mEditTextMobile.setError("不能为空");
					bclick = true;
				}
				if (mEditTextCardNO.getText().toString().equals("")) {
					mEditTextCardNO.setError("不能为空");
					bclick = true;
				}
				if (mEditTextAmount.getText().toString().equals("")) {
					mEditTextAmount.setError("不能为空");
					bclick = true;
				}
				if (!bclick) {

					boolean b = false;
					if (mType == 1) {
						// Sex is sent as 0 when the male radio button is checked and 1 otherwise,
						// matching CMGlobal.mnsex where 0 checks the male button.
						b = mCMBespeak
								.sendBespeak(
										mType,
										mNetid + "",
										mEditTextName.getText().toString(),
										mEditTextMobile.getText().toString(),
										mEditTextCardNO.getText().toString(),
										mRadioButtonM.isChecked() == false ? 1
												: 0,
										mEditTextAmount.getText().toString()
												.equals("") ? "0"
												: mEditTextAmount.getText()
														.toString(), "0",
										mEditTextRemark.getText().toString());
					} else {
						// The currency code comes from the spinner's selected position.
						// mSpinnerBizhong is only assigned when mType is not 1, which is the only
						// case that reaches this branch.
						b = mCMBespeak
								.sendBespeak(
										mType,
										mNetid + "",
										mEditTextName.getText().toString(),
										mEditTextMobile.getText().toString(),
										mEditTextCardNO.getText().toString(),
										mRadioButtonM.isChecked() == false ? 1
												: 0,
										mEditTextAmount.getText().toString()
												.equals("") ? "0"
												: mEditTextAmount.getText()
														.toString(),
										mBizhongCode.get(mSpinnerBizhong
												.getSelectedItemPosition()),
										mEditTextRemark.getText().toString());
					}
					// The progress bar is shown only when the request was sent. It is dismissed
					// again in OnNotify.
					if (b) {
						initProgressBar(mTitleBar,
								mTitleBar.getBackButton(),
								mTitleBar.getOptionButton(), "正在加载...");
					}
				}
			}

		});

		mRadioButtonM = (RadioButton) findViewById(R.id.radio0);
		mRadioButtonF = (RadioButton) findViewById(R.id.radio1);
		// A prefilled sex value of 0 checks the male button; any other value checks the female
		// one.
		if (CMGlobal.GetInstance().mnsex == 0) {
			mRadioButtonM.setChecked(true);
		} else {
			mRadioButtonF.setChecked(true);
		}
		if (mType == 1) {
			((TextView) findViewById(R.id.textView_bizhong))
					.setVisibility(View.GONE);
			((Spinner) findViewById(R.id.spinner_cash_date_bizhong))
					.setVisibility(View.GONE);
		} else {
			mSpinnerBizhong = (Spinner) findViewById(R.id.spinner_cash_date_bizhong);
			ArrayAdapter<String> adapterRelation = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, mBizhong);
			mSpinnerBizhong.setAdapter(adapterRelation);
		}

	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_cash_date);
		if (mType == 1) {
			mTitleBar.setTextTitle("取现预约");
		} else {
			mTitleBar.setTextTitle("外汇预约");
		}
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		// Repeats the request button's validation and send, so the title-bar option and the form
		// button behave the same.
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {

			@Override
			public void onClick() {
				boolean bclick = false;
				if (mEditTextName.getText().toString().equals("")) {
					mEditTextName.setError("不能为空");
					bclick = true;
				}
				if (mEditTextMobile.getText().toString().equals("")) {
					mEditTextMobile.setError("不能为空");
					bclick = true;
				}
				if (mEditTextCardNO.getText().toString().equals("")) {
					mEditTextCardNO.setError("不能为空");
					bclick = true;
				}
				if (mEditTextAmount.getText().toString().equals("")) {
					mEditTextAmount.setError("不能为空");
					bclick = true;
				}
				if (!bclick) {

					boolean b = false;
					if (mType == 1) {
						b = mCMBespeak
								.sendBespeak(
										mType,
										mNetid + "",
										mEditTextName.getText().toString(),
										mEditTextMobile.getText().toString(),
										mEditTextCardNO.getText().toString(),
										mRadioButtonM.isChecked() == false ? 1
												: 0,
										mEditTextAmount.getText().toString()
												.equals("") ? "0"
												: mEditTextAmount.getText()
														.toString(), "0",
										mEditTextRemark.getText().toString());

					} else {
						b = mCMBespeak
								.sendBespeak(
										mType,
										mNetid + "",
										mEditTextName.getText().toString(),
										mEditTextMobile.getText().toString(),
										mEditTextCardNO.getText().toString(),
										mRadioButtonM.isChecked() == false ? 1
												: 0,
										mEditTextAmount.getText().toString()
												.equals("") ? "0"
												: mEditTextAmount.getText()
														.toString(),
										mBizhongCode.get(mSpinnerBizhong
												.getSelectedItemPosition()),
										mEditTextRemark.getText().toString());
					}
					if (b) {
						initProgressBar(mTitleBar,
								mTitleBar.getBackButton(),
								mTitleBar.getOptionButton(), "正在加载...");
					}
				}

			}
		});
	}

	/**
	 * Only notify number 112 is handled here; for every number the progress bar is dismissed
	 * afterwards.
	 */
	@Override
	public void OnNotify(int nResult, int nNotifyNo) {
		if (nNotifyNo == 112) {
			if (nResult == 0) {
				String message = "";
				// mstatus is read from mCMBespeak after the request completes; "1" selects the
				// message saying the day's cut-off has passed.
				if (mCMBespeak.mstatus.equals("1")) {
					message = "尊敬的客户，由于我行今日预约时间已过，您的申请将于下一个工作日处理。请留意软件后继提示。";
				} else {
					message = "尊敬的客户，感谢您使用我行预约服务。我们将于每个工作日的16:00处理您的申请，请留意软件后继提示。";
				}
				AlertDialog alertDialog = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("提示");
				builder.setMessage(message);

				builder.setPositiveButton("知道了",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The booking type is passed on and "from" is set to 0, so the
								// status screen knows which booking list to show and where it was
								// opened from.
								Intent it = new Intent(CashDateActivity.this,
										YuyueZhuangtaiActivity.class);
								it.putExtra("type", mType);
								it.putExtra("from", 0);
								startActivity(it);

								finish();

							}
						});

				if (alertDialog == null) {
					alertDialog = builder.create();
					// Touching outside the dialog does not close it, so the user can only leave
					// through the button, which opens the status screen and finishes this one.
					alertDialog.setCanceledOnTouchOutside(false);
				}
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog.show();

			} else {
				HitError(nResult);
			}
		}
		// The progress bar is dismissed immediately and then checked again after one second on
		// this thread's Handler, covering a bar that is still showing at the first check.
		if (isShowing()) {
			dismissProgressbar();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isShowing()) {
					dismissProgressbar();
				}

			}

		}, 1000);
	}

	@Override
	public void OnNotify(int nResult) {

	}

}
