// Stand-in for the Baidu location SDK's BDLocation: one position fix with its address.
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude;
	private String province, city, address;

	BDLocation(double latitude, double longitude, String province, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Fixed at 0 here; the Baidu SDK reports the fix's accuracy radius.
	 */
	public float getRadius() {
		return 0;
	}

	public float getDerect() {
		return 0;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return address;
	}
}
