/*
 * Holds a whole result in memory as column descriptors plus a list of rows, each row an Object[]
 * indexed by column. The inherited cursor fields currentRow and currentRowData are driven only
 * through moveBy, moveBeforeFirst and moveAfterLast, with -1 meaning before the first row and
 * rows.size() meaning after the last. Custom writeObject and readObject serialize the type, SQL
 * text, columns and row values, and rebuild the column lookup and cursor on reading.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArrayResultSet extends AbstractResultSet implements Serializable {

    ///////////////////////////////////////////////////////////////////////////
    //                 Internal Variables								     //
    ///////////////////////////////////////////////////////////////////////////

    /** 数据集合. */
    private com.dorlafen.global.BaseList rows = null;

    /** sql语句. */
    private String sql = null;

    private final static long VERSION = 2L;

    public void setStatement(java.sql.Statement st) {
        statement = st;
    }

    /**
     * Returns the number of rows; the parameter is ignored.
     */
    @Override
    public int getRowCount(boolean rowCount) throws SQLException {
        return rows.size();
    }

    @Override
    public int getFetchSize() throws SQLException {
        // Reports the total row count, the same value getRowCount returns.
        return rows.size();
    }

    @Override
    public String getSql() {
        return sql;
    }

    /**
     * The rows list is kept by reference, and columns and displayColumns share one array; the
     * cursor starts before the first row.
     */
    public ArrayResultSet(com.valsalia.sql.common.ColumnInfo[] columns, com.dorlafen.global.BaseList rows, String sql) {
        this.columns = columns;
        this.displayColumns = columns;
        this.rows = rows;
        this.sql = sql;
        this.currentRow = -1;
        this.columnLookup = com.valsalia.sql.common.ColumnInfo.buildLookup(columns);
    }

    @Override
    public Object clone() {
        // The copy shares the columns, the rows list and the lookup with this object, but gets its
        // own cursor, starting before the first row.
        ArrayResultSet as = new ArrayResultSet(columns, rows, sql);
        as.columnLookup = columnLookup;
        return as;
    }

    @Override
    public void close() throws SQLException {
        // Dropping the references leaves later cursor moves to fail in checkOpen inside moveBy.
        closed = true;
        displayColumns = null;
        rows = null;
        columns = null;
        columnLookup = null;
        cache = null;
    }

    @Override
    protected void moveBeforeFirst() throws SQLException {
        currentRow = -1;
        currentRowData = null;
    }

    @Override
    protected void moveAfterLast() throws SQLException {
        // With 3 rows the after-last position is 3, one past the last index 2.
        currentRow = rows.size();
        currentRowData = null;
    }

    private void writeObject(ObjectOutputStream o) throws IOException {
        try {
            // A scroll-sensitive type is written as scroll-insensitive; every other type is
            // written unchanged.
            switch(getType()) {
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                o.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                break;

            default:
                o.writeInt(getType());
            }

            o.writeObject(getSql());

            int i, j, columnCount, rowCount;
            columnCount = (columns == null) ? 0 : columns.length;
            o.writeInt(columnCount);

            for (i = 0; i < columnCount; i++) {
                o.writeObject(columns[i]);
            }

            rowCount = (rows == null) ? 0 : rows.size();
            o.writeInt(rowCount);

            // Each row is written as exactly columnCount values, so readObject can read
            // fixed-width rows: a null row becomes all nulls, a short row is padded with nulls,
            // and a long row is cut. With 3 columns, a row {a, b} is written as a, b, null.
            for (i = 0; i < rowCount; i++) {
                Object[] oa = (Object[])rows.get(i);

                if (oa == null) {
                    for (j = 0; j < columnCount; j++) {
                        o.writeObject(null);
                    }
                }
                else if (oa.length < columnCount) {
                    for (j = 0; j < oa.length; j++) {
                        o.writeObject(oa[j]);
                    }

                    for (j = oa.length; j < columnCount; j++) {
                        o.writeObject(null);
                    }
                }
                else {
                    for (j = 0; j < columnCount; j++) {
                        o.writeObject(oa[j]);
                    }
                }
            }
        }
        catch(NullPointerException npe) {
            throw new IOException(npe.getMessage());
        }
        catch(SQLException se) {
            throw new IOException(se.getMessage());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The stored type is read to keep the stream aligned, then replaced by scroll-insensitive.
        setResultSetType(in.readInt());
        setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        sql = (String)in.readObject();

        int i, j;
        j = in.readInt();
        displayColumns = (columns = new com.valsalia.sql.common.ColumnInfo[j]);

        for (i = 0; i < j; i++) {
            columns[i] = (com.valsalia.sql.common.ColumnInfo)in.readObject();
        }

        i = in.readInt();
        // Each row is rebuilt with exactly j values, matching the fixed width the writer used.
        rows = new com.dorlafen.global.ObjectList(i);

        for (int k = 0; k < i; k++) {
            Object[] oa = new Object[j];

            for (int l = 0; l < j; l++) {
                oa[l] = in.readObject();
            }

            rows.add(oa);
        }

        // The cursor is reset before the first row, and the lookup is rebuilt because it was never
        // written.
        fetchDirection = ResultSet.FETCH_FORWARD;
        currentRow = -1;
        columnLookup = com.valsalia.sql.common.ColumnInfo.buildLookup(columns);
    }

    @Override
    protected synchronized boolean moveBy(int amt) throws SQLException {
        // The offset is added to currentRow; inside the range that row is loaded, otherwise the
        // cursor is clamped. With 3 rows at index 2, moveBy(2) gives 4, so the cursor goes to 3
        // and false is returned; from -1, moveBy(1) loads row 0.
        checkOpen();
        currentRow += amt;

        if ((currentRow >= 0) && (currentRow < rows.size())) {
            currentRowData = (Object[])rows.get(currentRow);
            return true;
        }
        else {

            if (currentRow < 0) {
                moveBeforeFirst();  // keeps things consistant if too far
            } else {
                moveAfterLast();
            }

            return false;
        }
    }
}
