package com.valsalia.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A table a connection has open, as the admin window lists it. */
public interface TableHandle extends GetServerInterface {
    ConnectionHandle getConnectionHandle();

    int getId();

    String getCatalog();

    String getSchema();

    String getTableName();

    /** How the table is open, in words. */
    String getOpenMode();

    /** How many of the connection's statements use it. */
    int getReferenceCount();

    /** What the admin window shows of the table: one row of its state. */
    ResultSet getInfo() throws SQLException;

    void close() throws SQLException;
}
