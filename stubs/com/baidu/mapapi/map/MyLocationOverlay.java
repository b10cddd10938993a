/* Stand-in for the Baidu map SDK's MyLocationOverlay: keeps the location it shows. */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData mData;
	private boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getMyLocation() {
		return mData;
	}

	public boolean enableCompass() {
		mCompass = true;
		return true;
	}
}
