/*
 * Stand-in for the Baidu map SDK: one place of interest as the searches answer it. Bus and subway
 * lines have no single position, so their location is null.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public enum POITYPE {
		POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE
	}

	public String name;
	public String address;
	public LatLng location;
	public POITYPE type;
}
