/*
 * Talks to a remote FileProxy over one TCP socket. The constructor connects and checks the service
 * by exchanging the HELLO string within an 8 second timeout, then clears the timeout. Each request
 * method writes a one-byte command code followed by fixed-width 4- or 8-byte numbers and
 * length-prefixed blocks, flushes, then waits for the reply. Those methods are synchronized, so
 * concurrent callers cannot interleave requests and replies on the shared streams or the shared
 * scratch buffer. close sends a final command byte and drops the socket.
 */
package com.valsalia.concurrent;

import com.valsalia.global.BytesDecoder;
import com.valsalia.global.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A connection with remote FileProxy
 */
public class FileProxyClient {

    /**
     * Sent first and expected back unchanged; it has 23 characters, so it goes out as a 4-byte
     * length of 23 followed by 23 bytes.
     */
    private static final String HELLO = "FileProxy Connection1.0";
    private final static int BUFFER_SIZE = 1024;
    /**
     * Shared scratch space for encoding numbers and for decoding short strings; every use after
     * the constructor happens inside a synchronized method.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];

    private Socket socket;
    private InputStream input;
    private OutputStream output;

    /**
     * Loops until exactly len bytes have arrived, since one socket read may return fewer.
     * Zero-length reads are retried, and a -1 end of stream leaves the loop early. Does nothing
     * when len is zero or negative.
     */
    private void readFully(byte[] b, int off, int len) throws java.io.IOException {
        if (len > 0) {
            int n;
            while ((n = input.read(b, off, len)) >= 0) {
                if (n <= 0) {
                    continue;
                }
                len -= n;
                off += n;
                if (len <= 0) {
                    break;
                }
            }
            // Reached only when the stream ended before the full reply arrived.
            if (len > 0) {
                throw new java.io.IOException("Failed to get response message from FileProxy.");
            }
        }
    }

    private void writeByte(byte b) throws java.io.IOException {
        buffer[0] = b;
        output.write(buffer, 0, 1);
    }

    private void writeInt(int i32) throws java.io.IOException {
        ByteUtil.writeNumber(i32, buffer, 0, 4);
        output.write(buffer, 0, 4);
    }

    private void writeLong(long i64) throws java.io.IOException {
        ByteUtil.writeNumber(i64, buffer, 0, 8);
        output.write(buffer, 0, 8);
    }

    /**
     * write the length first
     */
    private void writeBlock(byte[] block, int off, int len) throws java.io.IOException {
        writeInt(len);
        output.write(block, off, len);
    }

    /**
     * use ISO8859_1 to keep the concrete value of the string
     */
    private void writeString(String text) throws java.io.IOException {
        // ISO8859_1 maps each character below 256 to exactly one byte, so the 4-byte length that
        // writeBlock sends equals the character count.
        byte[] block = BytesDecoder.encode(text, "ISO8859_1");
        writeBlock(block, 0, block.length);
    }

    private void writeBoolean(boolean bool) throws java.io.IOException {
        writeByte(bool ? (byte) 1 : (byte) 0);
    }

    private void flushOutput() throws java.io.IOException {
        output.flush();
    }

    /**
     * read integer
     */
    private int readInt() throws java.io.IOException {
        readFully(buffer, 0, 4);
        return ByteUtil.readInt(buffer, 0, 4);
    }

    private long readLong() throws java.io.IOException {
        readFully(buffer, 0, 8);
        return ByteUtil.readLong(buffer, 0, 8);
    }

    private boolean readBoolean() throws java.io.IOException {
        readFully(buffer, 0, 1);
        return buffer[0] != 0;
    }

    private String readString() throws java.io.IOException {
        int len = readInt();
        // Replies of up to BUFFER_SIZE bytes are decoded in place in the scratch buffer; longer
        // ones get their own array.
        byte[] read = (len > BUFFER_SIZE) ? new byte[len] : buffer;
        readFully(read, 0, len);
        return BytesDecoder.decode(read, 0, len, "ISO8859_1");
    }

    public boolean isClosed() {
        // close sets socket to null even when closing the socket throws, so this reports true
        // after any close call.
        return socket == null;
    }

    /**
     * open connection with remote FileProxy
     */
    public FileProxyClient(String address, int port) throws java.io.IOException {
        // try to access the remote fileProcess
        try {
            socket = new Socket(address, port);
        } catch (UnknownHostException ex) {
            // Only the message is kept, so callers see IOException for every connection failure.
            throw new IOException(ex.getMessage());
        }
        try {
            input = socket.getInputStream();
            output = socket.getOutputStream();

            // timeout for the handshake
            socket.setSoTimeout(8 * 1000);
            // say hello to FileProxy
            writeString(HELLO);
            flushOutput();

            // Guards against a service on that port that does not speak this protocol; the check
            // uses the 8 second timeout set just before.
            if (!HELLO.equals(readString())) { // make sure we are talking to a right guy        
                throw new IOException("Failed to find out " + HELLO + " service on port " + port + "of " + address + ".");
            }

            // Zero means reads block with no limit, so later requests wait as long as the server
            // takes.
            socket.setSoTimeout(0); // disable timeout check
        } catch (IOException e) {
            // Any handshake failure closes the half-opened socket before rethrowing; an error from
            // that close is dropped so the original cause reaches the caller.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    /**
     * disconnect with server
     */
    public synchronized void close() throws java.io.IOException {
        if (socket != null) {
            try {
                // The command byte is best effort: the finally block releases the streams and
                // socket even if sending it fails.
                writeByte((byte) 67);
                flushOutput();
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

    protected synchronized boolean verifyOffset(long offset) throws java.io.IOException {
        writeByte((byte) 99);
        writeLong(offset);
        flushOutput();
        return readBoolean();
    }

    protected synchronized long openFile(String context, int mode) throws java.io.IOException {
        writeByte((byte) 79);
        writeString(context);
        writeInt(mode);
        flushOutput();
        return readLong();
    }

    protected synchronized int queryStatus(String file) throws java.io.IOException {
        writeByte((byte) 71);
        writeString(file);
        flushOutput();
        return readInt();
    }

    protected synchronized boolean lockRange(long pos, long len) throws java.io.IOException {
        writeByte((byte) 83);
        writeLong(pos);
        writeLong(len);
        flushOutput();
        return readBoolean();
    }

    protected synchronized boolean unlockRange(long pos, long len) throws java.io.IOException {
        writeByte((byte) 115);
        writeLong(pos);
        writeLong(len);
        flushOutput();
        return readBoolean();
    }

    /**
     * The reply is a 4-byte count followed by that many bytes, which are read straight into block
     * starting at off.
     */
    protected synchronized int readAt(long pos, byte[] block, int off, int len) throws java.io.IOException {
        writeByte((byte) 82);
        writeLong(pos);
        writeInt(len);
        flushOutput();

        int ret = readInt(); // how many bytes read
        readFully(block, off, ret);
        return ret;
    }

    /**
     * The data goes out as a length-prefixed block, and the reply is the count the server wrote.
     */
    protected synchronized int writeAt(long pos, byte[] block, int off, int len) throws java.io.IOException {
        writeByte((byte) 87);
        writeLong(pos);
        writeBlock(block, off, len);
        flushOutput();

        return readInt(); // how many bytes written exactly
    }

    protected synchronized long getFileSize(long pos) throws java.io.IOException {
        writeByte((byte) 76);
        writeLong(pos);
        flushOutput();
        return readLong();
    }

    /**
     * The shared flag travels as one byte, 1 for true and 0 for false, after the three 8-byte
     * numbers.
     */
    protected synchronized boolean lockRangeTimeout(long pos, long len, long lockExpireDate, boolean shared) throws java.io.IOException {
        writeByte((byte) 84);
        writeLong(pos);
        writeLong(len);
        writeLong(lockExpireDate);
        writeBoolean(shared);
        flushOutput();
        return readBoolean();
    }

    protected synchronized boolean moveRange(long start, long dest, long len) throws java.io.IOException {
        writeByte((byte) 85);
        writeLong(start);
        writeLong(dest);
        writeLong(len);
        flushOutput();
        return readBoolean();
    }


}
