/*
 * A statement held by a ClientSession; the session drops entries whose isExpired returns true when
 * it searches them.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface PooledStatement extends Endpoint {
    ClientSession getSession();

    String getSqlText();

    String getCursorName();

    String getTypeName();

    String getCatalog();

    String getSchemaName();

    boolean isExpired();

    void close() throws SQLException;
}
