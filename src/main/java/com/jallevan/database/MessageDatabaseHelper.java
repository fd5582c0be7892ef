/*
 * Opens message.db through one shared SQLiteOpenHelper and creates the message table the first
 * time the file is opened. MessageService gets the helper from getInstance and wraps its writable
 * database in MessageDBHandle.
 */
package com.jallevan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallevan.utils.UserData;

/**
 * The message database: message_table holds the alarm and system messages (object/MsgInfo).
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "message.db";
	private static MessageDatabaseHelper mInstance;
	private Context mContext;

	private MessageDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	public static synchronized MessageDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built only for a different Application object; otherwise every caller
		// shares the one helper and its open database.
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new MessageDatabaseHelper(app);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column but id is text, so type and isLook hold strings such as "1" and "0".
		db.execSQL("create table " + UserData.MESSAGE_TABLE_NAME
				+ " (id integer primary key autoincrement, title text, text text, time text, type text, isLook text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
