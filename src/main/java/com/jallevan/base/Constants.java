/*
 * Holds fixed string constants: one file name and one key for each field of a device record,
 * covering name, type, ip, stream type, ports, uid, login and four reserve slots. Any data stored
 * under these keys is found only by this exact text.
 */
package com.jallevan.base;

/**
* This class stores all the constants.
*/
public class Constants {
	
	public static final String PREFERENCEFILE = "newipc";

	public static final String IPCINFO_SIZE = "ipcinfo_size";
	public static final String IPCINFO_DEVNAME = "ipcinfo_devname";
	public static final String IPCINFO_DEVTYPE = "ipcinfo_devtype";
	public static final String IPCINFO_IP = "ipcinfo_ip";
	public static final String IPCINFO_STREAMTYPE = "ipcinfo_streamtype";
	/**
	 * From here down the values begin with "ipcino_", not "ipcinfo_". Code that reads or writes
	 * these entries must use the constants, not a retyped prefix.
	 */
	public static final String IPCINFO_MEDIAPORT = "ipcino_mediaport";
	public static final String IPCINFO_WEBPORT = "ipcino_webport";
	public static final String IPCINFO_UID = "ipcino_uid";
	public static final String IPCINFO_USERNAME = "ipcino_username";
	public static final String IPCINFO_PASSWORD = "ipcino_password";
	
	public static final String IPCINFO_RESERVE1 = "ipcino_reserve1";
	public static final String IPCINFO_RESERVE2 = "ipcino_reserve2";
	public static final String IPCINFO_RESERVE3 = "ipcino_reserve3";
	public static final String IPCINFO_RESERVE4 = "ipcino_reserve4";
}
