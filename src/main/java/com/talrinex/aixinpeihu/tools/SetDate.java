/*
 * Returns the Chinese short weekday name for a date string parsed with the given SimpleDateFormat
 * pattern, or null when parsing fails.
 */
package com.talrinex.aixinpeihu.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetDate {
	
	public static String getWeekOfDate(String dateStr,String mode){
		String[] weekDays = {"周日","周一", "周二", "周三", "周四", "周五", "周六"};
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(mode);
		Date date;
		try {
			date = df.parse(dateStr);
			cal.setTime(date);
		} catch (ParseException e) {
			return null;
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the index
		// into weekDays.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

}
