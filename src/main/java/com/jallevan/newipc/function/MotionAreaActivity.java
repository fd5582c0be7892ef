/*
 * Lets the user pick motion-detection areas on a 10 by 10 grid laid over the current camera frame,
 * and saves the choice as ten per-row bitmasks. When the surface is created, DataInit builds the
 * cell rectangles and decodes the area strings of the shared UserData.mH264SetInfo into IsChoose.
 * DrawThread then redraws the frame, grid and selection about every 30 ms until the surface is
 * destroyed. Touches on the UI thread toggle one cell on a tap, or every cell of a dragged
 * rectangle, and the drawing thread picks these up from the shared fields. OK encodes IsChoose
 * back into the area strings and closes; Cancel, Back or a disconnect of the configured device
 * close without saving.
 */
package com.jallevan.newipc.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.jallevan.motion.MotionDetectInfo;
import com.jallevan.newipc.R;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.IpcInfo;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

public class MotionAreaActivity extends Activity implements
		SurfaceHolder.Callback {

	SurfaceHolder  sfh;
	SurfaceView    sfv;
	
	DrawThread 	   mThread;
	/**
	 * Loop flag for DrawThread: set in surfaceCreated and cleared in surfaceDestroyed, which makes
	 * the running thread leave its loop.
	 */
	boolean  	   IsRun = false;
	Bitmap         mBit,mBlock;
	
	Utils          mUtils;
	Button         mOk,mCancel;
	
	MotionDetectInfo  mMD;
	
	Paint          mPaint,mBlockPaint,mRectPaint;
	float          mStroke=2f;
	/**
	 * Surface size and cell size in pixels, set in surfaceCreated; mId is the index of the
	 * configured device among UserData.OnLineDevs.
	 */
	int            mBlockWidth,mBlockHeight,mSurWidth,mSurHeight,mId=0;
	
	/**
	 * Touch points in surface coordinates (mDown, mMove, mUp) and the grid cells under them
	 * (mDownLocation, mUpLocation, row in x and column in y, -1 when outside any cell).
	 */
	Point           mDown,mMove,mUp,mDownLocation,mUpLocation;
	
	/**
	 * Position of the surface in the window, subtracted from touch coordinates so that they become
	 * surface-relative.
	 */
	int             mSurLocation[] = new int[2];
	/**
	 * mData holds the decoded per-row masks read in DataInit; mSetData holds the masks rebuilt in
	 * SetData.
	 */
	int             mData[] = new int[10];
	int             mSetData[] = new int[10];
	
	private MyReceiver           mReceiver;
	private IntentFilter         filter;
	
	/**
	 * Selection indexed [row][column]; written on the UI thread by touches and read by DrawThread.
	 */
	boolean         IsChoose[][]=new boolean[10][10];
	boolean         IsDrawRect = false;
	/**
	 * Per-cell hit and fill rectangles built in DataInit, also indexed [row][column].
	 */
	Rect            mRect[][] = new Rect[10][10];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h264_area_layout);
		mUtils = new Utils(this);
		
		mId = GetInfoId();
		mMD = new MotionDetectInfo();
		// mMD refers to the shared settings object itself, so DataInit reads the same fields that
		// SetData later writes back.
		mMD = UserData.mH264SetInfo;
		
		/*--------------------------------------------
		 *              获取组件
		---------------------------------------------*/
		mOk=(Button) findViewById(R.id.bt_h264_area_ok);
		mCancel=(Button) findViewById(R.id.bt_h264_area_cancel);
		
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(mStroke);
		
		mBlockPaint = new Paint();
		mBlockPaint.setStyle(Paint.Style.FILL);
		mBlockPaint.setColor(Color.GREEN);
		mBlockPaint.setAlpha(45);
		
		mRectPaint = new Paint();
		mRectPaint.setColor(Color.YELLOW);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(4f);
		
		mDown = new Point();
		mUp = new Point();
		mMove = new Point();
		mDownLocation = new Point();
		mUpLocation = new Point();
		
		mThread = new DrawThread();
		
		sfv = (SurfaceView) this.findViewById(R.id.sufaceView_motion_area);
		sfh = sfv.getHolder();
		sfh.addCallback(this);
		
		
		mOk.setOnClickListener(new MyClick());
		mCancel.setOnClickListener(new MyClick());
		
		/*---------------------------------------
		              广播消息
		----------------------------------------*/
		filter = new IntentFilter();
		mReceiver = new MyReceiver();
		filter.addAction("com.fos.disconnect.device");
		this.registerReceiver(mReceiver, filter);
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	
		// Sizes are read here because the view has been laid out by the time its surface exists.
		mSurWidth = sfv.getWidth();
		mSurHeight = sfv.getHeight();
		sfv.getLocationInWindow(mSurLocation);
		
		mBlockWidth = mSurWidth / 10;
		mBlockHeight = mSurHeight / 10;
		
		DataInit();
		
		IsRun = true;
		// A fresh thread is made on each surface creation because a Thread can only be started
		// once.
		mThread = new DrawThread();
		mThread.start();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		IsRun = false;
	}
	
	private void DoDraw(){
		int i,j;
		
		// lockCanvas can return null, for instance when the surface is gone, and then the frame is
		// skipped.
		Canvas c = sfh.lockCanvas();
		
		if (null != c) {

			c.drawColor(Color.WHITE);
			
			// The latest frame of device mId is stretched to the surface size, so grid cells map
			// onto equal tenths of the picture.
			if(VideoMain.sfv.GetCurBitmap(mId)!=null){
				
				mBit = Bitmap.createScaledBitmap(
						VideoMain.sfv.GetCurBitmap(mId), mSurWidth,
						mSurHeight, false);
				c.drawBitmap(mBit, 0, 0, null);
			}

			// 画分割线
			c.drawLine(0, 0, mSurWidth, 0, mPaint);
			c.drawLine(0, mSurHeight, mSurWidth, mSurHeight, mPaint);
			c.drawLine(0, 0, 0, mSurHeight, mPaint);
			c.drawLine(mSurWidth, 0, mSurWidth, mSurHeight, mPaint);

			// Nine inner lines per axis at (i+1)/10 of the size; with a width of 1005 they fall at
			// x = 100, 201, ..., 904.
			for (i = 0; i < 9; i++) {

				c.drawLine((i + 1) * mSurWidth / 10, 0, (i + 1) * mSurWidth / 10,mSurHeight, mPaint);
				c.drawLine(0, (i + 1) * mSurHeight / 10, mSurWidth,(i + 1) * mSurHeight / 10, mPaint);

			}
			
			for(i=0;i<10;i++){
				
				for(j=0;j<10;j++){
					
					if(IsChoose[i][j]){
						
						c.drawRect(mRect[i][j], mBlockPaint);
					}
				}
			}
			
            // Yellow outline of the drag in progress, from the press point to the latest move
            // point.
            if(IsDrawRect){
            	
            	c.drawRect(mDown.x,mDown.y,mMove.x,mMove.y,mRectPaint);
            }

			sfh.unlockCanvasAndPost(c);
		}
        
	}
	
	private void DataInit(){
		int i,j,k;
		
		for(i=0;i<10;i++){
			for(j=0;j<10;j++){

				mRect[i][j] = new Rect();
				
				// Left and top are moved in by mStroke so the translucent fill and the hit test
				// stay off the grid lines; with mBlockWidth 100, column 1 spans x 102 to 200.
				mRect[i][j].left = (int)(mStroke+j*mBlockWidth);
				// The last column and row reach the surface edge to absorb the division remainder:
				// width 1005 gives column 9 a right edge of 1005 instead of 1000.
				if(j==9){
					mRect[i][j].right = mSurWidth;
				}else{
					mRect[i][j].right = (j+1)*mBlockWidth;
				}
				
				mRect[i][j].top = (int)(mStroke+i*mBlockHeight);
				if(i==9){
					mRect[i][j].bottom = mSurHeight ;
				}else{
					mRect[i][j].bottom = (i+1)*mBlockHeight;
				}
			}
		}

		mData[0] = Integer.parseInt(mMD.area0);
		mData[1] = Integer.parseInt(mMD.area1);
		mData[2] = Integer.parseInt(mMD.area2);
		mData[3] = Integer.parseInt(mMD.area3);
		mData[4] = Integer.parseInt(mMD.area4);
		mData[5] = Integer.parseInt(mMD.area5);
		mData[6] = Integer.parseInt(mMD.area6);
		mData[7] = Integer.parseInt(mMD.area7);
		mData[8] = Integer.parseInt(mMD.area8);
		mData[9] = Integer.parseInt(mMD.area9);
		
		for(i=0;i<10;i++){

			// The binary string is reversed so that bit k, counting from the least significant,
			// sets column k. Area "5" gives "101", which selects columns 0 and 2; for k from 3 to
			// 9, substring throws and the catch clears the cell.
			String mStr = Integer.toBinaryString(mData[i]);
			StringBuffer sb = new StringBuffer(mStr);
	        mStr = sb.reverse().toString();
	        
	        for(k=0;k<10;k++){
	        
	            try{        	
	        	
	            	if(mStr.substring(k, k+1).equals("1")){
	            		
	            		IsChoose[i][k] = true;
	            	}else{
	            		
	            		IsChoose[i][k] = false;
	            	}
	            	
	            }catch(Exception e){
	            	
	            	IsChoose[i][k] = false;
	            }

	          
	        }
			
		}
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:

			// A press left of or above the surface marks no cell and resets mDown to (0,0), which
			// ACTION_MOVE treats as "no anchor yet".
			mDown.x =(int)event.getX()-mSurLocation[0];
			mDown.y =(int)event.getY()-mSurLocation[1];
			
			if(mDown.x<0||mDown.y<0){
				
				mDownLocation.x = -1;
				mDownLocation.y = -1;
				mDown.x = 0;
				mDown.y = 0;
			}else{
				
				mDownLocation = GetLocation(mDown.x,mDown.y);
			}
			
			break;
		case MotionEvent.ACTION_UP:
			int MinX,MaxX,MinY,MaxY,i,j;
			
			mUp.x =(int)event.getX()-mSurLocation[0];
			mUp.y =(int)event.getY()-mSurLocation[1];
			
			if(mUp.x<0||mUp.y<0){
				
				mUpLocation.x = -1;
				mUpLocation.y = -1;
				mUp.x = 0;
				mUp.y = 0;
			}else{
				
				mUpLocation = GetLocation(mUp.x,mUp.y);
			}
			
            IsDrawRect = false;
            
			// Release on the same valid cell as the press toggles just that cell.
			if(mUpLocation.x==mDownLocation.x
					&&mUpLocation.y==mDownLocation.y
					&&mUpLocation.x!=-1){
			    
				IsChoose[mUpLocation.x][mUpLocation.y] 
						= !IsChoose[mUpLocation.x][mUpLocation.y];
			}else{
				
				// Otherwise, if both ends are on cells, the branches below order the rows and
				// columns into min and max; they amount to taking the minimum and maximum of each
				// pair.
				if(mDownLocation.x!=-1&&mUpLocation.x!=-1)
				{

					if(mDownLocation.y<mUpLocation.y){
						if(mDownLocation.x>=mUpLocation.x)
						{
							MinX = mUpLocation.x;
							MaxX = mDownLocation.x;
							MinY = mDownLocation.y;
							MaxY = mUpLocation.y;
						}else{
							
							MinX = mDownLocation.x;
							MaxX = mUpLocation.x;
							MinY = mDownLocation.y;
							MaxY = mUpLocation.y;
						}
						
					}else if(mDownLocation.y==mUpLocation.y){

						if(mDownLocation.x>=mUpLocation.x)
						{
							MinX = mUpLocation.x;
							MaxX = mDownLocation.x;
							MinY = mUpLocation.y;
							MaxY = mDownLocation.y;
						}else{
							
							MinX = mDownLocation.x;
							MaxX = mUpLocation.x;
							MinY = mDownLocation.y;
							MaxY = mUpLocation.y;
						}
						
					}else{
						
						if(mDownLocation.x>=mUpLocation.x)
						{
							MinX = mUpLocation.x;
							MaxX = mDownLocation.x;
							MinY = mUpLocation.y;
							MaxY = mDownLocation.y;
						}else{
							
							MinX = mDownLocation.x;
							MaxX = mUpLocation.x;
							MinY = mUpLocation.y;
							MaxY = mDownLocation.y;
						}
						
					}
					
					// Every cell in the box is flipped rather than set. A press on (2,3) and
					// release on (4,1) flips rows 2 to 4, columns 1 to 3, nine cells in all.
					for(i=MinX;i<=MaxX;i++){
						for(j=MinY;j<=MaxY;j++){
							
							IsChoose[i][j] = !IsChoose[i][j];
						}
					}
					
				}
				
				
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			mMove.x =(int)event.getX()-mSurLocation[0];
			mMove.y =(int)event.getY()-mSurLocation[1];
			
			if(mMove.x>=0&&mMove.y>=0){
			
				// If the press started outside the surface, the first valid move point becomes the
				// drag anchor.
				if(mDown.x==0&&mDown.y==0){
				    
					mDown.x = mMove.x;
					mDown.y = mMove.y;
					
				}
				
				// Only horizontal travel of more than 1 pixel shows the drag outline; a purely
				// vertical drag shows none.
				if(Math.abs(mMove.x-mDown.x)>1){
					
					IsDrawRect = true;
					
				}else{
					IsDrawRect = false;
				}
			
			}
			
			break;
		}
		
		return true;
		
	}
	
	/**
	 * Inverse of the decoding in DataInit: column 0 becomes the least significant bit. Columns 0
	 * and 2 give "1010000000", reversed to "0000000101", which is 5; a full row gives 1023.
	 */
	private void SetData(){
		int i,j,value;
		
		for(i=0;i<10;i++){
			String mStr = "";
			for(j=0;j<10;j++){
				
				if(IsChoose[i][j]){
					
					mStr+="1";
				}else{
					
					mStr+="0";
				}
				
			}
			
			StringBuffer sb = new StringBuffer(mStr);
	        mStr = sb.reverse().toString();
	        
	        value = Integer.parseInt(mStr,2);
	        
	        mSetData[i] = value;
		}
		
		UserData.mH264SetInfo.area0 = ""+mSetData[0];
		UserData.mH264SetInfo.area1 = ""+mSetData[1];
		UserData.mH264SetInfo.area2 = ""+mSetData[2];
		UserData.mH264SetInfo.area3 = ""+mSetData[3];
		UserData.mH264SetInfo.area4 = ""+mSetData[4];
		UserData.mH264SetInfo.area5 = ""+mSetData[5];
		UserData.mH264SetInfo.area6 = ""+mSetData[6];
		UserData.mH264SetInfo.area7 = ""+mSetData[7];
		UserData.mH264SetInfo.area8 = ""+mSetData[8];
		UserData.mH264SetInfo.area9 = ""+mSetData[9];
		
		// Saving closes the screen straight away, with the same slide animation as Cancel and
		// Back.
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		
	}
	
    
    /**
     * Returns the row in p.x and the column in p.y, which is the order IsChoose is indexed in, or
     * -1 in both when the point is on a grid line or outside the surface.
     */
    private Point GetLocation(int x,int y){
    	// The break leaves only the inner loop, so the outer loop goes on scanning the remaining
    	// rows.
    	int i,j;
    	Point p = new Point(-1,-1);
    	
    	for(i=0;i<10;i++){
			for(j=0;j<10;j++){
				
				if(x>=mRect[i][j].left
						&&x<=mRect[i][j].right
						&&y>=mRect[i][j].top
						&&y<=mRect[i][j].bottom){
					
					p.x = i;
					p.y = j; 
					
					break;
				} 
				
			}
		}
    	
    	return p;
    }

	/**
	 * Finds the slot among the four online devices whose ip, webPort and uid match
	 * UserData.SetDevInfo; setting i to 4 stops at the first match, and 0 is returned if none
	 * matches.
	 */
	private int GetInfoId() {

		int i, Id = 0;

		for (i = 0; i < 4; i++) {

			if (UserData.OnLineDevs[i] != null
					&& UserData.SetDevInfo != null) {

				if (UserData.OnLineDevs[i].ip.equals(UserData.SetDevInfo.ip)
						&& UserData.OnLineDevs[i].webPort == UserData.SetDevInfo.webPort
						&& UserData.OnLineDevs[i].uid
								.equals(UserData.SetDevInfo.uid)) {

					Id = i;
					i = 4;

				}
			}

		}
		
		return Id;

	}
	
	class DrawThread extends Thread{

		@Override
		public void run() {
			
			// Each pass repaints the whole frame; an exception is printed and the loop goes on
			// while IsRun stays true.
			while (IsRun) {
				try {
				
					DoDraw();
					
					sleep(30);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			
		}
		
		
	}

	/**
	 * Handles both buttons: OK saves through SetData, which also closes the screen, and Cancel
	 * closes without saving.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.bt_h264_area_ok:
				
				 SetData();
				
				break;
			case R.id.bt_h264_area_cancel:

				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);

				break;
			}

		}

	}
	
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("com.fos.disconnect.device")) {

				// While the app is in the background or the screen is locked, any disconnect
				// closes this screen.
				if (UserData.IsHomeKey || UserData.IsScreenLock) {

					finish();

				} else {

					int i, mNum = -1;

					// Otherwise the screen stays open only if the configured device is still
					// online and not reconnecting; mNum stays -1 when no slot matches.
					for (i = 0; i < 4; i++) {

						if (UserData.OnLineDevs[i] != null
								&& !UserData.IsConnecting[i]) {

							IpcInfo info = UserData.OnLineDevs[i];

							if (info.ip.equals(UserData.SetDevInfo.ip)
									&& info.webPort == UserData.SetDevInfo.webPort
									&& info.uid
											.equals(UserData.SetDevInfo.uid)) {

								mNum = i;

							}

						}

					}

					if (mNum == -1) {

						finish();

					}

				}

			}

		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		switch (keyCode) {
		// Back is consumed here (flag stays true) so the slide animation is used instead of the
		// default transition.
		case KeyEvent.KEYCODE_BACK:
			
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
			
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// On return from the home screen, a "com.fos.backdesk" broadcast is sent.
		if (UserData.IsHomeKey) {
			Intent mDeskIt = new Intent("com.fos.backdesk");
			sendBroadcast(mDeskIt);
		}

	}
	
	@Override
	protected void onDestroy() {

		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
