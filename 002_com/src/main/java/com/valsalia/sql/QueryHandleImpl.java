package com.valsalia.sql;

import com.valsalia.concurrent.FileNode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class QueryHandleImpl implements QueryHandle 
{
    protected AbstractTable handle;

    protected Vector pending = new Vector();

    protected QueryHandleImpl(AbstractTable rsi_) 
    {
        this.handle = rsi_;
    }

    public String getTableName() {
        return handle.getDatabaseName();
    }

    /**
     * The lock handed out is the table's connection object.
     */
    public FileNode getLock() {
        return handle.getConnection();
    }

    public String getPath() {
        return handle.getLockState();
    }
    
    public boolean isOpen() {
        return !handle.isClosed();
    }
 
    public void flushPending() 
    	throws SQLException
    {
        synchronized (pending) {
            // Walks backward so removeElementAt() never shifts an entry not yet visited. Each
            // statement leaves the list before close(), so if one throws, only the
            // lower-index ones stay pending.
            for (int i = pending.size() - 1; i >= 0; i--) {
                StatementBase q = (StatementBase)pending.elementAt(i);
                pending.removeElementAt(i);
                q.close();
            }
        }

    }

    public ResultSet getResultSet()
            throws SQLException
    {
        return handle.getResultSet();
    }

    public void submit(Vector parsed)
            throws SQLException
    {
        handle.fillRows(parsed);
    }

}
