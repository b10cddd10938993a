/*
 * Shows a tabbed list of SMS banking services: five tab buttons each swap which pair of parallel
 * label/flag arrays the single list adapter displays. The click listener records the chosen tab in
 * mTag, recolours the buttons and pushes that tab's arrays into the adapter. The item-click
 * handler then reads mTag and the row position to either open a prefilled SMS to a fixed number or
 * start SMSActivity with the title, tab and row. initView must run after setContentView, and the
 * adapter starts on tab 0, matching mTag's initial value.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.widget.TitleBar;

public class SMSListActivity extends BaseActivity {
	
	private Button mButtonCxdz;
	private Button mButtonDxzz;
	private Button mButtonCzjf;
	private Button mButtonXykcx;
	private Button mButtonQtfw;
	
	/**
	 * Each label array has a matching *_IMAGE array of the same length, because getView indexes
	 * both with the same position and would overflow if the flag array were shorter.
	 */
	private final String[] SMS_CXDZ = {
			"余额查询",
			"明细查询",
			"子账户余额查询",
			"积分查询",
			"查询签约账户信息",
			"查询约定转账账户",
			"查询客户状态",
			"查询欠费信息" };
	/**
	 * A 1 shows the row's image and a 0 hides it. Across all five tabs, the 0 rows are exactly the
	 * ones the item handler answers with sendSMS instead of opening SMSActivity. For example,
	 * indices 4, 5 and 6 here send CXQY, CXYD and CXZT, while index 7 opens a screen.
	 */
	private final int[] SMS_CXDZ_IMAGE = { 1,1,1,1,0,0,0,1};

	private final String[] SMS_DXZZ = {
			"约定手机号码转账汇款",
			"信用卡还款" };
	private final int[] SMS_DXZZ_IMAGE = { 1, 1};

	private final String[] SMS_CZJF = {
			"主动缴费服务",
			"本手机充值",
			"为他人手机充值" }; 
	private final int[] SMS_CZJF_IMAGE = { 0, 1, 1 };
	
	private final String[] SMS_XYKCX = {
			"余额查询",
			"额度查询",
			"账单查询",
			"积分查询" }; 
	private final int[] SMS_XYKCX_IMAGE = { 1, 1, 1, 1 };
	
	private final String[] SMS_QTFW = {
			"独立注销",
			"注销所有",
			"注销企业账户变动服务",
			"注销名下基金短信服务" }; 
	private final int[] SMS_QTFW_IMAGE = { 1, 1, 1, 0 };

	/**
	 * Every case follows the same three steps. It sets mTag first so that later row taps read the
	 * right array. It then gives the tapped button the highlight colour and _sel icon while the
	 * other four get the muted colour and _nor icon. Finally it swaps the adapter data. Adding a
	 * tab means adding a case here, a branch in the item handler and a new array pair.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_sms_cxdz:
				mTag = 0;
				mButtonCxdz.setTextColor(0xFF0096FF);
				mButtonDxzz.setTextColor(0xFF8CA5B4);
				mButtonCzjf.setTextColor(0xFF8CA5B4);
				mButtonXykcx.setTextColor(0xFF8CA5B4);
				mButtonQtfw.setTextColor(0xFF8CA5B4);
				mButtonCxdz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_cxdz_sel, 0, 0);
				mButtonDxzz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_dxzz_nor, 0, 0);
				mButtonCzjf.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_czjf_nor, 0, 0);
				mButtonXykcx.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_xykcx_nor, 0, 0);
				mButtonQtfw.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_qtfw_nor, 0, 0);
				mAdapter.notifyDataSetChanged(SMS_CXDZ, SMS_CXDZ_IMAGE);
				break;
			case R.id.button_sms_dxzz:
				mTag = 1;
				mButtonCxdz.setTextColor(0xFF8CA5B4);
				mButtonDxzz.setTextColor(0xFF0096FF);
				mButtonCzjf.setTextColor(0xFF8CA5B4);
				mButtonXykcx.setTextColor(0xFF8CA5B4);
				mButtonQtfw.setTextColor(0xFF8CA5B4);
				mButtonCxdz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_cxdz_nor, 0, 0);
				mButtonDxzz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_dxzz_sel, 0, 0);
				mButtonCzjf.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_czjf_nor, 0, 0);
				mButtonXykcx.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_xykcx_nor, 0, 0);
				mButtonQtfw.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_qtfw_nor, 0, 0);
				mAdapter.notifyDataSetChanged(SMS_DXZZ, SMS_DXZZ_IMAGE);
				break;
			case R.id.button_sms_czjf:
				mTag = 2;
				mButtonCxdz.setTextColor(0xFF8CA5B4);
				mButtonDxzz.setTextColor(0xFF8CA5B4);
				mButtonCzjf.setTextColor(0xFF0096FF);
				mButtonXykcx.setTextColor(0xFF8CA5B4);
				mButtonQtfw.setTextColor(0xFF8CA5B4);
				mButtonCxdz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_cxdz_nor, 0, 0);
				mButtonDxzz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_dxzz_nor, 0, 0);
				mButtonCzjf.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_czjf_sel, 0, 0);
				mButtonXykcx.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_xykcx_nor, 0, 0);
				mButtonQtfw.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_qtfw_nor, 0, 0);
				mAdapter.notifyDataSetChanged(SMS_CZJF, SMS_CZJF_IMAGE);
				break;
			case R.id.button_sms_xykcx:
				mTag = 3;
				mButtonCxdz.setTextColor(0xFF8CA5B4);
				mButtonDxzz.setTextColor(0xFF8CA5B4);
				mButtonCzjf.setTextColor(0xFF8CA5B4);
				mButtonXykcx.setTextColor(0xFF0096FF);
				mButtonQtfw.setTextColor(0xFF8CA5B4);
				mButtonCxdz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_cxdz_nor, 0, 0);
				mButtonDxzz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_dxzz_nor, 0, 0);
				mButtonCzjf.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_czjf_nor, 0, 0);
				mButtonXykcx.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_xykcx_sel, 0, 0);
				mButtonQtfw.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_qtfw_nor, 0, 0);
				mAdapter.notifyDataSetChanged(SMS_XYKCX, SMS_XYKCX_IMAGE);
				break;
			case R.id.button_sms_qtfw:
				mTag = 4;
				mButtonCxdz.setTextColor(0xFF8CA5B4);
				mButtonDxzz.setTextColor(0xFF8CA5B4);
				mButtonCzjf.setTextColor(0xFF8CA5B4);
				mButtonXykcx.setTextColor(0xFF8CA5B4);
				mButtonQtfw.setTextColor(0xFF0096FF);
				mButtonCxdz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_cxdz_nor, 0, 0);
				mButtonDxzz.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_dxzz_nor, 0, 0);
				mButtonCzjf.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_czjf_nor, 0, 0);
				mButtonXykcx.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_xykcx_nor, 0, 0);
				mButtonQtfw.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sms_qtfw_sel, 0, 0);
				mAdapter.notifyDataSetChanged(SMS_QTFW, SMS_QTFW_IMAGE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initTitleBar and initView, since both look up views
		// with findViewById.
		setContentView(R.layout.activity_sms_list);
		
		initTitleBar();
		
		initView();
	}

	private ListView mListView;
	private void initView() {
		mButtonCxdz = (Button) findViewById(R.id.button_sms_cxdz);
		mButtonDxzz = (Button) findViewById(R.id.button_sms_dxzz);
		mButtonCzjf = (Button) findViewById(R.id.button_sms_czjf);
		mButtonXykcx = (Button) findViewById(R.id.button_sms_xykcx);
		mButtonQtfw = (Button) findViewById(R.id.button_sms_qtfw);
		mButtonCxdz.setOnClickListener(mOnClickListener);
		mButtonDxzz.setOnClickListener(mOnClickListener);
		mButtonCzjf.setOnClickListener(mOnClickListener);
		mButtonXykcx.setOnClickListener(mOnClickListener);
		mButtonQtfw.setOnClickListener(mOnClickListener);
		
		mListView = (ListView) findViewById(R.id.listView_sms);
		// The list opens on the first tab's arrays, consistent with mTag starting at 0.
		mAdapter = new ListAdapter(this, SMS_CXDZ,SMS_CXDZ_IMAGE);
		mListView.setAdapter(mAdapter);
		// position indexes the array of the tab named by mTag. For example, with mTag 2 and
		// position 0 the row sends DXJF, while position 1 opens SMSActivity with SMS_CZJF[1]. An
		// mTag outside 0–4 would make the tap do nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String title;
				if(mTag == 0) {
					title = SMS_CXDZ[position];
					if(position == 4) { //查询签约账户信息
						sendSMS("CXQY");
					} else if(position == 5) { //查询约定转账账户
						sendSMS("CXYD");
					} else if(position == 6) { //查询客户状态
						sendSMS("CXZT");
					} else {
						intent(title,position);
					}
				} else if(mTag == 1) {
					title = SMS_DXZZ[position];
					intent(title,position);
				} else if(mTag == 2) {
					title = SMS_CZJF[position];
					if(position == 0) {
						sendSMS("DXJF");
					} else {
						intent(title,position);
					}
				} else if(mTag == 3) {
					title = SMS_XYKCX[position];
					intent(title,position);
				} else if(mTag == 4) {
					title = SMS_QTFW[position];
					if(position == 3) {
						sendSMS("JJJY");
					} else {
						intent(title,position);
					}
				}
			}
		});
	}

	/**
	 * Assigned in initView and also used by the tab click listener. Tab taps can only arrive after
	 * initView has set it, because the buttons get their listener there.
	 */
	private ListAdapter mAdapter = null;
	class ListAdapter extends BaseAdapter {
		private String[] mData = null;
		private int[] mDataImage = null;
		private LayoutInflater mInflater;
		public ListAdapter(Context context, String[] data, int[] dataImage) {
			mInflater = LayoutInflater.from(context);
			mData = data;
			mDataImage = dataImage;
		}
		
		@Override  
		public int getCount() {
			// A null array yields an empty list instead of a crash.
			return mData != null ? mData.length : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return mData[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * This overload stores the new arrays by reference and then calls BaseAdapter's
		 * no-argument notifyDataSetChanged so the ListView rebuilds its rows from them.
		 */
		public void notifyDataSetChanged(String[] data, int[] dataImage) {
			mData = data;
			mDataImage = dataImage;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as-is, so both the text and the image visibility are reset
			// on every call to avoid showing a previous row's values.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_sms, null);
			}
			TextView textViewTitle = (TextView)convertView.findViewById(R.id.textView);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
			
			textViewTitle.setText(mData[position].toString());
			if(mDataImage[position] == 1) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the image's space, so text stays aligned
				// whether or not the image shows.
				imageView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

	}
	
	/**
	 * This starts an ACTION_SENDTO intent with an smsto: URI and the command in sms_body, so a
	 * messaging app opens with the recipient and text prefilled. The user still has to send the
	 * message.
	 */
	private void sendSMS(String message){  
        Uri smsToUri = Uri.parse("smsto:" + "5550100");  
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
        intent.putExtra("sms_body", message);  
        startActivity(intent);
    }
	
	/**
	 * The receiving SMSActivity gets the current tab in "tag" and the row in "item", so together
	 * they identify the service. The title is passed for display.
	 */
	private void intent(String title, int position) {
		Intent intent = new Intent(SMSListActivity.this, SMSActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("tag", mTag);
		intent.putExtra("item", position);
		startActivity(intent);
	}
	
	/**
	 * Holds the selected tab index, 0–4, in the same order as the button cases. Both the tab
	 * listener and the row handler share it.
	 */
	private int mTag = 0;
	private TitleBar mTitleBar;
	/**
	 * The left button finishes the activity, returning to the previous screen. The option listener
	 * is set with an empty body, so tapping it has no effect.
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_sms_list);
		mTitleBar.setTextTitle("短信金融");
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
	
}
