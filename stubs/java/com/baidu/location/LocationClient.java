/*
 * Stand-in for the Baidu location SDK: the device's position comes from the system property
 * "baidu.location" = "latitude,longitude,city,address" (the address may hold commas), read each
 * time a fix is delivered, with a default in Nanjing. Once started, a fix goes to every
 * registered listener on the main thread at once and then every scanSpan ms until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String PROPERTY = "baidu.location";
	private static final String DEFAULT_LOCATION = "32.06,118.78,南京市,江苏省南京市鼓楼区中山路1号";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			String[] parts = System.getProperty(PROPERTY, DEFAULT_LOCATION).split(",", 4);
			BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
					Double.parseDouble(parts[1].trim()),
					option.isNeedAddress ? parts[2].trim() : null,
					option.isNeedAddress ? parts[3].trim() : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			} else {
				started = false;
			}
		}
	};

	/**
	 * Ignores the context; the real client uses it to reach the location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
