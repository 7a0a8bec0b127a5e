package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.Response;
import com.valsalia.sql.common.IndexedMessage;
import com.valsalia.sql.common.ObjectSerializer;

import java.sql.SQLException;

/**
 * Statement-side command bound to a RemoteChannel. Each request is a framed message carrying this
 * command's SQL bytes, and the caller blocks until the reply with the same request id arrives.
 */
public class RemoteCommand {
    protected byte[] sqlBytes;
    protected RemoteChannel session;

    protected RemoteCommand(byte[] sql) {
        this.sqlBytes = sql;
    }

    protected void attach(RemoteChannel channel) {
        session = channel;
        channel.addPending(this);
    }

    public String getSqlText() {
        return session == null ? null : session.getHost();
    }

    public int getUpdateCount() {
        return session == null ? 0 : session.getPort();
    }

    /**
     * Frame layout: a 4-byte big-endian total length, one SQL length byte, the SQL bytes, the
     * request id and the command code. For 10 SQL bytes the frame is 4+1+10+4+4 = 23 bytes.
     */
    protected Object sendRequest(int command) throws SQLException {
        ByteArrayBuilder buffer = session.obtainBuffer();
        buffer.reset();
        // reserve room for the frame length, patched in once the frame is complete
        buffer.setCount(4);
        buffer.writeByte((byte)sqlBytes.length);
        buffer.write(sqlBytes);

        int id = RemoteChannel.nextId();
        buffer.writeIntBE(id);
        buffer.writeIntBE(command);
        // The patched length counts the 4-byte length field itself.
        buffer.putIntBE(0, buffer.getCount());
        try {
            session.sendBytes(buffer.getBuffer(), buffer.getCount());
        } finally {
            // The send buffer goes back to the session even when sending fails.
            session.releaseBuffer(buffer);
        }

        Response response = session.waitResult(this, id, command);
        try {
            Object result = ObjectSerializer.readValue(response.buffer);
            // For command 65537 an SQLException result is handed back as a value, not thrown.
            if (command == 65537) {
                return result;
            }
            if (result instanceof SQLException) {
                throw (SQLException)result;
            }
            return result;
        } finally {
            // The response buffer is released after decoding, including when the result is thrown.
            session.releaseBuffer(response.buffer);
        }
    }

    protected Object sendRequestWithArg(int command, Object arg) throws SQLException {
        ByteArrayBuilder buffer = session.obtainBuffer();
        buffer.reset();
        // reserve room for the frame length, patched in once the frame is complete
        buffer.setCount(4);
        buffer.writeByte((byte)sqlBytes.length);
        buffer.write(sqlBytes);

        int id = RemoteChannel.nextId();
        buffer.writeIntBE(id);
        buffer.writeIntBE(command);
        try {
            // The argument goes after the command code, so the length patch below must come after it.
            ObjectSerializer.writeValue(buffer, arg);
            buffer.putIntBE(0, buffer.getCount());
            session.sendBytes(buffer.getBuffer(), buffer.getCount());
        } finally {
            // The buffer goes back also when the argument can't be written.
            session.releaseBuffer(buffer);
        }

        Response response = session.waitResult(this, id, command);
        try {
            Object result = ObjectSerializer.readValue(response.buffer);
            if (command == 65537) {
                return result;
            }
            if (result instanceof SQLException) {
                throw (SQLException)result;
            }
            return result;
        } finally {
            session.releaseBuffer(response.buffer);
        }
    }

    protected void finalize() {
        close();
    }

    /**
     * Sends command 4099 and ignores any SQLException. The command is then passed to
     * schedulePending and the session is dropped, so a second call returns at once. finalize also
     * lands here.
     */
    protected void close() {
        if (session == null) {
            return;
        }
        try {
            sendRequest(4099);
        } catch (SQLException e) {
        } finally {
            if (session != null) {
                session.schedulePending(this);
                session = null;
            }
        }
    }

    /**
     * Frame built by IndexedMessage.writeRequest. This method does not wait for a reply.
     */
    public void writeCommand(IndexedMessage message) throws SQLException {
        ByteArrayBuilder buffer = session.obtainBuffer();
        try {
            IndexedMessage.writeRequest(buffer, message.requestId, message.indices, message.payload);
            session.sendBytes(buffer.getBuffer(), buffer.getCount());
        } finally {
            session.releaseBuffer(buffer);
        }
    }
}
