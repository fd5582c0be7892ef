/*
 * Runs a loop that ticks about once a second while UserData.IsRun is set, using per-thread
 * counters measured in ticks. On each tick it checks connectivity and broadcasts a network-error
 * intent once per outage. It counts each of four channels that is still connecting and posts a
 * timeout to VideoMain.VideoHandler. It runs a five-tick update when the screen is unlocked and
 * home has not been pressed. Every 20 ticks it retries push initialization and registers push for
 * connected devices. It broadcasts a CGI timeout once UserData.IsTimeOut has stayed set for six
 * ticks.
 */
package com.jallevan.thread;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.jallevan.newipc.VideoMain;
import com.jallevan.sdk.FSApi;
import com.jallevan.service.MessageService;
import com.jallevan.utils.UserData;

public class NetThread extends Thread {
	private Context mContext;
	private ConnectivityManager mConMan;
	/**
	 * Consecutive ticks with no connected network.
	 */
	private int ErrorCount = 0;
	/**
	 * Turns true once a connection is seen; the error broadcast fires only when this goes from
	 * true to false.
	 */
	private boolean IsNetOk = false;
	private int[] ConnectCount = new int[4];//设备连接超时时间计数
	private int UpdateTime = 0;
	private int TimeOutCnt=0;
	private int BaiduInitTimeOutCnt=0;//百度初始化延迟的时间
	private int BaiduCheckCnt=0;

	public NetThread(Context c) {
		mContext = c;
		mConMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void run() {
		while (UserData.IsRun) {
			NetworkInfo info = mConMan.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				IsNetOk = true;
				ErrorCount = 0;
			} else {
				ErrorCount++;
				// Fires on the 11th failed tick in a row; the counter resets either way, and
				// IsNetOk is already false, so a long outage yields one broadcast.
				if (ErrorCount > 10) {
					if (IsNetOk) {
						ErrorCount = 0;
						IsNetOk = false;
						Intent i = new Intent("com.fos.neterror");
						mContext.sendBroadcast(i);
					} else {
						ErrorCount = 0;
					}
				}
			}
			// 连接超时处理
			ConnectTimeOutCheck();
			// 更新数据
			if (!UserData.IsScreenLock && !UserData.IsHomeKey) {
				// 更新数据
				UpdateData();
			}
			//百度初始化检测
			BaiduInitCheck();
			
			//超时处理
			if(UserData.IsTimeOut){
				TimeOutCnt++;
				// Uses == rather than >=, so the broadcast fires once per stretch of timeouts
				// until the flag clears and the count resets.
				if(TimeOutCnt==6){
					Intent in=new Intent("com.fos.cgi.time.out");
					mContext.sendBroadcast(in);
				}
			}else{
				TimeOutCnt=0;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void ConnectTimeOutCheck() {
		for (int i = 0; i < 4; i++) {
			if (UserData.OnLineDevs[i] != null && UserData.IsConnecting[i]) {
				ConnectCount[i]++;
				// About 25 seconds; resetting to 0 makes the message repeat every 25 ticks while
				// the channel keeps connecting.
				if (ConnectCount[i] == 25) {
					ConnectCount[i] = 0;
					Message msg = new Message();
					msg.obj = UserData.Device_connect_time_out;
					msg.arg1 = i;
					VideoMain.VideoHandler.sendMessage(msg);
				}
			} else {
				ConnectCount[i] = 0;
			}
		}
	}

	private void UpdateData() {
		UpdateTime++;
		// UpdateTime only advances on ticks where run calls this, so ticks while locked or after
		// home are not counted.
		if (UpdateTime == 5) {
			for (int i = 0; i < 4; i++) {
				// 判断初始化完成
				if (MessageService.IsSDKInit()) {
					if (UserData.OnLineDevs[i] != null
							&& !UserData.IsConnecting[i]) {
						UserData.mOtherInfo[i].Permission.equals("2");
					}

				}
			}
			UpdateTime = 0;
		}
	}
	
	private void BaiduInitCheck(){
		BaiduInitTimeOutCnt++;
		if(BaiduInitTimeOutCnt==20){
			if(!UserData.IsBaiduInit){//没有初始化成功
				// BaiduCheckCnt is never reset, so the init request is broadcast at most 10 times
				// over the thread's life.
				if(BaiduCheckCnt<10){
					Intent intent=new Intent("com.fos.message.baidu.init");
					mContext.sendBroadcast(intent);
				}
				BaiduCheckCnt++;
			}
			for(int i=0;i<4;i++){
				//判断初始化完成
				if(UserData.IsBaiduInit){
					if(UserData.OnLineDevs[i] != null&& !UserData.IsConnecting[i]){
						if(UserData.mOtherInfo[i].IsHavePushMessage&&!UserData.IsFosbabyCgiSend[i]&&UserData.mOtherInfo[i].MsgPushState){
							FSApi.MessagePushRegister(UserData.Push_channel_id,UserData.Push_user_id,i);
							// Marks the channel as sent, so it is not registered again on later
							// checks while this flag stays true.
							UserData.IsFosbabyCgiSend[i] =true;
						}
					}
				}
			}
			BaiduInitTimeOutCnt=0;
		}
	}
}
