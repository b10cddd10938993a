/*
 * Shows businesses passed in the starting Intent as markers on a Baidu map centred on a given
 * location, either all of them or only the one picked by a tag index. onCreate makes sure the
 * application-wide BMapManager exists, inflates the layout, reads the extras, then builds the
 * title bar, the map controller and the overlays, in that order. Tapping a marker fills an
 * off-screen info view, renders it into a popup bubble and highlights the marker. A map tap, or
 * onResume, restores the marker and hides the bubble. Tapping the bubble opens TeHuiDetailActivity
 * for that business.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evmeria.ccb.business.TBusinessItem;
import com.evmeria.ccb.utils.BitmapUtil;
import com.evmeria.ccb.widget.TitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商户地图展示 百度地图添加一个可以监听覆盖物事件的监听器 
 */
public class MapActivity extends BaseActivity {
	
	private TitleBar mTitleBar;

	private MapView mMapView = null;

	private MapController mMapController = null;

	private MyOverlay mOverlay = null;

	private PopupOverlay mPopupOverlay = null; 
	
	/**
	 * A copy of the overlay's items, taken after all of them are added; onTap(GeoPoint, MapView)
	 * resets markers through it.
	 */
	private ArrayList<OverlayItem> mItems = null;
	
	private LocationData locData = null;

	private View mView = null;

	private View mLayout = null;
	
	private TextView mTextViewName;
	
	private TextView mTextViewDistance;
	
	private RatingBar mRatingBar;
	
	/**
	 * Index of the last tapped marker. When mTag is -1 it is also an index into mListBusiness.
	 */
	private int mCurrItem = 0;
	
	private double mLatitude = 0;
	
	private double mLongitude = 0;
	
	/**
	 * -1 shows every business. Any other value is the mListBusiness index of the only business
	 * drawn.
	 */
	private int mTag = -1;
	
	/**
	 * Replaced by the Intent's list in onCreate.
	 */
	private ArrayList<TBusinessItem> mListBusiness = new ArrayList<TBusinessItem>();
	
	/**
	 * Values 1 to 5 each pick a title; any other value leaves the title unset by initTitleBar.
	 */
	private int mType = 1;
	
	private MyLocationOverlay mLocationOverlay = null;
	
	private float accuracy = 0f;//定位精度
	
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_map);
		if (mType == 1) {
			mTitleBar.setTextTitle("特惠商户");
		}else if (mType == 2) {
			mTitleBar.setTextTitle("养生信息");
		}else if (mType == 3) {
			mTitleBar.setTextTitle("教育服务");
		}else if (mType == 4) {
			mTitleBar.setTextTitle("洗车网点");
		}else if (mType == 5) {
			mTitleBar.setTextTitle("汽车分期");
		}
		// The list icon appears only when every business is shown. Both it and the back button
		// just finish this activity.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化地图Manager
		CCBApplication app = (CCBApplication) this.getApplication();
		// Created once and kept on the application, so later starts of this activity reuse it. It
		// is set up before setContentView, which inflates the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new CCBApplication.MyGeneralListener());

		}
	
		setContentView(R.layout.activity_map);
		Intent intent = getIntent();
		// Missing extras fall back to type 1, tag -1, and the field defaults of 0, 0 and 0f for
		// position and accuracy.
		mType = intent.getIntExtra("type", 1);
		mTag = intent.getIntExtra("tag", -1);
		mLatitude = intent.getDoubleExtra("latitude", mLatitude);
		mLongitude = intent.getDoubleExtra("longitude", mLongitude);
		accuracy = intent.getFloatExtra("accuracy", accuracy);
		// The extra must hold a list: initOverlay reads it in both modes.
		mListBusiness = (ArrayList<TBusinessItem>)intent.getSerializableExtra("list");
		System.out.println(mListBusiness);
		initTitleBar();
		initMap();
		initOverlay();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void initMap() {
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);
		mMapView.setBuiltInZoomControls(true);
	}

	private void initOverlay() {
		locData = new LocationData();
		
		locData.latitude = mLatitude;//纬度
		locData.longitude = mLongitude;//经度
		locData.accuracy = accuracy;
		
		mLocationOverlay = new MyLocationOverlay(mMapView);
		mLocationOverlay.setData(locData);
		mMapView.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableCompass();
		
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.map_tag_sel), mMapView);
		// GeoPoint takes integer microdegrees, and the cast truncates: a latitude of 39.915
		// becomes 39915000.
		GeoPoint point = new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6));
		//设置地图中心
		mMapController.setCenter(point);
		//是否指定某个商户
		if (mTag == -1) {
			// Each marker's title is its list index as text, so overlay index i matches
			// mListBusiness index i.
			for (int i=0;i<mListBusiness.size();i++) {
				GeoPoint p1 = new GeoPoint((int) (mListBusiness.get(i).latitude * 1E6), (int) (mListBusiness.get(i).longitude * 1E6));
				OverlayItem item1 = new OverlayItem(p1, i + "", "");
				Drawable marker = getResources().getDrawable(R.drawable.map_tag_nor);
				item1.setMarker(marker);
				mOverlay.addItem(item1);
			}
		}else {
			// mTag must be a valid index into mListBusiness. The single marker gets overlay index
			// 0, while its title holds mTag.
			GeoPoint p1 = new GeoPoint((int) (mListBusiness.get(mTag).latitude * 1E6), (int) (mListBusiness.get(mTag).longitude * 1E6));
			OverlayItem item1 = new OverlayItem(p1, mTag + "", "");
			Drawable marker = getResources().getDrawable(R.drawable.map_tag_nor);
			item1.setMarker(marker);
			mOverlay.addItem(item1);
			//设置地图中心
			mMapController.setCenter(p1);
		}
		
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		// 向地图添加Overlay
		mMapView.getOverlays().add(mOverlay);
		// 刷新地图
		mMapView.refresh();

		// Inflated once and never attached to a window. onTap renders mLayout into a bitmap for
		// the bubble each time.
		mView = this.getLayoutInflater().inflate(R.layout.item_map, null);
		mLayout = mView.findViewById(R.id.layout_item_map);
		mTextViewName = (TextView)mView.findViewById(R.id.textView_store);
		mTextViewDistance = (TextView)mView.findViewById(R.id.textView_distance);
		mRatingBar = (RatingBar)mView.findViewById(R.id.ratingBar_map);
		/**
		 * 监听单击弹出气泡事件 点击详情
		 */
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Intent in = new Intent(MapActivity.this,TeHuiDetailActivity.class);
				in.putExtra("type", mType);
				// In single-business mode the detail screen gets mTag, because the overlay index
				// is always 0.
				in.putExtra("item", mTag == -1 ? mCurrItem : mTag);
				in.putExtra("list", mListBusiness);
				startActivity(in);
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
		//隐藏气泡并恢复当前标记图标
		mOverlay.onTap(null, mMapView);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The MapView is released here; the other lifecycle callbacks are forwarded to it in step
		// with the activity's.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 继承ItemizedOverlay 此类就是显示图标
	 *
	 */
	class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 *  点击响应
		 */
		@Override
		public boolean onTap(int index) {
			// index is the overlay position; it equals the list index only when every business is
			// shown.
			OverlayItem item = getItem(index);	//当前点击item
			mCurrItem = index;
			
			DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2); 
			if (mTag == -1) {
				mTextViewName.setText(mListBusiness.get(index).name);
				// Distances above 1000 are shown in kilometres with at most two decimals, so 1534
				// is shown as 1.53. A distance of 1000 or less is shown in metres as it stands.
				if (mListBusiness.get(index).distance > 1000) {
					mTextViewDistance.setText("约"+df.format(mListBusiness.get(index).distance/1000.0)+"千米");
				}else {
					mTextViewDistance.setText(mListBusiness.get(index).distance+"米");
				}
				// score is text: an empty one shows no stars, another non-numeric value throws
				// NumberFormatException.
				mRatingBar.setRating(mListBusiness.get(index).score.equals("") ? 0 : Float.parseFloat(mListBusiness.get(index).score));
			}else {
				mTextViewName.setText(mListBusiness.get(mTag).name);
				if (mListBusiness.get(mTag).distance > 1000) {
					mTextViewDistance.setText("约"+df.format(mListBusiness.get(mTag).distance/1000.0)+"千米");
				}else {
					mTextViewDistance.setText(mListBusiness.get(mTag).distance+"米");
				}
				mRatingBar.setRating(mListBusiness.get(mTag).score.equals("") ? 0 : Float.parseFloat(mListBusiness.get(mTag).score));
			}
			
			// 更新气泡位置,并使之显示
			mPopupOverlay.showPopup(BitmapUtil.getBitmapFromView(mLayout),
					item.getPoint(), 32);
			//更新marker图标
			item.setMarker(getResources().getDrawable(R.drawable.map_tag_sel));
			//负责刷新地图marker显示
			mOverlay.updateItem(item);
			mMapView.refresh();
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if (mPopupOverlay != null && mOverlay != null && mItems.size() != 0) {
				// Swaps the last tapped marker back to the normal icon (an empty list has none).
				mItems.get(mCurrItem).setMarker(getResources().getDrawable(R.drawable.map_tag_nor));
				mOverlay.updateItem(mItems.get(mCurrItem));
				mPopupOverlay.hidePop();
				mMapView.refresh();
			}
			// Returning false does not consume the map tap.
			return false;
		}
	}

}
