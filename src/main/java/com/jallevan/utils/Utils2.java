/*
 * Gathers Android helpers for a camera-viewer app: a picker dialog that saves the chosen
 * discovered devices to three databases, a rebuild of the shared device list with snapshot and
 * online icons, duplicate checks against stored devices, local IP and connectivity checks,
 * IP-location lookups, mapping a drag vector to a pan-tilt command, QR parsing, IPv4 validation,
 * media scanning and starting a recording. Instance methods share the constructor's context, and
 * each database handle field is opened and closed within a single use. The dialog state (mDev,
 * mState, DataList, simpler) lives from ShowListDailog until its button listeners clear it.
 * Results reach screens through handlers and UserData static fields. The static lookups read
 * LocationUrl, which any constructor call may override for all callers.
 */
package com.jallevan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallevan.adapter.DevListViewAdapter;
import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.database.ImageDBHandle;
import com.jallevan.database.ImageDatabaseHelper;
import com.jallevan.database.VideoDBHandle;
import com.jallevan.database.VideoDatabaseHelper;
import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.DevInfo;
import com.jallevan.sdk.FSApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 * 
 */

public class Utils2 {

	/* 使用系统程序打开网站 */
	public static void activityGoUrl(Context context, String url) {
		// The context is cast to Activity, so callers must pass an Activity or the cast throws
		// ClassCastException.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		((Activity) context).startActivity(intent);
	}

	/* 上下文 */
	Context mContext = null;

	/* 公共函数类 */
	Utils mUtils = null;

	/* 搜索列表的列表数据 */
	ArrayList DataList = null;

	/* 搜索列表的适配器 */
	SimpleAdapter simpler = null;

	/* 设备列表 */
	DevInfo[] mDev;

	/* 发现设备列表的选择状态 */
	boolean[] mState;
	
	/**
	 * Each handle is reassigned and closed inside the method that uses it, so none stays open
	 * between calls.
	 */
	DBHandle dbh;
	
	VideoDBHandle mVideoDB;
	
	ImageDBHandle mImageDB;

	/* IP location service, set by the manifest meta-data ip_location_url */
	static String LocationUrl = "https://172.16.30.30:40002/ip_location/locate_in_db?ipAddress=";

	/* 构造函数 */
	public Utils2(Context context) {
		mContext = context;
		mUtils = new Utils(mContext);
		try {
			// A missing key keeps the current value; a null metaData bundle throws, and the empty
			// catch also keeps the current value. Because the field is static, the newest
			// instance's setting applies to every static lookup.
			LocationUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA).metaData.getString("ip_location_url", LocationUrl);
		} catch (Exception e) {
		}
	}

	/* 创建发现列表的弹出框 */
	public void ShowListDailog(final DevInfo[] dev) {
		// 设置设备列表
		mDev = dev;

		// 实例化
		DataList = new ArrayList<HashMap<String, String>>();

		// 设置列表选择状态
		mState = new boolean[mDev.length];

		// 创建弹出框出
		final Dialog dia = new AlertDialog.Builder(mContext).create();
		// The content view is replaced only after show(), because the AlertDialog installs its own
		// layout when first shown.
		dia.show();

		// 获取窗体
		Window win = dia.getWindow();

		// 设置对话框的内容
		win.setContentView(R.layout.search_dialog);

		// 实例化对象
		ListView list = (ListView) win.findViewById(R.id.search_dialog_list_view);
		Button ok = (Button) win.findViewById(R.id.bt_search_ok);
		Button cancle = (Button) win.findViewById(R.id.bt_search_cancle);
		// With an empty device array the dialog still opens, but none of the list or button
		// listeners are set.
		if (mDev.length > 0) {

			// 设置列表的数据以及初始的选择状态
			for (int i = 0; i < mDev.length; i++) {
				mState[i] = false;
				HashMap<String, Object> hash = new HashMap<String, Object>();
				// Each row shows the uid when it is non-empty and the IP otherwise; the state
				// column holds a drawable id that starts as the unchecked box.
				hash.put("name", dev[i].devName);
				if (dev[i].uid != null && !dev[i].uid.equals("")) {
					hash.put("ip", dev[i].uid);
				} else {
					hash.put("ip", dev[i].ip);
				}
				hash.put("state", R.drawable.list_checkbox_no);
				DataList.add(hash);
			}
			// 实例化适配器
			simpler = new SimpleAdapter(mContext, DataList, R.layout.search_show_list_item, new String[] { "name", "ip", "state" }, new int[] { R.id.show_list_name, R.id.show_list_ip, R.id.show_list_state });
			// 设置列表的适配器
			list.setAdapter(simpler);

			// 设置列表的Item的点击事件
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// The adapter reads DataList by reference, so swapping the state id in the same
				// map and calling notifyDataSetChanged redraws that row. Tapping row 2 twice sets
				// mState[2] true, then false.
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// 状态反置
					mState[position] = !mState[position];
					HashMap<String, Object> hash = (HashMap<String, Object>) DataList.get(position);
					hash.remove("state");
					if (mState[position]) {
						hash.put("state", R.drawable.list_checkbox_yes);
					} else {
						hash.put("state", R.drawable.list_checkbox_no);
					}
					simpler.notifyDataSetChanged();
				}
			});

			ok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// One selected device with a non-zero devType sends the whole selection to the
					// other branch: with selected types {0, 2}, nothing is stored. With no row
					// selected, the flag stays false and only the refresh message is sent.
					boolean flag = false;
					for (int i = 0; i < mState.length; i++) {
						if (mState[i] && mDev[i].devType != 0) {
							flag = true;
							break;
						}
					}
					Message msg1 = new Message();
					if (!flag) {
						// 所选设备的类型均为0时才添加到数据库
						for (int i = 0; i < mState.length; i++) {
							if (mState[i]) {
								// Each chosen device is written to the main, image and video
								// databases, each opened and closed in turn. The image and video
								// inserts run even when the main insert returns false.
								dbh = new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
								boolean isOk = dbh.InsertSearchInfo(mDev[i], null, null);
								dbh.DBClose();
								mImageDB = new ImageDBHandle(ImageDatabaseHelper.getInstance(mContext).getWritableDatabase());
								mImageDB.InsertInfo(mDev[i].ip, mDev[i].uid);
								mImageDB.DBClose();
								mVideoDB = new VideoDBHandle(VideoDatabaseHelper.getInstance(mContext).getWritableDatabase());
								mVideoDB.InsertInfo(mDev[i].ip, mDev[i].uid);
								mVideoDB.DBClose();
								// On a false insert, SearchListAddCheck reads the stored devices
								// and shows a toast naming the existing uid or address.
								if (!isOk) {
									SearchListAddCheck(mDev[i]);
								}
							}
						}
						msg1.obj = UserData.Refresh_List;
					} else {
						msg1.obj = UserData.Go_Foscam_APP;
					}
					// The handler on IpcSet gets only the constant in msg.obj and decides what to
					// do with it.
					IpcSet.mHandler.sendMessage(msg1);
					// mDev is left set here; only the list data and selection state are dropped
					// before dismissing.
					simpler = null;
					DataList = null;
					mState = null;
					dia.dismiss();
				}
			});

			cancle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					simpler = null;
					DataList = null;
					// mDev is the same array the caller passed in, so nulling its entries also
					// clears the caller's array.
					for (int i = 0; i < mDev.length; i++) {
						mDev[i] = null;
						mState[i] = false;
					}
					dia.dismiss();
				}
			});
		}
	}

	// 刷新设备列表
	public void RefreshDevList(ListView mList, IpcInfo[] Infos) {
		// A null array leaves an empty list with a fresh adapter; the shared HashList is cleared
		// in both branches.
		if (Infos == null) {
			UserData.HashList.clear();
			UserData.adapter = new DevListViewAdapter(mContext, UserData.HashList);
			mList.setAdapter(UserData.adapter);
		} else {
			UserData.HashList.clear();
			if (Infos.length > 0) {
				// 遍历所有设备
				for (int i = 0; i < Infos.length; i++) {
					HashMap<String, Object> hash = new HashMap<String, Object>();
					// 遍历所有设备截图
					if (UserData.FrameList.size() > 0) {
						for (int j = 0; j < UserData.FrameList.size(); j++) {
							HashMap sf = (HashMap) UserData.FrameList.get(j);
							IpcInfo ii = (IpcInfo) sf.get("frame_info");
							if (Infos[i].ip != null && Infos[i].ip.equals("")) {
								if (ii.ip.equals("")) {
									if (ii.uid.equals(Infos[i].uid)) {
										Drawable d = (Drawable) sf.get("frame_draw");
										hash.put("dev_frame", d);
										j = UserData.FrameList.size();
									}
								} else {
									Drawable d = mContext.getResources().getDrawable(R.drawable.icon_about_2);
									hash.put("dev_frame", d);
								}
							} else {
								if (ii.ip.equals(Infos[i].ip) && ii.webPort == Infos[i].webPort) {
									Drawable d = (Drawable) sf.get("frame_draw");
									hash.put("dev_frame", d);
									j = UserData.FrameList.size();
								} else {
									Drawable d = mContext.getResources().getDrawable(R.drawable.icon_about_2);
									hash.put("dev_frame", d);
								}
							}
						}
					} else {
						Drawable d = mContext.getResources().getDrawable(R.drawable.icon_about_2);
						hash.put("dev_frame", d);
					}
					hash.put("dev_name", Infos[i].devName);
					if (Infos[i].uid != null && !Infos[i].uid.equals("")) {
						hash.put("dev_ip", Infos[i].uid);
					} else {
						hash.put("dev_ip", Infos[i].ip);
					}
					hash.put("dev_info", Infos[i]);
					// A device counts as online when one of the four channel slots matches its ip,
					// uid and webPort. Setting m to 4 ends the loop; otherwise a later,
					// non-matching slot would overwrite the icon with offline. A match in slot 1
					// writes offline for slot 0, then online or connecting for slot 1.
					for (int m = 0; m < 4; m++) {
						if (UserData.OnLineDevs[m] != null && UserData.OnLineDevs[m].ip.equals(Infos[i].ip) && UserData.OnLineDevs[m].uid.equals(Infos[i].uid) && UserData.OnLineDevs[m].webPort == Infos[i].webPort) {
							if (!UserData.IsConnecting[m]) {
								hash.put("dev_state", R.drawable.icon_online);
							} else {
								hash.put("dev_state", R.drawable.icon_connecting);
							}
							m = 4;
						} else {
							hash.put("dev_state", R.drawable.icon_offline);
						}
					}
					UserData.HashList.add(hash);
				}
			}
			// A new adapter is built on each refresh instead of notifying the old one.
			UserData.adapter = new DevListViewAdapter(mContext, UserData.HashList);
			mList.setAdapter(UserData.adapter);
		}
	}

	//发现列表中检测当前的设备是否存在
	private void SearchListAddCheck(DevInfo dev) {
		// The stored devices are read and the database closed before comparing. Each stored row is
		// tested by uid first and then by IP and webPort, and the first match shows one toast and
		// returns.
		dbh = new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
		IpcInfo[] infos = dbh.GetDbInfo();
		dbh.DBClose();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				//判断当前的UUID是否存在
				if (dev.uid != null && !infos[i].uid.equals("")) {
					if (infos[i].uid.equals(dev.uid)) {
						mUtils.ShowLongToast(mContext, dev.devName + "   " + mContext.getString(R.string.s_search_dev_uid_exist));
						return;
					}
				}				
				//判断当前的IP是否存在
				if (dev.ip != null && !infos[i].ip.equals("")) {
					if (infos[i].ip.equals(dev.ip) && infos[i].webPort == dev.webPort) {
						// A literal IPv4 address gets the IP-exists text; anything else, such as a
						// host name, gets the DDNS-exists text.
						if(isIpValid(dev.ip)){
							mUtils.ShowLongToast(mContext, dev.devName + "   " + mContext.getString(R.string.s_search_dev_ip_exist));
							return;
						}else{
							mUtils.ShowLongToast(mContext, dev.devName + "   " + mContext.getString(R.string.s_search_dev_ddns_exist));
							return;
						}						
					}
				}
			}
		}
	}
	
	/**
	 * Same checks as SearchListAddCheck, but the address type is tested on the stored ip, which
	 * equals dev.ip at that point. Callers get no result; the only effect is the toast.
	 */
	public void AddInfoCheck(IpcInfo dev) {
		dbh = new DBHandle(DatabaseHelper.getInstance(mContext).getWritableDatabase());
		IpcInfo[] infos = dbh.GetDbInfo();
		dbh.DBClose();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				//判断当前的UUID是否存在
				if (dev.uid != null && !infos[i].uid.equals("")) {
					if (infos[i].uid.equals(dev.uid)) {
						mUtils.ShowLongToast(mContext, dev.devName + "   " + mContext.getString(R.string.s_search_dev_uid_exist));
						return;
					}
				}				
				//判断当前的IP是否存在
				if (dev.ip != null && !infos[i].ip.equals("")) {
					if (infos[i].ip.equals(dev.ip) && infos[i].webPort == dev.webPort) {
						if(isIpValid(infos[i].ip)){
							mUtils.ShowLongToast(mContext, dev.devName + "   " + mContext.getString(R.string.s_search_dev_ip_exist));
							return;
						}else{
							mUtils.ShowLongToast(mContext, dev.devName + "   " + mContext.getString(R.string.s_search_dev_ddns_exist));
							return;
						}						
					}
				}
			}
		}
	}

	// 检测网络是否连接
	public boolean CheckNetwork(Context c) {
		ConnectivityManager mConMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConMan.getActiveNetworkInfo();
		boolean IsOn = true;
		// A null active network or one not connected gives false and a short toast on the given
		// context.
		if (!(info != null && info.isConnected())) {
			IsOn = false;
			mUtils.ShowShortToast(c, mContext.getString(R.string.s_net_error));
		}
		return IsOn;
	}

	// 获取本机的IP
	public String getNetWorkIP(Context context) {
		String ip = null;
		if (CheckNetwork(context)) {
			// 获取连接管理器
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 通过连接管理器获取活动的网络信息
			NetworkInfo nInfo = connectManager.getActiveNetworkInfo();

			// 如果是WIFI设备
			if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInfo = wifiManager.getConnectionInfo();
				int ipAddress = wInfo.getIpAddress();
				// WifiInfo gives the address with the first octet in the lowest byte, so the int
				// 0x0A01A8C0 becomes 192.168.1.10.
				ip = ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff)).toString();
			} else if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					// On mobile data, the first non-loopback IPv4 address on any interface is
					// taken; the outer loop stops once ip is set. Other network types and no
					// connectivity return null.
					for (Enumeration _enum = NetworkInterface.getNetworkInterfaces(); _enum.hasMoreElements() && ip == null;) {
						NetworkInterface intf = (NetworkInterface) _enum.nextElement();
						for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ip = inetAddress.getHostAddress().toString();
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ip;
	}

	/**
	 * The ip is appended to LocationUrl as given. The result is the province when errorCode is
	 * empty, failureDetails otherwise, and null on a non-200 status, a missing JSON key or any
	 * caught exception.
	 */
	public static String httpGet(String ip) {
		String result = null;
		String baseUrl = LocationUrl;
		/* 建立HTTP Get对象 */
		HttpGet httpRequest = new HttpGet(baseUrl + ip);

		try {
			/* 发送请求并等待响应 */
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			/* 若状态码为200 ok */
			int code = httpResponse.getStatusLine().getStatusCode();
			switch (code) {
			case 200:
				/* 读返回数据 */
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if (strResult != null) {
					JSONObject jsonObject = new JSONObject(strResult);
					String errorCode = jsonObject.getString("errorCode");
					if (errorCode.equals("")) {
						JSONObject data = jsonObject.getJSONObject("data");
						Log.i("Country", data.getString("country"));
						Log.i("Province", data.getString("province"));
						Log.i("City", data.getString("city"));
						result = data.getString("province");
					} else {
						String failureDetails = jsonObject.getString("failureDetails");
						result = failureDetails;
					}
				}
				break;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Unlike httpGet, it returns the country. TLS uses the MyTrustManager and MyHostnameVerifier
	 * classes. Only a 10-second connect timeout is set, no read timeout. An error status makes
	 * getInputStream throw an IOException, which is caught, giving null. The finally block
	 * disconnects and then closes the reader.
	 */
	public static String httpsConnectoon(String ip) throws TimeoutException {
		String result = null;
		String baseUrl = LocationUrl;
		HttpsURLConnection conn = null;
		BufferedReader bReader = null;
		StringBuffer sb = null;
		String line = null;
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new MyTrustManager() }, new SecureRandom());
			conn = (HttpsURLConnection) new URL(baseUrl + ip).openConnection();
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setHostnameVerifier(new MyHostnameVerifier());
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.connect();
			bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			sb = new StringBuffer();
			while ((line = bReader.readLine()) != null) {
				sb.append(line);
			}
			line = sb.toString();
			if (line != null) {
				JSONObject jsonObject = new JSONObject(line);
				String errorCode = jsonObject.getString("errorCode");
				if (errorCode.equals("")) {
					JSONObject data = jsonObject.getJSONObject("data");
					Log.i("Country", data.getString("country"));
					Log.i("Province", data.getString("province"));
					Log.i("City", data.getString("city"));
					result = data.getString("country");
				} else {
					String failureDetails = jsonObject.getString("failureDetails");
					result = failureDetails;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Uses its own fixed base URL, not LocationUrl. It sets 10-second connect and socket timeouts
	 * and registers https on port 443 with the default SSL socket factory. The response status is
	 * not checked, so any body is parsed. It returns the country, failureDetails, or null when
	 * anything throws.
	 */
	public static String httpsGet(String ip) throws TimeoutException {
		String result = null;
		String baseUrl = "https://api.ipcam.example/location/ip_location?appVersion=1.2.0&appType=YOUR_APP_TYPE&appSysType=Android&ipAddress=";
		int timeOut = 10000;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setTcpNoDelay(params, true);

		try {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			DefaultHttpClient client = new DefaultHttpClient(manager, params);
			HttpGet get = new HttpGet(baseUrl + ip);
			HttpResponse response = client.execute(get);
			/* 读返回数据 */
			String strResult = EntityUtils.toString(response.getEntity());
			if (strResult != null) {
				JSONObject jsonObject = new JSONObject(strResult);
				String errorCode = jsonObject.getString("errorCode");
				if (errorCode.equals("")) {
					JSONObject data = jsonObject.getJSONObject("data");
					result = data.getString("country");
				} else {
					String failureDetails = jsonObject.getString("failureDetails");
					result = failureDetails;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The angle from the horizontal comes from asin(|yy|/length) and lies in 0 to 90 degrees. The
	 * signs of yy and xx pick the quadrant, and 30 and 60 degrees split each quadrant into three
	 * codes. Exactly 30 or 60 falls in the middle band. The codes match the DoPTZ switch. Example:
	 * xx=10, yy=-10 gives 45 degrees in the yy<=0, xx>0 branch, so j=1, which DoPTZ sends as
	 * ptzMoveBottomLeft.
	 */
	public int CheckPTZ(float xx, float yy) {
		int j = 0;
		// For xx=yy=0 the length is 0, so the angle is NaN, every comparison fails and j stays 0,
		// which DoPTZ maps to ptzMoveDown.
		float xy = (float) Math.sqrt(xx * xx + yy * yy);
		float hudu = (float) Math.asin(Math.abs(yy) / xy);
		float jiaodu = (float) (180.0F * hudu / 3.1415926);
		if (yy <= 0) {
			if (xx > 0) {

				if (jiaodu >= 0 && jiaodu < 30) {
					j = 2;
				} else if (jiaodu >= 30 && jiaodu <= 60) {
					j = 1;
				} else if (jiaodu > 60 && jiaodu <= 90) {
					j = 0;
				}
			} else {

				if (jiaodu >= 0 && jiaodu < 30) {
					j = 6;
				} else if (jiaodu >= 30 && jiaodu <= 60) {
					j = 7;
				} else if (jiaodu > 60 && jiaodu <= 90) {
					j = 0;
				}
			}

		} else {
			if (xx > 0) {

				if (jiaodu >= 0 && jiaodu < 30) {
					j = 2;
				} else if (jiaodu >= 30 && jiaodu <= 60) {
					j = 3;
				} else if (jiaodu > 60 && jiaodu <= 90) {
					j = 4;
				}
			} else {

				if (jiaodu >= 0 && jiaodu < 30) {
					j = 6;
				} else if (jiaodu >= 30 && jiaodu <= 60) {
					j = 5;
				} else if (jiaodu > 60 && jiaodu <= 90) {
					j = 4;
				}

			}
		}

		return j;

	}

	public void DoPTZ(int id) {
		// 如果权限为0,则无权限发送控制命令
		if (!UserData.mOtherInfo[UserData.CurChannel].Permission.equals("0")) {
			switch (id) {
			case 4:
				FSApi.ptzMoveUp(UserData.CurChannel);
				break;
			case 0:
				FSApi.ptzMoveDown(UserData.CurChannel);
				break;
			case 2:
				FSApi.ptzMoveLeft(UserData.CurChannel);
				break;
			case 6:
				FSApi.ptzMoveRight(UserData.CurChannel);
				break;
			case 3:
				FSApi.ptzMoveTopLeft(UserData.CurChannel);
				break;
			case 5:
				FSApi.ptzMoveTopRight(UserData.CurChannel);
				break;
			case 1:
				FSApi.ptzMoveBottomLeft(UserData.CurChannel);
				break;
			case 7:
				FSApi.ptzMoveBottomRight(UserData.CurChannel);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Shows the no-device message in a one-button dialog, with its layout set after show() as in
	 * ShowListDailog.
	 */
	public void ShowInfoDialog() {
		final AlertDialog adg = new AlertDialog.Builder(mContext).create();
		adg.show();
		Window window = adg.getWindow();
		window.setContentView(R.layout.file_error_layout);
		TextView text = (TextView) window.findViewById(R.id.text_file_error);
		text.setText(R.string.s_info_have_no_device);
		Button bt = (Button) window.findViewById(R.id.bt_file_dialog);
		bt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				adg.dismiss();
			}
		});
	}
	
	//处理QR数据
	public String QRDataHandle(String data){
		// data must not be null. The uid is the text between "uid=" and the first "]", so
		// "x[uid=AB12]" gives start 6, end 10 and "AB12". A "]" before "uid=" makes end smaller
		// than start and triggers the error toast. Every failure returns an empty string.
		String result = "";
		if(!data.equals("")){
			int start = data.indexOf("uid=") + 4;
			int end = data.indexOf("]");
			// No "uid=" (start is then 3), or no "]" after it: not a camera code.
			if(start >= 4 && end >= start){
				result = data.substring(start, end);
			}else{
				mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_qr_info_error));
			}
		}else{
			mUtils.ShowLongToast(mContext, mContext.getString(R.string.s_qr_info_error));
		}		
		return result;
	}

	// 判断IP地址是否合法(IPV4)
	public boolean isIpValid(String ip) {
		try {
			if (ip == null || ip.equals("")) {
				return false;
			}

			String regex = "(((2[0-4]\\d)|(25[0-5]))|(1\\d{2})|([1-9]\\d)|(\\d))[.](((2[0-4]\\d)|(25[0-5]))|(1\\d{2})|([1-9]\\d)|(\\d))[.](((2[0-4]\\d)|(25[0-5]))|(1\\d{2})|([1-9]\\d)|(\\d))[.](((2[0-4]\\d)|(25[0-5]))|(1\\d{2})|([1-9]\\d)|(\\d))";
			Pattern p = Pattern.compile("^(" + regex + ")$");
			Matcher m = p.matcher(ip);

			if (!m.matches()) {
				return false;
			}

			int u4Ipv4Addr = 0;

			String[] s = ip.split("\\.");
			for (int i = 0; i < s.length; i++) {
				u4Ipv4Addr <<= 8;
				u4Ipv4Addr |= Integer.parseInt(s[i]);
			}

			// 不能是0.0.0.0,不能是255.255.255.255
			if (u4Ipv4Addr == 0 || u4Ipv4Addr == 0xffffffff) {
				return false;
			}

			// 224.*.*.* - 239.*.*.* (组播地址)返回false
			if (u4Ipv4Addr >= 0xe0000000 && u4Ipv4Addr <= 0xefffffff) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/** 媒体库扫描 */
	public void fileScan(String file) {
		Uri data = Uri.parse("file://" + file);
		mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * Recurses into subdirectories and scans each file whose name contains ".jpg" or ".avi"
	 * anywhere, case-sensitive.
	 */
	public void FoldScan(String path) {
		File file = new File(path);

		if (file.isDirectory()) {
			File[] array = file.listFiles();
			for (int i = 0; i < array.length; i++) {
				File f = array[i];
				if (f.isFile()) {
					String name = f.getName();
					if (name.contains(".jpg") || name.contains(".avi")) {
						fileScan(f.getAbsolutePath());
					}
				} else {
					FoldScan(f.getAbsolutePath());
				}
			}
		}
	}
	
	//开始录像
	public void StartRecored(int id){
		// With no mounted external storage, the video screen is told, the channel's record flag is
		// cleared and recording on that channel is stopped.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Message msg = new Message();
			msg.obj = UserData.Have_NO_SD_Card;
			VideoMain.VideoHandler.sendMessage(msg);
			UserData.IsRecord[id] = false;
			FSApi.StopRecord(id);			
		}else{
			// At least 256 MB must be free, measured by AvailableSDSize. The month is padded to
			// two digits but the other fields are not, so month 7 shows as 07 and day 7 as 7.
			if(AvailableSDSize() >= 256){
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int mon = c.get(Calendar.MONTH) + 1;
				String month = ((Integer) mon).toString();
				if(month.length() == 1){
					month = "0" + month;
				}
				int d = c.get(Calendar.DAY_OF_MONTH);
				int h = c.get(Calendar.HOUR_OF_DAY);
				int min = c.get(Calendar.MINUTE);
				int s = c.get(Calendar.SECOND);
				String fileName = y + "-" + month + "-" + d + "-" + h + "-" + min + "-" + s + ".avi";
				String dir = "";
				mVideoDB = new VideoDBHandle(VideoDatabaseHelper.getInstance(mContext).getWritableDatabase());
				// A stored path from the video database names the folder. Otherwise a record is
				// inserted, and the folder is the ip when the device has an ip but no uid, else
				// the uid. With no online device in slot id, dir stays empty.
				if(UserData.OnLineDevs[id] == null || mVideoDB.GetPath(UserData.OnLineDevs[id].ip,UserData.OnLineDevs[id].uid) == null){
					if(UserData.OnLineDevs[id] != null){
						if(!UserData.OnLineDevs[id].ip.equals("") && UserData.OnLineDevs[id].uid.equals("")){
							dir = UserData.SavePath + "/Video/" + UserData.OnLineDevs[id].ip + "/" ;
							mVideoDB.InsertInfo(UserData.OnLineDevs[id].ip, UserData.OnLineDevs[id].uid);
						}else{
							dir = UserData.SavePath + "/Video/" + UserData.OnLineDevs[id].uid + "/" ;
							mVideoDB.InsertInfo(UserData.OnLineDevs[id].ip, UserData.OnLineDevs[id].uid);
						}
					}
				}else{
					dir = UserData.SavePath + "/Video/" + mVideoDB.GetPath(UserData.OnLineDevs[id].ip,UserData.OnLineDevs[id].uid) + "/";
				}
				mVideoDB.DBClose();
				
				File ff = new File(dir);
				// Calls mkdirs at most three times, skipping once the directory exists.
				for(int i = 0;i < 3;i++){
					if (!ff.exists()) {
						ff.mkdirs();
					}
				}
				
				FSApi.StartRecord(dir, fileName, id);				
			}else{
				Message msg = new Message();
				msg.obj = UserData.Have_NO_Enough_Size;
				VideoMain.VideoHandler.sendMessage(msg);
				UserData.IsRecord[id] = false;
				FSApi.StopRecord(id);	
			}			
		}
	}
	
	/**
	 * Free space in whole megabytes: blocks times block size in bytes, divided by 1024 twice.
	 * 100000 blocks of 4096 bytes give 409,600,000 bytes, which truncates to 390. Both factors are
	 * long, so the product cannot overflow an int.
	 */
	private long AvailableSDSize(){
		File p = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(p.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long av = availableBlocks * blockSize / 1024 / 1024;
	    return av;
	}
}
