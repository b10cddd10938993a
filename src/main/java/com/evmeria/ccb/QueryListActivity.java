/*
 * Finds bank outlets around the device and lists them with their distance. A Baidu location client
 * supplies a fix, and MyLocationListener stores it in xcoordinate/ycoordinate and calls request.
 * request builds a cookie URL and a list URL and starts SearchDataTask. The task fetches both,
 * cleans the reply and has Parse fill a fresh lists, which onPostExecute hands to ListAdapter. The
 * distance and type pop-ups change radius or type and call request again, and the title option and
 * row taps pass lists on to the map and detail screens.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.symetor.ebs.outlests.safeLib.OutletsSafeLib;
import com.evmeria.ccb.business.TQueryList;
import com.evmeria.ccb.popupwindow.AddQueryPopupWindow;
import com.evmeria.ccb.utils.GoogleMap;
import com.evmeria.ccb.utils.HttpUtil;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网点查询列表页 上传请求参数：根据经纬度的坐标值,网点半径,网点类型查询周边网点的列表信息
 * 接口：cookie txcode：100119,addquery txcode：ZX0012
 */
public class QueryListActivity extends BaseActivity {
	private TitleBar mTitleBar;
	private ListView mListView;
	private ListAdapter mListAdapter;
	private Button mButtonDistance, mButtonType;
	/**
	 * Pop-up labels, in order: a chosen position p becomes radius (p+1)*1000 and NET_FLAG p+1, so
	 * the order here must match those formulas.
	 */
	private String[] mDistance = { "1公里", "2公里", "3公里", "4公里" };
	private String[] mType = { "网点", "自助银行", "ATM", "全部类型" };

	/** 定位初始所需参数 */
	LocationClient mLocClient;
	/**
	 * Starting coordinates in degrees (x longitude, y latitude), used only until a location fix
	 * overwrites them.
	 */
	private double xcoordinate = 114.017501;
	private double ycoordinate = 22.551182;
	/**
	 * These defaults match the initial button labels: 4000 for "4公里" and type 4 for "全部类型".
	 */
	private int radius = 4000;
	private int type = 4;

	/**
	 * Both URLs are rebuilt by each request call and read by SearchDataTask on its worker thread.
	 */
	private String cookieUrl = "";
	private String listUrl = "";
	private final String CODE = "ZX0012";
	/**
	 * Each SearchDataTask run replaces this with a new list, so anything holding a reference, such
	 * as the adapter or an intent, must be handed the current one.
	 */
	ArrayList<TQueryList> lists = new ArrayList<TQueryList>();
	/**
	 * Stays true until the first accepted fix, which always triggers a request whatever the
	 * movement.
	 */
	private boolean isFirst = true;
	private MyLocationListener myListener = new MyLocationListener();

	/**
	 * Pi scaled by 3000/180, which bd_encrypt uses as the factor inside its sine and cosine terms.
	 */
	final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	private void initView() {
		mButtonDistance = (Button) findViewById(R.id.button_add_query_distance);
		mButtonDistance.setText("4公里");
		mButtonDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A new pop-up is built on each tap, so its listeners are attached afresh every
				// time.
				AddQueryPopupWindow mPopupWindow = new AddQueryPopupWindow(QueryListActivity.this, mDistance);
				mPopupWindow.showAsDropDown(v, 0, 0);

				if (mPopupWindow.isShowing()) {
					mButtonDistance.setBackgroundResource(R.drawable.tehui_button_sel);
				}

				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mButtonDistance.setBackgroundResource(R.drawable.tehui_button_nor);
					}
				});

				mPopupWindow.setOnClickListener(new AddQueryPopupWindow.OnClickListener() {

					@Override
					public void onClick(final int position) {
						// The label and the radius come from the same position: p=2 shows "3公里"
						// and sends RADIUS 3000.
						mButtonDistance.setText((position + 1) + "公里");
						// Empties the list the adapter is showing, so the old rows vanish while
						// the new search runs.
						lists.clear();
						mListAdapter.notifyDataSetChanged();
						radius = (position + 1) * 1000;
						request();
					}
				});
			}
		});

		mButtonType = (Button) findViewById(R.id.button_add_query_type);
		mButtonType.setText("全部类型");
		mButtonType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				AddQueryPopupWindow mPopupWindow = new AddQueryPopupWindow(
						QueryListActivity.this, mType);
				mPopupWindow.showAsDropDown(v, 0, 0);

				if (mPopupWindow.isShowing()) {
					mButtonType.setBackgroundResource(R.drawable.tehui_button_sel);
				}

				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						mButtonType.setBackgroundResource(R.drawable.tehui_button_nor);
					}
				});
				mPopupWindow.setOnClickListener(new AddQueryPopupWindow.OnClickListener() {

					@Override
					public void onClick(int position) {
						// Labels mirror mType; for example position 1 sets "自助银行" and NET_FLAG 2.
						if (position == 0) {
							mButtonType.setText("网点");
						} else if (position == 1) {
							mButtonType.setText("自助银行");
						} else if (position == 2) {
							mButtonType.setText("ATM");
						} else if (position == 3) {
							mButtonType.setText("全部类型");
						}
						// NET_FLAG 1 to 4. The task fills a fresh list in doInBackground.
						type = position + 1;
						request();
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_list);
		initTitleBar();
		location();
		initView();
		initListView();
	}

	/**
	 * 获取网点列表的cookie和查询网点列表
	 */
	private void request() {
		// addRequestURL turns each parameter map into a request URL; the cookie call carries only
		// TXCODE 100119, and the list call carries the search criteria.
		OutletsSafeLib outSafeLib = new OutletsSafeLib();

		Map<String, String> paramsCookies = new HashMap<String, String>();
		paramsCookies.put("TXCODE", "100119");
		cookieUrl = outSafeLib.addRequestURL(QueryListActivity.this,
				paramsCookies);

		Map<String, String> params = new HashMap<String, String>();
		params.put("TXCODE", CODE);
		// Coordinates, radius and type are sent as decimal text; for example radius 3000 becomes
		// "3000".
		params.put("X_COORDINATE", xcoordinate + "");
		params.put("Y_COORDINATE", ycoordinate + "");
		params.put("RADIUS", radius + "");
		params.put("NET_FLAG", type + "");
		listUrl = outSafeLib.addRequestURL(QueryListActivity.this, params);

		// The task reads cookieUrl and listUrl, so both are set before execute. The progress bar
		// is shown right after, and onPostExecute dismisses it.
		new SearchDataTask().execute("");
		initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_add_query);
		mTitleBar.setTextTitle("网点导航");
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
				// An empty result opens nothing, so the map never receives an empty list in
				// show-all mode.
				if (lists == null || lists.size() == 0)
					return;
				Intent intent = new Intent(QueryListActivity.this, QueryMapActivity.class);
				// The whole list goes as a Serializable extra, and tag -1 tells QueryMapActivity
				// to place a marker for every entry.
				intent.putExtra("list", lists);
				intent.putExtra("tag", -1);
				startActivity(intent);
			}
		});
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_query);
		// Each search fills a list of its own, which onPostExecute hands to the adapter.
		mListAdapter = new ListAdapter(QueryListActivity.this, lists);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				Intent intent = new Intent(QueryListActivity.this, QueryActivity.class);
				// The detail screen gets the full list, the tapped index and that row's NET_ID,
				// NET_FLAG and NET_DCC.
				intent.putExtra("list", lists);
				intent.putExtra("item", position);
				intent.putExtra("netid", lists.get(position).netId);
				intent.putExtra("netflag", lists.get(position).netFlag);
				intent.putExtra("netdcc", lists.get(position).netDcc);
				startActivity(intent);
			}
		});
	}

	/**
	 * Appends one TQueryList to lists for each element of ARRAY_CMG012. A missing key throws
	 * JSONException, which ends the loop and keeps the items added so far; a non-numeric
	 * coordinate throws NumberFormatException, which doInBackground catches.
	 */
	private void Parse(final String jsonData) {
		try {
			JSONObject jMain = new JSONObject(jsonData);
			JSONArray jarray = jMain.getJSONArray("ARRAY_CMG012");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jarray.get(i);
				TQueryList item = new TQueryList();
				item.netFlag = jsonObject.getString("NET_FLAG");
				item.netArea = jsonObject.getString("NET_AREA");
				item.bankMapId = jsonObject.getString("BANK_MAPID");
				item.bankObjId = jsonObject.getString("BANK_OBJID");

				String x = jsonObject.getString("X_COORDINATE");
				String y = jsonObject.getString("Y_COORDINATE");
				// In the reply X is longitude and Y is latitude, so y is passed as the latitude.
				// bd_encrypt returns "lat,lon", which is split at the first comma into yCoordinate
				// (latitude) and xCoordinate (longitude).
				String sbd = bd_encrypt(Double.parseDouble(y), Double.parseDouble(x));
				int pos = sbd.indexOf(",");
				item.yCoordinate = sbd.substring(0, pos);
				item.xCoordinate = sbd.substring(pos + 1);

				item.netId = jsonObject.getString("NET_ID");
				item.netName = jsonObject.getString("NET_NAME");
				item.netDcc = jsonObject.getString("NET_DCC");
				item.businessName = jsonObject.getString("BUSINESS_NAME");
				item.aum = jsonObject.getString("AUM");

				// 计算距离
				item.distance = GoogleMap.GetDistance(Double.parseDouble(item.yCoordinate), Double.parseDouble(item.xCoordinate), ycoordinate, xcoordinate);
				// Items keep the reply's order, so list positions match the marker indexes the map
				// screen builds from this list.
				lists.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Perturbs the point in polar form by a small radius and angle term, then adds fixed offsets
	 * of 0.006 to latitude and 0.0065 to longitude. Returns "lat,lon" as text, the format Parse
	 * splits.
	 */
	String bd_encrypt(final double gg_lat, final double gg_lon) {

		double x = gg_lon;
		double y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		// Concatenating doubles gives '.' decimals and no grouping, so the single comma is the
		// separator Parse looks for.
		return bd_lat + "," + bd_lon;
	}

	private void location() {
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000); // 设置定时定位的时间间隔。单位毫秒
		mLocClient.setLocOption(option);
		// Fixes arrive through myListener, which stops the client once it has started a search.
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		// A screen left before the first fix still has its client running.
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * 列表适配器
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TQueryList> mData;

		public ListAdapter(final Context context, final ArrayList<TQueryList> list) {
			mInflater = LayoutInflater.from(context);
			mData = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of failing.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A row is inflated only when no recycled view is passed; the three text views are
			// looked up again on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_query, null);
			}

			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_query_item_name);
			TextView textViewAddr = (TextView) convertView.findViewById(R.id.textView_query_item_add);
			TextView textViewDistance = (TextView) convertView.findViewById(R.id.textView_query_item_distance);
			textViewName.setText(mData.get(position).netName);
			textViewAddr.setText(mData.get(position).netArea);
			// The cast to int drops the fraction, so 812.7 shows as "812米".
			textViewDistance.setText((int) mData.get(position).distance + "米");
			return convertView;
		}

		/**
		 * Swaps the backing reference as well as redrawing. This is needed because doInBackground
		 * replaces lists instead of refilling the old one.
		 */
		public void notifyDataSetChanged(final ArrayList<TQueryList> list) {
			mData = list;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 定位监听，收到新位置时更新坐标并查询网点列表
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location == null) {
				return;
			}
			// The previous coordinates are saved before the new fix overwrites them, so the
			// movement test compares against the last values.
			double lastX = xcoordinate, lastY = ycoordinate;
			xcoordinate = location.getLongitude();
			ycoordinate = location.getLatitude();
			// A search starts on the first fix, or when either axis moved more than 0.01 degrees,
			// and uses the coordinates just stored.
			if (isFirst || (Math.abs(location.getLatitude() - lastY) > 0.01 ||

			Math.abs(location.getLongitude() - lastX) > 0.01)) {
				request();
				isFirst = false;
				mLocClient.stop();
			}

		}

		@Override
		public void onReceivePoi(final BDLocation poiLocation) {
		}
	}

	class SearchDataTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty list, from no results or a failed fetch, gives a toast but still replaces
			// the adapter's data.
			if (lists.size() == 0) {
				Toast.makeText(QueryListActivity.this, "无网点数据", Toast.LENGTH_SHORT).show();
			}
			mListAdapter.notifyDataSetChanged(lists);

			// Dismissed now if it is showing, and checked again one second later in case it is
			// showing by then.
			if (isShowing()) {
				dismissProgressbar();
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isShowing()) {
						dismissProgressbar();
					}
				}
			}, 1000);
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {

			// A fresh list before fetching, so a failed request leaves it empty and shows the
			// 无网点数据 toast; the adapter keeps the shown list until onPostExecute.
			lists = new ArrayList<TQueryList>();
			String jsonData;
			try {
				// The cookie URL is fetched first and its reply is ignored; the list fetch follows
				// on the same thread.
				HttpUtil.queryStringWithGet(cookieUrl);
				jsonData = HttpUtil.queryStringWithGet(listUrl);
				// Removes every line break and every space, turns single quotes into double
				// quotes, and replaces "},];" with "}]"; for example "{'N':'1'},];" becomes
				// "{"N":"1"}]".
				jsonData = jsonData.replaceAll("(\r\n|\r|\n|\n\r| )", "");
				jsonData = jsonData.replace("'", "\"");
				jsonData = jsonData.replace("},];", "}]");
				System.out.println(jsonData);
				Parse(jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
