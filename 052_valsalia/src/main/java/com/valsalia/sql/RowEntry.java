package com.valsalia.sql;

import com.valsalia.expr.Condition;
import com.valsalia.global.RowIterable;
import com.valsalia.sql.common.SqlTypes;

import java.sql.SQLException;

/**
 * A temporary index a table keeps in memory for one expression, written from its callers (the
 * table that makes it, the record updater that fills and searches it, the text table that
 * encodes its search keys) and its subclass RowEntryWithRow: the indexed expression, the sorted
 * keys, and whether they have been loaded by a full scan.
 */
public abstract class RowEntry {
    /** The indexed expression. */
    protected Object value;

    /** The keys, each with the rows that hold it. */
    protected SortedKeyArray keys;

    /** The keys have been built by a scan; until then changes are not recorded. */
    protected boolean loaded;

    protected abstract Object getValue();

    /** The SQL type of the indexed expression, which its keys are encoded by. */
    protected int getSqlType() {
        return SqlTypes.getSqlType(value);
    }

    /** Drops the keys, so that the next bind scans again. */
    protected abstract void clearState();

    /** Builds the keys by a scan of the table, unless they are loaded. */
    protected abstract void bind(RecordUpdater updater, int columnIndex) throws SQLException;

    protected abstract void putValue(Object key, int rowId, String encoding) throws SQLException;

    protected abstract void insertRange(Object key, int fromRow, String encoding, int count) throws SQLException;

    protected abstract void putValueFallback(Object key, int rowId, String encoding) throws SQLException;

    /** Adds to set the rows whose keys meet the condition, given its encoded search keys. */
    protected abstract void writeRow(RowIterable set, Condition condition, byte[][] encoded) throws SQLException;

    /** The low and high search keys of a value. */
    public abstract byte[][] encodeValue(Object value, String encoding) throws SQLException;
}
