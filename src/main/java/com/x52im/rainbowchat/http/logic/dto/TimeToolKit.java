package com.x52im.rainbowchat.http.logic.dto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time display helpers.
 */
public class TimeToolKit
{
	public static Date getDateTime(long time)
	{
		return new Date(time);
	}

	/**
	 * Short human form: today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd", older "yyyy-MM-dd".
	 * withTime adds the time of day to the older forms; withSeconds shows seconds in every time.
	 */
	public static String getTimeStringAutoShort2(Date d, boolean withTime, boolean withSeconds)
	{
		String t = withSeconds ? "HH:mm:ss" : "HH:mm";
		Calendar c = Calendar.getInstance(), now = Calendar.getInstance();
		c.setTime(d);
		int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
		boolean sameYear = now.get(Calendar.YEAR) == c.get(Calendar.YEAR);
		String p;
		if(sameYear && days == 0)
			p = t;
		else if(sameYear && days == 1)
			p = "'昨天' " + t;
		else
			p = (sameYear ? "MM-dd" : "yyyy-MM-dd") + (withTime ? " " + t : "");
		return new SimpleDateFormat(p).format(d);
	}
}
