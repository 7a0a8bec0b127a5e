/*
 * Client-side socket peer that hands incoming data to a RemoteConnector: whole replies go to its
 * reply queue, framed query results to its result cache, and buffers come from its pool. The
 * constructor runs the handshake first and closes the socket if the handshake throws.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.QueryResult;
import com.valsalia.sql.common.SocketPeer;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

public class RemoteChannel extends SocketPeer {
    private RemoteConnector session;

    protected boolean isServerSide() {
        return false;
    }

    protected ExpandableByteStream newBuffer() {
        return this.session.takeBuffer();
    }

    protected void handleMessage(ExpandableByteStream data) {
        this.session.queueReply(data);
    }

    protected void handleMessage(byte[] data, int off, int len, ExpandableByteStream buffer) {
        this.session.cacheResult(new QueryResult(data, off, len, buffer));
    }

    public boolean isClosed() {
        return (super.isClosed()) || (this.session == null) || (this.session.isDisconnected());
    }


    public RemoteChannel(RemoteConnector session, Socket s) throws SQLException {
        super(s);

        this.session = session;
        try {
            handshake();
        } catch (SQLException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        // The peer's run loop starts only after a successful handshake, so a failed handshake
        // leaves no thread behind.
        new Thread(this).start();
    }
}
