/*
 * Runs a song player for one online device, found in the four UserData.OnLineDevs slots by
 * matching ip, webPort and uid against UserData.SetDevInfo. onCreate asks FSApi for the play state
 * and song names, then shows a progress dialog until the static mHandler gets a message whose
 * Integer obj is the names-ready code; that message shows Song_name[mNum] and closes the dialog.
 * The buttons move mNum over up to ten name slots, skipping empty ones when wrapping, and send
 * pre/next/start/stop requests. A broadcast receiver closes the screen on device loss or a CGI
 * timeout, and every finish() call here first sets mHandler to null.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class NurseryRhymesActivity extends Activity {

	ImageView mBack;
	TextView mName;
	ImageView mPlay;
	ImageView mPre;
	ImageView mNext;

	Context mContext;

	/**
	 * Slot index into UserData.OnLineDevs, UserData.mBabyInfo and the other per-device arrays; set
	 * once in onCreate by GetInfoId.
	 */
	int mID = 0;

	/**
	 * Local play flag that drives the play/pause icon; pre and next also set it to true, because
	 * they start playback.
	 */
	boolean IsPlay = false;

	private IntentFilter filter;
	private MyReceiver mReceiver;
	Utils mUtils;

	/**
	 * Public and static, so code outside this class can post to it; it is set to null before each
	 * finish() in this class.
	 */
	public static Handler mHandler;
	/**
	 * Index of the shown song in Song_name, kept in 0..9 by the pre and next wrap logic.
	 */
	int mNum = 0;

	Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nursery_rhymes_layout);

		mContext = this;
		mUtils = new Utils(this);

		mBack = (ImageView) findViewById(R.id.img_dev_nursery_rhymes_back);
		mName = (TextView) findViewById(R.id.text_tong_yao_song_name);
		mPlay = (ImageView) findViewById(R.id.img_tong_yao_play_pause);
		mPre = (ImageView) findViewById(R.id.img_tong_yao_pre);
		mNext = (ImageView) findViewById(R.id.img_tong_yao_next);

		// Must run before the FSApi calls and click listeners, which all use mID.
		mID = GetInfoId();

		FSApi.RequestMusicPlayState(mID);

		mBack.setOnClickListener(new MyClick());
		mPlay.setOnClickListener(new MyClick());
		mPre.setOnClickListener(new MyClick());
		mNext.setOnClickListener(new MyClick());

		// msg.obj carries an Integer code and arg1 a device slot; the switch unboxes obj, so its
		// case labels must be constant ints.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer m = (Integer) msg.obj;
				switch (m) {
				case UserData.Request_music_names:
					int info_id = msg.arg1;
					// Asks again for the names and shows the progress dialog made in Init, so this
					// case relies on Init having run.
					FSApi.RequestMusicsName(info_id);
					dia.show();
					break;
				case UserData.Get_musics_name_ok:
					int info_id1 = msg.arg1;
					// Uses the slot from arg1, not mID, to choose the name array; mNum is still 0
					// at this point unless a button was pressed.
					mName.setText(UserData.mBabyInfo[info_id1].Song_name[mNum]);
					dia.dismiss();
					UserData.IsTimeOut = false;
					break;
				}
			}
		};

		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		filter.addAction("com.fos.cgi.time.out");
		// Paired with unregisterReceiver in onDestroy; registering more than once without
		// unregistering would leak a receiver.
		registerReceiver(mReceiver, filter);
		Init();
	}

	private void Init() {

		FSApi.RequestMusicsName(mID);

		// Shared flag in UserData; it is cleared when the names arrive or when the timeout
		// broadcast comes.
		UserData.IsTimeOut = true;

		dia = new AlertDialog.Builder(NurseryRhymesActivity.this).create();
		// Cancelable so the back key can close the dialog, which fires the cancel listener below
		// and leaves the screen; touches outside it are ignored.
		dia.setCancelable(true);
		dia.setCanceledOnTouchOutside(false);
		dia.show();

		dia.getWindow().setContentView(R.layout.progress_dialog);
		dia.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mHandler = null;
				NurseryRhymesActivity.this.finish();
				NurseryRhymesActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});

	}

	/**
	 * Returns the first slot of 0..3 whose device matches SetDevInfo by ip, webPort and uid, or 0
	 * when none matches or SetDevInfo is null. Example: slot 0 null, slot 1 a different ip, slot 2
	 * a match gives 2.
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
			mHandler = null;
			NurseryRhymesActivity.this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Sends the backdesk broadcast only when the UserData home-key flag was set while the
		// screen was away.
		if (UserData.IsHomeKey) {
			Intent intent = new Intent("com.fos.backdesk");
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While home-key or screen-lock is set, the screen closes at once; otherwise it stays
			// open only if some slot still matches the device and is not reconnecting.
			if (intent.getAction().equals("com.fos.disconnect.device")) {
				if (UserData.IsHomeKey || UserData.IsScreenLock) {
					mHandler = null;
					NurseryRhymesActivity.this.finish();
				} else {
					int id = -1;
					// Unlike GetInfoId this loop has no break, so the last matching slot wins;
					// only id == -1 matters below.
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
						mHandler = null;
						NurseryRhymesActivity.this.finish();
					}
				}
			} else if (intent.getAction().equals("com.fos.cgi.time.out")) {

				// Closes the progress dialog, clears the timeout flag, shows a toast, then leaves
				// with the same slide animation as the back button.
				dia.dismiss();
				dia.cancel();

				UserData.IsTimeOut = false;

				mUtils.ShowShortToast(mContext,
						mContext.getString(R.string.s_cgi_time_out_notice));

				mHandler = null;
				NurseryRhymesActivity.this.finish();
				NurseryRhymesActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);

				return;
			}
		}

	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_dev_nursery_rhymes_back:
				mHandler = null;
				NurseryRhymesActivity.this.finish();
				NurseryRhymesActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.img_tong_yao_pre:
				// Steps back one slot; from slot 0 it wraps to the highest non-empty name.
				// Example: names in slots 0..3 and mNum 0 give mNum 3; if all ten are empty, mNum
				// stays 0.
				if (mNum - 1 >= 0) {
					mNum--;
				} else {
					// wrap around to the last non-empty song
					for (int i = 9; i > -1; i--) {
						if (UserData.mBabyInfo[mID].Song_name[i] == null
								|| UserData.mBabyInfo[mID].Song_name[i]
										.length() <= 0) {

						} else {
							mNum = i;
							break;
						}
					}
				}

				if (IsPlay == false) {
					IsPlay = true;
					mPlay.setImageResource(R.drawable.icon_player_pause_1);
				}
				mName.setText(UserData.mBabyInfo[mID].Song_name[mNum]);
				FSApi.SetMusicPre(mID);
				break;
			case R.id.img_tong_yao_play_pause:
				// Start sends the mode, index and list name stored for this slot in mBabyInfo;
				// stop needs only the slot.
				if (IsPlay) {
					mPlay.setImageResource(R.drawable.icon_player_play_1);
					FSApi.SetMusicStop(mID);
					IsPlay = false;
				} else {
					mPlay.setImageResource(R.drawable.icon_player_pause_1);
					FSApi.SetMusicStart(
							UserData.mBabyInfo[mID].music_mode,
							UserData.mBabyInfo[mID].music_index,
							UserData.mBabyInfo[mID].music_list_name, mID);
					IsPlay = true;
				}

				break;
			case R.id.img_tong_yao_next:
				// Moves forward only when the next slot has a name, else wraps to 0. Example:
				// names in 0..3 and mNum 3 find slot 4 empty, so mNum becomes 0; from mNum 9 it
				// also goes to 0.
				if (mNum < 9) {
					if (UserData.mBabyInfo[mID].Song_name[mNum + 1] == null
							|| UserData.mBabyInfo[mID].Song_name[mNum + 1]
									.length() <= 0) {
						mNum = 0;
					} else {
						mNum++;
					}

				} else {
					mNum = 0;
				}
				mName.setText(UserData.mBabyInfo[mID].Song_name[mNum]);
				FSApi.SetMusicNext(mID);
				if (IsPlay == false) {
					IsPlay = true;
					mPlay.setImageResource(R.drawable.icon_player_pause_1);
				}
				break;
			default:
				break;
			}
		}

	}
}
