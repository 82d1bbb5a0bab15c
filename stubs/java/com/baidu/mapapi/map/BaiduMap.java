/*
 * Stand-in for the Baidu map SDK: the map shown by a MapView. It draws nothing; it keeps the map
 * status and the overlays, calls the OnMapLoadedCallback once when its MapView is up (posted to
 * the main thread), and calls the status-change listener for each setMapStatus directly, on the
 * caller's thread, before setMapStatus returns.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status;
	private boolean loaded = false;
	private OnMapLoadedCallback loadedCallback;
	private OnMapStatusChangeListener statusListener;

	BaiduMap() {
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	/**
	 * Only records the overlay; the real map also draws it.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	/** Called by MapView once it is attached to a window. */
	void onViewUp() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loaded) {
					return;
				}
				loaded = true;
				if (loadedCallback != null) {
					loadedCallback.onMapLoaded();
				}
			}
		});
	}
}
