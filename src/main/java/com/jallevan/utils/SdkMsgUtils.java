/*
 * Turns camera reply strings into app objects by slicing substrings at fixed offsets after each
 * marker. H264GetAllUserList reads a tagged user reply and stores an IpcUserList in
 * UserData.mUserList, the slot that Cgi.MJChangeUserInfo waits for. GetSystemTime builds a
 * SysTimeInfo from key=value text or from XML tags, depending on UserData.SetDevInfo.devType. Both
 * need every marker to be present: a missing one makes indexOf return -1, and substring then
 * throws.
 */
package com.jallevan.utils;

import com.jallevan.object.IpcUserList;
import com.jallevan.object.SysTimeInfo;

import java.net.URLDecoder;

public class SdkMsgUtils {
	public static void H264GetAllUserList(String ret, int id) {
		if (!ret.equals("")) {
			// The +8 skips the length of "<result>"; only a result of "0" leads to parsing, and
			// any other value leaves mUserList untouched.
			String result = ret
					.substring(ret.indexOf("<result>") + 8, ret.indexOf("</result>"));
			if (result.equals("0")) {
				// URL-decode the response when media and web ports are the same
				if (UserData.OnLineDevs[id].mediaPort == UserData.OnLineDevs[id].webPort) {
					// URLDecoder.decode also turns '+' into a space, so after decoding the '+'
					// separator branch below can no longer match.
					ret = URLDecoder.decode(ret);
				}
				IpcUserList user = new IpcUserList();
				for (int i = 1; i < 9; i++) {
					String name = "";
					String pri = "";
					// The +6 is the length of "<usrN>" for a single-digit N, which holds for N
					// from 1 to 8.
					int start = ret.indexOf("<usr" + i + ">") + 6;
					int end = ret.indexOf("</usr" + i + ">");
					String data = ret.substring(start, end);
					// Name is the text before the first '%' (or else the first '+') and privilege
					// is the last character. For example, "admin+2" gives "admin" and "2". A
					// separator at index 0, or none at all, leaves both values empty.
					if (data.length() > 0) {
						if (data.indexOf("%") > 0) {
							name = data.substring(0, data.indexOf("%"));
							pri = data.substring(data.length() - 1,
									data.length());
						} else if (data.indexOf("+") > 0) {
							name = data.substring(0, data.indexOf("+"));
							pri = data.substring(data.length() - 1,
									data.length());
						}
					}
					switch (i) {
					case 1:
						user.name1 = name;
						user.pri1 = pri;
						break;
					case 2:
						user.name2 = name;
						user.pri2 = pri;
						break;
					case 3:
						user.name3 = name;
						user.pri3 = pri;
						break;
					case 4:
						user.name4 = name;
						user.pri4 = pri;
						break;
					case 5:
						user.name5 = name;
						user.pri5 = pri;
						break;
					case 6:
						user.name6 = name;
						user.pri6 = pri;
						break;
					case 7:
						user.name7 = name;
						user.pri7 = pri;
						break;
					case 8:
						user.name8 = name;
						user.pri8 = pri;
						break;
					default:
						break;
					}
				}
				UserData.mUserList[id] = null;
				// A new IpcUserList replaces the slot on each successful parse, so earlier edits
				// made by MJChangeUserInfo are discarded.
				UserData.mUserList[id] = user;
			}
		}
	}

	public static void GetUserPermission(String r, int reserve1, boolean IsFirst) {
	}

	/**
	 * An empty ret returns null. Otherwise the format is chosen by the global devType, not by id.
	 */
	public static SysTimeInfo GetSystemTime(String ret, int id) {
		SysTimeInfo info = null;
		if (ret.equals("")) {
			info = null;
		} else {

			info = new SysTimeInfo();
			if (UserData.SetDevInfo.devType == 0) {
				String s1 = ret.substring(ret.indexOf("now"), ret.length());
				// The offset is the key length plus '='. For example, in "now=1234;" the text
				// starts at "now", and substring(4, index of ';') gives "1234". The same rule
				// gives 21, 3 and 11 for the keys below.
				String now = s1.substring(4, s1.indexOf(";"));
				info.MJNow = now;
				String s2 = ret.substring(ret.indexOf("daylight_saving_time"),
						ret.length());
				String daylight = s2.substring(21, s2.indexOf(";"));
				info.MJDaylight_saveing_time = daylight;
				String s3 = ret.substring(ret.indexOf("tz"), ret.length());
				String tz = s3.substring(3, s3.indexOf(";"));
				info.MJTZ = tz;
				String s4 = ret.substring(ret.indexOf("ntp_enable"), ret.length());
				String en = s4.substring(11, s4.indexOf(";"));
				info.MJNtp_enable = en;
				String s5 = ret.substring(ret.indexOf("ntp_svr"), ret.length());
				// ntp_svr also drops one character on each side of the value. For example, in
				// "ntp_svr='abc';" substring(9, 12) gives abc.
				String svr = s5.substring(9, s5.indexOf(";") - 1);
				info.MJNtp_svr = svr;
			} else {
				// Each offset equals the opening tag's length; for example, "<timeSource>" is 12
				// characters.
				String timeSource = ret.substring(ret.indexOf("<timeSource>") + 12,
						ret.indexOf("</timeSource>"));
				info.H264TimeSource = timeSource;
				String ntpServer = ret.substring(ret.indexOf("<ntpServer>") + 11,
						ret.indexOf("</ntpServer>"));
				info.H264NTPServer = ntpServer;
				String dateFormat = ret.substring(ret.indexOf("<dateFormat>") + 12,
						ret.indexOf("</dateFormat>"));
				info.H264DateFormat = dateFormat;
				String timeFormat = ret.substring(ret.indexOf("<timeFormat>") + 12,
						ret.indexOf("</timeFormat>"));
				info.H264TimeFormat = timeFormat;
				String timeZone = ret.substring(ret.indexOf("<timeZone>") + 10,
						ret.indexOf("</timeZone>"));
				info.H264TimeZone = timeZone;
				String isDst = ret.substring(ret.indexOf("<isDst>") + 7,
						ret.indexOf("</isDst>"));
				info.H264IsDst = isDst;
				String dst = ret.substring(ret.indexOf("<dst>") + 5,
						ret.indexOf("</dst>"));
				info.H264Dst = dst;
				String year = ret.substring(ret.indexOf("<year>") + 6,
						ret.indexOf("</year>"));
				info.H264Year = year;
				String mon = ret.substring(ret.indexOf("<mon>") + 5,
						ret.indexOf("</mon>"));
				info.H264Month = mon;
				String day = ret.substring(ret.indexOf("<day>") + 5,
						ret.indexOf("</day>"));
				info.H264Day = day;
				String hour = ret.substring(ret.indexOf("<hour>") + 6,
						ret.indexOf("</hour>"));
				info.H264Hour = hour;
				String minute = ret.substring(ret.indexOf("<minute>") + 8,
						ret.indexOf("</minute>"));
				info.H264Min = minute;
				String sec = ret.substring(ret.indexOf("<sec>") + 5,
						ret.indexOf("</sec>"));
				info.H264Sec = sec;
			}
		
		}
		return info;
	}
}
