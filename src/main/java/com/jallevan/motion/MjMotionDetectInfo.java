/*
 * Holds one set of motion, sound, I/O, upload and schedule settings as public string fields, three
 * schedule slots per weekday, with a clone method for copying the whole set at once.
 */
package com.jallevan.motion;

public class MjMotionDetectInfo implements Cloneable
{
	public String	http;
	public String	http_url;
	public String	ioin_level;
	public String	ioout_level;
	public String	iolinkage;
	public String	input_armed;
	public String	mail;
	public String	motion_armed;
	public String	motion_compensation;
	public String	motion_sensitivity;
	public String	preset;
	public String	schedule_enable;
	public String	schedule_fri_0;
	public String	schedule_fri_1;
	public String	schedule_fri_2;
	public String	schedule_mon_0;
	public String	schedule_mon_1;
	public String	schedule_mon_2;
	public String	schedule_sat_0;
	public String	schedule_sat_1;
	public String	schedule_sat_2;
	public String	schedule_sun_0;
	public String	schedule_sun_1;
	public String	schedule_sun_2;
	public String	schedule_thu_0;
	public String	schedule_thu_1;
	public String	schedule_thu_2;
	public String	schedule_tue_0;
	public String	schedule_tue_1;
	public String	schedule_tue_2;
	public String	schedule_wed_0;
	public String	schedule_wed_1;
	public String	schedule_wed_2;
	public String	sounddetect_armed;
	public String	sounddetect_sensitivity;
	public String	upload_interval;
	
	/**
	 * Object.clone copies every field reference; since the fields are immutable Strings,
	 * reassigning a field on the copy leaves the original untouched. The class implements
	 * Cloneable, so the catch only rethrows a case that cannot occur.
	 */
	public MjMotionDetectInfo clone() {
		try {
			return (MjMotionDetectInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
