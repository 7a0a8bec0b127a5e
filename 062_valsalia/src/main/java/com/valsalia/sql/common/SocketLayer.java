package com.valsalia.sql.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The connected socket that a remote channel reads and writes, with buffered streams. A read
 * that times out throws an InterruptedIOException.
 */
public abstract class SocketLayer {
    protected final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    protected SocketLayer(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = new BufferedInputStream(socket.getInputStream());
        out = new BufferedOutputStream(socket.getOutputStream());
    }

    public int read(byte[] buf, int offset, int len) throws IOException {
        return in.read(buf, offset, len);
    }

    public void write(byte[] buf, int offset, int len) throws IOException {
        out.write(buf, offset, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        socket.close();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public int getSoTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setSoTimeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    public int getPort() {
        return socket.getPort();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }
}
