/*
 * Connection settings for one device; LoginThread passes its type, credentials, stream type,
 * address and ports to FSApi.usrLogIn.
 */
package com.jallevan.object;

public class IpcInfo {
	public int devType;
	public String userName;
	public String passWord;
	public int streamType;
	public String uid;
	/**
	 * May hold a host name, which LoginThread resolves through FSCommon.ParseDDNS.
	 */
	public String ip;
	public int webPort;
	public int mediaPort;
	public String devName;
	public int reserve1;
	public int reserve2;
	public int reserve3;
	public int reserve4;
	/**
	 * Starts as an empty string, not null.
	 */
	public String mac = "";
}
