package com.jallevan.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own Wi-Fi scan, through WifiManager.
 */
public class WifiAdmin {

	private WifiManager mWifiManager;
	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Asks for a new scan and keeps the latest results the phone holds.
	 */
	public void startScan() {
		mWifiManager.startScan();
		List<ScanResult> list = mWifiManager.getScanResults();
		mWifiList = (list != null) ? list : new ArrayList<ScanResult>();
	}

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}
}
