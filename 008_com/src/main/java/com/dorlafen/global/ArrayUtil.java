/*
 * Collects static helpers that copy, grow, shrink, search, compare, sort, fill, reverse and format
 * arrays, plus a long parser that reads bytes. compareValues orders values of mixed types and
 * raises SQLException for a pair it cannot order; the object sorts, medians and object binary
 * searches all go through it, so searchObjects and searchList only work on data sorted with the
 * same lang argument. Every sort is an in-place three-way quicksort that switches to insertion
 * sort for short ranges, and the paired variants swap a second array at the same indexes so rows
 * stay aligned. The record searches binary-search sorted byte buffers; their bound variants never
 * report a hit and return the boundary as a negative insertion point. The only shared state is the
 * set of pattern blocks filled once in the static initializer and read by the byte-fill methods.
 */
package com.dorlafen.global;

import java.lang.reflect.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;

public class ArrayUtil {
	/**
	 * Pattern blocks for fillFromPattern, which copies them in whole-block chunks, so filling a
	 * long range takes a few arraycopy calls rather than one store per byte. They are filled once
	 * in the static block and never written afterwards; ZERO_BLOCK keeps Java's default zero bytes
	 * and needs no loop.
	 */
	private static final byte[] ZERO_BLOCK = new byte[1024], SPACE_BLOCK = new byte[1024], DIGIT_ZERO_BLOCK = new byte[64],
			PAD_BLOCK = new byte[64];
	/**
	 * Uppercase hex digits indexed by nibble value 0 to 15, shared by hexStringRange and the two
	 * appendHexChar methods.
	 */
	public static final char[] HEX_DIGITS;

	static {
		// Each block is filled with the byte that fillBytesRange maps to it: SPACE_BLOCK with ' ',
		// DIGIT_ZERO_BLOCK with '0' and PAD_BLOCK with 17.
		for (int index = 0; index < ArrayUtil.SPACE_BLOCK.length; index++)
			ArrayUtil.SPACE_BLOCK[index] = ' ';
		for (int index = 0; index < ArrayUtil.DIGIT_ZERO_BLOCK.length; index++)
			ArrayUtil.DIGIT_ZERO_BLOCK[index] = '0';
		for (int index = 0; index < ArrayUtil.PAD_BLOCK.length; index++)
			ArrayUtil.PAD_BLOCK[index] = 17;
		HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	}

	/**
	 * No instances; every member is static.
	 */
	private ArrayUtil() {
	}

	/**
	 * Null in gives null out; otherwise the whole array is copied through copyBytesRange into a
	 * new array of the same length.
	 */
	public static final byte[] copyBytes(final byte[] values) {
		return values == null ? null : ArrayUtil.copyBytesRange(values, 0, values.length, values.length);
	}

	/**
	 * Copies span elements starting at offset into a new array of size elements. When size is
	 * larger than span the tail keeps zeros, so copyBytesRange({1,2,3}, 0, 3, 5) gives
	 * {1,2,3,0,0}. A span larger than size, or one running past the end of values, makes
	 * System.arraycopy throw IndexOutOfBoundsException. The int, short, long, float, double,
	 * boolean and char range copies below follow the same contract.
	 */
	public static final byte[] copyBytesRange(final byte[] values, final int offset, final int span, final int size) {
		final byte[] copy = new byte[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	public static final int[] copyInts(final int[] values) {
		return values == null ? null : ArrayUtil.copyIntsRange(values, 0, values.length, values.length);
	}

	public static final int[] copyIntsRange(final int[] values, final int offset, final int span, final int size) {
		final int[] copy = new int[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	public static final short[] copyShorts(final short[] values) {
		return values == null ? null : ArrayUtil.copyShortsRange(values, 0, values.length, values.length);
	}

	public static final short[] copyShortsRange(final short[] values, final int offset, final int span, final int size) {
		final short[] copy = new short[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	/**
	 * Copies the outer array and then each row, so the result shares no row with the input. A null
	 * row stays null because copyInts returns null for it, and a null outer array gives null.
	 */
	public static final int[][] deepCopyInts(final int[][] values) {
		int[][] copy = null;
		if (values != null) {
			copy = new int[values.length][];
			for (int row = 0; row < values.length; row++)
				copy[row] = ArrayUtil.copyInts(values[row]);
		}
		return copy;
	}

	public static final long[] copyLongs(final long[] values) {
		return values == null ? null : ArrayUtil.copyLongsRange(values, 0, values.length, values.length);
	}

	public static final long[] copyLongsRange(final long[] values, final int offset, final int span, final int size) {
		final long[] copy = new long[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	public static final float[] copyFloats(final float[] values) {
		return values == null ? null : ArrayUtil.copyFloatsRange(values, 0, values.length, values.length);
	}

	public static final float[] copyFloatsRange(final float[] values, final int offset, final int span, final int size) {
		final float[] copy = new float[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	public static final double[] copyDoublesRange(final double[] values, final int offset, final int span, final int size) {
		final double[] copy = new double[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	public static final boolean[] copyBooleans(final boolean[] values) {
		return values == null ? null : ArrayUtil.copyBooleansRange(values, 0, values.length, values.length);
	}

	public static final boolean[] copyBooleansRange(final boolean[] values, final int offset, final int span, final int size) {
		final boolean[] copy = new boolean[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	/**
	 * A null array counts as empty and yields a one-element array; otherwise the value goes in at
	 * position values.length, which insertInt handles as an append.
	 */
	public static final int[] appendInt(final int[] values, final int value) {
		if (values == null)
			return new int[] { value };
		return ArrayUtil.insertInt(values, values.length, value);
	}

	/**
	 * Builds a new array one element longer with value at pos, which may range from 0 to
	 * values.length; elements from pos onward shift right by one. Example: {1,2,3} with pos 1 and
	 * value 9 copies {1}, stores 9, then copies {2,3} after it, giving {1,9,2,3}.
	 */
	public static final int[] insertInt(final int[] values, final int pos, final int value) {
		final int[] copy = new int[values.length + 1];
		if (pos > 0)
			System.arraycopy(values, 0, copy, 0, pos);
		copy[pos] = value;
		// When pos equals the old length there is no tail to move; appendInt reaches insertInt
		// only on this path.
		if (values.length != pos)
			System.arraycopy(values, pos, copy, pos + 1, values.length - pos);
		return copy;
	}

	public static final byte[] appendByte(final byte[] values, final byte value) {
		if (values == null)
			return new byte[] { value };
		return ArrayUtil.insertByte(values, values.length, value);
	}

	/**
	 * Same shift-right insertion as insertInt, for bytes; appendByte calls it with pos at the end,
	 * so only the head copy runs.
	 */
	private static final byte[] insertByte(final byte[] values, final int pos, final byte value) {
		final byte[] copy = new byte[values.length + 1];
		if (pos > 0)
			System.arraycopy(values, 0, copy, 0, pos);
		copy[pos] = value;
		if (values.length != pos)
			System.arraycopy(values, pos, copy, pos + 1, values.length - pos);
		return copy;
	}

	public static final Object[] insertObject(final Object[] values, final int pos, final Object value) {
		// Array.newInstance with the component type of values keeps the runtime array class, so
		// inserting into a String[] returns a String[]; storing a value that the array type does
		// not accept raises ArrayStoreException.
		final Object[] copy = (Object[]) Array.newInstance(values.getClass().getComponentType(), values.length + 1);
		if (pos > 0)
			System.arraycopy(values, 0, copy, 0, pos);
		copy[pos] = value;
		if (values.length != pos)
			System.arraycopy(values, pos, copy, pos + 1, values.length - pos);
		return copy;
	}

	/**
	 * Returns a new array one element shorter, without the element at pos, which must be 0 to
	 * values.length - 1; the result keeps the runtime component type. Example: {a,b,c} with pos 1
	 * copies {a}, then copies {c} into slot 1, giving {a,c}.
	 */
	public static final Object[] removeObject(final Object[] values, final int pos) {
		final Object[] copy = (Object[]) Array.newInstance(values.getClass().getComponentType(), values.length - 1);
		System.arraycopy(values, 0, copy, 0, pos);
		System.arraycopy(values, pos + 1, copy, pos, values.length - 1 - pos);
		return copy;
	}

	/**
	 * Int version of removeObject; on an empty array the new length is -1 and the allocation
	 * throws NegativeArraySizeException.
	 */
	public static final int[] removeInt(final int[] values, final int pos) {
		final int[] copy = new int[values.length - 1];
		System.arraycopy(values, 0, copy, 0, pos);
		System.arraycopy(values, pos + 1, copy, pos, values.length - 1 - pos);
		return copy;
	}

	public static final Object[] copyObjects(final Object[] values) {
		return values == null ? null : ArrayUtil.copyObjectsRange(values, 0, values.length, values.length);
	}

	/**
	 * Copies the first length elements into a plain Object[]; a length above values.length makes
	 * arraycopy throw, so this cannot grow an array.
	 */
	public static final Object[] copyObjectsHead(final Object[] values, final int length) {
		return ArrayUtil.copyObjectsRange(values, 0, length, length);
	}

	public static final Object[] copyObjectsRange(final Object[] values, final int offset, final int span, final int size) {
		// Unlike copyAnyArrayRange, the result is always a plain Object[] whatever the runtime
		// type of values, so it cannot be cast back to a narrower array type such as String[].
		final Object[] copy = new Object[size];
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	/**
	 * Overwrites the first values.length slots of target and leaves the rest; target must be at
	 * least as long as values or System.arraycopy throws. The int, byte, short and boolean
	 * versions below behave the same way.
	 */
	public static final void copyObjectsInto(final Object[] values, final Object[] target) {
		System.arraycopy(values, 0, target, 0, values.length);
	}

	public static final void copyIntsInto(final int[] values, final int[] target) {
		System.arraycopy(values, 0, target, 0, values.length);
	}

	public static final void copyBytesInto(final byte[] values, final byte[] target) {
		System.arraycopy(values, 0, target, 0, values.length);
	}

	public static final void copyShortsInto(final short[] values, final short[] target) {
		System.arraycopy(values, 0, target, 0, values.length);
	}

	public static final void copyBooleansInto(final boolean[] values, final boolean[] target) {
		System.arraycopy(values, 0, target, 0, values.length);
	}

	/**
	 * Copy that keeps the runtime array class, returned as Object so callers cast it back to the
	 * type they passed in.
	 */
	public static final Object copyArrayObject(final Object[] values) {
		return ArrayUtil.copyAnyArrayRange(values, 0, values.length, values.length);
	}

	/**
	 * Copies the first length elements into a new array of the same runtime class as values.
	 */
	public static final Object copyArrayHeadObject(final Object[] values, final int length) {
		return ArrayUtil.copyAnyArrayRange(values, 0, length, length);
	}

	/**
	 * Works for any array, primitive or object, because the element type comes from the runtime
	 * class of values; size may exceed span, leaving the tail at the element type's default value.
	 */
	public static final Object copyAnyArrayRange(final Object values, final int offset, final int span, final int size) {
		final Object copy = Array.newInstance(values.getClass().getComponentType(), size);
		System.arraycopy(values, offset, copy, 0, span);
		return copy;
	}

	/**
	 * Returns a new array one element longer with value last; which element type the result has
	 * depends on which inputs are present, as the branches below show.
	 */
	public static final Object[] appendElement(final Object[] values, final Object value) {
		Object[] copy;
		if (values == null) {
			// With neither an array nor a value to take a type from, the result is a plain
			// Object[] holding a single null.
			if (value == null)
				copy = new Object[] { value };
			else {
				// The new array takes the exact class of value, so a later append of a value of
				// another type into this array raises ArrayStoreException.
				copy = (Object[]) Array.newInstance(value.getClass(), 1);
				copy[0] = value;
			}
		} else {
			// Copying into a size one larger keeps the runtime type of values and leaves the last
			// slot null until the next line stores value.
			copy = (Object[]) ArrayUtil.copyAnyArrayRange(values, 0, values.length, values.length + 1);
			copy[copy.length - 1] = value;
		}
		return copy;
	}

	/**
	 * Counts non-array elements at any depth: nested Object[] elements are counted by recursion
	 * and add their own leaves, while nulls and all other values count one each. Example: {1, {2,
	 * 3}, {}} gives 1 + 2 + 0 = 3; a null array gives 0.
	 */
	public static final int countLeafElements(final Object[] values) {
		int count = 0;
		if (values != null)
			for (int index = 0; index < values.length; index++)
				if (values[index] instanceof Object[])
					count += ArrayUtil.countLeafElements((Object[]) values[index]);
				else
					count++;
		return count;
	}

	/**
	 * A null array yields -1; otherwise the whole array is searched, with withNull passed to
	 * ValueConverter.valueEquals for each comparison.
	 */
	public static final int indexOfElement(final Object[] values, final Object element, final boolean withNull) {
		if (values != null)
			return ArrayUtil.indexOfElementFrom(values, 0, values.length, element, withNull);
		else
			return -1;
	}

	/**
	 * Range search that always passes withNull as false.
	 */
	public static final int indexOfElementRange(final Object[] values, final int offset, final int span, final Object element) {
		return ArrayUtil.indexOfElementFrom(values, offset, span, element, false);
	}

	/**
	 * Scans span elements starting at offset and returns the first absolute index, not one
	 * relative to offset, whose element matches by ValueConverter.valueEquals; -1 when none does.
	 */
	public static final int indexOfElementFrom(final Object[] values, final int offset, final int span, final Object element,
			final boolean withNull) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (ValueConverter.valueEquals(values[index], element, withNull))
				return index;
		return -1;
	}

	/**
	 * A null element goes through indexOfElement with withNull set; a non-null element is matched
	 * with equalsIgnoreCase, which is false for null slots, so nulls in values are passed over. A
	 * null array gives -1.
	 */
	public static final int indexOfStringIgnoreCase(final String[] values, final String element) {
		if (values != null)
			if (element == null)
				return ArrayUtil.indexOfElement(values, element, true);
			else
				for (int index = 0; index < values.length; index++)
					if (element.equalsIgnoreCase(values[index]))
						return index;
		return -1;
	}

	/**
	 * Whole-array form of indexOfIntRange; values must not be null.
	 */
	public static final int indexOfInt(final int[] values, final int element) {
		return ArrayUtil.indexOfIntRange(values, 0, values.length, element);
	}

	/**
	 * Linear scan of span elements from offset; the returned index is absolute within values. The
	 * boolean, float, short, double, long, byte and char range searches below follow the same
	 * pattern.
	 */
	public static final int indexOfIntRange(final int[] values, final int offset, final int span, final int element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static final int indexOfBoolean(final boolean[] values, final boolean element) {
		return ArrayUtil.indexOfBooleanRange(values, 0, values.length, element);
	}

	public static final int indexOfBooleanRange(final boolean[] values, final int offset, final int span,
			final boolean element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static final int indexOfFloat(final float[] values, final float element) {
		return ArrayUtil.indexOfFloatRange(values, 0, values.length, element);
	}

	/**
	 * Elements compare with ==, so NaN is never found, and 0.0 and -0.0 find each other.
	 */
	public static final int indexOfFloatRange(final float[] values, final int offset, final int span, final float element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	/**
	 * element is a float, so each short is widened to float before the == test.
	 */
	public static final int indexOfShort(final short[] values, final float element) {
		return ArrayUtil.indexOfShortRange(values, 0, values.length, element);
	}

	public static final int indexOfShortRange(final short[] values, final int offset, final int span, final float element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static final int indexOfDouble(final double[] values, final double element) {
		return ArrayUtil.indexOfDoubleRange(values, 0, values.length, element);
	}

	public static final int indexOfDoubleRange(final double[] values, final int offset, final int span,
			final double element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static final int indexOfLongRange(final long[] values, final int offset, final int span, final long element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	/**
	 * Scans from the last element backwards, so among duplicates the highest index is returned.
	 */
	public static int lastIndexOfInt(final int[] values, final int element) {
		for (int index = values.length - 1; index >= 0; index--)
			if (values[index] == element)
				return index;
		return -1;
	}

	/**
	 * Scans from offset + span - 1 down to offset and returns the highest matching absolute index,
	 * or -1.
	 */
	public static final int lastIndexOfIntRange(final int[] values, final int offset, final int span, final int element) {
		for (int index = span + offset - 1; index >= offset; index--)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static int lastIndexOfByte(final byte[] values, final byte element) {
		for (int index = values.length - 1; index >= 0; index--)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static final int lastIndexOfByteRange(final byte[] values, final int offset, final int span, final byte element) {
		for (int index = span + offset - 1; index >= offset; index--)
			if (values[index] == element)
				return index;
		return -1;
	}

	/**
	 * Returns the highest index in the range whose byte differs from element, which locates where
	 * trailing padding begins. Example: {'a','b',' ',' '} with offset 0, span 4 and ' ' returns 1;
	 * a range made entirely of element returns -1.
	 */
	public static final int lastIndexOfNotByteRange(final byte[] values, final int offset, final int span,
			final byte element) {
		for (int index = span + offset - 1; index >= offset; index--)
			if (values[index] != element)
				return index;
		return -1;
	}

	/**
	 * Finds the last start position at which all of target lies inside map[off, off + len) and
	 * returns that absolute index, or -1.
	 */
	public static final int lastIndexOfBytes(final byte[] map, int off, final int len, final byte[] target) {
		// A negative off is clamped to 0 before the range check, and len is not shortened to
		// match.
		if (off < 0)
			off = 0;
		// A range running past the end of map yields -1 instead of an exception.
		if (off + len > map.length)
			if (len == 0 && off == 0 && target.length == 0)
				return 0;
			else
				return -1;
		// An empty target matches at off, the start of the range, not at its end.
		if (target.length == 0)
			return off;
		// head starts at the last position where target still fits in the range. Example: map
		// holding the bytes of "abcabc", off 0, len 6, target "bc": head starts at 4, map[4] is
		// 'b' and map[5] is 'c', so 4 is returned.
		int head = len + off - target.length;
		loop: for (; head >= off; head--) {
			// The first byte is tested alone, so most positions are rejected without entering the
			// inner loop.
			if (map[head] != target[0])
				continue;
			int cPos = head + 1;
			// The inner loop checks target[1..] against the bytes after head and stops at head +
			// target.length; any mismatch continues the outer loop at the next lower head.
			for (int tCur = 1, tPos = cPos + target.length - 1; cPos < tPos;)
				if (map[cPos++] != target[tCur++])
					continue loop;
			return head;
		}
		return -1;
	}

	public static final int indexOfIntArray(final int[][] values, final int[] element) {
		return ArrayUtil.indexOfIntArrayRange(values, 0, values.length, element);
	}

	public static final int indexOfIntArrayRange(final int[][] values, final int offset, final int span,
			final int[] element) {
		// Rows of a different length are skipped without reading their elements; a row of equal
		// length matches when every element is equal.
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index].length == element.length) {
				int cur;
				for (cur = 0; cur < element.length; cur++)
					if (values[index][cur] != element[cur])
						break;
				// cur reaches element.length only when the inner loop ran to the end without a
				// break, so an empty element matches the first empty row.
				if (cur == element.length)
					return index;
			}
		return -1;
	}

	public static final int indexOfByte(final byte[] values, final byte element) {
		return ArrayUtil.indexOfByteRange(values, 0, values.length, element);
	}

	public static final int indexOfByteRange(final byte[] values, final int offset, final int span, final byte element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	public static final int indexOfCharRange(final char[] values, final int offset, final int span, final char element) {
		for (int index = offset, max = span + offset; index < max; index++)
			if (values[index] == element)
				return index;
		return -1;
	}

	/**
	 * Forward counterpart of lastIndexOfBytes: returns the first absolute position in map[off, off
	 * + len) where all of target begins and fits, or -1, with the same clamping and empty-target
	 * rules.
	 */
	public static final int indexOfBytes(final byte[] map, int off, final int len, final byte[] target) {
		if (off < 0)
			off = 0;
		if (off + len > map.length)
			if (len == 0 && off == 0 && target.length == 0)
				return 0;
			else
				return -1;
		if (target.length == 0)
			return off;
		int cur = off;
		// max is the last start that leaves room for the whole target. Example: off 2, len 5 and a
		// three-byte target give max 4, so starts 2, 3 and 4 are tried; a target longer than len
		// makes max less than off and the loop never runs.
		int max = off + len - target.length;
		loop: for (; cur <= max; cur++) {
			if (map[cur] != target[0])
				continue;
			int cPos = cur + 1;
			for (int tCur = 1, tPos = cPos + target.length - 1; cPos < tPos;)
				if (map[cPos++] != target[tCur++])
					continue loop;
			return cur;
		}
		return -1;
	}

	/**
	 * Char version of indexOfBytes with the same rules.
	 */
	public static final int indexOfChars(final char[] map, int off, final int len, final char[] target) {
		if (off < 0)
			off = 0;
		if (off + len > map.length)
			if (len == 0 && off == 0 && target.length == 0)
				return 0;
			else
				return -1;
		if (target.length == 0)
			return off;
		int cur = off;
		int max = off + len - target.length;
		loop: for (; cur <= max; cur++) {
			if (map[cur] != target[0])
				continue;
			int cPos = cur + 1;
			for (int tCur = 1, tPos = cPos + target.length - 1; cPos < tPos;)
				if (map[cPos++] != target[tCur++])
					continue loop;
			return cur;
		}
		return -1;
	}

	/**
	 * Orders two values of possibly different types and returns a negative, zero or positive int.
	 * reference is passed on to FileBase, used as the comparator when it is a Comparer, and
	 * otherwise cast to String for the text and byte conversions. The sorts, medians and object
	 * searches in this class all order through it.
	 */
	public static int compareValues(final Object value0, final Object value1, final Object reference) throws SQLException {
		if (value0 == value1)
			return 0;
		// Null sorts before any non-null value: null against a value gives -1, and a value against
		// null gives 1.
		if (value0 == null || value1 == null)
			return value0 == null ? -1 : 1;
		// The branches run in a fixed order and the first that fits decides: FileBase on value0, a
		// Comparer reference, two byte arrays, two Integers, two Longs, two Dates, any two
		// Numbers, two Booleans, two Object arrays, then text when either side is char[], String,
		// StringBuffer, Blob or Clob, then a Comparable value0, mixed byte arrays and two
		// Characters. Once one side is text both are converted with ValueConverter.toCharArray, so
		// a String and an Integer compare as characters.
		if (value0 instanceof FileBase)
			return ((FileBase) value0).compareValue(value1, reference);
		else if (reference instanceof Comparer)
			return ((Comparer) reference).compare(value0, value1);
		else if (value0 instanceof byte[] && value1 instanceof byte[])
			return ArrayUtil.compareBytes((byte[]) value0, (byte[]) value1);
		else if (value0 instanceof Integer && value1 instanceof Integer) {
			// Two Integers compare as ints, and two Longs below as longs. Every other pair of
			// Numbers, including mixed Integer and Long, compares through doubleValue.
			final int a = ((Number) value0).intValue();
			final int b = ((Number) value1).intValue();
			return a == b ? 0 : a > b ? 1 : -1;
		} else if (value0 instanceof Long && value1 instanceof Long) {
			final long a = ((Long) value0).longValue();
			final long b = ((Long) value1).longValue();
			return a == b ? 0 : a > b ? 1 : -1;
		} else if (value0 instanceof Date && value1 instanceof Date) {
			// Dates, including subclasses, compare by their getTime millisecond values.
			final long a = ((Date) value0).getTime();
			final long c = ((Date) value1).getTime();
			return a == c ? 0 : a > c ? 1 : -1;
		} else if (value0 instanceof Number && value1 instanceof Number) {
			// Mixed numeric types such as Integer with Double meet here as doubles. NaN is neither
			// equal to nor greater than anything, so a pair holding NaN compares as -1 in either
			// order.
			final double a = ((Number) value0).doubleValue();
			final double d = ((Number) value1).doubleValue();
			return a == d ? 0 : a > d ? 1 : -1;
		} else if (value0 instanceof Boolean && value1 instanceof Boolean) {
			final boolean a = ((Boolean) value0).booleanValue();
			final boolean e = ((Boolean) value1).booleanValue();
			// false sorts before true.
			return a == e ? 0 : a ? 1 : -1;
		} else if (value0 instanceof Object[] && value1 instanceof Object[]) {
			final Object[] l0 = (Object[]) value0;
			final Object[] l1 = (Object[]) value1;
			// Arrays of different length order by length alone, shorter first, so {9} sorts before
			// {1, 2}. Equal-length arrays compare element by element with the same reference, and
			// the first non-zero result wins: {1, 2} against {1, 3} gives 0, then -1.
			if (l0.length == l1.length) {
				int r = 0;
				for (int i = 0; i < l0.length; i++)
					if ((r = ArrayUtil.compareValues(l0[i], l1[i], reference)) != 0)
						break;
				return r;
			} else
				return l0.length < l1.length ? -1 : 1;
		} else if (value0 instanceof char[] || value1 instanceof char[] || value0 instanceof String || value1 instanceof String
				|| value0 instanceof StringBuffer || value1 instanceof StringBuffer || value0 instanceof Blob || value1 instanceof Blob
				|| value0 instanceof Clob || value1 instanceof Clob)
			return ArrayUtil.compareChars(ValueConverter.toCharArray(value0, (String) reference),
					ValueConverter.toCharArray(value1, (String) reference));
		else if (value0 instanceof Comparable)
			return ((Comparable) value0).compareTo(value1);
		else if (value0 instanceof byte[] || value1 instanceof byte[])
			return ArrayUtil.compareBytes(ValueConverter.toBytes(value0, (String) reference),
					ValueConverter.toBytes(value1, (String) reference));
		else if (value0 instanceof Character && value1 instanceof Character) {
			final char a = ((Character) value0).charValue();
			final char c = ((Character) value1).charValue();
			return a == c ? 0 : a > c ? 1 : -1;
		}
		// Reached by a pair that fits no branch, such as two non-Comparable objects that are
		// neither arrays, numbers nor text; the message names the class of value0.
		throw SqlErrors.create(value0.getClass().getName() + " isn't comparable.", 139264);
	}

	/**
	 * Null sorts first as MIN_VALUE, and a non-null array against null gives MAX_VALUE; two
	 * non-null arrays go to compareCharsRanges over their full lengths.
	 */
	public static final int compareChars(final char[] values0, final char[] values1) {
		if (values0 == values1)
			return 0;
		if (values0 == null)
			return Integer.MIN_VALUE;
		if (values1 == null)
			return Integer.MAX_VALUE;
		return ArrayUtil.compareCharsRanges(values0, 0, values0.length, values1, 0, values1.length);
	}

	/**
	 * Compares a range of values0 with all of values1; a null values1 gives 0 when values0 is also
	 * null and MAX_VALUE otherwise.
	 */
	public static final int compareCharsRange(final char[] values0, final int offset0, final int span0, final char[] values1) {
		if (values1 == null)
			return values0 == null ? 0 : Integer.MAX_VALUE;
		return ArrayUtil.compareCharsRanges(values0, offset0, span0, values1, 0, values1.length);
	}

	/**
	 * Returns the difference of the first differing chars, so abd against abc gives 'd' - 'c' = 1.
	 * When one range is a prefix of the other the result is MAX_VALUE if the first is longer and
	 * MIN_VALUE if it is shorter, so callers should rely on the sign only.
	 */
	public static final int compareCharsRanges(final char[] values0, int offset0, final int span0, final char[] values1, int offset1,
			final int span1) {
		int lim = span0 < span1 ? span0 : span1;
		while (lim-- > 0) {
			final int result = values0[offset0++] - values1[offset1++];
			if (result != 0)
				return result;
		}
		if (span0 == span1)
			return 0;
		if (span0 > span1)
			return Integer.MAX_VALUE;
		return Integer.MIN_VALUE;
	}

	/**
	 * Same null rules as compareChars, over int arrays.
	 */
	public static final int compareInts(final int[] values0, final int[] values1) {
		if (values0 == values1)
			return 0;
		if (values0 == null)
			return Integer.MIN_VALUE;
		if (values1 == null)
			return Integer.MAX_VALUE;
		return ArrayUtil.compareIntsRanges(values0, 0, values0.length, values1, 0, values1.length);
	}

	public static final int compareIntsRange(final int[] values0, final int offset0, final int span0, final int[] values1) {
		if (values1 == null)
			return values0 == null ? 0 : Integer.MAX_VALUE;
		return ArrayUtil.compareIntsRanges(values0, offset0, span0, values1, 0, values1.length);
	}

	/**
	 * Elements compare with > rather than by subtraction, so values far apart such as
	 * Integer.MIN_VALUE and 1 still give the right sign; a differing element gives 1 or -1, a
	 * length difference MAX_VALUE or MIN_VALUE.
	 */
	public static final int compareIntsRanges(final int[] values0, int offset0, final int span0, final int[] values1, int offset1,
			final int span1) {
		int lim = span0 < span1 ? span0 : span1;
		while (lim-- > 0) {
			final int x0 = values0[offset0++], x1 = values1[offset1++];
			if (x0 != x1)
				return x0 > x1 ? 1 : -1;
		}
		if (span0 == span1)
			return 0;
		if (span0 > span1)
			return Integer.MAX_VALUE;
		return Integer.MIN_VALUE;
	}

	public static final int compareShorts(final short[] values0, final short[] values1) {
		if (values0 == values1)
			return 0;
		if (values0 == null)
			return Integer.MIN_VALUE;
		if (values1 == null)
			return Integer.MAX_VALUE;
		return ArrayUtil.compareShortsRanges(values0, 0, values0.length, values1, 0, values1.length);
	}

	public static final int compareShortsRange(final short[] values0, final int offset0, final int span0, final short[] values1) {
		if (values1 == null)
			return values0 == null ? 0 : Integer.MAX_VALUE;
		return ArrayUtil.compareShortsRanges(values0, offset0, span0, values1, 0, values1.length);
	}

	/**
	 * The difference of two shorts always fits in an int, so subtraction gives the exact sign
	 * here.
	 */
	public static final int compareShortsRanges(final short[] values0, int offset0, final int span0, final short[] values1,
			int offset1, final int span1) {
		int lim = span0 < span1 ? span0 : span1;
		while (lim-- > 0) {
			final int result = values0[offset0++] - values1[offset1++];
			if (result != 0)
				return result;
		}
		if (span0 == span1)
			return 0;
		if (span0 > span1)
			return Integer.MAX_VALUE;
		return Integer.MIN_VALUE;
	}

	public static final int compareLongs(final long[] values0, final long[] values1) {
		if (values0 == values1)
			return 0;
		if (values0 == null)
			return Integer.MIN_VALUE;
		if (values1 == null)
			return Integer.MAX_VALUE;
		return ArrayUtil.compareLongsRanges(values0, 0, values0.length, values1, 0, values1.length);
	}

	public static final int compareLongsRange(final long[] values0, final int offset0, final int span0, final long[] values1) {
		if (values1 == null)
			return values0 == null ? 0 : Integer.MAX_VALUE;
		return ArrayUtil.compareLongsRanges(values0, offset0, span0, values1, 0, values1.length);
	}

	public static final int compareLongsRanges(final long[] values0, int offset0, final int span0, final long[] values1,
			int offset1, final int span1) {
		int lim = span0 < span1 ? span0 : span1;
		while (lim-- > 0) {
			// Only the order of two longs is passed on, as MAX_VALUE or MIN_VALUE.
			final long x0 = values0[offset0++], x1 = values1[offset1++];
			if (x0 != x1)
				return x0 > x1 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
		if (span0 == span1)
			return 0;
		if (span0 > span1)
			return Integer.MAX_VALUE;
		return Integer.MIN_VALUE;
	}

	/** A byte array as a map key, equal to another of the same bytes (an array itself compares by identity). */
	public static BytesKey wrap(final byte[] bytes) {
		// Arrays.hashCode hashes the content, and gives 0 for a null array, so two wraps of equal
		// bytes produce the same hash.
		return new BytesKey(bytes, java.util.Arrays.hashCode(bytes), 0);
	}

	/**
	 * The same reference, including both null, is equal; one null or different lengths is not.
	 * Length 4 is compared unrolled, and other lengths are compared from the last element back to
	 * the first.
	 */
	public static final boolean bytesEqual(final byte[] values0, final byte[] values1) {
		if (values0 == values1)
			return true;
		if (values0 == null || values1 == null || values0.length != values1.length)
			return false;
		if (values0.length == 4)
			return values0[0] == values1[0] && values0[1] == values1[1] && values0[2] == values1[2] && values0[3] == values1[3];
		for (int index = values0.length; index-- > 0;)
			if (values0[index] != values1[index])
				return false;
		return true;
	}

	/**
	 * Same scheme as bytesEqual, with length 2 unrolled.
	 */
	public static final boolean longsEqual(final long[] values0, final long[] values1) {
		if (values0 == values1)
			return true;
		if (values0 == null || values1 == null || values0.length != values1.length)
			return false;
		if (values0.length == 2)
			return values0[0] == values1[0] && values0[1] == values1[1];
		for (int index = values0.length; index-- > 0;)
			if (values0[index] != values1[index])
				return false;
		return true;
	}

	/**
	 * Null sorts first; otherwise the full arrays are compared unsigned by compareBytesRanges.
	 */
	public static final int compareBytes(final byte[] values0, final byte[] values1) {
		if (values0 == values1)
			return 0;
		if (values0 == null)
			return Integer.MIN_VALUE;
		if (values1 == null)
			return Integer.MAX_VALUE;
		return ArrayUtil.compareBytesRanges(values0, 0, values0.length, values1, 0, values1.length);
	}

	public static final int compareBytesRange(final byte[] values0, final int offset0, final int span0, final byte[] values1) {
		if (values1 == null)
			return values0 == null ? 0 : Integer.MAX_VALUE;
		return ArrayUtil.compareBytesRanges(values0, offset0, span0, values1, 0, values1.length);
	}

	/**
	 * Mirror of compareBytesRange: all of values0 against a range of values1, where a null values0
	 * gives 0 only when values1 is also null.
	 */
	public static final int compareBytesRangeOther(final byte[] values0, final byte[] values1, final int offset1, final int span1) {
		if (values0 == null)
			return values1 == null ? 0 : Integer.MIN_VALUE;
		return ArrayUtil.compareBytesRanges(values0, 0, values0.length, values1, offset1, span1);
	}

	/**
	 * Bytes compare unsigned: each is masked to 0..255 first, so 0x01 against 0xFF gives 1 - 255 =
	 * -254, where a signed comparison would put 0xFF, as -1, first. A shorter range that is a
	 * prefix of the longer one sorts first with MIN_VALUE.
	 */
	public static final int compareBytesRanges(final byte[] values0, int offset0, final int span0, final byte[] values1,
			int offset1, final int span1) {
		int lim = span0 < span1 ? span0 : span1;
		while (lim-- > 0) {
			if (values0[offset0] != values1[offset1])
				return (values0[offset0] & 0xFF) - (values1[offset1] & 0xFF);
			offset0++;
			offset1++;
		}
		if (span0 == span1)
			return 0;
		if (span0 > span1)
			return Integer.MAX_VALUE;
		return Integer.MIN_VALUE;
	}

	/**
	 * Compares the values1.length bytes of values0 starting at offset0 with values1, unsigned, and
	 * returns 0 when that stretch matches, whatever follows it in values0; values0 must hold that
	 * many bytes after offset0.
	 */
	public static final int compareBytesAt(final byte[] values0, int offset0, final byte[] values1) {
		int offset1 = 0;
		int count = values1.length;
		while (count-- != 0) {
			if (values0[offset0] != values1[offset1])
				return (values0[offset0] & 0xFF) - (values1[offset1] & 0xFF);
			offset0++;
			offset1++;
		}
		return 0;
	}

	/**
	 * Outer arrays of different length order by count alone, shorter first; equal counts compare
	 * row by row with compareBytes, and the first non-zero result wins.
	 */
	public static final int compareByteArrays(final byte[][] values0, final byte[][] values1) {
		if (values0 == values1)
			return 0;
		if (values0 == null)
			return Integer.MIN_VALUE;
		if (values1 == null)
			return Integer.MAX_VALUE;
		if (values0.length == values1.length) {
			int r = 0;
			for (int i = 0; i < values0.length; i++)
				if ((r = ArrayUtil.compareBytes(values0[i], values1[i])) != 0)
					break;
			return r;
		} else
			return values0.length < values1.length ? -1 : 1;
	}

	/**
	 * Whole-array form of containsIntRange; values must not be null.
	 */
	public static final boolean containsInt(final int[] values, final int element) {
		return ArrayUtil.containsIntRange(values, 0, values.length, element);
	}

	/**
	 * Checks span elements from offset. The long, float, double and char versions below use the
	 * same loop, and the float and double ones use ==, so NaN is never found.
	 */
	public static final boolean containsIntRange(final int[] values, final int offset, final int span, final int element) {
		for (int index = 0; index < span; index++)
			if (values[offset + index] == element)
				return true;
		return false;
	}

	/**
	 * element is an int and each short is widened to it, so a value outside the short range, such
	 * as 70000, never matches.
	 */
	public static final boolean containsShort(final short[] values, final int element) {
		return ArrayUtil.containsShortRange(values, 0, values.length, element);
	}

	public static final boolean containsShortRange(final short[] values, final int offset, final int span,
			final int element) {
		for (int index = 0; index < span; index++)
			if (values[offset + index] == element)
				return true;
		return false;
	}

	public static final boolean containsLong(final long[] values, final long element) {
		return ArrayUtil.containsLongRange(values, 0, values.length, element);
	}

	public static final boolean containsLongRange(final long[] values, final int offset, final int span, final long element) {
		for (int index = 0; index < span; index++)
			if (values[offset + index] == element)
				return true;
		return false;
	}

	public static final boolean containsFloat(final float[] values, final float element) {
		return ArrayUtil.containsFloatRange(values, 0, values.length, element);
	}

	public static final boolean containsFloatRange(final float[] values, final int offset, final int span, final float element) {
		for (int index = 0; index < span; index++)
			if (values[offset + index] == element)
				return true;
		return false;
	}

	public static final boolean containsDouble(final double[] values, final double element) {
		return ArrayUtil.containsDoubleRange(values, 0, values.length, element);
	}

	public static final boolean containsDoubleRange(final double[] values, final int offset, final int span, final double element) {
		for (int index = 0; index < span; index++)
			if (values[offset + index] == element)
				return true;
		return false;
	}

	public static final boolean containsChar(final char[] values, final char element) {
		return ArrayUtil.containsCharRange(values, 0, values.length, element);
	}

	public static final boolean containsCharRange(final char[] values, final int offset, final int span, final char element) {
		for (int index = 0; index < span; index++)
			if (values[offset + index] == element)
				return true;
		return false;
	}

	/**
	 * A null array or element gives false; ignoreCase selects equalsIgnoreCase or equals, and both
	 * are false for a null slot.
	 */
	public static boolean containsString(final String[] values, final String element, final boolean ignoreCase) {
		if (values != null && element != null)
			for (int index = 0; index < values.length; index++)
				if (ignoreCase && element.equalsIgnoreCase(values[index]) || !ignoreCase && element.equals(values[index]))
					return true;
		return false;
	}

	/**
	 * Same matching as containsString, returning the first matching index or -1.
	 */
	public static int indexOfString(final String[] values, final String element, final boolean ignoreCase) {
		if (values != null && element != null)
			for (int index = 0; index < values.length; index++)
				if (ignoreCase && element.equalsIgnoreCase(values[index]) || !ignoreCase && element.equals(values[index]))
					return index;
		return -1;
	}

	/**
	 * Sorts each row on its own without changing the order of the rows; sortInts skips null rows.
	 */
	public static void sortIntRows(final int[][] values) {
		if (values != null)
			for (int index = 0; index < values.length; index++)
				ArrayUtil.sortInts(values[index]);
	}

	public static void sortInts(final int[] values) {
		if (values != null)
			ArrayUtil.sortIntRange(values, 0, values.length);
	}

	/**
	 * Sorts length elements from offset ascending, in place. Short ranges use insertion sort;
	 * longer ones pick a pivot, split the range three ways into less, equal and greater, and
	 * recurse only on the less and greater parts, so long runs of equal values cost little. The
	 * long, float, byte-array, paired and object sorts below take the same steps.
	 */
	public static void sortIntRange(final int[] values, final int offset, final int length) {
		// Insertion sort for fewer than seven elements: each element is swapped leftwards until
		// its left neighbour is no larger.
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && values[j - 1] > values[j]; j--)
					ArrayUtil.swapInts(values, j, j - 1);
			return;
		}
		// Pivot choice: the middle element for exactly seven, the median of first, middle and last
		// for 8 to 40, and above 40 the median of three medians sampled at spacing length / 8.
		// Example: length 48 gives s = 6, sampling offset, offset + 6 and offset + 12 for l, and m
		// - 6, m and m + 6 for m.
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexInt(values, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexInt(values, m - s, m, m + s);
				n = ArrayUtil.medianIndexInt(values, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexInt(values, l, m, n);
		}
		// The pivot value is read once; its slot may move during partitioning, so every comparison
		// uses this held copy.
		final int v = values[m];
		// Partition invariant: [offset, a) holds values equal to v, [a, b) values below v, (c, d]
		// values above v and (d, end) equal values again; b and c move inwards until they cross.
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			// Left scan: advances b over values not above v and parks each equal one at a.
			while (b <= c && values[b] <= v) {
				if (values[b] == v)
					ArrayUtil.swapInts(values, a++, b);
				b++;
			}
			// Right scan: moves c down over values not below v and parks each equal one at d.
			while (c >= b && values[c] >= v) {
				if (values[c] == v)
					ArrayUtil.swapInts(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			// values[b] is above v and values[c] below it, so swapping them lets both scans
			// continue.
			ArrayUtil.swapInts(values, b++, c--);
		}
		// Moves the left block of equal values next to the middle by swapping it with the end of
		// the less block, exchanging only the smaller of the two sizes. Example: 2 equal and 3
		// less values give s = 2, swapping offset..offset+1 with b-2..b-1, so the less values come
		// first and the equals sit just before b.
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapIntRanges(values, offset, b - s, s);
		// Mirror step on the right: the equal block after d and the greater block (c, d] trade
		// their smaller count, leaving the equals just after b.
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapIntRanges(values, b, offset + length - t, t);
		// The less part now starts at offset with b - a elements and the greater part ends the
		// range with d - c elements; a part of one element or none is already in place.
		if ((s = b - a) > 1)
			ArrayUtil.sortIntRange(values, offset, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortIntRange(values, offset + length - s, s);
	}

	private static void swapInts(final int[] values, final int first, final int second) {
		final int temp = values[first];
		values[first] = values[second];
		values[second] = temp;
	}

	/**
	 * Swaps numToSwap element pairs starting at first and second; the sorts use it to move blocks
	 * of pivot-equal elements.
	 */
	private static void swapIntRanges(final int[] values, int first, int second, final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapInts(values, first, second);
			i++;
			first++;
			second++;
		}
	}

	/**
	 * Returns the index that holds the median of the three values. Example: 5, 1, 3 at c, d, c_e:
	 * 5 < 1 fails, 1 > 3 fails, 5 > 3 holds, so c_e, the index of 3, is returned.
	 */
	private static int medianIndexInt(final int[] values, final int c, final int d, final int c_e) {
		return values[c] < values[d] ? values[d] < values[c_e] ? d : values[c] < values[c_e] ? c_e : c
				: values[d] > values[c_e] ? d : values[c] > values[c_e] ? c_e : c;
	}

	/**
	 * Null-safe entry that sorts a whole long array with sortLongRange.
	 */
	public static void sortLongs(final long[] values) {
		if (values != null)
			ArrayUtil.sortLongRange(values, 0, values.length);
	}

	/**
	 * Same algorithm as sortIntRange, over longs.
	 */
	public static void sortLongRange(final long[] values, final int offset, final int length) {
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && values[j - 1] > values[j]; j--)
					ArrayUtil.swapLongs(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexLong(values, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexLong(values, m - s, m, m + s);
				n = ArrayUtil.medianIndexLong(values, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexLong(values, l, m, n);
		}
		final long v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			while (b <= c && values[b] <= v) {
				if (values[b] == v)
					ArrayUtil.swapLongs(values, a++, b);
				b++;
			}
			while (c >= b && values[c] >= v) {
				if (values[c] == v)
					ArrayUtil.swapLongs(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapLongs(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapLongRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapLongRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortLongRange(values, offset, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortLongRange(values, offset + length - s, s);
	}

	private static void swapLongs(final long[] values, final int first, final int second) {
		final long temp = values[first];
		values[first] = values[second];
		values[second] = temp;
	}

	private static void swapLongRanges(final long[] values, int first, int second, final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapLongs(values, first, second);
			i++;
			first++;
			second++;
		}
	}

	private static int medianIndexLong(final long[] values, final int c, final int d, final int c_e) {
		return values[c] < values[d] ? values[d] < values[c_e] ? d : values[c] < values[c_e] ? c_e : c
				: values[d] > values[c_e] ? d : values[c] > values[c_e] ? c_e : c;
	}

	public static void sortFloats(final float[] values) {
		if (values != null)
			ArrayUtil.sortFloatRange(values, 0, values.length);
	}

	/**
	 * Same algorithm as sortIntRange, using primitive float comparisons, so 0.0 and -0.0 are
	 * treated as equal keys.
	 */
	public static void sortFloatRange(final float[] values, final int offset, final int length) {
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && values[j - 1] > values[j]; j--)
					ArrayUtil.swapFloats(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexFloat(values, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexFloat(values, m - s, m, m + s);
				n = ArrayUtil.medianIndexFloat(values, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexFloat(values, l, m, n);
		}
		final float v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			while (b <= c && values[b] <= v) {
				if (values[b] == v)
					ArrayUtil.swapFloats(values, a++, b);
				b++;
			}
			while (c >= b && values[c] >= v) {
				if (values[c] == v)
					ArrayUtil.swapFloats(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapFloats(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapFloatRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapFloatRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortFloatRange(values, offset, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortFloatRange(values, offset + length - s, s);
	}

	private static void swapFloats(final float[] values, final int first, final int second) {
		final float temp = values[first];
		values[first] = values[second];
		values[second] = temp;
	}

	private static void swapFloatRanges(final float[] values, int first, int second, final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapFloats(values, first, second);
			i++;
			first++;
			second++;
		}
	}

	private static int medianIndexFloat(final float[] values, final int c, final int d, final int c_e) {
		return values[c] < values[d] ? values[d] < values[c_e] ? d : values[c] < values[c_e] ? c_e : c
				: values[d] > values[c_e] ? d : values[c] > values[c_e] ? c_e : c;
	}

	/**
	 * Whole-array form of binarySearchIntRange.
	 */
	public static int binarySearchInt(final int[] elements, final int element) {
		return ArrayUtil.binarySearchIntRange(elements, 0, elements.length, element);
	}

	/**
	 * Binary search over length ascending elements from offset. It returns the absolute index of a
	 * match, or -(insertion point) - 1. Example: {1, 3, 5} and key 4: l = 1 (3 < 4) moves i to 2,
	 * l = 2 (5 > 4) moves r to 1, the loop ends and -2 - 1 = -3 is returned; the caller recovers
	 * insertion point 2 as -result - 1.
	 */
	public static int binarySearchIntRange(final int[] elements, final int offset, final int length, final int key) {
		int r;
		int l;
		int i;
		for (i = offset, r = i + length - 1, l = 0; i <= r;) {
			l = (i + r) / 2;
			// Below key moves the low end up; the next test, <= after < has failed, holds only for
			// equality and returns the match; otherwise the high end moves down.
			if (elements[l] < key)
				i = l + 1;
			else if (elements[l] <= key)
				return l;
			else
				r = l - 1;
		}
		return -i - 1;
	}

	/**
	 * Same search over chars with an int key; a key above the char range sorts after every
	 * element.
	 */
	public static int binarySearchChar(final char[] elements, final int offset, final int length, final int key) {
		int r;
		int l;
		int i;
		for (i = offset, r = i + length - 1, l = 0; i <= r;) {
			l = (i + r) / 2;
			if (elements[l] < key)
				i = l + 1;
			else if (elements[l] <= key)
				return l;
			else
				r = l - 1;
		}
		return -i - 1;
	}

	/**
	 * Same search over longs; length is a long, and the upper index is computed as a long and cast
	 * back to int.
	 */
	public static int binarySearchLong(final long[] elements, final int offset, final long length, final long key) {
		int r;
		int l;
		int i;
		for (i = offset, r = (int) (i + length - 1L), l = 0; i <= r;) {
			l = (i + r) / 2;
			if (elements[l] < key)
				i = l + 1;
			else if (elements[l] <= key)
				return l;
			else
				r = l - 1;
		}
		return -i - 1;
	}

	/**
	 * Sorts all rows of values with sortByteArrayRange; values must not be null.
	 */
	public static void sortByteArrays(final byte[][] values) {
		ArrayUtil.sortByteArrayRange(values, 0, values.length);
	}

	/**
	 * Same algorithm as sortIntRange, ordering rows by compareBytes: unsigned bytes, a shorter
	 * prefix first and null rows before all others.
	 */
	public static void sortByteArrayRange(final byte[][] values, final int offset, final int length) {
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareBytes(values[j - 1], values[j]) > 0; j--)
					ArrayUtil.swapByteArrays(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexBytes(values, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexBytes(values, m - s, m, m + s);
				n = ArrayUtil.medianIndexBytes(values, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexBytes(values, l, m, n);
		}
		final byte[] v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			// y keeps the comparison result so the equality test below needs no second
			// compareBytes call.
			while (b <= c && (y = ArrayUtil.compareBytes(values[b], v)) <= 0) {
				if (y == 0)
					ArrayUtil.swapByteArrays(values, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareBytes(values[c], v)) >= 0) {
				if (y == 0)
					ArrayUtil.swapByteArrays(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapByteArrays(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapByteArrayRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapByteArrayRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortByteArrayRange(values, offset, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortByteArrayRange(values, offset + length - s, s);
	}

	private static void swapByteArrays(final byte[][] values, final int first, final int second) {
		final byte[] temp = values[first];
		values[first] = values[second];
		values[second] = temp;
	}

	private static void swapByteArrayRanges(final byte[][] values, int first, int second, final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapByteArrays(values, first, second);
			i++;
			first++;
			second++;
		}
	}

	/**
	 * Median of three under compareBytes, with the same branch shape as medianIndexInt.
	 */
	private static int medianIndexBytes(final byte[][] values, final int c, final int d, final int c_e) {
		return ArrayUtil.compareBytes(values[c], values[d]) < 0 ? ArrayUtil.compareBytes(values[d], values[c_e]) < 0 ? d
				: ArrayUtil.compareBytes(values[c], values[c_e]) < 0 ? c_e : c
				: ArrayUtil.compareBytes(values[d], values[c_e]) > 0 ? d : ArrayUtil.compareBytes(values[c], values[c_e]) > 0 ? c_e : c;
	}

	/**
	 * Sorts ints ascending and moves objects in step, so each object stays beside its int. toIndex
	 * is used as the number of elements from fromIndex, not as an end index, in the loops and in
	 * the recursive calls; objects must cover the same positions.
	 */
	public static void sortIntsWithObjects(final int[] ints, final Object[] objects, final int fromIndex, final int toIndex) {
		if (toIndex < 7) {
			for (int i = fromIndex; i < toIndex + fromIndex; i++)
				for (int j = i; j > fromIndex && ints[j - 1] > ints[j]; j--)
					ArrayUtil.swapIntsWithObjects(ints, objects, j, j - 1);
			return;
		}
		int m = fromIndex + toIndex / 2;
		if (toIndex > 7) {
			int l = fromIndex;
			int n = fromIndex + toIndex - 1;
			if (toIndex > 40) {
				final int s = toIndex / 8;
				l = ArrayUtil.medianIndexInt(ints, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexInt(ints, m - s, m, m + s);
				n = ArrayUtil.medianIndexInt(ints, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexInt(ints, l, m, n);
		}
		final int v = ints[m];
		int a = fromIndex, b = a, c = fromIndex + toIndex - 1, d = c;
		while (true) {
			while (b <= c && ints[b] <= v) {
				if (ints[b] == v)
					ArrayUtil.swapIntsWithObjects(ints, objects, a++, b);
				b++;
			}
			while (c >= b && ints[c] >= v) {
				if (ints[c] == v)
					ArrayUtil.swapIntsWithObjects(ints, objects, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapIntsWithObjects(ints, objects, b++, c--);
		}
		int s = Math.min(a - fromIndex, b - a);
		ArrayUtil.swapIntsWithObjectsRanges(ints, objects, fromIndex, b - s, s);
		final int t = Math.min(d - c, fromIndex + toIndex - d - 1);
		ArrayUtil.swapIntsWithObjectsRanges(ints, objects, b, fromIndex + toIndex - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortIntsWithObjects(ints, objects, fromIndex, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortIntsWithObjects(ints, objects, fromIndex + toIndex - s, s);
	}

	/**
	 * Swaps both arrays at the same indexes so each int keeps its object.
	 */
	private static void swapIntsWithObjects(final int[] ints0, final Object[] objects0, final int first, final int second) {
		// swap the ints
		final int int0 = ints0[first];
		ints0[first] = ints0[second];
		ints0[second] = int0;

		// swap the objects
		final Object object0 = objects0[first];
		objects0[first] = objects0[second];
		objects0[second] = object0;
	}

	// utility method for sortIntsWithObjects
	private static void swapIntsWithObjectsRanges(final int[] int0, final Object[] object0, int first, int second,
			final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapIntsWithObjects(int0, object0, first, second);
			i++;
			first++;
			second++;
		}
	}

	/**
	 * Sorts values ascending and moves otherValues in step; as in sortIntsWithObjects, toIndex is
	 * a count from fromIndex.
	 */
	public static void sortIntsWithInts(final int[] values, final int[] otherValues, final int fromIndex, final int toIndex) {
		if (toIndex < 7) {
			for (int i = fromIndex; i < toIndex + fromIndex; i++)
				for (int j = i; j > fromIndex && values[j - 1] > values[j]; j--)
					ArrayUtil.swapIntsWithInts(values, otherValues, j, j - 1);
			return;
		}
		int m = fromIndex + toIndex / 2;
		if (toIndex > 7) {
			int l = fromIndex;
			int n = fromIndex + toIndex - 1;
			if (toIndex > 40) {
				final int s = toIndex / 8;
				l = ArrayUtil.medianIndexInt(values, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexInt(values, m - s, m, m + s);
				n = ArrayUtil.medianIndexInt(values, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexInt(values, l, m, n);
		}
		final int v = values[m];
		int a = fromIndex, b = a, c = fromIndex + toIndex - 1, d = c;
		while (true) {
			while (b <= c && values[b] <= v) {
				if (values[b] == v)
					ArrayUtil.swapIntsWithInts(values, otherValues, a++, b);
				b++;
			}
			while (c >= b && values[c] >= v) {
				if (values[c] == v)
					ArrayUtil.swapIntsWithInts(values, otherValues, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapIntsWithInts(values, otherValues, b++, c--);
		}
		int s = Math.min(a - fromIndex, b - a);
		ArrayUtil.swapIntsWithIntsRanges(values, otherValues, fromIndex, b - s, s);
		final int t = Math.min(d - c, fromIndex + toIndex - d - 1);
		ArrayUtil.swapIntsWithIntsRanges(values, otherValues, b, fromIndex + toIndex - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortIntsWithInts(values, otherValues, fromIndex, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortIntsWithInts(values, otherValues, fromIndex + toIndex - s, s);
	}

	/**
	 * Every move in the lead array is repeated in the other array, which keeps the pairing.
	 */
	private static void swapIntsWithInts(final int[] leadInts, final int[] sortInts, final int indexA, final int indexB) {
		final int tempLead = leadInts[indexA];
		leadInts[indexA] = leadInts[indexB];
		leadInts[indexB] = tempLead;
		final int tempSort = sortInts[indexA];
		sortInts[indexA] = sortInts[indexB];
		sortInts[indexB] = tempSort;
	}

	private static void swapIntsWithIntsRanges(final int[] leadInts, final int[] sortInts, int indexA, int indexB,
			final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapIntsWithInts(leadInts, sortInts, indexA, indexB);
			i++;
			indexA++;
			indexB++;
		}
	}

	/**
	 * Same as sortIntsWithInts with long keys and int partners; toIndex is again a count from
	 * fromIndex.
	 */
	public static void sortLongsWithInts(final long[] values, final int[] otherValues, final int fromIndex,
			final int toIndex) {
		if (toIndex < 7) {
			for (int i = fromIndex; i < toIndex + fromIndex; i++)
				for (int j = i; j > fromIndex && values[j - 1] > values[j]; j--)
					ArrayUtil.swapLongsWithInts(values, otherValues, j, j - 1);
			return;
		}
		int m = fromIndex + toIndex / 2;
		if (toIndex > 7) {
			int l = fromIndex;
			int n = fromIndex + toIndex - 1;
			if (toIndex > 40) {
				final int s = toIndex / 8;
				l = ArrayUtil.medianIndexLong(values, l, l + s, l + 2 * s);
				m = ArrayUtil.medianIndexLong(values, m - s, m, m + s);
				n = ArrayUtil.medianIndexLong(values, n - 2 * s, n - s, n);
			}
			m = ArrayUtil.medianIndexLong(values, l, m, n);
		}
		final long v = values[m];
		int a = fromIndex, b = a, c = fromIndex + toIndex - 1, d = c;
		while (true) {
			while (b <= c && values[b] <= v) {
				if (values[b] == v)
					ArrayUtil.swapLongsWithInts(values, otherValues, a++, b);
				b++;
			}
			while (c >= b && values[c] >= v) {
				if (values[c] == v)
					ArrayUtil.swapLongsWithInts(values, otherValues, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapLongsWithInts(values, otherValues, b++, c--);
		}
		int s = Math.min(a - fromIndex, b - a);
		ArrayUtil.swapLongsWithIntsRanges(values, otherValues, fromIndex, b - s, s);
		final int t = Math.min(d - c, fromIndex + toIndex - d - 1);
		ArrayUtil.swapLongsWithIntsRanges(values, otherValues, b, fromIndex + toIndex - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortLongsWithInts(values, otherValues, fromIndex, s);
		if ((s = d - c) > 1)
			ArrayUtil.sortLongsWithInts(values, otherValues, fromIndex + toIndex - s, s);
	}

	private static void swapLongsWithInts(final long[] leadLongs, final int[] sortInts, final int indexA, final int indexB) {
		final long tempLead = leadLongs[indexA];
		leadLongs[indexA] = leadLongs[indexB];
		leadLongs[indexB] = tempLead;
		final int tempSort = sortInts[indexA];
		sortInts[indexA] = sortInts[indexB];
		sortInts[indexB] = tempSort;
	}

	private static void swapLongsWithIntsRanges(final long[] leadLongs, final int[] sortInts, int indexA, int indexB,
			final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapLongsWithInts(leadLongs, sortInts, indexA, indexB);
			i++;
			indexA++;
			indexB++;
		}
	}

	/**
	 * Sorts values ascending by compareValues with lang and moves otherValues in step; toIndex is
	 * a count from fromIndex. If compareValues throws, the sort stops with both arrays partly
	 * reordered but every pair still aligned, since each swap moves both arrays together.
	 */
	public static void sortObjectsWithObjects(final Object[] values, final Object[] otherValues, final int fromIndex,
			final int toIndex, final Object lang) throws SQLException {
		if (toIndex < 7) {
			for (int i = fromIndex; i < toIndex + fromIndex; i++)
				for (int j = i; j > fromIndex && ArrayUtil.compareValues(values[j - 1], values[j], lang) > 0; j--)
					ArrayUtil.swapObjectsPair(values, otherValues, j, j - 1);
			return;
		}
		int m = fromIndex + toIndex / 2;
		if (toIndex > 7) {
			int l = fromIndex;
			int n = fromIndex + toIndex - 1;
			if (toIndex > 40) {
				final int s = toIndex / 8;
				l = ArrayUtil.medianIndexObjects(values, l, l + s, l + 2 * s, lang);
				m = ArrayUtil.medianIndexObjects(values, m - s, m, m + s, lang);
				n = ArrayUtil.medianIndexObjects(values, n - 2 * s, n - s, n, lang);
			}
			m = ArrayUtil.medianIndexObjects(values, l, m, n, lang);
		}
		final Object v = values[m];
		int a = fromIndex, b = a, c = fromIndex + toIndex - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareValues(values[b], v, lang)) <= 0) {
				// Every value that compares equal to the pivot is parked, so runs of equal values
				// are not sorted again by the recursion.
				if (y == 0)
					ArrayUtil.swapObjectsPair(values, otherValues, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareValues(values[c], v, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjectsPair(values, otherValues, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjectsPair(values, otherValues, b++, c--);
		}
		int s = Math.min(a - fromIndex, b - a);
		ArrayUtil.swapObjectsPairRanges(values, otherValues, fromIndex, b - s, s);
		final int t = Math.min(d - c, fromIndex + toIndex - d - 1);
		ArrayUtil.swapObjectsPairRanges(values, otherValues, b, fromIndex + toIndex - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortObjectsWithObjects(values, otherValues, fromIndex, s, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortObjectsWithObjects(values, otherValues, fromIndex + toIndex - s, s, lang);
	}

	private static void swapObjectsPair(final Object[] leadObjects, final Object[] sortObjects, final int indexA,
			final int indexB) {
		final Object tempLead = leadObjects[indexA];
		leadObjects[indexA] = leadObjects[indexB];
		leadObjects[indexB] = tempLead;
		final Object tempSort = sortObjects[indexA];
		sortObjects[indexA] = sortObjects[indexB];
		sortObjects[indexB] = tempSort;
	}

	private static void swapObjectsPairRanges(final Object[] leadObjects, final Object[] sortObjects, int indexA, int indexB,
			final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapObjectsPair(leadObjects, sortObjects, indexA, indexB);
			i++;
			indexA++;
			indexB++;
		}
	}

	/**
	 * Same as sortObjectsWithObjects, with an int array as the partner.
	 */
	public static void sortObjectsWithInts(final Object[] values, final int[] otherValues, final int fromIndex,
			final int toIndex, final Object lang) throws SQLException {
		if (toIndex < 7) {
			for (int i = fromIndex; i < toIndex + fromIndex; i++)
				for (int j = i; j > fromIndex && ArrayUtil.compareValues(values[j - 1], values[j], lang) > 0; j--)
					ArrayUtil.swapObjectsWithInts(values, otherValues, j, j - 1);
			return;
		}
		int m = fromIndex + toIndex / 2;
		if (toIndex > 7) {
			int l = fromIndex;
			int n = fromIndex + toIndex - 1;
			if (toIndex > 40) {
				final int s = toIndex / 8;
				l = ArrayUtil.medianIndexObjects(values, l, l + s, l + 2 * s, lang);
				m = ArrayUtil.medianIndexObjects(values, m - s, m, m + s, lang);
				n = ArrayUtil.medianIndexObjects(values, n - 2 * s, n - s, n, lang);
			}
			m = ArrayUtil.medianIndexObjects(values, l, m, n, lang);
		}
		final Object v = values[m];
		int a = fromIndex, b = a, c = fromIndex + toIndex - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareValues(values[b], v, lang)) <= 0) {
				// As in sortObjectsWithObjects, every value that compares equal to the pivot is
				// parked.
				if (y == 0)
					ArrayUtil.swapObjectsWithInts(values, otherValues, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareValues(values[c], v, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjectsWithInts(values, otherValues, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjectsWithInts(values, otherValues, b++, c--);
		}
		int s = Math.min(a - fromIndex, b - a);
		ArrayUtil.swapObjectsWithIntsRanges(values, otherValues, fromIndex, b - s, s);
		final int t = Math.min(d - c, fromIndex + toIndex - d - 1);
		ArrayUtil.swapObjectsWithIntsRanges(values, otherValues, b, fromIndex + toIndex - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortObjectsWithInts(values, otherValues, fromIndex, s, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortObjectsWithInts(values, otherValues, fromIndex + toIndex - s, s, lang);
	}

	private static void swapObjectsWithInts(final Object[] leadObjects, final int[] sortInts, final int indexA, final int indexB) {
		final Object tempLead = leadObjects[indexA];
		leadObjects[indexA] = leadObjects[indexB];
		leadObjects[indexB] = tempLead;
		final int tempSort = sortInts[indexA];
		sortInts[indexA] = sortInts[indexB];
		sortInts[indexB] = tempSort;
	}

	private static void swapObjectsWithIntsRanges(final Object[] leadObjects, final int[] sortInts, int indexA, int indexB,
			final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapObjectsWithInts(leadObjects, sortInts, indexA, indexB);
			i++;
			indexA++;
			indexB++;
		}
	}

	/**
	 * Sorts the whole array ascending by compareValues with lang.
	 */
	public static void sortObjects(final Object[] values, final Object lang) throws SQLException {
		ArrayUtil.sortObjectRange(values, 0, values.length, lang);
	}

	/**
	 * Same algorithm as sortIntRange, ordering by compareValues; an incomparable pair stops the
	 * sort with SQLException.
	 */
	public static void sortObjectRange(final Object[] values, final int offset, final int length, final Object lang)
			throws SQLException {
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareValues(values[j - 1], values[j], lang) > 0; j--)
					ArrayUtil.swapObjects(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexObjects(values, l, l + s, l + 2 * s, lang);
				m = ArrayUtil.medianIndexObjects(values, m - s, m, m + s, lang);
				n = ArrayUtil.medianIndexObjects(values, n - 2 * s, n - s, n, lang);
			}
			m = ArrayUtil.medianIndexObjects(values, l, m, n, lang);
		}
		final Object v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareValues(values[b], v, lang)) <= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareValues(values[c], v, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjects(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapObjectRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapObjectRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortObjectRange(values, offset, s, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortObjectRange(values, offset + length - s, s, lang);
	}

	/**
	 * Sorts in descending order: the insertion-sort test and both partition scans flip their
	 * comparison, so larger values end up on the left. The median of three is the same element in
	 * either direction, so medianIndexObjects is shared with the ascending sort.
	 */
	public static void sortObjectRangeDescending(final Object[] values, final int offset, final int length, final Object lang)
			throws SQLException {
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareValues(values[j - 1], values[j], lang) < 0; j--)
					ArrayUtil.swapObjects(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexObjects(values, l, l + s, l + 2 * s, lang);
				m = ArrayUtil.medianIndexObjects(values, m - s, m, m + s, lang);
				n = ArrayUtil.medianIndexObjects(values, n - 2 * s, n - s, n, lang);
			}
			m = ArrayUtil.medianIndexObjects(values, l, m, n, lang);
		}
		final Object v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			// Left scan keeps values not below the pivot and parks equal ones at a.
			while (b <= c && (y = ArrayUtil.compareValues(values[b], v, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareValues(values[c], v, lang)) <= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjects(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapObjectRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapObjectRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortObjectRangeDescending(values, offset, s, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortObjectRangeDescending(values, offset + length - s, s, lang);
	}

	private static void swapObjects(final Object[] objects, final int indexA, final int indexB) {
		final Object temp = objects[indexA];
		objects[indexA] = objects[indexB];
		objects[indexB] = temp;
	}

	private static void swapObjectRanges(final Object[] objects, int indexA, int indexB, final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapObjects(objects, indexA, indexB);
			i++;
			indexA++;
			indexB++;
		}
	}

	/**
	 * Both elements are read with get before either set, so the swap does not depend on what set
	 * returns.
	 */
	private static void swapListElements(final AbstractObjectList list, final int indexA, final int indexB) {
		final Object temp = list.get(indexA);
		list.set(indexA, list.get(indexB));
		list.set(indexB, temp);
	}

	/**
	 * Median of three under compareValues with lang, with the same branch shape as medianIndexInt.
	 */
	private static int medianIndexObjects(final Object[] values, final int c, final int d, final int c_e, final Object lang)
			throws SQLException {
		return ArrayUtil.compareValues(values[c], values[d], lang) < 0
				? ArrayUtil.compareValues(values[d], values[c_e], lang) < 0 ? d
						: ArrayUtil.compareValues(values[c], values[c_e], lang) < 0 ? c_e : c
				: ArrayUtil.compareValues(values[d], values[c_e], lang) > 0 ? d
						: ArrayUtil.compareValues(values[c], values[c_e], lang) > 0 ? c_e : c;
	}

	/**
	 * elements must be sorted ascending by compareValues with the same lang, as sortObjects leaves
	 * them, for the search to locate element.
	 */
	public static int searchObjects(final Object[] elements, final Object element, final String lang) throws SQLException {
		return ArrayUtil.searchObjectsRange(elements, 0, elements.length, element, lang);
	}

	/**
	 * Same return convention as binarySearchIntRange: the absolute index of a match, or
	 * -(insertion point) - 1; which of several equal elements is found is not fixed.
	 */
	public static int searchObjectsRange(final Object[] elements, final int offset, final int length, final Object key,
			final String lang) throws SQLException {
		int r;
		int l;
		int i;
		for (i = offset, r = i + length - 1, l = 0; i <= r;) {
			l = (i + r) / 2;
			final int y = ArrayUtil.compareValues(elements[l], key, lang);
			if (y < 0)
				i = l + 1;
			else if (y <= 0)
				return l;
			else
				r = l - 1;
		}
		return -i - 1;
	}

	/**
	 * Binary search over the whole list, using size for the range.
	 */
	public static int searchList(final AbstractObjectList list, final Object element, final String lang) throws SQLException {
		return ArrayUtil.searchListRange(list, 0, list.size(), element, lang);
	}

	/**
	 * Same search as searchObjectsRange, reading elements with list.get.
	 */
	public static int searchListRange(final AbstractObjectList list, final int offset, final int length, final Object key,
			final String lang) throws SQLException {
		int r;
		int l;
		int i;
		for (i = offset, r = i + length - 1, l = 0; i <= r;) {
			l = (i + r) / 2;
			final int y = ArrayUtil.compareValues(list.get(l), key, lang);
			if (y < 0)
				i = l + 1;
			else if (y <= 0)
				return l;
			else
				r = l - 1;
		}
		return -i - 1;
	}

	public static int searchByteArrays(final byte[][] elements, final byte[] element0) {
		return ArrayUtil.searchByteArraysRange(elements, 0, elements.length, element0);
	}

	/**
	 * Binary search over rows sorted by compareBytes, as sortByteArrays leaves them.
	 */
	public static int searchByteArraysRange(final byte[][] elements, final int offset, final int length, final byte[] key) {
		int r;
		int l;
		int i;
		for (i = offset, r = i + length - 1, l = 0; i <= r;) {
			l = (i + r) / 2;
			final int y = ArrayUtil.compareBytes(elements[l], key);
			if (y < 0)
				i = l + 1;
			else if (y <= 0)
				return l;
			else
				r = l - 1;
		}
		return -i - 1;
	}

	/**
	 * Binary search over count fixed-width records packed in elements, where record l begins at
	 * offset + l * width. Only the first key.length bytes of each record are compared, unsigned,
	 * so key acts as a prefix and a record that begins with key counts as a match. Returns the
	 * record number, not a byte offset, or -(insertion point) - 1.
	 */
	public static int searchFixedWidthRecords(final byte[] elements, final int offset, final int count, final int width,
			final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			// Both spans are key.length, so the length rules of compareBytesRanges never apply and
			// only byte differences decide.
			final int y = ArrayUtil.compareBytesRanges(elements, l * width + offset, key.length, key, 0, key.length);
			if (y < 0)
				i = l + 1;
			else if (y <= 0)
				return l;
			else
				r = l - 1;
			// rem starts at count and is checked before it drops, so a search needing more than
			// count + 1 passes raises SQLException instead of continuing.
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Never reports a hit: it moves right past every record whose prefix is not above key, so i
	 * ends at the first record greater than key, returned as -i - 1. Example: prefixes 1, 2, 2, 3
	 * and key 2 end with i = 3 and return -4.
	 */
	public static int searchFixedWidthUpperBound(final byte[] elements, final int offset, final int count, final int width,
			final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			if (ArrayUtil.compareBytesRanges(elements, l * width + offset, key.length, key, 0, key.length) <= 0)
				i = l + 1;
			else
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Moves left on any record not below key, so i ends at the first record whose prefix is at
	 * least key. Example: prefixes 1, 2, 2, 3 and key 2 end with i = 1 and return -2.
	 */
	public static int searchFixedWidthLowerBound(final byte[] elements, final int offset, final int count, final int width,
			final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			final int y = ArrayUtil.compareBytesRanges(elements, l * width + offset, key.length, key, 0, key.length);
			if (y < 0)
				i = l + 1;
			else if (y >= 0)
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Like searchFixedWidthRecords for records of any layout: comparator.offsetOf gives where
	 * record l starts relative to offset, and comparator.compare orders that record against key.
	 */
	public static int searchRecords(final byte[] elements, final int offset, final int count, final RecordComparator comparator,
			final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			final int y = comparator.compare(elements, comparator.offsetOf(l) + offset, key);
			if (y < 0)
				i = l + 1;
			else if (y <= 0)
				return l;
			else
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Negating the comparison lets the ascending search logic run over records stored in
	 * descending order.
	 */
	public static int searchRecordsNegated(final byte[] elements, final int offset, final int count,
			final RecordComparator comparator, final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			final int y = -comparator.compare(elements, comparator.offsetOf(l) + offset, key);
			if (y < 0)
				i = l + 1;
			else if (y <= 0)
				return l;
			else
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Upper-bound form of searchRecords: returns -i - 1, with i the first record that compares
	 * greater than key.
	 */
	public static int searchRecordsUpperBound(final byte[] elements, final int offset, final int count,
			final RecordComparator comparator, final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			if (comparator.compare(elements, comparator.offsetOf(l) + offset, key) <= 0)
				i = l + 1;
			else
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Upper bound over records in descending order, through the negated comparison.
	 */
	public static int searchRecordsUpperBoundNegated(final byte[] elements, final int offset, final int count,
			final RecordComparator comparator, final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			if (-comparator.compare(elements, comparator.offsetOf(l) + offset, key) <= 0)
				i = l + 1;
			else
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Lower-bound form: i ends at the first record that compares not less than key, returned as -i
	 * - 1.
	 */
	public static int searchRecordsLowerBound(final byte[] elements, final int offset, final int count,
			final RecordComparator comparator, final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			final int y = comparator.compare(elements, comparator.offsetOf(l) + offset, key);
			if (y < 0)
				i = l + 1;
			else if (y >= 0)
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Lower bound over records in descending order, through the negated comparison.
	 */
	public static int searchRecordsLowerBoundNegated(final byte[] elements, final int offset, final int count,
			final RecordComparator comparator, final byte[] key) throws SQLException {
		int r;
		int l;
		int i, rem;
		for (i = 0, r = count - 1, l = 0, rem = count; i <= r;) {
			l = (i + r) / 2;
			final int y = -comparator.compare(elements, comparator.offsetOf(l) + offset, key);
			if (y < 0)
				i = l + 1;
			else if (y >= 0)
				r = l - 1;
			if (rem-- < 0)
				throw SqlErrors.create("Faind to use binary search for corrputed indexed data", 139264);
		}
		return -i - 1;
	}

	/**
	 * Sorts rows, each an Object[], by the columns listed in sortOrder; reversed[k] flips the
	 * direction of the k-th listed column.
	 */
	public static void sortObjectsByKeys(final Object[] values, final int[] sortOrder, final boolean[] reversed, final Object lang)
			throws SQLException {
		ArrayUtil.sortObjectsByKeysRange(values, 0, values.length, sortOrder, reversed, lang);
	}

	/**
	 * Same algorithm as sortObjectRange, with compareObjectsByKeys as the ordering.
	 */
	public static void sortObjectsByKeysRange(final Object[] values, final int offset, final int length, final int[] sortOrder,
			final boolean[] reversed, final Object lang) throws SQLException {
		Object v;
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareObjectsByKeys(values[j - 1], values[j], sortOrder, reversed, lang) > 0; j--)
					ArrayUtil.swapObjects(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexObjectsByKeys(values, l, l + s, l + 2 * s, sortOrder, reversed, lang);
				m = ArrayUtil.medianIndexObjectsByKeys(values, m - s, m, m + s, sortOrder, reversed, lang);
				n = ArrayUtil.medianIndexObjectsByKeys(values, n - 2 * s, n - s, n, sortOrder, reversed, lang);
			}
			m = ArrayUtil.medianIndexObjectsByKeys(values, l, m, n, sortOrder, reversed, lang);
		}
		v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareObjectsByKeys(values[b], v, sortOrder, reversed, lang)) <= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareObjectsByKeys(values[c], v, sortOrder, reversed, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjects(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapObjectRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapObjectRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortObjectsByKeysRange(values, offset, s, sortOrder, reversed, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortObjectsByKeysRange(values, offset + length - s, s, sortOrder, reversed, lang);
	}

	/**
	 * Compares the columns in sortOrder one at a time; the first non-zero result decides and is
	 * negated when its reversed flag is set. Example: rows {1, b} and {1, a} with sortOrder {0, 1}
	 * and reversed {false, true}: column 0 gives 0, column 1 gives 1, which becomes -1, so {1, b}
	 * sorts first. reversed needs at least as many entries as sortOrder.
	 */
	private static int compareObjectArraysByKeys(final Object[] values0, final Object[] values1, final int[] sortOrder,
			final boolean[] reversed, final Object lang) throws SQLException {
		int y = 0;
		for (int index = 0; index < sortOrder.length; index++)
			if ((y = ArrayUtil.compareValues(values0[sortOrder[index]], values1[sortOrder[index]], lang)) == 0)
				continue;
			else {
				if (reversed[index])
					y = -y;
				break;
			}
		return y;
	}

	/**
	 * Casts both values to Object[]; any other value raises ClassCastException.
	 */
	public static int compareObjectsByKeys(final Object value0, final Object value1, final int[] sortOrder,
			final boolean[] reversed, final Object lang) throws SQLException {
		return ArrayUtil.compareObjectArraysByKeys((Object[]) value0, (Object[]) value1, sortOrder, reversed, lang);
	}

	/**
	 * Median of three under compareObjectsByKeys, with the same branch shape as medianIndexInt.
	 */
	private static int medianIndexObjectsByKeys(final Object[] values, final int c, final int d, final int c_e,
			final int[] sortOrder, final boolean[] reversed, final Object lang) throws SQLException {
		return ArrayUtil.compareObjectsByKeys(values[c], values[d], sortOrder, reversed, lang) < 0
				? ArrayUtil.compareObjectsByKeys(values[d], values[c_e], sortOrder, reversed, lang) < 0 ? d
						: ArrayUtil.compareObjectsByKeys(values[c], values[c_e], sortOrder, reversed, lang) < 0 ? c_e : c
				: ArrayUtil.compareObjectsByKeys(values[d], values[c_e], sortOrder, reversed, lang) > 0 ? d
						: ArrayUtil.compareObjectsByKeys(values[c], values[c_e], sortOrder, reversed, lang) > 0 ? c_e : c;
	}

	/**
	 * Same scheme as sortObjectsByKeysRange, over list elements read with get and written with
	 * set. keys and referred play the roles of sortOrder and reversed.
	 */
	public static void sortListByKeys(final AbstractObjectList list, final int offset, final int length, final int[] keys,
			final boolean[] referred, final Object lang) throws SQLException {
		Object v;
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareObjectsByKeys(list.get(j - 1), list.get(j), keys, referred, lang) > 0; j--)
					ArrayUtil.swapListElements(list, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexListByKeys(list, l, l + s, l + 2 * s, keys, referred, lang);
				m = ArrayUtil.medianIndexListByKeys(list, m - s, m, m + s, keys, referred, lang);
				n = ArrayUtil.medianIndexListByKeys(list, n - 2 * s, n - s, n, keys, referred, lang);
			}
			m = ArrayUtil.medianIndexListByKeys(list, l, m, n, keys, referred, lang);
		}
		// The pivot element is read once with get and held, since its slot may be swapped during
		// partitioning.
		v = list.get(m);
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareObjectsByKeys(list.get(b), v, keys, referred, lang)) <= 0) {
				if (y == 0)
					ArrayUtil.swapListElements(list, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareObjectsByKeys(list.get(c), v, keys, referred, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapListElements(list, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapListElements(list, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapListRanges(list, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapListRanges(list, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortListByKeys(list, offset, s, keys, referred, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortListByKeys(list, offset + length - s, s, keys, referred, lang);
	}

	/**
	 * Same algorithm as sortObjectRange over list elements, read with get and moved through
	 * swapListElements.
	 */
	public static void sortList(final AbstractObjectList list, final int offset, final int length, final Object lang)
			throws SQLException {
		Object v;
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareValues(list.get(j - 1), list.get(j), lang) > 0; j--)
					ArrayUtil.swapListElements(list, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexList(list, l, l + s, l + 2 * s, lang);
				m = ArrayUtil.medianIndexList(list, m - s, m, m + s, lang);
				n = ArrayUtil.medianIndexList(list, n - 2 * s, n - s, n, lang);
			}
			m = ArrayUtil.medianIndexList(list, l, m, n, lang);
		}
		v = list.get(m);
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareValues(list.get(b), v, lang)) <= 0) {
				if (y == 0)
					ArrayUtil.swapListElements(list, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareValues(list.get(c), v, lang)) >= 0) {
				if (y == 0)
					ArrayUtil.swapListElements(list, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapListElements(list, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapListRanges(list, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapListRanges(list, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortList(list, offset, s, lang);
		if ((s = d - c) > 1)
			ArrayUtil.sortList(list, offset + length - s, s, lang);
	}

	/**
	 * Swaps numToSwap list element pairs starting at first and second.
	 */
	private static void swapListRanges(final AbstractObjectList list, int first, int second, final int numToSwap) {
		int i = 0;
		while (i < numToSwap) {
			ArrayUtil.swapListElements(list, first, second);
			i++;
			first++;
			second++;
		}
	}

	/**
	 * List form of medianIndexObjectsByKeys.
	 */
	private static int medianIndexListByKeys(final AbstractObjectList list, final int c, final int d, final int c_e,
			final int[] sortOrder, final boolean[] reversed, final Object lang) throws SQLException {
		return ArrayUtil.compareObjectsByKeys(list.get(c), list.get(d), sortOrder, reversed, lang) < 0
				? ArrayUtil.compareObjectsByKeys(list.get(d), list.get(c_e), sortOrder, reversed, lang) < 0 ? d
						: ArrayUtil.compareObjectsByKeys(list.get(c), list.get(c_e), sortOrder, reversed, lang) < 0 ? c_e : c
				: ArrayUtil.compareObjectsByKeys(list.get(d), list.get(c_e), sortOrder, reversed, lang) > 0 ? d
						: ArrayUtil.compareObjectsByKeys(list.get(c), list.get(c_e), sortOrder, reversed, lang) > 0 ? c_e : c;
	}

	/**
	 * List form of medianIndexObjects.
	 */
	private static int medianIndexList(final AbstractObjectList list, final int c, final int d, final int c_e, final Object lang)
			throws SQLException {
		return ArrayUtil.compareValues(list.get(c), list.get(d), lang) < 0
				? ArrayUtil.compareValues(list.get(d), list.get(c_e), lang) < 0 ? d
						: ArrayUtil.compareValues(list.get(c), list.get(c_e), lang) < 0 ? c_e : c
				: ArrayUtil.compareValues(list.get(d), list.get(c_e), lang) > 0 ? d
						: ArrayUtil.compareValues(list.get(c), list.get(c_e), lang) > 0 ? c_e : c;
	}

	/**
	 * Sorts int rows by the columns in sortOrder, with reversed flipping single columns. Rows are
	 * swapped through swapObjects, which accepts an int[][] because every int[] is an Object.
	 */
	public static void sortIntRowsByKeys(final int[][] values, final int offset, final int length, final int[] sortOrder,
			final boolean[] reversed) {
		int[] v;
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareIntRowsByKeys(values[j - 1], values[j], sortOrder, reversed) > 0; j--)
					ArrayUtil.swapObjects(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexIntRowsByKeys(values, l, l + s, l + 2 * s, sortOrder, reversed);
				m = ArrayUtil.medianIndexIntRowsByKeys(values, m - s, m, m + s, sortOrder, reversed);
				n = ArrayUtil.medianIndexIntRowsByKeys(values, n - 2 * s, n - s, n, sortOrder, reversed);
			}
			m = ArrayUtil.medianIndexIntRowsByKeys(values, l, m, n, sortOrder, reversed);
		}
		v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareIntRowsByKeys(values[b], v, sortOrder, reversed)) <= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareIntRowsByKeys(values[c], v, sortOrder, reversed)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjects(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapObjectRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapObjectRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortIntRowsByKeys(values, offset, s, sortOrder, reversed);
		if ((s = d - c) > 1)
			ArrayUtil.sortIntRowsByKeys(values, offset + length - s, s, sortOrder, reversed);
	}

	private static int medianIndexIntRowsByKeys(final int[][] values, final int c, final int d, final int c_e, final int[] sortOrder,
			final boolean[] reversed) {
		return ArrayUtil.compareIntRowsByKeys(values[c], values[d], sortOrder, reversed) < 0
				? ArrayUtil.compareIntRowsByKeys(values[d], values[c_e], sortOrder, reversed) < 0 ? d
						: ArrayUtil.compareIntRowsByKeys(values[c], values[c_e], sortOrder, reversed) < 0 ? c_e : c
				: ArrayUtil.compareIntRowsByKeys(values[d], values[c_e], sortOrder, reversed) > 0 ? d
						: ArrayUtil.compareIntRowsByKeys(values[c], values[c_e], sortOrder, reversed) > 0 ? c_e : c;
	}

	/**
	 * Compares the listed columns with > rather than subtraction; the first unequal column
	 * decides, negated when reversed. Example: rows {3, 7} and {3, 2} with sortOrder {1, 0} and
	 * reversed {true, false}: column 1 gives 1, flipped to -1, so {3, 7} sorts first.
	 */
	private static int compareIntRowsByKeys(final int[] rows0, final int[] rows1, final int[] sortOrder, final boolean[] reversed) {
		int result = 0;
		for (int i = 0; i < sortOrder.length; i++) {
			result = rows0[sortOrder[i]] == rows1[sortOrder[i]] ? 0 : rows0[sortOrder[i]] > rows1[sortOrder[i]] ? 1 : -1;
			if (result == 0) // If it equals we won't break out of for loop to add dir value to result
				continue;
			// It didn't equal
			if (reversed[i])
				result = -result;
			break;
		}
		return result;
	}

	/**
	 * Long-row version of sortIntRowsByKeys.
	 */
	public static void sortLongRowsByKeys(final long[][] values, final int offset, final int length, final int[] sortOrder,
			final boolean[] reversed) {
		long[] v;
		if (length < 7) {
			for (int i = offset; i < length + offset; i++)
				for (int j = i; j > offset && ArrayUtil.compareLongRowsByKeys(values[j - 1], values[j], sortOrder, reversed) > 0; j--)
					ArrayUtil.swapObjects(values, j, j - 1);
			return;
		}
		int m = offset + length / 2;
		if (length > 7) {
			int l = offset;
			int n = offset + length - 1;
			if (length > 40) {
				final int s = length / 8;
				l = ArrayUtil.medianIndexLongRowsByKeys(values, l, l + s, l + 2 * s, sortOrder, reversed);
				m = ArrayUtil.medianIndexLongRowsByKeys(values, m - s, m, m + s, sortOrder, reversed);
				n = ArrayUtil.medianIndexLongRowsByKeys(values, n - 2 * s, n - s, n, sortOrder, reversed);
			}
			m = ArrayUtil.medianIndexLongRowsByKeys(values, l, m, n, sortOrder, reversed);
		}
		v = values[m];
		int a = offset, b = a, c = offset + length - 1, d = c;
		while (true) {
			int y;
			while (b <= c && (y = ArrayUtil.compareLongRowsByKeys(values[b], v, sortOrder, reversed)) <= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, a++, b);
				b++;
			}
			while (c >= b && (y = ArrayUtil.compareLongRowsByKeys(values[c], v, sortOrder, reversed)) >= 0) {
				if (y == 0)
					ArrayUtil.swapObjects(values, c, d--);
				c--;
			}
			if (b > c)
				break;
			ArrayUtil.swapObjects(values, b++, c--);
		}
		int s = Math.min(a - offset, b - a);
		ArrayUtil.swapObjectRanges(values, offset, b - s, s);
		final int t = Math.min(d - c, offset + length - d - 1);
		ArrayUtil.swapObjectRanges(values, b, offset + length - t, t);
		if ((s = b - a) > 1)
			ArrayUtil.sortLongRowsByKeys(values, offset, s, sortOrder, reversed);
		if ((s = d - c) > 1)
			ArrayUtil.sortLongRowsByKeys(values, offset + length - s, s, sortOrder, reversed);
	}

	private static int medianIndexLongRowsByKeys(final long[][] values, final int c, final int d, final int c_e,
			final int[] sortOrder, final boolean[] reversed) {
		return ArrayUtil.compareLongRowsByKeys(values[c], values[d], sortOrder, reversed) < 0
				? ArrayUtil.compareLongRowsByKeys(values[d], values[c_e], sortOrder, reversed) < 0 ? d
						: ArrayUtil.compareLongRowsByKeys(values[c], values[c_e], sortOrder, reversed) < 0 ? c_e : c
				: ArrayUtil.compareLongRowsByKeys(values[d], values[c_e], sortOrder, reversed) > 0 ? d
						: ArrayUtil.compareLongRowsByKeys(values[c], values[c_e], sortOrder, reversed) > 0 ? c_e : c;
	}

	/**
	 * Same column rules as compareIntRowsByKeys, for long rows.
	 */
	private static int compareLongRowsByKeys(final long[] rows0, final long[] rows1, final int[] sortOrder,
			final boolean[] reversed) {
		int result = 0;
		for (int i = 0; i < sortOrder.length; i++) {
			result = rows0[sortOrder[i]] == rows1[sortOrder[i]] ? 0 : rows0[sortOrder[i]] > rows1[sortOrder[i]] ? 1 : -1;
			if (result == 0) // If it equals we won't break out of for loop to add dir value to result
				continue;
			// It didn't equal
			if (reversed[i])
				result = -result;
			break;
		}
		return result;
	}

	public static final char[] copyChars(final char[] values) {
		return values == null ? null : ArrayUtil.copyCharsRange(values, 0, values.length, values.length);
	}

	public static final char[] copyCharsRange(final char[] values, final int offset, final int length, final int size) {
		final char[] copy = new char[size];
		System.arraycopy(values, offset, copy, 0, length);
		return copy;
	}

	/**
	 * Wrapper on System.arraycopy; overlapping ranges in one array are copied as if through a
	 * temporary buffer.
	 */
	public static final void copyBytesAt(final byte[] values0, final int offset0, final byte[] values1, final int offset1,
			final int span) {
		System.arraycopy(values0, offset0, values1, offset1, span);
	}

	/**
	 * Writes span bytes from values0 into values1 in reverse order. Example: {1, 2, 3} copied with
	 * offset1 0 leaves values1 starting {3, 2, 1}.
	 */
	public static final void copyBytesReversed(final byte[] values0, final int offset0, final byte[] values1, final int offset1,
			final int span) {
		for (int i = 0; i < span; i++)
			values1[offset1 + span - 1 - i] = values0[offset0 + i];
	}

	/**
	 * Copies all of values0 into values1 starting at offset1.
	 */
	public static final void copyBytesIntoAt(final byte[] values0, final byte[] values1, final int offset1) {
		ArrayUtil.copyBytesAt(values0, 0, values1, offset1, values0.length);
	}

	/**
	 * Copies at most limit bytes of values0, so a longer source is cut to fit.
	 */
	public static final void copyBytesIntoLimited(final byte[] values0, final byte[] values1, final int offset1, final int limit) {
		ArrayUtil.copyBytesAt(values0, 0, values1, offset1, values0.length > limit ? limit : values0.length);
	}

	/**
	 * New array holding length bytes from offset.
	 */
	public static final byte[] subBytes(final byte[] superArray, final int offset, final int length) {
		final byte[] array = new byte[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	/**
	 * Copies from offset up to, but not including, the first endByte, looking at no more than end
	 * bytes. Example: {'a', 'b', 0, 'c'} with offset 0, end 4 and endByte 0 gives {'a', 'b'}; with
	 * no endByte in range the result has end bytes.
	 */
	public static final byte[] subBytesUntil(final byte[] superArray, final int offset, final int end, final byte endByte) {
		int index = 0;
		for (; index < end && superArray[offset + index] != endByte; index++)
			;
		return ArrayUtil.subBytes(superArray, offset, index);
	}

	public static final char[] subChars(final char[] superArray, final int offset, final int length) {
		final char[] array = new char[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	public static final int[] subInts(final int[] superArray, final int offset, final int length) {
		final int[] array = new int[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	/**
	 * Boxes span ints from offset into a new Integer[] by autoboxing.
	 */
	public static final Integer[] boxIntRange(final int[] values, final int offset, final int span) {
		final Integer[] conv = new Integer[span];
		for (int index = 0; index < span; index++)
			conv[index] = values[offset + index];
		return conv;
	}

	public static final long[] subLongs(final long[] superArray, final int offset, final int length) {
		final long[] array = new long[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	public static final float[] subFloats(final float[] superArray, final int offset, final int length) {
		final float[] array = new float[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	public static final short[] subShorts(final short[] superArray, final int offset, final int length) {
		final short[] array = new short[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	public static final double[] subDoubles(final double[] superArray, final int offset, final int length) {
		final double[] array = new double[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	public static final boolean[] subBooleans(final boolean[] superArray, final int offset, final int length) {
		final boolean[] array = new boolean[length];
		System.arraycopy(superArray, offset, array, 0, length);
		return array;
	}

	/**
	 * Swaps the bytes at loc0 and loc1.
	 */
	private static final void swapBytesInArray(final byte value, final byte[] values, final int loc0, final int loc1) {
		final byte org = values[loc0];
		values[loc0] = values[loc1];
		values[loc1] = org;
	}

	/**
	 * Exchanges span bytes pairwise between the ranges starting at loc0 and loc1, keeping the
	 * order within each range; no byte is set to zero.
	 */
	public static final void fillBytesZero(final byte[] values, final int loc0, final int loc1, final int span) {
		final byte value = 0;
		for (int index = 0; index < span; index++)
			ArrayUtil.swapBytesInArray(value, values, loc0 + index, loc1 + index);

	}

	/**
	 * Exchanges byte loc0 + i with byte loc1 + span - 1 - i for each i, so with separate ranges
	 * each one receives the other's bytes in reverse order.
	 */
	public static final void fillBytesReversed(final byte[] values, final int loc0, final int loc1, final int span) {
		final byte value = 0;
		final int lim = loc1 + (span - 1);
		for (int index = 0; index < span; index++)
			ArrayUtil.swapBytesInArray(value, values, loc0 + index, lim - index);
	}

	/**
	 * Reverses size bytes from start in place with size / 2 swaps. Example: size 5 swaps positions
	 * 0 with 4 and 1 with 3 and leaves the middle byte.
	 */
	public static final void reverseBytes(final byte[] target, final int start, final int size) {
		final byte inival = 0;
		final int lim = start + size - 1;
		for (int i = 0; i < size / 2; i++)
			ArrayUtil.swapBytesInArray(inival, target, start + i, lim - i);
	}

	/**
	 * Copies length ints from offset and reverses the copy, leaving superArray as it was.
	 */
	public static final int[] copyIntsReversed(final int[] superArray, final int offset, final int length) {
		final int[] array = ArrayUtil.copyIntsRange(superArray, offset, length, length);
		ArrayUtil.reverseInts(array, 0, length);
		return array;
	}

	/**
	 * Reverses in place like reverseBytes and returns target for chaining.
	 */
	public static final int[] reverseInts(final int[] target, final int start, final int size) {
		final int inival = 0;
		final int lim = start + size - 1;
		for (int i = 0; i < size / 2; i++)
			ArrayUtil.swapIntElements(inival, target, start + i, lim - i);
		return target;
	}

	private static final void swapIntElements(final int value, final int[] target, final int loc0, final int loc1) {
		final int temp = target[loc0];
		target[loc0] = target[loc1];
		target[loc1] = temp;
	}

	public static final void reverseLongs(final long[] target, final int start, final int size) {
		final long inival = 0;
		final int lim = start + size - 1;
		for (int i = 0; i < size / 2; i++)
			ArrayUtil.swapLongElements(inival, target, start + i, lim - i);
	}

	private static final void swapLongElements(final long value, final long[] target, final int loc0, final int loc1) {
		final long temp = target[loc0];
		target[loc0] = target[loc1];
		target[loc1] = temp;
	}

	public static final void reverseFloats(final float[] target, final int start, final int size) {
		final long inival = 0;
		final int lim = start + size - 1;
		for (int i = 0; i < size / 2; i++)
			ArrayUtil.swapFloatElements(inival, target, start + i, lim - i);
	}

	private static final void swapFloatElements(final float value, final float[] target, final int loc0, final int loc1) {
		final float temp = target[loc0];
		target[loc0] = target[loc1];
		target[loc1] = temp;
	}

	/**
	 * Reverses the row references in place; the rows themselves are not copied.
	 */
	public static final void reverseByteArrays(final byte[][] target, final int start, final int size) {
		final byte[] inival = null;
		final int lim = start + size - 1;
		for (int i = 0; i < size / 2; i++)
			ArrayUtil.swapByteArrayElements(inival, target, start + i, lim - i);
	}

	private static final void swapByteArrayElements(final byte[] value, final byte[][] target, final int loc0, final int loc1) {
		final byte[] temp = target[loc0];
		target[loc0] = target[loc1];
		target[loc1] = temp;
	}

	public static final void zeroInts(final int[] values) {
		for (int index = 0; index < values.length; index++)
			values[index] = 0;
	}

	public static final void clearBooleans(final boolean[] values) {
		for (int index = 0; index < values.length; index++)
			values[index] = false;
	}

	/**
	 * Zeroes the whole array in chunks of the 1024-byte ZERO_BLOCK.
	 */
	public static final void fillZeros(final byte[] values) {
		ArrayUtil.fillFromPattern(values, 0, values.length, ArrayUtil.ZERO_BLOCK);
	}

	/**
	 * An empty, negative or out-of-bounds range is ignored instead of raising an exception.
	 */
	public static final void fillZerosRange(final byte[] values, final int offset, final int size) {
		if (size <= 0 || offset < 0 || offset + size > values.length)
			return;
		ArrayUtil.fillFromPattern(values, offset, size, ArrayUtil.ZERO_BLOCK);
	}

	public static final void fillBytesWith(final byte[] values, final byte value) {
		ArrayUtil.fillBytesRange(values, 0, values.length, value);
	}

	/**
	 * There is no bounds check beyond size <= 0; a range past the end of values throws from
	 * System.arraycopy or from the loop.
	 */
	public static final void fillBytesRange(final byte[] values, final int offset, final int size, final byte value) {
		if (size <= 0)
			return;
		// Bytes 0, 17, ' ' and '0' have prefilled blocks and are copied in chunks; any other byte
		// is stored one at a time.
		switch (value) {
			case 0:
				ArrayUtil.fillFromPattern(values, offset, size, ArrayUtil.ZERO_BLOCK);
				break;
			case 17:
				ArrayUtil.fillFromPattern(values, offset, size, ArrayUtil.PAD_BLOCK);
				break;
			case ' ':
				ArrayUtil.fillFromPattern(values, offset, size, ArrayUtil.SPACE_BLOCK);
				break;
			case '0':
				ArrayUtil.fillFromPattern(values, offset, size, ArrayUtil.DIGIT_ZERO_BLOCK);
				break;
			default:
				for (int index = 0; index < size; index++)
					values[offset + index] = value;
		}
	}

	/**
	 * Copies whole blocks while at least block.length bytes remain, then the remainder, by
	 * recursion. Example: 150 bytes from the 64-byte PAD_BLOCK go as 64, 64 and 22; an exact
	 * multiple ends with a zero-length copy.
	 */
	private static final void fillFromPattern(final byte[] input, final int index, final int currentBlockSize,
			final byte[] block) {
		if (currentBlockSize < block.length)
			System.arraycopy(block, 0, input, index, currentBlockSize);
		else {
			System.arraycopy(block, 0, input, index, block.length);
			ArrayUtil.fillFromPattern(input, index + block.length, currentBlockSize - block.length, block);
		}
	}

	/**
	 * Returns values itself when it is null, empty or does not end with trailer, so the result is
	 * not always a copy.
	 */
	public static final byte[] trimTrailingByte(final byte[] values, final byte trailer) {
		if (values == null || values.length == 0 || values[values.length - 1] != trailer)
			return values;
		// Walks left from the second-to-last byte to the last byte that differs from trailer.
		// Example: {1, 0, 0} with trailer 0 stops at index 0, ++index gives 1, and {1} is
		// returned.
		int index = values.length - 1;
		while (--index >= 0)
			if (values[index] != trailer)
				break;
		// When every byte equals trailer, index ends at -1, ++index gives 0, and
		// JdbcTypes.EMPTY_BYTES is returned instead of a new array.
		if (++index == 0)
			return JdbcTypes.EMPTY_BYTES;
		return ArrayUtil.subBytes(values, 0, index);
	}

	/**
	 * Char version of trimTrailingByte with the same rules.
	 */
	public static final char[] trimTrailingChar(final char[] values, final char trailer) {
		if (values == null || values.length == 0 || values[values.length - 1] != trailer)
			return values;
		int index = values.length - 1;
		while (--index >= 0)
			if (values[index] != trailer)
				break;
		if (++index == 0)
			return JdbcTypes.EMPTY_CHARS;
		return ArrayUtil.subChars(values, 0, index);
	}

	public static final String hexString(final byte[] value) {
		return ArrayUtil.hexStringRange(value, 0, value.length);
	}

	/**
	 * Two uppercase hex digits per byte, high nibble first; the buffer capacity is only an initial
	 * size.
	 */
	public static final String hexStringRange(final byte[] value, final int start, final int length) {
		final StringBuffer str = new StringBuffer(length * 4);
		final char[] cpair = new char[2];
		for (int i = 0; i < length; i++) {
			byte b = value[start + i];
			cpair[1] = ArrayUtil.HEX_DIGITS[b & 0x0f];
			// b >>>= 4 works on the sign-extended int and casts the result back to byte; the &
			// 0x0f on the next line keeps only the high nibble. Example: 0xA7 gives 7 first, then
			// 0xFA after the shift and A after masking, so A7.
			b >>>= 4;
			cpair[0] = ArrayUtil.HEX_DIGITS[b & 0x0f];
			str.append(cpair);
		}
		return str.toString();
	}

	/**
	 * Appends value as four hex digits, most significant nibble first; 'A' (0x41) appends 0041.
	 */
	public static final void appendHexCharToBuffer(final StringBuffer buffer, final char value) {
		buffer.append(ArrayUtil.HEX_DIGITS[value >>> 12 & 0x000F]);
		buffer.append(ArrayUtil.HEX_DIGITS[value >>> 8 & 0x000F]);
		buffer.append(ArrayUtil.HEX_DIGITS[value >>> 4 & 0x000F]);
		buffer.append(ArrayUtil.HEX_DIGITS[value & 0x000F]);
	}

	/**
	 * Same four-digit output through CharStringBuilder.appendChar.
	 */
	public static final void appendHexCharToWriter(final CharStringBuilder buffer, final char value) {
		buffer.appendChar(ArrayUtil.HEX_DIGITS[value >>> 12 & 0x000F]);
		buffer.appendChar(ArrayUtil.HEX_DIGITS[value >>> 8 & 0x000F]);
		buffer.appendChar(ArrayUtil.HEX_DIGITS[value >>> 4 & 0x000F]);
		buffer.appendChar(ArrayUtil.HEX_DIGITS[value & 0x000F]);
	}

	/**
	 * For each value in the range, finds it in from and replaces it with the entry of to at the
	 * same position; values absent from from are left. Each value is looked up once, so mappings
	 * do not chain. Example: from {1, 2} and to {2, 8} turn {2, 3, 1} into {8, 3, 2}. Null arrays
	 * or lengths that differ make it a no-op.
	 */
	public static final void remapIntValues(final int[] values, final int start, final int length, final int[] from,
			final int[] to) {
		if (values == null || from == null || to == null || from.length != to.length)
			return;
		for (int index = start, end = start + length; index < end; index++) {
			final int posFrom = ArrayUtil.indexOfInt(from, values[index]);
			if (posFrom >= 0)
				values[index] = to[posFrom];
		}
	}

	/**
	 * Uses each value as an index into remap; negative values and values at or past remap.length
	 * stay unchanged. Example: remap {5, 6} turns {0, 1, 2, -1} into {5, 6, 2, -1}.
	 */
	private static final void remapIntsRange(final int[] values, final int off, final int len, final int[] remap) {
		if (values == null || remap == null)
			return;
		for (int index = off, end = off + len; index < end; index++)
			if (values[index] >= 0 && values[index] < remap.length)
				values[index] = remap[values[index]];
	}

	public static final void remapIntsByTable(final int[] values, final int[] remap) {
		if (values == null)
			return;
		ArrayUtil.remapIntsRange(values, 0, values.length, remap);
	}

	/**
	 * Remaps every row with remapIntsByTable; null rows are skipped there.
	 */
	public static final void remapIntRows(final int[][] values, final int[] remap) {
		if (values == null)
			return;
		for (int index = 0; index < values.length; index++)
			ArrayUtil.remapIntsByTable(values[index], remap);
	}

	/**
	 * True when the region of buffer at offset starts with all of match.
	 */
	public static final boolean bytesMatch(final byte[] buffer, final int offset, final int size, final byte[] match) {
		return ArrayUtil.bytesMatchRange(buffer, offset, size, match, 0, match.length);
	}

	/**
	 * Compares only mSize bytes, so a longer buffer region still matches when match is its prefix;
	 * a region shorter than mSize is rejected before any byte is read.
	 */
	public static final boolean bytesMatchRange(final byte[] buffer, int offSet, int size, final byte[] match, int mOffSet,
			int mSize) {
		if (size < mSize)
			return false;
		while (mSize-- > 0)
			if (buffer[offSet++] != match[mOffSet++])
				return false;
		return true;
	}

	/**
	 * Finds the last line in data between start and len, which serves as an end index, writes that
	 * line without its line break to buffer and returns its length including the break. Example:
	 * data ab\ncd\r\n, start 0, len 7: the trailing \r\n sets crlf to 2, the walk back stops at
	 * the \n at index 2, newLen is 2 + 2 = 4, and cd is written from index 3.
	 */
	public static int writeTrimmedLine(final BinaryBuffer buffer, final byte[] data, final int start, final int len) {
		int newLen = 0;
		int to = len - 1;
		if (to >= start) {
			int crlf = 0;
			// One trailing \r or \n counts as the break, and a \r just before it joins it, so \r\n
			// and \r\r both count as two bytes. A blank last line writes nothing and returns only
			// the break length.
			if (data[to] == '\r' || data[to] == '\n') {
				crlf++;
				if (--to >= start && data[to] == '\r') {
					crlf++;
					to--;
				}
			}
			// Counts bytes back to the previous \r or \n, or to start.
			while (to >= start)
				if (data[to] == '\r' || data[to] == '\n')
					break;
				else {
					newLen++;
					to--;
				}
			newLen += crlf;
			// The line begins at len - newLen because newLen counts the line and its break; newLen
			// - crlf leaves the break out of what is written.
			buffer.write(data, len - newLen, newLen - crlf);
		}
		// Returns 0 without writing when len - 1 is below start.
		return newLen;
	}

	/**
	 * Parses an optional '-' followed by decimal digits over len bytes from off. A leading '+',
	 * spaces or any other non-digit byte raise SQLException, as do null, an empty range, a lone
	 * '-' and values outside the long range.
	 */
	public static long parseLongBytes(final byte[] s, final int off, final int len) throws SQLException {
		if (s == null)
			throw SqlErrors.create("null is not a long value", 139264);
		if (len <= 0)
			throw SqlErrors.create("empty string is not a long value", 139264);

		long result = 0;
		boolean negative = false;
		int i = off, digit;
		// Digits are accumulated as a negative number, since Long.MIN_VALUE has no positive
		// counterpart. limit is the most negative total allowed: -Long.MAX_VALUE for positive
		// input and Long.MIN_VALUE after a '-'.
		long limit = -9223372036854775807L, multmin;

		if (s[i] == '-') {
			negative = true;
			limit = Long.MIN_VALUE;
			i++;
		}
		// multmin is Long.MIN_VALUE / 10; a running total below it would overflow when multiplied
		// by 10.
		multmin = -922337203685477580L;
		if (i < off + len) {
			digit = s[i++] - 48;
			if (digit < 0 || digit > 9) {
				final String error = ByteFormatter.decode(s, off, len, null);
				throw SqlErrors.create(error + " is not a long value", 139264);
			}
			// Example: 12 stores -1 here, the loop makes it -10 and then -12, and -result returns
			// 12; -5 stores -5, skips the loop and is returned as it is.
			result = -digit;
		}
		while (i < off + len) {
			// Accumulating negatively avoids surprises near MAX_VALUE
			digit = s[i++] - 48;
			if (digit < 0 || digit > 9 || result < multmin) {
				final String error = ByteFormatter.decode(s, off, len, null);
				throw SqlErrors.create(error + " is not a long value", 139264);
			}
			result *= 10;
			// Checked before subtracting, so result - digit never falls below limit. Example:
			// 9223372036854775808 without '-' reaches -9223372036854775800, and taking away 8
			// would pass -Long.MAX_VALUE, so it is rejected; after a '-' the same digits reach
			// Long.MIN_VALUE.
			if (result < limit + digit) {
				final String error = ByteFormatter.decode(s, off, len, null);
				throw SqlErrors.create(error + " is not a long value", 139264);
			}
			result -= digit;
		}

		// i > off + 1 holds once at least one digit followed the '-'.
		if (negative) {
			if (i > off + 1)
				return result;
			else /* Only got "-" */
				throw SqlErrors.create(ByteFormatter.decode(s, off, len, null) + " is not a long value", 139264);
		} else
			return -result;
	}

	/**
	 * Returns the largest of end elements from offset under compareValues, or null when end is not
	 * positive; end is a count, and on ties the first element seen is kept because only a strictly
	 * larger one replaces it.
	 */
	public static Object maxElement(final Object[] elemArray, final int offset, final int end, final Object lang)
			throws SQLException {
		Object object = null;
		if (end > 0) {
			object = elemArray[offset];
			for (int i = offset + 1; i < end + offset; i++)
				if (ArrayUtil.compareValues(object, elemArray[i], lang) < 0)
					object = elemArray[i];
		}
		return object;
	}

	/**
	 * Moves len chars from off0 to off1 inside one array, copying in the direction that reads each
	 * source char before it is overwritten.
	 */
	public static final void moveCharsWithin(final char[] values, final int off0, final int off1, final int len) {
		if (len <= 0)
			return;
		// Ranges that do not touch go to System.arraycopy; a move to the left copies front to
		// back, a move to the right copies back to front, and equal offsets leave the array as it
		// is. Example: off0 2, off1 0 and len 3 copy indexes 2, 3, 4 into 0, 1, 2 in that order.
		if (off0 < off1 && off0 + len < off1 || off1 < off0 && off1 + len < off0)
			System.arraycopy(values, off0, values, off1, len);
		else if (off1 < off0)
			for (int cur = 0, p0 = off0, p1 = off1; cur < len; cur++)
				values[p1++] = values[p0++];
		else if (off1 > off0)
			for (int cur = 0, p0 = off0 + len - 1, p1 = off1 + len - 1; cur < len; cur++)
				values[p1--] = values[p0--];
	}

}
