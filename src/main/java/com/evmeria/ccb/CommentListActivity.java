/*
 * Shows every comment for the entry id from the launching Intent in a pull-to-refresh list.
 * CMComment fetches the comments on create, on each pull refresh and on every onRestart. Results
 * arrive in OnNotify, which takes the new list from CMComment, gives it to the adapter, hides the
 * progress bar and stops the pull animations. The title bar option opens LoginActivity when
 * CMGlobal holds no login mobile, and CommentActivity with the same id otherwise. PullListAdapter
 * draws each TCommentItem with a masked mobile number, the text, the average price, the time and
 * the score.
 */
package com.evmeria.ccb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMComment;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TCommentItem;
import com.evmeria.ccb.widget.PullListView;
import com.evmeria.ccb.widget.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentListActivity extends BaseActivity implements
		PullListView.ListViewListener, IMNotify.IMCommon {

	private PullListView mListView;
	private PullListAdapter mListAdapter;
	private TitleBar mTitleBar;
	/**
	 * Entry id from the Intent; it is reused for every fetch and passed on to CommentActivity.
	 */
	private String binfoid;

	private CMComment mCMComment = new CMComment(this);
	/**
	 * Empty until the first successful OnNotify, which replaces it with the list from
	 * CMComment.getList().
	 */
	private ArrayList<TCommentItem> mListComment = new ArrayList<TCommentItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment_list);

		binfoid = this.getIntent().getStringExtra("id");

		initTitleBar();
		
		// The progress bar appears only if GetComment reports that a request started; OnNotify
		// dismisses it.
		boolean bflag = mCMComment.GetComment(binfoid);
		if (bflag) {
			initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
		}
		initView();

	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_comment_list);
		mTitleBar.setTextTitle("全部评论");
		mTitleBar.setOptionSrc(R.drawable.selection_comment);
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

			@Override
			public void onClick() {
				CommentListActivity.this.finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {

			@Override
			public void onClick() {
				// An empty msloginmobile is treated as not logged in, so adding a comment goes
				// through the login screen first.
				if (CMGlobal.GetInstance().msloginmobile.equals("")) {
					Intent intent = new Intent(CommentListActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CommentListActivity.this,
							CommentActivity.class);
					intent.putExtra("id", binfoid);
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		mListView = (PullListView) findViewById(R.id.pullListView_comment_list);
		mListView.setPullRefreshEnable(true);
		// Loading more is off from the start, so new data comes only from pull-to-refresh,
		// onCreate and onRestart.
		mListView.setPullLoadEnable(false);
		mListView.setListViewListener(this);
		mListView.setRefreshTime(getTime());

		mListAdapter = new PullListAdapter(this,mListComment);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh fetches the whole list again; OnNotify stops the refresh animation when the
		// result arrives.
		mCMComment.GetComment(binfoid);
	}

	@Override
	public void onLoadMore() {
		mCMComment.RequestMore();
	}

	/**
	 * Ends both pull animations and stamps the header with the current time; it runs at the end of
	 * every OnNotify, whatever the result.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the current time as month, day, hour and minute for the refresh header.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void OnNotify(int nResult) {
		mListView.setPullLoadEnable(false);
		// Result 0 carries data, -1 means no data for this entry, and other codes go to HitError.
		if (nResult == 0) {
			// The field now points at the list held by CMComment, so the adapter must get the new
			// reference through notifyDataSetChanged(list), not through the plain notify.
			mListComment = mCMComment.getList();
			if (mCMComment.IsEnd())
				mListView.setPullLoadEnable(false);
			if (mListAdapter != null)
				mListAdapter.notifyDataSetChanged(mListComment);
			// A successful fetch with zero items still shows the "no comments" toast.
			if(mListComment.size() <= 0){
				Toast.makeText(this, "暂无评论", Toast.LENGTH_SHORT).show();
			}
		} else if(nResult == -1){
			Toast.makeText(this, "暂无相关数据", Toast.LENGTH_SHORT).show();
		} else
			HitError(nResult);
		if (isShowing()) {
			dismissProgressbar();
		}
		
		// Checks once more after one second and hides the bar if it is still showing.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isShowing())
                	dismissProgressbar();
            }
        }, 1000);
		
		
		onLoad();
	}

	@Override
	public void OnNotify(int nResult, int no) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity comes back from being stopped, e.g. after CommentActivity
		// finishes, so a new comment appears without a manual pull.
		mCMComment.GetComment(binfoid);
	}

	/**
	 * Reads from its own mData reference, which notifyDataSetChanged(list) swaps for the list from
	 * each new fetch.
	 */
	class PullListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TCommentItem> mData;

		public PullListAdapter(Context context, ArrayList<TCommentItem> mListComment) {
			mInflater = LayoutInflater.from(context);
			mData = mListComment;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mData != null ? mData.size() : 0;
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
			// A row is inflated only when no recycled view is offered; otherwise the recycled
			// row's views are filled again.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.list_item_comment_list, null);
			}
			TextView username = (TextView)convertView.findViewById(R.id.textView_comment_list_username);
			TextView content = (TextView)convertView.findViewById(R.id.textView_comment_list_content);
			TextView price = (TextView)convertView.findViewById(R.id.textView_comment_list_price);
			TextView date = (TextView)convertView.findViewById(R.id.textView_comment_list_date);
			RatingBar ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar_comment_list);
			String smobile = mData.get(position).mobile;
			// mask the middle digits of the mobile number
			String sHead = "",sTail = "";
			try {
				// For an 11-character value the head is characters 0–2 and the tail is characters
				// 7–10, so four middle characters become "****". A value shorter than 7 characters
				// throws at the second substring and keeps only the head, e.g. a 5-character value
				// shows its first three characters followed by "****". A null value leaves both
				// parts empty.
				sHead = smobile.substring(0, 3);
				sTail = smobile.substring(7);
			} catch (Exception e) {
				e.printStackTrace();
			}
			username.setText(sHead + "****" +sTail);
			String scontent = mData.get(position).content;
			// Server line breaks "<br/>" are shown as line breaks in the TextView.
			scontent = scontent.replace("<br/>", "\n");
			content.setText(scontent);
			price.setText("人均￥" + mData.get(position).average);
			date.setText(mData.get(position).time);
			
			// The score text is parsed as a float, e.g. "3.5" sets the rating to 3.5.
			ratingBar.setRating(Float.parseFloat(mData.get(position).score));
			
			
			return convertView;
		}

		/**
		 * Swaps in the new list before notifying, because OnNotify passes a different list object
		 * than the one given to the constructor.
		 */
		public void notifyDataSetChanged(ArrayList<TCommentItem> mData) {
			this.mData = mData;
			super.notifyDataSetChanged();
		}

	}

}
