/*
 * Shows a small pan-tilt control panel near the bottom of the screen for the device identified by
 * mID. Show builds the dialog and finds nine image views, one for each of eight directions and one
 * for the centre. Each view gets its own PTZListener bound to the same context and id, and that
 * listener handles the touches. The view fields stay null until Show runs.
 */
package com.jallevan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jallevan.listener.PTZListener;
import com.jallevan.newipc.R;
import com.jallevan.utils.Utils;

public class PTZDialog {
	Context mContext;
	int mID;
	public PTZDialog(Context context,int id) {
		super();
		mContext=context;
		mID=id;
	}
	ImageView mUp,mDown,mLeft,mRight,mCenter;
	ImageView mLeftUp,mLeftDown,mRightUp,mRightDown;

	AlertDialog dialog;
	public void Show(){
		// Each call creates a new dialog and replaces the field.
		dialog= new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.ptz_layout, null);
		dialog.setView(v);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window win = dialog.getWindow();


		// The window sits at the bottom, raised by 25 dp converted to pixels, with the background
		// dimmed only slightly at 0.1.
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp=win.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.1f;
		lp.y=new Utils(mContext).dip2px(mContext, 25);
		win.setAttributes(lp);
		// Content is set after show and after the attributes, and the image views are looked up in
		// that content rather than in v.
		win.setContentView(R.layout.ptz_layout);
		mUp=(ImageView)win.findViewById(R.id.img_ptz_up);
		mDown=(ImageView)win.findViewById(R.id.img_ptz_down);
		mLeft=(ImageView)win.findViewById(R.id.img_ptz_left);
		mRight=(ImageView)win.findViewById(R.id.img_ptz_right);
		mCenter=(ImageView)win.findViewById(R.id.img_ptz_center);

		mLeftUp=(ImageView)win.findViewById(R.id.img_ptz_left_up);
		mLeftDown=(ImageView)win.findViewById(R.id.img_ptz_left_down);
		mRightUp=(ImageView)win.findViewById(R.id.img_ptz_right_up);
		mRightDown=(ImageView)win.findViewById(R.id.img_ptz_right_down);


		mUp.setOnTouchListener(new PTZListener(mContext, mID));
		mDown.setOnTouchListener(new PTZListener(mContext, mID));
		mLeft.setOnTouchListener(new PTZListener(mContext, mID));
		mRight.setOnTouchListener(new PTZListener(mContext, mID));
		mCenter.setOnTouchListener(new PTZListener(mContext, mID));
		mLeftUp.setOnTouchListener(new PTZListener(mContext, mID));
		mLeftDown.setOnTouchListener(new PTZListener(mContext, mID));
		mRightUp.setOnTouchListener(new PTZListener(mContext, mID));
		mRightDown.setOnTouchListener(new PTZListener(mContext, mID));
		
	}
}
