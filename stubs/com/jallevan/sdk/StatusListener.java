/*
 * Stand-in for the camera SDK's status callback: statusID with the slot in reserve1.
 */
package com.jallevan.sdk;

public interface StatusListener {
	void OnStatusCbk(int statusID, int reserve1, int reserve2, int reserve3, int reserve4);
}
