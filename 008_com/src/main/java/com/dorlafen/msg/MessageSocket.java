package com.dorlafen.msg;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The socket a ProtocolConnection talks through. Its frames are already laid out by the caller
 * (MessagePacket, ArrayPayload, the handshake), so the plain socket writes their bytes as they
 * are; type, code and sequence are for a socket that carries frames in a form of its own. A read
 * that times out throws InterruptedIOException, which the connection counts as idle time.
 */
public class MessageSocket {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private int timeout;

    public MessageSocket(Socket socket) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = new BufferedOutputStream(socket.getOutputStream(), 8192);
    }

    public void writeFrame(byte type, int code, int sequence, byte[] bytes, int offset, int length)
            throws IOException {
        out.write(bytes, offset, length);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        try {
            return in.read(bytes, offset, length);
        } catch (SocketTimeoutException e) {
            throw new InterruptedIOException(e.getMessage());
        }
    }

    public void setTimeout(int millis) throws IOException {
        timeout = millis;
        socket.setSoTimeout(millis);
    }

    /** The time one read waits before it counts as idle. */
    public int getIdleInterval() {
        return timeout;
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() throws IOException {
        socket.close();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public String getLocalHost() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }

    public String getRemoteHost() {
        return socket.getInetAddress().getHostAddress();
    }

    public String getRemoteAddress() {
        return getRemoteHost();
    }
}
