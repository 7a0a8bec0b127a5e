package com.dorlafen.msg;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A Transport over a TCP socket. A control frame (kind 1) is written as its payload, which already
 * carries the frame's length prefix; any other kind is the length of the uid that starts the
 * payload, and the frame is written as MessageChannel reads it: total length, kind, uid, the two
 * ints, then the rest of the payload.
 */
public class SocketTransport implements Transport {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    public SocketTransport(Socket socket) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = new BufferedOutputStream(socket.getOutputStream());
    }

    public void writeFrame(byte kind, int offset, int count, byte[] payload, int payloadOffset, int payloadSize) throws IOException {
        if (kind == 1) {
            out.write(payload, payloadOffset, payloadSize);
            return;
        }
        int uidLength = kind;
        writeInt(4 + 1 + 8 + payloadSize);
        out.write(kind);
        out.write(payload, payloadOffset, uidLength);
        writeInt(offset);
        writeInt(count);
        out.write(payload, payloadOffset + uidLength, payloadSize - uidLength);
    }

    private void writeInt(int v) throws IOException {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public int read(byte[] buf, int offset, int length) throws IOException {
        return in.read(buf, offset, length);
    }

    /** Blocking reads never come back empty, so there is no wait to add. */
    public int getWaitHint() {
        return 0;
    }

    public void setTimeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() throws IOException {
        socket.close();
    }

    public void disconnect() throws IOException {
        socket.close();
    }

    public boolean isAnonymous() {
        return false;
    }

    public String getHost() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getRemoteHost() {
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return socket.getPort();
    }
}
