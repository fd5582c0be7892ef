/*
 * Manages the four device slots held in UserData.OnLineDevs. Login dialogs fill a slot and start a
 * LoginThread, disconnect and reconnect tear a slot down, and helpers reset the info objects for a
 * slot. Shared static state lives in UserData, and other screens learn of changes through messages
 * posted to VideoMain.VideoHandler and IpcSet.mHandler and through broadcasts. After each slot
 * change the code recounts OnLineNum and reselects the current channel, so OnLineDevs must be
 * updated before those steps run. Toast helpers and dp/px helpers round out the class.
 */
package com.jallevan.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.FosbabyInfo;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.IpcOtherInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.LoginThread;
import com.jallevan.thread.HttpFrameThread;

public class Utils {
	
	/**
	 * Context used for dialogs, toasts, strings and broadcasts; it is set once by the constructor.
	 */
	Context mContext = null;
	
	/**
	 * Shared by both dialog variants: each ShowLogDialog call replaces them with the newest
	 * dialog's fields, and the click handlers then read them.
	 */
	EditText useredit,passedit;
	
	public Utils( Context context )
	{
		mContext = context;
	}
	
	/**
	 * Counts the non-null entries among the first four slots, giving 0 to 4; the fixed bound needs
	 * OnLineDevs to hold at least four entries.
	 */
	public int GetOnlineNum()
	{
		int num = 0;
		for( int i = 0; i < 4; i++ )
		{
			if( UserData.OnLineDevs[i] != null )
			{
				num++;
			}
		}
		return num;
	}
	
	public void UpdataDeviceState()
	{
		// Points CurChannel and CurId at the lowest-index occupied slot, or at 0 when none is
		// occupied, then asks the video screen to recheck its logo. For example, with slots 0 and
		// 1 empty and slot 2 filled, both become 2.
		int n = GetOnlineNum();
		if( n > 0 )
		{
			for( int i = 0; i < 4; i++ )
			{
				if( UserData.OnLineDevs[i] != null )
				{
					UserData.CurChannel = i;
					UserData.CurId = i;
					// Setting i to 4 ends the loop after the first match.
					i = 4;
				}
			}
		}
		else
		{
			UserData.CurChannel = 0;
			UserData.CurId = 0;
		}
		if( VideoMain.VideoHandler != null )
		{
			// The message is skipped silently when the video screen has no handler yet.
			Message msg = new Message();
			msg.obj = UserData.Video_Logo_Check;
			VideoMain.VideoHandler.sendMessage(msg);
		}
	}
	
	public void ShowLogDialog( final IpcInfo info )
	{
		// Asks for a user name and password and, on OK, logs the device into the first free slot.
		final Dialog dia = new Dialog( mContext );
		dia.show();
		Window win = dia.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.login_dialog_view);
		useredit = (EditText)win.findViewById(R.id.username_login);
		passedit = (EditText)win.findViewById(R.id.password_login);
		Button ok = (Button)win.findViewById(R.id.bt_login_ok);
		Button cancle = (Button)win.findViewById(R.id.bt_login_cancle);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String UserName = useredit.getText().toString();
				String PassWord = passedit.getText().toString();
				if( UserName != null )
				{
					// Spaces are removed from anywhere in the text, not only from the ends.
					UserName = UserName.replace(" ", "");
				}
				if( PassWord != null )
				{
					PassWord = PassWord.replace(" ", "");
				}
				info.userName = UserName;
				info.passWord = PassWord;
				// If all four slots are taken, no login starts, yet the broadcast, the list
				// refresh and the HttpFrameThread below still run.
				for( int i = 0; i < 4; i++ )
				{
					if( UserData.OnLineDevs[i] == null )
					{
						UserData.OnLineDevs[i] = info;
						UserData.CurId = i;
						// IsConnecting is set before the thread starts, so the slot reads as
						// connecting while the login runs.
						UserData.IsConnecting[i] = true;
						UserData.OnLineNum = GetOnlineNum();
		                String tempUID=null;
		        		// LoginThread receives at most the first 20 characters of the uid: a
		        		// 25-character uid passes its first 20, and a null uid passes null.
		        		if(info.uid!=null&&info.uid.length()>20)
		        		{
		        			tempUID=info.uid.substring(0, 20);
		        		}
		        		else
		        		{
		        			tempUID=info.uid;
		        		}
		                LoginThread loginthread = new LoginThread(info,tempUID,i);
		                loginthread.start();
		                i = 4;
					}
				}
				mContext.sendBroadcast(new Intent(UserData.BC_check_video_add_state));
				if( IpcSet.mHandler != null )
				{
					Message msg = new Message();
					msg.obj = UserData.Refresh_List;
					IpcSet.mHandler.sendMessage(msg);
				}
				HttpFrameThread hft = new HttpFrameThread();
				hft.start();
				dia.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dia.dismiss();
			}
		});
	}
	
	public void ShowLogDialog( final IpcInfo info,final int id )
	{
		// Same flow as the other overload, but it writes into the given slot id and replaces
		// whatever device that slot held without disconnecting it first.
		final Dialog dia = new Dialog( mContext );
		dia.show();
		final Window win = dia.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		win.setContentView(R.layout.login_dialog_view);
		useredit = (EditText)win.findViewById(R.id.username_login);
		passedit = (EditText)win.findViewById(R.id.password_login);
		Button ok = (Button)win.findViewById(R.id.bt_login_ok);
		Button cancle = (Button)win.findViewById(R.id.bt_login_cancle);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String UserName = useredit.getText().toString();
				String PassWord = passedit.getText().toString();
				if( UserName != null )
				{
					UserName = UserName.replace(" ", "");
				}
				if( PassWord != null )
				{
					PassWord = PassWord.replace(" ", "");
				}
				info.userName = UserName;
				info.passWord = PassWord;
				// id must be 0 to 3 or this array write throws.
				UserData.OnLineDevs[id] = info;
				UserData.CurId = id;
				UserData.IsConnecting[id] = true;
				UserData.OnLineNum = GetOnlineNum();
                String tempUID=null;
        		if(info.uid!=null&&info.uid.length()>20)
        		{
        			tempUID=info.uid.substring(0, 20);
        		}
        		else
        		{
        			tempUID=info.uid;
        		}
                LoginThread loginthread = new LoginThread(info,tempUID,id);
                loginthread.start();
                
                mContext.sendBroadcast(new Intent(UserData.BC_check_video_add_state));
				HttpFrameThread hft = new HttpFrameThread();
				hft.start();
				if( IpcSet.mHandler != null )
				{
					Message msg = new Message();
					msg.obj = UserData.Refresh_List;
					IpcSet.mHandler.sendMessage(msg);
				}
				dia.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dia.dismiss();
			}
		});
	}
	
	public void DisConnectDevice( int id, boolean IsShowToast )
	{
		// Frees slot id, stops recording and streams, logs out and resets the slot's info; it does
		// nothing if the slot is already empty.
		if( UserData.OnLineDevs[id] != null )
		{
			String name = UserData.OnLineDevs[id].devName;
			// The slot is cleared first so the count and the channel search below skip it.
			UserData.OnLineDevs[id] = null;

			UserData.OnLineNum = GetOnlineNum();
			// The video screen may not be made yet.
			if( VideoMain.sfv != null )
			{
				VideoMain.sfv.DisConnect( id );
			}
			if( VideoMain.VideoHandler != null )
			{
				Message msg = new Message();
				msg.obj = UserData.Device_Disconnect;
				VideoMain.VideoHandler.sendMessage(msg);
			}
			
		    if( UserData.IsRecord[id] )
		    {
		    	FSApi.StopRecord(id);
		    	// The record flag is cleared so the slot starts without a recording on its next
		    	// login.
		    	UserData.IsRecord[id] = false;
		    }

			if( UserData.OnLineNum > 0 )
			{		
				// A new channel is chosen only when the disconnected slot was the current one: the
				// lowest occupied slot, sent with its index in arg1.
				if( id == UserData.CurChannel )
				{
					for( int i = 0; i < 4; i++ )
					{
						if( UserData.OnLineDevs[i] != null )
						{
							UserData.CurChannel = i;
							UserData.IsLogoShow[id] = true;
							if( VideoMain.VideoHandler != null )
							{
								Message msg1 = new Message();
								msg1.obj = UserData.Video_Logo_Check;
								msg1.arg1 = UserData.CurChannel;
								VideoMain.VideoHandler.sendMessage(msg1);
							}
							i = 4;
						}
					}
				}
			}
			else if( UserData.OnLineNum == 0 )
			{
				UserData.CurChannel = 0;
			}
			
			// mOtherInfo[id] must be non-null here or this line throws; RefreshOtherInfo below
			// then replaces the object anyway.
			UserData.mOtherInfo[id].IRState = 0;
			if(UserData.mMotionInfos[id]!=null)
			{
				UserData.mMotionInfos[id].isEnable = "0";
			}
			if(UserData.mMjMotionInfos[id]!=null)
			{
				UserData.mMjMotionInfos[id].motion_armed="0";
			}
			
			// Streams are stopped only when the slot is not marked as still connecting; logout
			// runs in either case.
			if( !UserData.IsConnecting[id] )
			{
				FSApi.stopAudioStream(id);
				FSApi.stopTalk(id);
				FSApi.stopVideoStream(id);
			}
			FSApi.usrLogOut(id);
			// Zoom is a single global value, so any disconnect resets it to 1.0 and tells the
			// video screen to redraw its zoom state.
			UserData.ZOOM = 1.0f;

			if( VideoMain.VideoHandler != null )
			{
				Message ms = new Message();
				ms.obj = UserData.Refresh_Zoom_view_state;
				VideoMain.VideoHandler.sendMessage(ms);
			}
			// clear some info when device disconnect
			RefreshOtherInfo( id );
			RefreshFosbabyInfo( id );			
			if( IsShowToast )
			{
				ShowShortToast(mContext,name+"  "+mContext.getString(R.string.s_menu_unconnect_ok));
			}

			// Recomputes CurChannel and CurId from the remaining slots after all cleanup.
			UpdataDeviceState();
			if( IpcSet.mHandler != null )
			{
				Message msg1 = new Message();
				msg1.obj = UserData.Refresh_List;
				IpcSet.mHandler.sendMessage(msg1);
			}
		}
	}
	
	/**
	 * disconnect the device which not run well ,and re-connect it
	 * 
	 * @param id
	 */
	public void ReConnect( int id )
	{
		// The device object is kept in dev so it can be put back into the same slot after the
		// teardown.
		IpcInfo dev = UserData.OnLineDevs[id];
		if( dev != null )
		{
			String name = UserData.OnLineDevs[id].devName;
			UserData.OnLineDevs[id] = null;

			UserData.OnLineNum = GetOnlineNum();
			if( VideoMain.sfv != null )
			{
				VideoMain.sfv.DisConnect( id );
			}
		    if( UserData.IsRecord[id] )
		    {
		    	FSApi.StopRecord(id);
		    	UserData.IsRecord[id] = false;
		    }
		    if( VideoMain.VideoHandler != null )
			{
				Message msg = new Message();
				msg.obj = UserData.Device_Disconnect;
				VideoMain.VideoHandler.sendMessage(msg);
			}
			if( UserData.OnLineNum > 0 )
			{		
				if( id == UserData.CurChannel )
				{
					for( int i = 0; i < 4; i++ )
					{
						if( UserData.OnLineDevs[i] != null )
						{
							UserData.CurChannel = i;
							i = 4;
						}
					}
				}
			}
			else if( UserData.OnLineNum == 0 )
			{
				UserData.CurChannel = 0;
			}
			if( !UserData.IsConnecting[id] )
			{
				FSApi.stopAudioStream(id);
				FSApi.stopTalk(id);
				FSApi.stopVideoStream(id);
			}
			FSApi.usrLogOut(id);
			// The reboot flag for the slot is cleared as part of the teardown.
			UserData.IsReboot[id] = false;
			UserData.ZOOM = 1.0f;
			// clear some info when device disconnect
			RefreshOtherInfo( id );
			RefreshFosbabyInfo( id );
			// Unlike DisConnectDevice, this path broadcasts BC_disconnect_device and always shows
			// the toast.
			Intent intent = new Intent( UserData.BC_disconnect_device );
			mContext.sendBroadcast( intent );
			
			UserData.mOtherInfo[id].IRState = 0;
			if(UserData.mMotionInfos[id]!=null)
			{
				UserData.mMotionInfos[id].isEnable = "0";
			}
			if(UserData.mMjMotionInfos[id]!=null)
			{
				UserData.mMjMotionInfos[id].motion_armed="0";
			}
			
			// Cleared so the slot is in a not-connecting state until the relogin below sets it
			// true again.
			UserData.IsConnecting[id] = false;
			
			ShowShortToast(mContext,name+"  "+mContext.getString(R.string.s_menu_unconnect_ok));
			if( IpcSet.mHandler != null )
			{
				Message msg1 = new Message();
				msg1.obj = UserData.Refresh_List;
				IpcSet.mHandler.sendMessage(msg1);
			}

			// Recounts after the teardown. If all four slots are occupied, only the limit toast is
			// shown; otherwise dev returns to slot id and a new LoginThread starts with the same
			// 20-character uid cut.
			int n = GetOnlineNum();
			// no free slot left for the device
			if( n == 4 )
			{
				ShowShortToast(mContext,mContext.getString(R.string.s_info_dev_login_num_max));
			}
			else
			{
				UserData.CurId = id;
				UserData.OnLineDevs[id] = dev;
				UserData.IsConnecting[id] = true;
				UserData.OnLineNum = GetOnlineNum();
		                String tempUID=null;
		        		if(dev.uid!=null&&dev.uid.length()>20)
		        		{
		        			tempUID = dev.uid.substring(0, 20);
		        		}
		        		else
		        		{
		        			tempUID = dev.uid;
		        		}
		                LoginThread loginthread = new LoginThread(dev, tempUID, id);
		                loginthread.start();
		 
			}
		}
	}
	
	public void RefreshOtherInfo( int userIndex )
	{
		// Replaces the slot's IpcOtherInfo with a new default object and clears its motion
		// settings and user list; userIndex must be 0 to 3.
		UserData.mOtherInfo[userIndex] = null;
		IpcOtherInfo info = new IpcOtherInfo();
		info.IRState = 0;
		info.IsPresetOn = false;
		info.MotionSignal = false;
		info.MsgPushState = true;
		info.DevModel = "";
		// Permission and PTZSpeed default to the string "2", and MsgPushState is the only flag set
		// to true.
		info.Permission = "2";
		info.IsZoomShow = false;
		info.PTZSpeed = "2";
		info.DevModel = "";
		info.IsBaby = false;
		info.Is485 = false;
		info.IsHavePTZ = false;
		info.IsHaveWifi = false;
		info.IsHaveSD = false;
		info.IsChinese = false;
		UserData.mOtherInfo[userIndex] = info;
		UserData.mMotionInfos[userIndex] = null;
		UserData.mMjMotionInfos[userIndex] = null;
		UserData.mUserList[userIndex] = null;
	}

	public void RefreshFosbabyInfo( int userIndex)
	{
	    // Resets the slot's FosbabyInfo to not playing, song 0 and a cycle count of 1.
	    UserData.mBabyInfo[userIndex] = null;
	    FosbabyInfo info = new FosbabyInfo();
	    info.IsPlay = false;
	    info.Song_id = 0;
	    info.Song_cycle_num = 1;
	    // Song_name must hold at least ten entries; each one is set to an empty string.
	    for( int i = 0; i < 10; i++ )
	    {
	       info.Song_name[i] = "";
	    }
	    UserData.mBabyInfo[userIndex] = info;
	}

	public void ShowLongToast(Context _context, String _text){
		// Both toast helpers set a horizontal margin of 0 and a vertical margin of -0.05 before
		// showing.
		Toast toast = Toast.makeText(_context, _text, Toast.LENGTH_LONG);
		toast.setMargin(0.0f, -0.05f);
		toast.show();
	}
	public  void ShowShortToast(Context _context, String _text){
		Toast toast = Toast.makeText(_context, _text, Toast.LENGTH_SHORT);
		toast.setMargin(0.0f, -0.05f);
		toast.show();
	}	
 	/**根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public int dip2px(Context context, float dpValue) {
	final float scale = context.getResources().getDisplayMetrics().density;
	// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5
	// + 0.5 = 23 px.
	return (int) (dpValue * scale + 0.5f);
	}
	 
	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public int px2dip(Context context, float pxValue) {
	final float scale = context.getResources().getDisplayMetrics().density;
	// Same rounding in reverse: at density 1.5, 45 px gives 30 + 0.5, which truncates to 30 dp.
	return (int) (pxValue / scale + 0.5f);
	}	
}
