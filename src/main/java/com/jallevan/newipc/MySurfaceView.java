/*
 * Shows live video from up to four channels on a SurfaceView, either the current channel alone or
 * all four in a 2x2 grid. surfaceCreated starts three loops that share the IsDraw flag and the
 * per-channel arrays. GetThread fetches the current channel through FSApi and NewGetThread fetches
 * the other channels in grid mode, both writing decoded frames into mBit. DrawThread scales mBit
 * into mDrawBit about every 30 ms and paints the frames with record and alarm icons. Channels
 * whose devType is 1 or more go through the H264 decoder once ImageInit has set up a bitmap and
 * direct buffer from a key frame; other channels decode each frame as a standalone image with
 * BitmapFactory.
 */
package com.jallevan.newipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jallevan.H264.H264Decoder;
import com.jallevan.sdk.AVStreamData;
import com.jallevan.sdk.FSApi;
import com.jallevan.thread.HttpFrameThread;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;

import java.nio.ByteBuffer;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private Context mContext;
	private Utils mUtils;
	private SurfaceHolder sfh;
	private Canvas mCanvas;
	private Paint mPaint,mPaint_check;
	private DrawThread mDrawThread;
	private GetThread mGetThread;
	private NewGetThread mNewThread;
	/**
	 * Counts consecutive polls per channel that returned no data; DevTimeOutCheck raises and
	 * resets it.
	 */
	private int[] CheckNum = new int[4];
	/**
	 * Set by StartVideoShow and cleared by DisConnect; a channel is fetched and drawn only while
	 * its flag is set.
	 */
	private boolean[] IsGet = new boolean[4];
	/**
	 * Loop condition of all three worker threads; clearing it ends each loop at its next check.
	 */
	private boolean IsDraw = false;
	/**
	 * Full-size frame per channel, written by the fetch threads and read by the draw thread; null
	 * makes the draw code show the logo for that channel.
	 */
	private Bitmap[] mBit = new Bitmap[4];
	/**
	 * Copy of mBit scaled to the current layout, rebuilt on each draw cycle.
	 */
	private Bitmap[] mDrawBit = new Bitmap[4];
	/**
	 * Direct buffers sized width*height*2 bytes, matching the 2 bytes per pixel of the RGB_565
	 * bitmaps they are copied into.
	 */
	private ByteBuffer buffer[] = new ByteBuffer[4]; 
	private H264Decoder mDecoder;
	/**
	 * Per-channel receive records that FSApi.getVideoStreamData fills on each poll.
	 */
	private AVStreamData[] AVData;
	/**
	 * Reused by the zoom handlers so no Rect is allocated per frame.
	 */
	private Rect src, dst;
	
	private int SurWidth,SurHeight;            //用于画布尺寸．
	
	private Bitmap RecordState = null;
	private Bitmap AlarmState = null;
	/**
	 * 0 means the channel still needs ImageInit; ImageInit sets it to 1 and each decoded H264
	 * frame adds 1, so the value 1 marks the first decoded frame.
	 */
	private int[] SendNum = new int[4];
	/**
	 * Grid layout per channel: mDrawX, mDrawY, mDWidth and mDHeight for the windowed view, the
	 * mFull arrays for full screen.
	 */
	private int[] mDrawX = new int[4],mDrawY = new int[4],mFullDrawX = new int[4],mFullDrawY = new int[4],
	              mDWidth = new int[4],mDHeight = new int[4],mFullWidth = new int[4],mFullHeight = new int[4];
	private Point[] mOldImageSize = new Point[4];

	/**
	 * Position and size of the single-channel picture, set by InitDrawOne.
	 */
	private int DrawX,DrawY,DrawWidth,DrawHeight;
	/**
	 * Set by DisConnect and consumed by DisConnectHandle, so decoder teardown happens on a fetch
	 * thread while it holds the channel's decoder lock.
	 */
	private boolean[] IsDestory = new boolean[4];
	private boolean[] IsFetching = new boolean[4];
	
	/**
	 * Leaves all state unset; only the constructor below builds the decoder, receive records,
	 * paints and holder callback.
	 */
	public MySurfaceView(Context context) {
		super(context);
	}
	
	/**
	 * Registers itself as the holder callback, so surface creation and destruction start and stop
	 * the worker threads.
	 */
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mUtils = new Utils(mContext);
		
		AVData = new AVStreamData[4];
		mDecoder = new H264Decoder();
		for(int i=0;i<4;i++){
			AVData[i] = new AVStreamData();
			IsDestory[i] = false;
			IsGet[i] = false;
			SendNum[i] = 0;
			CheckNum[i] = 0;
			mOldImageSize[i] = new Point();		
		}
		DrawX = 0;
		DrawY = 0;
		DrawWidth = 0;
		DrawHeight = 0;
		SurWidth = 0;
		SurHeight = 0;
		RecordState = BitmapFactory.decodeResource(context.getResources(), R.drawable.record_state);
		AlarmState = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_alrm_show);
		mCanvas = new Canvas();
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint_check = new Paint();
		mPaint_check.setColor(Color.RED);
		mPaint_check.setStrokeWidth(5);
		src = new Rect();
		dst = new Rect();
		sfh = this.getHolder();
		sfh.addCallback(this);
		Init();
	 }
	
	/**
	 * In landscape refreshes the global screen size from the display metrics. The view size read
	 * here is 0 before layout, which gives zero-sized layouts that the draw code later detects and
	 * recomputes.
	 */
	private void Init(){
		if(UserData.IsLandspace){
			DisplayMetrics dm = getResources().getDisplayMetrics();
			UserData.ScreenWidth = dm.widthPixels;
			UserData.ScreenHeight = dm.heightPixels;
		}
		SurWidth = this.getWidth();
		SurHeight = this.getHeight();
	}
	
	/**
	 * Fills the surface width and keeps the aspect ratio, centring vertically. Example: surface
	 * 1080x1920 and image 640x360 give DrawWidth 1080, DrawHeight 1080*360/640 = 607, DrawX 0 and
	 * DrawY 960-303 = 657. Zero image sizes are skipped so nothing is divided by zero.
	 */
	private void InitDrawOne(int imgWidth,int imgHeight) {
		if(imgWidth > 0 && imgHeight > 0){
			DrawWidth = SurWidth;
			DrawHeight = (DrawWidth*imgHeight)/imgWidth;
			DrawX = (SurWidth/2)-(DrawWidth/2);
			DrawY = (SurHeight/2)-(DrawHeight/2);
		}
	}
	
	/**
	 * Windowed tiles take half the surface width with height by aspect ratio. Full-screen tiles
	 * take half the screen height with width by aspect ratio, capped at half the screen width.
	 * Example: screen 1920x1080 and image 640x480 give mFullHeight 540 and mFullWidth 720; for
	 * channel 1 that is mFullDrawX 1440-360 = 1080 and mFullDrawY 270-270 = 0.
	 */
	private void InitDrawFour(int imgWidth,int imgHeight,int nChannelID){
		if(imgWidth > 0 && imgHeight > 0){
			mDWidth[nChannelID] = SurWidth/2;
			mDHeight[nChannelID] =  (mDWidth[nChannelID]*imgHeight)/imgWidth;
			
			mFullHeight[nChannelID] = UserData.ScreenHeight/2;
			mFullWidth[nChannelID] = (mFullHeight[nChannelID]*imgWidth)/imgHeight;
			if((mFullWidth[nChannelID]>UserData.ScreenWidth/2)&&UserData.IsFullScreen){
				mFullWidth[nChannelID] = UserData.ScreenWidth/2;
			}
			// Channel 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, each centred
			// in its quarter; any other ID leaves the positions unchanged.
			switch(nChannelID){
			case 0:
				mDrawX[nChannelID] = 0;
				mDrawY[nChannelID] = (SurHeight/4)-(mDHeight[nChannelID]/2);
				mFullDrawX[nChannelID] = (UserData.ScreenWidth/4)-(mFullWidth[nChannelID]/2);
				mFullDrawY[nChannelID] = (UserData.ScreenHeight/4)-(mFullHeight[nChannelID]/2);
				break;
			case 1:
				mDrawX[nChannelID] = mDWidth[nChannelID];
				mDrawY[nChannelID] = (SurHeight/4)-(mDHeight[nChannelID]/2);
				mFullDrawX[nChannelID] = (UserData.ScreenWidth*3/4)-(mFullWidth[nChannelID]/2);
				mFullDrawY[nChannelID] = (UserData.ScreenHeight/4)-(mFullHeight[nChannelID]/2);
				break;
			case 2:
				mDrawX[nChannelID] = 0;
				mDrawY[nChannelID] = (SurHeight*3/4)-(mDHeight[nChannelID]/2);
				mFullDrawX[nChannelID] = (UserData.ScreenWidth/4)-(mFullWidth[nChannelID]/2);
				mFullDrawY[nChannelID] = (UserData.ScreenHeight*3/4)-(mFullHeight[nChannelID]/2);
				break;
			case 3:
				mDrawX[nChannelID] = mDWidth[nChannelID];
				mDrawY[nChannelID] = (SurHeight*3/4)-(mDHeight[nChannelID]/2);
				mFullDrawX[nChannelID] = (UserData.ScreenWidth*3/4)-(mFullWidth[nChannelID]/2);
				mFullDrawY[nChannelID] = (UserData.ScreenHeight*3/4)-(mFullHeight[nChannelID]/2);
				break;
			}
		}
	}
	
	/**
	 * Recomputes both layouts from the current view size and the sizes of the bitmaps already
	 * held; the draw code calls it whenever it finds a zero layout size.
	 */
	private void DrawThreadDataInit(){
		Init();
		if(mBit[UserData.CurChannel] != null){
			InitDrawOne(mBit[UserData.CurChannel].getWidth(), mBit[UserData.CurChannel].getHeight());
		}		
		for(int i=0;i<4;i++){
			if(UserData.OnLineDevs[i] != null){
				if(mBit[i] != null){
					InitDrawFour(mBit[i].getWidth(), mBit[i].getHeight(),i);
				}
			}
		}
	}
	
	/**
	 * Runs one fetch and timeout check for each non-current channel that has a device and is
	 * started.
	 */
	private void OtherChannelHandle(){
		int chid = UserData.CurChannel;
		for(int i=0;i<4;i++){
			if(i != chid){
				if(UserData.OnLineDevs[i] != null&&IsGet[i]){
					// Tests the current channel's connecting flag rather than channel i's, so
					// while the current channel connects no other channel is fetched either.
					if(UserData.IsHomeKey||UserData.IsConnecting[UserData.CurChannel]){
						continue;
					}
					GetOtherChannel(i);
					DevTimeOutCheck(i);
				}
			}
		}
	}

	/**
	 * Renders one frame about every 30 ms while IsDraw holds.
	 */
	class DrawThread extends Thread{
		public void run() {
			while(IsDraw){
				// IsZoom is derived from ZOOM on every cycle by exact comparison with 1.0f.
				if(UserData.ZOOM == 1.0f){
					UserData.IsZoom = false;
				}else{
					UserData.IsZoom = true;
				}
				try {
					if(!UserData.IsHomeKey){
						// lockCanvas can return null; the draw methods then do nothing and no post
						// happens.
						mCanvas = sfh.lockCanvas();
						if(mCanvas != null) mCanvas.drawColor(Color.WHITE);
						// surfaceDestroyed takes the same lock, so it waits until the frame being
						// composed here is finished before clearing IsDraw. The lock and the canvas
						// are given back even when drawing throws, for example when a fetch thread
						// drops a bitmap in the middle of the frame.
						UserData.mDrawLock.lock();             //精髓
						try{
							if(!UserData.IsDuoLu){
								DoDrawOne();
							}else{
								DoDrawFour();
							}
						}finally{
							UserData.mDrawLock.unlock();
							if(mCanvas != null){
								sfh.unlockCanvasAndPost(mCanvas);
								mCanvas = null;
							}
						}
					}
					// The sleep sits outside the home-key check, so the loop keeps idling while
					// the app is in the background.
					Thread.sleep(30);
				} catch (Exception e) {
					e.printStackTrace();
					mCanvas = null;
				}
			}
		}
	}
	
	//draw
	private void DoDrawOne(){
		// When no device is online the logo is flagged for channel 0 and mBit[0] dropped; that
		// message is posted on every frame, unlike the change-only messages below. A current
		// channel without a bitmap gets the logo, and frames of channels that are neither started
		// nor mid-fetch are dropped. Otherwise the frame is scaled and the logo hidden.
		if(mCanvas != null){
			int OnlineNum;
			int id = UserData.CurChannel;
			OnlineNum = mUtils.GetOnlineNum();
			if(OnlineNum == 0){
				UserData.IsLogoShow[0] = true;
				if(VideoMain.VideoHandler != null){
					Message msg = new Message();
					msg.obj = UserData.Video_Logo_Check;
					msg.arg1 = id;
					VideoMain.VideoHandler.sendMessage(msg);
				}
				mBit[0] = null;
			}
			if(mBit[id] == null){
				// IsLogoShow records what was last announced, so the handler gets a message only
				// when the state flips.
				if(!UserData.IsLogoShow[id]){
					UserData.IsLogoShow[id] = true;
					if(VideoMain.VideoHandler != null){
						Message msg = new Message();
						msg.obj = UserData.Video_Logo_Check;
						msg.arg1 = id;
						VideoMain.VideoHandler.sendMessage(msg);
					}
				}
				for(int i=0;i<4;i++){
					if(!IsGet[i]&&!IsFetching[i]){
						mBit[i] = null;
					}
				}
				mDrawBit[id] = null;
			}else{
				if(!UserData.IsFullScreen){
					if(DrawWidth > 0 && DrawHeight > 0){
						// The scaled bitmap has exactly DrawWidth x DrawHeight, so drawing it at
						// DrawX, DrawY centres it.
						mDrawBit[id] = Bitmap.createScaledBitmap(mBit[id],DrawWidth, DrawHeight,false);						
					}else{
						// With a zero layout nothing is scaled this cycle; the previous mDrawBit
						// stays and the layout is recomputed for the next one.
						DrawThreadDataInit();
					}
				}else{
					if((SurWidth > 0) && (SurHeight > 0)){
						// Full screen stretches the frame to the view size without keeping the
						// aspect ratio.
						mDrawBit[id] = Bitmap.createScaledBitmap(mBit[id],getWidth(),getHeight(),false);	
					}else{
						DrawThreadDataInit();
					}
				}
				if(UserData.IsLogoShow[id]){
					UserData.IsLogoShow[id] = false;
					if(VideoMain.VideoHandler != null){
						Message msg = new Message();
						msg.obj = UserData.Video_Logo_Check;
						msg.arg1 = id;
						VideoMain.VideoHandler.sendMessage(msg);
					}
				}
			}		
			// Draws only when something is online, the channel is not connecting, is started, has
			// a device and the app is in the foreground.
			if((OnlineNum > 0)&&!UserData.IsConnecting[id]&&IsGet[id]&&(UserData.OnLineDevs[id] != null)&&!UserData.IsHomeKey){
				if(mDrawBit[id] != null){
					if(mCanvas != null){
						if(!UserData.IsFullScreen){
							if(UserData.IsZoom){
								ZoomHandleNotFull();
								mCanvas.drawBitmap(mDrawBit[id],src,dst, null);
							}else{
								mCanvas.drawBitmap(mDrawBit[id],DrawX,DrawY, null);
								if(UserData.IsRecord[id]){
									// The record icon sits at the right edge on the picture's top
									// line, and the alarm icon sits to its left, offset by the
									// record icon's width whether or not recording is on.
									mCanvas.drawBitmap(RecordState, SurWidth-RecordState.getWidth(), DrawY, null);
								}
								if(UserData.mOtherInfo[id].MotionSignal){
									mCanvas.drawBitmap(AlarmState, SurWidth-RecordState.getWidth()-AlarmState.getWidth(), DrawY, null);
								}
							}
						}else{
							//全屏
							if(UserData.IsZoom){
								ZoomHandleIsFull();
								mCanvas.drawBitmap(mDrawBit[id],src,dst, null);
							}else{
								mCanvas.drawBitmap(mDrawBit[id], 0, 0, null);
								if(UserData.IsRecord[id]){
									mCanvas.drawBitmap(RecordState, UserData.ScreenWidth-RecordState.getWidth(), 0, null);
								}
								if(UserData.mOtherInfo[id].MotionSignal){
									mCanvas.drawBitmap(AlarmState, UserData.ScreenWidth-RecordState.getWidth()-AlarmState.getWidth(), 0, null);
								}
							}
						}
					}
				}
			}
		}
	}
	//draw
	private void DoDrawFour(){
		// Scales or clears each channel's tile and flips its logo on change. With only one device
		// online, tiles of the other channels are dropped. Then come the black cross, the tiles
		// with their icons, and the red outline of the current channel.
		if(mCanvas != null){
			for(int i=0;i<4;i++){
				if(mBit[i] != null&&UserData.OnLineDevs[i] != null){
					if(!UserData.IsFullScreen){
						if((mDWidth[i] > 0)&&(mDHeight[i] > 0)){
							mDrawBit[i] = Bitmap.createScaledBitmap(mBit[i],mDWidth[i],mDHeight[i],false);
						}else{
							DrawThreadDataInit();
						}
					}else{
						if((mFullWidth[i] > 0)&&(mFullHeight[i] > 0)){
							mDrawBit[i] = Bitmap.createScaledBitmap(mBit[i],mFullWidth[i],mFullHeight[i],false);
						}else{
							DrawThreadDataInit();
						}
					}
				}else{
					// A bitmap whose device has gone is dropped.
					if(mBit[i] != null&&UserData.OnLineDevs[i]==null){
						mBit[i] = null;
					}
					// Same rule as the single view: keep the frame only while the channel is
					// started or a fetch is in progress.
					if(!IsGet[i]&&!IsFetching[i]){
						mBit[i] = null;
					}
					mDrawBit[i] = null;
				}
				if(mBit[i] == null){
					if(!UserData.IsLogoShow[i]){
						UserData.IsLogoShow[i] = true;
						if(VideoMain.VideoHandler != null){
							Message msg = new Message();
							msg.obj = UserData.Video_Logo_Check;
							msg.arg1 = i;
							VideoMain.VideoHandler.sendMessage(msg);
						}
					}
				}else{
					if(UserData.IsLogoShow[i]){
						UserData.IsLogoShow[i] = false;
						if(VideoMain.VideoHandler != null){
							Message msg = new Message();
							msg.obj = UserData.Video_Logo_Check;
							msg.arg1 = i;
							VideoMain.VideoHandler.sendMessage(msg);
						}
					}
				}
			}
			int OnlineNum = mUtils.GetOnlineNum();
			if(OnlineNum == 1){
				for(int i=0;i<4;i++){
					if(i != UserData.CurChannel){
						mDrawBit[i] = null;
					}
				}
			}
			if(mCanvas != null){
				// Drawn before the tiles, so a tile reaching the centre covers part of the cross.
				DrawCrossLine(mCanvas);
				if(OnlineNum > 0){
					for(int i=0;i<4;i++){
						if (UserData.OnLineDevs[i] != null&&!UserData.IsConnecting[i] && IsGet[i] && !UserData.IsHomeKey) {
							if(mDrawBit[i] != null){
								if(!UserData.IsFullScreen) {
									mCanvas.drawBitmap(mDrawBit[i], mDrawX[i], mDrawY[i], null);
								} else {
									mCanvas.drawBitmap(mDrawBit[i], mFullDrawX[i], mFullDrawY[i], null);
								}
								if(UserData.IsRecord[i]){
									if (!UserData.IsFullScreen) {
										// Windowed icons use the quadrant's right edge (half the
										// surface width past mDrawX); full-screen icons use the
										// tile's own right edge.
										mCanvas.drawBitmap(RecordState, (SurWidth / 2) - RecordState.getWidth() + mDrawX[i], mDrawY[i], null);
									} else {
										mCanvas.drawBitmap(RecordState, mFullDrawX[i]+ mDrawBit[i].getWidth() - RecordState.getWidth(), mFullDrawY[i], null);
									}
								}
								if(UserData.mOtherInfo[i].MotionSignal){
									if (!UserData.IsFullScreen) {
										mCanvas.drawBitmap(AlarmState, (SurWidth / 2) - RecordState.getWidth()- AlarmState.getWidth() + mDrawX[i], mDrawY[i], null);
									} else {
										mCanvas.drawBitmap(AlarmState, mFullDrawX[i]+ mDrawBit[i].getWidth() - RecordState.getWidth()- AlarmState.getWidth(), mFullDrawY[i], null);
									}
								}
							}
						}
					}
				}
				// Drawn last so the outline stays on top of the tiles.
				DrawSelectLine(mCanvas,UserData.CurChannel);
			}
		}
	}

	//duolu
	class NewGetThread extends Thread{
		/**
		 * Every 20 ms, and only in grid mode with more than one device online, polls the
		 * non-current channels.
		 */
		public void run() {
			while(IsDraw){
				if(mUtils.GetOnlineNum() > 1&&UserData.IsDuoLu){
					OtherChannelHandle();
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class GetThread extends Thread{
		/**
		 * Every 20 ms polls the current channel and runs its timeout check, while something is
		 * online, the channel is started and the app is in the foreground.
		 */
		public void run() {
			while(IsDraw){
				int OnlineNum = mUtils.GetOnlineNum();
				if((OnlineNum > 0) && IsGet[UserData.CurChannel] && !UserData.IsHomeKey){
					if(!UserData.IsConnecting[UserData.CurChannel] && UserData.OnLineDevs[UserData.CurChannel] != null){
						GetOneChannel(UserData.CurChannel);
						DevTimeOutCheck(UserData.CurChannel);
					}
				}
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * SendNum 0 reads one frame and hands it to ImageInit. A positive SendNum on an H264 device
	 * feeds the frame to the decoder under DecoderLock and copies decoded pixels into mBit. Other
	 * device types decode each frame as an image. A size change destroys the decoder and resets
	 * SendNum to 0, so the next poll rebuilds bitmap and buffer through ImageInit.
	 */
	private void GetOneChannel(int nChannelid) {
		if(SendNum[nChannelid] > 0){
			// IsFetching marks a fetch in progress. While it is set, the draw thread keeps mBit for
			// this channel even if IsGet has just been cleared.
			IsFetching[nChannelid] = true;
			if(UserData.OnLineDevs[nChannelid] != null && UserData.OnLineDevs[nChannelid].devType >= 1){
				UserData.DecoderLock[nChannelid].lock();
				FSApi.getVideoStreamData(AVData[nChannelid], nChannelid);
				// After a channel change, every frame is dropped until a key frame arrives. The
				// fetch flag and the decoder lock must be released on this early return.
				if(UserData.IsChannelChange){
					if(AVData[nChannelid].isKeyFrame == 1){
						UserData.IsChannelChange = false;
					}else{
						IsFetching[nChannelid] = false;
						UserData.DecoderLock[nChannelid].unlock();
						return;
					}
				}
				// When no frame is ready the data is still fed to the decoder, but no picture is
				// read out.
				if(mDecoder.isFrameReady(nChannelid)){
					if((AVData[nChannelid].dataLen > 0) && mDecoder.IsCreate(nChannelid)){
						int dwWidth;
						int dwHeight;
						dwWidth = mDecoder.getWidth(nChannelid);
						dwHeight = mDecoder.getHeight(nChannelid);
						// A decoder size that differs from the current bitmap would not fit the
						// buffer, so the channel is torn down and re-initialised instead.
						if(mBit[nChannelid] != null && (dwWidth != mBit[nChannelid].getWidth() || dwHeight != mBit[nChannelid].getHeight())){
							mDecoder.Destory(nChannelid);
							SendNum[nChannelid] = 0;
							IsFetching[nChannelid] = false;
							UserData.DecoderLock[nChannelid].unlock();
							return;
						}else{
							mDecoder.consumeNalUnitsFromDirectBuffer(AVData[nChannelid].data,AVData[nChannelid].dataLen, 0,nChannelid);
							if((mBit[nChannelid] != null) && mDecoder.IsCreate(nChannelid)){//这一步保证在解码的都是有效的画布
								// buffer is null after RecycleMemory, and decoding is skipped
								// then.
								if(buffer[nChannelid] != null){
									mDecoder.decodeFrameToDirectBuffer(buffer[nChannelid],nChannelid);
									try {
										// copyPixelsFromBuffer throws if the buffer holds fewer
										// bytes than the bitmap needs; the catch replaces mBit
										// with a blank bitmap of the decoder's size.
										mBit[nChannelid].copyPixelsFromBuffer(buffer[nChannelid]);
										// On the first decoded frame after setup (SendNum 1), a
										// 100x75 thumbnail is cached and HttpFrameThread started,
										// but only for devices with a non-empty uid.
										if(SendNum[nChannelid] == 1 && UserData.OnLineDevs[nChannelid]!=null
												&& !UserData.OnLineDevs[nChannelid].uid.equals("")){
											UserData.mP2PCache[nChannelid] = Bitmap.createScaledBitmap(mBit[nChannelid], 100, 75, false);
											HttpFrameThread mHttpFrameThread = new HttpFrameThread();
											mHttpFrameThread.start();
										}
										SendNum[nChannelid]++;
									} catch (Exception e) {
										mBit[nChannelid] = Bitmap.createBitmap(dwWidth,dwHeight,Bitmap.Config.RGB_565);
									}
									buffer[nChannelid].rewind();
								}
							}
						}
					}else if((AVData[nChannelid].dataLen > 0) && (!mDecoder.IsCreate(nChannelid))){
						//解码停掉了
						SendNum[nChannelid] = 0;
					}
				}else{
					if((AVData[nChannelid].dataLen > 0) && mDecoder.IsCreate(nChannelid)){
						int dwWidth;
						int dwHeight;
						dwWidth = mDecoder.getWidth(nChannelid);
						dwHeight = mDecoder.getHeight(nChannelid);
						if(mBit[nChannelid] != null && (dwWidth != mBit[nChannelid].getWidth()||dwHeight != mBit[nChannelid].getHeight())){
							mDecoder.Destory(nChannelid);
							SendNum[nChannelid] = 0;
							IsFetching[nChannelid] = false;
							UserData.DecoderLock[nChannelid].unlock();
							return;
						}else{
							mDecoder.consumeNalUnitsFromDirectBuffer(AVData[nChannelid].data,AVData[nChannelid].dataLen,0,nChannelid);
						}
					}else if((AVData[nChannelid].dataLen > 0) && (!mDecoder.IsCreate(nChannelid))){
						//解码停掉了
						SendNum[nChannelid] = 0;
					}
				}					
				// Runs while the decoder lock is still held, so a pending teardown never overlaps
				// decoding.
				DisConnectHandle(nChannelid);
				UserData.DecoderLock[nChannelid].unlock();
			}else{
				// For these devices each frame is a complete compressed image; BitmapFactory
				// returns null on failure, which makes the draw code show the logo.
				FSApi.getVideoStreamData(AVData[nChannelid], nChannelid);
				if(AVData[nChannelid].dataLen > 0 && (AVData[nChannelid].videoWidth > 0 && AVData[nChannelid].videoHeight > 0)){
					mBit[nChannelid] = BitmapFactory.decodeByteArray(AVData[nChannelid].data,0,AVData[nChannelid].dataLen);
				}
			}
			IsFetching[nChannelid] = false;
		}else if(SendNum[nChannelid] == 0){
			FSApi.getVideoStreamData(AVData[nChannelid], nChannelid);			
			if(AVData[nChannelid].dataLen > 0){
				ImageInit(nChannelid);
			}
		}
	}

	/**
	 * Works like GetOneChannel, but for H264 only key frames are decoded and other frames are read
	 * and discarded, so background tiles change once per key frame. There is no channel-change
	 * filter, and ImageInit takes the decoder lock itself.
	 */
	private void GetOtherChannel(int nChannelid) {
		IsFetching[nChannelid] = true;
		if(UserData.OnLineDevs[nChannelid] != null && UserData.OnLineDevs[nChannelid].devType >= 1){
			FSApi.getVideoStreamData(AVData[nChannelid], nChannelid);
			if(SendNum[nChannelid] == 0){
				ImageInit(nChannelid);
			}else{
				UserData.DecoderLock[nChannelid].lock();
				if((AVData[nChannelid].isKeyFrame == 1) && (AVData[nChannelid].dataLen > 0)){	
					if(mDecoder.IsCreate(nChannelid)){
						int dwWidth;
						int dwHeight;
						dwWidth = mDecoder.getWidth(nChannelid);
						dwHeight = mDecoder.getHeight(nChannelid);
						if(mBit[nChannelid] != null&&(dwWidth != mBit[nChannelid].getWidth()||dwHeight != mBit[nChannelid].getHeight())){
							mDecoder.Destory(nChannelid);
							SendNum[nChannelid] = 0;
							IsFetching[nChannelid] = false;
							UserData.DecoderLock[nChannelid].unlock();
							return;
						}else{
							mDecoder.consumeNalUnitsFromDirectBuffer(AVData[nChannelid].data,AVData[nChannelid].dataLen,0,nChannelid);
							if((mBit[nChannelid] != null) && mDecoder.IsCreate(nChannelid)){//这一步保证在解码的都是有效的画布
								if(buffer[nChannelid] != null){
									mDecoder.decodeFrameToDirectBuffer(buffer[nChannelid],nChannelid);
									try {
										mBit[nChannelid].copyPixelsFromBuffer(buffer[nChannelid]);
										if(SendNum[nChannelid] == 1&& UserData.OnLineDevs[nChannelid]!=null 
												&& !UserData.OnLineDevs[nChannelid].uid.equals("")){
											UserData.mP2PCache[nChannelid] = Bitmap.createScaledBitmap(mBit[nChannelid], 100, 75, false);
											HttpFrameThread mHttpFrameThread = new HttpFrameThread();
											mHttpFrameThread.start();
										}                          
										SendNum[nChannelid]++;
									} catch (Exception e) {
										mBit[nChannelid] = Bitmap.createBitmap(dwWidth,dwHeight,Bitmap.Config.RGB_565);
									}
									buffer[nChannelid].rewind();//执行了copyPixelsFromBuffer后，buffer必须rewind后才能继续放置解码数据
								}
							}
						}
					}else{
						//解码停掉了
						SendNum[nChannelid] = 0;
					}
				}
				DisConnectHandle(nChannelid);
				UserData.DecoderLock[nChannelid].unlock();
			}
		}else{
			FSApi.getVideoStreamData(AVData[nChannelid], nChannelid);
			if(AVData[nChannelid].dataLen > 0 && (AVData[nChannelid].videoWidth > 0 && AVData[nChannelid].videoHeight > 0)){
				mBit[nChannelid] = BitmapFactory.decodeByteArray(AVData[nChannelid].data,0,AVData[nChannelid].dataLen);
			}
		}
		IsFetching[nChannelid] = false;
	}
	
	/**
	 * H264 setup runs only on a key frame: pending teardown, decoder init, feeding the frame, then
	 * reading the size. Sizes from 1 to 2999 set both layouts and allocate an RGB_565 bitmap and a
	 * width*height*2 byte buffer; 1280x720 gives 1843200 bytes. A non-key frame leaves SendNum at
	 * 0, so the next poll tries again.
	 */
	private void ImageInit(int nChannelid){
		if(UserData.OnLineDevs[nChannelid] != null){
			if(UserData.OnLineDevs[nChannelid].devType >= 1){
				UserData.DecoderLock[nChannelid].lock();
				try {
					if((AVData[nChannelid].isKeyFrame == 1)){
						DisConnectHandle(nChannelid);
						Thread.sleep(10);
						mDecoder.DecoderInit(1, nChannelid);
						mDecoder.consumeNalUnitsFromDirectBuffer(AVData[nChannelid].data,AVData[nChannelid].dataLen,0,nChannelid);						
						int dwWidth = mDecoder.getWidth(nChannelid);
						int dwHeight = mDecoder.getHeight(nChannelid);						
						if(dwWidth > 0 && dwWidth < 3000 && dwHeight >0 && dwHeight < 3000){
							InitDrawOne(dwWidth,dwHeight);
							InitDrawFour(dwWidth,dwHeight,nChannelid);		
							mOldImageSize[nChannelid].x = dwWidth;
							mOldImageSize[nChannelid].y = dwHeight;
							mBit[nChannelid] = Bitmap.createBitmap(dwWidth,dwHeight,Bitmap.Config.RGB_565);
							buffer[nChannelid] = ByteBuffer.allocateDirect(dwWidth*dwHeight*2);	
							SendNum[nChannelid]++;
						}else{
							System.out.println("decoder get width and height is error");
						}
					}
				} catch (Exception e) {
					mBit[nChannelid] = null;
					UserData.DecoderLock[nChannelid].unlock();
					return;
				}
				UserData.DecoderLock[nChannelid].unlock();
			}else{
				try {
					// For image devices the first decodable frame fixes the layout and moves
					// SendNum to 1.
					if(AVData[nChannelid].videoWidth > 0 && AVData[nChannelid].videoHeight > 0){
						mBit[nChannelid] = BitmapFactory.decodeByteArray(AVData[nChannelid].data,0,AVData[nChannelid].dataLen);
						if(mBit[nChannelid] != null && (mBit[nChannelid].getWidth() > 0 && mBit[nChannelid].getHeight() > 0)){
							InitDrawOne(mBit[nChannelid].getWidth(), mBit[nChannelid].getHeight());
							InitDrawFour(mBit[nChannelid].getWidth(), mBit[nChannelid].getHeight(),nChannelid);
							SendNum[nChannelid]++;
						}	
					}
				} catch (Exception e) {
					mBit[nChannelid] = null;
				}
			}
		}		
	}
	
	/**
	 * Size changes are not handled here; layouts are recomputed through DrawThreadDataInit.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// From here on the three worker threads run until IsDraw becomes false. That happens in
		// surfaceDestroyed or PauseVideoShow; ResumeVideoShow starts them again.
		SurWidth = this.getWidth();
		SurHeight = this.getHeight();
		IsDraw = true;
		mDrawThread = new DrawThread();
		mDrawThread.start();
		mGetThread = new GetThread();
		mGetThread.start();
		mNewThread = new NewGetThread();
		mNewThread.start();
		if(!UserData.IsHomeKey){
			for(int i=0;i<4;i++){
				if(UserData.OnLineDevs[i] != null){
					if(UserData.IsConnecting[i]){
						continue;
					}
				}
			}
		}		
	}
	
	/**
	 * Holding mDrawLock makes this wait for a frame in progress; afterwards VideoMain is told
	 * through Surface_Gone.
	 */
	public void surfaceDestroyed(SurfaceHolder arg0) {
		UserData.mDrawLock.lock();
		IsDraw = false;
		// The loops end with the surface: surfaceCreated starts new ones, ResumeVideoShow none.
		mDrawThread = null;
		mGetThread = null;
		mNewThread = null;
		if(VideoMain.VideoHandler != null){
			Message msg = new Message();
			msg.obj = UserData.Surface_Gone;
			VideoMain.VideoHandler.sendMessage(msg);
		}
		UserData.mDrawLock.unlock();
	}
	
	/**
	 * SendNum is still 0 for a fresh channel, so the next poll runs ImageInit.
	 */
	public void StartVideoShow(int chid){
		IsGet[chid] = true;
	}

	/**
	 * Threads exit at their next loop check; their references are kept so ResumeVideoShow can
	 * restart them.
	 */
	public void PauseVideoShow(){
		IsDraw = false;
	}
	
	public void ResumeVideoShow(){
		IsDraw = true;
		// The loops end once they see IsDraw false, so those that ended are started again.
		if(mDrawThread != null && !mDrawThread.isAlive()){
			mDrawThread = new DrawThread();
			mDrawThread.start();
		}
		if(mGetThread != null && !mGetThread.isAlive()){
			mGetThread = new GetThread();
			mGetThread.start();
		}
		if(mNewThread != null && !mNewThread.isAlive()){
			mNewThread = new NewGetThread();
			mNewThread.start();
		}
	}
	
	/**
	 * Recomputes both layouts from the current view and screen sizes.
	 */
	public void ScreenOrientationChanged(){
		for(int i=0;i<3;i++){
			DrawThreadDataInit();
		}
	}
	
	/**
	 * Returns the live bitmap that the fetch threads keep writing to, not a copy.
	 */
	public Bitmap GetCurBitmap(int chid){
		return mBit[chid];
	}
	
	/**
	 * Only sets flags. Decoder teardown waits until DisConnectHandle runs on a fetch path for this
	 * channel, for example ImageInit after the channel is started again.
	 */
	public void DisConnect(int nChannelid){
		IsGet[nChannelid] = false;
		SendNum[nChannelid] = 0;
		CheckNum[nChannelid] = 0;
		IsDestory[nChannelid] = true;
	}
	
	/**
	 * Drops every bitmap and buffer reference; fetches then skip decoding until ImageInit
	 * allocates again, and the draw code shows logos.
	 */
	public void RecycleMemory(){
		for(int i=0;i<4;i++){
			mBit[i] = null;
			mDrawBit[i] = null;
			buffer[i] = null;			
		}
	}
	
	/**
	 * Destroys the decoder and drops the frames once per DisConnect; callers hold the channel's
	 * decoder lock.
	 */
	private void DisConnectHandle(int nChannelid){
		if(IsDestory[nChannelid]){
			IsDestory[nChannelid] = false;
			if(mDecoder != null){
				mDecoder.Destory(nChannelid);
			}
			mBit[nChannelid] = null;
			mDrawBit[nChannelid] = null;
		}
	}
	
	/**
	 * Counts consecutive empty reads and resets on any data, on a missing device or while
	 * connecting. At 1500 it posts Device_data_timeout and starts again from 0, so the message
	 * repeats every 1500 empty polls.
	 */
	private void DevTimeOutCheck(int nChannelid){
		if(UserData.OnLineDevs[nChannelid]!=null&&!UserData.IsConnecting[nChannelid]){
			if(AVData[nChannelid].dataLen==0){
				CheckNum[nChannelid]++;
				if(CheckNum[nChannelid]==1500){//1500次循环的话是30s
					if(VideoMain.VideoHandler != null){
						Message msg = new Message();
						msg.obj = UserData.Device_data_timeout;
						msg.arg1 =  nChannelid;
						VideoMain.VideoHandler.sendMessage(msg);
					}
					CheckNum[nChannelid] = 0;
				}
			}else{
				CheckNum[nChannelid] = 0;
			}
		}else{
			CheckNum[nChannelid] = 0;
		}
	}	
	
	/**
	 * Classifies how far the zoomed picture is panned: OutX 1 when its left edge is more than a
	 * third of the width to the right, 2 when it is further left than maxx minus a third, else 0;
	 * OutY works the same way. Example: surface 1080 wide and zoomed width 2160 give maxx -1080,
	 * so left > 360 gives 1 and left < -1440 gives 2.
	 */
	private void OutStateCheck(int x,int maxx,int y,int maxy){
		if(!UserData.IsFullScreen){
			if(x > (SurWidth/3)){
				UserData.OutX = 1;
			}else{
				if(x < maxx-(SurWidth/3)){
					UserData.OutX = 2;
				}else{
					UserData.OutX = 0;
				}
			}
			if(y > (SurHeight/3)){
				UserData.OutY = 1;
			}else{
				if(y < maxy-(SurHeight/3)){
					UserData.OutY = 2;
				}else{
					UserData.OutY = 0;
				}
			}
		}else{
			if(x > (UserData.ScreenWidth/3)){
				UserData.OutX = 1;
			}else{
				if(x < maxx-(UserData.ScreenWidth/3)){
					UserData.OutX = 2;
				}else{
					UserData.OutX = 0;
				}
			}
			if(y > (UserData.ScreenHeight/3)){
				UserData.OutY = 1;
			}else{
				if(y < maxy-(UserData.ScreenHeight/3)){
					UserData.OutY = 2;
				}else{
					UserData.OutY = 0;
				}
			}
		}
	}
	
	/**
	 * Black lines through the centre split the area into the four quadrants.
	 */
	private void DrawCrossLine(Canvas c){
		if(!UserData.IsFullScreen){
			c.drawLine(0, SurHeight/2, SurWidth, SurHeight/2, mPaint);
			c.drawLine(SurWidth/2, 0, SurWidth/2, SurHeight, mPaint);
		}else{
			c.drawLine(0, UserData.ScreenHeight/2, UserData.ScreenWidth, UserData.ScreenHeight/2, mPaint);
			c.drawLine(UserData.ScreenWidth/2, 0, UserData.ScreenWidth/2, UserData.ScreenHeight, mPaint);
		}
	}
	
	/**
	 * Outlines quadrant num with the red 5-pixel paint; a value outside 0 to 3 draws nothing.
	 */
	private void DrawSelectLine(Canvas c,int num){
		if(UserData.IsFullScreen){
			switch(num){
			case 0:
				c.drawLine(0, 0, 0, UserData.ScreenHeight/2, mPaint_check);
		    	c.drawLine(0, 0, UserData.ScreenWidth/2, 0, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth/2, 0, UserData.ScreenWidth/2, UserData.ScreenHeight/2, mPaint_check);
		    	c.drawLine(0, UserData.ScreenHeight/2, UserData.ScreenWidth/2, UserData.ScreenHeight/2, mPaint_check);
		    break;
			case 1:
				c.drawLine(UserData.ScreenWidth/2, 0, UserData.ScreenWidth/2, UserData.ScreenHeight/2, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth/2, 0, UserData.ScreenWidth, 0, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth, 0, UserData.ScreenWidth, UserData.ScreenHeight/2, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth/2, UserData.ScreenHeight/2, UserData.ScreenWidth, UserData.ScreenHeight/2, mPaint_check);
		    break;
			case 2:
				c.drawLine(0, UserData.ScreenHeight/2, 0, UserData.ScreenHeight, mPaint_check);
		    	c.drawLine(0, UserData.ScreenHeight/2, UserData.ScreenWidth/2, UserData.ScreenHeight/2, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth/2, UserData.ScreenHeight/2, UserData.ScreenWidth/2, UserData.ScreenHeight, mPaint_check);
		    	c.drawLine(0, UserData.ScreenHeight, UserData.ScreenWidth/2, UserData.ScreenHeight, mPaint_check);
		    break;
			case 3:
				c.drawLine(UserData.ScreenWidth/2, UserData.ScreenHeight/2, UserData.ScreenWidth/2, UserData.ScreenHeight, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth/2, UserData.ScreenHeight/2, UserData.ScreenWidth, UserData.ScreenHeight/2, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth, UserData.ScreenHeight/2, UserData.ScreenWidth, UserData.ScreenHeight, mPaint_check);
		    	c.drawLine(UserData.ScreenWidth/2, UserData.ScreenHeight, UserData.ScreenWidth, UserData.ScreenHeight, mPaint_check);
		    break;
			default:break;
			}
		}else{
			switch(num){
			case 0:
				c.drawLine(0, 0, 0, SurHeight/2, mPaint_check);
		    	c.drawLine(0, 0, SurWidth/2, 0, mPaint_check);
		    	c.drawLine(SurWidth/2, 0, SurWidth/2, SurHeight/2, mPaint_check);
		    	c.drawLine(0, SurHeight/2, SurWidth/2, SurHeight/2, mPaint_check);
		    break;
			case 1:
				c.drawLine(SurWidth/2, 0, SurWidth/2, SurHeight/2, mPaint_check);
		    	c.drawLine(SurWidth/2, 0, SurWidth, 0, mPaint_check);
		    	c.drawLine(SurWidth, 0, SurWidth, SurHeight/2, mPaint_check);
		    	c.drawLine(SurWidth/2, SurHeight/2, SurWidth, SurHeight/2, mPaint_check);
		    break;
			case 2:
				c.drawLine(0, SurHeight/2, 0, SurHeight, mPaint_check);
		    	c.drawLine(0, SurHeight/2, SurWidth/2, SurHeight/2, mPaint_check);
		    	c.drawLine(SurWidth/2, SurHeight/2, SurWidth/2, SurHeight, mPaint_check);
		    	c.drawLine(0, SurHeight, SurWidth/2, SurHeight, mPaint_check);
		    break;
			case 3:
				c.drawLine(SurWidth/2, SurHeight/2, SurWidth/2, SurHeight, mPaint_check);
		    	c.drawLine(SurWidth/2, SurHeight/2, SurWidth, SurHeight/2, mPaint_check);
		    	c.drawLine(SurWidth, SurHeight/2, SurWidth, SurHeight, mPaint_check);
		    	c.drawLine(SurWidth/2, SurHeight, SurWidth, SurHeight, mPaint_check);
		    break;
			default:break;
			}
		}
	}
	
	/**
	 * The source rectangle is the whole scaled bitmap. The destination is that size times ZOOM,
	 * centred on the surface and shifted by the pan offsets. For example, with ZOOM 2 and
	 * DrawWidth equal to SurWidth of 1080: zoomWidth is 2160 and left is -540 + SpaceX.
	 */
	private void ZoomHandleNotFull(){
		src.left = 0;
		src.top = 0;
		src.right = DrawWidth;
		src.bottom = DrawHeight;
		int zoomWidth = (int)(DrawWidth*UserData.ZOOM);
		int zoomHeight = (int)(DrawHeight*UserData.ZOOM);
		int left = (int)((SurWidth/2) -(zoomWidth/2) + UserData.SpaceX);
		int top = (int)((SurHeight/2) -(zoomHeight/2) + UserData.SpaceY);
		// maxx and maxy are the offsets at which the zoomed picture's right and bottom edges meet
		// the surface's edges.
		OutStateCheck(left, SurWidth-zoomWidth, top, SurHeight-zoomHeight);
        dst.left = left;
        dst.top = top;
        dst.right = dst.left + zoomWidth;
        dst.bottom = dst.top + zoomHeight;
	}
	
	/**
	 * Same as ZoomHandleNotFull, but with the screen size. Example: ScreenWidth 1920 and ZOOM 1.5
	 * give zoomWidth 2880 and left -480 + SpaceX.
	 */
	private void ZoomHandleIsFull(){
		src.left = 0;
		src.top = 0;
		src.right = UserData.ScreenWidth;
		src.bottom = UserData.ScreenHeight;
		int zoomWidth = (int)(UserData.ScreenWidth * UserData.ZOOM);
		int zoomHeight = (int)(UserData.ScreenHeight * UserData.ZOOM);
		int left = (int) (UserData.ScreenWidth/2 - zoomWidth/2 + UserData.SpaceX);
		int top = (int) (UserData.ScreenHeight/2 - zoomHeight/2 + UserData.SpaceY);
		OutStateCheck(left, UserData.ScreenWidth-zoomWidth, top, UserData.ScreenHeight-zoomHeight);
		dst.left = left;
		dst.top = top;
		dst.right = dst.left + zoomWidth;
		dst.bottom = dst.top + zoomHeight;
	}
}
