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
}
