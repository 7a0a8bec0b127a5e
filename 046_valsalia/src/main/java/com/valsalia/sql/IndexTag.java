package com.valsalia.sql;

import com.valsalia.concurrent.AccessBase;
import com.valsalia.concurrent.RegionLock;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * One index of an index file: its key expression and filter, the type and length of its keys,
 * whether it is unique, and the tree of its keys. It is locked on a byte of its file past the
 * records.
 */
public class IndexTag {
    private static final long LOCK_OFFSET = 1000000000L;

    public final String name;
    public final Object expression;
    /** Only records the filter holds for get a key; null for every record. */
    public final Object filter;
    /** 1 for text keys, others for numbers and dates. */
    public final int keyType;
    public final int keyLength;
    public final boolean unique;
    private final AccessBase file;
    private final KeyTree tree = new KeyTree();

    public IndexTag(String name, Object expression, Object filter, int keyType, int keyLength,
                    boolean unique, AccessBase file) {
        this.name = name;
        this.expression = expression;
        this.filter = filter;
        this.keyType = keyType;
        this.keyLength = keyLength;
        this.unique = unique;
        this.file = file;
    }

    /** A value's key, cut or padded with zero bytes to keyLength. */
    public byte[] toKey(Object value, String encoding) throws SQLException {
        return Arrays.copyOf(KeyTree.toKey(value, encoding), keyLength);
    }

    /** The keys of search values (one value or an array of them). */
    public byte[][] keysOf(Object values, String encoding) throws SQLException {
        Object[] list = values instanceof Object[] ? (Object[]) values : new Object[] {values};
        byte[][] keys = new byte[list.length][];
        for (int i = 0; i < list.length; i++) {
            keys[i] = toKey(list[i], encoding);
        }
        return keys;
    }

    public void clear() {
        tree.clear();
    }

    public KeyTree getTree() {
        return tree;
    }

    /** Locks the index for reading (shared) or for changing it. */
    public RegionLock lock(boolean shared, int timeout) throws SQLException {
        return file.lockRegion(this, LOCK_OFFSET, 1, shared, timeout);
    }
}
