/*
 * Shows the wireless networks a camera can see and opens a settings dialog for a chosen one. For
 * most devices the scan button asks the device to refresh its list, a delayed check 30 s later
 * posts a timeout unless mOldTime moved meanwhile, and results reach the static mHandler, which
 * parses either a "key=value;" reply (devType 0) or a paged tagged reply into mDataList for the
 * adapter. For a baby camera reached at the gateway address, a Timer scans from the phone every 3
 * s and hands sorted lists to mHandler instead. The back button, back key and disconnect broadcast
 * null mHandler and cancel mTimer so that late results are dropped.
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
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.adapter.WirelessListAdapter;
import com.jallevan.dialog.WirelessSetDialog;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.WifiInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.jallevan.utils.WifiAdmin;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**   
 * @Description: 摄像机无线网络列表及设置
 */

public class WirelessSettingsActivity extends Activity
{
		/**
		 * Static, so a value read from meta-data in onCreate stays for later instances in the same
		 * process; the scan click compares it with the device IP to choose the phone-side scan.
		 */
		private static String IP_GATE = "192.168.1.1";						// 婴幼儿IPC网关地址, manifest meta-data "baby_gateway_ip" overrides it
		Context mContext;													// Activity上下文
		private final int Time_out = 0;										// 超时标识
		private final int Refresh_List_View = 1;							// 刷新ListView标识
		
		/**
		 * Static and public so results can be posted from other threads; the senders in this class
		 * check it for null, which is how setting it to null on leaving drops late results.
		 */
		static public Handler mHandler;										// 自身的Handler
		/**
		 * Index into UserData.OnLineDevs and UserData.mOtherInfo; GetInfoId falls back to 0 when
		 * no slot matches.
		 */
		public int mID;														// 该摄像机在OnLineDevs数组中的位置
		Dialog mLoadDia;													// 网络列表获取时显示的dialog
		ImageView mBack;													// 返回按钮
		ListView mList;														// 无线网络ListView
		WirelessListAdapter mAdapter;										// WirelessListAdapter
		
		ImageView mPre,mNext;												// 上一页，下一页按钮
		TextView mTotalText;												// 总页数
		TextView mCurText;													// 当前页数
		EditText mInput;													// 输入页数
		Button mScan;														// 扫描按钮
		Button mGo;															// GO按钮
		Button mAdd;														// 添加按钮
		View mChooseView;													// 翻页布局，梦居设备不需要
		/**
		 * Pages of 10 entries, derived from the reply's totalCnt in H264GetWifiList and used as
		 * the upper bound for Next and GO.
		 */
		int mTotalCnt;														// 无线网络总页数
		int mCurCnt;														// 当前显示页面所显示的数量，应该为10个
		int mCurPage = 1;													// 当前页
			
		Utils mUtils;

		private IntentFilter 		filter;   								// 广播过滤器
		private MyReceiver		mReceiver;             					// 广播接收器    
		Timer  							mTimer;										// 定时器
		WifiAdmin 					mWifiAdmin;							// WifiAdmin类
		List<ScanResult> 			mWifiList;							// ScanResult列表
		SortComparator 				mComparator;						// 信号排序
		List<WifiInfo> 					mDataList = new ArrayList<WifiInfo>();		// WifiInfo列表
		Lock 						mLock = new ReentrantLock(); 			//多线程锁    
		boolean 					IsTimerSchedule = false;				// 是否已启动定时扫描
		
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.wireless_setting_layout);

			mUtils = new Utils(this);	
			mContext = this;
			mID = GetInfoId();
			try {
				// metaData is null when the app declares none; the exception is swallowed and the
				// current value kept.
				IP_GATE = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("baby_gateway_ip", IP_GATE);
			} catch (Exception e) {
			}
			// 加载中界面
			mLoadDia = new AlertDialog.Builder(mContext).create();
			mLoadDia.setCancelable(true);
			mLoadDia.setCanceledOnTouchOutside(false);
			// show() runs before getWindow().setContentView so the progress layout replaces the
			// dialog's default content; the dismiss below hides it until a scan or page request
			// shows it again.
			mLoadDia.show();
			mLoadDia.getWindow().setContentView(R.layout.progress_dialog);
			// Cancelling moves mOldTime forward, so the pending 30 s check finds less than 30000
			// ms elapsed and shows no timeout toast.
			mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{		
					mOldTime = System.currentTimeMillis();
				}
			});
			mLoadDia.dismiss();
			mList = (ListView) findViewById(R.id.list_wireless_settings); 
			// 返回
			mBack = (ImageView) findViewById(R.id.img_dev_wireless_settings_back);
			// 翻页
			mPre = (ImageView) findViewById(R.id.img_h264_wireless_page_pre);
			mNext = (ImageView) findViewById(R.id.img_h264_wireless_page_next);
			mTotalText = (TextView) findViewById(R.id.text_h264_wireless_total_page);
			mCurText = (TextView) findViewById(R.id.text_h264_wireless_cur_page);
			mScan = (Button) findViewById(R.id.bt_wireless_scan);
			mGo = (Button) findViewById(R.id.bt_h264_wireless_page_go);
			mAdd = (Button) findViewById(R.id.bt_wireless_add);
			mInput = (EditText) findViewById(R.id.edit_h264_wireless_page_input);
			mChooseView = findViewById(R.id.view_h264_wireless_page_choose);
			
			mBack.setOnClickListener(new MyClick());
			mScan.setOnClickListener(new MyClick());
				// 翻页
			mPre.setOnClickListener(new MyClick());
			mNext.setOnClickListener(new MyClick());
			mGo.setOnClickListener(new MyClick());
			mAdd.setOnClickListener(new MyClick());
			// 列表
			mAdapter = new WirelessListAdapter(WirelessSettingsActivity.this, mDataList);
			mList.setAdapter(mAdapter);	
			mList.setOnItemClickListener(new MyOnItemClickListener());
		
			// 注册广播
			filter = new IntentFilter();   
			mReceiver = new MyReceiver();
			filter.addAction("com.fos.disconnect.device");
			registerReceiver(mReceiver, filter);
			
			// 获取网络信息
			mHandler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg)
				{
					
					// Dispatches on arg1 only; a Message whose arg1 was never set reads 0, which
					// equals Time_out.
					int m = msg.arg1;
					switch(m)     //msg.arg1;
					{
					// The phone-side scan hands its new list here, so the adapter's list changes
					// on the UI thread only.
					case Refresh_List_View:
							mDataList.clear();
							mDataList.addAll((List<WifiInfo>)msg.obj);
							mAdapter.notifyDataSetChanged();
							break;
					case UserData.Get_wifi_list_ok:
							// 网络列表	
							if(UserData.SetDevInfo.devType == 0)
							{
									// 梦居
									String ret = FSApi.GetWifiList(mID);
									// A reply holding "ap_number=0" anywhere after its first
									// character is treated as no networks and reported as a fetch
									// error.
									int i = ret.indexOf("ap_number=0");
									if(i > 0)
									{
											mUtils.ShowShortToast(mContext, getString(R.string.s_device_wireless_get_data_error));
									}
									else
									{
											MJGetWifiList(ret);
											mChooseView.setVisibility(View.GONE);
									}
							}
							else
							{
									// 标准设备
									H264GetWifiList();
									mChooseView.setVisibility(View.VISIBLE);
						    }	
							// Moving mOldTime to now makes the pending timeout check see less than
							// 30 s elapsed, so no error toast follows a received list.
							mLoadDia.dismiss();
							mOldTime = System.currentTimeMillis();
							break;
					case UserData.Get_mj_wifi_list_ok:
							String ret = (String)msg.obj;
							MJGetWifiList(ret);
							mLoadDia.dismiss();
							mOldTime = System.currentTimeMillis();
							break;
					case Time_out:
							mLoadDia.dismiss();
							mOldTime = System.currentTimeMillis();
							// 数据获取超时
							mUtils.ShowShortToast(mContext, getString(R.string.s_device_wireless_get_data_error));
							break;
					}
				}
			};		
		}
		
		/**
		 * Reads the count after "ap_number", then for each index i looks up "ap_ssid[i]" and
		 * "ap_security[i]" anywhere in the reply, so field order does not matter.
		 */
		private void MJGetWifiList(String s)
		{
				mDataList.clear();
				String ret = s;
				String n = ret.substring(ret.indexOf("ap_number"), ret.length());
				// The count is the text between "=" and the first ";" after "ap_number"; for
				// "ap_number=3;" the loop runs 3 times.
				int num = Integer.parseInt(n.substring(n.indexOf("=") + 1, n.indexOf(";")));
			
				for(int i = 0; i < num; i++)
				{
					WifiInfo info = new WifiInfo();
					String ca = ret.substring(ret.indexOf("ap_ssid["+ i + "]"), ret.length() - 1);
					// Skips "=" plus one character and drops the character before ";", so
					// ap_ssid[0]="Home"; yields Home.
					String ssid = ca.substring(ca.indexOf("=") + 2, ca.indexOf(";") - 1);
					// 跳过无名无线
					if(ssid.equals(""))
						continue;
					info.SSID = ssid;
				
					// add sits inside the try, so an entry whose security value fails to parse is
					// left out; with skipped empty SSIDs, the list can end up shorter than the
					// count.
					try
					{
							ca = ret.substring(ret.indexOf("ap_security["+ i + "]"), ret.length() - 1);
							String type = ca.substring(ca.indexOf("=") + 1, ca.indexOf(";"));
							int t = Integer.parseInt(type);
							switch(t)
							{
							case 0:
									info.Type= "";
									break;
							case 1:
									info.Type = "WEP";
									break;
							case 2:
									info.Type = "WPAPSK(TKIP)";
									break;
							case 3:
									info.Type = "WPAPSK(AES)";
									break;
							case 4:
									info.Type = "WPA2PSK(AES)";
									break;
							case 5:
									info.Type = "WPA2PSK(TKIP)";
									break;
							default:
									info.Type= "";
									break;
							}
							mDataList.add(info);
					}
					catch(Exception e)
					{
							
					}
					
				}
				mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Reads the device's reply for the current page: totalCnt gives the page count, curCnt the
		 * number of <apN> entries on this page, and each entry is plus-separated fields.
		 */
		private void H264GetWifiList()
		{
			 mDataList.clear();
			 String ret = FSApi.GetWifiList(mID);
			
			  if((ret != null) && (ret.length() > 0))
				{
					  // The reply is URL-decoded only when webPort equals mediaPort.
					  if(UserData.SetDevInfo.webPort ==  UserData.SetDevInfo.mediaPort)
							ret = URLDecoder.decode(ret);
				   	// 获取总数用于翻页显示
					  String to = ret.substring(ret.indexOf("<totalCnt>") + 10, ret.indexOf("</totalCnt>"));
					  // Rounds up to whole pages of 10: totalCnt 23 gives 23/10 = 2 plus 1 for the
					  // remainder 3, so 3 pages; totalCnt 0 gives 0 pages.
					  mTotalCnt = Integer.parseInt(to)/10;
					  if(Integer.parseInt(to)%10 > 0)
						  	mTotalCnt++;
					  mTotalText.setText(mTotalCnt + "");
					  mCurText.setText(mCurPage + "");
					  mInput.setText("");
					  
					  String cu = ret.substring(ret.indexOf("<curCnt>") + 8, ret.indexOf("</curCnt>"));
					  mCurCnt = Integer.parseInt(cu);
					
					 
					 for(int i = 0; i < mCurCnt; i++)
					 {
						 	WifiInfo info = new WifiInfo();
							// The offset 5 is the length of "<apN>" for single-digit indices,
							// which covers a page of at most 10 entries.
							String s = ret.substring(ret.indexOf("<ap"+i+">") + 5, ret.indexOf("</ap"+i+">"));
							String ssid = s.substring(0, s.indexOf("+"));
							info.SSID = ssid;

							// Trace for "Home+a+-50+b+3": SSID Home, two cuts leave "-50+b+3" so
							// Level is -50, the next cut leaves "b+3" and the type code is 3,
							// giving WPA2; the second and fourth fields are not read.
							s = s.substring(s.indexOf("+") + 1, s.length());
							s = s.substring(s.indexOf("+") + 1, s.length());
							String signal = s.substring(0, s.indexOf("+"));
							info.Level = Integer.parseInt(signal);

							s = s.substring(s.indexOf("+") + 1, s.length());
							int j = Integer.parseInt(s.substring(s.indexOf("+") + 1, s.length()));
							// Codes outside 0 to 4 leave Type at whatever WifiInfo starts with.
							switch(j)
							{
							case 0:
									info.Type= "";
									break;
							case 1:
									info.Type = "WEP";
									break;
							case 2:
									info.Type = "WPA";
									break;
							case 3:
									info.Type = "WPA2";
									break;
							case 4:
									info.Type = "WPA/WPA2";
									break;
							}

						    mDataList.add(info);
					 }
					 mAdapter.notifyDataSetChanged();
				}
		}
		
		private void FosBabyGetWifiList()
		{
				// Scans with the phone's own Wi-Fi rather than asking the camera.
				mWifiAdmin = new WifiAdmin(mContext);
				mComparator = new SortComparator();
				
				// 定时刷新
				// A new scan stops the timer of the scan before it.
				if(IsTimerSchedule)
					mTimer.cancel();
				// A cancelled java.util.Timer cannot be scheduled again, so each scan makes a new
				// one.
				mTimer = new Timer();
				// The first scan runs after 100 ms, then every 3000 ms until mTimer is cancelled.
				// Each run builds a new list, sorted strongest first, for mHandler to show.
				mTimer.schedule(new TimerTask() 
				{
					@Override
					public void run()
					{	
						// Runs on the Timer thread, so the list goes to mHandler in a Message
						// instead of touching the adapter here.
						mWifiAdmin.startScan();
						mWifiList = mWifiAdmin.getWifiList();
						List<WifiInfo> list = new ArrayList<WifiInfo>();
						for(int i = 0; i < mWifiList.size();i++)
						{
								ScanResult sr = mWifiList.get(i);
								
								// 设置WifiInfo
								WifiInfo info = new WifiInfo();
								info.SSID = sr.SSID;
								info.Level = sr.level;
								info.Type = GetWifiType(sr.capabilities);
								list.add(info);
						}
						Collections.sort(list, mComparator);
						if(mHandler != null)
						{
								Message msg = new Message();
								msg.arg1 = Refresh_List_View;
								msg.obj = list;
								mHandler.sendMessage(msg);
						}
					}
				}, 100, 3000);		
				IsTimerSchedule = true;
		}
		
		// 获取无线网络的加密方式
		private String GetWifiType(String type)
		{
			// Example: capabilities "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" contain both "WPA-" and
			// "WPA2" and give "WPA/WPA2"; "[WPA2-PSK-CCMP][ESS]" gives "WPA2".
			String ret = "";
			// WEP is checked first and takes precedence. If no keyword matches, the result is an
			// empty string. "WPA-" is WPA alone, since "WPA2" also contains "WPA".
			if(type.indexOf("WEP") >= 0)
			{
				ret = "WEP";
			}
			else if(type.indexOf("WPA-") >= 0 && type.indexOf("WPA2") < 0)
			{
				ret = "WPA";
			}
			else if(type.indexOf("WPA-") < 0 && type.indexOf("WPA2") >= 0)
			{
				ret = "WPA2";
			}
			else if(type.indexOf("WPA-") >= 0 && type.indexOf("WPA2") >= 0)
			{
				ret = "WPA/WPA2";
			}
			return ret;
		}
		
		// 获取该摄像机在OnLineDevs数组中的位置ID
		private int GetInfoId()
		{
			int id = 0;
			// Only the first 4 slots are checked, and a slot matches only when ip, webPort and uid
			// all equal those of UserData.SetDevInfo.
			for(int i = 0; i < 4; i++)
			{
				if(UserData.OnLineDevs[i] != null && UserData.SetDevInfo != null 
						&& UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip) 
						&& UserData.OnLineDevs[i].webPort == (UserData.SetDevInfo.webPort)
						&& UserData.OnLineDevs[i].uid.equals(UserData.SetDevInfo.uid))
				{
					id = i;
					break;
				}
			}
			return id;
		}
		
		// 信号排序
		class SortComparator implements Comparator 
		{  
			@Override  
		    public int compare(Object o1, Object o2)
		    {  
				WifiInfo a = (WifiInfo)o1;
				WifiInfo b = (WifiInfo)o2;
				
				// Sorts strongest first: for levels -70 and -40, compare(-70, -40) returns -40 -
				// (-70) = 30, so -70 goes after -40.
				return b.Level - a.Level;
			}  
		}  
		
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean ret = true;
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Same exit steps as the back button: late results are dropped and periodic scans
				// stop.
				mHandler = null;
				finish();
				if(IsTimerSchedule)
					mTimer.cancel();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}	
			else
			{
				ret = super.onKeyDown(keyCode, event);
			}
				
			return ret;
		} 
		
		@Override
		protected void onDestroy()
		{
			// The receiver registered in onCreate is unregistered here; the timer is cancelled
			// again in case the activity ends by another route.
			if(IsTimerSchedule)
				mTimer.cancel();
			unregisterReceiver(mReceiver);
			super.onDestroy();
		}
		
		@Override
		protected void onRestart()
		{
			super.onRestart();
			// When UserData.IsHomeKey is set on coming back, broadcasts "com.fos.backdesk" for
			// other receivers to act on.
			if (UserData.IsHomeKey)
			{
				Intent i = new Intent(
						"com.fos.backdesk");
				sendBroadcast(i);
			}
		}
		
		// 按键操作
		class MyClick implements View.OnClickListener 
		{
			@Override
			public void onClick(View v)
			{
				String d;
				int p;
				switch (v.getId())
				{				
				// 返回
				case R.id.img_dev_wireless_settings_back:
					mHandler = null;
					if(IsTimerSchedule)
						mTimer.cancel();
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					break;
					// 扫描
				case R.id.bt_wireless_scan:
					// A baby camera whose address equals IP_GATE is scanned from the phone; every
					// other device refreshes its own list and replies through mHandler.
					if (UserData.mOtherInfo[mID].IsBaby && UserData.OnLineDevs[mID].ip.equals(IP_GATE))
					{
							FosBabyGetWifiList();
					}
					else
					{
						mLoadDia.show();
						// A new scan lists from the first page.
						mCurPage = 1;
						FSApi.RefreshWifiList(mID);
						// 定时返回
						Handler handler= new Handler();
						handler.postDelayed(new Runnable() 
						{ 
								@Override
								public void run()
								{
									// The timeout fires only if 30 s have passed since mOldTime,
									// which a received list or a cancelled dialog resets; a list
									// arriving at 12 s leaves 18000 ms at the check, so nothing is
									// shown.
									mCurTime = System.currentTimeMillis();
									 // 防止旋转点击AP列表取消时超时依然显示提示
							  		if((mCurTime - mOldTime) >= 30000)
							  		{
					   					if(mHandler != null)
					   					{
					   							Message msg = new Message();
					   							// The handler dispatches on arg1, which stays 0 here
					   							// and so matches Time_out.
					   							msg.obj = Time_out;
					   							mHandler.sendMessage(msg);
					   					}
							  		}  
								}	
						}, 30000);
					}
			    	break;
				case R.id.bt_wireless_add:
						new WirelessSetDialog(mContext).Show();
						break;
				// 翻页
				case R.id.img_h264_wireless_page_pre:
						if(mCurPage - 1 > 0)
						{
							mLoadDia.show();
							// Page p starts at offset (p-1)*10; going back from page 3 asks for
							// offset 10, which is page 2, and the counter changes before the reply
							// arrives.
							FSApi.RequestWifiList((mCurPage-2)*10,mID);
							mCurPage--;
						}
						break;
				case R.id.img_h264_wireless_page_next:
						if(mCurPage + 1 <= mTotalCnt)
						{
							mLoadDia.show();
							// From page 2 this asks for offset 20, the start of page 3.
							FSApi.RequestWifiList((mCurPage)*10,mID);
							mCurPage++;
						}
						break;
				case R.id.bt_h264_wireless_page_go:
						d = mInput.getText().toString();
						// 非数字输入按无效页数处理
						try
						{
							p = Integer.parseInt(d);
						}
						catch(NumberFormatException e)
						{
							p = 0;
						}
						// Accepts 1 to mTotalCnt; with 3 pages, an input of 4 or a non-number
						// shows the page-number error.
						if( p > 0 && p <= mTotalCnt)
						{
							mLoadDia.show();
							mCurPage = p;
							FSApi.RequestWifiList((p - 1)*10,mID);
						}
						else
						{
							mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_device_h264_status_log_error_page_num));
						}
						break;
				}
			}
		}
		class MyOnItemClickListener implements AdapterView.OnItemClickListener
		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// position indexes mDataList, the same list the adapter displays.
					WifiInfo  info = mDataList.get(position);
					// 点击Item打开该无线网络的设置对话框
					new WirelessSetDialog(mContext,info).Show();
				}
		}
		// 广播处理
		class MyReceiver extends BroadcastReceiver
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{ 
				// Closes the screen when no online, non-connecting slot still matches the device
				// being set, or at once when the home key or screen lock flag is set.
				if (intent.getAction().equals("com.fos.disconnect.device"))
				{
					if (UserData.IsHomeKey == false && UserData.IsScreenLock == false)
					{
						int id = -1;
						for(int n = 0; n < 4; n++)
						{
							if(UserData.OnLineDevs[n] != null && !UserData.IsConnecting[n])
							{
								IpcInfo in = UserData.OnLineDevs[n];
								if(in.ip.equals(UserData.SetDevInfo.ip) && in.webPort == UserData.SetDevInfo.webPort && in.uid.equals(UserData.SetDevInfo.uid))
								{
									id = n;
								}
							}
						}
						
						if(id == -1)
						{
							mHandler = null;
							if(IsTimerSchedule)
								mTimer.cancel();
							finish();
						}
					}	
					else 
					{
						mHandler = null;
						if(IsTimerSchedule)
							mTimer.cancel();
						finish();
					}
				}
			}
		}
		
		/**
		 * Timestamps for the 30 s timeout in the scan click; mOldTime starts at 0, so a first scan
		 * with no reply always reaches the timeout.
		 */
		long mCurTime = 0;
		long mOldTime = 0;
}
