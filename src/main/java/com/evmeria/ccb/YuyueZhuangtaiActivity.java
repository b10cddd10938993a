/*
 * Shows the state of a customer's cash or foreign-currency reservation and lets them cancel it or
 * book again. onCreate loads matching currency names and codes from a file, reads the type and
 * origin extras, and starts a status check through CMBespeak. The results come back in OnNotify,
 * which branches on the request ID and then on the status string in mCMBespeak. Depending on that
 * status it fills the text views, shows a dialog, or moves on to CashDateListActivity. The cancel
 * button reads the same shared status, so its action follows whatever the last response set.
 */
package com.evmeria.ccb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMBespeak;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import java.util.List;

public class  YuyueZhuangtaiActivity  extends BaseActivity implements IMNotify.IMCommon {
	/**
	 * Takes this activity as its constructor argument; its public result fields (mstatus, mstime,
	 * mscard and the rest) are what OnNotify and the button listener read.
	 */
	private CMBespeak mCMBespeak = new CMBespeak(this);
	String content;
	private TitleBar mTitleBar;
	private LinearLayout mLinearLayout;
	private TextView mTextViewContent;
	private TextView mTextViewStatus;
	private Button mButtonCancel;
	/**
	 * 1 selects the cash texts, and any other value selects the foreign-currency texts, labelled
	 * 外汇 in the failure and success prompts.
	 */
	private int mType = 1;
	private TextView mTextViewPrompt;
	/**
	 * Parallel to mBizhongCode: the name at index i belongs to the code at index i, because
	 * getData looks up the index in one list and reads the other.
	 */
	private List<String> mBizhong;
	private List<String> mBizhongCode;
	/**
	 * When 1, status "1" skips the detail view and jumps straight to the date list.
	 */
	private int mFrom = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_zhuangtai);
		initTitleBar();
		mBizhong = FileUtils.readName(this, "yuyuebizhong.txt");
		mBizhongCode = FileUtils.readCode(this, "yuyuebizhong.txt");
		Intent intent = getIntent();
		// 类型，1 为现金，默认是现金
		mType = intent.getIntExtra("type", 1);
		mFrom = intent.getIntExtra("from", 0);
		// Only a true return shows the loading bar, which OnNotify dismisses.
		boolean ret = mCMBespeak.CheckBespeak(mType);
		if (ret) {
			initProgressBar(mTitleBar,mTitleBar.getBackButton(),mTitleBar.getOptionButton(),"正在加载...");
		}
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_yuyue);
		mTextViewContent = (TextView) findViewById(R.id.textView_yuyue_content);
		mTextViewStatus = (TextView) findViewById(R.id.textView_yuyue_status);
		mTextViewPrompt = (TextView) findViewById(R.id.textView_prompt);
		mButtonCancel = (Button) findViewById(R.id.button1);
		// INVISIBLE keeps the button's layout space; OnNotify shows it only for statuses "3" and
		// "4".
		mButtonCancel.setVisibility(View.INVISIBLE);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("click" + mCMBespeak.mstatus);
				// Status "3" makes the button cancel the current reservation by its ID, while
				// status "4" (button relabelled 重新预约) opens the date list with the same type.
				if (mCMBespeak.mstatus.equals("3")) {
					boolean ret = mCMBespeak.CancelBespeak(mCMBespeak.msbespeakid);
					if (ret) {
						initProgressBar(mTitleBar,mTitleBar.getBackButton(),mTitleBar.getOptionButton(),"正在加载...");
					}
				} else if (mCMBespeak.mstatus.equals("4")) {
					Intent intent = new Intent(YuyueZhuangtaiActivity.this,
							CashDateListActivity.class);
					intent.putExtra("type", mType);
					startActivity(intent);
				}

			}
		});
	}

	// 将接口返回的币种字母转换成汉字
	private String getData(String msg) {
		// Linear search over the codes; a code found at index 2 returns mBizhong.get(2), and an
		// unmatched code, or an empty list, returns the input unchanged.
		for (int i = 0; i < mBizhongCode.size(); i++) {
			if (msg.equals(mBizhongCode.get(i))) {
				msg = mBizhong.get(i);
				break;
			}
		}
		return msg;
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_yuyue_zhuangtai);
		mTitleBar.setTextTitle("预约记录");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {

			@Override
			public void onClick() {

			}
		});
	}

	@Override
	public void OnNotify(int nResult) {

	}

	@Override
	public void OnNotify(int nResult, int nID) {
		// ID 110 carries the reservation status; it is handled before the shared progress-bar
		// cleanup at the end.
		if (nID == 110) {
			if (nResult == 0) {
				String msg = "";
				String time = mCMBespeak.mstime;
				String card = mCMBespeak.mscard;
				String netname = mCMBespeak.msnetname;
				// Converted once up front, although the cash branches of statuses "3" to "5" leave
				// the currency line out.
				String currency = getData(mCMBespeak.mscurrency);
				String amount = mCMBespeak.msamount;
				String remark = mCMBespeak.msremark;
				// Status "1": coming from origin 1 goes to the date list and closes this screen,
				// otherwise both type branches build the same five-line summary.
				if (mCMBespeak.mstatus.equals("1")) {
					if (mFrom == 1) {
						mButtonCancel.setVisibility(View.INVISIBLE);
						Intent intent = new Intent(
								YuyueZhuangtaiActivity.this,
								CashDateListActivity.class);
						intent.putExtra("type", mType);
						startActivity(intent);
						finish();
					} else {
						if (mType == 1) {
							msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
									+ "网点：" + netname + "\n" + "币种：" + currency
									+ "\n" + "金额数量：" + amount + "\n" + "备注："
									+ remark;
						} else {
							msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
									+ "网点：" + netname + "\n" + "币种：" + currency
									+ "\n" + "金额数量：" + amount + "\n" + "备注："
									+ remark;
						}
						mTextViewContent.setText(msg);
						mTextViewStatus.setText(mCMBespeak.msmsg);
						mButtonCancel.setVisibility(View.INVISIBLE);
						mLinearLayout.setVisibility(View.VISIBLE);
					}
				} else if (mCMBespeak.mstatus.equals("2")) {
					// Status "2" shows a dialog whose only button closes the activity, and touches
					// outside it are ignored, so the user must confirm.
					AlertDialog alert = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle("提示");
					builder.setMessage("尊敬的客户，我行软件试行期内，" + "暂只提供每周一次预约机会，请您下周再预约或提出您的宝贵意见。感谢您的使用。");
					builder.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					if (alert == null) {
						alert = builder.create();
						alert.setCanceledOnTouchOutside(false);
					}
					if (alert != null && alert.isShowing()) {
						alert.dismiss();
					}
					alert.show();
					mTextViewStatus.setText(mCMBespeak.msmsg);
					mButtonCancel.setVisibility(View.INVISIBLE);

				} else if (mCMBespeak.mstatus.equals("3")) {
					// For cash the summary drops the currency line; other types keep it.
					if (mType == 1) {
						msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
								+ "网点：" + netname + "\n" + "金额数量：" + amount
								+ "\n" + "备注：" + remark;
					} else {
						msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
								+ "网点：" + netname + "\n" + "币种：" + currency
								+ "\n" + "金额数量：" + amount + "\n" + "备注："
								+ remark;
					}

					mTextViewContent.setText(msg);
					mTextViewStatus.setText(mCMBespeak.msmsg);
					mButtonCancel.setVisibility(View.VISIBLE);
					mLinearLayout.setVisibility(View.VISIBLE);
				} else if (mCMBespeak.mstatus.equals("4")) {
					String typeContent = "";
					if (mType == 1) {
						msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
								+ "网点：" + netname + "\n" + "金额数量：" + amount
								+ "\n" + "备注：" + remark;
						typeContent = "现金";
					} else {
						msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
								+ "网点：" + netname + "\n" + "币种：" + currency
								+ "\n" + "金额数量：" + amount + "\n" + "备注："
								+ remark;
						typeContent = "外汇";
					}
					// Failure prompt names the reservation type chosen above, e.g. 现金 when mType
					// is 1.
					mTextViewPrompt.setText("尊敬的客户，您本次"
							+ typeContent
							+ "预约失败，我行暂时无法为您提供相应服务。"
							+ "请您稍后再次尝试预约，对此为您带来的不便，我们深表歉意。");
					mTextViewContent.setText(msg);
					mTextViewStatus.setText(mCMBespeak.msmsg);
					mButtonCancel.setVisibility(View.VISIBLE);
					mButtonCancel.setText("重新预约");
					mLinearLayout.setVisibility(View.VISIBLE);
				} else if (mCMBespeak.mstatus.equals("5")) {
					String typeContent = "";
					if (mType == 1) {
						msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
								+ "网点：" + netname + "\n" + "金额数量：" + amount
								+ "\n" + "备注：" + remark;
						typeContent = "现金";
					} else {
						msg = "时间：" + time + "\n" + "卡号：" + card + "\n"
								+ "网点：" + netname + "\n" + "币种：" + currency
								+ "\n" + "金额数量：" + amount + "\n" + "备注："
								+ remark;
						mTextViewPrompt.setText("");
						typeContent = "外汇";
					}
					// Success prompt embeds the booked time and the branch name from the response.
					mTextViewPrompt.setText("尊敬的客户，您的"
							+ typeContent
							+ "预约已经预约成功，请于"
							+ time
							+ "后，"
							+ "携带身份证件及相应的银行卡或存折至"
							+ netname
							+ "网点办理业务。");
					mTextViewContent.setText(msg);
					mTextViewStatus.setText(mCMBespeak.msmsg);
					// The button is not touched here, so it keeps its earlier visibility,
					// INVISIBLE on a first response.
					mLinearLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// Any non-zero result for ID 110 is reported through HitError and the screen
				// closes.
				HitError(nResult);
				finish();
			}
		} else if (nID == 113) {
			if (nResult == 0) {
				Toast.makeText(this, "已取消预约", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		// Runs for every ID and result, so the bar opened in onCreate or by the button is cleared.
		if (isShowing())
			dismissProgressbar();
		// A second check one second later catches a bar still showing after the first dismissal.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isShowing())
					dismissProgressbar();
			}
		}, 1000);
	}
}
