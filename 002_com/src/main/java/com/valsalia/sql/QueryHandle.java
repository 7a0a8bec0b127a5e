/*
 * Declares access to a query target's table name, lock node, path and open state, along with
 * flushing pending statements, reading results and submitting parsed rows.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileNode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface QueryHandle {
    public String getTableName();
    public FileNode getLock();
    public String getPath();
    public boolean isOpen();
    public void flushPending() throws SQLException;

    public ResultSet getResultSet() throws SQLException;
    public void submit(Vector parsed) throws SQLException;
}
