/*
 * Stand-in for the Baidu map SDK: the image of a marker. The stand-in draws no map, so it only
 * remembers which drawable resource it stands for until it is recycled.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		// The real recycle frees the bitmap instead.
		resourceId = 0;
	}
}
