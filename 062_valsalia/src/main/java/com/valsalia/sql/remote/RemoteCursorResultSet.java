package com.valsalia.sql.remote;

import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A result set a remote statement reads through the server's cursor (missing from the first
 * commit, written from the reply RequestDispatcher sends for a live result set: its path, column
 * metadata, type name and concurrency; the cursor calls are RemoteConnectionAgent's). Each move is
 * made on the server; the row's values are then read column by column with getObject (28673).
 */
public class RemoteCursorResultSet extends AbstractResultSet {
    private final RemoteConnectionAgent agent;

    public RemoteCursorResultSet(Statement statement, RemoteConnectionAgent agent, ColumnDescriptor[] columns,
            int concurrency) {
        this.statement = statement;
        this.agent = agent;
        this.columns = columns;
        this.values = columns;
        this.concurrency = concurrency;
        this.columnNames = ColumnDescriptor.nameIndex(columns);
    }

    /** Reads the row the server's cursor is on, or none where it is off the rows. */
    private boolean load(boolean onRow) throws SQLException {
        rowIndex = agent.getRowNumber() - 1;
        if (!onRow) {
            rows = null;
            return false;
        }
        Object[] row = new Object[columns.length];
        for (int i = 0; i < row.length; i++)
            row[i] = agent.getObject(i + 1);
        rows = row;
        return true;
    }

    protected boolean moveCursor(int rowCount) throws SQLException {
        checkOpen();
        if (rowCount == 1)
            return load(agent.next());
        if (rowCount == -1)
            return load(agent.previous());
        int row = agent.getRowNumber() + rowCount;
        if (row <= 0) {
            positionBeforeFirst();
            return false;
        }
        return load(agent.absolute(row));
    }

    protected void positionBeforeFirst() throws SQLException {
        checkOpen();
        agent.beforeFirst();
        load(false);
    }

    protected void positionAfterLast() throws SQLException {
        checkOpen();
        if (agent.last())
            agent.next();
        load(false);
    }

    /** The number of rows: the server's cursor is moved to the last one and back. */
    public int moveRows(boolean accurate) throws SQLException {
        checkOpen();
        int row = agent.getRowNumber();
        boolean after = row == 0 && agent.isAfterLast();
        int count = agent.last() ? agent.getRowNumber() : 0;
        if (after)
            agent.next();
        else if (row == 0)
            agent.beforeFirst();
        else
            agent.absolute(row);
        return count;
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        return agent.isBeforeFirst();
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return agent.isAfterLast();
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return agent.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        agent.clearWarnings();
    }

    public String getTableName() {
        return null;
    }

    private static SQLException readOnly() {
        return new SQLFeatureNotSupportedException("A remote result set is read only.");
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw readOnly();
    }

    public void writeRow(boolean[] changed, Object[] rowValues) throws SQLException {
        throw readOnly();
    }

    public void writeRow(Object[] rowValues) throws SQLException {
        throw readOnly();
    }

    public void updateRow() throws SQLException {
        throw readOnly();
    }

    public void insertRow() throws SQLException {
        throw readOnly();
    }

    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    public void moveToCurrentRow() throws SQLException {
    }

    public void cancelRowUpdates() throws SQLException {
    }

    /** Reads the current row again from the server. */
    public void refreshRow() throws SQLException {
        checkOpen();
        load(rows != null);
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public String getCursorName() throws SQLException {
        throw new SQLFeatureNotSupportedException("A remote result set has no cursor name.");
    }

    public void close() throws SQLException {
        if (closed)
            return;
        closed = true;
        rows = null;
        agent.close();
    }
}
