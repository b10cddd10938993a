/*
 * Lists three loan products. Choosing one of the first two asks the server for the user's
 * appointment records under a product tag, and the third opens a request form. When the records
 * arrive in OnNotify, the screen opens the status page for an active appointment, or a booking
 * screen if there is none. mntype carries the selected position from the click to OnNotify, so the
 * right tag is used for the reply.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evmeria.ccb.business.CMApiBespeak;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TApiBespeakItem;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessActivity extends BaseActivity implements IMNotify.IMCommon {
	
	private TitleBar mTitleBar;
	private ListView mListView;
	private int mntype=0;
	CMApiBespeak mApiBespeak = new CMApiBespeak(this);

	/**
	 * This array and IMAGE_LIST_ITEM are read by the same index in getData, so the two must always
	 * have the same length and order.
	 */
	private final String[] TEXT_LIST_ITEM = { 
			"住房按揭贷款", "小微企业贷款", "安居分期" };
	private final int[] IMAGE_LIST_ITEM = { R.drawable.icon_zfaj,
			R.drawable.icon_xedk, R.drawable.icon_ajfq };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		initTitleBar();
		initListView();
	}
	
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_business);
		ListAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.list_item_fill_form, new String[] { "text", "image" },
				new int[] { R.id.textView, R.id.imageView });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A user who is not logged in is sent to login, and no request is made.
				if(NeedLogin())return;	
				// The position is stored before the request because the reply arrives later in
				// OnNotify, which uses it to choose the tag.
				mntype = position;
				switch (position) {
				case 0:
				{	
					boolean b = mApiBespeak.GetBespeakRecord("ZFAJDK",CMGlobal.GetInstance().msUserNo,CMGlobal.GetInstance().msmobile);
					if(b)initProgressBar(mTitleBar, mTitleBar.getBackButton(),
							mTitleBar.getOptionButton(), "正在加载...");
				}
					
					break;
				case 1:
				{	
					boolean b = mApiBespeak.GetBespeakRecord("XWQYDK",CMGlobal.GetInstance().msUserNo,CMGlobal.GetInstance().msmobile);
					if(b)initProgressBar(mTitleBar, mTitleBar.getBackButton(),
							mTitleBar.getOptionButton(), "正在加载...");
				}
					break;
				case 2:
					Intent intent = new Intent(BusinessActivity.this,RequestActivity.class);
					// Position 2 skips the record lookup and opens RequestActivity directly with
					// type 2 and an empty binfoid.
					intent.putExtra("type", 2);
					intent.putExtra("binfoid", "");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each map's keys match the "text" and "image" names given to the SimpleAdapter in
	 * initListView.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < TEXT_LIST_ITEM.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", TEXT_LIST_ITEM[i]);
			map.put("image", IMAGE_LIST_ITEM[i]);
			list.add(map);
		}
		return list;
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) this.findViewById(R.id.titleBar_business);
		mTitleBar.setTextTitle("业务预约");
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
		if (isShowing()) {
			dismissProgressbar();
		}
		
		// The popup is dismissed now and again after one second. The delayed pass catches a popup
		// whose posted show had not yet run when the first dismissal happened.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {  
            @Override  
            public void run() {  
                if (isShowing()) {
        			dismissProgressbar();
        		}
            }  
        };  
        handler.postDelayed(runnable, 1000);
        
		if (nResult == 0) {
			String stag = "XWQYDK";
			// mntype 0 maps to ZFAJDK, and any other value maps to XWQYDK. Only positions 0 and 1
			// send requests that reach this method.
			if(mntype == 0) stag = "ZFAJDK";
			boolean bbespeak = true;
			Intent it = new Intent();
			if(mApiBespeak.mlstBespeak.size()>0)
			{
				TApiBespeakItem item = null;
				// The loop stops at the first record with status "1", which is treated as an
				// active appointment. For example, with statuses ["0","1","1"], the second record
				// is the one passed on.
				for(int i=0;i<mApiBespeak.mlstBespeak.size();i++)
				{
					item = mApiBespeak.mlstBespeak.get(i);
					if(item.status.equalsIgnoreCase("1"))
					{
						bbespeak = false;
						break;
					}
				}
					
				if(!bbespeak)
				{
					it.putExtra("id", item.id);
					it.putExtra("pctname", item.pctname);
					// The status is parsed to an int because BespeakStatusActivity reads it with
					// getIntExtra. Here it is always 1.
					it.putExtra("status", Integer.parseInt(item.status));
					it.putExtra("ordertime", item.ordertime);
					it.putExtra("tag", stag);
					it.setClass(this, BespeakStatusActivity.class);
				}			
			}
			
			if(bbespeak)
			{
				it.putExtra("tag", stag);
				// With no active appointment, an empty msUserNo leads to CashDateListActivity and
				// a non-empty one to ApiBespeakActivity. Both receive only the tag.
				if(CMGlobal.GetInstance().msUserNo.length() <= 0)
				{
					it.setClass(this, CashDateListActivity.class);	
				} else {
					it.setClass(this, ApiBespeakActivity.class);					
				}
			}		
			startActivity(it);
		} else {
			HitError(nResult);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// The same immediate and delayed dismissal runs here, so the popup left open while an
		// activity was launched is closed when the user comes back.
		if (isShowing()) {
			dismissProgressbar();
		}
		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {  
            @Override  
            public void run() {  
                if (isShowing()) {
        			dismissProgressbar();
        		}
            }  
        };  
        handler.postDelayed(runnable, 1000);
	}

	public void OnNotify(int nResult, int no) {
		OnNotify(nResult);
	}
}
