/*
 * Settings screen for the camera held in UserData.SetDevInfo. onCreate binds the rows, finds that
 * camera's slot among the four UserData.OnLineDevs entries, then Init hides or shows rows from
 * devType and that slot's UserData.mOtherInfo flags. One MyClick handler routes each tap: the IR
 * and push taps toggle state in UserData and send it through FSApi (push also writes the
 * database), while other taps open sub-screens or show a "not supported" toast. A receiver for
 * "com.fos.disconnect.device" closes the screen once the camera is no longer listed online; it is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.database.FosbabyDBHandle;
import com.jallevan.database.FosbabyDatabaseHelper;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class DevSetActivity extends Activity 
{
	private View mIRView,mChange,mBasicSetting;
	private View mNurseryRhymes,mWireless,mMotion,mPTZ,mStatus,mSystem;
	private View mPushSwitchView;
	private ImageView mBack;
	private TextView mPushText,mIRText;
	private ImageView mPushSwitch,mIRSwitch;
	private Context mContext;
	private Utils mUtils;
	private MyReceiver mReceiver;
	private IntentFilter filter;
	/**
	 * Slot index shared by UserData.OnLineDevs and UserData.mOtherInfo for the camera being
	 * configured; it is 0 when no slot matches.
	 */
	private int mId;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_set_layout);
		mContext=this;
		mUtils=new Utils(this);
		mIRView=findViewById(R.id.view_dev_setting_ir_view);
		mChange=findViewById(R.id.view_dev_setting_change_user_password);
		mBack=(ImageView)findViewById(R.id.img_dev_set_back);
		mNurseryRhymes=findViewById(R.id.view_dev_setting_nursery_rhymes);
		mWireless=findViewById(R.id.view_dev_setting_wireless_settings);
		mMotion=findViewById(R.id.view_dev_setting_motion_detect);
		mPTZ=findViewById(R.id.view_dev_setting_PTZ);
		mStatus=findViewById(R.id.view_dev_setting_device_status);
		mSystem=findViewById(R.id.view_dev_setting_system);
		mBasicSetting=findViewById(R.id.view_dev_setting_basic_settings);
		mPushSwitchView=findViewById(R.id.view_dev_setting_push_switch_view);
		mIRSwitch=(ImageView)findViewById(R.id.img_dev_setting_ir_switch);
		mIRText=(TextView)findViewById(R.id.text_dev_setting_ir);
		mPushSwitch=(ImageView)findViewById(R.id.img_dev_setting_message_push_switch);
		mPushText=(TextView)findViewById(R.id.text_dev_setting_message_push);
		// Must run before Init and before any click, because both index mOtherInfo with mId.
		mId=GetInfoId();
		Init();
		// Each row gets its own MyClick; the listener keeps no state and branches only on the
		// clicked view's id.
		mBack.setOnClickListener(new MyClick());
		mChange.setOnClickListener(new MyClick());
		mIRSwitch.setOnClickListener(new MyClick());
		mPushSwitch.setOnClickListener(new MyClick());
		mNurseryRhymes.setOnClickListener(new MyClick());
		mWireless.setOnClickListener(new MyClick());
		mMotion.setOnClickListener(new MyClick());
		mPTZ.setOnClickListener(new MyClick());
		mStatus.setOnClickListener(new MyClick());
		mSystem.setOnClickListener(new MyClick());
		mBasicSetting.setOnClickListener(new MyClick());
		filter=new IntentFilter();
		mReceiver=new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * With SetDevInfo null the layout defaults stay untouched. For devType 0 the IR, push and
	 * nursery rows are greyed and hidden, and the status row is restyled with the top-table
	 * background; any other devType reads per-slot flags from mOtherInfo[mId].
	 */
	private void Init()
	{
		if(UserData.SetDevInfo!=null)
		{
			if(UserData.SetDevInfo.devType==0)
			{
				mIRText.setTextColor(Color.GRAY);
				mIRSwitch.setImageResource(R.drawable.icon_set_ir_none);
				mPushText.setTextColor(Color.GRAY);
				mPushSwitch.setImageResource(R.drawable.icon_state_off);
				mIRView.setVisibility(View.GONE);
				mPushSwitchView.setVisibility(View.GONE);
				mNurseryRhymes.setVisibility(View.GONE);
				mStatus.setBackgroundResource(R.drawable.top_table_selector);
			}
			else		   
			{
				// The final visibility of the push and nursery rows is decided by the
				// IsHavePushMessage branch that follows, which sets both rows in either case.
				if(UserData.mOtherInfo[mId].IsBaby==false)
				{
					mPushSwitchView.setVisibility(View.GONE);
					mNurseryRhymes.setVisibility(View.GONE);
				}
				if(UserData.mOtherInfo[mId].IsHavePushMessage==true)
				{
					mPushSwitchView.setVisibility(View.VISIBLE);
					mNurseryRhymes.setVisibility(View.VISIBLE);
				}
				else
				{
					mPushSwitchView.setVisibility(View.GONE);
					mNurseryRhymes.setVisibility(View.GONE);
				}
				
				// IRState 0 shows the auto icon; any other value shows the manual icon.
				if(UserData.mOtherInfo[mId].IRState==0)
				{
					mIRSwitch.setImageResource(R.drawable.icon_set_ir_auto);
				}
				else
				{
					mIRSwitch.setImageResource(R.drawable.icon_set_ir_manual);
				}
				
				if(UserData.mOtherInfo[mId].MsgPushState==true)
				{
					mPushSwitch.setImageResource(R.drawable.icon_state_on);
				}
				else
				{
					mPushSwitch.setImageResource(R.drawable.icon_state_off);
				}
			}
		}
	}
	
	/**
	 *  红外夜视
	 */
	private void IRWitcher()
	{
		// Clicks do nothing for devType 0. IRState 0 becomes 2 and FSApi gets mode 1; any other
		// value becomes 0 and FSApi gets mode 0. For example, two taps starting from 0 go 0 to 2
		// to 0.
		if(UserData.SetDevInfo.devType>0)
		{
			if(UserData.mOtherInfo[mId].IRState==0) //当前 为自动
			{
				UserData.mOtherInfo[mId].IRState=2;
				mIRSwitch.setImageResource(R.drawable.icon_set_ir_manual);
				FSApi.SetIRMode(1,mId);
			}
			else
			{
				UserData.mOtherInfo[mId].IRState=0;
				mIRSwitch.setImageResource(R.drawable.icon_set_ir_auto);
				FSApi.SetIRMode(0,mId);
			}
		}
	}
		
	/**
	 *  推送消息开关
	 */
	private void MsgPushSwitcher()
	{
		if(UserData.SetDevInfo.devType>0)
		{
			// A new database handle is opened on each tap and closed after the toggle.
			FosbabyDBHandle fos=new FosbabyDBHandle(FosbabyDatabaseHelper.getInstance(mContext).getWritableDatabase());
			// One tap flips four things together: the in-memory flag, the icon, the push
			// registration through FSApi, and the stored state keyed by H264CamID (1 for on, 0 for
			// off).
			if(UserData.mOtherInfo[mId].MsgPushState==true)
			{
				UserData.mOtherInfo[mId].MsgPushState=false;
				mPushSwitch.setImageResource(R.drawable.icon_state_off);
				FSApi.MessagePushUnregister(UserData.Push_channel_id, UserData.Push_user_id,mId);
				fos.UpdatePushState(UserData.mOtherInfo[mId].H264CamID, 0);
			}
			else
			{               
				UserData.mOtherInfo[mId].MsgPushState=true;
				mPushSwitch.setImageResource(R.drawable.icon_state_on);
				FSApi.MessagePushRegister(UserData.Push_channel_id, UserData.Push_user_id,mId);
				fos.UpdatePushState(UserData.mOtherInfo[mId].H264CamID, 1);
			}
			fos.DBClose();
		}
	}
	
	private void NurseryRhymes()
	{
		if(UserData.SetDevInfo.devType>0)
		{
			Intent intent=new Intent(mContext,NurseryRhymesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	private void WirelessSettings()
	{
		Intent intent=new Intent(mContext,WirelessSettingsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 获取当前play界面id
	 */
	private int GetInfoId()
	{
		int id=0;
		// Checks the four slots for a match on ip, webPort and uid; setting i to 4 ends the loop
		// at the first match. With the camera in slot 2 it returns 2; with no match, or SetDevInfo
		// null, it returns 0.
		for(int i=0;i<4;i++)
		{
			if(UserData.OnLineDevs[i]!=null&&UserData.SetDevInfo!=null)
			{
				if(UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip)
						&&UserData.OnLineDevs[i].webPort==UserData.SetDevInfo.webPort
						&&UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid))
				{
					id=i;
					i=4;
				}
			}
		}
		return id;
	}

	class MyClick implements View.OnClickListener
	{
		public void onClick(View view)
		{
			Intent intent;
			switch(view.getId())
			{
			case R.id.img_dev_set_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			case R.id.img_dev_setting_ir_switch:
				IRWitcher();
				break;
			case R.id.img_dev_setting_message_push_switch:
				MsgPushSwitcher();
				break;
			case R.id.view_dev_setting_change_user_password:
				intent=new Intent(mContext,ChangeDevInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_dev_setting_wireless_settings:
				// For devType 0 this always opens; otherwise it opens only when the slot reports
				// IsHaveWifi.
				if(UserData.SetDevInfo.devType==0)
				{
					WirelessSettings();
				}
				else if(UserData.mOtherInfo[mId].IsHaveWifi==true)
				{
					WirelessSettings();
				}
				else
				{
					mUtils.ShowShortToast(mContext,getString(R.string.s_info_do_not_support_function));
				}
				break;
			case R.id.view_dev_setting_nursery_rhymes:
				NurseryRhymes();
				break;
			case R.id.view_dev_setting_motion_detect:
				intent=new Intent(mContext,MotionDetectActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_dev_setting_PTZ:
				// Uses the same gate as the wireless row, but checks IsHavePTZ.
				if(UserData.SetDevInfo.devType==0)
				{
					intent=new Intent(mContext,PTZSetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else if(UserData.mOtherInfo[mId].IsHavePTZ==true)
				{
					intent=new Intent(mContext,PTZSetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				else
				{
					mUtils.ShowShortToast(mContext,getString(R.string.s_info_do_not_support_function));
				}
				break;
			case R.id.view_dev_setting_device_status:
				intent=new Intent(mContext,DeviceStatusActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_dev_setting_system:
				intent=new Intent(mContext,SystemActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.view_dev_setting_basic_settings:
				intent=new Intent(mContext,BasicSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			default:
				break;
			}
		}
	}
	
    
 	/**
 	 * The hardware back key does what the back icon does: it finishes with the reverse slide and
 	 * consumes the event.
 	 */
 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{
 		boolean bRet=false;
 		if(keyCode==KeyEvent.KEYCODE_BACK)
 		{
 			finish();
 			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
 			bRet=true;
 		}
 		else
 		{
 			bRet=super.onKeyDown(keyCode, event);
 		}
 		
 		return bRet;
 	}
 	
    protected void onRestart()
    {
    	super.onRestart();
    	// Sends "com.fos.backdesk" when UserData.IsHomeKey is set on return.
    	if(UserData.IsHomeKey==true)
		{
			Intent i=new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}  	
    }
 	
 	class MyReceiver extends BroadcastReceiver
 	{
 		@Override
 		public void onReceive(Context context, Intent intent) 
 		{
 			String action=intent.getAction();
 			if(action.equals("com.fos.disconnect.device"))
 			{
 				int i,id;
 				id=-1;
 				// When neither the home-key flag nor the screen-lock flag is set, the screen stays
 				// only if some slot that is not connecting still holds the configured camera. When
 				// either flag is set, the screen closes at once.
 				if(UserData.IsHomeKey==false&&UserData.IsScreenLock==false)
 				{
 					for(i=0;i<4;i++)
 					{
 						if(UserData.OnLineDevs[i]!=null&&UserData.IsConnecting[i]==false)
 						{
 							IpcInfo in=UserData.OnLineDevs[i];
 							if(in.ip.equals(UserData.SetDevInfo.ip)
 									&&in.webPort==UserData.SetDevInfo.webPort
 									&&in.uid.equals(UserData.SetDevInfo.uid))
 							{
 								id=i;
 							}
 						}
 					}
 					// -1 means no online, non-connecting slot matched ip, webPort and uid.
 					if(id==-1)
 					{
 						mUtils.ShowShortToast(mContext,mContext.getString(R.string.s_info_disconnect_finish_notice));
 						finish();
 					}
 				}
 				else
 				{
 					mUtils.ShowShortToast(mContext,mContext.getString(R.string.s_info_disconnect_finish_notice));
 					finish();
 				}
 			}
 		}
 	}
    
 	protected void onDestroy()
	{
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
 	
}
