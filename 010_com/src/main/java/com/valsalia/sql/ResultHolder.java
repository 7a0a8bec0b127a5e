package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.sql.common.MemoryResultSet;

/**
 * What a statement returns besides its update count: the rows of generated keys, asked for with
 * the option given, and for a batch the rows it runs and their counts.
 */
public class ResultHolder {
    /** The option of the statement: a Boolean, or the names or indexes of the key columns. */
    public final Object generatedKeys;
    /** The rows of generated keys, each a row of values; null when there are none. */
    public Object[][] rows;
    /** The names of the key columns. */
    public String[] columnNames;
    /**
     * For a batch: the first and last parameter row to run (null for a single run), and the update
     * count of each row run.
     */
    public int[] indexes;
    public int[] widths;

    public ResultHolder() {
        this(null);
    }

    public ResultHolder(Object generatedKeys) {
        this.generatedKeys = generatedKeys;
    }

    /** The generated keys as a result set. */
    public ResultSet toResultSet() throws SQLException {
        String[] names = columnNames == null ? new String[] {"GENERATED_KEY"} : columnNames;
        com.valsalia.sql.common.ColumnInfo[] columns = new com.valsalia.sql.common.ColumnInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = new com.valsalia.sql.common.ColumnInfo(null, i + 1, names[i], java.sql.Types.BIGINT,
                    java.sql.ResultSetMetaData.columnNullable, 19, 0, 0, names[i]);
        }
        com.dorlafen.global.ObjectArrayList list = new com.dorlafen.global.ObjectArrayList();
        if (rows != null) {
            for (Object[] row : rows) {
                list.add(row);
            }
        }
        return new MemoryResultSet(columns, list, "generated keys");
    }
}
