/*
 * Client for a binary request/reply protocol over one TCP socket. The constructor connects, sends
 * a protocol header string, and requires the server to echo it within 8 seconds; after that, reads
 * block with no timeout. Each request writes a one-byte command code followed by big-endian fields
 * (ints 4 bytes, longs 8, strings as a 4-byte length plus ISO-8859-1 bytes), flushes, and reads a
 * typed reply. The request methods are synchronized and share one scratch buffer and stream pair,
 * so each request and its reply complete before the next begins. disconnect clears socket, after
 * which isClosed is true and queryFile returns 4 without sending.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.StringUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

// FileProxyClient - A class represents a client in FileProxy
//
// depends on: ByteCodec, StringUtil
public class FileProxyClient {
    private static final String PROTOCOL_HEADER = "FileProxy Connection1.0";

    private static final int BUFFER_SIZE = 1024;

    /**
     * Scratch space shared by every encode and decode helper, including the chunked string read,
     * so its contents last only for one field.
     */
    private byte buffer[] = new byte[BUFFER_SIZE];

    private Socket socket;

    private InputStream input;

    private OutputStream output;

    /**
     * Reads until exactly nOfByte3 bytes arrive, retrying 0-byte reads. End of stream (-1) before
     * that throws IOException. A count of 0 or less reads nothing.
     */
    private void readFully(byte buf[], int off, int nOfByte3) throws IOException {
        if (nOfByte3 > 0) {
            int nRead;

            while ((nRead = input.read(buf, off, nOfByte3)) >= 0) {
                if (nRead <= 0) {
                    continue;
                }
                if ((nOfByte3 -= nRead) <= 0) {
                    break;
                }
                off += nRead;
            }

            if (nOfByte3 > 0) {
                throw new IOException("Failed to get response message from FileProxy.");
            }

        }
    }

    private void writeByte(byte v) throws IOException {
        buffer[0] = v;
        output.write(buffer, 0, 1);
    }

    private void writeInt(int v) throws IOException {
        ByteCodec.writeIntBE(v, buffer, 0, 4);
        output.write(buffer, 0, 4);
    }

    private void writeLong(long v) throws IOException {
        ByteCodec.writeLongBE(v, buffer, 0, 8);
        output.write(buffer, 0, 8);
    }

    /**
     * The length goes first as a 4-byte int, so the receiver knows how many raw bytes follow.
     */
    private void writeBytes(byte b[], int off, int len) throws IOException {
        writeInt(len);
        output.write(b, off, len);
    }

    private void writeString(String str) throws IOException {
        byte b[] = StringUtil.getBytes(str, "ISO8859_1");
        writeBytes(b, 0, b.length);
    }

    private void writeBoolean(boolean v) throws IOException {
        writeByte(v ? (byte) 1 : (byte) 0);
    }

    private void flush() throws IOException {
        output.flush();
    }

    private int readInt() throws IOException {
        readFully(buffer, 0, 4);
        return ByteCodec.readUnsigned(buffer, 0, 4);
    }

    private long readLong() throws IOException {
        readFully(buffer, 0, 8);
        return ByteCodec.readLongBE(buffer, 0, 8);
    }

    private boolean readBoolean() throws IOException {
        readFully(buffer, 0, 1);
        return buffer[0] != 0;
    }

    /**
     * A negative length is rejected. Up to 1024 bytes are decoded straight from buffer; anything
     * longer goes through the chunk loop below.
     */
    private String readString() throws IOException {
        int chk = readInt();
        if (chk < 0) {
            throw new IOException("Invalid response message from FileProxy.");
        }
        if (chk <= buffer.length) {
            readFully(buffer, 0, chk);
            return StringUtil.newString(buffer, 0, chk, "ISO8859_1");
        }

        // longer strings are collected chunk by chunk as the data arrives
        ByteArrayOutputStream collected = new ByteArrayOutputStream(buffer.length);
        int remaining = chk;
        while (remaining > 0) {
            // Example: a length of 2500 is read as chunks of 1024, 1024 and 452 bytes.
            int n = Math.min(remaining, buffer.length);
            readFully(buffer, 0, n);
            collected.write(buffer, 0, n);
            remaining -= n;
        }
        byte b[] = collected.toByteArray();

        return StringUtil.newString(b, 0, b.length, "ISO8859_1");
    }

    public boolean isClosed() {
        return socket == null;
    }

    public FileProxyClient(String hostname, int port) throws IOException {
        try {
            socket = new Socket(hostname, port);
        } catch (UnknownHostException ex) {
            throw new IOException(ex.getMessage());
        }

        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();
            // The 8000 ms timeout covers only the handshake. It is reset to 0, meaning no timeout,
            // once the header matches.
            socket.setSoTimeout(8000);
            writeString(PROTOCOL_HEADER);
            flush();

            // the server answers with the same header
            if (!PROTOCOL_HEADER.equals(readString())) {
                throw new IOException("Failed to find out " + PROTOCOL_HEADER + " service on port " + port +
                        "of " + hostname + ".");
            }
            socket.setSoTimeout(0);
        } catch (IOException ex) {
            // A failed handshake closes the socket, as no client is left to disconnect it.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw ex;
        }
    }

    /**
     * Being synchronized, this cannot cut into another thread's request and reply. It does nothing
     * when the client is already closed.
     */
    public synchronized void disconnect() throws IOException {
        if (socket != null) {
            // The socket is closed, and the client counts as closed, even when the goodbye fails.
            try {
                writeByte((byte) 67);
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
     * Every request method follows the same pattern: command byte, fields, flush, then a reply
     * read of the expected type.
     */
    protected synchronized boolean hasData(long offset) throws IOException {
        writeByte((byte) 99);
        writeLong(offset);
        flush();

        return readBoolean();
    }

    protected synchronized long openFile(String file, int mode) throws IOException {
        writeByte((byte) 79);
        writeString(file);
        writeInt(mode);
        flush();

        return readLong();
    }

    /**
     * A closed client and an IO failure both yield 4, the same value a server reply of 4 would
     * give.
     */
    public synchronized int queryFile(File file) {
        if (isClosed()) {
            return 4;
        }

        try {
            writeByte((byte) 71);
            writeString(file.getAbsolutePath());
            flush();

            return readInt();
        } catch (IOException _ex) {
            return 4;
        }
    }

    protected synchronized boolean lockRange(long pos, long nOfBytes) throws IOException {
        writeByte((byte) 83);
        writeLong(pos);
        writeLong(nOfBytes);
        flush();

        return readBoolean();
    }

    protected synchronized boolean unlockRange(long pos, long nOfBytes) throws IOException {
        writeByte((byte) 115);
        writeLong(pos);
        writeLong(nOfBytes);
        flush();

        return readBoolean();
    }

    /**
     * The reply count is checked against the request before the payload is read, so buf never
     * receives more than nOfBytes bytes. Asking for 512 and getting 600 throws; a shorter reply is
     * accepted and returned.
     */
    protected synchronized int readAt(long offset, byte buf[], int off, int nOfBytes) throws IOException {
        writeByte((byte) 82);
        writeLong(offset);
        writeInt(nOfBytes);
        flush();

        int requested = nOfBytes;
        nOfBytes = readInt();

        if (nOfBytes < 0 || nOfBytes > requested) {
            throw new IOException("Invalid response message from FileProxy.");
        }

        readFully(buf, off, nOfBytes);

        return nOfBytes;
    }

    /**
     * Returns the server's int reply unchanged.
     */
    protected synchronized int writeAt(long offset, byte b[], int off, int len) throws IOException {
        writeByte((byte) 87);
        writeLong(offset);
        writeBytes(b, off, len);
        flush();

        return readInt();
    }

    protected synchronized long getSize(long off) throws IOException {
        writeByte((byte) 76);
        writeLong(off);
        flush();

        return readLong();
    }

    /**
     * Sends the range, a timeout and a shared flag, and returns the server's boolean.
     */
    protected synchronized boolean tryLock(long off, long nOfBytes, long timeout, boolean shared) throws IOException {
        writeByte((byte) 84);
        writeLong(off);
        writeLong(nOfBytes);
        writeLong(timeout);
        writeBoolean(shared);
        flush();

        return readBoolean();
    }

    /**
     * Unlike unlockRange, this also sends an id along with the range.
     */
    protected synchronized boolean unlock(long off, long nOfBytes, long id) throws IOException {
        writeByte((byte) 85);
        writeLong(off);
        writeLong(nOfBytes);
        writeLong(id);
        flush();

        return readBoolean();
    }
}
