/*
 * Stand-in for the cameras' native SDK (FSApi): only the calls the app makes. It talks to the
 * stand-in cameras (Camera, from cameras.properties) on four slots. Request* queues the status
 * id that listener/MyStatusListener answers; Get* builds the reply the app's parsers read from
 * the camera's state (XML tags for H.264 cameras, "var key=value;" for MJ ones); Set* changes
 * that state. Status events are taken by thread/MessageThread through takeStatus().
 * Video: JPEG frames for MJ cameras, H.264 (jcodec) for the others; audio is 8 kHz PCM.
 */
package com.jallevan.sdk;

import com.jallevan.utils.PushConfigInfo;
import com.jallevan.utils.PushOperateReq;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FSApi {

	/** One login of the app on a camera. */
	static class Slot {
		Camera cam;
		String user, pri;
		boolean video, audio, talk, forceKey, signalled;
		/** Logged in with its web port as media port: the camera answers list entries URL-encoded. */
		boolean encoded;
		long lastFrame, lastAudio, lastSignal;
		int talkBytes, wifiOffset, logOffset;
		double phase;
		String cruiseMap = "";
		H264Encoder enc;
		OutputStream rec;
	}

	private static final Slot[] slots = new Slot[4];
	private static final LinkedBlockingQueue<int[]> events = new LinkedBlockingQueue<int[]>();

	/** SDK start (MessageService): loads the cameras. */
	public static int Init() {
		Camera.all();
		return 0;
	}

	/** Next status event {statusID, slot, 0, 0, 0}, or null when none comes within ms. */
	public static int[] takeStatus(long ms) throws InterruptedException {
		tick();
		return events.poll(ms, TimeUnit.MILLISECONDS);
	}

	static void post(int status, int slot) {
		events.add(new int[] { status, slot, 0, 0, 0 });
	}

	/** Signals a running motion/sound alarm to the slots on its camera (80 each second, 82 at the end). */
	static synchronized void tick() {
		long t = System.currentTimeMillis();
		for (int i = 0; i < 4; i++) {
			Slot s = slots[i];
			if (s == null)
				continue;
			boolean on = s.cam.alarmState(1) == 2 || s.cam.alarmState(2) == 2;
			if (on && t - s.lastSignal >= 1000) {
				post(80, i);
				s.lastSignal = t;
				s.signalled = true;
			} else if (!on && s.signalled) {
				post(82, i);
				s.signalled = false;
			}
		}
	}

	static synchronized void alarm(Camera c, int type) {
		for (int i = 0; i < 4; i++)
			if (slots[i] != null && slots[i].cam == c) {
				if (type == Camera.ALARM_TEMPERATURE)
					post(79, i);
				slots[i].lastSignal = 0;
			}
		tick();
	}

	private static synchronized Slot slot(int id) {
		return id >= 0 && id < 4 ? slots[id] : null;
	}

	private static Camera cam(int id) {
		Slot s = slot(id);
		return s == null ? null : s.cam;
	}

	/** A list entry in the form the slot's login reads it. */
	private static String entry(Slot s, String e) {
		return s.encoded ? URLEncoder.encode(e, StandardCharsets.UTF_8) : e;
	}

	/** Queues the answer to a request when a camera is logged in on the slot. */
	private static int request(int status, int id) {
		if (cam(id) == null)
			return -1;
		post(status, id);
		return 0;
	}

	// ---- search, login ----

	public static int searchDev() {
		Camera.all();
		return 0;
	}

	public static DevInfo[] getDevList() {
		List<Camera> all = Camera.all();
		DevInfo[] list = new DevInfo[all.size()];
		for (int i = 0; i < list.length; i++) {
			Camera c = all.get(i);
			DevInfo d = new DevInfo();
			d.devType = c.type;
			d.devName = c.name;
			d.ip = c.ip;
			d.webPort = c.webPort;
			d.mediaPort = c.mediaPort;
			d.uid = c.uid;
			d.mac = c.mac;
			list[i] = d;
		}
		return list;
	}

	/** Status 0 logged in, 1 wrong user or password, 4 no such camera; queued for the slot. */
	public static int usrLogIn(int devType, String ip, String user, String pwd, int streamType,
			int webPort, int mediaPort, String uid, int id) {
		Camera c = Camera.find(ip, webPort, mediaPort, uid);
		String pri = c == null ? null : c.check(user, pwd);
		int st = c == null ? 4 : pri == null ? 1 : 0;
		if (st == 0) {
			Slot s = new Slot();
			s.cam = c;
			s.user = user;
			s.pri = pri;
			s.encoded = webPort == mediaPort;
			synchronized (FSApi.class) {
				slots[id] = s;
			}
			c.addLog(user, 3);
		}
		post(st, id);
		if (st == 0)
			post(19 + c.ir, id);
		return st;
	}

	public static int usrLogOut(int id) {
		Slot s = slot(id);
		if (s == null)
			return -1;
		StopRecord(id);
		synchronized (FSApi.class) {
			slots[id] = null;
		}
		s.cam.addLog(s.user, 4);
		return 0;
	}

	// ---- streams ----

	public static int startVideoStream(int id) {
		Slot s = slot(id);
		if (s == null)
			return -1;
		s.video = true;
		s.forceKey = true;
		return 0;
	}

	public static int stopVideoStream(int id) {
		Slot s = slot(id);
		if (s != null)
			s.video = false;
		return 0;
	}

	/** Next video frame (MJ 10, H.264 5 per second) into d; dataLen 0 when none is due. */
	public static int getVideoStreamData(AVStreamData d, int id) {
		d.dataLen = 0;
		Slot s = slot(id);
		if (s == null || !s.video)
			return -1;
		synchronized (s) {
			long t = System.currentTimeMillis();
			if (t - s.lastFrame < (s.cam.type == 0 ? 100 : 200))
				return 0;
			s.lastFrame = t;
			byte[] f;
			if (s.cam.type == 0) {
				f = s.cam.jpeg();
				d.isKeyFrame = 1;
			} else {
				Picture pic = yuv(s.cam.render());
				ByteBuffer out = ByteBuffer.allocate(Camera.W * Camera.H * 3);
				// a new encoder starts with a key frame, then one every 10 frames (2 s)
				if (s.enc == null || s.forceKey) {
					s.enc = H264Encoder.createH264Encoder();
					s.enc.setKeyInterval(10);
					s.forceKey = false;
				}
				VideoEncoder.EncodedFrame ef = s.enc.encodeFrame(pic, out);
				ByteBuffer enc = ef.getData();
				d.isKeyFrame = ef.isKeyFrame() ? 1 : 0;
				f = new byte[enc.remaining()];
				enc.get(f);
			}
			d.data = f;
			d.dataLen = f.length;
			d.videoWidth = Camera.W;
			d.videoHeight = Camera.H;
			if (s.rec != null) {
				try {
					s.rec.write(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return d.dataLen;
		}
	}

	private static Picture yuv(int[] px) {
		int w = Camera.W, h = Camera.H;
		Picture p = Picture.create(w, h, ColorSpace.YUV420J);
		byte[] Y = p.getPlaneData(0), U = p.getPlaneData(1), V = p.getPlaneData(2);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = px[y * w + x], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				Y[y * w + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000 - 128);
				if ((x & 1) == 0 && (y & 1) == 0) {
					U[y / 2 * (w / 2) + x / 2] = (byte) ((-169 * r - 331 * g + 500 * b) / 1000);
					V[y / 2 * (w / 2) + x / 2] = (byte) ((500 * r - 419 * g - 81 * b) / 1000);
				}
			}
		return p;
	}

	public static int startAudioStream(int id) {
		Slot s = slot(id);
		if (s == null)
			return -1;
		s.audio = true;
		return 0;
	}

	public static int stopAudioStream(int id) {
		Slot s = slot(id);
		if (s != null)
			s.audio = false;
		return 0;
	}

	/** Next 40 ms of the camera's microphone (8 kHz, 16-bit mono PCM) into d; dataLen 0 when none is due. */
	public static int getAudioStreamData(AVStreamData d, int id) {
		d.dataLen = 0;
		Slot s = slot(id);
		if (s == null || !s.audio)
			return -1;
		synchronized (s) {
			long t = System.currentTimeMillis();
			if (t - s.lastAudio < 40)
				return 0;
			s.lastAudio = t;
			byte[] pcm = new byte[640];
			for (int i = 0; i < 320; i++) {
				short v = (short) (Math.sin(s.phase) * 6000);
				s.phase += 2 * Math.PI * 440 / 8000;
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			d.data = pcm;
			d.dataLen = pcm.length;
			return d.dataLen;
		}
	}

	public static int startTalk(int id) {
		Slot s = slot(id);
		if (s == null)
			return -1;
		s.talk = true;
		return 0;
	}

	public static int stopTalk(int id) {
		Slot s = slot(id);
		if (s != null)
			s.talk = false;
		return 0;
	}

	/** The camera's speaker takes the phone's PCM while talk is on. */
	public static int sendTalkFrame(byte[] data, int len, int id) {
		Slot s = slot(id);
		if (s == null || !s.talk)
			return -1;
		s.talkBytes += len;
		return 0;
	}

	/** Writes the camera's current picture into the folder as y-m-d-h-m-s.jpg; status 6. */
	public static int snapPic(String dir, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		Calendar k = Calendar.getInstance();
		String n = k.get(Calendar.YEAR) + "-" + (k.get(Calendar.MONTH) + 1) + "-" + k.get(Calendar.DAY_OF_MONTH)
				+ "-" + k.get(Calendar.HOUR_OF_DAY) + "-" + k.get(Calendar.MINUTE) + "-" + k.get(Calendar.SECOND);
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, n + ".jpg"));
			out.write(c.jpeg());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		post(6, id);
		return 0;
	}

	/** Writes the slot's stream (JPEG frames or H.264 from a key frame on) into dir/fileName. */
	public static int StartRecord(String dir, String fileName, int id) {
		Slot s = slot(id);
		if (s == null)
			return -1;
		synchronized (s) {
			try {
				s.rec = new FileOutputStream(new File(dir, fileName));
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			s.forceKey = true;
		}
		return 0;
	}

	public static int StopRecord(int id) {
		Slot s = slot(id);
		if (s == null)
			return 0;
		synchronized (s) {
			if (s.rec != null) {
				try {
					s.rec.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				s.rec = null;
			}
		}
		return 0;
	}

	// ---- PTZ and zoom ----

	private static int move(int id, int dx, int dy) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.move(dx, dy);
		return 0;
	}

	public static int ptzMoveUp(int id) { return move(id, 0, -1); }
	public static int ptzMoveDown(int id) { return move(id, 0, 1); }
	public static int ptzMoveLeft(int id) { return move(id, -1, 0); }
	public static int ptzMoveRight(int id) { return move(id, 1, 0); }
	public static int ptzMoveTopLeft(int id) { return move(id, -1, -1); }
	public static int ptzMoveTopRight(int id) { return move(id, 1, -1); }
	public static int ptzMoveBottomLeft(int id) { return move(id, -1, 1); }
	public static int ptzMoveBottomRight(int id) { return move(id, 1, 1); }
	public static int ptzStopRun(int id) { return move(id, 0, 0); }

	public static int ptzCenter(int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.goTo(new int[] { 0, 0 });
		return 0;
	}

	private static int zoom(int id, int step) {
		Camera c = cam(id);
		if (c == null || !c.zoomFlag)
			return -1;
		c.zoom = Math.max(1, Math.min(4, c.zoom + step));
		return 0;
	}

	public static int ZoomIn(int id) { return zoom(id, 1); }
	public static int ZoomOut(int id) { return zoom(id, -1); }
	public static int ZoomStop(int id) { return zoom(id, 0); }

	public static int RequestPTZSpeed(int id) { return request(71, id); }

	public static String GetPTZSpeed(int id) {
		Camera c = cam(id);
		return c == null ? "" : "" + c.ptzSpeed;
	}

	public static int SetPTZSpeed(int speed, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.ptzSpeed = speed;
		return 0;
	}

	public static int RequestPTZSelfTest(int id) { return request(72, id); }

	public static String GetPTZSelfTest(int id) {
		Camera c = cam(id);
		return c == null ? "" : "" + c.selfTest;
	}

	public static int SetPTZSelfTest(int mode, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.selfTest = mode;
		return 0;
	}

	public static int RequestPTZSelfTestPreset(int id) { return request(73, id); }

	public static String GetPTZSelfTestPreset(int id) {
		Camera c = cam(id);
		return c == null ? "" : "<result>0</result><name>" + c.selfTestPreset + "</name>";
	}

	public static int SetPTZSelfTestPreset(String name, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.selfTestPreset = name;
		return 0;
	}

	public static int SetPTZSettingMJ(int centerOnStart, int hRounds, int vRounds, int rate, int upRate,
			int downRate, int leftRate, int rightRate, int disablePreset, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		synchronized (c) {
			Map<String, String> m = c.mjMisc;
			m.put("ptz_center_onstart", "" + centerOnStart);
			m.put("ptz_patrol_h_rounds", "" + hRounds);
			m.put("ptz_patrol_v_rounds", "" + vRounds);
			m.put("ptz_patrol_rate", "" + rate);
			m.put("ptz_patrol_up_rate", "" + upRate);
			m.put("ptz_patrol_down_rate", "" + downRate);
			m.put("ptz_patrol_left_rate", "" + leftRate);
			m.put("ptz_patrol_right_rate", "" + rightRate);
			m.put("ptz_disable_preset", "" + disablePreset);
		}
		return 0;
	}

	// ---- presets and cruise ----

	public static int RequestPresetPointList(int id) { return request(69, id); }

	public static String GetPresetPointList(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		synchronized (c) {
			StringBuilder b = new StringBuilder("<result>0</result><cnt>" + c.presets.size() + "</cnt>");
			int i = 0;
			for (String n : c.presets.keySet()) {
				b.append("<point" + i + ">" + n + "</point" + i + ">");
				i++;
			}
			return b.toString();
		}
	}

	/** index > 0: numbered MJ preset; else a named one. Status 102. */
	public static int SetPresetPoint(int index, String name, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		String key = index > 0 ? "" + index : name;
		synchronized (c) {
			if (!c.presets.containsKey(key) && c.presets.size() >= 16)
				return -1;
			c.presets.put(key, c.position());
		}
		post(102, id);
		return 0;
	}

	/**
	 * Keeps the start-up preset (status 112) and a preset that a cruise map uses (113); else
	 * deletes it: 102, as after a change of the list.
	 */
	public static int DeletePresetPoint(String name, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		int status = 102;
		synchronized (c) {
			if (name.equals(c.selfTestPreset))
				status = 112;
			for (String[] map : c.cruiseMaps.values())
				if (Arrays.asList(map).contains(name))
					status = 113;
			if (status == 102)
				c.presets.remove(name);
		}
		post(status, id);
		return 0;
	}

	public static int GoPresetPoint(int index, String name, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.goTo(c.presets.get(index > 0 ? "" + index : name));
		return 0;
	}

	public static int RequestPTZCruiseMapList(int id) { return request(74, id); }

	public static String GetPTZCruiseMapList(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		synchronized (c) {
			StringBuilder b = new StringBuilder("<result>0</result>");
			int i = 0;
			for (String n : c.cruiseMaps.keySet()) {
				b.append("<map" + i + ">" + n + "</map" + i + ">");
				i++;
			}
			return b.toString();
		}
	}

	public static int RequestPTZCruiseMapInfo(String name, int id) {
		Slot s = slot(id);
		if (s != null)
			s.cruiseMap = name;
		return request(75, id);
	}

	public static String GetPTZCruiseMapInfo(int id) {
		Slot s = slot(id);
		if (s == null)
			return "";
		synchronized (s.cam) {
			String[] pts = s.cam.cruiseMaps.get(s.cruiseMap);
			if (pts == null)
				return "<result>-1</result>";
			StringBuilder b = new StringBuilder("<result>0</result>");
			for (int i = 0; i < pts.length; i++)
				if (pts[i] != null && pts[i].length() > 0)
					b.append("<point" + i + ">" + pts[i] + "</point" + i + ">");
			return b.toString();
		}
	}

	public static int SetPTZCruiseMap(String name, String p0, String p1, String p2, String p3, String p4,
			String p5, String p6, String p7, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		synchronized (c) {
			if (!c.cruiseMaps.containsKey(name) && c.cruiseMaps.size() >= 8)
				return -1;
			c.cruiseMaps.put(name, new String[] { p0, p1, p2, p3, p4, p5, p6, p7 });
		}
		return 0;
	}

	public static int DeletePTZCruiseMap(String name, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		synchronized (c) {
			c.cruiseMaps.remove(name);
		}
		return 0;
	}

	public static int SetCruiseStart(String name, int id) {
		Camera c = cam(id);
		if (c == null || !c.ptz)
			return -1;
		c.move(0, 0);
		c.cruising = name;
		return 0;
	}

	public static int SetCruiseStop(int id) {
		return move(id, 0, 0);
	}

	/** MJ patrol commands: 26 up-down, 27 stop, 28 left-right, 29 stop. */
	public static int SetCruiseMJ(int cmd, int id) {
		Camera c = cam(id);
		if (c == null || !c.ptz)
			return -1;
		c.move(0, 0);
		c.mjPatrol = cmd == 26 ? 1 : cmd == 28 ? 2 : 0;
		return 0;
	}

	// ---- users ----

	public static int RequestUserPermissionMJ(int id) { return request(76, id); }

	public static String GetUserPermissionMJ(int id) {
		Slot s = slot(id);
		return s == null ? "" : "var pri=" + s.pri + ";\n";
	}

	public static int GetUserPermissionH264(int id) {
		Slot s = slot(id);
		return s == null ? 0 : Integer.parseInt(s.pri);
	}

	public static int RequestUserList(int id) { return request(68, id); }

	public static String GetUserList(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		synchronized (c) {
			StringBuilder b = new StringBuilder("<result>0</result>");
			for (int i = 0; i < 8; i++)
				b.append("<usr" + (i + 1) + ">" + (c.users[i].length() > 0 ? c.users[i] + "%2B" + c.pris[i] : "")
						+ "</usr" + (i + 1) + ">");
			return b.toString();
		}
	}

	/** Changes a user's name and password when the old ones match: status 22, else 23. */
	public static int ChangeUserInfo(String oldName, String newName, String oldPwd, String newPwd, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		boolean ok = false;
		synchronized (c) {
			for (int i = 0; i < 8 && !ok; i++)
				if (c.users[i].length() > 0 && c.users[i].equals(oldName) && c.pwds[i].equals(oldPwd)
						&& newName.length() > 0) {
					c.users[i] = newName;
					c.pwds[i] = newPwd;
					ok = true;
				}
		}
		post(ok ? 22 : 23, id);
		return ok ? 0 : -1;
	}

	// ---- device info and state ----

	public static int RequestDevInfo(int id) { return request(67, id); }

	public static String GetDevInfo(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		long t = c.now();
		return "<result>0</result><productName>" + c.model + "</productName><devName>" + c.name
				+ "</devName><mac>" + c.mac + "</mac><year>" + Camera.utc(t, "yyyy") + "</year><mon>"
				+ Camera.utc(t, "M") + "</mon><day>" + Camera.utc(t, "d") + "</day><hour>" + Camera.utc(t, "H")
				+ "</hour><min>" + Camera.utc(t, "m") + "</min><sec>" + Camera.utc(t, "s")
				+ "</sec><firmwareVer>1.11.1.18</firmwareVer><hardwareVer>1.4.1.8</hardwareVer>";
	}

	public static int SetDevName(String name, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.name = name;
		return 0;
	}

	public static int RequestProductAllInfo(int id) { return request(103, id); }

	public static String GetProductAllInfo(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		return "<result>0</result><modelName>" + c.model + "</modelName><wifiType>" + (c.wifi ? 1 : 0)
				+ "</wifiType><sdFlag>" + (c.sd ? 1 : 0) + "</sdFlag><language>2</language><ptFlag>"
				+ (c.ptz ? 1 : 0) + "</ptFlag><zoomFlag>" + (c.zoomFlag ? 1 : 0)
				+ "</zoomFlag><rs485Flag>0</rs485Flag>";
	}

	public static String GetIpcMac(int id) {
		Camera c = cam(id);
		return c == null ? "" : c.mac;
	}

	public static int RequestDevState(int id) { return request(64, id); }

	public static String GetDevState(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		boolean recording = false;
		synchronized (FSApi.class) {
			for (Slot s : slots)
				recording |= s != null && s.cam == c && s.rec != null;
		}
		synchronized (c) {
			if (c.type == 0) {
				c.mjMisc.put("led_mode", c.ir == 2 ? "2" : "0");
				StringBuilder b = new StringBuilder();
				for (Map.Entry<String, String> e : c.mjMisc.entrySet())
					b.append("var " + e.getKey() + "=" + e.getValue() + ";\n");
				return b.toString();
			}
			return "<result>0</result><IOAlarm>0</IOAlarm><motionDetectAlarm>" + c.alarmState(1)
					+ "</motionDetectAlarm><soundAlarm>" + c.alarmState(2) + "</soundAlarm><record>"
					+ (recording ? 1 : 0) + "</record><sdState>" + (c.sd ? 1 : 0)
					+ "</sdState><sdFreeSpace>3600000k</sdFreeSpace><sdTotalSpace>3800000k</sdTotalSpace><ntpState>"
					+ (c.timeSource == 0 ? 1 : 0) + "</ntpState><ddnsState>0</ddnsState><upnpState>0</upnpState><isWifiConnected>"
					+ (c.wifiSsid.length() > 0 ? 1 : 0) + "</isWifiConnected><infraLedState>" + (c.ir == 1 ? 1 : 0)
					+ "</infraLedState>";
		}
	}

	public static int RequestTemperatureState(int id) { return request(79, id); }

	public static String GetTemperatureState(int id) {
		Camera c = cam(id);
		return c == null ? "" : "<result>0</result><state>" + c.alarmState(3) + "</state>";
	}

	/** IR LEDs: mode 0 auto, 2 on, 1 (manual) and 3 off; answered by status 19/20/21. */
	public static int SetIRMode(int mode, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.ir = mode == 0 ? 0 : mode == 2 ? 1 : 2;
		post(19 + c.ir, id);
		return 0;
	}

	public static int RequestMotionDetectConfig(int id) { return request(66, id); }

	public static String GetMotionDetectConfig(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		synchronized (c) {
			StringBuilder b = new StringBuilder();
			if (c.type == 0) {
				for (Map.Entry<String, String> e : c.mjAlarm.entrySet())
					b.append("var alarm_" + e.getKey() + "=" + e.getValue() + ";\n");
				for (int i = 0; i < 8; i++)
					b.append("var user" + (i + 1) + "_name='" + c.users[i] + "';\nvar user" + (i + 1) + "_pwd='"
							+ c.pwds[i] + "';\nvar user" + (i + 1) + "_pri=" + c.pris[i] + ";\n");
				return b.toString();
			}
			b.append("<result>0</result><isEnable>" + c.mdEnable + "</isEnable><linkage>" + c.mdLinkage
					+ "</linkage><snapInterval>" + c.mdSnap + "</snapInterval><sensitivity>" + c.mdSens
					+ "</sensitivity><triggerInterval>" + c.mdTrigger + "</triggerInterval>");
			for (int i = 0; i < 7; i++)
				b.append("<schedule" + i + ">" + c.mdSchedule[i] + "</schedule" + i + ">");
			for (int i = 0; i < 10; i++)
				b.append("<area" + i + ">" + c.mdArea[i] + "</area" + i + ">");
			return b.toString();
		}
	}

	public static int SetMotionDetectH264(String enable, String linkage, String snapInterval,
			String sensitivity, String triggerInterval, String[] schedule, String[] area, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		synchronized (c) {
			c.mdEnable = enable;
			c.mdLinkage = linkage;
			c.mdSnap = snapInterval;
			c.mdSens = sensitivity;
			c.mdTrigger = triggerInterval;
			for (int i = 0; i < 7 && i < schedule.length; i++)
				c.mdSchedule[i] = schedule[i];
			for (int i = 0; i < 10 && i < area.length; i++)
				c.mdArea[i] = area[i];
		}
		return 0;
	}

	public static int RequestSessionList(int id) { return request(96, id); }

	public static String GetSessionList(int id) {
		Slot me = slot(id);
		if (me == null)
			return "";
		StringBuilder b = new StringBuilder("<result>0</result>");
		int n = 0;
		synchronized (FSApi.class) {
			for (Slot s : slots)
				if (s != null && s.cam == me.cam) {
					n++;
					b.append("<usr" + n + ">" + entry(me, s.user + "+127.0.0.1") + "</usr" + n + ">");
				}
		}
		return b.toString();
	}

	public static int RequestLog(int offset, int id) {
		Slot s = slot(id);
		if (s != null)
			s.logOffset = offset;
		return request(97, id);
	}

	public static String GetLog(int id) {
		Slot s = slot(id);
		if (s == null)
			return "";
		synchronized (s.cam) {
			List<String> log = s.cam.log;
			int from = Math.min(s.logOffset, log.size()), n = Math.min(10, log.size() - from);
			StringBuilder b = new StringBuilder("<result>0</result><totalCnt>" + log.size() + "</totalCnt><curCnt>"
					+ n + "</curCnt>");
			for (int i = 0; i < n; i++)
				b.append("<log" + i + ">" + entry(s, log.get(from + i)) + "</log" + i + ">");
			return b.toString();
		}
	}

	// ---- time ----

	public static int RequestSystemTime(int id) { return request(101, id); }

	public static String GetSystemTime(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		long t = c.now();
		if (c.type == 0)
			return "var now=" + t / 1000 + ";\nvar tz=" + c.tz + ";\nvar ntp_enable=" + c.ntp + ";\nvar ntp_svr='"
					+ c.ntpSvr + "';\nvar daylight_saving_time=" + (-c.dstMinutes * 60) + ";\n";
		return "<result>0</result><timeSource>" + c.timeSource + "</timeSource><ntpServer>" + c.ntpSvr
				+ "</ntpServer><dateFormat>" + c.dateFormat + "</dateFormat><timeFormat>" + c.timeFormat
				+ "</timeFormat><timeZone>" + c.tz + "</timeZone><isDst>" + (c.dstOn ? 1 : 0) + "</isDst><dst>"
				+ c.dstMinutes + "</dst><year>" + Camera.utc(t, "yyyy") + "</year><mon>" + Camera.utc(t, "M")
				+ "</mon><day>" + Camera.utc(t, "d") + "</day><hour>" + Camera.utc(t, "H") + "</hour><minute>"
				+ Camera.utc(t, "m") + "</minute><sec>" + Camera.utc(t, "s") + "</sec>";
	}

	/** The first five arguments are for MJ cameras, the rest for H.264 ones. Status 101. */
	public static int SetSystemTime(int mjNow, int mjTz, int mjDst, int mjNtp, String mjNtpSvr, int timeSource,
			String ntpServer, int dateFormat, int timeFormat, int timeZone, int isDst, int dst, int year,
			int month, int day, int hour, int minute, int second, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		synchronized (c) {
			if (c.type == 0) {
				c.clockOffset = mjNow * 1000L - System.currentTimeMillis();
				c.tz = mjTz;
				c.dstMinutes = -mjDst / 60;
				c.dstOn = mjDst != 0;
				c.ntp = mjNtp;
				c.ntpSvr = mjNtpSvr;
			} else {
				c.timeSource = timeSource;
				c.ntpSvr = ntpServer;
				c.dateFormat = dateFormat;
				c.timeFormat = timeFormat;
				c.tz = timeZone;
				c.dstOn = isDst == 1;
				c.dstMinutes = dst;
				if (timeSource != 0) {
					Calendar k = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					k.clear();
					k.set(year, month - 1, day, hour, minute, second);
					c.clockOffset = k.getTimeInMillis() - System.currentTimeMillis();
				}
			}
		}
		post(101, id);
		return 0;
	}

	// ---- Wi-Fi ----

	public static int RefreshWifiList(int id) { return request(98, id); }

	public static int RequestWifiList(int offset, int id) {
		Slot s = slot(id);
		if (s != null)
			s.wifiOffset = offset;
		return request(100, id);
	}

	public static String GetWifiList(int id) {
		Slot s = slot(id);
		if (s == null)
			return "";
		String[] aps = s.cam.wifi ? Camera.props.getProperty("aps").split(",") : new String[0];
		StringBuilder b = new StringBuilder();
		if (s.cam.type == 0) {
			b.append("var ap_number=" + aps.length + ";\n");
			int[] sec = { 0, 1, 2, 4, 4 };
			for (int i = 0; i < aps.length; i++) {
				String[] f = aps[i].split("\\+");
				b.append("var ap_ssid[" + i + "]='" + f[0] + "';\nvar ap_security[" + i + "]="
						+ sec[Integer.parseInt(f[4])] + ";\n");
			}
			return b.toString();
		}
		int from = Math.min(s.wifiOffset, aps.length), n = Math.min(10, aps.length - from);
		b.append("<result>0</result><totalCnt>" + aps.length + "</totalCnt><curCnt>" + n + "</curCnt>");
		for (int i = 0; i < n; i++)
			b.append("<ap" + i + ">" + entry(s, aps[from + i]) + "</ap" + i + ">");
		return b.toString();
	}

	public static int SetWirelessSetting(String ssid, int type, String pwd, int authen, int keyFormat, int key,
			String key1, String key2, String key3, String key4, int len1, int len2, int len3, int len4, int id) {
		Camera c = cam(id);
		if (c == null || !c.wifi)
			return -1;
		c.wifiSsid = ssid;
		post(100, id);
		return 0;
	}

	// ---- system ----

	/** The camera restarts: every slot on it loses its connection (status 4). */
	public static int Reboot(int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.goTo(new int[] { 0, 0 });
		c.addLog("admin", 0);
		drop(c);
		return 0;
	}

	/** Back to the settings file's state, then a restart. */
	public static int FactoryReset(int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.reset();
		drop(c);
		return 0;
	}

	private static void drop(Camera c) {
		for (int i = 0; i < 4; i++)
			if (cam(i) == c) {
				StopRecord(i);
				synchronized (FSApi.class) {
					slots[i] = null;
				}
				post(4, i);
			}
	}

	// ---- nursery rhymes (baby cameras) ----

	private static String[] songs() {
		return Camera.props.getProperty("songs").split(",");
	}

	public static int RequestMusicsName(int id) { return request(70, id); }

	public static String GetMusicsName(int id) {
		if (cam(id) == null)
			return "";
		StringBuilder b = new StringBuilder("<result>0</result>");
		String[] s = songs();
		for (int i = 0; i < 10; i++)
			b.append("<music" + i + ">" + (i < s.length ? s[i] : "") + "</music" + i + ">");
		return b.toString();
	}

	public static int RequestMusicPlayState(int id) { return request(83, id); }

	public static String GetMusicPlayState(int id) {
		Camera c = cam(id);
		if (c == null)
			return "";
		return "<result>0</result><mode>" + c.musicMode + "</mode><index>" + c.musicIndex + "</index><state>"
				+ c.musicState + "</state><name>" + c.musicList + "</name>";
	}

	private static int music(int id, int state, int step) {
		Camera c = cam(id);
		if (c == null || !c.model.equals("FosBaby"))
			return -1;
		int n = songs().length;
		c.musicIndex = ((c.musicIndex + step) % n + n) % n;
		c.musicState = state;
		post(83, id);
		return 0;
	}

	public static int SetMusicStart(int mode, int index, String listName, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		c.musicMode = mode;
		c.musicIndex = index;
		if (listName != null && listName.length() > 0)
			c.musicList = listName;
		return music(id, 1, 0);
	}

	public static int SetMusicStop(int id) { return music(id, 0, 0); }
	public static int SetMusicNext(int id) { return music(id, 1, 1); }
	public static int SetMusicPre(int id) { return music(id, 1, -1); }

	// ---- push ----

	/** Registers the phone's push ids with the slot's camera; status 84 (its mac). */
	public static int MessagePushRegister(String channelId, String userId, int id) {
		Camera c = cam(id);
		if (c == null || channelId == null || channelId.length() == 0)
			return -1;
		synchronized (c) {
			c.pushIds.add(channelId + "\n" + userId);
		}
		post(84, id);
		return 0;
	}

	public static int MessagePushUnregister(String channelId, String userId, int id) {
		Camera c = cam(id);
		if (c == null)
			return -1;
		synchronized (c) {
			c.pushIds.remove(channelId + "\n" + userId);
		}
		return 0;
	}

	/** Unregisters the ids from the camera whose mac is the tag (no login needed); -1 on failure. */
	public static int unRegisterPush(PushConfigInfo pci, PushOperateReq por) {
		Camera c = pci.tag == null || pci.tag.length() == 0 ? null : Camera.get(pci.tag);
		if (c == null || por.channel_id == null || por.channel_id.length() == 0)
			return -1;
		synchronized (c) {
			c.pushIds.remove(por.channel_id + "\n" + por.user_id);
		}
		return 0;
	}
}
