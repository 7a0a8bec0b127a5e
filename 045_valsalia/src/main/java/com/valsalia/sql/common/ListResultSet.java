package com.valsalia.sql.common;

import com.dorlafen.global.ObjectList;

import java.sql.SQLException;

/**
 * A result set over rows held in a list, each row an Object[] of the columns' values: the rows
 * the engine builds itself (metadata, statement results).
 */
public class ListResultSet extends ResultSetBase {
    private final ObjectList rows;

    public ListResultSet(ColumnMeta[] columns, ObjectList rows, String encoding) {
        this.meta = columns;
        this.columns = columns;
        this.rows = rows;
        this.encoding = encoding;
    }

    public int countRows(boolean exact) throws SQLException {
        return rows.size();
    }

    /** Moving out of the rows leaves the cursor before the first or after the last. */
    protected boolean moveBy(int diff) throws SQLException {
        checkOpen();
        position += diff;
        if (0 <= position && position < rows.size()) {
            currentRow = (Object[]) rows.get(position);
            return true;
        }
        if (position < 0) {
            resetPosition();
        } else {
            refreshCount();
        }
        return false;
    }

    protected void refreshCount() throws SQLException {
        position = rows.size();
        currentRow = null;
    }

    protected void resetPosition() throws SQLException {
        position = -1;
        currentRow = null;
    }
}
