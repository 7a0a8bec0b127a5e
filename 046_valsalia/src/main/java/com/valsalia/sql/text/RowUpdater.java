package com.valsalia.sql.text;

import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultRows;
import com.valsalia.sql.ColumnUpdate;
import com.valsalia.sql.RowBuffer;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The changes CsvDatabase makes to an opened text table as a whole: UPDATE of its records and
 * REINDEX of its index files.
 */
final class RowUpdater {
    private RowUpdater() {
    }

    /**
     * Sets columns in the records of table: in every record when all is set or there is no WHERE
     * condition; a condition needs the SQL parser, whose tables are empty, so it is refused.
     *
     * @return the number of records changed
     */
    static int updateRows(boolean quiet, TextTable table, String where, boolean all, ColumnUpdate[] columns,
                          int openFlags, OpenContext context) throws SQLException {
        if (!all && where != null) {
            throw new SQLFeatureNotSupportedException(
                "An UPDATE condition needs the SQL parser, whose tables are empty in this release.");
        }
        TextTableStore store = table.getDataStore();
        int[] indices = new int[columns.length];
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            indices[i] = columns[i].column;
            values[i] = columns[i].value;
        }
        RowBuffer row = new RowBuffer(1, store.getColumnCount(), store.getRecordSize());
        int count = store.getRecordCount(true, context.timeout);
        int changed = 0;
        for (int r = 1; r <= count; r++) {
            if (store.updateRecord(table.getConnectionHandle(), r, row, indices, values, null, null, false,
                                   0, context.timeout, context.encoding)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Rebuilds the index files of the table store from its records.
     *
     * @return the number of index files rebuilt
     */
    static int reindex(TextTableStore store, String name, ResultRows reIndex, int mode, int openFlags,
                       OpenContext context) throws SQLException {
        ObjectList files = store.listIndexFiles(mode, true);
        FileNode[] indexFiles = new FileNode[files.size()];
        for (int i = 0; i < indexFiles.length; i++) {
            indexFiles[i] = (FileNode) files.get(i);
        }
        store.reindexTable(indexFiles, mode, context);
        return indexFiles.length;
    }
}
