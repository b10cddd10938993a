package com.evmeria.ccb.business;

import com.evmeria.ccb.business.IMNotify.IMCommon;
import com.evmeria.ccb.utils.GoogleMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of TBusinessItem, 10 per page. The position below is sent with each query and used
 * for fallback distances.
 */
public class CMBusiness extends CMBase<TBusinessItem> {
	
	/**
	 * Default position until a caller sets it.
	 */
	public double mLatitude = 22.568787;	//纬度
	public double mLongitude = 114.051646;	//经度
	public CMBusiness(IMCommon pNotify) {
		super(pNotify);
		
		SetPageSize(10);
	}
	
	public boolean GetBusiness(int ntype, String sareaid, String scircleid, String sclassid, int nsort) {
		System.out.println(""+mLongitude+","+mLatitude);
		System.out.println("\"type\":\""+ntype +"\",\"areaid\":"+ quote(sareaid) + ",\"circleid\":"+ quote(scircleid) 
								+",\"classid\":"+ quote(sclassid) + ",\"sort\":\""+ nsort + "\",\"long\":\""+ mLongitude
								+"\",\"lat\":\""+ mLatitude +"\"");
		// Unlike the session-based classes, this payload has no leading comma. Numbers and
		// coordinates go as quoted strings, e.g. "sort":"2".
		return Request(TCmd.SERVICE_GETDISCOUNT,"\"type\":\""+ntype +"\",\"areaid\":"+ quote(sareaid) + ",\"circleid\":"+ quote(scircleid) 
							+",\"classid\":"+ quote(sclassid) + ",\"sort\":\""+ nsort + "\",\"long\":\""+ mLongitude
							+"\",\"lat\":\""+ mLatitude +"\"");
	}
	
	//精化搜索
	public boolean SearchBusiness(int ntype, String search) {
		return Request(TCmd.SERVICE_SEARCHDISCOUNT,"\"type\":\""+ntype +"\",\"key\":"+  quote(search) + ",\"long\":\""+ mLongitude
				+"\",\"lat\":\""+ mLatitude +"\"");
	}
	
	/**
	 * Null becomes the quoted text "null".
	 */
	private static String quote(String s) {
		return JSONObject.quote(String.valueOf(s));
	}
		
	@Override
	public boolean DoItem(JSONArray mArray) {
		for (int i = 0; i < mArray.length(); i++){
			try {
				JSONObject	mObject	= (JSONObject) mArray.get(i);
				TBusinessItem	lableitem	= new TBusinessItem();
				lableitem.id = mObject.getString("id");
				lableitem.name = mObject.getString("name");
				lableitem.branchname = mObject.getString("branchname");
				lableitem.introduce = mObject.getString("introduce");
				lableitem.contact = mObject.getString("contact");
				lableitem.address = mObject.getString("address");
				lableitem.range = mObject.getString("ranges");
				lableitem.rangediscount = mObject.getString("rangediscount");
				lableitem.rangestart = mObject.getString("rangestart");
				lableitem.rangeend = mObject.getString("rangeend");
				lableitem.discount = mObject.getString("discount");
				lableitem.ratediscount = mObject.getString("ratediscount");
				lableitem.end = mObject.getString("enddate");
				lableitem.image = mObject.getString("image");
				lableitem.thumb = mObject.getString("thumb");
				lableitem.remark = mObject.getString("remark");
				lableitem.zone = mObject.getString("zone");
				lableitem.score = mObject.getString("score");
				lableitem.price = mObject.getString("price");
				lableitem.commentcount = mObject.getString("commentcount");
				lableitem.longitude = Float.parseFloat(mObject.getString("longitude"));
				lableitem.latitude = Float.parseFloat(mObject.getString("latitude"));
				// A missing or zero distance is computed from mLatitude/mLongitude to the item's
				// position and truncated to int.
				if (mObject.optInt("distance") == 0){
					lableitem.distance = (int)GoogleMap.GetDistance(mLatitude,mLongitude,lableitem.latitude,lableitem.longitude);
					System.out.println("item.distance=="+lableitem.distance);
				} else {
					lableitem.distance = mObject.getInt("distance");
				}
				lableitem.apply = mObject.getString("apply");
				AddItem(lableitem);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
