package com.dorlafen.sql;

import java.sql.SQLException;

/**
 * Takes a value for a numbered parameter; a LOB takes its new content as parameter 1.
 */
public interface LobSetter {
    void setObject(int parameterIndex, Object x) throws SQLException;
}
