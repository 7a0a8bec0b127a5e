/*
 * Server-side protocol connection bound to a channel daemon: it handshakes on construction and
 * then registers with the daemon, passes each incoming frame to the daemon as a ServerStream and
 * outgoing request buffers to the daemon's send, and unregisters on close.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.msg.ProtocolConnection;
import com.dorlafen.msg.MessageSocket;

import java.sql.SQLException;

public class ServerSession extends ProtocolConnection {
    short statusCode = 0;
    protected AbstractChannelDaemon engine;

    @Override
    protected boolean isClient() {
        return true;
    }

    @Override
    protected void handleRequest(BinaryBuffer buffer) {
        this.engine.send(buffer);
    }

    @Override
    protected void handleMessage(byte[] data, int offset, int length, BinaryBuffer buffer) {
        this.engine.handleFrame(new ServerStream(this, data, offset, length, buffer));
    }

    @Override
    public boolean isFinished() {
        // Also finished once the daemon stops, even if the connection itself is open.
        return super.isFinished() || this.engine.isStopped();
    }

    @Override
    public void close() {
        super.close();
        this.engine.removeSubscriber(this);
    }

    public ServerSession(AbstractChannelDaemon engine, MessageSocket transport) throws SQLException {
        super(transport);
        this.engine = engine;
        this.handshake();
        // Registration follows the handshake, so a session whose handshake throws is never added.
        engine.addSubscriber(this);
    }

    @Override
    protected int adjustIdleTime(int idleTime) {
        return idleTime;
    }
}
