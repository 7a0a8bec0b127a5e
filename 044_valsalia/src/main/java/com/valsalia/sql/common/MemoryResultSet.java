package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.CachedResultSet;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A read-only result whose rows are all held in memory: the copy of a small result that travels
 * to a remote client, or a one-row result of a statement that reads no table.
 */
public class MemoryResultSet extends CachedResultSet {
    private transient Statement owner;

    public MemoryResultSet(Object[] columns, ObjectList rows, int lockType, String cursorName) throws SQLException {
        super(columns, rows, true, lockType, cursorName);
    }

    /** The statement that produced the rows, which getStatement gives back. */
    public void setStatement(Statement statement) {
        this.owner = statement;
    }

    public Statement getStatement() throws SQLException {
        return owner;
    }
}
