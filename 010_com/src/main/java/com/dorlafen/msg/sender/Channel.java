/*
 * Connection that keeps a list of holder items and sends messages through a single Sender thread
 * started on first use. With sticky settings the list holds the items themselves; otherwise it
 * holds weak references, so an item nothing else references can be collected and is then skipped
 * by findItem. attachSocket and enqueuePacket both start the sender first. A packet queued before
 * any socket is attached therefore waits in the sender until attachSocket supplies one.
 */
package com.dorlafen.msg.sender;

import com.dorlafen.global.Context;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageEncoder;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.RemoteLink;

import java.lang.ref.WeakReference;

/**
 * 消息通道
 */
public abstract class Channel extends MessageConnection {
    protected ObjectArrayList items;
    private volatile Sender sender;

    /**
     * Returns null here. Sender passes the result to MessageEncoder.encode, so subclasses can
     * supply a context.
     */
    protected Context getServerOrNull() {
        return null;
    }

    protected void addItem(ChannelHolder item) {
        if (this.settings.sticky) {
            synchronized (this.items) {
                this.items.add(item);
            }
        } else {
            WeakReference reference = new WeakReference(item);
            synchronized (this.items) {
                this.items.add(reference);
            }
        }
    }

    public void removeItem(ChannelHolder item) {
        synchronized (this.items) {
            this.items.removeObject(item);
        }
    }

    /**
     * Scans from the end and skips entries whose referent has been collected. The sticky flag must
     * stay the same between adding and searching, because it decides how each element is cast.
     */
    public ChannelHolder findItem(int itemId) {
        synchronized (this.items) {
            for (int index = this.items.getSize() - 1; index >= 0; --index) {
                ChannelHolder item;
                if (this.settings.sticky) {
                    item = (ChannelHolder) this.items.getElement(index);
                } else {
                    WeakReference reference = (WeakReference) this.items.getElement(index);
                    item = (ChannelHolder) reference.get();
                }

                if (item != null && item.getId() == itemId) {
                    return item;
                }
            }

            return null;
        }
    }

    public Channel(MessageContext settings, MessageListener owner) {
        super(settings, owner);
        this.items = new ObjectArrayList(100);
    }

    public Channel(int id, int threadId, MessageContext settings, MessageListener owner) {
        super(id, threadId, settings, owner);
        this.items = new ObjectArrayList(100);
    }

    public void attachSocket(RemoteLink socket) {
        this.startSender();
        if (this.sender != null) {
            this.sender.setSocket(socket);
        }

    }

    /**
     * The volatile field checked outside and again inside the lock on this means at most one
     * Sender and one thread are created per channel, even when several callers race.
     */
    private void startSender() {
        if (this.sender == null) {
            synchronized (this) {
                if (this.sender == null) {
                    this.sender = new Sender(this);
                    (new Thread(this.sender)).start();
                }
            }
        }

    }

    public boolean enqueuePacket(MessageEncoder message) {
        this.startSender();
        return this.sender.enqueue(message);
    }

    /**
     * Has no effect before the sender exists; Sender.setWaitTime caps and filters the value.
     */
    public void setReplyTimeout(int timeout) {
        if (this.sender != null) {
            this.sender.setWaitTime(timeout);
        }

    }
}
