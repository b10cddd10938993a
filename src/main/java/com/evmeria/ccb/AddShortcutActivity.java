/*
 * Lets the user choose which home-screen shortcuts appear, keeping one boolean per entry of
 * Common.HOME_NAMES in mTags. initData loads the chosen indexes from home.txt, first writing a
 * default set if the file is missing, and turns them into flags. Each list tap toggles a flag and
 * rebuilds the rows. Leaving by the title bar or the back key writes the flags back as an
 * underscore-joined index string and returns result code 2 to the caller.
 */
package com.evmeria.ccb;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmeria.ccb.adapter.ShortcutListAdapter;
import com.evmeria.ccb.utils.Common;
import com.evmeria.ccb.utils.FileUtils;
import com.evmeria.ccb.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddShortcutActivity extends BaseActivity {

	/**
	 * Result code handed back through setResult when this screen closes.
	 */
	private final int INTENT_ADD_SHORTCUT = 2;
	private TitleBar mTitleBar;
	private ListView mListView;
	private ShortcutListAdapter mShortcutListAdapter;
	private boolean[] mTags = new boolean[Common.HOME_NAMES.length];
	private int[] mItems;// 已选按钮的序号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shortcut);
		
		initData();
		initView();
		initTitleBar();
	}

	private void saveData() {
		int count = 0;
		for (int i = 0; i < mTags.length; i++) {
			if (mTags[i]) {
				count++;
			}
		}
		
		mItems = new int[count];
		String str = null;
		// Collects the indexes of set flags in ascending order joined by underscores, the format
		// initData splits; e.g. flags set at 5, 7 and 8 give 5_7_8.
		for (int j = 0; j < mTags.length; j++) {
			if (mTags[j]) {
				if (str == null) {
					str = "" + j;
				}
				else{
					str = str + "_" + j;
				}
			}
		}
		FileUtils.writeFileData(this, "home.txt", str);
	}

	
	/**
	 * 初始化数据
	 */
	void initData() {
		File file = new File(this.getFilesDir() + "/home.txt");
		if (!file.exists()) {
			FileUtils.writeFileData(this, "home.txt", "5_8_17_7_18");
		}
		
		// Each underscore-separated part must be an integer index, since parseInt throws on
		// anything else.
		String[] str = FileUtils.readFileData(this, "home.txt").split("_");
		mItems = new int[str.length];
		for (int i = 0; i < str.length; i++) {
			mItems[i] = Integer.parseInt(str[i]);
		}
		
		for (int i = 0; i < mTags.length; i++) {
			for (int j = 0; j < mItems.length; j++) {
				// A matching saved index marks the entry as chosen; an entry with no match ends up
				// false.
				if (i == mItems[j]) {
					mTags[i] = true;
					break;
				}
				mTags[i] = false;
			}
		}
	}
	
	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_add_shortcut);
		mTitleBar.setTextTitle("添加按钮");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				saveData();
				setResult(INTENT_ADD_SHORTCUT);
				finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			
			@Override
			public void onClick() {
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.listView_shortcut);
		mShortcutListAdapter = new ShortcutListAdapter(this, getData());
		mListView.setAdapter(mShortcutListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mTags directly, so list rows must stay in the same order as
				// Common.HOME_NAMES.
				if (mTags[position]) {
					mTags[position] = false;
				}
				else{
				   mTags[position] = true;
				}
				mShortcutListAdapter.notifyDataSetChanged(getData());
			}
		});
	}
	

	/**
	 * 填充数据源
	 * @return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mTags.length - 1; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", Common.HOME_NAMES[i]);
			map.put("image", Common.HOME_IMAGES[i]);
			if (mTags[i]) {
				// The right-hand icon shows whether the entry is currently chosen.
				map.put("right", R.drawable.icon_shortcut_sel);
			}
			else{
				map.put("right", R.drawable.icon_shortcut_nor);
			}
			data.add(map);
		}
		return data;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and returns the same result as the title bar button; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveData();
			setResult(INTENT_ADD_SHORTCUT);
			finish();
		}
		return false;
	}
}
