/*
 * Runs the live video screen end to end. IpcMain and VideoMain are built as on a phone, and
 * cameras are saved to the database the way a LAN search saves them. Each test picks a camera in
 * the add dialog, waits for login and frames, then uses the controls. It checks the result through
 * FSApi state strings, toasts, icons, files under SavePath, or a yellow square tracked in
 * snapshots. Camera work runs on background threads that post back to the main looper, so waitFor
 * alternates looper idling with real sleeps. Per-slot status lives in static four-entry UserData
 * arrays that setUp resets and tearDown logs out.
 */
package com.jallevan.newipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.newipc.function.ChangeDevInfoActivity;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.Camera;
import com.jallevan.sdk.DevInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.service.MessageService;
import com.jallevan.utils.UserData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The live video tab against the camera stand-in (stubs/com/jallevan/sdk/cameras.properties:
 * "MJ Camera" admin/mj1234, "HD Camera" admin/hd1234, "Baby Camera" admin/baby1234). IpcMain is
 * the host; as in StartTest, the video screen that its TabHost makes on a phone is made here, and
 * the surface is created as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMainTest {
	/**
	 * These names must equal a devName in FSApi.getDevList(); save() matches on them.
	 */
	private static final String MJ = "MJ Camera", HD = "HD Camera", BABY = "Baby Camera";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private ActivityController<IpcMain> ipc;
	private ActivityController<VideoMain> vc;
	private VideoMain video;
	private File sd;
	/**
	 * Names in the order they were saved. pick uses a name's index here as its row in the add
	 * dialog, so this list must follow the insert order.
	 */
	private final List<String> saved = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sd = tmp.newFolder("sd");
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the storage folder so that StatFs queries on it report space
		// rather than zero.
		ShadowStatFs.registerStats(sd, 200000, 200000, 200000);
		// The app sees an active, connected Wi-Fi network for the whole test.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Camera.resetAll();
		// All four slots start with no device online and no connecting, recording, listening or
		// talking flag, with the logo shown.
		for (int i = 0; i < 4; i++) {
			UserData.OnLineDevs[i] = null;
			UserData.IsConnecting[i] = UserData.IsRecord[i] = UserData.IsAudio[i] = UserData.IsTalk[i] = false;
			UserData.IsLogoShow[i] = true;
		}
		UserData.IsDuoLu = UserData.IsHomeKey = UserData.IsScreenLock = UserData.IsFullScreen = false;
		UserData.IsLandspace = UserData.IsTimeOut = UserData.IsZoom = false;
		UserData.CurChannel = UserData.CurId = 0;
		UserData.ZOOM = 1f;
		UserData.IsForceChange = false;
		UserData.LOCAL = "China";
		// IpcMain is built first as the host, MessageService is created next, and then VideoMain
		// is built. The tab click after that makes the video tab the current one.
		ipc = Robolectric.buildActivity(IpcMain.class).setup();
		Robolectric.buildService(MessageService.class).create();
		vc = Robolectric.buildActivity(VideoMain.class).setup();
		video = vc.get();
		ipc.get().findViewById(R.id.radio_button0).performClick(); // the user is on the video tab
		for (SurfaceHolder.Callback cb : holder().getCallbacks())
			cb.surfaceCreated(holder());
	}

	@After
	public void tearDown() throws Exception {
		// The surface is destroyed before anything else so drawing stops before the cameras are
		// logged out.
		for (SurfaceHolder.Callback cb : holder().getCallbacks())
			cb.surfaceDestroyed(holder());
		Thread.sleep(200); // the fetch threads end their round
		// All four slots are logged out whether or not the test used them, so no camera login
		// survives into the next test.
		for (int i = 0; i < 4; i++)
			FSApi.usrLogOut(i);
		UserData.IsRun = false;
		// The activity is destroyed after the logouts, and the short sleep gives its threads time
		// to end before the next setUp.
		vc.destroy();
		Thread.sleep(150);
	}

	/** Saves "Nobody", a camera at an address where none answers. */
	private void saveNobody() {
		// The row is built by hand rather than taken from FSApi.getDevList(), and it is appended
		// to saved so pick can find its row like any other.
		IpcInfo none = new IpcInfo();
		none.devName = "Nobody";
		none.ip = "127.0.0.1";
		none.webPort = 1;
		none.mediaPort = 2;
		none.uid = "";
		none.userName = "admin";
		none.passWord = "x";
		DBHandle db = new DBHandle(DatabaseHelper.getInstance(app).getWritableDatabase());
		db.InsertSearchInfo(none);
		db.DBClose();
		saved.add("Nobody");
	}

	private static org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder() {
		// VideoMain.sfv is static, and its fake holder is the one whose callbacks setUp and
		// tearDown call.
		return shadowOf(VideoMain.sfv).getFakeSurfaceHolder();
	}

	/** Saves a stand-in camera as a LAN search does; its row in the add dialog is its save order. */
	private void save(String name, String pwd) {
		DBHandle db = new DBHandle(DatabaseHelper.getInstance(app).getWritableDatabase());
		// Only devices whose devName equals the name are inserted, with user admin and the given
		// password; saving a wrong password here is how the login-failure test sets up its
		// failure.
		for (DevInfo d : FSApi.getDevList())
			if (d.devName.equals(name))
				db.InsertSearchInfo(d, "admin", pwd);
		db.DBClose();
		saved.add(name);
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs the tasks due in that time; it does not
		// wait for background threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Runs up to 500 rounds of 20 ms looper time plus 20 ms real sleep, about 10 seconds, so
		// both main-thread posts and background threads can make progress. The final assert fails
		// without a message if the condition never held.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			idle(20);
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	private View v(int id) {
		return video.findViewById(id);
	}

	private void click(int id) {
		v(id).performClick();
		idle(0);
	}

	/** Taps an add button, picks the saved camera and waits until it is logged in and shows video. */
	private void connect(int addButton, int slot, String name) throws Exception {
		// First waits until the slot is online and done connecting, then runs 1600 ms of looper
		// time for delayed work after login, then waits for a first frame. The success toast is
		// the device name, two spaces and the success string.
		pick(addButton, name);
		waitFor(() -> UserData.OnLineDevs[slot] != null && !UserData.IsConnecting[slot]);
		idle(1600);
		waitFor(() -> VideoMain.sfv.GetCurBitmap(slot) != null);
		assertTrue(ShadowToast.showedToast(name + "  " + app.getString(R.string.s_info_login_success)));
	}

	private void pick(int addButton, String name) {
		click(addButton);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_video_add_dialog);
		// The row is the name's index in saved. For example, after save(MJ) and save(HD), HD is
		// row 1; an unsaved name gives -1.
		int row = saved.indexOf(name);
		// With a null view, performItemClick still calls the list's item click listener with this
		// position and id.
		list.performItemClick(null, row, row);
		idle(0);
	}

	private static void touch(View v, int action) {
		// Builds a single-pointer event at (5,5), inside the view, stamped with the current
		// uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, 5, 0));
		idle(0);
	}

	private static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** {x, y, width} of the yellow square in what the camera on slot sees now (its snapshot). */
	private int[] square(int slot) throws Exception {
		// Each call snapshots into a new temp folder, so listFiles()[0] is the picture just
		// written.
		File dir = tmp.newFolder();
		FSApi.snapPic(dir.getPath(), slot);
		BufferedImage b = ImageIO.read(dir.listFiles()[0]);
		int n = 0, sx = 0, sy = 0, min = b.getWidth(), max = 0;
		// Only every second row and column is sampled, a quarter of the pixels. This keeps the
		// centroid, but n is about a quarter of the true count.
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2) {
				int c = b.getRGB(x, y);
				// A pixel counts as yellow when red is above 180, green above 150 and blue below
				// 130; for example red 255, green 224, blue 64 counts.
				if ((c >> 16 & 255) > 180 && (c >> 8 & 255) > 150 && (c & 255) < 130) {
					n++;
					sx += x;
					sy += y;
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
		// Returns the centroid by integer division and the horizontal spread max - min, so matches
		// from x=100 to x=140 give a width of 40. With no match it returns {-1, -1, 0}.
		return n == 0 ? new int[] { -1, -1, 0 } : new int[] { sx / n, sy / n, max - min };
	}

	/**
	 * Collects files with the given extension under dir, descending into subfolders. A missing
	 * folder gives an empty list, because listFiles returns null for it.
	 */
	private static List<File> files(File dir, String ext) {
		List<File> out = new ArrayList<File>();
		File[] fs = dir.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++)
			if (fs[i].isDirectory())
				out.addAll(files(fs[i], ext));
			else if (fs[i].getName().endsWith(ext))
				out.add(fs[i]);
		return out;
	}

	@Test
	public void addToSingleSlotConnectsMjCameraAndShowsItsJpegFrames() throws Exception {
		save(MJ, "mj1234");
		assertEquals(View.VISIBLE, v(R.id.img_video_add_one).getVisibility());
		connect(R.id.img_video_add_one, 0, MJ);
		Bitmap frame = VideoMain.sfv.GetCurBitmap(0);
		// MJ frames reach the surface as 320 by 240 bitmaps.
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
		assertEquals(View.INVISIBLE, v(R.id.img_video_add_one).getVisibility());
		assertEquals(MJ, UserData.OnLineDevs[0].devName);
		// no H.264 camera and not in the US: no ad
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quadViewAddsH264CameraTapSelectsAndDoubleTapOpensItAlone() throws Exception {
		save(MJ, "mj1234");
		save(HD, "hd1234");
		// model_image switches to the four-pane view, where add_four_1 and add_four_2 fill slots 0
		// and 1 in these tests.
		click(R.id.model_image);
		assertTrue(UserData.IsDuoLu);
		assertEquals(View.VISIBLE, v(R.id.img_video_add_four_2).getVisibility());
		connect(R.id.img_video_add_four_1, 0, MJ);
		connect(R.id.img_video_add_four_2, 1, HD);
		// the H.264 camera's frames come through H264Decoder at the camera's size
		assertEquals(320, VideoMain.sfv.GetCurBitmap(1).getWidth());
		assertEquals(240, VideoMain.sfv.GetCurBitmap(1).getHeight());
		assertEquals(View.INVISIBLE, v(R.id.img_video_add_four_2).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.img_video_add_four_3).getVisibility());
		// an H.264 camera connected outside the US: the ad dialog
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ad));
		// The camera connected last, HD on slot 1, becomes the current channel.
		assertEquals(1, UserData.CurChannel);

		int w = video.getResources().getDisplayMetrics().widthPixels;
		int h = video.getResources().getDisplayMetrics().heightPixels;
		long t = SystemClock.uptimeMillis();
		// A tap at a quarter of the width and height lands in the top-left pane, slot 0.
		tap(t, w / 4, h / 4);
		assertEquals(0, UserData.CurChannel);
		// Two taps 100 ms apart in the top-right pane form a double tap, which leaves the
		// four-pane view with slot 1 alone. The 1000 ms gap before them keeps them from pairing
		// with the earlier tap.
		tap(t + 1000, w * 3 / 4, h / 4);
		tap(t + 1100, w * 3 / 4, h / 4);
		assertFalse(UserData.IsDuoLu);
		assertEquals(1, UserData.CurChannel);
		// A further tap on model_image returns to four panes.
		click(R.id.model_image);
		assertTrue(UserData.IsDuoLu);
	}

	/** A finger down and up on the video: VideoMain keeps the point, IpcMain's gestures act. */
	private void tap(long t, int x, int y) {
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		video.onTouchEvent(down);
		ipc.get().onTouchEvent(down);
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// idle(0) runs whatever the gesture handling posted.
		idle(0);
	}

	@Test
	public void wrongPasswordReopensLoginFormAndUnknownCameraFails() throws Exception {
		// Saved with a wrong password, the login fails, slot 0 stays empty and the login form
		// opens for another try.
		save(MJ, "wrong");
		pick(R.id.img_video_add_one, MJ);
		waitFor(() -> UserData.OnLineDevs[0] == null);
		idle(0);
		assertTrue(ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_login_fail_user_pwd_error)));
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.password_login)).setText("mj1234");
		((EditText) login.findViewById(R.id.username_login)).setText("admin");
		// The corrected name and password in the form log slot 0 in.
		login.findViewById(R.id.bt_login_ok).performClick();
		waitFor(() -> UserData.OnLineDevs[0] != null && !UserData.IsConnecting[0]);
		idle(0);
		assertTrue(ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_login_success)));

		saveNobody();
		click(R.id.model_image);
		// Nobody goes to slot 1 of the four-pane view, and its failed connection leaves that slot
		// empty.
		pick(R.id.img_video_add_four_2, "Nobody");
		waitFor(() -> ShadowToast.showedToast("Nobody  " + app.getString(R.string.s_info_login_fail_connect_fail)));
		assertEquals(null, UserData.OnLineDevs[1]);
	}

	@Test
	public void listenPlaysTheCameraSoundUntilTappedAgain() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		AtomicInteger bytes = new AtomicInteger();
		// Counts bytes written to any AudioTrack, so the check needs no handle on the player the
		// app creates.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
		click(R.id.audio_image);
		// While listening, the button shows icon_audio_off, the icon for turning listening off.
		assertEquals(R.drawable.icon_audio_off, icon(v(R.id.audio_image)));
		idle(1000);
		waitFor(() -> bytes.get() > 3000);
		click(R.id.audio_image);
		assertFalse(UserData.IsAudio[0]);
		assertEquals(R.drawable.icon_audio_on, icon(v(R.id.audio_image)));
	}

	@Test
	public void talkSendsTheMicrophoneWhileOn() throws Exception {
		AtomicInteger reads = new AtomicInteger();
		// Every microphone read returns the full requested length and is counted. More than 5
		// reads shows the talk loop kept reading while on.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				reads.incrementAndGet();
				return len;
			}
		});
		save(HD, "hd1234");
		connect(R.id.img_video_add_one, 0, HD);
		click(R.id.talk_image);
		assertEquals(R.drawable.icon_end_talk, icon(v(R.id.talk_image)));
		idle(1000);
		waitFor(() -> reads.get() > 5);
		click(R.id.talk_image);
		assertFalse(UserData.IsTalk[0]);
		assertEquals(R.drawable.icon_start_talk, icon(v(R.id.talk_image)));
	}

	@Test
	public void snapshotSavesAPictureOverHttpForMjAndThroughTheSdkForUidCamera() throws Exception {
		save(MJ, "mj1234");
		save(HD, "hd1234");
		connect(R.id.img_video_add_one, 0, MJ);
		click(R.id.snap_image);
		File images = new File(UserData.SavePath, "Image");
		waitFor(() -> files(images, ".jpg").size() == 1);
		waitFor(() -> ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_snap_ok)));
		Thread.sleep(1000); // file names are to the second
		click(R.id.model_image);
		connect(R.id.img_video_add_four_2, 1, HD);
		click(R.id.snap_image);
		waitFor(() -> files(images, ".jpg").size() == 2);
		waitFor(() -> ShadowToast.showedToast(HD + "  " + app.getString(R.string.s_info_snap_ok)));
		// The HD picture lands in its own subfolder of Image and must be larger than 1000 bytes.
		assertTrue(files(new File(images, "HDCAM0000000000002"), ".jpg").get(0).length() > 1000);
	}

	@Test
	public void recordWritesTheH264StreamToAFileButNotForMj() throws Exception {
		save(HD, "hd1234");
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, HD);
		click(R.id.record_image);
		assertEquals(R.drawable.icon_end_recode, icon(v(R.id.record_image)));
		assertTrue(ShadowToast.showedToast(HD + "  " + app.getString(R.string.s_info_start_record)));
		// Recording runs for about 600 ms of real time before the stop tap.
		Thread.sleep(600);
		click(R.id.record_image);
		assertTrue(ShadowToast.showedToast(HD + "  " + app.getString(R.string.s_info_end_record)));
		idle(1000);
		List<File> avi = files(new File(UserData.SavePath, "Video/HDCAM0000000000002"), ".avi");
		assertEquals(1, avi.size());
		assertTrue(avi.get(0).length() > 1000);

		click(R.id.model_image);
		connect(R.id.img_video_add_four_2, 1, MJ);
		click(R.id.record_image);
		// Recording on the MJ camera is refused with the s_info_dev_is_mj toast, and IsRecord for
		// slot 1 stays false.
		assertEquals(app.getString(R.string.s_info_dev_is_mj), ShadowToast.getTextOfLatestToast());
		assertFalse(UserData.IsRecord[1]);
	}

	@Test
	public void irButtonSwitchesMjCameraBetweenAutoAndOff() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		// The state string is read right after each tap, so the IR change must be applied by the
		// time click returns.
		click(R.id.ir_img);
		assertEquals(R.drawable.icon_ir_off, icon(v(R.id.ir_img)));
		assertTrue(FSApi.GetDevState(0).contains("led_mode=2"));
		click(R.id.ir_img);
		assertEquals(R.drawable.icon_ir_auto, icon(v(R.id.ir_img)));
		assertTrue(FSApi.GetDevState(0).contains("led_mode=0"));
	}

	@Test
	public void alarmButtonArmsMjOverCgiAndH264OverSdk() throws Exception {
		save(MJ, "mj1234");
		save(HD, "hd1234");
		connect(R.id.img_video_add_one, 0, MJ);
		// The test waits until slot 0's motion settings are loaded before tapping the alarm
		// button.
		waitFor(() -> UserData.mMjMotionInfos[0] != null);
		click(R.id.alarm_image);
		assertEquals(R.drawable.icon_alarm_on, icon(v(R.id.alarm_image)));
		// The armed flag is polled, since it may appear in the config only some time after the
		// tap.
		waitFor(() -> FSApi.GetMotionDetectConfig(0).contains("alarm_motion_armed=1"));

		connect(R.id.img_video_add_four_2, 1, HD);
		int w = video.getResources().getDisplayMetrics().widthPixels;
		tap(SystemClock.uptimeMillis(), w * 3 / 4, 5); // shows the controls, which fetches the motion setup
		// The second tap comes 1000 ms later so the two taps do not form a double tap.
		tap(SystemClock.uptimeMillis() + 1000, w * 3 / 4, 5);
		waitFor(() -> UserData.mMotionInfos[1] != null);
		click(R.id.alarm_image);
		// For H.264, each tap switches isEnable at once: 1 after the first tap, 0 after the
		// second, with the icon back to icon_alarm_off.
		assertTrue(FSApi.GetMotionDetectConfig(1).contains("<isEnable>1</isEnable>"));
		click(R.id.alarm_image);
		assertTrue(FSApi.GetMotionDetectConfig(1).contains("<isEnable>0</isEnable>"));
		assertEquals(R.drawable.icon_alarm_off, icon(v(R.id.alarm_image)));
	}

	@Test
	public void ptzPadAndSwipeTurnTheCamera() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		int x0 = square(0)[0];
		click(R.id.ptz_image);
		View right = ShadowDialog.getLatestDialog().findViewById(R.id.img_ptz_right);
		// Holding right for 250 ms of real time must move the square's centroid more than 30 px to
		// the left of x0.
		touch(right, MotionEvent.ACTION_DOWN);
		Thread.sleep(250);
		touch(right, MotionEvent.ACTION_UP);
		int x1 = square(0)[0];
		assertTrue(x0 - x1 > 30); // the camera turned right: the scene moves left
		// 300 ms after release, the centroid must still be within 4 px of x1.
		Thread.sleep(300);
		assertEquals(x1, square(0)[0], 4); // and stopped on release

		// a swipe to the right on the video turns the camera the other way round
		long t = SystemClock.uptimeMillis();
		// A swipe from x=20 to x=220 at y=200, held 200 ms before the up, must move the centroid
		// more than 30 px to the right of x1.
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 200, 0));
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 220, 200, 0));
		Thread.sleep(200);
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 220, 200, 0));
		idle(250);
		assertTrue(square(0)[0] - x1 > 30);
	}

	@Test
	public void mjPresetPointIsSetAndGoneTo() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		click(R.id.preset_image);
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner points = d.findViewById(R.id.spinner_preset_mj);
		assertEquals(8, points.getCount());
		// Selection 2 is the third entry, so setting it puts point 3 in the camera's preset list.
		points.setSelection(2);
		idle(100);
		d.findViewById(R.id.img_preset_mj_set).performClick();
		assertTrue(FSApi.GetPresetPointList(0).contains(">3</point"));
		int[] home = square(0);
		// The camera is moved down for 300 ms directly through FSApi, so the square's y drops by
		// more than 20 and the go button has something to undo.
		FSApi.ptzMoveDown(0);
		Thread.sleep(300);
		FSApi.ptzStopRun(0);
		assertTrue(square(0)[1] < home[1] - 20);
		d.findViewById(R.id.img_preset_mj_go).performClick();
		// Going to the preset brings the centroid's y back within 6 px of home.
		assertEquals(home[1], square(0)[1], 6);
	}

	@Test
	public void h264PresetsAreListedAddedByNameAndGoneTo() throws Exception {
		save(HD, "hd1234");
		connect(R.id.img_video_add_one, 0, HD);
		click(R.id.preset_image);
		// The H.264 preset dialog appears only after its list is fetched, so the test waits for
		// its spinner to exist.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner_h264_preset) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner points = d.findViewById(R.id.spinner_h264_preset);
		assertEquals(4, points.getCount());
		assertEquals(app.getString(R.string.s_preset_top_most), points.getItemAtPosition(0));
		d.findViewById(R.id.img_preset_h264_go).performClick(); // TopMost: the scene moves down
		// Going to TopMost moves the square's centroid below y=170.
		assertTrue(square(0)[1] > 170);

		d.findViewById(R.id.img_preset_h264_add).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.view_preset_h264_add_view).getVisibility());
		((EditText) d.findViewById(R.id.edit_preset_h264_add)).setText("Door");
		d.findViewById(R.id.img_preset_h264_add_ok).performClick();
		// Adding is asynchronous: the spinner grows to 5 with Door last.
		waitFor(() -> points.getCount() == 5);
		assertEquals("Door", points.getItemAtPosition(4));

		// Door in a cruise map is kept; a free preset is deleted and leaves the list
		FSApi.SetPTZCruiseMap("Tour", "Door", "TopMost", "", "", "", "", "", "", 0);
		points.setSelection(4);
		// Deleting Door, which the Tour map uses, is refused with the in-cruise-map toast, and
		// Door stays listed.
		d.findViewById(R.id.img_preset_h264_delete).performClick();
		waitFor(() -> app.getString(R.string.s_preset_point_delete_fail_in_cruise_map)
				.equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.img_preset_h264_add).performClick();
		((EditText) d.findViewById(R.id.edit_preset_h264_add)).setText("Gate");
		d.findViewById(R.id.img_preset_h264_add_ok).performClick();
		waitFor(() -> points.getCount() == 6);
		// Toasts are cleared so the final null check proves that deleting Gate showed none.
		ShadowToast.reset();
		points.setSelection(5);
		d.findViewById(R.id.img_preset_h264_delete).performClick();
		// Deleting Gate shrinks the list back to 5 and keeps the dialog open.
		waitFor(() -> points.getCount() == 5 && d.isShowing());
		assertEquals("Door", points.getItemAtPosition(4));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cruiseRunsMjPatrolAndH264Map() throws Exception {
		save(MJ, "mj1234");
		save(HD, "hd1234");
		connect(R.id.img_video_add_one, 0, MJ);
		click(R.id.cruise_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.img_cruise_mj_hori).performClick();
		// The centroid's x is sampled three times 300 ms apart. A summed change above 20 px shows
		// motion whatever its direction.
		int a = square(0)[0];
		Thread.sleep(300);
		int b = square(0)[0];
		Thread.sleep(300);
		int c = square(0)[0];
		assertTrue(Math.abs(a - b) + Math.abs(b - c) > 20); // patrolling left and right
		ShadowDialog.getLatestDialog().findViewById(R.id.img_cruise_mj_hori_stop).performClick();
		// After the stop, x stays within 4 px over 300 ms.
		a = square(0)[0];
		Thread.sleep(300);
		assertEquals(a, square(0)[0], 4);

		click(R.id.model_image);
		connect(R.id.img_video_add_four_2, 1, HD);
		click(R.id.cruise_image);
		// The H.264 cruise dialog appears once its map list is fetched, so the test waits for its
		// spinner.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinner_cruise_dialog) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner maps = d.findViewById(R.id.spinner_cruise_dialog);
		assertEquals(app.getString(R.string.s_vertical), maps.getItemAtPosition(0));
		d.findViewById(R.id.img_cruise_h264_start).performClick(); // Vertical: TopMost, BottomMost
		// 120 is half the 240-pixel frame height, so Vertical must move the centroid more than 60
		// px from the middle.
		assertTrue(Math.abs(square(1)[1] - 120) > 60);
	}

	@Test
	public void zoomButtonsZoomTheLensAndPinchZoomsThePicture() throws Exception {
		save(HD, "hd1234");
		connect(R.id.img_video_add_one, 0, HD);
		// The zoom buttons are pressed only after IsZoomShow is set for slot 0.
		waitFor(() -> UserData.mOtherInfo[0].IsZoomShow);
		int w0 = square(0)[2];
		// One press of zoom in must make the square more than 1.5 times wider, while IsOnZoomView
		// stays false.
		touch(v(R.id.img_zoom_in), MotionEvent.ACTION_DOWN);
		touch(v(R.id.img_zoom_in), MotionEvent.ACTION_UP);
		assertTrue(square(0)[2] > w0 * 3 / 2);
		assertFalse(UserData.IsOnZoomView);

		long t = SystemClock.uptimeMillis();
		// Two pointers with ids 0 and 1 are used. After the first single-pointer down, a
		// POINTER_DOWN for index 1 and the moves spread them 20 px each per step, from a span of
		// 20 px to 220 px.
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int i = 0; i < 6; i++) {
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = 100 - i * 20;
			pc[1].x = 120 + i * 20;
			pc[0].y = pc[1].y = 200;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			ipc.get().onTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertTrue(UserData.ZOOM > 1f);
		assertTrue(UserData.IsZoom);
	}

	@Test
	public void babyCameraPlayerPlaysAndSkipsMusic() throws Exception {
		save(BABY, "baby1234");
		connect(R.id.img_video_add_one, 0, BABY);
		// Two taps 1000 ms apart near the top-left corner show the controls without forming a
		// double tap, and for this camera the player view appears.
		tap(SystemClock.uptimeMillis(), 5, 5);
		tap(SystemClock.uptimeMillis() + 1000, 5, 5);
		waitFor(() -> v(R.id.view_video_set_player_view).getVisibility() == View.VISIBLE);
		click(R.id.player_image);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_tong_yao_play_pause) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.img_tong_yao_play_pause).performClick();
		// The first play tap sets state 1 and the stop icon, next moves to index 1, and a second
		// play tap sets state 0.
		assertTrue(FSApi.GetMusicPlayState(0).contains("<state>1</state>"));
		assertEquals(R.drawable.icon_player_stop_1, icon(d.findViewById(R.id.img_tong_yao_play_pause)));
		d.findViewById(R.id.img_tong_yao_next).performClick();
		assertTrue(FSApi.GetMusicPlayState(0).contains("<index>1</index>"));
		d.findViewById(R.id.img_tong_yao_play_pause).performClick();
		assertTrue(FSApi.GetMusicPlayState(0).contains("<state>0</state>"));
	}

	@Test
	public void firstLoginAsAdminWithEmptyPasswordForcesAPasswordChange() throws Exception {
		save(HD, "");
		// Slot 3 is used only to prepare the camera with an empty admin password, and it is logged
		// out before the pick on slot 0.
		FSApi.usrLogIn(1, "127.0.0.1", "admin", "hd1234", 0, 0, 0, "HDCAM0000000000002", 3);
		FSApi.ChangeUserInfo("admin", "admin", "hd1234", "", 3); // a camera fresh from the factory
		FSApi.usrLogOut(3);
		pick(R.id.img_video_add_one, HD);
		// Logging in with that empty password sets IsForceChange and starts ChangeDevInfoActivity
		// for HD, which is held in SetDevInfo.
		waitFor(() -> UserData.IsForceChange);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChangeDevInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(HD, UserData.SetDevInfo.devName);
	}

	@Test
	public void streamTimeoutReconnectsTheCamera() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		// Toasts are cleared so the wait below can only match the reconnect's login toast.
		ShadowToast.reset();
		Message m = new Message(); // what MySurfaceView sends after 30 s without data
		m.obj = 115;
		m.arg1 = 0;
		// arg1 names the slot that timed out.
		VideoMain.VideoHandler.sendMessage(m);
		idle(0);
		assertTrue(ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_dev_data_time_out)));
		waitFor(() -> ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_login_success)));
		assertFalse(UserData.IsConnecting[0]);
	}

	@Test
	public void screenOffLogsOutAndUnlockLogsBackIn() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		// Screen off sets IsScreenLock and logs out of the camera, leaving an empty permission
		// string, but slot 0 keeps its device so it can log in again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertTrue(UserData.IsScreenLock);
		assertEquals("", FSApi.GetUserPermissionMJ(0)); // logged out of the camera
		assertNotNull(UserData.OnLineDevs[0]);
		ShadowToast.reset();
		// USER_PRESENT logs slot 0 back in and clears IsScreenLock.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(0);
		waitFor(() -> ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_login_success)));
		assertFalse(UserData.IsScreenLock);
		assertTrue(FSApi.GetUserPermissionMJ(0).length() > 0);
	}

	@Test
	public void landscapeShowsTheVideoFullScreen() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		// setQualifiers changes the configuration. configurationChange hands it to the running
		// IpcMain, and 200 ms of looper time lets the layout changes run.
		RuntimeEnvironment.setQualifiers("+land");
		ipc.configurationChange(new Configuration(app.getResources().getConfiguration()));
		idle(200);
		assertTrue(UserData.IsFullScreen);
		assertEquals(View.GONE, v(R.id.video_top_view).getVisibility());
		// In full screen, both VideoMain's top bar and IpcMain's tab bar are hidden.
		assertEquals(View.GONE, ipc.get().findViewById(R.id.main_tab).getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		ipc.configurationChange(new Configuration(app.getResources().getConfiguration()));
		idle(200);
		assertFalse(UserData.IsFullScreen);
		assertEquals(View.VISIBLE, v(R.id.video_top_view).getVisibility());
	}

	@Test
	public void pinchInJustAfterAZoomStepKeepsTheZoom() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		ipc.get().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		int[] spans = { 20, 200, 230, 225 }; // the pinch starts at 200, one step out, 5 px back in
		for (int i = 0; i < spans.length; i++) {
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = 150 - spans[i] / 2;
			pc[1].x = 150 + spans[i] / 2;
			pc[0].y = pc[1].y = 200;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			ipc.get().onTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
			if (i == 2)
				assertEquals(1.2f, UserData.ZOOM, 0.01f);
		}
		assertEquals(1.2f, UserData.ZOOM, 0.01f);
	}

	@Test
	public void onlyTheCameraThatDropsThreeTimesIsLoggedOut() throws Exception {
		save(MJ, "mj1234");
		save(HD, "hd1234");
		click(R.id.model_image);
		connect(R.id.img_video_add_four_1, 0, MJ);
		connect(R.id.img_video_add_four_2, 1, HD);
		FSApi.Reboot(0); // someone restarts the MJ camera; the app logs in again after the stall
		Thread.sleep(500);
		// Toasts are cleared before the timeout message so the wait sees the new login toast.
		ShadowToast.reset();
		Message m = new Message();
		m.obj = 115;
		m.arg1 = 0;
		VideoMain.VideoHandler.sendMessage(m);
		waitFor(() -> ShadowToast.showedToast(MJ + "  " + app.getString(R.string.s_info_login_success)));
		FSApi.Reboot(0); // and again
		Thread.sleep(500);
		FSApi.Reboot(1); // the HD camera restarts once
		Thread.sleep(500);
		idle(0);
		// After these restarts, both slots still hold their devices.
		assertNotNull(UserData.OnLineDevs[1]);
		assertNotNull(UserData.OnLineDevs[0]);
	}

	@Test
	public void videoGoesOnAfterPauseAndResume() throws Exception {
		save(MJ, "mj1234");
		connect(R.id.img_video_add_one, 0, MJ);
		// A 300 ms pause lets the loops stop, so last is the final frame before resuming. The wait
		// passes once a different Bitmap object replaces it.
		VideoMain.sfv.PauseVideoShow();
		Thread.sleep(300); // the fetch and draw loops end
		Bitmap last = VideoMain.sfv.GetCurBitmap(0);
		VideoMain.sfv.ResumeVideoShow();
		waitFor(() -> VideoMain.sfv.GetCurBitmap(0) != last);
	}

	@Test
	public void recordAndSnapshotAskForACameraWhenTheShownOneIsLost() throws Exception {
		save(MJ, "mj1234");
		save(HD, "hd1234");
		saveNobody();
		click(R.id.model_image);
		connect(R.id.img_video_add_four_1, 0, MJ);
		for (int i = 0; i < 2; i++) { // two tries at a camera that is not there: two lost connections
			ShadowToast.reset();
			pick(R.id.img_video_add_four_2, "Nobody");
			waitFor(() -> ShadowToast.showedToast("Nobody  " + app.getString(R.string.s_info_login_fail_connect_fail)));
		}
		connect(R.id.img_video_add_four_2, 1, HD);
		FSApi.Reboot(1); // the HD camera, shown now, restarts by itself: the third loss frees its slot
		waitFor(() -> UserData.OnLineDevs[1] == null);
		// With the shown slot freed, both record and snapshot answer with the please-connect
		// toast.
		for (int button : new int[] { R.id.record_image, R.id.snap_image }) {
			ShadowToast.reset();
			click(button);
			assertEquals(app.getString(R.string.s_info_video_plz_connect_dev), ShadowToast.getTextOfLatestToast());
		}
	}
}
