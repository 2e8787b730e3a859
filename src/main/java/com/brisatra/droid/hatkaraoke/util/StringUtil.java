/*
 * Wrappers for String checks and number parsing. The boolean helpers give false or true rather
 * than throwing, while the two parsers pass bad input on as NumberFormatException.
 */
package com.brisatra.droid.hatkaraoke.util;

/**
 * String helpers. All of them accept null.
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when both are null or both hold the same text.
	 */
	public static boolean isEquals(String str1, String str2) {
		// Case-sensitive; e.g. isEquals("a", "A") is false, and so is isEquals(null, "").
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * True when text contains tag. A null text or tag gives false.
	 */
	public static boolean find(String text, String tag) {
		// An empty tag gives true for any non-null text.
		return text != null && tag != null && text.contains(tag);
	}

	/**
	 * Throws NumberFormatException for null, empty or non-numeric text.
	 */
	public static int toInt(String str) throws NumberFormatException {
		return Integer.parseInt(str);
	}

	/**
	 * Throws NumberFormatException for null, empty or non-numeric text.
	 */
	public static long toLong(String str) throws NumberFormatException {
		return Long.parseLong(str);
	}
}
