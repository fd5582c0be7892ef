package com.jallevan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.jallevan.base.Globals;
import com.jallevan.database.MessageDBHandle;
import com.jallevan.database.MessageDatabaseHelper;
import com.jallevan.newipc.IpcMain;
import com.jallevan.newipc.R;
import com.jallevan.object.MsgInfo;
import com.jallevan.push.PushStub;
import com.jallevan.sdk.FSApi;
import com.jallevan.thread.UnRegIPCThread;
import com.jallevan.utils.UserData;

import org.json.JSONObject;

/**
 * Background service started by IpcMain. It initialises the camera SDK, registers with the push
 * service, stores the pushed alarm messages, broadcasts "com.fos.refresh.message" and shows a
 * notification for each, and retries the push unregisters queued in Globals.unRegistIpc. It keeps
 * running after "com.fos.quit.app", so messages still arrive while the app is closed.
 */
public class MessageService extends Service implements PushStub.Receiver {
	private static boolean IsInit = false;
	/** Queued push unregisters are retried this often while the service runs. */
	private static final int RETRY_TIME = 60000;
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL_SOUND = "fos_message_sound";
	private static final String CHANNEL_SILENT = "fos_message_silent";

	private MyReceiver mReceiver;
	private Handler mHandler;
	private UnRegIPCThread mUnRegThread = null;
	private boolean IsSound = true;
	private boolean IsRunning = false;

	/**
	 * Polls the unregister queue and reposts itself, for as long as the service runs.
	 */
	private Runnable mRetry = new Runnable() {
		@Override
		public void run() {
			RetryUnRegist();
			mHandler.postDelayed(mRetry, RETRY_TIME);
		}
	};

	/** 
	* Whether the camera SDK has been initialised.
	*/
	public static boolean IsSDKInit() {
		return IsInit;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IsRunning = true;
		if (!IsInit) {
			IsInit = (FSApi.Init() == 0);
		}
		IsSound = getSharedPreferences("data", 0).getBoolean("msg_sound", true);

		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// -9999: the unregister thread has ended; what it left in the queue is retried
				// on the next poll.
				if ((Integer) msg.obj == -9999) {
					mUnRegThread = null;
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(UserData.BC_message_service_baidu_init);
		filter.addAction(UserData.BC_message_sound_on);
		filter.addAction(UserData.BC_message_sound_off);
		filter.addAction(UserData.BC_message_quit_app);
		mReceiver = new MyReceiver();
		registerReceiver(mReceiver, filter);

		PushInit();
		mHandler.post(mRetry);
	}

	@Override
	public void onDestroy() {
		IsRunning = false;
		mHandler.removeCallbacks(mRetry);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** 
	* Register with the push service; the ids are kept in UserData and in the "data" preferences,
	* and NetThread registers them with each camera.
	*/
	private void PushInit() {
		String[] ids = PushStub.register(this);
		UserData.Push_channel_id = ids[0];
		UserData.Push_user_id = ids[1];
		UserData.IsBaiduInit = true;
		SharedPreferences.Editor appdata = getSharedPreferences("data", 0).edit();
		appdata.putString("channel_id", ids[0]);
		appdata.putString("user_id", ids[1]);
		appdata.commit();
	}

	private void RetryUnRegist() {
		if (UserData.IsBaiduInit && mUnRegThread == null && !Globals.unRegistIpc.isEmpty()) {
			mUnRegThread = new UnRegIPCThread(mHandler);
			mUnRegThread.start();
		}
	}

	/** 
	* A pushed message, on the push service's thread: it is handled on the main thread.
	*/
	@Override
	public void onMessage(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (IsRunning) {
					ReceiveMessage(message);
				}
			}
		});
	}

	/** 
	* message: {"name":..,"uid":..,"mac":..,"type":1|2|3,"time":"yyyy-MM-dd HH:mm:ss"}; type 0 is a
	* system message.
	*/
	private void ReceiveMessage(String message) {
		MsgInfo info = new MsgInfo();
		try {
			JSONObject json = new JSONObject(message);
			info.type = String.valueOf(json.getInt("type"));
			info.time = json.getString("time");
			info.text = json.optString("name", json.optString("uid")) + ": " + GetAlarmText(info.type);
		} catch (Exception e) {
			System.out.println("push message error: " + message);
			return;
		}
		info.title = getString(info.type.equals("0") ? R.string.s_info_message_system_title
				: R.string.s_info_message_alarm_title);
		info.isLook = "0";

		MessageDBHandle mMsgHandle = new MessageDBHandle(MessageDatabaseHelper.getInstance(this).getWritableDatabase());
		mMsgHandle.InsertMsg(info);
		mMsgHandle.DBClose();

		sendBroadcast(new Intent(UserData.BC_refresh_message));
		ShowNotification(info);
	}

	private String GetAlarmText(String type) {
		if (type.equals("1")) {
			return getString(R.string.s_device_h264_status_log_motion_alarm);
		} else if (type.equals("2")) {
			return getString(R.string.s_device_h264_status_log_sound_alarm);
		} else if (type.equals("3")) {
			return getString(R.string.s_device_h264_status_detect_alarm_temperature);
		}
		return getString(R.string.s_info_message_system_title);
	}

	/** 
	* Tapping the notification opens IpcMain on the messages tab.
	*/
	@SuppressWarnings("deprecation")
	private void ShowNotification(MsgInfo info) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, IpcMain.class);
		intent.putExtra("msg_jump", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's sound is fixed once created, so sound on and off use two channels.
			String id = IsSound ? CHANNEL_SOUND : CHANNEL_SILENT;
			NotificationChannel channel = new NotificationChannel(id, getString(R.string.s_message),
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!IsSound) {
				channel.setSound(null, null);
			}
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(this, id);
		} else {
			builder = new Notification.Builder(this);
			if (IsSound) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(info.title)
				.setContentText(info.text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi);
		nm.notify(NOTIFY_ID, builder.build());
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UserData.BC_message_service_baidu_init)) {
				if (!UserData.IsBaiduInit) {
					PushInit();
				}
			} else if (action.equals(UserData.BC_message_sound_on)) {
				IsSound = true;
			} else if (action.equals(UserData.BC_message_sound_off)) {
				IsSound = false;
			} else if (action.equals(UserData.BC_message_quit_app)) {
				// The app has closed its screens; the service stays to receive messages.
				Toast.makeText(context, getString(R.string.s_info_receive_back_ground_message),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
