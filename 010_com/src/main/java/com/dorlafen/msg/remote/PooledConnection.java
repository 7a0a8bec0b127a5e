package com.dorlafen.msg.remote;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.RemoteLinkConnection;
import com.dorlafen.msg.MessageEncoder;
import com.dorlafen.msg.Peer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * One socket of a remote connection's pool. Its reader thread hands each answer to the
 * connection, and each notification (a packet whose first int is -1) to its message queue.
 */
class PooledConnection implements RemoteLinkConnection, Runnable
{
    private final RemoteConnection owner;
    private final Peer peer;
    private volatile boolean closed;

    PooledConnection(RemoteConnection owner, Peer peer)
    {
        this.owner = owner;
        this.peer = peer;
        Thread reader = new Thread(this, "remote reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void run()
    {
        int[] header = new int[3];
        while (!isClosed())
        {
            try
            {
                byte[] data = peer.readPacket(header);
                if (data.length >= 4 && data[0] == -1 && data[1] == -1 && data[2] == -1 && data[3] == -1)
                {
                    SerialBuffer sb = owner.getInbox();
                    sb.reset();
                    sb.write(data, 0, data.length);
                    owner.queueMessage(sb);
                }
                else
                {
                    owner.dispatchResponse(MessageEncoder.decode(data, 0, data.length, owner.getContext()));
                }
            }
            catch (java.io.InterruptedIOException e)
            {
                // no packet yet
            }
            catch (IOException e)
            {
                break;
            }
            catch (SQLException e)
            {
                System.err.println(e);
            }
        }
        release();
    }

    /** Whether the socket may take another request. */
    boolean isAvailable()
    {
        return !isClosed();
    }

    @Override
    public void send(byte command, int part, int start, byte[] data, int off, int len) throws SQLException
    {
        try
        {
            peer.writePacket(command, part, start, data, off, len);
        }
        catch (IOException e)
        {
            release();
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    @Override
    public void writePacket(int priority, int type, int id, byte[] data, int off, int len) throws SQLException
    {
        send((byte) priority, type, id, data, off, len);
    }

    @Override
    public void flush() throws SQLException
    {
        try
        {
            peer.flush();
        }
        catch (IOException e)
        {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    @Override
    public boolean isClosed()
    {
        return closed || peer.isClosed();
    }

    @Override
    public void release()
    {
        if (!closed)
        {
            closed = true;
            try
            {
                peer.close();
            }
            catch (IOException e)
            {
                // already closed
            }
            owner.returnConnection(this);
        }
    }
}
