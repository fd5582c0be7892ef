/*
 * Wraps a native conversion; the class loads its library before convert can run.
 */
package com.jallevan.color;

public class ColorConvert {
	public static native int convert(int type, int width, int height, byte [] src, byte [] dst);

	static {
		System.loadLibrary("color_convert");
	}
}
