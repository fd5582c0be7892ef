/*
 * Stand-in for the camera SDK's search result record (one camera found on the network).
 */
package com.jallevan.sdk;

public class DevInfo {
	public int devType;
	public String devName = "";
	public String ip = "";
	public String uid = "";
	public String mac = "";
	public String userName = "";
	public String passWord = "";
	public int webPort;
	public int mediaPort;
	public int streamType;
	public int reserve1;
	public int reserve2;
	public int reserve3;
	public int reserve4;
}
