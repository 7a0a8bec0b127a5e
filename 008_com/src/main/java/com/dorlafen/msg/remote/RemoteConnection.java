package com.dorlafen.msg.remote;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.MessagePacket;
import com.dorlafen.msg.MessageSocket;
import com.dorlafen.msg.ProtocolConnection;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The client end of a message connection: one socket to a server, shared by every remote object
 * opened through it with the same server type, host, port and timeout. A request is a frame that
 * names its target object, carries a request id and a command and its argument; the reader thread
 * keeps each reply under its request id until the caller that waits for it takes it.
 */
public class RemoteConnection extends ProtocolConnection {
    private static final Map<String, RemoteConnection> openConnections = new HashMap<>();
    private static final Object idLock = new Object();
    private static int lastRequestId = 0;

    private final String key;
    private final String host;
    private final String port;
    private final int timeout;
    private final CustomCodec codec;
    private final Map<Integer, BinaryBuffer> replies = new HashMap<>();

    /**
     * The open connection for the server type, host, port and timeout, or a new one on the given
     * socket, else on a socket of the named class (null, "" or "null" a plain socket, "ssl" an SSL
     * socket, otherwise a MessageSocket class with a (String host, int port) constructor).
     */
    public static RemoteConnection open(MessageSocket socket, int serverType, String host, String port,
            String socketClass, int timeout, CustomCodec codec) throws SQLException {
        if (serverType != -1 && serverType != 1) {
            throw SqlErrors.create("Unsupported remote connection server type:" + serverType + ".", 393216);
        }
        String key = serverType + "@" + host + ":" + port + "&" + timeout;
        synchronized (openConnections) {
            RemoteConnection connection = openConnections.get(key);
            if (connection == null || connection.isFinished()) {
                if (socket == null) {
                    socket = connect(host, port, socketClass);
                }
                connection = new RemoteConnection(key, socket, host, port, timeout, codec);
                openConnections.put(key, connection);
            }
            return connection;
        }
    }

    private static MessageSocket connect(String host, String port, String socketClass) throws SQLException {
        try {
            if (socketClass == null || socketClass.length() == 0 || "null".equalsIgnoreCase(socketClass)) {
                return new MessageSocket(new Socket(host, Integer.parseInt(port)));
            }
            if ("ssl".equalsIgnoreCase(socketClass)) {
                SSLSocket ssl = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, Integer.parseInt(port));
                SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
                return new MessageSocket(ssl);
            }
            // The server side names its listening class; the client takes the socket class, so
            // "a.b.FooServerSocket" becomes "a.b.FooSocket".
            int at = socketClass.lastIndexOf("ServerSocket");
            if (at >= 0) {
                socketClass = socketClass.substring(0, at) + socketClass.substring(at + 6);
            }
            return (MessageSocket) Class.forName(socketClass).getConstructor(String.class, int.class)
                    .newInstance(host, Integer.parseInt(port));
        } catch (InvocationTargetException e) {
            throw SqlErrors.create(e.toString() + ":" + e.getTargetException(), 393216);
        } catch (Exception e) {
            throw SqlErrors.create("Failed to get response from  remote server: " + e, 655616);
        }
    }

    private RemoteConnection(String key, MessageSocket socket, String host, String port, int timeout,
            CustomCodec codec) throws SQLException {
        super(socket);
        this.key = key;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.codec = codec;
        try {
            handshake();
        } catch (SQLException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        Thread reader = new Thread(this, "RemoteConnection " + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private static int nextRequestId() {
        synchronized (idLock) {
            if (lastRequestId == Integer.MAX_VALUE) {
                lastRequestId = 0;
            }
            return ++lastRequestId;
        }
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    /** Milliseconds a request waits for its reply. */
    public int getTimeout() {
        return timeout;
    }

    public CustomCodec getCodec() {
        return codec;
    }

    /**
     * Sends the command with its argument to the object the target bytes name and returns the
     * value the server answers, an SQLException among them.
     */
    public Object request(byte[] target, int command, Object argument) throws SQLException {
        int requestId = nextRequestId();
        BinaryBuffer frame = new BinaryBuffer();
        MessagePacket.writeMessage(target, requestId, command, argument, frame, codec);
        synchronized (this) {
            writeBytes(frame.getBuffer(), 0, frame.getLength());
        }
        return ValueCodec.readValue(awaitReply(requestId), codec);
    }

    private BinaryBuffer awaitReply(int requestId) throws SQLException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (replies) {
            while (true) {
                BinaryBuffer reply = replies.remove(requestId);
                if (reply != null) {
                    return reply;
                }
                long left = end - System.currentTimeMillis();
                if (isFinished()) {
                    throw SqlErrors.create("Failed to get response from remote server " + host + ":" + port
                            + ": the connection is closed.", 655616);
                }
                if (left <= 0) {
                    throw SqlErrors.create("Timeout Interrupted Exception: beyond " + timeout
                            + " msecs to get result for a remote request, but that request should have been"
                            + " executed by remote server.", 721152);
                }
                try {
                    replies.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    protected boolean isClient() {
        return false;
    }

    /** Events the server pushes to remote-control clients; a database client has none to take. */
    @Override
    protected void handleRequest(BinaryBuffer buffer) {
    }

    @Override
    protected void handleMessage(byte[] target, int requestId, int command, BinaryBuffer value) {
        synchronized (replies) {
            replies.put(requestId, value);
            replies.notifyAll();
        }
    }

    @Override
    protected int adjustIdleTime(int idleTime) {
        return idleTime;
    }

    @Override
    public void close() {
        super.close();
        synchronized (openConnections) {
            if (openConnections.get(key) == this) {
                openConnections.remove(key);
            }
        }
    }
}
