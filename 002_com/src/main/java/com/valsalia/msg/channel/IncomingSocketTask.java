/*
 * Runs on its own thread for each accepted socket. It builds a Channel, whose constructor starts
 * and registers it, and then adds it to the daemon's list. If construction fails, the socket is
 * closed instead.
 */
package com.valsalia.msg.channel;

import com.valsalia.sql.common.SocketLayer;

import java.io.IOException;
import java.sql.SQLException;

class IncomingSocketTask implements Runnable {
    SocketLayer socket;
    ChannelDaemon daemon;

    protected IncomingSocketTask(SocketLayer connection, ChannelDaemon daemon){
        this.socket = connection;
        this.daemon = daemon;
    }

    public final void run(){
        try{
            Channel channel = new Channel(daemon, socket);
            daemon.addChannel(channel);
        }catch(SQLException e){
            try{
                socket.close();
            }catch(IOException ioe){
                System.err.println("IncommingSocketTask:" + ioe);
            }
        }
        // References are dropped so the finished task holds nothing.
        socket = null;
        daemon = null;
    }
}
