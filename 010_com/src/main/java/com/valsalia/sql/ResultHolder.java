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
    /** The rows of generated keys, each an Object[] of values; null when there are none. */
    public com.dorlafen.global.ObjectArrayList rows;
    /** The key column, as the table that generates the keys describes it. */
    public com.valsalia.sql.common.ColumnInfo column;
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

    /** Whether HOLDER asks for the generated keys: an option of true, or of key column names or indexes. */
    public static boolean hasValue(ResultHolder holder) {
        return holder != null && holder.generatedKeys != null && !Boolean.FALSE.equals(holder.generatedKeys);
    }

    /** The generated keys as a result set. */
    public ResultSet toResultSet() throws SQLException {
        com.valsalia.sql.common.ColumnInfo key = column != null ? column
            : new com.valsalia.sql.common.ColumnInfo(null, 0, "GENERATED_KEY", java.sql.Types.BIGINT, 0, 19, 0, 0, null);
        return new MemoryResultSet(new com.valsalia.sql.common.ColumnInfo[] {key},
            rows != null ? rows : new com.dorlafen.global.ObjectArrayList(0), "generated keys");
    }
}
