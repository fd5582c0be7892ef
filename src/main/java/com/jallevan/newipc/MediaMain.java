/*
 * Lets the user see and change the folder where snapshots and recordings are kept, and open either
 * folder. The current folder lives in the shared UserData.SavePath. Modify opens FileActivity to
 * choose another folder. When a File_Path_save_ok message reaches MediaHandler, the label is
 * refreshed and the path is stored in the "data" preferences under "save_path". Default resets the
 * path to a fixed folder under external storage and stores it the same way. The snapshot and video
 * entries open MediaFileActivity only when storage is mounted and the matching subfolder exists.
 */
package com.jallevan.newipc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallevan.newipc.function.FileActivity;
import com.jallevan.newipc.function.MediaFileActivity;
import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.io.File;

public class MediaMain extends Activity{

	private Button Modify, Default;
	private View mSnap, mVideo;
	private TextView PathText;

	/**
	 * These three paths are built from UserData.SavePath when the activity is constructed. The
	 * save path can change while the screen lives, so the snapshot and video buttons rebuild
	 * their folder before checking it.
	 */
	private String RootPathImage = UserData.SavePath + "/Image/";
	private String RootPathVideo = UserData.SavePath + "/Video/";
	private String CachePath = UserData.SavePath + "/.Cache/";
	private String SDPATH = Environment.getExternalStorageDirectory().toString();

	private Context mContext;
	private Utils mUtils;
	/**
	 * This handler is static so other screens can post to it. Only File_Path_save_ok is acted on.
	 */
	public static Handler MediaHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view3);
		mContext =MediaMain.this;
		mUtils = new Utils(this);
		
		PathText = (TextView)findViewById(R.id.edit_media_path);
		Modify = (Button)findViewById(R.id.bt_media_modify);
		Default = (Button)findViewById(R.id.bt_media_default);
		mSnap = findViewById(R.id.view_media_snap);
		mVideo = findViewById(R.id.view_media_video);
		// Each view gets its own MyMediaClick instance, but they all share one switch on the
		// clicked view's id, so a new button needs a new case there.
		mSnap.setOnClickListener(new MyMediaClick());
		mVideo.setOnClickListener(new MyMediaClick());
		
		PathText.setText(UserData.SavePath);
		
		Modify.setOnClickListener(new MyMediaClick());
		Default.setOnClickListener(new MyMediaClick());
		
		// The handler is recreated on every onCreate, so the static field always points at the
		// newest screen. It is built on the main thread, so handleMessage runs there and may touch
		// PathText.
		MediaHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj must carry an Integer code. Any code other than File_Path_save_ok
				// matches no case and does nothing.
				int m = (Integer)msg.obj;
				switch(m){
				case UserData.File_Path_save_ok: // save path changed
					PathText.setText(UserData.SavePath);
					SavePathToPhone();
					break;
				}
			}
		};
	}
	
	/**
	 * Mode 0 is private storage. commit writes synchronously, so the stored value matches the
	 * label before the click or message returns.
	 */
	private void SavePathToPhone(){
		SharedPreferences appdata = this.getSharedPreferences("data", 0);
		SharedPreferences.Editor editor = appdata.edit();
		editor.putString("save_path", UserData.SavePath);
		editor.commit();
	}
	
	/**
	 * Returns false without calling the superclass, so this screen never acts on any key itself,
	 * Back included; the event is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(UserData.IsHomeKey){		
			Intent i = new Intent("com.fos.backdesk");
			sendBroadcast(i);
		}
	}

	class MyMediaClick implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			File f;
			Intent i;
			switch(arg0.getId()){
			case R.id.bt_media_modify:
				i = new Intent(MediaMain.this, FileActivity.class);
				// The animation pair is registered through AnimCommon before each launch; every
				// launch here uses the left-in, right-out pair.
				AnimCommon.set(R.anim.in_from_left, R.anim.out_to_right);
				startActivity(i);
				break;
			case R.id.bt_media_default:
				// Without mounted storage the reset is refused with a toast, and the saved path
				// stays as it was.
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					mUtils.ShowShortToast(mContext, getString(R.string.s_info_have_no_sd_card));
					break;
				}
				// The new path is the storage root with the fixed folder name appended, and it
				// replaces whatever was chosen before.
				String Path = Environment.getExternalStorageDirectory().toString() + "/Foscam";
				UserData.SavePath = Path;
				PathText.setText(UserData.SavePath);
				SavePathToPhone();
				break;
			case R.id.view_media_snap:
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					mUtils.ShowShortToast(mContext, getString(R.string.s_info_have_no_sd_card));
					break;
				}
				// A save path of "/sdcard/x" gives "/sdcard/x/Image/". The folder is only checked
				// for existence here; the launched screen is given just the mode.
				RootPathImage = UserData.SavePath + "/Image/";
				f = new File(RootPathImage);
				if(!f.exists()){
					mUtils.ShowShortToast(mContext, getString(R.string.s_file_error_path));
					break;
				}
				i = new Intent(MediaMain.this, MediaFileActivity.class);
				// Mode 1 goes with the Image folder and mode 2 with the Video folder.
				i.putExtra("mode", 1);
				AnimCommon.set(R.anim.in_from_left, R.anim.out_to_right);
				startActivity(i);
				
				break;
			case R.id.view_media_video:
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					mUtils.ShowShortToast(mContext, getString(R.string.s_info_have_no_sd_card));
					break;
				}
				RootPathVideo = UserData.SavePath + "/Video/";
				f = new File(RootPathVideo);
				if(!f.exists()){
					mUtils.ShowShortToast(mContext, getString(R.string.s_file_error_path));
					break;
				}
				i = new Intent(MediaMain.this, MediaFileActivity.class);
				i.putExtra("mode", 2);
				AnimCommon.set(R.anim.in_from_left, R.anim.out_to_right);
				startActivity(i);
				
				break;
			}
		}

	}

}
