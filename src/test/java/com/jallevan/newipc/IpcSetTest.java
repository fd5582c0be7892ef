/*
 * Drives the IpcSet camera list under Robolectric. setUp resets the static UserData and Globals
 * state the list reads, and tests seed the device table through DBHandle before starting the
 * activity. Actions go through clicks, long-press menus and dialogs, and their results are checked
 * in the saved rows, the list views, toasts and the static online slots. Background threads post
 * to the main looper, so each helper advances it after acting, and waitFor also sleeps in real
 * time. The search test expects three cameras to answer on the network.
 */
package com.jallevan.newipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jallevan.base.Globals;
import com.jallevan.database.DBCancelAlertIPC;
import com.jallevan.database.DBHandle;
import com.jallevan.database.DatabaseHelper;
import com.jallevan.newipc.function.DevSetActivity;
import com.jallevan.object.IpcInfo;
import com.jallevan.push.PushStub;
import com.jallevan.utils.UserData;
import com.jallevan.utils.Utils;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The camera list tab: list, add (search, by hand, QR, demo), and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class IpcSetTest {
	/**
	 * The application context; it opens the databases and reads string resources.
	 */
	private Context app;
	/**
	 * The activity under test, set by start.
	 */
	private IpcSet set;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Arrays.fill(UserData.OnLineDevs, null);
		Arrays.fill(UserData.IsConnecting, false);
		Arrays.fill(UserData.mP2PCache, null);
		UserData.FrameList.clear();
		Globals.unRegistIpc.clear();
		Globals.isNeedDelMac = false;
		UserData.Push_channel_id = "";
		UserData.Push_user_id = "";
		// the phone is on Wi-Fi
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Builds a camera whose address follows its port: 18080 gives 1 + 0/10 = .1, 18090 gives 1 +
	 * 10/10 = .2, 18100 gives .3; mediaPort is webPort + 1.
	 */
	private static IpcInfo cam(String name, int type, int port, String user, String pwd) {
		IpcInfo i = new IpcInfo();
		i.devName = name;
		i.devType = type;
		i.ip = "127.0.0." + (1 + (port - 18080) / 10); // the stand-ins: MJ .1, HD .2, baby .3
		i.webPort = port;
		i.mediaPort = port + 1;
		i.uid = "";
		i.userName = user;
		i.passWord = pwd;
		return i;
	}

	/**
	 * Shared by several tests; those that put a camera online build a separate copy with cam for
	 * the slot.
	 */
	private static final IpcInfo MJ = cam("MJ Camera", 0, 18080, "admin", "mj1234");

	/**
	 * Inserts in argument order; the tests read list row i as the i-th saved camera.
	 */
	private void save(IpcInfo... infos) {
		DBHandle db = new DBHandle(DatabaseHelper.getInstance(app).getWritableDatabase());
		for (IpcInfo i : infos)
			db.InsertSearchInfo(i);
		db.DBClose();
	}

	/**
	 * GetDbInfo gives null for an empty table, so this turns that into a zero-length array for the
	 * length checks.
	 */
	private IpcInfo[] saved() {
		DBHandle db = new DBHandle(DatabaseHelper.getInstance(app).getWritableDatabase());
		IpcInfo[] infos = db.GetDbInfo();
		db.DBClose();
		return infos == null ? new IpcInfo[0] : infos;
	}

	/**
	 * Advances the main looper clock by 100 ms and runs every task that falls due, including
	 * delayed posts that a plain idle would leave queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * setup() runs create, start and resume; the idle afterwards lets the list fill from posted
	 * work.
	 */
	private void start() {
		set = Robolectric.buildActivity(IpcSet.class).setup().get();
		idle();
	}

	private void click(int id) {
		set.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		((EditText) set.findViewById(id)).setText(text);
	}

	/**
	 * A ListView has no child views until it is measured and laid out, so a fixed 480x800 pass is
	 * done first; only rows that fit in that height can be returned.
	 */
	private View row(int i) {
		ListView list = (ListView) set.findViewById(R.id.deviceListView);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	/** Long-presses row i and picks menu item n; returns the menu's titles. */
	private String menu(int i, int n) {
		ListView list = (ListView) set.findViewById(R.id.deviceListView);
		assertTrue(list.showContextMenuForChild(row(i)));
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		StringBuilder titles = new StringBuilder();
		for (int k = 0; k < d.getListView().getAdapter().getCount(); k++)
			titles.append(d.getListView().getAdapter().getItem(k)).append('|');
		if (n >= 0) {
			shadowOf(d).clickOnItem(n);
			idle();
		}
		return titles.toString();
	}

	/** Taps Scan; the results show after 4 s (of the app's wall clock too). */
	private Dialog search() {
		click(R.id.img_scan);
		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return ShadowDialog.getLatestDialog();
	}

	/** The camera is logged in on slot id. */
	private void online(int id, IpcInfo info) {
		UserData.OnLineDevs[id] = info;
		new Utils(app).RefreshOtherInfo(id);
	}

	/**
	 * Reads the state icon resource stored under dev_state in the static HashList map for that
	 * row.
	 */
	private static Object state(int row) {
		return ((Map<?, ?>) UserData.HashList.get(row)).get("dev_state");
	}

	/** Runs the looper until the condition holds (background threads post to it). */
	private static void waitFor(BooleanSupplier cond) throws Exception {
		for (int t = 0; t < 300 && !cond.getAsBoolean(); t++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	private String s(int id) {
		return app.getString(id);
	}

	/**
	 * The refusal shows as a showing AlertDialog whose title is the s_no_add_text string.
	 */
	private static void assertNoAddDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_no_add_text),
				shadowOf(d).getTitle().toString());
	}

	@Test
	public void listShowsSavedCamerasWithStateAndThumbnail() throws Exception {
		IpcInfo hd = cam("HD Camera", 1, 18090, "admin", "hd1234");
		save(MJ, hd, cam("Baby Camera", 1, 18100, "admin", "baby1234"));
		UserData.OnLineDevs[0] = MJ;
		UserData.OnLineDevs[1] = hd;
		Bitmap frame = Bitmap.createBitmap(100, 75, Bitmap.Config.RGB_565);
		UserData.mP2PCache[1] = frame;
		start();
		assertEquals("MJ Camera", rowText(0, R.id.DevList_Item_DevName));
		assertEquals("127.0.0.1", rowText(0, R.id.DevList_Item_DevIp));
		assertEquals(R.drawable.icon_online, state(0));
		assertEquals(R.drawable.icon_online, state(1));
		assertEquals(R.drawable.icon_offline, state(2));
		// thumbnails: the latest frame, or else the camera's snapshot CGI
		waitFor(() -> UserData.FrameList.size() == 2);
		assertSame(frame, ((BitmapDrawable) ((ImageView) row(1).findViewById(R.id.DevList_Item_Frame))
				.getDrawable()).getBitmap());
		assertEquals(100, ((ImageView) row(0).findViewById(R.id.DevList_Item_Frame)).getDrawable()
				.getIntrinsicWidth());
	}

	@Test
	public void addByLanSearch() {
		start();
		Dialog d = search();
		ListView found = (ListView) d.findViewById(R.id.search_dialog_list_view);
		assertEquals(3, found.getAdapter().getCount());
		// the MJ camera (type 0) is saved
		found.performItemClick(null, 0, 0);
		d.findViewById(R.id.bt_search_ok).performClick();
		idle();
		assertEquals(1, saved().length);
		assertEquals("MJ Camera", rowText(0, R.id.DevList_Item_DevName));
		// picked again: refused
		d = search();
		((ListView) d.findViewById(R.id.search_dialog_list_view)).performItemClick(null, 0, 0);
		d.findViewById(R.id.bt_search_ok).performClick();
		idle();
		assertEquals("MJ Camera   " + s(R.string.s_search_dev_uid_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().length);
		// an H.264 camera is not added here
		d = search();
		((ListView) d.findViewById(R.id.search_dialog_list_view)).performItemClick(null, 1, 1);
		d.findViewById(R.id.bt_search_ok).performClick();
		idle();
		assertNoAddDialog();
		assertEquals(1, saved().length);
	}

	@Test
	public void addByHand() {
		start();
		click(R.id.img_add);
		assertEquals(View.VISIBLE, set.findViewById(R.id.addview).getVisibility());
		type(R.id.edit_add_dev_name, "Door");
		type(R.id.edit_add_method, "127.0.0.2");
		type(R.id.edit_add_http_port, "18090");
		type(R.id.edit_add_username, "admin");
		type(R.id.edit_add_password, "hd1234");
		click(R.id.bt_set_add_ok);
		IpcInfo[] infos = saved();
		assertEquals(1, infos.length);
		assertEquals(1, infos[0].devType);
		assertEquals(18090, infos[0].mediaPort);
		assertEquals(View.VISIBLE, set.findViewById(R.id.devicelist).getVisibility());
		assertEquals("Door", rowText(0, R.id.DevList_Item_DevName));
		// a URL is saved as typed
		click(R.id.img_add);
		((Spinner) set.findViewById(R.id.add_method_spinner)).setSelection(1);
		idle();
		type(R.id.edit_add_method, "cam.local");
		type(R.id.edit_add_http_port, "88");
		click(R.id.bt_set_add_ok);
		assertEquals("cam.local", saved()[1].ip);
	}

	@Test
	public void addByHandChecksItsFields() {
		start();
		click(R.id.img_add);
		click(R.id.bt_set_add_ok);
		assertEquals(s(R.string.s_add_ip_null), ShadowToast.getTextOfLatestToast());
		type(R.id.edit_add_method, "127.0.0");
		click(R.id.bt_set_add_ok);
		assertEquals(s(R.string.s_add_ip_format_error), ShadowToast.getTextOfLatestToast());
		type(R.id.edit_add_method, "127.0.0.1");
		click(R.id.bt_set_add_ok);
		assertEquals(s(R.string.s_add_webport_is_null), ShadowToast.getTextOfLatestToast());
		// 99999 is cut to the largest port
		type(R.id.edit_add_http_port, "99999");
		assertEquals("65535", ((EditText) set.findViewById(R.id.edit_add_http_port)).getText().toString());
		assertEquals(0, saved().length);
		// a UID camera is not added here
		((Spinner) set.findViewById(R.id.add_method_spinner)).setSelection(2);
		idle();
		// Spinner position 2 takes a UID, so the HTTP port row is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.view_http_port).getVisibility());
		type(R.id.edit_add_method, "HDCAM0000000000002");
		click(R.id.bt_set_add_ok);
		assertNoAddDialog();
		assertEquals(0, saved().length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addByQr() throws Exception {
		// the code on the camera, as the scan stand-in reads it from a picture
		BitMatrix m = new QRCodeWriter().encode("HDCAM0000000000002", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "qr.png"))) {
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start();
		click(R.id.img_qr);
		// The scan screen is built from the intent IpcSet started for a result, and its result
		// intent is handed back through receiveResult so IpcSet handles it as a returned scan.
		Intent scan = shadowOf(set).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(set).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		idle();
		assertEquals(View.VISIBLE, set.findViewById(R.id.qr_edit_view).getVisibility());
		assertEquals("HDCAM0000000000002",
				((EditText) set.findViewById(R.id.edit_qr_dev_code)).getText().toString());
		click(R.id.bt_qr_ok);
		assertNoAddDialog();
		assertEquals(View.VISIBLE, set.findViewById(R.id.devicelist).getVisibility());
	}

	@Test
	public void demoList() {
		start();
		click(R.id.img_demo);
		ListView demos = (ListView) set.findViewById(R.id.demoListView);
		assertEquals(View.VISIBLE, set.findViewById(R.id.demolist).getVisibility());
		assertEquals(2, demos.getAdapter().getCount());
		View item = demos.getAdapter().getView(0, null, demos);
		assertEquals("127.0.0.1:18080", ((TextView) item.findViewById(R.id.demo_ip)).getText().toString());
		item.findViewById(R.id.demo_button).performClick();
		idle();
		assertEquals(View.VISIBLE, set.findViewById(R.id.devicelist).getVisibility());
		assertEquals("MJ Demo", rowText(0, R.id.DevList_Item_DevName));
		item.findViewById(R.id.demo_button).performClick();
		assertEquals("MJ Demo   " + s(R.string.s_search_dev_ip_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().length);
	}

	@Test
	public void tapOnRowOpensItsMenu() {
		save(MJ);
		start();
		ListView list = (ListView) set.findViewById(R.id.deviceListView);
		list.performItemClick(row(0), 0, 0);
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(s(R.string.s_menu_connect), d.getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void menuConnect() {
		IpcInfo noUser = cam("New", 1, 18090, "", "");
		save(MJ, noUser);
		start();
		assertEquals(s(R.string.s_menu_connect) + "|" + s(R.string.s_menu_eidt) + "|"
				+ s(R.string.s_menu_delete) + "|", menu(0, 0));
		assertEquals("MJ Camera", UserData.OnLineDevs[0].devName);
		assertTrue(UserData.IsConnecting[0]);
		boolean toVideo = false;
		// Every broadcast sent so far is scanned, because the connect action may not be the last
		// one.
		for (Intent i : shadowOf((Application) app).getBroadcastIntents())
			toVideo |= "com.fos.videodolog".equals(i.getAction());
		assertTrue(toVideo);
		assertEquals(R.drawable.icon_connecting, state(0));
		// no user name: the login form asks for it
		menu(1, 0);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.username_login)).setText("admin");
		((EditText) login.findViewById(R.id.password_login)).setText("hd1234");
		login.findViewById(R.id.bt_login_ok).performClick();
		idle();
		assertEquals("admin", UserData.OnLineDevs[1].userName);
		assertEquals("hd1234", UserData.OnLineDevs[1].passWord);
	}

	@Test
	public void menuDisconnect() {
		// The live tab is built first because a disconnect also acts on it.
		Robolectric.buildActivity(VideoMain.class).setup(); // the live tab, which a disconnect stops too
		save(MJ);
		online(0, cam("MJ Camera", 0, 18080, "admin", "mj1234"));
		start();
		// An online camera's menu gains a settings entry, giving four items; disconnect clears the
		// slot, toasts the name with two spaces and sets the offline icon.
		assertEquals(s(R.string.s_menu_unconnect) + "|" + s(R.string.s_menu_eidt) + "|" + s(R.string.s_setting)
				+ "|" + s(R.string.s_menu_delete) + "|", menu(0, 0));
		assertNull(UserData.OnLineDevs[0]);
		assertEquals("MJ Camera  " + s(R.string.s_menu_unconnect_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_offline, state(0));
	}

	@Test
	public void menuEdit() {
		Robolectric.buildActivity(VideoMain.class).setup();
		// Slot 0 holds a copy of the HD camera, which is row 1, so the password edit is expected
		// to reach the slot that matches the camera even though it is not the slot with the row's
		// index.
		IpcInfo hd = cam("HD Camera", 1, 18090, "admin", "old");
		save(MJ, hd);
		online(0, cam("HD Camera", 1, 18090, "admin", "old"));
		start();
		menu(0, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_add_dev_name)).setText("Hall");
		d.findViewById(R.id.bt_addok).performClick();
		idle();
		assertEquals("Hall", rowText(0, R.id.DevList_Item_DevName));
		assertFalse(d.isShowing());
		// the online camera gets its new password and logs in again with it
		menu(1, 1);
		d = ShadowDialog.getLatestDialog();
		assertEquals("old", ((EditText) d.findViewById(R.id.edit_add_password)).getText().toString());
		((EditText) d.findViewById(R.id.edit_add_password)).setText("hd1234");
		d.findViewById(R.id.bt_addok).performClick();
		assertEquals("hd1234", saved()[1].passWord);
		assertEquals("hd1234", UserData.OnLineDevs[0].passWord);
		assertTrue(UserData.IsConnecting[0]);
	}

	@Test
	public void menuSettingsOpensDevSet() {
		save(MJ);
		online(0, cam("MJ Camera", 0, 18080, "admin", "mj1234"));
		start();
		menu(0, 2);
		assertEquals(DevSetActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertEquals("MJ Camera", UserData.SetDevInfo.devName);
	}

	@Test
	public void menuDeleteUnregistersPushAndQueuesFailures() throws Exception {
		IpcInfo hd = cam("HD Camera", 1, 18090, "admin", "hd1234");
		save(MJ, hd);
		DBCancelAlertIPC cancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(app).getWritableDatabase());
		IpcInfo mj = cam("MJ Camera", 0, 18080, "admin", "mj1234");
		mj.mac = "00626E4A1001";
		hd.mac = "00626E4A1002";
		cancel.InsertSearchInfo(mj);
		cancel.InsertSearchInfo(hd);
		cancel.DBClose();
		String[] ids = PushStub.register(msg -> { });
		UserData.Push_channel_id = ids[0];
		UserData.Push_user_id = ids[1];
		start();
		// For an offline camera item 2 is delete; with the push ids set, the MAC of the removed
		// camera is later published through Globals.strDelMac.
		menu(0, 2);
		assertEquals("MJ Camera   " + s(R.string.s_menu_delete_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().length);
		waitFor(() -> Globals.isNeedDelMac);
		assertEquals("00626E4A1001", Globals.strDelMac);
		// the push service can't be reached: the camera waits in the retry queue
		UserData.Push_channel_id = "";
		menu(0, 2);
		assertEquals(0, saved().length);
		waitFor(() -> Globals.unRegistIpc.size() == 1);
		assertEquals("00626E4A1002", Globals.unRegistIpc.get(0).mac);
		cancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(app).getWritableDatabase());
		assertEquals("HD Camera", cancel.GetDbInfo(1)[0].devName);
		cancel.DBClose();
	}

	@Test
	public void editKeepsAStoredTypeAboveOne() {
		save(cam("Nursery", 2, 18100, "admin", "baby1234"));
		start();
		menu(0, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_addok).performClick();
		idle();
		assertEquals(2, saved()[0].devType);
	}

	@Test
	public void menuDisconnectBeforeTheLiveTabIsMade() {
		// Nulling the live tab's static handler and view means a disconnect must still work when
		// that tab has never been created.
		VideoMain.VideoHandler = null;
		VideoMain.sfv = null;
		save(MJ);
		online(0, cam("MJ Camera", 0, 18080, "admin", "mj1234"));
		start();
		menu(0, 0);
		assertNull(UserData.OnLineDevs[0]);
		assertEquals("MJ Camera  " + s(R.string.s_menu_unconnect_ok), ShadowToast.getTextOfLatestToast());
	}
}
