package com.valsalia.sql.server;

/**
 * An admin client of a socket server: the server's messages go to the channels bound to its id.
 */
public class Session {
    private static short lastId = 0;

    private final short id;
    final SocketServer server;

    public Session(SocketServer server) {
        synchronized (Session.class) {
            if (++lastId == 0)
                lastId = 1;
            id = lastId;
        }
        this.server = server;
    }

    public short getId() {
        return id;
    }
}
