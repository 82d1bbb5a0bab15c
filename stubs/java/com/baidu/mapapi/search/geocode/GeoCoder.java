/*
 * Stand-in for the Baidu map SDK: reverse geocoding over the stand-in's table of places
 * (search.core.Places). The answer lists the places within 10 km of the position, nearest first,
 * at most 10, or RESULT_NOT_FOUND with no list when there are none. The listener is called on the
 * main thread, and no longer after destroy().
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.List;

public class GeoCoder {

	private static final int MAX_PLACES = 10;
	private static final double MAX_KM = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		// The answer is worked out at once from the local table and only handed over later through
		// the main-thread Handler, where the real SDK asks its server.
		List<PoiInfo> near = Places.nearest(option.location, MAX_PLACES, MAX_KM);
		final ReverseGeoCodeResult result = near.isEmpty()
				? new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND, null)
				: new ReverseGeoCodeResult(ERRORNO.NO_ERROR, near);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
