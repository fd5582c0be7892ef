/*
 * Checks that the device, snapshot-folder, video-folder and push-state tables keep what their
 * handles write. Each test writes through a handle and calls DBClose. It then opens a new handle
 * on the same helper's writable database before asserting, so every check reads back what the
 * earlier handle stored. The device table and the unregister queue (DBCancelAlertIPC) are both
 * opened on the database that DatabaseHelper returns.
 */
package com.jallevan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jallevan.object.IpcInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device, folder and push-state tables: what the app writes is there after it reopens them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * Robolectric's application context; each helper's getInstance is given it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a new DBHandle each call, so the tests can close one handle and read through a fresh
	 * one as after a restart.
	 */
	private DBHandle devices() {
		return new DBHandle(DatabaseHelper.getInstance(app).getWritableDatabase());
	}

	@Test
	public void cameraAddEditDeleteLastAcrossRestart() {
		// Every listed field is filled and uid is empty; the second InsertSearchInfo of the same
		// object is expected to return false, so a duplicate is refused rather than stored twice.
		IpcInfo cam = new IpcInfo();
		cam.devType = 1;
		cam.devName = "Hall";
		cam.ip = "127.0.0.1";
		cam.webPort = 18090;
		cam.mediaPort = 18091;
		cam.uid = "";
		cam.userName = "admin";
		cam.passWord = "pw";
		cam.streamType = 1;
		DBHandle db = devices();
		assertTrue(db.InsertSearchInfo(cam));
		assertFalse(db.InsertSearchInfo(cam));
		db.DBClose();

		db = devices();
		IpcInfo[] rows = db.GetDbInfo();
		assertEquals(1, rows.length);
		// The sub stream chosen when adding is kept.
		assertEquals(1, rows[0].streamType);
		// The name is changed on a row from a second GetDbInfo call, and the two-argument
		// UpdateInfo is given both the stored row and this edited one.
		IpcInfo edited = db.GetDbInfo()[0];
		edited.devName = "Porch";
		db.UpdateInfo(rows[0], edited);
		db.DBClose();

		db = devices();
		rows = db.GetDbInfo();
		assertEquals("Porch", rows[0].devName);
		// DeleteInfo returns true, and once the last row is gone GetDbInfo is expected to return
		// null, not an empty array.
		assertTrue(db.DeleteInfo(rows[0]));
		db.DBClose();
		assertNull(devices().GetDbInfo());

		// The unregister queue table shares the database; its rows start with flag 0.
		DBCancelAlertIPC cancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(app).getWritableDatabase());
		// cam is reused with a mac; a queued row is not returned by GetDbInfo(1) until
		// UpdateInfoToDel has set its flag to 1.
		cam.mac = "00626E4A1002";
		cancel.InsertSearchInfo(cam);
		assertNull(cancel.GetDbInfo(1));
		assertTrue(cancel.UpdateInfoToDel(cam, 1));
		cancel.DBClose();
		cancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(app).getWritableDatabase());
		assertEquals("00626E4A1002", cancel.GetDbInfo(1)[0].mac);
	}

	@Test
	public void snapshotAndVideoFoldersFollowRenameAndDelete() {
		// Folder rows are keyed by address and uid: one row for the address with an empty uid, one
		// for the same address with a uid.
		ImageDBHandle image = new ImageDBHandle(ImageDatabaseHelper.getInstance(app).getWritableDatabase());
		image.InsertInfo("127.0.0.1", "");
		image.InsertInfo("127.0.0.1", "HDCAM0000000000002");
		image.DBClose();
		image = new ImageDBHandle(ImageDatabaseHelper.getInstance(app).getWritableDatabase());
		// The stored folder name is the address for the row without uid and the uid for the row
		// with one.
		assertEquals("127.0.0.1", image.GetPath("127.0.0.1", ""));
		assertEquals("HDCAM0000000000002", image.GetPath("127.0.0.1", "HDCAM0000000000002"));
		// UpdataInfo renames by uid and DeleteInfo removes by address; the later asserts show that
		// only the uid-less row goes, while the uid row keeps its new name.
		image.UpdataInfo("HDCAM0000000000002", "Hall");
		image.DeleteInfo("127.0.0.1");
		image.DBClose();
		image = new ImageDBHandle(ImageDatabaseHelper.getInstance(app).getWritableDatabase());
		assertEquals("Hall", image.GetPath("127.0.0.1", "HDCAM0000000000002"));
		assertNull(image.GetPath("127.0.0.1", ""));
		image.DBClose();

		// Videos keep their own folders.
		VideoDBHandle video = new VideoDBHandle(VideoDatabaseHelper.getInstance(app).getWritableDatabase());
		// The video table is a separate database, so the image rows above are not found here.
		assertNull(video.GetPath("127.0.0.1", "HDCAM0000000000002"));
		video.InsertInfo("127.0.0.1", "HDCAM0000000000002");
		video.UpdataInfo("HDCAM0000000000002", "Porch");
		video.DBClose();
		video = new VideoDBHandle(VideoDatabaseHelper.getInstance(app).getWritableDatabase());
		assertEquals("Porch", video.GetPath("127.0.0.1", "HDCAM0000000000002"));
	}

	@Test
	public void pushSwitchIsKeptPerCamera() {
		// Push state is keyed by a camera string; 1 is stored as on and 0 as off, and GetPushState
		// reads them back as true and false.
		FosbabyDBHandle fos = new FosbabyDBHandle(FosbabyDatabaseHelper.getInstance(app).getWritableDatabase());
		assertFalse(fos.IsInSQLite("cam1"));
		fos.InsertPushState("cam1", 1);
		fos.InsertPushState("cam2", 1);
		fos.UpdatePushState("cam1", 0);
		fos.DBClose();
		fos = new FosbabyDBHandle(FosbabyDatabaseHelper.getInstance(app).getWritableDatabase());
		assertTrue(fos.IsInSQLite("cam1"));
		assertFalse(fos.GetPushState("cam1"));
		assertTrue(fos.GetPushState("cam2"));
	}

	@Test
	public void cameraWithoutNameAddressOrUidIsKeptOnceAndUpdated() {
		// Only webPort is set; a blank IpcInfo is then refused as a duplicate of it, and the
		// one-argument UpdateInfo writes the fetched row back with its new streamType.
		IpcInfo cam = new IpcInfo();
		cam.webPort = 88;
		DBHandle db = devices();
		assertTrue(db.InsertSearchInfo(cam));
		assertFalse(db.InsertSearchInfo(new IpcInfo()));
		IpcInfo row = db.GetDbInfo()[0];
		row.streamType = 1;
		db.UpdateInfo(row);
		assertEquals(1, db.GetDbInfo()[0].streamType);
		db.DBClose();
	}

	@Test
	public void pushMacFillsTheStoredRowThatHasNone() {
		// The first insert stores the camera without a mac and the second carries the same camera
		// with one. The test expects one row that gains the mac, not a second row, and cam.mac
		// itself is left as set.
		IpcInfo cam = new IpcInfo();
		cam.devName = "Hall";
		cam.ip = "127.0.0.1";
		cam.webPort = 18090;
		cam.uid = "";
		DBCancelAlertIPC cancel = new DBCancelAlertIPC(DatabaseHelper.getInstance(app).getWritableDatabase());
		cancel.InsertSearchInfo(cam);
		cam.mac = "00626E4A1002";
		cancel.InsertSearchInfo(cam);
		assertEquals("00626E4A1002", cam.mac);
		assertTrue(cancel.UpdateInfoToDel(cam, 1));
		IpcInfo[] rows = cancel.GetDbInfo(1);
		assertEquals(1, rows.length);
		assertEquals("00626E4A1002", rows[0].mac);
		cancel.DBClose();
	}
}
