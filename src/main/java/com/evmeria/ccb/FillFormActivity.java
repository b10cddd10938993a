/*
 * Lists seven form types, each with a label and an icon, and opens the matching form screen when a
 * row is tapped. getData pairs the two parallel arrays into one map per row. SimpleAdapter binds
 * those maps to the row layout's text and image views. The click handler maps the tapped position
 * to an activity with a switch, so list order and case order must agree.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *手机填单
 */
public class FillFormActivity extends BaseActivity{
	private TitleBar mTitleBar;//标题
	private ListView mListView;
	/**
	 * Index i of TEXT_LIST_ITEM, index i of IMAGE_LIST_ITEM and case i of the click switch all
	 * describe row i. For example, position 2 is the credit card label, icon_xyksq and
	 * LkCreditCardRequestActivity. Adding or reordering an entry means changing all three
	 * together.
	 */
	private final String[] TEXT_LIST_ITEM = new String[]{"个人开户与电子银行申请","个人同城转账/异地汇款","龙卡信用卡申请","个人特殊业务申请",
			"理财卡申请","个人挂失业务申请","公积金住房消费提取"};
	private final int[] IMAGE_LIST_ITEM = new int[]{R.drawable.icon_bksq,R.drawable.icon_zzhk,R.drawable.icon_xyksq,R.drawable.icon_grtsyw,
			R.drawable.icon_grlc,R.drawable.icon_gs,R.drawable.icon_gjj};
												
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_form);
		initTitleBar();
		initListView();
	}
	
	private void initListView()
	{
		mListView = (ListView)findViewById(R.id.listView_fill_form);
		// Key "text" is bound to R.id.textView and key "image" to R.id.imageView; SimpleAdapter
		// treats an Integer value for an ImageView as a drawable resource id.
		ListAdapter adapter = new SimpleAdapter(this, getData(), R.layout.list_item_fill_form,
				new String[] {"text", "image"}, new int[] { R.id.textView,R.id.imageView });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A position outside 0 to 6 matches no case, and nothing is started.
				switch (position) {
					case 0:
						startActivity(new Intent(FillFormActivity.this,PersonAccountRquestActivity.class));
						break;
					case 1:
						startActivity(new Intent(FillFormActivity.this,RemittanceRequestActivity.class));
						break;
					case 2:
						startActivity(new Intent(FillFormActivity.this,LkCreditCardRequestActivity.class));
						break;
					case 3:
						startActivity(new Intent(FillFormActivity.this,PersonSpecailRequestActivity.class));
						break;
					case 4:
						startActivity(new Intent(FillFormActivity.this,FinalCardRequestActivity.class));
						break;
					case 5:
						startActivity(new Intent(FillFormActivity.this,PersonGSBusinessRequestActivity.class));
						break;
					case 6:
						startActivity(new Intent(FillFormActivity.this, AccumulationFundRequestActivity.class));
						break;
				}
			}
		});
	}
	
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The loop runs over TEXT_LIST_ITEM's length, so IMAGE_LIST_ITEM must hold at least as
		// many entries.
		for (int i = 0; i < TEXT_LIST_ITEM.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", TEXT_LIST_ITEM[i]);
			// The drawable id is stored as a boxed Integer, which is the form the adapter needs to
			// load it as a resource.
			map.put("image", IMAGE_LIST_ITEM[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 标题栏相关
	 */
	private void initTitleBar()
	{
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_fill_form);
		mTitleBar.setTextTitle("手机填单");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			@Override
			public void onClick() {
			}
		});
	}

}
