/*
 * Runs in the background and polls for ads and news on a timer, raising a system notification when
 * news items arrive. On a five-minute timer, the timer thread posts an ads request to the main
 * thread. CMNews reports back through OnNotify, where mbAds tells an ads reply from a news reply.
 * After a successful ads reply, news is requested only while CMGlobal says news has not been
 * checked. A news reply with items turns its first item into a notification.
 */
package com.evmeria.ccb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMNews;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TNewsItem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台获取消息Service类. 
 * 
 * <p>在后台一直获取消息, 如有新消息则弹出提示.
 * 
 */
public class BackService extends Service implements IMNotify.IMCommon {
	
	private Timer mTimer = new Timer();
	private Handler mHandler = new Handler(); 
	/**
	 * Set before each timer ads request and cleared after every reply, so OnNotify can tell an ads
	 * reply from a later news reply.
	 */
	private boolean mbAds = true;// 是否为ads
	private CMNews mNews = CMNews.GetInstance(this);
	
	// 定时获取广告的任务
	private TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			// The timer runs on its own thread, so the request is posted to the handler created
			// with the service and runs on the main thread.
			mHandler.post(new Runnable() {
					
				@Override
				public void run() {
					mbAds = true;
					mNews.GetAds();
				}
			});
		}
	};
	
	//----------------------------------------------------------------------
	@Override
	public void onCreate() {// 创建服务
		super.onCreate();
		// First run after 5000 ms, then every 5*60*1000 = 300000 ms, i.e. five minutes.
		mTimer.schedule(mTask, 5000, 5*60*1000); 
	}
	
	//----------------------------------------------------------------------
	@Override
	public void onDestroy() {// 销毁服务
		if (mTask != null) {
			mTask.cancel();
		}
        mTask = null;
		mTimer.cancel();
		super.onDestroy();
	}
	
	//----------------------------------------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	//----------------------------------------------------------------------
	@Override
	public void OnNotify(int nResult) {
        if (nResult == 0) {
        	if (mbAds){
        		mNews.GetAdsList();
                if (!CMGlobal.GetInstance().mbCheckNews)
                	mNews.GetNews();
        	}
        	else{
        		mNews.GetNewList();
        		if(mNews.mnewlstItem.size()>0){
        			// Marking news as checked and saving that stops later ads replies from
        			// requesting news again.
        			CMGlobal.GetInstance().mbCheckNews = true;
        			CMGlobal.GetInstance().SaveNewsRequest();
        			TNewsItem item = mNews.mnewlstItem.get(0);
        			setNotification(item.title, item.detail);
        		}
        	}
        }
        mbAds = false;
	}
	
	//----------------------------------------------------------------------
	@Override
	public void OnNotify(int nResult, int no) {
	}
	
	//----------------------------------------------------------------------
	public void setNotification(String sTitle, String sDetails){
    	Intent intent = new Intent(BackService.this, NewsListActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(BackService.this,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = new Notification(R.drawable.ic_launcher, sTitle, System.currentTimeMillis());
        // Auto-cancel removes the notification when it is tapped. Using app_name as the id makes
        // each new notification replace the previous one.
        noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        noti.setLatestEventInfo(BackService.this, sTitle, sDetails, contentIntent);
        NotificationManager notifManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notifManager.notify(R.string.app_name, noti);
	}

}
