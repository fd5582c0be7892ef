/*
 * Runs the media tab against temporary external storage. setUp mounts a folder as the SD card and
 * points UserData.SavePath at a save folder inside it. It also creates one snapshot, one video and
 * that video's thumbnail there before starting MediaMain. Tests open MediaFileActivity or
 * FileActivity from the intents MediaMain starts, then act through list taps, context menus and
 * dialogs. Results are checked both on disk and in the folder tables kept by ImageDBHandle and
 * VideoDBHandle.
 */
package com.jallevan.newipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.database.ImageDBHandle;
import com.jallevan.database.ImageDatabaseHelper;
import com.jallevan.database.VideoDBHandle;
import com.jallevan.database.VideoDatabaseHelper;
import com.jallevan.newipc.function.FileActivity;
import com.jallevan.newipc.function.MediaFileActivity;
import com.jallevan.utils.UserData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The media tab: save folder, browsing, rename, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Gives each test a new folder, which is removed after the test, so files from one test never
	 * reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File sd, save;
	private MediaMain media;

	@Before
	public void setUp() throws Exception {
		// The storage root and SavePath are set before MediaMain is built, so the activity starts
		// with this folder.
		sd = tmp.newFolder("sd");
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		save = new File(sd, "Foscam");
		UserData.SavePath = save.getPath();
		file(new File(save, "Image/cam1/a.jpg"));
		file(new File(save, "Video/cam1/c.avi"));
		// A video's thumbnail lives in .Cache under the video's file name plus .jpg; the rename
		// test expects it to follow the video.
		file(new File(save, ".Cache/c.avi.jpg"));
		media = Robolectric.setupActivity(MediaMain.class);
	}

	/**
	 * Makes the missing parent folders, then an empty file.
	 */
	private static void file(File f) throws Exception {
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** The list position of the row for name, or -1. */
	private static int row(ListActivity a, String name) {
		ListAdapter ad = a.getListAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (new File((String) ad.getItem(i)).getName().equals(name)) return i;
		}
		return -1;
	}

	/**
	 * performItemClick needs a view, so one is built with getView; i serves as both position and
	 * id.
	 */
	private static void tap(ListActivity a, String name) {
		ListView lv = a.getListView();
		int i = row(a, name);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		idle();
	}

	/** Long-presses the row of name and picks the context menu item: 0 open, 1 rename, 2 delete, 3 share. */
	private static void menu(ListActivity a, String name, int item) {
		ListView lv = a.getListView();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		a.openContextMenu(lv.getChildAt(row(a, name) - lv.getFirstVisiblePosition()));
		idle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.clickOnItem(i);
		}
		idle();
	}

	/**
	 * Checks that the started intent targets MediaFileActivity, then builds that activity from the
	 * same intent.
	 */
	private MediaFileActivity open(int view) {
		click(media, view);
		Intent i = shadowOf(media).getNextStartedActivity();
		assertEquals(MediaFileActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MediaFileActivity.class, i).setup().get();
	}

	@Test
	public void changeSaveFolderThenDefault() throws Exception {
		new File(sd, "Pics").mkdirs();
		click(media, R.id.bt_media_modify);
		Intent i = shadowOf(media).getNextStartedActivity();
		FileActivity picker = Robolectric.buildActivity(FileActivity.class, i).setup().get();
		tap(picker, "sd");
		tap(picker, "Pics");
		click(picker, R.id.bt_file_ok);
		String chosen = new File(sd, "Pics").getPath();
		assertEquals(chosen, UserData.SavePath);
		assertEquals(chosen, ((TextView) media.findViewById(R.id.edit_media_path)).getText().toString());
		assertEquals(chosen, media.getSharedPreferences("data", 0).getString("save_path", null));
		assertTrue(picker.isFinishing());

		// Default restores the save folder inside the mounted storage and stores it in the
		// preferences as well.
		click(media, R.id.bt_media_default);
		assertEquals(save.getPath(), UserData.SavePath);
		assertEquals(save.getPath(), media.getSharedPreferences("data", 0).getString("save_path", null));
	}

	@Test
	public void browseSnapshotsAndVideos() {
		int[] views = {R.id.view_media_snap, R.id.view_media_video};
		String[] files = {"a.jpg", "c.avi"}, types = {"image/*", "video/*"};
		for (int m = 0; m < 2; m++) {
			MediaFileActivity list = open(views[m]);
			tap(list, "cam1");
			assertTrue(((TextView) list.findViewById(R.id.text_file_path)).getText().toString().endsWith("/cam1"));
			tap(list, files[m]);
			Intent view = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(types[m], view.getType());
			assertTrue(view.getData().getPath().endsWith("/cam1/" + files[m]));
			// back climbs to the root of the mode, then closes the list
			list.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			assertTrue(row(list, "cam1") >= 0);
			list.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			assertTrue(list.isFinishing());
		}
	}

	@Test
	public void snapshotsWithoutFolderShowError() {
		new File(save, "Image/cam1/a.jpg").delete();
		new File(save, "Image/cam1").delete();
		new File(save, "Image").delete();
		click(media, R.id.view_media_snap);
		assertNull(shadowOf(media).getNextStartedActivity());
		assertEquals(media.getString(R.string.s_file_error_path), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The idle after setText lets work posted by the edit run before OK is pressed.
	 */
	private void rename(ListActivity list, String name, String to) {
		menu(list, name, 1);
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_rename);
		edit.setText(to);
		idle();
		clickDialog(R.id.bt_rename_ok);
	}

	private void delete(ListActivity list, String name) {
		menu(list, name, 2);
		clickDialog(R.id.bt_exit_ok);
	}

	@Test
	public void renameAndDeleteFilesAndFolders() {
		// Folder rows for cam1 are stored under one address so that the renames and deletes below
		// can be checked in both tables.
		ImageDBHandle images = new ImageDBHandle(ImageDatabaseHelper.getInstance(media).getWritableDatabase());
		images.InsertInfo("10.0.0.2", "cam1");
		VideoDBHandle videos = new VideoDBHandle(VideoDatabaseHelper.getInstance(media).getWritableDatabase());
		videos.InsertInfo("10.0.0.2", "cam1");

		// a video file: its thumbnail follows the new name
		MediaFileActivity list = open(R.id.view_media_video);
		tap(list, "cam1");
		// The new name is typed without an extension, yet the file becomes d.avi, so the old
		// extension is kept.
		rename(list, "c.avi", "d");
		assertTrue(new File(save, "Video/cam1/d.avi").exists());
		assertTrue(new File(save, ".Cache/d.avi.jpg").exists());
		assertTrue(row(list, "d.avi") >= 0);
		delete(list, "d.avi");
		assertFalse(new File(save, "Video/cam1/d.avi").exists());
		assertEquals(-1, row(list, "d.avi"));

		// a video folder: the video folder table follows
		list.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		rename(list, "cam1", "garden");
		assertTrue(new File(save, "Video/garden").isDirectory());
		videos = new VideoDBHandle(VideoDatabaseHelper.getInstance(media).getWritableDatabase());
		assertEquals("garden", videos.GetPath("10.0.0.2", "cam1"));

		// an image folder with its file: deleted, and its table row goes
		list = open(R.id.view_media_snap);
		delete(list, "cam1");
		assertFalse(new File(save, "Image/cam1").exists());
		assertEquals(-1, row(list, "cam1"));
		images = new ImageDBHandle(ImageDatabaseHelper.getInstance(media).getWritableDatabase());
		assertNull(images.GetPath("10.0.0.2", "cam1"));
	}

	@Test
	public void renameRejectsEmptyName() {
		MediaFileActivity list = open(R.id.view_media_snap);
		rename(list, "cam1", "");
		assertEquals(list.getString(R.string.s_file_rename_null), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(save, "Image/cam1").isDirectory());
	}

	/** Shares a.jpg through the share dialog's platform row. */
	private void share(MediaFileActivity list, int platform) {
		menu(list, "a.jpg", 3);
		clickDialog(platform);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_share_edit)).setText("hi");
		clickDialog(R.id.bt_share_edit);
		idle();
	}

	@Test
	public void sharePictureToEachPlatform() {
		MediaFileActivity list = open(R.id.view_media_snap);
		tap(list, "cam1");
		int[] platforms = {R.id.view_share_weibo, R.id.view_share_wechat, R.id.view_share_qzone,
				R.id.view_share_facebook};
		for (int p : platforms) {
			share(list, p);
			assertEquals(list.getString(R.string.s_info_share_success), ShadowToast.getTextOfLatestToast());
		}
		// the picture is gone by the time it is sent: the share fails
		new File(save, "Image/cam1/a.jpg").delete();
		share(list, R.id.view_share_weibo);
		assertEquals(list.getString(R.string.s_info_share_fails), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameRefusesForbiddenCharactersAnywhere() {
		MediaFileActivity list = open(R.id.view_media_snap);
		menu(list, "cam1", 1);
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_rename);
		edit.setSelection(2);
		edit.getText().insert(2, "?"); // typed in the middle
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		edit.getText().append("x:y"); // pasted
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals("cam1xy", edit.getText().toString());
	}

	@Test
	public void renameFileWithoutExtension() throws Exception {
		file(new File(save, "Image/cam1/notes"));
		MediaFileActivity list = open(R.id.view_media_snap);
		tap(list, "cam1");
		rename(list, "notes", "memo");
		assertTrue(new File(save, "Image/cam1/memo").exists());
	}

	@Test
	public void snapshotsAndVideosLookInTheFolderChosenSince() throws Exception {
		new File(sd, "Pics").mkdirs();
		click(media, R.id.bt_media_modify);
		FileActivity picker = Robolectric.buildActivity(FileActivity.class, shadowOf(media).getNextStartedActivity())
				.setup().get();
		tap(picker, "sd");
		tap(picker, "Pics");
		click(picker, R.id.bt_file_ok);
		// Pics has no Image or Video folder yet
		for (int view : new int[] {R.id.view_media_snap, R.id.view_media_video}) {
			// Clears earlier toasts so that each loop pass checks its own error toast.
			ShadowToast.reset();
			click(media, view);
			assertNull(shadowOf(media).getNextStartedActivity());
			assertEquals(media.getString(R.string.s_file_error_path), ShadowToast.getTextOfLatestToast());
		}
		new File(sd, "Pics/Image").mkdirs();
		click(media, R.id.view_media_snap);
		assertEquals(MediaFileActivity.class.getName(),
				shadowOf(media).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weiboAuthorizationWithoutNetworkFailsOnce() {
		MediaFileActivity list = open(R.id.view_media_snap);
		tap(list, "cam1");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		menu(list, "a.jpg", 3);
		clickDialog(R.id.view_share_weibo);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_share_edit)).setText("hi");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_share_edit).performClick();
		// the failed authorization is not started again and again
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Tasks run one at a time with a cap of 50, so a task that keeps posting itself leaves the
		// looper busy and fails the next assert instead of hanging.
		for (int i = 0; i < 50 && !main.isIdle(); i++)
			main.runOneTask();
		assertTrue(main.isIdle());
		// Expects the unbound-authorization toast, with the share dialog no longer showing.
		assertEquals(list.getString(R.string.s_info_share_authorize_unbound), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
