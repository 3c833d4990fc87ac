// Stand-in for a_vcard's android.text.TextUtils (the a_vcard library is served by no registry):
// hands on to android.text.TextUtils.
package a_vcard.android.text;

public final class TextUtils {
	private TextUtils() {
	}

	public static boolean isEmpty(CharSequence str) {
		return android.text.TextUtils.isEmpty(str);
	}
}
