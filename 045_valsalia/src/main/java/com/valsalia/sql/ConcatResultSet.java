/*
 * Joins two result cursors into one result whose rows are all of the first cursor followed by all
 * of the second. Column metadata and the name index come from the first cursor only. moveBy maps a
 * zero-based position onto one cursor with absolute and takes that cursor's row with fetchRow.
 * Serialization writes the type, the columns and both cursors, and rebuilds the remaining state on
 * read.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ResultCursor;
import com.valsalia.sql.common.ResultSetBase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConcatResultSet extends ResultSetBase {
    public String getSourceName() {
        return first.getSourceName();
    }

    protected ResultCursor first, second;

    public ConcatResultSet(ResultCursor first, ResultCursor second) throws SQLException {
        this.first = first;
        this.second = second;
        // Both cursors are set to scroll-insensitive, and those that are ScrollableResult to
        // read-only, before metadata is taken from the first.
        this.first.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        if (first instanceof ScrollableResult) ((ScrollableResult) this.first).setConcurrency(ResultSet.CONCUR_READ_ONLY);
        this.second.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        if (second instanceof ScrollableResult) ((ScrollableResult) this.second).setConcurrency(ResultSet.CONCUR_READ_ONLY);
        this.meta = first.getColumnMeta();
        this.columns = first.getColumns();
        this.position = -1;
        this.nameIndex = ColumnMeta.buildIndex(columns);
    }

    /**
     * Nulling each cursor after closing it makes a repeated close skip them.
     */
    public void close() throws SQLException {
        closed = true;
        if (first != null) {
            first.close();
            first = null;
        }
        if (second != null) {
            second.close();
            second = null;
        }
    }

    public int countRows(boolean exact) throws SQLException {
        return first.countRows(exact) + second.countRows(exact);
    }

    protected void refreshCount() throws SQLException {
        // Parks the position at the total row count, one past the last row.
        position = countRows(true);
        currentRow = null;
    }

    protected void resetPosition() throws SQLException {
        position = -1;
        currentRow = null;
    }

    private void writeObject(ObjectOutputStream os) throws IOException {
        try {
            switch (getType()) {
                // A scroll-sensitive type is written as scroll-insensitive. readObject sets the
                // type to insensitive anyway.
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    os.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
                    break;

                default:
                    os.writeInt(getType());
                    break;
            }

            int columnCount = columns.length;
            os.writeInt(columnCount);
            for (int i = 0; i < columnCount; i++) {
                os.writeObject(columns[i]);
            }

            os.writeObject(first);
            os.writeObject(second);
        } catch (SQLException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private void readObject(ObjectInputStream is) throws SQLException, IOException, ClassNotFoundException {
        setType(is.readInt());
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);

        int columnCount = is.readInt();
        // meta and columns share one array.
        meta = columns = new ColumnMeta[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columns[i] = (ColumnMeta) is.readObject();
        }

        this.first = (ResultCursor) is.readObject();
        this.second = (ResultCursor) is.readObject();

        this.fetchSize = 1000;
        this.position = -1;

        this.nameIndex = ColumnMeta.buildIndex(columns);
    }

    /**
     * Example: with 3 rows in first and 2 in second, position 4 is past first's count, so
     * second.absolute(4 + 1 - 3) selects its row 2. A position below 0 resets to -1, and a
     * position at or past the total of 5 becomes 5.
     */
    protected boolean moveBy(int diff) throws SQLException {
        checkOpen();

        position += diff;

        if (0 <= position && position < countRows(true)) {

            if (position < first.countRows(true)) {
                first.absolute(position + 1);
                currentRow = first.fetchRow();
            } else {
                second.absolute(position + 1 - first.countRows(true));
                currentRow = second.fetchRow();
            }

            return true;
        }

        if (position < 0) {
            resetPosition();
        } else {
            refreshCount();
        }

        return false;
    }

}
