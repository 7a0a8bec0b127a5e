/*
 * Background sender that drains a Pool's outgoing messages onto the current Channel. Type-1
 * messages wait in urgentQueue and go out first, in arrival order; any other message is stored in
 * waitMap under its (state, requestId) key, and pendingQueue, read from its newest end, records
 * the key order, so a newer message for a key replaces an unsent older one. enqueue() wakes step()
 * by notifying waitMap, which every wait here locks on.
 */
package com.dorlafen.msg.session;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.LoopWorker;
import com.dorlafen.msg.Channel;
import com.dorlafen.msg.MessageFrame;
import com.dorlafen.msg.ProtocolHandler;
import com.dorlafen.msg.SessionKey;

import java.sql.SQLException;

public class Dispatcher extends LoopWorker {
    private Channel channel;
    public static final int MAX_PENDING = 500;
    /**
     * ackedSeq and seq bound the send window: step() sends only while seq - ackedSeq is at most
     * MAX_PENDING, so seq 700 with ackedSeq 150 gives 550 and blocks.
     */
    private int ackedSeq;
    private int seq;
    private LinkedObjectList urgentQueue = new LinkedObjectList();
    private LinkedObjectList pendingQueue = new LinkedObjectList();
    private ObjectHashMap waitMap = new ObjectHashMap();
    private ByteBuilder buffer = new ByteBuilder(1024);
    private final transient Pool cover;

    public Dispatcher(Pool cover_arg) {
        cover = cover_arg;
    }

    public void setChannel(Channel key) {
        channel = key;
        // Restarts the window for the new channel, so earlier sends do not count against it.
        ackedSeq = seq;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Wraps from Integer.MAX_VALUE to 1; sendMessage passes the negated value.
     */
    protected int nextSeq() {
        if (seq == Integer.MAX_VALUE)
            seq = 0;
        return ++seq;
    }

    /**
     * Returns true when an unsent message with the same key was replaced; the key is queued again,
     * and the extra pendingQueue entry later finds nothing in waitMap and is skipped.
     */
    public boolean enqueue(MessageFrame msg) {
        boolean dup = false;
        if (msg.type == 1)
            synchronized (urgentQueue) {
                urgentQueue.add(msg);
            }
        else {
            SessionKey sid = new SessionKey(msg.state, msg.requestId);
            synchronized (pendingQueue) {
                pendingQueue.add(sid);
                dup = waitMap.put(sid, msg) != null;
            }
        }
        synchronized (waitMap) {
            waitMap.notify();
        }
        return dup;
    }

    /**
     * Sends a 264 frame carrying the number of still-queued messages, flushes, and returns the
     * stream to conn; the null result makes the next send open a new stream.
     */
    private ProtocolHandler finishSession(Channel conn, ProtocolHandler key) {
        if (key != null) {
            try {
                sendMessage(key, new MessageFrame(264, Integer.valueOf(urgentQueue.size() + pendingQueue.size())));
                key.flush();
            } catch (SQLException ignored) {
            }
            conn.releaseStream(key);
            key = null;
        }
        return key;
    }

    /**
     * Encodes the payload into the shared buffer with the next negated sequence and the pool's
     * cipher key, opens a stream only when none is held, and returns that stream for reuse.
     */
    private ProtocolHandler sendMessage(ProtocolHandler key, MessageFrame msg) {
        try {
            MessageFrame.writeRequest(channel.getBuffer(), -nextSeq(), msg.requestId, msg.payload, buffer, cover.getCipherKey());
            if (key == null)
                key = channel.newStream();
            key.writeBuffered(msg.type, msg.state, msg.requestId, buffer.getBuffer(), 0, buffer.getCount());
        } catch (SQLException ex) {
        }
        return key;
    }

    /**
     * Caps the wait at 300000 ms; 0 keeps the current value, which starts at 300 ms.
     */
    public void setWaitTimeout(int timeout) {
        if (timeout > 5 * 60 * 1000)
            timeout = 5 * 60 * 1000;
        if (timeout != 0)
            waitTimeout = timeout;
    }

    private int waitTimeout = 300;

    @Override
    protected boolean step() {
        MessageFrame msg;
        SessionKey sid;
        ProtocolHandler key;
        SessionKey last_sid = null;
        while (!isStopped()) {
            try {
                if (cover.isClosed())
                    return false;
            } catch (Throwable cls_ex) {
                return false;
            }
            Channel conn = channel;
            if (conn != null && ackedSeq >= seq - MAX_PENDING) {
                int qsize;
                key = null;
                // All urgent messages go first on one stream; the pending loop below also stops as
                // soon as a new urgent message arrives.
                while (urgentQueue.size() > 0) {
                    msg = null;
                    synchronized (urgentQueue) {
                        if (urgentQueue.size() > 0)
                            msg = (MessageFrame) urgentQueue.removeFirst();
                    }
                    if (msg != null)
                        key = sendMessage(key, msg);
                }
                while (pendingQueue.size() > 0 && urgentQueue.size() == 0) {
                    sid = null;
                    synchronized (pendingQueue) {
                        if (pendingQueue.size() > 0)
                            sid = (SessionKey) pendingQueue.removeLast();
                    }
                    // When the same key comes back right after being sent, the stream is finished
                    // and the loop waits in 30 ms steps, up to waitTimeout (10 steps at 300 ms),
                    // while that key stays newest, so quick updates collapse into the last one.
                    if (sid != null && sid.equals(last_sid) && waitMap.get(sid) != null) {
                        key = finishSession(conn, key);
                        int timeout = 0;
                        while (timeout < waitTimeout) {
                            synchronized (waitMap) {
                                try {
                                    waitMap.wait(30);
                                    timeout += 30;
                                } catch (InterruptedException i_ex) {
                                }
                            }
                            SessionKey last_qsid = null;
                            synchronized (pendingQueue) {
                                qsize = pendingQueue.size();
                                if (qsize > 0)
                                    last_qsid = (SessionKey) pendingQueue.get(qsize - 1);
                            }
                            if (!sid.equals(last_qsid))
                                break;
                        }
                    }
                    if (sid != null &&
                            (msg = (MessageFrame) waitMap.remove(sid)) != null) {
                        key = sendMessage(key, msg);
                        last_sid = sid;
                    }
                }
                key = finishSession(conn, key);
                // Waits up to 2 s for new work only while both queues are empty.
                if (urgentQueue.size() == 0 && pendingQueue.size() == 0)
                    synchronized (waitMap) {
                        try {
                            waitMap.wait(2000);
                        } catch (InterruptedException ignored) {
                        }
                    }
            } else
                synchronized (waitMap) {
                    try {
                        waitMap.wait(50);
                    } catch (InterruptedException i_ex) {
                    }
                }
        }
        return false;
    }
}
