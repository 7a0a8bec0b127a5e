package com.valsalia.sql.common;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * SocketLayer over a java.net.Socket, writes buffered until flush.
 */
public class PlainSocketLayer extends SocketLayer {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    public PlainSocketLayer(String host, int port) throws IOException {
        this(new Socket(host, port));
    }

    public PlainSocketLayer(Socket socket) throws IOException {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = socket.getInputStream();
        out = new BufferedOutputStream(socket.getOutputStream());
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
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

    public void setSoTimeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    public int getSoTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }
}
