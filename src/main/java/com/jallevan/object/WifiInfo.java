/*
 * One Wi-Fi network entry: Type, SSID and an int Level.
 */
package com.jallevan.object;

public class WifiInfo {

	public String Type;
	public String SSID;
	public int Level;
}
