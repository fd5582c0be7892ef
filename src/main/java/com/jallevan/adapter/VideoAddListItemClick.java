/*
 * Handles a tap on a camera in the add list. It rejects devices already held in one of the four
 * UserData online slots and checks the network, then either opens the login dialog or stores the
 * device in slot mId and starts logging in. The login path writes the shared globals OnLineDevs,
 * CurId, IsConnecting and OnLineNum before starting LoginThread, then notifies other parts by a
 * broadcast and by a Refresh_List message to IpcSet.
 */
package com.jallevan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.LoginThread;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.jallevan.utils.Utils2;

public class VideoAddListItemClick implements AdapterView.OnItemClickListener {
	Context mContext;
	IpcInfo[] infos;
	/**
	 * Index 0 to 3 of the UserData.OnLineDevs slot that a new login fills.
	 */
	int mId;
	/**
	 * The dialog holding the list, dismissed once the tap is handled.
	 */
	Dialog mDia;
	Utils mUtils;
	Utils2 mDoEvent;
	
	public VideoAddListItemClick(Context ct,IpcInfo[] info,int id,Dialog dia){
		mContext=ct;
		infos=info;
		mId=id;
		mDia=dia;
		mUtils=new Utils(mContext);
		mDoEvent=new Utils2(mContext);
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		IpcInfo Info = infos[position];
		// The first slot that matches decides, and each branch returns, so later slots are not
		// examined. Within a slot the tests run from strictest (same ip, port, uid and name) to
		// looser.
		for(int i=0;i<4;i++){
			// 如果设备信息完全相同
			if (UserData.OnLineDevs[i] != null
					&& UserData.OnLineDevs[i].ip.equals(Info.ip)
					&& UserData.OnLineDevs[i].webPort == Info.webPort
					&& UserData.OnLineDevs[i].uid.equals(Info.uid)&&UserData.OnLineDevs[i].devName.equals(Info.devName)) {
				if (UserData.IsConnecting[i] == true) {
					mUtils.ShowShortToast(mContext,
							mContext.getString(R.string.s_info_dev_in_connecting));
				} else {
					Message msg=new Message();
					msg.obj=UserData.Device_have_Connected;
					IpcSet.mHandler.sendMessage(msg);
				}
				return;
			} else if(UserData.OnLineDevs[i] != null
					&& UserData.OnLineDevs[i].uid.equals(Info.uid) && !Info.uid.equals("")){//如果uid已经存在
				if(UserData.IsConnecting[i]){
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_dev_in_connecting));
				}
				else{
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_info_dev_have_connected_uid));
				}
				return;
			}
			// 如果IP相等
			else if (UserData.OnLineDevs[i] != null
					&& UserData.OnLineDevs[i].ip.equals(Info.ip)
					&& UserData.OnLineDevs[i].webPort == Info.webPort) {
				if (UserData.IsConnecting[i] == true) {
					mUtils.ShowShortToast(mContext,
							mContext.getString(R.string.s_info_dev_in_connecting));
				} else {
					// isIpValid chooses the message: an address it accepts gets the "connected ip"
					// text, anything else gets the DDNS text.
					if (mDoEvent.isIpValid(Info.ip)) {
						mUtils.ShowShortToast(mContext,
								mContext.getString(R.string.s_info_dev_have_connected_ip));
					} else {
						mUtils.ShowShortToast(mContext,
								mContext.getString(R.string.s_info_dev_have_connected_ddns));
					}
				}
				return;
			}
		}
		boolean IsnetworkConnected = mDoEvent.CheckNetwork(mContext);
		if (IsnetworkConnected) {
			// Unless Is3G permits mobile data, an active mobile network ends the tap here with a
			// long toast, returning before the dialog is dismissed.
			if (!UserData.Is3G) {
				// 是不是wifi模式
				ConnectivityManager connectMgr = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectMgr.getActiveNetworkInfo();
				if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
					mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_info_login_not_wifi));
					return;
				}
			}
			// With no stored credentials, the login dialog for slot mId opens instead of a
			// connection attempt.
			if(Info.userName.equals("")&&Info.passWord.equals("")){
				mUtils.ShowLogDialog(Info, mId);
				mDia.dismiss();
			}
			else{
				// The slot is claimed and marked connecting before the thread starts, so a second
				// tap on the same device hits the connecting branch above.
				UserData.OnLineDevs[mId] = Info;
				UserData.CurId = mId;
				UserData.IsConnecting[mId] = true;
				UserData.OnLineNum=mUtils.GetOnlineNum();
				String tempUID;
				// The UID handed to LoginThread is capped at 20 characters: a 24-character uid
				// keeps its first 20, while a null or shorter one passes unchanged.
				if (Info.uid != null
						&& Info.uid.length() > 20) {
					tempUID = Info.uid.substring(0, 20);
				} else {
					tempUID = Info.uid;
				}
				new LoginThread(Info, tempUID,mId).start();
				mContext.sendBroadcast(new Intent("com.fos.video.check.add"));
				if(IpcSet.mHandler!=null){
					Message msg=new Message();
					msg.obj=UserData.Refresh_List;
					IpcSet.mHandler.sendMessage(msg);
				}
			}
			
		}
		// Also reached when there is no network, closing the dialog without connecting.
		mDia.dismiss();
	}

}
