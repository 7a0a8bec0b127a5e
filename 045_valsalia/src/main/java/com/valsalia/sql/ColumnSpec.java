package com.valsalia.sql;

import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;

import java.sql.SQLException;

/**
 * Compares an index entry, in the order the index sorts its bytes, with a search key. The
 * answer is flags: 1 the entry matches, 2 no later entry can match (stop after this entry's
 * child), 4 this entry's child holds no match (don't descend), 8 the entry equals the key.
 */
public final class ColumnSpec {
    /** As a row set's index condition: the key column it reads, and the result column it is read for. */
    public int keyColumn;
    public Object resultColumn;
    /** A further condition the rows read must meet, null for none. */
    public Object filter;
    /** What a plan listing shows as the condition's key (an Object[] of parts, or one). */
    public Object detail;
    /** As a query's index condition: the index it reads (by name), its flags (1: filter the rows again) and how many rows one fetch takes. */
    public String indexName;
    public int flags;
    public int fetchLimit;
    /** The value the condition seeks in the index (an expression, or a constant). */
    public Object key;

    private ColumnSpec() {
    }

    /**
     * Matches the length bytes of buffer at offset (null for no value) with keys[0] for the
     * comparison: 1031 at least the key, 1032 at most, 1033 above, 1034 below, 1035 unequal,
     * 1036 equal.
     */
    public static int match(byte[] buffer, int offset, int length, byte[][] keys, int comparison) throws SQLException {
        byte[] key = keys == null || keys.length == 0 || keys[0] == null ? new byte[0] : keys[0];
        int cmp = buffer == null
                ? (key.length == 0 ? 0 : -1)
                : PrimitiveArrays.compare(buffer, offset, Math.max(length, 0), key, 0, key.length);
        int equal = cmp == 0 ? 8 : 0;
        switch (comparison) {
            case 1031:
                return (cmp >= 0 ? 1 : 4) | equal;
            case 1032:
                return (cmp <= 0 ? 1 : 2) | equal;
            case 1033:
                return (cmp > 0 ? 1 : 4) | equal;
            case 1034:
                return (cmp < 0 ? 1 : 2) | equal;
            case 1035:
                return cmp != 0 ? 1 : equal;
            case 1036:
                return (cmp < 0 ? 4 : cmp == 0 ? 1 : 2) | equal;
            default:
                throw SqlException.create("Unknown index comparison " + comparison, 139264);
        }
    }

    /** The name of a cursor over the rows an index condition seeks: the index and the value, as index=value. */
    public static String buildKey(ColumnSpec spec, Object value) {
        return spec.indexName + "=" + value;
    }
}
