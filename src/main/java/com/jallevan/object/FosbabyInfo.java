/*
 * Mutable playback state; it starts not playing, with Song_id 0, Song_cycle_num 1 and ten null
 * Song_name slots.
 */
package com.jallevan.object;

public class FosbabyInfo {

	public boolean IsPlay = false;
	public int Song_id = 0;
	public int Song_cycle_num = 1;
	public String[] Song_name = new String[10];
	public int music_index;
	public int music_state;
	public int music_mode;
	public String music_list_name;

}
