/*
 * Stand-in for the cloud push service that carries the cameras' alarm messages to the phone.
 * Registering gives a channel id and a user id; a camera stand-in whose alarm fires pushes
 * its message to the ids registered with it, and the receiver registered under them gets it.
 */
package com.jallevan.push;

import java.util.HashMap;
import java.util.Map;

public final class PushStub {

	/** What the phone side registers to receive pushed messages. */
	public interface Receiver {
		void onMessage(String message);
	}

	private static final Map<String, Receiver> receivers = new HashMap<String, Receiver>();
	private static int next = 1;

	private PushStub() {
	}

	/** Registers a receiver; returns {channelId, userId}. */
	public static synchronized String[] register(Receiver receiver) {
		String[] ids = { "channel" + next, "user" + next };
		next++;
		receivers.put(ids[0] + "/" + ids[1], receiver);
		return ids;
	}

	/** Delivers a message to the receiver registered under these ids; false when none is. */
	public static boolean push(String channelId, String userId, String message) {
		Receiver receiver;
		synchronized (PushStub.class) {
			receiver = receivers.get(channelId + "/" + userId);
		}
		if (receiver == null)
			return false;
		receiver.onMessage(message);
		return true;
	}
}
