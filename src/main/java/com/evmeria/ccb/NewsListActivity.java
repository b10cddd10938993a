/*
 * Shows a pull-to-refresh list of news items fetched through CMNews, which reports results back to
 * this activity through the IMNotify callbacks. onCreate starts the first fetch and shows the
 * progress bar only if GetNews returns true. Pulling down calls GetNews and pulling up calls
 * RequestMore. The results arrive in OnNotify(int) or OnNotify(int, int). Each of these swaps the
 * adapter's list, turns load-more on or off from IsEnd, clears the global news-check flag and
 * saves it. Tapping a row opens NewsActivity with that item's url and title.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TNewsItem;
import com.evmeria.ccb.widget.PullListView;
import com.evmeria.ccb.widget.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsListActivity extends BaseActivity implements PullListView.ListViewListener, IMNotify.IMCommon,
		IMNotify.IMGetImageListener {
	
	private TitleBar mTitleBar;
	
	private PullListView mListView;
	private PullListAdapter mListAdapter;
	
	private CMWebImageWithCache mWebImageWithCache;

	/**
	 * Built during field initialization, before onCreate, with this activity as the receiver of
	 * its callbacks.
	 */
	private CMNews mCMNews = new CMNews(this);
	private ArrayList<TNewsItem> mListNews = new ArrayList<TNewsItem>();
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) 
	{  
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_news);

	    initTitleBar();
	    
	    mWebImageWithCache = new CMWebImageWithCache(this);
	    
	    // A false return shows no progress bar. initProgressBar needs mTitleBar, which is why
	    // initTitleBar runs first.
	    boolean ret = mCMNews.GetNews();
	    if(ret)
		{
			initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
		}

	    initViewPullListView();
	}
	
	private void initTitleBar()
	{
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_news);
		
		mTitleBar.setTextTitle("最新资讯");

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

	private void initViewPullListView() 
	{
		mListView = (PullListView) findViewById(R.id.pullListView_news);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a result shows another page.
		mListView.setPullLoadEnable(false);
		mListView.setListViewListener(this);
		// Stamps the label with the current time as month-day hour:minute.
		mListView.setRefreshTime(getTime());
		
		mListAdapter = new PullListAdapter(this, mListNews);
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// the list has a header row, so positions start at 1
				mListNews = mCMNews.getList();
				// Re-reads the list from mCMNews so the index matches the data being shown.
				// Tapping the first news row gives pos 1, which maps to index 0.
				TNewsItem info = mListNews.get(pos - 1);
				
				Intent intent = new Intent(NewsListActivity.this, NewsActivity.class);	
				intent.putExtra("url", info.url);
				intent.putExtra("title", info.title);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onRefresh() 
	{
		// 加载最新
		mCMNews.GetNews();
	}

	@Override
	public void onLoadMore() 
	{
		// 加载历史
		mCMNews.RequestMore();
	}
	
	private void onLoad() 
	{
		// The same result callback serves both refresh and load-more, so both animations are
		// stopped whichever one was running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}
	
	private String getTime() 
	{
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
	
	@Override
	public void OnNotify(int nResult)
	{
		// 0 means success. Any other code goes to HitError, and the list and load-more state are
		// left as they were.
		if(nResult == 0)
		{
			mListNews = mCMNews.getList();
			
			// Load-more is turned off once the last page has arrived.
			if(mCMNews.IsEnd())
			{
				mListView.setPullLoadEnable(false);
			}
			else
			{
				mListView.setPullLoadEnable(true);
			}
			
			if (mListAdapter != null) 
			{
				mListAdapter.notifyDataSetChanged(mListNews);
			}
			
			// 请求清空标志位
			CMGlobal.GetInstance().mbCheckNews = false;
			CMGlobal.GetInstance().SaveNewsRequest();
		}
		else
		{
			HitError(nResult);
		}
		
		if(isShowing())
		{
			dismissProgressbar();
		}
		// A second check one second later closes an indicator that is still showing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(isShowing())
				{
					dismissProgressbar();
				}
			}
		}, 1 * 1000);
		
		onLoad();
	}

	@Override
	public void OnFinish(int nResult)
	{
		// On success, redraws the rows so they use the current list, for example thumbnails
		// fetched since the last draw.
		if(nResult == 0)
		{
			if (mListAdapter != null) 
			{
				mListAdapter.notifyDataSetChanged(mListNews);
			}
		}
	}
	
	@Override
	public void OnNotify(int nResult, int no) 
	{
		// Load-more is enabled first and turned off only on a successful last page, so the -1 and
		// error paths leave it on.
		mListView.setPullLoadEnable(true);
		if(nResult == 0)
		{
			// Reads the mnewlstItem field directly rather than calling getList().
			mListNews = mCMNews.mnewlstItem;
			
			if(mCMNews.IsEnd())
			{
				mListView.setPullLoadEnable(false);
			}
			
			// An empty successful result still reaches the adapter, which clears the rows, after
			// the toast.
			if(mListNews.size() <= 0)
			{
				Toast.makeText(this, "暂无相关数据", Toast.LENGTH_SHORT).show();
			}
			
			if (mListAdapter != null) 
			{
				mListAdapter.notifyDataSetChanged(mListNews);
			}
			
			// 请求清空标志位
			CMGlobal.GetInstance().mbCheckNews = false;
			CMGlobal.GetInstance().SaveNewsRequest();
		}
		else if(nResult == -1)
		{
			Toast.makeText(this, "暂无相关数据", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			HitError(nResult);
		}
		
		if(isShowing())
		{
			dismissProgressbar();
		}
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(isShowing())
				{
					dismissProgressbar();
				}
			}
		}, 1 * 1000);
	}
	
	// 数据适配器
	class PullListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;

		public PullListAdapter(Context context, ArrayList<TNewsItem> list) 
		{
			mInflater = LayoutInflater.from(context);
			mData = list;
		}
		
		@Override
		public int getCount() 
		{
			// Returns 0 while no list has been set, so the view shows no rows.
			if(mData != null)
			{
				return mData.size();
			}
			else
			{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) 
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as it is; only a missing one is inflated.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.list_item_news, null);
			}
			
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageView_news_item_icon);
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textView_news_item_title);
			TextView textViewContent = (TextView) convertView.findViewById(R.id.textView_news_item_content);
			
			// The bundled news image is passed as the fallback when getBitmap has no cached
			// thumbnail for the url.
			imageViewIcon.setImageBitmap(mWebImageWithCache.getBitmap(mData.get(position).thumb, BitmapFactory.decodeResource(getResources(), R.drawable.news_image)));
			textViewTitle.setText(mData.get(position).title);
			textViewContent.setText(mData.get(position).detail);
			
			return convertView;
		}
		
		/**
		 * Holds the same list object the activity passed in, until notifyDataSetChanged(list)
		 * replaces the reference.
		 */
		private ArrayList<TNewsItem> mData;
		
		public void notifyDataSetChanged(ArrayList<TNewsItem> list) {
			// The new list is swapped in before the base notify, so the views redraw from it.
			mData = list;
			super.notifyDataSetChanged();
		}
	}
}
