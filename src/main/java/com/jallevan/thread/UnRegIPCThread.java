/*
 * Unregisters push notifications for cameras by MAC through FSApi.unRegisterPush. Which
 * constructor is used picks the mode: one camera, with its result left in IpcSet.result; an array;
 * or, when neither is given, the list in Globals.unRegistIpc. In that last mode each success is
 * removed from the list. Each success sets Globals.isNeedDelMac and Globals.strDelMac, so after a
 * batch only the last successful MAC remains. A message with obj -9999 is then sent to the handler
 * in every mode.
 */
package com.jallevan.thread;

import android.os.Handler;
import android.os.Message;

import com.jallevan.base.Globals;
import com.jallevan.newipc.IpcSet;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.PushConfigInfo;
import com.jallevan.utils.PushOperateReq;
import com.jallevan.utils.UserData;

public class UnRegIPCThread extends Thread {
	private IpcInfo unRegIpc;
	private IpcInfo[] unRegIpcArr;
	private Handler handler;

	public UnRegIPCThread(Handler handler, IpcInfo ipc) {
		this.handler = handler;
		this.unRegIpcArr = null;
		this.unRegIpc = ipc;
	}

	public UnRegIPCThread(Handler handler, IpcInfo[] ipcArr) {
		this.handler = handler;
		this.unRegIpc = null;
		this.unRegIpcArr = ipcArr;
	}

	public UnRegIPCThread(Handler handler) {
		this.handler = handler;
		this.unRegIpc = null;
		this.unRegIpcArr = null;
	}

	@Override
	public void run() {
		super.run();
		if (null != unRegIpc) {
			// Set to -1 first so anything reading it sees failure until the call returns.
			IpcSet.result = -1;
			PushOperateReq por = new PushOperateReq();
			por.cmd_oper = 2;
			por.device_type = 3;
			por.channel_id = UserData.Push_channel_id;
			por.user_id = UserData.Push_user_id;
			por.msg_type = 0;
			por.title = "";
			por.description = "";

			PushConfigInfo pci = new PushConfigInfo();
			pci.isEnable = 1;
			pci.statusMsg = "";
			pci.pushServer = 1;
			pci.tag = unRegIpc.mac;
			pci.hasReg = 1;
			IpcSet.result = FSApi.unRegisterPush(pci, por);
			if(IpcSet.result != -1){
				Globals.isNeedDelMac = true;
				Globals.strDelMac = unRegIpc.mac;
			}
		} else if (null == unRegIpcArr) {
			// One pair of request objects is reused; every field is rewritten each pass, and only
			// tag changes.
			PushOperateReq por = new PushOperateReq();
			PushConfigInfo pci = new PushConfigInfo();
			// Iterates a copy, so removing from Globals.unRegistIpc inside the loop does not
			// disturb iteration; a null entry stops the loop.
			for (IpcInfo ipc : Globals.unRegistIpc.toArray(new IpcInfo[0])) {
				if(ipc != null){
					por.cmd_oper = 2;
					por.device_type = 3;
					por.channel_id = UserData.Push_channel_id;
					por.user_id = UserData.Push_user_id;
					por.msg_type = 0;
					por.title = "";
					por.description = "";
					pci.isEnable = 1;
					pci.statusMsg = "";
					pci.pushServer = 1;
					pci.tag = ipc.mac;
					pci.hasReg = 1;
					int result = FSApi.unRegisterPush(pci, por);
					if(result != -1){
						Globals.isNeedDelMac = true;
						Globals.strDelMac = ipc.mac;
						Globals.unRegistIpc.remove(ipc);
					}
				} else {
					break;
				}
			}
		} else {
			PushOperateReq por = new PushOperateReq();
			PushConfigInfo pci = new PushConfigInfo();
			// Stops at the first null entry; later entries are not processed.
			for (int i = 0; i < unRegIpcArr.length; i++) {
				if(unRegIpcArr[i] != null){
					por.cmd_oper = 2;
					por.device_type = 3;
					por.channel_id = UserData.Push_channel_id;
					por.user_id = UserData.Push_user_id;
					por.msg_type = 0;
					por.title = "";
					por.description = "";
					pci.isEnable = 1;
					pci.statusMsg = "";
					pci.pushServer = 1;
					pci.tag = unRegIpcArr[i].mac;
					pci.hasReg = 1;
					int result = FSApi.unRegisterPush(pci, por);
					if(result != -1){
						Globals.isNeedDelMac = true;
						Globals.strDelMac = unRegIpcArr[i].mac;
					}
				} else {
					break;
				}
			}
		}
		// Sent whether or not any unregistration succeeded.
		Message msg = new Message();
		msg.obj = -9999;
		handler.sendMessage(msg);
	}
}
