package com.valsalia.sql;

import java.sql.SQLException;

public abstract class ValueFilter {
    public int kind;
    public String label;
    public int index;
    /** The lock mode a row cursor asks its table for, stored offset by 2000. */
    protected int lockMode;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    ValueFilter() {
    }

    public abstract boolean matches(Object value) throws SQLException;

    public abstract void apply(Object value) throws SQLException;
}
