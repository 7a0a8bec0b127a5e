/*
 * Runs one dispatch loop, started by the constructor through the host's task poster, that drains
 * two queues: a response queue of SerialBuffer actions and Notification events, and a request
 * queue of ClientRequest objects. A request is taken only in a pass where the response queue was
 * empty. A request is either handed to a RequestWorker or processed inline: its target is
 * resolved, passed through the subclass hooks invoke and respond, encoded into a pooled buffer and
 * sent back on the request's header. Actions start, stop, refresh, restore or close services and
 * connections, and events are broadcast through dispatchData when sessions exist. close() ends the
 * loop.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Context;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.MessageEncoder;
import com.dorlafen.msg.Notification;
import com.dorlafen.msg.ProtocolCodes;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.sender.ChannelHolder;
import com.dorlafen.msg.sender.ChannelRef;

import java.sql.SQLException;

public abstract class MessageDispatcher implements Runnable
{
    /**
     * Holds ClientRequest objects in arrival order; every access to its contents locks on the list
     * itself.
     */
    private LinkedObjectList requestQueue = new LinkedObjectList();
    /**
     * Holds both SerialBuffer actions and Notification events in one FIFO, so the two kinds are
     * handled in the order they were queued.
     */
    private LinkedObjectList responseQueue = new LinkedObjectList();
    protected ServerChannel server;
    /**
     * Volatile so the dispatch thread sees close() from another thread on its next pass.
     */
    private volatile boolean closed = false;
    private BufferPool bufferPool = new BufferPool();

    public abstract boolean isHandled(int command);

    /**
     * Defaults to false, so every request counts as non-local unless a subclass overrides this.
     */
    protected boolean isLocal(ClientRequest channel)
    {
        return false;
    }

    protected abstract Object invoke(ServiceHost host, ClientRequest channel, Object target);

    protected abstract Object respond(ClientRequest channel, Object result) throws SQLException;

    /**
     * Resolves the channel's target to a MessageConnection by unwrapping a ChannelHolder or ChannelRef.
     * Returns null when the target is absent or of another type.
     */
    protected MessageConnection findConnection(ClientRequest channel)
    {
        // Uses the same handleRequest resolution as process(), so both see the same target for a
        // given request.
        Object target = server.handleRequest(channel);

        if (target != null)
        {
            if ((target instanceof MessageConnection))
                return (MessageConnection)target;

            if ((target instanceof ChannelHolder))
                return ((ChannelHolder)target).getConnectionState();

            if ((target instanceof ChannelRef))
                try
                {
                    return ((ChannelRef)target).getChannelHolder().getConnectionState();
                }
                catch (NullPointerException e)
                {
                    // a reference without a holder has no connection
                }

        }

        return null;
    }

    protected void enqueueRequest(ClientRequest channel)
    {
        synchronized (requestQueue)
        {
            requestQueue.addLast(channel);
        }
    }

    protected void enqueueResponse(SerialBuffer buffer)
    {
        synchronized (responseQueue)
        {
            responseQueue.addLast(buffer);
        }
    }

    protected void enqueueEvent(Notification notification)
    {
        synchronized (responseQueue)
        {
            responseQueue.addLast(notification);
        }
    }

    protected MessageDispatcher(ServerChannel server)
    {
        this.server = server;
        // Posting here starts run() as soon as the object exists, so subclass fields set after
        // this call may not yet be visible to the loop.
        server.server.postTask(this);
    }

    protected void finalize() throws SQLException
    {
        close();
        requestQueue = null;
        responseQueue = null;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void close()
    {
        closed = true;
        // The loop may still be in a pass when the pool is disposed; the loop itself stops only at
        // its next check of closed.
        bufferPool.dispose();
    }

    public final void run()
    {
        while (!closed)
        {
            Object pending = null;
            SerialBuffer action = null;

            synchronized (responseQueue)
            {
                // One item per pass, so a long response backlog delays all requests until it
                // drains.
                if (responseQueue.getSize() > 0)
                {
                    pending = responseQueue.removeFirst();
                }

            }

            if (pending != null)
            {
                if ((pending instanceof SerialBuffer))
                {
                    action = (SerialBuffer)pending;
                    try
                    {
                        handleAction(action, server.getContext());
                    }
                    catch (Exception e)
                    {
                        // A failed action becomes a type-999 event on the same queue, so it is
                        // broadcast on a later pass.
                        enqueueEvent(new Notification(999, null, e));
                        System.err.println(e);
                    }
                }
                else
                {
                    try
                    {
                        sendEvent((Notification)pending);
                    }
                    catch (SQLException e)
                    {
                        System.err.println(e);
                    }
                }

            }
            else
            {
                ClientRequest channel = null;

                synchronized (requestQueue)
                {
                    if (requestQueue.getSize() > 0)
                    {
                        channel = (ClientRequest)requestQueue.removeFirst();
                    }

                }

                if (channel != null)
                {
                    // A request goes to a RequestWorker only if it is not synchronous, not local
                    // and not handled, more work is still queued, and the host has at most 600
                    // tasks. Any other request is processed here, in order.
                    if ((!ProtocolCodes.isSynchronous(channel.type)) && (!isLocal(channel)) && (!isHandled(channel.type)) && (requestQueue.getSize() + responseQueue.getSize() > 0) && (server.server.getTaskCount() <= 600))
                    {
                        new RequestWorker(this, channel);
                    }
                    else
                        try
                        {
                            process(channel);
                        }
                        catch (SQLException e)
                        {
                        }
                }

                // Sleeps 1 ms only when both queues are empty, keeping the loop from spinning
                // while idle.
                if (requestQueue.getSize() + responseQueue.getSize() <= 0)
                    try
                    {
                        Thread.sleep(1L);
                    }
                    catch (InterruptedException e)
                    {
                    }
            }
        }
        // Runs once closed is set, dropping any requests and events that were still queued.
        requestQueue.clear();
        responseQueue.clear();
    }

    protected byte[] appendTrailingInt(byte[] data, int value)
    {
        // For a 6-byte array the result has 10 bytes, with value written at offsets 6 to 9.
        byte[] extended = new byte[data.length + 4];
        System.arraycopy(data, 0, extended, 0, data.length);
        ByteUtil.writeInt(value, extended, data.length, 4);
        return extended;
    }

    protected void process(ClientRequest channel) throws SQLException
    {
        Object target = server.handleRequest(channel);
        Object result;
        // An unresolved target skips invoke(), and errorFor() builds the reply that is sent back
        // instead.
        if (target == null)
            result = errorFor(channel);
        else
            result = invoke(server.server, channel, target);

        try
        {
            result = respond(channel, result);
        }
        catch (SQLException e)
        {
            // The client is answered with the error, as for a handle that no longer resolves.
            result = e;
        }

        // The buffer is returned to the pool in finally, so it is released even when encoding or
        // sending throws.
        SerialBuffer buffer = bufferPool.acquire();
        try
        {
            MessageEncoder.encode(channel.getPayload(), channel.requestId, channel.type, result, buffer, server.getContext());
            channel.header.send(buffer.getBuffer(), 0, buffer.size());
        }
        finally
        {
            bufferPool.release(buffer);
        }
    }

    /**
     * The handle that the client OWNER sends back to reach the object whose ids are TARGET (its
     * connection's first): the id of the service holding that connection, then those ids, 4 bytes
     * each, as a connection's own handle is answered. Null when no service holds the connection.
     */
    protected Object handleAction(ClientConnection owner, int[] target)
    {
        Server service = server.server.findServiceWithChild(target[0]);
        if (service == null)
            return null;
        // A target of two ids gives 12 bytes: the service id at offset 0, target[0] at offset 4
        // and target[1] at offset 8. target needs at least one element, since target[0] is read
        // first.
        byte[] handle = new byte[4 * (target.length + 1)];
        ByteUtil.writeInt(service.getId2(), handle, 0, 4);
        for (int i = 0; i < target.length; i++)
            ByteUtil.writeInt(target[i], handle, 4 * (i + 1), 4);
        return handle;
    }

    protected void handleAction(SerialBuffer buffer, Context context) throws SQLException
    {
        // The first 4 bytes hold the action code, and index[0] = 4 starts the serialized payload
        // right after them.
        int action = buffer.getInt(0);
        int[] index = SerialBuffer.newIndex();
        index[0] = 4;
        Object payload = SerialBuffer.readObject(buffer.getBuffer(), index, context);

        switch (action)
        {
        case 100:
        {
            // The payload for 100, 101, 103, 200 and 201 is an int array whose first element is
            // the service id; for 100 and 101 an unknown id is ignored.
            Server service = server.server.findServiceById(((int[])payload)[0]);
            if (service != null)
                service.start();
            break;
        }
        case 101:
        {
            Server service = server.server.findServiceById(((int[])payload)[0]);
            if (service != null)
                service.stop();
            break;
        }
        case 103:
        {
            Server service = server.server.findServiceById(((int[])payload)[0]);
            // Here the lookup result, even null, goes to refreshService unchecked.
            server.server.refreshService(service);
            break;
        }
        case 104:
        {
            // As for 102, the snapshot follows the target; its first element holds the service id.
            Object[] snapshot = (Object[])((Object[])payload)[1];
            Server service = server.server.findServiceById(((int[])snapshot[0])[0]);
            server.server.restoreFromSnapshot(service, snapshot);
            break;
        }
        case 102:
            server.server.restoreService((Object[])((Object[])payload)[1]);
            break;
        case 200:
        {
            int[] ids = (int[])payload;
            Server service = server.server.findServiceById(ids[0]);
            if (service != null);
            break;
        }
        case 201:
        {
            int[] ids = (int[])payload;
            Server service = server.server.findServiceById(ids[0]);
            if (service != null)
            {
                // ids[1] names the child connection within the service found by ids[0].
                MessageConnection connection = service.findChild(ids[1]);
                if (connection != null) {
                    connection.close();
                }
            }
        }
        }
    }

    private void sendEvent(Notification notification) throws SQLException
    {
        // With no sessions the notification is dropped and no buffer is taken.
        if (server.hasSessions())
        {
            SerialBuffer buffer = bufferPool.acquire();
            try
            {
                // The type is negated when encoded, so the failure event 999 goes out as -999.
                Notification.encode(buffer, server.getContext(), -notification.type, notification.ids, notification.payload);

                server.dispatchData(buffer.getBuffer(), 0, buffer.size());
            }
            finally
            {
                bufferPool.release(buffer);
            }
        }
    }

    protected static Object errorFor(ClientRequest channel)
    {
        // Types 1027 and 1028 get a fixed reply (null and Boolean.TRUE) instead of an error.
        if (channel.type == 1027) {
            return null;
        }

        if (channel.type == 1028) {
            return Boolean.TRUE;
        }
        String kind;
        // The payload length picks the kind. 2 bytes gives control, any other length up to 4 gives
        // server, 5 to 8 gives connection, 9 to 12 gives statement, and anything longer gives
        // resultSet. An 8-byte payload gives "Remote connection has been closed."
        if (channel.getPayload().length == 2)
            kind = "control";
        else if (channel.getPayload().length <= 4)
            kind = "server";
        else if (channel.getPayload().length <= 8)
            kind = "connection";
        else if (channel.getPayload().length <= 12)
            kind = "statement";
        else {
            kind = "resultSet";
        }

        return ErrorFactory.create("Remote " + kind + " has been closed.", 393216);
    }

    protected static void reportError(Object object, Exception error)
    {
        try
        {
            MessageConnection connection = null;

            // Unwraps the object the same way findConnection() does; any other type leaves
            // connection null and nothing is reported.
            if ((object instanceof MessageConnection)) {
                connection = (MessageConnection)object;
            } else if ((object instanceof ChannelHolder)) {
                connection = ((ChannelHolder)object).getConnectionState();
            }
            else if ((object instanceof ChannelRef)) {
                connection = ((ChannelRef)object).getChannelHolder().getConnectionState();
            }

            if (connection != null)
            {
                Server service = connection.getServer();
                service.setError(error);
                // Records the error on the connection's server, then dispatches event 999 for that
                // server to its owner. Any exception along the way is swallowed, so the caller
                // never sees one.
                service.getOwner().dispatch(999, service);
            }
        }
        catch (Exception e)
        {
        }
    }
}
