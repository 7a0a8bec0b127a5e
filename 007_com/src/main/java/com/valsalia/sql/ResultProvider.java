/*
 * Contract for an open source of rows, exposing its SQL text, session file object, table name,
 * closing, and a JDBC ResultSet.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultProvider {
    public boolean isOpen();
    public String getSqlText();
    public FileObject getSession();
    public String getTableName();
    public void close()    throws SQLException ;
    public ResultSet getResultSet() throws SQLException;
}
