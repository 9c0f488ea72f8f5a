// Stand-in for the Baidu map SDK coordinate pair: only constructed here, never read.
package com.baidu.mapapi.model;

public class LatLng {
	public LatLng(double latitude, double longitude) {
	}
}
