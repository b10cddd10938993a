package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网点预约
 */
public class QueryBespeakActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ListView mListView;

	/**
	 * Must keep the same length and order as IMAGE_LIST_ITEM and as the cases in onItemClick,
	 * because getData reads both arrays with the same index.
	 */
	private final String[] TEXT_LIST_ITEM = { "取现预约", "外汇预约", "黄金预约", "业务预约" };
	private final int[] IMAGE_LIST_ITEM = { R.drawable.icon_qxyy, R.drawable.icon_whyy,
			R.drawable.icon_hjyy, R.drawable.icon_ywyy };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_bespeak);
		initTitleBar();
		initListView();
	}

	/**
	 * 预约列表：每项打开掌上银行中同名的预约
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_query_bespeak);
		ListAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.list_item_query_bespeak, new String[] { "text", "image" },
				new int[] { R.id.textView_list_item_query_bespeak, R.id.imageView_list_item_query_bespeak });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header rows, so the position equals the array index.
				switch (position) {
				case 0:
				case 1:
					// An empty msloginmobile means nobody is logged in, so the login screen opens
					// instead. The booking does not go on by itself after login; the user has to
					// tap the row again.
					if (CMGlobal.GetInstance().msloginmobile.equals("")) {
						startActivity(new Intent(QueryBespeakActivity.this, LoginActivity.class));
					} else {
						Intent intent = new Intent(QueryBespeakActivity.this, YuyueZhuangtaiActivity.class);
						// The type is the position plus one: 1 for cash (取现预约) and 2 for foreign
						// exchange (外汇预约).
						intent.putExtra("type", position + 1);
						intent.putExtra("from", 1);
						startActivity(intent);
					}
					break;
				case 2:
					startActivity(new Intent(QueryBespeakActivity.this, GlodDateActivity.class));
					break;
				case 3:
					startActivity(new Intent(QueryBespeakActivity.this, BusinessActivity.class));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds one map per row from the two arrays. An IMAGE_LIST_ITEM shorter than TEXT_LIST_ITEM
	 * would throw ArrayIndexOutOfBoundsException here.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < TEXT_LIST_ITEM.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", TEXT_LIST_ITEM[i]);
			map.put("image", IMAGE_LIST_ITEM[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * 标题栏相关
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_query_bespeak);
		mTitleBar.setTextTitle("网点预约");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
}
