/*
 * Receives the SDK's status callbacks and acts on them by status id, with reserve1 as the channel
 * index into four-slot shared arrays. Each id may update the shared UserData for that channel and
 * call SDKCgi to read a result or FSApi to ask for more data. It also posts messages to whichever
 * screens have a live static handler. On login it recounts the online devices and starts the
 * stream. It fetches permissions, marks list rows online and switches to multi-view when more than
 * one device is online. A channel is logged out after repeated status 4.
 */
package com.jallevan.listener;

import android.content.Context;
import android.os.Message;

import com.jallevan.dialog.PresetPointDialog;
import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.newipc.function.ChangeDevInfoActivity;
import com.jallevan.newipc.function.DeviceStatusActivity;
import com.jallevan.newipc.function.NurseryRhymesActivity;
import com.jallevan.newipc.function.PTZSetActivity;
import com.jallevan.newipc.function.TimeSetActivity;
import com.jallevan.newipc.function.WirelessSettingsActivity;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.StatusListener;
import com.jallevan.utils.SDKCgi;
import com.jallevan.utils.UserData;

import java.util.HashMap;

public class MyStatusListener implements StatusListener {
	private Context context;
	 public MyStatusListener(Context c)
	    {
		 	context = c;
	    }
	 /**
	  * One count per channel slot. The third status 4 from a channel logs that channel out.
	  */
	 private int[] TimeOut = new int[4];
	/**
	 * The id tests are separate ifs, not else-ifs, so one status can run several blocks; status 4,
	 * for example, goes both to the connection block and to the timeout counter. reserve1 must be
	 * 0 to 3 wherever it indexes TimeOut.
	 */
	public void OnStatusCbk(int statusID,int reserve1,int reserve2,int reserve3,int reserve4) 
	{
		//视频分辨率
		if(statusID == 6)
		{
			if(VideoMain.VideoHandler != null)
			{
				Message m = new Message();
				m.obj = UserData.Snap_OK;
				m.arg1 = reserve1;
				VideoMain.VideoHandler.sendMessage(m);
			}
		}
		//连接状态
		if(statusID == 1 || statusID == 2 || statusID == 3 || statusID == 4)
		{
			//连接状态
			if(UserData.IsConnecting[reserve1])
			{
				Message msg = new Message();
				msg.obj = statusID;
				msg.arg1 = reserve1;
				VideoMain.VideoHandler.sendMessage(msg);
			}
			if(IpcSet.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Refresh_List;
				IpcSet.mHandler.sendMessage(msg);
			}
		}
		//切换网络情况是,listview的东东也改了
		if(statusID == 4 && !UserData.IsReboot[reserve1])
		{
			// Status 4 is not counted while the channel is rebooting.
			TimeOut[reserve1]++;
			if(TimeOut[reserve1] == 3)
			{
				TimeOut[reserve1] = 0;
				UserData.OnLineDevs[reserve1] = null;
				UserData.IsConnecting[reserve1] = false;
				//将在线数量计算出来
				int c = 0;
				for(int i = 0; i < 4; i++)
				{
					if(UserData.OnLineDevs[i] != null)
						c++;
				}
				UserData.OnLineNum = c;
				FSApi.usrLogOut(reserve1);
				//恢复初始ZOOM
				UserData.ZOOM = 1f;
				if(IpcSet.mHandler != null)
				{
					Message msg = new Message();
					msg.obj = UserData.Refresh_List;
					IpcSet.mHandler.sendMessage(msg);
				}
				
			}
		} 
		//登录成功是,listview的东东也改了
		if(statusID == 0)
		{
			int id = reserve1;
			//连接状态
			UserData.IsReboot[reserve1] = false;
			// This must run before IsConnecting is cleared below, because it reads that flag.
			if(UserData.IsConnecting[id])
			{
				Message msg = new Message();
				msg.obj = statusID;
				msg.arg1 = reserve1;
				VideoMain.VideoHandler.sendMessage(msg);
			}
			UserData.IsConnecting[id] = false;
			UserData.CurChannel = id;
			//将在线数量算出来
			int c = 0;
			for(int i = 0; i < 4; i++)
			{
				if(UserData.OnLineDevs[i] != null)
					c++;
			}
			UserData.OnLineNum = c;
			FSApi.startVideoStream(id);
			if(IpcSet.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Refresh_List;
				IpcSet.mHandler.sendMessage(msg);
			}
			// Runs after IsConnecting is cleared, since ItemStateChanged marks only rows whose
			// slot is no longer connecting.
			ItemStateChanged();
			//多于一路在线时切换为多路
			if(UserData.OnLineNum > 1)
			{
				UserData.IsDuoLu = true;
				Message msg = new Message();
				msg.obj = UserData.Video_Logo_Check;
				if(VideoMain.VideoHandler != null)
					VideoMain.VideoHandler.sendMessage(msg);
			}
			//连接成功时候 ,刷新状态
			if(VideoMain.VideoHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.DO_SHOW_VIDEO;
				VideoMain.VideoHandler.sendMessage(msg);
			}
			if(NurseryRhymesActivity.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Request_music_names;
				msg.arg1 = reserve1;
				NurseryRhymesActivity.mHandler.sendMessage(msg);
			}
			if(UserData.OnLineDevs[reserve1] != null)
			{
				try
				{
					//获取具体视频权限
					if(UserData.OnLineDevs[reserve1].devType == 0)
					{
						FSApi.RequestUserPermissionMJ(reserve1);
					}
					else // H
					{
						UserData.mOtherInfo[reserve1].Permission =  FSApi.GetUserPermissionH264(reserve1)+"";
						FSApi.RequestUserList(reserve1);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				//////////// 用户第一次登陆设备，要求修改密码
				if(UserData.OnLineDevs[reserve1].userName.equals("admin") && UserData.OnLineDevs[reserve1].passWord.equals("") && UserData.OnLineDevs[reserve1].devType != 0 )
				{
					UserData.SetDevInfo = UserData.OnLineDevs[reserve1];
					Message msg = new Message();
					msg.obj = UserData.Force_change_user_pwd;
					VideoMain.VideoHandler.sendMessage(msg);
				}
			}
		}
		//获取设备状态
		if(statusID == 64)
		{
			//设备状态获取
			SDKCgi.GetDevState(reserve1);
		}
		//获取设备信息
		if(statusID == 67)
		{
			SDKCgi.GetDevInfo(reserve1);
		}
		//获取是否开启运动检测
		if(statusID == 66)
		{
			SDKCgi.GetMotionDetectConfig(reserve1);
			if(UserData.OnLineDevs[reserve1] != null && UserData.OnLineDevs[reserve1].devType == 0)
				FSApi.RequestDevState(reserve1);
		}
		// mOtherInfo is read without a null check, and the temperature is fetched only for
		// channels flagged IsBaby.
		if(statusID == 79 && UserData.mOtherInfo[reserve1].IsBaby)
		{
			SDKCgi.GetTemperatureState(reserve1);
			if(UserData.OnLineDevs[reserve1] != null && UserData.OnLineDevs[reserve1].devType == 0)
				FSApi.RequestTemperatureState(reserve1);
		}
		if(statusID == 80)
		{
			// The first 80 only raises the motion flag; while the flag is already up, each later
			// 80 asks the video screen to reset its motion signal count.
			if(UserData.mOtherInfo[reserve1].MotionSignal == false)
			{
				UserData.mOtherInfo[reserve1].MotionSignal = true;
			}
			else
			{
				if(VideoMain.VideoHandler != null)
				{
						Message msg = new Message();
						msg.obj = UserData.Reset_Motion_Signal_Count;
						msg.arg1 = reserve1;
						VideoMain.VideoHandler.sendMessage(msg);
				}
			}
		}
		//运动检测信息
		if(statusID == 81)
		{
			UserData.mOtherInfo[reserve1].MotionSignal = true;
		}
		//运动检测信息，恢复默认
		if(statusID == 82)
		{
			UserData.mOtherInfo[reserve1].MotionSignal = false;
		}
		// Statuses 19, 20 and 21 map to modes 0, 1 and 2 of the same read.
		if(statusID == 19)
		{
			SDKCgi.GetLedIrMode(0, reserve1);
		}
		if(statusID == 20)
		{
			SDKCgi.GetLedIrMode(1, reserve1);
		}
		if(statusID == 21)
		{
			SDKCgi.GetLedIrMode(2, reserve1);
		}
		//获取MJ权限
		if(statusID == 76)
		{
			String ret = FSApi.GetUserPermissionMJ(reserve1);
			SDKCgi.GetUserPermissionMJ(ret, reserve1);
			// The motion configuration is requested only when the channel's stored permission is
			// "2" after the parse call.
			if(UserData.mOtherInfo[reserve1].Permission.equals("2"))
				FSApi.RequestMotionDetectConfig(reserve1);
		}
		//获取产品更多信息
		if(statusID == 103)
		{
			SDKCgi.GetProductAllInfo(reserve1);
			FSApi.RequestDevInfo(reserve1);
		}
		//获取用户列表
		if(statusID == 68)
		{
			SDKCgi.GetUserList(reserve1);
			if(UserData.OnLineDevs[reserve1] != null)
			FSApi.RequestProductAllInfo(reserve1);
		}
		//获取预置点列表
		if(statusID == 69)
		{
			SDKCgi.H264GetPresetPointList(reserve1);
		}
		//确认修改密码
		if(statusID == 22)
		{
			if(ChangeDevInfoActivity.mHandler != null)
			{
				Message mok = new Message();
				mok.obj = UserData.Change_user_pwd_ok;
				ChangeDevInfoActivity.mHandler.sendMessage(mok);
			}
		}
		//取消修改密码
		if(statusID == 23)
		{
			if(ChangeDevInfoActivity.mHandler != null)
			{
				Message mer = new Message();
				mer.obj = UserData.Change_user_pwd_error;
				ChangeDevInfoActivity.mHandler.sendMessage(mer);
			}
		}
		//儿歌名字
		if(statusID == 70)
		{
			SDKCgi.GetMusicsName(reserve1);
		}
		//云台速度信息返回
		if(statusID == 71)
		{
			String ret = FSApi.GetPTZSpeed(reserve1);
			// A null or empty speed is ignored, so the PTZ screen hears nothing.
			if(ret != null && ret.length() > 0)
			{
				UserData.mOtherInfo[reserve1].PTZSpeed = ret;
				if(PTZSetActivity.mHandler != null)
				{
					Message msg = new Message();
					msg.obj = UserData.Get_ptz_speed_ok;
					PTZSetActivity.mHandler.sendMessage(msg);
				}
			}
		}
		//云台自检
		if(statusID == 72)
		{
			String ret = FSApi.GetPTZSelfTest(reserve1);
			if(ret != null && ret.length() > 0)
			{
				UserData.mOtherInfo[reserve1].H264PTZStartOption = ret;
				// For "2" a second request for the preset is sent and the PTZ screen is not told
				// here; any other value is reported at once.
				if(ret.equals("2")) // 预置点
				{
					FSApi.RequestPTZSelfTestPreset(reserve1);
				}
				else
				{
					if(PTZSetActivity.mHandler != null)
					{
						Message msg = new Message();
						msg.obj = UserData.Get_ptz_self_test_ok;
						PTZSetActivity.mHandler.sendMessage(msg);
					}
				}
			}
		}
		//云台自检 ，选中预置点
		if(statusID == 73)
		{
			String ret = FSApi.GetPTZSelfTestPreset(reserve1);
			if(ret != null && ret.length() > 0)
			{
				int start= ret.indexOf("<name>");
				int end   = ret.indexOf("</name>");
				if(start >=0 && end >= 0)
				{
					// The offset 6 is the length of "<name>": "<name>TopMost</name>" yields
					// "TopMost", which is then swapped for UserData.TopMost.
					ret = ret.substring(start+6, end);
					//边界预置点名换成UserData中对应的名字
					if(ret.equals("TopMost"))
					{
						UserData.mOtherInfo[reserve1].H264PTZOptionPreset = UserData.TopMost;
					}
					else if(ret.equals("BottomMost"))
					{
						UserData.mOtherInfo[reserve1].H264PTZOptionPreset = UserData.BottomMost;
					}
					else if(ret.equals("LeftMost"))
					{
						UserData.mOtherInfo[reserve1].H264PTZOptionPreset = UserData.LeftMost;
					}
					else if(ret.equals("RightMost"))
					{
						UserData.mOtherInfo[reserve1].H264PTZOptionPreset = UserData.RightMost;
					}
					else
						UserData.mOtherInfo[reserve1].H264PTZOptionPreset = ret;
					
					if(PTZSetActivity.mHandler != null)
					{
						Message msg = new Message();
						msg.obj = UserData.Get_ptz_self_test_preset_ok;
						PTZSetActivity.mHandler.sendMessage(msg);
					}
						
				}
			}
		}
		//列出所有的自动巡航列表
		if(statusID == 74)
		{
			SDKCgi.GetPTZCruiseMapList(reserve1);
		}
		//列出所有的自动巡航列表里面选中的内容
		if(statusID == 75)
		{
			SDKCgi.GetPTZCruiseMapInfo(reserve1);
		}
		//获取视屏分享用户信息
		if(statusID == 96)
		{
			SDKCgi.GetSessionList(reserve1);
		}
		//踢出视屏分享用户成功
		if(statusID == 97)
		{
			if(DeviceStatusActivity.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Get_log_ok;
				DeviceStatusActivity.mHandler.sendMessage(msg);
			}
		}
		//获取wifi列表
		if(statusID == 98)
		{
			FSApi.RequestWifiList(0, reserve1);
		}
		//更改wifi成功
		if(statusID == 100)
		{
			if(WirelessSettingsActivity.mHandler != null)
			{
				Message msg = new Message();
				// Statuses 100 and 101 put their code in arg1, not obj, so those handlers must
				// read arg1.
				msg.arg1 = UserData.Get_wifi_list_ok;
				WirelessSettingsActivity.mHandler.sendMessage(msg);
			}
		}
		//更改设备时间成功
		if(statusID == 101)
		{
			if(TimeSetActivity.mHandler != null)
			{
				Message msg = new Message();
				msg.arg1 = UserData.Get_system_time_ok;
				TimeSetActivity.mHandler.sendMessage(msg);
			}
		}
		//记录预置点成功
		if(statusID == 102)
		{
			if(PresetPointDialog.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Delete_preset_point_success;
				PresetPointDialog.mHandler.sendMessage(msg);
			}
		}
		//改变预置点名成功
		if(statusID == 112)
		{
			if(PresetPointDialog.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Delete_preset_point_fail_on_start;
				PresetPointDialog.mHandler.sendMessage(msg);
			}
		}
		//删除预置点成功
		if(statusID == 113)
		{
			if(PresetPointDialog.mHandler != null)
			{
				Message msg = new Message();
				msg.obj = UserData.Delete_preset_point_fail_in_cruise_map;
				PresetPointDialog.mHandler.sendMessage(msg);
			}
		}
		if(statusID == 83)
		{
			SDKCgi.GetMusicPlayState(reserve1);
		}
		//保存设备MAC
		if(statusID == 84)
		{
			SDKCgi.saveIpcMac(reserve1, context);
		}
	}
	
	// 修改连接过的listitem,否则连接不变
	private void ItemStateChanged()
	{
		// Marks rows online but never offline. A row with only a uid matches a slot by uid, and a
		// row with only an ip matches by ip and web port. A row with both, or with neither, is
		// never changed. The list screen is then told to redraw its items.
		for(int i = 0; i < UserData.HashList.size(); i++)
		{
			HashMap<String, Object> map = null;
			IpcInfo ipcInfo = null;

			// Rows that are null or fail the cast are skipped.
			try {
				map = ((HashMap<String, Object>) UserData.HashList.get(i));

				if (map == null) {
					continue;
				}
			} catch (Exception e) {
				continue;
			}
			ipcInfo = (IpcInfo) map.get("dev_info");

			for (int j = 0; j < 4; j++) 
			{
				//找到了之前连接过的设备,修改它的状态为在线
				if(UserData.OnLineDevs[j] != null)
				{
					if(ipcInfo.ip.equals("") && !ipcInfo.uid.equals("") && ipcInfo.uid.equals(UserData.OnLineDevs[j].uid) && !UserData.IsConnecting[j]) 
					{
							map.remove("dev_State");
							map.put("dev_state", R.drawable.icon_online);
					}
					else if(ipcInfo.uid.equals("") && !ipcInfo.ip.equals("") && ipcInfo.ip.equals(UserData.OnLineDevs[j].ip) && ipcInfo.webPort == UserData.OnLineDevs[j].webPort && !UserData.IsConnecting[j])
					{
							map.remove("dev_State");
							map.put("dev_state", R.drawable.icon_online);
					}
				}
			} 
		}
		if(IpcSet.mHandler != null)
		{
			Message msg = new Message();
			msg.obj = UserData.Refresh_ListItem;
			IpcSet.mHandler.sendMessage(msg);
		}
	}

}
