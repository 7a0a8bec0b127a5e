package com.valsalia.sql;

import java.sql.SQLException;

public abstract class BinaryConverter extends IndexDefinition
{
    /** The index's key expression and its filter (FOR) expression, compiled; null when absent. */
    public Object valueExpr;
    public Object filterExpr;

    /**
     * Turns a value into bytes using the given charset name.
     */
    public abstract byte[] convertToBytes(Object obj, String charset)
    throws SQLException;
}
