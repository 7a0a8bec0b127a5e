package com.valsalia.sql;

/**
 * The SQL a stored query object was rebuilt into.
 */
public class SqlDefinition extends StoredQuery {
    public SqlDefinition(String sql, int parameterCount, boolean returnsResult) {
        super(sql, parameterCount, returnsResult);
    }
}
