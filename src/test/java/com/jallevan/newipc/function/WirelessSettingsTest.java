/*
 * Robolectric tests of WirelessSettingsActivity, the screen that scans for Wi-Fi networks and
 * joins or adds one. Each test logs in through CameraTestBase's login(), opens the screen, presses
 * scan and waits on the list's row count, since rows arrive after the scan rather than at once.
 * Then it checks paging, the join dialog, row order or what happens when the screen closes. aps()
 * swaps the network list in Camera's static props through reflection, and restoreAps() puts the
 * old one back after each test. With login(2) the rows instead come from the phone's WifiManager
 * results, which the Robolectric shadow sets.
 */
package com.jallevan.newipc.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.newipc.R;
import com.jallevan.object.WifiInfo;
import com.jallevan.sdk.Camera;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi settings (issue 11): the camera's scan, paging, join, add by hand; the phone's own scan. */
public class WirelessSettingsTest extends CameraTestBase {
	static {
		// Spinners report a selection as on a phone (only when it changes, after layout).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Holds the "aps" value from before aps() replaced it. It is null in tests that never call
	 * aps(), so restoreAps() then leaves props alone.
	 */
	String savedAps;

	/** n networks around the cameras, Net0 the strongest, all WPA2. */
	void aps(int n) throws Exception {
		// Builds one '+'-separated entry per network, joined by commas. For example, i = 2 gives
		// "Net2+00:11:22:33:44:12+-42+0+3", so the signal falls by one per index from -40.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(i > 0 ? "," : "").append("Net" + i + "+00:11:22:33:44:" + (10 + i) + "+-" + (40 + i) + "+0+3");
		// Saved before the overwrite because Camera's props are static and outlive this test.
		savedAps = props().getProperty("aps");
		props().setProperty("aps", b.toString());
	}

	/**
	 * Reads Camera's private static field "props"; get(null) works because the field is static.
	 * The test receives that same Properties object, so setProperty changes what Camera reads.
	 */
	static Properties props() throws Exception {
		Field f = Camera.class.getDeclaredField("props");
		f.setAccessible(true);
		return (Properties) f.get(null);
	}

	/**
	 * Runs after every test, so a twelve-network list does not reach later tests in the same JVM.
	 */
	@After
	public void restoreAps() throws Exception {
		if (savedAps != null)
			props().setProperty("aps", savedAps);
	}

	WirelessSettingsActivity open() {
		// setupActivity takes the activity through create, start and resume, and idle() from the
		// base class then runs before the activity is returned.
		WirelessSettingsActivity a = Robolectric.setupActivity(WirelessSettingsActivity.class);
		idle();
		return a;
	}

	static ListView list(WirelessSettingsActivity a) {
		return (ListView) a.findViewById(R.id.list_wireless_settings);
	}

	static String text(WirelessSettingsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a dialog field, letting the refused-character removal run. */
	static void type(EditText e, String s) {
		// Inserting at the cursor appends like keyboard input rather than replacing the text as
		// setText would. idleFor(1) then gives the field's posted removal of refused characters
		// time to run.
		e.requestFocus();
		e.getText().insert(e.getSelectionEnd(), s);
		idleFor(1);
	}

	@Test
	public void h264ScanPagesAndJoinsWithPasswordCheck() throws Exception {
		aps(12);
		login(1);
		WirelessSettingsActivity a = open();
		click(a, R.id.bt_wireless_scan);
		// With 12 networks the first page holds 10, and the page row must then be visible with a
		// total of ceil(12 / 10) = 2.
		waitFor(() -> list(a).getCount() == 10);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_h264_wireless_page_choose).getVisibility());
		assertEquals("2", text(a, R.id.text_h264_wireless_total_page));
		click(a, R.id.img_h264_wireless_page_next);
		// Page two holds the 12 - 10 = 2 left over, so its first row is the eleventh network,
		// Net10.
		waitFor(() -> list(a).getCount() == 2);
		assertEquals("2", text(a, R.id.text_h264_wireless_cur_page));
		assertEquals("Net10", ((WifiInfo) list(a).getAdapter().getItem(0)).SSID);
		((EditText) a.findViewById(R.id.edit_h264_wireless_page_input)).setText("3");
		// Page 3 is past the total of 2, so the error toast is expected.
		click(a, R.id.bt_h264_wireless_page_go);
		assertEquals(a.getString(R.string.s_device_h264_status_log_error_page_num), ShadowToast.getTextOfLatestToast());
		samePorts = true; // the camera logged in again with its web port as media port
		login(1);
		// The second login changed the camera's ports, and this scan must bring the screen back to
		// page 1.
		click(a, R.id.bt_wireless_scan); // a new scan starts again on page 1
		waitFor(() -> list(a).getCount() == 10);
		assertEquals("1", text(a, R.id.text_h264_wireless_cur_page));

		// Join Net0 (WPA2): the password row shows, '&' is refused.
		shadowOf(list(a)).performItemClick(0);
		idle();
		assertEquals("Net0", ((EditText) dialogView(R.id.edit_wireless_ssid)).getText().toString());
		// Position 3 is where this camera's type spinner holds WPA2. For the login(0) camera in
		// mjJoinKeepsTheWpaEntryPicked the WPA2 entry sits at 4, so positions depend on the
		// camera.
		assertEquals(3, ((Spinner) dialogView(R.id.spinner_wireless_type)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, dialogView(R.id.view_wireless_set_wpa_password).getVisibility());
		EditText pwd = dialogView(R.id.edit_wireless_set_wpa_pwd);
		type(pwd, "secret&");
		assertEquals("secret", pwd.getText().toString());
		// The live view shows another channel now: the join still goes to this screen's camera.
		UserData.CurChannel = 1;
		dialogView(R.id.bt_wireless_set_ok).performClick();
		// The check reads channel 0's device state, not channel 1's, which CurChannel now names.
		waitFor(() -> FSApi.GetDevState(0).contains("<isWifiConnected>1"));
	}

	@Test
	public void mjScansWithoutPagingAndAddsByHand() {
		login(0);
		WirelessSettingsActivity a = open();
		click(a, R.id.bt_wireless_scan);
		waitFor(() -> list(a).getCount() == 3);
		// The login(0) camera lists its 3 networks on one screen with no page row.
		assertEquals(View.GONE, a.findViewById(R.id.view_h264_wireless_page_choose).getVisibility());
		assertEquals("WPA2PSK(AES)", ((WifiInfo) list(a).getAdapter().getItem(0)).Type);

		click(a, R.id.bt_wireless_add);
		// Pressing OK with the SSID still empty must give the empty-SSID toast.
		dialogView(R.id.bt_wireless_set_ok).performClick();
		assertEquals(a.getString(R.string.s_device_wireless_ssid_null), ShadowToast.getTextOfLatestToast());
		((EditText) dialogView(R.id.edit_wireless_ssid)).setText("Hidden");
		((Spinner) dialogView(R.id.spinner_wireless_type)).setSelection(1);
		// With real spinner selection the change reaches listeners only after layout, so idle()
		// runs before the rows are checked.
		idle();
		assertEquals(View.VISIBLE, dialogView(R.id.view_wireless_set_wep_key_1).getVisibility());
		assertEquals(View.GONE, dialogView(R.id.view_wireless_set_wpa_password).getVisibility());
		EditText key = dialogView(R.id.edit_wireless_set_wep_key_1);
		// '=' is refused in a WEP key, so only "12" stays.
		type(key, "12=");
		assertEquals("12", key.getText().toString());
		dialogView(R.id.bt_wireless_set_ok).performClick();
		idle();
		assertEquals(a.getString(R.string.s_dev_set_wireless_set_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void babyCameraListsThePhonesOwnScanStrongestFirst() {
		login(2);
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The weaker network is listed first here, so the test can show that the screen sorts by
		// signal rather than keeping the shadow's order.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Weak", "00:00:00:00:00:01", "[WEP]", -80, 2412),
				ShadowScanResult.newInstance("Strong", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -40, 2412)));
		WirelessSettingsActivity a = open();
		click(a, R.id.bt_wireless_scan);
		waitFor(() -> list(a).getCount() == 2);
		WifiInfo first = (WifiInfo) list(a).getAdapter().getItem(0);
		assertEquals("Strong", first.SSID);
		// The capabilities strings "[WPA2-PSK-CCMP]" and "[WEP]" must map to the types "WPA2" and
		// "WEP".
		assertEquals("WPA2", first.Type);
		assertEquals("WEP", ((WifiInfo) list(a).getAdapter().getItem(1)).Type);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	static long phoneScans() {
		// Counts SCAN_RESULTS_AVAILABLE_ACTION broadcasts the application has sent; the test reads
		// an unchanged count as no further scan.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(i.getAction())).count();
	}

	@Test
	public void babyScanListChangesOnTheUiThreadAndStopsWithTheScreen() {
		login(2);
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Weak", "00:00:00:00:00:01", "[WEP]", -80, 2412)));
		// A controller is used instead of setupActivity so the test can later pause, stop and
		// destroy the activity itself.
		ActivityController<WirelessSettingsActivity> c = Robolectric.buildActivity(WirelessSettingsActivity.class).setup();
		ListView l = list(c.get());
		click(c.get(), R.id.bt_wireless_scan);
		waitFor(() -> l.getCount() == 1);
		// a network comes up: the list the ListView reads changes only when the ListView is told
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Weak", "00:00:00:00:00:01", "[WEP]", -80, 2412),
				ShadowScanResult.newInstance("Strong", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -40, 2412)));
		// No button is pressed before the list grows to 2, so this 3.5 s wait leaves room for the
		// screen's own rescan.
		sleep(3500);
		// A ListView whose cached count differs from its adapter's was not notified of the change.
		assertEquals(l.getCount(), l.getAdapter().getCount());
		waitFor(() -> l.getCount() == 2);

		// scanned twice, then closed by the system: no scan goes on
		click(c.get(), R.id.bt_wireless_scan);
		// The activity is destroyed right after a scan starts, to show that the scanning stops
		// with it.
		c.pause().stop().destroy();
		sleep(300);
		idle();
		// The baseline is taken after 300 ms and an idle, so broadcasts from the scan already
		// under way are counted before the comparison.
		long scans = phoneScans();
		sleep(3500);
		idle();
		assertEquals(scans, phoneScans());
	}

	@Test
	public void mjJoinKeepsTheWpaEntryPicked() {
		login(0);
		WirelessSettingsActivity a = open();
		click(a, R.id.bt_wireless_scan);
		waitFor(() -> list(a).getCount() == 3);
		shadowOf(list(a)).performItemClick(0); // HomeNet, WPA2PSK(AES)
		idle();
		Spinner type = dialogView(R.id.spinner_wireless_type);
		// The row is WPA2PSK(AES), which sits at position 4 on this camera.
		assertEquals(4, type.getSelectedItemPosition());
		type.setSelection(2);
		idle();
		// A different type picked by hand must not be set back to the network's own type once the
		// selection callbacks run.
		assertEquals(2, type.getSelectedItemPosition());
	}
}
