/*
 * Holds motion-detection settings as public String fields with no behaviour. It has five single
 * values, ten area entries and seven schedule entries, all null until a caller assigns them.
 */
package com.jallevan.motion;

public class MotionDetectInfo {

	public String isEnable;
	public String sensitivity;
	public String triggerInterval;
	public String snapInterval;
	public String linkage;
	public String area0;
	public String area1;
	public String area2;
	public String area3;
	public String area4;
	public String area5;
	public String area6;
	public String area7;
	public String area8;
	public String area9;
	
	public String schedule0;
	public String schedule1;
	public String schedule2;
	public String schedule3;
	public String schedule4;
	public String schedule5;
	public String schedule6;
}
