/*
 * Two-column selection popup. The left list shows area names (tag 0), class names (tag 1) or the
 * fixed mOrder options (any other tag). When type is 1 and tag is not 2, a right list shows the
 * sub-items of the chosen left entry. The constructor stores the lists, tag, type and starting
 * selections, reads the display metrics, then calls OnNotify, which builds mData, wires both lists
 * in initView and sizes the window in initPopupWindow. A left click in two-column mode refills
 * mDataRight and keeps the popup open, while a right click records mItemRight, reports it and
 * dismisses. Each adapter's selectItem decides which row getView highlights.
 */
package com.evmeria.ccb.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeria.ccb.R;
import com.evmeria.ccb.business.TAreaItem;
import com.evmeria.ccb.business.TClassItem;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow实现的列表，由ListView组成
 */
public class ListPopupWindow extends PopupWindow {
	/**
	 * The constructor replaces these lists. OnNotify and getRightData then index them by left-row
	 * position.
	 */
	public ArrayList<TAreaItem> mArealist = new ArrayList<TAreaItem>();
	public ArrayList<TClassItem> mClasslist = new ArrayList<TClassItem>();
	List<TClassItem> mClassItem;

	private Context mContext;
	private View mView;
	private ListView mListView;
	private PopupAdapter mPopupAdapter;
	private ListView mListViewRight;
	private PopupRightAdapter mPopupRightAdapter;

	private String[] mData; // 左边的数据
	private String[] mDataRight; // 右边的数据
	private String[] mOrder = { "最近", "限时优惠", "最新" };// 固定的数据：最近 限时优惠 最新
	private int mTag; // 判断不同页面的请求
	private int mType = 1; // 判断Popup列表是否需要两个ListView组合，1是需要，0是不需要
	private OnLeftListItemListener mOnLeftListItemListener; // 左列表项选中事件
	private OnRightListItemListener mOnRightListItemListener; // 右列表项选中事件
	/**
	 * mItemLeft is never changed by a click, so it keeps marking the left row that was selected
	 * when the popup was built.
	 */
	private int mItemLeft = 0; // 默认的左边列表项目ID，默认为0///记录选中的item号
	private int mItemRight = 0; // 默认的右边列表项目ID，默认为0///记录选中的item号

	/**
	 * Replaced in screenInformation by the resources' own DisplayMetrics.
	 */
	private DisplayMetrics dm = new DisplayMetrics(); // 基本的屏幕密度
	private float density;

	private int screenWidthPx;  // 手机 宽度
	private int screenHeightPx;  // 手机 高度

	/**
	 * Sets up nothing: there is no context, data or content view. Only the seven-argument
	 * constructor builds a usable popup.
	 */
	public ListPopupWindow() {

	}

	/**
	 * @param context
	 *            Activity 上下文
	 * @param areaItem
	 *            activity自己的区域数据 for popupwindow
	 * @param classItem
	 *            activity自己的分类数据 for popupwindow
	 * @param tag
	 *            activity的标识
	 * @param type
	 *            左边 or 左边右边都需要的标记
	 * @param item
	 *            左边item
	 * @param itemRight
	 *            右边item
	 */
	public ListPopupWindow(Context context, ArrayList<TAreaItem> areaItem, ArrayList<TClassItem> classItem, int tag, int type, int item,
			int itemRight) {
		super(context);
		this.mArealist = areaItem;
		this.mClasslist = classItem;
		this.mTag = tag;
		this.mContext = context;
		this.mType = type;
		this.mItemLeft = item;
		this.mItemRight = itemRight;
		// screenInformation must run before OnNotify, because initPopupWindow uses density to
		// compute the window height.
		screenInformation();
		OnNotify();
	}

	/**
	 * 获取手机的屏幕密度信息
	 */
	private void screenInformation() {
		this.dm = this.mContext.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidthPx = this.dm.widthPixels;
		screenHeightPx = this.dm.heightPixels;
		// Prints height, width and density to standard output, for example "1920,1080,3.0".
		System.out.println(screenHeightPx + "," + screenWidthPx + "," + density);
	}

	/**
	 * 获取右边选中的item
	 * 
	 * @return itemRight
	 */
	public int getRightItem() {
		// In two-column mode this falls back to 0 after any left-row click, since that handler
		// resets mItemRight.
		return mItemRight;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popupwindow_list, null);
		mListView = (ListView) mView.findViewById(R.id.listView_popup_list);
		mPopupAdapter = new PopupAdapter();
		mListView.setAdapter(mPopupAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tag 2 always uses the single-column branch, even when type is 1.
				if (mType == 1 && mTag != 2) {
					// mDataRight must be refilled for the clicked left row before the right
					// adapter is notified, or the right list would still show the old sub-items.
					getRightData(position);
					// 点击的数据选中状态设置
					mPopupAdapter.setSelectItem(position);
					mPopupAdapter.notifyDataSetChanged();
					// 右边的选中状态
					if (position == mItemLeft) {
						mPopupRightAdapter.setSelectItem(mItemRight);
					} else
						mPopupRightAdapter.setSelectItem(0);
					mItemRight = 0;
					mPopupRightAdapter.notifyDataSetChanged();
					// The popup stays open here so the user can go on to pick a right-hand item.
					mOnLeftListItemListener.onLeftItemClick(position); // 左边的点击事件回调
				} else {
					// 点击的数据选中状态设置
					mPopupAdapter.setSelectItem(position);
					mPopupAdapter.notifyDataSetChanged();
					mOnLeftListItemListener.onLeftItemClick(position); // 左边的点击事件回调
					dismiss();
				}

			}
		});
		// 默认初始化左边的 选中数据和右边的数据 并设置背景色
		mPopupAdapter.setSelectItem(mItemLeft);
		// Fills mDataRight for the starting left row. The two-column block below fills it again
		// before creating the right adapter.
		getRightData(mItemLeft);
		mPopupAdapter.notifyDataSetChanged();

		// 处理右面的数据
		if (mType == 1 // 判断右侧是否有listView
				&& mTag != 2) {
			mListViewRight = (ListView) mView.findViewById(R.id.listView_popup_list_more);
			getRightData(mItemLeft); // 获取右侧数据
			mPopupRightAdapter = new PopupRightAdapter();
			mListViewRight.setAdapter(mPopupRightAdapter);
			mListViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The right adapter pads the list to at least 6 rows, so taps on blank filler
					// rows are ignored. Example: with 3 sub-items, taps on positions 3 to 5 do
					// nothing.
					if (mDataRight.length > position) {
						// 右侧数据列表项
						mItemRight = position;
						// 改变item背景色
						mPopupRightAdapter.setSelectItem(mItemRight);
						mPopupRightAdapter.notifyDataSetChanged();
						mOnRightListItemListener.onRightItemClick(mItemRight); // 右边的点击事件回调
						dismiss();
					}
				}
			});
			// 默认初始化右边的选中数据 并设置背景色
			mPopupRightAdapter.setSelectItem(mItemRight);
			mPopupRightAdapter.notifyDataSetChanged();
		} else {
			// 右面那个list不显示
			ListView listView = (ListView) mView.findViewById(R.id.listView_popup_list_more);
			// GONE takes the second list out of the layout entirely, leaving the space to the left
			// list.
			listView.setVisibility(View.GONE);
		}
	}

	// 给右面的listView添加数据源
	private boolean getRightData(int position) {
		// With tag 0 this reads the area sub-lists, with tag 1 the class sub-lists, and when type
		// is not 1 it sets an empty array. With type 1 and any other tag it leaves mDataRight
		// unchanged. Any exception, such as a position outside the list, is printed and the popup
		// is dismissed. It returns true on every path.
		try {
			if (mType == 1) { // 如果type等于1 ，右侧需要有数据
				if (mTag == 0) {
					// Example: if the area at this position has 4 sub-items, mDataRight becomes a
					// 4-element array of their names.
					mDataRight = new String[mArealist.get(position).mlist.size()];
					for (int i = 0; i < mArealist.get(position).mlist.size(); i++) {
						mDataRight[i] = mArealist.get(position).mlist.get(i).name;
					}
					return true;
				} else if (mTag == 1) {
					mDataRight = new String[mClasslist.get(position).mlist.size()];
					for (int i = 0; i < mClasslist.get(position).mlist.size(); i++) {
						mDataRight[i] = mClasslist.get(position).mlist.get(i).name;
					}
				}
			} else {
				mDataRight = new String[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
		return true;
	}

	private void initPopupWindow() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 250 is scaled by density into pixels, so a density of 2.0 gives a 500 px tall window.
		this.setHeight((int) (250 * density)); // 设置显示的view的高度
		this.setFocusable(true);
	}

	/**
	 * Public. Calling it again rebuilds mData from the current lists, inflates a new view and
	 * installs it as the content.
	 */
	public void OnNotify() {
		// 初始化数据
		if (mTag == 0) { // 判断是哪个request
			// 区域数据
			mData = new String[mArealist.size()];
			for (int i = 0; i < mArealist.size(); i++) {
				mData[i] = mArealist.get(i).areaname;
			}
		} else if (mTag == 1) {
			// 分类数据
			mData = new String[mClasslist.size()];
			for (int i = 0; i < mClasslist.size(); i++) {
				mData[i] = mClasslist.get(i).classname;
			}
		} else { // 其他情况使用固定的排序数据
			mData = new String[mOrder.length];
			// mData now refers to the mOrder array itself, which replaces the array allocated on
			// the line above.
			mData = mOrder;
		}

		// 初始化数据后 initView()
		initView();
		initPopupWindow();
	}

	/************ listView Listener 点击事件 **************************/

	// 接口回调
	/**
	 * 实现接口，监听点击的是 左边ListView的哪个item
	 */
	public interface OnLeftListItemListener {
		public void onLeftItemClick(int position);
	}

	/**
	 * 监听左边的点击事件
	 * 
	 * @param onLeftListItemListener
	 */
	public void setOnLeftListItemListener(OnLeftListItemListener onLeftListItemListener) {
		this.mOnLeftListItemListener = onLeftListItemListener;
	}

	/**
	 * 实现接口，监听点击的是 右边ListView的哪个item
	 */
	public interface OnRightListItemListener {
		public void onRightItemClick(int position);
	}

	/**
	 * 监听右边的点击事件
	 * 
	 * @param onRightListItemListener
	 */
	public void setOnRightListItemListener(OnRightListItemListener onRightListItemListener) {
		this.mOnRightListItemListener = onRightListItemListener;
	}

	/*************** ListView相      关   适    配    器 ***********************///
	/** Popup 列表适配器 */
	class PopupAdapter extends BaseAdapter {
		/**
		 * Stays 0 until setSelectItem is called, so row 0 is highlighted by default.
		 */
		private int selectItem;
		private TextView mTextView;

		@Override
		public int getCount() {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_popup_list, null);
			mTextView = (TextView) convertView.findViewById(R.id.textView_list_item_popup_list);
			mTextView.setText(mData[position].toString());
			// The selected left row is white and the other rows are light gray, 0xfff4f4f4.
			if (position == selectItem) {
				// 选中元素的背景色等
				mTextView.setBackgroundColor(Color.WHITE);
			} else {
				mTextView.setBackgroundColor(0xfff4f4f4);
			}
			return convertView;
		}

		public void setSelectItem(int position) {
			selectItem = position;
		}
	}

	/** Popup RightList列表适配器 */
	class PopupRightAdapter extends BaseAdapter {
		private int selectItem;
		private TextView mTextView;

		@Override
		public int getCount() {
			if (mDataRight != null) {
				// Pads to a minimum of 6 rows: 2 sub-items give 6 rows, 9 give 9, and a null array
				// gives 0.
				return mDataRight.length > 6 ? mDataRight.length : 6;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mDataRight != null ? mDataRight[position] : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_popup_list, null);
			mTextView = (TextView) convertView.findViewById(R.id.textView_list_item_popup_list);
			// Padding rows past the end of mDataRight are shown with no text.
			if (mDataRight != null && mDataRight.length != 0 && position < mDataRight.length) {
				mTextView.setText(mDataRight[position].toString());
			} else {
				mTextView.setText((String) null);
			}
			if (position == selectItem) {
				// 选中元素的背景色等
				mTextView.setBackgroundColor(0xffebebeb);
			} else {
				mTextView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}

		public void setSelectItem(int position) {
			selectItem = position;
		}
	}

}
