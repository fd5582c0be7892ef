/*
 * Robolectric tests for the device settings hub, the name dialog of the basic settings, nursery
 * rhymes and the system reboot and reset. Each test logs a camera into slot 0 through the base
 * class's login, then checks row visibility, icons, toasts, started activities, the stored push
 * flag and what the camera reports through FSApi. Icons are compared by the drawable resource each
 * image was created from, so asserts use R.drawable constants.
 */
package com.jallevan.newipc.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.database.FosbabyDBHandle;
import com.jallevan.database.FosbabyDatabaseHelper;
import com.jallevan.newipc.R;
import com.jallevan.sdk.Camera;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the device settings hub, IR and push switches, camera name, nursery rhymes, reboot and reset. */
public class DevSetTest extends CameraTestBase {

	static int icon(View a, int id) {
		// Uses Robolectric's shadow to get the resource id the drawable was created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The MJ camera hides the IR, push and rhymes rows, and its PTZ row opens PTZSetActivity.
	 */
	@Test
	public void mjCameraGetsNoIrPushOrRhymeRows() {
		login(0);
		DevSetActivity a = Robolectric.setupActivity(DevSetActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.view_dev_setting_ir_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.view_dev_setting_push_switch_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.view_dev_setting_nursery_rhymes).getVisibility());
		click(a, R.id.view_dev_setting_PTZ);
		assertEquals(PTZSetActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void babyCameraGetsEveryRowButNoPtz() {
		login(2);
		DevSetActivity a = Robolectric.setupActivity(DevSetActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_dev_setting_push_switch_view).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_dev_setting_nursery_rhymes).getVisibility());
		click(a, R.id.view_dev_setting_PTZ);
		assertEquals(a.getString(R.string.s_info_do_not_support_function), ShadowToast.getTextOfLatestToast());
		click(a, R.id.view_dev_setting_nursery_rhymes);
		assertEquals(NurseryRhymesActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void irSwitchIsKeptByTheCamera() {
		login(1);
		DevSetActivity a = Robolectric.setupActivity(DevSetActivity.class);
		assertEquals(R.drawable.icon_set_ir_auto, icon(a.getWindow().getDecorView(), R.id.img_dev_setting_ir_switch));
		click(a, R.id.img_dev_setting_ir_switch);
		assertEquals(R.drawable.icon_set_ir_manual, icon(a.getWindow().getDecorView(), R.id.img_dev_setting_ir_switch));
		// a new login reads the IR mode back from the camera
		FSApi.usrLogOut(0);
		// IRState is cleared before the new login, so a manual icon on the new screen can only
		// come from the login reading the mode back from the camera.
		UserData.mOtherInfo[0].IRState = 0;
		login(1);
		DevSetActivity b = Robolectric.setupActivity(DevSetActivity.class);
		assertEquals(R.drawable.icon_set_ir_manual, icon(b.getWindow().getDecorView(), R.id.img_dev_setting_ir_switch));
	}

	static boolean pushStored() {
		// Reads the push flag stored for the baby camera's ID from a separate database, with a new
		// handle on each call.
		FosbabyDBHandle db = new FosbabyDBHandle(
				FosbabyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
		boolean on = db.GetPushState("00626E4A1003");
		db.DBClose();
		return on;
	}

	@Test
	public void pushSwitchIsStoredForTheCamera() {
		login(2);
		// The screen opens only after the camera's ID has reached mOtherInfo.
		waitFor(() -> UserData.mOtherInfo[0].H264CamID != null);
		DevSetActivity a = Robolectric.setupActivity(DevSetActivity.class);
		View v = a.getWindow().getDecorView();
		assertEquals(R.drawable.icon_state_on, icon(v, R.id.img_dev_setting_message_push_switch));
		// The first click turns push off and stores false; the second click turns it on and stores
		// true again.
		click(a, R.id.img_dev_setting_message_push_switch);
		assertEquals(R.drawable.icon_state_off, icon(v, R.id.img_dev_setting_message_push_switch));
		assertFalse(pushStored());
		click(a, R.id.img_dev_setting_message_push_switch);
		assertTrue(pushStored());
	}

	/** Opens the name dialog; it shows once the camera's name has come. */
	static EditText nameDialog(BasicSettingActivity a) {
		click(a, R.id.view_basic_setting_camera_name);
		// The dialog holds the name field only after the camera's name has arrived, so it is
		// polled for.
		waitFor(() -> ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.edit_camera_name) != null);
		return dialogView(R.id.edit_camera_name);
	}

	/** The name dialog: loaded from the camera, checked as typed, saved on the camera. */
	void rename(int cam, String old) {
		login(cam);
		BasicSettingActivity a = Robolectric.setupActivity(BasicSettingActivity.class);
		EditText e = nameDialog(a);
		assertEquals(old, e.getText().toString());
		e.setText("");
		// The # is removed after typing, with a toast that names it.
		e.getText().append("Den#");
		idleFor(1);
		assertEquals(a.getString(R.string.s_user_info_error_string) + " #", ShadowToast.getTextOfLatestToast());
		// "Den" plus " camera 0123456789" is 21 characters; the field keeps 20 and drops the final
		// 9.
		e.getText().append(" camera 0123456789");
		idle();
		assertEquals("Den camera 012345678", e.getText().toString());
		dialogView(R.id.bt_camera_name_ok).performClick();
		idle();
		// Reopening reloads the name from the camera, and the slot's devName holds the new name
		// too.
		e = nameDialog(a);
		assertEquals("Den camera 012345678", e.getText().toString());
		assertEquals("Den camera 012345678", UserData.OnLineDevs[0].devName);
		e.setText("");
		// An empty name is refused with a toast.
		dialogView(R.id.bt_camera_name_ok).performClick();
		assertEquals(a.getString(R.string.s_cruise_name_cannot_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void h264CameraRename() {
		rename(1, "HD Camera");
	}

	@Test
	public void mjCameraRename() {
		rename(0, "MJ Camera");
	}

	@Test
	public void nurseryRhymesNamesPlayAndSkip() {
		login(2);
		NurseryRhymesActivity a = Robolectric.setupActivity(NurseryRhymesActivity.class);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.text_tong_yao_song_name).equals("Twinkle Star"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.img_tong_yao_play_pause);
		assertTrue(FSApi.GetMusicPlayState(0).contains("<index>0</index><state>1</state>"));
		// Next moves from index 0 to 1. Two steps back then wrap from 0 to index 2, the last song,
		// which the camera's play state confirms.
		click(a, R.id.img_tong_yao_next);
		assertEquals("Rain Song", text(a.getWindow().getDecorView(), R.id.text_tong_yao_song_name));
		click(a, R.id.img_tong_yao_pre);
		click(a, R.id.img_tong_yao_pre);
		assertEquals("Sleep Tune", text(a.getWindow().getDecorView(), R.id.text_tong_yao_song_name));
		assertTrue(FSApi.GetMusicPlayState(0).contains("<index>2</index>"));
		// Pausing shows the play icon and the camera reports state 0.
		click(a, R.id.img_tong_yao_play_pause);
		assertEquals(R.drawable.icon_player_play_1, icon(a.getWindow().getDecorView(), R.id.img_tong_yao_play_pause));
		assertTrue(FSApi.GetMusicPlayState(0).contains("<state>0</state>"));
	}

	/** Confirms a system action; the countdown starts at 50 and ticks each second. */
	SystemActivity confirm(int button) {
		SystemActivity a = Robolectric.setupActivity(SystemActivity.class);
		click(a, button);
		dialogView(R.id.bt_exit_ok).performClick();
		idle();
		TextView t = dialogView(R.id.text_time_wait_dialog);
		// The countdown starts at 50 with IsReboot set; waiting for 48 proves two ticks ran.
		assertEquals("50", t.getText().toString());
		assertTrue(UserData.IsReboot[0]);
		waitFor(() -> t.getText().toString().equals("48"));
		return a;
	}

	@Test
	public void rebootCountsDown() {
		login(1);
		confirm(R.id.bt_system_reboot);
		// the camera restarted: the app's login there is gone, yet the slot is kept for the reconnect
		assertEquals("", FSApi.GetDevInfo(0));
		assertTrue(UserData.OnLineDevs[0] != null);
	}

	@Test
	public void factoryResetRestoresTheCamera() {
		login(1);
		// The camera's name is changed on the camera object directly, and the reset must bring
		// back HD Camera.
		Camera.get("HD Camera").name = "Renamed";
		confirm(R.id.bt_system_factory_reset);
		assertEquals("HD Camera", Camera.get("HDCAM0000000000002").name);
	}

	@Test
	public void rebootCountStopsWithTheScreen() {
		login(1);
		ActivityController<SystemActivity> c = Robolectric.buildActivity(SystemActivity.class).setup();
		click(c.get(), R.id.bt_system_reboot);
		dialogView(R.id.bt_exit_ok).performClick();
		idle();
		TextView t = dialogView(R.id.text_time_wait_dialog);
		// The screen is closed right after the countdown starts. After 2.5 s, past two ticks, the
		// count still reads 50, so ticking stops with the screen.
		c.pause().stop().destroy(); // closed by the disconnect broadcast or the home key
		sleep(2500);
		idle();
		assertEquals("50", t.getText().toString());
	}

	@Test
	public void nameAtItsLimitRefusesOneMoreCharacter() {
		login(1);
		EditText e = nameDialog(Robolectric.setupActivity(BasicSettingActivity.class));
		e.setText("Den camera 012345678");
		// At the 20-character limit, one more character is taken back out.
		e.getText().append("#");
		idleFor(1);
		assertEquals("Den camera 012345678", e.getText().toString());
	}
}
