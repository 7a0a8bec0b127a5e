package com.valsalia.sql;

import com.dorlafen.global.PrimitiveArrays;
import com.valsalia.c.SqlUtil;
import com.valsalia.concurrent.ConnectionConfig;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rows a row set has written and not yet flushed, by key, with their contents, in which the
 * row set seeks a key value of an index (a unique key already taken by a pending row).
 */
public class RowSetWriter {
    private final DbConnection rowSet;
    private final LinkedHashMap<Object, Object> rows = new LinkedHashMap<>();

    public RowSetWriter(DbConnection rowSet) {
        this.rowSet = rowSet;
    }

    /** Writes a row's contents under its key; no contents remove it. */
    public void writeRow(Object key, Object row) {
        if (row == null) {
            rows.remove(key);
        } else {
            rows.put(key, row);
        }
    }

    public void writeRow(Object key, Object row, int mode, String encoding) {
        writeRow(key, row);
    }

    /** Replaces a row's contents oldRow with newRow. */
    public void writeRow(Object key, Object oldRow, Object newRow, int mode, String encoding) {
        writeRow(key, newRow);
    }

    public void delete(Object key, Object row, int mode, String encoding) {
        rows.remove(key);
    }

    public void flush() throws SQLException {
        rows.clear();
    }

    /**
     * The row id of a written row whose key value in the index reader reads equals value's, 0 for
     * none. Each row is made the table's current row while its key is read.
     */
    public long seekRow(ColumnReader reader, Object value, ConnectionConfig context, String encoding)
            throws SQLException {
        byte[] sought = reader.getBytes(value, context.calendar, encoding);
        AbstractTable table = rowSet.getTableMeta();
        for (Iterator<Map.Entry<Object, Object>> it = rows.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Object, Object> row = it.next();
            synchronized (table.getLock()) {
                table.updateRow(row.getKey(), row.getValue());
                if (reader.getFilter() != null && !SqlUtil.isTrue(reader.getFilter(), context.calendar, encoding)) {
                    continue;
                }
                Object key = SqlUtil.evaluate(reader.getValueIndex(), context.calendar, encoding);
                if (PrimitiveArrays.equalBytes(reader.getBytes(key, context.calendar, encoding), sought)) {
                    return RowIds.toRowId(row.getKey());
                }
            }
        }
        return 0L;
    }
}
