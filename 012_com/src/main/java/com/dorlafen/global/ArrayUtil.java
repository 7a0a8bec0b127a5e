package com.dorlafen.global;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Array and list helpers: comparing, searching and copying.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	public static boolean equalBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * Searches the sorted range [from, to) of the list for the value. Strings compare by the
	 * collation of the named locale where one is given, other values by their natural order; null
	 * sorts first. Gives the index found, or -(insertion point) - 1.
	 */
	public static int binarySearch(IndexedList list, int from, int to, Object value, String collation)
			throws SQLException {
		Collator collator = collation == null ? null : Collator.getInstance(Locale.forLanguageTag(collation));
		int low = from;
		int high = to - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int c = compare(list.getAt(mid), value, collator);
			if (c < 0) {
				low = mid + 1;
			} else if (c > 0) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -(low + 1);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b, Collator collator) throws SQLException {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (collator != null && a instanceof String && b instanceof String) {
			return collator.compare(a, b);
		}
		try {
			return ((Comparable) a).compareTo(b);
		} catch (ClassCastException e) {
			throw SqlExceptions.create("Can't compare " + a + " with " + b, 139264);
		}
	}

	/**
	 * Compares the bytes as unsigned values, then by length: a shorter array that is a prefix of
	 * the other sorts first.
	 */
	public static int compare(byte[] a, byte[] b) {
		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++) {
			int c = (a[i] & 0xFF) - (b[i] & 0xFF);
			if (c != 0) {
				return c;
			}
		}
		return a.length - b.length;
	}

	/**
	 * The bytes as text, one char a byte (ISO-8859-1), so any key prints and nothing is lost.
	 */
	public static String toText(byte[] bytes) {
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/**
	 * A new array with the same elements.
	 */
	public static Object[] copy(Object[] array) {
		return array.clone();
	}
}
