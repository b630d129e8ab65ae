// Stand-in for the Baidu location SDK's LocationClient, a device: after start() and requestLocation(),
// until stop(), it hands its listeners, on the main thread, the position that the system property bst.location
// gives ("lat,lng,province,city,address"), else stubs/data/location.txt (same form).
package com.baidu.location;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unregisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Options are ignored in this stub, unlike the Baidu SDK, which applies them to how locations
	 * are requested.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = read();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private static BDLocation read() {
		String value = System.getProperty("bst.location");
		try {
			if (value == null) {
				for (String line : Files.readAllLines(Paths.get("stubs/data/location.txt"), StandardCharsets.UTF_8)) {
					if (!line.startsWith("#") && !line.trim().isEmpty()) value = line.trim();
				}
			}
			String[] f = value.split(",", 5);
			return new BDLocation(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3], f[4]);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
