package com.valsalia.global;

/**
 * Array copying, resizing, comparing and searching.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Index of the first element equal to key, or -1.
     */
    public static int indexOf(Object[] array, Object key) {
        for (int i = 0; i < array.length; i++) {
            if (key == null ? array[i] == null : key.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new array of newSize holding the size bytes of array from offset.
     */
    public static byte[] resize(byte[] array, int offset, int size, int newSize) {
        byte[] r = new byte[newSize];
        System.arraycopy(array, offset, r, 0, Math.min(size, newSize));
        return r;
    }

    public static void clear(byte[] array) {
        if (array != null) {
            java.util.Arrays.fill(array, (byte) 0);
        }
    }

    /**
     * Compares the bytes of a from offset with all of b: 0 when they match, otherwise the
     * difference of the first unequal bytes (unsigned), or of the lengths.
     */
    public static int compare(byte[] a, int offset, byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (offset + i >= a.length) {
                return -1;
            }
            int d = (a[offset + i] & 0xff) - (b[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Copies all of src into dest at offset.
     */
    public static void copyInto(byte[] src, byte[] dest, int offset) {
        System.arraycopy(src, 0, dest, offset, src.length);
    }

    public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int len) {
        System.arraycopy(src, srcPos, dest, destPos, len);
    }

    /**
     * A new int array of size elements holding len elements of array from start.
     */
    public static Object copyRange(int[] array, int start, int len, int size) {
        int[] r = new int[size];
        System.arraycopy(array, start, r, 0, Math.min(len, size));
        return r;
    }

    public static char[] subChars(char[] chars, int start, int end) {
        char[] r = new char[end - start];
        System.arraycopy(chars, start, r, 0, end - start);
        return r;
    }

    public static char[] cloneChars(char[] chars) {
        return chars.clone();
    }

    /**
     * A copy of b, or null for null.
     */
    public static byte[] copyBytes(byte[] b) {
        return b == null ? null : b.clone();
    }

    /**
     * Sorts the byte keys from index from to index to in compareBytes order, moving the element of
     * partners at the same index with each key; the encoding is not needed for byte keys.
     */
    public static void sortPairs(final Object[] keys, Object[] partners, int from, int to, String encoding) {
        Integer[] order = new Integer[to - from];
        for (int i = 0; i < order.length; i++) {
            order[i] = Integer.valueOf(from + i);
        }
        java.util.Arrays.sort(order, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return compareBytes((byte[]) keys[((Integer) a).intValue()], (byte[]) keys[((Integer) b).intValue()]);
            }
        });
        Object[] k = new Object[order.length], p = new Object[order.length];
        for (int i = 0; i < order.length; i++) {
            k[i] = keys[order[i].intValue()];
            p[i] = partners[order[i].intValue()];
        }
        System.arraycopy(k, 0, keys, from, k.length);
        System.arraycopy(p, 0, partners, from, p.length);
    }

    /**
     * Compares a and b byte by byte (unsigned), then by length: negative, 0 or positive.
     */
    public static int compareBytes(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int d = (a[i] & 0xff) - (b[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return a.length - b.length;
    }

    /**
     * A shallow copy of a, or null for null.
     */
    public static Object[] copyArray(Object[] a) {
        return a == null ? null : a.clone();
    }

    /**
     * A new array of a's component type and size elements, holding len elements of a from start.
     */
    public static Object[] copyInto(Object[] a, int start, int len, int size) {
        Object[] r = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size);
        System.arraycopy(a, start, r, 0, Math.min(len, size));
        return r;
    }

    public static Object[] copyRange(Object[] a, int start, int len, int size) {
        return copyInto(a, start, len, size);
    }

    /** The first len elements of a, in an array of its type. */
    public static Object[] copyOfLength(Object[] a, int len) {
        return copyInto(a, 0, len, len);
    }

    /** b without its trailing pad bytes, or b itself when it has none. */
    public static byte[] padWith(byte[] b, byte pad) {
        int n = b.length;
        while (n > 0 && b[n - 1] == pad) {
            n--;
        }
        return n == b.length ? b : resize(b, 0, n, n);
    }

    /** c without its trailing pad characters, or c itself when it has none. */
    public static char[] padWith(char[] c, char pad) {
        int n = c.length;
        while (n > 0 && c[n - 1] == pad) {
            n--;
        }
        return n == c.length ? c : subChars(c, 0, n);
    }

    /** Where key first occurs in b between from and to, or -1. */
    public static int indexOfBytes(byte[] b, int from, int to, byte[] key) {
        for (int i = from; i + key.length <= to; i++) {
            int j = 0;
            while (j < key.length && b[i + j] == key[j]) {
                j++;
            }
            if (j == key.length) {
                return i;
            }
        }
        return -1;
    }

    /** Compares two character arrays as text: negative, zero or positive. */
    public static int compareChars(char[] a, char[] b) {
        return new String(a).compareTo(new String(b));
    }

    /**
     * Where a holds a value equal to key (arrays compared element by element), or -1. format is
     * the charset the values were converted with.
     */
    public static int indexOf(Object[] a, Object key, String format) {
        for (int i = 0; a != null && i < a.length; i++) {
            if (java.util.Objects.deepEquals(a[i], key)) {
                return i;
            }
        }
        return -1;
    }

    /** The bytes as upper-case hexadecimal digits, two a byte. */
    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b[i] & 0xf, 16)));
        }
        return sb.toString();
    }

    /** The hash of a key's bytes, as the four bytes of an int (an empty hash for no key). */
    public static byte[] hashOf(byte[] key) {
        return key == null ? new byte[0] : ByteUtil.toBytes(java.util.Arrays.hashCode(key));
    }

    /** The length bytes of b from start. */
    public static byte[] copyOfRange(byte[] b, int start, int length) {
        return resize(b, start, length, length);
    }

    /** The length bytes of b from start, the length given as a byte (0 to 255). */
    public static byte[] slice(byte[] b, int start, byte length) {
        return copyOfRange(b, start, length & 0xff);
    }

    /** Sets len bytes of b from offset to zero. */
    public static void clear(byte[] b, int offset, int len) {
        java.util.Arrays.fill(b, offset, offset + len, (byte) 0);
    }

    /**
     * Compares len bytes of data from start with key, as unsigned bytes: the difference of the
     * first unequal bytes, 0 when both are the same bytes, and Integer.MAX_VALUE when one is a
     * prefix of the other.
     */
    public static int compareRange(byte[] data, int start, int len, byte[] key) {
        int n = Math.min(len, key.length);
        for (int i = 0; i < n; i++) {
            int d = (data[start + i] & 0xff) - (key[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return len == key.length ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Searches count slots of slotSize bytes, sorted by their leading key bytes, from slot from:
     * a slot whose first key.length bytes equal key, else -(insertion slot + 1).
     */
    public static int binarySearch(byte[] data, int from, int count, int slotSize, byte[] key) {
        int low = from;
        int high = from + count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(data, mid * slotSize, key);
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

    /** As binarySearch, the first of the equal slots. */
    public static int binarySearchFirst(byte[] data, int from, int count, int slotSize, byte[] key) {
        int i = binarySearch(data, from, count, slotSize, key);
        while (i > from && compare(data, (i - 1) * slotSize, key) == 0) {
            i--;
        }
        return i;
    }

    /** As binarySearch, the last of the equal slots. */
    public static int binarySearchLast(byte[] data, int from, int count, int slotSize, byte[] key) {
        int i = binarySearch(data, from, count, slotSize, key);
        while (i >= 0 && i + 1 < from + count && compare(data, (i + 1) * slotSize, key) == 0) {
            i++;
        }
        return i;
    }
}
