package com.jallevan.utils;

import com.jallevan.object.TimeInfo;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Time zone helpers for the time settings screen. Zone offsets are in seconds west of GMT, as
 * the camera gives them: 28800 is GMT-08:00 and -28800 is GMT+08:00.
 */
public class TimeZoneUtils {

	/**
	 * The wall-clock time y..s read in the zone tz seconds west of GMT, as a valid date of that
	 * zone: a day past the end of its month rolls into the next month, 24:00 into the next day.
	 */
	public static TimeInfo GetCurrentTime(int tz, int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance(new SimpleTimeZone(-tz * 1000, "camera"));
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		c.getTimeInMillis();
		TimeInfo info = new TimeInfo();
		info.year = c.get(Calendar.YEAR);
		info.month = c.get(Calendar.MONTH) + 1;
		info.day = c.get(Calendar.DAY_OF_MONTH);
		info.hour = c.get(Calendar.HOUR_OF_DAY);
		info.minute = c.get(Calendar.MINUTE);
		info.second = c.get(Calendar.SECOND);
		return info;
	}

	/**
	 * The token that the zone labels carry for the standard offset of the Java zone id, e.g.
	 * "GMT+08:00" for Asia/Shanghai, "GMT+00:00" for London.
	 */
	public static String CheckTimeZone(String id) {
		int m = TimeZone.getTimeZone(id).getRawOffset() / 60000;
		return String.format(Locale.US, "GMT%c%02d:%02d", m < 0 ? '-' : '+', Math.abs(m) / 60, Math.abs(m) % 60);
	}
}
