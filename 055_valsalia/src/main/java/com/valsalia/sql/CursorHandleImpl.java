/*
 * Implements the cursor contract on top of a wrapped table: the table name serves as the SQL text,
 * its virtual file as the lock, its status text as the cursor name and its locked state as the
 * open flag. Rows and parameters also come from the table, while releaseAll works only on
 * statements held here.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class CursorHandleImpl implements CursorHandle
{
    protected AbstractTable delegate;

    /**
     * Holds BaseStatement objects; releaseAll empties it and reconnects each one.
     */
    protected Vector pending = new Vector();

    protected CursorHandleImpl(AbstractTable delegate)
    {
        this.delegate = delegate;
    }

    public String getSql()
    {
        return delegate.getTableName();
    }

    public VirtualFile getLock()
    {
        return delegate.getVirtualFile();
    }

    public String getCursorName()
    {
        return delegate.getStatusText();
    }

    public boolean isOpen()
    {
        return delegate.isLocked();
    }

    public void releaseAll() throws SQLException
    {
        synchronized (pending)
        {
            // Walking from the end keeps each removal from shifting entries not yet visited; each
            // statement is removed before reconnect, so if one throws it is already gone and the
            // lower entries stay listed.
            for (int i = pending.size() - 1; i >= 0; i--)
            {
                BaseStatement p = (BaseStatement) pending.elementAt(i);
                pending.removeElementAt(i);
                p.reconnect();
            }
        }
    }

    public ResultSet getResultSet() throws SQLException
    {
        return this.delegate.selectAll();
    }

    public void setParameters(Vector continues) throws SQLException
    {
        this.delegate.collectEntries(continues);
    }

}
