/*
 * Base for result sets that reject every change. Insert, delete, update and row-fill calls throw,
 * refreshRow, cancelRowUpdates and moveToCurrentRow quietly do nothing, and the concurrency is
 * always CONCUR_READ_ONLY. Cursor moves go through three subclass hooks: a relative step, a move
 * before the first row and a move after the last row. Position checks use the inherited zero-based
 * rowNumber, where -1 means before the first row, against the count from scanRows(true).
 * beforeFirst, afterLast, first, last, previous, relative and absolute throw for
 * TYPE_FORWARD_ONLY; beforeFirst does so only when it would actually have to move.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A <tt>ReadOnlyResultSet</tt> rejects every attempt to update its rows.
 */
public abstract class ReadOnlyResultSet
    extends BaseResultSet
{

    public void fillRowWithFlags(boolean[] flags, Object[] data)
        throws SQLException
    {
        throw SQLState.SQLException(
	    "ResultSet is not updatable.", 
	    139264);
    }

    public void fillRow(Object[] data)
        throws SQLException
    {
        throw SQLState.SQLException(
	    "ResultSet is not updatable.", 
	    139264);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                   CURSOR MOVEMENT and POSITION                         //
    ////////////////////////////////////////////////////////////////////////////
    protected abstract boolean moveCursor(int rows) throws SQLException;

    /**
     * Must leave rowNumber at -1. first and absolute rely on this and then take a relative step.
     */
    protected abstract void moveBeforeFirst() throws SQLException;

    /**
     * Must place the cursor past the last row. last then steps back one row with moveCursor(-1).
     */
    protected abstract void moveAfterLast() throws SQLException;
    ////////////////////////////////////////////////////////////////////////////
    public String getCursorName() throws SQLException {
        throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.",
                                    393216);
    }

    ////////////////////////////////////////////////////////////////////////////
    public void insertRow() throws SQLException{
        throw SQLState.SQLException(
	        "Can't call ResultSet.insertRow() because it is not updatable.", 
	        139264);
    }

    public void deleteRow() throws SQLException {
        throw SQLState.SQLException(
	        "Can't call ResultSet.deleteRow() because it is not updatable.", 
	        139264);
    }

    /**
     * Succeeds without doing anything, since no row here can carry pending changes.
     */
    public void refreshRow() throws SQLException {
    }

    public void updateRow() throws SQLException {
        throw SQLState.SQLException(
	        "Can't call ResultSet.updateRow() because it is not updatable.", 
	        139264);
    }

    public void cancelRowUpdates() throws SQLException {
    }

    public void moveToInsertRow() throws SQLException {
        throw SQLState.SQLException(
	        "Can't use ResultSet.moveToInsertRow() when it is not updatable.", 
	        139264);
    }

    public void moveToCurrentRow() throws SQLException {
    }

    ////////////////////////////////////////////////////////////////////////////
    //                        CURSOR MOVEMENT and POSITION                     //
    ////////////////////////////////////////////////////////////////////////////
    public void beforeFirst() throws SQLException {
        // Skipped when the cursor is already before the first row, so a forward-only result set
        // may call it at the start without an error. Otherwise warnings are cleared, the cursor is
        // moved and the cached row is dropped.
        if (rowNumber != -1) {
            if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
                throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
                                            139264);
            }
            clearWarnings();
            moveBeforeFirst();
            currentRow = null;
        }
    }

    public void afterLast() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
                                        139264);
        }
        clearWarnings();
        moveAfterLast();
        currentRow = null;
    }


    public boolean isAfterLast() throws SQLException {
	    // Compares the zero-based position with the row count: with 5 rows, any position of 5 or
	    // more is after the last row.
	    return rowNumber >= scanRows(true);
    }

    public boolean isLast() throws SQLException {
        // Before the first row this is false. Without this guard, an empty result would match,
        // since a count of 0 minus 1 is also -1.
        if (rowNumber < 0) return false;
        return rowNumber == scanRows(true) - 1;
    }

    public boolean first() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
                                        139264);
        }
        // Rewinds and steps one row forward, so the result is false when there are no rows.
        moveBeforeFirst();
        return moveCursor(1);
    }

    public boolean last() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
                                        139264);
        }
        // Lands on the last row, or returns false when there are no rows.
        moveAfterLast();
        return moveCursor(-1);
    }

    /**
     * Allowed for every result set type, including forward-only.
     */
    public boolean next() throws SQLException {
        clearWarnings();
        return moveCursor(1);
    }

    public boolean previous() throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
                                        139264);
        }
        clearWarnings();
        return moveCursor(-1);
    }

    public boolean relative(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
                                        139264);
        }
        clearWarnings();
        return moveCursor(row);
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    // Interface UpdatableResultSet extends ResultSet
    /////////////////////////////////////////////////////////////////////////////////////////

    public void updateObject(int column, Object x) throws SQLException {

        throw SQLState.SQLException("ResultSet is not updatable.",
                                    139264);
    }


    /**
     * Retrieves the concurrency mode of this ResultSet object.
     *
     * @return always CONCUR_READ_ONLY.
     * @exception SQLException - if a database access error occurs.
     */
    public int getConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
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

    public boolean absolute(int row) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
                                        139264);
        }
        // Row 0 points at no row from either end and is rejected.
        if (row == 0) throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).",
                                                  139264);
        clearWarnings();
        int newPos;
        // Positive rows count from 1 at the start and negative ones from the end. With 10 rows, 3
        // maps to position 2 and -1 to position 9. Targets such as -11 or 11 park the cursor
        // before the first or after the last row and return false. Otherwise the cursor moves by
        // the difference, so going from position 5 to 2 calls moveCursor(-3).
        if (row > 0) newPos = row - 1;
        else newPos = scanRows(true) + row;
        if (newPos < 0) {
            moveBeforeFirst();
            return false;
        } else if (newPos >= scanRows(true)){
            moveAfterLast();
            return false;
        }
        return moveCursor(newPos - rowNumber);
    }
}
