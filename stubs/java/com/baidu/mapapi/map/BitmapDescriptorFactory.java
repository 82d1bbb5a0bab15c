/*
 * Stand-in for the Baidu map SDK: makes BitmapDescriptors. It needs no Context, so it may be
 * called from a field initialiser as in the real SDK.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Keeps only the id; the real factory decodes the image.
		return new BitmapDescriptor(resourceId);
	}
}
