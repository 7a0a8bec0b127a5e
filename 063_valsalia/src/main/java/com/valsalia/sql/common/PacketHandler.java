/*
 * Reads and writes length-prefixed frames over a socket layer for either end of a client/server
 * link, and hands each decoded frame to a subclass. The run loop reads a 4-byte length and then
 * the body into one shared buffer. A body whose first byte is 1 goes to handleMessage; any other
 * goes to handleCall with its signature, id and flags. A framing error or a read failure only sets
 * the closed flag, and the loop then shuts the socket. Other threads may call write, which a
 * private lock serializes. handshake must run before run, since both use the same buffer and
 * socket.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class PacketHandler implements Runnable {
    /**
     * Receive buffer for every frame. run decodes each body from offset 0 of getBuffer, so the
     * body is copied into a fresh buffer from createBuffer before a handler sees it, and the next
     * frame can reuse this one.
     */
    private ByteArrayBuilder buffer = new ByteArrayBuilder(32768);

    private SocketLayer socket;
    /**
     * Volatile so that close called from another thread stops the run loop and readFully at their
     * next check.
     */
    private volatile boolean closed = false;
    /**
     * Idle time passed to nextTimeout after each empty read; any successful write or read resets
     * it to 0.
     */
    private int waitedTime = 0;

    protected abstract boolean isServerSide();

    protected abstract ByteArrayBuilder createBuffer();

    /**
     * request data starts at 0 position in buf
     */
    protected abstract void handleMessage(ByteArrayBuilder buf);

    /**
     * signature bytes, callId, flags
     */
    protected abstract void handleCall(byte[] signature, int id, int flags, ByteArrayBuilder buf);

    protected boolean isClosed() {
        return closed;
    }

    /**
     * Receives the idle time so far plus the socket timeout and returns the new stored idle time.
     * readFully calls it whenever a read yields nothing. A subclass can call close here to end the
     * wait, because readFully checks isClosed after each pass.
     */
    protected abstract int nextTimeout(int oldTimeout);

    /**
     * Only sets the flag; closeSocket, at the end of run, shuts the socket itself.
     */
    public void close() {
        closed = true;
    }

    protected void finalize() throws SQLException {
        close();
    }

    private Object lock = new Object();

    /**
     * Sends a header-only frame whose length value is 4, which the peer's run turns into a body
     * length of 4 - 4 = 0 and so closes. It then closes the socket. Write and close failures are
     * swallowed, and the reference is cleared to null whatever happens.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                // a packet holding only its length header makes the peer close
                socket.write(NumberCodec.intToBytes(4), 0, 4);
                socket.flush();
            } catch (IOException e) {
                // ignored while closing
            }
            try {
                socket.close();
            } catch (IOException e) {
                // ignored while closing
            } finally {
                socket = null;
            }
        }
    }

    /**
     * Writes and flushes under the lock, so frames from concurrent callers never interleave. The
     * closed checks skip the socket once close has been requested. An IOException closes the
     * handler and is rethrown as an SQLException with the same code on either side; only the
     * message depends on the side.
     */
    public void write(byte[] bs, int off, int len) throws SQLException {
        try {
            synchronized (lock) {
                if (!closed) {
                    socket.write(bs, off, len);
                }
                if (!closed) {
                    socket.flush();
                }
            }
            waitedTime = 0;
        } catch (IOException e) {
            close();
            if (isServerSide()) {
                throw (SQLState.SQLException("Failed to write request to remote client", 655616));
            }
            throw (SQLState.SQLException("Failed to write response to remote server", 655616));
        }
    }

    /**
     * Actually buf[off:off+len-1] is read
     */
    private void readFully(byte[] buf, int off, int len) throws SQLException {
        // Loops until len bytes have arrived, moving off forward and shrinking len by each read; a
        // 10-byte request read as 6 then 4 moves off from 0 to 6 to 10 and stops when len reaches
        // 0. A read of 0 bytes, or one that ends in InterruptedIOException, is not an error: the
        // socket timeout is added to the idle time, nextTimeout is consulted, and the read is
        // retried. A negative count means end of stream and throws. If the handler is closed
        // meanwhile, it returns early without error, so callers recheck isClosed.
        if (len > 0) {
            try {
                while (!isClosed()) {
                    int n;
                    try {
                        n = socket.read(buf, off, len);
                    } catch (InterruptedIOException e) {
                        n = 0;
                    }
                    if (isClosed()) break;
                    if (n <= 0) {
                        if (n == 0) {
                            waitedTime = nextTimeout(waitedTime + socket.getSoTimeout());
                            //continue
                        } else {
                            if (isServerSide()) {
                                throw (SQLState.SQLException("Failed to get request from remote client", 655616));
                            }
                            throw (SQLState.SQLException("Failed to get response from remote server", 655616));
                        }
                    } else {
                        waitedTime = 0;
                        len = len - n;
                        off += n;
                        if (len <= 0) break;
                    }
                }
            } catch (IOException e) {
                if (isServerSide()) {
                    throw (SQLState.SQLException("Failed to get request from remote client: " + e, 655616));
                }
                throw (SQLState.SQLException("Failed to get response from remote server: " + e, 655616));
            }
        }
    }

    // The run method supports both clients and server
    public final void run() {
        // Each pass handles one frame. A framing error calls close and continues, which ends the
        // loop at the next check, and the socket is then closed after the loop.
        while (!isClosed()) {
            try {
                readFully(buffer.getBuffer(), 0, 4);
                if (!isClosed()) {
                    // The length header counts itself, so a header value of 100 means 96 body
                    // bytes follow.
                    int len = buffer.getInt(0) - 4;
                    // Bodies of 0 bytes or more than 2,097,152 bytes are refused by closing,
                    // without being read.
                    if (len <= 0 || len > 2 * 1024 * 1024) {
                        close();
                        continue;
                    }
                    readFully(buffer.reserve(len), 0, len);
                    if (closed) break;
                    byte signatureLength = buffer.getBuffer()[0];
                    if (signatureLength == 1) {
                        // For example, a 10-byte body gives 10 - 2 = 8 message bytes; a body of 2
                        // bytes or fewer leaves nothing and closes.
                        int messageLength = len - 2;
                        if (messageLength <= 0) {
                            //empty message error
                            close();
                            continue;
                        }
                        ByteArrayBuilder buf = createBuffer();
                        System.arraycopy(buffer.getBuffer(), 2, buf.reserve(messageLength), 0, messageLength);
                        buf.setCount(messageLength);
                        handleMessage(buf);
                    } else {
                        // A call body holds the length byte, the signature, a 4-byte id and 4-byte
                        // flags, so 9 + signatureLength bytes are overhead. With a 3-byte
                        // signature and a 20-byte body, the payload is 20 - 9 - 3 = 8 bytes
                        // starting at offset 12.
                        int messageLength = len - 9 - signatureLength;
                        //null string signature is also allowed
                        if (messageLength < 0 || signatureLength < 0 || signatureLength > 64) {
                            close();
                            continue;
                        }
                        byte[] signature = new byte[signatureLength];
                        System.arraycopy(buffer.getBuffer(), 1, signature, 0, signatureLength);
                        int id = buffer.getInt(1 + signatureLength);
                        int flags = buffer.getInt(5 + signatureLength);
                        ByteArrayBuilder buf = createBuffer();
                        System.arraycopy(buffer.getBuffer(), 9 + signatureLength, buf.reserve(messageLength), 0, messageLength);
                        buf.setCount(messageLength);
                        handleCall(signature, id, flags, buf);
                    }
                }
            } catch (SQLException e) {
                // A read failure ends the loop the same way as a framing error.
                close();
            }
        }
        closeSocket();
    }

    // message format
    // length - 4 bytes
    // signature length - 1 byte (1 marks a plain message whose data starts at offset 2)
    // signature bytes - signature length
    // id - 4 bytes
    // flags - 4 bytes

    public PacketHandler(SocketLayer socket) throws SQLException {
        // Only stores the socket; no I/O happens until handshake or run is called.
        this.socket = socket;
    }

    //post-conditions
    //1) ProtocolConstants.handshakeBytes and ProtocolConstants.versionBytes are exchanged
    protected void handshake() throws SQLException {
        // The server side first reads the client's handshake and version bytes under a socket
        // timeout of 8 * 1000, then answers with its own. The client side writes first and reads
        // under 30 * 1000. The socket timeout sets how long each read blocks before readFully
        // consults nextTimeout. Both sides then drop to 3 * 1000 and only afterwards compare what
        // they received, so the reply is sent even to a peer that is then refused. Received bytes
        // sit in the receive buffer, handshake bytes first and version bytes right after.
        try {
            byte[] buf = buffer.getBuffer();
            if (isServerSide()) {
                socket.setSoTimeout(8 * 1000);
                readFully(buf, 0, ProtocolConstants.handshakeBytes.length);
                readFully(buf, ProtocolConstants.handshakeBytes.length, ProtocolConstants.versionBytes.length);
                write(ProtocolConstants.handshakeBytes, 0, ProtocolConstants.handshakeBytes.length);
                write(ProtocolConstants.versionBytes, 0, ProtocolConstants.versionBytes.length);
                socket.setSoTimeout(3 * 1000);
                if (ArrayUtils.compareBytesFrom(buf, 0, ProtocolConstants.handshakeBytes.length, ProtocolConstants.handshakeBytes) != 0) {
                    throw (SQLState.SQLException("Failed to find out expectable remote client to port " + socket.getLocalPort() + "of " + socket.getLocalAddress() + ".", 655616));
                }
                if (ArrayUtils.compareBytesFrom(buf, ProtocolConstants.handshakeBytes.length, ProtocolConstants.versionBytes.length, ProtocolConstants.versionBytes) != 0) {
                    throw (SQLState.SQLException("A remote client without expectable version to port " + socket.getLocalPort() + "of " + socket.getLocalAddress() + ".", 655616));
                }
            } else {
                socket.setSoTimeout(30 * 1000);
                write(ProtocolConstants.handshakeBytes, 0, ProtocolConstants.handshakeBytes.length);
                write(ProtocolConstants.versionBytes, 0, ProtocolConstants.versionBytes.length);
                readFully(buf, 0, ProtocolConstants.handshakeBytes.length);
                readFully(buf, ProtocolConstants.handshakeBytes.length, ProtocolConstants.versionBytes.length);
                socket.setSoTimeout(3 * 1000);
                if (ArrayUtils.compareBytesFrom(buf, 0, ProtocolConstants.handshakeBytes.length, ProtocolConstants.handshakeBytes) != 0) {
                    throw (SQLState.SQLException("Failed to find out expectable remote server on port " + socket.getPort() + "of " + socket.getInetAddress() + ".", 655616));
                }
                if (ArrayUtils.compareBytesFrom(buf, ProtocolConstants.handshakeBytes.length, ProtocolConstants.versionBytes.length, ProtocolConstants.versionBytes) != 0) {
                    throw (SQLState.SQLException("A remote server without expectable version on port " + socket.getPort() + "of " + socket.getInetAddress() + ".", 655616));
                }
            }
        } catch (IOException e) {
            // An IOException here can come only from calls this method makes on the socket
            // directly, since readFully and write turn their own failures into SQLException.
            if (isServerSide()) {
                throw (SQLState.SQLException("Failed to get request from  remote client: " + e, 655616));
            }
            throw (SQLState.SQLException("Failed to get response from  remote server: " + e, 655616));
        }
    }
}
