/*
 * Static helpers for copying, growing, inserting into and removing from arrays, for linear and
 * binary search, for comparing values and for sorting in place. The copy and insert helpers never
 * change their argument: each allocates a new array and fills it with System.arraycopy, so callers
 * must keep the returned array. The compare(Object, Object, String) method defines an ordering
 * over nulls, byte data, character data, Comparable values and Object arrays, and the Object sort
 * routines order elements through it with the encoding they are given. Each sortRange overload
 * runs the same three-way quicksort and uses insertion sort below seven elements. The row variants
 * order rows by a list of column indexes, each column ascending or descending.
 */
package com.valsalia.util;

import com.valsalia.global.SQLState;

import java.lang.reflect.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * 定义一些静态函数，便于扩展数组.<BR>
 */

public class ArrayUtil {

    /**
     * The class has only static members; the private constructor keeps it from being instantiated.
     */
    private ArrayUtil() {
    }

    public final static byte[] copyOf(byte[] a) {
        return copyOf(a, a.length, a.length);
    }

    /**
     * Copies only the first originalLength elements, which trims a buffer that is only partly
     * filled.
     */
    public final static byte[] copyOf(byte[] a, int originalLength) {
        return copyOf(a, originalLength, originalLength);
    }

    /**
     * Allocates newLength zeroed bytes and copies the first originalLength bytes of a into them,
     * so a larger newLength pads with zeros. If originalLength exceeds a.length or newLength,
     * System.arraycopy throws IndexOutOfBoundsException. E.g. copyOf({1,2}, 2, 4) gives {1,2,0,0}.
     */
    public final static byte[] copyOf(byte[] a, int originalLength, int newLength) {
        byte[] ret = new byte[newLength];
        System.arraycopy(a, 0, ret, 0, originalLength);
        return ret;
    }

    public final static int[] copyOf(int[] a) {
        return copyOf(a, a.length, a.length);
    }

    public final static int[] copyOf(int[] a, int originalLength) {
        return copyOf(a, originalLength, originalLength);
    }

    /**
     * Works like the byte version: the result is zero-padded when newLength exceeds
     * originalLength.
     */
    public final static int[] copyOf(int[] a, int originalLength, int newLength) {
        int[] ret = new int[newLength];
        System.arraycopy(a, 0, ret, 0, originalLength);
        return ret;
    }

    /**
     * A null array is treated as empty and yields a one-element array; otherwise o goes after the
     * last element through insert.
     */
    public final static Object[] append(Object[] array, Object o) {
    	if (array == null) {
    		return new Object[]{o};
    	}
        return insert(array, array.length, o);
    }

    public final static int[] append(int[] array, int i) {
    	if (array == null) {
    		return new int[]{i};
    	}
        return insert(array, array.length, i);
    }

    /**
     * Builds a new array one element longer. Elements before pos keep their index, o goes to pos
     * and the rest shift right by one, so pos may run from 0 to array.length inclusive. E.g.
     * {a,b,c} with pos 1 gives {a,o,b,c}.
     */
    public final static Object[] insert(Object[] array, int pos, Object o) {
        Object[] newarray = new Object[array.length + 1];
        System.arraycopy(array, 0, newarray, 0, pos);
        newarray[pos] = o;
        System.arraycopy(array, pos, newarray, pos + 1, array.length - pos);
        return newarray;
    }
    public final static int[] insert(int[] array, int pos, int o) {
        int[] newArray = new int[array.length + 1];
        System.arraycopy(array, 0, newArray, 0, pos);
        newArray[pos] = o;
        System.arraycopy(array, pos, newArray, pos + 1, array.length - pos);
        return newArray;
    }
    /**
     * Returns a new array one element shorter, without the element at pos, so {1,2,3} with pos 1
     * gives {1,3}. pos must be 0 to array.length - 1. An empty array makes the new size negative,
     * and the allocation throws NegativeArraySizeException.
     */
    public final static int[] removeAt(int[] array, int pos) {
        int[] newArray = new int[array.length - 1];
        System.arraycopy(array, 0, newArray, 0, pos);
        System.arraycopy(array, pos + 1, newArray, pos, array.length - 1 - pos);
        return newArray;
    }
    
    public final static Object[] copyOf(Object[] a) {
        return copyOf(a, a.length);
    }

    public final static Object[] copyOf(Object[] a, int size) {
        return copyOfRange(a, 0, size, size);
    }

    /**
     * Copies originalLength elements, starting at offset in a, into slot 0 onward of a new array
     * of newLength. The result is always typed Object[], whatever the runtime component type of a.
     */
    public final static Object[] copyOfRange(Object[] a, int offset, int originalLength, int newLength) {
        Object[] ret = new Object[newLength];
        System.arraycopy(a, offset, ret, 0, originalLength);
        return ret;
    }

    /**
     * Sets slots 0 to size - 1 to null in place, dropping those references; slots at size and
     * beyond are left as they are.
     */
    public final static void clearArray(Object[] a, int size) {
        for (int i = 0; i < size; i++) {
            a[i] = null;
        }
    }

    public final static Object copyOf(Object a, int originalLength, int newLength) {
        return copyOf(a, 0, originalLength, newLength);
    }

    /**
     * Uses reflection so that an array of any type, primitive or not, is copied into a new array
     * of the same component type. a must be an array object, otherwise there is no component type
     * to instantiate.
     */
    public final static Object copyOf(Object a, int offset, int originalLength, int newLength) {
        Object ret = Array.newInstance(a.getClass().getComponentType(), newLength);
        System.arraycopy(a, offset, ret, 0, originalLength);
        return ret;
    }

    public final static int indexOf(Object[] a, Object object) {
        return indexOf(a, 0, a.length, object);
    }

    /**
     * Scans a[offset] to a[offset + size - 1] and returns the absolute index of the first match,
     * or -1. A null target matches null slots by identity; any other target is matched through its
     * equals method, so elements may be null.
     */
    public final static int indexOf(Object[] a, int offset, int size, Object object) {
        int end = offset + size;
        if (object == null) {
            for (int i = offset; i < end; i++) {
                if (a[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = offset; i < end; i++) {
                if (object.equals(a[i]))
                	return i;
            }
        }
        return -1;
    }

    public final static int indexOf(int[] a, int i) {
        return indexOf(a, 0, a.length, i);
    }

    public final static int indexOf(int[] a, int offset, int size, int x) {
        int end = offset + size;
        for (int i = offset; i < end; i++) {
            if (a[i] == x) {
                return i;
            }
        }
        return -1;
    }

    public final static int indexOf(int[][] a, int[] row) {
        return indexOf(a, 0, a.length, row);
    }

    /**
     * A row matches when it has the same length as row and equal elements. The inner loop reaches
     * j == row.length only when no element differed, and that signals a hit.
     */
    public final static int indexOf(int[][] a, int offset, int size, int[] row) {
        int end = offset + size;
        for (int i = offset; i < end; i++) {
            if (a[i].length == row.length) {
                int j = 0;
                for (; j < row.length; j++) {
                    if (a[i][j] != row[j]) {
                        break;
                    }
                }
                if (j == row.length) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Compares two values; byte and character data are converted with the given encoding first.
     */
    public static int compare(Object a, Object b, String encoding) throws SQLException {
        // Identical references, including two nulls, compare as equal.
        if (a == b) {
            return 0;
        }
        // Null sorts before any non-null value.
        if (a == null || b == null) {
            return a == null ? -1 : 1;
        }

        // If either side is a byte array, both sides are converted to bytes with the encoding and
        // compared as unsigned bytes. This test comes first, so byte data wins over the character
        // check below.
        if (a instanceof byte[] || b instanceof byte[]) {
            return compare(ValueConverter.getBytes(a, encoding), ValueConverter.getBytes(b, encoding));
        }
        // Strings, string buffers, char arrays and LOBs are turned into char arrays with the
        // encoding and compared char by char.
        if (a instanceof char[] || b instanceof char[] || a instanceof String || b instanceof String
                || a instanceof StringBuffer || b instanceof StringBuffer || a instanceof Blob || b instanceof Blob
                || a instanceof Clob || b instanceof Clob) {
            return compare(ValueConverter.getCharArray(a, encoding), ValueConverter.getCharArray(b, encoding));
        }
        // Otherwise the left value's own compareTo decides, and b is passed to it unchanged.
        if (a instanceof Comparable) {
            return ((Comparable)a).compareTo(b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            boolean bool = ((Boolean)a).booleanValue();
            return bool == ((Boolean)b).booleanValue() ? 0 : (bool ? 1 : -1);
        }
        // Object arrays compare by length first, so a shorter array sorts first whatever it holds.
        // Arrays of equal length are compared element by element with this same method, and the
        // first non-zero result is returned.
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] array1 = (Object[])a;
            Object[] array2 = (Object[])b;
            if (array1.length == array2.length) {
                int ret = 0;
                for (int i = 0; i < array1.length; i++) {
                    if ((ret = compare(array1[i], array2[i], encoding)) != 0) {
                        return ret;
                    }
                }
                return ret;
            }
            return array1.length < array2.length ? -1 : 1;
        }
        // Any other pair has no ordering and raises an SQLException built by SQLState that carries
        // the class name of a.
        throw SQLState.SQLException(new StringBuffer().append(a.getClass().getName()).append(" isn't comparable.")
                .toString(),
            139264);
    }

    /**
     * A NullPointerException from the range compare means one side is null. The fallback then
     * returns 0 when both are null, -1 when only s1 is null, and otherwise 1.
     */
    public final static int compare(char[] s1, char[] s2) {
        try {
            return compareRange(s1, 0, s1.length, s2, 0, s2.length);
        } catch (NullPointerException e) {
        }

        return s1 == s2 ? 0 : (s1 == null ? -1 : 1);
    }

    /**
     * Compares lexicographically over the shorter length, and the first differing pair decides
     * with c1 - c2; chars are 0 to 65535, so this cannot overflow. When one range is a prefix of
     * the other, the longer one wins with Integer.MAX_VALUE or Integer.MIN_VALUE. E.g. "ab"
     * against "abc" gives Integer.MIN_VALUE, so callers should test only the sign.
     */
    public final static int compareRange(char[] s1, int offset1, int length1, char[] s2, int offset2, int length2) {
        int lim = length1 < length2 ? length1 : length2;
        while (lim-- != 0) {
            char c1 = s1[offset1++];
            char c2 = s2[offset2++];
            if (c1 != c2) {
                return c1 - c2;
            }
        }

        return length1 == length2 ? 0 : (length1 > length2 ? Integer.MAX_VALUE : Integer.MIN_VALUE);
    }

    public final static int compare(byte[] s1, byte[] s2) {
        try {
            return compareRange(s1, 0, s1.length, s2, 0, s2.length);
        } catch (NullPointerException e) {
        }

        return (s1 == s2) ? 0 : (s1 == null ? -1 : 1);
    }

    /**
     * Compares length bytes of s1, starting at offset1, against all of s2.
     */
    public final static int compareRange(byte[] s1, int offset1, int length, byte[] s2) {
        return compareRange(s1, offset1, length, s2, 0, s2.length);
    }

    /**
     * Uses the same scheme as the char version, but each byte is lifted to the range 0 to 255
     * before subtracting. Thus 0xFF sorts after 0x01: -1 becomes 255, and 255 - 1 = 254 is
     * positive.
     */
    public final static int compareRange(byte[] s1, int offset1, int length1, byte[] s2, int offset2, int length2) {
        int lim = length1 < length2 ? length1 : length2;
        while (lim-- != 0) {
            byte b1 = s1[offset1++];
            byte b2 = s2[offset2++];
            if (b1 != b2) {
                return (b1 < 0 ? b1 + 256 : b1) - (b2 < 0 ? b2 + 256 : b2); // compare unsigned byte
            }
        }

        return length1 == length2 ? 0 : (length1 > length2 ? Integer.MAX_VALUE : Integer.MIN_VALUE);
    }

    /**
     * Tests whether s1 at offset1 starts with all of s2. It compares exactly s2.length bytes and
     * returns 0 if they match, ignoring any longer tail in s1. s1 must hold at least s2.length
     * bytes after offset1, or indexing throws.
     */
    public final static int compareRange(byte[] s1, int offset1, byte[] s2) {
        int offset2 = 0;
        for (int length = s2.length; length-- != 0;) {
            byte b1 = s1[offset1++];
            byte b2 = s2[offset2++];
            if (b1 != b2) {
                return (b1 < 0 ? b1 + 256 : b1) - (b2 < 0 ? b2 + 256 : b2); // compare unsigned byte
            }
        }

        return 0;
    }
    
    public final static boolean contains(int[] array, int value) {
        return contains(array, 0, array.length, value);
    }
    
    /**
     * Scans array[begin] to array[begin + length - 1]; length counts elements and is not an end
     * index.
     */
    public final static boolean contains(int[] array, int begin, int length, int value) {
        for (int i = 0; i < length; i++) {
            if (array[begin + i] == value) {
                return true;
            }
        }
        return false;
    }    

    /**
     * Sorts each row on its own in ascending order. The order of the rows themselves does not
     * change, and null rows are skipped.
     */
    public static void sortRows(int[][] rows) {
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                sortRow(rows[i]);
            }
        }
    }

    public static void sortRow(int[] row) {
        if (row != null) {
            sortRange(row, 0, row.length);
        }
    }

    /**
     * Sorts array[offset] to array[offset + length - 1] ascending in place with a three-way
     * quicksort, so each run of equal values is gathered once and not sorted again. The other
     * sortRange overloads repeat these steps with other element types and comparisons.
     */
    public static void sortRange(int[] array, int offset, int length) {
        /*
         * Insertion sort on smallest arrays
         */
        if (length < 7) {
            for (int i = offset; i < length + offset; i++) {
                for (int j = i; j > offset && array[j - 1] > array[j]; j--) {
                    swap(array, j, j - 1);
                }
            }
            return;
        }

        /*
         * Choose a partition element, v
         */
        int m = offset + length / 2; // Small arrays, middle element
        // A length of 7 keeps the middle element as pivot, and 8 to 40 takes the median of first,
        // middle and last. Above 40 it takes the median of three medians spaced length / 8 apart;
        // e.g. length 48 gives s = 6.
        if (length > 7) {
            int l = offset;
            int n = offset + length - 1;
            if (length > 40) { // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = median(array, l, l + s, l + 2 * s);
                m = median(array, m - s, m, m + s);
                n = median(array, n - 2 * s, n - s, n);
            }
            m = median(array, l, m, n); // Mid-size, med of 3
        }
        // v holds the pivot value itself, because later swaps may move the element at m.
        int v = array[m];

        /*
         * Establish Invariant: v* (<v)* (>v)* v*
         */
        int a = offset, b = a, c = offset + length - 1, d = c;
        // During the loop [offset, a) holds values equal to v, [a, b) smaller ones, (c, d] larger
        // ones and (d, end] equal ones again. b moves right and c moves left, parking equal values
        // at the ends, until the cursors cross.
        while (true) {
            while (b <= c && array[b] <= v) {
                if (array[b] == v) {
                    swap(array, a++, b);
                }
                b++;
            }
            while (c >= b && array[c] >= v) {
                if (array[c] == v) {
                    swap(array, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            // Here array[b] > v and array[c] < v, so swapping them lets both scans go on.
            swap(array, b++, c--);
        }

        /*
         * Swap partition elements back to middle
         */
        int s, n = offset + length;
        // Moves the left block of equal values next to the smaller part. Only min(a - offset, b -
        // a) elements are swapped, which is all a block exchange needs; the next two lines do the
        // same for the right block.
        s = Math.min(a - offset, b - a);
        swapRange(array, offset, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(array, b, n - s, s);

        /*
         * Recursively sort non-partition-elements
         */
        if ((s = b - a) > 1) {
            // Only the strictly smaller part (b - a long) and the strictly larger part (d - c
            // long) are sorted again; equal values already sit in their final place in the middle.
            sortRange(array, offset, s);
        }
        if ((s = d - c) > 1) {
            sortRange(array, n - s, s);
        }
    }

    private static void swap(int[] x, int a, int b) {
        int t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    private static void swapRange(int[] x, int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) {
            swap(x, a, b);
        }
    }

    /**
     * Returns the index, not the value, of the median of the three entries. E.g. with values 5, 1,
     * 3 at a, b, c, 5 < 1 fails, 1 > 3 fails and 5 > 3 holds, so c (value 3) is returned.
     */
    private static int median(int[] array, int a, int b, int c) {
        return (array[a] < array[b] ? (array[b] < array[c] ? b : array[a] < array[c] ? c : a) : (array[b] > array[c] ? b
                : (array[a] > array[c] ? c : a)));
    }

    public static int binarySearch(int[] array, int value) {
        return binarySearch(array, 0, array.length, value);
    }

    /**
     * Binary search over a sorted range that returns the index of a match, or -(insertion point +
     * 1) when there is none. E.g. searching 4 in {1,3,5}: mid 1 (value 3) moves low to 2, mid 2
     * (value 5) moves high to 1, and -(2 + 1) = -3 is returned, meaning insert at 2. With
     * duplicates, any matching index may be returned.
     */
    protected static int binarySearch(int[] array, int fromIndex, int size, int value) {
        int low = fromIndex;
        int high = fromIndex + size - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            int midVal = array[mid];
            if (midVal < value) {
                low = mid + 1;
            } else if (midVal > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }
    
    /**
     * Runs the same quicksort as the plain int version, but every swap is repeated in object so a
     * companion array stays aligned with the keys. object may be an int[], int[][] or Object[];
     * any other value, null included, leaves only the keys reordered. The companion needs an entry
     * at every index the sort touches.
     */
    public static void sortRange(int[] array, Object object, int offset, int length) {
        /*
         * Insertion sort on smallest arrays
         */
        if (length < 7) {
            for (int i = offset; i < length + offset; i++) {
                for (int j = i; j > offset && array[j - 1] > array[j]; j--) {
                    swap(array, object, j, j - 1);
                }
            }
            return;
        }

        /*
         * Choose a partition element, v
         */
        int m = offset + length / 2; // Small arrays, middle element
        if (length > 7) {
            int l = offset;
            int n = offset + length - 1;
            if (length > 40) { // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = median(array, l, l + s, l + 2 * s);
                m = median(array, m - s, m, m + s);
                n = median(array, n - 2 * s, n - s, n);
            }
            m = median(array, l, m, n); // Mid-size, med of 3
        }
        int v = array[m];

        /*
         * Establish Invariant: v* (<v)* (>v)* v*
         */
        int a = offset, b = a, c = offset + length - 1, d = c;
        while (true) {
            while (b <= c && array[b] <= v) {
                if (array[b] == v) {
                    swap(array, object, a++, b);
                }
                b++;
            }
            while (c >= b && array[c] >= v) {
                if (array[c] == v) {
                    swap(array, object, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(array, object, b++, c--);
        }

        /*
         * Swap partition elements back to middle
         */
        int s, n = offset + length;
        s = Math.min(a - offset, b - a);
        swapRange(array, object, offset, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(array, object, b, n - s, s);

        /*
         * Recursively sort non-partition-elements
         */
        if ((s = b - a) > 1) {
            sortRange(array, object, offset, s);
        }
        if ((s = d - c) > 1) {
            sortRange(array, object, n - s, s);
        }
    }

    /**
     * Swaps the keys, then the same two positions of the companion, picking the branch by its
     * runtime type; rows of an int[][] move as references.
     */
    private static void swap(int[] x, Object obj, int a, int b) {
        int tmp = x[a];
        x[a] = x[b];
        x[b] = tmp;
        if (obj instanceof int[]) {
            int[] t = (int[])obj;
            tmp = t[a];
            t[a] = t[b];
            t[b] = tmp;
        } else if (obj instanceof int[][]) {
            int[][] t = (int[][])obj;
            int[] tmpi = t[a];
            t[a] = t[b];
            t[b] = tmpi;
        } else if (obj instanceof Object[]) {
            Object[] t = (Object[])obj;
            Object tmpi = t[a];
            t[a] = t[b];
            t[b] = tmpi;
        }
    }

    private static void swapRange(int[] x, Object obj, int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) {
            swap(x, obj, a, b);
        }
    }
    
    /**
     * Sorts the whole array ascending with compare(Object, Object, String), so nulls come first.
     * An incomparable pair stops the sort with that SQLException, and the array is left partly
     * reordered.
     */
    public static void sort(Object[] a, String encoding) throws SQLException {
        sortRange(a, 0, a.length, encoding);
    }

    public static void sortRange(Object[] array, int offset, int length, String encoding) throws SQLException {
        /*
         * Insertion sort on smallest arrays
         */
        if (length < 7) {
            for (int i = offset; i < length + offset; i++) {
                for (int j = i; j > offset && compare(array[j - 1], array[j], encoding) > 0; j--) {
                    swap(array, j, j - 1);
                }
            }
            return;
        }

        /*
         * Choose a partition element, v
         */
        int m = offset + length / 2; // Small arrays, middle element
        if (length > 7) {
            int l = offset;
            int n = offset + length - 1;
            if (length > 40) { // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = median(array, l, l + s, l + 2 * s, encoding);
                m = median(array, m - s, m, m + s, encoding);
                n = median(array, n - 2 * s, n - s, n, encoding);
            }
            m = median(array, l, m, n, encoding); // Mid-size, med of 3
        }
        Object v = array[m];

        int comp;
        /*
         * Establish Invariant: v* (<v)* (>v)* v*
         */
        int a = offset, b = a, c = offset + length - 1, d = c;
        while (true) {
            // comp keeps the result of the comparison, so equal elements can be parked at the ends
            // without comparing again.
            while (b <= c && (comp = compare(array[b], v, encoding)) <= 0) {
                if (comp == 0) {
                    swap(array, a++, b);
                }
                b++;
            }
            while (c >= b && (comp = compare(array[c], v, encoding)) >= 0) {
                if (comp == 0) {
                    swap(array, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(array, b++, c--);
        }

        /*
         * Swap partition elements back to middle
         */
        int s, n = offset + length;
        s = Math.min(a - offset, b - a);
        swapRange(array, offset, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(array, b, n - s, s);

        /*
         * Recursively sort non-partition-elements
         */
        if ((s = b - a) > 1) {
            sortRange(array, offset, s, encoding);
        }
        if ((s = d - c) > 1) {
            sortRange(array, n - s, s, encoding);
        }
    }

    private static void swap(Object[] x, int a, int b) {
        Object t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    private static void swapRange(Object[] x, int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) {
            swap(x, a, b);
        }
    }

    /**
     * Follows the same decision tree as the int median, but each test is a compare call with the
     * encoding, at most three per call.
     */
    @SuppressWarnings("unchecked")
    private static int median(Object[] array, int a, int b, int c, String encoding) throws SQLException {
        return (compare(array[a], array[b], encoding) < 0 ? (compare(array[b], array[c], encoding) < 0
                ? b
                : compare(array[a], array[c], encoding) < 0
                        ? c
                        : a) : (compare(array[b], array[c], encoding) > 0 ? b : (compare(array[a], array[c], encoding) > 0 ? c : a)));
    }

    /**
     * Sorts rows, each an Object[], by the columns listed in orderIndexes. orderTypes[i] set to
     * true makes column orderIndexes[i] descending, and orderTypes needs at least as many entries
     * as orderIndexes.
     */
    public static void sort(Object[] a, int[] orderIndexes, boolean[] orderTypes, String encoding)
            throws SQLException {
        sortRange(a, 0, a.length, orderIndexes, orderTypes, encoding);
    }

    public static void sortRange(Object[] array, int offset, int length, int[] orderIndexes, boolean[] orderTypes,
            String encoding) throws SQLException {
        /*
         * Insertion sort on smallest arrays
         */
        if (length < 7) {
            for (int i = offset; i < length + offset; i++) {
                for (int j = i; j > offset && compare(array[j - 1], array[j], orderIndexes, orderTypes, encoding) > 0; j--) {
                    swap(array, j, j - 1);
                }
            }
            return;
        }

        /*
         * Choose a partition element, v
         */
        int m = offset + length / 2; // Small arrays, middle element
        if (length > 7) {
            int l = offset;
            int n = offset + length - 1;
            if (length > 40) { // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = median(array, l, l + s, l + 2 * s, orderIndexes, orderTypes, encoding);
                m = median(array, m - s, m, m + s, orderIndexes, orderTypes, encoding);
                n = median(array, n - 2 * s, n - s, n, orderIndexes, orderTypes, encoding);
            }
            m = median(array, l, m, n, orderIndexes, orderTypes, encoding); // Mid-size, med of 3
        }
        Object v = array[m];

        int comp;
        /*
         * Establish Invariant: v* (<v)* (>v)* v*
         */
        int a = offset, b = a, c = offset + length - 1, d = c;
        while (true) {
            while (b <= c && (comp = compare(array[b], v, orderIndexes, orderTypes, encoding)) <= 0) {
                if (comp == 0) {
                    swap(array, a++, b);
                }
                b++;
            }
            while (c >= b && (comp = compare(array[c], v, orderIndexes, orderTypes, encoding)) >= 0) {
                if (comp == 0) {
                    swap(array, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(array, b++, c--);
        }

        /*
         * Swap partition elements back to middle
         */
        int s, n = offset + length;
        s = Math.min(a - offset, b - a);
        swapRange(array, offset, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(array, b, n - s, s);

        /*
         * Recursively sort non-partition-elements
         */
        if ((s = b - a) > 1) {
            sortRange(array, offset, s, orderIndexes, orderTypes, encoding);
        }
        if ((s = d - c) > 1) {
            sortRange(array, n - s, s, orderIndexes, orderTypes, encoding);
        }
    }

    @SuppressWarnings("unchecked")
    private static int median(Object[] array, int a, int b, int c, int[] orderIndexes, boolean[] orderTypes, String encoding) throws SQLException {
        return (compare(array[a], array[b], orderIndexes, orderTypes, encoding) < 0 ? (compare(array[b], array[c], orderIndexes, orderTypes, encoding) < 0
                ? b
                : compare(array[a], array[c], orderIndexes, orderTypes, encoding) < 0
                        ? c
                        : a) : (compare(array[b], array[c], orderIndexes, orderTypes, encoding) > 0
                ? b
                : (compare(array[a], array[c], orderIndexes, orderTypes, encoding) > 0 ? c : a)));
    }

    /**
     * Each element is cast to Object[], so every entry in the range must be a row array.
     */
    private static int compare(Object o1, Object o2, int[] orderIndexes, boolean[] orderTypes, String encoding) throws SQLException {
        return compare((Object[])o1, (Object[])o2, orderIndexes, orderTypes, encoding);
    }

    /**
     * Compares column by column in orderIndexes order and stops at the first difference. An
     * ascending column returns compare's raw result; a descending one is reduced to -1 or 1 with
     * the sign flipped. E.g. orderIndexes {2, 0} with orderTypes {false, true} orders by column 2
     * ascending and breaks ties by column 0 descending. With no order columns, every pair is
     * equal.
     */
    private static int compare(Object[] o1, Object[] o2, int[] orderIndexes, boolean[] orderTypes, String encoding) throws SQLException {
        int f = 0;
        for (int i = 0; i < orderIndexes.length; i++) {
            f = compare(o1[orderIndexes[i]], o2[orderIndexes[i]], encoding);
            if (f == 0) {
                continue;
            } else if (orderTypes[i]) {
                // true: desc
                f = f > 0 ? -1 : 1;
            }
            break;
        }
        return f;
    }
    
    /**
     * Counterpart for rows of int[], which are reordered by reference and follow the same column
     * rules as the Object version.
     */
    public static void sortRange(int[][] array, int offset, int length, int[] orderIndexes, boolean[] orderTypes) {
        /*
         * Insertion sort on smallest arrays
         */
        if (length < 7) {
            for (int i = offset; i < length + offset; i++) {
                for (int j = i; j > offset && compare(array[j - 1], array[j], orderIndexes, orderTypes) > 0; j--) {
                    swap(array, j, j - 1);
                }
            }
            return;
        }

        /*
         * Choose a partition element, v
         */
        int m = offset + length / 2; // Small arrays, middle element
        if (length > 7) {
            int l = offset;
            int n = offset + length - 1;
            if (length > 40) { // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = median(array, l, l + s, l + 2 * s, orderIndexes, orderTypes);
                m = median(array, m - s, m, m + s, orderIndexes, orderTypes);
                n = median(array, n - 2 * s, n - s, n, orderIndexes, orderTypes);
            }
            m = median(array, l, m, n, orderIndexes, orderTypes); // Mid-size, med of 3
        }
        int[] v = array[m];

        int comp;
        /*
         * Establish Invariant: v* (<v)* (>v)* v*
         */
        int a = offset, b = a, c = offset + length - 1, d = c;
        while (true) {
            while (b <= c && (comp = compare(array[b], v, orderIndexes, orderTypes)) <= 0) {
                if (comp == 0) {
                    swap(array, a++, b);
                }
                b++;
            }
            while (c >= b && (comp = compare(array[c], v, orderIndexes, orderTypes)) >= 0) {
                if (comp == 0) {
                    swap(array, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(array, b++, c--);
        }

        /*
         * Swap partition elements back to middle
         */
        int s, n = offset + length;
        s = Math.min(a - offset, b - a);
        swapRange(array, offset, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(array, b, n - s, s);

        /*
         * Recursively sort non-partition-elements
         */
        if ((s = b - a) > 1) {
            sortRange(array, offset, s, orderIndexes, orderTypes);
        }
        if ((s = d - c) > 1) {
            sortRange(array, n - s, s, orderIndexes, orderTypes);
        }
    }

    private static void swap(int[][] x, int a, int b) {
        int[] t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    private static void swapRange(int[][] x, int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) {
            swap(x, a, b);
        }
    }

    /**
     * Returns the index of the median of three rows under the column ordering, using the same
     * decision tree as the other median helpers.
     */
    private static int median(int[][] array, int a, int b, int c, int[] orderIndexes, boolean[] orderTypes) {
        return (compare(array[a], array[b], orderIndexes, orderTypes) < 0 ? (compare(array[b], array[c], orderIndexes,
            orderTypes) < 0 ? b : compare(array[a], array[c], orderIndexes, orderTypes) < 0 ? c : a)
                : (compare(array[b], array[c], orderIndexes, orderTypes) > 0 ? b : (compare(array[a], array[c],
                    orderIndexes, orderTypes) > 0 ? c : a)));
    }

    /**
     * Each column yields -1, 0 or 1 from direct comparisons rather than subtraction, so large
     * values cannot overflow; a descending column negates that value.
     */
    private static int compare(int[] a1, int[] a2, int[] orderIndexes, boolean[] orderTypes) {
        int f = 0;
        for (int i = 0; i < orderIndexes.length; i++) {
            f = a1[orderIndexes[i]] == a2[orderIndexes[i]] ? 0 : a1[orderIndexes[i]] > a2[orderIndexes[i]] ? 1 : -1;
            if (f == 0) {
                continue;
            } else if (orderTypes[i]) {
                // true: desc
                f = -f;
            }
            break;
        }
        return f;
    }
}
