// Stand-in for the Baidu location SDK's LocationClientOption: the device stand-in has one answer
// whatever the options.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void disableCache(boolean disable) {
	}
}
