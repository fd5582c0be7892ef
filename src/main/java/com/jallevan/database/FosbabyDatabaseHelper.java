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
 * The push state database: fosbaby_table holds whether push messages are on for each camera id.
 */
public class FosbabyDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "fosbaby.db";
	private static FosbabyDatabaseHelper mInstance;
	private Context mContext;

	private FosbabyDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	public static synchronized FosbabyDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new helper replaces the old one only when the application context is a different
		// object.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new FosbabyDatabaseHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// camId is the primary key, so a second row for one camera is refused; FosbabyDBHandle
		// updates once a row exists.
		db.execSQL("create table " + UserData.FOSBABY_TABLE_NAME
				+ " (camId text primary key, pushState integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
