/*
 * Lists metal products fetched by CMApiBespeak.queryMetal and opens a detail screen for the tapped
 * product. onCreate starts the query and shows a progress bar if the request was started. It then
 * attaches GoldAdapter, which reads mApiBespeak.mlstMetal directly, so rows show whatever that
 * list holds on each redraw. OnNotify refreshes the list or reports an error code, and OnFinish,
 * called for thumbnail loading from CMWebImageWithCache, refreshes rows again when it reports 0.
 * The title bar option opens GlodRecordActivity.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.business.CMApiBespeak;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TApiMetalItem;
import com.evmeria.ccb.widget.TitleBar;

/**
 * 黄金预约活动界面
 */
public class GlodDateActivity extends BaseActivity implements IMNotify.IMCommon,IMNotify.IMGetImageListener {
	/**
	 * Constructed with this activity as its listener; its mlstMetal list is the data source for
	 * both the adapter and the click handler.
	 */
	CMApiBespeak mApiBespeak = new CMApiBespeak(this);
	CMWebImageWithCache mWebImageWithCache;
	GoldAdapter mListAdapter = null;
	private TitleBar mTitleBar = null;

	/**
	 * Copies the tapped item's fields into a Bundle stored under
	 * GlodDetailActivity.GlobalDetailTag, and the detail screen reads them back with the same
	 * keys. Only picpath2, the detail image, is passed; picpath1 is used just for the row
	 * thumbnail.
	 */
	AdapterView.OnItemClickListener onitemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TApiMetalItem item = mApiBespeak.mlstMetal.get(position);

			Intent it = new Intent();
			Bundle bd = new Bundle();
			bd.putString("picpath2", item.picpath2);
			bd.putString("pctname", item.pctname);
			bd.putString("weight", item.weight);
			bd.putString("purity", item.purity);
			bd.putString("label", item.label);
			bd.putString("customlabel", item.customlabel);
			bd.putString("intro", item.intro);
			bd.putString("pctcode", item.pctcode);
			bd.putString("pcttype", item.pcttype);
			it.putExtra(GlodDetailActivity.GlobalDetailTag, bd);
			it.setClass(GlodDateActivity.this, GlodDetailActivity.class);
			startActivity(it);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glod);
		initTitleBar();
		mWebImageWithCache = new CMWebImageWithCache(this);
		// The query starts before mListAdapter is assigned below; the callbacks test mListAdapter
		// for null, so a result arriving before then skips the refresh without failing.
		boolean b = mApiBespeak.queryMetal();
		if (b) {
			initProgressBar(mTitleBar,mTitleBar.getBackButton(),mTitleBar.getOptionButton(), "正在加载...");
		}
		ListView mListView = (ListView) findViewById(R.id.listglod);
		mListAdapter = new GoldAdapter(GlodDateActivity.this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(onitemclick);
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_glod);
		mTitleBar.setTextTitle("黄金预约");
		mTitleBar.setOptionSrc(R.drawable.selection_recode);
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

				Intent it = new Intent();
				it.setClass(GlodDateActivity.this, GlodRecordActivity.class);
				startActivity(it);
			}
		});
	}

	@Override
	public void OnNotify(int nResult) {
		if (nResult == 0) {
			// notifyDataSetChanged makes the ListView ask getCount and getView again, which
			// re-reads mlstMetal.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		} else
			HitError(nResult);

		// The progress bar is dismissed at once if showing and checked again one second later, for
		// success and error alike.
		if (isShowing())
			dismissProgressbar();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isShowing())
					dismissProgressbar();
			}
		}, 1000);

	}

	/**
	 * Image-load completion only triggers a redraw on 0, so getView asks the cache for each
	 * thumbnail again; non-zero results are ignored without any error message.
	 */
	@Override
	public void OnFinish(int nResult) {
		if (nResult == 0) {
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Behaves exactly like OnNotify(int); the second argument is not used.
	 */
	@Override
	public void OnNotify(int nResult, int no) {
		if (nResult == 0) {
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		} else
			HitError(nResult);

		if (isShowing())
			dismissProgressbar();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isShowing())
					dismissProgressbar();
			}
		}, 1000);

	}

	class GoldAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GoldAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mApiBespeak.mlstMetal.size();
		}

		@Override
		public Object getItem(int position) {
			return mApiBespeak.mlstMetal.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a new row is inflated with the parent for layout
			// parameters but not attached, because the ListView adds it itself.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.list_item_glod, parent, false);
			}
			// The child views are looked up on every call, with no cached holder.
			ImageView picpath1 = (ImageView) convertView.findViewById(R.id.picpath1);

			TextView pctname = (TextView) convertView.findViewById(R.id.pctname);

			TextView purity = (TextView) convertView.findViewById(R.id.purity);

			TextView weight = (TextView) convertView.findViewById(R.id.weight);

			TApiMetalItem item = (TApiMetalItem) getItem(position);
			picpath1.setImageBitmap(mWebImageWithCache.getBitmap(item.picpath1));
			pctname.setText(item.pctname);
			purity.setText(item.purity);
			weight.setText(item.weight);

			return convertView;
		}
	}

}
