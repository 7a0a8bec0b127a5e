package com.valsalia.msg.channel;

/** A remote-control client of a daemon: events are posted to the channels bound to its id. */
class ChannelHandle {
    private static short counter = (short) (System.currentTimeMillis() & 0x3FFF);
    private final short id;
    private final ChannelDaemon daemon;

    ChannelHandle(ChannelDaemon daemon) {
        this.daemon = daemon;
        synchronized (ChannelHandle.class) {
            if (counter == Short.MAX_VALUE)
                counter = 0;
            id = ++counter;
        }
    }

    short getId() {
        return id;
    }

    ChannelDaemon getDaemon() {
        return daemon;
    }
}
