/*
 * Converts text one character at a time through getInitial, so the result always has the same
 * length as the input. getInitial handles ASCII directly and rejects non-ideographs. For an
 * ideograph, it encodes it in GB2312 and looks up the resulting code in STARTS.
 */
package com.n2.familycloud.ui.util;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin initials for sorting and the letter index. Each character of the input gives one
 * character of the result: a Chinese character the upper-case first letter of its pinyin, an ASCII
 * letter its upper case, a digit itself and anything else '#'.
 * <p>
 * The initial comes from the character's GB2312 code: level-1 characters (area 16-55) are stored
 * in pinyin order, so the first code of each letter bounds its range. Level-2 characters are
 * ordered by radical and give '#'.
 */
public class HanziToPinyin {

	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * Pinyin syllables never start with I, U or V, so those letters have no range.
	 */
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * Area/position code (area * 100 + position) of the first character of each letter, plus the
	 * end of level 1.
	 */
	private static final int[] STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	public static String getPinyin(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			sb.append(getInitial(str.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * True for a CJK ideograph, false for CJK punctuation and everything else.
	 */
	public static boolean isNoPunctuationCJK(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
	}

	private static char getInitial(char c) {
		if (c < 128) {
			if (Character.isLetter(c)) {
				return String.valueOf(c).toUpperCase(Locale.US).charAt(0);
			}
			if (Character.isDigit(c)) {
				return c;
			}
			return '#';
		}
		// The surrogate halves of a character outside the BMP are not in an ideograph block, so
		// such a character yields two '#'.
		if (!isNoPunctuationCJK(c)) {
			return '#';
		}
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		// A character that GB2312 cannot encode becomes a one-byte replacement, so it gives '#'.
		if (bytes.length != 2) {
			return '#';
		}
		// Example: bytes 0xB0 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, which is
		// STARTS[0], so the result is 'A'.
		int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		for (int i = 0; i < LETTERS.length; i++) {
			// STARTS has one more entry than LETTERS, so STARTS[i + 1] stays in bounds. Codes from
			// 5590 up match no range and give '#'.
			if (code >= STARTS[i] && code < STARTS[i + 1]) {
				return LETTERS[i];
			}
		}
		return '#';
	}

}
