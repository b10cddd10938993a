/*
 * Lists credit card kinds fetched by CMCreditService and opens CreditActivity for the tapped one
 * with its type, URL and title. The request starts in onCreate. OnNotify takes the fetched list
 * and gives it to the adapter, or passes a failure code to HitError. Row thumbnails come from
 * CMWebImageWithCache, with a bundled default image as the fallback. OnFinish, the image listener
 * callback, redraws the list on result 0 so newly loaded thumbnails can show.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.business.CMCreditService;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TCreditItem;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;

public class CreditListActivity extends BaseActivity implements IMNotify.IMCommon,IMNotify.IMGetImageListener {
	
	private TitleBar mTitleBar;
	private ListView mListView;
	private ListAdapter mAdapter;
	
	/**
	 * Built with this activity as its listener, so the result of RequestCredit comes back through
	 * OnNotify.
	 */
	private CMCreditService mCmCreditService = new CMCreditService(this);
	/**
	 * Replaced by CMCreditService.getList() on success; item clicks read from this field, so they
	 * use the same list the adapter shows.
	 */
	private ArrayList<TCreditItem> mListCredit = new ArrayList<TCreditItem>();
	private CMWebImageWithCache cmWebImageWithCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_list);
		
		mCmCreditService.RequestCredit();
		// Built with this activity, which also implements IMGetImageListener and receives
		// OnFinish.
		cmWebImageWithCache = new CMWebImageWithCache(this);
		initTitleBar();
		initView();
	}

	private void initView() {
		mListView = (ListView)findViewById(R.id.listView_credit_list);
		mAdapter = new ListAdapter(this, mListCredit);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CreditListActivity.this, CreditActivity.class);
				// The type, URL and title of the tapped item go to CreditActivity, which passes
				// type and title on to the application form.
				intent.putExtra("type", mListCredit.get(position).type);
				intent.putExtra("url", mListCredit.get(position).url);
				intent.putExtra("title", mListCredit.get(position).title);
				startActivity(intent);
			}
		});
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_credit_list);
		mTitleBar.setTextTitle("信用卡分类");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				CreditListActivity.this.finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			
			@Override
			public void onClick() {
				
			}
		});
	}
	
	class ListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<TCreditItem> mData;
		public ListAdapter(Context context,ArrayList<TCreditItem> list) {
			mInflater = LayoutInflater.from(context);
			mData = list;
		}

		@Override
		public int getCount() {
			return mData != null?mData.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_item_cerdit, null);
			TextView tv = (TextView)convertView.findViewById(R.id.textView_name);

			ImageView im =(ImageView) convertView.findViewById(R.id.imageView);
			tv.setText(mListCredit.get(position).title);
            
            // getBitmap gets the thumbnail URL and a fallback bitmap decoded from the bundled
            // default image; the bitmap it returns is shown in the row.
            im.setImageBitmap(cmWebImageWithCache.getBitmap(mListCredit.get(position).thumb,
            		BitmapFactory.decodeResource(getResources(), R.drawable.credit_def)));
			
			return convertView;
		}
		
		public void notifyDataSetChanged(ArrayList<TCreditItem> list) {
			this.mData = list;
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void OnNotify(int nResult) {
		if (nResult == 0) {
			// Replaces the field so that the adapter and item clicks both use the new list.
			mListCredit = mCmCreditService.getList();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged(mListCredit);
		} else {
			HitError(nResult);
		}
	}

	@Override
	public void OnNotify(int nResult, int no) {
		
	}

	@Override
	public void OnFinish(int nResult) {
		// Nonzero results leave the list as it is.
		if (nResult == 0) {
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged(mListCredit);
		}
	}

}
