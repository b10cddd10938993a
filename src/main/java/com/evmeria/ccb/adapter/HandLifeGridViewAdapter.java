/*
 * Supplies GridView cells from a list of maps, each holding a "text" label and an "image" drawable
 * resource id. getView inflates each cell anew, and for the last cell only it reads the shared
 * CMNews and CMGlobal instances to choose between a new-items icon and the entry's own image.
 * notifyDataSetChanged(List) swaps the whole list and redraws.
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

import java.util.List;
import java.util.Map;

public class HandLifeGridViewAdapter extends BaseAdapter implements
		IMNotify.IMCommon {
	private Context mContext;
	// GridView中的数据
	private List<Map<String, Object>> mData;
	private TextView mTextView;// 文本框中显示的内容

	// 构造函数中要传递上下文和数据
	public HandLifeGridViewAdapter(Context context, List<Map<String, Object>> data) {

		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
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
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.gridview_item, null);
		mTextView = (TextView) view.findViewById(R.id.textView_gridView_item);
		// Every map needs a non-null "text" value, and its "image" value must print as an integer
		// resource id, or the parse below throws.
		mTextView.setText(mData.get(position).get("text").toString());
		// The last cell gets icon_zxzx_new while CMNews holds any items, but the next check puts
		// its own image back when CMGlobal.mbCheckNews is false, so the icon shows only when both
		// hold.
		if (position == mData.size() - 1
				&& CMNews.GetInstance(this).mnewlstItem.size() > 0) {
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_zxzx_new, 0, 0);
		} else {
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, Integer
					.parseInt(mData.get(position).get("image").toString()), 0,
					0);
		}
		if (CMGlobal.GetInstance().mbCheckNews == false
				&& position == mData.size() - 1) {
			mTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							0,
							Integer.parseInt(mData.get(position).get("image")
									.toString()), 0, 0);
		}
		return view;
	}

	// 替换GridView中的数据并刷新
	public void notifyDataSetChanged(List<Map<String, Object>> data) {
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
