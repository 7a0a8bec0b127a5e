package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table reference of a query that takes the correlation name the parser finds after it
 * ("FROM orders o").
 */
public interface Aliasable {

    void setAlias(String alias) throws SQLException;
}
