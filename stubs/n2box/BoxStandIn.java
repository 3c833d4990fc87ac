package n2box;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NAS box (a device: the far end of the native XMPP client, not a rebuild).
 * stubs/jni/xmpp_jni.c hands it every message the app sends; it answers 128 (login state),
 * 211 (speed) and 214 (transfer type) at once through the int return, and puts everything else
 * in a queue that ONE worker thread works off one request at a time, answering each exactly
 * once: the request echoed back with "Response" (+ "ErrorCode" on failure, + result keys),
 * delivered through the native deliver(), which calls XmppManager.receiveMessageFromXmpp.
 * The worker only takes the next request after the app has handled the reply.
 * <p>
 * State lives in a folder on this machine (configure(); default java.io.tmpdir/n2box-state):
 * box.properties (accounts and box settings, copied from stubs/n2box/box.properties on first
 * use), disks/usb0 = "Local Disk 1" at /mnt/usb0 with its master database db/LocalDisk1.db,
 * disks/usb2 = "Removable Disk 1" (a USB stick) at /mnt/usb2 and disks/usb3 = "Removable Disk 2"
 * (an SD card) at /mnt/usb3 when those folders exist (listed with 1001), and the TV player
 * (BoxPlayer). Replies are computed from the request and that state. A share (301) is told to
 * its recipients with an 802 notice, which the box keeps for each until that user logs in.
 */
public final class BoxStandIn {
	static final int ERR_AUTH = 30005;		// unknown user or wrong password
	static final int ERR_UNBOUND = 30018;	// user not bound to this box, or this phone has no certificate of it (app asks for the bind code)
	static final int ERR_BIND = 30027;		// wrong bind code
	static final int ERR_EXISTS = 30105;	// name, mobile or target path already taken
	static final int ERR_NOT_FOUND = 30150;	// no such path or item
	static final int ERR_NO_DISK = 30125;	// no such disk
	static final int ERR_CANCELLED = 30017;	// transfer stopped by the app (the app keeps it silent)
	static final int ERR_NO_FILE = 20202;	// transfer source missing
	static final int ERR_NO_THUMB = 20203;	// no thumbnail/icon/avatar for that file
	static final int ERR_UNKNOWN = -1;		// unknown command

	private static final String LOCAL_MNT = "/mnt/usb0";
	private static final String REMOVABLE_MNT = "/mnt/usb2";
	private static final String SDCARD_MNT = "/mnt/usb3";

	private static final Object sLock = new Object();
	private static final LinkedBlockingQueue<String[]> sQueue = new LinkedBlockingQueue<String[]>();
	private static int sOutstanding;
	private static Thread sWorker;
	private static boolean sHeld;

	private static File sStateDir;
	private static Properties sProps;
	private static BoxDisk sLocal;
	private static BoxDisk sRemovable;
	private static BoxDisk sSdcard;
	private static BoxPlayer sPlayer = new BoxPlayer();
	/** notices kept for users who are not logged in on this phone, by user */
	private static final Map<String, List<String>> sPending = new ConcurrentHashMap<String, List<String>>();

	private static volatile boolean sLoggedIn;
	private static volatile String sUser;
	private static String sAria2Path = "";

	private static final Set<String> sCancelled = ConcurrentHashMap.newKeySet();
	private static final Set<String> sTransfers = ConcurrentHashMap.newKeySet();
	private static final Map<String, Integer> sSpeeds = new ConcurrentHashMap<String, Integer>();
	private static final Map<String, Integer> sReceived = new ConcurrentHashMap<String, Integer>();
	private static volatile int sKbPerSecond;

	private BoxStandIn() {
	}

	/** Bound by xmpp_jni.c: calls receiveMessageFromXmpp on the XmppManager kept by nativesetup. */
	private static native void deliver(int type, int status, int errorCode, String json);

	// ---------------------------------------------------------------- test hooks

	/**
	 * Uses stateDir as the box's state folder from now on (the box reloads everything from it).
	 * Like reset(), meant for a moment when the box is idle.
	 */
	public static void configure(String stateDir) {
		stopWorker();
		synchronized (sLock) {
			closeDisks();
			sStateDir = new File(stateDir);
			sProps = null;
			if (!sQueue.isEmpty()) {
				startWorker();
			}
		}
	}

	/**
	 * Back to a factory-fresh box: drops queued requests and the session, and deletes the state
	 * folder (its box.properties is copied again from stubs/n2box/box.properties on next use).
	 */
	public static void reset() {
		stopWorker();
		synchronized (sLock) {
			closeDisks();
			sQueue.clear();
			sOutstanding = 0;
			sProps = null;
			sLoggedIn = false;
			sUser = null;
			sAria2Path = "";
			BoxAria2.reset();
			sCancelled.clear();
			sTransfers.clear();
			sSpeeds.clear();
			sPending.clear();
			sPlayer = new BoxPlayer();
			sReceived.clear();
			sKbPerSecond = 0;
			BoxDisk.deleteTree(stateDir());
		}
	}

	/** From now on file content moves at kbPerSecond at most (0: at full speed), e.g. to watch a transfer run. */
	public static void throttle(int kbPerSecond) {
		sKbPerSecond = kbPerSecond;
	}

	/** Waits until every queued request (and notice) has been answered; false on timeout. */
	public static boolean awaitIdle(long ms) {
		long end = System.currentTimeMillis() + ms;
		synchronized (sLock) {
			while (sOutstanding > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				try {
					sLock.wait(left);
				} catch (InterruptedException e) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * While held the box answers nothing: the phone handles a tap before any answer to what the
	 * tap sent arrives, as over a real network.
	 */
	public static void hold(boolean held) {
		synchronized (sLock) {
			sHeld = held;
			sLock.notifyAll();
		}
	}

	/** Sends a box-to-app message (e.g. 801 DiskScanCompleted) after the requests already queued. */
	public static void notice(String json) {
		enqueue(json, true);
	}

	/**
	 * The box's one-key copy button: copies what Removable Disk 1 holds into 一键拷贝/folder on
	 * Local Disk 1, then tells the app (803 DiskCopyCompleted).
	 */
	public static void oneKeyCopy(String folder) throws IOException, JSONException {
		awaitIdle(5000);
		BoxDisk.copyTree(diskRoot(REMOVABLE_MNT), new File(diskRoot(), "一键拷贝/" + folder));
		JSONObject done = message("DataBaseNotify", sUser + "@familycloud.example", "DiskCopyCompleted");
		done.put("Time", BoxDisk.now());
		done.put("Response", "Success");
		notice(done.toString());
	}

	public static File stateDir() {
		synchronized (sLock) {
			if (sStateDir == null) {
				sStateDir = new File(System.getProperty("n2box.state",
						new File(System.getProperty("java.io.tmpdir"), "n2box-state").getPath()));
			}
			return sStateDir;
		}
	}

	/** The folder that is the box's Local Disk 1 (/mnt/usb0). */
	public static File diskRoot() {
		return diskRoot(LOCAL_MNT);
	}

	/** The folder of a disk by mount dir; "/mnt/usb2" (Removable Disk 1) exists once this made it. */
	public static File diskRoot(String mntDir) {
		File dir = new File(new File(stateDir(), "disks"), mntDir.substring(mntDir.lastIndexOf('/') + 1));
		dir.mkdirs();
		return dir;
	}

	/** The box's master database of Local Disk 1. */
	public static File masterDb() {
		return new File(new File(stateDir(), "db"), "LocalDisk1.db");
	}

	/** A box setting or account value (keys as in box.properties), after the changes made through the app. */
	public static String setting(String key) {
		synchronized (sLock) {
			return props().getProperty(key);
		}
	}

	/** Changes a box setting or account value (keys as in box.properties), e.g. box.linktv or box.users. */
	public static void setting(String key, String value) {
		synchronized (sLock) {
			props().setProperty(key, value);
			save();
		}
	}

	/** What the TV on the box's HDMI shows: Path (absent when nothing), Paused, Time (ms), Volume, Mute. */
	public static JSONObject tv() {
		return sPlayer.state();
	}

	/** The box ends the app's session (as when its XMPP server restarts): 128 answers "not logged in". */
	public static void dropSession() {
		sLoggedIn = false;
		sUser = null;
	}

	/** How many requests with this Command the app has sent (GetLoginState and the like included). */
	public static int received(String command) {
		Integer n = sReceived.get(command);
		return n == null ? 0 : n;
	}

	/** Whether the app is logged in (what 128 answers with 2). */
	public static boolean loggedIn() {
		return sLoggedIn;
	}

	// ---------------------------------------------------------------- from the native bridge

	/** Called by xmpp_jni.c for every message the app sends; category = type / 100 - 1 (unused). */
	static int onSend(int category, String json) {
		try {
			JSONObject req = new JSONObject(json);
			String ft = req.optString("FunctionType");
			String cmd = req.optString("Command");
			sReceived.merge(cmd, 1, Integer::sum);
			if ("Authentication".equals(ft) && "GetLoginState".equals(cmd)) {
				return sLoggedIn ? 2 : 0;
			}
			if ("Transfer".equals(ft)) {
				String path = req.optString("Path", null);
				String dest = req.optString("Destination", null);
				if ("GetSpeed".equals(cmd)) {
					Integer speed = path == null ? null : sSpeeds.get(path);
					return speed == null ? 0 : speed;
				} else if ("GetTransferType".equals(cmd)) {
					return path != null && sTransfers.contains(path) ? 1 : 0;
				} else if ("StopSendFile".equals(cmd) || "StopRecvFile".equals(cmd)
						|| "StopTransfer".equals(cmd) || "DeleteTransfer".equals(cmd)) {
					mark(sCancelled, true, path, dest);
				} else if ("SendFile".equals(cmd) || "ContinueSendFile".equals(cmd) || "GetFile".equals(cmd)
						|| "ContinueRecvFile".equals(cmd) || "GetDecryptFile".equals(cmd)) {
					mark(sCancelled, false, path, dest);
					mark(sTransfers, true, path, dest);
				}
			}
		} catch (JSONException e) {
			// not JSON: the worker drops it
		}
		enqueue(json, false);
		return 0;
	}

	private static void mark(Set<String> set, boolean add, String... keys) {
		for (String k : keys) {
			if (k != null) {
				if (add) {
					set.add(k);
				} else {
					set.remove(k);
				}
			}
		}
	}

	// ---------------------------------------------------------------- worker

	private static void enqueue(String json, boolean notice) {
		synchronized (sLock) {
			sOutstanding++;
			sQueue.add(new String[] { json, notice ? "notice" : "request" });
			if (sWorker == null || !sWorker.isAlive()) {
				startWorker();
			}
		}
	}

	private static void startWorker() {
		sWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "n2box-worker");
		sWorker.setDaemon(true);
		sWorker.start();
	}

	private static void work() {
		while (!Thread.currentThread().isInterrupted()) {
			String[] item;
			try {
				item = sQueue.take();
				synchronized (sLock) {
					while (sHeld) {
						sLock.wait();
					}
				}
			} catch (InterruptedException e) {
				return;
			}
			try {
				if ("notice".equals(item[1])) {
					deliver(0, 0, 0, item[0]);
				} else {
					handle(item[0]);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				synchronized (sLock) {
					if (sOutstanding > 0) {
						sOutstanding--;
					}
					sLock.notifyAll();
				}
			}
		}
	}

	private static void stopWorker() {
		Thread w;
		synchronized (sLock) {
			w = sWorker;
			sWorker = null;
		}
		if (w != null && w != Thread.currentThread()) {
			w.interrupt();
			try {
				w.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void handle(String json) {
		JSONObject req;
		try {
			req = new JSONObject(json);
		} catch (JSONException e) {
			System.err.println("n2box: not JSON, dropped: " + json);
			return;
		}
		String ft = req.optString("FunctionType");
		String cmd = req.optString("Command");
		try {
			if ("Authentication".equals(ft)) {
				authentication(req, cmd);
			} else if ("Transfer".equals(ft)) {
				transfer(req, cmd);
			} else if ("DataBase".equals(ft)) {
				dataBase(req, cmd);
			} else if ("System".equals(ft)) {
				system(req, cmd);
			} else if ("Visit".equals(ft)) {
				visit(req, cmd);
			} else if ("Aria2".equals(ft)) {
				aria2(req, cmd);
			} else if ("Player".equals(ft)) {
				String path = "Play".equals(cmd) ? req.optString("Parameter").replaceFirst("^file://", "")
						: req.optString("Path");
				BoxDisk d = disk(path);
				String rel = d == null ? null : d.rel(path);
				reply(req, sPlayer.handle(req, cmd, tvConnected(), rel == null ? null : d.host(rel)));
			} else if ("Thunder".equals(ft)) {
				if ("DeviceKey".equals(cmd)) {
					req.put("Key", props().getProperty("box.serial"));
				}
				success(req);
			} else {
				fail(req, ERR_UNKNOWN);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				fail(new JSONObject(json), ERR_UNKNOWN);
			} catch (JSONException e) {
				// cannot happen: parsed above
			}
		} finally {
			for (BoxDisk d : disks()) {
				d.endOp();
			}
		}
	}

	private static void success(JSONObject r) throws JSONException {
		r.put("Response", "Success");
		deliver(0, 0, 0, r.toString());
	}

	private static void fail(JSONObject r, int code) throws JSONException {
		r.put("Response", "Failed");
		r.put("ErrorCode", code);
		deliver(0, 0, code, r.toString());
	}

	/** A message the box sends of its own accord (answered with success() like a reply). */
	private static JSONObject message(String functionType, String jid, String command) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("Action", "FunctionCall");
		m.put("FunctionType", functionType);
		m.put("JID", jid);
		m.put("Command", command);
		return m;
	}

	/** A copy begins: 213 SendStart / 212 RecvStart (the request echoed under that name) turns the app's row Transfering. */
	private static void started(JSONObject req, String command) throws JSONException {
		JSONObject start = new JSONObject(req.toString());
		start.put("Command", command);
		success(start);
	}

	private static void reply(JSONObject r, int code) throws JSONException {
		if (code == 0) {
			success(r);
		} else {
			fail(r, code);
		}
	}

	// ---------------------------------------------------------------- settings and disks

	private static Properties props() {
		if (sProps == null) {
			File file = new File(stateDir(), "box.properties");
			Properties p = new Properties();
			try {
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					InputStream in = openDefaults();
					try {
						p.load(in);
					} finally {
						in.close();
					}
					store(p, file);
				} else {
					InputStream in = new FileInputStream(file);
					try {
						p.load(in);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("n2box: cannot read box settings", e);
			}
			sProps = p;
		}
		return sProps;
	}

	/** -Dn2box.properties=FILE, else stubs/n2box/box.properties of the working directory, else the class path. */
	private static InputStream openDefaults() throws IOException {
		String name = System.getProperty("n2box.properties");
		File file = new File(name != null ? name : "stubs/n2box/box.properties");
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		InputStream in = BoxStandIn.class.getResourceAsStream("box.properties");
		if (in == null) {
			throw new IOException("box.properties not found: " + file.getAbsolutePath());
		}
		return in;
	}

	private static void save() {
		store(props(), new File(stateDir(), "box.properties"));
	}

	private static void store(Properties p, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				p.store(out, "n2box state (copy of stubs/n2box/box.properties, changed by the app)");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("n2box: cannot write " + file, e);
		}
	}

	private static List<BoxDisk> disks() {
		synchronized (sLock) {
			List<BoxDisk> list = new ArrayList<BoxDisk>();
			if (sLocal == null) {
				sLocal = new BoxDisk(1, "Local Disk 1", 1, "/dev/sda1", LOCAL_MNT, diskRoot(LOCAL_MNT), masterDb());
			}
			sLocal.mUsers.clear();
			sLocal.mUsers.addAll(list("box.users"));
			list.add(sLocal);
			File removable = new File(new File(stateDir(), "disks"), "usb2");
			if (removable.isDirectory()) {
				if (sRemovable == null) {
					sRemovable = new BoxDisk(2, "Removable Disk 1", 0, "/dev/sdb1", REMOVABLE_MNT, removable, null);
				}
				list.add(sRemovable);
			}
			File sdcard = new File(new File(stateDir(), "disks"), "usb3");
			if (sdcard.isDirectory()) {
				if (sSdcard == null) {
					sSdcard = new BoxDisk(3, "Removable Disk 2", 0, "/dev/mmcblk0p1", SDCARD_MNT, sdcard, null);
				}
				list.add(sSdcard);
			}
			return list;
		}
	}

	private static void closeDisks() {
		if (sLocal != null) {
			sLocal.close();
		}
		sLocal = null;
		sRemovable = null;
		sSdcard = null;
	}

	private static BoxDisk disk(String boxPath) {
		for (BoxDisk d : disks()) {
			if (d.owns(boxPath)) {
				return d;
			}
		}
		return null;
	}

	private static List<String> list(String key) {
		List<String> out = new ArrayList<String>();
		for (String s : props().getProperty(key, "").split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static void setList(String key, List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			sb.append(sb.length() > 0 ? "," : "").append(v);
		}
		props().setProperty(key, sb.toString());
		save();
	}

	private static boolean exists(String user) {
		return user != null && props().getProperty("user." + user + ".password") != null;
	}

	private static String byMobile(String mobile) {
		for (String key : props().stringPropertyNames()) {
			if (key.startsWith("user.") && key.endsWith(".mobile") && props().getProperty(key).equals(mobile)) {
				return key.substring(5, key.length() - 7);
			}
		}
		return null;
	}

	private static boolean bound(String user) {
		return user != null && list("box.users").contains(user);
	}

	private static void bind(String user) {
		List<String> users = list("box.users");
		if (!users.contains(user)) {
			users.add(user);
			setList("box.users", users);
		}
		for (BoxDisk d : disks()) {
			if (d.isLocal()) {
				d.scan();
				d.ensureUser(user);
			}
		}
	}

	/** Whether the phone holds the user's certificate of the box: user.NAME.phones, when set, lists its DeviceIDs. */
	private static boolean authorised(String user, String deviceId) {
		return props().getProperty("user." + user + ".phones") == null || list("user." + user + ".phones").contains(deviceId);
	}

	/** 113 and 126 hand the phone its certificate of the box. */
	private static void authorise(String user, String deviceId) {
		List<String> phones = list("user." + user + ".phones");
		if (props().getProperty("user." + user + ".phones") != null && !phones.contains(deviceId)) {
			phones.add(deviceId);
			setList("user." + user + ".phones", phones);
		}
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase(Locale.CHINESE);
	}

	// ---------------------------------------------------------------- 100 Authentication

	private static void authentication(JSONObject req, String cmd) throws JSONException, IOException {
		Properties p = props();
		String user = lower(req.optString("UserName", null));
		String boxJid = p.getProperty("box.jid");
		if ("Register".equals(cmd)) {
			String mobile = req.optString("Mobile");
			if (user == null || user.isEmpty() || exists(user) || byMobile(mobile) != null) {
				fail(req, ERR_EXISTS);
				return;
			}
			p.setProperty("user." + user + ".password", req.optString("Password"));
			p.setProperty("user." + user + ".mobile", mobile);
			save();
			success(req);
		} else if ("Login".equals(cmd)) {
			if (!exists(user) || !req.optString("Password").equals(p.getProperty("user." + user + ".password"))) {
				fail(req, ERR_AUTH);
				return;
			}
			sUser = user;
			sLoggedIn = true;
			success(req);
			List<String> pending = sPending.remove(user);
			for (String notice : pending == null ? new ArrayList<String>() : pending) {
				deliver(0, 0, 0, notice);
			}
		} else if ("LoginBox".equals(cmd)) {
			if (!sLoggedIn) {
				fail(req, ERR_AUTH);
			} else if (!boxJid.equals(req.optString("BOXJID")) || !bound(sUser)
					|| !authorised(sUser, req.optString("DeviceID"))) {
				fail(req, ERR_UNBOUND);
			} else {
				bind(sUser);
				req.put("BoxType", p.getProperty("box.type"));
				success(req);
			}
		} else if ("LogoutBox".equals(cmd)) {
			// leaving the box ends the session: the box then logs the user out (107, what the
			// password change screen waits for) *(inferred)*
			success(req);
			JSONObject logout = new JSONObject();
			logout.put("Action", "FunctionCall");
			logout.put("FunctionType", "Authentication");
			logout.put("JID", req.optString("JID"));
			logout.put("Command", "Logout");
			logout.put("UserName", sUser);
			sLoggedIn = false;
			sUser = null;
			success(logout);
		} else if ("Logout".equals(cmd)) {
			sLoggedIn = false;
			sUser = null;
			success(req);
		} else if ("ChangePassword".equals(cmd)) {
			if (!exists(sUser) || !req.optString("OldPassword").equals(p.getProperty("user." + sUser + ".password"))) {
				fail(req, ERR_AUTH);
				return;
			}
			p.setProperty("user." + sUser + ".password", req.optString("NewPassword"));
			save();
			success(req);
		} else if ("LostPassword".equals(cmd)) {
			reply(req, exists(user) ? 0 : ERR_AUTH);
		} else if ("RecoveryPassword".equals(cmd) || "ModifyPassword".equals(cmd)) {
			if (!exists(user)) {
				fail(req, ERR_AUTH);
				return;
			}
			p.setProperty("user." + user + ".password",
					req.optString("RecoveryPassword".equals(cmd) ? "NewPassword" : "Password"));
			save();
			success(req);
		} else if ("QueryMobile".equals(cmd)) {
			// Success = the number is free to register
			reply(req, byMobile(req.optString("Mobile")) == null ? 0 : ERR_EXISTS);
		} else if ("QueryUserName".equals(cmd)) {
			reply(req, exists(user) ? ERR_EXISTS : 0);
		} else if ("Bind".equals(cmd)) {
			if (!exists(user) || !req.optString("Password").equals(p.getProperty("user." + user + ".password"))) {
				fail(req, ERR_AUTH);
			} else if (!p.getProperty("box.bindcode").equals(req.optString("Captcha"))) {
				fail(req, ERR_BIND);
			} else {
				String nick = req.optString("NickName");
				if (!nick.isEmpty()) {
					p.setProperty("box.nickname", nick);
				}
				bind(user);
				authorise(user, req.optString("DeviceID"));
				req.put("BOXJID", boxJid);
				success(req);
			}
		} else if ("GetRoster".equals(cmd)) {
			if (!sLoggedIn) {
				fail(req, ERR_AUTH);
				return;
			}
			JSONArray roster = new JSONArray();
			if (bound(sUser)) {
				JSONObject box = new JSONObject();
				box.put("BOXJID", boxJid);
				box.put("NickName", p.getProperty("box.nickname"));
				box.put("Status", "ONLINE");
				roster.put(box);
			}
			req.put("Roster", roster);
			req.put("Count", roster.length());
			success(req);
		} else if ("ModifyMobile".equals(cmd)) {
			String mobile = req.optString("Mobile");
			String owner = byMobile(mobile);
			if (!exists(sUser) || (owner != null && !owner.equals(sUser))) {
				fail(req, exists(sUser) ? ERR_EXISTS : ERR_AUTH);
				return;
			}
			p.setProperty("user." + sUser + ".mobile", mobile);
			save();
			success(req);
		} else if ("ModifyNick".equals(cmd)) {
			// UserName carries the new nickname of the box
			if (!boxJid.equals(req.optString("BOXJID")) || req.optString("UserName").isEmpty()) {
				fail(req, ERR_NOT_FOUND);
				return;
			}
			p.setProperty("box.nickname", req.optString("UserName"));
			save();
			success(req);
			JSONObject changed = message("Authentication", req.optString("JID"), "RosterChanged");
			changed.put("BOXJID", boxJid);
			changed.put("NickName", p.getProperty("box.nickname"));
			success(changed);
		} else if ("GetMobile".equals(cmd)) {
			if (!exists(user)) {
				fail(req, ERR_AUTH);
				return;
			}
			req.put("Mobile", p.getProperty("user." + user + ".mobile", ""));
			success(req);
		} else if ("GetUserName".equals(cmd)) {
			// login name or mobile; empty (the app's re-login) = the session's user
			String name = user == null || user.isEmpty() ? (sLoggedIn ? sUser : null)
					: exists(user) ? user : byMobile(user);
			if (name == null) {
				fail(req, ERR_AUTH);
				return;
			}
			req.put("UserName", name);
			success(req);
		} else if ("ShowSafeKey".equals(cmd)) {
			if (!exists(sUser)) {
				fail(req, ERR_AUTH);
				return;
			}
			req.put("SafeKey", p.getProperty("user." + sUser + ".safekey", ""));
			success(req);
		} else if ("RemoveRoster".equals(cmd)) {
			List<String> users = list("box.users");
			if (!boxJid.equals(req.optString("BOXJID")) || !users.remove(sUser)) {
				fail(req, ERR_NOT_FOUND);
				return;
			}
			setList("box.users", users);
			props().remove("user." + sUser + ".phones");
			save();
			req.put("JID", boxJid);
			success(req);
		} else if ("DownLoadCert".equals(cmd)) {
			if (!sLoggedIn || !boxJid.equals(req.optString("BOXJID"))
					|| !p.getProperty("box.bindcode").equals(req.optString("Captcha"))) {
				fail(req, ERR_BIND);
				return;
			}
			bind(sUser);
			authorise(sUser, req.optString("DeviceID"));
			success(req);
		} else if ("QuerySambaUser".equals(cmd)) {
			req.put("Status", list("box.samba").contains(user) ? "Open" : "Close");
			success(req);
		} else if ("AddSambaUser".equals(cmd) || "DeleteSambaUser".equals(cmd)) {
			if (!exists(user)) {
				fail(req, ERR_AUTH);
				return;
			}
			List<String> samba = list("box.samba");
			samba.remove(user);
			if ("AddSambaUser".equals(cmd)) {
				samba.add(user);
			}
			setList("box.samba", samba);
			success(req);
		} else if ("ModifyAvatar".equals(cmd)) {
			File src = new File(req.optString("Path"));
			if (!exists(sUser) || !src.isFile()) {
				fail(req, ERR_NO_THUMB);
				return;
			}
			BoxDisk.copyTree(src, avatar(sUser));
			success(req);
		} else if ("GetAvatar".equals(cmd)) {
			File a = avatar(sUser);
			if (sUser == null || !a.isFile()) {
				fail(req, ERR_NO_THUMB);
				return;
			}
			BoxDisk.copyTree(a, new File(req.optString("Path")));
			success(req);
		} else if ("GetRosterAvatar".equals(cmd)) {
			File a = avatar(user);
			if (user == null || !a.isFile()) {
				fail(req, ERR_NO_THUMB);
				return;
			}
			// the app looks for <Path>/<user>_avatar.jpeg and matches the reply by that path
			File copy = new File(req.optString("Path"), user + "_avatar.jpeg");
			BoxDisk.copyTree(a, copy);
			req.put("GetRosterAvatar", copy.getPath());
			success(req);
		} else {
			fail(req, ERR_UNKNOWN);
		}
	}

	/** The picture the box keeps as a user's avatar (121 writes it; 120 and 124 hand it out). */
	public static File avatar(String user) {
		return new File(new File(stateDir(), "avatars"), user + ".png");
	}

	// ---------------------------------------------------------------- 200 Transfer

	private static void transfer(JSONObject req, String cmd) throws JSONException, IOException {
		String path = req.optString("Path");
		String dest = req.optString("Destination");
		if ("SendFile".equals(cmd) || "ContinueSendFile".equals(cmd)) {
			// a resumed upload ends with a SendFile reply
			req.put("Command", "SendFile");
			upload(req, new File(path), dest);
		} else if ("GetFile".equals(cmd) || "ContinueRecvFile".equals(cmd) || "GetDecryptFile".equals(cmd)) {
			if ("ContinueRecvFile".equals(cmd)) {
				req.put("Command", "GetFile");
			}
			download(req, path, new File(dest), "GetDecryptFile".equals(cmd));
		} else if ("GetThumbnail".equals(cmd) || "GetIcon".equals(cmd)) {
			String boxPath = path.endsWith(".thumbnail") ? path.substring(0, path.length() - ".thumbnail".length()) : path;
			BoxDisk d = disk(boxPath);
			String rel = d == null ? null : d.rel(boxPath);
			// a 209 for the file's own path (the photo viewer) gets the picture itself
			boolean whole = "GetThumbnail".equals(cmd) && boxPath.equals(path);
			reply(req, rel != null && thumbnail(d.host(rel), new File(dest), whole) ? 0 : ERR_NO_THUMB);
		} else if ("StopSendFile".equals(cmd) || "StopRecvFile".equals(cmd)
				|| "StopTransfer".equals(cmd) || "DeleteTransfer".equals(cmd)) {
			success(req);
		} else {
			fail(req, ERR_UNKNOWN);
		}
	}

	private static void upload(JSONObject req, File src, String dest) throws JSONException, IOException {
		BoxDisk d = disk(dest);
		String rel = d == null ? null : d.rel(dest);
		if (cancelled(req)) {
			fail(req, ERR_CANCELLED);
			return;
		}
		if (!src.isFile()) {
			fail(req, ERR_NO_FILE);
			return;
		}
		if (rel == null || rel.isEmpty()) {
			fail(req, ERR_NOT_FOUND);
			return;
		}
		boolean encrypted = "1".equals(req.optString("Encrypted"));
		if (encrypted && !rel.endsWith(".hyencrypt")) {
			rel = rel + ".hyencrypt";
		}
		String user = sUser != null ? sUser : BoxDisk.PUBLIC;
		if (d.isLocal()) {
			d.scan();
			if (d.mkdirs(BoxDisk.parentOf(rel), user) < 0) {
				fail(req, ERR_NOT_FOUND);
				return;
			}
		} else {
			d.host(BoxDisk.parentOf(rel)).mkdirs();
		}
		File part = new File(d.host(BoxDisk.parentOf(rel)), "." + BoxDisk.nameOf(rel) + ".part");
		boolean done = false;
		try {
			started(req, "SendStart");
			done = copy(req, src, part, encrypted ? key(user) : null);
		} finally {
			if (!done) {
				part.delete();
			}
		}
		if (!done) {
			fail(req, ERR_CANCELLED);
			return;
		}
		File target = d.host(rel);
		BoxDisk.deleteTree(target);
		if (!part.renameTo(target)) {
			fail(req, ERR_NOT_FOUND);
			return;
		}
		d.uploaded(rel, user, req.optString("Device"));
		if (encrypted) {
			d.safeName(rel);
		}
		success(req);
	}

	private static void download(JSONObject req, String path, File dst, boolean decrypt) throws JSONException, IOException {
		BoxDisk d = disk(path);
		String rel = d == null ? null : d.rel(path);
		if (cancelled(req)) {
			fail(req, ERR_CANCELLED);
			return;
		}
		if (rel != null) {
			d.scan();
		}
		if (rel == null || !d.host(rel).isFile() || (d.isLocal() && d.find(rel) == null)) {
			fail(req, ERR_NO_FILE);
			return;
		}
		dst.getAbsoluteFile().getParentFile().mkdirs();
		File part = new File(dst.getPath() + ".part");
		boolean done = false;
		try {
			started(req, "RecvStart");
			done = copy(req, d.host(rel), part, decrypt ? key(sUser) : null);
		} finally {
			if (!done) {
				part.delete();
			}
		}
		if (!done) {
			fail(req, ERR_CANCELLED);
			return;
		}
		dst.delete();
		reply(req, part.renameTo(dst) ? 0 : ERR_NO_FILE);
	}

	private static boolean cancelled(JSONObject req) {
		return sCancelled.contains(req.optString("Path")) || sCancelled.contains(req.optString("Destination"));
	}

	/** The safety box key of a user ("EncryptionKey" of 321, else the SafeKey), or null. */
	private static byte[] key(String user) {
		String k = props().getProperty("user." + user + ".encryptionkey", props().getProperty("user." + user + ".safekey", ""));
		return k.isEmpty() ? new byte[] { 0x5a } : k.getBytes();
	}

	/**
	 * Copies src to dst (XOR with key when given; no faster than throttle()), with Loading replies
	 * every 10% for files of a megabyte or more, keeping the current speed for 211. False when the
	 * app stopped it.
	 */
	private static boolean copy(JSONObject req, File src, File dst, byte[] key) throws IOException, JSONException {
		long total = src.length();
		long done = 0;
		long start = System.nanoTime();
		int lastStep = 0;
		String[] ids = { req.optString("Path"), req.optString("Destination") };
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					if (cancelled(req)) {
						return false;
					}
					if (key != null) {
						for (int i = 0; i < n; i++) {
							buf[i] ^= key[(int) ((done + i) % key.length)];
						}
					}
					out.write(buf, 0, n);
					done += n;
					while (sKbPerSecond > 0 && done * 1000 / (sKbPerSecond * 1024L) > (System.nanoTime() - start) / 1000000) {
						if (cancelled(req)) {
							return false;
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return false;
						}
					}
					long ns = Math.max(1, System.nanoTime() - start);
					int kbs = (int) (done * 1000000000L / ns / 1024);
					for (String id : ids) {
						sSpeeds.put(id, kbs);
					}
					int step = total > 0 ? (int) (done * 10 / total) : 10;
					if (total >= 1024 * 1024 && step > lastStep && step < 10) {
						lastStep = step;
						JSONObject loading = new JSONObject(req.toString());
						loading.put("Response", "Loading");
						loading.put("Percent", step * 10);
						deliver(0, 0, 0, loading.toString());
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
			for (String id : ids) {
				sSpeeds.remove(id);
			}
		}
		return true;
	}

	/** A JPEG of at most 160 px for an image file, or its own bytes (whole); false for anything else. */
	private static boolean thumbnail(File src, File dst, boolean whole) {
		if (!src.isFile() || BoxDisk.typeOf(src.getName()) != 3 || src.getName().endsWith(".hyencrypt")) {
			return false;
		}
		try {
			BufferedImage img = ImageIO.read(src);
			if (img == null) {
				return false;
			}
			dst.getAbsoluteFile().getParentFile().mkdirs();
			File part = new File(dst.getPath() + ".part");
			if (whole) {
				java.nio.file.Files.copy(src.toPath(), part.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} else {
				double scale = Math.min(1.0, 160.0 / Math.max(img.getWidth(), img.getHeight()));
				int w = Math.max(1, (int) (img.getWidth() * scale));
				int h = Math.max(1, (int) (img.getHeight() * scale));
				BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = thumb.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(img, 0, 0, w, h, null);
				g.dispose();
				if (!ImageIO.write(thumb, "jpg", part)) {
					return false;
				}
			}
			dst.delete();
			return part.renameTo(dst);
		} catch (IOException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- 300 DataBase

	private static void dataBase(JSONObject req, String cmd) throws JSONException, IOException {
		Properties p = props();
		String user = sUser != null ? sUser : lower(req.optString("JID").replaceAll("@.*", ""));
		String path = req.optString("Path");
		if ("Refresh".equals(cmd)) {
			refresh(req, path, new File(req.optString("Destination")), req.optString("OPID", "0"));
			return;
		}
		if ("GetSafeKey".equals(cmd)) {
			req.put("SafeKey", p.getProperty("user." + user + ".safekey", ""));
			success(req);
			return;
		} else if ("SetSafeKey".equals(cmd) || "SetEncryptionKey".equals(cmd)) {
			boolean safe = "SetSafeKey".equals(cmd);
			p.setProperty("user." + user + (safe ? ".safekey" : ".encryptionkey"),
					req.optString(safe ? "SafeKey" : "EncryptionKey"));
			save();
			success(req);
			return;
		} else if ("ListUsers".equals(cmd)) {
			JSONArray users = new JSONArray();
			for (String u : list("box.users")) {
				users.put(new JSONObject().put("name", u));
			}
			req.put("Users", users);
			success(req);
			return;
		} else if ("GetDiskSpaceInfo".equals(cmd)) {
			JSONArray users = new JSONArray();
			List<String> names = new ArrayList<String>(list("box.users"));
			names.add(0, BoxDisk.PUBLIC);
			for (String u : names) {
				long bytes = 0;
				for (BoxDisk d : disks()) {
					if (d.isLocal()) {
						d.scan();
						bytes += d.usedBy(u);
					}
				}
				users.put(new JSONObject().put("Name", u).put("Space", bytes / (1024 * 1024)));
			}
			JSONObject space = new JSONObject();
			space.put("Count", names.size());
			space.put("Users", users);
			req.put("UserSpace", space.toString());
			success(req);
			return;
		} else if ("GetPartitionSpaceInfo".equals(cmd)) {
			int count = 0;
			for (BoxDisk d : disks()) {
				count += d.isLocal() ? 1 : 0;
			}
			req.put("Count", count);
			success(req);
			return;
		} else if ("ListLabels".equals(cmd)) {
			Set<String> labels = new TreeSet<String>();
			for (BoxDisk d : disks()) {
				if (d.isLocal()) {
					d.scan();
					d.labels(user, labels);
				}
			}
			JSONArray array = new JSONArray();
			for (String l : labels) {
				array.put(new JSONObject().put("name", l));
			}
			req.put("Count", array.length());
			req.put("Labels", array);
			success(req);
			return;
		}

		if ("Move".equals(cmd) || "Copy".equals(cmd)) {
			String source = req.optString("Source");
			String destination = req.optString("Destination");
			BoxDisk from = disk(source);
			BoxDisk to = disk(destination);
			boolean overwrite = "true".equals(req.optString("OverwriteFile"));
			if (from == null || to == null || from.rel(source) == null || to.rel(destination) == null) {
				fail(req, ERR_NOT_FOUND);
				return;
			}
			from.scan();
			to.scan();
			int code;
			if ("Move".equals(cmd) && from == to) {
				code = from.move(from.rel(source), to.rel(destination), overwrite);
			} else {
				code = to.copyIn(from.host(from.rel(source)), to.rel(destination), overwrite, user);
				if (code == 0 && "Move".equals(cmd)) {
					code = from.removed(from.rel(source));
				}
			}
			reply(req, code);
			return;
		}

		BoxDisk d = disk(path);
		String rel = d == null ? null : d.rel(path);
		if ("CleanTrash".equals(cmd) && path.isEmpty()) {
			for (BoxDisk each : disks()) {
				if (each.isLocal()) {
					each.scan();
					each.cleanTrash("", user);
				}
			}
			success(req);
			return;
		}
		if (rel == null) {
			fail(req, ERR_NOT_FOUND);
			return;
		}
		d.scan();
		int code;
		if ("MakeDir".equals(cmd)) {
			code = d.makeDir(rel, user);
		} else if ("Delete".equals(cmd)) {
			code = d.delete(rel);
		} else if ("Undelete".equals(cmd)) {
			code = d.undelete(rel);
		} else if ("CleanTrash".equals(cmd)) {
			code = d.cleanTrash(rel, user);
		} else if ("SetLabel".equals(cmd)) {
			code = d.setLabel(rel, req.optString("Label"));
		} else if ("Share".equals(cmd)) {
			code = share(d, rel, path, user, req.optString("ToUser").split(","), req.optString("Time"));
		} else if ("ChangeOwner".equals(cmd)) {
			code = bound(req.optString("ToUser")) ? d.changeOwner(rel, req.optString("ToUser")) : ERR_NOT_FOUND;
		} else if ("Encrypt".equals(cmd)) {
			code = d.encrypt(rel, key(user));
		} else if ("Decrypt".equals(cmd)) {
			String dir = req.optString("DecryptFilePath");
			code = d.owns(dir) ? d.decrypt(rel, d.rel(dir), key(user)) : ERR_NOT_FOUND;
		} else if ("Backup".equals(cmd) || "Unbackup".equals(cmd)) {
			code = d.isLocal() && d.find(rel) != null ? 0 : ERR_NOT_FOUND;
		} else {
			code = ERR_UNKNOWN;
		}
		reply(req, code);
	}

	/** 301 to each of the users (all bound), each told with an 802 notice kept until they log in. */
	private static int share(BoxDisk d, String rel, String path, String owner, String[] toUsers, String time)
			throws JSONException {
		for (String to : toUsers) {
			if (!bound(to)) {
				return ERR_NOT_FOUND;
			}
		}
		for (String to : toUsers) {
			int code = d.share(rel, owner, to, time);
			if (code != 0) {
				return code;
			}
			JSONObject notice = new JSONObject();
			notice.put("FunctionType", "DataBaseNotify");
			notice.put("Command", "Share");
			notice.put("Path", path);
			notice.put("FileType", BoxDisk.typeOf(BoxDisk.nameOf(rel)));
			notice.put("FromUser", owner);
			notice.put("Time", time);
			notice.put("Response", "Success");
			sPending.computeIfAbsent(to, k -> new ArrayList<String>()).add(notice.toString());
		}
		return 0;
	}

	private static boolean tvConnected() {
		return !"NotConnected".equals(props().getProperty("box.linktv", "NotConnected"));
	}

	/** 317: disks.db for "/", else the disk's full snapshot (OPID 0) or its rows newer than OPID. */
	private static void refresh(JSONObject req, String mnt, File dest, String opidText) throws JSONException, IOException {
		if ("/".equals(mnt)) {
			writeDisks(dest);
			success(req);
			return;
		}
		BoxDisk d = disk(mnt);
		if (d == null || !d.isLocal() || !d.mMntDir.equals(mnt)) {
			fail(req, ERR_NO_DISK);
			return;
		}
		int opid;
		try {
			opid = Integer.parseInt(opidText.trim());
		} catch (NumberFormatException e) {
			opid = 0;
		}
		d.scan();
		d.endOp();
		if (d.export(dest, opid)) {
			success(req);
		} else {
			req.put("Response", "Same");
			deliver(0, 0, 0, req.toString());
		}
	}

	private static void writeDisks(File dest) throws IOException {
		dest.getAbsoluteFile().getParentFile().mkdirs();
		File tmp = new File(dest.getAbsoluteFile().getParentFile(), "." + dest.getName() + ".box");
		tmp.delete();
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(tmp, null);
		try {
			db.execSQL("CREATE TABLE disks (id INTEGER, alias TEXT, atax TEXT, fsname TEXT, mntdir TEXT,"
					+ " free INTEGER, total INTEGER, ready INTEGER)");
			for (BoxDisk d : disks()) {
				db.execSQL("INSERT INTO disks VALUES (?, ?, ?, ?, ?, ?, ?, 1)", new Object[] { d.mId, d.mAlias,
						String.valueOf(d.mAtax), d.mFsName, d.mMntDir, d.freeMB(), Math.max(1, d.totalMB()) });
			}
		} finally {
			db.close();
		}
		for (String suffix : new String[] { "-journal", "-wal", "-shm" }) {
			new File(tmp.getPath() + suffix).delete();
		}
		java.nio.file.Files.move(tmp.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	// ---------------------------------------------------------------- 600 System, 1000 Visit, 700 Aria2

	private static void system(JSONObject req, String cmd) throws JSONException, IOException {
		Properties p = props();
		BoxDisk local = disks().get(0);
		// the local disk sits in the HDD slot of its atax: 610/613/614 name it HDD<atax>
		String slot = "HDD" + local.mAtax;
		String used = (local.totalMB() - local.freeMB()) + "MB";
		String backupSize = "1".equals(p.getProperty("box.backup", "0")) ? used : "0MB";
		if ("GetProductInfo".equals(cmd)) {
			req.put("SerialNum", p.getProperty("box.serial"));
			req.put("Model", p.getProperty("box.type"));
			req.put("SoftwareVersion", p.getProperty("box.software"));
			req.put("HardwareVersion", p.getProperty("box.hardware"));
			req.put("Runtime", String.valueOf(runtime()));
		} else if ("GetDeviceInfo".equals(cmd)) {
			req.put("Model", p.getProperty("box.type"));
			req.put("LinkTV", p.getProperty("box.linktv", "NotConnected"));
			for (String hdd : new String[] { "HDD0", "HDD1" }) {
				req.put(hdd + " Model", hdd.equals(slot) ? "StandIn Disk" : "unknow");
			}
			// Every network field in this stub is a fixed value that is not read from any
			// interface: the loopback address, a placeholder MAC and a 1000Mbps Ethernet link. The
			// reply is the same on every machine, unlike a device on a LAN, which reports the
			// addresses of its own interfaces.
			req.put("CurrentIP", "127.0.0.1");
		} else if ("GetRunningTime".equals(cmd)) {
			req.put("Runtime", String.valueOf(runtime()));
		} else if ("GetIP".equals(cmd)) {
			req.put("IP", "127.0.0.1");
		} else if ("GetNetworkInfo".equals(cmd)) {
			req.put("IP", "127.0.0.1");
			req.put("CurrentIP", "127.0.0.1");
			req.put("MAC", "00:00:00:00:00:01");
			req.put("Gateway", "127.0.0.1");
			req.put("LinkType", "Ethernet");
			req.put("SSID", "");
			req.put("Speed", "1000Mbps");
			req.put("SignalIntensity", "");
			req.put("Channel", "");
		} else if (cmd.startsWith("GetHDD") && cmd.endsWith("Capacity")) {
			if (!cmd.equals("Get" + slot + "Capacity")) {
				fail(req, ERR_NO_DISK);
				return;
			}
			req.put("Format", "NTFS");
			req.put("TotalSize", local.totalMB() + "MB");
			req.put("FreeSize", local.freeMB() + "MB");
			req.put("UsedSize", used);
			req.put("BackupSize", backupSize);
		} else if (cmd.startsWith("GetHDD") && cmd.endsWith("Info")) {
			if (!cmd.equals("Get" + slot + "Info")) {
				fail(req, ERR_NO_DISK);
				return;
			}
			req.put("Format", "NTFS");
			// SMART: health attributes ok, 09 power-on hours, C2 temperature
			for (String k : new String[] { "01", "05", "0A", "C7" }) {
				req.put(k, "ok");
			}
			req.put("09", String.valueOf(runtime() / 3600));
			req.put("C2", "36");
		} else if ("GetBackup".equals(cmd)) {
			req.put("BackupStatus", p.getProperty("box.backup", "0"));
			req.put("BackupSize", backupSize);
		} else if ("SetBackup".equals(cmd)) {
			p.setProperty("box.backup", req.optString("BackupStatus"));
			save();
		} else if ("SetCoordinate".equals(cmd)) {
			p.setProperty("box.city", req.optString("CityID"));
			save();
		} else if ("SubmitInformation".equals(cmd)) {
			// 604 (the phone's device info) and 606 (feedback): one JSON line each in feedback.log
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(stateDir(), "feedback.log"), true), "UTF-8");
			try {
				out.write(new JSONObject().put("User", req.optString("User")).put("Content", req.optString("Content")) + "\n");
			} finally {
				out.close();
			}
		} else if ("RebuildDatabase".equals(cmd) || "FormatDisk".equals(cmd)) {
			String mnt = req.optString("RebuildDatabase".equals(cmd) ? "MntDir" : "Partition");
			BoxDisk d = disk(mnt);
			if (d == null || !d.isLocal() || !d.mMntDir.equals(mnt)) {
				fail(req, ERR_NO_DISK);
				return;
			}
			if ("FormatDisk".equals(cmd)) {
				// a blank disk: its folder emptied, every row of its database a tombstone
				for (File f : d.mRoot.listFiles()) {
					BoxDisk.deleteTree(f);
				}
			}
			// the box re-mounts the disk: it announces Rebuilding (the app drops its copy), rescans it
			JSONObject rebuilding = message("System", req.optString("JID"), "RebuildDatabase").put("MntDir", mnt);
			rebuilding.put("Response", "Rebuilding");
			deliver(0, 0, 0, rebuilding.toString());
			d.scan();
			success(req);
			if ("FormatDisk".equals(cmd)) {
				// then the box has scanned the blank disk
				success(message("DataBaseNotify", req.optString("JID"), "DiskScanCompleted"));
			}
			return;
		} else if (!("ServerError".equals(cmd) || "DeviceCheck".equals(cmd) || "SendCrashLog".equals(cmd))) {
			fail(req, ERR_UNKNOWN);
			return;
		}
		success(req);
	}

	private static final long sStarted = System.currentTimeMillis();

	private static long runtime() {
		return (System.currentTimeMillis() - sStarted) / 1000;
	}

	private static void visit(JSONObject req, String cmd) throws JSONException {
		String path = req.optString("Path");
		BoxDisk d = disk(path);
		String rel = d == null ? null : d.rel(path);
		if (!"List".equals(cmd) || rel == null || !d.host(rel).isDirectory()) {
			req.put("Count", 0);
			req.put("Number", 0);
			req.put("content", new JSONArray());
			fail(req, ERR_NOT_FOUND);
			return;
		}
		JSONArray content = new JSONArray();
		for (Object[] e : d.list(rel)) {
			content.put(new JSONObject().put("name", e[0]).put("Type", e[1]).put("Time", e[2]).put("Size", e[3]));
		}
		req.put("Count", content.length());
		req.put("Number", content.length());
		req.put("content", content);
		success(req);
	}

	private static void aria2(JSONObject req, String cmd) throws JSONException {
		if (sAria2Path.isEmpty()) {
			sAria2Path = LOCAL_MNT + "/ARDOWNLOAD";
		}
		if ("SetPath".equals(cmd)) {
			sAria2Path = req.optString("Path");
		} else if ("GetPath".equals(cmd)) {
			req.put("Path", sAria2Path);
		} else if ("GetDownLoadContent".equals(cmd)) {
			req.put("Info", BoxAria2.list());
		} else if ("Start".equals(cmd)) {
			BoxDisk d = disk(sAria2Path);
			String rel = d == null ? null : d.rel(sAria2Path);
			if (rel == null) {
				req.put("Path", req.optString("Uri"));
				fail(req, ERR_NOT_FOUND);
				return;
			}
			BoxAria2.start(req, d.host(rel));
		} else if ("Pause".equals(cmd) || "Unpause".equals(cmd)) {
			BoxAria2.Task t = BoxAria2.task(req.optString("Gid"));
			if (t == null) {
				fail(req, ERR_NOT_FOUND);
				return;
			}
			t.pause("Pause".equals(cmd));
		} else if ("Delete".equals(cmd)) {
			BoxAria2.delete(req.optString("Gid"));
		} else if ("Restart".equals(cmd)) {
			String gid = BoxAria2.restart(req.optString("Gid"));
			req.put("OldGid", req.optString("Gid"));
			req.put("NewGid", gid == null ? "" : gid);
			if (gid == null) {
				fail(req, ERR_NOT_FOUND);
				return;
			}
		}
		success(req);
	}
}
