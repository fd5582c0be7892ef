/*
 * Shows and edits a camera's motion-detection settings in one of two forms chosen by
 * UserData.SetDevInfo.devType: 0 selects the MJ layout, saved through Cgi.SetMjMotionDetect, and
 * any other value selects the H264 layout, saved through FSApi.SetMotionDetectH264. onCreate
 * requests the config 150 ms after start behind a loading dialog. The handler's
 * Get_motion_detect_ok message then runs LayoutInit, which binds the views, loads the slot's
 * cached entry from UserData, snapshots it in OldDataInit and fills the widgets in Init. Widget
 * listeners write straight into the working objects mMMD or mMD, while schedules and areas are
 * read from UserData.mMJSetInfo or UserData.mH264SetInfo. On leaving, the working data is compared
 * with the snapshot and the user is offered a save.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jallevan.motion.MjMotionDetectInfo;
import com.jallevan.motion.MotionDetectInfo;
import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class MotionDetectActivity extends Activity{

	View mMJSetView, mMJMotionSetView, mMJSoundSetView;
	View mMJSoundEnableView, mMJUploadInterval;
	View mMJSchedule, mMJScheduleSwitcher;
	View mViewH264SetView, mViewH264Switcher,mViewH264SnapInterval;
	View mH264Area, mH264Schedule;
	Dialog dia, mDia;
	Dialog mLoadDia;
	CheckBox mMJMotionEnable,mMJMotionCompensation;
	CheckBox mMJSoundEnable;
	CheckBox mH264Ring,mH264SendMail,mH264Record,mH264Snap,mMJScheduleCheckBox;
	CheckBox mMJSendMail;
	CheckBox mMJUploadPic;
	EditText mMJInterval;
	Spinner mMJMotionSensitivity, mMJSoundSensitivity;
	Spinner mH264Sensitivity,mH264Interval, mH264SnapInterval;
	ImageView mH264Switcher;
	ImageView mBack;
	Button mSave, mRefresh;
	/**
	 * Labels for the MJ sensitivity spinners, in descending order. The stored value is the
	 * position, not the label, so position 0 shows "10" and saves "0", and a device value of "3"
	 * selects the row labelled "7".
	 */
	String[] mMJSensitivityStr = { "10", "9", "8", "7", "6", "5", "4", "3", "2","1" };
	/**
	 * Public and static so other code can post to the open screen. msg.obj must be an Integer
	 * code, and for Refresh_motion_set_view arg1 must be the device slot. The cancel, back and
	 * receiver paths in this class set it to null.
	 */
	public static Handler mHandler;
	/**
	 * Filled from string resources in LayoutInit, in the order lowest, lower, low, medium, high,
	 * before any adapter is built from it.
	 */
	String[] mH264SensitivityStr = { "", "", "", "", "" };
	/**
	 * Device sensitivity value for each position of mH264SensitivityStr: position 0 (lowest) sends
	 * "4", position 2 (low) sends "0" and position 4 (high) sends "2". H264Init uses the same
	 * table in reverse.
	 */
	String[] mH264SensitivityNum = { "4", "3", "0", "1", "2" };
	/**
	 * Trigger-interval labels. The spinner position itself is stored, so "5s" at position 0 saves
	 * "0" and "15s" at position 10 saves "10".
	 */
	String[] mH264IntervalStr = { "5s", "6s", "7s", "8s", "9s", "10s", "11s", "12s",	"13s", "14s", "15s" };
	/**
	 * Snapshot-interval labels. The saved value is position plus one, so "3s" at position 2 saves
	 * "3"; H264Init matches the device value by appending "s".
	 */
	String[] mH264SnapStr ={"1s", "2s", "3s", "4s", "5s"};
	/**
	 * Working MJ settings edited by the widgets, and a separate field-by-field snapshot taken in
	 * OldDataInit for the unsaved-change check.
	 */
	MjMotionDetectInfo mMMD, mOldMJ;
	/**
	 * Working H264 settings edited by the widgets, and the matching snapshot compared by
	 * IsH264Changed.
	 */
	MotionDetectInfo mMD, mOldH264;
	/**
	 * Binary digits of the H264 linkage above its lowest four. LinkageInit keeps them so
	 * SetLinkage can put them back unchanged; the string stays empty when there are none.
	 */
	String mFosbabyPushInfo = "";
	Context mContext;
	/**
	 * Slot of the current device in UserData's four-entry per-device arrays, as found by
	 * GetInfoId.
	 */
	int mID = 0;
	/**
	 * IsRefresh marks a pending refresh from DoRefresh. IsFirstGet marks the initial request, so
	 * that its reply and a timeout are each handled once.
	 */
	boolean IsRefresh = false, IsFirstGet = false;
	private IntentFilter filter;
	private MyReceiver mReceiver;
	Utils mUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed before the layout is set, so that the delayed first request can name the slot.
		mID = GetInfoId();
		if (UserData.SetDevInfo.devType == 0) {
			setContentView(R.layout.motion_detect_mj_layout);
		}else{
			setContentView(R.layout.motion_detect_h264_layout);
		}
		// The loading dialog stays up until the first reply or a timeout. It can be cancelled with
		// back, but not by touching outside it.
		mLoadDia = new AlertDialog.Builder(this).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		mLoadDia.show();
		// The window content is replaced only after show(), because AlertDialog installs its own
		// layout when it is first shown.
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
		// Cancelling, whether by back or through the timeout branch of MyReceiver, clears the
		// shared edit objects and mHandler, then closes the screen with a left-to-right slide.
		mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				UserData.mH264SetInfo = null;
				UserData.mMJSetInfo = null;
				mHandler = null;
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		// The first config request is sent 150 ms after creation. IsFirstGet marks it, so that
		// both Get_motion_detect_ok and the timeout broadcast act only on this request.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				IsFirstGet = true;
				FSApi.RequestMotionDetectConfig(mID);
				// IsTimeOut is raised once the request is out. It is lowered by whichever comes
				// first, the reply here or the timeout broadcast.
				UserData.IsTimeOut = true;
			}
		}, 150);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message carries its code as an Integer in obj; any other obj type would
				// throw on this cast.
				int m = (Integer) msg.obj ;
				switch (m) {
				case UserData.Refresh_motion_set_view:
					int id = msg.arg1;
					// Only a reply for this screen's slot is applied, and only while a refresh is
					// pending, so replies for other devices are ignored.
					if (mID == id && IsRefresh) {
						IsRefresh = false;
						// Re-reads the slot's cached entries and redraws the widgets. OldDataInit
						// is not run again, so the snapshot still holds the values from the first
						// load.
						dia.dismiss();
						if (UserData.mMotionInfos[mID] != null) {
							mMD = UserData.mMotionInfos[mID];
							UserData.mH264SetInfo = UserData.mMotionInfos[mID];
						}
						if (UserData.mMjMotionInfos[mID] != null) {
							mMMD = UserData.mMjMotionInfos[mID];
							UserData.mMJSetInfo = UserData.mMjMotionInfos[mID];
						}
						Init();
					}
					break;
				case UserData.Get_motion_detect_ok:
					// Only the first reply builds the layout; later Get_motion_detect_ok messages
					// are ignored.
					if (IsFirstGet) {
						IsFirstGet = false;
						mLoadDia.dismiss();
						LayoutInit();
						UserData.IsTimeOut = false;
					}
					break;
				default:
					break;
				}

			}
		};
		// Listens for device disconnect and request timeout. The receiver is unregistered in
		// onDestroy.
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		filter.addAction("com.fos.cgi.time.out");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Runs once, after the first config reply. It binds the views of whichever layout onCreate
	 * chose, attaches listeners, then loads the slot's cached settings and draws them. Listeners
	 * are attached before Init sets the widgets, so Init's setChecked and setSelection calls can
	 * fire them and run their visibility and field updates.
	 */
	private void LayoutInit(){
		if (UserData.SetDevInfo.devType == 0) {
			mBack = (ImageView) findViewById(R.id.img_motion_mj_back);
			mMJMotionSensitivity = (Spinner) findViewById(R.id.spinner_motion_mj_motion_detection_sensitivity);
			mMJSoundSensitivity = (Spinner) findViewById(R.id.spinner_motion_mj_sound_detection_sensitivity);
			mMJMotionEnable = (CheckBox) findViewById(R.id.checkBox_motion_mj_motion_enable);
			mMJSoundEnable = (CheckBox) findViewById(R.id.checkBox_motion_mj_sound_enable);
			mMJMotionCompensation = (CheckBox) findViewById(R.id.checkBox_motion_mj_motion_compensation);
			mMJSendMail = (CheckBox) findViewById(R.id.checkBox_motion_mj_send_mail_on_alarm);
			mMJUploadPic = (CheckBox) findViewById(R.id.checkBox_motion_mj_upload_image_on_alarm);
			mMJScheduleCheckBox = (CheckBox) findViewById(R.id.checkBox_motion_mj_schedule);
			mMJInterval = (EditText) findViewById(R.id.edit_motion_mj_upload_interval);

			mMJSetView = findViewById(R.id.view_motion_mj_set_view);
			mMJSoundEnableView = findViewById(R.id.view_motion_mj_sound_enable);
			mMJUploadInterval = findViewById(R.id.view_motion_mj_upload_interval);
			mMJMotionSetView = findViewById(R.id.view_motion_mj_motion_set_view);
			mMJSoundSetView = findViewById(R.id.view_motion_mj_sound_set_view);
			mMJSchedule = findViewById(R.id.view_motion_mj_scheduler);
			mMJScheduleSwitcher = findViewById(R.id.view_motion_mj_schedule_switcher);

			mMJMotionEnable.setOnCheckedChangeListener(new MyCheck());
			mMJSoundEnable.setOnCheckedChangeListener(new MyCheck());
			mMJMotionCompensation.setOnCheckedChangeListener(new MyCheck());
			mMJSendMail.setOnCheckedChangeListener(new MyCheck());
			mMJUploadPic.setOnCheckedChangeListener(new MyCheck());
			mMJScheduleCheckBox.setOnCheckedChangeListener(new MyCheck());
			mMJSchedule.setOnClickListener(new MyClick());
			
			mMJInterval.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// clamp the upload interval to 65535
					String str = s.toString();
					if (!str.equals("")) {
						// Setting the text re-enters this watcher. The second pass sees 65535,
						// which is not greater, so it stops there. setSelection(5) puts the cursor
						// after the five digits.
						if (Long.parseLong(str) > 65535) {
							mMJInterval.setText("65535");
							mMJInterval.setSelection(5);
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else{
			// The extra row is shown only when the slot's other-info entry reports an SD card, so
			// mOtherInfo[mID] must be non-null here.
			if (UserData.mOtherInfo[mID].IsHaveSD) {
				TableRow tableRow6 = (TableRow)findViewById(R.id.tableRow6);
				tableRow6.setVisibility(View.VISIBLE);
			}
			mBack = (ImageView) findViewById(R.id.img_motion_h264_back);
			mH264Sensitivity = (Spinner) findViewById(R.id.spinner_motion_h264_sensitivity);
			mH264Interval = (Spinner) findViewById(R.id.spinner_motion_h264_triggered_interval);
			mH264SnapInterval = (Spinner) findViewById(R.id.spinner_motion_h264_time_interval);
			mViewH264Switcher = findViewById(R.id.view_motion_h264_switcher);
			mViewH264SetView = findViewById(R.id.view_motion_h264_setting);
			mViewH264SnapInterval = findViewById(R.id.view_motion_h264_snap_interval);
			mH264Area = findViewById(R.id.view_motion_h264_detection_area);
			mH264Schedule = findViewById(R.id.view_motion_h264_schedule);
			mH264Ring = (CheckBox) findViewById(R.id.checkBox_motion_h264_ring);
			mH264SendMail = (CheckBox) findViewById(R.id.checkBox_motion_h264_send_email);
			mH264Record = (CheckBox) findViewById(R.id.checkBox_motion_h264_set_motion_record);
			mH264Snap = (CheckBox) findViewById(R.id.checkBox_motion_h264_take_snapshot);
			mH264Switcher = (ImageView) findViewById(R.id.img_motion_h264_switcher);
			
			mH264Switcher.setOnClickListener(new MyClick());
			mH264Area.setOnClickListener(new MyClick());
			mH264Schedule.setOnClickListener(new MyClick());
			
			mH264Ring.setOnCheckedChangeListener(new MyCheck());
			mH264SendMail.setOnCheckedChangeListener(new MyCheck());
			mH264Record.setOnCheckedChangeListener(new MyCheck());
			mH264Snap.setOnCheckedChangeListener(new MyCheck());
			
		}
		mSave = (Button) findViewById(R.id.bt_motion_save);
		mRefresh = (Button) findViewById(R.id.bt_motion_refresh);
		mSave.setOnClickListener(new MyClick());
		mRefresh.setOnClickListener(new MyClick());
		// mUtils and mContext are used by the save toast in MyClick.
		mUtils = new Utils(this);
		mContext = this;
		// Sensitivity labels are filled in before H264SpinnerInit builds its adapter from this
		// array.
		mH264SensitivityStr[0] = getString(R.string.s_dev_set_motion_h264_sensi_lowest);
		mH264SensitivityStr[1] = getString(R.string.s_dev_set_motion_h264_sensi_lower);
		mH264SensitivityStr[2] = getString(R.string.s_dev_set_motion_h264_sensi_low);
		mH264SensitivityStr[3] = getString(R.string.s_dev_set_motion_h264_sensi_medium);
		mH264SensitivityStr[4] = getString(R.string.s_dev_set_motion_h264_sensi_high);
		
		mID = GetInfoId();
		// Fresh default objects cover a slot with no cached entry. When a cached entry exists, the
		// working object and the UserData edit object both become that cached instance, so widget
		// edits change the cache itself.
		mMD = new MotionDetectInfo();
		mMMD = new MjMotionDetectInfo();
		mOldH264 = new MotionDetectInfo();
		mOldMJ = new MjMotionDetectInfo();
		UserData.mMJSetInfo = new MjMotionDetectInfo();
		UserData.mH264SetInfo = new MotionDetectInfo();
		if (UserData.mMotionInfos[mID] != null) {
			mMD = UserData.mMotionInfos[mID];
			UserData.mH264SetInfo = UserData.mMotionInfos[mID];
		}
		if (UserData.mMjMotionInfos[mID] != null) {
			mMMD = UserData.mMjMotionInfos[mID];
			UserData.mMJSetInfo = UserData.mMjMotionInfos[mID];
		}
		// The snapshot must be taken before Init, because listener callbacks fired during Init can
		// already change the working object.
		OldDataInit();
		Init();
		mBack.setOnClickListener(new MyClick());
	}

	/**
	 * Copies the cached entry field by field into the separate snapshot objects. mMMD and mMD may
	 * be the cached instances themselves, so a reference copy would follow every edit and never
	 * report a change. With no cached entry, the snapshot keeps the defaults of a new object.
	 */
	private void OldDataInit() {
		if (UserData.SetDevInfo.devType == 0) {
			if (UserData.mMjMotionInfos[mID] != null) {
				mOldMJ.motion_armed = UserData.mMjMotionInfos[mID].motion_armed;
				mOldMJ.motion_sensitivity = UserData.mMjMotionInfos[mID].motion_sensitivity;
				mOldMJ.motion_compensation = UserData.mMjMotionInfos[mID].motion_compensation;
				mOldMJ.input_armed = UserData.mMjMotionInfos[mID].input_armed;
				mOldMJ.ioin_level = UserData.mMjMotionInfos[mID].ioin_level;
				mOldMJ.sounddetect_armed = UserData.mMjMotionInfos[mID].sounddetect_armed;
				mOldMJ.sounddetect_sensitivity = UserData.mMjMotionInfos[mID].sounddetect_sensitivity;
				mOldMJ.iolinkage = UserData.mMjMotionInfos[mID].iolinkage;
				mOldMJ.preset = UserData.mMjMotionInfos[mID].preset;
				mOldMJ.ioout_level = UserData.mMjMotionInfos[mID].ioout_level;
				mOldMJ.mail = UserData.mMjMotionInfos[mID].mail;
				mOldMJ.upload_interval = UserData.mMjMotionInfos[mID].upload_interval;
				mOldMJ.http = UserData.mMjMotionInfos[mID].http;
				mOldMJ.http_url = UserData.mMjMotionInfos[mID].http_url;
				mOldMJ.schedule_enable = UserData.mMjMotionInfos[mID].schedule_enable;
				
				mOldMJ.schedule_sun_0 = UserData.mMjMotionInfos[mID].schedule_sun_0;
				mOldMJ.schedule_sun_1 = UserData.mMjMotionInfos[mID].schedule_sun_1;
				mOldMJ.schedule_sun_2 = UserData.mMjMotionInfos[mID].schedule_sun_2;
				mOldMJ.schedule_mon_0 = UserData.mMjMotionInfos[mID].schedule_mon_0;
				mOldMJ.schedule_mon_1 = UserData.mMjMotionInfos[mID].schedule_mon_1;
				mOldMJ.schedule_mon_2 = UserData.mMjMotionInfos[mID].schedule_mon_2;
				mOldMJ.schedule_tue_0 = UserData.mMjMotionInfos[mID].schedule_tue_0;
				mOldMJ.schedule_tue_1 = UserData.mMjMotionInfos[mID].schedule_tue_1;
				mOldMJ.schedule_tue_2 = UserData.mMjMotionInfos[mID].schedule_tue_2;
				mOldMJ.schedule_wed_0 = UserData.mMjMotionInfos[mID].schedule_wed_0;
				mOldMJ.schedule_wed_1 = UserData.mMjMotionInfos[mID].schedule_wed_1;
				mOldMJ.schedule_wed_2 = UserData.mMjMotionInfos[mID].schedule_wed_2;
				mOldMJ.schedule_thu_0 = UserData.mMjMotionInfos[mID].schedule_thu_0;
				mOldMJ.schedule_thu_1 = UserData.mMjMotionInfos[mID].schedule_thu_1;
				mOldMJ.schedule_thu_2 = UserData.mMjMotionInfos[mID].schedule_thu_2;
				mOldMJ.schedule_fri_0 = UserData.mMjMotionInfos[mID].schedule_fri_0;
				mOldMJ.schedule_fri_1 = UserData.mMjMotionInfos[mID].schedule_fri_1;
				mOldMJ.schedule_fri_2 = UserData.mMjMotionInfos[mID].schedule_fri_2;
				mOldMJ.schedule_sat_0 = UserData.mMjMotionInfos[mID].schedule_sat_0;
				mOldMJ.schedule_sat_1 = UserData.mMjMotionInfos[mID].schedule_sat_1;
				mOldMJ.schedule_sat_2 = UserData.mMjMotionInfos[mID].schedule_sat_2;
			}
		}else{
			if (UserData.mMotionInfos[mID] != null) {
				mOldH264.isEnable = UserData.mMotionInfos[mID].isEnable;
				mOldH264.linkage = UserData.mMotionInfos[mID].linkage;
				mOldH264.snapInterval = UserData.mMotionInfos[mID].snapInterval;
				mOldH264.sensitivity = UserData.mMotionInfos[mID].sensitivity;
				mOldH264.triggerInterval = UserData.mMotionInfos[mID].triggerInterval;
				mOldH264.schedule0 = UserData.mMotionInfos[mID].schedule0;
				mOldH264.schedule1 = UserData.mMotionInfos[mID].schedule1;
				mOldH264.schedule2 = UserData.mMotionInfos[mID].schedule2;
				mOldH264.schedule3 = UserData.mMotionInfos[mID].schedule3;
				mOldH264.schedule4 = UserData.mMotionInfos[mID].schedule4;
				mOldH264.schedule5 = UserData.mMotionInfos[mID].schedule5;
				mOldH264.schedule6 = UserData.mMotionInfos[mID].schedule6;
				
				mOldH264.area0 = UserData.mMotionInfos[mID].area0;
				mOldH264.area1 = UserData.mMotionInfos[mID].area1;
				mOldH264.area2 = UserData.mMotionInfos[mID].area2;
				mOldH264.area3 = UserData.mMotionInfos[mID].area3;
				mOldH264.area4 = UserData.mMotionInfos[mID].area4;
				mOldH264.area5 = UserData.mMotionInfos[mID].area5;
				mOldH264.area6 = UserData.mMotionInfos[mID].area6;
				mOldH264.area7 = UserData.mMotionInfos[mID].area7;
				mOldH264.area8 = UserData.mMotionInfos[mID].area8;
				mOldH264.area9 = UserData.mMotionInfos[mID].area9;
			}
		}
	}

	/**
	 * Sends the current working settings to the device without waiting for a reply. For MJ, the
	 * upload interval comes from the text field only when upload is checked; otherwise "0" is
	 * sent, which MJInit reads as off.
	 */
	private void DoSave() {
		if (UserData.SetDevInfo.devType == 0) {
			if (mMJUploadPic.isChecked()) {
				String s = mMJInterval.getText().toString();
				mMMD.upload_interval = s;
			} else {
				mMMD.upload_interval = "0";
			}
			// Schedules are taken from UserData.mMJSetInfo rather than from mMMD's own fields.
			// When a cached entry exists, both are the same object.
			mMMD.schedule_mon_0 = UserData.mMJSetInfo.schedule_mon_0;
			mMMD.schedule_mon_1 = UserData.mMJSetInfo.schedule_mon_1;
			mMMD.schedule_mon_2 = UserData.mMJSetInfo.schedule_mon_2;
			
			mMMD.schedule_tue_0 = UserData.mMJSetInfo.schedule_tue_0;
			mMMD.schedule_tue_1 = UserData.mMJSetInfo.schedule_tue_1;
			mMMD.schedule_tue_2 = UserData.mMJSetInfo.schedule_tue_2;
			
			mMMD.schedule_wed_0 = UserData.mMJSetInfo.schedule_wed_0;
			mMMD.schedule_wed_1 = UserData.mMJSetInfo.schedule_wed_1;
			mMMD.schedule_wed_2 = UserData.mMJSetInfo.schedule_wed_2;
			
			mMMD.schedule_thu_0 = UserData.mMJSetInfo.schedule_thu_0;
			mMMD.schedule_thu_1 = UserData.mMJSetInfo.schedule_thu_1;
			mMMD.schedule_thu_2 = UserData.mMJSetInfo.schedule_thu_2;
			
			mMMD.schedule_fri_0 = UserData.mMJSetInfo.schedule_fri_0;
			mMMD.schedule_fri_1 = UserData.mMJSetInfo.schedule_fri_1;
			mMMD.schedule_fri_2 = UserData.mMJSetInfo.schedule_fri_2;
			
			mMMD.schedule_sat_0 = UserData.mMJSetInfo.schedule_sat_0;
			mMMD.schedule_sat_1 = UserData.mMJSetInfo.schedule_sat_1;
			mMMD.schedule_sat_2 = UserData.mMJSetInfo.schedule_sat_2;
			
			mMMD.schedule_sun_0 = UserData.mMJSetInfo.schedule_sun_0;
			mMMD.schedule_sun_1 = UserData.mMJSetInfo.schedule_sun_1;
			mMMD.schedule_sun_2 = UserData.mMJSetInfo.schedule_sun_2;
			// Cgi is built from the device being set, whereas FSApi calls address it by slot
			// index.
			Cgi cgi = new Cgi(UserData.SetDevInfo);
			cgi.SetMjMotionDetect(mMMD);
		}else{
				// Rebuilds mMD.linkage from the four checkboxes first. The other scalar fields
				// were already written by the spinner and switch listeners, and schedules and
				// areas come from UserData.mH264SetInfo.
				SetLinkage();
				FSApi.SetMotionDetectH264(mMD.isEnable, mMD.linkage, mMD.snapInterval, mMD.sensitivity, 
						mMD.triggerInterval, new String[]{UserData.mH264SetInfo.schedule0, UserData.mH264SetInfo.schedule1, 
						UserData.mH264SetInfo.schedule2, UserData.mH264SetInfo.schedule3, UserData.mH264SetInfo.schedule4, 
						UserData.mH264SetInfo.schedule5, UserData.mH264SetInfo.schedule6}, 
						new String[]{UserData.mH264SetInfo.area0, UserData.mH264SetInfo.area1, 
						UserData.mH264SetInfo.area2, UserData.mH264SetInfo.area3, UserData.mH264SetInfo.area4, 
						UserData.mH264SetInfo.area5, UserData.mH264SetInfo.area6, UserData.mH264SetInfo.area7, 
						UserData.mH264SetInfo.area8, UserData.mH264SetInfo.area9}, mID);
		}
	}

	/**
	 * One listener class serves every button and tappable row. It dispatches on view id, so a view
	 * whose id is not listed does nothing.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_motion_h264_back:
				BackKeyHandler();
				break;
			case R.id.bt_motion_save:
				// The toast reports success as soon as the request is issued; no reply is checked.
				DoSave();
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_motion_save_ok));
				break;
			case R.id.bt_motion_refresh:
				DoRefresh();
				break;
			case R.id.img_motion_h264_switcher:
				// Toggles between "0" and "1", and any value other than "0" counts as on and
				// becomes "0". Init then redraws, so the settings block shows or hides.
				if (mMD.isEnable.equals("0")) {
					mMD.isEnable = "1";
					mH264Switcher.setImageResource(R.drawable.icon_state_on);
				}else{
					mMD.isEnable = "0";
					mH264Switcher.setImageResource(R.drawable.icon_state_off);
				}
				Init();
				break;
			case R.id.view_motion_h264_detection_area:
				// The area and schedule screens are started without passing data. Saving later
				// reads those fields from UserData.mH264SetInfo or UserData.mMJSetInfo.
				startActivity(new Intent(MotionDetectActivity.this, MotionAreaActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_motion_h264_schedule:
				startActivity(new Intent(MotionDetectActivity.this, ScheduleMainActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.img_motion_mj_back:
				BackKeyHandler();
				break;
			case R.id.view_motion_mj_scheduler:
				startActivity(new Intent(MotionDetectActivity.this, ScheduleMainActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Shared by every checkbox. For MJ it first recomputes whether the block under the two enable
	 * switches is shown, then applies the change for the specific box. The H264 ring, mail and
	 * record boxes have no case here; SetLinkage reads their states later.
	 */
	class MyCheck implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (UserData.SetDevInfo.devType == 0) {
				// The shared settings block stays visible while either motion or sound detection
				// is on, and the sound row's background selector changes with it.
				if (mMJMotionEnable.isChecked() || mMJSoundEnable.isChecked()) {
					mMJSetView.setVisibility(View.VISIBLE);
					mMJSoundEnableView.setBackgroundResource(R.drawable.normal_table_selector);
				} else {
					mMJSetView.setVisibility(View.GONE);
					mMJSoundEnableView.setBackgroundResource(R.drawable.bottom_table_selector);
				}
			}
			switch (buttonView.getId()) {
			case R.id.checkBox_motion_mj_send_mail_on_alarm:// 报警发送邮件
				if (mMJSendMail.isChecked()) {
					mMMD.mail = "1";
				} else {
					mMMD.mail = "0";
				}
				break;
			// Only the interval row's visibility changes here. upload_interval is written from the
			// text field by DoSave and IsMJChanged.
			case R.id.checkBox_motion_mj_upload_image_on_alarm:// 报警上传图片
				if (mMJUploadPic.isChecked()) {
					mMJUploadInterval.setVisibility(View.VISIBLE);
				} else {
					mMJUploadInterval.setVisibility(View.GONE);
				}
				break;
			case R.id.checkBox_motion_mj_schedule:
				if (mMJScheduleCheckBox.isChecked()) {
					mMMD.schedule_enable = "1";
					mMJScheduleSwitcher.setBackgroundResource(R.drawable.normal_table_selector);
					mMJSchedule.setVisibility(View.VISIBLE);
				}else{
					mMMD.schedule_enable = "0";
					mMJScheduleSwitcher.setBackgroundResource(R.drawable.bottom_table_selector);
					mMJSchedule.setVisibility(View.GONE);
				}
				break;
			case R.id.checkBox_motion_mj_motion_compensation:// 动态补偿
				if (mMJMotionCompensation.isChecked()) {
					mMMD.motion_compensation = "1";
				}else{
					mMMD.motion_compensation = "0";
				}
				break;
			case R.id.checkBox_motion_mj_motion_enable:// 开启移动监测
				if (mMJMotionEnable.isChecked()) {
					mMMD.motion_armed = "1";
					mMJMotionSetView.setVisibility(View.VISIBLE);
				}else{
					mMMD.motion_armed = "0";
					mMJMotionSetView.setVisibility(View.GONE);
				}
				break;
			case R.id.checkBox_motion_mj_sound_enable:// 开启声音监测
				if (mMJSoundEnable.isChecked()) {
					// Enabling sound detection stores "25"; MJInit treats any value other than "0"
					// as on.
					mMMD.sounddetect_armed = "25";
					mMJSoundSetView.setVisibility(View.VISIBLE);
				}else{
					mMMD.sounddetect_armed = "0";
					mMJSoundSetView.setVisibility(View.GONE);
				}
				break;
			case R.id.checkBox_motion_h264_take_snapshot:// 拍照
				if (mH264Snap.isChecked()) {
					mViewH264SnapInterval.setVisibility(View.VISIBLE);	
				}else{
					mViewH264SnapInterval.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Handles the two broadcasts registered in onCreate: a device disconnect and a request
	 * timeout.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fos.disconnect.device")) {
				// When neither the home nor the screen-lock flag is set, the screen stays open
				// only if the device being set still has an online slot that is not reconnecting.
				// Otherwise, and always under home or lock, it finishes without clearing the
				// UserData edit objects.
				if (!UserData.IsHomeKey && !UserData.IsScreenLock) {
					int id = -1;
					for (int i = 0; i < 4; i++) {
						if (UserData.OnLineDevs[i] != null	&& !UserData.IsConnecting[i]) {
							IpcInfo info = UserData.OnLineDevs[i];
							if (info.ip.equals(UserData.SetDevInfo.ip) 
									&& info.webPort == UserData.SetDevInfo.webPort 
									&& info.uid.equals(UserData.SetDevInfo.uid)) {
								id = i;
							}
						}
					}
					if (id == -1) {
						mHandler = null;
						finish();
					}
				} else {
					mHandler = null;
					finish();
				}
			}else if (intent.getAction().equals("com.fos.cgi.time.out")) {
				// A timeout matters only while the first request is pending. The main video screen
				// is sent Cgi_time_out, and cancel runs the OnCancelListener from onCreate, which
				// closes this screen.
				if (IsFirstGet) {
					Message msg = new Message();
					msg.obj = UserData.Cgi_time_out;
					VideoMain.VideoHandler.sendMessage(msg);
					UserData.IsTimeOut = false;
					mLoadDia.dismiss();
					mLoadDia.cancel();
				}
			}
		}
	}

	/**
	 * Writes the working MJ object into the widgets. motion_armed, sounddetect_armed and
	 * upload_interval count as off only at "0", while schedule_enable, motion_compensation and
	 * mail count as on only at "1".
	 */
	private void MJInit() {
		MJSpinnerInit();
		if (mMMD.motion_armed.equals("0")) {
			mMJMotionEnable.setChecked(false);
			mMJMotionSetView.setVisibility(View.GONE);
		} else {
			mMJMotionEnable.setChecked(true);
			mMJMotionSetView.setVisibility(View.VISIBLE);
		}
		
		if (mMMD.sounddetect_armed.equals("0")) {
			mMJSoundEnable.setChecked(false);
			mMJSoundSetView.setVisibility(View.GONE);
		} else {
			mMJSoundEnable.setChecked(true);
			mMJSoundSetView.setVisibility(View.VISIBLE);
		}
		
		if (mMMD.schedule_enable.equals("1")) {
			mMJScheduleCheckBox.setChecked(true);
			mMJScheduleSwitcher.setBackgroundResource(R.drawable.normal_table_selector);
			mMJSchedule.setVisibility(View.VISIBLE);
		}else{
			mMJScheduleCheckBox.setChecked(false);
			mMJScheduleSwitcher.setBackgroundResource(R.drawable.bottom_table_selector);
			mMJSchedule.setVisibility(View.GONE);
		}
		
		// Device sensitivity "0" to "9" selects the same spinner position. Any other value leaves
		// the default position 4 set by MJSpinnerInit.
		for (int i = 0; i < 10; i++) {
			if (mMMD.motion_sensitivity.equals(i + "")) {
				mMJMotionSensitivity.setSelection(i);
			}
		}
		if (mMMD.motion_compensation.equals("1")) {
			mMJMotionCompensation.setChecked(true);
		}else{
			mMJMotionCompensation.setChecked(false);
		}

		for (int i = 0; i < 10; i++) {
			if (mMMD.sounddetect_sensitivity.equals(i + "")) {
				mMJSoundSensitivity.setSelection(i);
			}
		}
		
		// Repeated here because setChecked does not fire MyCheck when the checked state is
		// unchanged, so MyCheck alone would not always run.
		if (mMJMotionEnable.isChecked() || mMJSoundEnable.isChecked()) {
			mMJSetView.setVisibility(View.VISIBLE);
			mMJSoundEnableView.setBackgroundResource(R.drawable.normal_table_selector);
		} else {
			mMJSetView.setVisibility(View.GONE);
			mMJSoundEnableView.setBackgroundResource(R.drawable.bottom_table_selector);
		}

		if (mMMD.mail.equals("1")) {
			mMJSendMail.setChecked(true);
		} else {
			mMJSendMail.setChecked(false);
		}
		// An interval of "0" means no upload, so the field shows "0" and its row is hidden.
		if (mMMD.upload_interval.equals("0")) {
			mMJUploadPic.setChecked(false);
			mMJInterval.setText("0");
			mMJUploadInterval.setVisibility(View.GONE);
		} else {
			mMJUploadPic.setChecked(true);
			mMJInterval.setText(mMMD.upload_interval);
			mMJUploadInterval.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Both MJ spinners share one adapter over mMJSensitivityStr and default to position 4 until
	 * MJInit matches the device value. Each selection stores the position as a string, so the
	 * listener and MJInit's loops use the same numbering.
	 */
	private void MJSpinnerInit() {

		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mMJSensitivityStr);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMJMotionSensitivity.setAdapter(mAdapter);
		mMJMotionSensitivity.setSelection(4);
		mMJSoundSensitivity.setAdapter(mAdapter);
		mMJSoundSensitivity.setSelection(4);
		
		mMJMotionSensitivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMMD.motion_sensitivity = position+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mMJSoundSensitivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMMD.sounddetect_sensitivity = position+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * Writes the working H264 object into the widgets, then has LinkageInit decode the linkage
	 * bits into the four checkboxes.
	 */
	private void H264Init() {
		H264SpinnerInit();
		// isEnable "0" hides the settings block, and any other value shows it. The switch row's
		// background changes between the radius and top selectors to match.
		if (mMD.isEnable.equals("0")) {
			mH264Switcher.setImageResource(R.drawable.icon_state_off);
			mViewH264SetView.setVisibility(View.GONE);
			mViewH264Switcher.setBackgroundResource(R.drawable.radius_table_selector);
		} else {
			mH264Switcher.setImageResource(R.drawable.icon_state_on);
			mViewH264SetView.setVisibility(View.VISIBLE);
			mViewH264Switcher.setBackgroundResource(R.drawable.top_table_selector);
		}
		
		// Reverse lookup through mH264SensitivityNum, so device "0" selects position 2. A value
		// not in the table leaves the default position 2.
		for (int i = 0; i < 5; i++) {
			if (mMD.sensitivity.equals(mH264SensitivityNum[i])) {
				mH264Sensitivity.setSelection(i);
			}
		}
		
		for (int i = 0; i < 11; i++) {
			// The trigger interval is used directly as the spinner position, so "3" selects "8s".
			// The value must parse as an integer.
			int ti = Integer.parseInt(mMD.triggerInterval);
			mH264Interval.setSelection(ti);
		}
		for (int i = 0; i < 5; i++) {
			// snapInterval "3" becomes "3s" and matches position 2. Values outside "1" to "5"
			// leave position 0.
			if (((mMD.snapInterval)+"s").equals(mH264SnapStr[i])) {
				mH264SnapInterval.setSelection(i);
			}
		}
		LinkageInit();
	}

	/**
	 * Builds the three H264 spinners with their defaults and listeners. Each listener turns the
	 * position back into the device value: sensitivity through mH264SensitivityNum, trigger
	 * interval as the position itself, and snapshot interval as position plus one.
	 */
	private void H264SpinnerInit() {

		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mH264SensitivityStr);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mH264Sensitivity.setAdapter(mAdapter);
		mH264Sensitivity.setSelection(2);
		
		mH264Sensitivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMD.sensitivity = mH264SensitivityNum[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		ArrayAdapter<String> mAdapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mH264IntervalStr);
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mH264Interval.setAdapter(mAdapter1);
		mH264Interval.setSelection(0);
		
		mH264Interval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMD.triggerInterval = position+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		ArrayAdapter<String> mAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mH264SnapStr);
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mH264SnapInterval.setAdapter(mAdapter2);
		mH264SnapInterval.setSelection(0);
		
		mH264SnapInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMD.snapInterval = (position+1)+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * Decodes mMD.linkage as a bit mask: bit 0 ring, bit 1 send mail, bit 2 snapshot, bit 3
	 * record. toBinaryString drops leading zeros, so the branch is chosen by string length, and
	 * any box without a digit is cleared. For example, 6 gives "110": snapshot and mail are
	 * checked, ring and record are cleared. The snapshot-interval row follows the snapshot bit.
	 * The linkage must parse as an int.
	 */
	private void LinkageInit(){
		int link = Integer.parseInt(mMD.linkage);
		String Linkage = Integer.toBinaryString(link);
		// With one digit only ring can be set; the other three boxes are cleared and the interval
		// row is hidden.
		if (Linkage.length() == 1) {
			mH264SendMail.setChecked(false);
			mH264Snap.setChecked(false);
			mH264Record.setChecked(false);
			mViewH264SnapInterval.setVisibility(View.GONE);
			if (Linkage.equals("0")) {
				mH264Ring.setChecked(false);
			}else if (Linkage.equals("1")) {
				mH264Ring.setChecked(true);
			}
		}else if (Linkage.length() == 2) {
			mH264Snap.setChecked(false);
			mH264Record.setChecked(false);
			mViewH264SnapInterval.setVisibility(View.GONE);
			if (Linkage.subSequence(0, 1).equals("1")) {
				mH264SendMail.setChecked(true);
			}else if (Linkage.subSequence(0, 1).equals("0")) {
				mH264SendMail.setChecked(false);
			}
			if (Linkage.subSequence(1, 2).equals("1")) {
				mH264Ring.setChecked(true);
			}else if (Linkage.subSequence(1, 2).equals("0")) {
				mH264Ring.setChecked(false);
			}
		}else if (Linkage.length() == 3) {
			mH264Record.setChecked(false);
			if (Linkage.subSequence(0, 1).equals("1")) {
				mH264Snap.setChecked(true);
				mViewH264SnapInterval.setVisibility(View.VISIBLE);
			}else if (Linkage.subSequence(0, 1).equals("0")) {
				mH264Snap.setChecked(false);
				mViewH264SnapInterval.setVisibility(View.GONE);
			}
			if (Linkage.subSequence(1, 2).equals("1")) {
				mH264SendMail.setChecked(true);
			}else if (Linkage.subSequence(1, 2).equals("0")) {
				mH264SendMail.setChecked(false);
			}
			if (Linkage.subSequence(2, 3).equals("1")) {
				mH264Ring.setChecked(true);
			}else if (Linkage.subSequence(2, 3).equals("0")) {
				mH264Ring.setChecked(false);
			}
		}else if (Linkage.length() >= 4) {
			// bits above the lowest four are kept aside and put back in SetLinkage
			if (Linkage.length() > 4) {
				// For example, 37 gives "100101": "10" is kept, and "0101" checks snapshot and
				// ring.
				mFosbabyPushInfo = Linkage.substring(0, Linkage.length() - 4);
				Linkage = Linkage.substring(Linkage.length() - 4, Linkage.length());
			}
			if (Linkage.subSequence(0, 1).equals("1")) {
				mH264Record.setChecked(true);
			}else if (Linkage.subSequence(0, 1).equals("0")) {
				mH264Record.setChecked(false);
			}
			if (Linkage.subSequence(1, 2).equals("1")) {
				mH264Snap.setChecked(true);
				mViewH264SnapInterval.setVisibility(View.VISIBLE);
			}else if (Linkage.subSequence(1, 2).equals("0")) {
				mH264Snap.setChecked(false);
				mViewH264SnapInterval.setVisibility(View.GONE);
			}
			if (Linkage.subSequence(2, 3).equals("1")) {
				mH264SendMail.setChecked(true);
			}else if (Linkage.subSequence(2, 3).equals("0")) {
				mH264SendMail.setChecked(false);
			}
			if (Linkage.subSequence(3, 4).equals("1")) {
				mH264Ring.setChecked(true);
			}else if (Linkage.subSequence(3, 4).equals("0")) {
				mH264Ring.setChecked(false);
			}
		}
	}
	
	/**
	 * Builds the four low bits from the checkboxes, most significant first: record, snapshot,
	 * mail, ring, the same positions LinkageInit reads. It stores the result as a decimal string
	 * in mMD.linkage. Both DoSave and IsH264Changed call it.
	 */
	private void SetLinkage(){
		String s = "";
		if (mH264Record.isChecked()) {
			s += "1";
		}else{
			s += "0";
		}
		if (mH264Snap.isChecked()) {
			s += "1";
		}else{
			s += "0";
		}
		if (mH264SendMail.isChecked()) {
			s += "1";
		}else{
			s += "0";
		}
		if (mH264Ring.isChecked()) {
			s += "1";
		}else{
			s += "0";
		}
		// mFosbabyPushInfo is empty unless a value of more than four bits was read, so normally
		// only the four checkbox bits are parsed. For example, snapshot and ring alone give "0101",
		// which is 5. With a kept prefix of "1000" they give "10000101", which is 133.
		int link = Integer.parseInt(mFosbabyPushInfo+s,2);
		mMD.linkage = link+"";
	}
	
	/**
	 * The dialog cannot be cancelled, so it stays up until Refresh_motion_set_view for mID arrives. IsRefresh
	 * is set right after the request; the reply arrives as a handler message on this same thread.
	 */
	private void DoRefresh() {
		FSApi.RequestMotionDetectConfig(mID);
		IsRefresh = true;
		dia = new AlertDialog.Builder(this).create();
		dia.setCancelable(false);
		dia.setCanceledOnTouchOutside(false);
		dia.show();
		dia.getWindow().setContentView(R.layout.progress_dialog);
	}
	
	/**
	 * Redraws the widgets for the current device type. It is called after the first load, after a
	 * refresh and after the H264 switch is toggled.
	 */
	private void Init() {
		if (UserData.SetDevInfo.devType == 0) {
			MJInit();
		}else{
			H264Init();
		}
	}

	/**
	 * Runs for the back key and for both back images. With unsaved changes it asks whether to
	 * save; either answer closes the screen, after a 3000 ms wait behind the loading dialog when
	 * saving, at once otherwise. Without changes it closes at once.
	 */
	private void BackKeyHandler() {
		boolean IsChange = true;
		if (UserData.SetDevInfo.devType == 0) {
			IsChange = IsMJChanged();
		}else{
			IsChange = IsH264Changed();
		}
		if (IsChange) {
			mDia = new AlertDialog.Builder(this).create();
			mDia.show();
			Window win = mDia.getWindow();
			win.setContentView(R.layout.exit_dialog_layout);
			TextView tv = (TextView) win.findViewById(R.id.text_exit_dialog);
			Button ok = (Button) win.findViewById(R.id.bt_exit_ok);
			Button cancel = (Button) win.findViewById(R.id.bt_exit_cancle);
			tv.setText(R.string.s_motion_detect_dialog_notice);

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DoSave();
					mDia.dismiss();
					// mLoadDia is reused here and is still cancelable, so back during the wait
					// runs its OnCancelListener and closes the screen early.
					mLoadDia.show();
					Handler mh = new Handler();
					mh.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							UserData.mH264SetInfo = null;
							UserData.mMJSetInfo = null;
							mHandler = null;
							finish();
							overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						}
					}, 3000);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mDia.dismiss();
					UserData.mH264SetInfo = null;
					UserData.mMJSetInfo = null;
					mHandler = null;
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			});
		}else{
			UserData.mH264SetInfo = null;
			UserData.mMJSetInfo = null;
			mHandler = null;
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	
	/**
	 * Reports whether any compared MJ field differs from the snapshot and returns true on any
	 * difference. It first writes the upload interval into mMMD exactly as DoSave does, so the
	 * comparison sees the text field. Schedules are compared from UserData.mMJSetInfo.
	 */
	private boolean IsMJChanged() {
		boolean ret = true;
		if (mMJUploadPic.isChecked()) {
			String s = mMJInterval.getText().toString();
			mMMD.upload_interval = s;
		} else {
			mMMD.upload_interval = "0";
		}
		if (mMMD.motion_armed.equals(mOldMJ.motion_armed) && mMMD.motion_sensitivity.equals(mOldMJ.motion_sensitivity)
		&& mMMD.motion_compensation.equals(mOldMJ.motion_compensation) && mMMD.input_armed.equals(mOldMJ.input_armed)
		&& mMMD.ioin_level.equals(mOldMJ.ioin_level) && mMMD.sounddetect_armed.equals(mOldMJ.sounddetect_armed)
		&& mMMD.sounddetect_sensitivity.equals(mOldMJ.sounddetect_sensitivity) && mMMD.iolinkage.equals(mOldMJ.iolinkage)
		&& mMMD.preset.equals(mOldMJ.preset) && mMMD.ioout_level.equals(mOldMJ.ioout_level)
		&& mMMD.mail.equals(mOldMJ.mail) && mMMD.upload_interval.equals(mOldMJ.upload_interval)
		&& mMMD.http.equals(mOldMJ.http) && mMMD.schedule_enable.equals(mOldMJ.schedule_enable) 
		&& UserData.mMJSetInfo.schedule_mon_0.equals(mOldMJ.schedule_mon_0)
		&& UserData.mMJSetInfo.schedule_mon_1.equals(mOldMJ.schedule_mon_1)
		&& UserData.mMJSetInfo.schedule_mon_2.equals(mOldMJ.schedule_mon_2)
		&& UserData.mMJSetInfo.schedule_tue_0.equals(mOldMJ.schedule_tue_0)
		&& UserData.mMJSetInfo.schedule_tue_1.equals(mOldMJ.schedule_tue_1)
		&& UserData.mMJSetInfo.schedule_tue_2.equals(mOldMJ.schedule_tue_2)
		&& UserData.mMJSetInfo.schedule_wed_0.equals(mOldMJ.schedule_wed_0)
		&& UserData.mMJSetInfo.schedule_wed_1.equals(mOldMJ.schedule_wed_1)
		&& UserData.mMJSetInfo.schedule_wed_2.equals(mOldMJ.schedule_wed_2)
		&& UserData.mMJSetInfo.schedule_thu_0.equals(mOldMJ.schedule_thu_0)
		&& UserData.mMJSetInfo.schedule_thu_1.equals(mOldMJ.schedule_thu_1)
		&& UserData.mMJSetInfo.schedule_thu_2.equals(mOldMJ.schedule_thu_2)
		&& UserData.mMJSetInfo.schedule_fri_0.equals(mOldMJ.schedule_fri_0)
		&& UserData.mMJSetInfo.schedule_fri_1.equals(mOldMJ.schedule_fri_1)
		&& UserData.mMJSetInfo.schedule_fri_2.equals(mOldMJ.schedule_fri_2)
		&& UserData.mMJSetInfo.schedule_sat_0.equals(mOldMJ.schedule_sat_0)
		&& UserData.mMJSetInfo.schedule_sat_1.equals(mOldMJ.schedule_sat_1)
		&& UserData.mMJSetInfo.schedule_sat_2.equals(mOldMJ.schedule_sat_2)
		&& UserData.mMJSetInfo.schedule_sun_0.equals(mOldMJ.schedule_sun_0)
		&& UserData.mMJSetInfo.schedule_sun_1.equals(mOldMJ.schedule_sun_1)
		&& UserData.mMJSetInfo.schedule_sun_2.equals(mOldMJ.schedule_sun_2)
		) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Rebuilds the linkage from the checkboxes first, which updates mMD.linkage as a side effect.
	 * It then compares the scalars in mMD, and the schedules and areas in UserData.mH264SetInfo,
	 * against the snapshot.
	 */
	private boolean IsH264Changed(){
		boolean ret = true;
		SetLinkage();
		if (mMD.isEnable.equals(mOldH264.isEnable) && mMD.linkage.equals(mOldH264.linkage)
		&& mMD.snapInterval.equals(mOldH264.snapInterval) && mMD.sensitivity.equals(mOldH264.sensitivity)
		&& mMD.triggerInterval.equals(mOldH264.triggerInterval) 
		&& UserData.mH264SetInfo.schedule0.equals(mOldH264.schedule0) 
		&& UserData.mH264SetInfo.schedule1.equals(mOldH264.schedule1) 
		&& UserData.mH264SetInfo.schedule2.equals(mOldH264.schedule2) 
		&& UserData.mH264SetInfo.schedule3.equals(mOldH264.schedule3) 
		&& UserData.mH264SetInfo.schedule4.equals(mOldH264.schedule4) 
		&& UserData.mH264SetInfo.schedule5.equals(mOldH264.schedule5) 
		&& UserData.mH264SetInfo.schedule6.equals(mOldH264.schedule6) 
		&& UserData.mH264SetInfo.area0.equals(mOldH264.area0)
		&& UserData.mH264SetInfo.area1.equals(mOldH264.area1)
		&& UserData.mH264SetInfo.area2.equals(mOldH264.area2)
		&& UserData.mH264SetInfo.area3.equals(mOldH264.area3)
		&& UserData.mH264SetInfo.area4.equals(mOldH264.area4)
		&& UserData.mH264SetInfo.area5.equals(mOldH264.area5)
		&& UserData.mH264SetInfo.area6.equals(mOldH264.area6)
		&& UserData.mH264SetInfo.area7.equals(mOldH264.area7)
		&& UserData.mH264SetInfo.area8.equals(mOldH264.area8)
		&& UserData.mH264SetInfo.area9.equals(mOldH264.area9)
			) {
				ret = false;
		}
		return ret;
	}
	
	/**
	 * Finds the first of the four online slots whose ip, web port and uid match the device being
	 * set; setting i to 4 ends the loop. With no match, or with no device being set, it returns 0.
	 */
	private int GetInfoId() {
		int id = 0;
		for (int i = 0; i < 4; i++) {
			if (UserData.OnLineDevs[i] != null && UserData.SetDevInfo != null 
					&& UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip)
					&& UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort
					&& UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid)) {
				id = i;
				i = 4;
			}
		}
		return id;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed and routed through the unsaved-change check instead of closing the
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackKeyHandler();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the home-key flag is set on return, the com.fos.backdesk broadcast is sent.
		if (UserData.IsHomeKey) {
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, which runs on every creation, so the receiver
		// is registered whenever this is reached.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
}
