/*
 * Stand-in for the IP cameras themselves (a device): each camera's settings come from
 * cameras.properties next to this class, and its state (users, IR, motion detection, time,
 * PTZ, presets, cruise maps, Wi-Fi, music, push registrations, log) is kept in memory. The
 * native SDK stand-in (FSApi) and this camera's HTTP CGI (loopback, webPort) read and change
 * the same state. An alarm fires through raiseAlarm().
 */
package com.jallevan.sdk;

import com.jallevan.push.PushStub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

public class Camera {
	public static final int ALARM_MOTION = 1, ALARM_SOUND = 2, ALARM_TEMPERATURE = 3;
	static final int W = 320, H = 240;

	private static List<Camera> all;
	static Properties props;

	// settings
	public String key, name, model, ip, uid, mac;
	public int type, webPort, mediaPort;
	boolean ptz, wifi, zoomFlag, sd;
	// state
	String[] users = new String[8], pwds = new String[8], pris = new String[8];
	int ir; // 0 auto, 1 on, 2 off
	String mdEnable = "0", mdLinkage = "0", mdSnap = "2", mdSens = "1", mdTrigger = "1";
	String[] mdSchedule = new String[7], mdArea = new String[10];
	Map<String, String> mjAlarm = new LinkedHashMap<String, String>();
	Map<String, String> mjMisc = new LinkedHashMap<String, String>();
	boolean soundDetect = true, tempDetect = true;
	long[] alarmUntil = new long[4];
	long clockOffset;
	int tz, dstMinutes, ntp = 1, timeSource, dateFormat, timeFormat;
	boolean dstOn;
	String ntpSvr = "time.nist.gov";
	int ptzSpeed = 2, selfTest, zoom = 1;
	String selfTestPreset = "TopMost", cruising;
	int mjPatrol; // 0 none, 1 up-down, 2 left-right
	int pan, tilt, dx, dy;
	long moveStart;
	Map<String, int[]> presets = new LinkedHashMap<String, int[]>();
	Map<String, String[]> cruiseMaps = new LinkedHashMap<String, String[]>();
	String wifiSsid = "";
	int musicMode, musicIndex, musicState;
	String musicList = "default";
	Set<String> pushIds = new LinkedHashSet<String>();
	List<String> log = new ArrayList<String>();
	private ServerSocket server;

	/** All cameras of the settings file; their HTTP servers start on first use. */
	public static synchronized List<Camera> all() {
		if (all == null) {
			System.setProperty("java.awt.headless", "true");
			props = new Properties();
			try {
				InputStream in = Camera.class.getResourceAsStream("cameras.properties");
				props.load(in);
				in.close();
			} catch (Exception e) {
				throw new RuntimeException("cameras.properties missing", e);
			}
			all = new ArrayList<Camera>();
			for (String k : props.getProperty("cameras").split(",")) {
				Camera c = new Camera();
				c.key = k.trim();
				c.reset();
				all.add(c);
				c.serve();
			}
		}
		return all;
	}

	/** Puts every camera back to its settings-file state (as after a factory reset). */
	public static synchronized void resetAll() {
		for (Camera c : all())
			c.reset();
	}

	/** The camera with this uid, mac or name; null when none. */
	public static Camera get(String uidMacOrName) {
		for (Camera c : all())
			if (c.uid.equalsIgnoreCase(uidMacOrName) || c.mac.equalsIgnoreCase(uidMacOrName)
					|| c.name.equals(uidMacOrName))
				return c;
		return null;
	}

	/** The camera a login reaches: by uid when one is given, else by address and port. */
	static Camera find(String ip, int webPort, int mediaPort, String uid) {
		for (Camera c : all()) {
			if (uid != null && uid.length() > 0) {
				if (c.uid.equalsIgnoreCase(uid))
					return c;
			} else if (sameHost(c.ip, ip) && (c.webPort == webPort || c.mediaPort == mediaPort))
				return c;
		}
		return null;
	}

	private static boolean sameHost(String a, String b) {
		try {
			return InetAddress.getByName(a).equals(InetAddress.getByName(b));
		} catch (Exception e) {
			return a.equals(b);
		}
	}

	/**
	 * Fires an alarm on the camera (a device event): motion (1), sound (2) or temperature (3).
	 * Only when that detection is enabled. The camera logs it, shows it in its state for 10 s,
	 * signals the logged-in slots and pushes a message to every registered channel/user.
	 */
	public static boolean raiseAlarm(String uidMacOrName, int type) {
		Camera c = get(uidMacOrName);
		if (c == null || !c.detects(type))
			return false;
		synchronized (c) {
			c.alarmUntil[type] = System.currentTimeMillis() + 10000;
			if (type != ALARM_TEMPERATURE)
				c.addLog("admin", type);
		}
		FSApi.alarm(c, type);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String msg = "{\"name\":\"" + c.name + "\",\"uid\":\"" + c.uid + "\",\"mac\":\"" + c.mac
				+ "\",\"type\":" + type + ",\"time\":\"" + f.format(new Date()) + "\"}";
		List<String> ids;
		synchronized (c) {
			ids = new ArrayList<String>(c.pushIds);
		}
		for (String id : ids) {
			String[] p = id.split("\n");
			PushStub.push(p[0], p[1], msg);
		}
		return true;
	}

	boolean detects(int type) {
		if (type == ALARM_MOTION)
			return this.type == 0 ? "1".equals(mjAlarm.get("motion_armed")) : "1".equals(mdEnable);
		if (type == ALARM_SOUND)
			return this.type == 0 ? "1".equals(mjAlarm.get("sounddetect_armed")) : soundDetect;
		return type == ALARM_TEMPERATURE && model.equals("FosBaby") && tempDetect;
	}

	/** 0 detection off, 1 no alarm, 2 alarm now (the codes the device reports). */
	synchronized int alarmState(int type) {
		if (!detects(type))
			return 0;
		return alarmUntil[type] > System.currentTimeMillis() ? 2 : 1;
	}

	synchronized void reset() {
		String p = key + ".";
		type = Integer.parseInt(props.getProperty(p + "type"));
		name = props.getProperty(p + "name");
		model = props.getProperty(p + "model");
		ip = props.getProperty(p + "ip");
		uid = props.getProperty(p + "uid", "");
		mac = props.getProperty(p + "mac");
		webPort = Integer.parseInt(props.getProperty(p + "webPort"));
		mediaPort = Integer.parseInt(props.getProperty(p + "mediaPort"));
		ptz = "1".equals(props.getProperty(p + "ptz"));
		wifi = "1".equals(props.getProperty(p + "wifi"));
		zoomFlag = "1".equals(props.getProperty(p + "zoom"));
		sd = "1".equals(props.getProperty(p + "sd"));
		for (int i = 0; i < 8; i++)
			users[i] = pwds[i] = pris[i] = "";
		users[0] = props.getProperty(p + "user");
		pwds[0] = props.getProperty(p + "password");
		pris[0] = type == 0 ? "3" : "2";
		ir = 0;
		mdEnable = "0";
		for (int i = 0; i < 7; i++)
			mdSchedule[i] = "0";
		for (int i = 0; i < 10; i++)
			mdArea[i] = "1023";
		mjAlarm.clear();
		for (String k : ("motion_armed=0,motion_sensitivity=5,motion_compensation=0,input_armed=0,"
				+ "ioin_level=0,sounddetect_armed=0,sounddetect_sensitivity=5,iolinkage=0,preset=0,"
				+ "ioout_level=0,mail=0,upload_interval=0,http=0,http_url=,schedule_enable=0").split(","))
			mjAlarm.put(k.substring(0, k.indexOf('=')), k.substring(k.indexOf('=') + 1));
		for (String d : new String[] { "sun", "mon", "tue", "wed", "thu", "fri", "sat" })
			for (int i = 0; i < 3; i++)
				mjAlarm.put("schedule_" + d + "_" + i, "0");
		mjMisc.clear();
		for (String k : ("led_mode=0,ptz_center_onstart=1,ptz_disable_preset=0,ptz_patrol_rate=10,"
				+ "ptz_patrol_up_rate=10,ptz_patrol_down_rate=10,ptz_patrol_left_rate=10,"
				+ "ptz_patrol_right_rate=10,ptz_patrol_h_rounds=1,ptz_patrol_v_rounds=1,"
				+ "ptz_auto_patrol_interval=0,ptz_auto_patrol_type=0,ptz_preset_onstart=0").split(","))
			mjMisc.put(k.substring(0, k.indexOf('=')), k.substring(k.indexOf('=') + 1));
		soundDetect = tempDetect = true;
		alarmUntil = new long[4];
		clockOffset = 0;
		tz = dstMinutes = dateFormat = timeFormat = 0;
		dstOn = false;
		ntp = 1;
		timeSource = 0;
		ntpSvr = "time.nist.gov";
		ptzSpeed = 2;
		selfTest = 0;
		selfTestPreset = "TopMost";
		cruising = null;
		mjPatrol = pan = tilt = dx = dy = 0;
		zoom = 1;
		presets.clear();
		presets.put("TopMost", new int[] { 0, -100 });
		presets.put("BottomMost", new int[] { 0, 100 });
		presets.put("LeftMost", new int[] { -100, 0 });
		presets.put("RightMost", new int[] { 100, 0 });
		cruiseMaps.clear();
		cruiseMaps.put("Vertical", new String[] { "TopMost", "BottomMost" });
		cruiseMaps.put("Horizontal", new String[] { "LeftMost", "RightMost" });
		wifiSsid = "";
		musicMode = musicIndex = musicState = 0;
		pushIds.clear();
		log.clear();
		addLog("admin", 0);
	}

	/** Log entry "seconds+user+address+code" (address as the device stores it, low byte first). */
	synchronized void addLog(String user, int code) {
		log.add(0, (System.currentTimeMillis() / 1000) + "+" + user + "+16777343+" + code);
	}

	/** The user's privilege when name and password match, else null. */
	synchronized String check(String user, String pwd) {
		for (int i = 0; i < 8; i++)
			if (users[i].length() > 0 && users[i].equals(user) && pwds[i].equals(pwd == null ? "" : pwd))
				return pris[i];
		return null;
	}

	/** Device clock in ms (the app sets it; it runs on from there). */
	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	// ---- PTZ ----

	synchronized void move(int mx, int my) {
		settle();
		cruising = null;
		mjPatrol = 0;
		if (!ptz)
			return;
		dx = mx;
		dy = my;
		moveStart = System.currentTimeMillis();
	}

	/** Ends a move: the position it reached stays. */
	synchronized void settle() {
		int[] p = position();
		pan = p[0];
		tilt = p[1];
		dx = dy = 0;
	}

	synchronized void goTo(int[] p) {
		move(0, 0);
		if (p != null && ptz) {
			pan = p[0];
			tilt = p[1];
		}
	}

	/** Pan and tilt now, in -100..100, following a move, a cruise or a patrol. */
	synchronized int[] position() {
		long t = System.currentTimeMillis();
		if (cruising != null && cruiseMaps.containsKey(cruising)) {
			List<int[]> pts = new ArrayList<int[]>();
			for (String n : cruiseMaps.get(cruising))
				if (n != null && presets.containsKey(n))
					pts.add(presets.get(n));
			if (pts.size() > 0)
				return pts.get((int) (t / 2000 % pts.size()));
		}
		if (mjPatrol > 0) {
			int v = (int) (t / 20 % 400);
			v = v < 200 ? v - 100 : 300 - v;
			return mjPatrol == 1 ? new int[] { pan, v } : new int[] { v, tilt };
		}
		int d = (int) ((t - moveStart) / 10) * (ptzSpeed + 1);
		return new int[] { clamp(pan + dx * d), clamp(tilt + dy * d) };
	}

	private static int clamp(int v) {
		return Math.max(-100, Math.min(100, v));
	}

	// ---- picture ----

	/** The scene the camera sees now, as 0xRRGGBB pixels W x H. */
	int[] render() {
		int[] px = new int[W * H];
		long t = System.currentTimeMillis();
		int shade = (int) (t / 40 % 256);
		int[] p = position();
		int size = 30 * zoom;
		int cx = W / 2 - p[0] * W / 250, cy = H / 2 - p[1] * H / 250;
		boolean alarm = alarmState(1) == 2 || alarmState(2) == 2 || alarmState(3) == 2;
		int base = type == 0 ? 0x3060A0 : 0x30A060;
		if (ir == 1)
			base = 0x606060;
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				int c = base + ((x + shade) % W * 60 / W << 8);
				if (Math.abs(x - cx) < size && Math.abs(y - cy) < size)
					c = 0xF0E040;
				if (alarm && (x < 6 || y < 6 || x >= W - 6 || y >= H - 6))
					c = 0xE02020;
				px[y * W + x] = c;
			}
		return px;
	}

	/** The current picture as a JPEG file's bytes. */
	byte[] jpeg() {
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(W, H,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, W, H, render(), 0, W);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- HTTP CGI on loopback ----

	private void serve() {
		try {
			server = new ServerSocket(webPort, 10, InetAddress.getByName(ip));
		} catch (Exception e) {
			System.err.println("camera " + name + ": port " + webPort + " busy: " + e);
			return;
		}
		Thread t = new Thread("camera-cgi-" + key) {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						new Thread() {
							public void run() {
								answer(s);
							}
						}.start();
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void answer(Socket s) {
		try {
			InputStream in = s.getInputStream();
			StringBuilder head = new StringBuilder();
			int b;
			while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0)
				head.append((char) b);
			String target = head.toString().split(" ")[1];
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			Map<String, String> q = new HashMap<String, String>();
			if (target.contains("?"))
				for (String kv : target.substring(target.indexOf('?') + 1).split("&")) {
					int e = kv.indexOf('=');
					if (e > 0)
						q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
				}
			Object[] r = cgi(path, q);
			byte[] body = (byte[]) r[2];
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + r[0] + "\r\nContent-Type: " + r[1] + "\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	/** {status line, content type, body} for one CGI request. */
	synchronized Object[] cgi(String path, Map<String, String> q) throws Exception {
		boolean h264 = path.equals("/cgi-bin/CGIProxy.fcgi");
		String pri = h264 ? check(q.get("usr"), q.get("pwd")) : check(q.get("user"), q.get("pwd"));
		if ((type == 0) == h264 || !(h264 || path.endsWith(".cgi")))
			return new Object[] { "404 Not Found", "text/plain", "not found".getBytes() };
		if (pri == null)
			return new Object[] { "401 Unauthorized", "text/plain", "unauthorized".getBytes() };
		if (h264 ? "snapPicture2".equals(q.get("cmd")) : path.equals("/snapshot.cgi"))
			return new Object[] { "200 OK", "image/jpeg", jpeg() };
		String text = null;
		if (path.equals("/get_status.cgi")) {
			text = "var id='" + mac + "';\nvar sys_ver='0.37.2.36';\nvar app_ver='2.0.10.7';\nvar alias='"
					+ name + "';\nvar now=" + now() / 1000 + ";\nvar tz=" + tz + ";\nvar alarm_status="
					+ (alarmState(1) == 2 ? 1 : alarmState(2) == 2 ? 3 : 0)
					+ ";\nvar ddns_status=0;\nvar upnp_status=0;\nvar p2p_status=0;\nvar msn_status=0;\n";
		} else if (path.equals("/set_users.cgi") && pri.equals("3")) {
			for (int i = 0; i < 8; i++) {
				String u = q.get("user" + (i + 1));
				users[i] = u == null ? "" : u;
				pwds[i] = users[i].length() == 0 || q.get("pwd" + (i + 1)) == null ? "" : q.get("pwd" + (i + 1));
				pris[i] = users[i].length() == 0 || q.get("pri" + (i + 1)) == null ? "" : q.get("pri" + (i + 1));
			}
			text = "ok.\n";
		} else if (path.equals("/set_alarm.cgi") || path.equals("/set_misc.cgi")) {
			Map<String, String> m = path.equals("/set_alarm.cgi") ? mjAlarm : mjMisc;
			for (Map.Entry<String, String> e : q.entrySet())
				if (m.containsKey(e.getKey()) && (e.getValue().length() > 0 || e.getKey().equals("http_url")))
					// a schedule mask is 32 bits, kept and answered unsigned ("-1" is a full day)
					m.put(e.getKey(), e.getKey().matches("schedule_..._\\d") ? ""
							+ (Long.parseLong(e.getValue()) & 0xFFFFFFFFL) : e.getValue());
			text = "ok.\n";
		}
		if (text == null)
			return new Object[] { "404 Not Found", "text/plain", "not found".getBytes() };
		return new Object[] { "200 OK", "text/plain", text.getBytes("UTF-8") };
	}

	static String utc(long ms, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}
}
