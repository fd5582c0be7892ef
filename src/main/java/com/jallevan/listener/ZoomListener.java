/*
 * Drives zoom for the current channel while a zoom button is held. ACTION_DOWN calls FSApi.ZoomIn
 * or ZoomOut, and ACTION_UP or ACTION_CANCEL calls FSApi.ZoomStop. The channel is read from
 * UserData.CurChannel on every event, and zoom calls are made only while UserData.OnLineNum is
 * above 0.
 */
package com.jallevan.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class ZoomListener implements View.OnTouchListener {

	Context mContext;
	Utils mUtils;
	
	public ZoomListener(Context c){
		mContext = c;
		mUtils = new Utils(mContext);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch resets VideoMain.TimerCount to 0, whatever the view or action.
		VideoMain.TimerCount = 0;
		
		int id = UserData.CurChannel;
		
		// Stays true from press until ACTION_UP or ACTION_CANCEL clears it.
		UserData.IsOnZoomView = true;
		switch(v.getId()){
		case R.id.img_zoom_in:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(UserData.OnLineNum > 0){
					if(UserData.OnLineNum > 0)
						FSApi.ZoomIn(id);
				}else{
					// With nothing online a press only shows a toast, and the release then skips
					// ZoomStop.
					mUtils.ShowShortToast(mContext, 
							mContext.getString(R.string.s_info_video_plz_connect_dev));
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				if(UserData.OnLineNum > 0)
					FSApi.ZoomStop(id);
				UserData.IsOnZoomView = false;
			}
			break;
		case R.id.img_zoom_out:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(UserData.OnLineNum > 0){
					if(UserData.OnLineNum > 0)
						FSApi.ZoomOut(id);
				}else{
					mUtils.ShowShortToast(mContext, 
							mContext.getString(R.string.s_info_video_plz_connect_dev));
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				if(UserData.OnLineNum > 0)
					FSApi.ZoomStop(id);
				UserData.IsOnZoomView = false;
			}
			break;
		}
		
		return false;
	}
	
	

}
