/*
 * Runs one loop that serves queued client requests and outgoing control buffers and events for a
 * channel daemon. Producers call enqueueRequest, enqueueResponse or enqueueEvent, which append to
 * one of two linked lists and wake the loop through the request queue's monitor, and the loop
 * drains the response queue before it takes a request. Each request is handed to a new
 * RequestWorker or answered inline by processDirect, which resolves the target, asks the subclass
 * for a result and a reply, and writes the encoded message back on the stream's channel.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.ArrayPayload;
import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.CommandTypes;
import com.dorlafen.msg.MessagePacket;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.core.Item;
import com.dorlafen.msg.core.ItemList;

import java.sql.SQLException;

public abstract class RequestProcessor implements Runnable {
    /**
     * Holds ServerStream requests; its monitor is also the one the loop waits on, so every enqueue
     * and shutdown notifies it.
     */
    private LinkedObjectList requestQueue = new LinkedObjectList();
    /**
     * Holds BinaryBuffer control messages and ArrayPayload events, which the loop serves ahead of
     * any queued request.
     */
    private LinkedObjectList responseQueue = new LinkedObjectList();
    protected AbstractChannelDaemon context;
    private boolean closed = false;
    /**
     * Supplies scratch buffers for replies and events; each acquire here is paired with a release
     * in a finally block.
     */
    private BufferPool bufferPool = new BufferPool();

    public abstract boolean acceptsRequest(int command);

    protected boolean isLocallyHandled(ServerStream stream) {
        return false;
    }

    protected abstract Object handleLocal(ServiceManager server, ServerStream stream, Object target);

    protected abstract Object buildReply(ServerStream stream, Object result) throws SQLException;

    /**
     * Resolves the session behind a stream's target: the session itself, an item list's session,
     * or the session of an item's list; an item without a list, a missing target or any other type
     * gives null.
     */
    protected BaseSession findConnection(ServerStream stream) {
        Object target = this.context.lookupReply(stream);
        if (target != null) {
            if (target instanceof BaseSession) {
                return (BaseSession)target;
            }

            if (target instanceof ItemList) {
                return ((ItemList)target).getSession();
            }

            if (target instanceof Item) {
                try {
                    return ((Item)target).getList().getSession();
                } catch (NullPointerException e) {
                    return null;
                }
            }
        }

        return null;
    }

    protected void enqueueRequest(ServerStream stream) {
        synchronized(this.requestQueue) {
            this.requestQueue.addLast(stream);
            this.requestQueue.notify();
        }
    }

    /**
     * The buffer goes in under the response queue's lock, then the request queue's monitor is
     * notified because that is the one the loop waits on.
     */
    protected void enqueueResponse(BinaryBuffer buffer) {
        synchronized(this.responseQueue) {
            this.responseQueue.addLast(buffer);
        }

        synchronized(this.requestQueue) {
            this.requestQueue.notify();
        }
    }

    protected void enqueueEvent(ArrayPayload event) {
        synchronized(this.responseQueue) {
            this.responseQueue.addLast(event);
        }

        synchronized(this.requestQueue) {
            this.requestQueue.notify();
        }
    }

    protected RequestProcessor(AbstractChannelDaemon context) {
        this.context = context;
        // Hands this runnable to the server's post method as soon as the processor is constructed.
        context.server.post(this);
    }

    @Override
    protected void finalize() throws SQLException {
        this.shutdown();
        this.requestQueue = null;
        this.responseQueue = null;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Setting closed makes the loop exit after its current pass, and the notify cuts short a
     * pending 10-second wait.
     */
    public void shutdown() {
        this.closed = true;
        this.bufferPool.clear();
        synchronized(this.requestQueue) {
            this.requestQueue.notify();
        }
    }

    @Override
    public final void run() {
        while(!this.closed) {
            Object pending;
            // Only one queue lock is held at a time; the item is taken out under the lock and
            // processed after the lock is released.
            synchronized(this.responseQueue) {
                if (this.responseQueue.size() > 0) {
                    pending = this.responseQueue.removeFirst();
                } else {
                    pending = null;
                }
            }

            if (pending != null) {
                if (pending instanceof BinaryBuffer) {
                    BinaryBuffer buffer = (BinaryBuffer)pending;

                    try {
                        this.dispatchControl(buffer, this.context.getContext());
                    } catch (Exception e) {
                        // A failed control buffer becomes an event of type 999 carrying the
                        // exception, queued here and sent on a later pass.
                        this.enqueueEvent(new ArrayPayload(999, null, e));
                        System.err.println(e);
                    }
                } else {
                    try {
                        this.sendEvent((ArrayPayload)pending);
                    } catch (SQLException e) {
                        System.err.println(e);
                    }
                }
            } else {
                ServerStream stream = null;
                synchronized(this.requestQueue) {
                    if (this.requestQueue.size() > 0) {
                        stream = (ServerStream)this.requestQueue.removeFirst();
                    } else {
                        stream = null;
                    }
                }

                if (stream != null) {
                    // A stream goes to a RequestWorker only when its command is not direct, not
                    // handled locally and not accepted by this processor, other work is still
                    // queued, and the server has at most 600 pending; e.g. such a command arriving
                    // with both queues otherwise empty is answered inline.
                    if (!CommandTypes.isDirect(stream.command) && !this.isLocallyHandled(stream) && !this.acceptsRequest(stream.command) && this.requestQueue.size() + this.responseQueue.size() > 0 && this.context.server.getPendingCount() <= 600) {
                        new RequestWorker(this, stream);
                    } else {
                        try {
                            // processDirect already turns reply-building errors into replies, and
                            // any other SQLException from an inline request is dropped here.
                            this.processDirect(stream);
                        } catch (SQLException e) {
                        }
                    }
                }

                // With both queues empty the loop waits until an enqueue or shutdown notifies it,
                // or for at most 10 seconds.
                if (this.requestQueue.size() + this.responseQueue.size() <= 0) {
                    synchronized(this.requestQueue) {
                        try {
                            this.requestQueue.wait(10000L);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }

        // After close, whatever is still queued is discarded without being processed.
        this.requestQueue.clear();
        this.responseQueue.clear();
    }

    /**
     * Returns a copy of data grown by four bytes with value written into the tail by ByteCodec; a
     * 6-byte array gives 10 bytes, with value in bytes 6 to 9.
     */
    protected byte[] appendInt(byte[] data, int value) {
        byte[] result = new byte[data.length + 4];
        System.arraycopy(data, 0, result, 0, data.length);
        ByteCodec.writeLong(value, result, data.length, 4);
        return result;
    }

    protected void processDirect(ServerStream stream) throws SQLException {
        Object target = this.context.lookupReply(stream);
        Object result;
        // A target missing from the daemon's reply table gets the closed-target answer instead of
        // reaching the subclass.
        if (target == null) {
            result = closedError(stream);
        } else {
            result = this.handleLocal(this.context.server, stream, target);
        }

        Object reply;
        try {
            reply = this.buildReply(stream, result);
        } catch (SQLException e) {
            // The client is answered with the error, as for a target that is no longer registered.
            reply = e;
        }
        // The pooled buffer goes back to the pool in the finally block even when encoding or the
        // channel write throws.
        BinaryBuffer buffer = this.bufferPool.acquire();
        try {
            MessagePacket.writeMessage(stream.getBytes(), stream.requestId, stream.command, reply, buffer, this.context.getContext());
            stream.channel.writeBytes(buffer.getBuffer(), 0, buffer.getLength());
        } finally {
            this.bufferPool.release(buffer);
        }
    }

    /**
     * Buffer layout is an int code at offset 0, then a value decoded from offset 4. Codes 100,
     * 101, 103, 200 and 201 read a service id from int[] element 0, and 201 also reads a
     * child id from element 1; 102 and 104 read the {ids, snapshot} pair ArrayPayload.writeRequest
     * writes. Unknown codes are ignored.
     */
    protected void dispatchControl(BinaryBuffer buffer, CustomCodec codec) throws SQLException {
        int code = buffer.getIntAt(0);
        MutableInt position = new MutableInt();
        position.set(4);
        Object value = ValueCodec.readValue(buffer.getBuffer(), position, codec);
        switch(code) {
            case 100:
                ServiceTask startTask = this.context.server.findById((((int[])value))[0]);
                if (startTask != null) {
                    startTask.start();
                }
                break;
            case 101:
                ServiceTask stopTask = this.context.server.findById((((int[])value))[0]);
                if (stopTask != null) {
                    stopTask.stop();
                }
                break;
            case 102:
                // Only the snapshot half of the {ids, snapshot} pair is used for creation.
                this.context.server.createFromSnapshot((Object[])((Object[])value)[1]);
                break;
            case 103:
                ServiceTask refreshTask = this.context.server.findById((((int[])value))[0]);
                this.context.server.refreshService(refreshTask);
                break;
            case 104:
                ServiceTask snapshotTask = this.context.server.findById(((int[])((Object[])value)[0])[0]);
                this.context.server.applySnapshot(snapshotTask, (Object[])((Object[])value)[1]);
                break;
            case 200:
                int[] lookupIds = ((int[])value);
                // the looked-up service is not used
                this.context.server.findById(lookupIds[0]);
                break;
            case 201:
                int[] closeIds = ((int[])value);
                ServiceTask ownerTask = this.context.server.findById(closeIds[0]);
                if (ownerTask != null) {
                    BaseSession child = ownerTask.findChild(closeIds[1]);
                    if (child != null) {
                        child.close();
                    }
                }
                break;
            default:
                break;
        }

    }

    private void sendEvent(ArrayPayload event) throws SQLException {
        // Events are encoded and dispatched only while the daemon reports pending data; otherwise
        // this event is dropped.
        if (this.context.hasPending()) {
            BinaryBuffer buffer = this.bufferPool.acquire();

            try {
                // The client id is written negated, so an event for client 5 goes out with -5.
                ArrayPayload.writeRequest(buffer, this.context.getContext(), -event.clientId, event.ids, event.extra);
                this.context.dispatchData(buffer.getBuffer(), 0, buffer.getLength());
            } finally {
                this.bufferPool.release(buffer);
            }
        }

    }

    // Reply for a request whose target object is no longer registered.
    protected static Object closedError(ServerStream stream) {
        // Command 1027 is answered with null and 1028 with true; any other command gets an SQL
        // error naming the target kind by the stream's byte length: 2 is control, other lengths up
        // to 4 are server, 5 to 8 connection, 9 to 12 statement, longer ones resultSet. A 7-byte
        // stream gives "Remote connection has been closed."
        if (stream.command == 1027) {
            return null;
        } else if (stream.command == 1028) {
            return Boolean.TRUE;
        } else {
            String kind;
            if (stream.getBytes().length == 2) {
                kind = "control";
            } else if (stream.getBytes().length <= 4) {
                kind = "server";
            } else if (stream.getBytes().length <= 8) {
                kind = "connection";
            } else if (stream.getBytes().length <= 12) {
                kind = "statement";
            } else {
                kind = "resultSet";
            }

            return SqlErrors.create("Remote " + kind + " has been closed.", 393216);
        }
    }

    /**
     * Resolves the session as findConnection does, records the error on its job and reports the
     * job to the job's parent as event 999; any throwable along the way, such as a missing list or
     * parent, is swallowed.
     */
    protected static void failConnection(Object target, Throwable error) {
        try {
            BaseSession connection = null;
            if (target instanceof BaseSession) {
                connection = (BaseSession)target;
            } else if (target instanceof ItemList) {
                connection = ((ItemList)target).getSession();
            } else if (target instanceof Item) {
                connection = ((Item)target).getList().getSession();
            }

            if (connection != null) {
                ServiceTask task = connection.getJob();
                task.setError(error);
                task.getParent().handleEvent(999, task);
            }
        } catch (Throwable e) {
        }

    }
}
