/*
 * Requests ads or news through the shared CMBase request path. GetAds and GetNews set mbAdsRequest
 * and send the last saved request time with an info value. DoItem turns each reply element into a
 * TNewsItem added with AddItem. GetNewList and GetAdsList then rebuild their lists from mlstItem.
 */
package com.evmeria.ccb.business;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMNews extends CMBase<TNewsItem>{
	static private CMNews mNews = null;
	public ArrayList<TNewsItem> mnewlstItem = new ArrayList<TNewsItem>();
	public ArrayList<TNewsItem> madslstItem = new ArrayList<TNewsItem>();
	public CMNews(IMNotify.IMCommon pNotify) {
		super(pNotify);
	}
	/**
	 * The listener only matters on the first call; later callers get the instance bound to that
	 * first listener.
	 */
	static public CMNews GetInstance(IMNotify.IMCommon notify) {
		if (mNews == null) {
			mNews = new CMNews(notify);
		}
		return mNews;
	}
	
	public boolean GetAds() {
		mbAdsRequest = true;
		String data = "\"requesttime\":\"" + CMGlobal.GetInstance().msAdsRequestTime + "\",";
		data += "\"info\":\"0\"";
		return Request(TCmd.SERVICE_GETNEWS, data);
	}
	
	public boolean GetNews() {
		mbAdsRequest = false;
		String data = "\"requesttime\":\"" + CMGlobal.GetInstance().msNewsRequestTime + "\",";
		data += "\"info\":\"1\"";
		return Request(TCmd.SERVICE_GETNEWS, data);
	}

	/**
	 * An element missing any of the seven keys is skipped while the rest are still added, so this
	 * always returns true.
	 */
	@Override
	public boolean DoItem(JSONArray mArray) {
		int ncount = mArray.length();
		for (int i = 0; i < ncount; i++) {
			try {
				JSONObject mObject = (JSONObject)mArray.get(i);
				TNewsItem tNewsItem = new TNewsItem();
				tNewsItem.type = mObject.getString("type");
				tNewsItem.thumb = mObject.getString("thumb");
				tNewsItem.adimage = mObject.getString("adimage");
				tNewsItem.title = mObject.getString("title");
				tNewsItem.detail = mObject.getString("detail");
				tNewsItem.snew = mObject.getString("new");
				tNewsItem.url = mObject.getString("url");
				AddItem(tNewsItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public void GetNewList() {
		mnewlstItem.clear();
		int ncount = mlstItem.size();
		for (int i = 0; i < ncount; i++) {
			TNewsItem tNewsItem = mlstItem.get(i);
			// Keeps only items whose "new" value equals "1", ignoring case.
			if (tNewsItem.snew.equalsIgnoreCase("1")) {
				mnewlstItem.add(tNewsItem);
			}
		}
	}
	
	/**
	 * Copies every item with no filter.
	 */
	public void GetAdsList() {
		madslstItem.clear();
		int ncount = mlstItem.size();
		for (int i = 0; i < ncount; i++) {
			TNewsItem tNewsItem = mlstItem.get(i);
			madslstItem.add(tNewsItem);
		}
	}
}
