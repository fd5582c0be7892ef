/*
 * Turns presses on the nine pan-tilt arrow and centre images into FSApi calls for the device
 * handle mID given to the constructor. onTouch picks the call by the touched view's id.
 * ACTION_DOWN starts the matching move and ACTION_UP calls FSApi.ptzStopRun, so a move lasts only
 * while the finger is held. Other actions, and views not listed, do nothing.
 */
package com.jallevan.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jallevan.newipc.R;
import com.jallevan.sdk.FSApi;

public class PTZListener implements View.OnTouchListener {
	Context mContext;
	int mID;
	
	public PTZListener(Context c,int id){
		mContext = c;
		mID = id;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.img_ptz_right_up:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveTopRight(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		case R.id.img_ptz_up:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveUp(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		case R.id.img_ptz_left_up:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveTopLeft(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		case R.id.img_ptz_right:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveRight(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		// The centre button has no release step: only ACTION_DOWN calls FSApi.ptzCenter, and
		// ACTION_UP is ignored.
		case R.id.img_ptz_center:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzCenter(mID);
			}
			break;
		case R.id.img_ptz_left:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveLeft(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		case R.id.img_ptz_right_down:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveBottomRight(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		case R.id.img_ptz_down:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveDown(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		case R.id.img_ptz_left_down:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				FSApi.ptzMoveBottomLeft(mID);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				FSApi.ptzStopRun(mID);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs; the later ACTION_UP reaches this listener only if that handling takes the gesture.
		return false;
	}

}
