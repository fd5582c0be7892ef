/*
 * Tests the camera time screen for the H.264 and MJ cameras. It covers the NTP switch, the
 * date-picker wheels, the time zone, the date and time formats, a custom NTP server and daylight
 * saving. Each test opens TimeSetActivity after login, changes controls through the small helpers
 * and saves. It then reads FSApi.GetSystemTime or reopens the screen to confirm the camera kept
 * the values.
 */
package com.jallevan.newipc.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.jallevan.newipc.R;
import com.jallevan.sdk.FSApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nhwyy.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the camera time screen, against an H.264 and an MJ camera. */
public class TimeSetTest extends CameraTestBase {

	TimeSetActivity open() {
		TimeSetActivity a = Robolectric.setupActivity(TimeSetActivity.class);
		// mLoadDia is the screen's own loading dialog. Waiting on it avoids mistaking another
		// dialog for the screen's load.
		waitFor(() -> !a.mLoadDia.isShowing()); // the screen's own loading, whatever dialog came last
		return a;
	}

	static void select(TimeSetActivity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		idle();
	}

	static String date(TimeSetActivity a) {
		return ((Button) a.findViewById(R.id.bt_time_set_date)).getText().toString();
	}

	static boolean visible(TimeSetActivity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Picks a date and time on the wheels (month first: it sets the day range). */
	static void pick(TimeSetActivity a, int y, int mo, int d, int h, int mi, int s) {
		click(a, R.id.bt_time_set_date);
		// Wheel positions are zero-based offsets. The year counts from 1970, month and day start
		// at 0, and hour, minute and second are used as they are.
		int[] items = { y - 1970, mo - 1, d - 1, h, mi, s };
		int[] wheels = { R.id.wheel_time_set_year, R.id.wheel_time_set_month, R.id.wheel_time_set_day,
				R.id.wheel_time_set_hour, R.id.wheel_time_set_minte, R.id.wheel_time_set_second };
		for (int i = 0; i < 6; i++)
			((WheelView) dialogView(wheels[i])).setCurrentItem(items[i]);
	}

	@Test
	public void h264ManualTimeWithTheWheelsIsSaved() {
		login(1);
		TimeSetActivity a = open();
		// NTP sync is on by default, so the manual date view stays hidden until it is turned off.
		// The zone starts at position 12.
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox_time_set_sync_ntp_server)).isChecked());
		assertFalse(visible(a, R.id.view_time_set_manual_view));
		assertEquals(12, ((Spinner) a.findViewById(R.id.spinner_time_set_time_zoom)).getSelectedItemPosition());
		click(a, R.id.checkBox_time_set_sync_ntp_server);
		assertTrue(visible(a, R.id.view_time_set_manual_view));
		select(a, R.id.spinner_time_set_date_format, 1);
		// 2021 has no 29 February: the day wheel ends at 28 once the year is turned; 03 PM is 15 h
		pick(a, 2020, 2, 29, 3, 4, 5);
		((WheelView) dialogView(R.id.wheel_time_set_year)).setCurrentItem(2021 - 1970);
		Button amPm = (Button) dialogView(R.id.bt_time_set_dialog_am_button);
		String shown = amPm.getText().toString();
		amPm.performClick(); // the button turns AM to PM and back
		assertEquals(shown.equals("AM") ? "PM" : "AM", amPm.getText().toString());
		if (shown.equals("PM"))
			amPm.performClick();
		dialogView(R.id.bt_time_set_date_dialog_ok).performClick();
		assertEquals("28-02-2021   03:04:05  PM", date(a));
		click(a, R.id.bt_time_set_save);
		assertEquals(a.getString(R.string.s_motion_save_ok), ShadowToast.getTextOfLatestToast());
		String cam = FSApi.GetSystemTime(0);
		// Turning NTP off is saved as timeSource 1, with the default NTP server and date format 1
		// kept.
		assertTrue(cam, cam.contains("<timeSource>1</timeSource><ntpServer>time.nist.gov</ntpServer><dateFormat>1"));
		assertTrue(cam, cam.contains("<year>2021</year><mon>2</mon><day>28</day><hour>15</hour>"));
		// Switching to the 24-hour format redraws the time as 15:04. Refresh reloads from the
		// camera, where the format change was never saved, so 03:04 is shown again.
		select(a, R.id.spinner_time_set_time_format, 1);
		waitFor(() -> date(a).startsWith("28-02-2021   15:04"));
		click(a, R.id.bt_time_set_refresh);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(date(a), date(a).startsWith("28-02-2021   03:04"));
	}

	@Test
	public void zoneChangeMovesTheTimeAndSyncTakesThePhoneZone() {
		login(1);
		TimeSetActivity a = open();
		select(a, R.id.spinner_time_set_date_format, 0);
		select(a, R.id.spinner_time_set_time_format, 1);
		pick(a, 2021, 2, 28, 20, 30, 0);
		dialogView(R.id.bt_time_set_date_dialog_ok).performClick();
		// The zone change moves the shown time by the gap between zones. 20:30 plus 3:30 is 00:00
		// on 1 March. Going on to GMT-03:30 takes off 7 hours, giving 17:00 on 28 February.
		select(a, R.id.spinner_time_set_time_zoom, 16); // GMT+03:30
		assertEquals("2021-03-01   00:00:00", date(a));
		select(a, R.id.spinner_time_set_time_zoom, 8); // GMT-03:30
		assertEquals("2021-02-28   17:00:00", date(a));
		// The default zone is swapped for the test and always restored in finally, so later tests
		// keep the machine's zone.
		TimeZone phone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			click(a, R.id.bt_time_set_sync_time);
			// Syncing takes the phone's zone, which selects position 24 and today's date in that
			// zone. An idle pass must not shift the time again.
			assertEquals(24, ((Spinner) a.findViewById(R.id.spinner_time_set_time_zoom)).getSelectedItemPosition());
			assertTrue(date(a).startsWith(today));
			String now = date(a);
			idle();
			assertEquals("the zone the phone is in takes no shift", now, date(a));
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	@Test
	public void h264CustomNtpServerIsKept() {
		login(1);
		TimeSetActivity a = open();
		// Server position 4 is the custom entry, and only it shows the input field. The reopened
		// screen must show the same entry and address.
		select(a, R.id.spinner_time_set_ntp_server, 4);
		assertTrue(visible(a, R.id.view_time_set_ntp_input_view));
		((EditText) a.findViewById(R.id.edit_time_set_ntp_ipnut)).setText("ntp.example.org");
		click(a, R.id.bt_time_set_save);
		TimeSetActivity b = open();
		assertEquals(4, ((Spinner) b.findViewById(R.id.spinner_time_set_ntp_server)).getSelectedItemPosition());
		assertEquals("ntp.example.org", ((EditText) b.findViewById(R.id.edit_time_set_ntp_ipnut)).getText().toString());
		// The daylight-saving block stays hidden for the H.264 camera.
		assertEquals(View.GONE, b.findViewById(R.id.view_time_set_dst_all_view).getVisibility());
	}

	@Test
	public void mjDaylightSavingZoneAndManualClockAreSaved() {
		login(0);
		TimeSetActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.view_time_set_mj_no_see).getVisibility());
		assertFalse(visible(a, R.id.view_time_set_time_set_view));
		assertFalse(visible(a, R.id.view_time_set_dst_view));
		click(a, R.id.checkBox_time_set_sync_use_dst);
		assertTrue(visible(a, R.id.view_time_set_dst_view));
		select(a, R.id.spinner_time_set_ahead_time, 2);
		click(a, R.id.checkBox_time_set_sync_ntp_server);
		assertTrue(visible(a, R.id.view_time_set_time_set_view));
		// GMT+08:00 is saved as tz=-28800: 8 x 3600 s with the sign reversed. Ahead-time position
		// 2 is saved as daylight_saving_time=-3600.
		select(a, R.id.spinner_time_set_time_zoom, 23); // GMT+08:00
		click(a, R.id.bt_time_set_save);
		String cam = FSApi.GetSystemTime(0);
		assertTrue(cam, cam.contains("tz=-28800;\nvar ntp_enable=0;"));
		assertTrue(cam, cam.contains("daylight_saving_time=-3600;"));
		TimeSetActivity b = open();
		assertEquals(2, ((Spinner) b.findViewById(R.id.spinner_time_set_ahead_time)).getSelectedItemPosition());
		assertEquals(23, ((Spinner) b.findViewById(R.id.spinner_time_set_time_zoom)).getSelectedItemPosition());
	}
}
