package com.valsalia.sql;

import java.sql.SQLException;

public abstract class BinaryConverter extends IndexDefinition
{
    /**
     * Turns a value into bytes using the given charset name.
     */
    public abstract byte[] convertToBytes(Object obj, String charset)
    throws SQLException;
}
