package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A VALUES list read as a table under NAME: its rows, each value evaluated when the table is
 * read, in columns named by the list given after the name (COLUMN1, COLUMN2, ... without one) and
 * typed by the first row's values.
 */
class ValuesQuery extends RowCursor {
    private final ObjectArrayList rows;
    private final ColumnInfo[] infos;
    private final int mode;
    private final String charset;

    ValuesQuery(String name, ObjectArrayList rows, ObjectArrayList columns, StorageConfig config, String charset) throws SQLException {
        super(name, config);
        this.rows = rows;
        this.mode = config == null ? 0 : config.maxPages;
        this.charset = charset;
        Object[] first = Operators.evaluateAll((Object[]) rows.getElement(0), mode, charset);
        infos = new ColumnInfo[first.length];
        for (int i = 0; i < first.length; i++) {
            infos[i] = new ColumnInfo();
            infos[i].copyFrom(ColumnValue.toColumn(first[i], charset));
            infos[i].setColumnName(columns != null && i < columns.getSize() ? String.valueOf(columns.getElement(i)) : "COLUMN" + (i + 1));
        }
        setColumns(infos, true, charset);
    }

    @Override
    protected ResultSet openResultSet() throws SQLException {
        ObjectArrayList values = new ObjectArrayList(rows.getSize());
        for (int i = 0; i < rows.getSize(); i++)
            values.add(Operators.evaluateAll((Object[]) rows.getElement(i), mode, charset));
        return new MemoryResultSet(infos, values, charset);
    }
}
