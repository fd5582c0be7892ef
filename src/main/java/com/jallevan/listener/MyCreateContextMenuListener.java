/*
 * Builds the long-press menu for one row of the device list. It finds out whether that row's
 * device fills one of the four online slots, matching on ip, web port and uid together. It then
 * offers connect or disconnect, edit, and delete. Settings is added only for an online device
 * whose permission is "2" and which is not connecting; in that case delete moves from item id 2 to
 * item id 3.
 */
package com.jallevan.listener;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.utils.UserData;

import java.util.HashMap;

public class MyCreateContextMenuListener implements	View.OnCreateContextMenuListener {
	ListView mDeviceList;
	/**
	 * Slot of the last matched device; it keeps its old value when nothing matches, so it is read
	 * only when isonline is true.
	 */
	int mId = 0;

	public MyCreateContextMenuListener(ListView lv) {
		mDeviceList = lv;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		boolean isonline = false;
		IpcInfo ipcinfo = (IpcInfo) ((HashMap<String, Object>) UserData.HashList.get(position)).get(
				"dev_info");
		for (int j = 0; j < 4; j++) {
			if (UserData.OnLineDevs[j] != null) {
				if (ipcinfo.ip.equals(UserData.OnLineDevs[j].ip)
						&& ipcinfo.webPort == UserData.OnLineDevs[j].webPort
						&& ipcinfo.uid
								.equals(UserData.OnLineDevs[j].uid)) {
					mId = j;
					isonline = true;
					// Ends the slot loop at the first match.
					j = 4;
				}
			}
		}
		menu.setHeaderTitle(R.string.s_menu_title);

		if (isonline)
			menu.add(0, 0, 0, R.string.s_menu_unconnect);
		else
			menu.add(0, 0, 0, R.string.s_menu_connect);

		menu.add(1, 1, 0, R.string.s_menu_eidt);

		// Because delete's item id depends on this test, a handler must repeat the same test to
		// know whether id 2 means settings or delete.
		if (isonline && UserData.mOtherInfo[mId].Permission.equals("2") && !UserData.IsConnecting[mId]){
			menu.add(2,2,0,R.string.s_setting);
			menu.add(3, 3, 0, R.string.s_menu_delete);
		}
		else
			menu.add(2, 2, 0, R.string.s_menu_delete);
	}
}
