/*
 * Stand-in for the Baidu map SDK: a change of map status, made by MapStatusUpdateFactory and
 * applied by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
