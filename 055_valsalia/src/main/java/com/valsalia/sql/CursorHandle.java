/*
 * Declares how a cursor is reached: its SQL text, lock file, name and open state, releasing what
 * it holds, reading its rows as a ResultSet and setting its parameters.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 游标的访问接口。
 */
public interface CursorHandle
{
    public String getSql();

    public VirtualFile getLock();

    public String getCursorName();

    public boolean isOpen();

    public void releaseAll() throws SQLException;

    public ResultSet getResultSet() throws SQLException;

    public void setParameters(Vector continues) throws SQLException;
}
