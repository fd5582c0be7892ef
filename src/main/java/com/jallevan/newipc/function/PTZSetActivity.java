/*
 * Shows and edits the pan-tilt settings of the camera in UserData.SetDevInfo, with one of two
 * layouts chosen by devType. For devType 0 the screen is built at once from the cached
 * UserData.mOtherInfo entry. For other types it first shows a loading dialog and asks for the
 * preset list, then builds the views from replies that arrive through the static mHandler. The
 * flags IsSpeed, IsOption and IsMJRefresh make sure only an awaited reply closes the shared
 * loading dialog. A broadcast receiver closes the screen when the device drops offline, or when a
 * request times out during the first load.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.IpcOtherInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.Cgi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class PTZSetActivity extends Activity {
	Context mContext;
	TextView mTime;
	View mCruise,mOptionView,mPresetView;
	Spinner mOption,mSpeed,mPreset; 
	View mMJCenterView,mMJSpeedView;
	/**
	 * mH264PresetStr is sized in Init from the number of non-empty names in UserData.mPointList.
	 */
	String[] mH264SpeedStr = new String[5],mH264OptionStr = new String[3],mH264PresetStr; 
	/**
	 * Device speeds are stored doubled, so a device value v selects position v/2 in this 16-entry
	 * list. Rounds select position rounds-1.
	 */
	String[] mMJSpeedStr={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"}
	,mMJRoundStr={"1","2","3","4","5","6","7","8","9","10"};
	Spinner MJSpeed,MJUpSpeed,MJDownSpeed,MJLeftSpeed,MJRightSpeed,MJRoundHor,MJRoundVer;
	/**
	 * mID is the slot (0 to 3) in the UserData per-device arrays, found by GetInfoId.
	 */
	int mID,mSpeedNum;
	Dialog dia,mLoadDia;
	Window win;
	/**
	 * mHandler is public and static, so it can be reached without an instance; onDestroy sets it
	 * to null.
	 */
	public static Handler mHandler;
	boolean IsFirstRequest=false,IsSpeed=false,IsOption=false,IsMJRefresh=false,IsSpeedClick=false;
	Utils mUtils;
	CheckBox mMJCenter;
	Button mMJSave,mMJRefresh,mOk;
	ImageView mBack;
	IpcOtherInfo mInfo;
	int TimeCount;
	Timer mTimer;
	/**
	 * These codes are carried in msg.obj and checked in the same switch as the UserData reply
	 * codes, so their values must differ from those.
	 */
	private static final int TIME_CHANGE = 0;
	private static final int TIME_OVER = 1;
	private MyReceiver mReceiver;
	private IntentFilter filter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		mUtils=new Utils(this);
		// The order matters: the index of each option is the stored H264PTZStartOption value and
		// is also the argument to SetPTZSelfTest.
		mH264OptionStr[0]=getString(R.string.s_ptz_option_disable_start_up);
		mH264OptionStr[1]=getString(R.string.s_ptz_option_home_position);
		mH264OptionStr[2]=getString(R.string.s_ptz_option_preset_position);
		// The index of each speed is both the stored PTZSpeed value and the argument to
		// SetPTZSpeed.
		mH264SpeedStr[0]=getString(R.string.s_ptz_very_fast);
		mH264SpeedStr[1]=getString(R.string.s_ptz_fast);
		mH264SpeedStr[2]=getString(R.string.s_ptz_normal);
		mH264SpeedStr[3]=getString(R.string.s_ptz_slow);
		mH264SpeedStr[4]=getString(R.string.s_ptz_very_slow);
		// mID must be set before any request below, since every request and reply lookup is keyed
		// by it.
		mID=GetInfoId();
		
		mLoadDia=new AlertDialog.Builder(this).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		mLoadDia.show();
		// The content is set after show() because AlertDialog builds its own content when it is
		// first shown, which would replace a layout set earlier.
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
		mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling clears every wait flag, so a reply that arrives late is ignored and
				// does not dismiss or reopen anything.
				IsSpeed=false;
				IsOption=false;
				IsMJRefresh=false;
				UserData.IsTimeOut=false;
			}
		});
		
		if(UserData.SetDevInfo.devType==0){
			mLoadDia.dismiss();
			setContentView(R.layout.ptz_set_mj_layout);
			Init();
		}else{
			setContentView(R.layout.ptz_set_h264_layout);
			// While IsFirstRequest is true, a timeout broadcast closes the whole screen instead of
			// only the dialog.
			IsFirstRequest=true;
			UserData.IsTimeOut=true;
		}
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				// The cast needs msg.obj to be an Integer; any other sender's message would throw
				// here.
				int i=(Integer) msg.obj;
				switch(i){
				case TIME_CHANGE:
					mTime.setText(""+TimeCount);
					break;
				case TIME_OVER:
					mUtils.ReConnect(mID);
					break;
				// The stored speed string is the spinner position, so "2" selects the third label.
				// Receiving this reply ends the first load.
				case UserData.Get_ptz_speed_ok:
					if(IsSpeed){
						IsSpeed=false;
						mLoadDia.dismiss();
						mSpeed.setSelection(Integer.parseInt(UserData.mOtherInfo[mID].PTZSpeed));
						IsFirstRequest=false;
						UserData.IsTimeOut=false;
					}
					break;
				// This reply starts a chain: Init builds the views from the new list, then a speed
				// request is sent, and its reply closes the loading dialog.
				case UserData.Get_preset_point_ok:
					Init();
					FSApi.RequestPTZSpeed(mID);
					IsSpeed=true;
					break;
				case UserData.Get_ptz_self_test_ok:
					if(IsOption){
						IsOption=false;
						mLoadDia.dismiss();
						StartOptionDialog();
					}
				case UserData.Get_ptz_self_test_preset_ok:
					if(IsOption){
						IsOption=false;
						mLoadDia.dismiss();
						StartOptionDialog();
					}
					break;
				case UserData.Get_mj_dev_state_ok:
					if(IsMJRefresh){
						IsMJRefresh=false;
						mLoadDia.dismiss();
						// mInfo is pointed at the refreshed cached entry, and MJInit then
						// reapplies every widget from it.
						mInfo=null;
						mInfo=UserData.mOtherInfo[mID];
						MJInit();
					}
					break;
				}
			}
		};
		// Asked once mHandler exists, so the preset list reply (147) is not lost.
		if(UserData.SetDevInfo.devType!=0){
			FSApi.RequestPresetPointList(mID);
		}
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		filter.addAction("com.fos.cgi.time.out");
		registerReceiver(mReceiver, filter);
	}
	
	private void Init(){
		if(UserData.SetDevInfo.devType!=0){
			mBack=(ImageView) findViewById(R.id.img_dev_set_ptz_h264_back);
			mCruise=findViewById(R.id.view_ptz_set_cruise);
			mOptionView=findViewById(R.id.view_ptz_start_option);
			mCruise.setOnClickListener(new MyClick());
			mOptionView.setOnClickListener(new MyClick());
			
			mSpeed=(Spinner) findViewById(R.id.spinner_ptz_set_speed);
			// On 485 devices the cruise and start-option rows are hidden, so only the speed
			// spinner stays.
			if(UserData.mOtherInfo[mID].Is485){
				mCruise.setVisibility(View.GONE);
				mOptionView.setVisibility(View.GONE);
			}
			ArrayAdapter<String> mAdapter2=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mH264SpeedStr);
			mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpeed.setAdapter(mAdapter2);
			mSpeed.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					IsSpeedClick=true;
					return false;
				}
			});
			mSpeed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(IsSpeedClick){
						FSApi.SetPTZSpeed(position, mID);
						mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_dev_set_wireless_set_success));
						IsSpeedClick=false;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			// Counts the non-empty names among the 16 slots, then copies that many slots from the
			// start of the list.
			int n=0;
			for(int i=0;i<16;i++){
				if(!UserData.mPointList[mID][i].equals("")){
					n++;
				}
			}
			mH264PresetStr=new String[n];
			for(int i=0;i<n;i++){
				mH264PresetStr[i]=UserData.mPointList[mID][i];
			}
		}else{
			mBack=(ImageView) findViewById(R.id.img_dev_set_ptz_mj_back);
			mMJSave=(Button) findViewById(R.id.bt_ptz_set_mj_save);
			mMJRefresh=(Button) findViewById(R.id.bt_ptz_set_mj_refresh);
			MJSpeed=(Spinner) findViewById(R.id.spinner_ptz_mj_pt_speed);
			MJUpSpeed=(Spinner) findViewById(R.id.spinner_ptz_mj_up_speed);
			MJDownSpeed=(Spinner) findViewById(R.id.spinner_ptz_mj_down_speed);
			MJLeftSpeed=(Spinner) findViewById(R.id.spinner_ptz_mj_left_speed);
			MJRightSpeed=(Spinner) findViewById(R.id.spinner_ptz_mj_right_speed);
			MJRoundHor=(Spinner) findViewById(R.id.spinner_ptz_mj_rounds_hor);
			MJRoundVer=(Spinner) findViewById(R.id.spinner_ptz_mj_rounds_ver);
			mMJCenter=(CheckBox) findViewById(R.id.checkBox_ptz_mj_start_center);
			mMJCenterView=findViewById(R.id.view_ptz_mj_start_center);
			mMJSpeedView=findViewById(R.id.view_ptz_mj_pt_speed);
			
			mInfo=new IpcOtherInfo();
			// mInfo now refers to the same object held in UserData.mOtherInfo[mID], so the edits
			// made on save also change the cached copy.
			mInfo=UserData.mOtherInfo[mID];
			MJInit();
			
			mMJSave.setOnClickListener(new MyClick());
			mMJRefresh.setOnClickListener(new MyClick());
			
		}
		mBack.setOnClickListener(new MyClick());
	}
	
	private void StartOptionDialog(){
		dia=new Dialog(this);
		dia.show();
		win=dia.getWindow();
		dia.setCanceledOnTouchOutside(true);
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.ptz_start_option_h264_layout);
		mOption=(Spinner) win.findViewById(R.id.spinner_ptz_set_start_up_option);
		mPreset=(Spinner) win.findViewById(R.id.spinner_ptz_option_preset_point);
		mPresetView=win.findViewById(R.id.view_ptz_set_option_preset);
		mOk=(Button) win.findViewById(R.id.bt_ptz_start_option_ok);
		
		mOk.setOnClickListener(new MyClick());
		
		// Option "2" is the preset position, and only that option shows the preset row.
		if(UserData.mOtherInfo[mID].H264PTZStartOption.equals("2")){
			mPresetView.setVisibility(View.VISIBLE);
		}
		ArrayAdapter<String> mAdapter2=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mH264OptionStr);
		mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mOption.setAdapter(mAdapter2);
		mOption.setSelection(Integer.parseInt(UserData.mOtherInfo[mID].H264PTZStartOption));
		mOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==2){
					mPresetView.setVisibility(View.VISIBLE);
				}else{
					mPresetView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		ArrayAdapter<String> mAdapter3=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mH264PresetStr);
		mAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPreset.setAdapter(mAdapter3);
		// Preselects the saved preset by name; if no name matches, the first item stays selected.
		for(int i=0;i<mH264PresetStr.length;i++){
			if(mH264PresetStr[i].equals(UserData.mOtherInfo[mID].H264PTZOptionPreset)){
				mPreset.setSelection(i);
				break;
			}
		}
	}
	
	private void MJInit(){
		// With presets on, the start-center row is hidden and the speed row takes the top-row
		// background instead.
		if(mInfo.IsPresetOn){
			mMJCenterView.setVisibility(View.GONE);
			mMJSpeedView.setBackgroundResource(R.drawable.top_table_selector);
		}else{
			mMJCenterView.setVisibility(View.VISIBLE);
			mMJSpeedView.setBackgroundResource(R.drawable.normal_table_selector);
			if(mInfo.MJStartCenter.equals("1")){
				mMJCenter.setChecked(true);
			}else{
				mMJCenter.setChecked(false);
			}
		}
		ArrayAdapter<String> mAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mMJSpeedStr);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		MJSpeed.setAdapter(mAdapter);
		MJUpSpeed.setAdapter(mAdapter);
		MJDownSpeed.setAdapter(mAdapter);
		MJLeftSpeed.setAdapter(mAdapter);
		MJRightSpeed.setAdapter(mAdapter);
		
		ArrayAdapter<String> mAdapter1=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mMJRoundStr);
		mAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		MJRoundHor.setAdapter(mAdapter1);
		MJRoundVer.setAdapter(mAdapter1);
		
		// Integer.parseInt throws on a non-numeric field, so the cached values must be plain
		// numbers.
		int ptSpeed=Integer.parseInt(mInfo.PTZSpeed);
		int upSpeed=Integer.parseInt(mInfo.MJUpPtzSpeed);
		int downSpeed=Integer.parseInt(mInfo.MJDownPtzSpeed);
		int leftSpeed=Integer.parseInt(mInfo.MJLeftPtzSpeed);
		int rightSpeed=Integer.parseInt(mInfo.MJRightPtzSpeed);
		
		int horRounds=Integer.parseInt(mInfo.MJHRounds);
		int verRounds=Integer.parseInt(mInfo.MJVRounds);
		
		// Halving maps a device speed to a spinner position: "10" becomes position 5, shown as
		// "5"; an odd value such as 9 also lands on 4.
		ptSpeed=ptSpeed/2;upSpeed=upSpeed/2;downSpeed=downSpeed/2;
		leftSpeed=leftSpeed/2;rightSpeed=rightSpeed/2;
		
		MJSpeed.setSelection(ptSpeed);
		MJUpSpeed.setSelection(upSpeed);
		MJDownSpeed.setSelection(downSpeed);
		MJLeftSpeed.setSelection(leftSpeed);
		MJRightSpeed.setSelection(rightSpeed);
		// Rounds start at 1, so a stored "3" selects position 2.
		MJRoundHor.setSelection(horRounds-1);
		MJRoundVer.setSelection(verRounds-1);
	}
	
	private void MJRbootDialog(){
		final Dialog dia=new AlertDialog.Builder(mContext).create();
		dia.show();
		dia.setCanceledOnTouchOutside(false);
		// The wait cannot be dismissed, so the countdown ends in a reconnect unless the screen
		// is destroyed first.
		dia.setCancelable(false);
		Window win=dia.getWindow();
		win.setContentView(R.layout.time_wait_dialog);
		mTime=(TextView) win.findViewById(R.id.text_time_wait_dialog);
		// Counts down 30 seconds on a Timer thread; each tick goes through mHandler to update the
		// text, and reaching 0 sends TIME_OVER to reconnect. onDestroy cancels it.
		TimeCount = 30;
		mTime.setText(""+TimeCount);
		
		mTimer=new Timer();
		mTimer.schedule(new TimerTask() {
			
			public void run() {
				// Runs on the Timer thread, so the text change is posted to mHandler rather than
				// done here.
				TimeCount--;
				Message msg1=new Message();
				msg1.obj = TIME_CHANGE;
				mHandler.sendMessage(msg1);
				// The last TIME_CHANGE shows 0 first, and then TIME_OVER starts the reconnect.
				if(TimeCount==0){
					Message msg2=new Message();
					msg2.obj = TIME_OVER;
					mHandler.sendMessage(msg2);
					mTimer.cancel();
					dia.dismiss();
				}
			}
		}, 1000,1000);
	}

	/**
	 * Returns the first of the four online slots whose ip, webPort and uid all match the device
	 * being set; i=4 ends the loop at that match. If no slot matches, it returns 0.
	 */
	private int GetInfoId(){
		int id=0;
		for(int i=0;i<4;i++){
			if(UserData.OnLineDevs[i]!=null&&UserData.SetDevInfo!=null
					&&UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip)
					&&UserData.OnLineDevs[i].webPort==UserData.SetDevInfo.webPort
					&&UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid)){
				id=i;i=4;
			}
		}
		return id;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back closes the screen with the slide-right animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * One listener serves both layouts and the option dialog, and it chooses what to do by view
	 * id.
	 */
	class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.img_dev_set_ptz_h264_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.view_ptz_set_cruise:
				intent=new Intent(mContext, CruiseActivity.class);
				AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
				startActivity(intent);
				break;
			case R.id.view_ptz_start_option:
				// The reply to this request, Get_ptz_self_test_ok, opens the option dialog only
				// while IsOption is set.
				FSApi.RequestPTZSelfTest(mID);
				mLoadDia.show();
				IsOption=true;
				// This replaces the cancel listener from onCreate, and this one leaves
				// UserData.IsTimeOut unchanged.
				mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						IsSpeed=false;
						IsOption=false;
						IsMJRefresh=false;
					}
				});
				break;
				
			// MJ devices
			case R.id.img_dev_set_ptz_mj_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.bt_ptz_set_mj_save:
				// Copies the widgets back into mInfo, doubling each speed position (position 5
				// becomes "10") and adding 1 to each rounds position.
				if(mMJCenter.isChecked()){
					mInfo.MJStartCenter="1";
				}else{
					mInfo.MJStartCenter="0";
				}
				mInfo.PTZSpeed=""+MJSpeed.getSelectedItemPosition()*2;
				mInfo.MJUpPtzSpeed=""+MJUpSpeed.getSelectedItemPosition()*2;
				mInfo.MJDownPtzSpeed=""+MJDownSpeed.getSelectedItemPosition()*2;
				mInfo.MJLeftPtzSpeed=""+MJLeftSpeed.getSelectedItemPosition()*2;
				mInfo.MJRightPtzSpeed=""+MJRightSpeed.getSelectedItemPosition()*2;
				mInfo.MJHRounds=""+(MJRoundHor.getSelectedItemPosition()+1);
				mInfo.MJVRounds=""+(MJRoundVer.getSelectedItemPosition()+1);
				
				new Cgi(UserData.SetDevInfo).SetMJPTZSet(mInfo, mID);
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_dev_set_wireless_set_success));
				// After the save, the 30-second wait starts and ends in a reconnect.
				MJRbootDialog();
				break;
			case R.id.bt_ptz_set_mj_refresh:
				// The reply, Get_mj_dev_state_ok, reloads the widgets while IsMJRefresh is set.
				FSApi.RequestDevState(mID);
				mLoadDia.show();
				IsMJRefresh=true;
				mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						IsSpeed=false;
						IsOption=false;
						IsMJRefresh=false;
					}
				});
				break;
			case R.id.bt_ptz_start_option_ok:
				int i=mOption.getSelectedItemPosition();
				// The start option is sent first; the preset is sent only for option 2.
				FSApi.SetPTZSelfTest(i, mID);
				if(i==2){
					i=mPreset.getSelectedItemPosition();
					String preset;
					// The four edge positions appear under the names in UserData but are sent as
					// fixed keys, while any other preset is sent under its displayed name.
					if(mH264PresetStr[i].equals(UserData.TopMost)){
						preset="TopMost";
					}else if(mH264PresetStr[i].equals(UserData.BottomMost)){
						preset="BottomMost";
					}else if(mH264PresetStr[i].equals(UserData.LeftMost)){
						preset="LeftMost";
					}else if(mH264PresetStr[i].equals(UserData.RightMost)){
						preset="RightMost";
					}else{
						preset=mH264PresetStr[i];
					}
					try {
						// Waits 50 ms between the two commands before sending the preset.
						Thread.sleep(50);
						FSApi.SetPTZSelfTestPreset(preset, mID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_dev_set_wireless_set_success));
				// dia is the option dialog opened by StartOptionDialog.
				dia.dismiss();
				break;
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the screen comes back after the home key, it broadcasts "com.fos.backdesk".
		if(UserData.IsHomeKey){
			Intent i=new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The countdown is cancelled before mHandler is cleared, because its task posts through
		// mHandler.
		if(mTimer!=null){
			mTimer.cancel();
		}
		mHandler=null;
		// This matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Reacts to the two actions registered in onCreate: a device disconnect and a request timeout.
	 */
	class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fos.disconnect.device")) {
				// In the foreground, the screen stays open only while the device is still in an
				// online slot that is not reconnecting. Under the home key or screen lock, any
				// disconnect closes it.
				if(!UserData.IsHomeKey&&!UserData.IsScreenLock){
					int id = -1;
					for (int i = 0; i < 4; i++) {
						if (UserData.OnLineDevs[i] != null&&!UserData.IsConnecting[i]) {
							IpcInfo info = UserData.OnLineDevs[i];
							if (info.ip.equals(UserData.SetDevInfo.ip) && info.webPort == UserData.SetDevInfo.webPort && info.uid.equals(UserData.SetDevInfo.uid)) {
								id = i;
							}
						}
					}
					if (id == -1) {
						finish();
					}
				}else{
					finish();
				}
			} else if(intent.getAction().equals("com.fos.cgi.time.out")){
				// Clears the shared timeout flag and shows the notice. During the first load the
				// whole screen closes; while the option reply is awaited, only the loading dialog
				// closes.
				UserData.IsTimeOut=false;
				mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cgi_time_out_notice));
				if (IsFirstRequest) {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else if(IsOption){
					mLoadDia.dismiss();
				}
			}
		}
	}
}
