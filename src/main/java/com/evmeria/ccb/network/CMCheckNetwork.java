package com.evmeria.ccb.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查类.
 *
 * <p>CMNetWork asks it before each request; without a network the request ends with error 711.
 */
public class CMCheckNetwork {
	static private CMCheckNetwork mCheckNetwork = null;
	private Application mApp = null;

	static public CMCheckNetwork GetInstance() {
		if (mCheckNetwork == null) {
			mCheckNetwork = new CMCheckNetwork();
		}
		return mCheckNetwork;
	}

	public void SetApplication(Application app) {
		mApp = app;
	}

	public boolean isNetworkAvailable() {
		// Without an Application there is no way to reach the connectivity service, so the check
		// reports no network.
		if (mApp == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info. A network that exists but is still connecting also
		// counts as unavailable.
		return info != null && info.isConnected();
	}
}
