/*
 * Shows a filterable, pull-to-refresh list of merchants for one category, chosen by the "type"
 * intent extra (1 when absent). Startup asks mCMBusinessClass for the area and class lists and
 * starts location fixes. The first fix, or a large move, makes mCMBusiness request the list with
 * default filters. The business objects are built with this activity, which receives their
 * OnNotify and OnFinish callbacks; the list callback swaps mListBusiness into the adapter. The
 * region, class and order buttons open ListPopupWindow; closing one re-requests the list using the
 * shared index fields mAreaItem, mItemArea, mClassItem, mItemClass and mOrder.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evmeria.ccb.business.CMBusiness;
import com.evmeria.ccb.business.CMBusinessClass;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TAreaItem;
import com.evmeria.ccb.business.TBusinessItem;
import com.evmeria.ccb.business.TClassItem;
import com.evmeria.ccb.popupwindow.ListPopupWindow;
import com.evmeria.ccb.widget.PullListView;
import com.evmeria.ccb.widget.TitleBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * PullListView.ListViewListener supplies onRefresh and onLoadMore; the IMNotify callbacks deliver
 * the list and filter-list results.
 */
public class TeHuiActivity extends BaseActivity implements PullListView.ListViewListener, IMNotify.IMCommon, IMNotify.IMGetImageListener{
	
	/**
	 * Besides the list requests, holds the current coordinates in mLatitude and mLongitude, which
	 * the location listener writes and the map and detail screens receive.
	 */
	private CMBusiness mCMBusiness = new CMBusiness(this);
	/**
	 * GetClass starts loading the area and class lists; its boolean decides whether a progress bar
	 * is shown.
	 */
	private CMBusinessClass mCMBusinessClass = new CMBusinessClass(this);
	private ArrayList<TAreaItem> mArealist = new ArrayList<TAreaItem>();
	private ArrayList<TClassItem> mClasslist = new ArrayList<TClassItem>();
	/**
	 * Replaced, not refilled, by OnNotify(int), so the adapter has to be handed each new list
	 * through notifyDataSetChanged(list).
	 */
	private ArrayList<TBusinessItem> mListBusiness = new ArrayList<TBusinessItem>();
	
	private Button mButtonRegion;
	private Button mButtonType;
	private Button mButtonSearch;
	private Button mButtonOrder;
	private AutoCompleteTextView mAutoCompleteTextView;
	private PullListView mListView;
	private PullListAdapter mListAdapter;
	private CMWebImageWithCache mWebImageWithCache;
	
	private TitleBar mTitleBar;
	/**
	 * 1 to 5 pick the title; only 1 shows the class button and labels the region button with the
	 * sub-area name.
	 */
	private int mType = 1;
	/**
	 * Tells ListPopupWindow which column set to show: 0 region, 1 class, 2 order.
	 */
	private int mButtonId = 0;
	/**
	 * mAreaItem and mClassItem index the left (top-level) column of mArealist and mClasslist;
	 * mItemArea and mItemClass index that entry's mlist. Every filtered GetBusiness call reads all
	 * four, so they must stay valid for the loaded lists.
	 */
	private int mClassItem = 0;
	private int mAreaItem = 0;
	private int mItemClass = 0;
	private int mItemArea = 0;
	/**
	 * One-based: 1 最近, 2 限时优惠, 3 最新; the order popup receives mOrder - 1 as its selected row.
	 */
	private int mOrder = 1;
	private TextView mTextViewGeo;
	/**
	 * Makes the first location fix load the list whatever the stored coordinates are.
	 */
	private boolean isFirst = true;
	/**
	 * Set when more rows are requested and cleared in onLoad, so repeated pull-ups send only one
	 * RequestMore at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Radius of the last fix, forwarded to the map and detail screens.
	 */
	private float accuracy = 0;
	private MKSearch mSearch;
	
	private ArrayAdapter<String> mHistoryAdapter;
	
	private void location()
	{
        mLocClient = new LocationClient(this);
        // The listener is registered before start() so every fix, the first included, reaches
        // MyLocationListener.
        mLocClient.registerLocationListener(myListener);
        
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");     //设置坐标类型
        // Asks for a fix every 1000 ms; fixes keep arriving until the listener stops the client
        // after a list request starts.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        
        mSearch = new MKSearch();
        CCBApplication app = (CCBApplication)this.getApplication();
        mSearch.init(app.mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			
			// Of all the search callbacks only the address result is handled; it replaces the raw
			// coordinates the location listener put in mTextViewGeo.
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {
					//反地理编码：通过坐标点检索详细地址及周边poi
					String strInfo = res.strAddr;
					// An empty reverse-geocoded address shows the "cannot get location" text
					// instead of a blank line.
					if( strInfo.length()!= 0)
					{
						mTextViewGeo.setText(strInfo);
					}
					else
					{
						mTextViewGeo.setText("无法获得当前位置信息");
					}
				}
					
				
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tehui);
		
		mType = getIntent().getIntExtra("type", 1);

		initTitleBar();
		mWebImageWithCache = new CMWebImageWithCache(this);
		// The progress bar is shown only when the class request actually started and no bar is
		// already up.
		if(mCMBusinessClass.GetClass() && !isShowing())
		{
			initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
		}
		// Location starts before the views are looked up; the list itself is loaded from the
		// location listener, not here.
		location();
		
		initView();
		initViewPullListView();

	}
	
	/**
	 * 保存搜索 关键字历史
	 */
	private void Save() {

		// Stores history as one comma-joined string in which every entry ends with a comma, e.g.
		// "pizza," plus "tea" gives "pizza,tea,". A text already present returns early, so
		// duplicates are never stored; commit() writes synchronously.
		String text = mAutoCompleteTextView.getText().toString();
		final SharedPreferences sp = getSharedPreferences("history_strs", Context.MODE_PRIVATE);
		String save_Str = sp.getString("history", "");

		String[] hisArrays = save_Str.split(",");
		for (int i = 0; i < hisArrays.length; i++) {
			if (hisArrays[i].equals(text)) {
				return;
			}
		}

		StringBuilder sb = new StringBuilder(save_Str);
		sb.append(text + ",");

		sp.edit().putString("history", sb.toString()).commit();

	}

	private void initView() {
		mTextViewGeo = (TextView) findViewById(R.id.textView_geo);
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.auto_tehui_search);
		mAutoCompleteTextView.setThreshold(1);// 输入1个字符 就弹出

		SharedPreferences sp = getSharedPreferences("history_strs", Context.MODE_PRIVATE);
		String save_Str = sp.getString("history", "");

		// split drops the trailing empty piece, so "pizza,tea," yields two suggestions.
		String[] hisArrays = save_Str.split(",");
		mHistoryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, hisArrays);
		// With more than 5 entries, only the first min(length, 50) are kept; since new entries are
		// appended, these are the oldest. E.g. 60 stored gives the first 50, while 5 or fewer use
		// the array as split.
		if (hisArrays.length > 5) {
			String[] newArrays = new String[Math.min(hisArrays.length, 50)];// 最多保留50条记录
			System.arraycopy(hisArrays, 0, newArrays, 0, newArrays.length);
			mHistoryAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, newArrays);
		}
		mAutoCompleteTextView.setAdapter(mHistoryAdapter);

		mButtonRegion = (Button)findViewById(R.id.button_tehui_region);
		mButtonRegion.setText("全部商区");
		mButtonSearch = (Button)findViewById(R.id.button_tehui_search);
		mButtonSearch.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// An empty keyword only shows a toast and sends no request.
				if(!mAutoCompleteTextView.getText().toString().equals(""))
				{
					Save();
					// After a keyword search every filter goes back to its first entry and order
					// 1, so a later refresh or filter change starts from the unfiltered state.
					boolean b = mCMBusiness.SearchBusiness(mType, mAutoCompleteTextView.getText().toString());
					
					mClassItem = 0;
					mAreaItem = 0;
					mItemClass = 0;
					mItemArea = 0;
					mOrder = 1;
					mButtonRegion.setText("全部商区");
					mButtonType.setText("全部分类");
					mButtonOrder.setText("最近");
					if(b)
					{
						initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
					}
				}
				else
				{
					Toast.makeText(TeHuiActivity.this, "不能为空", Toast.LENGTH_SHORT).show();	
				}
			}
		});
		
		mButtonRegion.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				mButtonId = 0;
				// The popup gets the current left and right indices so it can mark the current
				// selection.
				final ListPopupWindow listPopupWindow = new ListPopupWindow(TeHuiActivity.this, mArealist, mClasslist, mButtonId, mType, mAreaItem, mItemArea);
				// Shown only once areas have loaded; otherwise isShowing() is false and the button
				// keeps its normal background.
				if(mArealist.size() != 0)
					listPopupWindow.showAsDropDown(v, 0, 0);
				
				if(listPopupWindow.isShowing())
				{
					mButtonRegion.setBackgroundResource(R.drawable.tehui_button_sel);
				}
				
				listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mButtonRegion.setBackgroundResource(R.drawable.tehui_button_nor);
						// The popup's final right-column choice overrides whatever
						// onRightItemClick stored.
						mItemArea = listPopupWindow.getRightItem();
						// Type 1 labels the button with the chosen sub-area, bounds-checked
						// against mlist; other types show the top-level area name.
						if(mType == 1)
						{
							if(mArealist.size() != 0
									&& !mArealist.get(mAreaItem).areaname.equals(""))
							{
								if(mArealist.get(mAreaItem).mlist.size() != 0
										&& mArealist.get(mAreaItem).mlist.size() > mItemArea
										&& !mArealist.get(mAreaItem).mlist.get(mItemArea).name.equals("")){
									mButtonRegion.setText(mArealist.get(mAreaItem).mlist.get(mItemArea).name);
								}
							}
						}
						else
						{
							if(mArealist.size() != 0
									&& !mArealist.get(mAreaItem).areaname.equals(""))
								mButtonRegion.setText(mArealist.get(mAreaItem).areaname);
						}
						// Requests with the ids at the current indices of both lists and the
						// current order, even when nothing changed.
						boolean b = mCMBusiness.GetBusiness(mType, mArealist.get(mAreaItem).areaid, mArealist.get(mAreaItem).mlist.get(mItemArea).id, mClasslist.get(mClassItem).mlist.get(mItemClass).id, mOrder);
						if(b)
						{
							initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
						}	
					}
				});
				
				listPopupWindow.setOnLeftListItemListener(new ListPopupWindow.OnLeftListItemListener() {
					@Override
					public void onLeftItemClick(int item) {
						// Only records the choice; the request waits for the popup to close.
						mAreaItem = item;
						System.out.println("mAreaItem" + mAreaItem);
					}
				});
				
				listPopupWindow.setOnRightListItemListener(new ListPopupWindow.OnRightListItemListener() {
					@Override
					public void onRightItemClick(int item) {
						mItemArea = item;
						System.out.println("mItemArea" + mItemArea);
					}
				});
			}

		});
		
		mButtonType = (Button)findViewById(R.id.button_tehui_type);
		mButtonType.setText("全部分类");
		// Only type 1 filters by class; the class indices stay at 0 otherwise.
		if(mType != 1)
		{
			mButtonType.setVisibility(View.GONE);
		}
		mButtonType.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				mButtonId = 1;
				final ListPopupWindow listPopupWindow = new ListPopupWindow(TeHuiActivity.this, mArealist, mClasslist, mButtonId, mType, mClassItem, mItemClass);
				if(mClasslist.size() != 0)
					listPopupWindow.showAsDropDown(v, 0, 0);
				
				if(listPopupWindow.isShowing())
				{
					mButtonType.setBackgroundResource(R.drawable.tehui_button_sel);
				}
				
				listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						
						mButtonType.setBackgroundResource(R.drawable.tehui_button_nor);
						// Same pattern as the region popup, but for the class list and its
						// indices.
						mItemClass = listPopupWindow.getRightItem();
						if(mType == 1)
						{
							if(mClasslist.size() != 0
									&& !mClasslist.get(mClassItem).classname.equals(""))
							{
								if(mClasslist.get(mClassItem).mlist.size() != 0
										&& !mClasslist.get(mClassItem).mlist.get(mItemClass).name.equals(""))
									mButtonType.setText(mClasslist.get(mClassItem).mlist.get(mItemClass).name);
							}
						}
						else
						{
							if(mClasslist.size() != 0
									&& !mClasslist.get(mClassItem).classname.equals(""))
								mButtonType.setText(mClasslist.get(mClassItem).classname);
						}
						boolean b = mCMBusiness.GetBusiness(mType, mArealist.get(mAreaItem).areaid, mArealist.get(mAreaItem).mlist.get(mItemArea).id, mClasslist.get(mClassItem).mlist.get(mItemClass).id, mOrder);
						if(b)
						{
							initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
						}
					}
				});
				
				listPopupWindow.setOnLeftListItemListener(new ListPopupWindow.OnLeftListItemListener() {
					@Override
					public void onLeftItemClick(int item) {
						mClassItem = item;
						System.out.println("mClassItem" + mClassItem);
					}
				});
				
				listPopupWindow.setOnRightListItemListener(new ListPopupWindow.OnRightListItemListener() {
					@Override
					public void onRightItemClick(int item) {
						mItemClass = item;
						System.out.println("mItemClass" + mItemClass);
					}
				});
			}

		});
		
		mButtonOrder = (Button)findViewById(R.id.button_tehui_order);
		mButtonOrder.setText("最近");
		mButtonOrder.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				mButtonId = 2;
				// The order popup has one column: the left index is mOrder - 1 and the right index
				// is 0.
				ListPopupWindow listPopupWindow = new ListPopupWindow(TeHuiActivity.this, mArealist, mClasslist, mButtonId, mType, mOrder - 1, 0);

				// Needs both lists because closing it requests with area and class ids.
				if(mArealist.size() != 0 && mClasslist.size() != 0)
					listPopupWindow.showAsDropDown(v, 0, 0);
				
				if(listPopupWindow.isShowing())
				{
					mButtonOrder.setBackgroundResource(R.drawable.tehui_button_sel);
				}
				
				listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mButtonOrder.setBackgroundResource(R.drawable.tehui_button_nor);
						// Closing always re-requests with the current filters, even if the order
						// did not change.
						boolean b = mCMBusiness.GetBusiness(mType, mArealist.get(mAreaItem).areaid, mArealist.get(mAreaItem).mlist.get(mItemArea).id, mClasslist.get(mClassItem).mlist.get(mItemClass).id, mOrder);
						if(b)
						{
							initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
						}
					}
				});
				
				listPopupWindow.setOnLeftListItemListener(new ListPopupWindow.OnLeftListItemListener() {
					@Override
					public void onLeftItemClick(int item) {
						// Maps row to order and label: row 0 gives 1 (最近), row 1 gives 2 (限时优惠),
						// any other row gives 3 (最新).
						mOrder = item + 1;
						if(item == 0)
						{
							mButtonOrder.setText("最近");
						}
						else if(item == 1)
						{
							mButtonOrder.setText("限时优惠");
						}
						else
						{
							mButtonOrder.setText("最新");
						}
					}
				});
			}
		});
	}

	private void initTitleBar(){
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_tehui);
		// A type outside 1 to 5 leaves the title bar's own title.
		if(mType == 1)
		{
			mTitleBar.setTextTitle("特惠商户");
		}
		else if(mType == 2)
		{
			mTitleBar.setTextTitle("养生信息");
		}
		else if(mType == 3)
		{
			mTitleBar.setTextTitle("教育服务");
		}
		else if(mType == 4)
		{
			mTitleBar.setTextTitle("洗车网点");
		}
		else if(mType == 5)
		{
			mTitleBar.setTextTitle("汽车分期");
		}
		
		mTitleBar.setOptionSrc(R.drawable.selection_map);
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
				// The map screen opens only when there are merchants to show.
				if(mListBusiness == null || mListBusiness.size() == 0)
					return;
				
				Intent intent = new Intent(TeHuiActivity.this, MapActivity.class);
				intent.putExtra("type", mType);

				intent.putExtra("list", mListBusiness);
				// -1 is passed as tag, unlike the detail screen, which gets a row index as item.
				intent.putExtra("tag", -1);
				intent.putExtra("latitude", mCMBusiness.mLatitude);
				intent.putExtra("longitude", mCMBusiness.mLongitude);
				intent.putExtra("accuracy", accuracy);
				startActivity(intent);
						
			}
		});
	}
	
    private void initViewPullListView() {
    	
        mListView = (PullListView) findViewById(R.id.pullListView_tehui);
        mListView.setPullRefreshEnable(true);
        // Loading more stays off until OnNotify learns there are more pages.
        mListView.setPullLoadEnable(false);
        mListView.setListViewListener(this);
        mListView.setRefreshTime(getTime());
        mListAdapter = new PullListAdapter(this, mListBusiness);
         //初始化mAdapter，并设置给列表，让其数据显示
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(TeHuiActivity.this, TeHuiDetailActivity.class);	
				
				// List positions run one row ahead of mListBusiness, so position 1 opens item 0
				// and position 0 opens nothing.
				position = position - 1;
				
				if(position > -1)
				{		
					intent.putExtra("type", mType);
					intent.putExtra("item", position);
					intent.putExtra("list", mListBusiness);
					intent.putExtra("latitude", mCMBusiness.mLatitude);
					intent.putExtra("longitude", mCMBusiness.mLongitude);
					intent.putExtra("accuracy", accuracy);
					startActivity(intent);
				}		
			}
		});
    }

	@Override
	public void onRefresh() {
		
		// With filter lists loaded the current filters are reused; otherwise it uses the same
		// defaults as the first location-driven request.
		if(mArealist.size() != 0 && mClasslist.size() != 0)
		{
			mCMBusiness.GetBusiness(mType, mArealist.get(mAreaItem).areaid, mArealist.get(mAreaItem).mlist.get(mItemArea).id, mClasslist.get(mClassItem).mlist.get(mItemClass).id, mOrder);
		}
		else
		{
			mCMBusiness.GetBusiness(mType, "all", "", "all", 1);
		}
	}

	@Override
	public void onLoadMore() {
		
		if(!isLoading)
		{
			// isLoading stays true until onLoad runs at the end of OnNotify(int).
			mCMBusiness.RequestMore();
			isLoading = true;
		}
	}
	
	private void onLoad() {

		// Ends both pull animations, stamps the refresh time and re-enables load-more requests.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	    mListView.setRefreshTime(getTime());
	    isLoading = false;
	}
	
	private String getTime()
	{
		// Formats as month-day hour:minute for the pull view's last-refresh label.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return dateFormat.format(new Date());
	}

	@Override
	public void OnFinish(int nResult) {
		// Redraws from the current mListBusiness without fetching it again from mCMBusiness.
		if( nResult == 0 && mListAdapter != null)
		{
			mListAdapter.notifyDataSetChanged(mListBusiness);		
		}
	}

	@Override
	public void OnNotify(int nResult) {
		// Load-more is disabled first and re-enabled only on success while IsEnd() is false, so a
		// failure or the last page hides it.
		mListView.setPullLoadEnable(false);
		if (nResult == 0) {
			// The new list reference is what the adapter receives further down.
			mListBusiness = mCMBusiness.getList();
			if(!mCMBusiness.IsEnd())
			{
				mListView.setPullLoadEnable(true);
			}
			if(mListBusiness.size() <= 0)
			{
				Toast.makeText(this, "暂无相关数据", Toast.LENGTH_SHORT).show();
			}
		}
		else if(nResult == -1)
		{
			Toast.makeText(this, "暂无相关数据", Toast.LENGTH_SHORT).show();
		}
		else
		{
			HitError(nResult);
		}
		
		if(mListAdapter != null)
		{
			mListAdapter.notifyDataSetChanged(mListBusiness);		
		}
		
		// The bar is dismissed now and again after 1000 ms, so one shown just after this callback
		// still goes away.
		if(isShowing())
		{
			dismissProgressbar();
		}
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isShowing())
				{
					dismissProgressbar();
				}
			}
		}, 1000);
		
		// Run on every outcome so the pull animations and isLoading never stay stuck.
		onLoad();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocClient and mSearch are created in location() during onCreate and released here.
		mLocClient.stop();
		mSearch.destory();
	}

	@Override
	public void OnNotify(int nResult, int no) {
		// Success only swaps in the area and class lists; the failure branch alone dismisses the
		// progress bar here.
		if(nResult == 0)
		{
			mArealist = mCMBusinessClass.GetAreaList();
			mClasslist = mCMBusinessClass.GetClassList();
		}
		else
		{
			// With order 2 a -1 result shows the no-limited-time-offers message; other failures go
			// to HitError.
			if(mOrder == 2 && nResult == -1)
				Toast.makeText(this, "没有限时优惠数据", Toast.LENGTH_SHORT).show();	
			else
				HitError(nResult);
			
			if(isShowing())
			{
				dismissProgressbar();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isShowing())
					{
						dismissProgressbar();
					}
				}
			}, 1000);
		}
	}
	
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// The stored coordinates before this fix, which the movement check below compares with.
			double lastLatitude = mCMBusiness.mLatitude, lastLongitude = mCMBusiness.mLongitude;
			// Double.MIN_VALUE marks a missing coordinate; each stored coordinate is updated only
			// when its own value is present.
			if(location.getLatitude() != Double.MIN_VALUE)
			{
				mCMBusiness.mLatitude = location.getLatitude();
			}
			
			if(location.getLongitude() != Double.MIN_VALUE)
			{
				mCMBusiness.mLongitude = location.getLongitude();
			}
			
			accuracy = location.getRadius();
	
			
			System.out.println(location.getLongitude() + "," + location.getLatitude());
			
			// GeoPoint takes micro-degrees, e.g. latitude 39.915 becomes 39915000.
			GeoPoint ptGeo = new GeoPoint((int)(location.getLatitude()	* 1E6), (int)(location.getLongitude() * 1E6));
			mSearch.reverseGeocode(ptGeo);
			
			if((location.getLatitude() == Double.MIN_VALUE) || (location.getLongitude() == Double.MIN_VALUE))
				mTextViewGeo.setText("无法获得当前位置信息");
			else
			mTextViewGeo.setText(location.getLatitude() + "," + location.getLongitude());
			
			// Reloads on the first fix, or when latitude moved over 0.01 and longitude at least
			// 0.01 degrees. From (39.90, 116.40), a fix at (39.92, 116.42) reloads; (39.92,
			// 116.40) does not, because longitude did not change.
			if(isFirst || ((Math.abs(location.getLatitude() - lastLatitude) > 0.01) && (Math.abs(location.getLongitude() - lastLongitude) >= 0.01)))
			{
				isFirst = false;
				boolean b = mCMBusiness.GetBusiness(mType, "all", "", "all", 1);
				if (b) {
					// Fixes stop once the request starts; if it did not start, the client keeps
					// running, and since isFirst is already false only a later large move retries.
					mLocClient.stop();
				} 
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	LocationClient mLocClient;
	/**
	 * Built at field initialization, before onCreate, so location() can register it.
	 */
	private MyLocationListener myListener = new MyLocationListener();


	
	/**
	 * 自定义listview的适配器
	 * 
	 */
	class PullListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<TBusinessItem> mData;

		public PullListAdapter(Context context, List<TBusinessItem> list) {
			this.mInflater = LayoutInflater.from(context);
			// Holds the given list, not a copy; notifyDataSetChanged(list) swaps it for the
			// activity's new list.
			this.mData = list;
		}

		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, but every child view is still looked up each time.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_tehui, null);
			}
			
			ImageView mImage = (ImageView)convertView.findViewById(R.id.imageView_tehui_item_icon);
			TextView mStore = (TextView) convertView.findViewById(R.id.textView_tehui_item_store);
			TextView mPrice = (TextView) convertView.findViewById(R.id.textView_tehui_item_price);
			TextView mDistance = (TextView) convertView.findViewById(R.id.textView_tehui_item_distance);
			RatingBar mRatingBar = (RatingBar) convertView.findViewById(R.id.ratingBar_tehui_item);
			
			// A cached or downloaded thumbnail is shown, with the resource image decoded on each
			// call as the fallback.
			Bitmap bitmap = mWebImageWithCache.getBitmap(mData.get(position).thumb, BitmapFactory.decodeResource(getResources(), R.drawable.tehui_image_nor));
			mImage.setImageBitmap(bitmap);
			
			// The branch name is preferred, and the merchant name is used when the branch name is
			// null or empty.
			if(mData.get(position).branchname != null && !mData.get(position).branchname.toString().equals("")){
				mStore.setText(mData.get(position).branchname.toString());
			}
			else
			{
				mStore.setText(mData.get(position).name.toString());
			}
			mPrice.setText(mListBusiness.get(position).discount);	
			
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			// Over 1000 m is shown in km with at most two decimals: 1534 gives 约1.53千米, while 1000
			// stays 1000米.
			if(mData.get(position).distance > 1000){						
				mDistance.setText("约" + df.format((double)mData.get(position).distance/1000) + "千米");	
			}
			else{
				mDistance.setText(mData.get(position).distance + "米");		
			}	
			// An empty score shows no stars; another non-numeric value throws NumberFormatException here.
			mRatingBar.setRating(mData.get(position).score.equals("") ? 0 : Float.parseFloat(mData.get(position).score));
						
			return convertView;
		}
		
		/**
		 * This overload swaps the data list before asking the base adapter to redraw.
		 */
		protected void notifyDataSetChanged(ArrayList<TBusinessItem> list) {
			this.mData = list;
			super.notifyDataSetChanged();
		}
	}



}
