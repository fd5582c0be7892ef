package com.jallevan.utils;

/**
 * The enter and exit animations for the next screen change. A tab screen sets the pair before it
 * starts an activity; IpcMain applies it once in onPause and clears it.
 */
public class AnimCommon {
	public static int in = 0;
	public static int out = 0;

	public static void set(int a, int b) {
		in = a;
		out = b;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}
}
