package com.valsalia.sql.remote;

import com.valsalia.sql.common.ResultSetBase;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A result set the server keeps open behind a socket handle: rows come over the link in blocks
 * (0x5003: move by an offset, then read up to a count of rows), the block is read locally, and
 * the count of rows is taken from the server's last row (0x5010 absolute, 0x5011 getRow).
 */
public class RemoteResultSet extends ResultSetBase {
    private ClientConnection link;
    private final String name;
    private Object[][] block;
    private int blockStart;
    /** The row the server's cursor is on; -1 before the first. */
    private int serverIndex = -1;
    private int rowCount = -1;

    public RemoteResultSet(ClientConnection link, Statement statement, ResultSetDescriptor descr, int fetchSize) throws SQLException {
        this.link = link;
        this.statement = statement;
        this.columns = descr.columns;
        this.rowValues = descr.columns;
        this.columnCount = descr.columns.length;
        this.name = descr.name;
        this.type = descr.cursorType;
        setFetchSize(fetchSize);
    }

    public String getTableName() {
        return name;
    }

    private Object request(int function, Object value) throws SQLException {
        checkOpen();
        return link.request(function, value);
    }

    /** The number of rows; the server's cursor is then on the last one. */
    public int fetchBlock(boolean updateOnly) throws SQLException {
        if (rowCount < 0) {
            if (((Boolean) request(0x5010, new int[] {-1})).booleanValue())
                rowCount = ((Number) request(0x5011, null)).intValue();
            else
                rowCount = 0;
            serverIndex = rowCount - 1;
        }
        return rowCount;
    }

    protected boolean moveRelative(int offset) throws SQLException {
        int to = rowIndex + offset;
        if (block != null && to >= blockStart && to < blockStart + block.length) {
            rowIndex = to;
            currentRow = block[to - blockStart];
            return true;
        }
        if (to < 0) {
            resetToStart();
            return false;
        }
        int count = offset == 1 ? Math.max(getFetchSize(), 1) : 1;
        Object[][] rows = (Object[][]) request(0x5003, new int[] {to - serverIndex, count});
        rowIndex = to;
        if (rows.length == 0) {
            block = null;
            currentRow = null;
            serverIndex = to;
            return false;
        }
        block = rows;
        blockStart = to;
        serverIndex = to + rows.length - 1;
        currentRow = rows[0];
        return true;
    }

    protected void resetToStart() throws SQLException {
        request(0x5012, null);
        serverIndex = -1;
        rowIndex = -1;
        currentRow = null;
    }

    protected void resetToEnd() throws SQLException {
        rowCount = -1;
        rowIndex = fetchBlock(true);
        currentRow = null;
    }

    public SQLWarning getWarnings() throws SQLException {
        return (SQLWarning) request(0x10001, null);
    }

    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            block = null;
            currentRow = null;
            link.close();
        }
    }
}
