package com.evmeria.ccb.utils;

/**
 * 两个经纬度之间的距离.
 */
public class GoogleMap {
	private static final double EARTH_RADIUS = 6378137.0;

	/** 两点间的大圆距离, 单位米 (haversine). */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		// a and b are the sines of half the latitude and half the longitude differences. Two
		// points on the equator one degree apart give about 111319 metres.
		double s = 2 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
		return s * EARTH_RADIUS;
	}
}
