package com.jallevan.thread;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallevan.newipc.IpcSet;
import com.jallevan.object.IpcInfo;
import com.jallevan.utils.UserData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thumbnails of the camera list. For each online camera it takes the latest decoded frame
 * (UserData.mP2PCache) or, without one, a snapshot from the camera's HTTP CGI, and keeps it in
 * UserData.FrameList as {"frame_info": IpcInfo, "frame_draw": Drawable}, which
 * Utils2.RefreshDevList reads. The rows already shown get the new pictures too (Refresh_ListItem).
 */
public class HttpFrameThread extends Thread {

	@Override
	public void run() {
		final ArrayList<HashMap<String, Object>> frames = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 4; i++) {
			IpcInfo info = UserData.OnLineDevs[i];
			if (info == null || UserData.IsConnecting[i]) {
				continue;
			}
			Bitmap bit = UserData.mP2PCache[i];
			if (bit == null) {
				bit = GetSnapshot(info);
			}
			if (bit != null) {
				HashMap<String, Object> frame = new HashMap<String, Object>();
				frame.put("frame_info", info);
				frame.put("frame_draw", new BitmapDrawable(Resources.getSystem(), bit));
				frames.add(frame);
			}
		}
		if (frames.size() == 0) {
			return;
		}
		// the lists are read by the UI thread, so they change there
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (HashMap<String, Object> frame : frames) {
					IpcInfo info = (IpcInfo) frame.get("frame_info");
					for (int j = UserData.FrameList.size() - 1; j >= 0; j--) {
						HashMap<?, ?> old = (HashMap<?, ?>) UserData.FrameList.get(j);
						if (IsSame((IpcInfo) old.get("frame_info"), info)) {
							UserData.FrameList.remove(j);
						}
					}
					UserData.FrameList.add(frame);
					for (Object o : UserData.HashList) {
						HashMap<String, Object> row = (HashMap<String, Object>) o;
						if (IsSame((IpcInfo) row.get("dev_info"), info)) {
							row.put("dev_frame", frame.get("frame_draw"));
						}
					}
				}
				if (IpcSet.mHandler != null) {
					Message msg = new Message();
					msg.obj = UserData.Refresh_ListItem;
					IpcSet.mHandler.sendMessage(msg);
				}
			}
		});
	}

	/** The same camera: by uid when it has no ip, else by ip and webPort (as RefreshDevList). */
	private static boolean IsSame(IpcInfo a, IpcInfo b) {
		if (a.ip == null || a.ip.equals("")) {
			return b.ip.equals("") && a.uid.equals(b.uid);
		}
		return a.ip.equals(b.ip) && a.webPort == b.webPort;
	}

	/** The MJ or H.264 snapshot CGI, fetched as SavePicThread does; null for a P2P (uid) camera or an error. */
	private Bitmap GetSnapshot(IpcInfo info) {
		String url;
		try {
			String user = URLEncoder.encode(info.userName, "UTF-8");
			String pwd = URLEncoder.encode(info.passWord, "UTF-8");
			if (info.devType == 0) {
				url = "http://" + info.ip + ":" + info.webPort + "/snapshot.cgi?user=" + user + "&pwd=" + pwd;
			} else if (info.uid.equals("")) {
				url = "http://" + info.ip + ":" + info.webPort
						+ "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr=" + user + "&pwd=" + pwd;
			} else {
				return null;
			}
			byte[] data = SavePicThread.httpRequestByteArray(url);
			Bitmap bit = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			return bit == null ? null : Bitmap.createScaledBitmap(bit, 100, 75, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
