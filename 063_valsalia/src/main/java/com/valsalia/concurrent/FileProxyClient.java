/*
 * Client for a socket protocol that forwards file operations to a remote service. Each request is
 * one opcode byte followed by fixed-width fields. Ints and longs are encoded by NumberCodec into
 * the shared buffer, strings and byte arrays go as an int length followed by the bytes, and
 * booleans as one byte. After each request the stream is flushed and the reply is read in the same
 * encoding. Every request method is synchronized because they all share one buffer and one stream
 * pair, so each reply is read by the caller that sent the request.
 */
package com.valsalia.concurrent;

import com.valsalia.global.NumberCodec;
import com.valsalia.global.StringCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileProxyClient {

    private static final String PROTOCOL_HEADER = "FileProxy Connection1.0";

    private static final int BUFFER_SIZE = 1024;

    /**
     * Scratch space for encoding and decoding fields; its 1024 bytes also cap the string length
     * that is decoded in one piece.
     */
    private byte buffer[] = new byte[BUFFER_SIZE];

    private Socket socket;
    private InputStream input;
    private OutputStream output;

    /**
     * Keeps reading until len bytes have arrived; end of stream before that throws, so callers
     * never see a partial field.
     */
    private void readFully(byte addr[], int off, int len) throws IOException {
        if (len > 0) {
            int numread;
            while ((numread = input.read(addr, off, len)) >= 0) {
                if (numread <= 0) {
                    continue;
                }
                len -= numread;
                off += numread;
                if (len > 0) {
                    continue;
                }
                break;
            }
            if (len > 0) {
                throw new IOException("Failed to get response message from FileProxy.");
            }
        }

    }

    private void writeByte(byte b) throws IOException {
        buffer[0] = b;
        output.write(buffer, 0, 1);
    }

    private void writeInt(int b) throws IOException {
        NumberCodec.putInt(b, buffer, 0, 4);
        output.write(buffer, 0, 4);
    }

    private void writeLong(long b) throws IOException {
        NumberCodec.putLong(b, buffer, 0, 8);
        output.write(buffer, 0, 8);
    }

    private void writeBytes(byte addr[], int offset, int count) throws IOException {
        writeInt(count);
        output.write(addr, offset, count);
    }

    private void writeString(String value) throws IOException {
        byte bytes[] = StringCodec.encode(value, "ISO8859_1");
        writeBytes(bytes, 0, bytes.length);
    }

    private void writeBoolean(boolean value) throws IOException {
        writeByte(value ? (byte) 1 : (byte) 0);
    }

    private void flush() throws IOException {
        output.flush();
    }

    private int readInt() throws IOException {
        readFully(buffer, 0, 4);
        return NumberCodec.getInt(buffer, 0, 4);
    }

    private long readLong() throws IOException {
        readFully(buffer, 0, 8);
        return NumberCodec.getLong(buffer, 0, 8);
    }

    private boolean readBoolean() throws IOException {
        readFully(buffer, 0, 1);
        return buffer[0] != 0;
    }

    /**
     * A longer reply is read in buffer-sized pieces and joined before decoding: 2500 bytes arrive
     * as 1024, 1024 and 452.
     */
    private String readString() throws IOException {
        int len = readInt();
        if (len < 0) {
            throw new IOException("Invalid string length in response message from FileProxy.");
        }
        if (len <= buffer.length) {
            readFully(buffer, 0, len);
            return StringCodec.decode(buffer, 0, len, "ISO8859_1");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        while (len > 0) {
            int n = Math.min(len, buffer.length);
            readFully(buffer, 0, n);
            out.write(buffer, 0, n);
            len -= n;
        }
        byte array[] = out.toByteArray();
        return StringCodec.decode(array, 0, array.length, "ISO8859_1");
    }

    public boolean isClosed() {
        return socket == null;
    }

    public FileProxyClient(String host, int port) throws IOException {
        try {
            socket = new Socket(host, port);
        } catch (UnknownHostException ex) {
            throw new IOException(ex.getMessage());
        }
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            // The handshake must finish within 8 seconds, and the service has to echo the same
            // header string. After that the timeout is set to zero, which lets later calls block
            // without limit.
            socket.setSoTimeout(8000);
            writeString(PROTOCOL_HEADER);
            flush();
            if (!PROTOCOL_HEADER.equals(readString())) {
                throw new IOException("Failed to find out " + PROTOCOL_HEADER + " service on port " + port + "of " + host + ".");
            }
            socket.setSoTimeout(0);
        } catch (IOException ex) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw ex;
        }
    }

    /**
     * Sends 'C' to end the session. The finally blocks clear the streams and the socket even when
     * that write or the close fails, so isClosed then reports true.
     */
    public synchronized void close() throws IOException {
        if (socket != null) {
            try {
                writeByte((byte) 'C');
                flush();
            } finally {
                output = null;
                input = null;
                try {
                    socket.close();
                } finally {
                    socket = null;
                }
            }
        }
    }

    protected synchronized boolean seek(long handle) throws IOException {
        writeByte((byte) 'c');
        writeLong(handle);
        flush();
        return readBoolean();
    }

    protected synchronized long open(String fileName, int accessMode) throws IOException {
        writeByte((byte) 'O');
        writeString(fileName);
        writeInt(accessMode);
        flush();
        return readLong();
    }

    /**
     * Errors are folded into -1, the same value returned for a closed client, so callers cannot
     * tell the two cases apart.
     */
    public synchronized int getFileId(File file) {
        if (isClosed()) {
            return -1;
        }
        try {
            writeByte((byte) 'G');
            writeString(file.getAbsolutePath());
            flush();
            return readInt();
        } catch (IOException ex) {
            return -1;
        }
    }

    protected synchronized boolean checkLock(long handle, long position) throws IOException {
        writeByte((byte) 'S');
        writeLong(handle);
        writeLong(position);
        flush();
        return readBoolean();
    }

    protected synchronized boolean setLength(long handle, long newLength) throws IOException {
        writeByte((byte) 's');
        writeLong(handle);
        writeLong(newLength);
        flush();
        return readBoolean();
    }

    protected synchronized int readAt(long handle, byte addr[], int off, int count) throws IOException {
        writeByte((byte) 'R');
        writeLong(handle);
        writeInt(count);
        flush();
        // The reply gives the number of bytes actually read, which may be below count; a larger
        // value is rejected before any payload is copied into addr.
        int ok = readInt();
        if (ok > count) {
            throw new IOException("Invalid data length in response message from FileProxy.");
        }
        readFully(addr, off, ok);
        return ok;
    }

    protected synchronized int writeAt(long handle, byte addr[], int offset, int count) throws IOException {
        writeByte((byte) 'W');
        writeLong(handle);
        writeBytes(addr, offset, count);
        flush();
        // The reply is the number of bytes the service wrote.
        return readInt();
    }

    protected synchronized long fileLength(long handle) throws IOException {
        writeByte((byte) 'L');
        writeLong(handle);
        flush();
        return readLong();
    }

    /**
     * The reply byte is true when the range lock was granted; this call does not wait.
     */
    protected synchronized boolean tryRangeLock(long handle, long pos, long len, boolean shared) throws IOException {
        writeByte((byte) 'T');
        writeLong(handle);
        writeLong(pos);
        writeLong(len);
        writeBoolean(shared);
        flush();
        return readBoolean();
    }

    protected synchronized boolean rangeUnlock(long handle, long pos, long len) throws IOException {
        writeByte((byte) 'U');
        writeLong(handle);
        writeLong(pos);
        writeLong(len);
        flush();
        return readBoolean();
    }
}
