package com.evmeria.ccb;

import android.app.Application;
import android.content.Intent;

import com.evmeria.ccb.business.CMGlobal;

/**
 * 应用程序类: 初始化全局数据并启动后台消息服务.
 */
public class CCBApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CMGlobal.GetInstance().SetApplication(this);
		startService(new Intent(this, BackService.class));
	}
}
