package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ByteCodec;

/**
 * Row keys: a row is named by its record number (a long), which the cursors also carry as a Long
 * or as eight bytes. New rows that are not stored yet have negative temporary ids.
 */
public final class RowKeyUtil {
    private RowKeyUtil() {
    }

    /** A key with no row. */
    public static final long NULL_KEY = Long.MIN_VALUE;

    public static long toLong(Object key) {
        if (key == null) {
            return NULL_KEY;
        }
        if (key instanceof Number) {
            return ((Number) key).longValue();
        }
        if (key instanceof byte[]) {
            byte[] b = (byte[]) key;
            return ByteCodec.readLong(b, 0, Math.min(b.length, 8));
        }
        return Long.parseLong(key.toString().trim());
    }

    public static long toRowId(Object key) {
        return toLong(key);
    }

    public static long toRowid(Object key) {
        return toLong(key);
    }

    public static long toRowKey(Object key) {
        return toLong(key);
    }

    public static long toRow(Object key) {
        return toLong(key);
    }

    /** The key as a row number, whatever form it came in. */
    public static long toKey(Object key) {
        return toLong(key);
    }

    public static long keyOf(Object key) {
        return toLong(key);
    }

    public static byte[] longToBytes(long key) {
        return ByteCodec.toBytes(key);
    }

    public static byte[] encode(long key) {
        return longToBytes(key);
    }

    public static byte[] toBytes(Object key) {
        if (key == null || key instanceof byte[]) {
            return (byte[]) key;
        }
        return longToBytes(toLong(key));
    }

    public static byte[] valueToBytes(Object key) {
        return toBytes(key);
    }

    public static String toStr(Object key) {
        return key == null ? null : String.valueOf(toLong(key));
    }

    public static boolean equalKeys(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return toLong(a) == toLong(b);
    }

    public static boolean isTempId(long id) {
        return id < 0 && id != NULL_KEY;
    }

    public static boolean isNullLong(long id) {
        return id == NULL_KEY;
    }

    public static boolean isZero(long id) {
        return id == 0L;
    }

    /** The name a sequence's state is kept under: its file and the connection's id. */
    public static String buildRowKey(FileObject sequence, int connectionId) {
        return sequence.getPath() + "#" + connectionId;
    }
}
