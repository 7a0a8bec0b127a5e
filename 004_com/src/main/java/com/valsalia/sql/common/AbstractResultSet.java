package com.valsalia.sql.common;

import com.dorlafen.global.ExceptionFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class to make implimenting JDBC easy.  It implements simple defaults
 * so that simple JDBC connectors don't have to waste their time coding
 * defaults.  All you have to do to create a simple JDBC connector is make a
 * class that extends this one, and implement the abstract methods.
 * */
public abstract class AbstractResultSet extends ResultSetBase {

    ///////////////////////////////////////////////////////////////////////////
    //           Update Functions		                                     //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Always fails because this result set is not updatable.
     *
     * @param bNulls the null flags of the columns
     * @param obj the new column values
     * @exception java.sql.SQLException always
     */
    @Override
    public void updateRowValues(boolean[] bNulls,
                  Object[] obj) throws SQLException {
		throw ExceptionFactory.create("ResultSet is not updatable.",
		                         139264);
    }

    /**
     * Always fails because this result set is not updatable.
     *
     * @param obj the new column values
     * @exception java.sql.SQLException always
     */
    @Override
    public void insertRowValues(Object[] obj) throws SQLException {
        throw ExceptionFactory.create("ResultSet is not updatable.",
                                 139264);
    }

    ///////////////////////////////////////////////////////////////////////////
    //   Cursor Movement                                                     //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Moves the cursor by the given number of rows in one movement.
     *
     * @param amt A negative value asks to move backwards by that many rows,
     * where positive values move forward.
     * @return true if the row was positioned correctly, false if it was positioned outside the data
     * @exception java.sql.SQLException if an error occurs.
     */

    protected abstract boolean moveBy(int amt) throws SQLException;

    /**
     * Moves to the before first position in one movement.
     *
     * @exception java.sql.SQLException if an error occurs.
     */
    protected abstract void moveBeforeFirst() throws SQLException;

    /**
     * Moves to the after last position in one movement.
     *
     * @exception java.sql.SQLException if an error occurs.
     */
    protected abstract void moveAfterLast() throws SQLException;

    ///////////////////////////////////////////////////////////////////////////
    //   Retrieve Information (Must be non-abstract for default results)            //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Gets the name of the SQL cursor used by this ResultSet.
     *
     * The default implementation is to throw an exception.
     *
     * @return the cursor name
     * @exception java.sql.SQLException always
     */
    @Override
    public String getCursorName() throws SQLException {
        throw ExceptionFactory.create(
                "That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                393216);
    }

    /// ///////////////////////////////////////////////////////////////////////////
    //   Update and Row State Functions                                          //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Inserts the contents of the insert row.
     *
     * Default behavior is to throw an exception, since there is no way to
     * insert a row.
     *
     * @exception SQLException always
     */
    @Override
    public void insertRow() throws SQLException {
        throw ExceptionFactory.create(
                "Can't call ResultSet.insertRow() because it is not updatable.",
                139264);
    }

    /**
     * Deletes the current row from the database.
     *
     * By default, we do not have the ability to write data.
     *
     * @exception SQLException Cannot update resultSet at this time.
     */
    @Override
    public void deleteRow() throws SQLException {

        throw ExceptionFactory.create(
                "Can't call ResultSet.deleteRow() because it is not updatable.",
                139264);
    }

    /**
     * Refreshes the current row with its most recent value.
     * The default behavior is to do nothing.
     *
     * @exception SQLException if an error occurs.
     */
    @Override
    public void refreshRow() throws SQLException {
    }

    /**
     * Commit the changes to the database and take the resultSet off the insert
     * row.
     *
     * @exception java.sql.SQLException Currently not supported.
     */
    @Override
    public void updateRow() throws SQLException {

        throw ExceptionFactory.create(
                "Can't call ResultSet.updateRow() because it is not updatable.",
                139264);
    }

    /**
     * Cancels the updates made to a row. The default behavior is to do nothing.
     *
     * @exception SQLException if an error occurs.
     */
    @Override
    public void cancelRowUpdates() throws SQLException {
    }

    /**
     * Moves to the insert row. By default, we do not have the ability to write data.
     *
     * @exception java.sql.SQLException Cannot update resultSet at this time.
     */
    @Override
    public void moveToInsertRow() throws SQLException {

        throw ExceptionFactory.create(
                "Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                139264);
    }

    /**
     * Moves the cursor to the current row. The default behavior is to do nothing.
     *
     * @exception java.sql.SQLException if an error occurs.
     */
    @Override
    public void moveToCurrentRow() throws SQLException {
    }

    /**
     * Puts the cursor before the first row. This is a noop if the cursor is
     * already before the first row.
     *
     * @exception SQLException if this resultSet is TYPE_FORWARD_ONLY.
     */
    @Override
    public void beforeFirst() throws SQLException {

        // This check comes before the forward-only test, so a forward-only set still before its
        // first row returns quietly instead of throwing.
        if (currentRow == -1)
            return;

        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        clearWarnings();

        moveBeforeFirst();

        // Cleared here as well, so a subclass whose moveBeforeFirst() keeps row data still leaves
        // no current row.
        currentRowData = null;
    }

    /**
     * Places the result set cursor past the last row.
     *
     * @exception java.sql.SQLException if an error occurs.
     */
    @Override
    public void afterLast() throws SQLException {
        // Unlike beforeFirst(), there is no early return, so a forward-only set always throws
        // here.
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        clearWarnings();

        moveAfterLast();

        currentRowData = null;
    }

    /**
     * Detect whether the cursor is after the last available row in this resultSet.
     *
     * @return true if the cursor is after the last row, false if the row is the
     * last row or anywhere else.
     * @exception java.sql.SQLException if an error occurs.
     */
    @Override
    public boolean isAfterLast() throws SQLException {
        // Position rowCount, set by moveAfterLast(), counts as after last. For an empty set that
        // is 0, while the before-first position -1 does not count.
        return (currentRow >= getRowCount(true));
    }

    /**
     * Probe whether the cursor position is positioned on the last row in this
     * resultSet.
     *
     * @return true if the cursor is on the last row, false if the row is later
     * (isAfterLast) or anywhere else.
     * @exception java.sql.SQLException if an error occurs.
     */
    @Override
    public boolean isLast() throws SQLException {

        // Without this guard an empty set would count as on its last row, since -1 equals 0 - 1.
        if (currentRow < 0)
            return false;

        return (currentRow == getRowCount(true) - 1);
    }

    /**
     * Move the cursor to the first row.
     *
     * @return True for success, or false if the result set is empty.
     * @exception java.sql.SQLException if this resultSet is TYPE_FORWARD_ONLY.
     */
    @Override
    public boolean first() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        // From before first, one step forward lands on row 0, or on the after-last position when
        // there are no rows.
        moveBeforeFirst();

        return moveBy(1);
    }

    /**
     * Repositions the cursor to the last row. Returns false if there are no rows in the resultSet.
     *
     * @return True for success, or false if the result set is empty.
     * @exception SQLException if this resultSet is TYPE_FORWARD_ONLY.
     */
    @Override
    public boolean last() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        // From the after-last position (rowCount), one step back lands on the last row, or before
        // first when there are no rows.
        moveAfterLast();

        return moveBy(-1);
    }

    /**
     * Moves the current position in the result set down one row. Because the
     * first call to next() will put us on the first row, this function should
     * always be called before getting data. This function will return false if
     * there are no more rows in the result set to move to.
     *
     * @return true if the next row was retrieved successfully.
     * @exception java.sql.SQLException if an error occurs
     */
    @Override
    public boolean next() throws SQLException {
        // next() is allowed on forward-only sets, unlike previous(), relative(), first(), last()
        // and absolute().
        clearWarnings();
        return moveBy(1);
    }

    /**
     * Moves the cursor back one row.
     *
     * @return True if the cursor is moved to a valid row; false if there are no
     *         more rows.
     * @exception java.sql.SQLException Cursor can't go back because the resultSet is TYPE_FORWARD_ONLY.
     */
    @Override
    public boolean previous() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        clearWarnings();

        return moveBy(-1);
    }

    /**
     * Moves the cursor by a relative number of rows.
     *
     * @return True if the cursor is moved to a valid row.
     * @exception java.sql.SQLException if this resultSet is TYPE_FORWARD_ONLY.
     */
    @Override
    public boolean relative(int rows) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        clearWarnings();

        return moveBy(rows);
    }

    ///////////////////////////////////////////////////////////////////////////
    //   JDBC 2 New Functions                                                    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Always fails because this result set is not updatable.
     *
     * @param columnIndex the column index on the current row to update.
     * @param x The column data value
     * @exception java.sql.SQLException always
     */
    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw ExceptionFactory.create("ResultSet is not updatable.",
                                 139264);
    }

    /**
     * Detect the concurrency of this so we can be certain if we can update it or not.
     *
     * @exception SQLException The default is read-only.
     */
    @Override
    public int getConcurrency() throws SQLException {
        // Matches the update methods of this class, which all throw.
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Tell if a row has been updated.
     *
     * @return the result indicating whether a row has been updated
     * @throws SQLException if something goes nasty
     */
    @Override
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    /**
     * Tell if a row has been inserted.
     *
     * @return the result indicating whether a row has been inserted
     * @throws SQLException if something goes nasty
     */
    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    /**
     * Tell if a row has been deleted.
     *
     * @return the result indicating whether a row has been deleted
     * @throws SQLException if something goes nasty
     */
    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    /**
     * Moves the cursor to the given row number.
     *
     * @exception SQLException if this resultSet is TYPE_FORWARD_ONLY or the row is 0.
     */
    @Override
    public boolean absolute(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw ExceptionFactory.create(
                    "Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);
        }

        // Row numbers are 1-based, so 0 names no row.
        if (row == 0) {
            throw ExceptionFactory.create(
                    "Row is 0 in ResultSet.absolute(int row).",
                    139264);
        }

        clearWarnings();

        // Convert to a zero based row index
        if (row > 0)
            row--;
        else
            row = getRowCount(true) + row;

        // Positive numbers were made zero-based by subtracting one; negative ones count back from
        // the end, so with 5 rows -1 becomes 4 and -5 becomes 0. The move is relative: at row 1,
        // absolute(4) targets index 3 and calls moveBy(2).
        if ((row >= 0) && (row < getRowCount(true))) {
            return moveBy(row - currentRow);
        }
        else {

            // Numbers past either end leave the cursor before first or after last and return
            // false.
            if (row < 0) {
                moveBeforeFirst();  // keeps things consistant if soo far
            } else {
                moveAfterLast();
            }

            return false;
        }
    }

}
