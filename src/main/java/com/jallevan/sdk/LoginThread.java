/*
 * Runs one device login on its own thread: run resolves the stored host, then calls
 * FSApi.usrLogIn.
 */
package com.jallevan.sdk;

import android.util.Log;

import com.jallevan.object.IpcInfo;

public class LoginThread extends Thread {

	IpcInfo info;
	String UID;
	int index;

	public LoginThread(IpcInfo info, String UID, int index) {
		this.info = info;
		this.UID = UID;
		this.index = index;
	}

	@Override
	public void run() {
		super.run();
		// ParseDDNS may block on a DNS lookup and returns the raw string if it fails.
		FSApi.usrLogIn(info.devType, FSCommon.ParseDDNS(info.ip),
				info.userName, info.passWord, info.streamType, info.webPort,
				info.mediaPort, UID, index);
		Log.d("LoginThread", "finish");
	}
}
