/*
 * Declares the contract for a result set that carries a cursor name and a fetch count, and leaves
 * row updates, inserts, block fetching, snapshots and seeking to subclasses. Subclasses write
 * fetchCount directly, and callers read it through getFetchCount.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Abstract result set with a cursor name and row update operations.
 */
public abstract class AbstractQuery extends AbstractResultSet {

    /**
     * Stays null until a subclass calls setCursorName, so getCursorName returns null before then.
     */
    private String cursorName = null;

    /**
     * Starts at zero and is changed only by subclasses, since this class never writes it after
     * construction.
     */
    protected int fetchCount = 0;

    protected AbstractQuery(String tablename) {
        super(tablename);
    }

    public String getCursorName() {
        return cursorName;
    }

    protected void setCursorName(String name) {
        cursorName = name;
    }

    protected abstract int updateRows(int[] rowIndex, Object[] modifies,
                                      String statusText) throws
            SQLException;

    protected abstract int insertRows(int[] rowIndex, CachedResultSet xrs,
                                      String statusText) throws
            SQLException;

    protected abstract void fetchBlock(byte[] locate, int[] cnt,
                                       Object[] pattern,
                                       int readMode, String url) throws SQLException;

    protected abstract byte[] snapshot();

    protected abstract boolean seekRows(int[] rowIndex,
                                        Object[] values,
                                        boolean ignoreConnection, int readMode,
                                        int url) throws
            SQLException;

    protected abstract boolean seekRow(int row, boolean flag) throws SQLException;

    protected abstract boolean hasMore();

    protected abstract boolean isOpen();

    protected int getFetchCount() {
        return fetchCount;
    }
}
