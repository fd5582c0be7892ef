package com.jallevan.database;

import android.database.sqlite.SQLiteDatabase;

import com.jallevan.utils.UserData;

/**
 * Data access for video_path: the folder under Video/ that holds a device's files, with the
 * rules of ImageDBHandle.
 */
public class VideoDBHandle extends ImageDBHandle {

	public VideoDBHandle(SQLiteDatabase mDB) {
		super(mDB, UserData.VIDEO_TABLE_NAME);
	}
}
