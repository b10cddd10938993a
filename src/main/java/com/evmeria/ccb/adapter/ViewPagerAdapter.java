/*
 * Builds and serves the four pages of a ViewPager: home, phone bank, hand life and more, inflated
 * in that order by the context-only constructor. When the pager asks for a page, instantiateItem
 * wires that page's adapters and listeners, then attaches it. The home page shows a banner
 * carousel with dot indicators, fed by the url, httpUrl and title arrays passed in through
 * notifyDataSetChanged(String[], String[], String[]), and a grid whose tiles are indexes read from
 * home.txt. Grid and list taps resolve to a label that setIntent maps to an activity launch, with
 * login checks against CMGlobal. Version-check results come back through OnNotify(int).
 */
package com.evmeria.ccb.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evmeria.ccb.About2Activity;
import com.evmeria.ccb.AboutActivity;
import com.evmeria.ccb.BaseActivity;
import com.evmeria.ccb.BusinessActivity;
import com.evmeria.ccb.CreditListActivity;
import com.evmeria.ccb.CustomerManagerActivity;
import com.evmeria.ccb.FeedbackActivity;
import com.evmeria.ccb.FillFormActivity;
import com.evmeria.ccb.GlodDateActivity;
import com.evmeria.ccb.LoginActivity;
import com.evmeria.ccb.NewsActivity;
import com.evmeria.ccb.NewsListActivity;
import com.evmeria.ccb.QueryListActivity;
import com.evmeria.ccb.R;
import com.evmeria.ccb.SMSListActivity;
import com.evmeria.ccb.TeHuiActivity;
import com.evmeria.ccb.WebActivity;
import com.evmeria.ccb.YuyueZhuangtaiActivity;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.business.CMUpdateCheck;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.popupwindow.SharePopupWindow;
import com.evmeria.ccb.utils.Common;
import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.MyGridView;
import com.evmeria.ccb.widget.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager position indexes straight into mViews. The class implements IMNotify.IMCommon so that a
 * CMUpdateCheck created with this adapter can report its result back.
 */
public class ViewPagerAdapter extends PagerAdapter implements IMNotify.IMCommon {

	/**
	 * Holds the page views by pager position. instantiateItem returns the view itself as the page
	 * key, and destroyItem removes that same view.
	 */
	private List<View> mViews;
	private Context mContext;
	private CMUpdateCheck mUpdateCheck = null;
	/**
	 * Holds the banner image addresses. initViewHome and notifyDataSetChanged swap in a
	 * one-element "no image" array when it is null or empty, and its length sets how many dots
	 * initPoint creates.
	 */
	private String[] url;
	ViewFlowAdapter viewFlowAdapter;
	private MyViewPager mViewFlowHome;
	private MyGridView mGridViewHome;
	private HomeGridViewAdapter mGridViewAdapterHome;
	private GridView mGridViewHandLife;
	private HandLifeGridViewAdapter mGridViewAdapterHandLife;
	private GridView mGridViewPhoneBank;
	private PhoneBankGridViewAdapter mGridViewAdapterPhoneBank;
	private ListView mListViewMore;
	/**
	 * Labels and icons here are parallel arrays. getDataPhoneBank loops over the label array, so
	 * the icon array must be at least as long. setIntent matches each label by exact string
	 * comparison.
	 */
	private final String[] GRIDVIEW_DATA_PHONE_BANK = { "手机填单", "取现预约", "外汇预约",
			"黄金预约", "业务预约", "网点导航", "短信金融", "客户经理" };
	private final int[] GRIDVIEW_IMAGE_PHONE_BANK = { R.drawable.icon_sjtd,
			R.drawable.icon_qxyy, R.drawable.icon_whyy, R.drawable.icon_hjyy,
			R.drawable.icon_ywyy, R.drawable.icon_wddh, R.drawable.icon_dxjr,
			R.drawable.icon_khjl };

	/**
	 * Same parallel-array rule as the phone bank arrays. The hand life click handler treats the
	 * last index (length - 1) specially.
	 */
	private final String[] GRIDVIEW_DATA_HAND_LIFE = { "特惠商户", "汽车分期", "养生信息",
			"教育服务", "洗车网点", "信用卡", "生活缴费", "电影票", "现金分期", "最新资讯" };
	private final int[] GRIDVIEW_IMAGE_HAND_LIFE = { R.drawable.icon_thsh,
			R.drawable.icon_qcfq, R.drawable.icon_ys, R.drawable.icon_jy,
			R.drawable.icon_xc, R.drawable.icon_xyk, R.drawable.icon_shjf,
			R.drawable.icon_dyp, R.drawable.icon_xjfq, R.drawable.icon_zx

	};
	/**
	 * The order matters because the more-list click handler switches on positions 0 to 4 in
	 * exactly this order.
	 */
	private final String[] TEXT_LIST_ITEM = { "版本升级", "关于", "免责声明", "意见反馈",
			"分享" };
	private final int[] IMAGE_LIST_ITEM = { R.drawable.icon_bbsj,
			R.drawable.icon_gy, R.drawable.icon_mzsm, R.drawable.icon_yjfk,R.drawable.icon_fx };

	/**
	 * Passed to OnAddClickListener when setIntent receives "添加按钮".
	 */
	private final int INTENT_ADD_SHORTCUT = 2;

	private OnAddClickListener mOnAddClickListener;

	/**
	 * instantiateItem still runs the init methods for positions 0 to 3 on these views, so each
	 * view must contain the ids those methods look up.
	 */
	public ViewPagerAdapter(List<View> views, Context mContext) {
		this.mContext = mContext;
		this.mViews = views;
	}

	/**
	 * The inflation order must match the switch in instantiateItem: 0 home, 1 phone bank, 2 hand
	 * life, 3 more.
	 */
	public ViewPagerAdapter(Context mContext) {
		this.mContext = mContext;
		mViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mViews.add(inflater.inflate(R.layout.viewpager_item_home, null));
		mViews.add(inflater.inflate(R.layout.viewpager_item_phone_bank, null));
		mViews.add(inflater.inflate(R.layout.viewpager_item_hand_life, null));
		mViews.add(inflater.inflate(R.layout.viewpager_item_more, null));
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	/**
	 * Works because instantiateItem returns the page view itself as the key.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Nothing is saved, and restoreState ignores its input, so the pages keep no state across save
	 * and restore.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * viewGroup is the dot container, taken from page 0 in initViewHome. imageViews holds one dot
	 * per url entry and is read by the banner's page-change listener.
	 */
	ViewGroup viewGroup;
	ImageView[] imageViews;

	/**
	 * Set in initViewHome. Each posted task in notifyDataSetChanged() scrolls it back to the top.
	 */
	public ScrollView scrollView;

	/**
	 * Each time the pager creates a page, its adapters and listeners are built again before the
	 * view is added at child index 0.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		switch (position) {
		case 0:
			initViewHome(0);
			break;
		case 1:
			initViewPhoneBank(1);
			break;
		case 2:
			initViewHandLife(2);
			break;
		case 3:
			initViewMore(3);
			break;
		}
		((ViewPager) container).addView(mViews.get(position), 0);
		return mViews.get(position);
	}

	/**
	 * Needs viewGroup and url to be set already, so it only runs after initViewHome has assigned
	 * both. The old dots are removed first so that the dot count tracks the current url length.
	 * Only the first dot starts as selected, matching a carousel shown at page 0.
	 */
	private void initPoint() {
		viewGroup.removeAllViews();
		if (imageViews != null) {
			imageViews = null;
		}
		imageViews = new ImageView[url.length];
		for (int i = 0; i < url.length; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setMargins(10, 20, 10, 0);
			imageView.setLayoutParams(layout);

			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.point_sel);
			} else {
				imageViews[i].setImageResource(R.drawable.point_nor);
			}
			viewGroup.addView(imageViews[i]);
		}
	}

	/**
	 * httpUrl and title run parallel to the banner pages and are indexed by item. mItem holds
	 * indexes into Common.HOME_NAMES parsed from home.txt, and the home grid click handler reads
	 * it.
	 */
	private String[] httpUrl,title;
	private int[] mItem;

	private void initViewHome(int position) {
		scrollView = (ScrollView) mViews.get(position).findViewById(
				R.id.scrollView1);
		// On first run, home.txt is seeded with "7_16_6_17". getDataHome splits that on "_" into
		// the four indexes 7, 16, 6 and 17.
		File file=new File(mContext.getFilesDir()+"/home.txt");
		if(!file.exists())
		{
			FileUtils.writeFileData(mContext, "home.txt", "7_16_6_17") ;
		}
		
		
		// The one-element placeholder gives ViewFlowAdapter and initPoint an array of at least one
		// entry.
		if (url == null) {
			url = new String[1];
			url[0] = "no image";
		}
		viewFlowAdapter = new ViewFlowAdapter(mContext, url);
		mViewFlowHome = (MyViewPager) mViews.get(position).findViewById(
				R.id.viewPager);
		DisplayMetrics dm=new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		int widthPX = dm.widthPixels;//宽度
		System.out.println("dm.density=="+dm.density);
		ViewGroup.LayoutParams layoutParams = mViewFlowHome.getLayoutParams();
		layoutParams.width = widthPX;
		// Keeps the banner at a 700:360 width-to-height ratio. For example, a 1080 px wide screen
		// gives 1080 * 360 / 700 = 555 px after integer division.
		layoutParams.height = widthPX * 360 / 700;

		mViewFlowHome.setLayoutParams(layoutParams);
		mViewFlowHome.setAdapter(viewFlowAdapter);
		// When the banner adapter signals a change, this adapter's no-argument
		// notifyDataSetChanged runs, which only posts a scroll-to-top.
		viewFlowAdapter
				.setViewPagerNotify(new ViewFlowAdapter.ViewPagerNotify() {
					@Override
					public void viewPagerNotify() {
						ViewPagerAdapter.this.notifyDataSetChanged();
					}
				});
		// Always uses page 0, whatever position was passed in.
		viewGroup = (ViewGroup) mViews.get(0).findViewById(R.id.linearLayout);
		initPoint();
		// A press counts as a tap when down and up differ by at most 20 px horizontally. For
		// example, down at 100 and up at 112 gives 12, so the current banner's link opens.
		// Returning false lets the pager still handle swipes.
		mViewFlowHome.setOnTouchListener(new View.OnTouchListener() {
			int downX = 0, upX = 0;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getX();
					break;
				case MotionEvent.ACTION_UP:
					upX = (int) event.getX();
					if (Math.abs(downX - upX) <= 20) {
						if (httpUrl != null&&httpUrl.length > 0&&httpUrl[item]!=null&&!httpUrl[item].equals("")) {
							System.out.println(httpUrl+","+title);
							Intent i = new Intent(mContext, NewsActivity.class);
							String surl=httpUrl[item];
							// The login mobile is appended only for links containing "page!" and
							// only when a user is logged in, meaning msloginmobile is non-empty.
							if(surl.contains("page!")&&!CMGlobal.GetInstance().msloginmobile.equals(""))
								surl+="&src=0&mb="+CMGlobal.GetInstance().msloginmobile;
							i.putExtra("url", surl);
							i.putExtra("title", title[item]);
							mContext.startActivity(i);
						}
					}
					break;

				}
				return false;
			}
		});
		// Records the selected banner page in item for the tap handler, and moves the selected dot
		// to match.
		mViewFlowHome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				item = position;
				for (int i = 0; i < imageViews.length; i++) {
					if (position == i) {
						imageViews[position]
								.setImageResource(R.drawable.point_sel);
					} else {
						imageViews[i].setImageResource(R.drawable.point_nor);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mGridViewHome = (MyGridView) mViews.get(position).findViewById(
				R.id.gridView_home);
		mGridViewHome.setHaveScrollbar(false);
		// getDataHome also refreshes mItem, which the click handler below uses to map a tile
		// position to a name in Common.HOME_NAMES.
		mGridViewAdapterHome = new HomeGridViewAdapter(mContext, getDataHome());
		mGridViewHome.setAdapter(mGridViewAdapterHome);
		mGridViewHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cached news list is cleared before every home tile tap, not only for "最新资讯".
				CMNews.GetInstance(ViewPagerAdapter.this).mnewlstItem.clear();
				if(Common.HOME_NAMES[mItem[position]].equals("最新资讯"))
				{
					CMNews.GetInstance(ViewPagerAdapter.this).mnewlstItem
							.clear();
					mGridViewAdapterHome.notifyDataSetChanged();
				}
				setIntent(Common.HOME_NAMES[mItem[position]]);
			}
		});
		// Posted to the current thread's looper so the scroll to top runs after the messages
		// already queued, once the page content is in place.
		new Handler().post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Reads home.txt, splits it on "_" and parses each piece with Integer.parseInt. A piece that
	 * is not an integer, including an empty one, throws NumberFormatException.
	 */
	private int[] getDataHome() {
		String str=FileUtils.readFileData(mContext, "home.txt");
		System.out.println(str);
	    String[] items=str.split("_");
	    mItem=new int[items.length];
	    for(int i=0;i<items.length;i++)
  	  	{
	    	mItem[i]=Integer.parseInt(items[i]);
  	  	}
		
		return mItem;
	}
	/**
	 * Dispatches on the exact label text, and a label matching no branch does nothing. An empty
	 * CMGlobal msloginmobile means no user is logged in, so the guarded branches open
	 * LoginActivity instead.
	 */
	private void setIntent(String name)
	{
		if (name.equals("手机填单")) {
			mContext.startActivity(new Intent(mContext,
					FillFormActivity.class));
		} else if (name.equals("取现预约")) {
			// "取现预约" and "外汇预约" open the same activity, told apart by type 1 or 2, both with from
			// 1.
			if(!CMGlobal.GetInstance().msloginmobile.equals(""))
			{
				Intent intent=new Intent(mContext,YuyueZhuangtaiActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("from", 1);
				mContext.startActivity(intent);
			}
			else
				mContext.startActivity(new Intent(mContext,LoginActivity.class));
		} else if (name.equals("外汇预约")) {
			if(!CMGlobal.GetInstance().msloginmobile.equals(""))
			{
				Intent intent=new Intent(mContext,YuyueZhuangtaiActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("from", 1);
				mContext.startActivity(intent);
			}
			else
				mContext.startActivity(new Intent(mContext,LoginActivity.class));
		} else if (name.equals("黄金预约")) {
			mContext.startActivity(new Intent(mContext,
					GlodDateActivity.class));
		} else if (name.equals("业务预约")) {
			mContext.startActivity(new Intent(mContext,
					BusinessActivity.class));
		} else if (name.equals("网点导航")) {
			mContext.startActivity(new Intent(mContext,
					QueryListActivity.class));
		} else if (name.equals("短信金融")) {
			mContext.startActivity(new Intent(mContext,
					SMSListActivity.class));
		} else if (name.equals("客户经理")) {
			// "客户经理" needs both a login and a non-empty msUserNo. With a login but no msUserNo, it
			// only shows a toast.
			if(CMGlobal.GetInstance().msloginmobile.equals(""))
				mContext.startActivity(new Intent(mContext,LoginActivity.class));
			else if(CMGlobal.GetInstance().msUserNo.equals(""))
			{
				Toast.makeText(mContext, "您不是VIP，无法使用此功能！", Toast.LENGTH_SHORT).show();
			}
			else
				mContext.startActivity(new Intent(mContext,CustomerManagerActivity.class));
		} else if (name.equals("特惠商户")) {
			// The five TeHuiActivity entries differ only in the type extra, 1 to 5.
			Intent intent = new Intent(mContext, TeHuiActivity.class);
			intent.putExtra("type", 1);
			mContext.startActivity(intent);
		} else if (name.equals("汽车分期")) {
			Intent intent = new Intent(mContext, TeHuiActivity.class);
			intent.putExtra("type", 5);
			mContext.startActivity(intent);
		}  else if (name.equals("养生信息")) {
			Intent intent = new Intent(mContext, TeHuiActivity.class);
			intent.putExtra("type", 2);
			mContext.startActivity(intent);
		} else if (name.equals("教育服务")) {
			Intent intent = new Intent(mContext, TeHuiActivity.class);
			intent.putExtra("type", 3);
			mContext.startActivity(intent);
		} else if (name.equals("洗车网点")) {
			Intent intent = new Intent(mContext, TeHuiActivity.class);
			intent.putExtra("type", 4);
			mContext.startActivity(intent);
		} else if (name.equals("信用卡")) {
			mContext.startActivity(new Intent(mContext,
					CreditListActivity.class));
		} else if (name.equals("生活缴费")) {
			// The three WebActivity entries differ only in the tag extra, 1 to 3.
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("tag", 1);
			mContext.startActivity(intent);
		} else if (name.equals("电影票")) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("tag", 2);
			mContext.startActivity(intent);
		} else if (name.equals("现金分期")) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("tag", 3);
			mContext.startActivity(intent);
		} else if (name.equals("最新资讯")) {
			mContext.startActivity(new Intent(mContext,
					NewsListActivity.class));
		}
		else if(name.equals("添加按钮"))
			mOnAddClickListener.onAddClick(INTENT_ADD_SHORTCUT);
	}

	/**
	 * Wires the hand life grid. The adapter and the click handler both build their data from the
	 * same arrays, so positions line up.
	 */
	private void initViewHandLife(int position) {
		mGridViewHandLife = (GridView) mViews.get(position).findViewById(
				R.id.gridView_hand_life);
		mGridViewAdapterHandLife = new HandLifeGridViewAdapter(mContext,
				getDataHandLife());
		mGridViewHandLife.setAdapter(mGridViewAdapterHandLife);
		mGridViewHandLife
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// The last tile ("最新资讯") clears the cached news list before the list
						// screen opens.
						if (position == GRIDVIEW_DATA_HAND_LIFE.length - 1) {
							CMNews.GetInstance(ViewPagerAdapter.this).mnewlstItem
									.clear();
						}
						mGridViewAdapterHandLife.notifyDataSetChanged();
						// Builds the data list again just to read the label at this position.
						setIntent(getDataHandLife().get(position).get("text").toString());
					}
				});
	}

	private List<Map<String, Object>> getDataHandLife() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < GRIDVIEW_DATA_HAND_LIFE.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", GRIDVIEW_IMAGE_HAND_LIFE[i]);
			map.put("text", GRIDVIEW_DATA_HAND_LIFE[i]);
			list.add(map);
		}
		return list;
	}

	private void initViewPhoneBank(int position) {
		mGridViewPhoneBank = (GridView) mViews.get(position).findViewById(
				R.id.gridView_phone_bank);
		// Captured as final so the listener reads the same list instance the adapter shows.
		final List<Map<String, Object>> data = getDataPhoneBank();
		mGridViewAdapterPhoneBank = new PhoneBankGridViewAdapter(mContext, data);
		mGridViewPhoneBank.setAdapter(mGridViewAdapterPhoneBank);
		mGridViewPhoneBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			List<Map<String, Object>> dataTemp = data;

			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
						setIntent(dataTemp.get(position).get("text").toString());
			}
		});
	}

	/**
	 * Each map uses the keys "image" and "text", which the grid adapter and setIntent callers read
	 * back.
	 */
	private List<Map<String, Object>> getDataPhoneBank() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < GRIDVIEW_DATA_PHONE_BANK.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", GRIDVIEW_IMAGE_PHONE_BANK[i]);
			map.put("text", GRIDVIEW_DATA_PHONE_BANK[i]);
			list.add(map);
		}
		return list;
	}

	private List<Map<String, Object>> getDataMore() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < TEXT_LIST_ITEM.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", TEXT_LIST_ITEM[i]);
			map.put("image", IMAGE_LIST_ITEM[i]);
			list.add(map);
		}
		return list;
	}

	private void initViewMore(int position) {
		mListViewMore = (ListView) mViews.get(position).findViewById(
				R.id.listView_more);
		// SimpleAdapter binds "text" to R.id.textView and "image" to R.id.imageView, by the order
		// of the two arrays.
		ListAdapter adapter = new SimpleAdapter(mContext, getDataMore(),
				R.layout.list_item_fill_form, new String[] { "text", "image" },
				new int[] { R.id.textView, R.id.imageView });
		mListViewMore.setAdapter(adapter);
		mListViewMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				switch (position) {
				// 版本
				case 0:
					// mContext must be a BaseActivity, since it is cast here. If NeedLogin returns
					// true, the check stops there.
					BaseActivity ct = (BaseActivity) mContext;
					if (ct.NeedLogin()) {
						break;
					}
					// A new check starts only when no download is in progress. A single
					// CMUpdateCheck is created lazily and reused, and its result arrives in
					// OnNotify(int).
					if (!CMGlobal.GetInstance().mbDowning) {
						if (mUpdateCheck == null) {
							mUpdateCheck = new CMUpdateCheck(ViewPagerAdapter.this);
						}
						mUpdateCheck.Check();
					} else {
						Toast.makeText(mContext, "正在后台下载..",
								Toast.LENGTH_SHORT).show();
					}
					break;
				// 关于
				case 1:
					mContext.startActivity(new Intent(mContext,
							AboutActivity.class));
					break;
				// 免责声明
				case 2:
					mContext.startActivity(new Intent(mContext,
							About2Activity.class));
					break;
				// 意见反馈
				case 3:
					if(!CMGlobal.GetInstance().msloginmobile.equals(""))
						mContext.startActivity(new Intent(mContext,
								FeedbackActivity.class));
					else
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					break;
				//分享
				case 4:
					// A new popup is created on every tap, so isShowing is checked on that fresh
					// instance before it is shown at the bottom, anchored to the list.
					SharePopupWindow sharePopupWindow=new SharePopupWindow(mContext);
					sharePopupWindow.setOutsideTouchable(true); 
					if(sharePopupWindow.isShowing())
			        	sharePopupWindow.dismiss();
					sharePopupWindow.showAtLocation(mListViewMore, Gravity.BOTTOM,0,0);
					break;
				}
			}
		});
	}

	/**
	 * Stores the new banner data and reloads the home grid from home.txt. Then, only if the home
	 * page has been built, it clears the carousel's child views, substitutes the "no image"
	 * placeholder for an empty url array, refreshes the banner adapter, and rebuilds the dots.
	 */
	public void notifyDataSetChanged(String[] url,String[] httpUrl,String[] title) {
		System.out.println("notify");
		this.url = url;
		this.httpUrl=httpUrl;
		this.title=title;
		if (mGridViewAdapterHome != null) {
			mGridViewAdapterHome.notifyDataSetChanged(getDataHome());
		}
		if (viewFlowAdapter != null) {
			mViewFlowHome.removeAllViews();
			if (url.length <= 0) {
				this.url = new String[1];
				this.url[0] = "no image";
			}
			viewFlowAdapter.notifyDataSetChanged(this.url);
			initPoint();
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not call the superclass method. It only posts a scroll of scrollView to the top, and
	 * skips that when the home page has not been built yet.
	 */
	@Override
	public void notifyDataSetChanged() {
		new Handler().post(new Runnable() {
			public void run() {
				if (scrollView != null)
					scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * The tag value is not used. The call reloads the home grid from home.txt and resets the
	 * scroll.
	 */
	public void notifyDataSetChanged(int tag) {
		if (mGridViewAdapterHome != null) {
			mGridViewAdapterHome.notifyDataSetChanged(getDataHome());
		}
		notifyDataSetChanged();
	}

	/**
	 * The currently selected banner page, starting at 0, set by onPageSelected and read by the
	 * banner tap handler.
	 */
	int item = 0;

	@Override
	public void OnNotify(int n1, int n2) {
	}

	// 检查版本结果通知处理
	@Override
	public void OnNotify(int nResult) {
		// A result of 0 means the check succeeded. A non-empty msVerUrl then means an update
		// exists and hands over to BaseActivity.CheckVerUpdate. An empty msVerUrl shows "已是最新版本.",
		// and any non-zero result shows "检测失败.".
		if (nResult == 0) {
			// GOTO update
			if (CMGlobal.GetInstance().msVerUrl.length() > 0) {
				BaseActivity ct = (BaseActivity) mContext;
				ct.CheckVerUpdate();
			} else {
				Toast.makeText(mContext, "已是最新版本.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "检测失败.", Toast.LENGTH_SHORT).show();
		}
	}

	public interface OnAddClickListener {
		public void onAddClick(int type);
	}

	/**
	 * Must be set before the "添加按钮" label reaches setIntent, which calls this listener directly.
	 */
	public void setAddClickListener(OnAddClickListener onAddClickListener) {
		mOnAddClickListener = onAddClickListener;
	}
}
