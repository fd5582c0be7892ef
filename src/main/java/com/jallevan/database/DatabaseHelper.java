package com.jallevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallevan.utils.UserData;

/**
 * The device database: Dev_List (DBHandle) and cancel_table (DBCancelAlertIPC), which adds mac
 * and flag (1 = push unregister still to be retried).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ipc.db";
	private static DatabaseHelper mInstance;
	private Context mContext;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/** 
	* One helper for the application; callers open it with getWritableDatabase() and close the
	* database through their handle.
	*/
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new DatabaseHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String columns = "devType integer, devName text, ip text, streamType integer, webPort integer, "
				+ "mediaPort integer, uid text, userName text, passWord text, "
				+ "reserve1 integer, reserve2 integer, reserve3 integer, reserve4 integer";
		db.execSQL("create table " + UserData.TABLE_NAME + " (id integer primary key autoincrement, "
				+ columns + ")");
		db.execSQL("create table " + UserData.CANCELMSG_TABLE_NAME + " (id integer primary key autoincrement, "
				+ columns + ", mac text default '', flag integer default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
