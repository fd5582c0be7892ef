/*
 * Robolectric tests of the message path: MessageService receives pushes and camera alarms, stores
 * them in the message database, raises notifications, and the Messages tab counts, shows, marks
 * read and deletes them. setUp() resets the static UserData and Globals flags and creates the
 * service, and the first test shows that this stores the push channel and user ids in the "data"
 * preferences. push() sends a JSON message through PushStub addressed with those ids, then runs
 * the main looper so the service's posted work finishes. In the stored list, types 1 and 2 appear
 * under alarms and type 0 under system messages. tearDown() clears the static Camera and FSApi
 * state so the next test starts with no login and no queued statuses.
 */
package com.jallevan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.base.Globals;
import com.jallevan.database.MessageDBHandle;
import com.jallevan.database.MessageDatabaseHelper;
import com.jallevan.newipc.IpcMain;
import com.jallevan.newipc.IpcSet;
import com.jallevan.newipc.MessageMain;
import com.jallevan.newipc.R;
import com.jallevan.object.IpcInfo;
import com.jallevan.object.MsgInfo;
import com.jallevan.push.PushStub;
import com.jallevan.sdk.Camera;
import com.jallevan.sdk.FSApi;
import com.jallevan.utils.UserData;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Messages reach the app through MessageService and are counted, read and deleted on the Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	/**
	 * The same uid goes to the login, to raiseAlarm and into every pushed message.
	 */
	private static final String HD = "HDCAM0000000000002";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// These flags are static and survive between tests in one JVM, so each test starts them at
		// false. IsBaiduInit must be false for the first test to see the service set it.
		UserData.IsMessageEdit = false;
		UserData.IsHomeKey = false;
		UserData.IsBaiduInit = false;
		Globals.unRegistIpc.clear();
		// Only onCreate runs; the first test's assertions depend on what it sets up.
		Robolectric.buildService(MessageService.class).create();
	}

	@After
	public void tearDown() throws Exception {
		// Logging out, resetting Camera and clearing the queue stop one test's login and alarms
		// from reaching the next.
		FSApi.usrLogOut(0);
		Camera.resetAll();
		Globals.unRegistIpc.clear();
		// Drains every queued status of channel 0; the loop ends at the first null.
		while (FSApi.takeStatus(0) != null) {
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * For example, push(1, "2024-05-01 10:00:00") sends
	 * {"name":"Hall","uid":"HDCAM0000000000002","mac":"00626E4A1002","type":1,"time":"2024-05-01
	 * 10:00:00"}. The ids are read from UserData at call time, so a re-registration in between is
	 * picked up.
	 */
	private static void push(int type, String time) {
		assertTrue(PushStub.push(UserData.Push_channel_id, UserData.Push_user_id, "{\"name\":\"Hall\",\"uid\":\"" + HD
				+ "\",\"mac\":\"00626E4A1002\",\"type\":" + type + ",\"time\":\"" + time + "\"}"));
		idle();
	}

	private static String badge(Activity a, int id) {
		TextView t = a.findViewById(id);
		// A hidden badge counts as "", so no badge and an empty badge compare the same.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static View row(ListView list, int i) {
		// Rows exist as children only after layout. The index is among laid-out rows, which
		// matches the adapter position for these short lists.
		shadowOf(list).populateItems();
		return list.getChildAt(i).findViewById(R.id.text_message_item_text);
	}

	private List<MsgInfo> stored() {
		// Opens a fresh handle on the helper's database for each read and closes it afterwards.
		// The tests show GetMsg returns the newest message first.
		MessageDBHandle db = new MessageDBHandle(MessageDatabaseHelper.getInstance(app).getWritableDatabase());
		List<MsgInfo> list = db.GetMsg();
		db.DBClose();
		return list;
	}

	@Test
	public void motionAlarmFromCameraReachesListBadgeAndNotification() {
		assertTrue(MessageService.IsSDKInit());
		SharedPreferences data = app.getSharedPreferences("data", 0);
		assertTrue(UserData.IsBaiduInit);
		assertEquals(UserData.Push_channel_id, data.getString("channel_id", ""));
		assertEquals(UserData.Push_user_id, data.getString("user_id", ""));
		// The camera has motion detection and push on, as NetThread and the settings leave it.
		assertEquals(0, FSApi.usrLogIn(1, "127.0.0.1", "admin", "hd1234", 0, 18090, 18091, HD, 0));
		FSApi.SetMotionDetectH264("1", "0", "2", "1", "1", new String[0], new String[0], 0);
		FSApi.MessagePushRegister(UserData.Push_channel_id, UserData.Push_user_id, 0);
		IpcMain main = Robolectric.setupActivity(IpcMain.class);
		MessageMain msgs = Robolectric.setupActivity(MessageMain.class);
		// No badge before the alarm, so the "1" below comes from this alarm alone.
		assertEquals("", badge(main, R.id.text_message_tab_notice));

		assertTrue(Camera.raiseAlarm(HD, Camera.ALARM_MOTION));
		// The alarm reaches the service through posted work, so the looper runs before the
		// database and badges are read.
		idle();
		MsgInfo m = stored().get(0);
		assertEquals("1", m.type);
		// "0" means unread, which is why both badges count it.
		assertEquals("0", m.isLook);
		assertEquals("1", badge(main, R.id.text_message_tab_notice));
		assertEquals("1", badge(msgs, R.id.text_message_alarm_num));
		ListView alarms = msgs.findViewById(R.id.list_message_alarm);
		assertEquals(View.VISIBLE, alarms.getVisibility());
		assertEquals(m.text, ((TextView) row(alarms, 0)).getText().toString());
		assertTrue(m.text.startsWith("HD Camera"));

		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(m.text, shadowOf(n).getContentText().toString());
		// The channel has a sound by default; afterQuitMessagesStillArriveAndSoundFollowsSetting
		// shows the sound-off broadcast removing it.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()).getSound());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(IpcMain.class.getName(), tap.getComponent().getClassName());
		// The tap opens IpcMain with msg_jump set, the extra this class's second test also opens
		// IpcMain with.
		assertTrue(tap.getBooleanExtra("msg_jump", false));
	}

	@Test
	public void listsReadStateEditModeCheckAllAndDelete() {
		push(1, "2024-05-01 10:00:00");
		push(2, "2024-05-01 11:00:00");
		push(0, "2024-05-01 12:00:00");
		IpcMain main = Robolectric.buildActivity(IpcMain.class,
				new Intent(app, IpcMain.class).putExtra("msg_jump", true)).setup().get();
		Robolectric.setupActivity(IpcSet.class);
		MessageMain msgs = Robolectric.setupActivity(MessageMain.class);
		ListView alarms = msgs.findViewById(R.id.list_message_alarm);
		ListView system = msgs.findViewById(R.id.list_message_system);
		// Types 1 and 2 fill the alarm list and type 0 the system list, so the tab badge is 2 + 1
		// = 3.
		assertEquals(2, alarms.getAdapter().getCount());
		assertEquals("2", badge(msgs, R.id.text_message_alarm_num));
		assertEquals("1", badge(msgs, R.id.text_message_system_num));
		assertEquals("3", badge(main, R.id.text_message_tab_notice));
		msgs.findViewById(R.id.view_message_system).performClick();
		assertEquals(View.GONE, alarms.getVisibility());
		assertEquals(View.VISIBLE, system.getVisibility());
		assertEquals(1, system.getAdapter().getCount());
		msgs.findViewById(R.id.view_message_alarm).performClick();

		// A tap marks the newest alarm (sound) read; the badges fall.
		row(alarms, 0).performClick();
		idle();
		assertEquals("1", badge(msgs, R.id.text_message_alarm_num));
		assertEquals("2", badge(main, R.id.text_message_tab_notice));
		assertEquals("1", stored().get(1).isLook);

		// A long press enters edit mode with that row checked; Back leaves it.
		View edit = msgs.findViewById(R.id.view_message_eidt);
		row(alarms, 1).performLongClick();
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(((MsgInfo) alarms.getAdapter().getItem(1)).IsChecked);
		// Back is sent to the host IpcMain, and it must end edit mode on the Messages tab and
		// clear the checks.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, edit.getVisibility());
		assertFalse(((MsgInfo) alarms.getAdapter().getItem(1)).IsChecked);

		// Again: check one row, uncheck it, check all, then delete after the confirm.
		row(alarms, 0).performLongClick();
		idle();
		shadowOf(alarms).populateItems();
		View check = alarms.getChildAt(0).findViewById(R.id.img_message_item_check);
		assertEquals(View.VISIBLE, check.getVisibility());
		// The check image toggles: the row checked by the long press becomes unchecked.
		check.performClick();
		idle();
		assertFalse(((MsgInfo) alarms.getAdapter().getItem(0)).IsChecked);
		msgs.findViewById(R.id.img_message_select_all).performClick();
		assertTrue(((MsgInfo) alarms.getAdapter().getItem(0)).IsChecked);
		assertTrue(((MsgInfo) alarms.getAdapter().getItem(1)).IsChecked);
		msgs.findViewById(R.id.img_message_delete).performClick();
		// Deletion waits for the confirm dialog's OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_ok).performClick();
		idle();
		assertEquals(View.GONE, edit.getVisibility());
		// The emptied alarm list is hidden and its badge cleared; only the type 0 system message
		// remains stored.
		assertEquals(View.GONE, alarms.getVisibility());
		assertEquals("", badge(msgs, R.id.text_message_alarm_num));
		List<MsgInfo> left = stored();
		assertEquals(1, left.size());
		assertEquals("0", left.get(0).type);
	}

	@Test
	public void afterQuitMessagesStillArriveAndSoundFollowsSetting() {
		String oldChannel = UserData.Push_channel_id;
		// NetThread asks again when the push service is not initialised.
		UserData.IsBaiduInit = false;
		app.sendBroadcast(new Intent(UserData.BC_message_service_baidu_init));
		idle();
		assertTrue(UserData.IsBaiduInit);
		// A new channel id shows the registration ran anew, not just the flag being set.
		assertNotEquals(oldChannel, UserData.Push_channel_id);
		assertEquals(UserData.Push_channel_id, app.getSharedPreferences("data", 0).getString("channel_id", ""));

		app.sendBroadcast(new Intent(UserData.BC_message_quit_app));
		app.sendBroadcast(new Intent(UserData.BC_message_sound_off));
		idle();
		// After the quit broadcast the service still stores the message, and push() addresses it
		// with the new ids.
		push(3, "2024-05-01 10:00:00");
		assertEquals("3", stored().get(0).type);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// After the sound-off broadcast the new notification's channel has no sound.
		assertNull(nm.getNotificationChannel(n.getChannelId()).getSound());
	}

	@Test
	public void queuedUnregistersAreRetriedAndOnlyFailuresStay() throws Exception {
		String[] macs = { "00626E4A1001", "FFFFFFFFFFFF", "00626E4A1002", "00626E4A1003" };
		for (String mac : macs) {
			IpcInfo ipc = new IpcInfo();
			ipc.mac = mac;
			Globals.unRegistIpc.add(ipc);
		}
		// The service polls the queue each minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The unregisters finish off the main thread, so this waits in real time up to 100 × 50 ms
		// = 5 s, stopping once one entry is left.
		for (int i = 0; i < 100 && Globals.unRegistIpc.size() > 1; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, Globals.unRegistIpc.size());
		assertEquals("FFFFFFFFFFFF", Globals.unRegistIpc.get(0).mac);
		// strDelMac ends as the last mac of the list, 00626E4A1003.
		assertEquals("00626E4A1003", Globals.strDelMac);
	}

	/** The dates on the list's rows, top first, as laid out now. */
	private static String dates(ListView list) {
		shadowOf(list).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			b.append(i > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.text_message_item_date)).getText());
		return b.toString();
	}

	@Test
	public void hiddenTabShowsMessagesThatCameMeanwhile() {
		push(1, "2024-05-01 10:00:00");
		push(0, "2024-05-01 10:30:00");
		MessageMain msgs = Robolectric.setupActivity(MessageMain.class);
		ListView system = msgs.findViewById(R.id.list_message_system);
		msgs.findViewById(R.id.view_message_system).performClick();
		// Only the type 0 message at 10:30 is on the system tab; the 10:00 one is an alarm.
		assertEquals("2024-05-01 10:30:00", dates(system));
		msgs.findViewById(R.id.view_message_alarm).performClick();

		// A system message comes while the alarm tab is shown; then the user opens the system tab.
		push(0, "2024-05-01 11:00:00");
		msgs.findViewById(R.id.view_message_system).performClick();
		// The 11:00 message came while the tab was hidden, yet it must show on top when the tab
		// opens.
		assertEquals("2024-05-01 11:00:00, 2024-05-01 10:30:00", dates(system));
	}
}
