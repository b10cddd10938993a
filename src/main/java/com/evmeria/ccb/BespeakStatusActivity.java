/*
 * Shows the details of an existing appointment passed in through Intent extras, and lets the user
 * cancel it when its status is 1. Cancelling sends a CMApiBespeak request, shows the base progress
 * popup, and waits for OnNotify to report the outcome.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMApiBespeak;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BespeakStatusActivity extends BaseActivity implements IMNotify.IMCommon {
	private TitleBar mTitleBar;

	private int mnstatus = 0;
	private int mnid = 0;

	private String mstag = "";
	CMApiBespeak mApiBespeak = new CMApiBespeak(this);

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bespeakstatus);
		initTitleBar();
		Button control = (Button) this.findViewById(R.id.control);
		Intent it = getIntent();
		String spctname = it.getStringExtra("pctname");
		if (spctname == null) {
			spctname = "";
		}
		TextView time = (TextView) this.findViewById(R.id.time);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The ordertime extra must be a numeric string of epoch milliseconds. If it is missing or
		// not a number, Long.parseLong throws and the screen fails to open.
		long ordertime = Long.parseLong(it.getStringExtra("ordertime"));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ordertime);
		time.setText("预约时间：" + formatter.format(calendar.getTime()));
		TextView name = (TextView) this.findViewById(R.id.name);
		name.setText("名        字：" + CMGlobal.GetInstance().msname);
		TextView pctname = (TextView) this.findViewById(R.id.pctname);
		
		// The tag extra is required, because calling equalsIgnoreCase on a null tag throws. The
		// two known tags show a fixed project name, and any other tag falls back to pctname.
		mstag = it.getStringExtra("tag");
		if (mstag.equalsIgnoreCase("ZFAJDK")) {
			pctname.setText("预约项目：住房按揭贷款");
		} else if (mstag.equalsIgnoreCase("XWQYDK")) {
			pctname.setText("预约项目：小微企业贷款");
		} else {
			pctname.setText("预约项目：" + spctname);
		}
		mnid = it.getIntExtra("id", 0);
		mnstatus = it.getIntExtra("status", 0);
		// Only status 1 relabels the button to cancel the appointment, and onclick acts only for
		// that same status.
		if (mnstatus == 1) {
			control.setText("取消预约");
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) this.findViewById(R.id.titleBar_business);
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
		// A zero result means the cancellation succeeded, so the screen closes. Any other result
		// is shown through HitError's message table.
		if (nResult == 0) {
			Toast.makeText(BespeakStatusActivity.this, "预约已取消.", Toast.LENGTH_LONG).show();
			finish();
		} else {
			HitError(nResult);
		}
	}

	public void onclick(View v) {
		if (mnstatus == 1) {
			// The progress popup appears only when CancelBespeak returns true, which is taken to
			// mean the request was sent. The id is passed as a string.
			boolean b = mApiBespeak.CancelBespeak(mnid + "", CMGlobal.GetInstance().msUserNo);
			if (b)
				initProgressBar(mTitleBar, mTitleBar.getBackButton(),
						mTitleBar.getOptionButton(), "正在加载...");
		}
	}

	/**
	 * The second code is ignored, and both callbacks behave the same way.
	 */
	public void OnNotify(int nResult, int no) {
		OnNotify(nResult);
	}

}
