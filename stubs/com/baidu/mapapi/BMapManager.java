/* Stand-in for the Baidu map SDK's BMapManager (a map renderer that can't be had here): it keeps the key
 * and tells the listener nothing is wrong. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context mContext;
	private String mKey;

	public BMapManager(Context context) {
		mContext = context;
	}

	/**
	 * The listener is never called here. The Baidu SDK reports its key check through
	 * onGetPermissionState.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		mKey = key;
		return true;
	}

	public Context getContext() {
		return mContext;
	}
}
