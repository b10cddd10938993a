/* Stand-in for the Baidu location SDK's LocationClientOption. */
package com.baidu.location;

public class LocationClientOption {
	private boolean mOpenGps;
	private String mCoorType = "bd09ll";
	private int mScanSpan;

	public void setOpenGps(boolean open) {
		mOpenGps = open;
	}

	/**
	 * Nothing reads this here. The Baidu SDK reports fixes in the coordinate system set by this
	 * call.
	 */
	public void setCoorType(String type) {
		mCoorType = type;
	}

	public void setScanSpan(int ms) {
		mScanSpan = ms;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
