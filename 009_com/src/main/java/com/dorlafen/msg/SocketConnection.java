/*
 * Implements ClientConnection over one TCP socket, reading straight from its input stream and
 * writing through its output stream. When the socket's output stream is a ByteSink, writeFrame
 * passes the frame type, status and request id to it; otherwise only the data bytes are written.
 * Writes and flushes lock on the output stream, so frames sent from different threads do not
 * interleave.
 */
package com.dorlafen.msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements ClientConnection {
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public SocketConnection(Socket soc) throws IOException {
        socket = soc;
        // Keep-alive is enabled before the streams are fetched. If fetching fails, the socket is
        // closed and the original exception is rethrown.
        soc.setKeepAlive(true);
        try {
            inputStream = soc.getInputStream();
            outputStream = soc.getOutputStream();
            if (outputStream instanceof ByteSink) {
            	wrapperStream = (ByteSink)outputStream;
            }
        } catch (IOException e) {
            try {
                soc.close();
            } catch (IOException ex) {
            }
            throw e;
        }
        // closed starts true and becomes false only after both streams are obtained.
        closed = false;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() throws java.io.IOException {
        // Repeat calls do nothing; the first call nulls both stream references before closing the
        // socket.
        if (!closed) {
            closed = true;
            outputStream = null;
            inputStream = null;
            socket.close();
        }
    }

    @Override
    public void writeFrame(byte type, int status, int requestId, byte[] data, int offset, int length)
                throws java.io.IOException {
        synchronized (outputStream) {
            if (wrapperStream == null)
                outputStream.write(data, offset, length);
            else
                wrapperStream.writeBytes(type, status, requestId, data, offset, length);
        }
    }

    @Override
    public void flush() throws java.io.IOException {
        synchronized (outputStream) {
            outputStream.flush();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Blocks until data arrives or the timeout set by setSoTimeout expires, and returns -1 at
        // end of stream.
        return inputStream.read(buffer, offset, length);
    }

    @Override
    public int getSoTimeout() throws java.net.SocketException {
        return socket.getSoTimeout();
    }

    @Override
    public void setSoTimeout(int timeout) throws java.net.SocketException {
        socket.setSoTimeout(timeout);
    }

    @Override
    public java.net.InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public java.net.InetAddress getRemoteAddress() {
        return socket.getInetAddress();
    }

    @Override
    public int getRemotePort() {
        return socket.getPort();
    }

    private Socket socket;
    private InputStream inputStream;
    private ByteSink wrapperStream;
    private OutputStream outputStream;
    private boolean closed = true;
}
