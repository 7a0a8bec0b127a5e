package com.dorlafen.msg.server;

/**
 * An admin client's session on a server channel; events go to the connections of its id.
 */
public class ChannelSession implements SessionHandle {
    private static short lastId = 0;
    private final short id;
    private final ServerChannel owner;

    public ChannelSession(ServerChannel owner) {
        this.owner = owner;
        synchronized (ChannelSession.class) {
            if (lastId == Short.MAX_VALUE) {
                lastId = 0;
            }
            this.id = ++lastId;
        }
    }

    public short getId() {
        return id;
    }

    @Override
    public void close() {
        owner.removeSession(this);
    }
}
