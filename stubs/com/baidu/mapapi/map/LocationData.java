/* Stand-in for the Baidu map SDK's LocationData: where "my location" is drawn. */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
}
