package com.valsalia.msg.remote;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.Response;
import com.valsalia.sql.common.BaseChannel;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

/**
 * remote client channel
 * <p/>
 */
public class RemoteChannel extends BaseChannel {
    private RemoteConnection connection;

    protected boolean isPersistent() {
        return false;
    }

    protected int mapIndex(int r) {
        return r;
    }

    protected ByteBuilder createWriter() {
        return this.connection.borrowWriter();
    }

    protected void recycleWriter(ByteBuilder r) {
        this.connection.recycleBuffer(r);
    }

    /**
     * Replies land in the connection's response cache, where sendRequest polls for them.
     */
    protected void dispatchResponse(byte[] resp, int off, int len, ByteBuilder reader) {
        this.connection.storeResponse(new Response(resp, off, len, reader));
    }

    protected boolean isClosed() {
        // Closing the connection makes all its channels report closed.
        return super.isClosed() || this.connection.isClosed();
    }

    public void release() {
        super.release();
        // Also takes this channel off the connection's list and open count.
        this.connection.releaseChannel(this);
    }

    public RemoteChannel(RemoteConnection rc, SocketLayer layer) throws SQLException {
        super(layer);
        this.connection = rc;
        // Initialized before the reader thread starts. The thread is a daemon, so it does not keep
        // the JVM alive.
        super.initialize();
        Thread r = new Thread(this);
        r.setDaemon(true);
        r.start();
    }
}
