/*
 * Static mutable fields shared across the process: an IpcInfo list, flags, mac strings and an
 * index starting at -1.
 */
package com.jallevan.base;

import com.jallevan.object.IpcInfo;

import java.util.ArrayList;

public class Globals {
	public static int iPushMsgInterval = 0;
	public static ArrayList<IpcInfo> unRegistIpc= new ArrayList<IpcInfo>();
	public static boolean isHaveNewReg = false;
	public static String strMac = "";
	public static int iDevIndex = -1;
	
	public static boolean isNeedDelMac = false;
	public static String strDelMac = "";
}
