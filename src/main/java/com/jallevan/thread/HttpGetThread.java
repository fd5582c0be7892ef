package com.jallevan.thread;

import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils2;

import java.util.concurrent.TimeoutException;

/**
 * Looks up the country of the phone's address UserData.NETWORK_IP with the IP location service
 * and keeps it in UserData.LOCAL. Without an answer LOCAL keeps its value.
 */
public class HttpGetThread extends Thread {

	@Override
	public void run() {
		try {
			String country = Utils2.httpsConnectoon(UserData.NETWORK_IP);
			if (country != null) {
				UserData.LOCAL = country;
			}
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
	}
}
