package com.valsalia.global;

import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * Array helpers of the lists: growing, comparing values and rows, sorting and binary search. A
 * range is given as its start and its count of entries.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	/** A new array of newCapacity holding the count entries of array from start. */
	public static Object[] resizeArray(Object[] array, int start, int count, int newCapacity) {
		Object[] r = new Object[newCapacity];
		System.arraycopy(array, start, r, 0, Math.min(count, newCapacity));
		return r;
	}

	/**
	 * Orders two values: null first, text by the collation's locale when one is named, numbers by
	 * value, anything else by its own order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compareValues(Object a, Object b, String collation) throws SQLException {
		if (a == b)
			return 0;
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		if (a instanceof String && b instanceof String && collation != null)
			return Collator.getInstance(Locale.forLanguageTag(collation.replace('_', '-'))).compare(a, b);
		if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass())
			return nonFinite(a) || nonFinite(b) ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
					: new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
		if (a instanceof byte[] && b instanceof byte[])
			return Arrays.compareUnsigned((byte[]) a, (byte[]) b);
		if (a instanceof Comparable)
			try {
				return ((Comparable) a).compareTo(b);
			} catch (ClassCastException e) {
				// falls through to the error below
			}
		throw ConversionErrors.create("Can't compare " + a + " with " + b, 0x22000);
	}

	/** Whether n is an infinite or NaN floating value, which has no decimal form. */
	private static boolean nonFinite(Object n) {
		return (n instanceof Double || n instanceof Float) && !Double.isFinite(((Number) n).doubleValue());
	}

	/** Orders two rows (Object[]) by the fields given in turn, a descending field reversed. */
	public static int compareByFields(Object a, Object b, int[] fields, boolean[] descendings, String collation)
			throws SQLException {
		Object[] ra = (Object[]) a, rb = (Object[]) b;
		for (int i = 0; i < fields.length; i++) {
			int c = compareValues(ra[fields[i]], rb[fields[i]], collation);
			if (c != 0)
				return descendings != null && descendings[i] ? -c : c;
		}
		return 0;
	}

	private interface Order {
		int compare(Object a, Object b) throws SQLException;
	}

	/** Insertion-merge sort that keeps equal entries in their order and lets SQLException through. */
	private static void sort(Object[] array, int start, int count, Order order) throws SQLException {
		Object[] tmp = new Object[count];
		mergeSort(array, tmp, start, start + count, order);
	}

	private static void mergeSort(Object[] a, Object[] tmp, int lo, int hi, Order order) throws SQLException {
		if (hi - lo < 2)
			return;
		int mid = (lo + hi) >>> 1;
		mergeSort(a, tmp, lo, mid, order);
		mergeSort(a, tmp, mid, hi, order);
		int i = lo, j = mid, k = 0;
		while (i < mid && j < hi)
			tmp[k++] = order.compare(a[j], a[i]) < 0 ? a[j++] : a[i++];
		while (i < mid)
			tmp[k++] = a[i++];
		while (j < hi)
			tmp[k++] = a[j++];
		System.arraycopy(tmp, 0, a, lo, k);
	}

	public static void sort(Object[] array, int start, int count, String collation) throws SQLException {
		sort(array, start, count, (x, y) -> compareValues(x, y, collation));
	}

	public static void sortByFields(Object[] array, int start, int count, int[] fields, boolean[] descendings,
			String collation) throws SQLException {
		sort(array, start, count, (x, y) -> compareByFields(x, y, fields, descendings, collation));
	}

	/**
	 * Index of key among the count sorted entries from start; else -(insertion index) - 1.
	 */
	public static int binarySearch(Object[] array, int start, int count, Object key, String collation)
			throws SQLException {
		int lo = start, hi = start + count - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int c = compareValues(array[mid], key, collation);
			if (c < 0)
				lo = mid + 1;
			else if (c > 0)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}

	/** binarySearch over the whole sorted array (Subquery's IN and comparison lookups). */
	public static int searchArray(Object[] array, Object key, String collation) throws SQLException {
		return binarySearch(array, 0, array.length, key, collation);
	}

	/** binarySearchList over the whole sorted list. */
	public static int searchList(AbstractObjectList list, Object key, String collation) throws SQLException {
		return binarySearchList(list, 0, list.size(), key, collation);
	}

	/**
	 * Sorts encoded index keys (AbstractRowCursor's list keys) in the order the index holds them:
	 * byte by byte, unsigned. The keys are already encoded with the charset.
	 */
	public static void sortKeys(byte[][] keys, String charset) {
		Arrays.sort(keys, Arrays::compareUnsigned);
	}

	/** binarySearch over a list's entries. */
	public static int binarySearchList(AbstractObjectList list, int start, int count, Object key, String collation)
			throws SQLException {
		int lo = start, hi = start + count - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			int c = compareValues(list.getElement(mid), key, collation);
			if (c < 0)
				lo = mid + 1;
			else if (c > 0)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** Element by element, then the shorter first. */
	public static int compareChars(char[] a, char[] b) {
		return Arrays.compare(a, b);
	}

	public static int compareInts(int[] a, int[] b) {
		return Arrays.compare(a, b);
	}

	public static int compareShorts(short[] a, short[] b) {
		return Arrays.compare(a, b);
	}

	public static byte[] copyBytes(byte[] a) {
		return a.clone();
	}

	/** A new array of newLength holding the count bytes of data from start. */
	public static byte[] copyBytes(byte[] data, int start, int count, int newLength) {
		return resizeBytes(data, start, count, newLength);
	}

	public static void copyBytes(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
		System.arraycopy(src, srcOffset, dest, destOffset, length);
	}

	public static char[] copyChars(char[] a) {
		return a.clone();
	}

	public static int[] copyInts(int[] a) {
		return a.clone();
	}

	/** A new array of the length bytes of data from start. */
	public static byte[] copyRange(byte[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	/** A new array of newLength holding the count ints of data from start. */
	public static int[] copyRange(int[] data, int start, int count, int newLength) {
		int[] r = new int[newLength];
		System.arraycopy(data, start, r, 0, Math.min(count, newLength));
		return r;
	}

	public static byte[] subArray(byte[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	public static int[] subArray(int[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	public static char[] subArray(char[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	/** subArray of a flag array, as AggregateFunction trims its sort flags with the matched keys. */
	public static boolean[] subFlags(boolean[] data, int start, int length) {
		return Arrays.copyOfRange(data, start, start + length);
	}

	public static Object[] resizeObjects(Object[] array, int start, int count, int newCapacity) {
		return resizeArray(array, start, count, newCapacity);
	}

	public static Object[] resize(Object[] array, int start, int count, int newCapacity) {
		return resizeArray(array, start, count, newCapacity);
	}

	public static int[] resizeInts(int[] array, int start, int count, int newCapacity) {
		return copyRange(array, start, count, newCapacity);
	}

	public static byte[] resizeBytes(byte[] array, int start, int count, int newCapacity) {
		byte[] r = new byte[newCapacity];
		System.arraycopy(array, start, r, 0, Math.min(count, newCapacity));
		return r;
	}

	/** resizeArray for an array of any component type, which the result keeps. */
	public static Object copyArray(Object array, int start, int count, int newCapacity) {
		Object r = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newCapacity);
		System.arraycopy(array, start, r, 0, Math.min(count, newCapacity));
		return r;
	}

	public static Object[] copyArray(Object[] array) {
		return array.clone();
	}

	public static Object[] cloneArray(Object[] array) {
		return array.clone();
	}

	public static Object[] copyOf(Object[] array) {
		return array.clone();
	}

	public static Object[] copyValues(Object[] array) {
		return array.clone();
	}

	public static byte[] cloneBytes(byte[] data) {
		return data.clone();
	}

	public static boolean sameBytes(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
		System.arraycopy(src, srcOffset, dest, destOffset, length);
	}

	/** Copies all of src into dest from destOffset. */
	public static void copyTo(byte[] src, byte[] dest, int destOffset) {
		System.arraycopy(src, 0, dest, destOffset, src.length);
	}

	/** Zeroes count bytes from start. */
	public static void clear(byte[] data, int start, int count) {
		Arrays.fill(data, start, start + count, (byte) 0);
	}

	public static void clearRange(byte[] data, int start, int count) {
		clear(data, start, count);
	}

	/** Compares the first length bytes of expected with data from offset, unsigned; 0 when equal. */
	public static int compareRegion(byte[] expected, byte[] data, int offset, int length) {
		return Arrays.compareUnsigned(expected, 0, length, data, offset, offset + length);
	}

	/**
	 * data without its trailing pad bytes (VARBINARY values lose trailing zeros, text trailing
	 * spaces); null stays null, and nothing left gives EmptyArrays.EMPTY_BYTES. The callers name it
	 * padBytes.
	 */
	public static byte[] padBytes(byte[] data, byte pad) {
		if (data == null)
			return null;
		int end = data.length;
		while (end > 0 && data[end - 1] == pad)
			end--;
		return end == 0 ? EmptyArrays.EMPTY_BYTES : end == data.length ? data : Arrays.copyOf(data, end);
	}

	/** chars without their trailing pad chars (text fields lose trailing spaces), as padBytes. */
	public static char[] padChars(char[] data, char pad) {
		if (data == null)
			return null;
		int end = data.length;
		while (end > 0 && data[end - 1] == pad)
			end--;
		return end == 0 ? EmptyArrays.EMPTY_CHARS : end == data.length ? data : Arrays.copyOf(data, end);
	}

	/** A copy of the array without the element at index, as AccessTable drops unchanged columns. */
	public static int[] removeAt(int[] array, int index) {
		int[] result = Arrays.copyOf(array, array.length - 1);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	/** A copy of the array without the element at index, as removeAt for the values. */
	public static Object[] removeItem(Object[] array, int index) {
		Object[] result = Arrays.copyOf(array, array.length - 1);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	/** data up to its first stop byte (all of it when there is none); null stays null. */
	public static byte[] trimAt(byte[] data, byte stop) {
		if (data == null)
			return null;
		for (int i = 0; i < data.length; i++)
			if (data[i] == stop)
				return Arrays.copyOf(data, i);
		return data;
	}

	/**
	 * Sorts the count keys from start ascending and moves values the same way, so each value stays
	 * with its key; equal keys keep their order.
	 */
	public static void sortByKeys(int[] keys, Object[] values, int start, int count) {
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++)
			order[i] = start + i;
		Arrays.sort(order, (a, b) -> Integer.compare(keys[a], keys[b]));
		int[] sortedKeys = new int[count];
		Object[] sortedValues = new Object[count];
		for (int i = 0; i < count; i++) {
			sortedKeys[i] = keys[order[i]];
			sortedValues[i] = values[order[i]];
		}
		System.arraycopy(sortedKeys, 0, keys, start, count);
		System.arraycopy(sortedValues, 0, values, start, count);
	}

	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == value)
				return i;
		return -1;
	}

	public static int indexOf(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++)
			if (value == null ? array[i] == null : value.equals(array[i]))
				return i;
		return -1;
	}

	public static int indexOfString(String[] array, String value) {
		return indexOf(array, value);
	}

	/** A new array with value added at the end. */
	public static int[] append(int[] array, int value) {
		int[] r = Arrays.copyOf(array, array.length + 1);
		r[array.length] = value;
		return r;
	}

	/** A new array of the same element type with value added at the end (AbstractResultTable's columns). */
	public static Object[] append(Object[] array, Object value) {
		Object[] r = Arrays.copyOf(array, array.length + 1);
		r[array.length] = value;
		return r;
	}

	public static void sortInts(int[] array) {
		Arrays.sort(array);
	}

	/** Two hex digits a byte, upper case. */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		return sb.toString().toUpperCase();
	}
}
