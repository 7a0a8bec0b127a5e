/*
 * Presents two cursor result sets as one scrollable sequence: the rows of the first, then the rows
 * of the second. The constructor takes its columns and descriptors from the first set and sets
 * both inner sets to type 1004. moveBy maps one zero-based position onto an absolute() call on
 * whichever inner set holds that row, then copies that set's current row. Row counts are summed on
 * each move, so both inner sets must stay open until close, which nulls them.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.CursorResultSet;
import com.valsalia.sql.common.ResultSetBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

/**
 * This class represents a result set made of two result sets, the rows of the
 * first followed by the rows of the second.
 *
 */
public class ChainedResult extends ResultSetBase {
    protected CursorResultSet first;
    protected CursorResultSet second;

    @Override
    public void close() throws SQLException {
        // closed is set before the inner closes, so the result counts as closed even if one of
        // them throws; the finally still closes the second set when closing the first fails.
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
    public int getRowCount(boolean estimate) throws SQLException {
        // Needs both inner sets, so it is valid only before close has nulled them.
        return first.getRowCount(estimate) + second.getRowCount(estimate);
    }

    @Override
    public String getTableName() {
        return first.getTableName();
    }

    public ChainedResult(CursorResultSet res1, CursorResultSet res2) {
        first = res1;
        second = res2;
        first.setType(1004);
        second.setType(1004);
        columns = first.getColumns();
        descriptors = first.getDescriptors();
        // -1 means before the first row; moveBy adds its step to this.
        position = -1;
        columnIndex = ColumnDescriptor.buildIndex(descriptors);
    }

    @Override
    protected void moveAfterLast() throws SQLException {
        // The after-last position equals the summed row count, e.g. 3 + 2 rows gives 5.
        position = getRowCount(true);
        currentRow = null;
    }

    @Override
    protected void moveBeforeFirst() throws SQLException {
        position = -1;
        currentRow = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            switch (getType()) {
            // Type 1005 is stored as 1004; every other type is stored as it is.
            case 1005:
                out.writeInt(1004);
                break;
            default:
                out.writeInt(getType());
            }
            final int count = descriptors.length;
            out.writeInt(count);
            for (int i = 0; i < count; ++i)
                out.writeObject(descriptors[i]);
            out.writeObject(first);
            out.writeObject(second);
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        setType(in.readInt());
        // The stored type is read to keep the stream in step, then replaced by 1004.
        setType(1004);
        final int count = in.readInt();
        // After reading, columns and descriptors refer to one shared array.
        columns = descriptors = new ColumnDescriptor[count];
        for (int i = 0; i < count; ++i)
            descriptors[i] = (ColumnDescriptor) in.readObject();
        first = (CursorResultSet) in.readObject();
        second = (CursorResultSet) in.readObject();
        fetchDirection = 1000;
        position = -1;
        columnIndex = ColumnDescriptor.buildIndex(descriptors);
    }

    /**
     * Moves the cursor by the given number of rows across both result sets.
     */
    @Override
    protected boolean moveBy(int howMuch) throws SQLException {
        checkOpen();
        position += howMuch;
        // Out-of-range positions snap to before-first or after-last and return false; with 5 rows
        // in total, position 5 goes after the last row.
        if (position < 0 || position >= getRowCount(true)) {
            if (position < 0)
                moveBeforeFirst();
            else
                moveAfterLast();
            return false;
        }

        // With 3 rows in the first set and 2 in the second, position 3 is not below 3, so
        // second.absolute(3 + 1 - 3) selects the second set's first row; position 2 calls
        // first.absolute(3).
        if (position < first.getRowCount(true)) {
            first.absolute(position + 1);
            currentRow = first.getCurrentRow();
        } else {
            second.absolute(position + 1 - first.getRowCount(true));
            currentRow = second.getCurrentRow();
        }
        return true;
    }
}
