/*
 * One client connection to the remote server, owned by a RemoteProxy. Construction initializes the
 * session and starts a daemon thread running it. Received packets go to the proxy's
 * dispatchResponse and outgoing buffers go to the proxy's queue. Closing the session removes it
 * from the proxy's pool.
 */
package com.dorlafen.msg.remote;

import com.dorlafen.global.Response;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.Channel;
import com.dorlafen.msg.Session;

import java.sql.SQLException;

/*** 单个远程会话的管理。 ***/
public class ProxySession extends Session
{
    private RemoteProxy proxy;

    @Override
    protected int adjustLength(int bytes)
    {
        return bytes;
    }

    @Override
    protected boolean isServerSide()
    {
        return false;
    }

    @Override
    protected void enqueueBuffer(SerialBuffer buffer)
    {
        proxy.queueBuffer(buffer);
    }

    @Override
    protected void onReceive(byte[] pck, int pos, int len,
            SerialBuffer buffer)
    {
        proxy.dispatchResponse(new Response(pck, pos, len, buffer));
    }

    @Override
    public boolean isClosed()
    {
        // A session counts as closed as soon as its proxy is closed, even if its own channel is
        // still open.
        return super.isClosed() || proxy.isClosed();
    }

    @Override
    public void close()
    {
        super.close();
        proxy.discardSession(this);
    }

    public ProxySession(RemoteProxy proxy, Channel conn)
            throws SQLException
    {
        super(conn);
        this.proxy = proxy;
        init();
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }
}
