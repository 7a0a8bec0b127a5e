/*
 * Keeps the cursor and pending-update state for updatable result sets whose rows are Object arrays
 * held in a list. updateObject stages values per column in updatedColumns and updatedValues. A
 * subclass's updateRow then applies them, or clearUpdates drops them. The insert row is a
 * pseudo-position marked by Integer.MIN_VALUE in currentRow. moveToInsertRow saves the real row in
 * savedRow, and leaveInsertRow restores it and reloads its values from rowStore. The staging
 * arrays exist only after setConcurrency switches to CONCUR_UPDATABLE, which needs data set first.
 */
package com.dorlafen.sql;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.SqlErrors;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class BaseUpdatableResultSet extends BaseResultSet implements Serializable {
    // Integer.MIN_VALUE while positioned on the insert row
    protected transient int currentRow = -1;

    /**
     * Row to return to when leaving the insert row; written only when moveToInsertRow enters it
     * from a real row.
     */
    protected transient int savedRow = -1;

    /**
     * True once any column is staged, which lets clearUpdates and updateRow skip the scan when
     * nothing is pending.
     */
    protected transient boolean updated;

    /**
     * Zero-based per-column flags marking which updatedValues entries are staged; null while the
     * set is not updatable, which the update methods report as a not-updatable SQLException.
     */
    protected transient boolean updatedColumns[] = null;

    protected transient Object updatedValues[] = null;

    private transient int concurrency = ResultSet.CONCUR_READ_ONLY;

    protected AbstractObjectList rowStore = null;

    protected abstract int getRowCount();

    @Override
    protected void positionBeforeFirst() throws SQLException {
        currentRow = -1;
        cursorPos = -1;
        currentValues = null;
    }

    @Override
    protected void positionAfterLast() throws SQLException {
        // One past the last index, which isAfterLast counts as after last.
        currentRow = getRowCount();
        cursorPos = resolveRowCount(true);
        currentValues = null;
    }

    public Object[] getUpdatedValues() {
        // Returns the staging array itself, so a caller's changes alter the pending values; null
        // until the set is made updatable.
        return updatedValues;
    }

    /** The current row's values as they stand before it is updated or deleted. */
    public Object[] getOldValues() {
        return currentValues;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
        // The arrays are allocated only on the first switch to updatable and are sized from data,
        // so data must already be set; switching back to read-only keeps them.
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
            if (updatedColumns == null) {
                updatedColumns = new boolean[data.length];
                updatedValues = new Object[data.length + 1];
            }
        }
    }

    @Override
    public int getConcurrency() {
        return concurrency;
    }

    @Override
    public void updateRowValues(boolean updatedColumns[], Object values[]) throws SQLException {
        // Only flagged columns are staged, as i + 1 because updateObject takes one-based indexes;
        // with null values nothing is staged and updateRow applies whatever was already pending.
        if (values != null)
            for (int i = 0; i < updatedColumns.length; i++)
                if (updatedColumns[i])
                    updateObject(i + 1, values[i]);
        updateRow();
    }

    @Override
    public void insertRowValues(Object values[]) throws SQLException {
        // This rejects a non-updatable set first, so updatedColumns is non-null when the loop
        // reads its length; here every column is staged, not only flagged ones.
        moveToInsertRow();
        if (values != null)
            for (int i = 0; i < updatedColumns.length; i++)
                updateObject(i + 1, values[i]);
        insertRow();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        if (currentRow == Integer.MIN_VALUE)
            throw SqlErrors.create("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);

        clearUpdates();
    }

    protected void clearUpdates() throws SQLException {
        if (updated) {
            updated = false;
            try {
                for (int i = 0; i < updatedColumns.length; i++)
                    if (updatedColumns[i]) {
                        updatedColumns[i] = false;
                        updatedValues[i] = null;
                    }
            } catch (NullPointerException e) {
                throw SqlErrors.create("ResultSet is not updatable.", 139264);
            }
        }
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
            throw SqlErrors.create("Can't use ResultSet.moveToInsertRow() when it is not updatable.",
                    139264);

        // Re-entering does nothing, so savedRow keeps the row saved on first entry; otherwise the
        // current row's pending updates are discarded first.
        if (currentRow != Integer.MIN_VALUE) {
            clearWarnings();
            cancelRowUpdates();
            savedRow = currentRow;
            currentRow = Integer.MIN_VALUE;
        }
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        if (getConcurrency() == ResultSet.CONCUR_UPDATABLE)
            leaveInsertRow();
    }

    @Override
    protected void leaveInsertRow() throws SQLException {
        if (currentRow == Integer.MIN_VALUE) {
            currentRow = savedRow;
            // Saved positions outside the stored rows, such as -1 before first, restore no values.
            if (currentRow < 0 || currentRow >= getRowCount())
                currentValues = null;
            else
                currentValues = (Object[]) rowStore.getAt(currentRow);
        }
        // Runs whether or not the insert row was active, so every move through here discards
        // staged changes.
        clearUpdates();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
            throw SqlErrors.create("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
                    139264);

        if (currentRow == Integer.MIN_VALUE)
            throw SqlErrors.create("Called ResultSet.relative(int row), but there is no current row.", 139264);

        clearWarnings();
        leaveInsertRow();

        return moveCursor(rows);
    }

    @Override
    public void updateObject(int column, Object x) throws SQLException {
        try {
            // Converts to zero-based; on a bad index the catch re-increments so the message shows
            // the caller's value, e.g. 4 on three columns fails at updatedColumns[3] and reports
            // columnIndex:4.
            column--;
            updatedColumns[column] = true;
            updatedValues[column] = x;
            updated = true;
        } catch (NullPointerException e) {
            throw SqlErrors.create("ResultSet is not updatable.", 139264);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlErrors.create("An incorrect columnIndex:" + ++column + ".", 217346);
        }
    }

    protected abstract ResultColumn[] toColumns(Object[] data);

    protected void setData(Object data[]) {
        this.data = data;
        // The name index is rebuilt from the new columns so lookups match the new data.
        columns = toColumns(data);
        columnIndex = ResultColumn.buildIndex(columns);
    }

    protected void initialize(Object data[], AbstractObjectList rowStore) {
        setData(data);
        this.rowStore = rowStore;
    }
}
