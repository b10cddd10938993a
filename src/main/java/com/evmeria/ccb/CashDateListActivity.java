/*
 * Lists the branches that can be booked and forwards the chosen branch to the next booking screen.
 * onCreate starts the branch request through mCMBespeakNet, and OnNotify(int) later swaps the
 * loaded list into the adapter. A search box filters branch names by substring into a second list,
 * and isSearch records which list the adapter currently shows so that item taps index the right
 * one. Each search term is added to a comma-joined history in SharedPreferences, which feeds the
 * autocomplete suggestions. Where a tap leads depends on the "tag" extra.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMBespeakNet;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TBespeakNetItem;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;

public class CashDateListActivity extends BaseActivity implements
		IMNotify.IMCommon {
	private CMBespeakNet mCMBespeakNet = new CMBespeakNet(this);
	private ListView mListView;
	private ListAdapter mAdapter;
	private TitleBar mTitleBar;
	/**
	 * Read from the "type" extra (default 1) and passed on to the next screen; 3 routes tagged
	 * requests to RequestActivity.
	 */
	private int mType;
	private ArrayList<TBespeakNetItem> mListNet = new ArrayList<TBespeakNetItem>();
	/**
	 * Null, "GJS", another non-empty value, or empty; each selects a different destination in the
	 * item click handler.
	 */
	private String mstag = "";

	private AutoCompleteTextView mAutoCompleteTextView;
	private Button mButtonSearch;
	private ArrayAdapter<String> mHistoryAdapter;
	private ArrayList<TBespeakNetItem> mListNetSearch = new ArrayList<TBespeakNetItem>();
	/**
	 * True while the adapter shows mListNetSearch instead of mListNet.
	 */
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_date_list);

		initTitleBar();
		// The request is started before the Intent extras are read, which is fine because it uses
		// none of them.
		boolean b = mCMBespeakNet.GetBespeakNet();
		if (b) {
			initProgressBar(mTitleBar, mTitleBar.getBackButton(),
					mTitleBar.getOptionButton(), "正在加载...");
		}

		Intent it = getIntent();
		mType = it.getIntExtra("type", 1);
		mstag = it.getStringExtra("tag");
		initView();
	}

	/**
	 * History is stored as one string of entries, each followed by a comma. For example "" with
	 * search "atm" becomes "atm,", then "atm,bank,". A term already in the split array returns
	 * early, so duplicates are never stored.
	 */
	private void Save() {
		String his = mAutoCompleteTextView.getText().toString();
		SharedPreferences sp = getSharedPreferences("history_cash_data",
				MODE_PRIVATE);
		String save_Str = sp.getString("history", "");
		// String.split drops trailing empty strings, so "atm,bank," splits into two entries.
		String[] hisArrays = save_Str.split(",");
		for (int i = 0; i < hisArrays.length; i++) {
			if (hisArrays[i].equals(his)) {
				return;
			}
		}
		StringBuilder sb = new StringBuilder(save_Str);
		sb.append(his + ",");
		sp.edit().putString("history", sb.toString()).commit();
	}

	private void initView() {
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.auto_cash_data_search);
		// Suggestions appear after the first typed character.
		mAutoCompleteTextView.setThreshold(1);
		String save_Str = getSharedPreferences("history_cash_data",
				MODE_PRIVATE).getString("history", "");
		String[] hisArrays = save_Str.split(",");
		mHistoryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, hisArrays);
		// With 60 stored entries the adapter gets the first 50; with 8 entries it gets all 8 from
		// the copy.
		if (hisArrays.length > 5) {
			// keep at most 50 history entries
			String[] newArrays = new String[Math.min(hisArrays.length, 50)];
			System.arraycopy(hisArrays, 0, newArrays, 0, newArrays.length);
			mHistoryAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, newArrays);
		}
		mAutoCompleteTextView.setAdapter(mHistoryAdapter);
		mButtonSearch = (Button) findViewById(R.id.button_cash_data_search);
		mButtonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A non-empty term is saved even when the search finds nothing. When nothing is
				// found, the adapter and isSearch keep their previous state.
				if (!mAutoCompleteTextView.getText().toString().equals("")) {
					Save();
					if (searchData()) {
						mAdapter.notifyDataSetChanged(mListNetSearch);
						isSearch = true;
					} else {
						Toast.makeText(CashDateListActivity.this, "未搜索到相关网点",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Clearing the box and pressing search restores the full list only if a search
					// result is currently shown.
					if (isSearch) {
						mAdapter.notifyDataSetChanged(mListNet);
						isSearch = false;
					}
				}

			}
		});
		mListView = (ListView) findViewById(R.id.listView_list_cash_date);
		mAdapter = new ListAdapter(this, mListNet);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Navigation happens only if mCMBespeakNet reports an item for the tapped
				// position. The branch id itself is taken from whichever list the adapter shows.
				TBespeakNetItem item = new TBespeakNetItem();
				boolean ret = mCMBespeakNet.GetNetItem(arg2, item);
				if (ret && item != null) {
					ArrayList<TBespeakNetItem> mList = new ArrayList<TBespeakNetItem>();
					if (isSearch) {
						mList = mListNetSearch;
					} else {
						mList = mListNet;
					}
					Intent it = new Intent();
					// Set before the routing branches, so the "GJS" branch and the non-3 tagged
					// branch also carry the branch id. The type-3 branch replaces the Intent and
					// drops it.
					it.putExtra("netid", mList.get(arg2).netid);
					if (mstag == null) {
						it.putExtra("type", mType);
						it.putExtra("netid", mList.get(arg2).netid);
						it.setClass(CashDateListActivity.this,
								CashDateActivity.class);
						finish();
					} else if (mstag.equals("GJS")) {
						Intent cit = getIntent();
						it.putExtra("tag", mstag);
						it.putExtra("netname", mList.get(arg2).netname);
						it.putExtra("pctcode", cit.getStringExtra("pctcode"));
						it.putExtra("pcttype", mType);
						it.putExtra("pctname", cit.getStringExtra("pctname"));
						// Also stored in the CMGlobal singleton for screens that read the branch
						// id from there.
						CMGlobal.GetInstance().msNetid = mList.get(arg2).netid;
						it.setClass(CashDateListActivity.this,
								ApiBespeakActivity.class);
					} else if (mstag.length() > 0) {
						if (mType == 3) {
							it = new Intent(CashDateListActivity.this,
									RequestActivity.class);
							it.putExtra("type", 2);
							it.putExtra("binfoid", "");
						} else {
							it.putExtra("netname", mList.get(arg2).netname);
							it.putExtra("netid", mList.get(arg2).netid);
							it.putExtra("tag", mstag);
							it.setClass(CashDateListActivity.this,
									ApiBespeakActivity.class);

						}
					} else {
						// An empty tag leaves the tap without effect and keeps this screen open.
						return;
					}
					startActivity(it);
					finish();
				}

			}
		});
	}

	/**
	 * Rebuilds mListNetSearch from scratch on each call, copying only netid and netname of
	 * branches whose name contains the term. It returns whether anything matched.
	 */
	private boolean searchData() {
		String str = mAutoCompleteTextView.getText().toString();
		if (mListNetSearch != null) {
			mListNetSearch.clear();
		}
		for (int i = 0; i < mListNet.size(); i++) {
			if (mListNet.get(i).netname.contains(str)) {
				TBespeakNetItem item = new TBespeakNetItem();
				item.netid = mListNet.get(i).netid;
				item.netname = mListNet.get(i).netname;
				mListNetSearch.add(item);
			}
		}
		if (mListNetSearch.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_list_cash_date);
		mTitleBar.setTextTitle("预约网点");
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

	/**
	 * On success the field is pointed at the newly loaded list, so later searches and taps use it
	 * too, and the adapter is switched to that full list.
	 */
	@Override
	public void OnNotify(int nResult) {
		if (nResult == 0) {
			mListNet = mCMBespeakNet.getList();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged(mListNet);
			}
		} else {
			HitError(nResult);
		}
		if (isShowing()) {
			dismissProgressbar();
		}
		// Same immediate-then-one-second dismissal of the progress bar as in the booking form.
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
	public void OnNotify(int nResult, int nNotifyNo) {

	}

	/**
	 * Holds a reference to the list it is given, not a copy. Switching between full and search
	 * results is done by passing a different list to notifyDataSetChanged(list).
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TBespeakNetItem> mData;

		public ListAdapter(Context c, ArrayList<TBespeakNetItem> list) {
			mInflater = LayoutInflater.from(c);
			mData = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so the ListView shows nothing instead of failing.
			return mData != null ? mData.size() : 0;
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
			View v = convertView;
			// A recycled row view is reused, and only the name text is rebound for the new
			// position.
			if (v == null) {
				v = mInflater.inflate(R.layout.list_item_cash_date, null);
			}
			TextView mTextName = (TextView) v
					.findViewById(R.id.textView_cash_date_item_name);
			mTextName.setText(mData.get(position).netname);

			return v;
		}

		public void notifyDataSetChanged(ArrayList<TBespeakNetItem> list) {
			mData = list;
			notifyDataSetChanged();
		}
	}
}
