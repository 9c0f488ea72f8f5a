// Stand-in for the Baidu location result: always a location without a fix (no city, no coordinates).
package com.baidu.location;

public class BDLocation {
	public String getCity() {
		return null;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}
}
