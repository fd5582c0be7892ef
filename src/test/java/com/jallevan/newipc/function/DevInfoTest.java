/*
 * Robolectric tests that drive the login-change screen and the device status screen against a
 * camera logged in on slot 0 by the base class's login. Each test builds a screen with
 * setupActivity, types into fields and clicks buttons, then polls with waitFor until the result
 * shows up: in UserData, in an FSApi reply, in the database or in the latest dialog. changeLogin
 * and openLog hold the paths that several tests share. openLog also sets the log field to the
 * dialog the log list lives in, so that text and press keep reading it after other dialogs open.
 */
package com.jallevan.newipc.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: changing the camera login, and the device info, status, sessions and log. */
public class DevInfoTest extends CameraTestBase {

	/**
	 * Replaces the whole text of the field and runs no idle afterwards, so the screen only reads
	 * the value when the next click runs.
	 */
	static void type(ChangeDevInfoActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Opens a new writable handle on the app database on each call; every caller closes it with
	 * DBClose once its one read or write is done.
	 */
	static DBHandle db() {
		return new DBHandle(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
	}

	/** Changes name and password of the logged-in camera; the slot logs in again with them. */
	void changeLogin(int cam, String pwd) {
		IpcInfo in = login(cam);
		DBHandle d = db();
		// The login is stored first so the screen has a saved row to change; the result is later
		// read back from the first row of GetDbInfo.
		d.InsertSearchInfo(in);
		d.DBClose();
		ChangeDevInfoActivity a = Robolectric.setupActivity(ChangeDevInfoActivity.class);
		// The screen fills the current user name from the logged-in login.
		assertEquals("admin", ((EditText) a.findViewById(R.id.edit_change_name)).getText().toString());
		// The old password must match the camera's, so callers pass that camera's password from
		// CAMS.
		type(a, R.id.edit_change_password, pwd);
		click(a, R.id.checkBox_change_username);
		click(a, R.id.checkBox_change_password);
		type(a, R.id.edit_change_new_name, "boss");
		type(a, R.id.edit_change_new_password, "pw2");
		type(a, R.id.edit_change_confirm_password, "pw2");
		click(a, R.id.bt_change_user_info_ok);
		// Passes once the reconnect is over and the device info is non-empty, which means the slot
		// logged in again with boss and pw2.
		waitFor(() -> !UserData.IsConnecting[0] && FSApi.GetDevInfo(0).length() > 0);
		assertEquals("boss", UserData.OnLineDevs[0].userName);
		d = db();
		IpcInfo saved = d.GetDbInfo()[0];
		d.DBClose();
		assertEquals("boss", saved.userName);
		assertEquals("pw2", saved.passWord);
	}

	@Test
	public void h264LoginChangeIsSavedAndReconnects() {
		changeLogin(1, "hd1234");
	}

	@Test
	public void mjLoginChangeIsSavedAndReconnects() {
		changeLogin(0, "mj1234");
	}

	/**
	 * Two refusals in a row: first a wrong old password, then the right old one with new passwords
	 * that differ. Neither one changes the stored password or logs the slot out.
	 */
	@Test
	public void wrongOldPasswordOrUnequalNewOnesAreRefused() {
		login(1);
		ChangeDevInfoActivity a = Robolectric.setupActivity(ChangeDevInfoActivity.class);
		click(a, R.id.checkBox_change_password);
		type(a, R.id.edit_change_password, "wrong");
		type(a, R.id.edit_change_new_password, "pw2");
		type(a, R.id.edit_change_confirm_password, "pw2");
		click(a, R.id.bt_change_user_info_ok);
		assertEquals(a.getString(R.string.s_user_info_error_password), ShadowToast.getTextOfLatestToast());
		// The new-password field still holds pw2 from the first try, so only the confirm field
		// (pw3) differs.
		type(a, R.id.edit_change_password, "hd1234");
		type(a, R.id.edit_change_confirm_password, "pw3");
		click(a, R.id.bt_change_user_info_ok);
		assertEquals(a.getString(R.string.s_user_info_error_password_not_same), ShadowToast.getTextOfLatestToast());
		assertEquals("hd1234", UserData.SetDevInfo.passWord);
		assertTrue(FSApi.GetDevInfo(0).length() > 0);
	}

	@Test
	public void forcedChangeCancelIsAnnounced() {
		login(1);
		// Set before the screen is created, since the visibility checks below read the layout
		// right after setup; stopApp clears it again.
		UserData.IsForceChange = true;
		ChangeDevInfoActivity a = Robolectric.setupActivity(ChangeDevInfoActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_force_change_username_password_notice).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.view_change_user_info_old_password).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tableRow_new_confirm).getVisibility());
		// the stored login stands for the hidden old one: only the empty new name is refused
		click(a, R.id.bt_change_user_info_ok);
		assertEquals(a.getString(R.string.s_user_info_error_new_username_null), ShadowToast.getTextOfLatestToast());
		click(a, R.id.bt_change_user_info_cancel);
		Application app = RuntimeEnvironment.getApplication();
		boolean sent = false;
		// Every broadcast sent is checked, because other intents may come before the cancel
		// action.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sent |= "com.fos.forcechange.cancel".equals(i.getAction());
		assertTrue(sent);
		assertTrue(a.isFinishing());
	}

	/** The dialog the log pages show in; null for the others. */
	Dialog log;

	/**
	 * Reads from the log dialog once openLog has set it; otherwise reads from whichever dialog is
	 * the latest.
	 */
	String text(int id) {
		return ((TextView) (log == null ? dialogView(id) : log.findViewById(id))).getText().toString();
	}

	/**
	 * No idle follows the click, so callers wait with waitFor or idle before they check anything.
	 */
	void press(int id) {
		log.findViewById(id).performClick();
	}

	/**
	 * Needs both the view and a dialog that is still showing, since the latest dialog can be an
	 * earlier one that has been closed.
	 */
	static boolean shows(int id) {
		return ShadowDialog.getLatestDialog().getWindow().findViewById(id) != null
				&& ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void h264InfoStatusAndSessions() {
		login(1);
		DeviceStatusActivity a = Robolectric.setupActivity(DeviceStatusActivity.class);
		click(a, R.id.view_device_status_info);
		waitFor(() -> shows(R.id.text_h264_device_status_info_model));
		assertEquals("IPCAM-H1", text(R.id.text_h264_device_status_info_model));
		assertEquals("00626E4A1002", text(R.id.text_h264_device_status_info_id));
		// Each dialog is closed with its OK button before the next row is clicked.
		dialogView(R.id.bt_h264_device_static_info_ok).performClick();
		click(a, R.id.view_device_status_status);
		waitFor(() -> shows(R.id.text_h264_device_status_sd_status));
		assertEquals(a.getString(R.string.s_device_h264_status_sd_ok), text(R.id.text_h264_device_status_sd_status));
		assertEquals(a.getString(R.string.s_device_h264_status_not_record), text(R.id.text_h264_device_status_record));
		assertEquals(a.getString(R.string.s_device_h264_status_success), text(R.id.text_h264_device_status_ntp));
		assertEquals(View.GONE, dialogView(R.id.tableRow_temperature).getVisibility());
		dialogView(R.id.bt_h264_device_status_status_ok).performClick();
		click(a, R.id.view_device_status_session_status);
		waitFor(() -> shows(R.id.list_h264_device_session_list));
		ListView l = dialogView(R.id.list_h264_device_session_list);
		// The session list has two items, with admin at position 1.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("admin", l.getAdapter().getItem(1));
		// A second login, with the web port also used as media port, must still bring back two
		// sessions.
		samePorts = true; // the camera logged in again with its web port as media port
		login(1);
		click(a, R.id.view_device_status_session_status);
		waitFor(() -> ((ListView) dialogView(R.id.list_h264_device_session_list)).getAdapter().getCount() == 2);
	}

	/** The H.264 camera logged in, another client's logins and logouts on it, and its log opened. */
	DeviceStatusActivity openLog(int logins) {
		login(1);
		for (int i = 0; i < logins; i++) {
			// Each pass logs a second client in on slot 3 from another address and out again,
			// which adds two entries to the camera's log.
			FSApi.usrLogIn(1, "127.0.0.2", "admin", "hd1234", 0, 18090, 18091, "", 3);
			FSApi.usrLogOut(3);
		}
		DeviceStatusActivity a = Robolectric.setupActivity(DeviceStatusActivity.class);
		click(a, R.id.view_device_status_log);
		waitFor(() -> shows(R.id.list_h264_device_status_log));
		// Captured now, while the log is the latest dialog, so later dialogs don't hide it from
		// text and press.
		log = ShadowDialog.getLatestDialog();
		return a;
	}

	@Test
	public void h264LogPages() {
		// 26 entries: reset, the app's login and 12 logins and logouts
		DeviceStatusActivity a = openLog(12);
		ListView l = dialogView(R.id.list_h264_device_status_log);
		// 26 entries make pages of 10, 10 and 6, and each page also shows one header row. That
		// gives 11 rows on page 1 and 7 (6 + 1) on page 3.
		assertEquals(11, l.getAdapter().getCount());
		assertEquals("3", text(R.id.text_h264_device_log_total_page));
		assertEquals(a.getString(R.string.s_device_h264_status_log_logout), l.getAdapter().getItem(1));
		press(R.id.img_h264_device_log_next);
		waitFor(() -> text(R.id.text_h264_device_log_cur_page).equals("2"));
		press(R.id.img_h264_device_log_next);
		waitFor(() -> l.getAdapter().getCount() == 7);
		// Next on the last page stays on page 3.
		press(R.id.img_h264_device_log_next);
		idle();
		assertEquals("3", text(R.id.text_h264_device_log_cur_page));
		((EditText) log.findViewById(R.id.edit_h264_device_log_page)).setText("4");
		press(R.id.bt_h264_device_log_page);
		assertEquals(a.getString(R.string.s_device_h264_status_log_error_page_num), ShadowToast.getTextOfLatestToast());
		((EditText) log.findViewById(R.id.edit_h264_device_log_page)).setText("1");
		press(R.id.bt_h264_device_log_page);
		waitFor(() -> text(R.id.text_h264_device_log_cur_page).equals("1"));
		// Row 2 of page 1 holds entry id 2, made from 127.0.0.1.
		View row = l.getAdapter().getView(2, null, l);
		assertEquals("2", ((TextView) row.findViewById(R.id.text_h264_log_item_id)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.text_h264_log_item_ip)).getText().toString());
		samePorts = true; // the camera logged in again with its web port as media port
		login(1);
		click(a, R.id.view_device_status_log);
		// dialogView may first return a dialog without the list, hence the null check before
		// counting.
		waitFor(() -> {
			ListView shown = dialogView(R.id.list_h264_device_status_log); // once the log is the latest dialog
			return shown != null && shown.getAdapter().getCount() == 11;
		});
	}

	@Test
	public void mjDeviceStatus() {
		login(0);
		DeviceStatusActivity a = Robolectric.setupActivity(DeviceStatusActivity.class);
		TextView alias = (TextView) a.findViewById(R.id.text_mj_device_status_alias);
		// The alias comes from the camera after setup, so it is polled for.
		waitFor(() -> alias.getText().toString().equals("MJ Camera"));
		assertEquals(a.getString(R.string.s_device_mj_device_alarm_status_none),
				((TextView) a.findViewById(R.id.text_mj_device_status_alarm_status)).getText().toString());
	}

	@Test
	public void refusedCharactersGoWhereverTypedOrPasted() {
		login(1);
		ChangeDevInfoActivity a = Robolectric.setupActivity(ChangeDevInfoActivity.class);
		EditText name = (EditText) a.findViewById(R.id.edit_change_name);
		// One refused character goes into the middle of the name and one is added at the end of
		// the empty password. idleFor lets any posted removal run before the checks.
		name.setSelection(2);
		name.getText().insert(2, "#"); // typed in the middle
		EditText pwd = (EditText) a.findViewById(R.id.edit_change_password);
		pwd.getText().append("a&bc"); // pasted
		idleFor(1);
		assertEquals("admin", name.getText().toString());
		assertEquals("abc", pwd.getText().toString());
	}

	@Test
	public void refusedChangeKeepsTheLoginAndANewNameWithEmptyPasswordsIsSent() {
		IpcInfo in = login(1);
		// The camera's password is cleared straight through FSApi; the sleep lets that take
		// effect, and the in-memory login is matched to it.
		FSApi.ChangeUserInfo("admin", "admin", "hd1234", "", 0); // a camera without a password
		sleep(500);
		in.passWord = "";
		// the old name mistyped: the camera refuses, and the app keeps the login it has
		ChangeDevInfoActivity a = Robolectric.setupActivity(ChangeDevInfoActivity.class);
		// The wrong old name makes the camera refuse the change, and the stored password stays
		// empty.
		type(a, R.id.edit_change_name, "amdin");
		click(a, R.id.checkBox_change_password);
		type(a, R.id.edit_change_new_password, "pw2");
		type(a, R.id.edit_change_confirm_password, "pw2");
		click(a, R.id.bt_change_user_info_ok);
		// The progress dialog closing marks the reply.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", in.passWord);
		// both boxes checked, a new name and the passwords left empty: the name change is sent
		type(a, R.id.edit_change_name, "admin");
		click(a, R.id.checkBox_change_username);
		type(a, R.id.edit_change_new_name, "boss");
		type(a, R.id.edit_change_new_password, "");
		type(a, R.id.edit_change_confirm_password, "");
		click(a, R.id.bt_change_user_info_ok);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The camera's user list reply must hold the entry with the new name, and the slot must
		// have finished reconnecting.
		waitFor(() -> !UserData.IsConnecting[0] && FSApi.GetUserList(0).contains("<usr1>boss%2B"));
	}

	@Test
	public void h264LogShownAgainAfterAnotherDialogAndEmptiedByAnEmptyReply() {
		// 12 entries, two pages; the log left on page 2 for the status
		DeviceStatusActivity a = openLog(5);
		press(R.id.img_h264_device_log_next);
		waitFor(() -> text(R.id.text_h264_device_log_cur_page).equals("2"));
		// The log is cancelled and the status dialog is shown in between; reopening the log must
		// bring back page 2.
		log.cancel();
		click(a, R.id.view_device_status_status);
		waitFor(() -> shows(R.id.text_h264_device_status_sd_status));
		dialogView(R.id.bt_h264_device_status_status_ok).performClick();
		click(a, R.id.view_device_status_log);
		waitFor(() -> shows(R.id.list_h264_device_status_log));
		assertEquals("2", text(R.id.text_h264_device_log_cur_page));
		// the camera drops off before it answers for page 2: only the header row is left
		ListView l = (ListView) log.findViewById(R.id.list_h264_device_status_log);
		((EditText) log.findViewById(R.id.edit_h264_device_log_page)).setText("2");
		press(R.id.bt_h264_device_log_page);
		// Slot 0 is logged out before the page request is answered; the list must fall to its one
		// header row.
		FSApi.usrLogOut(0);
		waitFor(() -> l.getCount() == 1);
	}

	@Test
	public void mjPasswordWithAmpersandAndHashReachesTheCamera() {
		IpcInfo in = login(0);
		DBHandle d = db();
		d.InsertSearchInfo(in);
		d.DBClose();
		ChangeDevInfoActivity a = Robolectric.setupActivity(ChangeDevInfoActivity.class);
		type(a, R.id.edit_change_password, "mj1234");
		click(a, R.id.checkBox_change_password);
		type(a, R.id.edit_change_new_password, "a&b#1");
		type(a, R.id.edit_change_confirm_password, "a&b#1");
		click(a, R.id.bt_change_user_info_ok);
		// The database is polled until the new password with & and # is saved.
		waitFor(() -> {
			DBHandle h = db();
			String saved = h.GetDbInfo()[0].passWord;
			h.DBClose();
			return saved.equals("a&b#1");
		});
		// the camera took it: the slot logs in again with it
		waitFor(() -> !UserData.IsConnecting[0] && FSApi.GetDevInfo(0).length() > 0);
	}
}
