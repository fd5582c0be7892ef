package com.jallevan.thread;

import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.StatusListener;
import com.jallevan.utils.UserData;

/**
 * Takes the SDK's status events (statusID, slot, reserves) while the app runs and hands each to
 * the listener, on this thread.
 */
public class MessageThread extends Thread {
	private StatusListener mListener;

	public MessageThread(StatusListener listener) {
		mListener = listener;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (UserData.IsRun) {
			try {
				int[] s = FSApi.takeStatus(100);
				if (s != null)
					mListener.OnStatusCbk(s[0], s[1], s[2], s[3], s[4]);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
