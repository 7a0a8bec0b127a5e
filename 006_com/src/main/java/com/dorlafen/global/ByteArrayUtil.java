package com.dorlafen.global;

/**
 * Copies, searches and comparisons of arrays.
 */
public final class ByteArrayUtil {
	private ByteArrayUtil() {
	}

	/**
	 * Sorts keys from (inclusive) to to (exclusive) ascending, moving each companion with its key.
	 */
	public static void sort(long[] keys, int[] companions, int from, int to) {
		Integer[] order = new Integer[to - from];
		for (int i = 0; i < order.length; i++)
			order[i] = Integer.valueOf(from + i);
		java.util.Arrays.sort(order, (x, y) -> Long.compare(keys[x.intValue()], keys[y.intValue()]));
		long[] sortedKeys = new long[order.length];
		int[] sortedCompanions = new int[order.length];
		for (int i = 0; i < order.length; i++) {
			sortedKeys[i] = keys[order[i].intValue()];
			sortedCompanions[i] = companions[order[i].intValue()];
		}
		System.arraycopy(sortedKeys, 0, keys, from, order.length);
		System.arraycopy(sortedCompanions, 0, companions, from, order.length);
	}

	/**
	 * Sorts keys from (inclusive) to to (exclusive) ascending, moving each companion with its key.
	 */
	public static void sortParallel(int[] keys, int[] companions, int from, int to) {
		long[] wide = new long[keys.length];
		for (int i = from; i < to; i++)
			wide[i] = keys[i];
		sort(wide, companions, from, to);
		for (int i = from; i < to; i++)
			keys[i] = (int) wide[i];
	}

	/**
	 * The position of key in the sorted range from (inclusive) to to (exclusive), or -(insertion
	 * point + 1) when it isn't there.
	 */
	public static int binarySearch(long[] keys, int from, int to, long key) {
		return java.util.Arrays.binarySearch(keys, from, to, key);
	}

	/**
	 * Sorts the byte arrays from (inclusive) to to (exclusive) by order, or unsigned byte by byte
	 * when order is null, moving each companion with its array.
	 */
	public static void sort(byte[][] keys, int[] companions, int from, int to, java.util.Comparator<byte[]> order) {
		java.util.Comparator<byte[]> byBytes = order != null ? order : java.util.Arrays::compareUnsigned;
		Integer[] moved = new Integer[to - from];
		for (int i = 0; i < moved.length; i++)
			moved[i] = Integer.valueOf(from + i);
		java.util.Arrays.sort(moved, (x, y) -> byBytes.compare(keys[x.intValue()], keys[y.intValue()]));
		byte[][] sortedKeys = new byte[moved.length][];
		int[] sortedCompanions = new int[moved.length];
		for (int i = 0; i < moved.length; i++) {
			sortedKeys[i] = keys[moved[i].intValue()];
			sortedCompanions[i] = companions[moved[i].intValue()];
		}
		System.arraycopy(sortedKeys, 0, keys, from, moved.length);
		System.arraycopy(sortedCompanions, 0, companions, from, moved.length);
	}

	/**
	 * The position of key among byte arrays sorted unsigned from (inclusive) to to (exclusive), or
	 * -(insertion point + 1) when it isn't there.
	 */
	public static int binarySearch(byte[][] keys, int from, int to, byte[] key) {
		return java.util.Arrays.binarySearch(keys, from, to, key, java.util.Arrays::compareUnsigned);
	}

	/**
	 * The first of the entries from to to (each size bytes long, from the start of page) whose
	 * leading key.length bytes are not below key: its index when they equal key, else
	 * -(that index + 1).
	 */
	public static int binarySearch(byte[] page, int from, int to, int size, byte[] key) {
		int lo = from, hi = to;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (java.util.Arrays.compareUnsigned(page, mid * size, mid * size + key.length, key, 0, key.length) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		if (lo < to && java.util.Arrays.equals(page, lo * size, lo * size + key.length, key, 0, key.length))
			return lo;
		return -1 - lo;
	}

	/**
	 * Like binarySearch, but the place found lies after the entries equal to key: its index when
	 * such an entry exists, else -(index + 1).
	 */
	public static int binarySearchUpper(byte[] page, int from, int to, int size, byte[] key) {
		int lo = from, hi = to;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (java.util.Arrays.compareUnsigned(page, mid * size, mid * size + key.length, key, 0, key.length) <= 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		if (lo > from && java.util.Arrays.equals(page, (lo - 1) * size, (lo - 1) * size + key.length, key, 0, key.length))
			return lo;
		return -1 - lo;
	}

	public static void clear(byte[] bytes, int offset, int length) {
		fill(bytes, offset, length, (byte) 0);
	}

	public static void fill(byte[] bytes, int offset, int length, byte value) {
		java.util.Arrays.fill(bytes, offset, offset + length, value);
	}

	/** Copies all of source into target at offset. */
	public static void copyInto(byte[] source, byte[] target, int offset) {
		copy(source, 0, target, offset, source.length);
	}

	/** Copies the first length bytes of source into target at offset. */
	public static void copyInto(byte[] source, byte[] target, int offset, int length) {
		copy(source, 0, target, offset, length);
	}

	/** The first index of an element equal to element (or null when it is null); -1 when absent. */
	public static int indexOfElement(Object[] array, Object element) {
		for (int i = 0; i < array.length; i++) {
			if (element == null ? array[i] == null : element.equals(array[i]))
				return i;
		}
		return -1;
	}

	/** A copy of array, of the same kind, with element added at its end. */
	@SuppressWarnings("unchecked")
	public static <T> T[] append(T[] array, T element) {
		T[] copy = (T[]) copyOf((Object) array, 0, array.length, array.length + 1);
		copy[array.length] = element;
		return copy;
	}

	/** A copy of array, of the same kind, without the element at index. */
	@SuppressWarnings("unchecked")
	public static <T> T[] removeAt(T[] array, int index) {
		T[] copy = (T[]) copyOf((Object) array, 0, index, array.length - 1);
		System.arraycopy(array, index + 1, copy, index, array.length - index - 1);
		return copy;
	}

	/** The first index of a name in names, ignoring case; -1 when it is not there. */
	public static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/** The bytes followed by one terminating byte. */
	public static byte[] wrap(byte[] bytes, byte terminator) {
		byte[] b = java.util.Arrays.copyOf(bytes, bytes.length + 1);
		b[bytes.length] = terminator;
		return b;
	}

	/** A copy of each row; a null row or array stays null. */
	public static int[][] copyOf(int[][] rows) {
		if (rows == null)
			return null;
		int[][] copy = new int[rows.length][];
		for (int i = 0; i < rows.length; i++)
			copy[i] = rows[i] == null ? null : rows[i].clone();
		return copy;
	}

	/**
	 * A new array of the same kind with room for capacity elements, holding the count elements
	 * that start at from.
	 */
	public static Object copyOf(Object array, int from, int count, int capacity) {
		Object copy = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), capacity);
		System.arraycopy(array, from, copy, 0, count);
		return copy;
	}

	public static Object[] copyOf(Object[] array, int from, int count, int capacity) {
		return (Object[]) copyOf((Object) array, from, count, capacity);
	}

	public static int[] copyOf(int[] array, int from, int count, int capacity) {
		return (int[]) copyOf((Object) array, from, count, capacity);
	}

	/**
	 * Searches count sorted elements of list from from for key: rows (Object[]) compare value by
	 * value, single values as ObjectArrayList.sortBy orders them (text of byte values in charset).
	 * The index when found, else -(insertion point + 1).
	 */
	public static int binarySearch(IndexedList list, int from, int count, Object key, String charset) {
		int lo = from, hi = from + count - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int c = compareRows(list.get(mid), key, charset);
			if (c < 0)
				lo = mid + 1;
			else if (c > 0)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}

	/**
	 * Sorts the rows (Object[]) of list from from to to by their values at columns, each
	 * descending where its flag is set; values compare as compareRows compares them.
	 */
	public static void sort(ObjectListBase list, int from, int to, int[] columns, boolean[] descending,
			String charset) {
		Object[] rows = new Object[to - from];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list.getElement(from + i);
		java.util.Arrays.sort(rows, (a, b) -> {
			for (int k = 0; k < columns.length; k++) {
				int c = ObjectArrayList.compareValues(((Object[]) a)[columns[k]], ((Object[]) b)[columns[k]], charset);
				if (c != 0)
					return descending != null && descending[k] ? -c : c;
			}
			return 0;
		});
		for (int i = 0; i < rows.length; i++)
			list.set(from + i, rows[i]);
	}

	/** The order of two rows (value by value) or of two single values. */
	public static int compareRows(Object a, Object b, String charset) {
		if (a instanceof Object[] && b instanceof Object[]) {
			Object[] r1 = (Object[]) a, r2 = (Object[]) b;
			for (int i = 0; i < r1.length && i < r2.length; i++) {
				int c = ObjectArrayList.compareValues(r1[i], r2[i], charset);
				if (c != 0)
					return c;
			}
			return r1.length - r2.length;
		}
		return ObjectArrayList.compareValues(a, b, charset);
	}

	public static void copy(byte[] source, int from, byte[] target, int to, int length) {
		System.arraycopy(source, from, target, to, length);
	}

	public static byte[] copyRange(byte[] source, int offset, int length) {
		return copyOfRange(source, offset, offset + length);
	}

	/**
	 * Compares width bytes of left from offset with all of right, unsigned byte by byte; a right
	 * shorter than width that matches the start of left gives Integer.MAX_VALUE (a LIKE prefix).
	 */
	public static int compare(byte[] left, int offset, int width, byte[] right) {
		int c = java.util.Arrays.compareUnsigned(left, offset, offset + width, right, 0, right.length);
		if (c > 0 && width > right.length
				&& java.util.Arrays.equals(left, offset, offset + right.length, right, 0, right.length))
			return Integer.MAX_VALUE;
		return c;
	}

	/**
	 * A copy of the array one longer, with value at its end.
	 */
	public static int[] appendInt(int[] source, int value) {
		int n = source == null ? 0 : source.length;
		int[] result = new int[n + 1];
		if (n > 0)
			System.arraycopy(source, 0, result, 0, n);
		result[n] = value;
		return result;
	}

	/** The first index of value in the array; -1 when it is not there. */
	public static boolean contains(int[] array, int value) {
		return indexOf(array, value) >= 0;
	}

	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value)
				return i;
		}
		return -1;
	}

	public static void sort(int[] values) {
		java.util.Arrays.sort(values);
	}

	/**
	 * Replaces each position p in ids by map[p], as the plan renumbers its tables; a negative entry
	 * is a mark, not a position, and stays.
	 */
	public static void remapArray(int[] ids, int[] map) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0)
				ids[i] = map[ids[i]];
		}
	}

	/** remapArray on each row; a null row stays null. */
	public static void remapNested(int[][] rows, int[] map) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null)
				remapArray(rows[i], map);
		}
	}

	/** Sorts each row; a null row stays null. */
	public static void sortRows(int[][] rows) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null)
				java.util.Arrays.sort(rows[i]);
		}
	}

	/**
	 * The bytes from (inclusive) to to (exclusive), padded with zeros past the source's end.
	 */
	public static byte[] copyOfRange(byte[] source, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(source, from, result, 0, Math.min(source.length - from, result.length));
		return result;
	}

	/**
	 * A shallow copy of the array, or null for null.
	 */
	public static Object[] copy(Object[] source) {
		return source == null ? null : source.clone();
	}

	/**
	 * A copy of the bytes, or null for null.
	 */
	public static byte[] copy(byte[] source) {
		return source == null ? null : source.clone();
	}

	/**
	 * True when both are null, or hold the same bytes.
	 */
	public static boolean areEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * The chars from offset, length of them.
	 */
	public static char[] copyRange(char[] source, int offset, int length) {
		char[] result = new char[length];
		System.arraycopy(source, offset, result, 0, length);
		return result;
	}

	/** The bytes as hexadecimal digits, two a byte: a row id or key in a message. */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
		}
		return sb.toString();
	}

	/**
	 * Sorts keys from (inclusive) to to (exclusive) ascending, moving each companion with its key.
	 */
	public static void sortRange(int[] keys, Object[] companions, int from, int to) {
		int[] order = new int[to];
		for (int i = from; i < to; i++)
			order[i] = i;
		sortParallel(keys, order, from, to);
		Object[] sorted = new Object[to - from];
		for (int i = 0; i < sorted.length; i++)
			sorted[i] = companions[order[from + i]];
		System.arraycopy(sorted, 0, companions, from, sorted.length);
	}

	/** The bytes without their trailing pad bytes; none left is EMPTY_BYTES. */
	public static byte[] padBytes(byte[] bytes, byte pad) {
		if (bytes == null)
			return null;
		int n = bytes.length;
		while (n > 0 && bytes[n - 1] == pad)
			n--;
		return n == 0 ? DefaultKeyHolder.EMPTY_BYTES : java.util.Arrays.copyOf(bytes, n);
	}

	/** The text without its trailing pad characters. */
	public static String trimTrailing(String s, char pad) {
		int n = s.length();
		while (n > 0 && s.charAt(n - 1) == pad)
			n--;
		return s.substring(0, n);
	}

	/** The chars without their trailing pad chars; none left is EMPTY_CHARS. */
	public static char[] padChars(char[] chars, char pad) {
		if (chars == null)
			return null;
		int n = chars.length;
		while (n > 0 && chars[n - 1] == pad)
			n--;
		return n == 0 ? DefaultKeyHolder.EMPTY_CHARS : java.util.Arrays.copyOf(chars, n);
	}

	/** The bytes before the first end byte, all of them when there is none. */
	public static byte[] truncateAt(byte[] bytes, byte end) {
		for (int i = 0; i < bytes.length; i++)
			if (bytes[i] == end)
				return java.util.Arrays.copyOf(bytes, i);
		return bytes;
	}
}
