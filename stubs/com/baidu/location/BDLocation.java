// Stand-in for the Baidu location SDK's BDLocation: one location fix (or failure) with its address parts.
package com.baidu.location;

/**
 * Built by LocationClient with a fixed type and coordinates; the address parts stay null unless it
 * sets them.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	final int locType;
	final double latitude;
	final double longitude;
	final float radius;
	String addrStr;
	String province;
	String city;

	BDLocation(int locType, double latitude, double longitude, float radius) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
