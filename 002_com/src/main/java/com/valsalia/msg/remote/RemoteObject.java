/*
 * Base for client objects that live on a remote server, each named by a handle byte array and
 * bound to a shared RemoteConnection. Construction registers the object with its connection, which
 * keeps that connection open. close sends a close request and deregisters the object, which may
 * let the connection be released. A request is framed into a pooled writer, sent with sendPacket,
 * and answered by polling the connection for the reply with the same handle, request id and
 * function.
 */
package com.valsalia.msg.remote;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Response;
import com.valsalia.sql.common.Parameters;

import java.sql.SQLException;

/**
 * remote client object
 * <p/>
 */
public class RemoteObject {
    protected byte[] handle;
    protected RemoteConnection connection;

    protected RemoteObject(byte[] handle, RemoteObject remoteObject) {
        // Binds the new handle to the connection of remoteObject.
        this(handle, remoteObject.connection);
    }

    protected RemoteObject(byte[] handle, RemoteConnection remoteConnection) {
        this.handle = handle;
        this.connection = remoteConnection;
        remoteConnection.addStatement(this);
    }

    public String getHost() {
        return this.connection == null ? null : connection.getHost();
    }

    public String getPort() {
        return this.connection == null ? null : connection.getPort();
    }

    public int getTimeout() {
        return this.connection == null ? 0 : connection.timeout;
    }

    protected void ping() {
        // Sends only after a 0x6001 reply has filled the connection buffer; the connection timeout
        // is lowered to 1000 for this one request, restored in finally, and any failure is
        // ignored.
        if (this.connection.buffer.length > 0) {
            int timeout = this.connection.timeout;
            this.connection.timeout = 1000;
            try {
                this.sendRequest(0x8001);
            } catch (SQLException e) {
            } finally {
                this.connection.timeout = timeout;
            }
        }
    }

    protected Object sendRequest(int function) throws SQLException {
        ByteBuilder writer = connection.borrowWriter();
        writer.reset();
        // Frame: 4-byte total length, 1-byte handle length, handle, request id and function. With
        // an 8-byte handle that is 4+1+8+4+4 = 21 bytes, which putInt writes back at offset 0.
        writer.skip(4);
        // Only the low 8 bits of the handle length are written.
        writer.writeByte((byte) handle.length);
        writer.write(handle);
        int requestId = RemoteConnection.nextRequestId();
        writer.writeInt(requestId);
        writer.writeInt(function);
        writer.putInt(0, writer.size());
        try {
            connection.sendPacket(writer.getBytes(), writer.size());
        } finally {
            // The writer goes back to the pool whether or not the send fails.
            connection.releaseWriter(writer);
        }
        Response r = connection.sendRequest(this, requestId, function);
        try {
            Object result = r.buffer.readObject();
            // Function 0x10001 returns its result as is, even an SQLException; other functions
            // rethrow a returned SQLException.
            if (function == 0x10001) {
                return result;
            }
            if (result instanceof SQLException) {
                throw (SQLException) result;
            }
            return result;
        } finally {
            // The reply buffer goes into the writer pool for reuse.
            connection.releaseWriter(r.buffer);
        }
    }

    protected final Object sendRequestWithValue(int function, Object param1) throws SQLException {
        ByteBuilder writer = connection.borrowWriter();
        writer.reset();
        writer.skip(4);
        writer.writeByte((byte) handle.length);
        writer.write(handle);
        int requestId = RemoteConnection.nextRequestId();
        writer.writeInt(requestId);
        writer.writeInt(function);
        // Same frame as sendRequest, with param1 serialized after the function code.
        writer.writeObject(param1);
        writer.putInt(0, writer.size());
        try {
            connection.sendPacket(writer.getBytes(), writer.size());
        } finally {
            connection.releaseWriter(writer);
        }
        Response r = connection.sendRequest(this, requestId, function);
        try {
            Object result = r.buffer.readObject();
            if (function == 0x10001) {
                return result;
            }
            if (result instanceof SQLException) {
                throw (SQLException) result;
            }
            // The first 0x6001 reply on a connection copies the first four bytes of its result
            // into the shared buffer, so that result must be an array of at least four bytes.
            if (function == 0x6001 && connection.buffer.length == 0) {
                connection.buffer = new byte[4];
                System.arraycopy(result, 0, connection.buffer, 0, 4);
            }
            return result;
        } finally {
            connection.releaseWriter(r.buffer);
        }
    }

    protected void finalize() {
        close();
    }

    public void close() {
        if (connection != null) {
            try {
                // Errors from the close request are ignored; the object is still deregistered and
                // its connection nulled, so a second close does nothing.
                sendRequest(0x1003);
            } catch (SQLException e) {
            } finally {
                if (connection != null) {
                    connection.removeStatement(this);
                    connection = null;
                }
            }
        }
    }

    public void writeParameters(Parameters p) throws SQLException {
        ByteBuilder writer = connection.borrowWriter();
        try {
            // Sent as a packet of its own, without the handle and request-id header, and no reply
            // is awaited.
            Parameters.writeTo(writer, p.types, p.values, p.count);
            connection.sendPacket(writer.getBytes(), writer.size());
        } finally {
            connection.releaseWriter(writer);
        }
    }
}
