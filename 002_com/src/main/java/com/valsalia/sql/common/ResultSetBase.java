/*
 * Provides the read-only half of a JDBC ResultSet on top of AbstractResultSet. Every update,
 * insert, delete and insert-row entry point throws an SQLException from ErrorFactory. Cursor
 * navigation is built from three abstract hooks that subclasses supply: moveRelative, resetToStart
 * and resetToEnd. Scrolling methods first reject TYPE_FORWARD_ONLY result sets, then clear
 * warnings and delegate to those hooks. Position is read from the inherited zero-based rowIndex,
 * where -1 is treated as before the first row, and the value of fetchBlock(true) serves as the row
 * count.
 */
package com.valsalia.sql.common;

import com.valsalia.collect.ErrorFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ResultSetBase extends AbstractResultSet {

    /**
     * Not supported.
     */
    public void readRow(boolean[] nulls, Object[] row) throws SQLException {
        throw ErrorFactory.create("ResultSet is not updatable.",
                                  139264);
    }

    /**
     * Same message and code as readRow, so a caller cannot tell a refused read from a refused
     * write by the exception alone.
     */
    public void writeRow(Object[] row) throws SQLException {
        throw ErrorFactory.create("ResultSet is not updatable.",
                                  139264);
    }

    /**
     * Moves the cursor by offset rows from the current rowIndex. first, last, next, previous,
     * relative and absolute all return its result directly, so it alone decides whether the caller
     * reports landing on a row.
     */
    protected abstract boolean moveRelative(int offset) throws
        SQLException;

    /**
     * Positions the cursor before the first row. first() depends on a following moveRelative(1)
     * reaching index 0, and absolute calls it when the target index falls below zero.
     */
    protected abstract void resetToStart() throws SQLException;

    /**
     * Positions the cursor after the last row. last() depends on a following moveRelative(-1)
     * reaching the final row, and absolute calls it when the target index is at or past the row
     * count.
     */
    protected abstract void resetToEnd() throws SQLException;

    /**
     * <p>You cannot use this method on a CONCUR_READ_ONLY resultset.</p>
     * @throws SQLException Always
     */
    public String getCursorName() throws SQLException {
        throw ErrorFactory.create(
            "That CONCUR_READ_ONLY resultSet hasn't cursorName.",
            393216);
    }

    /**
     * @throws SQLException Because the ResultSet cannot be updated
     */
    public void insertRow() throws SQLException {
        throw ErrorFactory.create(
            "Can't call ResultSet.insertRow() because it is not updatable.",
            139264);
    }

    /**
     * @throws SQLException Because the ResultSet cannot be updated
     */
    public void deleteRow() throws SQLException {
        throw ErrorFactory.create(
            "Can't call ResultSet.deleteRow() because it is not updatable.",
            139264);
    }

    /**
     * This method does nothing and always returns
     * successfully.
     * @throws SQLException Never
     */
    public void refreshRow() throws SQLException {}

    /**
     * @throws SQLException Because the ResultSet cannot be updated
     */
    public void updateRow() throws SQLException {
        throw ErrorFactory.create(
            "Can't call ResultSet.updateRow() because it is not updatable.",
            139264);
    }

    /**
     * This method does nothing and
     * always finishes successfully.
     * @throws SQLException Never
     */
    public void cancelRowUpdates() throws SQLException {}

    /**
     * @throws SQLException Always
     */
    public void moveToInsertRow() throws SQLException {
        throw ErrorFactory.create(
            "Can't use ResultSet.moveToInsertRow() when it is not updatable.",
            139264);
    }

    /**
     * This method does nothing and always finishes successfully.
     * @throws SQLException Never
     */
    public void moveToCurrentRow() throws SQLException {}

    /**
     * Only a cursor that has moved is reset. While rowIndex is still -1 the method returns without
     * checking the type, so calling it on a fresh TYPE_FORWARD_ONLY result set succeeds silently.
     */
    public void beforeFirst() throws SQLException {
        if (rowIndex != -1) {
            if (type == ResultSet.TYPE_FORWARD_ONLY) {
                throw ErrorFactory.create(
                    "Called ResultSet.beforeFirst() but this resultset is " +
                    "TYPE_FORWARD_ONLY."
                    , 139264);
            }
            clearWarnings();
            resetToStart();
            // After the reset the cursor sits on no row, so the cached row reference is cleared to
            // match.
            currentRow = null;
        }
    }

    /**
     * Unlike beforeFirst, this method has no early exit. The type check, warning reset and
     * resetToEnd run on every call, even when the cursor is already past the end.
     */
    public void afterLast() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create(
                "Called ResultSet.afterLast() but this resultset is " +
                "TYPE_FORWARD_ONLY."
                , 139264);
        }
        clearWarnings();
        resetToEnd();
        currentRow = null;
    }

    /**
     * True once rowIndex reaches the row count: with 5 rows, rowIndex 5 gives true and rowIndex 4
     * gives false. An empty result set at rowIndex -1 gives false, because -1 >= 0 fails.
     */
    public boolean isAfterLast() throws SQLException {
        return rowIndex >= fetchBlock(true);
    }

    /**
     * The guard keeps the before-first position out. For an empty set the count is 0, so rowIndex
     * -1 would otherwise equal 0 - 1 and report true. With 5 rows, only rowIndex 4 is last.
     */
    public boolean isLast() throws SQLException {
        if (rowIndex < 0) {
            return false;
        }
        return rowIndex == (fetchBlock(true) - 1);
    }

    public boolean first() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create(
                "Called ResultSet.first(), but this resultset is " +
                "TYPE_FORWARD_ONLY."
                , 139264);
        }
        // A reset followed by a one-row step targets index 0, so the result is whatever
        // moveRelative reports for reaching the first row.
        resetToStart();
        return moveRelative(1);
    }

    public boolean last() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create(
                "Called ResultSet.last(), but this resultset is " +
                "TYPE_FORWARD_ONLY."
                , 139264);
        }
        // Mirror of first: from the after-last position, a step of -1 targets index count - 1.
        resetToEnd();
        return moveRelative( -1);
    }

    /**
     * This is the one movement method with no type check, so it is the way to advance a
     * TYPE_FORWARD_ONLY result set.
     */
    public boolean next() throws SQLException {
        clearWarnings();
        return moveRelative(1);
    }

    public boolean previous() throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create(
                "Called ResultSet.previous(), but this resultset is " +
                "TYPE_FORWARD_ONLY."
                , 139264);
        }
        clearWarnings();
        return moveRelative( -1);
    }

    public boolean relative(int rows) throws SQLException {
        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create(
                "Called ResultSet.relative(int row), but this resultset is " +
                "TYPE_FORWARD_ONLY."
                , 139264);
        }
        clearWarnings();
        // rows is passed straight through as the offset, so relative(0) still calls
        // moveRelative(0) and returns its result for the current position.
        return moveRelative(rows);
    }

    /**
     * Refused with the same message and code that notUpdatable builds for the JDBC 4 overloads
     * below.
     */
    public void updateObject(int col, Object value) throws SQLException {
        throw ErrorFactory.create("ResultSet is not updatable.",
                                  139264);
    }

    /**
     * Retrieves the concurrency mode of this ResultSet.
     * @return Always ResultSet.CONCUR_READ_ONLY
     */
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Since no rows are updatable, this method
     * finishes successfully and always returns false.
     */
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    /**
     * Since rows cannot be inserted, this method
     * finishes successfully and always returns false.
     */
    public boolean rowInserted() throws SQLException {
        return false;
    }

    /**
     * Since no rows are updatable, this method
     * finishes successfully and always returns false.
     */
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    /**
     * Maps a one-based row, or a negative row counted back from the end, to a zero-based index
     * goTo, then moves there by the difference from rowIndex. With 5 rows and the cursor at index
     * 1, absolute(3) gives goTo 2 and moveRelative(1), while absolute(-1) gives goTo 4 and
     * moveRelative(3).
     */
    public boolean absolute(int row) throws SQLException {
        int goTo = -1;

        if (type == ResultSet.TYPE_FORWARD_ONLY) {
            throw ErrorFactory.create(
                "Called ResultSet.absolute(int row), but this resultset is " +
                "TYPE_FORWARD_ONLY."
                , 139264);
        }

        // Row 0 is rejected with an exception instead of being mapped to any position.
        if (row == 0) {
            throw ErrorFactory.create(
                "Row is 0 in ResultSet.absolute(int row).",
                139264);
        }

        clearWarnings();

        if (row > 0) {
            goTo = row - 1;
        } else {
            // Negative rows count from the end: -1 becomes count - 1, which is the last row.
            goTo = fetchBlock(true) + row;
        }

        // Only an index in 0..count-1 moves the cursor. Because the step is relative, from
        // before-first (rowIndex -1) absolute(1) becomes moveRelative(1).
        if (goTo >= 0 && goTo < fetchBlock(true)) {
            return moveRelative(goTo - rowIndex);
        }

        // Out-of-range targets park the cursor outside the rows and return false. With 5 rows,
        // absolute(-7) gives goTo -2 and resets to the start, while absolute(9) gives goTo 8 and
        // resets to the end.
        if (goTo < 0) {
            resetToStart();
        } else {
            resetToEnd();
        }

        return false;
    }

    /**
     * Builds a new exception on each call, with the same message and code as readRow and
     * updateObject, so every JDBC 4 update overload below reports a non-updatable result set
     * identically.
     */
    private static SQLException notUpdatable() {
        return ErrorFactory.create("ResultSet is not updatable.", 139264);
    }

    //JDBC 4 updates: this result set is read-only
    public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException {
        throw notUpdatable();
    }

    public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException {
        throw notUpdatable();
    }

    public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateClob(String columnLabel, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw notUpdatable();
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        throw notUpdatable();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw notUpdatable();
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        throw notUpdatable();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
        throw notUpdatable();
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw notUpdatable();
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        throw notUpdatable();
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        throw notUpdatable();
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
        throw notUpdatable();
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
        throw notUpdatable();
    }

}
