package n2box;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The box's media player on its HDMI output (400 Player commands), part of the NAS box stand-in.
 * One player plays one file of a box disk on the TV at a time. There is no decoder here: a track
 * lasts as long as its bytes take at 16 KB/s (128 kbit/s), and its position runs with the clock
 * while it is not paused. 404 ShowPicture (player 10000) only checks that the file is an image.
 */
final class BoxPlayer {
	static final int PICTURE_PLAYER = 10000;
	private static final int BYTES_PER_SECOND = 16 * 1024;
	private static final String[] CHANNELS = { "LR", "LL", "RR" };
	private static final String[] TRACKS = { "CHE", "ENG" };
	private static final String[] SUBTITLES = { "CHE", "ENG", "HUN" };

	private int mLastId;
	private int mId = -1;
	private String mPath;
	private String mPicture;
	private long mTotal;
	private long mPosition;
	/** clock time when mPosition was taken while playing; 0 while paused or stopped */
	private long mSince;
	private int mVolume = 50;
	private int mMute;
	private int mChannel, mTrack, mSubtitle;

	/** What the TV shows: Path (the track or picture, absent when none), Paused, Time (ms), Volume, Mute. */
	synchronized JSONObject state() {
		JSONObject tv = new JSONObject();
		try {
			tv.put("Path", mPath != null ? mPath : mPicture);
			tv.put("Paused", mPath != null && mSince == 0);
			tv.put("Time", mPath == null ? 0 : position(System.currentTimeMillis()));
			tv.put("Volume", mVolume);
			tv.put("Mute", mMute);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return tv;
	}

	/**
	 * Answers a Player command: puts the reply keys into req and returns 0, or an error code.
	 * tvConnected tells whether a TV is on the box's HDMI; file is the host file of the box path
	 * the command names (Parameter "file://…" of Play, Path of ShowPicture), null if none.
	 */
	synchronized int handle(JSONObject req, String cmd, boolean tvConnected, File file) throws JSONException {
		if (!tvConnected) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		if ("Create".equals(cmd)) {
			stop();
			mId = ++mLastId;
			req.put("PlayerID", mId);
			req.put("Volume", mVolume);
			req.put("Mute", mMute);
			return 0;
		}
		if ("ShowPicture".equals(cmd)) {
			if (file == null || !file.isFile() || BoxDisk.typeOf(file.getName()) != 3) {
				return BoxStandIn.ERR_NO_FILE;
			}
			stop();
			mPicture = req.optString("Path");
			return 0;
		}
		if (mId < 0 || req.optInt("PlayerID", -1) != mId) {
			return BoxStandIn.ERR_NOT_FOUND;
		}
		long now = System.currentTimeMillis();
		if ("Play".equals(cmd)) {
			int type = file == null ? 0 : BoxDisk.typeOf(file.getName());
			if (type != 1 && type != 2 || !file.isFile()) {
				return BoxStandIn.ERR_NO_FILE;
			}
			mPicture = null;
			mPath = req.optString("Parameter").replaceFirst("^file://", "");
			mTotal = Math.max(1000, file.length() * 1000 / BYTES_PER_SECOND);
			mPosition = 0;
			mSince = now;
		} else if ("Close".equals(cmd)) {
			stop();
			mId = -1;
		} else if (mPath == null) {
			return BoxStandIn.ERR_NOT_FOUND;
		} else if ("Pause".equals(cmd)) {
			mPosition = position(now);
			mSince = 0;
		} else if ("Resume".equals(cmd)) {
			if (mSince == 0) {
				mSince = now;
			}
		} else if ("GetTotalTime".equals(cmd)) {
			req.put("Time", (int) mTotal);
		} else if ("GetCurrentTime".equals(cmd)) {
			req.put("Time", (int) position(now));
		} else if ("Seek".equals(cmd)) {
			mPosition = Math.max(0, Math.min(mTotal, Long.parseLong(req.optString("Time", "0").trim())));
			mSince = mSince == 0 ? 0 : now;
		} else if ("SetVolume".equals(cmd)) {
			mVolume = Math.max(0, Math.min(100, Integer.parseInt(req.optString("Parameter", "0").trim())));
			req.put("Volume", mVolume);
		} else if ("SetMute".equals(cmd)) {
			mMute = "0".equals(req.optString("Parameter").trim()) ? 0 : 1;
			req.put("Mute", mMute);
		} else if ("SwitchAudioChannel".equals(cmd)) {
			mChannel = (mChannel + 1) % CHANNELS.length;
			req.put("Status", CHANNELS[mChannel]);
		} else if ("SwitchAudioTrack".equals(cmd)) {
			mTrack = (mTrack + 1) % TRACKS.length;
			req.put("Language", TRACKS[mTrack]);
		} else if ("SwitchSubtitle".equals(cmd)) {
			mSubtitle = (mSubtitle + 1) % SUBTITLES.length;
			req.put("Status", SUBTITLES[mSubtitle]);
		} else {
			return BoxStandIn.ERR_UNKNOWN;
		}
		return 0;
	}

	/** The position now (ms); a track that reached its end stays there. */
	private long position(long now) {
		long p = mSince == 0 ? mPosition : mPosition + (now - mSince);
		return Math.min(p, mTotal);
	}

	private void stop() {
		mPath = null;
		mPicture = null;
		mSince = 0;
		mPosition = 0;
		mTotal = 0;
	}
}
