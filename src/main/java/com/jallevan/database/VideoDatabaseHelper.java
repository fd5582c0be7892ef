/*
 * Opens video_path.db through one shared SQLiteOpenHelper and creates the table that VideoDBHandle
 * reads and writes. The table is created on the first open of the file.
 */
package com.jallevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallevan.utils.UserData;

/**
 * The video folder database: video_path maps a device (ip, uid) to its folder under Video/.
 */
public class VideoDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "video_path.db";
	private static VideoDatabaseHelper mInstance;
	private Context mContext;

	private VideoDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	public static synchronized VideoDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built only for a different Application object; otherwise all callers
		// share this helper and its database.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new VideoDatabaseHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A device is keyed by ip and uid; path is the folder name under Video/.
		db.execSQL("create table " + UserData.VIDEO_TABLE_NAME
				+ " (id integer primary key autoincrement, ip text, uid text, path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
