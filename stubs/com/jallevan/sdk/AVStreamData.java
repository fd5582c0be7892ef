/*
 * Stand-in for the camera SDK's stream frame record: one video frame (JPEG or H.264) or one
 * block of audio PCM, filled by FSApi.getVideoStreamData / getAudioStreamData.
 */
package com.jallevan.sdk;

public class AVStreamData {
	public byte[] data;
	public int dataLen;
	public int isKeyFrame;
	public int videoWidth;
	public int videoHeight;
}
