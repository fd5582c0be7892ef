/*
 * Covers the PTZ settings screens for the H.264 camera (speed, start-up option with preset, cruise
 * maps) and the MJ camera's patrol settings and restart count. It also covers the cruise and
 * preset dialogs on the video screen. Tests log in through the base class, open PTZSetActivity or
 * CruiseActivity, then read back what FSApi reports after each change. Several steps finish on
 * background requests, so the tests wait with waitFor or idle loops instead of asserting right
 * after a click.
 */
package com.jallevan.newipc.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.CruiseItemInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PTZ speed, start-up option, cruise maps and MJ patrol (issue 11). */
public class PtzCruiseTest extends CameraTestBase {
	static {
		// Real spinner selection makes setSelection run the screens' item-selected listeners,
		// which is what sends speed, map and option changes to the camera.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	PTZSetActivity openH264() {
		PTZSetActivity a = Robolectric.setupActivity(PTZSetActivity.class);
		Spinner speed = (Spinner) a.findViewById(R.id.spinner_ptz_set_speed);
		// The screen is ready once the speed spinner has an adapter and the loading dialog it
		// raised has closed.
		waitFor(() -> speed.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** The H.264 camera's cruise screen, opened from its PTZ settings. */
	CruiseActivity openCruise() {
		login(1);
		PTZSetActivity p = openH264();
		click(p, R.id.view_ptz_set_cruise);
		// The cruise screen is built from the intent the PTZ screen started when its cruise row
		// was clicked.
		return (CruiseActivity) Robolectric.buildActivity(CruiseActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
	}

	static Spinner spinner(android.app.Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	static String item(ListView l, int i) {
		// List rows are CruiseItemInfo objects, and the test compares them by preset name.
		return ((CruiseItemInfo) l.getAdapter().getItem(i)).name;
	}

	@Test
	public void h264SpeedAndStartUpOptionWithPreset() {
		login(1);
		PTZSetActivity a = openH264();
		Spinner speed = spinner(a, R.id.spinner_ptz_set_speed);
		// The camera's current speed shows at position 2.
		assertEquals(2, speed.getSelectedItemPosition());
		long t = SystemClock.uptimeMillis();
		// The spinner is touched first, as a user would, before its selection changes. Position 0
		// then reaches the camera as speed 0.
		speed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		speed.setSelection(0);
		idle();
		assertEquals("0", FSApi.GetPTZSpeed(0));

		click(a, R.id.view_ptz_start_option);
		waitFor(() -> dialogView(R.id.spinner_ptz_set_start_up_option) != null);
		Spinner option = dialogView(R.id.spinner_ptz_set_start_up_option);
		assertEquals(View.GONE, dialogView(R.id.view_ptz_set_option_preset).getVisibility());
		// Option 2 is the one that uses a preset, so it reveals the preset row. Preset item 1 is
		// BottomMost, which the camera then stores by name.
		option.setSelection(2);
		idle();
		assertEquals(View.VISIBLE, dialogView(R.id.view_ptz_set_option_preset).getVisibility());
		Spinner preset = dialogView(R.id.spinner_ptz_option_preset_point);
		assertEquals(UserData.BottomMost, preset.getAdapter().getItem(1));
		preset.setSelection(1);
		idle();
		dialogView(R.id.bt_ptz_start_option_ok).performClick();
		assertEquals("2", FSApi.GetPTZSelfTest(0));
		assertTrue(FSApi.GetPTZSelfTestPreset(0).contains("<name>BottomMost</name>"));

		click(a, R.id.view_ptz_start_option); // shown again from the camera, preset included
		// Clicking the row builds a new dialog, so the test waits until the spinner found differs
		// from the earlier one. It then checks that both choices were read back from the camera.
		waitFor(() -> dialogView(R.id.spinner_ptz_set_start_up_option) != option);
		assertEquals(2, ((Spinner) dialogView(R.id.spinner_ptz_set_start_up_option)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) dialogView(R.id.spinner_ptz_option_preset_point)).getSelectedItemPosition());
	}

	@Test
	public void cruiseMapsListShowAddDelete() {
		CruiseActivity a = openCruise();
		Spinner maps = (Spinner) a.findViewById(R.id.spinner_cruise);
		ListView presets = (ListView) a.findViewById(R.id.list_cruise_preset);
		ListView points = (ListView) a.findViewById(R.id.list_cruise_cruise);
		// The first map, Vertical, loads two points starting at TopMost. Map 1 starts at LeftMost.
		// The delete is refused with a toast.
		waitFor(() -> points.getCount() == 2);
		assertEquals(UserData.Vertical, maps.getAdapter().getItem(0));
		assertEquals(UserData.TopMost, item(points, 0));
		maps.setSelection(1);
		waitFor(() -> UserData.LeftMost.equals(item(points, 0)));
		click(a, R.id.bt_cruise_delete);
		assertEquals(a.getString(R.string.s_cruise_cannot_delete), ShadowToast.getTextOfLatestToast());

		// A new map of three presets, the last one removed again.
		click(a, R.id.bt_cruise_add);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_cruise_add_view).getVisibility());
		assertEquals(0, points.getCount());
		// Each preset is selected and then its add icon pressed, so presets 0, 3 and 2 become
		// points 0 to 2. The second point is therefore RightMost.
		for (int i : new int[] { 0, 3, 2 }) {
			shadowOf(presets).performItemClick(i);
			idle();
			presets.getChildAt(i).findViewById(R.id.img_cruise_preset_item).performClick();
			idle();
		}
		assertEquals(UserData.RightMost, item(points, 1));
		// Removing the selected third point leaves two points before the map is saved.
		shadowOf(points).performItemClick(2);
		idle();
		points.getChildAt(2).findViewById(R.id.img_cruise_cruise_item).performClick();
		idle();
		assertEquals(2, points.getCount());
		((EditText) a.findViewById(R.id.edit_cruise_add_map)).setText("Tour");
		click(a, R.id.bt_cruise_add_ok);
		idleFor(1);
		// Saving adds a third map, so the camera's list gains map2. Selecting it shows the two
		// saved points starting at TopMost. Deleting it brings the list back to two maps.
		waitFor(() -> maps.getCount() == 3);
		assertTrue(FSApi.GetPTZCruiseMapList(0).contains("<map2>Tour</map2>"));
		maps.setSelection(2);
		waitFor(() -> points.getCount() == 2 && UserData.TopMost.equals(item(points, 0)));
		click(a, R.id.bt_cruise_delete);
		idleFor(1);
		waitFor(() -> maps.getCount() == 2);
		assertFalse(FSApi.GetPTZCruiseMapList(0).contains("Tour"));
	}

	@Test
	public void mjPatrolSettingsSavedThenCameraReconnects() {
		login(0);
		PTZSetActivity a = Robolectric.setupActivity(PTZSetActivity.class);
		idle();
		// The MJ patrol rate shows at position 5. The start-centre row stays hidden while presets
		// are on.
		assertEquals(5, spinner(a, R.id.spinner_ptz_mj_pt_speed).getSelectedItemPosition());
		assertEquals(View.GONE, a.findViewById(R.id.view_ptz_mj_start_center).getVisibility()); // presets on
		spinner(a, R.id.spinner_ptz_mj_pt_speed).setSelection(3);
		spinner(a, R.id.spinner_ptz_mj_rounds_hor).setSelection(2);
		idle();
		click(a, R.id.bt_ptz_set_mj_save);
		String st = FSApi.GetDevState(0);
		// Rate position 3 is saved as ptz_patrol_rate=6, and horizontal-rounds position 2 as
		// ptz_patrol_h_rounds=3.
		assertTrue(st, st.contains("ptz_patrol_rate=6;") && st.contains("ptz_patrol_h_rounds=3;"));

		// The camera restarts: a 30 s count, then the app logs in again.
		TextView count = dialogView(R.id.text_time_wait_dialog);
		assertEquals("30", count.getText().toString());
		String gone = UserData.OnLineDevs[0].devName + "  " + a.getString(R.string.s_menu_unconnect_ok);
		// Polls for up to 170 x 200 ms, which is 34 s, for the disconnect toast that ends the 30 s
		// count. If the toast never comes, the count check below fails.
		for (int i = 0; i < 170 && !gone.equals(ShadowToast.getTextOfLatestToast()); i++) {
			sleep(200);
			idle();
		}
		assertEquals("0", count.getText().toString());
		// After reconnecting, the app must read the new patrol rate 6 back into mOtherInfo.
		waitFor(() -> UserData.OnLineDevs[0] != null && "6".equals(UserData.mOtherInfo[0].PTZSpeed));
	}

	@Test
	public void mjRestartCountEndsWithTheScreen() {
		login(0);
		ActivityController<PTZSetActivity> c = Robolectric.buildActivity(PTZSetActivity.class).setup();
		idle();
		click(c.get(), R.id.bt_ptz_set_mj_save);
		// Recreating the screen during the count checks that the count ends with the old screen.
		// The new screen, 2.5 s later, still has the start-centre row hidden.
		c.recreate(); // the phone is turned during the count
		sleep(2500);
		idle();
		assertEquals(View.GONE, c.get().findViewById(R.id.view_ptz_mj_start_center).getVisibility());
	}

	/**
	 * True while any receiver is still registered for the request-timeout broadcast, which shows a
	 * dialog is still waiting on a reply.
	 */
	static boolean awaitsTimeout() {
		return !shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new android.content.Intent(UserData.BC_cgi_request_time_out)).isEmpty();
	}

	@Test
	public void cruiseAndPresetDialogsStopAwaitingTimeoutsOnceDone() {
		login(0);
		click(video.get(), R.id.cruise_image);
		// Cancelling the MJ cruise dialog must unregister its timeout receiver.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertFalse(awaitsTimeout());
		// another request times out while the MJ cruise dialog shows: it closes
		click(video.get(), R.id.cruise_image);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// A timeout broadcast while the dialog shows must close it and unregister the receiver.
		org.robolectric.RuntimeEnvironment.getApplication()
				.sendBroadcast(new android.content.Intent(UserData.BC_cgi_request_time_out));
		idle();
		assertFalse(d.isShowing());
		assertFalse(awaitsTimeout());
		click(video.get(), R.id.preset_image);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertFalse(awaitsTimeout());

		login(1);
		click(video.get(), R.id.cruise_image);
		waitFor(() -> dialogView(R.id.spinner_cruise_dialog) != null);
		// On the H.264 camera, the cruise dialog stops waiting for a timeout once its maps arrive,
		// not only when it closes.
		assertFalse(awaitsTimeout()); // the maps came
		click(video.get(), R.id.preset_image);
		waitFor(() -> dialogView(R.id.spinner_h264_preset) != null);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertFalse(awaitsTimeout());
	}

	@Test
	public void cruiseSelectionGoesWithAClearedList() {
		CruiseActivity a = openCruise();
		ListView points = (ListView) a.findViewById(R.id.list_cruise_cruise);
		waitFor(() -> points.getCount() == 2);
		// Selects the second point. Starting a new map clears the list, so the up arrow has
		// nothing to move and the list stays empty.
		shadowOf(points).performItemClick(1);
		idle();
		// a new map starts empty: the up arrow has nothing to move
		click(a, R.id.bt_cruise_add);
		click(a, R.id.img_cruise_h264_up);
		assertEquals(0, points.getCount());
	}
}
