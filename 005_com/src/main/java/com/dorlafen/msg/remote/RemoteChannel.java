package com.dorlafen.msg.remote;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.MessageChannel;
import com.dorlafen.msg.Transport;

import java.sql.SQLException;

/**
 * The client end of a message channel: it speaks first in the handshake, sends each call as a data
 * frame (token, sequence number, command code, encoded arguments) and hands the reply that comes
 * back with the same sequence number to the caller waiting for it.
 */
public class RemoteChannel extends MessageChannel {

    private static final Object NO_REPLY = new Object();

    private final IntHashMap replies = new IntHashMap();
    private int sequence = 0;
    private final int timeout;

    protected RemoteChannel(Transport transport, int timeout) throws SQLException {
        super(transport);
        this.timeout = timeout;
        handshake();
        Thread reader = new Thread(this, "remote channel reader");
        reader.setDaemon(true);
        reader.start();
    }

    public int getTimeout() {
        return timeout;
    }

    /** The peer of this end is a server. */
    protected boolean isClient() {
        return false;
    }

    protected void handleControl(ByteBuilder message) {
    }

    /** A reply frame carries the caller's token, its sequence number and the command code. */
    protected void handleData(byte[] token, int seq, int code, ByteBuilder message) {
        synchronized (replies) {
            Object value;
            try {
                value = message.size() == 0 ? null : ValueCodec.readValue(message);
            } catch (SQLException e) {
                value = e;
            }
            replies.put(seq, value == null ? NO_REPLY : value);
            replies.notifyAll();
        }
    }

    protected int backoff(int waitCount) {
        return waitCount + 1;
    }

    /**
     * Sends one call and waits for its reply; a reply that is an SQLException is thrown here.
     */
    public Object call(byte[] token, int code, Object args) throws SQLException {
        if (token == null) {
            token = new byte[0];
        }
        int seq;
        synchronized (replies) {
            seq = ++sequence;
        }
        ByteBuilder frame = new ByteBuilder(64);
        frame.write(token);
        if (args != null) {
            ValueCodec.writeValue(frame, args);
        }
        writeFrame((byte) token.length, code, seq, frame.rawBuffer(), 0, frame.size());
        long end = System.currentTimeMillis() + timeout;
        Object reply;
        synchronized (replies) {
            while ((reply = replies.remove(seq)) == null) {
                long wait = end - System.currentTimeMillis();
                if (wait <= 0 || isClosed()) {
                    throw SqlErrors.createSqlException("Failed to get response from remote server", 655616);
                }
                try {
                    replies.wait(wait);
                } catch (InterruptedException e) {
                    throw SqlErrors.createSqlException("Interrupted while waiting for remote server", 655616);
                }
            }
        }
        if (reply instanceof SQLException) {
            throw (SQLException) reply;
        }
        return reply == NO_REPLY ? null : reply;
    }
}
