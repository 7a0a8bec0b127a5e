package com.valsalia.paradox;

import java.math.BigDecimal;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;

/**
 * Text helpers of the table and expression code: splitting on a separator, replacing runs of
 * characters, the xBase string subtraction, and numbers written as fixed-width field text.
 */
public class TextUtil {

	/** Splits on every occurrence of the separator; "a__or__b" with "__or__" gives {a, b}. */
	public static String[] split(String text, String separator) {
		ObjectList parts = new ObjectList();
		int from = 0;
		for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + separator.length()) {
			parts.add(text.substring(from, at));
		}
		parts.add(text.substring(from));
		String[] result = new String[parts.size()];
		parts.setElements(result);
		return result;
	}

	/** Replaces every occurrence of from with to. */
	public static char[] replace(char[] text, char[] from, char[] to) {
		StringBuilder out = new StringBuilder(text.length);
		int i = 0;
		while (i < text.length) {
			int at = ArrayUtil.indexOf(text, i, text.length - i, from);
			if (at < 0) {
				break;
			}
			out.append(text, i, at - i).append(to);
			i = at + from.length;
		}
		out.append(text, i, text.length - i);
		char[] result = new char[out.length()];
		out.getChars(0, result.length, result, 0);
		return result;
	}

	/** Where pattern first occurs in text at or after from, or -1. */
	public static int indexOf(char[] text, int from, char[] pattern) {
		return ArrayUtil.indexOf(text, from, text.length - from, pattern);
	}

	/**
	 * xBase string subtraction: the trailing spaces of left move behind right, so "ab  " - "c"
	 * gives "abc  ".
	 */
	public static byte[] diff(byte[] left, byte[] right) {
		int end = left.length;
		while (end > 0 && left[end - 1] == ' ') {
			end--;
		}
		byte[] result = new byte[left.length + right.length];
		System.arraycopy(left, 0, result, 0, end);
		System.arraycopy(right, 0, result, end, right.length);
		ArrayUtil.fill(result, end + right.length, left.length - end, (byte) ' ');
		return result;
	}

	/**
	 * A number as field text of the given width with the given count of decimals, right aligned
	 * and padded with pad. A number too wide for the field fills it with '*'.
	 */
	public static byte[] formatNumber(Number number, int decimals, int width, byte pad) {
		BigDecimal value = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
		String text = value.setScale(Math.max(decimals, 0), BigDecimal.ROUND_HALF_UP).toPlainString();
		byte[] result = new byte[width];
		if (text.length() > width) {
			ArrayUtil.fill(result, (byte) '*');
			return result;
		}
		int start = width - text.length();
		ArrayUtil.fill(result, 0, start, pad);
		for (int i = 0; i < text.length(); i++) {
			result[start + i] = (byte) text.charAt(i);
		}
		return result;
	}
}
