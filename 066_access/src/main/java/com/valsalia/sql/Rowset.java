package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rows of one table a statement reads through a driver's cursor. Closing the rowset lets go of
 * the cursor.
 */
public abstract class Rowset implements InternalStatement {
    private final SqlSession session;
    protected final String sql;
    /** The cursor the rows come from; empty once the rowset is closed. */
    protected final AtomicReference<Object> cursorHolder = new AtomicReference<>();
    /** One slot per index of the table. */
    protected Object[] indexes;
    /** The rows last read. */
    protected RowBuffer rowData;

    protected Rowset(SqlSession session, String sql) {
        this.session = session;
        this.sql = sql;
    }

    public SqlSession getSession() {
        return session;
    }

    protected abstract int getCursorType() throws SQLException;

    /**
     * Reads count rows from row idx into rows, with their positions into positions.
     */
    protected abstract void fillRows(int idx, ObjectList rows, ObjectList positions, int count,
                                     boolean primaryKeyAvailable) throws SQLException;

    protected abstract ObjectList getIndexValues(int columnIndex, boolean asc, String filter) throws SQLException;

    protected abstract Object getRowIdentity(String indexID) throws SQLException;

    @Override
    public void close(int reason) throws SQLException {
        cursorHolder.set(null);
        rowData = null;
    }
}
