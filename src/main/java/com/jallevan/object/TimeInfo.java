/*
 * Date and time split into six int fields, each defaulting to zero.
 */
package com.jallevan.object;

public class TimeInfo {
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}
