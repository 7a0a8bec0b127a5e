/*
 * Socket connection for one channel of a RemoteConnection. Its hooks take write buffers from the
 * owner's writer pool and hand used buffers to the owner's buffer pool. Each incoming message is
 * stored as a Response, which RemoteConnection.sendRequest later removes by key.
 */
package com.valsalia.msg.remote;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Response;
import com.valsalia.sql.common.SocketConnection;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

/**
 * remote client channel
 * <p/>
 */
public class RemoteChannel extends SocketConnection {
    private RemoteConnection connection;

    protected boolean isReady() {
        return true;
    }

    protected int adjust(int r) {
        return r;
    }

    protected ByteBuilder newBuffer() {
        return this.connection.borrowWriter();
    }

    protected void handleBuffer(ByteBuilder r) {
        this.connection.recycleBuffer(r);
    }

    protected void handleMessage(byte[] resp, int off, int len, ByteBuilder reader) {
        this.connection.storeResponse(new Response(resp, off, len, reader));
    }

    protected boolean isStopped() {
        // A channel also counts as stopped once its owning connection has been closed.
        return super.isStopped() || this.connection.isClosed();
    }

    public void disconnect() {
        super.disconnect();
        this.connection.releaseChannel(this);
    }

    public RemoteChannel(RemoteConnection rc, SocketLayer layer) throws SQLException {
        super(layer);
        this.connection = rc;
        // Started only after the connection field is set, because the overridden hooks dereference
        // it.
        start();
    }
}
