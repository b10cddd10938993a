/*
 * Shows the outlets passed in the "list" extra as markers on a Baidu map and lets the user open
 * one in QueryActivity. With tag -1 every entry gets a marker whose index matches its list
 * position; otherwise only the entry at index tag is shown. Tapping a marker fills the
 * item_query_map view from that entry, draws it as a bitmap in a PopupOverlay and highlights the
 * marker. Tapping the map elsewhere restores the marker and hides the pop-up. Tapping the pop-up
 * starts QueryActivity with the same extras the list screen sends and closes this screen.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evmeria.ccb.business.TQueryList;
import com.evmeria.ccb.utils.BitmapUtil;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;

/**
 * 地图导航页 显示所有地点的覆盖物，点击某个地点显示对应的网点信息、查看详情跳转至网点详情界面
 */
public class QueryMapActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private MapView mMapView = null;
	private TextView mTextViewAddr, mTextViewName, mTextViewDistance;

	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay mPopupOverlay = null;
	private ArrayList<OverlayItem> mItems = null;
	private View mView = null;
	private View mLayout = null;

	/**
	 * Index of the last tapped marker; when only one marker is shown it stays 0.
	 */
	private int mCurrItem = 0;
	/**
	 * -1 means show every entry; any other value is an index into mListQuery.
	 */
	private int mTag = -1;

	private ArrayList<TQueryList> mListQuery = new ArrayList<TQueryList>();

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_map);
		mTitleBar.setTextTitle("网点导航");
		// The list icon is set only in show-all mode; in either mode the option button finishes
		// this screen.
		if (mTag == -1) {
			mTitleBar.setOptionSrc(R.drawable.tehui_option_list_sel);
		}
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
				finish();
			}
		});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化地图
		CCBApplication app = (CCBApplication) getApplication();
		// The map manager lives on the application object and is created and initialised once,
		// before setContentView inflates the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new CCBApplication.MyGeneralListener());
		}

		setContentView(R.layout.activity_map);
		// 获取上一页面传递参数
		Intent it = getIntent();
		// Read before initTitleBar and initOverlay, which both depend on mTag and the list.
		mTag = it.getIntExtra("tag", -1);
		mListQuery = (ArrayList<TQueryList>) it.getSerializableExtra("list");
		System.out.println(mListQuery);

		initTitleBar();
		initMap();
		initOverlay();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 初始化map
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.enableClick(true);
		// 设置地图是否响应点击事件 .
		mMapController.setZoom(14);
		// 设置地图zoom级别
		mMapView.setBuiltInZoomControls(true);
	}

	/**
	 * 初始化Overlay
	 */
	private void initOverlay() {
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.map_tag_sel), mMapView);
		// Default centre as integers (latitude first), replaced below by the first or only marker.
		mMapController.setCenter(new GeoPoint(22548532, 114066706));
		if (mTag == -1) {
			for (int i = 0; i < mListQuery.size(); i++) {
				// Degrees are scaled by 1e6 and truncated to int; for example latitude 22.5
				// becomes 22500000.
				GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(mListQuery.get(i).yCoordinate) * 1e6),
						(int) (Double.parseDouble(mListQuery.get(i).xCoordinate) * 1e6));
				// The item title is the list index as text. Markers are added in list order, so
				// tap index i reads mListQuery entry i.
				OverlayItem item = new OverlayItem(point, i + "", "");
				item.setMarker(getResources().getDrawable(R.drawable.map_tag_nor));
				mOverlay.addItem(item);
				if (i == 0) {
					mMapController.setCenter(point);
				}
			}
		} else {
			GeoPoint point = new GeoPoint(
					(int) (Double.parseDouble(mListQuery.get(mTag).yCoordinate) * 1e6),
					(int) (Double.parseDouble(mListQuery.get(mTag).xCoordinate) * 1e6));
			OverlayItem item = new OverlayItem(point, mTag + "", "");
			item.setMarker(getResources().getDrawable(R.drawable.map_tag_nor));
			mOverlay.addItem(item);
			mMapController.setCenter(point);
		}
		// A copy of the overlay's items, which onTap(GeoPoint, MapView) reads to reset the
		// selected marker.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		// 此处用来显示一张图片，作为Pop
		mView = getLayoutInflater().inflate(R.layout.item_query_map, null);
		mLayout = mView.findViewById(R.id.layout_item_map);
		mTextViewName = (TextView) mView.findViewById(R.id.textView_name);
		mTextViewDistance = (TextView) mView.findViewById(R.id.textView_distance);
		mTextViewAddr = (TextView) mView.findViewById(R.id.textView_addr);
		// Opens the detail screen for the current marker (mCurrItem in show-all mode, mTag
		// otherwise) and then finishes this screen.
		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(final int index) {
				Intent intent = new Intent(QueryMapActivity.this, QueryActivity.class);
				intent.putExtra("list", mListQuery);
				intent.putExtra("item", mTag == -1 ? mCurrItem : mTag);
				if (mTag == -1) {
					intent.putExtra("netid", mListQuery.get(mCurrItem).netId);
					intent.putExtra("netflag", mListQuery.get(mCurrItem).netFlag);
					intent.putExtra("netdcc", mListQuery.get(mCurrItem).netDcc);
				} else {
					intent.putExtra("netid", mListQuery.get(mTag).netId);
					intent.putExtra("netflag", mListQuery.get(mTag).netFlag);
					intent.putExtra("netdcc", mListQuery.get(mTag).netDcc);
				}
				startActivity(intent);
				finish();
			}
		};
		mPopupOverlay = new PopupOverlay(mMapView, popListener);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Resets any highlighted marker and hides the pop-up whenever the screen resumes, such as
		// after returning from another activity.
		mOverlay.onTap(null, mMapView);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(final Drawable defaultMarker, final MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(final int index) {

			// The pop-up text is set before getBitmapFromView, so the captured bitmap shows the
			// tapped entry.
			OverlayItem item = getItem(index);
			mCurrItem = index;

			if (mTag == -1) {
				mTextViewName.setText(mListQuery.get(index).netName);
				// Here the distance keeps its fraction, whereas the list rows truncate it.
				mTextViewDistance.setText(mListQuery.get(index).distance + "米");
				mTextViewAddr.setText(mListQuery.get(index).netArea);
			} else {
				mTextViewName.setText(mListQuery.get(mTag).netName);
				mTextViewDistance.setText(mListQuery.get(mTag).distance + "米");
				mTextViewAddr.setText(mListQuery.get(mTag).netArea);
			}

			mPopupOverlay.showPopup(BitmapUtil.getBitmapFromView(mLayout),
					item.getPoint(), 32);
			// The tapped marker switches to the selected drawable, and updateItem plus refresh
			// redraw it.
			item.setMarker(getResources().getDrawable(R.drawable.map_tag_sel));
			mOverlay.updateItem(item);
			mMapView.refresh();
			return true;
		}

		@Override
		public boolean onTap(final GeoPoint pt, final MapView mapView) {

			// mPopupOverlay is set only after initOverlay has filled mItems, so mItems is non-null
			// once these checks pass; an empty mItems means there is no marker to reset.
			if (mPopupOverlay != null && mOverlay != null && mItems.size() != 0) {
				mItems.get(mCurrItem).setMarker(getResources().getDrawable(R.drawable.map_tag_nor));
				mOverlay.updateItem(mItems.get(mCurrItem));
				mPopupOverlay.hidePop();
				mMapView.refresh();
			}
			// Returning false leaves the tap for the map to handle.
			return false;
		}

	}
}
