/*
 * Keeps one SQLiteOpenHelper per application context; onCreate makes the table at schema version
 * 1, and onUpgrade does nothing.
 */
package com.jallevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallevan.utils.UserData;

/**
 * The image folder database: image_path maps a device (ip, uid) to its folder under Image/.
 */
public class ImageDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "image_path.db";
	private static ImageDatabaseHelper mInstance;
	private Context mContext;

	private ImageDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	public static synchronized ImageDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new helper replaces the old one only when the application context is a different
		// object.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new ImageDatabaseHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No unique constraint is set; duplicate rows are kept out only because
		// ImageDBHandle.InsertInfo calls GetPath before it inserts.
		db.execSQL("create table " + UserData.IMAGE_TABLE_NAME
				+ " (id integer primary key autoincrement, ip text, uid text, path text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
