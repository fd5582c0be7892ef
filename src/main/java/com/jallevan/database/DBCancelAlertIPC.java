package com.jallevan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.DevInfo;

/**
 * Data access for cancel_table. Unlike DBHandle, rows here also carry mac and flag. Every method
 * does nothing, or returns its default, when the database is closed.
 */
public class DBCancelAlertIPC {
	SQLiteDatabase mDB;
	
	public DBCancelAlertIPC(SQLiteDatabase mDB) {
		this.mDB = mDB;
	}
	
	/** 
	* Close the database.
	*/
	public void  DBClose() {
		if (mDB.isOpen() == true) {
			mDB.close();
		}
	}
	
	/** 
	* Insert the device search information into the database.
	* return:
	* true: success.
	* false: failure.
	*/
	public boolean InsertSearchInfo(DevInfo mIpcInfo, String userName, String password) {
		// The result is true whenever no match was found, even when the database is closed and
		// nothing was inserted. The insert's own result is not checked.
		boolean IsHave = false;
		if (mDB.isOpen() == true) {
			IsHave = IsHaveInfo(mIpcInfo.ip, mIpcInfo.uid, mIpcInfo.webPort);
			if (IsHave == false) {
				// Nulls become "" because later delete and update calls bind uid and devName as
				// selection arguments, and SQLite rejects null bind values.
				userName = (null == userName) ? "" : userName;
				password = (null == password) ? "" : password;
				mIpcInfo.uid  = (null == mIpcInfo.uid) ? "" : mIpcInfo.uid;
				mIpcInfo.devName  = (null == mIpcInfo.devName) ? "" : mIpcInfo.devName;
				// A port read as a signed 16-bit value is mapped back into 0..65535. For example,
				// -1 becomes 65535 and -25536 becomes 40000.
				mIpcInfo.mediaPort = (mIpcInfo.mediaPort <0) ? (mIpcInfo.mediaPort+65536) : mIpcInfo.mediaPort;
				ContentValues values = new ContentValues();
				values.put("devType", mIpcInfo.devType);
				values.put("devName", mIpcInfo.devName);
				values.put("ip", mIpcInfo.ip);
				// New rows always start with streamType 0, whatever the device reported.
				values.put("streamType", 0);
				values.put("webPort", mIpcInfo.webPort);
				values.put("mediaPort", mIpcInfo.mediaPort);
				values.put("uid", mIpcInfo.uid);
				values.put("userName", userName);
				values.put("passWord", password);
				values.put("reserve1", mIpcInfo.reserve1);
				values.put("reserve2", mIpcInfo.reserve2);
				values.put("reserve3", mIpcInfo.reserve3);
				values.put("reserve4", mIpcInfo.reserve4);
				values.put("mac", mIpcInfo.mac);
				mDB.insert("cancel_table", null, values);
			}
		}
		return (IsHave == false) ? true : false;
	}
	
	/** 
	* Insert the device search information into the database.
	* return:
	* true: success.
	* false: failure.
	*/
	public boolean InsertSearchInfo(IpcInfo mIpcInfo) {
		boolean IsHave = false;
		if (mDB.isOpen() == true) {
			// The duplicate check here goes by mac, not by ip/uid. A stored row of the device with
			// an empty mac takes this one's mac instead of a second row.
			IsHave = isHasMac(mIpcInfo);
			if (IsHave == false && IsHaveInfo(mIpcInfo.ip, mIpcInfo.uid, mIpcInfo.webPort) == true) {
				UpdateInfo(mIpcInfo);
			}
			else if (IsHave == false) {
				mIpcInfo.uid  = (null == mIpcInfo.uid) ? "" : mIpcInfo.uid;
				mIpcInfo.ip  = (null == mIpcInfo.ip) ? "" : mIpcInfo.ip;
				mIpcInfo.devName  = (null == mIpcInfo.devName) ? "" : mIpcInfo.devName;
				ContentValues values = new ContentValues();
				values.put("devType", mIpcInfo.devType);
				values.put("devName", mIpcInfo.devName);
				values.put("ip", mIpcInfo.ip);
				values.put("streamType", 0);
				values.put("webPort", mIpcInfo.webPort);
				values.put("mediaPort", mIpcInfo.mediaPort);
				values.put("uid", mIpcInfo.uid);
				values.put("userName", mIpcInfo.userName);
				values.put("passWord", mIpcInfo.passWord);
				values.put("reserve1", mIpcInfo.reserve1);
				values.put("reserve2", mIpcInfo.reserve2);
				values.put("reserve3", mIpcInfo.reserve3);
				values.put("reserve4", mIpcInfo.reserve4);
				values.put("mac", mIpcInfo.mac);
				mDB.insert("cancel_table", null, values);
			}
		}
		return (IsHave == false) ? true : false;
	}
	
	/** 
	* Delete device information.
	* return:
	* true: success.
	* false: failure.
	*/
	public boolean DeleteInfo(IpcInfo mIpcInfo) {
		boolean IsHave = false;
		if (mDB.isOpen() == true) {
			// Existence is checked by uid, or by ip plus webPort. The delete itself must match
			// devName, ip, webPort and uid together. true is returned even when no row matched or
			// the database is closed.
			IsHave = IsHaveInfo(mIpcInfo.ip, mIpcInfo.uid, mIpcInfo.webPort);
			if (IsHave == true) {
				try {
					mDB.delete("cancel_table", "devName=? and ip=? and webPort=? and uid=?", 
							new String[]{mIpcInfo.devName, mIpcInfo.ip, Integer.toString(mIpcInfo.webPort), mIpcInfo.uid});
				}
				catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}
	
	/** 
	* Delete device information.
	* return:
	* true: success.
	* false: failure.
	*/
	public boolean DeleteMacInfo(String strMac) {
		boolean succ = false;
		if (mDB.isOpen() == true) {
			try {
				// Removes every row with this mac. The result is false only when the database is
				// closed or the statement throws.
				mDB.execSQL("delete from cancel_table where mac=?", new Object[]{strMac});
				succ = true;
			} catch (Exception e) {
			}
		}
		return succ;
	}
	
	/**
	* Get all device information with the given flag that been kept in the database.
	*/
	public IpcInfo[]  GetDbInfo(int flag) {
		// The result stays null, not an empty array, when there are no rows, the database is
		// closed, or the cursor fails.
		IpcInfo[] mInfo = null;
		
		if (mDB.isOpen() == true) {
			// flag is an int, so concatenating it cannot break the SQL string.
			Cursor c = mDB.rawQuery("select * from cancel_table where flag=" + String.valueOf(flag), null);
			try {
				// This first call only probes for a cursor exception. Its boolean result is
				// checked again below.
				c.moveToFirst();
			}
			catch (Exception e) {
				System.out.println("cursor exception");
				c.close();
				return mInfo;
			}
			
			if (c.moveToFirst() == true) {
				// The loop runs exactly getCount times and advances the cursor once per row, so
				// the array is filled in query order.
				int n = c.getCount();
				mInfo = new IpcInfo[n];
				for (int i=0; i<n; i++) {
					IpcInfo mIpcInfo = new IpcInfo();
					mIpcInfo.devType = c.getInt(c.getColumnIndex("devType"));
					mIpcInfo.devName = c.getString(c.getColumnIndex("devName"));
					mIpcInfo.ip = c.getString(c.getColumnIndex("ip"));
					mIpcInfo.streamType = c.getInt(c.getColumnIndex("streamType"));
					mIpcInfo.webPort = c.getInt(c.getColumnIndex("webPort"));
					mIpcInfo.mediaPort = c.getInt(c.getColumnIndex("mediaPort"));
					mIpcInfo.userName = c.getString(c.getColumnIndex("userName"));
					mIpcInfo.passWord = c.getString(c.getColumnIndex("passWord"));
					mIpcInfo.uid = c.getString(c.getColumnIndex("uid"));
					mIpcInfo.reserve1 =  c.getInt(c.getColumnIndex("reserve1"));
					mIpcInfo.reserve2 =  c.getInt(c.getColumnIndex("reserve2"));
					mIpcInfo.reserve3 =  c.getInt(c.getColumnIndex("reserve3"));
					mIpcInfo.reserve4 =  c.getInt(c.getColumnIndex("reserve4"));
					mIpcInfo.mac = c.getString(c.getColumnIndex("mac"));
					mInfo[i] = mIpcInfo;
					c.moveToNext();
				}
			}
			c.close();
		}
		return mInfo;
	}
	
	/** 
	* Update the device information into the database.
	* param:
	*		mIpcInfo: The device information to update, found by uid or ip.
	*/
	public void UpdateInfo(IpcInfo mIpcInfo) {
		if (mDB.isOpen() == true && mIpcInfo != null) {
			Cursor c;
			// The row is looked up by uid when uid is non-empty, otherwise by ip. This lookup only
			// tests whether a row exists.
			if (mIpcInfo.uid != null && !mIpcInfo.uid.equals("")) {
				c = mDB.query("cancel_table", null, "uid=?", new String[]{mIpcInfo.uid}, null, null, null);
			}
			else {
				c = mDB.query("cancel_table", null, "ip=?", new String[]{mIpcInfo.ip}, null, null, null);
			}
			
			if (c.moveToFirst() == true) {
				mIpcInfo.uid = ( null == mIpcInfo.uid) ? "" : mIpcInfo.uid;
				mIpcInfo.devName = ( null == mIpcInfo.devName) ? "" : mIpcInfo.devName;
				ContentValues values = new ContentValues();
				values.put("devType", mIpcInfo.devType);
				values.put("devName", mIpcInfo.devName);
				values.put("ip", mIpcInfo.ip);
				values.put("streamType", mIpcInfo.streamType);
				values.put("webPort", mIpcInfo.webPort);
				values.put("mediaPort", mIpcInfo.mediaPort);
				values.put("uid", mIpcInfo.uid);
				values.put("userName", mIpcInfo.userName);
				values.put("passWord", mIpcInfo.passWord);
				values.put("reserve1", mIpcInfo.reserve1);
				values.put("reserve2", mIpcInfo.reserve2);
				values.put("reserve3", mIpcInfo.reserve3);
				values.put("reserve4", mIpcInfo.reserve4);
				values.put("mac", mIpcInfo.mac);
				// The update keys on devName, ip, webPort and uid taken from the same object.
				// Changing any of these four values through this method matches no row. Use the
				// two-argument UpdateInfo for that.
				mDB.update("cancel_table", values, "devName=? and ip=? and webPort=? and uid=?",
						new String[]{mIpcInfo.devName, mIpcInfo.ip, Integer.toString(mIpcInfo.webPort), mIpcInfo.uid});
			}
			c.close();
		}
	}
	
	/**
	 * Same as UpdateInfo(IpcInfo), but it also writes flag. Returns true only when at least one
	 * row was updated.
	 */
	public boolean UpdateInfoToDel(IpcInfo mIpcInfo, int flag) {
		boolean succ = false;
		if (mDB.isOpen() == true && mIpcInfo != null) {
			Cursor c;
			if (mIpcInfo.uid != null && !mIpcInfo.uid.equals("")) {
				c = mDB.query("cancel_table", null, "uid=?", new String[]{mIpcInfo.uid}, null, null, null);
			}
			else {
				c = mDB.query("cancel_table", null, "ip=?", new String[]{mIpcInfo.ip}, null, null, null);
			}
			
			if (c.moveToFirst() == true) {
				mIpcInfo.uid = ( null == mIpcInfo.uid) ? "" : mIpcInfo.uid;
				mIpcInfo.devName = ( null == mIpcInfo.devName) ? "" : mIpcInfo.devName;
				ContentValues values = new ContentValues();
				values.put("devType", mIpcInfo.devType);
				values.put("devName", mIpcInfo.devName);
				values.put("ip", mIpcInfo.ip);
				values.put("streamType", mIpcInfo.streamType);
				values.put("webPort", mIpcInfo.webPort);
				values.put("mediaPort", mIpcInfo.mediaPort);
				values.put("uid", mIpcInfo.uid);
				values.put("userName", mIpcInfo.userName);
				values.put("passWord", mIpcInfo.passWord);
				values.put("reserve1", mIpcInfo.reserve1);
				values.put("reserve2", mIpcInfo.reserve2);
				values.put("reserve3", mIpcInfo.reserve3);
				values.put("reserve4", mIpcInfo.reserve4);
				values.put("mac", mIpcInfo.mac);
				values.put("flag", flag);
				int icount = mDB.update("cancel_table", values, "devName=? and ip=? and webPort=? and uid=?",
						new String[]{mIpcInfo.devName, mIpcInfo.ip, Integer.toString(mIpcInfo.webPort), mIpcInfo.uid});
				if(icount > 0) {
					succ = true;
				}
			}
			c.close();
		}
		return succ;
	}
	
	/** 
	* Update the device information into the database.
	* param:
	*		mOldIpcInfo: The original equipment information which need to update.
	*		mNewIpcInfo: The new device information which needed to update to.
	*/
	public void UpdateInfo(IpcInfo mOldIpcInfo, IpcInfo mNewIpcInfo) {
		// The row is selected by the old object's devName, ip, webPort and uid. Neither argument
		// is null-checked, and the old uid must not be null.
		if (mDB.isOpen() == true) {
			ContentValues values = new ContentValues();
			values.put("devType", mNewIpcInfo.devType);
			values.put("devName", mNewIpcInfo.devName);
			values.put("ip", mNewIpcInfo.ip);
			values.put("streamType", mNewIpcInfo.streamType);
			values.put("webPort", mNewIpcInfo.webPort);
			values.put("mediaPort", mNewIpcInfo.mediaPort);
			values.put("uid", mNewIpcInfo.uid);
			values.put("userName", mNewIpcInfo.userName);
			values.put("passWord", mNewIpcInfo.passWord);
			values.put("reserve1", mNewIpcInfo.reserve1);
			values.put("reserve2", mNewIpcInfo.reserve2);
			values.put("reserve3", mNewIpcInfo.reserve3);
			values.put("reserve4", mNewIpcInfo.reserve4);
			values.put("mac", mNewIpcInfo.mac);
			mDB.update("cancel_table", values, "devName=? and ip=? and webPort=? and uid=?",
					new String[]{mOldIpcInfo.devName, mOldIpcInfo.ip, Integer.toString(mOldIpcInfo.webPort), mOldIpcInfo.uid});
		}
	}
	
	/** 
	* Determine whether the device information exist in the database or not.
	* return:
	*		true: Have.
	*		false: no have.
	*/
	public boolean IsDeviceHave(IpcInfo mIpcInfo) {
		return IsHaveInfo(mIpcInfo.ip, mIpcInfo.uid, mIpcInfo.webPort);
	}
	
	/**
	* Search the information in the database.
	* return:
	* true: IP exist.
	* false: IP is not exist.
	*/
	private boolean IsHaveInfo(String ip, String uid, int webport) {
		int i = 0;
		boolean IsHave = false;
		if (mDB.isOpen() == true) {
			Cursor c;
			// null is looked for as "", as the inserts store it.
			ip = (null == ip) ? "" : ip;
			uid = (null == uid) ? "" : uid;
			// A non-empty uid is matched alone and webPort is ignored. Otherwise, with an empty
			// ip, the uid must match, else ip and webPort must both match.
			if(!uid.equals("")) {
				// The projection is passed as one string, "uid,webPort", which becomes the column
				// list as written.
				c = mDB.query("cancel_table", new String[]{"uid,webPort"}, "uid=?", new String[]{uid}, null, null, null);
			}
			else {
				c = mDB.query("cancel_table", new String[]{"uid,ip,webPort"}, "ip=?", new String[]{ip}, null, null, null);
			}
			if (c.moveToFirst() == true) {
				do {
					String iip, uuid;
					if(ip == null || ip.equals("") || (uid != null && !uid.equals("")))
					{
						uuid = c.getString(c.getColumnIndex("uid"));
						if (uuid.equals(uid) == true)
							i++;
					}
					else
					{
						iip = c.getString(c.getColumnIndex("ip"));
						int iwebport = c.getInt(c.getColumnIndex("webPort"));
						if (iip.equals(ip) == true && iwebport == webport)
							i++;
					}
					
				} while(c.moveToNext() == true);
			}
			
			IsHave = (i > 0) ? true : false;
			
			c.close();
		
		}
		return IsHave;
	}
	
	/**
	* Determine whether a stored record of the device has a non-empty mac;
	* that stored mac is copied into mIpcInfo.
	*/
	public boolean isHasMac(IpcInfo mIpcInfo) {
		int i = 0;
		boolean IsHave = false;
		if (mDB.isOpen() == true) {
			Cursor c;
			if (mIpcInfo.uid != null && !mIpcInfo.uid.equals("")) {
				c = mDB.query("cancel_table", new String[]{"uid,webPort,mac"}, "uid=?", new String[]{mIpcInfo.uid}, null, null, null);
			}
			else {
				// Without a uid the device is its ip and webPort, as in IsHaveInfo.
				c = mDB.query("cancel_table", new String[]{"ip,webPort,mac"}, "ip=? and webPort=?",
						new String[]{(null == mIpcInfo.ip) ? "" : mIpcInfo.ip, Integer.toString(mIpcInfo.webPort)}, null, null, null);
			}
			if(c.moveToFirst() == true) {
				do {
					// Only rows with a non-empty mac count, and only their mac is copied into
					// mIpcInfo, so it ends up holding the last such row's value.
					String mac = c.getString(c.getColumnIndex("mac"));
					if(!mac.equals("")) {
						mIpcInfo.mac = mac;
						i++;
					}
				} while(c.moveToNext() == true);
			}
			IsHave = (i > 0) ? true : false;
			c.close();
		}
		return IsHave;
	}
}
