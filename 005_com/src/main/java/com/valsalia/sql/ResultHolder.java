package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Carries either a single value or rows of one column described by field.
 */
public class ResultHolder {
    public Object value;

    public ColumnInfo field;

    /**
     * 记录.
     */
    public ObjectList rows;

    public int[] indexes;

    public int[] offsets;

    /**
     * Creates a ResultHolder with no internal value.
     */
    public ResultHolder() {
    }

    /**
     * Creates a ResultHolder with the passed in value as the internal value.
     */
    public ResultHolder(final Object val) {
        this.value = val;
    }

    /**
     * A static utility method to see if a given ResultHolder has a non-null
     * internal value.
     */
    public static boolean hasValue(final ResultHolder res) {
        return res != null && res.value != null;
    }

    /**
     * 把ResultHolder转化成RowSet.
     */
    public ResultSet toResultSet() throws SQLException {
        // Returns null when there are no rows. Otherwise it is a one-column row set described by
        // field.
        return this.rows == null ? null : new SerializableRowSet(new ColumnInfo[] {field}, this.rows, null);
    }
}
