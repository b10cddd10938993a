/*
 * Runs the app's main screen: a four-page CustomViewPager that four bottom TextView tabs switch
 * between, under a TitleBar whose title follows the selected page. onCreate reads the screen
 * metrics, sets up the title bar, asks mCMNews for ads, wires the tabs and then the pager, and
 * logs in through CMLogin when CMGlobal holds a stored mobile number. OnNotify with result 0
 * copies the ads held by mCMNews into the adapter, and OnLogin starts a version check when a new
 * version is reported and this activity is on top. Back opens a confirmation dialog, and
 * confirming kills the process.
 */
package com.evmeria.ccb;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evmeria.ccb.adapter.ViewPagerAdapter;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMLogin;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.CustomViewPager;
import com.evmeria.ccb.widget.TitleBar;

import java.util.List;

/**
 *
 * @Descripiton 主页面
 *
 */
public class MainActivity extends BaseActivity implements IMNotify.IMLogin, IMNotify.IMCommon {

	/**
	 * Request code used when the title-bar option opens LoginActivity.
	 */
	private final int INTENT_LOGIN = 0;

	/**
	 * onActivityResult compares this with both the request code and the result code. The adapter's
	 * add action passes its own intentTag as the request code, so only a tag of 2 answered with
	 * result 2 refreshes the adapter.
	 */
	private final int INTENT_ADD_SHORTCUT = 2;
	
	/**
	 * 标题栏
	 */
	private TitleBar mTitleBar;
	
	/**
	 * Created lazily in onCreate, and only when a stored login mobile exists; otherwise it stays
	 * null.
	 */
	private CMLogin mLogin = null;
	
	private CustomViewPager mViewPager;
	
	private TextView mTextViewHome,mTextViewPhoneBank,mTextViewHandLife,mTextViewMore;
	
	private ViewPagerAdapter mViewPagerAdapter;
	
	/**
	 * screenInformation fills this in place. density, screenWidthPx and screenHeightPx are copies
	 * taken once, during onCreate.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	private float density;//屏幕的逻辑密度

	private int screenWidthPx;//实际属性分辨率

	private int screenHeightPx;
	
	/**
	 * Holds the ad list that OnNotify reads; onCreate sends its GetAds request.
	 */
	private CMNews mCMNews = new CMNews(this);
	
	/**
	 * Kept across back presses: it is created on the first press and shown again on later ones.
	 */
	private AlertDialog alertDialog = null;
	
	private AlertDialog.Builder builder = null;
	
	/**
	 * 获取屏幕宽高参数
	 */
	private void screenInformation() {
		// Fills dm. widthPixels and heightPixels are physical pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕信息
		density = dm.density;
		screenWidthPx = dm.widthPixels;
		screenHeightPx = dm.heightPixels;
		

		// Prints height, width and density in that order, for example "1920,1080,3.0" on a
		// 1080x1920 screen at density 3.
		System.out.println(screenHeightPx+","+screenWidthPx+","+density);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_main);
		mTitleBar.setTextTitle("建行惠生活");
		mTitleBar.setLeftImageButtonShow(false);
	
		mTitleBar.setOptionText("登录");
		
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			@Override
			public void onClick() {
				startActivityForResult(new Intent(MainActivity.this,LoginActivity.class), INTENT_LOGIN);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		screenInformation();
		initTitleBar();
		// Requests the carousel ads; their data reaches the pager adapter later through OnNotify.
		mCMNews.GetAds();	//广告轮播图
		
		// initView must run before initViewPager, because the page listener set there restyles the
		// four tab TextViews looked up here.
		initView();
		initViewPager();
		
		// msloginmobile must not be null. An empty string means no saved user, and any other value
		// triggers an automatic login with that number.
		String sloginmobile = CMGlobal.GetInstance().msloginmobile;
		if (sloginmobile.length() != 0) {
			if (mLogin == null) {
				mLogin = new CMLogin(this);
			}
			mLogin.Login(sloginmobile);
		}
	}

	private void initViewPager() {
		// The adapter's add action starts AddShortcutActivity, using whatever intentTag the
		// adapter supplies as the request code.
		mViewPagerAdapter = new ViewPagerAdapter(MainActivity.this);
		mViewPagerAdapter.setAddClickListener(new ViewPagerAdapter.OnAddClickListener() {
			
			@Override
			public void onAddClick(int intentTag) {
				startActivityForResult(new Intent(MainActivity.this,AddShortcutActivity.class), intentTag);
			}
		});
		mViewPager = (CustomViewPager) findViewById(R.id.viewPager_main);
		mViewPager.setAdapter(mViewPagerAdapter);
		// The page listener is attached only afterwards, so this call does not restyle the tabs;
		// their first look is whatever the layout gives them.
		mViewPager.setCurrentItem(0);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Each case highlights one tab: its text turns 0xFF0096FF and its icon switches to
				// the _sel drawable, while the other three get 0xFF8CA5B4 and _nor. The title
				// changes with the tab. Positions outside 0 to 3 change nothing.
				switch (position) {
				case 0:
					mTextViewHome.setTextColor(0xFF0096FF);
					mTextViewPhoneBank.setTextColor(0xFF8CA5B4);
					mTextViewHandLife.setTextColor(0xFF8CA5B4);
					mTextViewMore.setTextColor(0xFF8CA5B4);
					
					mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_home_sel, 0, 0);
					mTextViewPhoneBank.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_phone_bank_nor, 0, 0);
					mTextViewHandLife.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_hand_life_nor, 0, 0);
					mTextViewMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_more_nor, 0, 0);
					
					mTitleBar.setTextTitle("建行惠生活");
					// Posted to the main looper rather than run at once, so the home page's
					// scrollView is returned to the top after the page change has been processed.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mViewPagerAdapter.scrollView.scrollTo(0, 0);
						}
					});
					break;
				case 1:
					mTextViewHome.setTextColor(0xFF8CA5B4);
					mTextViewPhoneBank.setTextColor(0xFF0096FF);
					mTextViewHandLife.setTextColor(0xFF8CA5B4);
					mTextViewMore.setTextColor(0xFF8CA5B4);
					
					mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_home_nor, 0, 0);
					mTextViewPhoneBank.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_phone_bank_sel, 0, 0);
					mTextViewHandLife.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_hand_life_nor, 0, 0);
					mTextViewMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_more_nor, 0, 0);
					
					mTitleBar.setTextTitle("掌上银行");
					break;
				case 2:
					mTextViewHome.setTextColor(0xFF8CA5B4);
					mTextViewPhoneBank.setTextColor(0xFF8CA5B4);
					mTextViewHandLife.setTextColor(0xFF0096FF);
					mTextViewMore.setTextColor(0xFF8CA5B4);
					
					mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_home_nor, 0, 0);
					mTextViewPhoneBank.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_phone_bank_nor, 0, 0);
					mTextViewHandLife.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_hand_life_sel, 0, 0);
					mTextViewMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_more_nor, 0, 0);
					
					mTitleBar.setTextTitle("掌上生活");
					break;
				case 3:
					mTextViewHome.setTextColor(0xFF8CA5B4);
					mTextViewPhoneBank.setTextColor(0xFF8CA5B4);
					mTextViewHandLife.setTextColor(0xFF8CA5B4);
					mTextViewMore.setTextColor(0xFF0096FF);
					
					mTextViewHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_home_nor, 0, 0);
					mTextViewPhoneBank.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_phone_bank_nor, 0, 0);
					mTextViewHandLife.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_hand_life_nor, 0, 0);
					mTextViewMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_more_sel, 0, 0);
					
					mTitleBar.setTextTitle("更多");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initView() {
		mTextViewHome = (TextView) findViewById(R.id.textView_home);
		mTextViewPhoneBank = (TextView) findViewById(R.id.textView_phone_bank);
		mTextViewHandLife = (TextView) findViewById(R.id.textView_hand_life);
		mTextViewMore = (TextView) findViewById(R.id.textView_more);
		
		// The tab indexes 0 to 3 match the page positions handled in onPageSelected.
		mTextViewHome.setOnClickListener(new OptionOnClickListener(0));
		mTextViewPhoneBank.setOnClickListener(new OptionOnClickListener(1));
		mTextViewHandLife.setOnClickListener(new OptionOnClickListener(2));
		mTextViewMore.setOnClickListener(new OptionOnClickListener(3));
	}

	/**
	 * Each instance is bound to one page index. A click smooth-scrolls the pager to that page, and
	 * the pager's onPageSelected then restyles the tabs.
	 */
	public class OptionOnClickListener implements View.OnClickListener{

		int item = 0;
		
		public OptionOnClickListener(int item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(this.item,true);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled. Repeats from holding the key go to
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// A new builder is made on every press, but it only matters the first time, while
			// alertDialog is still null; later presses reshow the dialog built then.
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("提示");
			builder.setMessage("是否确认退出？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming ends the whole process, not just this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				}
			});
			if(alertDialog == null){
				alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);

			}
			// Dismissing first means show() always starts from a hidden dialog.
			if(alertDialog != null && alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			alertDialog.show();
			// Consuming the event keeps the default back handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request, including the login screen, only reach super.
		if(requestCode == INTENT_ADD_SHORTCUT){
			if (resultCode == INTENT_ADD_SHORTCUT) {
				if (mViewPagerAdapter != null) {
					mViewPagerAdapter.notifyDataSetChanged(0);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		System.out.println("onPause");
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		System.out.println("onStop");
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		System.out.println("onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		System.out.println("onResume");
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void OnLogin(final int nResult,final boolean bNewVersion) {
		if (bNewVersion) {
			// Both sides come from ComponentName.toString(), so they match only when this activity
			// is the top activity of the most recent task.
			if (this.isTopActivity(this.getComponentName().toString())) {
				CheckVerUpdate();
			}
		}
	}
	
	/**
	 * Returns false when getRunningTasks returns null; otherwise it compares the top activity's
	 * component string with cmpName.
	 */
	protected boolean isTopActivity(String cmpName) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for the single most recent task and compares its top activity with cmpName.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		String cmpNameTemp = null;
		if (null != runningTaskInfos) {
			cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();
		}
		return cmpNameTemp == null ? false : cmpNameTemp.equals(cmpName);
	}

	@Override
	public void OnNotify(int nResult) {
		// Only result 0 is handled. An empty ad list returns without touching the adapter.
		if (nResult == 0) {
			final int nCount = mCMNews.getList().size();
			if (nCount > 0) {
				// Three parallel arrays hold the data: index i has the image, link and title of ad
				// i. For example, two ads give arrays of length 2, filled at 0 and 1.
				String [] url = new String[mCMNews.getList().size()];
				String [] httpUrl = new String[mCMNews.getList().size()];
				String [] title = new String[mCMNews.getList().size()];
				for (int i=0;i<mCMNews.getList().size();i++) {
					url[i] = mCMNews.getList().get(i).adimage;
					httpUrl[i] = mCMNews.getList().get(i).url;
					title[i] = mCMNews.getList().get(i).title;
				}
				// The arrays reach the adapter in the same order as mCMNews's list.
				mViewPagerAdapter.notifyDataSetChanged(url, httpUrl, title);
			}else {
				return;
			}
		}
	}

	@Override
	public void OnNotify(int nResult, int no) {
	}
	
}
