/*
 * Hosts the app's five-tab main screen and keeps the bottom radio buttons, the CurTab index and
 * the full-screen state in step as the user taps tabs, rotates the device or other screens send
 * broadcasts. onCreate reads saved settings into the shared UserData statics, shows the
 * unread-message count, builds the tabs, registers MyReceiver and starts a 100 ms poll. The poll
 * writes or deletes device MAC records in the database according to Globals flags; onDestroy stops
 * it and unregisters the receiver. The back key is forwarded to the device or message tab under
 * certain UserData flags. Otherwise it opens an exit dialog that disconnects the four device slots
 * and then either keeps or stops the background message service.
 */
package com.jallevan.newipc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.jallevan.base.Globals;
import com.jallevan.database.DBCancelAlertIPC;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.database.MessageDBHandle;
import com.jallevan.database.MessageDatabaseHelper;
import com.jallevan.listener.MyScaleGestureDetector;
import com.jallevan.listener.MySimpleGesture;
import com.jallevan.sdk.FSApi;
import com.jallevan.service.MessageService;
import com.jallevan.thread.LogoThread;
import com.jallevan.thread.MyThumbThread;
import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.io.File;

/**
 * Listens to its own radio group, so the bottom buttons drive the TabHost. The buttons are a
 * separate widget from the TabHost indicators, so each place that switches tabs in code also sets
 * the five radio checks by hand.
 */
public class IpcMain extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost tabHost;
	private Intent ivideo;
	private Intent iipc;
	private Intent imedia;
	private Intent iabout;
	private Intent imessage;

	private CheckBox mCheck;
	private RadioGroup mainTab;
	private RadioButton rb1, rb2, rb3, rb4, rb5;
	private TextView mNotice;
	private IntentFilter filter;
	/**
	 * Shown tab as this class numbers it: 0 video, 1 device, 2 media, 3 about (rb4), 4 message
	 * (rb5). This is not the TabHost index, because message is added before about.
	 */
	private int CurTab = 0;
	/**
	 * Used only when the "save_path" preference is missing; the storage root is read when the
	 * activity object is built.
	 */
	private final String DefaultPath = Environment.getExternalStorageDirectory().toString() + "/Foscam";

	/**
	 * Taken from the launching intent's "msg_jump" extra; when true the message tab is shown at
	 * start instead of the device tab.
	 */
	boolean IsMsg = false;

	private MyReceiver mReceiver;
	private MessageDBHandle mMsgHandle;
	private Utils mUtils;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	/**
	 * Built on the main thread with the activity, so each poll pass and its database writes run on
	 * the UI thread.
	 */
	private Handler mPollHandler = new Handler();
	/**
	 * Polls the Globals flags every 100 ms and reposts itself after each pass, until onDestroy
	 * removes it.
	 */
	private Runnable mPollRunnable = new Runnable() {

		@Override
		public void run() {
			// 如果需要同步Mac地址
			if (Globals.isHaveNewReg) {
				// The flag is consumed here, and strMac and iDevIndex are reset below whether or
				// not a MAC was stored, so each request is handled once. iDevIndex must be a valid
				// OnLineDevs slot while the flag is set; it is -1 between requests.
				Globals.isHaveNewReg = false;
				if (Globals.strMac != null && !Globals.strMac.equals("")) {
					DBCancelAlertIPC mDBCancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(IpcMain.this)
							.getWritableDatabase());
					if (UserData.OnLineDevs[Globals.iDevIndex] != null && mDBCancel != null) {
						UserData.OnLineDevs[Globals.iDevIndex].mac = Globals.strMac;
						mDBCancel.InsertSearchInfo(UserData.OnLineDevs[Globals.iDevIndex]);
					}
					mDBCancel.DBClose();
				}
				Globals.strMac = "";
				Globals.iDevIndex = -1;
			}
			// Delete requests are checked separately, so one pass can both store one MAC and
			// delete another.
			if (Globals.isNeedDelMac) {
				Globals.isNeedDelMac = false;
				if (Globals.strDelMac != null && !Globals.strDelMac.equals("")) {
					DBCancelAlertIPC mDBCancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(IpcMain.this)
							.getWritableDatabase());
					mDBCancel.DeleteMacInfo(Globals.strDelMac);
					mDBCancel.DBClose();
				}
			}
			mPollHandler.postDelayed(mPollRunnable, 100);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化布局
		setContentView(R.layout.tabmain);

		IsMsg = getIntent().getBooleanExtra("msg_jump", false);
		// Stays true until OK in the exit dialog clears it.
		UserData.IsRun = true;

		mGestureDetector = new GestureDetector(this, new MySimpleGesture(this));
		mScaleGestureDetector = new ScaleGestureDetector(this, new MyScaleGestureDetector());
		mUtils = new Utils(this);
		// Must follow the creation of mUtils, because GetInitData calls RefreshOtherInfo and
		// RefreshFosbabyInfo on it.
		GetInitData();

		// 启动消息服务
		Intent service = new Intent(this, MessageService.class);
		startService(service);

		ShareSDK.initSDK(this);

		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		rb1 = (RadioButton) this.findViewById(R.id.radio_button0);
		rb2 = (RadioButton) this.findViewById(R.id.radio_button1);
		rb3 = (RadioButton) this.findViewById(R.id.radio_button2);
		rb4 = (RadioButton) this.findViewById(R.id.radio_button3);
		rb5 = (RadioButton) this.findViewById(R.id.radio_button4);

		mNotice = (TextView) findViewById(R.id.text_message_tab_notice);

		// Needs mNotice, so it has to come after the findViewById above.
		MessageInit();
		tabHost = getTabHost();

		// 初始化相关标签页面
		ivideo = new Intent(this, VideoMain.class);
		// Tabs are always switched by tag, never by index, so the add order matters only for the
		// indicators.
		tabHost.addTab(tabHost.newTabSpec("ivideo")
				.setIndicator(getResources().getString(R.string.s_video), getResources().getDrawable(R.drawable.icon_live_1))
				.setContent(ivideo));

		iipc = new Intent(this, IpcSet.class);
		tabHost.addTab(tabHost.newTabSpec("iipc")
				.setIndicator(getResources().getString(R.string.s_ipc), getResources().getDrawable(R.drawable.icon_dev_1))
				.setContent(iipc));

		imedia = new Intent(this, MediaMain.class);
		tabHost.addTab(tabHost.newTabSpec("imedia")
				.setIndicator(getResources().getString(R.string.s_media), getResources().getDrawable(R.drawable.icon_media_1))
				.setContent(imedia));

		imessage = new Intent(this, MessageMain.class);
		tabHost.addTab(tabHost.newTabSpec("imessage")
				.setIndicator(getResources().getString(R.string.s_message),
						getResources().getDrawable(R.drawable.icon_message_1)).setContent(imessage));

		iabout = new Intent(this, MoreMain.class);
		tabHost.addTab(tabHost.newTabSpec("iabout")
				.setIndicator(getResources().getString(R.string.s_about), getResources().getDrawable(R.drawable.icon_more_1))
				.setContent(iabout));

		// 注册广播相关参数
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		// Only the actions added here reach MyReceiver.
		filter.addAction("com.fos.videodolog");
		filter.addAction("com.fos.jumphelp");
		filter.addAction("com.fos.connectok");
		filter.addAction("com.fos.jump.ipc");
		filter.addAction("com.fos.refresh.message");
		filter.addAction("com.fos.refresh.message.num");
		filter.addAction("com.fos.forcechange.cancel");
		filter.addAction("com.fos.quit.eidt.message.view");
		registerReceiver(mReceiver, filter);

		// The group listener is already attached, so checking a radio here also runs
		// onCheckedChanged, which selects the same tab again.
		if (!IsMsg) {
			tabHost.setCurrentTabByTag("iipc");
			rb1.setChecked(false);
			rb2.setChecked(true);
			rb3.setChecked(false);
			rb4.setChecked(false);
			rb5.setChecked(false);
			CurTab = 1;
		} else {
			tabHost.setCurrentTabByTag("imessage");
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);
			rb4.setChecked(false);
			rb5.setChecked(true);
			CurTab = 4;
		}

		// 启动时可能已是横屏
		if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
			UserData.IsLandspace = true;

		// The first pass runs once the main looper is free, after onCreate returns.
		mPollHandler.post(mPollRunnable);
	}

	/**
	 * Shows the unread count on the badge, or hides the badge for zero or less; for example, 3
	 * unread shows "3". It opens and closes its own database handle on each call and is rerun on
	 * message broadcasts and on return to portrait.
	 */
	private void MessageInit() {
		mMsgHandle = new MessageDBHandle(MessageDatabaseHelper.getInstance(this).getWritableDatabase());
		int num = mMsgHandle.GetUnLookNum();
		if (num > 0) {
			mNotice.setText(num + "");
			mNotice.setVisibility(View.VISIBLE);
		} else {
			mNotice.setVisibility(View.GONE);
		}
		mMsgHandle.DBClose();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkid) {
		int OnlineNum = mUtils.GetOnlineNum();
		switch (checkid) {
		case R.id.radio_button0:
			tabHost.setCurrentTabByTag("ivideo");
			CurTab = 0;
			if (OnlineNum > 0 && UserData.IsLandspace) {
				UserData.IsFullScreen = true;
				Intent ii = new Intent("com.fos.fullscreen");
				sendBroadcast(ii);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mainTab.setVisibility(View.GONE);
			}
			Message msg = new Message();
			msg.obj = UserData.DrawThread_Data_Init;
			VideoMain.VideoHandler.sendMessage(msg);
			break;
		case R.id.radio_button1:
			tabHost.setCurrentTabByTag("iipc");
			CurTab = 1;
			break;
		case R.id.radio_button2:
			tabHost.setCurrentTabByTag("imedia");
			CurTab = 2;
			break;
		case R.id.radio_button4:
			tabHost.setCurrentTabByTag("imessage");
			CurTab = 4;
			break;
		case R.id.radio_button3:
			tabHost.setCurrentTabByTag("iabout");
			CurTab = 3;
			break;
		}
	}

	/**
	 * Clears the full-screen flag through the window attributes and clears FLAG_LAYOUT_NO_LIMITS.
	 * It leaves the tab bar alone; callers show it themselves.
	 */
	private void QuitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int type = getResources().getConfiguration().orientation;

		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			UserData.IsLandspace = true;
			mNotice.setVisibility(View.GONE);
			int num = mUtils.GetOnlineNum();
			if (CurTab == 0 && num > 0) {
				UserData.IsFullScreen = true;
				Intent ii = new Intent("com.fos.fullscreen");
				sendBroadcast(ii);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mainTab.setVisibility(View.GONE);
			}
		} else if (type == Configuration.ORIENTATION_PORTRAIT) {
			UserData.IsLandspace = false;
			UserData.IsFullScreen = false;
			QuitFullScreen();
			Intent ii = new Intent("com.fos.fullscreen");
			sendBroadcast(ii);
			mainTab.setVisibility(View.VISIBLE);
			MessageInit();
		}

		Message msg = new Message();
		msg.obj = UserData.DrawThread_Data_Init;
		VideoMain.VideoHandler.sendMessage(msg);

		super.onConfigurationChanged(newConfig);
	}

	private void ExitDialog() {
		// The dialog is shown before its window content is replaced, so the custom layout is not
		// overwritten by the content AlertDialog installs during show.
		final Dialog dia = new AlertDialog.Builder(this).create();
		dia.show();
		Window win = dia.getWindow();
		win.setContentView(R.layout.exit_dialog_1_layout);
		Button ok = (Button) win.findViewById(R.id.bt_exit_ok_1);
		Button cancle = (Button) win.findViewById(R.id.bt_exit_cancel_1);

		mCheck = (CheckBox) win.findViewById(R.id.checkBox_exit_dialog);
		if (UserData.IsBackService) {
			mCheck.setChecked(true);
		} else {
			mCheck.setChecked(false);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserData.IsRun = false;

				// Exactly four device slots: each is disconnected if online, then reset along with
				// its CGI and logo flags.
				for (int i = 0; i < 4; i++) {
					if (UserData.OnLineDevs[i] != null) {
						mUtils.DisConnectDevice(i, false);
					}
					UserData.OnLineDevs[i] = null;
					UserData.IsFosbabyCgiSend[i] = false;
					UserData.IsLogoShow[i] = true;
				}

				dia.dismiss();
				// Checked keeps the message service and broadcasts com.fos.quit.app; unchecked
				// stops the service. Both save the choice before finish.
				if (mCheck.isChecked()) {
					UserData.IsBackService = true;
					SaveBackServiceState();
					Intent intent = new Intent("com.fos.quit.app");
					sendBroadcast(intent);
					finish();
				} else {
					UserData.IsBackService = false;
					SaveBackServiceState();
					Intent intent = new Intent(IpcMain.this, MessageService.class);
					stopService(intent);
					finish();
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
	}

	private void SaveBackServiceState() {
		// Writes to the same "data" file and key that GetInitData reads at the next start; commit
		// writes synchronously.
		SharedPreferences.Editor appdata = getSharedPreferences("data", 0).edit();
		appdata.putBoolean("back_service", UserData.IsBackService);
		appdata.commit();
	}

	private void GetInitData() {
		// Defaults when unset: no 3G, DefaultPath, message sound on, empty push ids, no background
		// service.
		SharedPreferences appdata = getSharedPreferences("data", 0);
		UserData.Is3G = appdata.getBoolean("3g", false);
		UserData.SavePath = appdata.getString("save_path", DefaultPath);
		UserData.IsMsgSound = appdata.getBoolean("msg_sound", true);
		UserData.Push_channel_id = appdata.getString("channel_id", "");
		UserData.Push_user_id = appdata.getString("user_id", "");
		UserData.IsBackService = appdata.getBoolean("back_service", false);

		// Push counts as initialised only when both ids are non-empty.
		if (!UserData.Push_channel_id.equals("") && !UserData.Push_user_id.equals(""))
			UserData.IsBaiduInit = true;

		String ImagePath = "";
		String VideoPath = "";
		String CachePath = "";
		String LogoPath = "";

		// Folders are created and the thumbnail and logo threads started only when external
		// storage is mounted; otherwise the four paths stay empty and neither thread runs.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ImagePath = UserData.SavePath + "/Image";
			VideoPath = UserData.SavePath + "/Video";
			CachePath = UserData.SavePath + "/.Cache";
			LogoPath = UserData.SavePath + "/.Logo";

			File f1 = new File(ImagePath);
			File f2 = new File(VideoPath);
			File f3 = new File(CachePath);
			File f4 = new File(LogoPath);
			if (!f1.exists())
				f1.mkdirs();
			if (!f2.exists())
				f2.mkdirs();
			if (!f3.exists())
				f3.mkdirs();
			if (!f4.exists())
				f4.mkdirs();

			new MyThumbThread(this, VideoPath, 0).start();
			new LogoThread(this).start();
		}

		UserData.TopMost = getString(R.string.s_preset_top_most);
		UserData.BottomMost = getString(R.string.s_preset_bottom_most);
		UserData.LeftMost = getString(R.string.s_preset_left_most);
		UserData.RightMost = getString(R.string.s_preset_right_most);
		UserData.Vertical = getString(R.string.s_vertical);
		UserData.Horizontal = getString(R.string.s_horizontal);

		// The same four slots the exit dialog clears.
		for (int i = 0; i < 4; i++) {
			mUtils.RefreshOtherInfo(i);
			mUtils.RefreshFosbabyInfo(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (CurTab == 1 && !UserData.IsInListView) {
				Message msg = new Message();
				msg.obj = UserData.Show_Scan_View;
				IpcSet.mHandler.sendMessage(msg);
			} else if (CurTab == 4 && UserData.IsMessageEdit) {
				UserData.IsMessageEdit = false;
				Intent i = new Intent("com.fos.quit.eidt.message.view");
				sendBroadcast(i);
			} else {
				ExitDialog();
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onDestroy() {

		// The polling ends with the activity.
		mPollHandler.removeCallbacks(mPollRunnable);
		ShareSDK.stopSDK(this);
		UserData.IsDuoLu = false;
		// 注销广播接收器
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	// 广播接收器
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 视频页面
			if (intent.getAction().equals("com.fos.videodolog")) {
				tabHost.setCurrentTabByTag("ivideo");
				rb1.setChecked(true);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				CurTab = 0;
			}
			// 连接成功后横屏时进入全屏
			else if (intent.getAction().equals("com.fos.connectok")) {
				int OnlineNum = mUtils.GetOnlineNum();
				if (UserData.IsLandspace && OnlineNum > 0) {
					UserData.IsFullScreen = true;
					Intent ii = new Intent("com.fos.fullscreen");
					sendBroadcast(ii);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mainTab.setVisibility(View.GONE);
					Message msg = new Message();
					msg.obj = UserData.DrawThread_Data_Init;
					VideoMain.VideoHandler.sendMessage(msg);
				}
			} else if (intent.getAction().equals("com.fos.fullscreen")) {
				tabHost.setCurrentTabByTag("ivideo");
				rb1.setChecked(true);
				rb2.setChecked(false);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				CurTab = 0;
				UserData.IsFullScreen = true;
			} else if (intent.getAction().equals("com.fos.jump.ipc")) {
				tabHost.setCurrentTabByTag("iipc");
				rb1.setChecked(false);
				rb2.setChecked(true);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				CurTab = 1;
			} else if (intent.getAction().equals("com.fos.refresh.message")) {
				MessageInit();
			} else if (intent.getAction().equals("com.fos.refresh.message.num")) {
				MessageInit();
			} else if (intent.getAction().equals("com.fos.forcechange.cancel")) {
				tabHost.setCurrentTabByTag("iipc");
				rb1.setChecked(false);
				rb2.setChecked(true);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				CurTab = 1;
			} else if (intent.getAction().equals("com.fos.quit.eidt.message.view")) {
				MessageInit();
			}
		}

	}

	@Override
	protected void onPause() {
		// A pending transition pair is applied once and then cleared; zero in either id means none
		// is set.
		if (AnimCommon.in != 0 && AnimCommon.out != 0) {
			overridePendingTransition(AnimCommon.in, AnimCommon.out);
			AnimCommon.clear();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Labels are read from resources on each resume. rb4 gets the "more" text and rb5 the
		// message text, matching CurTab 3 and 4.
		rb1.setText(getString(R.string.s_video));
		rb2.setText(getString(R.string.s_ipc));
		rb3.setText(getString(R.string.s_media));
		rb4.setText(getString(R.string.s_more));
		rb5.setText(getString(R.string.s_message));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flags = false;
		int pointer = event.getPointerCount();

		// A second finger down ends dragging.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && UserData.IsDrag) {
			UserData.IsDrag = false;
		}

		if (pointer == 1) {
			// On a single-finger up, zoom mode turns into drag mode and resets the OutX and OutY
			// offsets.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (UserData.IsZoom) {
					UserData.IsDrag = true;
				}
				if (UserData.IsDrag) {
					UserData.OutX = 0;
					UserData.OutY = 0;
				}

				// A "0" permission on the current channel skips the stop. Otherwise an active
				// control move is stopped 200 ms later through a Handler on the UI thread, where
				// touch events arrive. CurChannel must index a valid mOtherInfo entry.
				if (!UserData.mOtherInfo[UserData.CurChannel].Permission.equals("0") && UserData.IsControl) {
					UserData.IsControl = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							FSApi.ptzStopRun(UserData.CurChannel);
						}
					}, 200);
				}
			}
			flags = mGestureDetector.onTouchEvent(event);
		} else {
			flags = mScaleGestureDetector.onTouchEvent(event);
		}

		return flags;
	}

}
