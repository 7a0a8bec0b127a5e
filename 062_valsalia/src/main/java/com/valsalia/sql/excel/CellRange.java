package com.valsalia.sql.excel;

/**
 * A block of cells, from its first to its last row and column (all inclusive), as a sheet's
 * merged cells and a note's cells are listed; it moves with the rows and columns inserted or
 * deleted before it and grows or shrinks with those inside it.
 */
class CellRange {
    protected int rowFrom;
    protected int rowTo;
    protected int colFrom;
    protected int colTo;

    /** A row inserted at row: the rows from there on move down one. */
    protected void insertRow(int row) {
        if (rowFrom >= row)
            rowFrom++;
        if (rowTo >= row)
            rowTo++;
    }

    /** Row row deleted: the rows after it move up one. */
    protected void deleteRow(int row) {
        if (rowFrom > row)
            rowFrom--;
        if (rowTo >= row)
            rowTo--;
    }

    protected void insertColumn(int column) {
        if (colFrom >= column)
            colFrom++;
        if (colTo >= column)
            colTo++;
    }

    protected void deleteColumn(int column) {
        if (colFrom > column)
            colFrom--;
        if (colTo >= column)
            colTo--;
    }

    /** Whether every cell of other lies in this range. */
    protected boolean includes(CellRange other) {
        return rowFrom <= other.rowFrom && other.rowTo <= rowTo && colFrom <= other.colFrom && other.colTo <= colTo;
    }
}
