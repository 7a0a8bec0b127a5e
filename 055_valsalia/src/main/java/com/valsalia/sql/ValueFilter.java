package com.valsalia.sql;

import java.sql.SQLException;

public abstract class ValueFilter {
    public int kind;
    public String label;
    public int index;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ValueFilter() {
    }

    public abstract boolean matches(Object value) throws SQLException;

    public abstract void apply(Object value) throws SQLException;
}
