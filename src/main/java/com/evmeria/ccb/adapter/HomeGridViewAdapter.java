/*
 * Builds home-screen grid cells from an int array whose values pick a label and an icon from
 * Common's parallel arrays. getView inflates a fresh cell on each call and treats the cell
 * labelled "最新资讯" specially, reading CMNews and CMGlobal to choose its icon.
 * notifyDataSetChanged(int[]) swaps the array and redraws.
 */
package com.evmeria.ccb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeria.ccb.R;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.utils.Common;

/**
 * Each value in mData is an index into both Common.HOME_NAMES and Common.HOME_IMAGES, so it must
 * be in range for both arrays.
 */
public class HomeGridViewAdapter extends BaseAdapter implements IMNotify.IMCommon {
	private Context mContext;
	// GridView中的数据
	private int[] mData;
	private TextView mTextView;// 文本框中显示的内容

	// 构造函数中要传递上下文和数据
	public HomeGridViewAdapter(Context context, int[] data) {

		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed array value, which is the index into Common's arrays, not a label.
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.gridview_item, null);
		mTextView = (TextView) view.findViewById(R.id.textView_gridView_item);
		mTextView.setText(Common.HOME_NAMES[mData[position]]);
		// The news cell is found by its label rather than by being last, so it may sit at any
		// position; it gets icon_zxzx_new only when CMNews has items and mbCheckNews is not false,
		// since the second check restores the normal image otherwise.
		if (Common.HOME_NAMES[mData[position]].equals("最新资讯")
				&& CMNews.GetInstance(this).mnewlstItem.size() > 0) {
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_zxzx_new, 0, 0);
		} else {
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					Common.HOME_IMAGES[mData[position]], 0, 0);
		}
		if (Common.HOME_NAMES[mData[position]].equals("最新资讯")
				&& CMGlobal.GetInstance().mbCheckNews == false) {
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					Common.HOME_IMAGES[mData[position]], 0, 0);
		}
		return view;
	}

	// 替换GridView中的数据并刷新
	public void notifyDataSetChanged(int[] data) {
		this.mData = data;
		super.notifyDataSetChanged();
	}

	@Override
	public void OnNotify(int nResult) {
	}

	@Override
	public void OnNotify(int nResult, int no) {
	}
}
