/*
 * Stand-in for the Baidu map SDK: initialisation. The stand-in needs no key, network or native
 * library, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here; the real call must come before any MapView is made.
	 */
	public static void initialize(Context context) {
	}
}
