package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ByteCodec;

/**
 * Row keys: a row is named by its record number (a long), which the cursors also carry as a Long
 * or as eight bytes. New rows that are not stored yet have negative temporary ids.
 */
final class RowKeyUtil {
    private RowKeyUtil() {
    }

    /** A key with no row. */
    static final long NULL_KEY = Long.MIN_VALUE;

    static long toLong(Object key) {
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

    static long toRowId(Object key) {
        return toLong(key);
    }

    static long toRowid(Object key) {
        return toLong(key);
    }

    static long toRowKey(Object key) {
        return toLong(key);
    }

    static long toRow(Object key) {
        return toLong(key);
    }

    /** The key as a Long, whatever form it came in. */
    static Object toKey(Object key) {
        return key == null ? null : Long.valueOf(toLong(key));
    }

    static Object keyOf(byte[] key) {
        return toKey(key);
    }

    static byte[] longToBytes(long key) {
        return ByteCodec.toBytes(key);
    }

    static byte[] encode(long key) {
        return longToBytes(key);
    }

    static byte[] toBytes(Object key) {
        if (key == null || key instanceof byte[]) {
            return (byte[]) key;
        }
        return longToBytes(toLong(key));
    }

    static byte[] valueToBytes(Object key) {
        return toBytes(key);
    }

    static String toStr(Object key) {
        return key == null ? null : String.valueOf(toLong(key));
    }

    static boolean equalKeys(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return toLong(a) == toLong(b);
    }

    static boolean isTempId(long id) {
        return id < 0 && id != NULL_KEY;
    }

    static boolean isNullLong(long id) {
        return id == NULL_KEY;
    }

    static boolean isZero(long id) {
        return id == 0L;
    }

    /** The name a sequence's state is kept under: its file and the connection's id. */
    static String buildRowKey(FileObject sequence, int connectionId) {
        return sequence.getPath() + "#" + connectionId;
    }
}
