/*
 * Splash screen: it records the screen size and starts an HTTP thread when a network IP is found.
 * It also loads devices from the database into Globals.unRegistIpc. After a 7 s wait it opens the
 * guide screen when the installed version code is above the saved one, otherwise the main tabbed
 * screen. Tapping the splash opens a fixed web address.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.jallevan.base.Globals;
import com.jallevan.database.DBCancelAlertIPC;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.object.IpcInfo;
import com.jallevan.thread.HttpGetThread;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils2;

public class LoadActivity extends Activity {
	Context context;
	Handler handler;
	/**
	 * Splash wait in milliseconds: 7000 is 7 s.
	 */
	int deleyTime = 7000;
	Runnable runnable;
	Runnable runnable2;
	FrameLayout fLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.load_layout);

		// Country, not language: only "CN" gets the Chinese background.
		String lan = getResources().getConfiguration().locale.getCountry();

		fLayout = (FrameLayout) findViewById(R.id.load);

		if (lan.equals("CN")) {
			fLayout.setBackgroundResource(R.drawable.load_cn);
		} else {
			fLayout.setBackgroundResource(R.drawable.load_us);
		}

		// 获得屏幕分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		UserData.ScreenWidth = dm.widthPixels;
		UserData.ScreenHeight = dm.heightPixels;

		context = getApplicationContext();
		UserData.NETWORK_IP = new Utils2(context).getNetWorkIP(context);
		if (UserData.NETWORK_IP != null) {
			HttpGetThread httpGetThread = new HttpGetThread();
			httpGetThread.start();
		}

		handler = new Handler();
		/**
		 * 检测是否需要开启引导
		 */
		runnable = new Runnable() {

			@Override
			public void run() {

				SharedPreferences appdata = getSharedPreferences("data", 0);
				int OldVersion = appdata.getInt("Version", 0);
				int CurVersion = GetAppVersion();
				// Example: on first run the saved value is 0; with versionCode 5 the guide opens
				// and 5 is stored, so the next launch goes straight to IpcMain.
				if (CurVersion > OldVersion) {
					Intent i = new Intent(LoadActivity.this,
							GuideActivity.class);
					finish();
					startActivity(i);
					SharedPreferences.Editor editor = appdata.edit();
					editor.putInt("Version", CurVersion);
					editor.commit();
				} else {
					Intent ii = new Intent(LoadActivity.this, IpcMain.class);
					finish();
					startActivity(ii);
				}
			}
		};

		findViewById(R.id.load).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils2.activityGoUrl(LoadActivity.this,
						"https://play.google.com/store/apps/details?id=com.foscam.foscam");
			}
		});

		/**
		 * 初始化push消息使用的集合
		 */
		DBCancelAlertIPC mDBCancel = new DBCancelAlertIPC(DatabaseHelper
				.getInstance(context).getWritableDatabase());
		IpcInfo[] ipcarr = mDBCancel.GetDbInfo(1);
		// Cleared first so a relaunch does not add duplicates; a null result leaves the list
		// empty.
		Globals.unRegistIpc.clear();
		if (ipcarr != null) {
			for (int i = 0; i < ipcarr.length; i++) {
				Globals.unRegistIpc.add(ipcarr[i]);
			}
		}
		Globals.iPushMsgInterval = 0;

	}

	/**
	 * Looks up the fixed package name and returns 1 if that lookup fails.
	 */
	private int GetAppVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo pinfo;
		int vcode = 1;
		try {
			pinfo = pm.getPackageInfo("com.jallevan.newipc", 0);
			vcode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return vcode;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (UserData.IsHomeKey) {
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the post in onResume, so leaving the splash early stops it from opening the
		// next screen.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on resume and removed on pause, so returning to the splash, even from a dialog
		// that only paused it, restarts the full 7 s wait.
		handler.postDelayed(runnable, deleyTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
