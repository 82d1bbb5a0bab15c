/*
 * Replacement for the maker's utility class com.yeyclude.tools.TheDate (not served by any
 * registry), written from its callers: today plus a number of days, formatted.
 */
package com.yeyclude.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TheDate {

	public static String DayAdd(String pattern, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}
}
