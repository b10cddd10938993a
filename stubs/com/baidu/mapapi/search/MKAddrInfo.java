/* Stand-in for the Baidu map SDK's MKAddrInfo: a (reverse) geocoding result; type 1 is a reverse one. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public static final int MK_REVERSEGEOCODE = 1;
	public int type;
	public String strAddr = "";
	public GeoPoint geoPt;
}
