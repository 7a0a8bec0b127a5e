/*
 * Static helpers for primitive and object arrays: copying, growing and shrinking, searching,
 * comparing, sorting, filling, trimming, hex formatting and decimal parsing. Mixed SQL values are
 * ordered by compareValues, which every Object sort and binary search calls with the same tz
 * string, so a sort and a later search agree on one order. Each quicksort variant picks a pivot,
 * splits its range into three bands and recurses, and several variants carry a parallel array
 * along so that keys and their companions stay aligned. The byte-buffer searches read fixed-width
 * or slot-addressed keys and return -(insertion point + 1) when nothing matches. The class holds
 * no per-call state; the static pad arrays are filled once at class load and the shown code only
 * reads them afterwards.
 */
package com.dorlafen.global;

import java.lang.reflect.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;

public class ArrayUtil {
    private ArrayUtil(){
    }

    /**
     * Source blocks for fillPattern, which copies them repeatedly into a target range. ZEROS needs
     * no setup because Java zero-fills new arrays; the other three are set in the static block
     * below. A longer pattern means fewer arraycopy calls and a shallower recursion when a large
     * range is filled.
     */
    private static final byte[] ZEROS       = new byte[1024];
    private static final byte[] SPACES      = new byte[1024];
    private static final byte[] ZERO_CHARS  = new byte[64];
    private static final byte[] FILL_17     = new byte[64];

    static {
        // Runs once at class load: SPACES gets ASCII space (32), ZERO_CHARS gets ASCII '0' (48)
        // and FILL_17 gets the byte value 17, so fill can pass a prepared block for each of these
        // values.
        for (int i = 0; i < SPACES.length; ++i) {
            SPACES[i] = 32;
        }
        for (int i = 0; i < ZERO_CHARS.length; ++i) {
            ZERO_CHARS[i] = 48;
        }
        for (int i = 0; i < FILL_17.length; ++i) {
            FILL_17[i] = 17;
        }
    }

    /**
     * Null stays null; otherwise copyRange is called with count and new length both equal to
     * src.length, so the copy has the same size and contents.
     */
    public final static byte[] copyOf(final byte[] src) {
        return src == null ? null : copyRange(src, 0, src.length, src.length);
    }

    /**
     * Allocates newLength bytes and copies count bytes from srcPos into the start; slots past
     * count stay zero. newLength must be at least count and srcPos + count must lie inside src, or
     * System.arraycopy throws. Example: src {1,2,3,4}, srcPos 1, count 2, newLength 4 gives
     * {2,3,0,0}.
     */
    public final static byte[] copyRange(final byte[] src,
            final int srcPos, final int count, final int newLength) {
        final byte[] copy = new byte[newLength];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * Same contract as the byte version: null gives null, anything else an equal-length copy.
     */
    public final static int[] copyOf(final int[] src) {
        return src == null ? null : copyRange(src, 0, src.length, src.length);
    }

    /**
     * Slots past count keep the default 0.
     */
    public final static int[] copyRange(final int[] src,
            final int srcPos, final int count, final int newLength) {
        final int[] copy = new int[newLength];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * The outer array and each row are copied separately, so changing a row of the result never
     * touches src; null rows stay null because copyOf returns null for them, and a null src gives
     * null.
     */
    public final static int[][] deepCopy(final int[][] src) {
        int[][] copy = null;
        if (src != null) {
            copy = new int[src.length][];
            for (int i = 0; i < src.length; ++i) {
                copy[i] = copyOf(src[i]);
            }
        }
        return copy;
    }

    public final static long[] copyOf(final long[] src) {
        return src == null ? null : copyRange(src, 0, src.length, src.length);
    }

    /**
     * Slots past count keep the default 0L.
     */
    public final static long[] copyRange(final long[] src,
            final int srcPos, final int count, final int newLength) {
        final long[] copy = new long[newLength];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    public final static boolean[] copyOf(final boolean[] src) {
        return src == null ? null : copyRange(src, 0, src.length, src.length);
    }

    /**
     * Slots past count keep the default false.
     */
    public final static boolean[] copyRange(final boolean[] src,
            final int srcPos, final int count, final int newLength) {
        final boolean[] copy = new boolean[newLength];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * A null src becomes a one-element array holding value; otherwise insert at src.length places
     * value after the last element in a new array one longer.
     */
    public final static int[] append(final int[] src, final int value) {
        return src == null ? new int[]{ value } : insert(src, src.length, value);
    }

    /**
     * Builds a new array one longer with value at index and every element from index onward moved
     * one place right; index must be in 0..src.length. Example: src {1,2,3}, index 1, value 9
     * gives {1,9,2,3}.
     */
    public final static int[] insert(final int[] src,
            final int index, final int value) {
        final int[] copy = new int[src.length + 1];
        // Skipped for index 0, where there is no leading part to copy.
        if (index > 0) {
            System.arraycopy(src, 0, copy, 0, index);
        }
        copy[index] = value;
        // Skipped when index equals src.length, where no tail remains to move right.
        if (src.length != index) {
            System.arraycopy(src, index, copy, index + 1, src.length - index);
        }
        return copy;
    }

    public final static byte[] append(final byte[] src, final byte value) {
        return src == null ? new byte[]{ value } : insert(src, src.length, value);
    }

    /**
     * Same layout as the int insert; in the shown code it is reached only from append, so index is
     * always src.length.
     */
    private static final byte[] insert(final byte[] src,
            final int index, final byte value) {
        final byte[] copy = new byte[src.length + 1];
        if (index > 0) {
            System.arraycopy(src, 0, copy, 0, index);
        }
        copy[index] = value;
        if (src.length != index) {
            System.arraycopy(src, index, copy, index + 1, src.length - index);
        }
        return copy;
    }

    public final static Object[] insert(final Object[] src,
            final int index, final Object value) {
        // The copy is created with src's runtime component type rather than Object, so a String[]
        // stays a String[]; storing a value of an incompatible type then throws
        // ArrayStoreException.
        final Object[] copy = (Object[])Array.newInstance(
                src.getClass().getComponentType(), src.length + 1);
        if (index > 0) {
            System.arraycopy(src, 0, copy, 0, index);
        }
        copy[index] = value;
        if (src.length != index) {
            System.arraycopy(src, index, copy, index + 1, src.length - index);
        }
        return copy;
    }

    /**
     * Returns a new array one shorter without the element at index, keeping src's component type;
     * index must be in 0..src.length - 1, so an empty src cannot be passed. Example: {a,b,c} with
     * index 1 gives {a,c}.
     */
    public final static Object[] removeAt(final Object[] src, final int index) {
        final Object[] copy = (Object[])Array.newInstance(
                src.getClass().getComponentType(), src.length - 1);
        System.arraycopy(src, 0, copy, 0, index);
        // Moves the tail left: the src.length - 1 - index elements after the removed slot start at
        // index in the copy.
        System.arraycopy(src, index + 1, copy, index, src.length - 1 - index);
        return copy;
    }

    /**
     * Same as the Object form for int values. Example: {4,5,6} with index 0 gives {5,6}.
     */
    public final static int[] removeAt(final int[] src, final int index) {
        final int[] copy = new int[src.length - 1];
        System.arraycopy(src, 0, copy, 0, index);
        System.arraycopy(src, index + 1, copy, index, src.length - 1 - index);
        return copy;
    }

    /**
     * Create a copy of this and resize to the old length.
     */
    public final static Object[] copyOf(final Object[] src) {
        // The result is a plain Object[] whatever src's runtime type, because copyRange(Object[],
        // ...) allocates new Object[]; casting it back to, say, String[] fails with
        // ClassCastException.
        return src == null ? null : copyRange(src, 0, src.length, src.length);
    }

    /**
     * Create a copy of this and resize to the new length.
     */
    public final static Object[] copyOf(final Object[] src,
            final int newLength) {
        // newLength is used both as the copy count and as the size, so it must not exceed
        // src.length; this form can only keep or shorten the array.
        return copyRange(src, 0, newLength, newLength);
    }

    /**
     * Always allocates a plain Object[], unlike copyRange(Object, ...) which keeps the source's
     * component type.
     */
    public final static Object[] copyRange(final Object[] src,
            final int srcPos, final int count, final int newLength) {
        final Object[] copy = new Object[newLength];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * Casting src to Object selects the reflective copyRange overload, so the leading newLength
     * elements come back in an array of src's own component type; newLength must not exceed
     * src.length because it is also the copy count.
     */
    public final static Object copyLeading(final Object[] src,
            final int newLength) {
        return copyRange((Object)src, 0, newLength, newLength);
    }

    /**
     * Generic for cell type of the Object[].
     */
    public final static Object copyRange(final Object src,
            final int srcPos, final int count, final int newLength) {
        // Array.newInstance with src's component type lets one method copy any array, primitive
        // arrays included; src must be an array, since getComponentType returns null for other
        // classes and newInstance then throws.
        final Object copy = Array.newInstance(
                src.getClass().getComponentType(), newLength);
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * With no src the array type comes from value's class, so appending a String to null gives a
     * String[] of length one; a null value has no class and gets a plain Object[]. Otherwise the
     * reflective copy keeps src's component type and leaves one trailing slot for value.
     */
    public final static Object[] append(final Object[] src, final Object value) {
        final Object[] copy;
        if (src == null) {
            if (value == null) {
                copy = new Object[]{ value };
            } else {
                copy = (Object[])Array.newInstance(value.getClass(), 1);
                copy[0] = value;
            }
        } else {
            copy = (Object[])copyRange((Object)src, 0, src.length, src.length + 1);
            copy[copy.length - 1] = value;
        }
        return copy;
    }

    /**
     * Counts the elements that are not Object[] arrays, descending into each nested Object[]
     * recursively; a null element counts as one leaf because null is not an instance of Object[].
     * Example: {1, {2, 3}, null} gives 4, and a null src gives 0.
     */
    public static final int countLeaves(final Object[] src){
        int count = 0;
        if(src != null){
            for (int i = 0; i < src.length; ++i) {
                if(src[i] instanceof Object[]){
                    count += countLeaves((Object[])src[i]);
                } else {
                    ++count;
                }
            }
        }
        return count;
    }

    public final static int indexOf(Object[] src, Object value){
        return indexOf(src, value, false);
    }

    /**
     * A null src has nothing to match and gives -1; otherwise the whole array is searched.
     */
    public final static int indexOf(Object[] src, Object value, boolean ignoreCase){
        if(src != null){
            return indexOf(src, 0, src.length, value, ignoreCase);
        }
        return -1;
    }

    public final static int indexOf(Object[] src, int from, int len,
            Object value){
        return indexOf(src, from, len, value, false);
    }

    /**
     * Returns the first index in from..from + len - 1 whose element ValueConverter.valuesEqual
     * accepts for value, or -1; the range must lie inside src.
     */
    public final static int indexOf(Object[] src, int from, int len,
            Object value, boolean ignoreCase){
        final int end = len + from;
        for (int j = from; j < end; j++) {
            if (ValueConverter.valuesEqual(src[j], value, ignoreCase)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Only String.equalsIgnoreCase decides a match for a non-null value, and it returns false for
     * null entries, so those never match.
     */
    public final static int indexOfIgnoreCase(String[] arr, String value){
        if(arr != null){
            // equalsIgnoreCase cannot be called on null, so a null value falls back to the general
            // indexOf with ignoreCase false.
            if(value == null)return indexOf(arr, value);
            for (int i = 0; i < arr.length; ++i) {
                if(value.equalsIgnoreCase(arr[i])){
                    return i;
                }
            }
        }
        return -1;
    }

    public final static int indexOf(int[] src, int value){
        return indexOf(src, 0, src.length, value);
    }

    /**
     * Linear scan of the range; the lowest matching index wins.
     */
    public final static int indexOf(int[] src, int from, int len, int value){
        final int end = len + from;
        for (int j = from; j < end; j++) {
            if (src[j] == value) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Linear scan of the range; the lowest matching index wins.
     */
    public final static int indexOf(long[] src, int from, int len, long value){
        final int end = len + from;
        for (int j = from; j < end; j++) {
            if (src[j] == value) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Scans from the end so the highest matching index is returned; an empty src or no match gives
     * -1.
     */
    public static int lastIndexOf(int[] src, int value){
        for (int i = src.length - 1; i >= 0; --i) {
            if(src[i] == value)return i;
        }
        return -1;
    }

    public static int lastIndexOf(byte[] src, byte value){
        for (int i = src.length - 1; i >= 0; --i) {
            if(src[i] == value)return i;
        }
        return -1;
    }

    /**
     * Finds the last start position in src[from..from + len) where the whole pattern fits and
     * matches, or -1. A negative from is clamped to 0, a range running past src gives -1 and an
     * empty pattern matches at from. Example: src "abcab", from 0, len 5, pattern "ab": the scan
     * starts at pos 3, src[3] matches 'a', src[4] matches 'b', so 3 is returned.
     */
    public final static int lastIndexOf(byte[] src, int from, int len,
            byte[] pattern) {
        if (from < 0) {
            from = 0;
        }

        if (from + len > src.length) {
            // The only out-of-range case still reported as a match is an empty pattern in an empty
            // range at 0, which gives 0.
            if ((len == 0) && (from == 0) && (pattern.length == 0)) {
                return 0;
            } else {
                return -1;
            }
        }

        if (pattern.length == 0) {
            return from;
        }

        // pos starts at the last position where the pattern still fits; when the pattern is longer
        // than len it is already below from and the first test returns -1.
        int pos = from + len - pattern.length;
        search:
        for (int start = from;; --pos) {
            // The first byte is tested before the rest; a mismatch in the rest continues the
            // labeled loop, whose update step moves pos one place left.
            if ((pos < start) || (src[pos] == pattern[0])) {
                if (pos < start) {
                    return -1;
                }
                // j walks src from pos + 1 and k walks pattern from 1 until j reaches q = pos +
                // pattern.length, so every pattern byte after the first is compared.
                for (int j = pos + 1, k = 1, q = (j + pattern.length) - 1; j < q; ) {
                    if (src[j++] != pattern[k++]) {
                        continue search;
                    }
                }
                return pos;
            }
        }
    }

    public final static int indexOf(int[][] src, int[] target){
        return indexOf(src, 0, src.length, target);
    }

    /**
     * Returns the first row in the range whose length and values equal target element by element;
     * rows are matched by content, not by reference. Each row in the range must be non-null
     * because its length is read.
     */
    public final static int indexOf(int[][] src, int from, int len,
            int[] target){
        final int end = len + from;
        for (int j = from; j < end; j++) {
            if ((src[j].length == target.length)){
                int k = 0;
                for (; k < target.length; ++k) {
                    if(src[j][k] != target[k])break;
                }
                // k reaches target.length only when no element differed; an empty target therefore
                // matches the first empty row.
                if(k == target.length){
                    return j;
                }
            }
        }
        return -1;
    }

    public final static int indexOf(byte[] src, byte value) {
        return indexOf(src, 0, src.length, value);
    }

    /**
     * Linear scan of the range; the lowest matching index wins.
     */
    public final static int indexOf(byte[] src, int from, int len, byte value) {
        final int end = len + from;
        for (int j = from; j < end; j++) {
            if (src[j] == value) {
                return j;
            }
        }
        return -1;
    }

    public final static int indexOf(char[] src, int from, int len, char value) {
        final int end = len + from;
        for (int j = from; j < end; j++) {
            if (src[j] == value) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Forward counterpart of the byte lastIndexOf: the first start position in src[from..from +
     * len) where the whole pattern fits, with the same clamping, out-of-range and empty-pattern
     * rules. Example: src "aab", pattern "ab", from 0, len 3: last is 1, start 0 fails on src[1],
     * start 1 matches, so 1 is returned.
     */
    public final static int indexOf(byte[] src, int from, int len,
            byte[] pattern) {
        if (from < 0) {
            from = 0;
        }

        if (from + len > src.length) {
            if ((len == 0) && (from == 0) && (pattern.length == 0)) {
                return 0;
            } else {
                return -1;
            }
        }

        if (pattern.length == 0) {
            return from;
        }

        // last is the highest start at which the pattern still fits inside the range; when the
        // pattern is longer than len it is below from and the loop does not run.
        final int last = (from + len) - pattern.length;
        search:
        for (int i = from; i <= last; i++) {
            if (src[i] != pattern[0]) {
                continue;
            }
            for (int j = i + 1, k = 1, q = (j + pattern.length) - 1; j < q; ) {
                if (src[j++] != pattern[k++]) {
                    continue search;
                }
            }
            return i;
        }

        return -1;
    }

    /**
     * Same search as the byte version, over chars.
     */
    public final static int indexOf(char[] src, int from, int len,
            char[] pattern) {
        if (from < 0) {
            from = 0;
        }

        if (from + len > src.length) {
            if ((len == 0) && (from == 0) && (pattern.length == 0)) {
                return 0;
            } else {
                return -1;
            }
        }

        if (pattern.length == 0) {
            return from;
        }

        final int last = (from + len) - pattern.length;
        search:
        for (int i = from; i <= last; i++) {
            if (src[i] != pattern[0]) {
                continue;
            }
            for (int j = i + 1, k = 1, q = (j + pattern.length) - 1; j < q; ) {
                if (src[j++] != pattern[k++]) {
                    continue search;
                }
            }
            return i;
        }

        return -1;
    }

    /**
     * Orders two SQL values: the same reference gives 0, otherwise a null sorts before anything.
     * The branches are tried in order and a pair is handled by the first test it passes, so an
     * Integer against a Long misses both exact-type branches and is compared as doubles by the
     * Number branch. tz is handed to ValueConverter and to nested comparisons. Only the sign of
     * the result carries meaning; its size depends on the branch taken.
     */
    public static int compareValues(final Object o1, final Object o2,
            final String tz)
            throws SQLException {
        if (o1 == o2) return 0;
        if (o1 == null || o2 == null) {
            return o1 == null ? -1 : 1;
        } else if (o1 instanceof byte[] && o2 instanceof byte[]) {
            // Unsigned byte-wise order, with a proper prefix sorting first.
            return compare((byte[])o1, (byte[])o2);
        } else if (o1 instanceof Integer && o2 instanceof Integer) {
            final int a = ((Number)o1).intValue();
            final int b = ((Number)o2).intValue();
            // Compared explicitly rather than by subtracting, since a - b can overflow int when
            // the signs differ.
            return a == b ? 0 : a > b ? 1 : -1;
        } else if (o1 instanceof Date && o2 instanceof Date) {
            // Dates compare by their millisecond getTime values, so subclasses of java.util.Date
            // are ordered on the same scale.
            final long a = ((Date)o1).getTime();
            final long b = ((Date)o2).getTime();
            return a == b ? 0 : a > b ? 1 : -1;
        } else if (o1 instanceof Long && o2 instanceof Long) {
            final long a = ((Long)o1).longValue();
            final long b = ((Long)o2).longValue();
            return a == b ? 0 : a > b ? 1 : -1;
        } else if (o1 instanceof Number && o2 instanceof Number) {
            // Any other pair of Numbers is compared through doubleValue, so values are told apart
            // only as finely as a double can hold them.
            final double a = ((Number)o1).doubleValue();
            final double b = ((Number)o2).doubleValue();
            return a == b ? 0 : a > b ? 1 : -1;
        } else if (o1 instanceof Boolean && o2 instanceof Boolean) {
            final boolean a = ((Boolean)o1).booleanValue();
            final boolean b = ((Boolean)o2).booleanValue();
            // false sorts before true.
            return a == b ? 0 : a ? 1 : -1;
        } else if (o1 instanceof Object[] && o2 instanceof Object[]) {
            final Object[] a = (Object[])o1;
            final Object[] b = (Object[])o2;
            // Arrays of different lengths are ordered by length alone, shorter first, without
            // looking at elements; equal lengths compare element by element through this method
            // until the first non-zero result. Example: {1,2} sorts before {0,0,0}, and {1,5}
            // before {2,0}.
            if (a.length == b.length) {
                int result = 0;
                for (int i = 0; i < a.length; ++i) {
                    result = compareValues(a[i], b[i], tz);
                    if (result != 0) {
                        break;
                    }
                }
                return result;
            } else {
                return a.length < b.length? -1 : 1;
            }
        } else if (o1 instanceof char[] || o2 instanceof char[]
                || o1 instanceof String || o2 instanceof String
                || o1 instanceof StringBuffer || o2 instanceof StringBuffer
                || o1 instanceof Blob || o2 instanceof Blob
                || o1 instanceof Clob || o2 instanceof Clob) {
            // If either side is char[], String, StringBuffer, Blob or Clob, both sides go through
            // ValueConverter.toCharArray and are compared as char arrays.
            return compare(ValueConverter.toCharArray(o1, tz),
                    ValueConverter.toCharArray(o2, tz));
        } else if (o1 instanceof Comparable) {
            // compareTo receives o2 whatever its class, since only o1 was tested here.
            return ((Comparable)o1).compareTo(o2);
        } else if (o1 instanceof byte[] || o2 instanceof byte[]) {
            // One side is a byte[] that did not pair with another byte[]; both sides are converted
            // with ValueConverter.toBytes and compared unsigned.
            return compare(ValueConverter.toBytes(o1, tz),
                    ValueConverter.toBytes(o2, tz));
        } else if (o1 instanceof Character && o2 instanceof Character) {
            final char a = ((Character)o1).charValue();
            final char b = ((Character)o2).charValue();
            return a == b ? 0 : a > b ? 1 : -1;
        } else {
            // No branch applied; the error names o1's class.
            throw SqlErrors.createSqlException(o1.getClass().getName()
                    + " isn't comparable.",
                    139264);
        }
    }

    /**
     * Null sorts before any array and equal references give 0. A mismatch returns the char
     * difference, a proper prefix returns Integer.MIN_VALUE and a longer array Integer.MAX_VALUE,
     * so callers should use the sign only. Example: "ab" against "abc" gives Integer.MIN_VALUE,
     * "ac" against "ab" gives 1.
     */
    public final static int compare(char[] a, char[] b){
        if (a == b){
            return 0;
        }
        if (a == null){
            return Integer.MIN_VALUE;
        }
        if (b == null){
            return Integer.MAX_VALUE;
        }
        return compare(a, 0, a.length, b, 0, b.length);
    }

    /**
     * With b null, the result is 0 when a is also null, otherwise a sorts after.
     */
    public final static int compare(char[] a, int aFrom, int aLen, char[] b){
        if (b == null){
            return (a == null) ? 0 : Integer.MAX_VALUE;
        }
        return compare(a, aFrom, aLen, b, 0, b.length);
    }

    public final static int compare(char[] a, int aFrom, int aLen, char[] b,
            int bFrom, int bLen){
        // Only the shared length is compared element by element; if that part is equal, the longer
        // range sorts after.
        int n = aLen < bLen ? aLen : bLen;
        while (n-- > 0){
            // Chars are 0..65535, so their int difference cannot overflow and carries the right
            // sign.
            int diff = (a[aFrom++] - b[bFrom++]);
            if (diff != 0){
                return diff;
            }
        }
        return aLen == bLen ? 0 : aLen > bLen ? Integer.MAX_VALUE
                : Integer.MIN_VALUE;
    }

    /**
     * Same null and prefix rules as the char form, but a mismatch gives exactly 1 or -1, because
     * subtracting two ints could overflow.
     */
    public final static int compare(int[] a, int[] b){
        if (a == b){
            return 0;
        }
        if (a == null){
            return Integer.MIN_VALUE;
        }
        if (b == null){
            return Integer.MAX_VALUE;
        }
        return compare(a, 0, a.length, b, 0, b.length);
    }

    public final static int compare(int[] a, int aFrom, int aLen, int[] b){
        if (b == null){
            return (a == null) ? 0 : Integer.MAX_VALUE;
        }
        return compare(a, aFrom, aLen, b, 0, b.length);
    }

    public final static int compare(int[] a, int aFrom, int aLen, int[] b,
            int bFrom, int bLen){
        int n = aLen < bLen ? aLen : bLen;
        while (n-- > 0){
            int x = a[aFrom++];
            int y = b[bFrom++];
            if (x != y){
                return x > y ? 1 : -1;
            }
        }
        return aLen == bLen ? 0 : aLen > bLen ? Integer.MAX_VALUE
                : Integer.MIN_VALUE;
    }

    /**
     * Shorts widen to int before subtracting, so the difference stays inside int and keeps its
     * sign.
     */
    public final static int compare(short[] a, short[] b){
        if (a == b){
            return 0;
        }
        if (a == null){
            return Integer.MIN_VALUE;
        }
        if (b == null){
            return Integer.MAX_VALUE;
        }
        return compare(a, 0, a.length, b, 0, b.length);
    }

    public final static int compare(short[] a, int aFrom, int aLen, short[] b){
        if (b == null){
            return (a == null) ? 0 : Integer.MAX_VALUE;
        }
        return compare(a, aFrom, aLen, b, 0, b.length);
    }

    public final static int compare(short[] a, int aFrom, int aLen, short[] b,
            int bFrom, int bLen){
        int n = aLen < bLen ? aLen : bLen;
        while (n-- > 0){
            int diff = (a[aFrom++] - b[bFrom++]);
            if (diff != 0){
                return diff;
            }
        }
        return aLen == bLen ? 0 : aLen > bLen ? Integer.MAX_VALUE
                : Integer.MIN_VALUE;
    }

    /**
     * Same null and prefix rules; a mismatch maps to Integer.MAX_VALUE or Integer.MIN_VALUE, since
     * a long difference cannot be returned as an int directly.
     */
    public final static int compare(long[] a, long[] b){
        if (a == b){
            return 0;
        }
        if (a == null){
            return Integer.MIN_VALUE;
        }
        if (b == null){
            return Integer.MAX_VALUE;
        }
        return compare(a, 0, a.length, b, 0, b.length);
    }

    public final static int compare(long[] a, int aFrom, int aLen, long[] b){
        if (b == null){
            return (a == null) ? 0 : Integer.MAX_VALUE;
        }
        return compare(a, aFrom, aLen, b, 0, b.length);
    }

    public final static int compare(long[] a, int aFrom, int aLen, long[] b,
            int bFrom, int bLen){
        int n = aLen < bLen ? aLen : bLen;
        while (n-- > 0){
            long diff = (a[aFrom++] - b[bFrom++]);
            if (diff != 0){
                return diff > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            }
        }
        return aLen == bLen ? 0 : aLen > bLen ? Integer.MAX_VALUE
                : Integer.MIN_VALUE;
    }

    /**
     * Element-wise equality, where null equals only null. Arrays of length 4 take an unrolled
     * comparison; other lengths are checked from the last element backwards, stopping at the first
     * difference.
     */
    public final static boolean arrayEquals(byte[] a, byte[] b){
        if (a == b){
            return true;
        }
        if (a == null || b == null || a.length != b.length){
            return false;
        }
        if(a.length == 4){
            return (a[0] == b[0]
                    && a[1] == b[1]
                    && a[2] == b[2]
                    && a[3] == b[3]);
        }else{
            int n = a.length;
            while (n-- > 0){
                if (a[n] != b[n]){
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Same rules as the byte form, with length 2 unrolled.
     */
    public final static boolean arrayEquals(long[] a, long[] b){
        if (a == b){
            return true;
        }
        if (a == null || b == null || a.length != b.length){
            return false;
        }
        if(a.length == 2){
            return (a[0] == b[0] && a[1] == b[1]);
        }else{
            int n = a.length;
            while (n-- > 0){
                if (a[n] != b[n]){
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Bytes compare as unsigned values 0..255, so 0x80 sorts after 0x7F, and on a mismatch the
     * result is the difference of the unsigned values. Example: {0x01} against {(byte)0x80} gives
     * 1 - 128 = -127. A proper prefix gives Integer.MIN_VALUE.
     */
    public final static int compare(byte[] a, byte[] b){
        if (a == b){
            return 0;
        }
        if (a == null){
            return Integer.MIN_VALUE;
        }
        if (b == null){
            return Integer.MAX_VALUE;
        }
        return compare(a, 0, a.length, b, 0, b.length);
    }

    public final static int compare(byte[] a, int aFrom, int aLen, byte[] b){
        if (b == null){
            return (a == null) ? 0 : Integer.MAX_VALUE;
        }
        return compare(a, aFrom, aLen, b, 0, b.length);
    }

    /**
     * Compares all of a against a slice of b; a null a gives 0 against a null b and sorts first
     * otherwise.
     */
    public final static int compare(byte[] a, byte[] b, int bFrom, int bLen){
        if (a == null){
            return b == null ? 0 : Integer.MIN_VALUE;
        }
        return compare(a, 0, a.length, b, bFrom, bLen);
    }

    public final static int compare(byte[] a, int aFrom, int aLen, byte[] b,
            int bFrom, int bLen){
        int n = aLen < bLen ? aLen : bLen;
        while (n-- > 0){
            if (a[aFrom] != b[bFrom]){
                // Masking with 0xff turns each signed byte into 0..255 before the subtraction.
                return (a[aFrom] & 0xff) - (b[bFrom] & 0xff);
            }
            ++aFrom;
            ++bFrom;
        }
        return aLen == bLen ? 0 : aLen > bLen ? Integer.MAX_VALUE
                : Integer.MIN_VALUE;
    }

    /**
     * Compares the b.length bytes of a starting at aFrom with all of b, unsigned; anything in a
     * past that span is ignored, so 0 means a holds b at aFrom. a must have at least b.length
     * bytes from aFrom.
     */
    public final static int comparePrefix(byte[] a, int aFrom, byte[] b){
        int bFrom = 0;
        int n = b.length;
        while (n-- > 0){
            if (a[aFrom] != b[bFrom]){
                return (a[aFrom] & 0xff) - (b[bFrom] & 0xff);
            }
            ++aFrom;
            ++bFrom;
        }
        return 0;
    }

    /**
     * Arrays with fewer rows sort first whatever their contents; equal row counts compare row by
     * row with compare(byte[], byte[]) until one differs.
     */
    public final static int compare(byte[][] a, byte[][] b){
        if (a == b){
            return 0;
        }
        if (a == null){
            return Integer.MIN_VALUE;
        }
        if (b == null){
            return Integer.MAX_VALUE;
        }
        if (a.length == b.length){
            int result = 0;
            for (int i = 0; i < a.length; ++i) {
                result = compare(a[i], b[i]);
                if (result != 0) {
                    break;
                }
            }
            return result;
        } else {
            return a.length < b.length? -1 : 1;
        }
    }

    public final static boolean contains(int[] src, int value){
        return contains(src, 0, src.length, value);
    }

    /**
     * Scans len elements starting at from and returns true at the first match.
     */
    public final static boolean contains(int[] src, int from, int len,
            int value){
        for(int j = 0; j < len; ++j){
            if(src[from + j] == value)return true;
        }
        return false;
    }

    public final static boolean contains(long[] src, long value){
        return contains(src, 0, src.length, value);
    }

    public final static boolean contains(long[] src, int from, int len,
            long value){
        for(int j = 0; j < len; ++j){
            if(src[from + j] == value)return true;
        }
        return false;
    }

    /**
     * Sorts each row in place on its own; a null arr or null row is passed over.
     */
    public static void sortAll(int[][] arr) {
        if (arr != null) {
            for (int i = 0; i < arr.length; ++i) {
                sort(arr[i]);
            }
        }
    }

    public static void sort(int[] arr) {
        if (arr != null) {
            sort(arr, 0, arr.length);
        }
    }

    /**
     * In-place ascending quicksort of arr[from..from + len) with three-way partitioning. Ranges
     * shorter than 7 use insertion sort; otherwise a pivot value v is chosen, elements equal to v
     * are gathered at both ends during the scan and then moved to the middle, and only the
     * strictly smaller and strictly larger bands are sorted recursively. A run of equal values is
     * thus settled in one pass.
     */
    public static void sort(int[] arr, int from, int len) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            // Each element moves left past larger neighbours, never below from.
            for (int k = from; k < len + from; k++) {
                for (int j = k; j > from && (arr[j - 1] > arr[j]); j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        // Length exactly 7 keeps the middle element as pivot. From 8 up the median of first,
        // middle and last is used; above 40 each of those three is itself the median of three
        // samples spaced len / 8 apart. Example: len 48 gives s 6, so the left sample is the
        // median of from, from + 6 and from + 12.
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s));
                m = medianIndex(arr, m - s, m, m + s);
                n = medianIndex(arr, n - (2 * s), n - s, n);
            }
            m = medianIndex(arr, l, m, n); // Mid-size, med of 3
        }
        // The pivot is held by value, so later swaps that move arr[m] do not change it.
        int v = arr[m];

        // During the scan [from, a) equals v, [a, b) is less, (c, d] is greater and (d, from +
        // len) equals v; b climbs and c descends until they cross.
        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        while (true) {

            // From the left, an element equal to v is swapped to the left end and a advances.
            while ((b <= c) && (arr[b] <= v)) {
                if (arr[b] == v) {
                    swap(arr, a++, b);
                }
                b++;
            }

            // Mirror scan from the right: equal elements go to the right end and d moves back.
            while ((c >= b) && (arr[c] >= v)) {
                if (arr[c] == v) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            // Here arr[b] > v and arr[c] < v, so exchanging them lets both scans continue.
            swap(arr, b++, c--);
        }

        // n is one past the range. The first swapRange exchanges s = min(left equals, smaller
        // band) elements so the left equals end just before b; the second does the same for the
        // right equals and the larger band, and in both calls the two blocks do not overlap.
        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        // The b - a smaller elements now sit at the front and the d - c larger ones at the back; a
        // band of 0 or 1 elements needs no sorting.
        if ((s = b - a) > 1) {
            sort(arr, from, s);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s);
        }
    }

    private static void swap(int[] arr, int i, int j) {
        int t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    /**
     * Exchanges n consecutive pairs arr[i + k] and arr[j + k], keeping order inside each block.
     */
    private static void swapRange(int[] arr, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, i, j);
        }
    }

    /**
     * Returns whichever of i, j, k holds the middle value of the three, using two or three
     * comparisons and no swaps. Example: values 5, 1, 3 at i, j, k: arr[i] < arr[j] is false,
     * arr[j] > arr[k] is false, arr[i] > arr[k] is true, so k (value 3) is returned.
     */
    private static int medianIndex(int[] arr, int i, int j, int k) {
        return (arr[i] < arr[j] ?
                (arr[j] < arr[k] ? j : ( (arr[i] < arr[k]) ? k : i) ) :
                (arr[j] > arr[k] ? j : ( (arr[i] > arr[k]) ? k : i) ));
    }

    public static void sort(long[] arr) {
        if (arr != null) {
            sort(arr, 0, arr.length);
        }
    }

    /**
     * Same algorithm as the int sort, over long values.
     */
    public static void sort(long[] arr, int from, int len) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int k = from; k < len + from; k++) {
                for (int j = k; j > from && (arr[j - 1] > arr[j]); j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s));
                m = medianIndex(arr, m - s, m, m + s);
                n = medianIndex(arr, n - (2 * s), n - s, n);
            }
            m = medianIndex(arr, l, m, n); // Mid-size, med of 3
        }
        long v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        while (true) {

            while ((b <= c) && (arr[b] <= v)) {
                if (arr[b] == v) {
                    swap(arr, a++, b);
                }
                b++;
            }

            while ((c >= b) && (arr[c] >= v)) {
                if (arr[c] == v) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, from, s);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s);
        }
    }

    private static void swap(long[] arr, int i, int j) {
        long t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    private static void swapRange(long[] arr, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, i, j);
        }
    }

    private static int medianIndex(long[] arr, int i, int j, int k) {
        return (arr[i] < arr[j] ?
                (arr[j] < arr[k] ? j : ( (arr[i] < arr[k]) ? k : i) ) :
                (arr[j] > arr[k] ? j : ( (arr[i] > arr[k]) ? k : i) ));
    }

    public static int binarySearch(int[] arr, int key) {
        return binarySearch(arr, 0, arr.length, key);
    }

    /**
     * Binary search over a range sorted ascending: returns an index holding key, not necessarily
     * the first of several equal values, or -(insertion point + 1), where the insertion point is
     * the index of the first larger value. Example: {10,20,30} and key 25: m 1 (20) moves l to 2,
     * m 2 (30) moves h to 1, and -(2 + 1) = -3 is returned, which -(r + 1) turns back into 2.
     */
    public static int binarySearch(int[] arr, int from, int len,
            int key) {
        int l = from;
        int h = from + len - 1;

        while (l <= h) {
            int m = (l + h) / 2;
            int mi = arr[m];
            if (mi < key) {
                l = m + 1;
            } else if (mi > key) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -(l + 1);
    }

    /**
     * key is an int, so each char is compared numerically against it.
     */
    public static int binarySearch(char[] arr, int from, int len,
            int key) {
        int l = from;
        int h = from + len - 1;

        while (l <= h) {
            int m = (l + h) / 2;
            char mi = arr[m];
            if (mi < key) {
                l = m + 1;
            } else if (mi > key) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -(l + 1);
    }

    public static int binarySearch(long[] arr, int from, long len,
            long key) {
        int l = from;
        // len is a long but the upper bound is cast back to int, so from + len - 1 must fit in an
        // int.
        int h = (int)(from + len - 1);

        while (l <= h) {
            int m = (l + h) / 2;
            long mi = arr[m];
            if (mi < key) {
                l = m + 1;
            } else if (mi > key) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -(l + 1);
    }

    public static void sort(byte[][] arr) {
        sort(arr, 0, arr.length);
    }

    /**
     * Same quicksort as for int[], ordering rows with compare(byte[], byte[]), so null rows sort
     * first and bytes compare unsigned.
     */
    public static void sort(byte[][] arr, int from, int len) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && (compare(arr[j - 1], arr[j]) > 0); j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s));
                m = medianIndex(arr, m - s, m, m + s);
                n = medianIndex(arr, n - (2 * s), n - s, n);
            }
            m = medianIndex(arr, l, m, n); // Mid-size, med of 3
        }
        byte[] v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        while (true) {

            int comp;
            // The comparison result is kept in comp so each element is compared with the pivot
            // only once per test.
            while ((b <= c) && ( (comp = compare(arr[b], v)) <= 0)) {
                if (comp == 0) {
                    swap(arr, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compare(arr[c], v)) >= 0)) {
                if (comp == 0) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, from, s);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s);
        }
    }

    private static void swap(byte[][] arr, int i, int j) {
        byte[] t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    private static void swapRange(byte[][] arr, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, i, j);
        }
    }

    /**
     * Median of three rows by compare(byte[], byte[]), with the same decision tree as the int
     * version.
     */
    private static int medianIndex(byte[][] arr, int i, int j, int k) {
        return (compare(arr[i], arr[j]) < 0 ?
                (compare(arr[j], arr[k]) < 0 ? j :
                (compare(arr[i], arr[k]) < 0 ? k : i) ) :
                (compare(arr[j], arr[k]) > 0 ? j :
                (compare(arr[i], arr[k]) > 0 ? k : i) ));
    }

    /**
     * Sorts arr ascending and applies every swap to objs at the same indices, so objs[i] stays
     * paired with arr[i]; objs must be at least as long as the range of arr being sorted.
     */
    public static void sort(int[] arr, Object[] objs,
            int from, int len) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && (arr[j - 1] > arr[j]); j--) {
                    swap(arr, objs, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s));
                m = medianIndex(arr, m - s, m, m + s);
                n = medianIndex(arr, n - (2 * s), n - s, n);
            }
            m = medianIndex(arr, l, m, n); // Mid-size, med of 3
        }
        int v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        while (true) {

            while ((b <= c) && (arr[b] <= v)) {
                if (arr[b] == v) {
                    swap(arr, objs, a++, b);
                }
                b++;
            }

            while ((c >= b) && (arr[c] >= v)) {
                if (arr[c] == v) {
                    swap(arr, objs, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, objs, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, objs, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, objs, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, objs, from, s);
        }

        if ((s = d - c) > 1) {
            sort(arr, objs, n - s, s);
        }
    }

    /**
     * Both arrays move together on every swap; this coupling is what keeps each key with its
     * companion.
     */
    private static void swap(int[] arr, Object[] objs, int i, int j) {
        int t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;

        Object o = objs[i];
        objs[i] = objs[j];
        objs[j] = o;
    }

    private static void swapRange(int[] arr, Object[] objs, int i, int j,
            int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, objs, i, j);
        }
    }

    /**
     * Same paired sort with an int companion array, which follows every move of its key.
     */
    public static void sort(int[] arr, int[] other,
            int from, int len) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && (arr[j - 1] > arr[j]); j--) {
                    swap(arr, other, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s));
                m = medianIndex(arr, m - s, m, m + s);
                n = medianIndex(arr, n - (2 * s), n - s, n);
            }
            m = medianIndex(arr, l, m, n); // Mid-size, med of 3
        }
        int v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        while (true) {

            while ((b <= c) && (arr[b] <= v)) {
                if (arr[b] == v) {
                    swap(arr, other, a++, b);
                }
                b++;
            }

            while ((c >= b) && (arr[c] >= v)) {
                if (arr[c] == v) {
                    swap(arr, other, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, other, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, other, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, other, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, other, from, s);
        }

        if ((s = d - c) > 1) {
            sort(arr, other, n - s, s);
        }
    }

    private static void swap(int[] arr, int[] other, int i, int j) {
        int t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;

        int o = other[i];
        other[i] = other[j];
        other[j] = o;
    }

    private static void swapRange(int[] arr, int[] other, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, other, i, j);
        }
    }

    /**
     * Paired sort with long keys and int companions.
     */
    public static void sort(long[] arr, int[] other,
            int from, int len) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && (arr[j - 1] > arr[j]); j--) {
                    swap(arr, other, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s));
                m = medianIndex(arr, m - s, m, m + s);
                n = medianIndex(arr, n - (2 * s), n - s, n);
            }
            m = medianIndex(arr, l, m, n); // Mid-size, med of 3
        }
        long v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        while (true) {

            while ((b <= c) && (arr[b] <= v)) {
                if (arr[b] == v) {
                    swap(arr, other, a++, b);
                }
                b++;
            }

            while ((c >= b) && (arr[c] >= v)) {
                if (arr[c] == v) {
                    swap(arr, other, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, other, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, other, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, other, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, other, from, s);
        }

        if ((s = d - c) > 1) {
            sort(arr, other, n - s, s);
        }
    }

    private static void swap(long[] arr, int[] other, int i, int j) {
        long t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;

        int o = other[i];
        other[i] = other[j];
        other[j] = o;
    }

    private static void swapRange(long[] arr, int[] other, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, other, i, j);
        }
    }

    /**
     * Orders arr with compareValues under tz and mirrors every swap into other. compareValues can
     * throw SQLException for values it cannot compare, and the exception leaves both arrays partly
     * reordered.
     */
    public static void sort(Object[] arr, Object[] other, int from, int len,
            String tz)
            throws SQLException {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && compareValues(arr[j - 1], arr[j], tz) > 0; j--) {
                    swap(arr, other, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s), tz);
                m = medianIndex(arr, m - s, m, m + s, tz);
                n = medianIndex(arr, n - (2 * s), n - s, n, tz);
            }
            m = medianIndex(arr, l, m, n, tz); // Mid-size, med of 3
        }
        Object v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            // every key that compares equal to the pivot is moved to the ends
            while ((b <= c) && ( (comp = compareValues(arr[b], v, tz)) <= 0)) {
                if (comp == 0) {
                    swap(arr, other, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareValues(arr[c], v, tz)) >= 0)) {
                if (comp == 0) {
                    swap(arr, other, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, other, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, other, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, other, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, other, from, s, tz);
        }

        if ((s = d - c) > 1) {
            sort(arr, other, n - s, s, tz);
        }
    }

    private static void swap(Object[] arr, Object[] other, int i, int j) {
        Object t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;

        Object o = other[i];
        other[i] = other[j];
        other[j] = o;
    }

    private static void swapRange(Object[] arr, Object[] other, int i, int j,
            int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, other, i, j);
        }
    }

    /**
     * Same as the Object[]/Object[] pair sort, with an int companion array.
     */
    public static void sort(Object[] arr, int[] other, int from, int len,
            String tz)
            throws SQLException {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && compareValues(arr[j - 1], arr[j], tz) > 0; j--) {
                    swap(arr, other, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s), tz);
                m = medianIndex(arr, m - s, m, m + s, tz);
                n = medianIndex(arr, n - (2 * s), n - s, n, tz);
            }
            m = medianIndex(arr, l, m, n, tz); // Mid-size, med of 3
        }
        Object v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            // every key that compares equal to the pivot is moved to the ends
            while ((b <= c) && ( (comp = compareValues(arr[b], v, tz)) <= 0)) {
                if (comp == 0) {
                    swap(arr, other, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareValues(arr[c], v, tz)) >= 0)) {
                if (comp == 0) {
                    swap(arr, other, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, other, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, other, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, other, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, other, from, s, tz);
        }

        if ((s = d - c) > 1) {
            sort(arr, other, n - s, s, tz);
        }
    }

    private static void swap(Object[] arr, int[] other, int i, int j) {
        Object t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;

        int o = other[i];
        other[i] = other[j];
        other[j] = o;
    }

    private static void swapRange(Object[] arr, int[] other, int i, int j,
            int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, other, i, j);
        }
    }

    public static void sort(Object[] arr, String tz) throws SQLException {
        sort(arr, 0, arr.length, tz);
    }

    /**
     * Single-array form of the Object quicksort; a SQLException from compareValues leaves the
     * range partly reordered.
     */
    public static void sort(Object[] arr, int from, int len, String tz)
            throws SQLException {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && compareValues(arr[j - 1], arr[j], tz) > 0; j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s), tz);
                m = medianIndex(arr, m - s, m, m + s, tz);
                n = medianIndex(arr, n - (2 * s), n - s, n, tz);
            }
            m = medianIndex(arr, l, m, n, tz); // Mid-size, med of 3
        }
        Object v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            while ((b <= c) && ( (comp = compareValues(arr[b], v, tz)) <= 0)) {
                if (comp == 0) {
                    swap(arr, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareValues(arr[c], v, tz)) >= 0)) {
                if (comp == 0) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, from, s, tz);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s, tz);
        }
    }

    private static void swap(Object[] arr, int i, int j) {
        Object t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    private static void swapRange(Object[] arr, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(arr, i, j);
        }
    }

    public static int binarySearch(Object[] arr, Object key, String tz)
            throws SQLException {
        return binarySearch(arr, 0, arr.length, key, tz);
    }

    /**
     * arr must be sorted in the order compareValues gives under the same tz, as the Object sort
     * leaves it; the result follows the int binarySearch convention.
     */
    public static int binarySearch(Object[] arr, int from, int len,
            Object key, String tz)
            throws SQLException {
        int l = from;
        int h = from + len - 1;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = compareValues(arr[m], key, tz);
            if (cmp < 0) {
                l = m + 1;
            } else if (cmp > 0) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -(l + 1);
    }

    public static int binarySearch(ValueList list, Object key, String tz)
            throws SQLException {
        return binarySearch(list, 0, list.length(), key, tz);
    }

    /**
     * Same search reading elements through ValueList.get; the single-key overload searches
     * 0..list.length() - 1.
     */
    public static int binarySearch(ValueList list, int from, int len,
            Object key, String tz)
            throws SQLException {
        int l = from;
        int h = from + len - 1;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = compareValues(list.get(m), key, tz);
            if (cmp < 0) {
                l = m + 1;
            } else if (cmp > 0) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -(l + 1);
    }

    public static int binarySearch(byte[][] arr, byte[] key) {
        return binarySearch(arr, 0, arr.length, key);
    }

    /**
     * Rows must be sorted with compare(byte[], byte[]), as sort(byte[][]) does; a null key ranks
     * before every non-null row.
     */
    public static int binarySearch(byte[][] arr, int from, int len,
            byte[] key) {
        int l = from;
        int h = from + len - 1;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = compare(arr[m], key);
            if (cmp < 0) {
                l = m + 1;
            } else if (cmp > 0) {
                h = m - 1;
            } else {
                return m;
            }
        }
        return -(l + 1);
    }

    /**
     * Searches count keys of the given width stored in buf from base.
     */
    public static int binarySearch(byte[] buf, int base, int count,
            int width, byte[] key)
            throws SQLException {
        // Entry m starts at base + m * width and only its first key.length bytes are compared with
        // key, unsigned; a key longer than width would read into the next entry. Returned indices
        // are entry numbers 0..count - 1, not byte offsets. Example: width 4 and base 8 put entry
        // 2 at byte 16.
        int l = 0;
        int h = count - 1;
        // guard is decremented on every pass and the search throws once it drops below zero, which
        // allows at most count + 1 passes; a binary search over count entries needs about
        // log2(count) + 1.
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = compare(buf, m * width + base, key.length, key, 0, key.length);
            if (cmp < 0) {
                l = m + 1;
            } else if (cmp > 0) {
                h = m - 1;
            } else {
                return m;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Returns -(insertion point + 1) behind all keys equal to key.
     */
    public static int binarySearchAfter(byte[] buf, int base, int count,
            int width, byte[] key)
            throws SQLException {
        // Moving right on equality drives l past the last entry equal to key, so the result always
        // encodes an insertion point. Example: entries 1, 2, 2, 3 and key 2: l ends at 3 and -4 is
        // returned, from which -(r + 1) recovers 3.
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            if (compare(buf, m * width + base, key.length, key, 0, key.length) <= 0) {
                l = m + 1;
            } else {
                h = m - 1;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Returns -(insertion point + 1) before all keys equal to key.
     */
    public static int binarySearchBefore(byte[] buf, int base, int count,
            int width, byte[] key)
            throws SQLException {
        // Moving left on equality stops l at the first entry not less than key. Example: entries
        // 1, 2, 2, 3 and key 2: l ends at 1 and -2 is returned.
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = compare(buf, m * width + base, key.length, key, 0, key.length);
            if (cmp < 0) {
                l = m + 1;
            } else {
                h = m - 1;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Like the fixed-width search, but each entry's position comes from keys.getSlot and its order
     * from keys.compareKey, whose sign alone picks the direction; count is the number of slots.
     */
    public static int binarySearch(byte[] buf, int base, int count,
            KeyComparator keys, byte[] key)
            throws SQLException {
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            // keys.getSlot(m) gives the offset of entry m relative to base, so entries may differ
            // in width. The meaning of the comparison belongs to KeyComparator.
            int cmp = keys.compareKey(buf, keys.getSlot(m) + base, key);
            if (cmp < 0) {
                l = m + 1;
            } else if (cmp > 0) {
                h = m - 1;
            } else {
                return m;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Same as binarySearch for keys sorted in descending order.
     */
    public static int binarySearchDesc(byte[] buf, int base, int count,
            KeyComparator keys, byte[] key)
            throws SQLException {
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            // Negating the comparison makes an entry that is larger under keys count as smaller,
            // so the ascending narrowing steps work on keys stored in descending order.
            int cmp = -keys.compareKey(buf, keys.getSlot(m) + base, key);
            if (cmp < 0) {
                l = m + 1;
            } else if (cmp > 0) {
                h = m - 1;
            } else {
                return m;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Upper-bound search with a KeyComparator: equality moves right, so the result is always
     * negative and points just past the last equal entry.
     */
    public static int binarySearchAfter(byte[] buf, int base, int count,
            KeyComparator keys, byte[] key)
            throws SQLException {
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            if (keys.compareKey(buf, keys.getSlot(m) + base, key) <= 0) {
                l = m + 1;
            } else {
                h = m - 1;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Upper bound for descending storage: the negated comparison reverses the order, and equal
     * entries are passed to the right as in binarySearchAfter.
     */
    public static int binarySearchAfterDesc(byte[] buf, int base, int count,
            KeyComparator keys, byte[] key)
            throws SQLException {
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            if (-keys.compareKey(buf, keys.getSlot(m) + base, key) <= 0) {
                l = m + 1;
            } else {
                h = m - 1;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Lower-bound search with a KeyComparator: stops at the first entry that is not less than key
     * and always returns a negative encoding.
     */
    public static int binarySearchBefore(byte[] buf, int base, int count,
            KeyComparator keys, byte[] key)
            throws SQLException {
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = keys.compareKey(buf, keys.getSlot(m) + base, key);
            if (cmp < 0) {
                l = m + 1;
            } else {
                h = m - 1;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Lower bound for descending storage, using the negated comparison.
     */
    public static int binarySearchBeforeDesc(byte[] buf, int base, int count,
            KeyComparator keys, byte[] key)
            throws SQLException {
        int l = 0;
        int h = count - 1;
        int guard = count;

        while (l <= h) {
            int m = (l + h) / 2;
            int cmp = -keys.compareKey(buf, keys.getSlot(m) + base, key);
            if (cmp < 0) {
                l = m + 1;
            } else {
                h = m - 1;
            }
            if (guard-- < 0) {
                throw SqlErrors.createSqlException("Faind to use binary search for corrputed indexed data", 139264);
            }
        }
        return -(l + 1);
    }

    /**
     * Here each element of arr is an Object[] row; other lists the column indices to sort by, in
     * priority order, and desc[k] reverses column other[k]. compareValues casts every element to
     * Object[], so a non-array element throws ClassCastException.
     */
    public static void sort(Object[] arr, int[] other, boolean[] desc, String tz) throws SQLException {
        sort(arr, 0, arr.length, other, desc, tz);
    }

    /**
     * Same quicksort as the single-key versions, with rows ordered by compareKeys; only arr is
     * reordered, while other and desc are only read.
     */
    public static void sort(Object[] arr, int from, int len, int[] other, boolean[] desc, String tz)
            throws SQLException {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && compareValues(arr[j - 1], arr[j], other, desc, tz) > 0; j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s), other, desc, tz);
                m = medianIndex(arr, m - s, m, m + s, other, desc, tz);
                n = medianIndex(arr, n - (2 * s), n - s, n, other, desc, tz);
            }
            m = medianIndex(arr, l, m, n, other, desc, tz); // Mid-size, med of 3
        }
        Object v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            while ((b <= c) && ( (comp = compareValues(arr[b], v, other, desc, tz)) <= 0)) {
                if (comp == 0) {
                    swap(arr, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareValues(arr[c], v, other, desc, tz)) >= 0)) {
                if (comp == 0) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, from, s, other, desc, tz);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s, other, desc, tz);
        }
    }

    private static int medianIndex(Object[] arr, int i, int j, int k,
            String tz)
            throws SQLException {
        return (compareValues(arr[i], arr[j], tz) < 0 ?
                (compareValues(arr[j], arr[k], tz) < 0 ? j :
                (compareValues(arr[i], arr[k], tz) < 0 ? k : i) ) :
                (compareValues(arr[j], arr[k], tz) > 0 ? j :
                (compareValues(arr[i], arr[k], tz) > 0 ? k : i) ));
    }

    private static int medianIndex(Object[] arr, int i, int j, int k,
            int[] other, boolean[] desc, String tz)
            throws SQLException {
        return (compareValues(arr[i], arr[j], other, desc, tz) < 0 ?
                (compareValues(arr[j], arr[k], other, desc, tz) < 0 ? j :
                (compareValues(arr[i], arr[k], other, desc, tz) < 0 ? k : i) ) :
                (compareValues(arr[j], arr[k], other, desc, tz) > 0 ? j :
                (compareValues(arr[i], arr[k], other, desc, tz) > 0 ? k : i) ));
    }

    /**
     * Entry point for multi-column comparison; both values must be Object[] rows that have every
     * index listed in other.
     */
    public static int compareValues(final Object o1, final Object o2,
            final int[] other, final boolean[] desc, final String tz)
            throws SQLException {
        return compareKeys((Object[])o1, (Object[])o2, other, desc, tz);
    }

    /**
     * Compares the listed columns in order until one differs, so later columns only break ties.
     * Example: other {2, 0} with desc {true, false} orders by column 2 descending, then column 0
     * ascending. An empty other makes every pair equal, and desc needs an entry for each position
     * of other.
     */
    private static int compareKeys(Object[] a, Object[] b, int[] other, boolean[] desc, String tz)
            throws SQLException {
        int cmp = 0;
        int k = 0;
        for (; k < other.length; ++k) {
            cmp = compareValues(a[other[k]], b[other[k]], tz);
            if (cmp == 0) {
                continue;
            } else {
                if (desc[k]) {
                    // Not -cmp: a prefix gives Integer.MIN_VALUE, which negation leaves negative.
                    cmp = cmp < 0 ? 1 : -1;
                }
                break;
            }
        }
        return cmp;
    }

    /**
     * Multi-column quicksort over a ValueList, reading with get and writing with replaceAt, so the
     * list itself is reordered.
     */
    public static void sort(ValueList list,
            int from, int len, int[] other, boolean[] desc, String tz)
            throws SQLException {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && compareValues(list.get(j - 1), list.get(j), other, desc, tz) > 0; j--) {
                    swap(list, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(list, l, l + s, l + (2 * s), other, desc, tz);
                m = medianIndex(list, m - s, m, m + s, other, desc, tz);
                n = medianIndex(list, n - (2 * s), n - s, n, other, desc, tz);
            }
            m = medianIndex(list, l, m, n, other, desc, tz); // Mid-size, med of 3
        }
        Object v = list.get(m);

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            while ((b <= c) && ( (comp = compareValues(list.get(b), v, other, desc, tz)) <= 0)) {
                if (comp == 0) {
                    swap(list, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareValues(list.get(c), v, other, desc, tz)) >= 0)) {
                if (comp == 0) {
                    swap(list, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(list, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(list, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(list, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(list, from, s, other, desc, tz);
        }

        if ((s = d - c) > 1) {
            sort(list, n - s, s, other, desc, tz);
        }
    }

    /**
     * Single-key quicksort over a ValueList using compareValues under tz.
     */
    public static void sort(ValueList list, int from, int len, String tz)
            throws SQLException {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && compareValues(list.get(j - 1), list.get(j), tz) > 0; j--) {
                    swap(list, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(list, l, l + s, l + (2 * s), tz);
                m = medianIndex(list, m - s, m, m + s, tz);
                n = medianIndex(list, n - (2 * s), n - s, n, tz);
            }
            m = medianIndex(list, l, m, n, tz); // Mid-size, med of 3
        }
        Object v = list.get(m);

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            while ((b <= c) && ( (comp = compareValues(list.get(b), v, tz)) <= 0)) {
                if (comp == 0) {
                    swap(list, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareValues(list.get(c), v, tz)) >= 0)) {
                if (comp == 0) {
                    swap(list, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(list, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(list, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(list, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(list, from, s, tz);
        }

        if ((s = d - c) > 1) {
            sort(list, n - s, s, tz);
        }
    }

    /**
     * Three list calls per swap: save element i, overwrite i with element j, then write the saved
     * element to j.
     */
    private static void swap(ValueList list, int i, int j) {
        Object t = list.get(i);
        list.replaceAt(i, list.get(j));
        list.replaceAt(j, t);
    }

    private static void swapRange(ValueList list, int i, int j, int n) {
        for (int k = 0; k < n; ++k, ++i, ++j) {
            swap(list, i, j);
        }
    }

    private static int medianIndex(ValueList list, int i, int j, int k, String tz)
            throws SQLException {
        return (compareValues(list.get(i), list.get(j), tz) < 0 ?
                (compareValues(list.get(j), list.get(k), tz) < 0 ? j :
                (compareValues(list.get(i), list.get(k), tz) < 0 ? k : i) ) :
                (compareValues(list.get(j), list.get(k), tz) > 0 ? j :
                (compareValues(list.get(i), list.get(k), tz) > 0 ? k : i) ));
    }

    private static int medianIndex(ValueList list, int i, int j, int k,
            int[] other, boolean[] desc, String tz)
            throws SQLException {
        return (compareValues(list.get(i), list.get(j), other, desc, tz) < 0 ?
                (compareValues(list.get(j), list.get(k), other, desc, tz) < 0 ? j :
                (compareValues(list.get(i), list.get(k), other, desc, tz) < 0 ? k : i) ) :
                (compareValues(list.get(j), list.get(k), other, desc, tz) > 0 ? j :
                (compareValues(list.get(i), list.get(k), other, desc, tz) > 0 ? k : i) ));
    }

    /**
     * Row sort for int rows by the columns in other; swap and swapRange resolve to the Object[]
     * overloads because an int[][] is an Object[], so row references are exchanged and row
     * contents are never copied.
     */
    public static void sort(int[][] arr, int from, int len, int[] other, boolean[] desc) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && (compareKeys(arr[j - 1], arr[j], other, desc) > 0); j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s), other, desc);
                m = medianIndex(arr, m - s, m, m + s, other, desc);
                n = medianIndex(arr, n - (2 * s), n - s, n, other, desc);
            }
            m = medianIndex(arr, l, m, n, other, desc); // Mid-size, med of 3
        }
        int[] v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            while ((b <= c) && ( (comp = compareKeys(arr[b], v, other, desc)) <= 0)) {
                if (comp == 0) {
                    swap(arr, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareKeys(arr[c], v, other, desc)) >= 0)) {
                if (comp == 0) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, from, s, other, desc);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s, other, desc);
        }
    }

    private static int medianIndex(int[][] arr, int i, int j, int k, int[] other, boolean[] desc) {
        return (compareKeys(arr[i], arr[j], other, desc) < 0 ?
                (compareKeys(arr[j], arr[k], other, desc) < 0 ? j :
                (compareKeys(arr[i], arr[k], other, desc) < 0 ? k : i) ) :
                (compareKeys(arr[j], arr[k], other, desc) > 0 ? j :
                (compareKeys(arr[i], arr[k], other, desc) > 0 ? k : i) ));
    }

    /**
     * Each column compares to exactly 1, -1 or 0, so plain negation reverses a descending column
     * without any edge case.
     */
    private static int compareKeys(int[] a, int[] b, int[] other, boolean[] desc) {
        int cmp = 0;
        int k = 0;
        for (; k < other.length; ++k) {
            cmp = a[other[k]] == b[other[k]] ? 0 : a[other[k]] > b[other[k]] ? 1 : -1;
            if (cmp == 0) {
                continue;
            } else {
                if (desc[k]) {
                    cmp = -cmp;
                }
                break;
            }
        }
        return cmp;
    }

    /**
     * Row sort for long rows, with the same column and direction rules as the int form.
     */
    public static void sort(long[][] arr, int from, int len, int[] other, boolean[] desc) {

        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = from; i < len + from; i++) {
                for (int j = i; j > from && (compareKeys(arr[j - 1], arr[j], other, desc) > 0); j--) {
                    swap(arr, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = from + (len / 2); // Small arrays, middle element
        if (len > 7) {

            int l = from;
            int n = from + len - 1;

            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianIndex(arr, l, l + s, l + (2 * s), other, desc);
                m = medianIndex(arr, m - s, m, m + s, other, desc);
                n = medianIndex(arr, n - (2 * s), n - s, n, other, desc);
            }
            m = medianIndex(arr, l, m, n, other, desc); // Mid-size, med of 3
        }
        long[] v = arr[m];

        int a = from;
        int b = a;
        int c = from + len - 1;
        int d = c;

        int comp;
        while (true) {

            while ((b <= c) && ( (comp = compareKeys(arr[b], v, other, desc)) <= 0)) {
                if (comp == 0) {
                    swap(arr, a++, b);
                }
                b++;
            }

            while ((c >= b) && ( (comp = compareKeys(arr[c], v, other, desc)) >= 0)) {
                if (comp == 0) {
                    swap(arr, c, d--);
                }
                c--;
            }

            if (b > c) {
                break;
            }

            swap(arr, b++, c--);
        }

        int s, n = from + len;
        s = Math.min(a - from, b - a);
        swapRange(arr, from, b - s, s);

        s = Math.min(d - c, n - d - 1);
        swapRange(arr, b, n - s, s);

        if ((s = b - a) > 1) {
            sort(arr, from, s, other, desc);
        }

        if ((s = d - c) > 1) {
            sort(arr, n - s, s, other, desc);
        }
    }

    private static int medianIndex(long[][] arr, int i, int j, int k, int[] other, boolean[] desc) {
        return (compareKeys(arr[i], arr[j], other, desc) < 0 ?
                (compareKeys(arr[j], arr[k], other, desc) < 0 ? j :
                (compareKeys(arr[i], arr[k], other, desc) < 0 ? k : i) ) :
                (compareKeys(arr[j], arr[k], other, desc) > 0 ? j :
                (compareKeys(arr[i], arr[k], other, desc) > 0 ? k : i) ));
    }

    /**
     * Long columns compare to 1, -1 or 0, so negation is enough for a descending column.
     */
    private static int compareKeys(long[] a, long[] b, int[] other, boolean[] desc) {
        int cmp = 0;
        int k = 0;
        for (; k < other.length; ++k) {
            cmp = a[other[k]] == b[other[k]] ? 0 : a[other[k]] > b[other[k]] ? 1 : -1;
            if (cmp == 0) {
                continue;
            } else {
                if (desc[k]) {
                    cmp = -cmp;
                }
                break;
            }
        }
        return cmp;
    }

    public final static char[] copyOf(final char[] src) {
        return src == null ? null : copyRange(src, 0, src.length, src.length);
    }

    /**
     * Slots past count keep the default char 0.
     */
    public final static char[] copyRange(final char[] src,
            final int srcPos, final int count, final int newLength) {
        final char[] copy = new char[newLength];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * Thin wrapper over System.arraycopy, which also copies overlapping ranges of one array
     * correctly.
     */
    public final static void copy(byte[] src, int srcPos, byte[] dst,
            int dstPos, int count){
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }

    /**
     * Writes count bytes from srcPos into dst so that they end at dstPos + count - 1, last byte
     * first. Example: src {1,2,3} copied to position 0 gives dst {3,2,1}.
     */
    public final static void copyReversed(byte[] src, int srcPos, byte[] dst,
            int dstPos, int count){
        for(int i = 0; i < count; ++i){
            dst[dstPos + count - 1 - i] = src[srcPos + i];
        }
    }

    /**
     * Copy this to the dst.
     */
    public final static void copy(byte[] src, byte[] dst, int dstPos) {
        // Copies all of src to dst at dstPos; dst must have room for src.length bytes from there.
        copy(src, 0, dst, dstPos, src.length);
    }

    /**
     * Copy at most count bytes of this to the dst.
     */
    public final static void copy(byte[] src, byte[] dst, int dstPos, int count) {
        // The count is clamped to src.length, so a larger count never reads past src.
        copy(src, 0, dst, dstPos, src.length > count ? count : src.length);
    }

    /**
     * Returns exactly count bytes starting at srcPos.
     */
    public final static byte[] copyRange(final byte[] src,
            final int srcPos, final int count) {
        final byte[] copy = new byte[count];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    /**
     * Copies from srcPos up to, but not including, the first delimitor byte among the next count
     * bytes; without a delimitor all count bytes are copied. Example: {'a','b',0,'c'} with
     * delimitor 0 and count 4 gives {'a','b'}.
     */
    public final static byte[] copyUntil(final byte[] src,
            final int srcPos, final int count, final byte delimitor) {
        int n = 0;
        for(; n < count; ++n){
            if(src[srcPos + n] == delimitor)break;
        }
        return copyRange(src, srcPos, n);
    }

    public final static char[] copyRange(final char[] src,
            final int srcPos, final int count) {
        final char[] copy = new char[count];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    public final static int[] copyRange(final int[] src,
            final int srcPos, final int count) {
        final int[] copy = new int[count];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    public final static long[] copyRange(final long[] src,
            final int srcPos, final int count) {
        final long[] copy = new long[count];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    public final static boolean[] copyRange(final boolean[] src,
            final int srcPos, final int count) {
        final boolean[] copy = new boolean[count];
        System.arraycopy(src, srcPos, copy, 0, count);
        return copy;
    }

    private final static void swap(final byte value, byte[] bytes, int i, int j) {
        final byte t = bytes[i];
        bytes[i] = bytes[j];
        bytes[j] = t;
    }

    /**
     * Exchanges blocks [from, from + n) and [to, to + n) pair by pair, keeping the order inside
     * each block.
     */
    public final static void swapRange(final byte[] bytes,
            int from, int to, final int n) {
        for (int k = 0; k < n; ++k, ++from, ++to) {
            swap((byte)0, bytes, from, to);
        }
    }

    /**
     * Pairs from with to + n - 1, from + 1 with to + n - 2 and so on, so for blocks that do not
     * overlap each ends up in the other's place reversed. Example: n 3, from 0, to 4 swaps (0,6),
     * (1,5) and (2,4).
     */
    public final static void reverseRange(final byte[] bytes,
            int from, int to, final int n) {
        to = to + (n - 1);
        for (int k = 0; k < n; ++k, ++from, --to) {
            swap((byte)0, bytes, from, to);
        }
    }

    /**
     * Makes len / 2 swaps from both ends inward; the middle element of an odd length stays put.
     * Example: {1,2,3,4,5} with from 0 and len 5 swaps (0,4) and (1,3), giving {5,4,3,2,1}.
     */
    public final static void reverse(byte[] arr, int from, int len) {
        int l = from;
        int h = from + len - 1;
        for(int k = 0; k < len / 2; ++k, ++l, --h){
            swap((byte)0, arr, l, h);
        }
    }

    /**
     * Same inward swapping for int values.
     */
    public final static void reverse(int[] arr, int from, int len) {
        int l = from;
        int h = from + len - 1;
        for(int k = 0; k < len / 2; ++k, ++l, --h){
            swap(0, arr, l, h);
        }
    }

    private final static void swap(final int value, int[] arr, int i, int j) {
        final int t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    public final static void reverse(long[] arr, int from, int len) {
        int l = from;
        int h = from + len - 1;
        for(int k = 0; k < len / 2; ++k, ++l, --h){
            swap(0, arr, l, h);
        }
    }

    private final static void swap(final long value, long[] arr, int i, int j) {
        final long t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    /**
     * Same inward swapping; only row references move, row contents are untouched.
     */
    public final static void reverse(byte[][] arr, int from, int len) {
        int l = from;
        int h = from + len - 1;
        for(int k = 0; k < len / 2; ++k, ++l, --h){
            swap((byte[])null, arr, l, h);
        }
    }

    private final static void swap(final byte[] value,
            byte[][] arr, int i, int j) {
        final byte[] t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    public final static void clear(int[] arr){
        for(int i = 0; i < arr.length; ++i){
            arr[i] = 0;
        }
    }

    public final static void clear(boolean[] arr){
        for(int i = 0; i < arr.length; ++i){
            arr[i] = false;
        }
    }

    /**
     * Zeroes the whole array by copying ZEROS in 1024-byte blocks.
     */
    public final static void clear(byte[] arr){
        fillPattern(arr, 0, arr.length, ZEROS);
    }

    /**
     * Does nothing when the range is empty or out of bounds.
     */
    public final static void clear(byte[] arr, int from, int len){
        if(len <= 0 || from < 0 || (from + len) > arr.length){
            return;
        }
        fillPattern(arr, from, len, ZEROS);
    }

    public final static void fill(byte[] arr, byte b){
        fill(arr, 0, arr.length, b);
    }

    /**
     * The four byte values with a prepared block are written through fillPattern; any other value
     * is stored one byte at a time. No bounds check is made here beyond what array access and
     * arraycopy perform.
     */
    public final static void fill(byte[] arr, int from, int len, byte b){
        switch(b){
        case 0:
            fillPattern(arr, from, len, ZEROS);
            break;
        case 17:
            fillPattern(arr, from, len, FILL_17);
            break;
        case 32:
            fillPattern(arr, from, len, SPACES);
            break;
        case 48:
            fillPattern(arr, from, len, ZERO_CHARS);
            break;
        default:
            for(int i = 0; i < len; ++i){
                arr[from + i] = b;
            }
            break;
        }
    }

    /**
     * Copies the pattern block after block, recursing once per full block and ending with a
     * partial one. Example: len 2500 with ZEROS copies 1024, 1024 and then 452 bytes. Recursion
     * depth grows with len / pattern.length.
     */
    private final static void fillPattern(byte[] arr, int from, int len, byte[] pattern){
        if(len < pattern.length){
            System.arraycopy(pattern, 0, arr, from, len);
            return;
        }else{
            System.arraycopy(pattern, 0, arr, from, pattern.length);
        }
        fillPattern(arr, from + pattern.length, len - pattern.length, pattern);
    }

    /**
     * trim the trailing pads in the byte array.
     */
    public final static byte[] trimTrailing(byte[] src, byte pad){
        // Returns src itself when it is null, empty or does not end with pad, so callers must not
        // count on getting a new array. Example: {1,2,0,0} with pad 0: the scan stops at index 1,
        // i becomes 2 and {1,2} is returned. When every byte is pad, SqlTypes.EMPTY_BYTES is
        // returned.
        if(src == null || src.length == 0 || (src[src.length - 1] != pad)){
            return src;
        }
        int i = src.length - 1;
        // Starts one before the last byte, which the test above already found equal to pad.
        while(--i >= 0){
            if(src[i] != pad)break;
        }
        // i is now the length to keep; 0 means nothing but pad remained.
        if(++i == 0){
            return SqlTypes.EMPTY_BYTES;
        }
        return copyRange(src, 0, i);
    }

    /**
     * trim the trailing pads in the char array.
     */
    public final static char[] trimTrailing(char[] src, char pad){
        // Same rules as the byte version; an all-pad array gives SqlTypes.EMPTY_CHARS.
        if(src == null || src.length == 0 || (src[src.length - 1] != pad)){
            return src;
        }
        int i = src.length - 1;
        while(--i >= 0){
            if(src[i] != pad)break;
        }
        if(++i == 0){
            return SqlTypes.EMPTY_CHARS;
        }
        return copyRange(src, 0, i);
    }

    /**
     * trim the trailing pads in the string.
     */
    public final static String trimTrailing(String src, char pad){
        // Walks back over trailing pad characters and returns the remaining prefix; a string of
        // nothing but pad gives a zero-length string.
        if(src == null){
            return src;
        }
        int i = src.length();
        while(i > 0 && src.charAt(i - 1) == pad){
            i--;
        }
        return src.substring(0, i);
    }

    public final static String toHexString(byte[] b){
        return toHexString(b, 0, b.length);
    }

    /**
     * Two uppercase digits per byte, high nibble first. The unsigned shift acts on the
     * sign-extended int and the mask keeps one nibble. Example: byte 0xA5 (-91) is 0xFFFFFFA5 as
     * an int; >>> 4 then & 0xf gives A and & 0xf alone gives 5, so "A5" is appended.
     */
    public final static String toHexString(byte[] b, int srcPos, int count){
        StringBuffer sb = new StringBuffer(count * 4);
        char[] result = new char[2];
        for(int size = 0; size < count; ++size){
            result[1] = HEX_DIGITS[(b[srcPos + size]) & 0xf];
            result[0] = HEX_DIGITS[(b[srcPos + size] >>> 4) & 0xf];
            sb.append(result);
        }
        return sb.toString();
    }

    /**
     * Digit table indexed by a nibble value 0..15.
     */
    public final static char[] HEX_DIGITS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
        'E', 'F' };

    /**
     * Appends exactly four digits, most significant nibble first, with leading zeros kept.
     * Example: 'A' (0x0041) appends "0041".
     */
    public final static void appendHex(StringBuffer sb, char key){
        sb.append(HEX_DIGITS[(key >>> 12) & 0xf]);
        sb.append(HEX_DIGITS[(key >>> 8) & 0xf]);
        sb.append(HEX_DIGITS[(key >>> 4) & 0xf]);
        sb.append(HEX_DIGITS[key & 0xf]);
    }

    /**
     * Same four-digit output written through CharBuilder.appendChar.
     */
    public final static void appendHex(CharBuilder sb, char key){
        sb.appendChar(HEX_DIGITS[(key >>> 12) & 0xf]);
        sb.appendChar(HEX_DIGITS[(key >>> 8) & 0xf]);
        sb.appendChar(HEX_DIGITS[(key >>> 4) & 0xf]);
        sb.appendChar(HEX_DIGITS[key & 0xf]);
    }

    /**
     * Replaces each value of src that is found in keys by the value at the
     * same position in values.
     */
    public final static void remap(int[] src, final int from, final int len, int[] keys, int[] values){
        // Nothing happens when any array is null or keys and values differ in length. Each element
        // is looked up with a linear indexOf, so the first equal key decides, and a replaced value
        // is not looked up again. Example: keys {1,2}, values {2,3}, src {1,2} gives {2,3}, not
        // {3,3}.
        if(src == null || keys == null || values == null || (keys.length != values.length)){
            return;
        }
        final int end = from + len;
        for(int i = from; i < end; ++i){
            int j = indexOf(keys, src[i]);
            if(j < 0)continue;
            src[i] = values[j];
        }
    }

    /**
     * Uses each value as an index into map: a value v in 0..map.length - 1 becomes map[v], any
     * other value is left as it is. Example: map {5,6} turns {0,1,2,-1} into {5,6,2,-1}.
     */
    private final static void remapRange(int[] src, final int from, final int len, int[] map){
        if(src == null || (map == null)){
            return;
        }
        final int end = from + len;
        for(int i = from; i < end; ++i){
            if(src[i] < 0 || (src[i] >= map.length))continue;
            src[i] = map[src[i]];
        }
    }

    /**
     * Remaps the whole of src; a null src is ignored.
     */
    public final static void remap(int[] src, int[] map){
        if(src == null)return;
        remapRange(src, 0, src.length, map);
    }

    /**
     * Remaps every row with the same map; null rows and a null src are passed over.
     */
    public final static void remapAll(int[][] src, int[] map){
        if(src == null)return;
        for(int i = 0; i < src.length; ++i){
            remap(src[i], map);
        }
    }

    /**
     * True when the count bytes at srcPos begin with all of dstAtZeroPos; an empty prefix always
     * matches.
     */
    public final static boolean startsWith(byte[] src, final int srcPos,
            final int count, final byte[] dstAtZeroPos){
        return regionMatches(src, srcPos, count, dstAtZeroPos, 0,
                dstAtZeroPos.length);
    }

    /**
     * Fails at once when count is shorter than len; otherwise len bytes are compared one by one,
     * so bytes past count are never read.
     */
    public final static boolean regionMatches(byte[] src, int srcPos,
            int count, final byte[] dstAtZeroPos, int dstPos, int len) {
        if (count < len) {
            return false;
        }
        int i = len;
        while (i-- > 0) {
            if (src[srcPos] != dstAtZeroPos[dstPos]) {
                return false;
            }
            ++srcPos;
            ++dstPos;
        }
        return true;
    }

    /**
     * Write the last line of the buf between from and to into the dst,
     * without its trailing line break.
     * @return the size of the last line including the trailing line break.
     */
    public static int writeLastLine(ByteBuilder dst, byte[] buf,
            int from, int to) {

        // Example: buf "ab\ncd\r\n", from 0, to 7: eol becomes 2, the scan counts "cd" and stops
        // at the \n, size becomes 4, "cd" is written from offset 3 and 4 is returned. An empty
        // range returns 0 and writes nothing.
        int size = 0;
        int i = to - 1;
        if(i < from){
            return size;
        }
        // length of the trailing line break
        int eol = 0;
        // A final \n or \r counts as the break, and a \r right before it joins it, so \r\n is
        // treated as one two-byte break.
        if (buf[i] == '\r' || buf[i] == '\n') {
            ++eol;
            if (--i >= from && buf[i] == '\r') {
                ++eol;
                --i;
            }
        }

        // Counts the bytes of the last line back to the previous break or to from, whichever comes
        // first; with no earlier break the whole range is one line.
        while (i >= from) {
            if(buf[i] == '\r' || buf[i] == '\n'){
                break;
            }
            --i;
            ++size;
        }
        size += eol;
        // to - size is where the line starts, and size - eol leaves its own break out of the
        // written bytes.
        dst.write(buf, to - size, size - eol);
        return size;
    }

    /**
     * Accepts an optional '-' followed by decimal digits only; a '+', spaces or a missing digit
     * run are rejected. The magnitude of Long.MIN_VALUE is one more than Long.MAX_VALUE, so only a
     * negative accumulator can hold every value; the sign is flipped at the end for positive
     * input. Example: "123" builds -1, -12, -123 and returns 123.
     */
    public static long parseLong(byte[] buf, int pos, int len) throws SQLException {
        if (buf == null) {
            throw SqlErrors.createSqlException("null is not a long value", 139264);
        }
        int i = pos;
        final int end = pos + len;
        if (len <= 0) {
            throw SqlErrors.createSqlException("empty string is not a long value", 139264);
        }
        boolean negative = false;
        // minDivNeg10 is Long.MIN_VALUE / 10, truncated: a result below it would overflow when
        // multiplied by 10. limit is -Long.MAX_VALUE for positive input and becomes Long.MIN_VALUE
        // after a minus sign.
        long minDivNeg10 = -922337203685477580L;
        long limit = -9223372036854775807L;
        if (buf[i] == '-') {
            i++;
            limit = Long.MIN_VALUE;
            negative = true;
        }
        long result = 0;
        // The first digit only seeds result with its negation, since multiplying zero by 10 cannot
        // overflow; the loop guards every later digit.
        if (i < end) {
            minDivNeg10 = negative ? -922337203685477580L : -922337203685477580L;
            int digit = buf[i++] - '0';
            if (digit < 0 || digit > 9) {
                throw SqlErrors.createSqlException(StringUtil.newString(buf, pos, len, null) + " is not a long value", 139264);
            }
            result = -digit;
        }
        while (i < end) {
            // Accumulating negatively avoids surprises near MAX VALUE
            int digit = buf[i++] - '0';
            // result < minDivNeg10 means result * 10 would go past Long.MIN_VALUE.
            if (digit < 0 || digit > 9 || result < minDivNeg10) {
                throw SqlErrors.createSqlException(StringUtil.newString(buf, pos, len, null) + " is not a long value", 139264);
            }
            long next = result * 10L;
            // next < limit + digit is next - digit < limit arranged so it cannot overflow.
            // Example: "9223372036854775808" reaches next -9223372036854775800 against limit + 8 =
            // -9223372036854775799 and fails, while with a leading '-' the limit is
            // Long.MIN_VALUE, the check passes and Long.MIN_VALUE is returned.
            if (next < limit + digit) {
                throw SqlErrors.createSqlException(StringUtil.newString(buf, pos, len, null) + " is not a long value", 139264);
            }
            result = next - digit;
        }
        if (negative) {
            // A lone '-' leaves i at pos + 1 with no digit read, and that input is rejected.
            if (i > pos + 1) {
                return result;
            }
            throw SqlErrors.createSqlException(StringUtil.newString(buf, pos, len, null) + " is not a long value", 139264);
        }
        return -result;
    }
}
