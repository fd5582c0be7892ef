package com.jallevan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallevan.utils.UserData;

/**
 * Data access for fosbaby_table: the push message switch of each camera, by its camera id
 * (1 on, 0 off). Every method does nothing, or returns its default, when the database is closed.
 */
public class FosbabyDBHandle {
	SQLiteDatabase mDB;

	public FosbabyDBHandle(SQLiteDatabase mDB) {
		this.mDB = mDB;
	}

	/** 
	* Close the database.
	*/
	public void DBClose() {
		if (mDB.isOpen() == true) {
			mDB.close();
		}
	}

	/** 
	* Whether a push state is stored for this camera.
	*/
	public boolean IsInSQLite(String camId) {
		return GetState(camId) != -1;
	}

	/** 
	* The stored push state; false when none is stored.
	*/
	public boolean GetPushState(String camId) {
		return GetState(camId) == 1;
	}

	public void InsertPushState(String camId, int state) {
		if (mDB.isOpen() == true) {
			ContentValues values = new ContentValues();
			values.put("camId", camId);
			values.put("pushState", state);
			mDB.insert(UserData.FOSBABY_TABLE_NAME, null, values);
		}
	}

	/** 
	* Change the stored push state; it is stored when the camera has none yet.
	*/
	public void UpdatePushState(String camId, int state) {
		if (mDB.isOpen() == true) {
			if (IsInSQLite(camId) == false) {
				InsertPushState(camId, state);
				return;
			}
			ContentValues values = new ContentValues();
			values.put("pushState", state);
			mDB.update(UserData.FOSBABY_TABLE_NAME, values, "camId=?", new String[]{camId});
		}
	}

	private int GetState(String camId) {
		int state = -1;
		if (mDB.isOpen() == true && camId != null) {
			Cursor c = mDB.query(UserData.FOSBABY_TABLE_NAME, new String[]{"pushState"}, "camId=?",
					new String[]{camId}, null, null, null);
			if (c.moveToFirst() == true) {
				state = c.getInt(0);
			}
			c.close();
		}
		return state;
	}
}
