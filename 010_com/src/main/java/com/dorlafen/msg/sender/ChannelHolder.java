package com.dorlafen.msg.sender;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.MessageConnection;

import java.lang.ref.WeakReference;

/**
 * An object of a connection that remote clients reach by id: a statement. It is registered with
 * its connection's channel, and keeps the results it made reachable by their ids in turn.
 */
public abstract class ChannelHolder {
    private static int lastId = 0;
    private int id;
    private Channel channel;
    private final ObjectArrayList items = new ObjectArrayList(4);

    private static synchronized int nextId() {
        if (lastId == Integer.MAX_VALUE) {
            lastId = 0;
        }
        return ++lastId;
    }

    /** The connection this object belongs to. */
    public abstract MessageConnection getConnectionState();

    /** The channel of the connection, where this object registers. */
    protected Channel defaultChannel() {
        MessageConnection c = getConnectionState();
        return c instanceof Channel ? (Channel) c : null;
    }

    /** Registers this object with CHANNEL under a new id. */
    protected void setChannel(Channel channel) {
        this.channel = channel;
        this.id = nextId();
        if (channel != null) {
            channel.addItem(this);
        }
    }

    public Channel getChannel() {
        return channel;
    }

    public int getId() {
        return id;
    }

    /** The ids a remote client reaches this object by: its connection's, then its own. */
    public int[] getTarget() {
        return new int[] {getConnectionState().getId2(), id};
    }

    /** Makes ITEM reachable by its id through selectItem. */
    public void addItem(ChannelRef item) {
        synchronized (items) {
            items.add(new WeakReference<ChannelRef>(item));
        }
    }

    /** The item of this object with the id ITEMID, or null. */
    public Object selectItem(int itemId) {
        synchronized (items) {
            for (int i = items.getSize() - 1; i >= 0; i--) {
                ChannelRef ref = (ChannelRef) ((WeakReference<?>) items.getElement(i)).get();
                if (ref == null) {
                    items.removeIndex(i);
                } else if (ref.getId() == itemId) {
                    return ref;
                }
            }
        }
        return null;
    }

    /** Leaves its channel. */
    protected void detach() {
        if (channel != null) {
            channel.removeItem(this);
        }
    }
}
