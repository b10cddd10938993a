/* Stand-in for the Baidu map SDK's MKSearch: reverseGeocode hands on to the platform's
 * android.location.Geocoder on a worker thread and reports on the main thread through
 * onGetAddrResult (type 1; strAddr empty and error 1 when the platform finds no address). */
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKSearch {
	private Context mContext;
	private MKSearchListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mContext = manager.getContext();
		mListener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint pt) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final MKAddrInfo info = new MKAddrInfo();
				info.type = MKAddrInfo.MK_REVERSEGEOCODE;
				info.geoPt = pt;
				try {
					List<Address> found = new Geocoder(mContext).getFromLocation(
							pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6, 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							sb.append(a.getAddressLine(i));
						}
						info.strAddr = sb.toString();
					}
				} catch (Exception e) {
					info.strAddr = "";
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetAddrResult(info, info.strAddr.length() == 0 ? 1 : 0);
						}
					}
				});
			}
		}).start();
		return 0;
	}

	public void destory() {
		mListener = null;
	}
}
