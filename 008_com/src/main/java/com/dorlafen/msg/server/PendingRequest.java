package com.dorlafen.msg.server;

/**
 * A client that asked a daemon for its events: the 2-byte status code its session is known by.
 */
public class PendingRequest {
    private static short lastCode;
    private final AbstractChannelDaemon daemon;
    private final short statusCode;

    public PendingRequest(AbstractChannelDaemon daemon) {
        this.daemon = daemon;
        synchronized (PendingRequest.class) {
            if (++lastCode == 0) {
                lastCode = 1;
            }
            statusCode = lastCode;
        }
    }

    public short getStatusCode() {
        return statusCode;
    }

    public AbstractChannelDaemon getDaemon() {
        return daemon;
    }
}
