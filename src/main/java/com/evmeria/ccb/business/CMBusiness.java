/*
 * Merchant discount listing built on CMBase: GetBusiness and SearchBusiness build a JSON fragment
 * that includes the stored coordinates and hand it to Request, and DoItem turns each row of the
 * returned array into a TBusinessItem added through AddItem. mLatitude and mLongitude are sent
 * with each request and are also used in DoItem to fill a missing distance, so changing them
 * between request and reply changes the computed distances.
 */
package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.utils.GoogleMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMBusiness extends CMBase<TBusinessItem> {
	
	/**
	 * Default position, used until a caller assigns its own; both fields are public so callers can
	 * overwrite them before requesting.
	 */
	public double mLatitude = 22.568787;	//纬度
	public double mLongitude = 114.051646;	//经度
	public CMBusiness(IMCommon pNotify) {
		super(pNotify);
		
		SetPageSize(10);
	}
	
	public boolean GetBusiness(int ntype, String sareaid, String scircleid, String sclassid, int nsort) {
		System.out.println(""+mLongitude+","+mLatitude);
		// Prints the same fragment that is sent below.
		System.out.println("\"type\":\""+ntype +"\",\"areaid\":"+ quote(sareaid) + ",\"circleid\":"+ quote(scircleid) 
								+",\"classid\":"+ quote(sclassid) + ",\"sort\":\""+ nsort + "\",\"long\":\""+ mLongitude
								+"\",\"lat\":\""+ mLatitude +"\"");
		// Numbers are written inside quotes: ntype 1, nsort 0 and the default position give
		// "type":"1", "sort":"0", "long":"114.051646" and "lat":"22.568787".
		return Request(TCmd.SERVICE_GETDISCOUNT,"\"type\":\""+ntype +"\",\"areaid\":"+ quote(sareaid) + ",\"circleid\":"+ quote(scircleid) 
							+",\"classid\":"+ quote(sclassid) + ",\"sort\":\""+ nsort + "\",\"long\":\""+ mLongitude
							+"\",\"lat\":\""+ mLatitude +"\"");
	}
	
	//精化搜索
	public boolean SearchBusiness(int ntype, String search) {
		return Request(TCmd.SERVICE_SEARCHDISCOUNT,"\"type\":\""+ntype +"\",\"key\":"+  quote(search) + ",\"long\":\""+ mLongitude
				+"\",\"lat\":\""+ mLatitude +"\"");
	}
	
	private static String quote(String s) {
		return JSONObject.quote(String.valueOf(s));
	}
		
	@Override
	public boolean DoItem(JSONArray mArray) {
		// A row with a missing key or a non-object element throws JSONException, which is printed
		// and skips only that row; the method returns true however many rows fail.
		for (int i = 0; i < mArray.length(); i++){
			try {
				JSONObject	mObject	= (JSONObject) mArray.get(i);
				TBusinessItem	businessitem	= new TBusinessItem();
				businessitem.id = mObject.getString("id");
				businessitem.name = mObject.getString("name");
				businessitem.branchname = mObject.getString("branchname");
				businessitem.introduce = mObject.getString("introduce");
				businessitem.contact = mObject.getString("contact");
				businessitem.address = mObject.getString("address");
				// Server keys differ from field names here ("ranges", and "enddate" further down).
				businessitem.range = mObject.getString("ranges");
				businessitem.rangediscount = mObject.getString("rangediscount");
				businessitem.rangestart = mObject.getString("rangestart");
				businessitem.rangeend = mObject.getString("rangeend");
				businessitem.discount = mObject.getString("discount");
				businessitem.ratediscount = mObject.getString("ratediscount");
				businessitem.end = mObject.getString("enddate");
				businessitem.image = mObject.getString("image");
				businessitem.thumb = mObject.getString("thumb");
				businessitem.remark = mObject.getString("remark");
				businessitem.zone = mObject.getString("zone");
				businessitem.score = mObject.getString("score");
				businessitem.price = mObject.getString("price");
				businessitem.commentcount = mObject.getString("commentcount");
				businessitem.longitude = Float.parseFloat(mObject.getString("longitude"));
				businessitem.latitude = Float.parseFloat(mObject.getString("latitude"));
				// optInt yields 0 when "distance" is absent, not a number or really zero, and each
				// of these cases computes the distance from the stored position to the item; the
				// double result is truncated to int.
				if (mObject.optInt("distance") == 0){
					businessitem.distance = (int)GoogleMap.GetDistance(mLatitude,mLongitude,businessitem.latitude,businessitem.longitude);
					System.out.println("item.distance=="+businessitem.distance);
				} else {
					businessitem.distance = mObject.getInt("distance");
				}
				businessitem.apply = mObject.getString("apply");
				AddItem(businessitem);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
