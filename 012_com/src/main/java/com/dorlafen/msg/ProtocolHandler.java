/*
 * Runs one end of a framed message link over a MessageSocket. In handshake both sides exchange a
 * signature and a version, and the server assigns a session id that the client reads back. After
 * that, run loops reading a 4-byte length header and a body into a shared buffer. It hands a plain
 * request to onRequest and an addressed frame to onFrame. The stopped flag is the shared exit
 * signal: stop sets it, isStopped latches it once the channel reports closed, and run closes the
 * channel when its loop ends.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.Buffer;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.SqlExceptions;
import com.dorlafen.global.TimeUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class ProtocolHandler implements Runnable {

    /**
     * A session id is a 4 byte unique identifier that establishes its
     * uniqueness across all sessions
     * ever held with this JVM.
     */
    private static final transient Object LOCK = new Object();
    /**
     * Seeded like the counter in Connection; nextSessionId wraps it, so ids stay between 1 and
     * Integer.MAX_VALUE.
     */
    private static transient int idCounter = (int) TimeUtil.currentTimeMillis() & 0x7fffffff;

    private static int nextSessionId() {
        synchronized (LOCK) {

            if (idCounter == Integer.MAX_VALUE) {
                idCounter = 0;
            }
            return ++idCounter;
        }
    }

    /**
     * The unique session id for this session.
     */
    private int sessionId;

    /**
     * 握手时分配或接收的会话标识
     *
     * @return the session id of this handler.
     */
    public int getSessionId1() {
        return sessionId;
    }

    protected abstract boolean isServer();

    protected abstract void onRequest(Buffer packet);

    protected abstract void onFrame(byte[] segment, int offset, int length, Buffer packet);

    public boolean isStopped() {
        if (!stopped) {
            // Once the channel reports closed, the flag latches to true and the channel is not
            // queried again.
            stopped = channel.isClosed();
        }
        return stopped;
    }


    /**
     * After each read that returned nothing, subclasses receive the accumulated wait, the old
     * count plus the channel timeout, and return the new count.
     */
    protected abstract int nextWaitCount(int timeoutcount);

    public void stop() {
        stopped = true;
    }

    @Override
    protected void finalize() throws SQLException {
        stop();
        // Stops and closes the channel on garbage collection if that has not happened yet.
        closeChannel();
    }

    private void closeChannel() {
        if (channel != null) {
            // The field is cleared before the final write, so a second call finds null and does
            // nothing.
            MessageSocket tempSocket = channel;
            channel = null;
            try {
                // send an empty frame before closing
                tempSocket.writeFrame((byte) 1, 0, 0, ByteUtil.intToBytes(4), 0, 4);
                tempSocket.flush();
            } catch (IOException ignore) {
            }
            // Both the final write and the close swallow IOException, so closing never throws.
            try {
                tempSocket.close();
            } catch (IOException ignore) {
            }
        }
    }

    private MessageSocket channel;

    public void write(byte[] segment, int offset, int length) throws SQLException {
        // Sends with connection byte 1 and zero ip and port; on the reading side, run routes a
        // first byte of 1 to onRequest.
        writeFrame((byte) 1, 0, 0, segment, offset, length);
    }


    public void writeFrame(byte connection, int ip, int port, byte[] segment, int offset, int length) throws SQLException {
        try {
            // Outgoing traffic resets waitCount. Nothing is written once stopped, and the flag is
            // checked again before the flush because another thread may set it in between.
            waitCount = 0;
            if (!stopped) {
                channel.writeFrame(connection, ip, port, segment, offset, length);
            }
            if (!stopped) {
                channel.flush();
            }
        } catch (IOException e) {
            // The handler stops before the exception is thrown, so run leaves its loop.
            stop();
            if (isServer()) {
                throw SqlExceptions.create("Failed to write request to remote client", 655616);
            } else {
                throw SqlExceptions.create("Failed to write response to remote server", 655616);
            }
        }
    }


    /**
     * Like writeFrame, but the data stays buffered until flush, so several frames can go out in
     * one flush.
     */
    public void writeFrameNoFlush(byte connection, int ip, int port, byte[] segment, int offset, int length) throws SQLException {
        try {
            waitCount = 0;
            if (!stopped) {
                channel.writeFrame(connection, ip, port, segment, offset, length);
            }
        } catch (IOException e) {
            stop();
            if (isServer()) {
                throw SqlExceptions.create("Failed to write request to remote client", 655616);
            } else {
                throw SqlExceptions.create("Failed to write response to remote server", 655616);
            }
        }
    }

    public void flush() throws SQLException {
        try {
            waitCount = 0;
            if (!stopped) {
                channel.flush();
            }
        } catch (IOException e) {
            stop();
            if (isServer()) {
                throw SqlExceptions.create("Failed to write request to remote client", 655616);
            } else {
                throw SqlExceptions.create("Failed to write response to remote server", 655616);
            }
        }
    }

    // reads exactly length bytes unless the handler is stopped first
    private void readFully(byte[] segment, int offset, int length) throws SQLException {
        // A zero or negative length returns at once without touching the channel.
        if (length > 0) {
            waitCount = 0;
            try {
                while (!isStopped()) {
                    int transfered;
                    try {
                        transfered = channel.read(segment, offset, length);
                    } catch (InterruptedIOException receiveTimeout) {
                        // A receive timeout is treated like a read of zero bytes.
                        transfered = 0;
                    }

                    // Checked again after the read, so a stop during a blocking read exits without
                    // using the result.
                    if (isStopped()) {
                        break;
                    }

                    if (transfered <= 0) {
                        if (transfered == 0) {
                            // On zero bytes, nextWaitCount advances the wait by the channel
                            // timeout, and the loop retries after 50 ms.
                            waitCount = nextWaitCount(waitCount + channel.getTimeout());
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ignore) {
                            }
                            continue;
                        } else {
                            // A negative count is reported as a failure.
                            if (isServer()) {
                                throw SqlExceptions.create("Failed to get request from remote client", 655616);
                            } else {
                                throw SqlExceptions.create("Failed to get response from remote server", 655616);
                            }
                        }
                    } else {
                        waitCount = 0;
                    }

                    // Partial reads move the window forward; asking for 10 bytes and getting 6
                    // leaves 4 bytes to read at offset+6.
                    length -= transfered;
                    offset += transfered;
                    if (length <= 0) {
                        break;
                    }
                }
            } catch (IOException e) {
                // Unlike the write methods, readFully does not call stop itself; run stops the
                // handler when it catches the exception.
                if (isServer()) {
                    throw SqlExceptions.create("Failed to get request from remote client: " + e, 655616);
                } else {
                    throw SqlExceptions.create("Failed to get response from remote server: " + e, 655616);
                }
            }
        }
    }

    private int waitCount = 0;

    private Thread worker;

    /**
     * Volatile because stop may be called from other threads while run reads it.
     */
    private volatile boolean stopped = false;

    public boolean isRunning() {
        return runner != null && runner.isAlive();
    }


    /**
     * The thread running {@link #run()}.
     */
    private Thread runner = null;

    /**
     * Reads frames from the channel until the handler is stopped, then closes the channel.
     */
    public final void run() {
        // Recorded so isRunning can report whether the reading thread is alive.
        runner = Thread.currentThread();
        while (!isStopped()) {
            try {
                // Each frame starts with a 4-byte length read into the start of the shared buffer.
                readFully(buffer.getBytes(), 0, 4);
                if (isStopped()) {
                    break;
                }

                // the length header counts its own 4 bytes
                int length = buffer.getInt(0) - 4;
                // An empty body or one over 2 MiB (2097152 bytes) stops the handler without
                // throwing; a header of 4 gives length 0 and ends the loop.
                if (length <= 0 || length > 1024 * 1024 * 2) {
                    stop();
                    break;
                }

                // The body overwrites the header at offset 0, so getBytes()[0] below is the body's
                // first byte.
                readFully(buffer.ensureCapacity(length), 0, length);
                if (stopped) {
                    break;
                }

                byte connection = buffer.getBytes()[0];
                if (connection == 1) {
                    // For type 1, two leading bytes are skipped and the rest goes to onRequest; a
                    // header of 10 gives a body of 6 and a request of 4 bytes.
                    length -= 2;
                    if (length <= 0) {
                        stop();
                        break;
                    }

                    onRequest(new Buffer(buffer.copyRange(2, length)));
                } else {
                    // any other first byte gives the length of the segment that follows it
                    length -= (9 + connection);

                    // The segment length must lie between 0 and 64 and must fit with the type byte
                    // and two 4-byte ints. Example: a first byte of 3 and a body of 20 leave
                    // 20-12=8 payload bytes starting at offset 12.
                    if (length < 0 || connection < 0 || connection > 64) {
                        stop();
                        break;
                    }


                    byte[] segment = new byte[connection];

                    System.arraycopy(buffer.getBytes(), 1, segment, 0, connection);
                    int x = buffer.getInt(1 + connection);
                    int y = buffer.getInt(5 + connection);
                    // The two ints read after the segment go to onFrame as its offset and length
                    // arguments.
                    onFrame(segment, x, y, new Buffer(buffer.copyRange(9 + connection, length)));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                stop();
            }
        }
        // The channel is closed on every exit from the loop.
        closeChannel();
    }

    /**
     * Shared buffer for headers, handshake bytes and frame bodies; handshake and run both
     * overwrite it, so they must not run at the same time.
     */
    private Buffer buffer = new Buffer(32768);

    public ProtocolHandler(MessageSocket s) throws SQLException {
        // No handshake is done here; it is a separate call.
        this.channel = s;
    }

    protected void handshake() throws SQLException {
        try {
            // The local signature and version; the server appends its session id before sending.
            Buffer b = new Buffer(ProtocolConstants.SIGNATURE.length + ProtocolConstants.VERSION.length);
            b.write(ProtocolConstants.SIGNATURE);
            b.write(ProtocolConstants.VERSION);

            if (isServer()) {
                // The timeout is 30000 during the handshake and 3000 once it completes.
                channel.setTimeout(30000);
                readFully(buffer.getBytes(), 0, ProtocolConstants.SIGNATURE.length);

                // A compare result other than zero means the received bytes differ from the
                // expected ones.
                if (ArrayUtil.compare(buffer.getBytes(), 0, ProtocolConstants.SIGNATURE) != 0) {
                    throw SqlExceptions.create("Failed to find out expectable remote client to port " + channel.getLocalPort() + "of " + channel.getLocalHost() + ".", 655616);
                }
                readFully(buffer.getBytes(), ProtocolConstants.SIGNATURE.length, ProtocolConstants.VERSION.length);
                if (ArrayUtil.compare(buffer.getBytes(), ProtocolConstants.SIGNATURE.length, ProtocolConstants.VERSION) != 0) {
                    throw SqlExceptions.create("A remote client without expectable version to port " + channel.getLocalPort() + " of " + channel.getLocalHost() + ".", 655616);
                }

                // The server appends a fresh session id to its reply; the client reads it as the 4
                // bytes after the signature and version.
                sessionId = nextSessionId();
                b.write(ByteUtil.intToBytes(sessionId), 0, 4);
                write(b.getBytes(), 0, b.size());


                channel.setTimeout(3000);
            } else {
                channel.setTimeout(30000);
                // The client sends first and then checks the server's reply.
                write(b.getBytes(), 0, b.size());

                readFully(buffer.getBytes(), 0, ProtocolConstants.SIGNATURE.length);
                if (ArrayUtil.compare(buffer.getBytes(), 0, ProtocolConstants.SIGNATURE) != 0) {
                    throw SqlExceptions.create("Failed to find out expectable remote server on port "
                            + channel.getPort() + " of " + channel.getHost() + "."
                            , 655616);
                }
                readFully(buffer.getBytes(), ProtocolConstants.SIGNATURE.length, ProtocolConstants.VERSION.length);
                if (ArrayUtil.compare(buffer.getBytes(), ProtocolConstants.SIGNATURE.length, ProtocolConstants.VERSION) != 0) {
                    throw SqlExceptions.create("A remote server without expectable version on port " + channel.getPort() + "of " + channel.getHost() + ".", 655616);
                }

                // the server answers with the session id it assigned
                readFully(buffer.getBytes(), ProtocolConstants.SIGNATURE.length + ProtocolConstants.VERSION.length, 4);
                sessionId = ByteUtil.bytesToInt(buffer.getBytes(), ProtocolConstants.SIGNATURE.length + ProtocolConstants.VERSION.length, 4);
                channel.setTimeout(3000);
            }

        } catch (IOException e) {
            // Read and write failures already arrive as SQLException from readFully and write;
            // this catch covers IOException thrown directly by the channel calls in this method.
            if (isServer()) {
                throw SqlExceptions.create("Failed to get request from  remote client: " + e, 655616);


            } else {
                throw SqlExceptions.create("Failed to get response from  remote server: " + e, 655616);
            }
        }
    }

}
