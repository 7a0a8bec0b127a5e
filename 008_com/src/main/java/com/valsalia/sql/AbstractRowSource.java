package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An abstract source of rows for a cursor.
 */
abstract class AbstractRowSource extends AbstractCursor {

    /**
     * Construct a row source.
     */
    protected AbstractRowSource(boolean readonly, int cursorType) {

        // Row sources add no state of their own; the read-only flag and cursor type pass straight
        // to the cursor.
        super(readonly, cursorType);
    }

    /**
     * Set a row listener.
     * 
     * @param listener the row listener to set.
     */
    protected abstract void setListener(RowListener listener);

    /**
     * Add the row the table stands on.
     *
     * @param table the table
     * @throws SQLException
     */
    protected abstract void applyFilter(BaseTable table) throws SQLException;

    /**
     * Fetch the values of the current row.
     * 
     * @return <code>Object[]</code>
     * @throws SQLException
     */
    protected abstract Object[] fetchValues() throws SQLException;

    /**
     * Locate the row holding the specified values.
     * 
     * @param values the values to look for
     * @param table  the table to search
     * @return the row index of the specified row.
     * @throws SQLException
     */
    protected abstract int findRow(Object[] values, BaseTable table) throws SQLException;

}
