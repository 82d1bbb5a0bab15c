/*
 * Stand-in for the Baidu map SDK: a marker on the map; it keeps its position, which the caller
 * may move.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
