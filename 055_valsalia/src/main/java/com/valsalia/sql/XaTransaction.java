/*
 * Wraps one JDBC Connection as a transaction with a sequence-based id and an integer status that
 * starts at 6. commit and rollback both close the connection and set it to null, so after either
 * has run, later calls do nothing.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class XaTransaction
{

    /**
     * Lock guarding the shared id counter, so concurrent constructors get distinct ids until the
     * counter wraps.
     */
    private static final transient Object LOCK = new Object();
    private static transient int sequence = 0;
    protected Connection connection;
    private int id;
    private int status;
    protected Xid xid;
    protected long startTime;
    protected boolean joined;
    protected boolean closed;

    /**
     * get a transaction identifier
     */
    private static int nextId()
    {
        // After Integer.MAX_VALUE the counter restarts, so the next id is 1; ids are never 0 or
        // negative.
        synchronized(LOCK)
        {
            if(sequence == Integer.MAX_VALUE)
            {
                sequence = 0;
            }
            sequence++;
            return sequence;
        }
    }

    public XaTransaction(Connection connection)
    {
        this.connection = connection;
        id = nextId();
        status = 6;
    }

    synchronized int getStatus()
    {
        return status;
    }

    synchronized void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * commit the transaction
     *
     * @throws SQLException when commiting fail
     */
    protected synchronized void commit()
    throws SQLException
    {
        if(connection != null)
        {
            // If commit throws, the exception propagates before the close, leaving the connection
            // open and the status unchanged.
            connection.commit();
            closeConnection();
            status = 3;
        }
    }


    /**
     * Close errors are ignored and the reference is nulled either way.
     */
    protected synchronized void closeConnection()
    {
        try
        {
            connection.close();
        } catch(SQLException ex)
        {
        }
        connection = null;
    }

    /**
     * rollback the transection
     */
    protected synchronized void rollback()
    {
        if(connection != null)
        {
            // Status becomes 4 only when the rollback succeeds, but the connection is closed even
            // if the rollback fails.
            try
            {
                connection.rollback();
                status = 4;
            } catch(SQLException ex)
            {
            }
            closeConnection();
        }
    }
}
