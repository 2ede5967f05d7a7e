/*
 * Stand-in for the Baidu Location SDK's BDLocation: one position fix, in degrees.
 * Latitude 0 / longitude 0 means no position was known (callers treat 0,0 as a failed fix).
 */
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;

	public BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
