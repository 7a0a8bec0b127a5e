/*
 * A socket connection tied to one ChannelDaemon. Its constructor starts the connection and
 * registers it with the daemon's registry. Buffers are borrowed from that registry, incoming
 * messages and raw buffers are passed to the daemon, and disconnecting removes the channel from
 * the daemon's list.
 */
package com.valsalia.msg.channel;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.sql.common.SocketConnection;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

public class Channel extends SocketConnection {

    /**
     * Zero means no handle yet. The daemon sets it at most once, from the first handle the channel
     * matches or creates.
     */
    short handleId = 0;

    protected ChannelDaemon daemon;

    protected boolean isReady(){
        return true;
    }

    protected ByteBuilder newBuffer(){
        return daemon.server.borrowBuffer();
    }

    protected void handleBuffer(ByteBuilder b){
        daemon.dispatchBytes(b);
    }

    protected void handleMessage(byte[] hb, int start, int len, ByteBuilder out){
        daemon.handleRequest(new ChannelRequest(this, hb, start, len, out));
    }


    protected boolean isStopped(){
        return (super.isStopped() || daemon.isClosed());
    }

    public void disconnect(){
        super.disconnect();
        daemon.removeChannel(this);
    }

    public Channel(ChannelDaemon daemon, SocketLayer socket) throws SQLException{
        super(socket);
        this.daemon = daemon;
        start();
        daemon.server.registerChannel(this);
    }

    protected int adjust(int value){
        return value;
    }
}
