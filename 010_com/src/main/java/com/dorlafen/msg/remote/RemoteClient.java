package com.dorlafen.msg.remote;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Response;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.MessageEncoder;

import java.sql.SQLException;

/**
 * A client's handle on an object of a remote server: its handle bytes, which it sends with each
 * request on the shared connection, and the answers it waits for. A tracked client also takes
 * the answers the server pushes for its handle.
 */
public class RemoteClient
{
    protected RemoteConnection connection;
    private byte[] data = new byte[0];
    private boolean tracked;

    public RemoteClient(RemoteConnection connection)
    {
        this.connection = connection;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public boolean isTracked()
    {
        return tracked;
    }

    public void setTracked(boolean tracked)
    {
        this.tracked = tracked;
    }

    /** Takes an answer the server pushed for this handle; a plain client has no use for one. */
    protected void deliver(Response response)
    {
    }

    /**
     * Sends request TYPE with ARG for this handle and returns the server's answer; an error the
     * server answers with is thrown.
     */
    public Object invoke(int type, Object arg) throws SQLException
    {
        int requestId = RemoteConnection.nextId();
        SerialBuffer sb = new SerialBuffer(256);
        MessageEncoder.encode(data, requestId, type, arg, sb, connection.getContext());
        connection.trackRequest(this);
        try
        {
            connection.sendBytes(sb.getBuffer(), sb.size());
            Response response = connection.awaitResponse(this, type, requestId);
            if (response.value instanceof SQLException)
            {
                throw (SQLException) response.value;
            }
            if (response.value instanceof Exception)
            {
                throw ErrorFactory.create((Exception) response.value, 0x60000);
            }
            return response.value;
        }
        finally
        {
            connection.removeRequest(this);
        }
    }

    /**
     * Sends admin action CODE with PAYLOAD: the action's code, then the payload serialized.
     */
    public void sendAction(int code, Object payload) throws SQLException
    {
        SerialBuffer sb = new SerialBuffer(256);
        sb.writeRawInt(code);
        sb.serialize(payload, connection.getContext());
        connection.send((byte) 2, 0, 0, sb.getBuffer(), 0, sb.size());
    }

    /** Closes the connection this client uses. */
    public void stop()
    {
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
            // already closed
        }
    }
}
