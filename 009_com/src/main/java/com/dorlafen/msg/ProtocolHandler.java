/*
 * Runs one framed byte stream over a ClientConnection: the write methods send frames, and run()
 * loops on its own thread, reading a 4-byte length and then the body, which it hands to
 * handlePacket or handleData. handshake() first exchanges product name, version and a session id,
 * and it has to finish before run() starts, because run() parses every incoming byte as a frame.
 * The shared closed flag ends everything: a failed read or write, a bad length or a peer close
 * sets it, and writes are then skipped.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SeedSource;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class ProtocolHandler implements Runnable
{
    /**
     * Session ids come from a counter seeded with the masked clock and shared by all handlers; it
     * wraps from Integer.MAX_VALUE back to 1, so ids stay positive.
     */
    private static transient int idCounter = (int) SeedSource.now() & 0x7FFFFFFF;
    private static final transient Object ID_LOCK = new Object();

    private static int nextId() {
        synchronized (ID_LOCK) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    private int sessionId;

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Decides which side of handshake() reads first, and whether error texts speak of the remote
     * client or the remote server.
     */
    protected abstract boolean isClient();

    protected abstract void handlePacket(ByteBuilder msg);

    protected abstract void handleData(byte[] key, int status, int sequence, ByteBuilder msg);

    /**
     * Called each time a read yields nothing, with the current idle time plus the socket timeout;
     * its result becomes the new idleTime.
     */
    protected abstract int adjustTimeout(int socket_timeout);

    @Override
    protected void finalize() throws SQLException {
        markClosed();
        closeChannel();
    }

    /**
     * Nulls the field before writing, so later calls do nothing; the final frame and the close
     * both ignore I/O errors, since the link may already be down.
     */
    private void closeChannel() {
        if (channel != null) {
            ClientConnection input = channel;
            channel = null;
            try {
                input.writeFrame((byte) 1, 0, 0, ByteUtils.intToBytes(4), 0, 4);
                input.flush();
            } catch (IOException io_ex) {
            }
            try {
                input.close();
            } catch (IOException ex) {
            }
        }
    }

    private ClientConnection channel;
    private int pendingBytes;

    /**
     * Plain data goes out as type 1 with zero status and id, and is flushed at once.
     */
    public void write(byte[] b, int off, int len) throws SQLException {
        writeRaw((byte) 1, 0, 0, b, off, len);
    }

    public void writeRaw(byte type, int status, int requestId, byte[] b, int off, int len) throws SQLException {
        try {
            idleTime = 0;
            if (!closed) {
                channel.writeFrame(type, status, requestId, b, off, len);
                channel.flush();
                pendingBytes = 0;
            }
        } catch (IOException io_ex) {
            markClosed();
            throw isClient()
                    ? ErrorFactory.create("Failed to write request to remote client", 655616)
                    : ErrorFactory.create("Failed to write response to remote server", 655616);
        }
    }

    /**
     * Flushes only for type-1 frames or once more than 512 bytes are pending; for example, three
     * 200-byte type-2 frames reach 200, 400 and then 600, so only the third write flushes.
     */
    public void writeBuffered(byte type, int status, int requestId, byte[] b, int off, int len) throws SQLException {
        try {
            idleTime = 0;
            if (!closed) {
                channel.writeFrame(type, status, requestId, b, off, len);
                pendingBytes += len;
                if (type == 1 || pendingBytes > 512) {
                    channel.flush();
                    pendingBytes = 0;
                }
            }
        } catch (IOException io_ex) {
            markClosed();
            throw isClient()
                    ? ErrorFactory.create("Failed to write request to remote client", 655616)
                    : ErrorFactory.create("Failed to write response to remote server", 655616);
        }
    }

    public void flush() throws SQLException {
        try {
            idleTime = 0;
            if (!closed) {
                channel.flush();
                pendingBytes = 0;
            }
        } catch (IOException io_ex) {
            markClosed();
            throw isClient()
                    ? ErrorFactory.create("Failed to write request to remote client", 655616)
                    : ErrorFactory.create("Failed to write response to remote server", 655616);
        }
    }

    /**
     * Loops until len bytes have arrived, or returns early without error once the handler is
     * closed, so callers recheck isClosed(). An empty read sleeps 50 ms and retries, and any real
     * data resets both counters.
     */
    private void readFully(byte[] b, int off, int len, boolean strict) throws SQLException {
        if (len > 0) {
            int res = 0;
            idleTime = 0;
            int timeout = 0;
            try {
                while (!isClosed()) {
                    try {
                        res = channel.read(b, off, len);
                    } catch (InterruptedIOException i_ex) {
                        // With strict, as handshake uses, a socket timeout is fatal; otherwise it
                        // counts as an empty read and is retried.
                        res = strict ? -1 : 0;
                    }
                    if (isClosed())
                        break;
                    // Only the 50 ms sleeps add to timeout, so the read gives up after 8 h of
                    // them, which is 576,000 empty reads in a row.
                    if (res == 0 && timeout >= 8 * 60 * 60 * 1000)
                        res = -1;
                    if (res <= 0) {
                        if (res == 0) {
                            idleTime = adjustTimeout(idleTime + channel.getSoTimeout());
                            try {
                                Thread.sleep(50);
                                timeout += 50;
                            } catch (InterruptedException r_ex) {
                            }
                            continue;
                        }
                        throw isClient()
                                ? ErrorFactory.create("Failed to get request from remote client", 655616)
                                : ErrorFactory.create("Failed to get response from remote server", 655616);
                    }
                    idleTime = 0;
                    timeout = 0;
                    off += res;
                    len -= res;
                    if (len <= 0)
                        break;
                }
            } catch (IOException io_ex) {
                throw isClient()
                        ? ErrorFactory.create("Failed to get request from remote client: " + io_ex, 655616)
                        : ErrorFactory.create("Failed to get response from remote server: " + io_ex, 655616);
            }
        }
    }

    private Thread runThread;

    public boolean isRunning() {
        return runThread != null && runThread.isAlive();
    }

    public final void run() {
        runThread = Thread.currentThread();
        ByteBuilder buf = new ByteBuilder(32768);
        while (!isClosed())
            try {
                readFully(buf.getBuffer(), 0, 4, false);
                if (isClosed())
                    break;
                // The prefix counts its own 4 bytes, so a value of 4 means an empty body; that, a
                // negative value, or more than 2097152 body bytes closes the handler.
                int total = buf.readIntAt(0) - 4;
                if (total <= 0 || total > 2097152) {
                    markClosed();
                } else {
                    // The body is read into the buffer from offset 0, overwriting the prefix, so
                    // the offsets below are relative to the start of the body.
                    readFully(buf.ensureCapacity(total), 0, total, false);
                    if (!closed) {
                        byte headLen = buf.getBuffer()[0];
                        // A first byte of 1 marks an unkeyed packet with a 2-byte header; a body
                        // of 2 bytes or less closes the handler.
                        if (headLen == 1) {
                            total -= 2;
                            if (total <= 0)
                                markClosed();
                            else
                                handlePacket(new ByteBuilder(buf.copyOfRange(2, total)));
                        } else {
                            // Otherwise the first byte is the key length, and the key, a 4-byte
                            // status and a 4-byte sequence follow it. With a key length of 3 and a
                            // 96-byte body, status sits at 4, sequence at 8, and 84 payload bytes
                            // start at 12.
                            total -= 9 + headLen;
                            if (total < 0 || headLen < 0 || headLen > 64)
                                markClosed();
                            else {
                                byte[] key = new byte[headLen];
                                System.arraycopy(buf.getBuffer(), 1, key, 0, headLen);
                                int status = buf.readIntAt(1 + headLen);
                                int sequence = buf.readIntAt(5 + headLen);
                                handleData(key, status, sequence, new ByteBuilder(buf.copyOfRange(9 + headLen, total)));
                            }
                        }
                    } else
                        break;
                }
            } catch (Throwable cls_ex) {
                cls_ex.printStackTrace();
                markClosed();
            }
        closeChannel();
    }

    private volatile boolean closed;
    private int idleTime;

    /**
     * Once the channel reports closed, the flag latches, so later calls skip the channel check.
     */
    public boolean isClosed() {
        if (!closed)
            closed = channel.isClosed();
        return closed;
    }

    /**
     * Only sets the flag; run() notices it on its next check and closes the channel itself.
     */
    public void markClosed() {
        closed = true;
    }

    public ProtocolHandler(ClientConnection channel_arg) throws SQLException {
        channel = channel_arg;
    }

    /**
     * When isClient() is true, this side reads the peer's name and version first and replies with
     * a new session id; the other side writes first, then reads name, version and id, so the two
     * never both wait to read.
     */
    protected void handshake() throws SQLException {
        try {
            ByteBuilder welcome = new ByteBuilder(ProtocolConstants.PRODUCT_NAME_BYTES.length + ProtocolConstants.VERSION_BYTES.length);
            welcome.write(ProtocolConstants.PRODUCT_NAME_BYTES);
            welcome.write(ProtocolConstants.VERSION_BYTES);
            ByteBuilder response = new ByteBuilder(1024);
            // Handshake reads get 60 s and are strict, so a silent peer fails the handshake
            // instead of being retried; afterwards the timeout drops to 30 s.
            channel.setSoTimeout(60 * 1000);
            if (isClient()) {
                readFully(response.getBuffer(), 0, ProtocolConstants.PRODUCT_NAME_BYTES.length, true);
                if (ArrayUtil.compare(response.getBuffer(), 0, ProtocolConstants.PRODUCT_NAME_BYTES) != 0)
                    throw ErrorFactory.create("Failed to find out expectable remote client to port " + channel.getLocalPort() + " of " + channel.getLocalAddress() + ".", 655616);
                readFully(response.getBuffer(), ProtocolConstants.PRODUCT_NAME_BYTES.length, ProtocolConstants.VERSION_BYTES.length, true);
                if (ArrayUtil.compare(response.getBuffer(), ProtocolConstants.PRODUCT_NAME_BYTES.length, ProtocolConstants.VERSION_BYTES) != 0)
                    throw ErrorFactory.create("A remote client without expectable version to port " + channel.getLocalPort() + " of " + channel.getLocalAddress() + ".", 655616);
                sessionId = nextId();
                welcome.write(ByteUtils.intToBytes(sessionId), 0, 4);
                write(welcome.getBuffer(), 0, welcome.getCount());
            } else {
                write(welcome.getBuffer(), 0, welcome.getCount());
                readFully(response.getBuffer(), 0, ProtocolConstants.PRODUCT_NAME_BYTES.length, true);
                if (ArrayUtil.compare(response.getBuffer(), 0, ProtocolConstants.PRODUCT_NAME_BYTES) != 0)
                    throw ErrorFactory.create("Failed to find out expectable remote server on port " + channel.getRemotePort() + " of " + channel.getRemoteAddress() + ".", 655616);
                readFully(response.getBuffer(), ProtocolConstants.PRODUCT_NAME_BYTES.length, ProtocolConstants.VERSION_BYTES.length, true);
                if (ArrayUtil.compare(response.getBuffer(), ProtocolConstants.PRODUCT_NAME_BYTES.length, ProtocolConstants.VERSION_BYTES) != 0)
                    throw ErrorFactory.create("A remote server without expectable version on port " + channel.getRemotePort() + "of " + channel.getRemoteAddress() + ".", 655616);
                readFully(response.getBuffer(), ProtocolConstants.PRODUCT_NAME_BYTES.length + ProtocolConstants.VERSION_BYTES.length, 4, true);
                sessionId = ByteUtils.readInt(response.getBuffer(), ProtocolConstants.PRODUCT_NAME_BYTES.length + ProtocolConstants.VERSION_BYTES.length, 4);
            }
            channel.setSoTimeout(30000);
        } catch (IOException io_ex) {
            if (isClient())
                throw ErrorFactory.create("Failed to get request from  remote client: " + io_ex, 655616);
            else
                throw ErrorFactory.create("Failed to get response from  remote server: " + io_ex, 655616);
        }
    }
}
