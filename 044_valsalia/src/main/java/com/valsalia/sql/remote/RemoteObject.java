/*
 * Client-side proxy for a server object named by an opaque handle, making calls through a
 * RemoteConnector. attach registers the proxy with the session. invoke and invokeWith frame a
 * request, send it, then block for the reply carrying the same sequence number and decode one
 * value from it. release makes a final call and deregisters the proxy, and finalize also calls it.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.QueryResult;
import com.valsalia.sql.common.Packet;
import com.valsalia.sql.common.ProtocolUtil;

import java.sql.SQLException;

public class RemoteObject {

    protected byte[] handle;

    protected RemoteConnector session;

    protected RemoteObject(byte[] handle) {
        this.handle = handle;
    }

    protected void attach(RemoteConnector session) {
        this.session = session;
        session.addRequest(this);
    }

    public String getName() {
        return session == null ? null : session.getHost();
    }

    public int getId() {
        return session == null ? 0 : session.getPort();
    }

    /**
     * Request layout is a 4-byte total length, one handle-length byte, the handle bytes, an int
     * sequence number and an int method code. A 16-byte handle gives 4+1+16+4+4 = 29 as the length
     * prefix. The byte cast keeps only the low eight bits of the handle length.
     */
    protected Object invoke(int method) throws SQLException {
        Object retval;
        Object value;

        ExpandableByteStream buf = this.session.takeBuffer();
        buf.reset();
        buf.setCount(4);
        buf.writeByte((byte) this.handle.length);
        buf.write(this.handle);
        int seq = this.session.nextSequence();
        buf.writeInt(seq);
        buf.writeInt(method);
        // the leading four bytes hold the total request length
        buf.putInt(0, buf.getCount());
        try {
            this.session.sendRequest(buf.getBuffer(), buf.getCount());
        } finally {
            this.session.returnBuffer(buf);
        }

        // The sequence number written into the request is what pairs this call with its reply.
        QueryResult batch = this.session.waitForResult(this, seq, method);
        try {
            retval = ProtocolUtil.readValueFrom(batch.reply);
            RETURN_VALUE:
            {
                // For method 65537 a decoded SQLException is returned as the value. For every
                // other method it is thrown to the caller.
                if (method == 65537) {
                    value = retval;
                } else {
                    if (retval instanceof SQLException) {
                        throw (SQLException) retval;
                    }
                    value = retval;
                }
            }
        } finally {
            // The reply buffer is returned to the session pool after decoding, including when the
            // decoded exception is thrown.
            this.session.returnBuffer(batch.reply);
        }

        return value;
    }

    protected Object invokeWith(int method, Object params) throws SQLException {
        Object retval;
        Object value;

        ExpandableByteStream buf = this.session.takeBuffer();
        int seq;
        try {
            buf.reset();
            buf.setCount(4);
            buf.writeByte((byte) this.handle.length);
            buf.write(this.handle);
            seq = this.session.nextSequence();
            buf.writeInt(seq);
            buf.writeInt(method);
            ProtocolUtil.serialize(buf, params);
            // The length prefix is written last, after serialization, so it covers the parameters
            // as well.
            buf.putInt(0, buf.getCount());
            this.session.sendRequest(buf.getBuffer(), buf.getCount());
        } finally {
            this.session.returnBuffer(buf);
        }

        QueryResult batch = this.session.waitForResult(this, seq, method);
        try {
            retval = ProtocolUtil.readValueFrom(batch.reply);
            RETURN_VALUE:
            {
                if (method == 65537) {
                    value = retval;
                } else {
                    if (retval instanceof SQLException) {
                        throw (SQLException) retval;
                    }
                    value = retval;
                }
            }
        } finally {
            this.session.returnBuffer(batch.reply);
        }

        return value;
    }

    protected void finalize() {
        release();
    }

    /**
     * Repeated calls do nothing, because the finally block clears session. A failure of the
     * closing call is swallowed, but deregistration still happens.
     */
    protected void release() {
        if (this.session == null) {
            return;
        }
        try {
            invoke(4099);
        } catch (SQLException e) {
            return;
        } finally {
            if (this.session != null) {
                this.session.completeRequest(this);
                this.session = null;
            }
        }
    }

    /**
     * The packet uses Packet.writeRequest framing rather than the handle layout of invoke, and no
     * reply is awaited.
     */
    public void send(Packet p) throws SQLException {
        ExpandableByteStream buf = this.session.takeBuffer();
        try {
            Packet.writeRequest(buf, p.status, p.indexes, p.payload);
            this.session.sendRequest(buf.getBuffer(), buf.getCount());
        } finally {
            this.session.returnBuffer(buf);
        }
    }
}
