/*
 * Pairs a cruise item name with its IsClick flag.
 */
package com.jallevan.object;

public class CruiseItemInfo {
	public boolean IsClick;
	public String name;
}
