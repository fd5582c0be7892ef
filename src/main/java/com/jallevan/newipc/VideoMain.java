/*
 * Shows live video from up to four camera slots, one at a time or in a four-way grid, with a
 * toolbar for audio, talk, snapshot, recording, IR, alarm, playback, presets, PTZ and cruise.
 * Device state lives in the static arrays of UserData, indexed by slot 0 to 3. UserData.CurChannel
 * picks the slot the buttons act on, and UserData.IsDuoLu picks the four-way layout. Worker
 * threads and other screens report login results, timeouts and refresh requests by posting Integer
 * codes to the static VideoHandler, which updates the views on the main thread. A 100 ms timer
 * hides the toolbar when it is idle and clears motion flags. A broadcast receiver logs every
 * device out when the user leaves through the home key or screen lock, and logs them back in on
 * return.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jallevan.database.DBCancelAlertIPC;
import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.database.FosbabyDBHandle;
import com.jallevan.database.FosbabyDatabaseHelper;
import com.jallevan.database.VideoDBHandle;
import com.jallevan.database.VideoDatabaseHelper;
import com.jallevan.dialog.CruiseDialog;
import com.jallevan.dialog.PTZDialog;
import com.jallevan.dialog.PlayerDialog;
import com.jallevan.dialog.PresetPointDialog;
import com.jallevan.dialog.VideoAddDialog;
import com.jallevan.listener.MyStatusListener;
import com.jallevan.listener.ZoomListener;
import com.jallevan.motion.MotionDetectInfo;
import com.jallevan.newipc.function.ChangeDevInfoActivity;
import com.jallevan.newipc.function.DevSetActivity;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.LoginThread;
import com.jallevan.service.MessageService;
import com.jallevan.thread.AudioThread;
import com.jallevan.thread.MessageThread;
import com.jallevan.thread.MyThumbThread;
import com.jallevan.thread.NetThread;
import com.jallevan.thread.SavePicThread;
import com.jallevan.thread.TalkThread;
import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.jallevan.utils.Utils2;
import com.jallevan.utils.VideoHandle;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onCreate must run first: it builds the views, VideoHandler, the receiver and the threads that
 * every other method here uses.
 */
public class VideoMain extends Activity {

	/**
	 * Counts 100 ms timer ticks while the toolbar is shown. Every button handler sets it back to
	 * 0, which restarts the hide countdown. It is public and static, so it can be reached outside
	 * this instance.
	 */
	public static int TimerCount = 0;

	/**
	 * Fires every 100 ms from onCreate until onDestroy cancels it.
	 */
	private Timer BtShowTimer;

	/**
	 * Measured once in onCreate. SingleTap and DoubleTap pass these to CheckWhich to map a touch
	 * point to a slot.
	 */
	private int ScrWidth, ScrHeight;

	private Context mContext;

	/**
	 * Used here to start recordings and to rescan the video folder for thumbnails.
	 */
	private Utils2 mDoEvent;

	private Utils mUtils;

	/**
	 * Created for each successful login, used for one update, then closed.
	 */
	private DBHandle mDBHandle;

	/**
	 * Registered with filter in onCreate and unregistered in onDestroy.
	 */
	private MyReceiver mReceiver;
	private IntentFilter filter;

	/**
	 * Holds the last ACTION_DOWN seen by onTouchEvent. The tap handlers read its coordinates.
	 */
	private MotionEvent mEvent;
	private VideoHandle mVideoHandle;
	/**
	 * There is one audio thread and one talk thread for all slots. Their DoRun and DoTalk flags
	 * record whether playback or talk is running.
	 */
	private AudioThread mAudioThread;
	private TalkThread mTalkThread;
	private View VideoTopView, ControlView, ZoomView, SettingView,
			mRecordView, mSetHideView, mSetShowView, mPresetView, mPlayerView;

	private ImageView ImageChange, ImageAudio, ImageTalk, mLogoOne,
			AddOne, ImageSnap, ImageRecord,

	ImageSetting, ImageIR, ImageAlarm, ZoomIn, ZoomOut, ImagePlayer,
			ImagePreset, ImagePTZ, ImageCruise;

	/**
	 * Add buttons for the four-way grid. The index equals the slot index.
	 */
	private ImageView[] AddFour = new ImageView[4];
	/**
	 * Per-slot logo overlays for the grid. They are shown only where UserData.IsLogoShow is true.
	 */
	private ImageView[] mLogoFour = new ImageView[4];

	/**
	 * Static so that threads and other classes can post to it. Every message must carry an Integer
	 * in obj, because handleMessage casts it.
	 */
	public static Handler VideoHandler;
	/**
	 * Static drawing surface shared with other classes. This class starts, disconnects and
	 * recycles its per-slot video.
	 */
	public static MySurfaceView sfv;

	// 设置自动隐藏的时间为5秒
	private boolean IsBtShow = true;

	private String SDPATH = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * The snapshot and recording buttons check that these folders exist and toast an error when
	 * they do not.
	 */
	private String RootPathImage = UserData.SavePath + "/Image/";
	private String RootPathVideo = UserData.SavePath + "/Video/";
	private VideoDBHandle mVideoDB;
	private DBCancelAlertIPC mDBCancel;
	/**
	 * Connect timeouts seen per slot. The second timeout disconnects the slot and resets the
	 * count.
	 */
	private int[] Con_Time_Out_Count = new int[4];
	/**
	 * Ad dialogs. They stay null while not shown, and their close buttons reset them to null so
	 * they can be shown again.
	 */
	private Dialog dialogA = null;
	private Dialog dialogB = null;

	/**
	 * Timer ticks each slot's motion flag has been set. It is used to clear the flag after a fixed
	 * time.
	 */
	private int[] SignalCount = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view1);

		mContext = VideoMain.this;

		// Acquired in onResume and released in onPause, so the screen stays on, possibly dimmed,
		// only while this screen is in front.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dis = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(dis);

		// Example: a 1080 by 1920 portrait screen stores ScrWidth 1080 and ScrHeight 1920.
		ScrWidth = dis.widthPixels;
		ScrHeight = dis.heightPixels;

		mDoEvent = new Utils2(this);
		mUtils = new Utils(this);

		mVideoHandle = new VideoHandle();
		mAudioThread = new AudioThread();
		mTalkThread = new TalkThread();

		// The surface must be found before any handler message can call StartVideoShow or
		// ScreenOrientationChanged on it.
		sfv = (MySurfaceView) findViewById(R.id.live_surface_view);

		VideoTopView = findViewById(R.id.video_top_view);
		ControlView = findViewById(R.id.video_control_view);
		ZoomView = findViewById(R.id.view_zoom);
		SettingView = findViewById(R.id.video_set_view);
		mRecordView = findViewById(R.id.view_video_main_record);
		mSetHideView = findViewById(R.id.view_video_set_hide_view);
		mSetShowView = findViewById(R.id.view_video_set_show_view);
		mPresetView = findViewById(R.id.view_video_set_preset_view);
		mPlayerView = findViewById(R.id.view_video_set_player_view);

		// Taps on the bars themselves only restart the hide countdown. See MyClickListener.
		ControlView.setOnClickListener(new MyClickListener());
		SettingView.setOnClickListener(new MyClickListener());

		ImageChange = (ImageView) findViewById(R.id.model_image);
		ImageAudio = (ImageView) findViewById(R.id.audio_image);
		ImageTalk = (ImageView) findViewById(R.id.talk_image);
		ImageSnap = (ImageView) findViewById(R.id.snap_image);
		ImageRecord = (ImageView) findViewById(R.id.record_image);

		ZoomIn = (ImageView) findViewById(R.id.img_zoom_in);
		ZoomOut = (ImageView) findViewById(R.id.img_zoom_out);
		// Each zoom button gets its own listener instance, built with this activity as context.
		ZoomIn.setOnTouchListener(new ZoomListener(mContext));
		ZoomOut.setOnTouchListener(new ZoomListener(mContext));

		ImageSetting = (ImageView) findViewById(R.id.setting_img);
		ImageIR = (ImageView) findViewById(R.id.ir_img);
		ImageAlarm = (ImageView) findViewById(R.id.alarm_image);
		ImagePlayer = (ImageView) findViewById(R.id.player_image);
		ImagePreset = (ImageView) findViewById(R.id.preset_image);
		ImagePTZ = (ImageView) findViewById(R.id.ptz_image);
		ImageCruise = (ImageView) findViewById(R.id.cruise_image);

		AddOne = (ImageView) findViewById(R.id.img_video_add_one);

		AddFour[0] = (ImageView) findViewById(R.id.img_video_add_four_1);
		AddFour[1] = (ImageView) findViewById(R.id.img_video_add_four_2);
		AddFour[2] = (ImageView) findViewById(R.id.img_video_add_four_3);
		AddFour[3] = (ImageView) findViewById(R.id.img_video_add_four_4);

		mLogoOne = (ImageView) findViewById(R.id.img_video_logo_one);
		mLogoFour[0] = (ImageView) findViewById(R.id.img_video_logo_four_1);
		mLogoFour[1] = (ImageView) findViewById(R.id.img_video_logo_four_2);
		mLogoFour[2] = (ImageView) findViewById(R.id.img_video_logo_four_3);
		mLogoFour[3] = (ImageView) findViewById(R.id.img_video_logo_four_4);

		// The grid add buttons and logos start hidden. ModelButton, ChannelStateCheck and the
		// check.add broadcast show them later as needed.
		for (int i = 0; i < 4; i++) {
			AddFour[i].setVisibility(View.INVISIBLE);
			mLogoFour[i].setVisibility(View.INVISIBLE);
		}

		ImageChange.setOnClickListener(new MyClickListener());
		ImageAudio.setOnClickListener(new MyClickListener());
		ImageTalk.setOnClickListener(new MyClickListener());
		ImageSnap.setOnClickListener(new MyClickListener());
		ImageRecord.setOnClickListener(new MyClickListener());

		ImageSetting.setOnClickListener(new MyClickListener());
		ImageIR.setOnClickListener(new MyClickListener());
		ImageAlarm.setOnClickListener(new MyClickListener());
		ImagePlayer.setOnClickListener(new MyClickListener());
		ImagePreset.setOnClickListener(new MyClickListener());
		ImagePTZ.setOnClickListener(new MyClickListener());
		ImageCruise.setOnClickListener(new MyClickListener());

		AddOne.setOnClickListener(new MyClickListener());
		AddFour[0].setOnClickListener(new MyClickListener());
		AddFour[1].setOnClickListener(new MyClickListener());
		AddFour[2].setOnClickListener(new MyClickListener());
		AddFour[3].setOnClickListener(new MyClickListener());

		// Mixes system screen and home key events with app actions sent by this class and by other
		// classes.
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.videodolog");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction("com.fos.backdesk");
		filter.addAction("com.fos.fullscreen");
		filter.addAction("com.fos.neterror");
		filter.addAction("com.fos.3g");
		filter.addAction("com.fos.video.check.add");
		filter.addAction("com.fos.forcechange.cancel");

		this.registerReceiver(mReceiver, filter);

		BtShowTimer = new Timer();
		// Runs on the Timer's background thread every 100 ms after a 100 ms delay. It changes no
		// views itself. It posts DISMISS_BT_SHOW so that BtDismiss runs on the main thread.
		BtShowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Counting pauses at 0 while the toolbar is hidden or the zoom view is in use.
				// Example: 50 ticks of 100 ms each is 5 seconds.
				if (IsBtShow && !UserData.IsOnZoomView) {
					TimerCount++;
					if (TimerCount == 50) {
						// Clearing IsBtShow stops the counting, so the hide message is posted once
						// per countdown.
						IsBtShow = false;
						Message msg = new Message();
						msg.obj = UserData.DISMISS_BT_SHOW;
						VideoHandler.sendMessage(msg);
					}
				} else
					TimerCount = 0;

				// 动检信号5秒后自动清除
				for (int i = 0; i < 4; i++) {
					// Only slots holding a device with devType above 0 take part. The counter
					// advances only while MotionSignal is set, and it restarts from 0 after
					// clearing.
					if (UserData.OnLineDevs[i] != null
							&& UserData.OnLineDevs[i].devType > 0) {
						if (UserData.mOtherInfo[i] != null
								&& UserData.mOtherInfo[i].MotionSignal) {
							SignalCount[i]++;
							if (SignalCount[i] == 50) {
								UserData.mOtherInfo[i].MotionSignal = false;
								SignalCount[i] = 0;
							}
						}
					}
				}

			}
		}, 100, 100);

		// Created on the main thread in onCreate, so handleMessage always runs on the main thread.
		VideoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 0 to 4 are login results for slot msg.arg1. The named UserData constants
				// cover the other events.
				int i = (Integer) msg.obj;
				switch (i) {
				// Login succeeded. The slot's timeout count is reset and the device record is
				// written to the database.
				case 0:
					int id = msg.arg1;
					if (UserData.OnLineDevs[id] != null) {
						String success = UserData.OnLineDevs[id].devName + "  " + mContext.getString(R.string.s_info_login_success);
						mUtils.ShowShortToast(mContext, success);

						Con_Time_Out_Count[id] = 0;
						mDBHandle = new DBHandle(DatabaseHelper.getInstance(
								mContext).getWritableDatabase());
						mDBHandle.UpdateInfo(UserData.OnLineDevs[id]);
						mDBHandle.DBClose();
					}

					// Tells the receiver to recompute which add buttons are visible, now that the
					// slot set may have changed.
					sendBroadcast(new Intent("com.fos.video.check.add"));

					break;

				// Wrong user name or password. The slot is emptied and the online count
				// recomputed. The device list screen is refreshed if its handler exists, and a
				// dialog is shown.
				case 1:
					int id1 = msg.arg1;
					if (UserData.OnLineDevs[id1] != null) {

						// Kept before the slot is set to null, because ShowLogDialog below still
						// needs the device info.
						IpcInfo info = UserData.OnLineDevs[id1];

						String uperror = UserData.OnLineDevs[id1].devName + "  " + mContext.getString(R.string.s_info_login_fail_user_pwd_error);

						mUtils.ShowLongToast(mContext, uperror);
						UserData.OnLineDevs[id1] = null;
						UserData.IsConnecting[id1] = false;
						UserData.OnLineNum = mUtils.GetOnlineNum();
						if (IpcSet.mHandler != null) {
							Message msg1 = new Message();
							msg1.obj = UserData.Refresh_List;

							IpcSet.mHandler.sendMessage(msg1);
						}

						mUtils.ShowLogDialog(info);

					}

					mUtils.UpdataDeviceState();
					sendBroadcast(new Intent("com.fos.video.check.add"));
					break;

				// Access denied. The slot is emptied the same way as in case 1, but no dialog is
				// shown.
				case 2:
					int id2 = msg.arg1;
					if (UserData.OnLineDevs[id2] != null) {
						String acdeny = UserData.OnLineDevs[id2].devName + "  " + mContext.getString(R.string.s_info_login_fail_access_deny);

						mUtils.ShowLongToast(mContext, acdeny);
						UserData.OnLineDevs[id2] = null;
						UserData.IsConnecting[id2] = false;
						UserData.OnLineNum = mUtils.GetOnlineNum();
					}
					mUtils.UpdataDeviceState();
					sendBroadcast(new Intent("com.fos.video.check.add"));
					break;

				// Too many users on the device. The slot is emptied like the other failures.
				case 3:
					int id3 = msg.arg1;
					if (UserData.OnLineDevs[id3] != null) {
						String max = UserData.OnLineDevs[id3].devName + "  " + mContext.getString(R.string.s_info_login_fail_exceed_max_user);
						mUtils.ShowLongToast(mContext, max);
						UserData.OnLineDevs[id3] = null;
						UserData.IsConnecting[id3] = false;
						UserData.OnLineNum = mUtils.GetOnlineNum();
					}
					mUtils.UpdataDeviceState();
					break;

				// Connection failed. The slot is emptied and the add buttons are refreshed.
				case 4:

					int id4 = msg.arg1;

					if (UserData.OnLineDevs[id4] != null) {
						String fail = UserData.OnLineDevs[id4].devName + "  " + mContext.getString(R.string.s_info_login_fail_connect_fail);

						mUtils.ShowLongToast(mContext, fail);
						UserData.OnLineDevs[id4] = null;
						UserData.IsConnecting[id4] = false;
						UserData.OnLineNum = mUtils.GetOnlineNum();
					}
					mUtils.UpdataDeviceState();
					sendBroadcast(new Intent("com.fos.video.check.add"));
					break;

				case UserData.DO_SHOW_VIDEO: {
					int num = mUtils.GetOnlineNum();
					// With two or more devices online the icon offers the single view, because a
					// grid is useful again.
					if (num > 1)
						ImageChange.setImageResource(R.drawable.icon_one_channel);

					if (UserData.IsLandspace) {
						Intent iii = new Intent("com.fos.fullscreen");
						sendBroadcast(iii);
					}

					Intent ii = new Intent("com.fos.connectok");
					sendBroadcast(ii);

					// The 1500 ms delay lets the streams settle before the surface starts drawing
					// each slot that is still online at that moment.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							for (int i = 0; i < 4; i++) {
								if (UserData.OnLineDevs[i] != null)
									sfv.StartVideoShow(i);
							}
						}
					}, 1500);

					// 统计已连接的新旧设备数量
					UserData.connectedOldType = 0;
					UserData.connectedNewType = 0;
					for (int j = 0; j < UserData.OnLineDevs.length; j++) {
						if (UserData.OnLineDevs[j] != null) {
							if (UserData.OnLineDevs[j].devType == 0)
								UserData.connectedOldType++;
							else
								UserData.connectedNewType++;
						}
					}

					// The region check compares UserData.LOCAL exactly with the string shown.
					if (UserData.LOCAL.equals("United States"))
						UserData.isUsNorth = true;
					else
						UserData.isUsNorth = false;

					// type 2 means both kinds are connected, 1 means only new ones, and 0 means
					// only old ones or none. Example: one devType 0 device and one devType 3
					// device give old 1, new 1, so type is 2.
					if (UserData.connectedNewType > 0
							&& UserData.connectedOldType > 0)
						UserData.type = 2;
					else if (UserData.connectedNewType > 0
							&& UserData.connectedOldType <= 0)
						UserData.type = 1;
					else
						UserData.type = 0;

					// Example: a US region with type 2 or 0 gets dialogA. A US region with type 1,
					// or another region with type 1 or 2, gets dialogB. Another region with type 0
					// gets neither. While dialogA is already open, this branch does nothing and
					// dialogB is not tried.
					if (UserData.isUsNorth && UserData.type != 1) {
						if (dialogA == null) {
							dialogA = new Dialog(mContext);
							Window window = dialogA.getWindow();
							window.setContentView(R.layout.ad_send);
							window.setGravity(Gravity.CENTER);
							// A fresh LayoutParams replaces the window's attributes before the ad
							// background is set.
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							window.setAttributes(lp);
							window.setBackgroundDrawableResource(R.color.ad_bg);
							FrameLayout fram = (FrameLayout) window
									.findViewById(R.id.ad);
							ImageButton imageButton = (ImageButton) window
									.findViewById(R.id.ad_close);
							imageButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Setting the field to null lets the next DO_SHOW_VIDEO build
									// and show the dialog again.
									dialogA.dismiss();
									dialogA = null;
								}
							});
							fram.setBackgroundResource(R.drawable.ad_1);
							fram.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Tapping the ad opens an external web page through Utils2.
									Utils2.activityGoUrl(VideoMain.this,
											"http://www.camera-vendor.example/old-for-new");
								}
							});
							dialogA.show();
						}
					} else if ((UserData.isUsNorth && UserData.type == 1 || !UserData.isUsNorth
							&& UserData.type != 0)
							&& dialogB == null) {
						dialogB = new Dialog(mContext);
						Window window2 = dialogB.getWindow();
						window2.setContentView(R.layout.ad_send);
						window2.setGravity(Gravity.CENTER);
						WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
						window2.setAttributes(lp2);
						window2.setBackgroundDrawableResource(R.color.ad_bg);
						FrameLayout fram2 = (FrameLayout) window2
								.findViewById(R.id.ad);
						ImageButton imageButton2 = (ImageButton) window2
								.findViewById(R.id.ad_close);
						imageButton2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogB.dismiss();
								dialogB = null;
							}
						});
						// The ad image depends on the device's locale country. "CN" gets one
						// image, and every other country gets the other.
						String lan2 = mContext.getResources().getConfiguration().locale
								.getCountry();
						if (lan2.equals("CN"))
							fram2.setBackgroundResource(R.drawable.ad_2_cn);
						else
							fram2.setBackgroundResource(R.drawable.ad_2_us);
						fram2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils2.activityGoUrl(VideoMain.this,
										"https://play.google.com/store/apps/details?id=com.example.cameraapp");
							}
						});
						dialogB.show();
					}
				}
					break;

				case UserData.DISMISS_BT_SHOW:
					// Hides the bars on the main thread after the timer's 5 second countdown.
					BtDismiss();
					break;

				case UserData.Device_Disconnect:
					// Pauses shared audio and talk only when no slot is online anymore.
					DisConnectVideoHandle();
					mUtils.UpdataDeviceState();

					break;
				// Have_NO_SD_Card is sent when external storage is not mounted. The record icon is reset
				// only if the current channel is not recording.
				case UserData.Have_NO_SD_Card:
					if (UserData.IsRecord[UserData.CurChannel] == false)
						ImageRecord.setImageResource(R.drawable.icon_start_recode);
					mUtils.ShowShortToast(mContext, getString(R.string.s_info_have_no_sd_card));
					break;
				case UserData.Have_NO_Enough_Size:
					// Handled the same way as a missing card, but with its own toast text.
					if (UserData.IsRecord[UserData.CurChannel] == false)
						ImageRecord.setImageResource(R.drawable.icon_start_recode);
					mUtils.ShowShortToast(mContext, getString(R.string.s_info_have_no_enough_size));
					break;

				// The zoom view appears only when zoom is enabled for the current slot, the layout
				// is single, the toolbar is shown and the zoom view is not in use. Otherwise it is
				// hidden.
				case UserData.Refresh_Zoom_view_state:
					if (UserData.mOtherInfo[UserData.CurChannel] != null
							&& UserData.mOtherInfo[UserData.CurChannel].IsZoomShow) {
						if (!UserData.IsDuoLu && IsBtShow
								&& !UserData.IsOnZoomView)
							ZoomView.setVisibility(View.VISIBLE);
					} else
						ZoomView.setVisibility(View.GONE);
					break;

				case UserData.Do_Single_Tap:
					SingleTap();
					break;

				case UserData.Do_Double_Tap:
					DoubleTap();
					break;

				// The 100 ms delay gives the drawing thread time to initialise before the surface
				// recomputes its layout.
				case UserData.DrawThread_Data_Init: {
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							sfv.ScreenOrientationChanged();
						}
					}, 100);
				}
					break;

				// Snapshot saved for slot msg.arg1. The toast is skipped if that slot went offline
				// meanwhile.
				case UserData.Snap_OK:
					int id5 = msg.arg1;
					if (UserData.OnLineDevs[id5] != null) {
						String name1 = UserData.OnLineDevs[id5].devName;
						mUtils.ShowShortToast(mContext, name1 + "  "
								+ getString(R.string.s_info_snap_ok));
					}
					break;

				// Example: the first timeout raises the count to 1 and reconnects with a toast.
				// The second raises it to 2, disconnects the slot and resets the count to 0.
				case UserData.Device_connect_time_out:
					int Id = msg.arg1;
					if (UserData.OnLineDevs[Id] != null) {
						Con_Time_Out_Count[Id]++;
						String name = UserData.OnLineDevs[Id].devName;

						if (Con_Time_Out_Count[Id] == 2) {

							mUtils.ShowLongToast(
									mContext,
									name
											+ "  "
											+ getString(R.string.s_info_dev_connect_time_out));
							UserData.IsConnecting[Id] = false;

							mUtils.DisConnectDevice(Id, true);

							Con_Time_Out_Count[Id] = 0;
						} else {

							mUtils.ReConnect(Id);
							mUtils.ShowLongToast(
									mContext,
									name
											+ "  "
											+ getString(R.string.s_info_dev_reconnect));

						}
					}
					mUtils.UpdataDeviceState();
					sendBroadcast(new Intent("com.fos.video.check.add"));
					break;

				// A data timeout always reconnects, with no retry limit, unlike the connect
				// timeout in Device_connect_time_out.
				case UserData.Device_data_timeout:
					int DevId = msg.arg1;
					if (UserData.OnLineDevs[DevId] != null) {

						String dName = UserData.OnLineDevs[DevId].devName;

						mUtils.ShowLongToast(
								mContext,
								dName
										+ "  "
										+ getString(R.string.s_info_dev_data_time_out));

						mUtils.ReConnect(DevId);

					}
					mUtils.UpdataDeviceState();
					sendBroadcast(new Intent("com.fos.video.check.add"));

					break;

				// Hides the surface. onRestart shows it again.
				case UserData.Surface_Gone:
					sfv.setVisibility(View.GONE);

					break;

				// In the single layout only mLogoOne reflects slot msg.arg1. In the grid, each
				// slot's logo follows IsLogoShow and the zoom view is hidden.
				case UserData.Video_Logo_Check:

					int mId = msg.arg1;
					if (UserData.IsDuoLu == false) {

						for (int j = 0; j < 4; j++)
							mLogoFour[j].setVisibility(View.INVISIBLE);

						if (UserData.IsLogoShow[mId])
							mLogoOne.setVisibility(View.VISIBLE);
						else
							mLogoOne.setVisibility(View.INVISIBLE);
					} else {
						mLogoOne.setVisibility(View.INVISIBLE);
						ZoomView.setVisibility(View.GONE);

						for (int j = 0; j < 4; j++) {
							if (UserData.IsLogoShow[j])
								mLogoFour[j].setVisibility(View.VISIBLE);
							else
								mLogoFour[j].setVisibility(View.INVISIBLE);
						}
					}

					break;

				// Redraws the IR and alarm icons from the current slot's state. IRState 0, 1 and 2
				// pick the auto, on and off icons.
				case UserData.Setting_View_Refresh:
					int channel = UserData.CurChannel;
					if (UserData.OnLineDevs[channel] != null) {
						switch (UserData.mOtherInfo[channel].IRState) {
						case 0:
							ImageIR.setImageResource(R.drawable.icon_ir_auto);
							break;
						case 1:
							ImageIR.setImageResource(R.drawable.icon_ir_on);
							break;
						case 2:
							ImageIR.setImageResource(R.drawable.icon_ir_off);
							break;
						}

						// Old devices (devType 0) store the alarm as motion_armed, and the others
						// as isEnable. Values other than "0" or "1", or missing info, leave the
						// icon unchanged.
						if (UserData.OnLineDevs[channel].devType == 0) {
							if (UserData.mMjMotionInfos[channel] != null
									&& UserData.mMjMotionInfos[channel].motion_armed
											.equals("0")) {
								ImageAlarm
										.setImageResource(R.drawable.icon_alarm_off);
							} else if (UserData.mMjMotionInfos[channel] != null
									&& UserData.mMjMotionInfos[channel].motion_armed
											.equals("1")) {
								ImageAlarm
										.setImageResource(R.drawable.icon_alarm_on);
							}
						} else {
							if (UserData.mMotionInfos[channel] != null
									&& UserData.mMotionInfos[channel].isEnable
											.equals("0")) {
								ImageAlarm
										.setImageResource(R.drawable.icon_alarm_off);
							} else if (UserData.mMotionInfos[channel] != null
									&& UserData.mMotionInfos[channel].isEnable
											.equals("1")) {
								ImageAlarm
										.setImageResource(R.drawable.icon_alarm_on);
							}
						}
					} else {
						// An empty slot falls back to the auto IR icon and the alarm-off icon.
						ImageIR.setImageResource(R.drawable.icon_ir_auto);
						ImageAlarm.setImageResource(R.drawable.icon_alarm_off);
					}
					break;

				case UserData.Reset_Motion_Signal_Count:

					// Restarts the motion flag's countdown for slot msg.arg1.
					int cId = msg.arg1;
					SignalCount[cId] = 0;
					break;

				case UserData.View_permission_setting:
					ViewPermissionCheck();
					break;

				case UserData.Force_change_user_pwd:
					// The flag is set before the activity starts, so ChangeDevInfoActivity can see
					// that the change is forced.
					UserData.IsForceChange = true;
					startActivity(new Intent(VideoMain.this,
							ChangeDevInfoActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;

				// Push state per camera id: a stored id reads its saved state, and a new id
				// defaults to enabled and is stored as 1.
				case UserData.Fosbaby_push_state_check:

					int mID = msg.arg1;

					FosbabyDBHandle fos = new FosbabyDBHandle(
							FosbabyDatabaseHelper.getInstance(mContext)
									.getWritableDatabase());
					if (fos.IsInSQLite(UserData.mOtherInfo[mID].H264CamID)) {
						UserData.mOtherInfo[mID].MsgPushState = fos
								.GetPushState(UserData.mOtherInfo[mID].H264CamID);
					} else {
						UserData.mOtherInfo[mID].MsgPushState = true;
						fos.InsertPushState(UserData.mOtherInfo[mID].H264CamID,
								1);
					}

					// Registers for pushes only when the push service is initialised and pushes
					// are enabled for this slot. The per-slot flag records that the request was
					// sent.
					if (UserData.IsBaiduInit
							&& UserData.mOtherInfo[mID].MsgPushState == true) {

						FSApi.MessagePushRegister(
								UserData.Push_channel_id,
								UserData.Push_user_id, mID);
						UserData.IsFosbabyCgiSend[mID] = true;
					}

					// Each check opens its own database handle and closes it here.
					fos.DBClose();

					break;

				case UserData.Cgi_time_out:

					mUtils.ShowShortToast(mContext,
							mContext.getString(R.string.s_cgi_time_out_notice));

					break;

				}

			}
		};

		MyStatusListener statusListener = new MyStatusListener(getBaseContext());

		// The message thread reports device status through the listener built from the base
		// context.
		new MessageThread(statusListener).start();

		// Each thread is initialised before it is started.
		mAudioThread.Init();
		mAudioThread.start();
		mTalkThread.Init();
		mTalkThread.start();

		NetThread mNetThread = new NetThread(this);
		mNetThread.start();

	}

	/**
	 * Switches between the single view and the four-way grid, then refreshes the icons and the
	 * permission-based views. The surface relayout comes first, while IsDuoLu still has its old
	 * value.
	 */
	private void ModelButton() {
		sfv.ScreenOrientationChanged();
		if (UserData.IsDuoLu) {

			// Going to the single view: zoom is shown only under the same conditions as
			// Refresh_Zoom_view_state. The single add button appears if the current slot is empty.
			if (IsBtShow && !UserData.IsOnZoomView
					&& UserData.mOtherInfo[UserData.CurChannel].IsZoomShow)
				ZoomView.setVisibility(View.VISIBLE);

			for (int i = 0; i < 4; i++)
				AddFour[i].setVisibility(View.INVISIBLE);

			if (UserData.OnLineDevs[UserData.CurChannel] == null)
				AddOne.setVisibility(View.VISIBLE);

			for (int j = 0; j < 4; j++) {
				mLogoFour[j].setVisibility(View.INVISIBLE);
			}

			if (UserData.IsLogoShow[UserData.CurChannel])
				mLogoOne.setVisibility(View.VISIBLE);
			else
				mLogoOne.setVisibility(View.INVISIBLE);

			UserData.IsDuoLu = false;
			ImageChange.setImageResource(R.drawable.icon_four_channel);
		} else {
			// Going to the grid: zoom and the single add button are hidden, and each empty slot
			// shows its own add button.
			ZoomView.setVisibility(View.GONE);
			AddOne.setVisibility(View.INVISIBLE);
			UserData.IsDuoLu = true;
			ImageChange.setImageResource(R.drawable.icon_one_channel);
			for (int i = 0; i < 4; i++) {
				if (UserData.OnLineDevs[i] == null)
					AddFour[i].setVisibility(View.VISIBLE);
				else
					AddFour[i].setVisibility(View.INVISIBLE);
			}

			mLogoOne.setVisibility(View.INVISIBLE);

			for (int j = 0; j < 4; j++) {

				if (UserData.IsLogoShow[j])
					mLogoFour[j].setVisibility(View.VISIBLE);
				else
					mLogoFour[j].setVisibility(View.INVISIBLE);

			}

		}

		// The icons are refreshed through the handler. ViewPermissionCheck runs right away, so the
		// bars match the current slot's permission.
		Message msg = new Message();
		msg.obj = UserData.Setting_View_Refresh;
		VideoHandler.sendMessage(msg);
		ViewPermissionCheck();
	}

	/**
	 * Toggles sound for the current slot. The shared thread's DoRun flag decides the direction,
	 * not the per-slot IsAudio flag. The icon shows the action the next tap will do.
	 */
	private void AudioButton() {
		TimerCount = 0;
		UserData.OnLineNum = mUtils.GetOnlineNum();
		if (UserData.OnLineNum > 0) {
			int ID = UserData.CurChannel;
			if (mAudioThread.DoRun == false) {
				ImageAudio.setImageResource(R.drawable.icon_audio_off);

				// The stream is requested at once. Playback resumes, and DoRun turns true, only
				// when the task runs 1000 ms later.
				FSApi.startAudioStream(ID);
				UserData.IsAudio[ID] = true;

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mAudioThread.ResumePlay();
						mAudioThread.DoRun = true;
					}
				}, 1000);

			} else {
				ImageAudio.setImageResource(R.drawable.icon_audio_on);

				UserData.IsAudio[ID] = false;
				// Stopping pauses the player before the stream is stopped, the reverse of the
				// start order.
				mAudioThread.PausePlay();
				mAudioThread.DoRun = false;
				FSApi.stopAudioStream(ID);

			}
		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Toggles two-way talk for the current slot, led by the shared thread's DoTalk flag. Like
	 * audio, the talk thread starts 1000 ms after the stream request.
	 */
	private void TalkButton() {
		TimerCount = 0;
		UserData.OnLineNum = mUtils.GetOnlineNum();
		if (UserData.OnLineNum > 0) {
			int ID = UserData.CurChannel;
			if (mTalkThread.DoTalk == false) {

				// On a camera with IsBaby set and music playing (music_state 1), the music is
				// stopped first. The flag records that talk stopped it.
				if (UserData.mOtherInfo[UserData.CurChannel].IsBaby) {

					if (UserData.mBabyInfo[UserData.CurChannel].music_state == 1) {
						FSApi.SetMusicStop(UserData.CurChannel);
						UserData.IsFosbabyTalkChangePlayState[UserData.CurChannel] = true;
					}

				}

				ImageTalk.setImageResource(R.drawable.icon_end_talk);

				FSApi.startTalk(ID);
				UserData.IsTalk[ID] = true;
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mTalkThread.startTalk();
						mTalkThread.DoTalk = true;
					}
				}, 1000);
			} else {
				ImageTalk.setImageResource(R.drawable.icon_start_talk);
				UserData.IsTalk[ID] = false;
				mTalkThread.DoTalk = false;
				mTalkThread.PauseTalk();
				FSApi.stopTalk(ID);

				// Music is restarted with the saved mode, index and list name only if talk was
				// what stopped it. The flag is then cleared.
				if (UserData.mOtherInfo[UserData.CurChannel].IsBaby
						&& UserData.IsFosbabyTalkChangePlayState[UserData.CurChannel]) {

					FSApi.SetMusicStart(
							UserData.mBabyInfo[UserData.CurChannel].music_mode,
							UserData.mBabyInfo[UserData.CurChannel].music_index,
							UserData.mBabyInfo[UserData.CurChannel].music_list_name,
							UserData.CurChannel);

					UserData.IsFosbabyTalkChangePlayState[UserData.CurChannel] = false;
				}

			}
		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Saves a snapshot of the current slot on a background thread. The storage must be mounted and
	 * the image folder must already exist.
	 */
	private void SnapButton() {
		TimerCount = 0;
		UserData.OnLineNum = mUtils.GetOnlineNum();
		// The shown channel's slot can be empty while another channel is online.
		if (UserData.OnLineNum > 0 && UserData.OnLineDevs[UserData.CurChannel] != null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The no-card case goes through VideoHandler, which also resets the record icon
				// when this slot is not recording.
				Message msg = new Message();
				msg.obj = UserData.Have_NO_SD_Card;
				VideoHandler.sendMessage(msg);
			} else {
				File f = new File(RootPathImage);
				if (!f.exists()) {
					mUtils.ShowShortToast(mContext,
							getString(R.string.s_file_path_error));
				} else
					new SavePicThread(mContext, UserData.CurChannel).start();

			}
		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Toggles recording for the current slot. It works only for devType above 0. Old devices
	 * (devType 0) get a toast instead.
	 */
	private void RecordButton() {
		TimerCount = 0;
		UserData.OnLineNum = mUtils.GetOnlineNum();
		// The shown channel's slot can be empty while another channel is online.
		if (UserData.OnLineNum > 0 && UserData.OnLineDevs[UserData.CurChannel] != null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Message msg = new Message();
				msg.obj = UserData.Have_NO_SD_Card;
				VideoHandler.sendMessage(msg);
			} else {
				File f = new File(RootPathVideo);
				if (!f.exists())
					mUtils.ShowShortToast(mContext,
							getString(R.string.s_file_path_error));
				else {
					// IsRecord is flipped before recording starts or stops, so the icon and flag
					// agree even if the start call takes time.
					if (UserData.OnLineDevs[UserData.CurChannel].devType > 0) {
						if (UserData.IsRecord[UserData.CurChannel] == false) {
							UserData.IsRecord[UserData.CurChannel] = true;
							ImageRecord
									.setImageResource(R.drawable.icon_end_recode);
							mDoEvent.StartRecored(UserData.CurChannel);

							mUtils.ShowShortToast(
									mContext,
									UserData.OnLineDevs[UserData.CurChannel].devName
											+ "  "
											+ getString(R.string.s_info_start_record));
						} else {
							UserData.IsRecord[UserData.CurChannel] = false;
							ImageRecord
									.setImageResource(R.drawable.icon_start_recode);

							FSApi.StopRecord(UserData.CurChannel);

							mUtils.ShowShortToast(
									mContext,
									UserData.OnLineDevs[UserData.CurChannel].devName
											+ "  "
											+ getString(R.string.s_info_end_record));

							// After stopping, the folder is rescanned and a thumbnail thread is
							// started 1000 ms later.
							final String path = UserData.SavePath + "/Video/";
							// 生成缩略图
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									// The task reads UserData.CurChannel when it runs, not when it
									// was scheduled.
									mDoEvent.FoldScan(path);

									mVideoDB = new VideoDBHandle(
											VideoDatabaseHelper.getInstance(
													mContext)
													.getWritableDatabase());

									String data;
									// The subfolder is the stored path for this ip and uid if the
									// database has one. Otherwise it is the uid, or the ip when
									// the uid is empty. Example: no stored path and uid "" gives
									// path + ip.
									if (mVideoDB
											.GetPath(
													UserData.OnLineDevs[UserData.CurChannel].ip,
													UserData.OnLineDevs[UserData.CurChannel].uid) == null) {
										if (!UserData.OnLineDevs[UserData.CurChannel].uid
												.equals(""))
											data = UserData.OnLineDevs[UserData.CurChannel].uid;
										else
											data = UserData.OnLineDevs[UserData.CurChannel].ip;
									} else {
										data = mVideoDB
												.GetPath(
														UserData.OnLineDevs[UserData.CurChannel].ip,
														UserData.OnLineDevs[UserData.CurChannel].uid);
									}
									mVideoDB.DBClose();

									new MyThumbThread(mContext, path + data, 1)
											.start();

								}
							}, 1000);
						}
					} else {
						mUtils.ShowShortToast(mContext,
								getString(R.string.s_info_dev_is_mj));
					}
				}
			}
		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Opens the device settings screen. The slot must be online and not in the middle of
	 * connecting.
	 */
	private void SettingButton() {
		TimerCount = 0;
		int id = UserData.CurChannel;
		if (UserData.OnLineDevs[id] != null && !UserData.IsConnecting[id]) {
			Intent intent = new Intent(mContext, DevSetActivity.class);
			// DevSetActivity gets its device through this static field, so it must be set before
			// the activity starts.
			UserData.SetDevInfo = UserData.OnLineDevs[id];
			// The transition animation is stored through AnimCommon before startActivity.
			AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(intent);

		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Cycles the IR mode of the current slot and updates its icon and stored IRState.
	 */
	private void IrButton() {
		TimerCount = 0;
		int id = UserData.CurChannel;

		if (UserData.OnLineDevs[id] != null) {
			// On old devices (devType 0) the state alternates between 0 and 2. Mode 3 is sent when
			// going to 2, and mode 0 when going back. Any other state is left alone.
			if (UserData.OnLineDevs[id].devType == 0) {

				// 状态互换
				if (UserData.mOtherInfo[id].IRState == 0) {
					FSApi.SetIRMode(3, id);
					UserData.mOtherInfo[id].IRState = 2;
					ImageIR.setImageResource(R.drawable.icon_ir_off);
				} else if (UserData.mOtherInfo[id].IRState == 2) {
					FSApi.SetIRMode(0, id);
					UserData.mOtherInfo[id].IRState = 0;
					ImageIR.setImageResource(R.drawable.icon_ir_auto);
				}

			} else {

				// On other devices, state 0 only shows a toast. State 1 goes to 2 by sending mode
				// 3, and state 2 goes to 1 by sending mode 2.
				if (UserData.mOtherInfo[id].IRState == 0)
					mUtils.ShowShortToast(mContext,
							getString(R.string.s_info_now_auto_model));
				else if (UserData.mOtherInfo[id].IRState == 1) {
					FSApi.SetIRMode(3, id);
					UserData.mOtherInfo[id].IRState = 2;
					ImageIR.setImageResource(R.drawable.icon_ir_off);
				} else if (UserData.mOtherInfo[id].IRState == 2) {
					FSApi.SetIRMode(2, id);
					UserData.mOtherInfo[id].IRState = 1;
					ImageIR.setImageResource(R.drawable.icon_ir_on);
				}

			}
		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Arms or disarms motion detection on the current slot. Nothing is sent while its motion info
	 * is still null.
	 */
	private void AlarmButton() {
		TimerCount = 0;
		int id = UserData.CurChannel;
		if (UserData.OnLineDevs[id] != null) {
			if (UserData.OnLineDevs[id].devType == 0) {
				if (UserData.mMjMotionInfos[id] != null) {

					// 状态互换
					if (UserData.mMjMotionInfos[id].motion_armed.equals("0")) {
						UserData.mMjMotionInfos[id].motion_armed = "1";
						Cgi mcgi = new Cgi(UserData.OnLineDevs[id]);
						mcgi.SetMjMotionDetect(UserData.mMjMotionInfos[id]);
					} else if (UserData.mMjMotionInfos[id].motion_armed
							.equals("1")) {
						UserData.mMjMotionInfos[id].motion_armed = "0";

						Cgi mcgi = new Cgi(UserData.OnLineDevs[id]);
						mcgi.SetMjMotionDetect(UserData.mMjMotionInfos[id]);
					}

				}
			} else {
				if (UserData.mMotionInfos[id] != null) {
					// For other devices the full config is sent again with only the enable value
					// changed. It is packed as 7 schedule strings and 10 area strings.
					MotionDetectInfo in = UserData.mMotionInfos[id];
					String[] schedule = { in.schedule0, in.schedule1,
							in.schedule2, in.schedule3, in.schedule4,
							in.schedule5, in.schedule6 };
					String[] area = { in.area0, in.area1, in.area2, in.area3,
							in.area4, in.area5, in.area6, in.area7, in.area8,
							in.area9 };

					if (UserData.mMotionInfos[id].isEnable.equals("0")) {
						// The icon changes before the command is sent, and the stored value after
						// it.
						ImageAlarm.setImageResource(R.drawable.icon_alarm_on);
						FSApi.SetMotionDetectH264("1", in.linkage,
								in.snapInterval, in.sensitivity,
								in.triggerInterval, schedule, area, id);
						UserData.mMotionInfos[id].isEnable = "1";
					} else if (UserData.mMotionInfos[id].isEnable.equals("1")) {
						ImageAlarm.setImageResource(R.drawable.icon_alarm_off);
						FSApi.SetMotionDetectH264("0", in.linkage,
								in.snapInterval, in.sensitivity,
								in.triggerInterval, schedule, area, id);
						UserData.mMotionInfos[id].isEnable = "0";
					}
				}
			}

			// Posted for any online slot, even when no command was sent, so the icons always match
			// the stored state.
			Message msg = new Message();
			msg.obj = UserData.Setting_View_Refresh;
			VideoHandler.sendMessage(msg);
		} else {

			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
		}
	}

	/**
	 * Opens playback for the current slot without checking whether a device is online there.
	 */
	private void PlayerButton() {
		TimerCount = 0;
		new PlayerDialog(mContext, UserData.CurChannel).Init();
	}

	private void PresetButton() {
		TimerCount = 0;
		int id = UserData.CurChannel;
		if (UserData.OnLineDevs[id] != null) {
			// Old devices (devType 0) always open the preset dialog. Others need IsHavePTZ with
			// Is485 false.
			if (UserData.OnLineDevs[id].devType == 0) {
				new PresetPointDialog(mContext, id).PresetInit();
			} else {
				if (UserData.mOtherInfo[UserData.CurChannel].IsHavePTZ
						&& UserData.mOtherInfo[UserData.CurChannel].Is485 == false)
					new PresetPointDialog(mContext, id).PresetInit();
				else
					mUtils.ShowShortToast(mContext,
							getString(R.string.s_info_do_not_support_function));
			}
		} else {
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
		}
	}

	private void PTZButton() {
		TimerCount = 0;
		int id = UserData.CurChannel;
		if (UserData.OnLineDevs[UserData.CurChannel] != null) {
			// Old devices (devType 0) always get PTZ. Others need IsHavePTZ.
			if (UserData.OnLineDevs[id].devType == 0) {
				new PTZDialog(mContext, id).Show();
			} else {
				if (UserData.mOtherInfo[UserData.CurChannel].IsHavePTZ)
					new PTZDialog(mContext, id).Show();
				else
					mUtils.ShowShortToast(mContext,
							getString(R.string.s_info_do_not_support_function));
			}

		} else {
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
		}
	}

	private void CruiseButton() {
		TimerCount = 0;
		int id = UserData.CurChannel;
		if (UserData.OnLineDevs[UserData.CurChannel] != null) {
			// Cruise follows the same rule as PTZ.
			if (UserData.OnLineDevs[id].devType == 0) {
				new CruiseDialog(mContext, id).show();
			} else {
				if (UserData.mOtherInfo[UserData.CurChannel].IsHavePTZ)
					new CruiseDialog(mContext, id).show();
				else
					mUtils.ShowShortToast(mContext,
							getString(R.string.s_info_do_not_support_function));
			}

		} else
			mUtils.ShowShortToast(mContext,
					getString(R.string.s_info_video_plz_connect_dev));
	}

	/**
	 * Sets the bars from the current slot's Permission string. "0" hides zoom, settings and
	 * recording. "1" hides recording and keeps only the non-hideable settings part. Any other
	 * value shows everything. With "1" or other values, views are shown only while the toolbar is
	 * visible.
	 */
	private void ViewPermissionCheck() {
		String per = UserData.mOtherInfo[UserData.CurChannel].Permission;
		if (per.equals("0")) {
			ZoomView.setVisibility(View.GONE);
			SettingView.setVisibility(View.GONE);
			mRecordView.setVisibility(View.GONE);
		} else if (per.equals("1")) {
			// Both views are hidden first, so with IsBtShow false the "1" case leaves settings
			// hidden.
			mRecordView.setVisibility(View.GONE);
			SettingView.setVisibility(View.GONE);
			if (IsBtShow) {
				SettingView.setVisibility(View.VISIBLE);

				mSetHideView.setVisibility(View.GONE);
			}

		} else {
			if (IsBtShow) {
				mRecordView.setVisibility(View.VISIBLE);
				SettingView.setVisibility(View.VISIBLE);
				mSetHideView.setVisibility(View.VISIBLE);

				// The empty statement leaves zoom unchanged in the grid or when zoom is off.
				// Otherwise zoom is shown.
				if (UserData.IsDuoLu
						|| !UserData.mOtherInfo[UserData.CurChannel].IsZoomShow)
					;
				else
					ZoomView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stores only the ACTION_DOWN event for the tap handlers. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mEvent = event;
		}
		return false;
	}

	/**
	 * Ignored while the video is zoomed. In the grid, the tap position picks the slot, and a tap
	 * on an empty slot does nothing.
	 */
	public void SingleTap() {

		// 单击显示隐藏操作条
		if (UserData.IsZoom == false) {
			if (UserData.IsDuoLu) {

				int i = mVideoHandle.CheckWhich(mEvent.getX(), mEvent.getY(),
						ScrWidth, ScrHeight);

				if (UserData.OnLineDevs[i] == null)
					return;

				// Tapping another online slot makes it current, shows the toolbar, restarts the
				// countdown and loads that slot's icons.
				if (UserData.CurChannel != i) {

					UserData.IsChannelChange = true;
					UserData.CurChannel = i;
					IsBtShow = true;
					TimerCount = 0;

					if (UserData.IsRecord[i] == false)
						ImageRecord.setImageResource(R.drawable.icon_start_recode);
					else
						ImageRecord.setImageResource(R.drawable.icon_end_recode);

					if (UserData.IsAudio[i] == false)
						ImageAudio.setImageResource(R.drawable.icon_audio_on);
					else {
						ImageAudio.setImageResource(R.drawable.icon_audio_off);
						// If the new slot has audio or talk on, the shared threads are resumed for
						// it.
						mAudioThread.ResumePlay();
					}

					if (UserData.IsTalk[i] == false)
						ImageTalk.setImageResource(R.drawable.icon_start_talk);
					else {
						ImageTalk.setImageResource(R.drawable.icon_end_talk);
						mTalkThread.startTalk();
						mTalkThread.DoTalk = true;
					}

					Message msg = new Message();
					msg.obj = UserData.Setting_View_Refresh;
					VideoHandler.sendMessage(msg);
					BtShow();

				} else {
					// Tapping the current slot again, or any tap in the single view, toggles the
					// toolbar.
					IsBtShow = !IsBtShow;
					if (IsBtShow) {
						BtShow();
					} else {
						BtDismiss();
					}
				}
				UserData.CurChannel = i;
			} else {
				IsBtShow = !IsBtShow;
				if (IsBtShow) {
					BtShow();
				} else {
					BtDismiss();
				}
			}
		}
	}

	/**
	 * In the single view, a double tap toggles between forced landscape and the default
	 * orientation. The top bar is hidden for landscape and comes back on return unless full screen
	 * is on.
	 */
	public void DoubleTap() {

		int num = mUtils.GetOnlineNum();

		if (!UserData.IsDuoLu) {
			if (num >= 0) {
				if (!UserData.IsLandspace) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					VideoTopView.setVisibility(View.GONE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (!UserData.IsFullScreen)
						VideoTopView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// In the grid, the tapped slot becomes current if it is online. Only then, or if it
			// was already current, does the view switch to single. Example: current 0 and double
			// tap on empty slot 2 leaves CurChannel 0, and 2 is not 0, so nothing changes.
			int i = mVideoHandle.CheckWhich(mEvent.getX(), mEvent.getY(),
					ScrWidth, ScrHeight);

			if (UserData.OnLineDevs[i] != null)
				UserData.CurChannel = i;

			if (i == UserData.CurChannel) {
				UserData.IsDuoLu = false;
				ImageChange.setImageResource(R.drawable.icon_four_channel);
				// The relayout runs after IsDuoLu is cleared, so the surface lays out one channel.
				sfv.ScreenOrientationChanged();

				for (int j = 0; j < 4; j++) {
					mLogoFour[j].setVisibility(View.INVISIBLE);
				}

				if (UserData.IsLogoShow[UserData.CurChannel])
					mLogoOne.setVisibility(View.VISIBLE);
				else
					mLogoOne.setVisibility(View.INVISIBLE);

				// Refreshes the add buttons for the single layout.
				sendBroadcast(new Intent("com.fos.video.check.add"));

				Message msg = new Message();
				msg.obj = UserData.Setting_View_Refresh;
				VideoHandler.sendMessage(msg);
				ViewPermissionCheck();
			}
		}
	}

	/**
	 * Shows the control bar. Cameras with IsBaby set get the player view instead of the set-show
	 * view.
	 */
	private void BtShow() {
		ControlView.setVisibility(View.VISIBLE);

		if (UserData.OnLineDevs[UserData.CurChannel] != null
				&& UserData.mOtherInfo[UserData.CurChannel].IsBaby) {
			mSetShowView.setVisibility(View.GONE);
			mPlayerView.setVisibility(View.VISIBLE);
		} else {
			mSetShowView.setVisibility(View.VISIBLE);
			mPlayerView.setVisibility(View.GONE);
		}

		// Permission rules match ViewPermissionCheck, but here views are shown without checking
		// IsBtShow, because the toolbar is being shown.
		if (UserData.mOtherInfo[UserData.CurChannel].Permission.equals("0")) {
			mRecordView.setVisibility(View.GONE);
			SettingView.setVisibility(View.GONE);
		} else if (UserData.mOtherInfo[UserData.CurChannel].Permission
				.equals("1")) {
			mRecordView.setVisibility(View.GONE);
			mSetHideView.setVisibility(View.GONE);
			SettingView.setVisibility(View.VISIBLE);
		} else {
			mRecordView.setVisibility(View.VISIBLE);
			SettingView.setVisibility(View.VISIBLE);
			mSetHideView.setVisibility(View.VISIBLE);
			mPresetView.setVisibility(View.VISIBLE);
		}

		// Zoom is shown only in the single view, with permission other than "0" and zoom enabled.
		if (UserData.IsDuoLu)
			;
		else if (UserData.mOtherInfo[UserData.CurChannel].Permission
				.equals("0"))
			;
		else if (UserData.mOtherInfo[UserData.CurChannel].IsZoomShow)
			ZoomView.setVisibility(View.VISIBLE);

		// Only the current slot qualifies. It also needs the SDK initialised, a device online and
		// not connecting, and permission "2". Its motion config, and temperature on cameras with
		// IsBaby set, are then requested again.
		for (int i = 0; i < 4; i++) {

			if (i == UserData.CurChannel && MessageService.IsSDKInit()
					&& UserData.OnLineDevs[i] != null
					&& !UserData.IsConnecting[i]
					&& UserData.mOtherInfo[i].Permission.equals("2")) {
				System.out.println(UserData.CurChannel);
				FSApi.RequestMotionDetectConfig(i);

				if (UserData.mOtherInfo[i].IsBaby) {
					FSApi.RequestTemperatureState(i);
				}
			}
		}

	}

	/**
	 * Hides the bars. Zoom is left alone in the grid, where it is already hidden.
	 */
	private void BtDismiss() {
		ControlView.setVisibility(View.GONE);
		SettingView.setVisibility(View.GONE);
		if (UserData.IsDuoLu)
			;
		else
			ZoomView.setVisibility(View.GONE);
	}

	/**
	 * Audio and talk threads are shared by all slots, so they are paused only when the last device
	 * has gone offline. Their icons return to the start state.
	 */
	private void DisConnectVideoHandle() {
		int num = mUtils.GetOnlineNum();
		if (num == 0) {
			if (mAudioThread.DoRun) {
				mAudioThread.PausePlay();
				mAudioThread.DoRun = false;
				ImageAudio.setImageResource(R.drawable.icon_audio_on);
			}

			if (mTalkThread.DoTalk) {
				mTalkThread.DoTalk = false;
				mTalkThread.PauseTalk();
				ImageTalk.setImageResource(R.drawable.icon_start_talk);
			}
		}

	}

	/**
	 * Routes every registered view's click by view id. Each button handler resets TimerCount
	 * itself.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_control_view:
				TimerCount = 0;
				break;

			case R.id.video_set_view:
				TimerCount = 0;
				break;

			case R.id.model_image:
				ModelButton();
				break;

			case R.id.audio_image:
				AudioButton();
				break;

			case R.id.talk_image:
				TalkButton();
				break;

			case R.id.snap_image:
				SnapButton();
				break;

			case R.id.record_image:
				RecordButton();
				break;

			case R.id.setting_img:
				SettingButton();
				break;

			case R.id.ir_img:
				IrButton();
				break;

			case R.id.alarm_image:
				AlarmButton();
				break;

			case R.id.player_image:
				PlayerButton();
				break;

			case R.id.preset_image:
				PresetButton();
				break;

			case R.id.ptz_image:
				PTZButton();
				break;

			case R.id.cruise_image:
				CruiseButton();
				break;

			// The single-view add button always opens the add dialog for slot 0. The grid buttons
			// map to slots 0 to 3 in order.
			case R.id.img_video_add_one:
				new VideoAddDialog(mContext, 0).Show();
				break;

			case R.id.img_video_add_four_1:
				new VideoAddDialog(mContext, 0).Show();
				break;

			case R.id.img_video_add_four_2:
				new VideoAddDialog(mContext, 1).Show();
				break;

			case R.id.img_video_add_four_3:
				new VideoAddDialog(mContext, 2).Show();
				break;

			case R.id.img_video_add_four_4:
				new VideoAddDialog(mContext, 3).Show();
				break;

			}
		}

	}

	/**
	 * Each action is tested in its own if, so one intent runs only the branch for its action.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Logs slot UserData.CurId in again. A uid longer than 20 characters is cut to its
			// first 20. Example: a 24-character uid passes only characters 0 to 19.
			if (action.equals("com.fos.videodolog")) {
				int id = UserData.CurId;
				IpcInfo in = UserData.OnLineDevs[id];

				new LoginThread(in,
						in.uid != null && in.uid.length() > 20 ? in.uid
								.substring(0, 20) : in.uid, id).start();

			}

			// Turning the screen off outside the home key path marks the screen as locked and logs
			// every device out through HomeKeyToDesk.
			if (action.equals(Intent.ACTION_SCREEN_OFF) && !UserData.IsHomeKey) {
				UserData.IsScreenLock = true;
				Intent i = new Intent("com.fos.disconnect.device");
				sendBroadcast(i);
				HomeKeyToDesk();
			}

			if (action.equals(Intent.ACTION_SCREEN_ON)) {

				// 在这里进行判断手机是否解锁
				boolean IsLock;
				KeyguardManager Km;
				Km = (KeyguardManager) mContext
						.getSystemService(KEYGUARD_SERVICE);
				// If no keyguard is up when the screen comes on, the user is back at once and
				// devices log in again. Otherwise ACTION_USER_PRESENT does this after unlock.
				IsLock = Km.inKeyguardRestrictedInputMode();

				if (!UserData.IsHomeKey && UserData.IsScreenLock && !IsLock) {
					UserData.IsScreenLock = false;
					HomeKeyToApp();

				}

			}

			if (action.equals(Intent.ACTION_USER_PRESENT) && !UserData.IsHomeKey) {
				UserData.IsScreenLock = false;
				HomeKeyToApp();

			}

			// The system sends this with reason "homekey" when the home key is pressed. The flag
			// keeps the screen on and off branches from acting until com.fos.backdesk clears it.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null && reason.equals("homekey")) {
					System.out.println("is  homekey");
					UserData.IsHomeKey = true;
					HomeKeyToDesk();
				}
			}

			// Sent by onRestart after a home key exit. It clears the flag and logs the devices
			// back in.
			if (action.equals("com.fos.backdesk")) {
				UserData.IsHomeKey = false;
				HomeKeyToApp();

			}

			// The top bar follows UserData.IsFullScreen. DO_SHOW_VIDEO sends this in landscape.
			if (action.equals("com.fos.fullscreen")) {
				if (UserData.IsFullScreen)
					VideoTopView.setVisibility(View.GONE);
				else
					VideoTopView.setVisibility(View.VISIBLE);
			}

			// On a network error every online slot is disconnected, shared audio and talk are
			// paused if nothing remains online, and the device list is refreshed.
			if (action.equals("com.fos.neterror")) {
				mUtils.ShowLongToast(mContext, getString(R.string.s_net_error));
				for (int i = 0; i < 4; i++) {
					if (UserData.OnLineDevs[i] != null)
						mUtils.DisConnectDevice(i, true);
				}
				DisConnectVideoHandle();

				if (IpcSet.mHandler != null) {
					Message msg = new Message();
					msg.obj = UserData.Refresh_List;
					IpcSet.mHandler.sendMessage(msg);
				}
			}

			// Acts only when the active network is mobile. Wi-Fi or no network leaves the devices
			// connected.
			if (action.equals("com.fos.3g") ) {
				if (UserData.Is3G == false) {

					ConnectivityManager connectMgr = (ConnectivityManager) mContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectMgr.getActiveNetworkInfo();
					// When mobile data is not allowed, all devices are disconnected.
					if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
						for (int i = 0; i < 4; i++) {
							if (UserData.OnLineDevs[i] != null) {
								mUtils.DisConnectDevice(i, true);
								UserData.IsConnecting[i] = false;
							}
						}
					}
				}
			}

			// Recomputes the add buttons. The grid shows one per empty slot. The single view shows
			// AddOne when slot UserData.CurId is empty.
			if (action.equals("com.fos.video.check.add")) {
				if (UserData.IsDuoLu) {
					for (int i2 = 0; i2 < 4; i2++) {
						if (UserData.OnLineDevs[i2] == null)
							AddFour[i2].setVisibility(View.VISIBLE);
						else
							AddFour[i2].setVisibility(View.INVISIBLE);
					}

					ImageChange.setImageResource(R.drawable.icon_one_channel);

				} else {

					for (int i3 = 0; i3 < 4; i3++)
						AddFour[i3].setVisibility(View.INVISIBLE);

					if (UserData.OnLineDevs[UserData.CurId] == null)
						AddOne.setVisibility(View.VISIBLE);
					else
						AddOne.setVisibility(View.INVISIBLE);

					ImageChange.setImageResource(R.drawable.icon_four_channel);

				}

			}

			// Disconnects the current slot after a forced credential change is cancelled.
			if (action.equals("com.fos.forcechange.cancel")) {
				mUtils.DisConnectDevice(UserData.CurChannel, true);
			}
		}

	}

	/**
	 * Tears down all slots when the app goes to the background. OnLineDevs and the DoRun and
	 * DoTalk flags are kept, so HomeKeyToApp can resume and log in again.
	 */
	private void HomeKeyToDesk() {

		for (int m = 0; m < 4; m++) {
			sfv.DisConnect(m);
		}

		// Only paused, with their flags left as they were. HomeKeyToApp uses those flags to resume
		// them.
		if (mAudioThread.DoRun)
			mAudioThread.PausePlay();
		if (mTalkThread.DoTalk)
			mTalkThread.PauseTalk();

		for (int i = 0; i < 4; i++) {
			if (UserData.IsRecord[i]) {
				// 强制关闭
				FSApi.StopRecord(i);
				UserData.IsRecord[i] = false;
			}

			if (UserData.OnLineDevs[i] != null) {
				
				// Streams are stopped only on slots that finished connecting. Logout runs for
				// every online slot.
				if (!UserData.IsConnecting[i])
				{
					if (UserData.IsAudio[i]) {
						FSApi.stopAudioStream(i);
					}

					if (UserData.IsTalk[i]) {
						FSApi.stopTalk(i);
					}
					FSApi.stopVideoStream(i);
				}

				
				FSApi.usrLogOut(i);
				// The zoom factor is shared by all slots and reset to 1.0 on logout.
				UserData.ZOOM = 1.0f;

				mUtils.RefreshOtherInfo(i);
				mUtils.RefreshFosbabyInfo(i);

			}

		}

		if (IpcSet.mHandler != null) {
			Message msg1 = new Message();
			msg1.obj = UserData.Refresh_List;
			IpcSet.mHandler.sendMessage(msg1);
		}

		// Other screens listening for this action also drop their device state.
		Intent i = new Intent("com.fos.disconnect.device");
		sendBroadcast(i);

	}

	/**
	 * Resumes audio and talk if they were running, then logs every online slot in again.
	 */
	private void HomeKeyToApp() {

		if (mAudioThread.DoRun)
			mAudioThread.ResumePlay();
		if (mTalkThread.DoTalk)
			mTalkThread.startTalk();

		for (int i = 0; i < 4; i++) {
			if (UserData.OnLineDevs[i] != null && !UserData.IsConnecting[i]) {
				IpcInfo info = UserData.OnLineDevs[i];
				// IsConnecting is set before the login thread starts, so a second call, such as
				// SCREEN_ON followed by USER_PRESENT, skips this slot.
				UserData.IsConnecting[i] = true;

				String tempUID;
				// The same 20-character uid limit as the videodolog branch.
				if (info.uid != null && info.uid.length() > 20) {
					tempUID = info.uid.substring(0, 20);
				} else {
					tempUID = info.uid;
				}

				new LoginThread(info, tempUID, i).start();
			}
		}
		// Restores the add buttons and logos for the current layout, because the logins run in the
		// background.
		ChannelStateCheck();
	}

	/**
	 * Re-applies the layout's add buttons and logos without switching layout. It is the display
	 * half of ModelButton.
	 */
	private void ChannelStateCheck() {
		if (!UserData.IsDuoLu) {

			for (int i = 0; i < 4; i++) {
				AddFour[i].setVisibility(View.INVISIBLE);
			}

			// In the single view, AddOne is shown for an empty current slot, and is otherwise left
			// as it was.
			if (UserData.OnLineDevs[UserData.CurChannel] == null)
				AddOne.setVisibility(View.VISIBLE);
			for (int j = 0; j < 4; j++) {
				mLogoFour[j].setVisibility(View.INVISIBLE);
			}

			if (UserData.IsLogoShow[UserData.CurChannel])
				mLogoOne.setVisibility(View.VISIBLE);
			else
				mLogoOne.setVisibility(View.INVISIBLE);

		} else {
			ZoomView.setVisibility(View.GONE);
			AddOne.setVisibility(View.INVISIBLE);

			for (int i = 0; i < 4; i++) {
				if (UserData.OnLineDevs[i] == null)
					AddFour[i].setVisibility(View.VISIBLE);
				else
					AddFour[i].setVisibility(View.INVISIBLE);
			}

			mLogoOne.setVisibility(View.INVISIBLE);

			for (int j = 0; j < 4; j++) {

				if (UserData.IsLogoShow[j])
					mLogoFour[j].setVisibility(View.VISIBLE);
				else
					mLogoFour[j].setVisibility(View.INVISIBLE);

			}

		}

	}

	/**
	 * Paired with the release in onPause, so the lock is held only while this screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();

	}

	@Override
	protected void onRestart() {
		// The surface is made visible again, since Surface_Gone may have hidden it.
		sfv.setVisibility(View.VISIBLE);
		super.onRestart();

		// Set when this screen was left through the home key. The backdesk broadcast then logs the
		// devices back in.
		if (UserData.IsHomeKey) // 从其他配置按home键过来的
		{
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);

		}

	}

	@Override
	protected void onPause() {
		mWakeLock.release();
		super.onPause();
	}

	/**
	 * Every key returns false without calling super, so Activity's default key handling in
	 * onKeyDown does not run here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The receiver, timer, threads and surface are torn down whenever the activity ends,
		// also while it was left through the home key.
		System.out.println("video main  onDestryoy");
		// The receiver is unregistered first, so no broadcast reaches views or threads being torn
		// down.
		this.unregisterReceiver(mReceiver);
		BtShowTimer.cancel();
		mAudioThread.StopRun();
		mTalkThread.StopTalk();

		// The surface is recycled after the audio and talk threads are stopped.
		sfv.RecycleMemory();

		super.onDestroy();

	}

	/**
	 * Created in onCreate with a screen-dim lock.
	 */
	PowerManager.WakeLock mWakeLock;

}
