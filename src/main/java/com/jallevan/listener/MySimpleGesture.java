/*
 * Turns gestures on the video view into messages for VideoMain's handler and into camera moves. A
 * single tap posts Do_Single_Tap: on touch-down in multi-view and on tap-up in single view. A
 * double tap posts Do_Double_Tap. In single view a scroll pans the zoomed picture through
 * VideoHandle when dragging is on. When the picture is not zoomed, a scroll also sends a pan-tilt
 * command once the finger is more than 150 px from the anchor. Dragging and pan-tilt share the
 * oldX/oldY anchor.
 */
package com.jallevan.listener;

import android.content.Context;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jallevan.newipc.VideoMain;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.jallevan.utils.Utils2;
import com.jallevan.utils.VideoHandle;

public class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
	Context mContext = null;
	Utils2 mDoEvent = null;
	Utils mUtils = null;
	/**
	 * Anchor point for drags and pan-tilt moves; it is reset on every touch-down and after each
	 * drag step or pan-tilt command.
	 */
	float oldX = 0,oldY = 0 ;
	VideoHandle mVideoHandle = new VideoHandle();
	public MySimpleGesture(Context c) {
		mContext = c;
		mDoEvent = new Utils2(mContext);
		mUtils = new Utils(mContext);
	}
	
	public void onShowPress(MotionEvent e) {
		super.onShowPress(e);
	}

	public boolean onDown(MotionEvent e) {
		//记录为了拖动而记录点击的位置
		oldX = e.getX();
		oldY = e.getY(); 
		//双路状态，单击隐藏控件
		if(UserData.IsDuoLu)
		{
			Message msg = new Message();
			msg.obj = UserData.Do_Single_Tap;
			VideoMain.VideoHandler.sendMessage(msg);
		}
		return super.onDown(e);
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// 单路按下控件
		if(!UserData.IsDuoLu)
		{
			//记录为了拖动而记录点击的位置
			oldX = e.getX();
			oldY = e.getY(); 
			//显示控件
			Message msg = new Message();
			msg.obj = UserData.Do_Single_Tap;
			VideoMain.VideoHandler.sendMessage(msg);
		}
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		Message msg = new Message();
		msg.obj = UserData.Do_Double_Tap;
		VideoMain.VideoHandler.sendMessage(msg);
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		//单路且可拖动状态下 , 实现拖动
		if(!UserData.IsDuoLu && UserData.IsDrag)
		{
			float xx = e2.getX() - oldX;
			float yy = e2.getY() - oldY;
			mVideoHandle.ZoomX(xx);
			mVideoHandle.ZoomY(yy);
			// Moving the anchor here means that, on the same event, the pan-tilt distance below is
			// measured from this point.
			oldX = e2.getX();
			oldY = e2.getY(); 
		}
		
		int OnlineNum = mUtils.GetOnlineNum();
		//单路State中根据手指的移动方向，云台操作
		if(OnlineNum > 0 && !UserData.IsDuoLu)
		{
			if(!UserData.IsZoom)
			{
				float xx = e2.getX() - oldX;
				float yy = e2.getY() - oldY;
				// Straight-line distance from the anchor: a move of 120 by 90 gives exactly 150
				// and sends nothing, while 120 by 100 gives about 156 and sends one command.
				float length = (float) Math.sqrt((xx*xx) + (yy*yy));
				if(length > 150)
				{
					// The displacement goes to CheckPTZ, and its result is passed straight to
					// DoPTZ; the anchor then moves so that the next command needs another 150 px.
					int id = mDoEvent.CheckPTZ(xx,yy);
					mDoEvent.DoPTZ(id);
					UserData.IsControl = true;
					oldX = e2.getX();
					oldY = e2.getY(); 
				}
			}
		}
		return false;
	}
}
