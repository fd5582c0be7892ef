/*
 * Edits a camera's clock settings for the device in UserData.SetDevInfo: time zone, NTP server,
 * daylight-saving shift, date and time format, and a manual date and time. It uses two field
 * layouts, devType 0 (the MJ fields) and every other type (the H264 fields). onCreate builds the
 * views and spinners, shows a loading dialog and asks FSApi for the time. The reply arrives on the
 * static mHandler, which reads the result with MJInit or H264Init and fills the widgets. The clock
 * is held in the mYear to mSecond fields; the zone spinner, the wheel dialog and the sync button
 * change them, and DateRefresh turns them into the date button's text. SaveButton sends the
 * widgets and those fields in one FSApi.SetSystemTime call, and a broadcast receiver closes the
 * screen on disconnect or hides the loading dialog on time-out.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.SysTimeInfo;
import com.jallevan.object.TimeInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.SdkMsgUtils;
import com.jallevan.utils.TimeZoneUtils;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nhwyy.widget.wheel.NumericWheelAdapter;
import nhwyy.widget.wheel.OnWheelChangedListener;
import nhwyy.widget.wheel.OnWheelScrollListener;
import nhwyy.widget.wheel.WheelView;

public class TimeSetActivity extends Activity {
	
	Spinner mZoomSp, mNTPSp, mDateSp, mTimeSp, mDSTSp;
	CheckBox mNTP, mDST;
	EditText mNTPInputEdit;
	Button mDate, mSave, mRefresh, mSyncBt;
	ImageView mBack;
	Utils mUtils;
	Context mContext;
	
	View mTimeSetView, mDSTCheckBox, mNTPChoose, mNTPInput, 
	mMJGoneView, mManualView, mDSTView, mDiaAmView, 
	mDstAllView, mTimeFormatView;
	
	Dialog mDia;
	Window mWin;
	WheelView mWheelYear, mWheelMonth, mWheelDay, mWheelHour, 
	mWheelMinute, mWheelSecond;
	Button mDateOK, mDateCancel, mDiaAm;
	
	
	/**
	 * Slot index of the device in UserData.OnLineDevs, chosen by GetInfoId; every FSApi call in
	 * this class passes it.
	 */
	int mID;
	Dialog mLoadDia;
	/**
	 * Local clock fields edited on screen; mMonth runs 1 to 12 and mHour 0 to 23 even when a
	 * 12-hour format is shown.
	 */
	int mYear,  mMonth, mDay, mHour, mMinute, mSecond;
	/**
	 * IsAM and Is12H are set by DateRefresh from the time format and the hour, and read by the
	 * wheel dialog to pick the hour range and to add 12 for PM.
	 */
	boolean IsAM = true;
	boolean Is12H = false;
	/**
	 * Set by the sync button so the zone spinner listener rebuilds the shown text without shifting
	 * the clock fields, which already hold the phone's local time.
	 */
	boolean IsSyncBt = false;
	boolean IsNTP;
	boolean IsDST;
	boolean IsInput;
	/**
	 * Milliseconds of the MJ clock; only the devType 0 path sets it, and SaveButton sends it in
	 * whole seconds.
	 */
	long mMJMils = 0;
	
	String[] mZoneStr = new String[29];
	/**
	 * Offsets in seconds, paired by index with mZoneStr; filled by ZoneTimeInit and compared as
	 * strings with the zone the device reports.
	 */
	String[] mZoneTime = new String[29];
	/**
	 * Daylight-saving shifts in minutes, as offered by mDSTSp.
	 */
	String[] mDSTStr = {"0", "30", "60", "90", "120"};
	/**
	 * Index 4 is the entry that reveals the free-text server field; the load, spinner, check-box
	 * and save code all test position 4 for it.
	 */
	String[] mNTPStr = {"time.nist.gov", "time.kriss.re.kr", 
			"time.windows.com", "time.nuri.net", "...."};
	String[] mDateStr = new String[3];
	String[] mTimeStr = new String[2];
	
	private MyReceiver mReceiver;
	private IntentFilter filter;
	
	/**
	 * Index in mZoneTime of the zone the clock fields currently reflect; the zone listener
	 * converts from it to the new choice.
	 */
	int mOldZone = 0;
	
	 private SysTimeInfo mInfo;
	 
	 /**
	  * Receives the reply to RequestSystemTime; it is static, and each path in this class that
	  * finishes the activity sets it to null first.
	  */
	 public static Handler mHandler;
	 
	 /**
	  * True from the first request until its reply; while it holds, cancelling the loading dialog
	  * leaves the screen because nothing has been loaded.
	  */
	 boolean IsFirstRequest = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_set_layout);
		mContext = this;
		// Must run before any FSApi call, since all of them pass mID.
		mID = GetInfoId();
		mUtils = new Utils(this);
		mDate = (Button) findViewById(R.id.bt_time_set_date);
		mSave = (Button) findViewById(R.id.bt_time_set_save);
		mRefresh = (Button) findViewById(R.id.bt_time_set_refresh);
		mSyncBt = (Button) findViewById(R.id.bt_time_set_sync_time);
		mNTP = (CheckBox) findViewById(R.id.checkBox_time_set_sync_ntp_server);
		mDST = (CheckBox) findViewById(R.id.checkBox_time_set_sync_use_dst);
		mNTPChoose = findViewById(R.id.view_time_set_ntp_server_choose_view);
		mNTPInput = findViewById(R.id.view_time_set_ntp_input_view);
		mDSTView = findViewById(R.id.view_time_set_dst_view);
		mDSTCheckBox = findViewById(R.id.view_time_set_dst_check_box_vew);
		mManualView = findViewById(R.id.view_time_set_manual_view);
		mMJGoneView = findViewById(R.id.view_time_set_mj_no_see);
		mTimeSetView = findViewById(R.id.view_time_set_time_set_view);
		mDstAllView = findViewById(R.id.view_time_set_dst_all_view);
		mTimeFormatView = findViewById(R.id.view_time_set_time_foramt_view);
		
		mZoomSp = (Spinner) findViewById(R.id.spinner_time_set_time_zoom);
		mNTPSp = (Spinner) findViewById(R.id.spinner_time_set_ntp_server);
		mDateSp = (Spinner) findViewById(R.id.spinner_time_set_date_format);
		mTimeSp = (Spinner) findViewById(R.id.spinner_time_set_time_format);
		mDSTSp = (Spinner) findViewById(R.id.spinner_time_set_ahead_time);
		
		mBack = (ImageView) findViewById(R.id.img_basic_camera_time_back);
		
		mNTPInputEdit = (EditText) findViewById(R.id.edit_time_set_ntp_ipnut);
		
		mLoadDia = new AlertDialog.Builder(mContext).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		// The progress layout is put into the dialog's window while it is shown, then the dialog
		// is hidden until a request needs it.
		mLoadDia.show();
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
		mLoadDia.dismiss();
		// Runs on a back-key cancel and when the time-out receiver calls cancel; it always clears
		// the pending flag, and on the first request it also closes the screen.
		mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (IsFirstRequest) {
					mHandler = null;
					TimeSetActivity.this.finish();
					TimeSetActivity.this.overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
				
				UserData.IsTimeOut = false;
			}
		});
		mDia = new Dialog(this);
		mWin = mDia.getWindow();
		mWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// the 29 time-zone names are consecutive string resources
		for (int i = 0; i < 29; i++) {
			mZoneStr[i] = getString(R.string.s_dev_set_device_camera_time_zoom_01 + i);
		}
		
		ZoneTimeInit();
		
		mDateStr[0] = getString(R.string.s_dev_set_device_camera_time_date_format_1);
		mDateStr[1] = getString(R.string.s_dev_set_device_camera_time_date_format_2);
		mDateStr[2] = getString(R.string.s_dev_set_device_camera_time_date_format_3);
		mTimeStr[0] = getString(R.string.s_dev_set_device_camera_time_time_format_1);
		mTimeStr[1] = getString(R.string.s_dev_set_device_camera_time_time_format_2);
		
		mDate.setOnClickListener(new MyClick());
		mSave.setOnClickListener(new MyClick());
		mRefresh.setOnClickListener(new MyClick());
		mSyncBt.setOnClickListener(new MyClick());
		mBack.setOnClickListener(new MyClick());
		
		mNTP.setOnCheckedChangeListener(new MyCheckListener());
		mDST.setOnCheckedChangeListener(new MyCheckListener());
		
		if (UserData.SetDevInfo.devType == 0) {
			mMJGoneView.setVisibility(View.GONE);
		}
		
		// Paired with unregisterReceiver in onDestroy.
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		filter.addAction("com.fos.cgi.time.out");
		this.registerReceiver(mReceiver, filter);
		// Listeners are attached before the request, so the selections made when the reply is
		// applied go through them.
		SpinnerInit();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only the time reply is handled; other arg1 values are ignored.
				final int m = msg.arg1;
	            switch (m) {
	            case UserData.Get_system_time_ok:
					if (IsFirstRequest) {
						IsFirstRequest = false;
					}
					if (UserData.SetDevInfo.devType == 0) {	
						// Both init methods fetch the stored reply through FSApi.GetSystemTime
						// rather than reading it from the message.
						MJInit();
					} else {
						H264Init();
					}
					mLoadDia.dismiss();
					UserData.IsTimeOut = false;
					break;
				default:
					break;
	            }
			}
		};
		// Sent once the handler that takes the reply is set.
		// UserData.IsTimeOut stays true while a request is outstanding. It is cleared by the
		// reply, by cancel and by the time-out broadcast.
		mLoadDia.show();
		FSApi.RequestSystemTime(mID);
		UserData.IsTimeOut = true;

		IsFirstRequest = true;
	}
	
	/**
	 * Reads the devType 0 reply. It finds the zone by exact string match, leaving the spinner
	 * alone if none matches. It takes MJNow as epoch seconds and splits its text, formatted in the
	 * phone's default zone, into the clock fields. It then shows or hides the NTP and DST rows to
	 * match the reply.
	 */
	private void MJInit() {
		String ret = FSApi.GetSystemTime(mID);
		if (ret != null && ret.length() > 0) {
			mInfo = SdkMsgUtils.GetSystemTime(ret, mID);
			int i;
			for (i = 0; i < 29; i++) {
				if (mInfo.MJTZ.equals(mZoneTime[i])) {
					mZoomSp.setSelection(i);
					// mOldZone is set together with the selection, so the zone listener sees no
					// change and does not shift the clock.
					mOldZone = i;
					break;
				}
			}
			long time = Long.parseLong(mInfo.MJNow);
			// Kept in milliseconds; SaveButton divides by 1000 again.
			mMJMils = time * 1000;
			// Same pattern as DateRefresh, so the text shown here and the text parsed there agree.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");	
			Date curDate = new Date(time * 1000);
			String str = formatter.format(curDate);
			String y = str.substring(0, 4);
			String mon = str.substring(5, 7);
			String d = str.substring(8, 10);
			// The date fills indices 0 to 9 and three spaces follow, so the first ':' sits at
			// index 15: hour at 13 to 14, minutes at 16 to 17, seconds at 19 to 20.
			String h = str.substring(str.indexOf(":") - 2, str.indexOf(":"));
			String min = str.substring(str.indexOf(":") + 1, str.indexOf(":") + 3);
			String s = str.substring(str.indexOf(":") + 4, str.indexOf(":") + 6);
			mYear = Integer.parseInt(y);
			mMonth = Integer.parseInt(mon);
			mDay = Integer.parseInt(d);
			mHour = Integer.parseInt(h);
			mMinute = Integer.parseInt(min);
			mSecond = Integer.parseInt(s);
			mDate.setText(str);
			
			// The MJ layout has no 12-hour mode, so the wheel dialog offers hours 0 to 23.
			Is12H = false;
			
			// Any value other than "0" counts as NTP on.
			if (!mInfo.MJNtp_enable.equals("0")) {
				mNTP.setChecked(true);
				mNTPChoose.setVisibility(View.VISIBLE);
				mTimeSetView.setVisibility(View.GONE);
				boolean IsHave = false;
				for (i = 0; i < mNTPStr.length; i++) {
					if (mInfo.MJNtp_svr.equals(mNTPStr[i])) {
						mNTPSp.setSelection(i);
						mNTPInput.setVisibility(View.GONE);
						IsHave = true;
					}
				}
				// A server not in the list selects entry 4 and puts its name in the text field.
				if (!IsHave) {
					mNTPSp.setSelection(4);
					mNTPInput.setVisibility(View.VISIBLE);
					mNTPInputEdit.setText(mInfo.MJNtp_svr);
				}
			} else {
				mNTP.setChecked(false);
				mNTPChoose.setVisibility(View.GONE);
				mTimeSetView.setVisibility(View.VISIBLE);
			}
			if (mInfo.MJDaylight_saveing_time.equals("0")) {
				mDST.setChecked(false);
				mDSTCheckBox.setBackgroundResource(R.drawable.bottom_table_selector);
				mDSTView.setVisibility(View.GONE);
			} else {
				mDST.setChecked(true);
				// The device stores the shift as negative seconds (see SaveButton), so -3600
				// becomes 3600, then 60 minutes, which selects "60"; a value not in mDSTStr leaves
				// the spinner where it was.
				int dst = Math.abs(Integer.parseInt(mInfo.MJDaylight_saveing_time));
				dst = dst / 60;
				for (i = 0; i < mDSTStr.length; i++) {
					if (String.valueOf(dst).equals(mDSTStr[i])) {
						mDSTSp.setSelection(i);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the reply for other device types. Unlike the MJ path, "0" in H264TimeSource means NTP
	 * on, and the date, time format and clock arrive as separate decimal fields.
	 */
	private void H264Init() {
		String ret = FSApi.GetSystemTime(mID);
		if (ret != null && ret.length() > 0) {
			mInfo = SdkMsgUtils.GetSystemTime(ret, mID);
			int i;
			for (i = 0; i < 29; i++) {
				if (mInfo.H264TimeZone.equals(mZoneTime[i])) {
					mZoomSp.setSelection(i);
					mOldZone = i;
					break;
				}
			}
			if (mInfo.H264TimeSource.equals("0")) {
				mNTP.setChecked(true);
				mNTPChoose.setVisibility(View.VISIBLE);
				mNTPInput.setVisibility(View.GONE);
				boolean IsHave = false;
				for (i = 0; i < mNTPStr.length; i++) {
					if (mInfo.H264NTPServer.equals(mNTPStr[i])) {
						mNTPSp.setSelection(i);
						mNTPInput.setVisibility(View.GONE);
						IsHave = true;
					}
				}
				if (!IsHave) {
					mNTPSp.setSelection(4);
					mNTPInput.setVisibility(View.VISIBLE);
					mNTPInputEdit.setText(mInfo.H264NTPServer);
				}
			} else {
				mNTP.setChecked(false);
				mNTPChoose.setVisibility(View.GONE);
				mNTPInput.setVisibility(View.GONE);
			}
			// The format codes are used directly as spinner positions, so they are expected in 0
			// to 2 for the date and 0 to 1 for the time.
			int df = Integer.parseInt(mInfo.H264DateFormat);
			mDateSp.setSelection(df);
			int tf = Integer.parseInt(mInfo.H264TimeFormat);
			mTimeSp.setSelection(tf);
			if (mInfo.H264IsDst.equals("0")) {
				mDST.setChecked(false);
				mDSTCheckBox.setBackgroundResource(R.drawable.bottom_table_selector);
				mDSTView.setVisibility(View.GONE);
			} else {
				mDST.setChecked(true);
				for (i = 0; i < mDSTStr.length; i++) {
					if (mInfo.H264Dst.equals(mDSTStr[i])) {
						mDSTSp.setSelection(i);
					}
				}
			}
			mYear = Integer.parseInt(mInfo.H264Year);
			mMonth = Integer.parseInt(mInfo.H264Month);
			mDay = Integer.parseInt(mInfo.H264Day);
			mHour = Integer.parseInt(mInfo.H264Hour);
			mMinute = Integer.parseInt(mInfo.H264Min);
			mSecond = Integer.parseInt(mInfo.H264Sec);
			// Builds the date text and, as a side effect, sets Is12H and IsAM from the loaded
			// format and hour.
			DateRefresh(tf, df);
			
			// When the web and media ports differ, the DST rows are hidden and the last visible
			// row gets the bottom-row background.
			if (UserData.SetDevInfo.webPort != UserData.SetDevInfo.mediaPort) {
				mDstAllView.setVisibility(View.GONE);
				if (mNTP.isChecked()) {
					if (mNTPSp.getSelectedItemPosition() == 4) {
						mNTPChoose.setBackgroundResource(R.drawable.normal_table_selector);
						mNTPInput.setBackgroundResource(R.drawable.bottom_table_selector);
					} else {
						mNTPChoose.setBackgroundResource(R.drawable.bottom_table_selector);
					}
				} else {
					mTimeFormatView.setBackgroundResource(R.drawable.bottom_table_selector);
				}
			}
		}
	}
	
	/**
	 * Binds each spinner to its string array; the zone, NTP, date and time spinners get listeners,
	 * while the DST spinner is only read by SaveButton.
	 */
	private void SpinnerInit() {
		ArrayAdapter<String> mAdapter1 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, mZoneStr);
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mZoomSp.setAdapter(mAdapter1);
		mZoomSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only real changes shift the clock. Example: going from index 12 ("0") to 13
				// ("-3600") gives ot 0 > nt -3600, so ZoneTimeChange adds one hour.
				if (mOldZone != position) {
					String os = mZoneTime[mOldZone];
					String ns = mZoneTime[position];
					int oldOffset = Integer.parseInt(os);
					int newOffset = Integer.parseInt(ns);
					// After the sync button the fields already hold the phone's time, so only the
					// text is rebuilt.
					if (!IsSyncBt) {
						ZoneTimeChange(oldOffset, newOffset);
					}
					DateRefresh(mTimeSp.getSelectedItemPosition(), 
							mDateSp.getSelectedItemPosition());
					mOldZone = position;
					IsSyncBt = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> mAdapter2 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, mNTPStr);
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mNTPSp.setAdapter(mAdapter2);
		mNTPSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// ArrayAdapter ids equal positions, so id 4 is the free-text entry.
				if (id == 4) {
					mNTPInput.setVisibility(View.VISIBLE);
					if (UserData.SetDevInfo.webPort != UserData.SetDevInfo.mediaPort) {
						mNTPChoose.setBackgroundResource(R.drawable.normal_table_selector);
						mNTPInput.setBackgroundResource(R.drawable.bottom_table_selector);
					}
				} else {
					mNTPInput.setVisibility(View.GONE);
					if (UserData.SetDevInfo.webPort != UserData.SetDevInfo.mediaPort) {
						mNTPChoose.setBackgroundResource(R.drawable.bottom_table_selector);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
		ArrayAdapter<String> mAdapter3 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, mDateStr);
		mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDateSp.setAdapter(mAdapter3);
		mDateSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the text is reformatted; the clock fields stay as they are.
				DateRefresh(mTimeSp.getSelectedItemPosition(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> mAdapter4 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, mTimeStr);
		mAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTimeSp.setAdapter(mAdapter4);
		mTimeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				DateRefresh(position, mDateSp.getSelectedItemPosition());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> mAdapter5 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, mDSTStr);
		mAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDSTSp.setAdapter(mAdapter5);
		
	}
	
	/**
	 * Sends either the MJ or the H264 argument group, with the other group zeroed and emptied.
	 */
	private void SaveButton() {
		if (UserData.SetDevInfo.devType == 0) {
			// Whole seconds taken from mMJMils, which MJInit or DateRefresh set last.
			int mj_now = (int) (mMJMils / 1000L);
			int mj_timeZone = Integer.parseInt(mZoneTime[mZoomSp.getSelectedItemPosition()]);
			int mj_daylight_saving_time;
			if (mDST.isChecked()) {
				// Minutes become negative seconds: "30" is sent as -1800, matching how MJInit
				// reads it back.
				mj_daylight_saving_time = -(Integer.parseInt(
						mDSTStr[mDSTSp.getSelectedItemPosition()]) * 60);
			} else {
				mj_daylight_saving_time = 0;
			}
			int mj_ntp_enable = 0;
			if (mNTP.isChecked()) {
				mj_ntp_enable = 1;
			}
			String mj_ntp_svr;
			// Position 4 sends whatever the text field holds, which may be empty.
			if (mNTPSp.getSelectedItemPosition() == 4) {
				mj_ntp_svr = mNTPInputEdit.getText().toString();
			} else {
				mj_ntp_svr = mNTPStr[mNTPSp.getSelectedItemPosition()];
			}
			FSApi.SetSystemTime(mj_now, mj_timeZone, mj_daylight_saving_time, mj_ntp_enable, mj_ntp_svr,
					0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, mID);
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_motion_save_ok));
		} else {
			int h264_timeSource;
			if (mNTP.isChecked()) {
				// Encoded the other way from the MJ flag: 0 for NTP on, 1 for manual.
				h264_timeSource = 0;
			} else {
				h264_timeSource = 1;
			}
			String h264_ntpServer;
			if (mNTPSp.getSelectedItemPosition() == 4) {
				h264_ntpServer = mNTPInputEdit.getText().toString();
			} else {
				h264_ntpServer = mNTPStr[mNTPSp.getSelectedItemPosition()];
			}
			int h264_dateFormat = mDateSp.getSelectedItemPosition();
			int h264_timeFormat = mTimeSp.getSelectedItemPosition();
			int h264_timeZone = Integer.parseInt(mZoneTime[mZoomSp.getSelectedItemPosition()]);
			int h264_isDst;
			if (mDST.isChecked()) {
				h264_isDst = 1;
			} else {
				h264_isDst = 0;
			}
			// Sent even when the DST box is unchecked.
			int h264_dst = Integer.parseInt(mDSTStr[mDSTSp.getSelectedItemPosition()]);
			// The edited local fields go with the chosen zone through
			// TimeZoneUtils.GetCurrentTime, and its result, not the fields, is what the device
			// receives.
			TimeInfo info = TimeZoneUtils.GetCurrentTime(h264_timeZone, mYear, mMonth, 
					mDay, mHour, mMinute, mSecond);
			int h264_year = info.year;
			int h264_month = info.month;
			int h264_day = info.day;
			int h264_hour = info.hour;
			int h264_minute = info.minute;
			int h264_second = info.second;
			FSApi.SetSystemTime(0, 0, 0, 0, "", h264_timeSource, h264_ntpServer, h264_dateFormat, 
					h264_timeFormat, h264_timeZone, h264_isDst, h264_dst, h264_year, h264_month, 
					h264_day, h264_hour, h264_minute, h264_second, mID);
			mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_motion_save_ok));
		}
	}
	
	/**
	 * The window's content is set after show, then the wheels are looked up in it; each call
	 * rebuilds views and listeners, so the wheels start from the current clock fields.
	 */
	private void ShowDateDialog() {
		mDia.show();
		mWin.setContentView(R.layout.time_set_dialog_layout);
		
		mWheelYear = (WheelView) mWin.findViewById(R.id.wheel_time_set_year);
		mWheelMonth = (WheelView) mWin.findViewById(R.id.wheel_time_set_month);
		mWheelDay = (WheelView) mWin.findViewById(R.id.wheel_time_set_day);
		mWheelHour = (WheelView) mWin.findViewById(R.id.wheel_time_set_hour);
		mWheelMinute = (WheelView) mWin.findViewById(R.id.wheel_time_set_minte);
		mWheelSecond = (WheelView) mWin.findViewById(R.id.wheel_time_set_second);
		mDateOK = (Button) mWin.findViewById(R.id.bt_time_set_date_dialog_ok);
		mDateCancel = (Button) mWin.findViewById(R.id.bt_time_set_date_dialog_cancel);
		
		mDiaAmView = mWin.findViewById(R.id.view_time_set_dialog_am_view);
		mDiaAm = (Button) mWin.findViewById(R.id.bt_time_set_dialog_am_button);
		
		// The AM/PM toggle shows only for the 12-hour format, and never on devType 0.
		if (mTimeSp.getSelectedItemPosition() == 0) {
			mDiaAmView.setVisibility(View.VISIBLE);
			if (IsAM) {
				mDiaAm.setText("AM");
			} else {
				mDiaAm.setText("PM");
			}
		} else {
			mDiaAmView.setVisibility(View.GONE);
		} 
		if (UserData.SetDevInfo.devType == 0) {
			mDiaAmView.setVisibility(View.GONE);
		}
		
		mDateOK.setOnClickListener(new MyClick());
		mDateCancel.setOnClickListener(new MyClick());
		mDiaAm.setOnClickListener(new MyClick());
		
		// The wheel index is the year minus 1970, giving a range of 1970 to 2220.
		mWheelYear.setAdapter(new NumericWheelAdapter(1970, 2220));
		mWheelYear.setCurrentItem(mYear - 1970);
		mWheelYear.setCyclic(true);
		mWheelYear.setInterpolator(new AnticipateOvershootInterpolator());
		mWheelYear.addScrollingListener(new MyWheelScrollListener());
		mWheelYear.addChangingListener(new MyWheelChangedListener());
		
		mWheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
		mWheelMonth.setCurrentItem(mMonth - 1);
		mWheelMonth.setCyclic(true);
		mWheelMonth.setInterpolator(new AnticipateOvershootInterpolator());
		mWheelMonth.addScrollingListener(new MyWheelScrollListener());
		mWheelMonth.addChangingListener(new MyWheelChangedListener());
		
		// Needs the year and month wheels set first, because it reads their current items to size
		// the day wheel.
		DayWheelRefresh();
		mWheelDay.setCurrentItem(mDay - 1);
		mWheelDay.setCyclic(true);
		mWheelDay.setInterpolator(new AnticipateOvershootInterpolator());
		
		// In 12-hour mode the wheel holds 0 to 11: hour 15 shows as 3, and the AM/PM button
		// supplies the half.
		if (Is12H) {
			mWheelHour.setAdapter(new NumericWheelAdapter(0, 11));
			if (mHour >= 12) {
				mWheelHour.setCurrentItem(mHour - 12);
			} else {
				mWheelHour.setCurrentItem(mHour);
			}
		} else {
			mWheelHour.setAdapter(new NumericWheelAdapter(0, 23));
			mWheelHour.setCurrentItem(mHour);
		}
		mWheelHour.setCyclic(true);
		mWheelHour.setInterpolator(new AnticipateOvershootInterpolator());
		
		mWheelMinute.setAdapter(new NumericWheelAdapter(0, 59));
		mWheelMinute.setCurrentItem(mMinute);
		mWheelMinute.setCyclic(true);
		mWheelMinute.setInterpolator(new AnticipateOvershootInterpolator());
		
		mWheelSecond.setAdapter(new NumericWheelAdapter(0, 59));
		mWheelSecond.setCurrentItem(mSecond);
		mWheelSecond.setCyclic(true);
		mWheelSecond.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
	/**
	 * Sizes the day adapter for the month and year shown on the wheels. February follows the
	 * Gregorian leap rule, so a year divisible by 400 gets 29 days and one divisible by 100 but
	 * not 400 gets 28.
	 */
	private void DayWheelRefresh() {
		int index = mWheelMonth.getCurrentItem();
		int year = mWheelYear.getCurrentItem() + 1970;
		switch (index) {
		case 0:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		case 1:
			if ((year % 4) == 0 && (year % 100) != 0 || 
					(year % 400) == 0) {
				mWheelDay.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				mWheelDay.setAdapter(new NumericWheelAdapter(1, 28));
			}
			break;
		case 2:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		case 3:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
			break;
		case 4:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		case 5:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
			break;
		case 6:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		case 7:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		case 8:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
			break;
		case 9:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		case 10:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 30));
			break;
		case 11:
			mWheelDay.setAdapter(new NumericWheelAdapter(1, 31));
			break;
		}
	}
	
	/**
	 * Turns the clock fields into the date button's text. For devType 0 it ignores tf and df,
	 * always writes yyyy-MM-dd HH:mm:ss, and parses that text in the phone's default zone into
	 * mMJMils. For other types tf 0 gives 12-hour text and tf 1 gives 24-hour text, and df 0, 1
	 * and 2 order the date as year-month-day, day-month-year and month-day-year.
	 */
	private void DateRefresh(int tf, int df) {
		if (UserData.SetDevInfo.devType == 0) {
			String y = String.valueOf(mYear);
			String mon = String.valueOf(mMonth);
			if (mon.length() == 1) {
				mon = "0" + mon;
			}
			String d = String.valueOf(mDay);
			if (d.length() == 1) {
				d = "0" + d;
			}
			String h = String.valueOf(mHour);
			if (h.length() == 1) {
				h = "0" + h;
			}
			String m = String.valueOf(mMinute);
			if (m.length() == 1) {
				m = "0" + m;
			}
			String s = String.valueOf(mSecond);
			if (s.length() == 1) {
				s = "0" + s;
			}
			String date = y + "-" + mon + "-" + d + "   " + h + ":" + m + ":" + s;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
			try {
				Date dd = format.parse(date);
				Calendar cal = Calendar.getInstance();
				cal.setTime(dd);
				// This is how a manual edit or a zone change reaches the MJ save; if parsing
				// fails, mMJMils keeps its previous value.
				mMJMils = cal.getTimeInMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}		
			mDate.setText(date);
		} else {
			// Stays empty if df is not 0, 1 or 2; a tf other than 0 or 1 leaves the button text as
			// it was.
			String date = "";
			// Is12H and IsAM are updated here and read later by the wheel dialog.
			if (tf == 0) {
				Is12H = true;
				String y = String.valueOf(mYear);
				String mon = String.valueOf(mMonth);
				if (mon.length() == 1) {
					mon = "0" + mon;
				}
				String d = String.valueOf(mDay);
				if (d.length() == 1) {
					d = "0" + d;
				}
				String am = "AM";
				int hour = mHour;
				// Hour 15 becomes "03" with PM; hour 12 becomes "00 PM" and hour 0 becomes "00
				// AM".
				if (mHour >= 12) {
					hour = mHour - 12;
					IsAM = false;
					am = "PM";
				} else {
					IsAM = true;
				}
				String h = String.valueOf(hour);
				if (h.length() == 1) {
					h = "0" + h;
				}
				String m = String.valueOf(mMinute);
				if (m.length() == 1) {
					m = "0" + m;
				}
				String s = String.valueOf(mSecond);
				if (s.length() == 1) {
					s = "0" + s;
				}
				if (df == 0) {
					date = y + "-" + mon + "-" + d + "   " + h + ":" + m + ":" + s + "  " + am;
				} else if (df == 1) {
					date = d + "-" + mon + "-" + y + "   " + h + ":" + m + ":" + s + "  " + am;
				} else if (df == 2) {
					date = mon + "-" + d + "-" + y + "   " + h + ":" + m + ":" + s + "  " + am;
				}
				mDate.setText(date);
			} else if (tf == 1) {
				Is12H = false;
				String y = String.valueOf(mYear);
				String mon = String.valueOf(mMonth);
				if (mon.length() == 1) {
					mon = "0" + mon;
				}
				String d = String.valueOf(mDay);
				if (d.length() == 1) {
					d = "0" + d;
				}
				String h = String.valueOf(mHour);
				if (h.length() == 1) {
					h = "0" + h;
				}
				String m = String.valueOf(mMinute);
				if (m.length() == 1) {
					m = "0" + m;
				}
				String s = String.valueOf(mSecond);
				if (s.length() == 1) {
					s = "0" + s;
				}
				if (df == 0) {
					date = y + "-" + mon + "-" + d + "   " + h + ":" + m + ":" + s;
				} else if (df == 1) {
					date = d + "-" + mon + "-" + y + "   " + h + ":" + m + ":" + s;
				} else if (df == 2) {
					date = mon + "-" + d + "-" + y + "   " + h + ":" + m + ":" + s;
				}
				mDate.setText(date);
			}
		}
		
	}
	
	/**
	 * Shifts the clock fields by the difference of two stored offsets in seconds: moving to a
	 * smaller offset moves the clock forward, and moving to a larger one moves it back. Every
	 * mZoneTime entry is a multiple of 1800, so the remainder after whole hours is 0 or 1800 and
	 * is applied as exactly 30 minutes.
	 */
	private void ZoneTimeChange(int ot, int nt) {
		if (ot > nt) {
			int d = Math.abs(ot - nt);
			// Example: 12600 to 10800 gives d 1800, hours 0 and rest 1800, so only 30 minutes are
			// added.
			int hours = d / 3600;
			int rest = d % 3600;
			if (rest > 0) {
				mMinute += 30;
				if (mMinute >= 60) {
					mMinute -= 60;
					mHour++;
				}
			}
			mHour += hours;
			// The largest gap in the table is 23 hours, so mHour stays under 48 and one day step
			// is enough; IsDayFull then decides whether the month and year roll over.
			if (mHour >= 24) {
				mHour -= 24;
				mDay++;
				if (IsDayFull(mDay)) {
					mDay = 1;
					mMonth++;
					if (mMonth > 12) {
						mYear++;
						mMonth = 1;
					}
				}
			}
		} else {
			int d = Math.abs(ot - nt);
			int hours = d / 3600;
			int rest = d % 3600;
			if (rest > 0) {
				mMinute -= 30;
				if (mMinute < 0) {
					mMinute += 60;
					mHour--;
				}
			}
			mHour -= hours;
			// mHour can fall as low as -24, and one 24-hour step brings it back into 0 to 23.
			if (mHour < 0) {
				mHour += 24;
				mDay--;
				if (mDay < 1) {
					// PreviousMonthDays also moves mMonth back, and mYear too in January. It returns the
					// last day of that earlier month.
					mDay = PreviousMonthDays();
				}
			}
		}
	}
	
	/**
	 * True when day is past the last day of mMonth in mYear; a month outside 1 to 12 never counts
	 * as full.
	 */
	private boolean IsDayFull(int day) {
		boolean ret = false;
		switch (mMonth) {
		case 1:
			if (day > 31) {
				ret = true;
			}
			break;
		case 2:
			if ((mYear % 4) == 0 && (mYear % 100) != 0 || 
					(mYear % 400) == 0) {
				if (day > 29) {
					ret = true;
				}
			} else {
				if (day > 28) {
					ret = true;
				}
			}
			break;
		case 3:
			if (day > 31) {
				ret = true;
			}
			break;
		case 4:
			if (day > 30) {
				ret = true;
			}
			break;
		case 5:
			if (day > 31) {
				ret = true;
			}
			break;
		case 6:
			if (day > 30) {
				ret = true;
			}
			break;
		case 7:
			if (day > 31) {
				ret = true;
			}
			break;
		case 8:
			if (day > 31) {
				ret = true;
			}
			break;
		case 9:
			if (day > 30) {
				ret = true;
			}
			break;
		case 10:
			if (day > 31) {
				ret = true;
			}
			break;
		case 11:
			if (day > 30) {
				ret = true;
			}
			break;
		case 12:
			if (day > 31) {
				ret = true;
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Returns the length of the month before mMonth. Example: from March in a leap year it sets
	 * mMonth to 2 and returns 29.
	 */
	private int PreviousMonthDays() {
		int ret = 30;
		int m = mMonth - 1;
		if (m < 1) {
			mYear--;
			mMonth = 12;
			ret = 31;
		} else {
			mMonth = m;
			switch (m) {
			case 1:
				ret = 31;
				break;
			case 2:
				if ((mYear % 4) == 0 
						&& (mYear % 100) != 0 || (mYear % 400) == 0) {
					ret = 29;
				} else {
					ret = 28;
				}
				break;
			case 3:
				ret = 31;
				break;
			case 4:
				ret = 30;
				break;
			case 5:
				ret = 31;
				break;
			case 6:
				ret = 30;
				break;
			case 7:
				ret = 31;
				break;
			case 8:
				ret = 31;
				break;
			case 9:
				ret = 30;
				break;
			case 10:
				ret = 31;
				break;
			case 11:
				ret = 30;
				break;
			case 12:
				ret = 31;
				break;
			}
		}
		return ret;
	}
	
	
	/**
	 * Each entry pairs by index with the zone name string of the same position, so this order must
	 * match the order of those resources.
	 */
	private void ZoneTimeInit() {
		mZoneTime[0] = "39600";
		mZoneTime[1] = "36000";
		mZoneTime[2] = "32400";
		mZoneTime[3] = "28800";
		mZoneTime[4] = "25200";
		mZoneTime[5] = "21600";
		mZoneTime[6] = "18000";
		mZoneTime[7] = "14400";
		mZoneTime[8] = "12600";
		mZoneTime[9] = "10800";
		mZoneTime[10] = "7200";
		mZoneTime[11] = "3600";
		mZoneTime[12] = "0";
		mZoneTime[13] = "-3600";
		mZoneTime[14] = "-7200";
		mZoneTime[15] = "-10800";
		mZoneTime[16] = "-12600";
		mZoneTime[17] = "-14400";
		mZoneTime[18] = "-16200";
		mZoneTime[19] = "-18000";
		mZoneTime[20] = "-19800";
		mZoneTime[21] = "-21600";
		mZoneTime[22] = "-25200";
		mZoneTime[23] = "-28800";
		mZoneTime[24] = "-32400";
		mZoneTime[25] = "-34200";
		mZoneTime[26] = "-36000";
		mZoneTime[27] = "-39600";
		mZoneTime[28] = "-43200";
	}
	
	/**
	 * Finds the OnLineDevs slot, out of 4, whose ip, webPort and uid match the device being set;
	 * if none matches, slot 0 is used.
	 */
	private int GetInfoId() {
		int id = 0;
		for (int i = 0; i < 4; i++) {
			if (UserData.OnLineDevs[i] != null && UserData.SetDevInfo != null) {
				if (UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip) && 
						UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort && 
						UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid)) {
					id = i;
					break;
				}
			}
		}
		return id;
	}
	
	/**
	 * Shared by both check boxes; each change rereads both boxes and redraws both the NTP and DST
	 * rows, so which box fired does not matter.
	 */
	class MyCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if (mNTP.isChecked()) {
				IsNTP = true;
				mNTPChoose.setVisibility(View.VISIBLE);
				if (mNTPSp.getSelectedItemPosition() == 4) {
					mNTPInput.setVisibility(View.VISIBLE);
					if (UserData.SetDevInfo.webPort != UserData.SetDevInfo.mediaPort) {
						mNTPChoose.setBackgroundResource(R.drawable.normal_table_selector);
						mNTPInput.setBackgroundResource(R.drawable.bottom_table_selector);
					}
				} else {
					mNTPInput.setVisibility(View.GONE);
					if (UserData.SetDevInfo.webPort != UserData.SetDevInfo.mediaPort) {
						mNTPChoose.setBackgroundResource(R.drawable.bottom_table_selector);
					}
				}
				// Non-MJ devices hide the manual rows while NTP is on; devType 0 keeps them but
				// hides the time-set row.
				if (UserData.SetDevInfo.devType != 0) {
					mManualView.setVisibility(View.GONE);
				} else {
					mManualView.setVisibility(View.VISIBLE);
				}
				if (UserData.SetDevInfo.devType == 0) {
					mTimeSetView.setVisibility(View.GONE);
				}
			} else {
				IsNTP = false;
				mNTPChoose.setVisibility(View.GONE);
				mNTPInput.setVisibility(View.GONE);
				if (UserData.SetDevInfo.devType != 0) {
					mManualView.setVisibility(View.VISIBLE);
					if (UserData.SetDevInfo.webPort != UserData.SetDevInfo.mediaPort) {
						mTimeFormatView.setBackgroundResource(R.drawable.bottom_table_selector);
					}
				} else {
					mManualView.setVisibility(View.VISIBLE);
				}
				if (UserData.SetDevInfo.devType == 0) {
					mTimeSetView.setVisibility(View.VISIBLE);
				}
			}
			if (mDST.isChecked()) {
				IsDST = true;
				mDSTCheckBox.setBackgroundResource(R.drawable.normal_table_selector);
				mDSTView.setVisibility(View.VISIBLE);
			} else {
				IsDST = false;
				mDSTCheckBox.setBackgroundResource(R.drawable.bottom_table_selector);
				mDSTView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Attached only to the year and month wheels; during a scroll the day wheel is left alone, and
	 * MyWheelScrollListener refreshes it once the scroll ends.
	 */
	class MyWheelChangedListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!IsScrolled) {
				DayWheelRefresh();
			}
		}
	}
	
	class MyWheelScrollListener implements OnWheelScrollListener {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			IsScrolled = true;
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
			IsScrolled = false;
			DayWheelRefresh();
		}
	}
	
	/**
	 * Shared by both wheel listener classes.
	 */
	private boolean IsScrolled = false;
	
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_time_set_date_dialog_ok:
				// Wheel indices map back to values: the year index plus 1970, and the month and
				// day indices plus 1.
				mYear = mWheelYear.getCurrentItem() + 1970;
				mMonth = mWheelMonth.getCurrentItem() + 1;
				mDay = mWheelDay.getCurrentItem() + 1;
				mHour = mWheelHour.getCurrentItem();
				mMinute = mWheelMinute.getCurrentItem();
				mSecond = mWheelSecond.getCurrentItem();
				// Example: wheel hour 3 with PM gives mHour 15; in 24-hour mode the wheel value is
				// used as is.
				if (Is12H && !IsAM) {
					mHour += 12;
				}
				DateRefresh(mTimeSp.getSelectedItemPosition(), 
						mDateSp.getSelectedItemPosition());
				mDia.dismiss();
				break;
			case R.id.bt_time_set_date_dialog_cancel:
				mDia.dismiss();
				break;
			case R.id.bt_time_set_dialog_am_button:
				if (IsAM) {
					IsAM = false;
					mDiaAm.setText("PM");
				} else {
					IsAM = true;
					mDiaAm.setText("AM");
				}
				break;
			case R.id.img_basic_camera_time_back:
				mHandler = null;
				TimeSetActivity.this.finish();
				TimeSetActivity.this.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			case R.id.bt_time_set_save:
				SaveButton();
				break;
			case R.id.bt_time_set_refresh:
				// Same request as in onCreate, but IsFirstRequest stays false, so a cancel here
				// keeps the screen open.
				mLoadDia.show();
				FSApi.RequestSystemTime(mID);
				UserData.IsTimeOut = true;
				break;
			case R.id.bt_time_set_date:
				ShowDateDialog();
				break;
			case R.id.bt_time_set_sync_time:
				// Set before setSelection so the zone listener skips ZoneTimeChange.
				IsSyncBt = true;
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH) + 1;
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
				mSecond = c.get(Calendar.SECOND);
				TimeZone tz = c.getTimeZone();
				// TimeZoneUtils.CheckTimeZone maps the phone's zone ID to text that is searched
				// for in the zone names; the first name containing it is selected, and if none
				// matches the spinner is left alone.
				String tt = TimeZoneUtils.CheckTimeZone(tz.getID());
				for (int i = 0; i < 29; i++) {
					int index = mZoneStr[i].indexOf(tt);
					if (index >= 0) {
						mZoomSp.setSelection(i);
						break;
					}
				}
				// no zone change follows when the phone's zone is the one already shown
				IsSyncBt = IsSyncBt && mZoomSp.getSelectedItemPosition() != mOldZone;
				// On devType 0, rebuilding the text also refreshes mMJMils.
				DateRefresh(mTimeSp.getSelectedItemPosition(), 
						mDateSp.getSelectedItemPosition());
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back leaves the screen without saving, clearing the handler first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mHandler = null;
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}	
		return ret;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Broadcasts com.fos.backdesk when the activity restarts after the home key.
		if (UserData.IsHomeKey) {
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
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
			// When not in the background, the screen closes only if no connected slot, out of 4,
			// still matches the device; slots still connecting don't count. With the home key
			// pressed or the screen locked, it closes at once.
			if (intent.getAction().equals("com.fos.disconnect.device")) {
				if (!UserData.IsHomeKey && !UserData.IsScreenLock) {
					int id = -1;
					for (int i = 0; i < 4; i++) {
						if (UserData.OnLineDevs[i] != null && 
								!UserData.IsConnecting[i]) {
							IpcInfo in = UserData.OnLineDevs[i];
							if (in.ip.equals(UserData.SetDevInfo.ip) && 
									in.webPort == UserData.SetDevInfo.webPort && 
									in.uid.equals(UserData.SetDevInfo.uid)) {
								id = i;
							}
						}
					}
					if (id == -1) {
						mHandler = null;
						mUtils.ShowShortToast(mContext, mContext.getString(
								R.string.s_info_disconnect_finish_notice));
						finish();
					}
				} else {
					mHandler = null;
					mUtils.ShowShortToast(mContext, mContext.getString(
							R.string.s_info_disconnect_finish_notice));
					finish();
				}
				
			} else if (intent.getAction().equals("com.fos.cgi.time.out")) {
				mLoadDia.dismiss();
				// cancel() also runs the cancel listener set in onCreate, so a time-out on the
				// first request closes the screen.
				mLoadDia.cancel();
				UserData.IsTimeOut = false;
				mUtils.ShowShortToast(mContext, 
						mContext.getString(R.string.s_cgi_time_out_notice));
			}
		}	
	}
}
