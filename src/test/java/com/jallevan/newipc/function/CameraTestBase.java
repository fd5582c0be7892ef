package com.jallevan.newipc.function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.jallevan.newipc.IpcMain;
import com.jallevan.newipc.VideoMain;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.Camera;
import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.LoginThread;
import com.jallevan.service.MessageService;
import com.jallevan.utils.UserData;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started (IpcMain with its live video tab and status thread) and one stand-in camera
 * logged in on slot 0 as the app logs one in, chosen from the camera settings for the device
 * settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
	static final String[][] CAMS = { { "mj", "admin", "mj1234" }, { "hd", "admin", "hd1234" },
			{ "baby", "admin", "baby1234" } };
	ActivityController<IpcMain> main;
	ActivityController<VideoMain> video;
	/** login gives the camera's web port as its media port too, as when that field is left empty. */
	boolean samePorts;

	@Before
	public void startApp() {
		Camera.resetAll();
		for (int i = 0; i < 4; i++) {
			UserData.OnLineDevs[i] = null;
			UserData.IsConnecting[i] = false;
		}
		main = Robolectric.buildActivity(IpcMain.class).setup();
		// the tabs that IpcMain's TabHost makes on a phone are made here
		Robolectric.buildService(MessageService.class).create();
		video = Robolectric.buildActivity(VideoMain.class).setup();
		idle();
	}

	@After
	public void stopApp() {
		for (int i = 0; i < 4; i++)
			FSApi.usrLogOut(i);
		UserData.IsRun = false;
		// the screens' static handlers outlive a test that leaves them open
		BasicSettingActivity.mHandler = TimeSetActivity.mHandler = DeviceStatusActivity.mHandler = null;
		ChangeDevInfoActivity.mHandler = NurseryRhymesActivity.mHandler = PTZSetActivity.mHandler = null;
		MotionDetectActivity.mHandler = CruiseActivity.mHandler = null;
		UserData.IsForceChange = false;
		video.destroy();
		sleep(150);
	}

	/** Logs camera n of CAMS (0 MJ, 1 H.264, 2 baby H.264) in on slot 0, as SetDevInfo. */
	IpcInfo login(int n) {
		Camera c = Camera.get(CAMS[n][0].equals("mj") ? "MJCAM0000000000001"
				: n == 1 ? "HDCAM0000000000002" : "BABYCAM00000000003");
		IpcInfo in = new IpcInfo();
		in.devType = c.type;
		in.devName = c.name;
		in.ip = c.ip;
		in.webPort = c.webPort;
		in.mediaPort = samePorts ? c.webPort : c.mediaPort;
		in.uid = "";
		in.userName = CAMS[n][1];
		in.passWord = CAMS[n][2];
		UserData.OnLineDevs[0] = in;
		UserData.IsConnecting[0] = true;
		new LoginThread(in, "", 0).start();
		waitFor(() -> !UserData.IsConnecting[0]);
		idleFor(2);
		UserData.SetDevInfo = in;
		return in;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(5);
		}
	}

	/** Waits (up to 10 s) for what the status thread or a request thread brings about. */
	static void waitFor(Callable<Boolean> done) {
		try {
			for (int i = 0; i < 200; i++) {
				idle();
				if (done.call())
					return;
				sleep(50);
			}
			assertTrue("timed out", done.call());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static <T extends View> T dialogView(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return (T) d.getWindow().findViewById(id);
	}
}
