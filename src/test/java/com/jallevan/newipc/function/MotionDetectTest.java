/*
 * Drives the motion-detection screens through Robolectric against the H.264 and MJ cameras. Each
 * test logs a camera in, opens MotionDetectActivity, and changes the switches, spinners, schedule
 * pages or detection-area grid. The edits are staged in UserData.mH264SetInfo or
 * UserData.mMJSetInfo. The test then checks those fields, or the configuration text
 * FSApi.GetMotionDetectConfig returns after a save. Sub-screens are built from the intent the
 * current activity just started, so each click that starts a screen must come before next or
 * openArea.
 */
package com.jallevan.newipc.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.sdk.LoginThread;
import com.jallevan.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Motion detection, its schedule and its area (issue 11), on an MJ and an H.264 camera. */
public class MotionDetectTest extends CameraTestBase {
	static {
		// Makes Spinner.setSelection go through the real selection path, so the screen's
		// item-selected listeners fire as they would for a user.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** The MJ camera on slot 0, then the H.264 camera on slot 1 as the one being set. */
	void loginHdOnSlot1() {
		// Slot 0 gets the MJ camera through the base class login. Slot 1 is filled in by hand with
		// the H.264 camera's address, ports and the credentials from CAMS row 1.
		IpcInfo mj = login(0);
		IpcInfo in = new IpcInfo();
		in.devType = 1;
		in.devName = "HD Camera";
		in.ip = "127.0.0.2";
		in.webPort = 18090;
		in.mediaPort = 18091;
		in.uid = "";
		in.userName = CAMS[1][1];
		in.passWord = CAMS[1][2];
		UserData.OnLineDevs[1] = in;
		// IsConnecting[1] is set before the thread starts, so the waitFor below cannot pass before
		// the login has begun. It returns once LoginThread clears the flag.
		UserData.IsConnecting[1] = true;
		new LoginThread(in, "", 1).start();
		waitFor(() -> !UserData.IsConnecting[1]);
		idleFor(2);
		// Pointing SetDevInfo at slot 1 makes the opened screen edit the H.264 camera rather than
		// the MJ one.
		UserData.SetDevInfo = in;
	}

	/**
	 * The save button gets its click listener only once the screen has loaded the camera's
	 * settings, so waiting for it keeps tests from clicking into a half-built screen.
	 */
	MotionDetectActivity open() {
		MotionDetectActivity a = Robolectric.setupActivity(MotionDetectActivity.class);
		idleFor(1);
		waitFor(() -> a.findViewById(R.id.bt_motion_save).hasOnClickListeners());
		return a;
	}

	/**
	 * Takes the intent the activity last started, loads the target class by name and runs it
	 * through setup. The caller must have just triggered the start, or the intent is null.
	 */
	static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
					.asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static void select(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		idle();
	}

	static void back(Activity a) {
		// Sends the back key to onKeyDown directly, which is where the screen checks for unsaved
		// changes and raises its exit prompt.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void h264EnableSensitivityIntervalActionsSaveRefreshAndPromptOnBack() {
		loginHdOnSlot1();
		MotionDetectActivity a = open();
		// The SD-card row stays visible for this camera, and the detailed settings stay hidden
		// until the switch is turned on.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tableRow6).getVisibility()); // camera with SD card
		assertEquals(View.GONE, a.findViewById(R.id.view_motion_h264_setting).getVisibility());
		click(a, R.id.img_motion_h264_switcher);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_motion_h264_setting).getVisibility());
		// Each expected value below comes from the choices made here. Sensitivity position 4 is
		// saved as sensitivity 2. Trigger-interval position 3 is saved as 3. Snapshot-interval
		// position 2 is saved as snapInterval 3. Ring plus snapshot gives linkage 5.
		select(a, R.id.spinner_motion_h264_sensitivity, 4);
		select(a, R.id.spinner_motion_h264_triggered_interval, 3);
		click(a, R.id.checkBox_motion_h264_ring);
		click(a, R.id.checkBox_motion_h264_take_snapshot);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_motion_h264_snap_interval).getVisibility());
		select(a, R.id.spinner_motion_h264_time_interval, 2);
		click(a, R.id.bt_motion_save);
		assertEquals(a.getString(R.string.s_motion_save_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(FSApi.GetMotionDetectConfig(1).contains("<isEnable>1</isEnable><linkage>5</linkage>"
				+ "<snapInterval>3</snapInterval><sensitivity>2</sensitivity><triggerInterval>3</triggerInterval>"));

		// Another client lowers the sensitivity; Refresh shows it.
		FSApi.SetMotionDetectH264("1", "5", "3", "0", "3", new String[0], new String[0], 1);
		// The camera now reports sensitivity 0, which the screen shows at spinner position 2. Ring
		// is still part of linkage 5, so its box stays checked.
		click(a, R.id.bt_motion_refresh);
		waitFor(() -> ((Spinner) a.findViewById(R.id.spinner_motion_h264_sensitivity)).getSelectedItemPosition() == 2);
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox_motion_h264_ring)).isChecked());

		// An unsaved change asks before leaving; Cancel leaves without saving.
		click(a, R.id.checkBox_motion_h264_send_email);
		back(a);
		assertEquals(a.getString(R.string.s_motion_detect_dialog_notice),
				((TextView) dialogView(R.id.text_exit_dialog)).getText().toString());
		dialogView(R.id.bt_exit_cancle).performClick();
		assertTrue(a.isFinishing());
		// The e-mail box was checked but never saved, so the camera still holds linkage 5.
		assertTrue(FSApi.GetMotionDetectConfig(1).contains("<linkage>5</linkage>"));
	}

	@Test
	public void mjSettingsSavedFromTheBackPrompt() {
		login(0);
		MotionDetectActivity a = open();
		// Turning motion detection on reveals both the motion settings and the alarm settings
		// views.
		click(a, R.id.checkBox_motion_mj_motion_enable);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_motion_mj_motion_set_view).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_motion_mj_set_view).getVisibility());
		select(a, R.id.spinner_motion_mj_motion_detection_sensitivity, 2);
		click(a, R.id.checkBox_motion_mj_send_mail_on_alarm);
		click(a, R.id.checkBox_motion_mj_upload_image_on_alarm);
		EditText interval = (EditText) a.findViewById(R.id.edit_motion_mj_upload_interval);
		// The upload-interval field caps its input, so 70000 is replaced by 65535 at once.
		interval.setText("70000");
		assertEquals("65535", interval.getText().toString());
		back(a);
		// OK on the exit prompt saves before leaving. The save is asynchronous, so the test waits
		// for alarm_motion_armed=1 to appear before reading the rest.
		dialogView(R.id.bt_exit_ok).performClick();
		waitFor(() -> FSApi.GetMotionDetectConfig(0).contains("alarm_motion_armed=1"));
		String cfg = FSApi.GetMotionDetectConfig(0);
		assertTrue(cfg, cfg.contains("alarm_motion_sensitivity=2") && cfg.contains("alarm_mail=1")
				&& cfg.contains("alarm_upload_interval=65535"));
		// The screen finishes only after the save completes, so the finishing check comes after
		// three more seconds of idling.
		idleFor(3);
		assertTrue(a.isFinishing());
	}

	@Test
	public void h264SchedulePerDayAndAllDays() {
		login(1);
		MotionDetectActivity a = open();
		click(a, R.id.view_motion_h264_schedule);
		ActivityController<ScheduleMainActivity> mc = Robolectric.buildActivity(ScheduleMainActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ScheduleMainActivity m = mc.get();
		// Checking day box 1 sets schedule0 to the all-day value. Box 8 stays unchecked while any
		// day is incomplete.
		click(m, R.id.checkBox_schedule_main_1);
		assertEquals("281474976710655", UserData.mH264SetInfo.schedule0);
		assertFalse(((CheckBox) m.findViewById(R.id.checkBox_schedule_main_8)).isChecked());
		// Box 8 checks every day at once, so box 7 becomes checked and schedule6 gets the all-day
		// value.
		click(m, R.id.checkBox_schedule_main_8);
		assertTrue(((CheckBox) m.findViewById(R.id.checkBox_schedule_main_7)).isChecked());
		assertEquals("281474976710655", UserData.mH264SetInfo.schedule6);

		click(m, R.id.view_schedule_main_tue);
		Activity s = next(m);
		assertEquals(s.getString(R.string.s_schedule_tue),
				((TextView) s.findViewById(R.id.text_schedule_set_h264_title)).getText().toString());
		click(s, R.id.view_schedule_set_h264_00_all); // 00:00-01:00 off
		click(s, R.id.img_schedule_set_h264_05_1); // 05:00-05:30 off
		click(s, R.id.bt_schedule_set_h264_ok);
		// The H.264 day is kept in half-hour bits. Clearing 00:00-01:00 removes bits 0 and 1,
		// which is 3. Clearing 05:00-05:30 removes bit 10, which is 1024. Together 1027 is taken
		// from the all-day value.
		assertEquals("" + (281474976710655L - 3 - 1024), UserData.mH264SetInfo.schedule1);
		// Cycling the schedule page through its lifecycle makes it reread mH264SetInfo. Tuesday is
		// no longer full, so box 2 and the all-days box 8 are unchecked.
		mc.pause().stop().restart().start().resume();
		assertFalse(((CheckBox) m.findViewById(R.id.checkBox_schedule_main_2)).isChecked());
		assertFalse(((CheckBox) m.findViewById(R.id.checkBox_schedule_main_8)).isChecked());

		click(a, R.id.bt_motion_save);
		assertTrue(FSApi.GetMotionDetectConfig(0).contains("<schedule0>281474976710655</schedule0><schedule1>"
				+ (281474976710655L - 1027) + "</schedule1>"));
	}

	@Test
	public void mjScheduleDayWords() {
		login(0);
		MotionDetectActivity a = open();
		click(a, R.id.checkBox_motion_mj_schedule);
		click(a, R.id.view_motion_mj_scheduler);
		Activity m = next(a);
		click(m, R.id.checkBox_schedule_main_8);
		// The MJ schedule keeps each day in 32-bit words, so a full word is 4294967295. Checking
		// every day fills Sunday's third word with it.
		assertEquals("4294967295", UserData.mMJSetInfo.schedule_sun_2);
		click(m, R.id.view_schedule_main_mon);
		Activity s = next(m);
		click(s, R.id.view_schedule_set_mj_00_all); // the first hour's four quarters off
		click(s, R.id.img_schedule_set_mj_08_1); // 08:00-08:15 off: bit 0 of the second word
		click(s, R.id.bt_schedule_set_mj_ok);
		// 4294967280 is the full word minus 15: the first hour's four quarter bits are cleared.
		// 4294967294 is minus 1: bit 0 of the second word, which starts at 08:00.
		assertEquals("4294967280", UserData.mMJSetInfo.schedule_mon_0);
		assertEquals("4294967294", UserData.mMJSetInfo.schedule_mon_1);
		click(a, R.id.bt_motion_save);
		waitFor(() -> FSApi.GetMotionDetectConfig(0).contains("alarm_schedule_mon_0=4294967280"));
		assertTrue(FSApi.GetMotionDetectConfig(0).contains("alarm_schedule_enable=1"));
		assertTrue(FSApi.GetMotionDetectConfig(0).contains("alarm_schedule_sun_2=4294967295"));
		// the all-day Sunday and the partial Monday, right after saving and after reopening
		for (int i = 0; i < 2; i++) {
			MotionDetectActivity from = i == 0 ? a : open();
			click(from, R.id.view_motion_mj_scheduler);
			m = next(from);
			assertTrue(((CheckBox) m.findViewById(R.id.checkBox_schedule_main_7)).isChecked());
			assertFalse(((CheckBox) m.findViewById(R.id.checkBox_schedule_main_1)).isChecked());
		}
	}

	@Test
	public void h264DetectionAreaTapAndDrag() {
		login(1);
		MotionDetectActivity a = open();
		MotionAreaActivity area = openArea(a);
		SurfaceView sv = (SurfaceView) area.findViewById(R.id.sufaceView_motion_area);
		int[] at = new int[2];
		sv.getLocationInWindow(at);
		// The area grid is ten cells by ten over the surface. Touch points are offset by the
		// surface's position in the window because they go to the activity's onTouchEvent.
		float cw = sv.getWidth() / 10f, ch = sv.getHeight() / 10f;
		// A tap toggles one cell. Row 0 starts at 1023, with every column set, and loses bit 0 to
		// give 1022.
		touch(area, MotionEvent.ACTION_DOWN, at[0] + cw / 2, at[1] + ch / 2); // row 0, column 0
		touch(area, MotionEvent.ACTION_UP, at[0] + cw / 2, at[1] + ch / 2);
		// A drag from row 1, column 0 to row 2, column 1 toggles the whole rectangle. Rows 1 and 2
		// each lose bits 0 and 1, giving 1020, while row 3 stays 1023.
		touch(area, MotionEvent.ACTION_DOWN, at[0] + cw / 2, at[1] + ch * 1.5f); // rows 1-2, columns 0-1
		touch(area, MotionEvent.ACTION_MOVE, at[0] + cw * 1.5f, at[1] + ch * 2.5f);
		touch(area, MotionEvent.ACTION_UP, at[0] + cw * 1.5f, at[1] + ch * 2.5f);
		click(area, R.id.bt_h264_area_ok);
		// The surface callbacks are driven by hand here. The area strings are checked only after
		// surfaceDestroyed has run.
		area.surfaceDestroyed(sv.getHolder());
		assertEquals("1022", UserData.mH264SetInfo.area0);
		assertEquals("1020", UserData.mH264SetInfo.area2);
		click(a, R.id.bt_motion_save);
		assertTrue(FSApi.GetMotionDetectConfig(0).contains("<area0>1022</area0><area1>1020</area1><area2>1020</area2><area3>1023</area3>"));
	}

	@Test
	public void h264LinkageAboveFourBitsIsReadAndKept() {
		login(1);
		// 21 is 10101: a fifth bit above snapshot and ring
		FSApi.SetMotionDetectH264("1", "21", "1", "0", "0", new String[0], new String[0], 0);
		MotionDetectActivity a = open();
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox_motion_h264_take_snapshot)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox_motion_h264_ring)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.checkBox_motion_h264_set_motion_record)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.checkBox_motion_h264_send_email)).isChecked());
		click(a, R.id.checkBox_motion_h264_send_email);
		click(a, R.id.bt_motion_save);
		// Checking e-mail adds 2 to 21, giving 23. The screen keeps bit 4 even though no box shows
		// it.
		assertTrue(FSApi.GetMotionDetectConfig(0).contains("<linkage>23</linkage>"));
	}

	@Test
	public void h264DetectionAreaAfterReturningAndOnAGridLine() {
		login(1);
		MotionDetectActivity a = open();
		MotionAreaActivity area = openArea(a);
		SurfaceView sv = (SurfaceView) area.findViewById(R.id.sufaceView_motion_area);
		// home key and back: the surface is destroyed and made again
		area.surfaceDestroyed(sv.getHolder());
		area.surfaceCreated(sv.getHolder());
		int[] at = new int[2];
		sv.getLocationInWindow(at);
		// One pixel past the first column boundary in row 0. Row 0 is still 1023 afterwards, so
		// this touch changes no cell.
		int line = at[0] + sv.getWidth() / 10 + 1; // between columns 0 and 1
		touch(area, MotionEvent.ACTION_DOWN, line, at[1] + 5);
		touch(area, MotionEvent.ACTION_UP, line, at[1] + 5);
		click(area, R.id.bt_h264_area_ok);
		area.surfaceDestroyed(sv.getHolder());
		assertEquals("1023", UserData.mH264SetInfo.area0);
	}

	/** The detection area opened from a, with its surface made. */
	static MotionAreaActivity openArea(MotionDetectActivity a) {
		click(a, R.id.view_motion_h264_detection_area);
		MotionAreaActivity area = (MotionAreaActivity) next(a);
		idle();
		SurfaceView sv = (SurfaceView) area.findViewById(R.id.sufaceView_motion_area);
		area.surfaceCreated(sv.getHolder());
		return area;
	}

	static void touch(Activity a, int action, float x, float y) {
		// Down time and event time are both now, and the meta state is zero. The event goes
		// straight to the activity rather than to the surface view.
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
