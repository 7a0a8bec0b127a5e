/*
 * Talks to a file service over one TCP socket with a request/reply protocol: each request is a
 * one-byte command letter followed by fixed-width ints and longs and length-prefixed ISO-8859-1
 * strings, and each reply is read back in the same encoding. The constructor connects and runs a
 * handshake that sends a header string and expects the same string back; if it does not match, the
 * socket is closed. Every request method is synchronized, because all of them share one scratch
 * buffer and one stream pair and requests from different threads must not interleave. close sends
 * 'C' and nulls the socket, and isClosed reports that null.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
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
     * Scratch space for fixed-size fields and short strings, shared by all reads and writes; its
     * contents only hold until the next read or write call.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];

    private Socket socket;

    private InputStream input;

    private OutputStream output;

    
    /**
     * Loops because one read may return fewer bytes than asked for; zero-byte reads are skipped,
     * and the loop ends once len reaches zero or the stream reports end (-1). Reaching the end
     * with bytes still owed raises an IOException, so a short reply never comes back as partly
     * filled data.
     */
    private void readFully(byte b[], int off, int len) throws IOException {
        if (len > 0) {
            int n;
            while ((n = input.read(b, off, len)) >= 0) {
                if (n > 0) {
                    len -= n;
                    off += n;
                    if (len <= 0) {
                        break;
                    }
                }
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

    
    /**
     * Encodes into the first 4 bytes of the shared buffer with ByteCodec, and readInt decodes with
     * the same codec, so both sides agree on byte order.
     */
    private void writeInt(int i) throws IOException {
        ByteCodec.encodeInt(i, buffer, 0, 4);
        output.write(buffer, 0, 4);
    }

    
    private void writeLong(long l) throws IOException {
        ByteCodec.encodeLong(l, buffer, 0, 8);
        output.write(buffer, 0, 8);
    }

    
    /**
     * The length goes first as a 4-byte int, then the raw bytes; e.g. three bytes go out as 4 + 3
     * = 7 bytes on the wire.
     */
    private void writeBytes(byte[] b, int off, int len) throws IOException {
        writeInt(len);
        output.write(b, off, len);
    }

    
    /**
     * The local buffer hides the field of the same name: the encoded text stays in its own array
     * while writeInt reuses the shared one for the length prefix.
     */
    private void writeString(String s) throws IOException {
        byte[] buffer = CharsetUtil.toBytes(s, "ISO8859_1");
        writeBytes(buffer, 0, buffer.length);
    }

    
    private void writeBoolean(boolean b) throws IOException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    
    private void flush() throws IOException {
        output.flush();
    }

    
    private int readInt() throws IOException {
        readFully(buffer, 0, 4);
        return ByteCodec.decodeInt(buffer, 0, 4);
    }

    
    private long readLong() throws IOException {
        readFully(buffer, 0, 8);
        return ByteCodec.decodeLong(buffer, 0, 8);
    }

    
    private boolean readBoolean() throws IOException {
        readFully(buffer, 0, 1);
        return buffer[0] != 0;
    }

    
    /**
     * Reuses the 1024-byte scratch buffer when the string fits and allocates only for longer ones,
     * e.g. a 2000-byte string gets its own array; only len bytes are decoded, so leftover bytes
     * past len in the shared buffer do not reach the result.
     */
    private String readString() throws IOException {
        int len = readInt();
        byte[] buf = buffer;
        if (len > buffer.length) {
            buf = new byte[len];
        }
        readFully(buf, 0, len);
        return CharsetUtil.decodeWithFallback(buf, 0, len, "ISO8859_1");
    }

    
    public boolean isClosed() {
        return socket == null;
    }

    
    /**
     * An UnknownHostException is rethrown as a plain IOException with the same message. The
     * handshake runs with an 8000 ms read timeout, so a silent peer makes the read fail rather
     * than wait forever.
     */
    public FileProxyClient(String host, int fileProxyPort) throws IOException {
        try {
            socket = new Socket(host, fileProxyPort);
        } catch (UnknownHostException e) {
            throw new IOException(e.getMessage());
        }
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            socket.setSoTimeout(8000);
            writeString(PROTOCOL_HEADER);
            flush();
            if (!PROTOCOL_HEADER.equals(readString())) {
                throw new IOException(new StringBuffer().append("Failed to find out ").append(PROTOCOL_HEADER).append(" service on port ").append(fileProxyPort).append("of ").append(host).append(".").toString());
            }
            // A timeout of 0 means no limit, so once the handshake has passed, later replies are
            // waited for without any deadline.
            socket.setSoTimeout(0);
        } catch (IOException e) {
            // Any IOException during setup closes the socket before it is rethrown, so a failed
            // constructor leaves no open connection behind.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    
    /**
     * The 'C' byte is sent first; the finally blocks clear the streams and null the socket even if
     * that write or socket.close fails, so a second call finds socket null and does nothing.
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

    
    /**
     * Each request writes its command byte and arguments, flushes so the peer receives the whole
     * request, and then blocks reading the reply, which here is one byte where nonzero means true.
     */
    protected synchronized boolean checkReleasable(long fileId) throws IOException {
        writeByte((byte) 'c');
        writeLong(fileId);
        flush();
        return readBoolean();
    }

    
    protected synchronized long openFile(String fileName, int xUseCount) throws IOException {
        writeByte((byte) 'O');
        writeString(fileName);
        writeInt(xUseCount);
        flush();
        return readLong();
    }

    
    /**
     * Unlike the other requests, this one does not throw: an IOException, or a connection that is
     * already closed, makes it return 4 instead of a value read from the peer.
     */
    public synchronized int queryAttributes(File file) {
        if (isClosed()) {
            return 4;
        }
        try {
            writeByte((byte) 'G');
            writeString(file.getAbsolutePath());
            flush();
            return readInt();
        } catch (IOException e) {
        }
        return 4;
    }

    
    /**
     * lockRange and unlockRange send only position and size, with no file id, unlike tryLockRange
     * and checkLockRange.
     */
    protected synchronized boolean lockRange(long pos, long size) throws IOException {
        writeByte((byte) 'S');
        writeLong(pos);
        writeLong(size);
        flush();
        return readBoolean();
    }

    
    protected synchronized boolean unlockRange(long pos, long size) throws IOException {
        writeByte((byte) 's');
        writeLong(pos);
        writeLong(size);
        flush();
        return readBoolean();
    }

    
    /**
     * Sends the wanted length and reads back how many bytes the peer will return; a count larger
     * than len is rejected before any data is read, so nothing past off + len in data is
     * overwritten. The count may be smaller than len, so callers must use the returned value.
     */
    protected synchronized int readAt(long position, byte[] data, int off, int len) throws IOException {
        writeByte((byte) 'R');
        writeLong(position);
        writeInt(len);
        flush();
        int readLen = readInt();
        if (readLen > len) {
            throw new IOException("Failed to get response message from FileProxy.");
        }
        readFully(data, off, readLen);
        return readLen;
    }

    
    /**
     * The data goes out length-prefixed through writeBytes, and the int the peer replies with is
     * returned as is.
     */
    protected synchronized int writeAt(long position, byte[] data, int off, int len) throws IOException {
        writeByte((byte) 'W');
        writeLong(position);
        writeBytes(data, off, len);
        flush();
        return readInt();
    }

    protected synchronized long queryLength(long fileId) throws IOException {
        writeByte((byte) 'L');
        writeLong(fileId);
        flush();
        return readLong();
    }

    
    /**
     * The wire order is command, id, position, size, then shared as a single byte, 1 or 0; the
     * peer has to read the fields in exactly this order.
     */
    protected synchronized boolean tryLockRange(long fileId, long pos, long size, boolean shared) throws IOException {
        writeByte((byte) 'T');
        writeLong(fileId);
        writeLong(pos);
        writeLong(size);
        writeBoolean(shared);
        flush();
        return readBoolean();
    }

    
    protected synchronized boolean checkLockRange(long fileId, long pos, long size) throws IOException {
        writeByte((byte) 'U');
        writeLong(fileId);
        writeLong(pos);
        writeLong(size);
        flush();
        return readBoolean();
    }

}
