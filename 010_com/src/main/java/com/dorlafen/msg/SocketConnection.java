package com.dorlafen.msg;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The server's end of a client's connection. Its loop reads the client's packets: a packet of
 * command 1 is a request, one of command 2 an admin action.
 */
public abstract class SocketConnection implements Runnable {
    private static int lastChannel = 0;
    protected final Peer socket;
    private volatile boolean closed;

    protected SocketConnection(Peer socket) throws SQLException {
        this.socket = socket;
    }

    /** Whether the connection stays open between requests. */
    protected abstract boolean isPersistent();

    protected abstract void onEvent(SerialBuffer msg);

    protected abstract void onData(byte[] data, int offset, int length, SerialBuffer msg);

    /** The channel id a new connection gets from ID. */
    protected abstract int toChannelId(int id);

    private int channel;

    /** Gives this connection the next channel number. */
    protected void assignChannelId() {
        int id;
        synchronized (SocketConnection.class) {
            if (lastChannel >= Short.MAX_VALUE) {
                lastChannel = 0;
            }
            id = ++lastChannel;
        }
        channel = toChannelId(id);
    }

    /** The channel number this connection was given. */
    public int getChannel() {
        return channel;
    }

    public boolean isClosed() {
        return closed || socket.isClosed();
    }

    /** Sends LENGTH bytes of DATA from OFFSET to the client. */
    public void send(byte[] data, int offset, int length) throws SQLException {
        try {
            socket.writePacket((byte) 1, 0, 0, data, offset, length);
        } catch (IOException e) {
            release();
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    /** Closes the connection. */
    public void release() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        int[] header = new int[3];
        SerialBuffer msg = new SerialBuffer(1024);
        while (!isClosed()) {
            try {
                byte[] data = socket.readPacket(header);
                if (header[0] == 2) {
                    SerialBuffer event = new SerialBuffer(data);
                    onEvent(event);
                } else {
                    onData(data, 0, data.length, msg);
                    msg = new SerialBuffer(1024);
                }
            } catch (java.io.InterruptedIOException e) {
                // no packet yet
            } catch (IOException e) {
                break;
            }
            if (!isPersistent()) {
                break;
            }
        }
        release();
    }
}
