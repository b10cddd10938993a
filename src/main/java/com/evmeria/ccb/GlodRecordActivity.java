/*
 * Shows the user's booking records in a list and lets a pending booking be cancelled. onCreate
 * asks CMApiBespeak to fetch the records. The shared mApiBespeak.mlstBespeak list is read directly
 * by RecordAdapter. Results come back through OnNotify, which refreshes the list. After a cancel,
 * OnNotify also asks for the records again, so the list shows the new status.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.business.CMApiBespeak;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TApiBespeakItem;
import com.evmeria.ccb.widget.TitleBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GlodRecordActivity extends BaseActivity implements IMNotify.IMCommon
{
	CMApiBespeak mApiBespeak = new CMApiBespeak(this);
	RecordAdapter mListAdapter=null;
	private TitleBar mTitleBar = null;
	/**
	 * Set by onCancel once a cancel request has started, so the next successful OnNotify knows it
	 * must reload the records.
	 */
	private boolean mbcancel=false;
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glodrecord);

		initTitleBar();
		
		ListView mListView = (ListView) findViewById(R.id.listglodrecord);
		mListAdapter=new RecordAdapter(this);
		mListView.setAdapter(mListAdapter);
		// The progress bar is shown only when the request was started; a false return leaves the
		// screen without a spinner and no OnNotify is expected.
		boolean b=mApiBespeak.GetBespeakRecord("GJS", CMGlobal.GetInstance().msUserNo,CMGlobal.GetInstance().msmobile);
		if(b==true)
		{
			initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
		}
	}

	// 初始化标题
	private void initTitleBar() 
	{
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_glodrecord);
		mTitleBar.setTextTitle("预约记录");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() 
		{
			@Override
			public void onClick() 
			{
				finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() 
		{
			@Override
			public void onClick()
			{
			}
		});
	}
	  
	AdapterView.OnItemClickListener onitemclick=new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			
		}
	};
	
	/**
	 * Has no list of its own: the count and items always come from mApiBespeak.mlstBespeak, so
	 * notifyDataSetChanged must follow any change to that list.
	 */
	class RecordAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		public RecordAdapter(Context context)
		{
			super();
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() 
		{
			return mApiBespeak.mlstBespeak.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return mApiBespeak.mlstBespeak.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@SuppressLint("SimpleDateFormat") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.list_item_glodrecord,
						parent, false);
			}
			@SuppressWarnings("deprecation")
			TextView pctname=(TextView) convertView.findViewById(R.id.pctname);
			// Recycled rows keep their old colour and button visibility, so both are reset here
			// before the status is applied; otherwise a green or visible button from an earlier
			// row would carry over.
			TextView status=(TextView) convertView.findViewById(R.id.status);
			status.setTextColor(0xff0000cc);
			TextView time=(TextView) convertView.findViewById(R.id.time);
			Button btnoperate=(Button) convertView.findViewById(R.id.operate);
			btnoperate.setVisibility(View.INVISIBLE);
			// The position is stored as a string so onCancel can find the item again from the
			// clicked button.
			btnoperate.setTag(""+position);
			TApiBespeakItem item=(TApiBespeakItem) getItem(position);
			pctname.setText(item.pctname);

			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	        // ordertime is read as epoch milliseconds in the device time zone, e.g. "0" formats as
	        // 1970-01-01 00:00:00 under UTC; non-numeric text throws NumberFormatException.
	        long ordertime = Long.parseLong(item.ordertime);	  
	        Calendar calendar = Calendar.getInstance();  
	        calendar.setTimeInMillis(ordertime);  
			time.setText(formatter.format(calendar.getTime()));
			// Status 2 shows success in green, 1 shows pending and is the only case that shows the
			// cancel button, 3 shows refused and 4 shows cancelled; any other value leaves the
			// recycled text unchanged.
			int ns=Integer.parseInt(item.status);
			if (ns==2) 
			{
				status.setText("预约成功");
				status.setTextColor(0xff00ff00);
			} 
			else if (ns==1)
			{
				status.setText("预约中");
				btnoperate.setVisibility(View.VISIBLE);
			}
			else if (ns==3)
			{
				status.setText("预约拒绝");
			}
			else if (ns==4)
			{
				status.setText("取消预约");
			}

			return convertView;
		}
	}
	
	public void onCancel(View v)
	{
		String s=(String) v.getTag();
		int pos=Integer.parseInt(s);
		TApiBespeakItem item=mApiBespeak.mlstBespeak.get(pos);
		// The record id goes to the server, not the list position.
		boolean b=mApiBespeak.CancelBespeak(""+item.id, CMGlobal.GetInstance().msUserNo);
		if (b==true) 
		{
			mbcancel=true;
			initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
		}
	}

	@Override
	public void OnNotify(final int nResult)
	{
		if (nResult != 0) 
		{
			HitError(nResult);
		}
		else
		{
			if (mListAdapter!=null) 
			{
				mListAdapter.notifyDataSetChanged();
			}
			if (mbcancel==true) 
			{
				boolean b=mApiBespeak.GetBespeakRecord("GJS", CMGlobal.GetInstance().msUserNo,CMGlobal.GetInstance().msmobile);
				// If the reload cannot be started, the flag stays true, so the next successful
				// notification tries the reload again.
				mbcancel=!b;
			}
		}
		if (isShowing()) 
		{
			dismissProgressbar();
		}
		// A second dismissal runs one second later and catches a progress bar that is still
		// showing after the first check.
		new Handler().postDelayed(new Runnable() 
		{
			public void run()
			{
				if (isShowing()) 
				{
					dismissProgressbar();
				}
			}
		}, 1000);
	}

	@Override
	public void OnNotify(int nResult, int no) 
	{
		OnNotify(nResult);
	}
	
}
