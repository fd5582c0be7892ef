package com.jallevan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallevan.utils.UserData;

/**
 * Data access for image_path: the folder under Image/ that holds a device's files. A new
 * device gets its uid as folder name, or its ip when the uid is empty; the media screen may
 * rename or delete the folder. Every method does nothing, or returns its default, when the
 * database is closed.
 */
public class ImageDBHandle {
	SQLiteDatabase mDB;
	private final String mTable;

	public ImageDBHandle(SQLiteDatabase mDB) {
		this(mDB, UserData.IMAGE_TABLE_NAME);
	}

	/** The same folder rules over another table (VideoDBHandle). */
	protected ImageDBHandle(SQLiteDatabase mDB, String table) {
		this.mDB = mDB;
		this.mTable = table;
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
	* Record the folder of a device, unless it already has one.
	*/
	public void InsertInfo(String ip, String uid) {
		ip = (null == ip) ? "" : ip;
		uid = (null == uid) ? "" : uid;
		if (mDB.isOpen() == true && GetPath(ip, uid) == null) {
			ContentValues values = new ContentValues();
			values.put("ip", ip);
			values.put("uid", uid);
			values.put("path", uid.equals("") ? ip : uid);
			mDB.insert(mTable, null, values);
		}
	}

	/** 
	* The folder name of a device, found by uid, or by ip when the uid is empty.
	* return: null when the device has no folder yet.
	*/
	public String GetPath(String ip, String uid) {
		String path = null;
		if (mDB.isOpen() == true) {
			Cursor c;
			if (uid != null && !uid.equals("")) {
				c = mDB.query(mTable, new String[]{"path"}, "uid=?", new String[]{uid}, null, null, null);
			}
			else {
				c = mDB.query(mTable, new String[]{"path"}, "ip=? and uid=''",
						new String[]{(null == ip) ? "" : ip}, null, null, null);
			}
			if (c.moveToFirst() == true) {
				path = c.getString(0);
			}
			c.close();
		}
		return path;
	}

	/** 
	* A folder was renamed from oldFolder to newFolder.
	*/
	public void UpdataInfo(String oldFolder, String newFolder) {
		if (mDB.isOpen() == true) {
			ContentValues values = new ContentValues();
			values.put("path", newFolder);
			mDB.update(mTable, values, "path=?", new String[]{oldFolder});
		}
	}

	/** 
	* A folder was deleted: its device gets a new default folder when it saves again.
	*/
	public void DeleteInfo(String folder) {
		if (mDB.isOpen() == true) {
			mDB.delete(mTable, "path=?", new String[]{folder});
		}
	}
}
