package com.valsalia.global;

/**
 * Byte array work of the DBF files and their index pages: clearing, copying, slicing and unsigned
 * comparison of keys, and the searches over sorted key entries.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    // ------------------------------------------------------------------ clearing

    public static void clear(byte[] bytes) {
        java.util.Arrays.fill(bytes, (byte) 0);
    }

    public static void clear(byte[] bytes, int offset, int len) {
        java.util.Arrays.fill(bytes, offset, offset + len, (byte) 0);
    }

    public static void clearBytes(byte[] bytes, int offset, int len) {
        clear(bytes, offset, len);
    }

    public static void clearRange(byte[] bytes, int offset, int len) {
        clear(bytes, offset, len);
    }

    public static void zeroAll(byte[] bytes) {
        clear(bytes);
    }

    // ------------------------------------------------------------------ comparing

    /**
     * Compares len bytes of a from offset with b as unsigned bytes. Equal leading bytes of
     * different lengths give Integer.MIN_VALUE when the range is shorter than b and
     * Integer.MAX_VALUE when it is longer, so callers can tell a prefix from a full match.
     */
    public static int compare(byte[] a, int offset, int len, byte[] b) {
        int n = Math.min(len, b.length);
        for (int i = 0; i < n; i++) {
            int d = (a[offset + i] & 0xff) - (b[i] & 0xff);
            if (d != 0)
                return d < 0 ? -1 : 1;
        }
        if (len == b.length)
            return 0;
        return len < b.length ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    }

    /**
     * 0 when every byte of the range is zero, otherwise 1.
     */
    public static int compare(byte[] bytes, int offset, int len) {
        int end = Math.min(bytes.length, offset + len);
        for (int i = offset; i < end; i++)
            if (bytes[i] != 0)
                return 1;
        return 0;
    }

    public static int compare(byte[] a, byte[] b) {
        return compare(a, 0, a.length, b);
    }

    public static int compareAt(byte[] a, int offset, byte[] b) {
        return compare(a, offset, b.length, b);
    }

    public static int compareBytes(byte[] a, int offset, int len, byte[] b) {
        return compare(a, offset, len, b);
    }

    public static int compareBytesAt(byte[] a, int offset, byte[] b) {
        return compare(a, offset, b.length, b);
    }

    public static int compareKey(byte[] a, int offset, byte[] b) {
        return compare(a, offset, b.length, b);
    }

    public static int compareKey(byte[] a, int offset, int len, byte[] b) {
        return compare(a, offset, len, b);
    }

    public static int compareKeys(byte[] a, byte[] b) {
        return compare(a, 0, a.length, b);
    }

    public static int compareRange(byte[] a, int offset, int len, byte[] b) {
        return compare(a, offset, len, b);
    }

    /**
     * Compares two ranges as unsigned bytes; of two equal leading parts the shorter sorts first.
     */
    public static int compareRange(byte[] a, int aOffset, int aLen, byte[] b, int bOffset, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
            if (d != 0)
                return d < 0 ? -1 : 1;
        }
        return aLen == bLen ? 0 : (aLen < bLen ? -1 : 1);
    }

    // ------------------------------------------------------------------ copying

    public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
        System.arraycopy(src, srcOffset, dest, destOffset, len);
    }

    public static void copyBytes(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
        System.arraycopy(src, srcOffset, dest, destOffset, len);
    }

    public static void copyRange(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
        System.arraycopy(src, srcOffset, dest, destOffset, len);
    }

    /**
     * Copies the first len bytes of src to dest at destOffset.
     */
    public static void copyInto(byte[] src, byte[] dest, int destOffset, int len) {
        System.arraycopy(src, 0, dest, destOffset, len);
    }

    /**
     * Writes key into a keyLength-byte slot of dest; a shorter key is followed by zero bytes.
     */
    public static void copyKey(byte[] key, byte[] dest, int offset, int keyLength) {
        int n = Math.min(key.length, keyLength);
        System.arraycopy(key, 0, dest, offset, n);
        clear(dest, offset + n, keyLength - n);
    }

    public static void putBytes(byte[] key, byte[] dest, int offset, int keyLength) {
        copyKey(key, dest, offset, keyLength);
    }

    public static void putKey(byte[] key, byte[] dest, int offset, int keyLength) {
        copyKey(key, dest, offset, keyLength);
    }

    public static void writeKeyBytes(byte[] key, byte[] dest, int offset, int keyLength) {
        copyKey(key, dest, offset, keyLength);
    }

    public static void put(byte[] src, byte[] dest, int offset) {
        System.arraycopy(src, 0, dest, offset, src.length);
    }

    /**
     * Copies at most max bytes of src to dest at offset.
     */
    public static void putLimited(byte[] src, byte[] dest, int offset, int max) {
        System.arraycopy(src, 0, dest, offset, Math.min(src.length, max));
    }

    public static byte[] duplicate(byte[] bytes) {
        return bytes.clone();
    }

    public static byte[] wrap(byte[] bytes) {
        return bytes.clone();
    }

    public static byte[] subArray(byte[] bytes, int offset, int len) {
        return java.util.Arrays.copyOfRange(bytes, offset, offset + len);
    }

    public static byte[] slice(byte[] bytes, int offset, int len) {
        return subArray(bytes, offset, len);
    }

    public static byte[] sliceBytes(byte[] bytes, int offset, int len) {
        return subArray(bytes, offset, len);
    }

    /**
     * The bytes from offset up to the first stop byte, at most len of them.
     */
    public static byte[] copyUntil(byte[] bytes, int offset, int len, byte stop) {
        int end = offset;
        while (end < offset + len && end < bytes.length && bytes[end] != stop)
            end++;
        return subArray(bytes, offset, end - offset);
    }

    public static byte[] sliceUntil(byte[] bytes, int offset, int len, byte stop) {
        return copyUntil(bytes, offset, len, stop);
    }

    /**
     * The array without its trailing pad bytes; the array itself when it has none.
     */
    public static byte[] trimTrailing(byte[] bytes, byte pad) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == pad)
            end--;
        return end == bytes.length ? bytes : subArray(bytes, 0, end);
    }

    public static void reverse(byte[] bytes, int offset, int len) {
        for (int i = offset, j = offset + len - 1; i < j; i++, j--) {
            byte t = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = t;
        }
    }

    public static int indexOf(Object[] values, String value) {
        for (int i = 0; i < values.length; i++)
            if (value.equals(values[i]))
                return i;
        return -1;
    }

    // ------------------------------------------------------------------ searching sorted entries

    /**
     * Binary search over count entries of entryLength bytes from offset, comparing the leading
     * key.length bytes of each. Returns the first entry equal to key, or -(insertion point) - 1.
     */
    public static int searchEntries(byte[] data, int offset, int count, int entryLength, byte[] key) {
        int low = lowerBound(data, offset, count, entryLength, key);
        if (low < count && compareAt(data, offset + low * entryLength, key) == 0)
            return low;
        return -low - 1;
    }

    public static int findInsertPoint(byte[] data, int offset, int count, int entryLength, byte[] key) {
        return searchEntries(data, offset, count, entryLength, key);
    }

    /**
     * The first entry greater than key, where a key equal to existing ones goes after them.
     */
    public static int findEntry(byte[] data, int offset, int count, int entryLength, byte[] key) {
        int low = 0, high = count;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compareAt(data, offset + mid * entryLength, key) <= 0)
                low = mid + 1;
            else
                high = mid;
        }
        return low;
    }

    private static int lowerBound(byte[] data, int offset, int count, int entryLength, byte[] key) {
        int low = 0, high = count;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compareAt(data, offset + mid * entryLength, key) < 0)
                low = mid + 1;
            else
                high = mid;
        }
        return low;
    }

    /**
     * Binary search over count entries whose positions the node gives; each key lies at the
     * entry's position plus base. Returns the first entry equal to key, or -(insertion point) - 1.
     */
    public static int findAscending(byte[] data, int base, int count, EntryOffsets node, byte[] key) {
        return find(data, base, count, node, key, 1, false);
    }

    /**
     * As findAscending, over entries sorted from the greatest key down.
     */
    public static int findDescending(byte[] data, int base, int count, EntryOffsets node, byte[] key) {
        return find(data, base, count, node, key, -1, false);
    }

    public static int findInsertAscending(byte[] data, int base, int count, EntryOffsets node, byte[] key) {
        return find(data, base, count, node, key, 1, false);
    }

    public static int findInsertDescending(byte[] data, int base, int count, EntryOffsets node, byte[] key) {
        return find(data, base, count, node, key, -1, false);
    }

    /**
     * The insertion point after any entries equal to key, as -(insertion point) - 1.
     */
    public static int findInsertDupAscending(byte[] data, int base, int count, EntryOffsets node, byte[] key) {
        return find(data, base, count, node, key, 1, true);
    }

    public static int findInsertDupDescending(byte[] data, int base, int count, EntryOffsets node, byte[] key) {
        return find(data, base, count, node, key, -1, true);
    }

    private static int find(byte[] data, int base, int count, EntryOffsets node, byte[] key, int order,
                            boolean afterEqual) {
        int low = 0, high = count;
        while (low < high) {
            int mid = (low + high) >>> 1;
            int c = order * compareAt(data, node.getChild(mid) + base, key);
            if (c < 0 || (afterEqual && c == 0))
                low = mid + 1;
            else
                high = mid;
        }
        if (!afterEqual && low < count && compareAt(data, node.getChild(low) + base, key) == 0)
            return low;
        return -low - 1;
    }
}
