/*
 * Shows a music player for the device at index mID once that device reports its play state. Init
 * opens a loading dialog, sends the state request and starts a 10-second timeout. The reply
 * reaches the static mHandler, which builds the player on the first reply and only refreshes the
 * icon after that. IsRequest is shared by the reply path, the timeout and the cancel listener, and
 * whichever clears it first decides what happens.
 */
package com.jallevan.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jallevan.newipc.R;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class PlayerDialog {

	int mID;
	Context mContext;
	
	AlertDialog mDia;
	View mView;
	Window mWindow;
	
	/**
	 * Static, so each new PlayerDialog replaces the handler of the one before it. Cancel and
	 * timeout set it to null.
	 */
	public static Handler mHandler;
	Dialog mLoadDia;
	/**
	 * True from the request until the first reply, the timeout or cancel. It chooses between Show
	 * and UpdateState and decides whether the timeout acts.
	 */
	boolean IsRequest = false;
	
	ImageView mPlay,mPre,mNext;
	
	Utils mUtils;
	
	public PlayerDialog(Context context,int ID){
		this.mContext = context;
		mID = ID;
		mUtils = new Utils(mContext);
		mHandler =new Handler(){
			public void handleMessage(Message m){
				// The first Get_music_play_state_ok reply opens the dialog, and later ones only
				// refresh the play icon.
				switch(m.arg1){
				case UserData.Get_music_play_state_ok:
					if(IsRequest == true){
						Show();
					}
					else{
						UpdateState();
					}				
					break;
				default:
					break;
				}
			}
		};
	}
	
	public void Init(){
		mLoadDia = new AlertDialog.Builder(mContext).create();
		mLoadDia.setCancelable(true);
		mLoadDia.setCanceledOnTouchOutside(false);
		// Back abandons the request: no player pops up and no timeout shows later.
		mLoadDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				IsRequest = false;
				mHandler = null;
			}
		});
		mLoadDia.show();
		mLoadDia.getWindow().setContentView(R.layout.progress_dialog);

		FSApi.RequestMusicPlayState(mID);
		IsRequest = true;
		// If nothing has cleared IsRequest after 10000 ms, the request is abandoned and both
		// dialogs close. mDia is normally still null here, because Show clears IsRequest.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(IsRequest == true){
					IsRequest = false;
					mHandler = null;
					mUtils.ShowShortToast(mContext, mContext.getString(R.string.s_cgi_time_out_notice));
					if(mDia != null){
						mDia.dismiss();
					}
					if(mLoadDia != null){
						mLoadDia.dismiss();
					}
				}
			}
		}, 10000);
	}
	
	/**
	 * Clearing IsRequest first disarms the pending timeout and sends later replies to UpdateState.
	 */
	private void Show(){
		IsRequest = false;
		mLoadDia.dismiss();
		mDia = new AlertDialog.Builder(mContext).create();
		mView = LayoutInflater.from(mContext).inflate(R.layout.player_dialog_layout, null);
		mDia.setView(mView);
		mDia.setCanceledOnTouchOutside(true);
		mDia.show();
		mWindow = mDia.getWindow();
		// The window content is replaced by a fresh inflation of the same layout, so the controls
		// below come from the window, not from mView.
		mWindow.setContentView(R.layout.player_dialog_layout);
		
		mDia.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				mHandler = null;
			}
		});
		
		mPlay = (ImageView)mWindow.findViewById(R.id.img_tong_yao_play_pause);
		mPre = (ImageView)mWindow.findViewById(R.id.img_tong_yao_pre);
		mNext = (ImageView)mWindow.findViewById(R.id.img_tong_yao_next);
		
		mPlay.setOnClickListener(new MyClick());
		mPre.setOnClickListener(new MyClick());
		mNext.setOnClickListener(new MyClick());
		
		// Only states 0 and 1 pick an icon; any other value keeps the layout's own image.
		if(UserData.mBabyInfo[mID].music_state == 0){
			mPlay.setImageResource(R.drawable.icon_player_play_1);
		}
		else if(UserData.mBabyInfo[mID].music_state == 1){
			mPlay.setImageResource(R.drawable.icon_player_stop_1);
		}
	}
	
	/**
	 * Requires Show to have run, since mPlay is set there.
	 */
	private void UpdateState(){
		if(UserData.mBabyInfo[mID].music_state == 0){
			mPlay.setImageResource(R.drawable.icon_player_play_1);
		}
		else if(UserData.mBabyInfo[mID].music_state == 1){
			mPlay.setImageResource(R.drawable.icon_player_stop_1);
		}
	}
	
	class MyClick implements View.OnClickListener {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.img_tong_yao_play_pause:
				// The icon and music_state switch at once without waiting for the device, so the
				// next tap toggles back from this local value.
				if(UserData.mBabyInfo[mID].music_state == 0){
				mPlay.setImageResource(R.drawable.icon_player_stop_1);
				FSApi.SetMusicStart(UserData.mBabyInfo[mID].music_mode, UserData.mBabyInfo[mID].music_index, UserData.mBabyInfo[mID].music_list_name, mID);
				UserData.mBabyInfo[mID].music_state = 1;
				}
				else if(UserData.mBabyInfo[mID].music_state == 1){
					FSApi.SetMusicStop(mID);
					mPlay.setImageResource(R.drawable.icon_player_play_1);
					UserData.mBabyInfo[mID].music_state = 0;
				}
				break;	
			case R.id.img_tong_yao_pre:
				// Previous and next only send commands; music_state and the icon stay as they are.
				FSApi.SetMusicPre(mID);
				break;
			case R.id.img_tong_yao_next:
				FSApi.SetMusicNext(mID);
				break;
			default:
			    break;
			    }
			}
	}
	
}
