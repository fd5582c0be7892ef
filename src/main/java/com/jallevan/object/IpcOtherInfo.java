package com.jallevan.object;

/**
 * Mutable holder of device status strings and capability flags; every field is public and set
 * directly, with no checks.
 */
public class IpcOtherInfo {
	/**
	 * Defaults to false until set.
	 */
	public boolean IsHaveProductAllInfo;
	/**
	 * Each of the three arrays has eight slots, null until filled.
	 */
	public String[] PTZCruiseMapList = new String[8];
	public String[] PTZCruiseMapInfo = new String[8];
	public String[] SessionList = new String[8];
	public String DevModel;
	public String PTZSpeed;
	/**
	 * The only int field; the other status values are strings or booleans.
	 */
	public int IRState;
	public String Permission;
	
	/**
	 * Status strings in two groups, prefixed H264 and MJ; each starts null, so readers must handle
	 * unset values.
	 */
	public String H264WifiStatus;
	public String H264IRStatus;
	public String H264NtpStatus;
	public String H264SoundAlarm;
	public String H264IOAlarm;
	public String H264DDNSStatus;
	public String H264UpnpStatus;
	public String H264MotionAlarm;
	public String H264RecordStatus;
	public String H264SysVersion;
	public String H264PTZOptionPreset;
	public String H264AppVersion;
	public String H264CamName;
	public String H264CamID;
	public String H264PTZStartOption;
	public String H264SDStatus;
	public String H264SDFree;
	public String H264SDTotal;
	public String H264TemperatureAlarm;
	
	public String MJWebVersion;
	public String MJFireVersion;
	public String MJAlarmStatus;
	public String MJDDNSStatus;
	public String MJDeviceID;
	public String MJUpnpStatus;
	public String MJAlias;
	public String MJP2pStatus;
	public String MJMsnStatus;
	/**
	 * Carries the H264 prefix, though it sits among the MJ fields.
	 */
	public String H264CamTime;
	public String MJLeftPtzSpeed;
	public String MJRightPtzSpeed;
	public String MJUpPtzSpeed;
	public String MJDownPtzSpeed;
	public String MJHRounds;
	public String MJVRounds;
	public String MJStartCenter;
	
	/**
	 * Capability and state flags, all false until set.
	 */
	public boolean Is485;
	public boolean IsHaveSD;
	public boolean IsBaby;
	public boolean IsChinese;
	public boolean MotionSignal;
	public boolean IsHavePTZ;
	public boolean IsHavePushMessage;
	public boolean IsPresetOn;
	public boolean IsZoomShow;
	public boolean IsHaveWifi;
	public boolean MsgPushState;
	
}
