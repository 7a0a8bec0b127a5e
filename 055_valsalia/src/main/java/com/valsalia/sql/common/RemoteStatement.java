/*
 * Extends SessionContext with what a remote statement exposes: its connection, catalog, schema,
 * table and column names, encoding, open state, reconnection, result set and batch.
 */
package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface RemoteStatement extends SessionContext {
   ConnectionBase getConnectionObject();

   String getCatalog();

   String getSchema();

   String getTable();

   String getColumn();

   String getEncoding();

   boolean isOpen();

   void reconnect() throws SQLException;

   ResultSet getResultSet() throws SQLException;

   void setBatch(Vector batch) throws SQLException;
}
