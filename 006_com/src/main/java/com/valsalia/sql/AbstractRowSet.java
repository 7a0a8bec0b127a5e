/*
 * Presents the ResultSet that a subclass opens as a row source with its own cursor position and a
 * list of column wrappers. Subclasses supply openResultSet and fill the columns through addColumn
 * or setColumns. Every move (moveRelative, moveBeforeFirst, moveAfterLast, moveToRowBytes, seek)
 * updates currentRow and moves the ResultSet cursor by the same step. findColumn resolves names
 * through a lazily built index, and readValue reads the current row by each column's zero-based
 * position.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractRowSet extends FunctionExpression {

    /**
     * Column wrappers in result-set order; the wrapper at position i reads ResultSet column i + 1.
     */
    private ColumnFactory[] columns;
    /**
     * Name-to-position lookup, built by findColumn on demand and set back to null whenever the
     * columns change, so it never serves stale positions.
     */
    private transient com.dorlafen.global.ObjectIntHashtable columnIndex = null;
    /**
     * Zero-based cursor row: -1 before the first row, and equal to the row count after the last
     * row.
     */
    private transient int currentRow = -1;

    protected abstract ResultSet openResultSet() throws SQLException;

    protected AbstractRowSet(String tablename, com.valsalia.concurrent.ConnectionConfig r) {
        super(tablename, r);

        // Registers the row-number and rowid pseudo names with the negative codes -2 and -1,
        // outside the range of real column positions.
        functions = new ColumnIndexMap();
        functions.put("RECNO()", -2);
        functions.put("_rowid_", -1);

    }

    protected void closeCursor(int actionMode) throws SQLException {
        if (engine != null) {
            engine.close();
            engine = null;
        }

        this.functions = null;
    }

    protected void addColumn(com.valsalia.sql.common.Column newCol) {
        // The new column takes position columns.length (0 for the first one), so it lands after
        // every existing column.
        ColumnFactory e = new ColumnFactory(this, this, columns == null ? 0 : columns.length,
                newCol.getName(), newCol, newCol.getAttributes());
        e.setAlias(newCol.getAlias());

        if (this.columns == null) {
            this.columns = new ColumnFactory[] { e };
        } else {
            this.columns = com.dorlafen.global.ByteArrayUtil.append(this.columns, e);
        }

        this.columnIndex = null;
    }

    protected void setColumns(Object[] cols, boolean preferAlias, String encoding) {


        this.columnIndex = null;

        this.columns = new ColumnFactory[cols.length];

        for (int i = 0; i < this.columns.length; i++) {
            com.valsalia.sql.common.Column colInfo = ColumnFactory.createColumn(cols[i], encoding);
            String name = null;
            // With preferAlias, a non-null alias becomes the lookup name; the alias is set on the
            // wrapper either way.
            if (preferAlias) name = colInfo.getAlias();
            if (name == null) name = colInfo.getName();

            this.columns[i] = new ColumnFactory(this, this, i, name, colInfo, colInfo.getAttributes());
            this.columns[i].setAlias(colInfo.getAlias());
        }
    }





    protected ColumnFactory findColumn(com.dorlafen.global.KeyWrapper colName) throws SQLException {
        
        if (this.columns == null) return null;

        if (this.columnIndex == null)
            this.columnIndex = ColumnFactory.buildIndex(this.columns);

        int i = this.columnIndex.get(colName);
        ColumnFactory dummy = null;
        // A negative lookup means no real column has the name, and only "_rowid_" (compared
        // ignoring case) falls back to the row-id column; any other miss returns null.
        if (i < 0) {
            if (colName.equalsIgnoreCase2("_rowid_"))
                dummy = this.getRowIdColumn();
        }
        else

            dummy = this.columnAt(i);

        return dummy;
    }

    protected ColumnFactory columnAt(int colIndex) {
        return this.columns[colIndex];
    }

    protected int getColumnCount() {
        return this.columns.length;
    }



    public int getRowCount() {
        try {
            // A failing count is reported as 0 rows, so the move methods treat the set as empty
            // instead of failing.
            return countRows(false);
        } catch (SQLException ex) {
            return 0;
        }
    }

    public int countRows(boolean forceGet) throws SQLException {

        ResultSet rs = this.openResultSet();

        // Without an open result set there is nothing to ask, and this fixed count is returned.
        if (rs == null) return 10000000;

        return ((com.valsalia.sql.common.BaseResultSet) rs).fetchRowCount(forceGet);
    }



    public void moveBeforeFirst() throws SQLException {
        // The ResultSet cursor is only rewound if this set has moved onto or past the first row.
        if (this.currentRow >= 0) {
            try {
                ResultSet rs = this.openResultSet();
                rs.beforeFirst();
            } catch (SQLException ex) {
                throw ex;
            }
        }
        currentRow = -1;
    }

    public void moveAfterLast() throws SQLException {
        if (this.currentRow < this.getRowCount()) {
            try {
                ResultSet rs = this.openResultSet();
                rs.afterLast();
            } catch (SQLException ex) {
                throw ex;
            }
        }

        currentRow = this.getRowCount();
    }


    public int intValue() throws SQLException {


        // One-based row number: 0 before the first row, 1 on the first row.
        return this.currentRow + 1;
    }

    public byte[] getBytes() throws SQLException {

        return com.dorlafen.global.ByteUtils.toBytes(this.intValue());

    }

    public boolean moveToRowBytes(byte[] recno) throws SQLException {
        return this.moveToRowNumber(com.dorlafen.global.ByteUtils.toInt(recno));
    }

    public boolean seek(com.valsalia.base.LobLocator loc) throws SQLException {
        return this.moveToRowNumber(loc.getInt());
    }

    private boolean moveToRowNumber(int recno) throws SQLException {
        // Example: at currentRow 4 (number 5), asking for row 2 rewinds to number 0 and then moves
        // relative by 2, so currentRow becomes 1.
        if (recno < this.intValue())
            this.moveBeforeFirst();

        return this.moveRelative(recno - this.intValue());
    }

    public boolean moveRelative(int numrows) throws SQLException {

        // Before stepping onto the last counted row (for example from currentRow 1 when the count
        // is 3), the count is requested again with forceGet true.
        if (numrows == 1 && this.intValue() + 1 == this.getRowCount())
            this.countRows(true);

        int rowNumber = this.currentRow + numrows;


        // Example with 3 rows: currentRow 2 plus 1 gives 3, which is out of range, so the set
        // moves after the last row and returns false.
        if (rowNumber >= 0 && rowNumber < this.getRowCount()) {
            this.currentRow = rowNumber;
            ResultSet rs = this.openResultSet();
            return rs.relative(numrows);
        } else {
            if (rowNumber < 0)
                this.moveBeforeFirst();
            else
                this.moveAfterLast();
            return false;
        }
    }

    /**
     * Whether the current row is the null row an outer join pads with: the place before the first
     * row, where readValue reads every value as null.
     */
    public boolean hasMore() throws SQLException {
        return this.currentRow < 0;
    }

    public Object readValue(ColumnFactory atx, int column, String reason) throws SQLException {
        

        if (this.currentRow < 0) return null;

        ResultSet rs = openResultSet();

        // Column positions start at 0 here, while ResultSet columns start at 1.
        return rs.getObject(atx.getIndex() + 1);
    }
}
