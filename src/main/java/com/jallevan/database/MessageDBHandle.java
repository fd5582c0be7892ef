package com.jallevan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallevan.object.MsgInfo;
import com.jallevan.utils.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for message_table. type "0" is a system message, "1" motion, "2" sound and "3"
 * temperature alarms; isLook "0" is unread, "1" read. A message is found by its time, type and
 * text. Every method does nothing, or returns its default, when the database is closed.
 */
public class MessageDBHandle {
	SQLiteDatabase mDB;

	public MessageDBHandle(SQLiteDatabase mDB) {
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
	* Store a received message.
	*/
	public void InsertMsg(MsgInfo msg) {
		if (mDB.isOpen() == true) {
			ContentValues values = new ContentValues();
			values.put("title", msg.title);
			values.put("text", msg.text);
			values.put("time", msg.time);
			values.put("type", msg.type);
			values.put("isLook", msg.isLook);
			mDB.insert(UserData.MESSAGE_TABLE_NAME, null, values);
		}
	}

	/** 
	* All messages, newest first.
	*/
	public List<MsgInfo> GetMsg() {
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		if (mDB.isOpen() == true) {
			Cursor c = mDB.query(UserData.MESSAGE_TABLE_NAME, null, null, null, null, null, "time desc, id desc");
			while (c.moveToNext() == true) {
				MsgInfo msg = new MsgInfo();
				msg.title = c.getString(c.getColumnIndex("title"));
				msg.text = c.getString(c.getColumnIndex("text"));
				msg.time = c.getString(c.getColumnIndex("time"));
				msg.type = c.getString(c.getColumnIndex("type"));
				msg.isLook = c.getString(c.getColumnIndex("isLook"));
				list.add(msg);
			}
			c.close();
		}
		return list;
	}

	/** 
	* Save the read state of a message.
	*/
	public void UpdateMsg(MsgInfo msg) {
		if (mDB.isOpen() == true) {
			ContentValues values = new ContentValues();
			values.put("isLook", msg.isLook);
			mDB.update(UserData.MESSAGE_TABLE_NAME, values, "time=? and type=? and text=?",
					new String[]{msg.time, msg.type, msg.text});
		}
	}

	public void DeleteMsg(MsgInfo msg) {
		if (mDB.isOpen() == true) {
			mDB.delete(UserData.MESSAGE_TABLE_NAME, "time=? and type=? and text=?",
					new String[]{msg.time, msg.type, msg.text});
		}
	}

	public int GetAllNum() {
		return Count(null, null);
	}

	public int GetUnLookNum() {
		return Count("isLook=?", new String[]{"0"});
	}

	public int GetSysNum() {
		return Count("type=?", new String[]{"0"});
	}

	public int GetSysUnLookNum() {
		return Count("type=? and isLook=?", new String[]{"0", "0"});
	}

	private int Count(String where, String[] args) {
		int n = 0;
		if (mDB.isOpen() == true) {
			Cursor c = mDB.query(UserData.MESSAGE_TABLE_NAME, new String[]{"count(*)"}, where, args, null, null, null);
			if (c.moveToFirst() == true) {
				n = c.getInt(0);
			}
			c.close();
		}
		return n;
	}
}
