/* Stand-in for the Baidu map SDK's PopupOverlay: keeps the popup that is shown and hands a tap on it
 * to its listener. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final PopupClickListener mListener;
	private Bitmap mBitmap;
	private GeoPoint mPoint;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mListener = listener;
	}

	/**
	 * yOffset is ignored here. The Baidu SDK shifts the popup from the point by it.
	 */
	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		mBitmap = bitmap;
		mPoint = point;
	}

	public void hidePop() {
		mBitmap = null;
		mPoint = null;
	}

	public boolean isShowing() {
		return mBitmap != null;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	/** A tap on the shown popup (index 0: the popup's one part). */
	public void click() {
		if (isShowing() && mListener != null) {
			mListener.onClickedPopup(0);
		}
	}
}
