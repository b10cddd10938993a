package com.evmeria.ccb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeria.ccb.R;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more. The header is
 * list position 0, so adapter item i is at position i+1.
 */
public class PullListView extends ListView {

	public interface ListViewListener {

		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Phases shared by the header and footer: NORMAL below the trigger distance, READY beyond it,
	 * and LOADING while the listener works.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private ListViewListener mListViewListener;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderProgress;
	private View mFooterContent;
	private ImageView mFooterArrow;
	private TextView mFooterHint;
	private View mFooterProgress;
	/**
	 * Trigger distances in pixels, taken from resources; a drag must go past them to arm a refresh
	 * or a load.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent then starts from the current raw y.
	 */
	private float mLastY = -1;
	private int mPullUp = 0;// 上拉的距离

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.pull_listview_header, null);
		mHeaderContent = header.findViewById(R.id.header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.header_arrow);
		mHeaderHint = (TextView) header.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) header.findViewById(R.id.header_hint_time);
		mHeaderProgress = header.findViewById(R.id.header_progressbar);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// The header content starts at zero height, so it stays hidden until pulled. The header is
		// added as not selectable, so it never counts as a list item.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.pull_listview_footer, null);
		// The footer's first child is what gets shown, hidden and clicked, while the footer view
		// itself stays in the list.
		mFooterContent = ((ViewGroup) footer).getChildAt(0);
		mFooterArrow = (ImageView) footer.findViewById(R.id.footer_arrow);
		mFooterHint = (TextView) footer.findViewById(R.id.footer_hint_text);
		mFooterProgress = footer.findViewById(R.id.footer_progressbar);
		mFooterHeight = getResources().getDimensionPixelSize(R.dimen.footer_height);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden; callers enable it once there is more to load.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling collapses a header that may be partly pulled. A refresh already running keeps
		// its flag until stopRefresh.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			setFooterState(STATE_NORMAL);
		}
	}

	public void setListViewListener(ListViewListener listener) {
		mListViewListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * Does nothing unless a refresh is running, so extra calls change nothing.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so pushing the header back up never gives the layout
		// a negative size.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHeaderArrow.setImageResource(state == STATE_READY ? R.drawable.arrow_up : R.drawable.arrow_down);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.header_hint_refresh_normal
				: state == STATE_READY ? R.string.header_hint_refresh_ready
						: R.string.header_hint_refresh_loading);
	}

	private void setFooterState(int state) {
		mFooterArrow.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		// The footer arrow points up while the user is pulling, and down once releasing would
		// start a load.
		mFooterArrow.setImageResource(state == STATE_READY ? R.drawable.arrow_down : R.drawable.arrow_up);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.footer_hint_load_ready
				: R.string.footer_hint_load_normal);
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// The guard stops a tap and a release from starting two loads. The listener is called only
		// when one is set, but the footer shows loading either way.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no ACTION_DOWN was seen for this gesture, tracking starts from the current y, so
		// the first delta is 0 rather than a jump measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive when the finger moves down: moving from 400 to 430 gives 30.
			int deltaY = (int) (ev.getRawY() - mLastY);
			mLastY = ev.getRawY();
			// The header grows only while the top row shows and either it is already open or the
			// finger moves down. Pushing up therefore shrinks an open header before the list
			// scrolls.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + deltaY);
				// With header_height 60, a header dragged to 75 shows READY, and one at 50 shows
				// NORMAL.
				setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the header pinned at the top while its height changes.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || deltaY < 0)) {
				// mPullUp counts upward travel: an upward move of 20 gives deltaY -20 and adds 20.
				// Moving back down subtracts, and the count never goes below 0.
				mPullUp = Math.max(mPullUp - deltaY, 0);
				setFooterState(mPullUp > mFooterHeight ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Released past the trigger, the header springs back to its full height and the
			// refresh starts; released short of it, the header collapses.
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// mPullUp only grows while loading more is enabled and idle, and startLoadMore checks
			// both again.
			if (mPullUp > mFooterHeight) {
				startLoadMore();
			}
			// Reset so that the next gesture counts from zero.
			mPullUp = 0;
			break;
		}
		// Every event is still passed on, so the list scrolls and handles clicks during a pull.
		return super.onTouchEvent(ev);
	}
}
