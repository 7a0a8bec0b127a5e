package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.IntHashTable;

import java.sql.SQLException;

/**
 * A row cursor over a table read in file order (TextCursor over a text table, FileResultSet over
 * an XML one), with row numbers from 1. While open it holds the table's expression index loader
 * (handler), the index names it built (nameIndex) and their converters, which it hands back to
 * the table when it closes. Written from the two cursors, IndexLoader and RowCursor2.
 */
public abstract class AbstractQuery extends AbstractTable3 {
    protected IndexLoader handler;
    protected IntHashTable nameIndex;
    protected Object[] converters;

    protected AbstractQuery(String table, FileOptions options) {
        super(table);
    }

    /** Moves rows forward (or back when negative); false past either end. */
    public abstract boolean moveRelative(int rows) throws SQLException;
}
