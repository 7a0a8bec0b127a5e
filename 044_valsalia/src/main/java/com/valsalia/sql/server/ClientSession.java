/*
 * Serves one connected client on the server side of a socket link. Buffers are borrowed from the
 * listener's pool, plain messages go back through the listener's sendBuffer, and each request is
 * wrapped in a RequestPacket for the listener's processRequest. The session counts as closed once
 * its socket closes or the listener stops, and closing it also removes it from the listener.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ExpandableByteStream;
import com.valsalia.sql.common.SocketPeer;

import java.net.Socket;
import java.sql.SQLException;

/**
 * Represent a connected client.
 */
public class ClientSession extends SocketPeer {
    protected boolean isServerSide() {
        return true;
    }

    protected ExpandableByteStream newBuffer() {
        return owner.pool.borrowBuffer();
    }

    protected void handleMessage(ExpandableByteStream message) {
        owner.sendBuffer(message);
    }

    protected void handleMessage(byte[] ack, int requestId, int op, ExpandableByteStream stream) {
        owner.processRequest(new RequestPacket(this, ack, requestId, op, stream));
    }

    public boolean isClosed() {
        return super.isClosed() || owner.isStopped();
    }

    public void close() {
        super.close();
        owner.removeClient(this);
    }

    short status = 0;
    protected SocketListener owner;

    public ClientSession(SocketListener owner, Socket socket) throws SQLException {
        super(socket);
        this.owner = owner;
        handshake();

        // This line is reached only if the handshake returned without throwing, so a failed
        // handshake never schedules the session.
        this.owner.pool.workers.start(this);
    }
}
