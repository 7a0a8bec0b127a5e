package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.Response;
import com.valsalia.sql.common.RemoteSession;
import com.valsalia.sql.common.SocketLayer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A session that hands received payloads and spent read buffers to a RemoteChannel and runs on its
 * own daemon thread.
 */
public class RemotePacketWriter extends RemoteSession{

    private RemoteChannel queue;

    protected boolean isRemoteClient() {
	return false;
    }


    protected ByteArrayBuilder newReadBuffer(){

        return queue.obtainBuffer();
    }

    
    protected void onMessage(ByteArrayBuilder bb){

        queue.recycleBuffer(bb);
    }


    protected void onPayload(byte [] key, int id, int command,
                ByteArrayBuilder destBuffer){

        queue.putResult(new Response(key, id, command, destBuffer));
    }


    protected boolean isDisconnected(){

        return super.isDisconnected() || queue.isClosed();
    }


    public void markClosed(){

        super.markClosed();

        // Once closed, the session leaves the channel's list of sockets.
        queue.releaseSocket(this);

    }


    public RemotePacketWriter(RemoteChannel queue,SocketLayer sl) throws SQLException{


        super(sl);

        this.queue = queue;

        // The handshake runs before the thread starts, so a failing handshake closes the layer,
        // throws from the constructor and no thread is started.
        try{
            handshake();
        }catch(SQLException | RuntimeException e){
            try{
                sl.close();
            }catch(IOException ignored){
            }
            throw e;
        }

        //run this session on a daemon thread
        Thread t = new Thread(this);
        // Daemon, so an open session never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }



    protected int nextIdleTimeout(int timeout){

        // Timeouts under 60000 pass through unchanged; at 60000 or more the session is closed and
        // 0 is returned.
        if(timeout < 60000)return timeout;

        //idle for too long: close the session
        markClosed();

        return 0;
    }

}
