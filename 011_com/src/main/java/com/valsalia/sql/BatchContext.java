package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.sql.SqlColumn;

/**
 * An insert statement's request for generated keys: the columns asked for (null for none, an
 * empty array for the row id), and the keys gathered so far.
 */
public class BatchContext {
    public Object columns;
    public SqlColumn keyColumn;
    public ObjectArrayList keyList;

    public BatchContext(Object columns) {
        this.columns = columns;
    }

    public static boolean wantsKeys(BatchContext context) {
        return context != null && context.columns != null;
    }
}
