/*
 * Part of the NAS box stand-in: the box's aria2 downloader (the 700 group of commands). It fetches only
 * addresses on this machine (http(s) on 127.* or localhost) into the ARDOWNLOAD folder that 701 set;
 * any other address, and a BT task (its peers are elsewhere), fails as a download with no network
 * does. Progress (709), finish (710) and failure (711) reach the app as box messages.
 */
package n2box;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BoxAria2 {
	private static final Map<String, Task> sTasks = new LinkedHashMap<String, Task>();
	private static int sNext = 1;

	static class Task implements Runnable {
		final String mGid, mUri, mName, mJid;
		final File mFolder;
		volatile String mStatus = "Active";
		volatile long mSize, mDone;
		volatile boolean mPaused, mDeleted;

		Task(String uri, String jid, File folder) {
			synchronized (sTasks) {
				// The Gid is built from the address's hash and a counter, while aria2 makes its
				// 16-hex-digit Gid at random.
				mGid = String.format("%016x", (long) uri.hashCode() << 16 | sNext++);
			}
			mUri = uri;
			mJid = jid;
			mFolder = folder;
			String name = uri.replaceFirst("[?#].*$", "");
			mName = name.substring(name.lastIndexOf('/') + 1);
		}

		@Override
		public void run() {
			try {
				if (!mUri.matches("(?i)https?://(127(\\.\\d+){3}|localhost)(:\\d+)?/.*")) {
					throw new java.net.UnknownHostException(mUri);
				}
				HttpURLConnection c = (HttpURLConnection) new URL(mUri).openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(10000);
				if (c.getResponseCode() != 200) {
					throw new java.io.IOException("HTTP " + c.getResponseCode());
				}
				mSize = Math.max(c.getContentLengthLong(), 0);
				mFolder.mkdirs();
				// The data itself is written to "<name>.aria2" and renamed when done, while aria2
				// writes the data under its final name and uses "<name>.aria2" only for its
				// control file.
				File part = new File(mFolder, mName + ".aria2");
				long start = System.currentTimeMillis(), last = 0;
				try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
					byte[] b = new byte[16384];
					for (int n; (n = in.read(b)) > 0;) {
						synchronized (this) {
							while (mPaused && !mDeleted) {
								wait();
							}
						}
						if (mDeleted) {
							break;
						}
						out.write(b, 0, n);
						mDone += n;
						if (System.currentTimeMillis() - last >= 200) {
							last = System.currentTimeMillis();
							progress(mDone * 1000 / Math.max(1, last - start));
						}
					}
				}
				if (mDeleted) {
					part.delete();
					return;
				}
				part.renameTo(new File(mFolder, mName));
				mStatus = "Complete";
				JSONObject m = message("DownLoadFinish");
				m.put("CurTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				m.put("CompletedLength", mDone);
				BoxStandIn.notice(m.toString());
			} catch (Exception e) {
				if (!mDeleted) {
					mStatus = "Failed";
					try {
						BoxStandIn.notice(message("DownLoadFailed").toString());
					} catch (JSONException ignored) {
						// cannot happen
					}
				}
			}
		}

		private void progress(long rate) throws JSONException {
			JSONObject info = info();
			info.put("Rate", rate / 1024 + "KB/s");
			long left = mSize > mDone && rate > 0 ? (mSize - mDone) / rate : 0;
			info.put("ETA", left + "s");
			info.put("Connections", "1");
			JSONObject m = message("RealTimeInfo");
			m.put("Info", new JSONArray().put(info));
			BoxStandIn.notice(m.toString());
		}

		JSONObject info() throws JSONException {
			return new JSONObject().put("Gid", mGid).put("Content", mName).put("FileSize", String.valueOf(mSize))
					.put("DownLoadSize", String.valueOf(mDone)).put("Status", mStatus);
		}

		private JSONObject message(String command) throws JSONException {
			JSONObject m = new JSONObject();
			m.put("Action", "FunctionCall");
			m.put("FunctionType", "Aria2");
			m.put("JID", mJid);
			m.put("Command", command);
			m.put("Gid", mGid);
			m.put("Response", "Success");
			return m;
		}

		synchronized void pause(boolean paused) {
			mPaused = paused;
			mStatus = paused ? "Stop" : "Active";
			notifyAll();
		}

		synchronized void delete() {
			mDeleted = true;
			notifyAll();
		}
	}

	/** 702/703/704: starts a task into folder; the reply carries its Gid and Content. */
	static void start(JSONObject req, File folder) throws JSONException {
		Task t = new Task(req.optString("Uri"), req.optString("JID"), folder);
		synchronized (sTasks) {
			sTasks.put(t.mGid, t);
		}
		req.put("Gid", t.mGid);
		req.put("Content", t.mName);
		new Thread(t, "n2box-aria2").start();
	}

	static Task task(String gid) {
		synchronized (sTasks) {
			return sTasks.get(gid);
		}
	}

	/** 707 */
	static void delete(String gid) {
		Task t;
		synchronized (sTasks) {
			t = sTasks.remove(gid);
		}
		if (t != null) {
			t.delete();
		}
	}

	/** 715: a failed task starts again under a new Gid; null if there is no such task. */
	static String restart(String gid) {
		Task old;
		synchronized (sTasks) {
			old = sTasks.remove(gid);
		}
		if (old == null) {
			return null;
		}
		Task t = new Task(old.mUri, old.mJid, old.mFolder);
		synchronized (sTasks) {
			sTasks.put(t.mGid, t);
		}
		new Thread(t, "n2box-aria2").start();
		return t.mGid;
	}

	/** 708: the tasks not yet finished. */
	static JSONArray list() throws JSONException {
		JSONArray a = new JSONArray();
		synchronized (sTasks) {
			for (Task t : sTasks.values()) {
				if (!"Complete".equals(t.mStatus)) {
					a.put(t.info());
				}
			}
		}
		return a;
	}

	static void reset() {
		synchronized (sTasks) {
			for (Task t : sTasks.values()) {
				t.delete();
			}
			sTasks.clear();
		}
	}
}
