package com.valsalia.sql;

/**
 * The key values an index plan searches, in key order (AbstractTable's planner): one operator for
 * a leading key prefix (UniformKeyRange) or one per key (MixedKeyRange). Written from that
 * caller (in no file).
 */
abstract class KeyRange {
    protected final int[] orders;
    protected final Object[] values;

    protected KeyRange(int[] orders, Object[] values) {
        this.orders = orders;
        this.values = values;
    }
}
