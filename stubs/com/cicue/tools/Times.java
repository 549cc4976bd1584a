// Working replacement for the cicue tools' Times: how long ago a "yyyy-M-d H:mm:ss" time was.
package com.cicue.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Times {

	/**
	 * "2015-4-13 15:43:00" gives "刚刚" under a minute ago, then "N分钟前", "N小时前" or "N天前".
	 * Text that is not such a time is returned as it is.
	 */
	public static String getTimeDiff(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return minutes / (60 * 24) + "天前";
	}
}
