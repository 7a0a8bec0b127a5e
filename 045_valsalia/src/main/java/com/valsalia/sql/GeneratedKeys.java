package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

/**
 * What a statement asked of the keys its inserts generate, and the keys they gave.
 */
public class GeneratedKeys {
    /** The columns asked for as a ColumnRef[] (empty: the auto number or row id), null for none. */
    public Object columns;
    /** The returned key column, set with the first key. */
    public ColumnMeta metaData;
    /** The generated keys, one Object[] a row. */
    public ObjectList rows;

    /** Whether keys asks for generated keys. */
    public static boolean isRequested(GeneratedKeys keys) {
        return keys != null && keys.columns != null;
    }
}
