/*
 * Maps a Date to a Chinese weekday label and counts whole calendar days between two dates in the
 * default time zone.
 */
package com.teltalio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static String[] weeks = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
	
	public static String getWeekString(Date date)
	{
		// getDay returns 0 for Sunday through 6 for Saturday, matching the array order.
		int week = date.getDay();
		return weeks[week];
	}
	public static int getDayDistance(Date srcDate,Date dstDate){
		
		SimpleDateFormat fromat = new SimpleDateFormat("yyyy-MM-dd");
		String srcString = fromat.format(srcDate);
		String dstString = fromat.format(dstDate);
		int dis = 0;
		try {
			Date src = fromat.parse(srcString);
			Date dst = fromat.parse(dstString);
			// Both dates were cut to local midnight, so rounding absorbs 23- or 25-hour
			// daylight-saving days. A later dstDate gives a positive count.
			dis =(int) Math.round((dst.getTime()-src.getTime())/1000.0/60/60/24);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dis;
	}
	
}
