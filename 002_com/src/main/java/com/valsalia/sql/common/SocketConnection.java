package com.valsalia.sql.common;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A connection of the message protocol, read on a thread of its own. Each packet starts with its
 * whole length in 4 bytes (low byte first); the reader hands each one, with a buffer from
 * newBuffer, to handleMessage. A packet of the length alone is handed to handleBuffer.
 */
public abstract class SocketConnection implements Runnable {
    protected final SocketLayer socket;
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean stopped;
    private Thread reader;

    protected SocketConnection(SocketLayer socket) throws SQLException {
        this.socket = socket;
        try {
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        } catch (IOException e) {
            throw ErrorFactory.create("Failed to open the connection: " + e, e, 393216);
        }
    }

    /** Whether the reader may take the next packet. */
    protected abstract boolean isReady();

    protected abstract ByteBuilder newBuffer();

    protected abstract void handleBuffer(ByteBuilder buffer);

    protected abstract void handleMessage(byte[] packet, int offset, int length, ByteBuilder buffer);

    /** The packet length as the peer counts it. */
    protected abstract int adjust(int length);

    protected boolean isStopped() {
        return stopped;
    }

    /** Starts the reader, a daemon thread. */
    public void start() {
        reader = new Thread(this, "SocketConnection");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isAlive() {
        return !isStopped() && reader != null && reader.isAlive();
    }

    public void run() {
        byte[] header = new byte[4];
        try {
            while (!isStopped()) {
                if (!isReady()) {
                    Thread.sleep(5);
                    continue;
                }
                ((DataInputStream) in).readFully(header);
                int length = adjust(ByteCodec.readInt(header, 0, 4));
                if (length < 4)
                    throw new IOException("Bad packet length " + length);
                byte[] packet = new byte[length];
                System.arraycopy(header, 0, packet, 0, 4);
                ((DataInputStream) in).readFully(packet, 4, length - 4);
                ByteBuilder buffer = newBuffer();
                if (length == 4)
                    handleBuffer(buffer);
                else
                    handleMessage(packet, 0, length, buffer);
            }
        } catch (IOException | InterruptedException e) {
            // the peer went away or the connection was closed
        } finally {
            if (!stopped)
                disconnect();
        }
    }

    /** Sends bytes that make up whole packets. */
    public void write(byte[] bytes, int offset, int length) throws SQLException {
        if (stopped)
            throw ErrorFactory.create("The connection is closed.", 393216);
        try {
            synchronized (out) {
                out.write(bytes, offset, length);
                out.flush();
            }
        } catch (IOException e) {
            disconnect();
            throw ErrorFactory.create("Failed to send to the remote side: " + e, e, 655616);
        }
    }

    public void disconnect() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
