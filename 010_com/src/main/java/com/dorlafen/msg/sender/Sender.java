/*
 * Background writer that drains two queues for a Channel over a RemoteLink. Priority 1 messages go
 * on an urgent first-in-first-out queue and are sent before any others. Other messages are keyed
 * by type and id, and the waiting map keeps only the newest message per key, so a newer message
 * replaces an unsent one. After each batch the run loop writes a type 264 packet carrying the
 * count of still-queued messages and releases the connection. It then waits until enqueue notifies
 * or two seconds pass, and exits once the channel reports closed or the closed check throws.
 */
package com.dorlafen.msg.sender;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.RemoteLinkConnection;
import com.dorlafen.msg.Key;
import com.dorlafen.msg.MessageEncoder;
import com.dorlafen.msg.RemoteLink;

import java.sql.SQLException;

/**
 * 消息发送器
 */
public class Sender implements Runnable {
    private transient Channel channel;
    private RemoteLink socket;
    public static final int MAX_LAG = 500;
    /**
     * The value of counter when the current socket was set. run stops sending while counter is
     * more than MAX_LAG past it, until setSocket resets it.
     */
    private int sentMarker;
    private int counter;
    private LinkedObjectList urgentQueue = new LinkedObjectList();
    private LinkedObjectList normalQueue = new LinkedObjectList();
    /**
     * Maps each Key to the newest message for that key. normalQueue holds the keys in arrival
     * order, possibly with repeats.
     */
    private EncodingMap waiting = new EncodingMap();
    private SerialBuffer buffer = new SerialBuffer(1024);
    private int waitTimeout = 800;

    public Sender(Channel channel) {
        this.channel = channel;
    }

    public void setSocket(RemoteLink socket) {
        this.socket = socket;
        this.sentMarker = this.counter;
    }

    /**
     * Same wrap as MessageConnection.nextId: after Integer.MAX_VALUE the next value is 1. It is
     * called only from write, which runs on the sender thread.
     */
    protected int nextSeq() {
        if(this.counter == 2147483647) {
            this.counter = 0;
        }

        ++this.counter;
        return this.counter;
    }

    /**
     * Returns true when a normal message replaced one still waiting under the same key. The final
     * notify wakes a run loop that is waiting on the map.
     */
    public boolean enqueue(MessageEncoder message) {
        boolean replaced = false;
        if(message.priority == 1) {
            synchronized(this.urgentQueue) {
                this.urgentQueue.add(message);
            }
        } else {
            Key key = new Key(message.type, message.id);
            synchronized(this.normalQueue) {
                this.normalQueue.add(key);
            }
            replaced = this.waiting.put(key, message) != null;
        }

        synchronized(this.waiting) {
            this.waiting.notify();
            return replaced;
        }
    }

    /**
     * Appends a type 264 message with the number of messages still queued, flushes, and returns
     * the connection to the socket. A flush failure is ignored. Returns null, so the next write
     * acquires a new connection.
     */
    private RemoteLinkConnection finish(RemoteLink socket, RemoteLinkConnection connection) {
        if(connection != null) {
            try {
                this.write(connection, new MessageEncoder(264, Integer.valueOf(this.urgentQueue.getSize() + this.normalQueue.getSize())));
                connection.flush();
            } catch (SQLException e) {
                ;
            }

            socket.releaseConnection(connection);
            connection = null;
        }

        return connection;
    }

    /**
     * Encodes into the shared buffer using the negated next sequence number, so the third message
     * sends -3. A connection is acquired lazily on the first write of a batch. Failures are
     * swallowed, so the returned connection can still be null if acquiring it failed.
     */
    private RemoteLinkConnection write(RemoteLinkConnection connection, MessageEncoder message) {
        try {
            MessageEncoder.encode(this.socket.getData(), -this.nextSeq(), message.id, message.flags, this.buffer, this.channel.getServerOrNull());
            if(connection == null) {
                connection = this.socket.acquireConnection();
            }

            connection.writePacket(message.priority, message.type, message.id, this.buffer.getBuffer(), 0, this.buffer.size());
        } catch (SQLException e) {
            ;
        }

        return connection;
    }

    /**
     * Caps the value at 300000 and ignores 0, keeping the previous value. Example: 500000 becomes
     * 300000.
     */
    public void setWaitTime(int waitTime) {
        if(waitTime > 300000) {
            waitTime = 300000;
        }

        if(waitTime != 0) {
            this.waitTimeout = waitTime;
        }

    }

    @Override
    public void run() {
        Key lastKey = null;

        while(true) {
            try {
                if(this.channel.isClosed()) {
                    return;
                }
            } catch (SQLException e) {
                return;
            }

            RemoteLink socket = this.socket;
            // With no socket, or too far past the marker, it sleeps 300 ms and loops back to the
            // closed check.
            if(socket == null || this.sentMarker < this.counter - 500) {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    ;
                }
                continue;
            }

            RemoteLinkConnection connection = null;

            // The urgent queue is drained completely before any normal message. The size is
            // checked again under the lock before removing.
            while(this.urgentQueue.getSize() > 0) {
                MessageEncoder message = null;
                synchronized(this.urgentQueue) {
                    if(this.urgentQueue.getSize() > 0) {
                        message = (MessageEncoder)this.urgentQueue.removeFirst();
                    }
                }

                if(message != null) {
                    connection = this.write(connection, message);
                }
            }

            // Keys are taken from the tail, so the most recently queued key goes first. The loop
            // stops as soon as an urgent message arrives.
            while(this.normalQueue.getSize() > 0 && this.urgentQueue.getSize() == 0) {
                Key key = null;
                synchronized(this.normalQueue) {
                    if(this.normalQueue.getSize() > 0) {
                        key = (Key)this.normalQueue.removeLast();
                    }
                }

                // The open connection is finished before waiting, so everything sent so far is
                // flushed. The wait counts 100 ms per wake and ends at waitTimeout, or earlier
                // once a different key is newest or the queue is empty. With the default 800 ms
                // that is at most eight waits.
                if(key != null && key.equals(lastKey) && this.waiting.find(key) != null) {
                    connection = this.finish(socket, connection);

                    // same key as the last one sent: wait while it stays the newest queued key
                    int waited = 0;
                    Key newest;
                    do {
                        if(waited >= this.waitTimeout) {
                            break;
                        }
                        synchronized(this.waiting) {
                            try {
                                this.waiting.wait(100L);
                                waited += 100;
                            } catch (InterruptedException e) {
                                ;
                            }
                        }

                        newest = null;
                        synchronized(this.normalQueue) {
                            if(this.normalQueue.getSize() > 0) {
                                newest = (Key)this.normalQueue.getElement(this.normalQueue.getSize() - 1);
                            }
                        }
                    } while(key.equals(newest));
                }

                if(key != null) {
                    // The message may already be gone when its key was queued twice. In that case
                    // nothing is written and lastKey keeps its old value.
                    MessageEncoder message = (MessageEncoder)this.waiting.remove(key);
                    if(message != null) {
                        connection = this.write(connection, message);
                        lastKey = key;
                    }
                }
            }

            // The result is discarded, so the next pass starts with a fresh connection.
            this.finish(socket, connection);
            // Sleeps up to 2 s only while both queues are empty; the notify in enqueue cuts the
            // wait short.
            synchronized(this.waiting) {
                if(this.urgentQueue.getSize() == 0 && this.normalQueue.getSize() == 0) {
                    try {
                        this.waiting.wait(2000L);
                    } catch (InterruptedException e) {
                        ;
                    }
                }
            }
        }
    }
}
