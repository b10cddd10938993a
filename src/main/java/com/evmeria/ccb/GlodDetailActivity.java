/*
 * Shows one metal product's details from the Bundle passed under GlobalDetailTag and lets the user
 * start or check a reservation. When NeedLogin returns false, the button queries reservation
 * records for tag "GJS" through CMApiBespeak. OnNotify then scans mlstBespeak for a record with
 * the same pctcode and status "1". A match opens BespeakStatusActivity for that record; otherwise
 * a booking screen is chosen by whether msUserNo is empty. The large image loads through
 * CMWebImageWithCache, and OnFinish redraws it when loading ends with 0.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeria.ccb.business.CMApiBespeak;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TApiBespeakItem;
import com.evmeria.ccb.widget.TitleBar;

/**
 * 黄金详情页面
 *
 */
public class GlodDetailActivity extends BaseActivity implements IMNotify.IMCommon,IMNotify.IMGetImageListener{
	private Button mButton;
	/**
	 * Extras key shared with GlodDateActivity, which writes the product Bundle under it; onCreate,
	 * OnFinish and OnNotify read it back.
	 */
	public static final String GlobalDetailTag="com.evmeria.ccb.GlobalDetailActivity";
	CMApiBespeak mApiBespeak = new CMApiBespeak(this);
	CMWebImageWithCache mWebImageWithCache;
	private TitleBar mTitleBar = null;
	private Bundle mBundle=new Bundle();
	AdapterView.OnItemClickListener onitemclick =new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id){

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gloddetail);
		initTitleBar();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		mWebImageWithCache = new CMWebImageWithCache(this);
		// The cache is sized to half the screen width and a third of its height; for example, a
		// 1080 by 1920 screen gives 540 by 640.
		mWebImageWithCache.setDm(dm.widthPixels/2, dm.heightPixels/3);
		ImageView picpath2 = (ImageView) findViewById(R.id.picpath2);
		TextView pctname = (TextView) findViewById(R.id.pctname);
		TextView purity = (TextView) findViewById(R.id.purity);
		TextView weight = (TextView) findViewById(R.id.weight);
		TextView label= (TextView) findViewById(R.id.label);
		TextView intro = (TextView) findViewById(R.id.intro);
		
		// Replaces the empty initial Bundle; every read below expects the keys GlodDateActivity
		// put into it.
		mBundle=getIntent().getBundleExtra(GlobalDetailTag);
		picpath2.setImageBitmap(mWebImageWithCache.getBitmap(mBundle.getString("picpath2")));
		
		pctname.setText(mBundle.getString("pctname"));
		purity.setText(mBundle.getString("purity"));
		weight.setText(mBundle.getString("weight"));
		// Label and custom label are shown on one line, separated by three spaces.
		label.setText(mBundle.getString("label") + "   " + mBundle.getString("customlabel"));
		intro.setText(mBundle.getString("intro"));
		
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NeedLogin())
				{
					// The query is sent only when NeedLogin returns false, and the progress bar
					// only when the request was started.
					boolean b = mApiBespeak.GetBespeakRecord("GJS", CMGlobal.GetInstance().msUserNo, CMGlobal.GetInstance().msmobile);
					if(b)
					{
						initProgressBar(mTitleBar,mTitleBar.getBackButton(),mTitleBar.getOptionButton(), "正在加载...");
					}
				}
				
			}
		});
	}
	
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_gloddetail);
		mTitleBar.setTextTitle("产品详情");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
	
	

	@Override
	public void OnFinish(int nResult) {
		if(nResult==0)
		{
			// Reads the Bundle from the intent again and reloads picpath2 from the cache, then
			// invalidates the view so it redraws.
			Bundle bundle=getIntent().getBundleExtra(GlobalDetailTag);
			ImageView picpath2 = (ImageView) findViewById(R.id.picpath2);
			picpath2.setImageBitmap(mWebImageWithCache.getBitmap(bundle.getString("picpath2")));
			picpath2.invalidate();
			
		}
	}

	@Override
	public void OnNotify(int nResult) {
		boolean bbespeak=true;
		Intent it = new Intent();
		Bundle bundle=getIntent().getBundleExtra(GlobalDetailTag);
		String spctcode=bundle.getString("pctcode");
		// Example: records [{pctcode "A01", status "0"}, {pctcode "a01", status "1"}] with
		// spctcode "A01" stop at the second record, because the comparison ignores case. With no
		// match, item ends on the last record but is never used, because bbespeak stays true.
		if(mApiBespeak.mlstBespeak.size()>0)
		{
			TApiBespeakItem item=null;
			for(int i=0;i<mApiBespeak.mlstBespeak.size();i++)
			{
				item=mApiBespeak.mlstBespeak.get(i);
				if(item.pctcode.equalsIgnoreCase(spctcode) && item.status.equalsIgnoreCase("1"))
				{
					bbespeak=false;
					break;
				}
			}
			
			if(!bbespeak)
			{

				it.putExtra("id", item.id);
				it.putExtra("pctname", item.pctname);
				// Status is passed as the int 1, although the record holds it as the string "1".
				it.putExtra("status", 1);
				it.putExtra("ordertime", item.ordertime);
				it.putExtra("tag", "GJS");
				it.setClass(GlodDetailActivity.this, BespeakStatusActivity.class);
				
			}
			
		}
		if(bbespeak)
		{
			it.putExtra("tag", "GJS");
			it.putExtra("pctname", bundle.getString("pctname"));
			it.putExtra("pcttype", bundle.getString("pcttype"));
			it.putExtra("pctcode", spctcode);
			// An empty user number opens CashDateListActivity; any other opens ApiBespeakActivity,
			// each with the tag, product name, type and code.
			if(CMGlobal.GetInstance().msUserNo.length()<=0)
			{
				it.setClass(GlodDetailActivity.this, CashDateListActivity.class);
			}
			else
			{
				it.setClass(GlodDetailActivity.this, ApiBespeakActivity.class);
			}
			
		}
		// A failed record query shows its error and opens neither screen.
		if(nResult==0)
			startActivity(it);
		else
			HitError(nResult);
		// The progress bar is dismissed after either outcome, with no delayed second check.
		if (isShowing())
			dismissProgressbar();
	}

	@Override
	public void OnNotify(int nResult, int no) {
		// Delegates to OnNotify(int) and ignores the second argument.
		OnNotify(nResult);
		
	}
}
