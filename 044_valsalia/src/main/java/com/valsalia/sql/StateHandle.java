/*
 * Interface for an object that can begin work, report whether it is done and take an auto-commit
 * setting.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface StateHandle {
    boolean isDone() throws SQLException;

    void begin() throws SQLException;

    void setAutoCommit(boolean b) throws SQLException;
}
