/* Stand-in for the Baidu map SDK's MapController: keeps the centre, zoom and click setting. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private GeoPoint mCenter;
	private float mZoom;
	private boolean mClick;

	public void enableClick(boolean on) {
		mClick = on;
	}

	public float setZoom(float zoom) {
		mZoom = zoom;
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public GeoPoint getCenter() {
		return mCenter;
	}
}
