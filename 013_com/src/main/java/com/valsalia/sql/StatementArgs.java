package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;

/**
 * What an execution was asked for besides the SQL: the generated keys (Boolean.TRUE, or the
 * columns by index or name), and the row ids that inserts return for them.
 */
public class StatementArgs {
    public final Object keysRequested;
    public Column rowIdColumn;
    public ObjectArrayList rowIds;

    public StatementArgs() {
        this(null);
    }

    public StatementArgs(Object keysRequested) {
        this.keysRequested = keysRequested;
    }

    /** Whether the caller asked for generated keys. */
    public static boolean hasRowId(StatementArgs args) {
        return args != null && args.keysRequested != null;
    }

    /** The row ids collected, one row each. */
    public ResultSet getGeneratedKeys() {
        return new MemoryResultSet(new Column[] {rowIdColumn}, rowIds, null);
    }
}
