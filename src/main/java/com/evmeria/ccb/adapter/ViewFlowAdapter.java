/*
 * Feeds a ViewPager with image pages, one inflated viewpager_item per image url. instantiateItem
 * fills each page's ImageView through CMWebImageWithCache and adds the page to the pager. When the
 * cache reports a finished load through OnFinish, the adapter refreshes and fires the
 * ViewPagerNotify callback. Because getItemPosition answers POSITION_NONE, each refresh makes the
 * pager rebuild every page, which is how newly loaded bitmaps get shown. The url array and mViews
 * are both indexed by page position, so they must stay the same length.
 */
package com.evmeria.ccb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evmeria.ccb.R;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;

import java.util.ArrayList;
import java.util.List;

public class ViewFlowAdapter extends PagerAdapter implements
		IMNotify.IMGetImageListener {
	private List<View> mViews;
	private Context mContext;
	String[] url;
	LayoutInflater inflater;
	private CMWebImageWithCache mWebImageWithCache;
	private int screenHeightPx, screenWidthPx;
	private float density;
	private DisplayMetrics dm = new DisplayMetrics();
	ViewPagerNotify viewPagerNotify;

	/**
	 * Copies the urls, inflates one page per url and registers this adapter as the image cache's
	 * listener; an empty array yields no pages.
	 */
	public ViewFlowAdapter(android.content.Context context, String[] url) {
		super();
		this.mContext = context;
		this.url = new String[url.length];
		mViews = new ArrayList<View>();
		inflater = LayoutInflater.from(context);
		screenInformation();
		this.mWebImageWithCache = new CMWebImageWithCache(this);
		if (url.length > 0) {
			for (int i = 0; i < url.length; i++) {
				mViews.add(inflater.inflate(
						R.layout.viewpager_item, null));
				this.url[i] = url[i];
			}
		}
	}

	/**
	 * Takes ready-made pages and leaves url null, so instantiateItem adds nothing to the pager and
	 * returns null for these pages.
	 */
	public ViewFlowAdapter(List<View> views, android.content.Context context) {
		super();
		this.mContext = context;
		this.mViews = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		try {
			if (this.getCount() > 0) {

				((ViewPager) container).removeView((View) object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mViews == null ? 0 : mViews.size();

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	private void screenInformation() {
		dm = mContext.getResources().getDisplayMetrics();
		density = dm.density;
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		screenHeightPx = screenHeight;
		screenWidthPx = screenWidth;
		System.out.println(screenHeightPx + "," + screenWidthPx + ","
				+ density);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Object obj = null;
		if (url == null) {

		} else {
			// An empty url array is widened to one null entry per page so that url[position] stays
			// in range.
			if (url.length == 0) {
				url = new String[mViews.size()];
			}

			System.out.println(mViews.size() + "," + url.length);

			ImageView img = (ImageView) mViews.get(position).findViewById(
					R.id.imageView);

			Bitmap bitmap = mWebImageWithCache.getBitmap(
					url[position],
					BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.ad_image));

			img.setImageBitmap(bitmap);
			((ViewPager) container).addView(mViews.get(position), 0);
			// The page view itself is returned, and isViewFromObject matches pages by identity
			// against it.
			obj = mViews.get(position);
		}
		return obj;
	}

	/***
	 * 数据更新
	 */
	public void notifyDataSetChanged(String[] url) {
		this.url = new String[url.length];
		this.url = url;
		// Old pages are dropped and a fresh one is inflated for each new url. The callback at the
		// end is invoked without a null check, so setViewPagerNotify must have been called first.
		mViews.removeAll(mViews);
		for (int i = 0; i < url.length; i++) {
			mViews.add(inflater.inflate(
					R.layout.viewpager_item, null));
			this.url[i] = url[i];
		}
		super.notifyDataSetChanged();
		viewPagerNotify.viewPagerNotify();
	}

	/**设置ViewPager刷新回调
	 * @param viewPagerNotify
	 */
	public void setViewPagerNotify(ViewPagerNotify viewPagerNotify) {
		this.viewPagerNotify = viewPagerNotify;
	}

	/**ViewPager刷新回调接口
	 *
     */
	public interface ViewPagerNotify {
		/**ViewPager刷新回调函数
		 */
		void viewPagerNotify();
	}

	@Override
	public void OnFinish(int nResult) {
		System.out.println("nResult" + nResult);
		// Only a result of 0 triggers the refresh; the rebuild reruns instantiateItem and
		// therefore getBitmap for each page.
		if (nResult == 0) {
			notifyDataSetChanged();
			viewPagerNotify.viewPagerNotify();
		}
	}
}
