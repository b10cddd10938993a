package com.evmeria.ccb;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.evmeria.ccb.business.CMGlobal;

/**
 * 应用程序类: 初始化全局数据、地图管理器, 并启动后台消息服务.
 */
public class CCBApplication extends Application {
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Done first, so that any screen or service started later finds the application already
		// set in CMGlobal.
		CMGlobal.GetInstance().SetApplication(this);
		mBMapManager = new BMapManager(this);
		mBMapManager.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
		startService(new Intent(this, BackService.class));
	}

	/**
	 * 地图管理器的网络与授权回调.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
}
