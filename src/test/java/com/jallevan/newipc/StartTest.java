/*
 * Drives the app's first screens through Robolectric: the splash screen and its timed hand-off,
 * the four-page guide, IpcMain's tabs and exit dialog, the More tab rows, the settings switches
 * and the About logo. State is shared through static UserData fields, the "data" SharedPreferences
 * and AnimCommon. For that reason setUp points external storage at a fresh temp folder and resets
 * those statics before each test. Time is moved by idling the main looper. Work on other threads,
 * such as the country lookup and LogoThread, is polled or joined instead.
 */
package com.jallevan.newipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;

import com.jallevan.iplocation.IpLocationServer;
import com.jallevan.service.MessageService;
import com.jallevan.thread.LogoThread;
import com.jallevan.utils.AnimCommon;
import com.jallevan.utils.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The start (splash, guide), IpcMain's tabs and exit dialog, the More tab, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// External storage points at a per-test temp folder marked as mounted, so anything the
		// screens write lands there and is discarded with the folder.
		File sd = tmp.newFolder("sd");
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// SavePath sits inside that folder, which is where the About test later looks for the
		// files LogoThread writes under ".Logo".
		UserData.SavePath = new File(sd, "Foscam").getPath();
		// UserData fields are static and outlive a test, so each value the screens read is set
		// here. IsRun false lets the guide go on to IpcMain, and LOCAL starts as China so the
		// lookup test can see it change.
		UserData.IsRun = false;
		UserData.IsInListView = true;
		UserData.Is3G = false;
		UserData.IsMsgSound = true;
		UserData.LOCAL = "China";
		// Clears any pending transition animation so later checks of AnimCommon see only what
		// their own clicks set.
		AnimCommon.clear();
	}

	/**
	 * Moves the main looper's clock forward by the given seconds and runs every posted or delayed
	 * task that falls due in that time; idle(0) runs only what is due now.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Clicks, then runs what the click posted, so its effects are visible to the next assertion.
	 */
	private static void click(View v) {
		v.performClick();
		idle(0);
	}

	/**
	 * Removes and returns the oldest activity start recorded by the application, or null when none
	 * is left; each call consumes one start.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * A missing start makes next() return null, so the check then fails with a
	 * NullPointerException rather than an assertion message.
	 */
	private void assertStarted(Class<?> cls) {
		assertEquals(cls.getName(), next().getComponent().getClassName());
	}

	/**
	 * Both the action and the exact URL of the next recorded start must match.
	 */
	private void assertOpensUrl(String url) {
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	/**
	 * Gives the resource id the view's current drawable was created from, which is how the tests
	 * tell which icon is shown.
	 */
	private static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void splashShowsGuideOncePerVersionThenMain() {
		LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
		assertEquals(R.drawable.load_us, shadowOf(load.findViewById(R.id.load).getBackground()).getCreatedFromResId());
		// The splash hands off after more than 6 and at most 7 seconds: nothing has started at 6
		// s, and the guide has started by 7 s.
		idle(6);
		assertNull(next());
		idle(1);
		assertStarted(GuideActivity.class);
		assertTrue(load.isFinishing());
		// Showing the guide stores Version 1 in the "data" preferences, and the second splash
		// below reads it and skips the guide.
		assertEquals(1, app.getSharedPreferences("data", 0).getInt("Version", 0));

		// The new splash shares the same preferences within the test, so after 7 s it starts
		// IpcMain instead.
		Robolectric.setupActivity(LoadActivity.class);
		idle(7);
		assertStarted(IpcMain.class);
	}

	@Test
	public void splashTapOpensStorePage() {
		LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
		click(load.findViewById(R.id.load));
		assertOpensUrl("https://play.google.com/store/apps/details?id=com.foscam.foscam");
	}

	@Test
	public void splashLooksUpCountryFromLocationService() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("8.8.8.8"));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// The location server is started before the splash is created. The finally block stops it
		// even on failure, so it is not left running for later tests.
		IpLocationServer.start();
		try {
			Robolectric.setupActivity(LoadActivity.class);
			assertEquals("8.8.8.8", UserData.NETWORK_IP);
			// LOCAL is written from another thread, so it is polled up to 100 times at 100 ms,
			// about 10 seconds, before the final check.
			for (int i = 0; i < 100 && !UserData.LOCAL.equals("United States"); i++) {
				Thread.sleep(100);
			}
			assertEquals("United States", UserData.LOCAL);
		} finally {
			IpLocationServer.stop();
		}
	}

	@Test
	public void guidePagesMoveTheirDotAndLastPageButtonsWork() {
		GuideActivity g = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = g.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(R.drawable.guide_us_1, shadowOf(g.mView1.getBackground()).getCreatedFromResId());
		int[] dots = { R.id.guide_radio_1, R.id.guide_radio_2, R.id.guide_radio_3, R.id.guide_radio_4 };
		// Pages are visited forward and then back to 0, so each dot is seen both gaining and
		// losing the selected icon. setCurrentItem without smooth scroll changes the page at once,
		// and idle(0) runs anything the change posted.
		for (int page : new int[] { 1, 2, 3, 2, 1, 0 }) {
			pager.setCurrentItem(page, false);
			idle(0);
			// Exactly one dot, the one whose index equals the page, may show icon_guide_select;
			// every other dot must show icon_guide_normal.
			for (int d = 0; d < 4; d++) {
				assertEquals(d == page ? R.drawable.icon_guide_select : R.drawable.icon_guide_normal,
						resId((ImageView) g.findViewById(dots[d])));
			}
		}
		// Both buttons live on the fourth page's view: one opens a store listing as ACTION_VIEW,
		// and the other starts IpcMain and finishes the guide.
		click(g.mView4.findViewById(R.id.bt_new_guide_start));
		assertOpensUrl("https://play.google.com/store/apps/details?id=com.example.cameraapp");
		click(g.mView4.findViewById(R.id.bt_new_guide_main));
		assertStarted(IpcMain.class);
		assertTrue(g.isFinishing());

		// Opened from the running app (More tab), the guide just closes.
		UserData.IsRun = true;
		GuideActivity again = Robolectric.setupActivity(GuideActivity.class);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(next());
		assertTrue(again.isFinishing());
	}

	@Test
	public void fiveTabsSwitchAndPendingAnimationIsUsedOnce() {
		// setup() runs create, start and resume, so IpcMain has built its TabHost before the tabs
		// are checked.
		ActivityController<IpcMain> c = Robolectric.buildActivity(IpcMain.class).setup();
		IpcMain m = c.get();
		// Robolectric's TabHost records the tabs but hosts no screen: the video screen, which the
		// TabHost makes first on a phone, is made here.
		Robolectric.setupActivity(VideoMain.class);
		TabHost tabs = m.getTabHost();
		assertEquals("iipc", tabs.getCurrentTabTag());
		// Buttons are clicked in this order, and each must select the tab whose intent targets the
		// class at the same index in screens. For example, radio_button2 shows MediaMain and
		// radio_button0 shows VideoMain.
		int[] buttons = { R.id.radio_button2, R.id.radio_button4, R.id.radio_button3, R.id.radio_button0, R.id.radio_button1 };
		Class<?>[] screens = { MediaMain.class, MessageMain.class, MoreMain.class, VideoMain.class, IpcSet.class };
		for (int i = 0; i < buttons.length; i++) {
			click(m.findViewById(buttons[i]));
			// The shadow TabHost starts no tab activity, so the check reads the intent the current
			// TabSpec was built with.
			Intent shown = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[i].getName(), shown.getComponent().getClassName());
		}
		// A slide set just before pause must be consumed by IpcMain's pause, which leaves
		// AnimCommon.in at 0 so it cannot be applied again.
		AnimCommon.set(R.anim.in_from_right, R.anim.out_to_left);
		c.pause();
		assertEquals(0, AnimCommon.in);

		// The msg_jump extra makes a new IpcMain open on the "imessage" tab instead of "iipc".
		Intent msg = new Intent(app, IpcMain.class).putExtra("msg_jump", true);
		assertEquals("imessage", Robolectric.buildActivity(IpcMain.class, msg).setup().get().getTabHost().getCurrentTabTag());
	}

	/** Presses Back on a new IpcMain and answers the exit dialog. */
	private IpcMain exit(boolean keepService, int button) {
		IpcMain m = Robolectric.setupActivity(IpcMain.class);
		// onKeyDown must return true: Back is taken to show the dialog and does not close the
		// activity by itself.
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((CheckBox) d.findViewById(R.id.checkBox_exit_dialog)).setChecked(keepService);
		// The checkbox is set before the button is clicked so the button's handler reads the
		// chosen state.
		click(d.findViewById(button));
		assertFalse(d.isShowing());
		return m;
	}

	@Test
	public void backShowsExitDialogThatKeepsOrStopsMessageService() {
		// Cancel only closes the dialog, and IpcMain keeps running.
		assertFalse(exit(true, R.id.bt_exit_cancel_1).isFinishing());

		// OK with the box checked finishes IpcMain, clears IsRun, saves back_service true and
		// broadcasts the quit action, but stops no service.
		IpcMain kept = exit(true, R.id.bt_exit_ok_1);
		assertTrue(kept.isFinishing());
		assertFalse(UserData.IsRun);
		assertTrue(app.getSharedPreferences("data", 0).getBoolean("back_service", false));
		// Only the latest broadcast is checked, because earlier broadcasts may precede it.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.fos.quit.app", sent.get(sent.size() - 1).getAction());
		assertNull(shadowOf(app).getNextStoppedService());

		// Unchecked, OK saves back_service false and stops MessageService; getNextStoppedService
		// consumes that record.
		assertTrue(exit(false, R.id.bt_exit_ok_1).isFinishing());
		assertFalse(app.getSharedPreferences("data", 0).getBoolean("back_service", true));
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The next start reads the saved choice into the dialog.
		IpcMain m = Robolectric.setupActivity(IpcMain.class);
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_exit_dialog)).isChecked());
	}

	@Test
	public void moreOpensSettingsGuideAndAboutWithSlide() {
		MoreMain more = Robolectric.setupActivity(MoreMain.class);
		// Rows map to screens by index. AnimCommon is cleared before each click, so the
		// in_from_right and out_to_left pair checked afterwards comes from that click alone.
		int[] rows = { R.id.view_more_0, R.id.view_more_1, R.id.view_more_2 };
		Class<?>[] screens = { SetActivity.class, GuideActivity.class, AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			AnimCommon.clear();
			click(more.findViewById(rows[i]));
			assertStarted(screens[i]);
			assertEquals(R.anim.in_from_right, AnimCommon.in);
			assertEquals(R.anim.out_to_left, AnimCommon.out);
		}
	}

	@Test
	public void settingsSwitchesAreSavedAndBroadcast() {
		SetActivity s = Robolectric.setupActivity(SetActivity.class);
		// With Is3G false from setUp the 3G icon starts as icon_state_on, and with IsMsgSound true
		// so does the sound icon. Each tap flips the static flag, the icon and the saved
		// preference, and sends one broadcast.
		ImageView g3 = s.findViewById(R.id.img_setting_3g);
		ImageView sound = s.findViewById(R.id.img_setting_message_sound);
		assertEquals(R.drawable.icon_state_on, resId(g3));
		assertEquals(R.drawable.icon_state_on, resId(sound));

		// Tracing the 3G tap: Is3G goes from false to true, the icon becomes icon_state_off, "3g"
		// is saved as true and com.fos.3g is broadcast.
		click(g3);
		assertTrue(UserData.Is3G);
		assertEquals(R.drawable.icon_state_off, resId(g3));
		assertTrue(s.getSharedPreferences("data", 0).getBoolean("3g", false));
		assertLastBroadcast("com.fos.3g");

		// Sound taps alternate: the first saves msg_sound false and sends the off action, and the
		// second saves true and sends the on action.
		click(sound);
		assertFalse(UserData.IsMsgSound);
		assertEquals(R.drawable.icon_state_off, resId(sound));
		assertFalse(s.getSharedPreferences("data", 0).getBoolean("msg_sound", true));
		assertLastBroadcast("com.fos.message.sound.off");
		click(sound);
		assertTrue(s.getSharedPreferences("data", 0).getBoolean("msg_sound", false));
		assertLastBroadcast("com.fos.message.sound.on");

		// A new settings screen shows the saved state.
		assertEquals(R.drawable.icon_state_off, resId((ImageView) Robolectric.setupActivity(SetActivity.class)
				.findViewById(R.id.img_setting_3g)));
		// The back image finishes the settings screen.
		click(s.findViewById(R.id.img_setting_back));
		assertTrue(s.isFinishing());
	}

	/**
	 * Checks only the most recent broadcast, since each settings tap adds one.
	 */
	private void assertLastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(action, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void aboutShowsLogoFromLogoThreadAndOpensVendorPage() throws Exception {
		Activity about = Robolectric.setupActivity(AboutActivity.class);
		// Before any logo file exists under SavePath, the About image is hidden.
		assertEquals(View.GONE, about.findViewById(R.id.Image_about).getVisibility());

		// LogoThread runs on its own thread. join waits at most 10 seconds, and the file checks
		// below fail if both logos are not written by then.
		LogoThread t = new LogoThread(app);
		t.start();
		t.join(10000);
		for (String name : new String[] { "logo_cn.jpg", "logo_us.jpg" }) {
			File f = new File(UserData.SavePath + "/.Logo/" + name);
			try (FileInputStream in = new FileInputStream(f)) {
				// Each logo must begin with 0xFF 0xD8, the JPEG start marker, and must also decode
				// to a bitmap.
				assertEquals(0xFF, in.read());
				assertEquals(0xD8, in.read());
			}
			assertNotNull(BitmapFactory.decodeFile(f.getPath()));
		}
		// A fresh About screen finds the files and shows the logo with a loaded bitmap; a tap on
		// the logo opens a web page as ACTION_VIEW.
		about = Robolectric.setupActivity(AboutActivity.class);
		ImageView logo = about.findViewById(R.id.Image_about);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
		click(logo);
		assertOpensUrl("http://www.vendor.example/");
	}

	@Test
	public void splashLeavesAfterADialogCoveredItForAMoment() {
		ActivityController<LoadActivity> c = Robolectric.buildActivity(LoadActivity.class).setup();
		c.pause().resume(); // a dialog over the splash pauses it without stopping it
		// The hand-off still arrives by 7 s even though the splash went through a pause and
		// resume.
		idle(7);
		assertStarted(GuideActivity.class);
	}

	@Test
	public void mainStopsPollingWhenDestroyed() {
		// IpcMain goes through its whole life before the flags are set, so only work it left
		// scheduled could react to them.
		Robolectric.buildActivity(IpcMain.class).setup().pause().stop().destroy();
		com.jallevan.base.Globals.strDelMac = "";
		// If anything IpcMain scheduled still ran during the 1 s idle and handled this request, it
		// would clear isNeedDelMac.
		com.jallevan.base.Globals.isNeedDelMac = true;
		idle(1);
		boolean polled = !com.jallevan.base.Globals.isNeedDelMac;
		// The flag is reset before the assertion so a failure does not leave it set for later
		// tests.
		com.jallevan.base.Globals.isNeedDelMac = false;
		assertFalse(polled);
	}
}
