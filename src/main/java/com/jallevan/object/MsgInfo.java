/*
 * Message record ordered by its time string; IsChecked starts false.
 */
package com.jallevan.object;

public class MsgInfo implements Comparable<MsgInfo>
{
	public boolean IsChecked = false;
	public String title;
	public String text;
	public String time;
	public String type;
	public String isLook;

	@Override
	public int compareTo(MsgInfo another)
	{
		// Plain string order, which is chronological only when both times share one fixed-width
		// format; a null time throws NullPointerException.
		return time.compareTo(another.time);
	}
}
