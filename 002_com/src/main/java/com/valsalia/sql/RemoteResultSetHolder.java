package com.valsalia.sql;

import java.sql.SQLException;

/** A statement that keeps the result sets it produced, by their number. */
public interface RemoteResultSetHolder {
    Object getResultSet(int id) throws SQLException;

    int findColumn(String columnName) throws SQLException;
}
