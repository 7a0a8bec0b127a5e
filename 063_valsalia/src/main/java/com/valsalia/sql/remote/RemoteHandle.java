/*
 * Sends requests over a shared remote connection on behalf of one server-side object, identified
 * by the sql bytes it includes in every request, and waits for the matching reply. Each frame
 * holds a four-byte total length, a one-byte key length, the key, a message id from the connection
 * and a request type, optionally followed by an encoded argument. The reply is decoded, and an
 * SQLException reply is thrown. A handle must be bound before requesting, and closeRemote detaches
 * it after telling the server.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ResultEntry;

import java.sql.SQLException;

public class RemoteHandle {
    protected byte[]           sql;

    protected RemoteConnection connection = null;

    protected RemoteHandle(byte[] sql) {
        this.sql = sql;
    }

    /**
     * Records the connection and registers this handle with the connection's pending tasks.
     */
    protected void bind(RemoteConnection connection) {
        this.connection = connection;
        connection.addPendingTask(this);
    }

    public String getUrl() {
        return (this.connection == null) ? null : this.connection.getHost();
    }

    /**
     * Reports the connection's port, or 0 when unbound.
     */
    public int getConnectionId() {
        return (this.connection == null) ? 0 : this.connection.getPort();
    }

    protected Object request(int type) throws SQLException {
        ByteArrayBuilder b = connection.obtainBuffer();
        b.reset();
        // leave room for the length prefix written below
        b.setCount(4);

        // The key length is written as a single byte before the key bytes.
        b.writeByte((byte)this.sql.length);
        b.write(this.sql);

        int messageId = connection.nextRequestId();
        b.writeInt(messageId);
        b.writeInt(type);

        // Backfills the prefix with the full frame size including its own four bytes: a 5-byte key
        // gives 4+1+5+4+4 = 18.
        b.putInt(0, b.getCount());
        try {
            connection.sendRequest(b.getBuffer(), b.getCount());
        } finally {
            // The send buffer goes back to the connection's pool whether or not sending failed.
            connection.releaseBuffer(b);
        }
        ResultEntry resp = connection.waitForResult(this ,messageId, type);
        try {
            Object retVal = com.valsalia.sql.common.ArgumentCodec.decode(resp.buffer);
            // Reply type 65537 returns the decoded value as is, even when it is an SQLException.
            if (type == 65537) {
                return retVal;
            }
            if (retVal instanceof SQLException) {
                throw (SQLException)retVal;
            }
            return retVal;
        } finally {
            connection.releaseBuffer(resp.buffer);
        }
    }

    protected Object requestWith(int type, Object arg) throws SQLException {
        ByteArrayBuilder b = connection.obtainBuffer();
        b.reset();
        // leave room for the length prefix written below
        b.setCount(4);

        b.writeByte((byte)this.sql.length);
        b.write(this.sql);

        int messageId = connection.nextRequestId();
        b.writeInt(messageId);
        b.writeInt(type);

        try {
            // The argument follows the header, so the length is filled in only after encoding.
            com.valsalia.sql.common.ArgumentCodec.encode(b, arg);

            b.putInt(0, b.getCount());
            connection.sendRequest(b.getBuffer(), b.getCount());
        } finally {
            connection.releaseBuffer(b);
        }
        ResultEntry resp = connection.waitForResult(this, messageId, type);
        try {

            Object retVal = com.valsalia.sql.common.ArgumentCodec.decode(resp.buffer);

            if (type == 65537) {
                return retVal;
            }
            if (retVal instanceof SQLException) {
                throw (SQLException)retVal;
            }
            return retVal;
        } finally {
            connection.releaseBuffer(resp.buffer);
        }
    }

    protected void finalize() {
        closeRemote();
    }

    /**
     * Sends close request 4099 and ignores its failure. In all cases it then queues the handle on
     * the connection and unbinds it, so a second call returns at once.
     */
    protected void closeRemote() {
        if (connection == null) {
            return;
        }
        try {
            request(4099);
        } catch (SQLException e) {}
        finally {
            if (connection != null) {
                connection.enqueueTask(this);
                connection = null;
            }
        }
    }

    /**
     * Writes a prebuilt message without the key header and returns without waiting for a reply.
     */
    public void sendMessage(com.valsalia.sql.common.Message msg) throws SQLException {
        ByteArrayBuilder b = connection.obtainBuffer();
        try {
            com.valsalia.sql.common.Message.write(b, msg.type, msg.id, msg.data);
            connection.sendRequest(b.getBuffer(), b.getCount());
        } finally {
            connection.releaseBuffer(b);
        }
    }

}
