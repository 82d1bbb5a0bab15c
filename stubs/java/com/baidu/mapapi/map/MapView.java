/*
 * Stand-in for the Baidu map SDK: the view of a map. It is a plain, empty view holding its
 * BaiduMap, which is told the map is up when the view is attached to a window.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();
	private boolean zoomControls = true;

	public MapView(Context context) {
		super(context);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in draws no zoom buttons; it only remembers the choice. */
	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		map.onViewUp();
	}
}
