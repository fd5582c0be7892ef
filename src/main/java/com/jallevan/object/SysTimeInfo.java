/*
 * Device time settings kept as strings, in H264-prefixed and MJ-prefixed groups, each null until
 * set.
 */
package com.jallevan.object;

public class SysTimeInfo {
	/**
	 * Date and clock parts are separate strings, not ints as in TimeInfo, so callers must parse
	 * them.
	 */
	public String H264Year;
	public String H264Month;
	public String H264Day;
	public String H264Hour;
	public String H264Min;
	public String H264Sec;
	public String H264TimeSource;
	public String H264NTPServer;
	public String H264TimeZone;
	public String H264TimeFormat;
	public String H264IsDst;
	public String H264DateFormat;
	public String H264Dst;
	
	public String MJNow;
	public String MJDaylight_saveing_time;
	public String MJTZ;
	public String MJNtp_svr;
	public String MJNtp_enable;
}
