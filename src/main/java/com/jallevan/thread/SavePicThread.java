/*
 * Takes one snapshot for channel mId. It first finds or creates this device's folder under Image,
 * using the image database. Cameras on the two HTTP paths have a JPEG fetched from their web port.
 * That JPEG is saved under a timestamp name, the folder is rescanned, and Snap_OK is posted to
 * VideoMain.VideoHandler. Every other device is handed to FSApi.snapPic with the folder path, and
 * this class writes no file and posts no message for it. A failed HTTP request writes nothing.
 */
package com.jallevan.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;

import com.jallevan.database.ImageDBHandle;
import com.jallevan.database.ImageDatabaseHelper;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SavePicThread extends Thread {
	int mId;
	Context mContext;
	String ImagePath = UserData.SavePath + "/Image/";
	Utils2 mDoEvent;
	ImageDBHandle mPathDB;
	String SavePath;
	/**
	 * Set only on the FSApi.snapPic branch.
	 */
	boolean IsP2P = false;
	Bitmap mBit;

	public SavePicThread(Context c, int id) {
		mContext = c;
		mDoEvent = new Utils2(mContext);

		mId = id;
	}

	@Override
	public void run() {
		GetPic();
	}

	private void GetPic() {
		byte[] data=null;
		//获取截图
		IpcInfo info = UserData.OnLineDevs[mId];
		if (info != null) {
			SavePath = GetImagePath();
			String url;
			// devType 1 takes the HTTP route only when its uid is empty; with a uid it falls to
			// the FSApi.snapPic branch.
			if(info.devType==1&&info.uid.equals("")){
				// Credentials are URI-encoded so characters such as & or = cannot break the query
				// string.
				url = "http://" + info.ip + ":" + info.webPort + "/cgi-bin/CGIProxy.fcgi?cmd=snapPicture2&usr="
						+ Uri.encode(info.userName) + "&pwd=" + Uri.encode(info.passWord);
				data=httpRequestByteArray(url);
			} else if (info.devType == 0) {
				url = "http://" + info.ip + ":" + info.webPort + "/snapshot.cgi?user=" + Uri.encode(info.userName) + "&pwd="
						+Uri.encode(info.passWord) + "&next_url=" + 0;
				data=httpRequestByteArray(url);
			} else {
				IsP2P=true;
				FSApi.snapPic(SavePath, mId);
			}
			// data stays null on the FSApi.snapPic branch and on any HTTP failure, so only a
			// successful fetch is written here.
			if(data!=null){
				//本地截图
				String PicPath = SavePath + GetDate() + ".jpg";
				try {
					FileOutputStream mFos = new FileOutputStream(PicPath);
					try {
						mFos.write(data);
						mFos.flush();
					} finally {
						mFos.close();
					}
					// Runs after the stream is closed, so the scan sees the whole file.
					mDoEvent.FoldScan(SavePath);
					
					//拍照完成后发送出去
					Message msg=new Message();
					msg.obj=UserData.Snap_OK;
					msg.arg1=mId;
					VideoMain.VideoHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String GetDate() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int mon = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);
		String name = y + "-" + mon + "-" + d + "-" + h + "-" + min + "-" + s;
		return name;
	}

	private String GetImagePath() {
	
		String ImagePath;
		
		// A new handle is opened on each call and closed below before returning.
		mPathDB=new ImageDBHandle(ImageDatabaseHelper.getInstance(mContext).getWritableDatabase());
		if (mPathDB.GetPath(UserData.OnLineDevs[mId].ip,
				UserData.OnLineDevs[mId].uid)==null) {
			// No stored folder: name it by ip when ip is set and uid is empty, otherwise by uid,
			// then record the device in the database.
			if (!UserData.OnLineDevs[mId].ip.equals("")
					&& UserData.OnLineDevs[mId].uid.equals("")) {
				// 通过ip路径查找
				ImagePath = UserData.SavePath + "/Image/"
						+ UserData.OnLineDevs[mId].ip + "/";
			} else {
				// 通过uid路径查找
				ImagePath = UserData.SavePath + "/Image/"
						+ UserData.OnLineDevs[mId].uid + "/";
			}

			// 把这些保存到数据库中ImageDatabaseHelper
			mPathDB.InsertInfo(UserData.OnLineDevs[mId].ip,UserData.OnLineDevs[mId].uid);

		} else {
				// 通过ip或者uid查找路径
				ImagePath = UserData.SavePath
						+ "/"
						+"Image/"+
						mPathDB.GetPath(UserData.OnLineDevs[mId].ip,
								UserData.OnLineDevs[mId].uid) + "/";	
		
		}	
		mPathDB.DBClose();
		File ImageFile = new File(ImagePath);
		if (!ImageFile.exists()) {
			// mkdirs also creates the Image folder itself if it is missing.
			ImageFile.mkdirs();
		}
		return ImagePath;

	}
	/**
	 * Returns the body only on HTTP 200 with an entity, and null for a URL with no host, any other
	 * status, or any exception. IOException is swallowed without logging. Each call builds its own
	 * DefaultHttpClient.
	 */
	static byte[] httpRequestByteArray(String url) {
		byte[] result = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			String hostname = httpGet.getURI().getHost();
			if (hostname != null) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int httpStateCode = httpResponse.getStatusLine().getStatusCode();
				if (httpStateCode ==HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity != null) {
						result = EntityUtils.toByteArray(httpEntity);
					}
				}else {
					// 地址中含有密码，不输出
					System.out.println("http:  "+httpStateCode+"   "+hostname);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}
		return result;
	}
}
