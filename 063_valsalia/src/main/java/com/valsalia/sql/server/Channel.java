package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.sql.common.PacketHandler;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

/**
 * One client socket of a socket server: after the handshake it reads the client's calls on the
 * server's executor and hands each to the server; answers go back through dispatch. sessionId is
 * the admin session the channel is bound to (0: none).
 */
public class Channel extends PacketHandler {
    private final SocketServer server;
    public short sessionId = 0;

    public Channel(SocketServer server, SocketLayer socket) throws SQLException {
        super(socket);
        this.server = server;
        handshake();
        server.context.executor.execute(this);
    }

    protected boolean isServerSide() {
        return true;
    }

    protected ByteArrayBuilder createBuffer() {
        return server.context.obtainBuffer();
    }

    /** Plain packets are the notices of admin clients; the server has nothing to answer them. */
    protected void handleMessage(ByteArrayBuilder buf) {
        server.context.release(buf);
    }

    protected void handleCall(byte[] signature, int id, int flags, ByteArrayBuilder buf) {
        server.processRequest(new Request(this, signature, id, flags, buf));
    }

    /** A client that stays silent is waited for as long as the server runs. */
    protected int nextTimeout(int oldTimeout) {
        if (server.isClosed())
            close();
        return oldTimeout;
    }

    public void dispatch(byte[] data, int offset, int length) throws SQLException {
        write(data, offset, length);
    }

    public void close() {
        super.close();
        server.removeChannel(this);
    }
}
