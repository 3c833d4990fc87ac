// Stand-in for a_vcard's android.util.Log (the a_vcard library is served by no registry):
// hands every call on to android.util.Log.
package a_vcard.android.util;

public final class Log {
	private Log() {
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}
}
