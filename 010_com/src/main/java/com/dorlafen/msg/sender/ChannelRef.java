package com.dorlafen.msg.sender;

/**
 * An object that a ChannelHolder made, reached by remote clients through it: a result set.
 */
public abstract class ChannelRef {
    private static int lastId = 0;
    private final int id = nextId();

    private static synchronized int nextId() {
        if (lastId == Integer.MAX_VALUE) {
            lastId = 0;
        }
        return ++lastId;
    }

    public int getId() {
        return id;
    }

    /** The ids a remote client reaches this object by: its holder's, then its own. */
    public int[] getTarget() {
        int[] holder = getChannelHolder().getTarget();
        int[] ids = java.util.Arrays.copyOf(holder, holder.length + 1);
        ids[holder.length] = id;
        return ids;
    }

    /** The object that made this one, or null. */
    public abstract ChannelHolder getChannelHolder();

    /** The concurrency its holder gave it: one of ResultSet's CONCUR_ constants. */
    public abstract int getConcurrencyMode();
}
