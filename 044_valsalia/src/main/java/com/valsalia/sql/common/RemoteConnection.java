/*
 * Extends the status-and-handle view of Carrier with catalog, schema, table, label, URL and
 * read-only accessors, a session, and calls that set ordered values, execute and return a
 * ResultSet.
 */
package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface RemoteConnection extends Carrier {

	String getCatalog();

	String getSchema();

	String getTableName();

	String getLabel();

	String getUrl();

	boolean isReadOnly();

	SessionBase getQuery();

	void setValues(Vector ordinatedValues) throws SQLException;

	void execute() throws SQLException;

	ResultSet getResult() throws SQLException;

}
