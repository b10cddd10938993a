package com.evmeria.ccb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeria.ccb.R;

import java.util.List;
import java.util.Map;

/**
 * Grid adapter for the phone-bank menu; each map needs a "text" entry and an "image" entry that
 * parses as a drawable id.
 */
public class PhoneBankGridViewAdapter extends BaseAdapter {
	private Context mContext;
	// GridView中的数据
	private List<Map<String, Object>> mData;

	public PhoneBankGridViewAdapter(Context context, List<Map<String, Object>> data) {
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
		// Inflates a fresh cell for every position and ignores convertView.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.gridview_item, null);
		TextView textView = (TextView) view.findViewById(R.id.textView_gridView_item);
		textView.setText(mData.get(position).get("text").toString());
		// The image value can be an Integer or its decimal string, since it is parsed from
		// toString; any value that is not numeric throws NumberFormatException. The second
		// argument is the top slot, which puts the icon above the text.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, Integer
				.parseInt(mData.get(position).get("image").toString()), 0, 0);
		return view;
	}
}
