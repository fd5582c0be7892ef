/*
 * Basic settings for the device in UserData.SetDevInfo: renaming it and opening TimeSetActivity.
 * mID is that device's slot in UserData.OnLineDevs and mOtherInfo, found once in onCreate. Tapping
 * the name row shows a progress dialog and requests device info, through Cgi for devType 0 and
 * through FSApi otherwise. The reply arrives as a message on the static mHandler, which opens the
 * name dialog only while IsRequestName is set. A receiver registered in onCreate and removed in
 * onDestroy closes the screen when the device drops, and clears the pending request on a CGI
 * timeout.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallevan.listener.DeviceNameWatcher;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class BasicSettingActivity extends Activity
{

	Button mNameCancel, mNameOk, mNameRefresh;
	EditText mEditName;
	public static Handler mHandler;
	ImageView mBack;
	View mCameraTime;
	View mCameraName;
	Dialog mDia, mLoadDia;
	Window mWin;
	Utils mUtils;
	Context mContext;
	private MyReceiver mReceiver;
	private IntentFilter filter;
	/**
	 * Slot index used for UserData.OnLineDevs, UserData.mOtherInfo and every Cgi/FSApi request on
	 * this screen.
	 */
	int mID;

	/**
	 * True while a name request is in flight. The handler opens the name dialog only then, and a
	 * reply or a timeout clears it.
	 */
	private boolean IsRequestName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_setting_layout);
		mContext = this;
		mID = GetInfoId();
		mUtils = new Utils(this);
		mBack = (ImageView) findViewById(R.id.img_basic_setting_back);
		mBack.setOnClickListener(new MyClick());
		// The progress dialog is shown once only so its window can take the progress layout, then
		// hidden. Later show() calls reuse that window with the layout already in place.
		mLoadDia = new AlertDialog.Builder(mContext).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		mLoadDia.show();
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
		mLoadDia.dismiss();
		// mDia keeps one window whose content is replaced each time the name dialog opens. The
		// transparent background leaves only the layout visible.
		mDia = new Dialog(this);
		mWin = mDia.getWindow();
		mWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mCameraName = findViewById(R.id.view_basic_setting_camera_name);
		mCameraTime = findViewById(R.id.view_basic_setting_camera_time);
		mCameraName.setOnClickListener(new MyClick());
		mCameraTime.setOnClickListener(new MyClick());
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		filter.addAction("com.fos.cgi.time.out");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mReceiver, filter);

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int m = (Integer) msg.obj;
				switch (m)
				{
				// Both reply codes are handled alike, one per device type. IsTimeOut is cleared on
				// every reply, even one that was not requested.
				case UserData.MJ_cgi_get_device_status_ok:
					if (IsRequestName)
					{
						mLoadDia.dismiss();
						ShowCameraNameDialog();
						IsRequestName = false;
					}

					UserData.IsTimeOut = false;
					break;
				case UserData.Get_device_info_ok:
					if (IsRequestName)
					{
						mLoadDia.dismiss();
						ShowCameraNameDialog();
						IsRequestName = false;
					}

					UserData.IsTimeOut = false;
					break;
				case UserData.String_Is_Not_Allow:
					// drop the character at arg1 that made the name too long
					int index = msg.arg1;
					// mEditName is assigned only in ShowCameraNameDialog, so this message is
					// handled correctly only after that dialog has been opened.
					mEditName.getText().delete(index, index + 1);
					break;
				default:
					break;
				}
			}
		};
	}

	class MyReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// On Home or screen lock the screen closes at once. Otherwise it scans the four slots
			// for one that still matches the device by ip, webPort and uid and is not
			// reconnecting. For example, a match in slot 2 keeps the screen open, but a match
			// whose IsConnecting flag is set is skipped, leaving id at -1 and closing the screen.
			if (intent.getAction().equals("com.fos.disconnect.device"))
			{
				if (UserData.IsHomeKey || UserData.IsScreenLock)
				{
					// The static handler is nulled before finish, so it no longer refers to this
					// closing activity.
					mHandler = null;
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_disconnect_finish_notice));
					BasicSettingActivity.this.finish();
				}
				else
				{
					int id = -1;
					for (int i = 0; i < 4; i++)
					{
						if (UserData.OnLineDevs[i] != null && !UserData.IsConnecting[i])
						{
							IpcInfo in = UserData.OnLineDevs[i];
							if (in.ip.equals(UserData.SetDevInfo.ip) && in.webPort == UserData.SetDevInfo.webPort && in.uid.equals(UserData.SetDevInfo.uid))
							{
								id = i;
							}
						}
					}

					if (id == -1)
					{
						mHandler = null;
						mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_disconnect_finish_notice));
						BasicSettingActivity.this.finish();
					}
				}
			}
			else if (intent.getAction().equals("com.fos.cgi.time.out"))
			{
				// A CGI timeout hides the loader and drops the pending request, so a late reply
				// will not open the name dialog.
				mLoadDia.dismiss();
				IsRequestName = false;
				UserData.IsTimeOut = false;
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cgi_time_out_notice));
			}

		}

	}

	/**
	 * Returns the first of the four slots whose device matches SetDevInfo by ip, webPort and uid;
	 * setting i to 4 ends the loop at that match. For example, slots 0 and 1 null and slot 3
	 * matching gives 3. With no match, or a null SetDevInfo, the result is 0.
	 */
	private int GetInfoId()
	{
		int id = 0;
		for (int i = 0; i < 4; i++)
		{
			if (UserData.OnLineDevs[i] != null)
			{
				if (UserData.SetDevInfo != null && UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip) && UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort
						&& UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid))
				{
					id = i;
					i = 4;
				}
			}
		}
		return id;
	}

	private void ShowCameraNameDialog()
	{
		// show() comes before setContentView, and setContentView inflates fresh views, so the
		// buttons and edit box are looked up again and get new listeners on every call.
		mDia.show();
		mWin.setContentView(R.layout.basic_setting_camera_name_layout);
		mNameOk = (Button) mWin.findViewById(R.id.bt_camera_name_ok);
		mNameRefresh = (Button) mWin.findViewById(R.id.bt_camera_name_refresh);
		mNameCancel = (Button) mWin.findViewById(R.id.bt_camera_name_cancel);
		mEditName = (EditText) mWin.findViewById(R.id.edit_camera_name);
		// The DeviceNameWatcher flag follows the device's IsChinese setting. Otherwise the
		// visible-password input type keeps the text readable and turns off suggestions.
		if (UserData.mOtherInfo[mID].IsChinese)
		{
			mEditName.addTextChangedListener(new DeviceNameWatcher(mContext, mEditName, true));
		}
		else
		{
			mEditName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			mEditName.addTextChangedListener(new DeviceNameWatcher(mContext, mEditName, false));
		}
		mNameOk.setOnClickListener(new MyClick());
		mNameRefresh.setOnClickListener(new MyClick());
		mNameCancel.setOnClickListener(new MyClick());
		String mName;
		// devType 0 devices take the name from MJAlias and the others from H264CamName. The cursor
		// is then placed after the last character.
		if (UserData.SetDevInfo.devType == 0)
		{
			mName = UserData.mOtherInfo[mID].MJAlias;
		}
		else
		{
			mName = UserData.mOtherInfo[mID].H264CamName;
		}
		mEditName.setText(mName);
		mEditName.setSelection(mName.length());
	}

	class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.img_basic_setting_back:
				mHandler = null;
				BasicSettingActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.view_basic_setting_camera_name:
				// The loader is dismissed by mHandler on a reply or by the timeout broadcast.
				// IsTimeOut is raised only on the FSApi path.
				mLoadDia.show();
				if (UserData.SetDevInfo.devType == 0)
				{
					Cgi cgi = new Cgi(UserData.SetDevInfo);
					cgi.GetMJDeviceStatus(mID);
				}
				else
				{
					FSApi.RequestDevInfo(mID);
					UserData.IsTimeOut = true;
				}
				IsRequestName = true;
				break;
			case R.id.view_basic_setting_camera_time:
				mContext.startActivity(new Intent(mContext, TimeSetActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.bt_camera_name_cancel:
				mDia.dismiss();
				break;
			case R.id.bt_camera_name_refresh:
				mDia.dismiss();
				mLoadDia.show();
				if (UserData.SetDevInfo.devType == 0)
				{
					Cgi cgi = new Cgi(UserData.SetDevInfo);
					cgi.GetMJDeviceStatus(mID);
				}
				else
				{
					FSApi.RequestDevInfo(mID);
					UserData.IsTimeOut = true;
				}
				IsRequestName = true;
				break;
			case R.id.bt_camera_name_ok:
				// An empty name only shows a toast and leaves the dialog open. Otherwise the name
				// goes through FSApi.SetDevName for either device type and is copied into
				// OnLineDevs[mID].devName.
				String name = mEditName.getText().toString();
				if (name.equals(""))
				{
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cruise_name_cannot_null));
				}
				else
				{
					FSApi.SetDevName(name, mID);
					UserData.OnLineDevs[mID].devName = name;
					mDia.dismiss();
					mLoadDia.show();
					// If the cached MJDeviceID (devType 0) or H264CamName (other types) is empty,
					// a new request is posted after 200 ms with IsRequestName set, so its reply
					// opens the name dialog again. If it is not empty, the loader is simply
					// closed.
					if (UserData.SetDevInfo.devType == 0)
					{
						if (TextUtils.isEmpty(UserData.mOtherInfo[mID].MJDeviceID))
						{
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
								public void run()
								{
									Cgi cgi = new Cgi(UserData.SetDevInfo);
									cgi.GetMJDeviceStatus(mID);
									IsRequestName = true;
								}
							}, 200);
						}
						else
						{
							mLoadDia.dismiss();
						}
					}
					else
					{

						if (TextUtils.isEmpty(UserData.mOtherInfo[mID].H264CamName))
						{
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
								public void run()
								{
									FSApi.RequestDevInfo(mID);
									UserData.IsTimeOut = true;
									IsRequestName = true;
								}
							}, 200);
						}
						else
						{
							mLoadDia.dismiss();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Same exit as the back image: the static handler is nulled, then the activity
			// finishes with the slide.
			mHandler = null;
			BasicSettingActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			flag = true;
		}

		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (UserData.IsHomeKey)
		{
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removes the receiver added in onCreate before the activity is torn down.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
