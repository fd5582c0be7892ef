/*
 * Pulls alarm settings and user accounts out of one semicolon-delimited text by plain substring
 * searches. ParseMotionDetect calls one private helper per key. Each helper finds the first
 * occurrence of its fixed alarm_ key, skips one character after it and returns the text up to the
 * next semicolon, or an empty string when the key is absent. MJGetAllUserList reads eight numbered
 * sets of user name, password and privilege entries the same way. It stores them as a new
 * IpcUserList in the shared static UserData.mUserList slot the caller picks. Neither method keeps
 * state of its own, so calls may come in any order.
 */
package com.jallevan.motion;

import com.jallevan.object.IpcUserList;
import com.jallevan.utils.UserData;

public class MjMotionDetectParser {

	/**
	 * Builds the result by running every key helper over the same sourceInfo, so the input is
	 * scanned once per field, 39 times in all. sourceInfo must not be null, because each helper
	 * calls indexOf on it directly.
	 */
	public static MjMotionDetectInfo ParseMotionDetect(String sourceInfo)
	{
		// Every field assigned below ends up a String, never null, because the helpers fall back
		// to an empty string when their key is not found.
		MjMotionDetectInfo info = new MjMotionDetectInfo();
		
		// The assignments do not depend on each other: each helper searches sourceInfo from its
		// start, so reordering or dropping a line changes only that one field.
		info.motion_armed = motion_armed(sourceInfo);
		info.motion_sensitivity= motion_sensitivity(sourceInfo);
		info.motion_compensation = motion_compensation(sourceInfo);
		info.input_armed = input_armed(sourceInfo);
		
		info.ioin_level = ioin_level(sourceInfo);
		info.sounddetect_armed = sounddetect_armed(sourceInfo);
		info.sounddetect_sensitivity = sounddetect_sensitivity(sourceInfo);
		info.iolinkage = iolinkage(sourceInfo);
		info.preset = preset(sourceInfo);
		info.ioout_level = ioout_level(sourceInfo);
		info.mail = mail(sourceInfo);
		info.upload_interval = upload_interval(sourceInfo);
		info.http = http(sourceInfo);
		info.http_url = http_url(sourceInfo);
		info.schedule_enable = schedule_enable(sourceInfo);
		// Schedule values come in three numbered slots per day, from Sunday to Saturday, giving 21
		// independent lookups.
		info.schedule_sun_0 = schedule_sun_0(sourceInfo);
		info.schedule_sun_1 = schedule_sun_1(sourceInfo);
		info.schedule_sun_2 = schedule_sun_2(sourceInfo);
		
		info.schedule_mon_0 = schedule_mon_0(sourceInfo);
		info.schedule_mon_1 = schedule_mon_1(sourceInfo);
		info.schedule_mon_2 = schedule_mon_2(sourceInfo);
		info.schedule_tue_0 = schedule_tue_0(sourceInfo);
		info.schedule_tue_1 = schedule_tue_1(sourceInfo);
		info.schedule_tue_2 = schedule_tue_2(sourceInfo);
		info.schedule_wed_0 = schedule_wed_0(sourceInfo);
		info.schedule_wed_1 = schedule_wed_1(sourceInfo);
		info.schedule_wed_2 = schedule_wed_2(sourceInfo);
		
		info.schedule_thu_0 = schedule_thu_0(sourceInfo);
		info.schedule_thu_1 = schedule_thu_1(sourceInfo);
		info.schedule_thu_2 = schedule_thu_2(sourceInfo);
		info.schedule_fri_0 = schedule_fri_0(sourceInfo);
		info.schedule_fri_1 = schedule_fri_1(sourceInfo);
		info.schedule_fri_2 = schedule_fri_2(sourceInfo);
		info.schedule_sat_0 = schedule_sat_0(sourceInfo);
		info.schedule_sat_1 = schedule_sat_1(sourceInfo);
		info.schedule_sat_2 = schedule_sat_2(sourceInfo);
		return info;
	}
	/**
	 * Returns nothing. The parsed accounts reach callers only through
	 * UserData.mUserList[LastLoginIndex], which is overwritten on each call. LastLoginIndex must
	 * be a valid index of that array, or the store at the end throws
	 * ArrayIndexOutOfBoundsException after all parsing is done.
	 */
	static public void MJGetAllUserList(String GetAllUsers,int LastLoginIndex){
		// A fresh list is built every call, so no value from an earlier parse is carried over into
		// the stored entry.
		IpcUserList Userlist = new IpcUserList();
		String UserName ="";
		String Pwd="";
		String UserPri="";
		// Runs for i = 1 through 8, one pass per numbered user slot. Keys such as user9_name are
		// never looked at.
		for(int i=1;i<9;i++){
			// Resetting here makes a key that is missing for user i yield an empty string rather
			// than the previous user's value.
			UserName="";
			Pwd="";
			UserPri="";
			String  UserString = "user"+i + "_name";
			String  UserPwd = "user"+i + "_pwd";
			String  UserPRI = "user"+i + "_pri";
			int UserPos =GetAllUsers.indexOf(UserString);
			int PwdPos =GetAllUsers.indexOf(UserPwd);
			int PriPos =GetAllUsers.indexOf(UserPRI);
			
			// A match at index 0 is treated the same as no match, because the test is > 0 rather
			// than >= 0.
			if(UserPos>0){
				String UserTemp=GetAllUsers.substring(UserPos);
				// Name and password values skip two characters after the key and drop the one
				// before the semicolon. For example, with UserTemp = user1_name="admin"; the key
				// length is 10, so start = 12, and ";" is at 18, so end = 17, which gives admin.
				int start =  UserString.length()+2;
				// The semicolon is searched in the text that begins at the key, so it is the first
				// one after the key. If there is none, end becomes -2 and substring throws.
				int end=UserTemp.indexOf(";")-1;
				UserName=UserTemp.substring(start, end);
			}
			
			if(PwdPos>0){
				String PwdTemp = GetAllUsers.substring(PwdPos);
				// Uses the same trimming as the name. For example, user2_pwd="abc"; gives start =
				// 11 and end = 14, which is abc.
				int start = UserPwd.length()+2;
				int end = PwdTemp.indexOf(";")-1;
				Pwd=PwdTemp.substring(start, end);
			}
			if(PriPos>0){
				String PriTemp = GetAllUsers.substring(PriPos);
				// Privilege values skip only one character and keep everything up to the
				// semicolon. For example, user1_pri=1; gives start = 10 and end = 11, which is 1.
				int start = UserPRI.length()+1;
				int end = PriTemp.indexOf(";");
				UserPri=PriTemp.substring(start, end);
			}
			// Copies the three values of pass i into the matching numbered fields of the list. Any
			// other i would be ignored, but the loop bounds keep i within 1 to 8.
			switch(i){
			case 1:
				Userlist.name1 = UserName;
				Userlist.pwd1 = Pwd;
				Userlist.pri1 = UserPri;
				break;
			case 2:
				Userlist.name2 = UserName;
				Userlist.pwd2 = Pwd;
				Userlist.pri2 = UserPri;
				break;
			case 3:
				Userlist.name3 = UserName;
				Userlist.pwd3 = Pwd;
				Userlist.pri3 = UserPri;
				break;
			case 4:
				Userlist.name4 = UserName;
				Userlist.pwd4 = Pwd;
				Userlist.pri4 = UserPri;
				break;
			case 5:
				Userlist.name5 = UserName;
				Userlist.pwd5 = Pwd;
				Userlist.pri5 = UserPri;
				break;
			case 6:
				Userlist.name6 = UserName;
				Userlist.pwd6 = Pwd;
				Userlist.pri6 = UserPri;
				break;
			case 7:
				Userlist.name7 = UserName;
				Userlist.pwd7 = Pwd;
				Userlist.pri7 = UserPri;
				break;
			case 8:
				Userlist.name8 = UserName;
				Userlist.pwd8 = Pwd;
				Userlist.pri8 = UserPri;
				break;
				
			}
			
		}

		
		UserData.mUserList[LastLoginIndex] = null;
		// Replaces whatever list was in this shared slot. Other code reading UserData.mUserList
		// sees the new accounts from here on.
		UserData.mUserList[LastLoginIndex] =Userlist;
	
	
	}
	/**
	 * Shows the pattern every helper below follows. For example, with sourceInfo = x
	 * alarm_motion_armed=1; the key is found at pos 2, tmpStr starts at the key, and the key
	 * length is 18, so start = 19. The first ";" in tmpStr is at 20, so the result is 1.
	 */
	private static String motion_armed(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_motion_armed";
		int pos = sourceInfo.indexOf(str);
		// A key at the very start of sourceInfo is treated as absent and yields an empty string.
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			// The +1 skips exactly one separator character after the key, whatever that character
			// is.
			int start = str.length() + 1;
			// The end index is relative to tmpStr, so it is the first semicolon after the key.
			// Without one it is -1 and substring throws StringIndexOutOfBoundsException.
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	/**
	 * Works exactly like motion_armed but searches for its own key. Changing the extraction means
	 * changing every helper alike.
	 */
	private static String motion_sensitivity(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_motion_sensitivity";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String motion_compensation(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_motion_compensation";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String input_armed(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_input_armed";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String ioin_level(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_ioin_level";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String sounddetect_armed(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_sounddetect_armed";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String sounddetect_sensitivity(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_sounddetect_sensitivity";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String iolinkage(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_iolinkage";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String preset(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_preset";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String ioout_level(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_ioout_level";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String mail(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_mail";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String upload_interval(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_upload_interval";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	/**
	 * indexOf finds the first text beginning with alarm_http, which also begins alarm_http_url. So
	 * alarm_http has to appear before alarm_http_url in sourceInfo for this helper to read its own
	 * entry.
	 */
	private static String http(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_http";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	/**
	 * Its key is longer than alarm_http's, so it can only match its own entry.
	 */
	private static String http_url(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_http_url";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	/**
	 * Reads the single schedule on/off value. The numbered per-day slots follow.
	 */
	private static String schedule_enable(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_enable";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	/**
	 * Each of the 21 schedule helpers from here to schedule_sat_2 differs only in its key text.
	 * They return the raw slot text without checking or converting it.
	 */
	private static String schedule_sun_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_sun_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String schedule_sun_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_sun_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String schedule_sun_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_sun_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}

	private static String schedule_mon_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_mon_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_mon_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_mon_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_mon_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_mon_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_tue_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_tue_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_tue_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_tue_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_tue_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_tue_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
	private static String schedule_wed_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_wed_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_wed_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_wed_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_wed_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_wed_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_thu_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_thu_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_thu_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_thu_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_thu_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_thu_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_fri_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_fri_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_fri_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_fri_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_fri_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_fri_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_sat_0(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_sat_0";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	private static String schedule_sat_1(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_sat_1";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	/**
	 * The last slot of the week. Like the others, it yields an empty string when its key is
	 * missing from sourceInfo.
	 */
	private static String schedule_sat_2(String sourceInfo)
	{
		String result = "";
		
		String str = "alarm_schedule_sat_2";
		int pos = sourceInfo.indexOf(str);
		if (pos > 0) {

			String tmpStr = sourceInfo.substring(pos);
			int start = str.length() + 1;
			int end = tmpStr.indexOf(";");

			result = tmpStr.substring(start, end);
		}
		
		return result;
	}
	
}
