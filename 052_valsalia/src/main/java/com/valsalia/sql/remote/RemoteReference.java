/*
 * Client-side proxy for a server object named by an opaque handle. invoke and invokeWithArg build
 * a frame of total length, handle, request id, method id and an optional serialized argument, send
 * it through the session, and block in awaitReply for the reply with that id. attach must run
 * before any call, because every send path dereferences session. release sends method id 4099 and
 * unregisters the reference, then nulls session so that later calls to release do nothing.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteBuffer;
import com.valsalia.global.Response;
import com.valsalia.sql.common.Envelope;
import com.valsalia.sql.common.ObjectSerializer;

import java.sql.SQLException;

public class RemoteReference
{
    protected byte[] handle;
    protected RemoteSession session;


    protected RemoteReference(byte[] handle)
    {
        this.handle = handle;
    }

    /**
     * Registers this reference with the session it will send through.
     */
    protected void attach(RemoteSession session)
    {
        this.session = session;
        session.register(this);
    }

    /**
     * Returns null, or 0 for getTimeout, when the reference is not attached or has been released.
     */
    public String getUrl()
    {
        return session==null?null:session.getUrl();
    }

    public int getTimeout()
    {
        return session==null?0:session.getTimeout();
    }

    protected Object invoke(int methodid) throws SQLException
    {
        final ByteBuffer b = session.acquireBuffer();
        b.reset();
        b.reserve(4);
        // A single length byte comes before the handle bytes; the (byte) cast keeps only the low 8
        // bits of the length.
        b.writeByte((byte)handle.length);
        b.write(handle);
        // The id comes from a shared counter and is how awaitReply matches the reply to this
        // request.
        final int requestID = RemoteSession.nextRequestId();
        b.writeInt(requestID);
        b.writeInt(methodid);
        // fill in the total length in the reserved header
        b.writeIntAt(0,b.length());
        try
        {
            session.send(b.getBytes(),b.length());
        }
        finally
        {
            session.releaseBuffer(b);
        }

        Response a = session.awaitReply(this,requestID,methodid);
        try
        {
            Object obj = ObjectSerializer.readValue(a.data);
            // For method id 65537 the decoded value is returned as is, even when it is an
            // SQLException; for every other id such a value is thrown.
            if (methodid==65537)
            {
                return obj;
            } else {
                if (obj instanceof SQLException)
                {
                    throw (SQLException)obj;
                } else {
                    return obj;
                }
            }
        }
        finally
        {
            // The reply data is returned to the pool once it has been decoded.
            session.releaseBuffer(a.data);
        }
    }
    protected Object invokeWithArg(int methodid,Object arg) throws SQLException
    {
        final ByteBuffer b = session.acquireBuffer();
        b.reset();
        b.reserve(4);
        b.writeByte((byte)handle.length);
        b.write(handle);
        final int requestID = RemoteSession.nextRequestId();
        b.writeInt(requestID);
        b.writeInt(methodid);
        // The argument is serialized after the method id, so the frame differs from invoke only by
        // this trailing value.
        ObjectSerializer.serialize(b,arg);
        // fill in the total length in the reserved header
        b.writeIntAt(0,b.length());
        try
        {
            session.send(b.getBytes(),b.length());
        }
        finally
        {
            session.releaseBuffer(b);
        }

        Response a = session.awaitReply(this,requestID,methodid);
        try
        {
            Object obj = ObjectSerializer.readValue(a.data);
            if (methodid==65537)
            {
                return obj;
            } else {
                if (obj instanceof SQLException)
                {
                    throw (SQLException)obj;
                } else {
                    return obj;
                }
            }
        }
        finally
        {
            session.releaseBuffer(a.data);
        }
    }

    /**
     * Sends the release call when the object is collected.
     */
    protected void finalize()
    {
        release();
    }

    protected void release()
    {
        if (session!=null)
        {
            try
            {
                invoke(4099);
            }
            catch (java.sql.SQLException sqle)
            {
                return;
            }
            finally
            {
                if (session!=null)
                {
                    session.unregister(this);
                    session = null;
                }
            }
        }
    }

    /**
     * Writes the envelope directly with no handle framing and waits for no reply.
     */
    public void sendConnectionInfo(Envelope envelope) throws SQLException
    {

        ByteBuffer bb = session.acquireBuffer();
        try
        {
            Envelope.writeEnvelope(bb, envelope.requestId, envelope.values, envelope.extra);
            session.send(bb.getBytes(), bb.length());
        }
        finally
        {
            session.releaseBuffer(bb);
        }
    }
}
