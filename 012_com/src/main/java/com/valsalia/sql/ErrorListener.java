package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Told of each SQLException that a wrapped JDBC object throws, before it is thrown on.
 */
public interface ErrorListener {
    void errorOccurred(SQLException error);
}
