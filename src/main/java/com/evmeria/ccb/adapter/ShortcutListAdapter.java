package com.evmeria.ccb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeria.ccb.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the add-shortcut list; each map holds "text", its "image" drawable id and the "right"
 * drawable id that shows whether the button is chosen.
 */
public class ShortcutListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mData;

	public ShortcutListAdapter(Context context, List<Map<String, Object>> data) {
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
		// Inflates a row only when none is recycled. Every field is set again below, so a reused
		// row never keeps the previous item's text or icons.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_add_shortcut, null);
		}
		// "image" and "right" must hold Integer values: they are cast directly, so a String id
		// would throw ClassCastException.
		Map<String, Object> map = mData.get(position);
		((TextView) convertView.findViewById(R.id.textView_list_item_shortcut))
				.setText(map.get("text").toString());
		((ImageView) convertView.findViewById(R.id.imageView_list_item_shortcut))
				.setImageResource((Integer) map.get("image"));
		((ImageView) convertView.findViewById(R.id.imageView_list_item_shortcut_right))
				.setImageResource((Integer) map.get("right"));
		return convertView;
	}

	// 替换列表中的数据并刷新
	public void notifyDataSetChanged(List<Map<String, Object>> data) {
		this.mData = data;
		super.notifyDataSetChanged();
	}
}
