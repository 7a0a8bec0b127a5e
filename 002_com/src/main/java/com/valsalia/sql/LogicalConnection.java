package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Logical connection created for a ConnectionEventSupport; the physical
 * connection is obtained from a ConnectionSource.
 */
public class LogicalConnection extends DelegatingConnection 
{
	/**
     * This connection is part of a global transaction.     
     */
    private boolean globalTransaction = false;
    /**
     * Starts as true and is not changed in this class.
     */
    private boolean rolledBack = true;
    private ConnectionSource connectionSource;
    protected void handleError(SQLException cause)
    {
        // Errors are reported only while a connection source is attached.
        if(connectionSource != null)
        {
            connectionSource.onError(cause);
        }
    }
    /**get the physical connection for this logical connection.
     *@throws SQLException if the connection is closed.
     * @return a Connection instance.
     * @see ConnectionSource#getConnection(LogicalConnection)
     */
    protected synchronized Connection getDelegate() throws SQLException
    {
        // Both a missing source and a source that returns no physical connection count as closed.
        if(connectionSource == null)
        {
            throw ErrorFactory.create("Try to use a closed connection.",32768);
        }
        Connection connection = connectionSource.getConnection(this);
        if(connection == null)
        {
            throw ErrorFactory.create("Try to use a closed connection.", 32768);
        }
        return connection;
    }
    /**initialize a LogicalConnection instance.
     * @param pooledConnectionBase a ConnectionEventSupport instance. 
     * @param connectionSource a ConnectionSource instance.
     */
    public LogicalConnection(ConnectionEventSupport pooledConnectionBase,ConnectionSource connectionSource)
    {
        super(pooledConnectionBase , null);
        this.connectionSource = connectionSource;
    }
    
    /**
     * While in a global transaction, commit, rollback and setAutoCommit are refused with an
     * SQLException.
     */
    public void commit() throws SQLException
    {
        if(globalTransaction)
        {
            throw new SQLException("commit: This connection is part of a global transaction");
        }
        else
        {
            super.commit();
        }
    }
    
    public void rollback() throws SQLException
    {
        if(globalTransaction)
        {
            throw new SQLException("collback: This connection is part of a global transaction");
        }
        else
        {
            super.rollback();
        }
    }
    
    public void setAutoCommit(boolean autocommit) throws SQLException
    {
        if(globalTransaction)
        {
            throw new SQLException("setAutoCommit: This connection is part of a global transaction");
        }
        else
        {
            super.setAutoCommit(autocommit);
        }
    }
    /** mark whether this connection takes part in a global transaction.
     * @param b a boolean instance.
     */
    protected void setGlobalTransaction(boolean b)
    {
        this.globalTransaction = b;
    }
    /* close this logical connection.
     * @param error whether the connection source is told about an error. 
     */
    protected void doClose(boolean error) throws SQLException
    {
        // A second close does nothing.
        if(!closed)
        {
            try
            {
                try
                {
                	/* 
                	 * roll back a local transaction which is not in auto-commit mode.
                	 */
                    if(!globalTransaction && !getAutoCommit())
                    {
                        rollback();
                    }
                }
                catch(SQLException sqlexception)
                {
                    handleError(sqlexception);
                }
                if(error)
                {
                    // Called with null to report an error without an exception object.
                    handleError(null);
                }
            }
            finally{
                // Set in finally so the connection counts as closed even when reporting fails.
                closed = true;
            }
        }
    }
    
    public boolean isClosed() throws SQLException
    {
    	/*
    	 * closed as well when there is no longer a physical connection.
    	 */
        return super.isClosed() || connectionSource.getConnection(this) == null;
    }
}
