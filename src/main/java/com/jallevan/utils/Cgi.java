/*
 * Sends settings to a camera over HTTP GET and reads its status back. Each public method builds a
 * CGI URL from the stored IpcInfo's address, web port and credentials, then calls HttpRequest or
 * HttpRequest2 on a new thread so the caller is not blocked. MJChangeUserInfo depends on
 * UserData.mUserList being filled for the device id and polls until it is. Results reach the UI
 * only as Message objects posted to activity handlers; SetMjMotionDetect and SetMJPresetSwitch
 * report nothing back. SetMJPTZSet is the exception: it hands parsed values to FSApi instead of
 * making an HTTP request.
 */
package com.jallevan.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jallevan.motion.MjMotionDetectInfo;
import com.jallevan.newipc.function.ChangeDevInfoActivity;
import com.jallevan.newipc.function.DeviceStatusActivity;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.IpcOtherInfo;
import com.jallevan.object.IpcUserList;
import com.jallevan.sdk.FSApi;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Cgi {

	/**
	 * Holds the camera's ip, webPort, userName and passWord; the stored reference is read at every
	 * call rather than copied, so later edits to that IpcInfo change the URLs built afterwards.
	 */
	IpcInfo info;

	public Cgi(IpcInfo i) {
		info = i;
	}

	/**
	 * Posts the whole alarm configuration in one set_alarm.cgi request, including all 21 schedule
	 * slots (seven days with three each).
	 */
	public void SetMjMotionDetect(MjMotionDetectInfo in) {
		String temp = "4294967295";
		// The rewrites below are applied to the object returned by clone(), not to in.
		MjMotionDetectInfo i = in.clone();
		// Each schedule field equal to temp is sent as "-1"; any other value is sent unchanged.
		// The same test repeats for every day and slot.
		if (i.schedule_mon_0.equals(temp)) {
			i.schedule_mon_0 = "-1";
		}
		if (i.schedule_mon_1.equals(temp)) {
			i.schedule_mon_1 = "-1";
		}
		if (i.schedule_mon_2.equals(temp)) {
			i.schedule_mon_2 = "-1";
		}
		if (i.schedule_tue_0.equals(temp)) {
			i.schedule_tue_0 = "-1";
		}
		if (i.schedule_tue_1.equals(temp)) {
			i.schedule_tue_1 = "-1";
		}
		if (i.schedule_tue_2.equals(temp)) {
			i.schedule_tue_2 = "-1";
		}
		if (i.schedule_wed_0.equals(temp)) {
			i.schedule_wed_0 = "-1";
		}
		if (i.schedule_wed_1.equals(temp)) {
			i.schedule_wed_1 = "-1";
		}
		if (i.schedule_wed_2.equals(temp)) {
			i.schedule_wed_2 = "-1";
		}
		if (i.schedule_thu_0.equals(temp)) {
			i.schedule_thu_0 = "-1";
		}
		if (i.schedule_thu_1.equals(temp)) {
			i.schedule_thu_1 = "-1";
		}
		if (i.schedule_thu_2.equals(temp)) {
			i.schedule_thu_2 = "-1";
		}
		if (i.schedule_fri_0.equals(temp)) {
			i.schedule_fri_0 = "-1";
		}
		if (i.schedule_fri_1.equals(temp)) {
			i.schedule_fri_1 = "-1";
		}
		if (i.schedule_fri_2.equals(temp)) {
			i.schedule_fri_2 = "-1";
		}
		if (i.schedule_sat_0.equals(temp)) {
			i.schedule_sat_0 = "-1";
		}
		if (i.schedule_sat_1.equals(temp)) {
			i.schedule_sat_1 = "-1";
		}
		if (i.schedule_sat_2.equals(temp)) {
			i.schedule_sat_2 = "-1";
		}
		if (i.schedule_sun_0.equals(temp)) {
			i.schedule_sun_0 = "-1";
		}
		if (i.schedule_sun_1.equals(temp)) {
			i.schedule_sun_1 = "-1";
		}
		if (i.schedule_sun_2.equals(temp)) {
			i.schedule_sun_2 = "-1";
		}
		// Only user and pwd go through Uri.encode, which turns spaces into %20. The final replace
		// therefore strips spaces only from unencoded values such as the schedule fields. http_url
		// is always sent with an empty value.
		final String uu = ("http://" + info.ip + ":" + info.webPort
				+ "/set_alarm.cgi?motion_armed=" + i.motion_armed
				+ "&motion_sensitivity=" + i.motion_sensitivity
				+ "&motion_compensation=" + i.motion_compensation
				+ "&input_armed=" + i.input_armed + "&ioin_level="
				+ i.ioin_level + "&sounddetect_armed=" + i.sounddetect_armed
				+ "&sounddetect_sensitivity=" + i.sounddetect_sensitivity
				+ "&iolinkage=" + i.iolinkage + "&preset=" + i.preset
				+ "&ioout_level=" + i.ioout_level + "&mail=" + i.mail
				+ "&upload_interval=" + i.upload_interval + "&http=" + i.http
				+ "&http_url=" + "&schedule_enable=" + i.schedule_enable
				+ "&schedule_sun_0=" + i.schedule_sun_0 + "&schedule_sun_1="
				+ i.schedule_sun_1 + "&schedule_sun_2=" + i.schedule_sun_2
				+ "&schedule_mon_0=" + i.schedule_mon_0 + "&schedule_mon_1="
				+ i.schedule_mon_1 + "&schedule_mon_2=" + i.schedule_mon_2
				+ "&schedule_tue_0=" + i.schedule_tue_0 + "&schedule_tue_1="
				+ i.schedule_tue_1 + "&schedule_tue_2=" + i.schedule_tue_2
				+ "&schedule_wed_0=" + i.schedule_wed_0 + "&schedule_wed_1="
				+ i.schedule_wed_1 + "&schedule_wed_2=" + i.schedule_wed_2
				+ "&schedule_thu_0=" + i.schedule_thu_0 + "&schedule_thu_1="
				+ i.schedule_thu_1 + "&schedule_thu_2=" + i.schedule_thu_2
				+ "&schedule_fri_0=" + i.schedule_fri_0 + "&schedule_fri_1="
				+ i.schedule_fri_1 + "&schedule_fri_2=" + i.schedule_fri_2
				+ "&schedule_sat_0=" + i.schedule_sat_0 + "&schedule_sat_1="
				+ i.schedule_sat_1 + "&schedule_sat_2=" + i.schedule_sat_2
				+ "&user=" + Uri.encode(info.userName) + "&pwd=" + Uri.encode(info.passWord)).replace(
				" ", "");
		// The boolean returned by HttpRequest is dropped, so callers get no success or failure
		// signal from this method.
		new Thread(new Runnable() {
			public void run() {
				HttpRequest(uu);
			}
		}).start();
	}

	/**
	 * Renames the account whose current name is n1 to n2 with password p2, and authenticates the
	 * request with the old n1/p1.
	 */
	public void MJChangeUserInfo(final String n1, final String p1, final String n2,
			final String p2, final int id) {
		// The check repeats every 1000 ms with no retry limit until H264GetAllUserList fills the
		// slot. new Handler() binds to the calling thread's Looper, so this must be called on a
		// thread that has one, such as the main thread.
		if (UserData.mUserList[id] == null) {
			// User list not loaded yet: request it and retry later
			FSApi.RequestMotionDetectConfig(id);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					MJChangeUserInfo(n1, p1, n2, p2, id);
				}
			}, 1000);
		} else {
			IpcUserList user = UserData.mUserList[id];
			// Only the first slot whose name equals n1 is changed. The shared list entry is edited
			// in place before the request is sent, so it stays changed even if the request fails.
			// If no slot matches, the unchanged list is sent.
			if (user.name1.equals(n1)) {
				user.name1 = n2;
				user.pwd1 = p2;
			} else if (user.name2.equals(n1)) {
				user.name2 = n2;
				user.pwd2 = p2;
			} else if (user.name3.equals(n1)) {
				user.name3 = n2;
				user.pwd3 = p2;
			} else if (user.name4.equals(n1)) {
				user.name4 = n2;
				user.pwd4 = p2;
			} else if (user.name5.equals(n1)) {
				user.name5 = n2;
				user.pwd5 = p2;
			} else if (user.name6.equals(n1)) {
				user.name6 = n2;
				user.pwd6 = p2;
			} else if (user.name7.equals(n1)) {
				user.name7 = n2;
				user.pwd7 = p2;
			} else if (user.name8.equals(n1)) {
				user.name8 = n2;
				user.pwd8 = p2;
			}
			// All eight slots are sent in every request, so the device receives the full list, not
			// just the changed entry.
			final String uu = ("http://" + info.ip
					+ ":"
					+ info.webPort
					+ "/set_users.cgi?user1="
					+ Uri.encode(user.name1)
					+ "&pwd1="
					+ Uri.encode(user.pwd1)
					+ "&pri1="
					+ user.pri1
					+ "&user2="
					+ Uri.encode(user.name2)
					+ "&pwd2="
					+ Uri.encode(user.pwd2)
					+ "&pri2="
					+ user.pri2
					+ "&user3="
					+ Uri.encode(user.name3)
					+ "&pwd3="
					+ Uri.encode(user.pwd3)
					+ "&pri3="
					+ user.pri3
					+ "&user4="
					+ Uri.encode(user.name4)
					+ "&pwd4="
					+ Uri.encode(user.pwd4)
					+ "&pri4="
					+ user.pri4
					+ "&user5="
					+ Uri.encode(user.name5)
					+ "&pwd5="
					+ Uri.encode(user.pwd5)
					+ "&pri5="
					+ user.pri5
					+ "&user6="
					+ Uri.encode(user.name6)
					+ "&pwd6="
					+ Uri.encode(user.pwd6)
					+ "&pri6="
					+ user.pri6
					+ "&user7="
					+ Uri.encode(user.name7)
					+ "&pwd7="
					+ Uri.encode(user.pwd7)
					+ "&pri7="
					+ user.pri7
					+ "&user8="
					+ Uri.encode(user.name8)
					+ "&pwd8=" + Uri.encode(user.pwd8) + "&pri8=" + user.pri8 + "&user="
					+ Uri.encode(n1) + "&pwd=" + Uri.encode(p1)).replace(" ", "");
			new Thread(new Runnable() {
				public void run() {

					boolean ret = HttpRequest(uu);
					// Only a successful reply produces Change_user_pwd_ok; a failed request posts
					// no message at all.
					if (ret) {
						Message msg = new Message();
						msg.obj = UserData.Change_user_pwd_ok;
						ChangeDevInfoActivity.mHandler.sendMessage(msg);
					}
				}
			}).start();
		}

	}

	/**
	 * state 1 sets ptz_center_onstart=1 and leaves ptz_preset_onstart empty; state 0 does the
	 * reverse with ptz_preset_onstart=0. Each state is also sent as ptz_disable_preset.
	 */
	public void SetMJPresetSwitch(int state) {
		String url = "";
		if (state == 0) {
			url = ("http://"
					+ info.ip
					+ ":"
					+ info.webPort
					+ "/set_misc.cgi?led_mode=&ptz_center_onstart=&ptz_auto_patrol_interval=&ptz_auto_patrol_type=&ptz_patrol_h_rounds=&ptz_patrol_v_rounds=&ptz_disable_preset="
					+ state + "&ptz_preset_onstart=0" + "&user="
					+ Uri.encode(info.userName) + "&pwd=" + Uri.encode(info.passWord));
		} else if (state == 1) {
			url = ("http://"
					+ info.ip
					+ ":"
					+ info.webPort
					+ "/set_misc.cgi?led_mode=&ptz_center_onstart=1&ptz_auto_patrol_interval=&ptz_auto_patrol_type=&ptz_patrol_h_rounds=&ptz_patrol_v_rounds=&ptz_disable_preset="
					+ state + "&ptz_preset_onstart=" + "&user="
					+ Uri.encode(info.userName) + "&pwd=" + Uri.encode(info.passWord));
		}
		// For any state other than 0 or 1, url stays empty. HttpGet then has no host, so
		// HttpRequest returns false without contacting the network.
		final String uu = url.replace(" ", "");
		new Thread(new Runnable() {
			public void run() {
				HttpRequest(uu);

			}
		}).start();
	}

	public void SetMJPTZSet(IpcOtherInfo i, int id) {
		// Each field must hold a decimal integer; a null or non-numeric string makes
		// Integer.parseInt throw NumberFormatException before anything is sent.
		int ptz_center_onstart = Integer.parseInt(i.MJStartCenter);// 开机复位
		int ptz_patrol_h_rounds = Integer.parseInt(i.MJHRounds);// 自检-水平-圈数
		int ptz_patrol_v_rounds = Integer.parseInt(i.MJVRounds);// 自检-垂直-圈数
		int ptz_patrol_rate = Integer.parseInt(i.PTZSpeed);// 自检-PTZ速度
		int ptz_patrol_up_rate = Integer.parseInt(i.MJUpPtzSpeed);// 自检-上速度
		int ptz_patrol_down_rate = Integer.parseInt(i.MJDownPtzSpeed);// 自检-下速度
		int ptz_patrol_left_rate = Integer.parseInt(i.MJLeftPtzSpeed);// 自检-左速度
		int ptz_patrol_right_rate = Integer.parseInt(i.MJRightPtzSpeed);// 自检-右速度
		int ptz_disable_preset = 0;
		// IsPresetOn is inverted because the device takes a disable flag: true gives 0, false
		// gives 1.
		if (i.IsPresetOn) {
			ptz_disable_preset = 0;// 启用预制点
		} else {
			ptz_disable_preset = 1;// 禁用预制点
		}
		FSApi.SetPTZSettingMJ(ptz_center_onstart, ptz_patrol_h_rounds,
				ptz_patrol_v_rounds, ptz_patrol_rate, ptz_patrol_up_rate,
				ptz_patrol_down_rate, ptz_patrol_left_rate,
				ptz_patrol_right_rate, ptz_disable_preset, id);
	}

	/**
	 * Fetches get_status.cgi and passes the raw body, together with the device index i, to
	 * SDKCgi.GetMJDeviceStatus for parsing.
	 */
	public void GetMJDeviceStatus(final int i) {
		final String uu = ("http://" + info.ip + ":" + info.webPort
				+ "/get_status.cgi?user=" + Uri.encode(info.userName) + "&pwd="
				+ Uri.encode(info.passWord)).replace(" ", "");
		new Thread(new Runnable() {
			public void run() {
				String ret = HttpRequest2(uu);
				// null covers every failure in HttpRequest2: no host, a status other than 200, no
				// entity, or an exception.
				if (ret != null) {
					SDKCgi.GetMJDeviceStatus(ret, i);
				} else {
					if (DeviceStatusActivity.mHandler != null) {
						Message m2 = new Message();
						m2.obj = UserData.MJ_cgi_get_error;
						DeviceStatusActivity.mHandler.sendMessage(m2);
					}
				}
			}
		}).start();
	}

	/**
	 * Blocking GET that creates a new DefaultHttpClient for each call; it must run off the main
	 * thread, as every caller here does.
	 */
	private boolean HttpRequest(String url) {
		boolean result = false;
		try {
			HttpGet httpGet = new HttpGet(url);
			String hostname = httpGet.getURI().getHost();
			// A URL without a host, such as the empty string, is skipped rather than passed to
			// execute.
			if (null != hostname) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String s = EntityUtils.toString(httpEntity);
						// Success means status 200 and a body containing "ok" anywhere; for
						// example, a body of "ok" or any text that includes it returns true.
						if (s.indexOf("ok") >= 0) {
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Same request flow as HttpRequest, but it returns the raw body text instead of an "ok" check.
	 */
	private String HttpRequest2(String url) {
		String ret = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			String hostname = httpGet.getURI().getHost();
			if (null != hostname) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						String s = EntityUtils.toString(httpEntity);
						ret = s;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
