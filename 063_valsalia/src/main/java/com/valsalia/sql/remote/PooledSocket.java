package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ResultEntry;
import com.valsalia.sql.common.PacketHandler;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

/**
 * One socket of a RemoteConnection's pool, the client side of the packet protocol (missing from
 * the first commit, written from RemoteConnection, which opens, writes, pools and closes it). After
 * the handshake its receive loop runs on its own daemon thread: each answer is filed in the
 * connection's result cache, where the waiting request finds it by handle, request id and code;
 * a plain message goes to the connection's output queue.
 */
class PooledSocket extends PacketHandler {
    private final RemoteConnection connection;

    PooledSocket(RemoteConnection connection, SocketLayer socket) throws SQLException {
        super(socket);
        this.connection = connection;
        try {
            handshake();
        } catch (SQLException | RuntimeException e) {
            try {
                socket.close();
            } catch (java.io.IOException ignored) {
            }
            throw e;
        }
        Thread reader = new Thread(this, "remote socket " + connection.getHost() + ":" + connection.getPort());
        reader.setDaemon(true);
        reader.start();
    }

    protected boolean isServerSide() {
        return false;
    }

    protected ByteArrayBuilder createBuffer() {
        return connection.obtainBuffer();
    }

    protected void handleMessage(ByteArrayBuilder buf) {
        connection.queueOutput(buf);
    }

    protected void handleCall(byte[] signature, int id, int flags, ByteArrayBuilder buf) {
        connection.putResult(new ResultEntry(signature, id, flags, buf));
    }

    /** The socket waits for answers as long as its connection is open. */
    protected int nextTimeout(int oldTimeout) {
        if (connection.isClosed())
            close();
        return oldTimeout;
    }

    public boolean isClosed() {
        return super.isClosed();
    }
}
