/*
 * Declares the operations a subclass must supply to bind to a dispatcher, fill record ids under a
 * predicate, encode values to byte rows and set values, and caches one int derived from
 * computeKey().
 */
package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.IntSink;

import java.sql.SQLException;

public abstract class HashedValue {
    // -80298029 表示尚未计算
    private int hashCache = -80298029;

    protected abstract Object computeKey();

    /**
     * computeKey() runs only on the first call; a result equal to the sentinel itself is
     * recomputed on every call.
     */
    protected int getHash() {
        if (hashCache == -80298029) {
            hashCache = ExprOperators.sqlTypeOf(computeKey());
        }
        return hashCache;
    }

    protected abstract void bind(RowEventDispatcher dispatcher, int serial) throws SQLException;

    protected abstract void clearState();

    protected abstract void fill(IntSink recIds, BinaryExpr predicate, byte[][] r) throws SQLException;

    public abstract byte[][] encode(Object value, String databasePath) throws SQLException;

    protected abstract void setValue(Object key, int record, String currentSql) throws SQLException;

    protected abstract void setValueAt(Object key, int record, String currentSql) throws SQLException;
}
