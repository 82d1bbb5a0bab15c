/*
 * Replacement for the maker's utility class com.yeyclude.tools.DensityUtil (not served by any
 * registry), written from its callers: converts dip and sp values to pixels for the screen.
 */
package com.yeyclude.tools;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}
