package com.dorlafen.msg.remote;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.ContextualSegment;
import com.dorlafen.msg.Link;
import com.dorlafen.msg.ProtocolHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A channel performs the IO of a {@link Link}. All <code>Channels</code> are owned by a {@link RemoteConnection}.
 */

public class RemoteChannel extends ProtocolHandler {

    private RemoteConnection owner;

    @Override
    protected boolean isServer() {
	return false;
    }

    @Override
    protected void onRequest(Buffer context) {
	owner.recycleBuffer(context);
    }

    @Override
    protected void onFrame(byte[] payload, int offset, int length, Buffer context) {
	// The frame and its buffer pass to the connection, which returns the buffer to the pool after
	// reading the response.
	owner.dispatchResponse(new ContextualSegment(payload, offset, length, context));
    }

    @Override
    public boolean isStopped() {
	// A closed owner makes every channel report stopped, so getHandler discards it.
	return super.isStopped() || owner.isClosed();
    }
    
    @Override
    public void stop(){
	super.stop();
	owner.releaseChannel(this);
    }

    public RemoteChannel(RemoteConnection owner, Link link) throws SQLException {
	super(link);
	this.owner = owner;
	// The handshake runs before the reader thread starts. If it throws, no thread is created and
	// the link is closed here. The daemon thread does not keep the JVM alive.
	try {
	    handshake();
	} catch (SQLException | RuntimeException e) {
	    try {
		link.close();
	    } catch (IOException ignored) {
	    }
	    throw e;
	}
	Thread threading= new Thread(this);
	threading.setDaemon(true);
	threading.start();
    }

    @Override
    protected int backoff(int packetLength) {
	return packetLength;
    }
}
