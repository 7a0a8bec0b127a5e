/*
 * Presents two result sets as one read-only, scrollable sequence: all rows of the first, then all
 * rows of the second. The constructor puts both inputs into scroll-insensitive, read-only mode and
 * takes the column layout from the first input alone. Navigation uses a single zero-based
 * rowPosition, where -1 means before the first row. moveRelative maps that position to an absolute
 * row in one of the two inputs and fetches it. close and the serialization methods handle the two
 * inputs in first-then-second order.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConcatResultSet extends BaseResultSet {

    protected com.dorlafen.sql.AbstractResultSet first, second;

    private static final long SERIAL_VERSION = 3;

    @Override
    public String cursorName() {
        // The cursor name comes from the first input only.
        return first.cursorName();
    }

    public ConcatResultSet(final com.dorlafen.sql.AbstractResultSet r1, final com.dorlafen.sql.AbstractResultSet r2)
            throws SQLException {
        first = r1;
        second = r2;
        // Scroll-insensitive mode is needed because moveRelative jumps to rows in either input
        // with absolute().
        first.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        if (first instanceof Updatable2) {
            ((Updatable2) first).setConcurrency(ResultSet.CONCUR_READ_ONLY);
        }
        second.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        if (second instanceof Updatable2) {
            ((Updatable2) second).setConcurrency(ResultSet.CONCUR_READ_ONLY);
        }
        // Column metadata and the name index come only from r1; the columns of r2 are never
        // checked against them.
        columnMetas = r1.getColumnMetas();
        columns = r1.getColumns();

        // -1 means before the first row, so row n of the concatenation sits at position n-1.
        this.rowPosition = -1;
        this.columnIndex = com.dorlafen.sql.ResultColumn.buildIndex(this.columns);
    }

    @Override
    public void close() throws SQLException {
        // The finally block closes the second input even if closing the first throws. Both
        // references are nulled, so a repeated close does nothing to them.
        closed = true;
        try {
            if (first != null) {
                first.close();
                first = null;
            }
        } finally {
            if (second != null) {
                second.close();
                second = null;
            }
        }
    }

    @Override
    public int getRowCount(final boolean sync) throws SQLException {
        // The count is the sum of both inputs, e.g. 3 rows plus 2 rows gives 5.
        return first.getRowCount(sync) + second.getRowCount(sync);
    }

    @Override
    protected void moveToAfterLast() throws SQLException {
        // With 5 rows in total, after-last is position 5, one past the last index 4.
        rowPosition = getRowCount(true);
        currentRow = null;
    }

    @Override
    protected void moveToBeforeFirst() throws SQLException {
        rowPosition = -1;
        currentRow = null;
    }

    private void writeObject(final java.io.ObjectOutputStream paramObjectOutputStream) throws java.io.IOException {
        try {
            // A scroll-sensitive type is written as scroll-insensitive; any other type is written
            // as is. The column count and each column follow, then the two inputs, which is the
            // order readObject expects.
            switch (this.getType()) {
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                paramObjectOutputStream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                break;
            default:
                paramObjectOutputStream.writeInt(this.getType());
            }
            final int jj = columns.length;
            paramObjectOutputStream.writeInt(jj);
            for (int j = 0; j < jj; j++) {
                paramObjectOutputStream.writeObject(columns[j]);
            }

            paramObjectOutputStream.writeObject(this.first);
            paramObjectOutputStream.writeObject(this.second);
        } catch (final SQLException ae) {
            throw new java.io.IOException(ae.getMessage());
        }
    }

    private void readObject(final java.io.ObjectInputStream paramObjectInputStream) throws SQLException,
            java.io.IOException, ClassNotFoundException {

        // The stored type is read to keep the stream in step, then replaced by scroll-insensitive.
        this.setType(paramObjectInputStream.readInt());
        this.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        final int jj;
        // Here columnMetas and columns share one array, while the constructor takes each of them
        // from the first input.
        columnMetas = columns = new com.dorlafen.sql.ResultColumn[jj = paramObjectInputStream.readInt()];
        for (int j = 0; j < jj; j++) {
            columns[j] = (com.dorlafen.sql.ResultColumn) paramObjectInputStream.readObject();
        }

        first = (com.dorlafen.sql.AbstractResultSet) paramObjectInputStream.readObject();
        second = (com.dorlafen.sql.AbstractResultSet) paramObjectInputStream.readObject();

        // State not held in the stream is reset: the fetch size becomes 1000, the cursor goes
        // before the first row, and the name index is rebuilt.
        this.fetchSize = 1000;
        this.rowPosition = -1;
        this.columnIndex = com.dorlafen.sql.ResultColumn.buildIndex(this.columns);
    }

    @Override
    protected boolean moveRelative(final int rows) throws SQLException {
        ensureOpen();
        // Example with 3 rows in the first input and 2 in the second: position 1 is row 2 of the
        // first; position 4 gives 4-3=1, which is row 2 of the second; position 5 moves to
        // after-last.
        rowPosition += rows;

        // A negative position is clamped to before-first, and no row is reported.
        if (rowPosition < 0) {
            this.moveToBeforeFirst();
            return false;
        }

        int firstSize = first.getRowCount(true);
        if (rowPosition < firstSize) {
            first.absolute(rowPosition + 1);
            currentRow = first.fetchCurrentRow();
            return true;
        }
        // This is the zero-based offset into the second input, not a size.
        int secondSize = rowPosition - firstSize;
        if (secondSize >= second.getRowCount(true)) {
            this.moveToAfterLast();
            return false;
        }
        second.absolute(secondSize + 1);
        currentRow = second.fetchCurrentRow();
        return true;
    }
}
