package com.dorlafen.msg.admin;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.Server;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A connection to a service of a remote server, as the console mirrors it: its id, thread and
 * label, and the sessions reported for it.
 */
public class ServiceConnection extends MessageConnection
{
    private boolean closed;

    public ServiceConnection(int id, int threadId, MessageContext settings, Server service)
    {
        super(id, threadId, settings, service);
        setServer(service);
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    /** Forgets the connection: the service hears that it was closed. */
    @Override
    public void close() throws SQLException
    {
        if (!closed)
        {
            closed = true;
            dispatch(201, this);
        }
    }

    @Override
    public void collectInto(Vector target)
    {
        copyInto(target);
    }
}
