package com.valsalia.sql;

import com.dorlafen.global.DottedName;

/**
 * A named value the connection holds for its statements (a memory variable), with its
 * java.sql.Types type.
 */
public class ColumnValue {
    private final DottedName name;
    private final int type;
    private final Object value;

    public ColumnValue(DottedName name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public DottedName getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
