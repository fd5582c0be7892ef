/*
 * Turns the text replies returned by FSApi for one camera into per-device state held in UserData
 * arrays indexed by the device id, then tells any open screen to refresh by posting a Message to
 * its static Handler when that Handler is non-null. Two reply formats are handled: tag-delimited
 * text, read with indexOf and substring, and key=value; text, used by devType 0 devices and by the
 * MJ-named methods. GetProductAllInfo sets IsHaveProductAllInfo, and GetDevInfo only falls back to
 * guessing capability flags from its model lists when that flag is still false, so calling
 * GetProductAllInfo first lets the device-reported flags win. GetDevState and GetTemperatureState
 * call an FSApi Request method instead of parsing when no reply is available or the device is not
 * online.
 */
package com.jallevan.utils;

import android.content.Context;
import android.os.Message;

import com.jallevan.base.Globals;
import com.jallevan.dialog.CruiseDialog;
import com.jallevan.dialog.PlayerDialog;
import com.jallevan.dialog.PresetPointDialog;
import com.jallevan.motion.H264MotionDetectParser;
import com.jallevan.motion.MjMotionDetectParser;
import com.jallevan.newipc.VideoMain;
import com.jallevan.newipc.function.BasicSettingActivity;
import com.jallevan.newipc.function.CruiseActivity;
import com.jallevan.newipc.function.DeviceStatusActivity;
import com.jallevan.newipc.function.MotionDetectActivity;
import com.jallevan.newipc.function.NurseryRhymesActivity;
import com.jallevan.newipc.function.PTZSetActivity;
import com.jallevan.sdk.FSApi;

/**
 * Stateless helper: everything it parses is written into UserData, and its only own state is the
 * fixed model tables below.
 */
public class SDKCgi {

	/**
	 * Models treated as having an SD card when GetDevInfo derives flags from the model name;
	 * matching uses exact, case-sensitive equals.
	 */
	static String[] mSDDev = { "FI9821E", "HD816E", "EH8135", "EH8137",
			"EH8155", "HD818P", "FI9826P", "FI9821A", "FI9821W", "FI9821W V2",
			"FI9821W+V2", "FI9831W", "FI9831P", "FC2401P", "FC2402P",
			"FC2402PV2", "FI9821P", "FI9826W", "HD816P", "HD816PV2", "HD816W",
			"HD818W", "FI9903", "FC2403P", "FC2405P", "FI9821E", "FI9821PV2",
			"EH8165", "FosBaby" };
	/**
	 * Models marked as RS-485; a match also forces IsHavePTZ to true in GetDevInfo.
	 */
	static String[] m485Dev = { "FI9805E", "HD953E" };
	
	/**
	 * Model names that set IsBaby in GetDevInfo, which in turn gates GetTemperatureState.
	 */
	static String[] mBaby={"FosBaby"};
	
	/**
	 * Model names that set IsHavePushMessage in GetProductAllInfo, which decides whether
	 * GetDevInfo posts the push-state check to VideoMain.
	 */
	static String[] mPushMessage={"FosBaby","FosBaby+P1"};

	/**
	 * Models treated as having Wi-Fi when capabilities come from the model name.
	 */
	static String[] mWifiDev = { "EH8135", "EH8137", "EH8155", "HD963W",
			"HD818P", "FI9826P", "FI9821A", "FI9821W", "FI9821W V2",
			"FI9821W+V2", "FI9805W", "FI9831W", "FI9831P", "FC2401P",
			"FC2402P", "FC2402PV2", "FI9804W", "FI9803W", "FI9808W", "FI9808P",
			"FI9808W", "FI9818A", "FI9821P", "FI9826W", "FI9828W", "HD801P",
			"HD811W", "HD816W", "HD816P", "HD816PV2", "HD818W", "HD951W",
			"HD953W", "FI9818W V2", "FI9818W+V2", "FosBaby", "FC2403P",
			"FC2405P", "FI9821PV2", "HD931W", "EH8165" };

	/**
	 * Models treated as having pan/tilt when capabilities come from the model name.
	 */
	static String[] mPTZDev = { "FI9821E", "HD816E", "EH8135", "EH8137",
			"EH8155", "HD818P", "FI9826P", "FI9821A", "FI9821W", "FI9821W V2",
			"FI9821W+V2", "FI9821P", "FI9831W", "FI9831P", "FC2401P",
			"FC2402P", "FC2402PV2", "FI9818A", "FI9826W", "FI9828W", "HD811W",
			"HD816P", "HD816PV2", "HD816W", "HD818W", "FI9818W V2",
			"FI9818W+V2", "FI9828W", "HD963W", "FC2403P", "FC2405P",
			"FI9821E", "FI9821PV2", "EH8165" };
	
	/**
	 * Models whose zoom control is shown when capabilities come from the model name.
	 */
	static String[] mZoom = { "FI9828W","FI9826W","FI9826P","HD818W","HD818P","HD963W","EH8155","PX-3744","FC8513PZ" };

	/**
	 * Lookup table for encode: index 0..15 gives the uppercase hex digit.
	 */
	private static String hexString = "0123456789ABCDEF";
	
	/**
	 * Reads the capability flags the device reports about itself into mOtherInfo[id]. A null or
	 * empty reply changes nothing, not even IsHaveProductAllInfo.
	 */
	public static void GetProductAllInfo(int id) {

		String ret = FSApi.GetProductAllInfo(id);
		if (ret != null && ret.length() > 0) {
			// The success marker may appear anywhere in the reply; when it is absent the flag
			// below is cleared so GetDevInfo will derive capabilities from the model name.
			int state = ret.indexOf("<result>0</result>");
			if (state >= 0) {

				int s1 = ret.indexOf("<wifiType>");
				int e1 = ret.indexOf("</wifiType>");
				if (s1 >= 0 && e1 >= 0) {
					// The offset 10 is the length of the opening tag, so the substring is just the
					// tag content. Any content other than "0", including an empty one, counts as
					// having Wi-Fi.
					String wifi = ret.substring(s1 + 10, e1);
					if (wifi.equals("0")) {
						UserData.mOtherInfo[id].IsHaveWifi = false;
					} else {
						UserData.mOtherInfo[id].IsHaveWifi = true;
					}
				}

				int s2 = ret.indexOf("<sdFlag>");
				int e2 = ret.indexOf("</sdFlag>");
				if (s2 >= 0 && e2 >= 0) {
					// Only "0" and "1" change IsHaveSD; any other content leaves the previous
					// value.
					String sd = ret.substring(s2 + 8, e2);
					if (sd.equals("0")) {
						UserData.mOtherInfo[id].IsHaveSD = false;
					} else if (sd.equals("1")) {
						UserData.mOtherInfo[id].IsHaveSD = true;
					}
				}

				int s3 = ret.indexOf("<language>");
				int e3 = ret.indexOf("</language>");
				if (s3 >= 0 && e3 >= 0) {
					String lan = ret.substring(s3 + 10, e3);
					// Language codes "0" and "1" both set IsChinese, "2" clears it, and other
					// codes leave it alone. GetDevInfo later overwrites IsChinese from the product
					// name whenever that tag is present.
					if (lan.equals("0") || lan.equals("1")) {
						UserData.mOtherInfo[id].IsChinese = true;
					} else if (lan.equals("2")) {
						UserData.mOtherInfo[id].IsChinese = false;
					}
				}

				int s4 = ret.indexOf("<ptFlag>");
				int e4 = ret.indexOf("</ptFlag>");
				if (s4 >= 0 && e4 >= 0) {
					String pt = ret.substring(s4 + 8, e4);
					if (pt.equals("1")) {
						UserData.mOtherInfo[id].IsHavePTZ = true;
					} else if (pt.equals("0")) {
						UserData.mOtherInfo[id].IsHavePTZ = false;
					}
				}

				int s5 = ret.indexOf("<zoomFlag>");
				int e5 = ret.indexOf("</zoomFlag>");
				if (s5 >= 0 && e5 >= 0) {
					// Offset 10 is the length of "<zoomFlag>"; values other than "0" and "1" are
					// ignored.
					String zoom = ret.substring(s5 + 10, e5);
					if (zoom.equals("1")) {
						UserData.mOtherInfo[id].IsZoomShow = true;
					} else if (zoom.equals("0")) {
						UserData.mOtherInfo[id].IsZoomShow = false;
					}
				}

				int s6 = ret.indexOf("<rs485Flag>");
				int e6 = ret.indexOf("</rs485Flag>");
				if (s6 >= 0 && e6 >= 0) {
					// Offset 11 is the length of "<rs485Flag>".
					String is485 = ret.substring(s6 + 11, e6);
					if (is485.equals("1")) {
						UserData.mOtherInfo[id].Is485 = true;
					} else if (is485.equals("0")) {
						UserData.mOtherInfo[id].Is485 = false;
					}
				}
				int s7 = ret.indexOf("<modelName>");
				int e7 = ret.indexOf("</modelName>");
				if (s7 >= 0 && e7 >= 0) {
					String name = ret.substring(s7 + 11, e7);
					// Exact match only, so a longer model name that merely starts with the same
					// text clears IsBaby.
					if (name.equals("FosBaby")) {
						UserData.mOtherInfo[id].IsBaby = true;
					} else {
						UserData.mOtherInfo[id].IsBaby = false;
					}
				}
				int s8 = ret.indexOf("<modelName>");
				int e8 = ret.indexOf("</modelName>");
				if (s8 >= 0 && e8 >= 0) {
					String name = ret.substring(s8 + 11, e8);
					// The else branch clears the flag on each miss and break stops at the first
					// hit, so the net result is true only if the name equals some entry. With the
					// two entries, "FosBaby+P1" misses the first entry, sets false, then matches
					// the second and sets true.
					for(int i=0;i<mPushMessage.length;i++){
						if (name.equals(mPushMessage[i])) {
							UserData.mOtherInfo[id].IsHavePushMessage=true;
							break;
						} else {
							UserData.mOtherInfo[id].IsHavePushMessage = false;
						}
					}
				}

				// Set last, so GetDevInfo only skips its model-table guesses once every tag above
				// has been applied.
				UserData.mOtherInfo[id].IsHaveProductAllInfo = true;

			} else {
				UserData.mOtherInfo[id].IsHaveProductAllInfo = false;
			}
		}
	}

	/**
	 * Parses the device state reply in one of two formats chosen by devType, stores the fields in
	 * mOtherInfo[id], and asks the settings view to refresh. With no reply or no online entry for
	 * id it requests the state instead, so a later call can find data.
	 */
	public static void GetDevState(int id) {
		String DevState = FSApi.GetDevState(id);
		if((DevState != null) && (DevState.length()>0) && (UserData.OnLineDevs[id] != null)){
			// devType 0 replies are key=value; text; every other device type returns tagged text.
			if (UserData.OnLineDevs[id].devType == 0) {
				
				int start = DevState.indexOf("led_mode=");
				if (start >= 0) {
					// Reads exactly one character after "led_mode=", whose length is 9.
					String state = DevState.substring(start + 9, start + 10);
					if (state.equals("0") || state.equals("1")) {
						
					} else if (state.equals("2")) {
						
					}
				}
				
				int start1 = DevState.indexOf("ptz_disable_preset");
				if (start1 >= 0) {
					// "ptz_disable_preset" is 18 characters, so +19 skips it and the "=" and reads
					// one digit. "0" means presets are not disabled, so IsPresetOn is true; "1"
					// clears it.
					String IsPreset = DevState.substring(start1 + 19,
							start1 + 20);
					if (IsPreset.equals("0")) {
						UserData.mOtherInfo[id].IsPresetOn = true;
					} else if (IsPreset.equals("1")) {
						UserData.mOtherInfo[id].IsPresetOn = false;
					}
				}

				int start2 = DevState.indexOf("ptz_patrol_rate");
				if (start2 >= 0) {
					// Searching only from the key onward makes the first "=" and ";" belong to
					// this key. For "ptz_patrol_rate=5;" the value is "5".
					String s = DevState.substring(start2, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String PTZSpeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].PTZSpeed = PTZSpeed;
					}
	
				}
				int start3 = DevState.indexOf("ptz_patrol_up_rate");
				if (start3 >= 0) {
					String s = DevState.substring(start3, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String uspeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].MJUpPtzSpeed = uspeed;
					}
				}

				int start4 = DevState.indexOf("ptz_patrol_down_rate");
				if (start4 >= 0) {
					String s = DevState.substring(start4, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String dspeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].MJDownPtzSpeed = dspeed;
					}
				}

				int start5 = DevState.indexOf("ptz_patrol_left_rate");
				if (start5 >= 0) {
					String s = DevState.substring(start5, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String dspeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].MJLeftPtzSpeed = dspeed;
					}
				}

				int start6 = DevState.indexOf("ptz_patrol_right_rate");
				if (start6 >= 0) {
					String s = DevState.substring(start6, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String dspeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].MJRightPtzSpeed = dspeed;
					}
				}

				int start7 = DevState.indexOf("ptz_patrol_h_rounds");
				if (start7 >= 0) {
					String s = DevState.substring(start7, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String dspeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].MJHRounds = dspeed;
					}
				}

				int start8 = DevState.indexOf("ptz_patrol_v_rounds");
				if (start8 >= 0) {
					String s = DevState.substring(start8, DevState.length());
					int st = s.indexOf("=");
					int end = s.indexOf(";");
					if (st >= 0 && end >= 0) {
						String dspeed = s.substring(st + 1, end);
						UserData.mOtherInfo[id].MJVRounds = dspeed;
					}
				}

				int start9 = DevState.indexOf("ptz_center_onstart");
				if (start9 >= 0) {
					// Like the preset flag, reads the single character after the 18-character key
					// and its "=", without checking it.
					String dspeed = DevState.substring(start9 + 19,
							start9 + 20);
					UserData.mOtherInfo[id].MJStartCenter = dspeed;
				}
				
				// Tells the PTZ settings screen the devType 0 values are ready; it is only sent
				// for devType 0 devices.
				if (PTZSetActivity.mHandler != null) {
					Message msg = new Message();
					msg.obj = UserData.Get_mj_dev_state_ok;
					PTZSetActivity.mHandler.sendMessage(msg);
				}
			} else {
				int start_result = DevState.indexOf("<result>");
				int end_result = DevState.indexOf("</result>");
				// The eight is the length of "<result>". Each field below is read the same way,
				// with the offset equal to its opening tag's length, and stored as raw text
				// without conversion.
				String result = DevState.substring(start_result + 8,
						end_result);
				// The OnLineDevs check repeats the outer one; the status screen is only notified
				// when the result code is "0".
				if (result.equals("0") && UserData.OnLineDevs[id] != null) {

					int start_io = DevState.indexOf("<IOAlarm>");
					int end_io = DevState.indexOf("</IOAlarm>");
					String io = DevState.substring(start_io + 9, end_io);
					UserData.mOtherInfo[id].H264IOAlarm = io;

					int start_m = DevState.indexOf("<motionDetectAlarm>");
					int end_m = DevState.indexOf("</motionDetectAlarm>");
					String motion = DevState.substring(start_m + 19, end_m);
					UserData.mOtherInfo[id].H264MotionAlarm = motion;

					int start_s = DevState.indexOf("<soundAlarm>");
					int end_s = DevState.indexOf("</soundAlarm>");
					String sound = DevState.substring(start_s + 12, end_s);
					UserData.mOtherInfo[id].H264SoundAlarm = sound;

					int start_r = DevState.indexOf("<record>");
					int end_r = DevState.indexOf("</record>");
					String record = DevState.substring(start_r + 8, end_r);
					UserData.mOtherInfo[id].H264RecordStatus = record;

					int start_sd = DevState.indexOf("<sdState>");
					int end_sd = DevState.indexOf("</sdState>");
					String sdState = DevState.substring(start_sd + 9, end_sd);
					UserData.mOtherInfo[id].H264SDStatus = sdState;

					int start_sf = DevState.indexOf("<sdFreeSpace>");
					int end_sf = DevState.indexOf("</sdFreeSpace>");
					String sdFreeSpace = DevState.substring(start_sf + 13,
							end_sf);
					UserData.mOtherInfo[id].H264SDFree = sdFreeSpace;

					int start_st = DevState.indexOf("<sdTotalSpace>");
					int end_st = DevState.indexOf("</sdTotalSpace>");
					String sdTotalSpace = DevState.substring(start_st + 14,
							end_st);
					UserData.mOtherInfo[id].H264SDTotal = sdTotalSpace;

					int start_ns = DevState.indexOf("<ntpState>");
					int end_ns = DevState.indexOf("</ntpState>");
					String ntpState = DevState.substring(start_ns + 10, end_ns);
					UserData.mOtherInfo[id].H264NtpStatus = ntpState;

					int start_ds = DevState.indexOf("<ddnsState>");
					int end_ds = DevState.indexOf("</ddnsState>");
					String ddnspState = DevState
							.substring(start_ds + 11, end_ds);
					UserData.mOtherInfo[id].H264DDNSStatus = ddnspState;

					int start_us = DevState.indexOf("<upnpState>");
					int end_us = DevState.indexOf("</upnpState>");
					String upnpState = DevState.substring(start_us + 11, end_us);
					UserData.mOtherInfo[id].H264UpnpStatus = upnpState;

					int start_iw = DevState.indexOf("<isWifiConnected>");
					int end_iw = DevState.indexOf("</isWifiConnected>");
					String isWifiConnected = DevState.substring(
							start_iw + 17, end_iw);
					UserData.mOtherInfo[id].H264WifiStatus = isWifiConnected;
					
					int start_il = DevState.indexOf("<infraLedState>");
					int end_il = DevState.indexOf("</infraLedState>");
					String infraLedState = DevState.substring(
							start_il + 15, end_il);
					UserData.mOtherInfo[id].H264IRStatus = infraLedState;
					
					if (DeviceStatusActivity.mHandler != null) {
						Message msg = new Message();
						msg.obj = UserData.Get_device_status_ok;
						DeviceStatusActivity.mHandler.sendMessage(msg);
					}
				}
			}
			// Runs for both formats and whatever the result code was, once any non-empty reply has
			// been parsed.
			SendSettingRefreshMsg();
		}else{
			// Also reached when the device has no OnLineDevs entry, not only when the reply is
			// missing.
			FSApi.RequestDevState(id);
		}
	}

	/**
	 * Stores the IR mode reported for device id and asks VideoMain to refresh its settings view.
	 */
	public static void GetLedIrMode(int mode,int id) {
		UserData.mOtherInfo[id].IRState=mode;
		SendSettingRefreshMsg();
	}

	/**
	 * Parses the motion detection config with the parser matching the device type and notifies the
	 * settings, motion-detect views. Nothing is parsed or sent when the reply is empty or the
	 * device is offline.
	 */
	public static void GetMotionDetectConfig(int id) {
		String ret = FSApi.GetMotionDetectConfig(id);
		if((ret != null) && (ret.length()>0) && (UserData.OnLineDevs[id] != null)){
			if (UserData.OnLineDevs[id].devType == 0) {
				// For devType 0 the same reply also carries the user list, which is extracted only
				// when none has been stored for this id yet.
				UserData.mMjMotionInfos[id] = MjMotionDetectParser
						.ParseMotionDetect(ret);
				if(UserData.mUserList[id]==null){
					MjMotionDetectParser.MJGetAllUserList(ret,id);
				}

			} else {
				// Reads only the single character after "<result>", so a multi-digit code starting
				// with 0 would also count as success. On failure the old mMotionInfos entry is
				// kept.
				String result = ret.substring(
						ret.indexOf("<result>") + 8, ret
								.indexOf("<result>") + 9);
				if (result.equals("0")) {
					UserData.mMotionInfos[id] = H264MotionDetectParser
							.ParseMotionDetect(ret);
				}

			}
		
		// These refresh and completion messages are sent even when the H264 result code was not
		// "0", so the views redraw from whatever info is stored.
		SendSettingRefreshMsg();
		SendMotionRefreshMsg(id);
		if (MotionDetectActivity.mHandler != null) {
			Message msg=new Message();
			msg.obj=UserData.Get_motion_detect_ok;
			MotionDetectActivity.mHandler.sendMessage(msg);
		}
		}
	}

	/**
	 * Only devices flagged IsBaby, as set by GetProductAllInfo or GetDevInfo, are queried; for
	 * others the call does nothing.
	 */
	public static void GetTemperatureState(int id) {
		if (UserData.mOtherInfo[id].IsBaby) {
		String temperatureState=FSApi.GetTemperatureState(id);
		if((temperatureState != null) && (temperatureState.length()>0) && (UserData.OnLineDevs[id] != null)){
			int startState = temperatureState.indexOf("<state>");
			int endState = temperatureState.indexOf("</state>");
			// Offset 7 is the length of "<state>"; the alarm state is kept as raw text.
			String state = temperatureState.substring(
					startState + 7, endState);
			UserData.mOtherInfo[id].H264TemperatureAlarm = state;
			if(DeviceStatusActivity.mHandler!=null){
				Message msg=new Message();
				msg.obj=UserData.Get_device_status_ok;
				DeviceStatusActivity.mHandler.sendMessage(msg);
			}
		SendSettingRefreshMsg();
		}else{
			// Issues a request when there is no reply or the device is offline.
			FSApi.RequestTemperatureState(id);
		}
		}
	}

	/**
	 * Parses the device info reply into mOtherInfo[id]: model, name, MAC, clock, versions, and,
	 * when the device did not report its own capabilities, flags guessed from the model tables. It
	 * then notifies VideoMain, the status and basic settings screens. Every step below runs only
	 * when the result code is "0".
	 */
	public static void GetDevInfo(int id) {
		String ret = FSApi.GetDevInfo(id);
		if (ret == null) {
			return;
		}
		int st=ret.indexOf("<result>");
		int ed=ret.indexOf("</result>");
		if(st>=0 && ed>=0){
			String result=ret.substring(st + 8,ed);
			if(result.equals("0")){
		// The null test repeats the early return; the length and online checks still filter here.
		if ((ret != null) && (ret.length()>0) && (UserData.OnLineDevs[id] != null)){
			
			int start_pro = ret.indexOf("<productName>");
			int end_pro = ret.indexOf("</productName>");
			if (start_pro >= 0 && end_pro >= 0) {
			String model_pro = ret.substring(
					ret.indexOf("<productName>") + 13, ret
							.indexOf("</productName>"));
			// Stored whether or not product info was received earlier, so DevModel always follows
			// this reply when the tag is present.
			UserData.mOtherInfo[id].DevModel = model_pro;
			// These global markers are only ever set to 1 here and never reset, so after several
			// devices both can be 1.
			if(model_pro.startsWith("FI89")){
				UserData.connectedOldType=1;
			}else{
				UserData.connectedNewType=1;
			}
			
			// Overrides any IsChinese value set from the language tag in GetProductAllInfo, based
			// only on substrings of the product name.
			if ((model_pro.indexOf("HD") >= 0)
					|| (model_pro.indexOf("EH") >= 0)
					|| (model_pro.indexOf("FosBaby") >=0)) {
				UserData.mOtherInfo[id].IsChinese = true;
			} else {
				UserData.mOtherInfo[id].IsChinese = false;
			}
			
			}
			
			// Fallback path: the model-name tables are used only when GetProductAllInfo did not
			// succeed for this id.
			if (!UserData.mOtherInfo[id].IsHaveProductAllInfo) {

				int start = ret.indexOf("<productName>");
				int end = ret.indexOf("</productName>");
				if (start >= 0 && end >= 0) {
					String model = ret.substring(
							ret.indexOf("<productName>") + 13, ret
									.indexOf("</productName>"));
					UserData.mOtherInfo[id].DevModel = model;

					if ((model.indexOf("HD") >= 0)
							|| (model.indexOf("EH") >= 0)
							|| (model.indexOf("FosBaby") >=0)) {
						UserData.mOtherInfo[id].IsChinese = true;
					} else {
						UserData.mOtherInfo[id].IsChinese = false;
					}
						
					// Each loop clears the flag on a miss and breaks on the first exact match, so
					// a flag ends true only when the model equals some entry in that table.
					for (int i = 0; i < mZoom.length; i++) {
						if (model.equals(mZoom[i])){
							UserData.mOtherInfo[id].IsZoomShow=true;
							break;
						}else{
							UserData.mOtherInfo[id].IsZoomShow=false;
						}
					}
					
					for (int i = 0; i < mPTZDev.length; i++) {
						if (model.equals(mPTZDev[i])) {
							UserData.mOtherInfo[id].IsHavePTZ = true;
							break;
						} else {
							UserData.mOtherInfo[id].IsHavePTZ = false;
						}
					}
					for (int i = 0; i < mWifiDev.length; i++) {
						if (model.equals(mWifiDev[i])) {
							UserData.mOtherInfo[id].IsHaveWifi = true;
							break;
						} else {
							UserData.mOtherInfo[id].IsHaveWifi = false;
						}
					}
					// Runs after the PTZ loop, so an RS-485 model gets IsHavePTZ true even though
					// it is absent from mPTZDev.
					for (int i = 0; i < m485Dev.length; i++) {
						if (model.equals(m485Dev[i])) {
							UserData.mOtherInfo[id].Is485 = true;
								UserData.mOtherInfo[id].IsHavePTZ = true;
							break;
						} else {
							UserData.mOtherInfo[id].Is485 = false;
						}
					}
					for (int i = 0; i < mSDDev.length; i++) {
						if (model.equals(mSDDev[i])) {
							UserData.mOtherInfo[id].IsHaveSD = true;
							break;
						} else {
							UserData.mOtherInfo[id].IsHaveSD = false;
						}
					}
					for (int i = 0; i < mBaby.length; i++) {
						if (model.equals(mBaby[i])) {
							UserData.mOtherInfo[id].IsBaby = true;
							break;
						} else {
							UserData.mOtherInfo[id].IsBaby = false;
						}
					}
				}
			}
			
				// Sent on every successful reply so the video screen redraws its zoom controls
				// from the updated IsZoomShow.
				if(VideoMain.VideoHandler!=null)
				{
					Message msg=new Message();
					msg.obj=UserData.Refresh_Zoom_view_state;
					VideoMain.VideoHandler.sendMessage(msg);
				}
				
				
				// Unlike the product name, these tags are read without checking that they exist.
				String name = ret.substring(ret.indexOf("<devName>") + 9, ret
						.indexOf("</devName>"));
				UserData.mOtherInfo[id].H264CamName = name;

				String mac = ret.substring(ret.indexOf("<mac>") + 5, ret
						.indexOf("</mac>"));
				UserData.mOtherInfo[id].H264CamID = mac;

				String year = ret.substring(ret.indexOf("<year>") + 6, ret
						.indexOf("</year>"));// 年
				String mon = ret.substring(ret.indexOf("<mon>") + 5, ret
						.indexOf("</mon>"));// 月
				String day = ret.substring(ret.indexOf("<day>") + 5, ret
						.indexOf("</day>"));// 日

				String hour = ret.substring(ret.indexOf("<hour>") + 6, ret
						.indexOf("</hour>"));// 时
				// Hour, minute and second are padded to two digits; year, month and day are not.
				// Hour "7", minute "5" and second "30" give "07:05:30" after the date and three
				// spaces.
				if (hour.length() == 1) {
					hour = "0" + hour;
				}
				String min = ret.substring(ret.indexOf("<min>") + 5, ret
						.indexOf("</min>"));// 分
				if (min.length() == 1) {
					min = "0" + min;
				}
				String sec = ret.substring(ret.indexOf("<sec>") + 5, ret
						.indexOf("</sec>"));// 秒
				if (sec.length() == 1) {
					sec = "0" + sec;
				}
				String time = year + "/" + mon + "/" + day + "   " + hour + ":"
						+ min + ":" + sec;

				UserData.mOtherInfo[id].H264CamTime = time;

				String app = ret.substring(ret.indexOf("<firmwareVer>") + 13,
						ret.indexOf("</firmwareVer>"));
				UserData.mOtherInfo[id].H264AppVersion = app;

				String sys = ret.substring(ret.indexOf("<hardwareVer>") + 13,
						ret.indexOf("</hardwareVer>"));
				UserData.mOtherInfo[id].H264SysVersion = sys;

			

			if (DeviceStatusActivity.mHandler != null) {
				Message msg = new Message();
				msg.obj = UserData.Get_device_info_ok;
				DeviceStatusActivity.mHandler.sendMessage(msg);
			}

			if (BasicSettingActivity.mHandler != null) {
				Message msg = new Message();
				msg.obj = UserData.Get_device_info_ok;
				BasicSettingActivity.mHandler.sendMessage(msg);
			}

				// IsHavePushMessage is only set by GetProductAllInfo, so this check is sent only
				// when that call succeeded earlier; arg1 carries the device id.
				if(UserData.mOtherInfo[id].IsHavePushMessage){
					if(VideoMain.VideoHandler!=null){
						Message msg=new Message();
						msg.obj=UserData.Fosbaby_push_state_check;
						msg.arg1=id;
						VideoMain.VideoHandler.sendMessage(msg);	
				}
			}
			}
		}
		}
	}

	/**
	 * Maps the one-character privilege in a devType 0 reply to the app's permission string for
	 * device id and asks VideoMain to refresh permission-dependent views.
	 */
	public static void GetUserPermissionMJ(String ret, int id) {

		if ((ret != null) && (ret.length()>0) && (UserData.OnLineDevs[id] != null)) {

			int start = ret.indexOf("pri");
			if (start >= 0) {
				// Skips "pri" and one following character, then reads a single character. Values
				// other than 1, 2 and 3 leave Permission unchanged, but the refresh is still sent.
				String permission = ret.substring(ret.indexOf("pri") + 4, ret
						.indexOf("pri") + 5);
				if (permission.equals("3")) {// 操作者
					UserData.mOtherInfo[id].Permission = "2";
				} else if (permission.equals("2")) {// 游客
					UserData.mOtherInfo[id].Permission = "1";
				} else if (permission.equals("1")) {// 浏览者
					UserData.mOtherInfo[id].Permission = "0";
				}
			SendViewPermissionSetting();
		}
		}
	}

	/**
	 * Fetches the user list for tag-format devices and hands it to SdkMsgUtils when the result
	 * code is "0".
	 */
	public static void GetUserList(int id) {
		String ret=FSApi.GetUserList(id);
		if((ret != null) && (ret.length()>0) && (UserData.OnLineDevs[id] != null)){
			try{
				// Any exception from this extraction or from H264GetAllUserList is caught and
				// dropped, and the permission refresh below is then not sent.
				String result=ret.substring(ret.indexOf("<result>") + 8,ret.indexOf("</result>"));
				if(result.equals("0")){
					SdkMsgUtils.H264GetAllUserList(ret, id);		
				}
				// Sent for any result code that parsed without an exception.
				SendViewPermissionSetting();
			}catch(Exception e){}
	}
		
	}

	/**
	 * Rebuilds the 16 preset slots for device id from the reply and notifies the preset dialog and
	 * PTZ settings screen when the result code is "0".
	 */
	public static void H264GetPresetPointList(int id) {
		String ret = FSApi.GetPresetPointList(id);
		if((ret != null) && (ret.length()>0) && (UserData.OnLineDevs[id] != null)){
			String result=ret.substring(ret.indexOf("<result>") + 8,ret.indexOf("</result>"));
			if(result.equals("0")){
			for (int i = 0; i < 16; i++) {
				// Each slot is cleared first, so a point missing from this reply does not keep the
				// name from an earlier reply.
				UserData.mPointList[id][i] = "";
				int start = ret.indexOf("<point" + i + ">");
				int end = ret.indexOf("</point" + i + ">");
				if (start >= 0 && end >= 0) {
					// The opening tag is 8 characters for indexes 0..9 and 9 for 10..15, so
					// "<point12>name</point12>" yields "name".
					if (i < 10) {
						String data = ret.substring(start + 8, end);
						UserData.mPointList[id][i] = data;
					} else {
						String data = ret.substring(start + 9, end);
						UserData.mPointList[id][i] = data;
					}
					// The four edge-position keywords are replaced by the UserData constants for
					// display; other names are kept as sent.
					if (UserData.mPointList[id][i].equals("TopMost")) {
						UserData.mPointList[id][i] = UserData.TopMost;
					} else if (UserData.mPointList[id][i]
							.equals("BottomMost")) {
						UserData.mPointList[id][i] = UserData.BottomMost;
					} else if (UserData.mPointList[id][i].equals("LeftMost")) {
						UserData.mPointList[id][i] = UserData.LeftMost;
					} else if (UserData.mPointList[id][i].equals("RightMost")) {
						UserData.mPointList[id][i] = UserData.RightMost;
					}
				}
			}

			// The dialog receives Refresh_preset_point_spinner before Get_preset_point_ok.
			if (PresetPointDialog.mHandler != null) {
				Message msg = new Message();
				msg.obj = UserData.Refresh_preset_point_spinner;
				PresetPointDialog.mHandler.sendMessage(msg);

				Message ms = new Message();
				ms.obj = UserData.Get_preset_point_ok;
				PresetPointDialog.mHandler.sendMessage(ms);
			}
			
			if (PTZSetActivity.mHandler != null) {
				Message msg = new Message();
				msg.obj = UserData.Get_preset_point_ok;
				PTZSetActivity.mHandler.sendMessage(msg);
		}
			}
		}
	}

	/**
	 * Hex-encodes the bytes of str in the platform default charset, two uppercase digits per byte.
	 * Masking before shifting keeps negative bytes in range: byte -1 gives 0xF0 >> 4 = 15 and 0x0F
	 * = 15, so "FF"; "A" (0x41) gives "41".
	 */
	public static String encode(String str) {
		byte[] bytes = str.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
			sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
		}
		return sb.toString();
	}

	/**
	 * Fills the 10 song-name slots of mBabyInfo[id] and notifies the nursery rhymes screen with
	 * the device id in arg1 when the result code is "0".
	 */
	public static void GetMusicsName(int id) {
		String ret = FSApi.GetMusicsName(id);
		if((ret != null) && (ret.length() >0) && (UserData.OnLineDevs[id] != null)){
			String result=ret.substring(ret.indexOf("<result>") + 8,ret.indexOf("</result>"));
			if(result.equals("0")){
			for(int i=0;i<10;i++){
				
				String s="";
				int start=ret.indexOf("<music"+i+">");
				int end=ret.indexOf("</music"+i+">");
				// "<musicN>" is 8 characters for N 0..9, so start+8 equal to end means empty
				// content, which leaves the slot as "". Otherwise the last four characters of the
				// content are dropped: "lullaby1" becomes "lull".
				if(start>=0&&end>=0&&start+8!=end){
					s=ret.substring(start+8, end-4);
				}
				UserData.mBabyInfo[id].Song_name[i]=s;
			}

			if(NurseryRhymesActivity.mHandler!=null){
				Message msg=new Message();
				msg.obj=UserData.Get_musics_name_ok;
				msg.arg1=id;
				NurseryRhymesActivity.mHandler.sendMessage(msg);
			}
			
		}
	}
	}

	/**
	 * 将接口返回的设备Mac保存到Globals
	 */

	public static void saveIpcMac(int id, Context context) {
		// The reply is stored as returned, without a null or result check, and the flag is set for
		// any other code reading Globals; context is not used.
		String ret = FSApi.GetIpcMac(id);

			Globals.strMac = ret;
			Globals.iDevIndex = id;
			Globals.isHaveNewReg = true;
	}

	
	/**
	 * Reads up to 8 cruise map names for device id and notifies the cruise screen and dialog when
	 * the result code is "0".
	 */
	public static void GetPTZCruiseMapList(int id) {
		String ret = FSApi.GetPTZCruiseMapList(id);
		if ((ret != null) && (ret.length() >0) && (UserData.OnLineDevs[id] != null)) {
			String result=ret.substring(ret.indexOf("<result>") + 8,ret.indexOf("</result>"));
			if(result.equals("0")){
			String[] data = new String[8];
			for (int i = 0; i < 8; i++) {
				int s = ret.indexOf("<map" + i + ">");
				int e = ret.indexOf("</map" + i + ">");
				if (s >= 0 && e >= 0) {
					// "<mapN>" is 6 characters. Missing entries stay null because a new array
					// replaces the previous list each time.
					data[i] = ret.substring(s + 6, e);
				}
					
			}
			UserData.mOtherInfo[id].PTZCruiseMapList=data;

			if(CruiseActivity.mHandler!=null){
				Message msg=new Message();
				msg.obj=UserData.Cruise_map_list_get_ok;
				CruiseActivity.mHandler.sendMessage(msg);
			}
			
			if(CruiseDialog.mHandler!=null){
				Message msg=new Message();
				msg.obj=UserData.Cruise_map_list_get_ok;
				CruiseDialog.mHandler.sendMessage(msg);
			}
		}
	}
	}

	/**
	 * Reads up to 8 cruise points of the current map into a new array; unlike the map list, this
	 * runs even when the device is offline.
	 */
	public static void GetPTZCruiseMapInfo(int id) {
		String ret = FSApi.GetPTZCruiseMapInfo(id);
		if ((ret != null) && (ret.length() >0)) {
			String result=ret.substring(ret.indexOf("<result>") + 8,ret.indexOf("</result>"));
			if(result.equals("0")){
			String[] data = new String[8];
			for (int i = 0; i < 8; i++) {
				int s = ret.indexOf("<point" + i + ">");
				int e = ret.indexOf("</point" + i + ">");
				if (s >= 0 && e >= 0) {
					// "<pointN>" is 8 characters for N 0..7; points missing from the reply are
					// left null.
					data[i] = ret.substring(s + 8, e);
				}
					
			}
			UserData.mOtherInfo[id].PTZCruiseMapInfo=data;

			if(CruiseActivity.mHandler!=null){
				Message msg=new Message();
				msg.obj=UserData.Cruise_map_info_get_ok;
				CruiseActivity.mHandler.sendMessage(msg);
			}
		}
	}
	}

	/**
	 * Parses devType 0 status text s into the MJ fields of mOtherInfo[id] and notifies the status
	 * and basic settings screens; keys that are absent keep their old values.
	 */
	public static void GetMJDeviceStatus(String s,int id) {
		if (UserData.OnLineDevs[id] != null) {
			String str;
			int s1 = s.indexOf("id");
			if (s1 >= 0) {
				str = s.substring(s1, s.length());
				int e1 = str.indexOf(";");
				if (e1 >= 0) {
					// Each search restarts from the key, so ";" is the first after it. Skipping
					// the key plus two characters and dropping one before ";" unwraps a value with
					// one delimiter on each side: id='X'; gives X.
					UserData.mOtherInfo[id].MJDeviceID = str.substring(4, e1 - 1);
				}
			}

			int s2 = s.indexOf("sys_ver");
			if (s2 >= 0) {
				str = s.substring(s2, s.length());
				int e2 = str.indexOf(";");
				if (e2 >= 0) {
					// "sys_ver" is 7 characters, so 9 skips the key and two more; the same
					// unwrapping applies to app_ver and alias.
					UserData.mOtherInfo[id].MJFireVersion = str.substring(9,
							e2 - 1);
				}
			}

			int s3 = s.indexOf("app_ver");
			if (s3 >= 0) {
				str = s.substring(s3, s.length());
				int e3 = str.indexOf(";");
				if (e3 >= 0) {
					UserData.mOtherInfo[id].MJWebVersion = str.substring(9,
							e3 - 1);
				}
			}

			int s4 = s.indexOf("alias");
			if (s4 >= 0) {
				str = s.substring(s4, s.length());
				int e4 = str.indexOf(";");
				if (e4 >= 0) {
					UserData.mOtherInfo[id].MJAlias = str.substring(7,
							e4 - 1);
				}
			}

			int s5 = s.indexOf("alarm_status");
			if (s5 >= 0) {
				str = s.substring(s5, s.length());
				int e5 = str.indexOf(";");
				if (e5 >= 0) {
					// "alarm_status" is 12 characters, so 13 skips only "=". Status values are
					// taken unwrapped, up to the ";".
					UserData.mOtherInfo[id].MJAlarmStatus = str.substring(13,
							e5);
				}
			}

			int s6 = s.indexOf("ddns_status");
			if (s6 >= 0) {
				str = s.substring(s6, s.length());
				int e6 = str.indexOf(";");
				if (e6 >= 0) {
					UserData.mOtherInfo[id].MJDDNSStatus = str.substring(12,
							e6);
				}
			}

			int s7 = s.indexOf("upnp_status");
			if (s7 >= 0) {
				str = s.substring(s7, s.length());
				int e7 = str.indexOf(";");
				if (e7 >= 0) {
					UserData.mOtherInfo[id].MJUpnpStatus = str.substring(12,
							e7);
				}
			}

			int s8 = s.indexOf("p2p_status");
			if (s8 >= 0) {
				str = s.substring(s8, s.length());
				int e8 = str.indexOf(";");
				if (e8 >= 0) {
					UserData.mOtherInfo[id].MJP2pStatus = str.substring(11,
							e8);
				}
			}

			int s9 = s.indexOf("msn_status");
			if (s9 >= 0) {
				str = s.substring(s9, s.length());
				int e9 = str.indexOf(";");
				if (e9 >= 0) {
					UserData.mOtherInfo[id].MJMsnStatus = str.substring(11,
							e9);
				}
			}

				if (DeviceStatusActivity.mHandler != null) {
					Message m = new Message();
					m.obj = UserData.MJ_cgi_get_device_status_ok;
					DeviceStatusActivity.mHandler.sendMessage(m);
				}

				if (BasicSettingActivity.mHandler != null) {
					Message m = new Message();
					m.obj = UserData.MJ_cgi_get_device_status_ok;
					BasicSettingActivity.mHandler.sendMessage(m);
				}
			}
		
	}

	/**
	 * Reads up to 8 session entries from tags numbered from 1 and stores them in slots from 0,
	 * then notifies the status screen when the result code is "0".
	 */
	public static void GetSessionList(int id) {
		
		String ret=FSApi.GetSessionList(id);
		if((ret != null) && (ret.length() >0)){
			int start=ret.indexOf("<result>");
			int end=ret.indexOf("</result>");
			if(start>=0&&end>=0){
				String result=ret.substring(ret.indexOf("<result>") + 8,ret.indexOf("</result>"));
				if(result.equals("0")){
					String[] data = new String[8];
					for (int i = 0; i < 8; i++) {
						int st=ret.indexOf("<usr"+(i+1)+">");
						int ed=ret.indexOf("</usr"+(i+1)+">");
						if(st>=0&&ed>=0){
						// "<usrN>" is 6 characters for N 1..8; absent entries stay null in the new
						// array.
						data[i] = ret.substring(ret.indexOf("<usr"+(i+1)+">") + 6,
						ret.indexOf("</usr"+(i+1)+">"));
						}
					}
						
					UserData.mOtherInfo[id].SessionList = data;

					if(DeviceStatusActivity.mHandler!=null){
						Message msg=new Message();
						msg.obj=UserData.Get_device_session_list_ok;
						DeviceStatusActivity.mHandler.sendMessage(msg);
					}
				}
			}	
		}
		
	}

	/**
	 * Reads the music mode, index, state and list name for device id into mBabyInfo. Each numeric
	 * tag goes through Integer.parseInt, so non-numeric content throws NumberFormatException out
	 * of this method and the fields after it are not updated.
	 */
	public static void GetMusicPlayState(int id) {
		String ret=FSApi.GetMusicPlayState(id);
		if((ret != null) && (ret.length() >0)){
			int s1=ret.indexOf("<mode>");
			int e1=ret.indexOf("</mode>");
			if(s1>=0&&e1>=0){
				String mode=ret.substring(s1+6, e1);
				UserData.mBabyInfo[id].music_mode=Integer.parseInt(mode);
			}
			
			int s2=ret.indexOf("<index>");
			int e2=ret.indexOf("</index>");
			if(s2>=0&&e2>=0){
				String index=ret.substring(s2+7, e2);
				UserData.mBabyInfo[id].music_index=Integer.parseInt(index);
			}
			
			int s3=ret.indexOf("<state>");
			int e3=ret.indexOf("</state>");
			if(s3>=0&&e3>=0){
				String state=ret.substring(s3+7, e3);
				UserData.mBabyInfo[id].music_state=Integer.parseInt(state);
			}
			
			int s4=ret.indexOf("<name>");
			int e4=ret.indexOf("</name>");
			if(s4>=0&&e4>=0){
				String name=ret.substring(s4+6, e4);
				UserData.mBabyInfo[id].music_list_name=name;
			}
			
			// Unlike the other notifications, the code is carried in arg1 rather than obj, and the
			// notification is sent whatever the reply contained.
			if(PlayerDialog.mHandler!=null){
				Message msg=new Message();
				msg.arg1=UserData.Get_music_play_state_ok;
				PlayerDialog.mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Asks the motion-detect screen, if open, to redraw its settings for device id passed in arg1.
	 */
	private static void SendMotionRefreshMsg(int id) {
		if (MotionDetectActivity.mHandler != null) {
			Message msg = new Message();
			msg.obj = UserData.Refresh_motion_set_view;
			msg.arg1=id;
			MotionDetectActivity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the video screen, if open, to refresh its settings view; used after device state, IR
	 * mode, motion config and temperature updates.
	 */
	private static void SendSettingRefreshMsg() {
		if (VideoMain.VideoHandler != null) {
			Message msg = new Message();
			msg.obj = UserData.Setting_View_Refresh;
			VideoMain.VideoHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the video screen, if open, to re-apply the permission-dependent parts of its UI after
	 * permissions or the user list change.
	 */
	private static void SendViewPermissionSetting() {
		if (VideoMain.VideoHandler != null) {
			Message msg = new Message();
			msg.obj = UserData.View_permission_setting;
			VideoMain.VideoHandler.sendMessage(msg);
		}
	}
}
