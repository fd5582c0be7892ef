/*
 * Sends factory-reset or reboot commands to the device slot whose ip, webPort and uid match
 * UserData.SetDevInfo, then waits out a countdown before reconnecting. Each button opens a confirm
 * dialog; OK sends the FSApi command, sets UserData.IsReboot for the slot and opens a countdown
 * dialog. A Timer task lowers TimeCount on its own thread and posts TIME_CHANGE or TIME_OVER to
 * mHandler, which updates mTime on the main thread and calls mUtils.ReConnect at zero. mTime
 * exists only after ShowTimeDialog runs, so the handler depends on that order; onDestroy cancels
 * the timer and unregisters the disconnect receiver.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SystemActivity extends Activity {

	Button mReset;
	Button mReboot;

	ImageView mBack;

	Context mContext;

	/**
	 * Message codes sent as boxed Integer msg.obj values (0 and 1), not as msg.what.
	 */
	private static final int TIME_CHANGE = 00;
	private static final int TIME_OVER = 01;

	private TextView mTime;

	/**
	 * Seconds left in the countdown; set to 50 in ShowTimeDialog and lowered by the Timer task.
	 */
	private int TimeCount = 0;

	int mID;

	Utils mUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_layout);
		mContext = this;
		mID = GetInfoId();
		mUtils = new Utils(this);
		mBack = (ImageView) findViewById(R.id.img_dev_set_system_back);
		mReset = (Button) findViewById(R.id.bt_system_factory_reset);
		mReboot = (Button) findViewById(R.id.bt_system_reboot);

		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		// Only the disconnect action is watched here; the receiver stays registered until
		// onDestroy.
		registerReceiver(mReceiver, filter);

		mBack.setOnClickListener(new MyClick());
		mReset.setOnClickListener(new MyClick());
		mReboot.setOnClickListener(new MyClick());

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer m = (Integer) msg.obj;
				switch (m) {
				case TIME_CHANGE:
					mTime.setText("" + TimeCount);
					break;
				case TIME_OVER:
					mTime.setText("" + TimeCount);
					// Reached only after the countdown hits zero, so reconnect waits for the
					// device to come back from reset or reboot.
					mUtils.ReConnect(mID);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * id 0 sends FactoryReset and id 1 sends Reboot; any other value sends nothing but still marks
	 * IsReboot and starts the countdown.
	 */
	private void ShowDialog(final int id) {
		final Dialog dia = new AlertDialog.Builder(SystemActivity.this)
				.create();
		dia.show();
		Window win = dia.getWindow();

		win.setContentView(R.layout.exit_dialog_layout);

		TextView tv = (TextView) win.findViewById(R.id.text_exit_dialog);

		Button ok = (Button) win.findViewById(R.id.bt_exit_ok);
		Button cancel = (Button) win.findViewById(R.id.bt_exit_cancle);
		tv.setText(getString(R.string.s_device_system_notice));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog, so no command is sent and IsReboot is left
				// unchanged.
				dia.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0 = factory reset, 1 = reboot
				if (id == 0) {
					FSApi.FactoryReset(mID);
				} else if (id == 1) {
					FSApi.Reboot(mID);
				}
				// Set for both commands before the countdown starts.
				UserData.IsReboot[mID] = true;
				dia.dismiss();
				SystemActivity.this.ShowTimeDialog();
			}
		});
	}

	/**
	 * The wait dialog cannot be cancelled, so the user waits out the countdown. For example, 50
	 * ticks one second apart after a one-second delay reach 0 at about 50 s, then reconnect is
	 * called. Closing the screen cancels the countdown and so the reconnect.
	 */
	private void ShowTimeDialog() {
		final Dialog dia = new AlertDialog.Builder(mContext).create();
		dia.show();
		dia.setCanceledOnTouchOutside(false);
		dia.setCancelable(false);
		Window win = dia.getWindow();
		win.setContentView(R.layout.time_wait_dialog);

		// Keeps the countdown label in a field so handleMessage can update it from the main
		// thread.
		mTime = (TextView) win.findViewById(R.id.text_time_wait_dialog);
		TimeCount = 50;
		mTime.setText("" + TimeCount);

		mTimer = new Timer();

		final TimerTask nTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's background thread, so the label is changed by posting to
				// mHandler, not directly.
				TimeCount--;
				Message msg1 = new Message();
				msg1.obj = TIME_CHANGE;
				mHandler.sendMessage(msg1);
				if (TimeCount == 0) {
					Message msg = new Message();
					msg.obj = TIME_OVER;
					mHandler.sendMessage(msg);
					// Stops further runs once zero is reached, so TimeCount does not go negative.
					mTimer.cancel();
					dia.dismiss();
				}
			}
		};

		mTimer.schedule(nTimerTask, 1000, 1000);
	}

	/**
	 * Same lookup as in the other device screens: first matching slot of 0..3, or 0 if nothing
	 * matches or SetDevInfo is null.
	 */
	private int GetInfoId() {
		int id = 0;
		for (int i = 0; i < 4; i++) {
			if (UserData.OnLineDevs[i] != null) {
				if (UserData.SetDevInfo != null) {
					if (UserData.OnLineDevs[i].ip
							.equals(UserData.SetDevInfo.ip)
							&& UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort
							&& UserData.OnLineDevs[i].uid
									.equals(UserData.SetDevInfo.uid)) {
						id = i;
						break;
					}
				}

			}
		}
		return id;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SystemActivity.this.finish();
			SystemActivity.this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_dev_set_system_back:
				SystemActivity.this.finish();
				SystemActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.bt_system_factory_reset:
				SystemActivity.this.ShowDialog(0);
				break;
			case R.id.bt_system_reboot:
				SystemActivity.this.ShowDialog(1);
				break;
			default:
				break;
			}
		}

	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the screen at once under home-key or screen-lock; otherwise only when no slot
			// still matches the device and is free of reconnecting (the last match wins, as the
			// loop has no break).
			if (intent.getAction().equals("com.fos.disconnect.device")) {
				if (UserData.IsHomeKey || UserData.IsScreenLock) {
					SystemActivity.this.finish();
				} else {
					int id = -1;
					for (int i = 0; i < 4; i++) {
						if (UserData.OnLineDevs[i] != null
								&& UserData.IsConnecting[i] == false) {
							IpcInfo in = UserData.OnLineDevs[i];
							if (in.ip.equals(UserData.SetDevInfo.ip)
									&& in.webPort == UserData.SetDevInfo.webPort
									&& in.uid.equals(UserData.SetDevInfo.uid)) {
								id = i;
							}
						}
					}

					if (id == -1) {
						SystemActivity.this.finish();
					}
				}
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (UserData.IsHomeKey) {
			Intent intent = new Intent("com.fos.backdesk");
			sendBroadcast(intent);
		}
	}

	private IntentFilter filter;
	private MyReceiver mReceiver;

	@Override
	protected void onDestroy() {
		// mTimer stays null until a countdown has started, so the check avoids cancelling a timer
		// that never existed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private Handler mHandler;
	private Timer mTimer;
}
