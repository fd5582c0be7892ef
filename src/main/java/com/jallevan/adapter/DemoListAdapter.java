/*
 * Reads the demo list once, in the constructor, into raw string arrays; nothing is parsed into
 * numbers until a row is shown or an item is asked for. GetInfo builds a fresh IpcInfo on each
 * call, and the add button inserts that object into the device database. On success it posts two
 * messages to IpcSet.mHandler; on failure it hands the same object to Utils2.AddInfoCheck.
 */
package com.jallevan.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils2;

import java.util.ArrayList;

/**
 * The demo cameras. They come from the manifest's meta-data "demo_cameras": entries split by ';',
 * each "name,devType,ip,webPort,mediaPort,user,password". The add button saves one to the camera
 * list, as adding by hand does.
 */
public class DemoListAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Each entry has exactly seven untrimmed fields, in the order given by the class comment.
	 */
	ArrayList<String[]> mDemos = new ArrayList<String[]>();

	public DemoListAdapter(Context ct) {
		super();
		mContext = ct;
		String demos = null;
		try {
			// If the package lookup fails or there is no meta-data, demos stays null and the list
			// is empty.
			ApplicationInfo ai = ct.getPackageManager().getApplicationInfo(ct.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				demos = ai.metaData.getString("demo_cameras");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (demos != null) {
			for (String s : demos.split(";")) {
				// The limit -1 keeps trailing empty fields, so "Cam,1,host,80,88,admin," still
				// gives seven fields with an empty password. Any other count is dropped silently;
				// for example, the empty piece after a trailing ';' gives one field.
				String[] f = s.trim().split(",", -1);
				if (f.length == 7) {
					mDemos.add(f);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mDemos.size();
	}

	@Override
	public Object getItem(int position) {
		return GetInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A new IpcInfo for demo camera position (the database insert changes the one it gets). */
	private IpcInfo GetInfo(int position) {
		// Only the numeric fields and the ip are trimmed, while name, user and password are kept
		// as written. A non-numeric devType or port throws NumberFormatException here, when the
		// row is drawn, not in the constructor.
		String[] f = mDemos.get(position);
		IpcInfo info = new IpcInfo();
		info.devName = f[0];
		info.devType = Integer.parseInt(f[1].trim());
		info.ip = f[2].trim();
		info.webPort = Integer.parseInt(f[3].trim());
		info.mediaPort = Integer.parseInt(f[4].trim());
		info.userName = f[5];
		info.passWord = f[6];
		info.uid = "";
		return info;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.demo_list_item, null);
		}
		IpcInfo info = GetInfo(position);
		((TextView) convertView.findViewById(R.id.demo_name)).setText(info.devName);
		((TextView) convertView.findViewById(R.id.demo_ip)).setText(info.ip + ":" + info.webPort);
		Button add = (Button) convertView.findViewById(R.id.demo_button);
		// Replaced on every getView because it captures position; a recycled view would otherwise
		// add the camera of the row it last showed.
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IpcInfo dev = GetInfo(position);
				// Each click opens the writable database and closes it again through DBClose.
				DBHandle db = new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
				boolean IsOk = db.InsertSearchInfo(dev);
				db.DBClose();
				if (!IsOk) {
					new Utils2(mContext).AddInfoCheck(dev);
				} else if (IpcSet.mHandler != null) {
					// back to the camera list, which then shows the new camera
					Message msg = new Message();
					// Show_Scan_View is sent before Refresh_List, and neither is sent when the
					// handler is unset.
					msg.obj = UserData.Show_Scan_View;
					IpcSet.mHandler.sendMessage(msg);
					Message msg1 = new Message();
					msg1.obj = UserData.Refresh_List;
					IpcSet.mHandler.sendMessage(msg1);
				}
			}
		});
		return convertView;
	}
}
