/*
 * Shows a full-width list popup of the strings passed in; tapping a row hands its index to the
 * registered OnClickListener and then closes the popup. The constructor stores the data and
 * context, initView inflates the layout and attaches a PopupAdapter that reads mData from the
 * outer instance on demand, and initPopupWindow installs that view as the window content.
 * setOnClickListener has to be called before the first tap, because the row click handler invokes
 * mOnClickListener without checking it.
 */
package com.evmeria.ccb.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeria.ccb.R;

/**
 * 添加查询的相关PopupWindow
 */
public class AddQueryPopupWindow extends PopupWindow {

	private Context mContext;
	private View mView;
	private ListView mListView;
	private PopupAdapter mPopupAdapter;

	private String[] mData; // 列表的数据

	private OnClickListener mOnClickListener; // 添加查询的项监听

	/**
	 * @param context
	 *            上下文
	 * @param data
	 *            添加查询 的所有数据
	 */
	public AddQueryPopupWindow(Context context, String[] data) {
		super(context);
		// Both fields are assigned before initView runs, because the inflater comes from mContext
		// and the adapter's row count comes from mData.
		this.mData = data;
		this.mContext = context;
		initView();
		initPopupWindow();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popupwindow_list_nor, null);
		mListView = (ListView) mView.findViewById(R.id.listView_popup_list);
		mPopupAdapter = new PopupAdapter();
		mListView.setAdapter(mPopupAdapter);
		// 设置监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position passed back is the same as the index into mData, so the caller can
				// look up the chosen string directly. Dismissing right after the callback means
				// one tap ends the popup.
				mOnClickListener.onClick(position);// 进行回调
				dismiss();
			}
		});
	}

	private void initPopupWindow() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the list inside the popup can take focus and key input instead of the
		// window underneath.
		this.setFocusable(true);
	}

	/************ listView Listener 点击事件 **************************/

	// 接口回调
	/**
	 * 实现接口，监听点击的是哪个item
	 */
	public interface OnClickListener {
		public void onClick(int position);
	}

	/**
	 * 设置点击的监听
	 * 
	 * @param onClickListener
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	/*************** ListView相      关   适    配    器 ***********************///
	/** Popup 列表适配器 */
	class PopupAdapter extends BaseAdapter {
		private TextView mTextView;

		@Override
		public int getCount() {
			// The row count follows the array given to the constructor, so an empty array shows an
			// empty list.
			return mData.length;
		}

		@Override
		public Object getItem(int position) {
			return mData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position and convertView is ignored, so
			// mTextView always ends up pointing at the last row that was built.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_popup_list, null);
			mTextView = (TextView) convertView.findViewById(R.id.textView_list_item_popup_list);
			mTextView.setText(mData[position].toString());
			return convertView;
		}
	}

}
