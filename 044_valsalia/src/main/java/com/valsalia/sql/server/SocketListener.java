package com.valsalia.sql.server;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SyncHashTable;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.CachedResultSet;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.JdbcStatement;
import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.TransactionCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Accepts remote clients on a port and serves their calls. A call addresses an object by its
 * handle: 2 bytes the session's control channel, 0 or 4 bytes the server, then 4 more bytes for
 * each of connection, statement and result set. Logins (operation 24577) open a connection
 * through the service pool and answer with its handle; every other call goes to the worker.
 */
public class SocketListener implements Runnable, TransactionCallback {
    private static final byte[] SERVER_HANDLE = {0, 0, 0, 1};

    protected ServerHandlePool pool;
    private ServerSocket serverSocket;
    private ServerWorker worker;
    private final ObjectList clients = new ObjectList();
    private final SyncHashTable connections = new SyncHashTable();
    private int nextConnectionId = 1;
    private volatile boolean stopped = false;

    public SocketListener(ServerHandlePool pool, String host, int port) throws SQLException {
        this.pool = pool;
        try {
            serverSocket = new ServerSocket(port, 50, host == null ? null : InetAddress.getByName(host));
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to listen on port " + port + ": " + e, 655616);
        }
        worker = new ServerWorker(this);
        pool.workers.start(this);
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public void run() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                ClientSession client = new ClientSession(this, socket);
                synchronized (clients) {
                    clients.add(client);
                }
            } catch (IOException e) {
                // A closed server socket ends the loop.
            } catch (SQLException e) {
                // A client that fails the handshake is dropped.
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        worker.stop();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        Object[] all;
        synchronized (clients) {
            all = clients.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            ((ClientSession) all[i]).close();
        }
    }

    protected void removeClient(ClientSession client) {
        synchronized (clients) {
            clients.removeElement(client);
        }
    }

    /** A plain message from a client goes to the worker's queue. */
    protected void sendBuffer(ExpandableByteStream message) {
        worker.enqueueMessage(message);
    }

    /** Sends a frame to every client. */
    public void dispatchData(byte[] data, int offset, int length) throws SQLException {
        Object[] all;
        synchronized (clients) {
            all = clients.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            ((ClientSession) all[i]).send(data, offset, length);
        }
    }

    protected void processRequest(RequestPacket request) {
        if (request.op == 24577) {
            login(request);
        } else {
            worker.enqueueRequest(request);
        }
    }

    /**
     * Opens the connection the client asks for through the services of the pool and answers with
     * its handle, or with the error.
     */
    private void login(RequestPacket request) {
        Object response;
        try {
            response = CallInterface.connect(request.op, request.arg, pool, true);
            if (response instanceof BaseConnection) {
                int id;
                synchronized (connections) {
                    id = nextConnectionId++;
                }
                connections.put(Integer.valueOf(id), response);
                byte[] handle = new byte[8];
                System.arraycopy(SERVER_HANDLE, 0, handle, 0, 4);
                ByteUtil.writeInt(id, handle, 4, 4);
                response = handle;
            } else if (response == null) {
                response = SQLState.SQLException("No suitable driver for the remote request", 393216);
            }
        } catch (SQLException e) {
            response = e;
        }
        ExpandableByteStream out = pool.borrowBuffer();
        try {
            ServerWorker.writeResponse(request, response, out);
            request.handler.send(out.getBuffer(), 0, out.getCount());
        } catch (SQLException ignored) {
            // The client is gone.
        } finally {
            pool.releaseBuffer(out);
        }
    }

    /** The object a call addresses, or null when it is closed or unknown. */
    protected Object handleRequest(RequestPacket request) {
        byte[] handle = request.handle;
        switch (handle.length) {
            case 2:
                return new ClientSessionHandle(request.handler);
            case 0:
            case 4:
                return pool;
        }
        Integer key = Integer.valueOf(ByteUtil.readInt(handle, 4, 4));
        BaseConnection connection = (BaseConnection) connections.get(key);
        try {
            if (connection == null || connection.isClosed()) {
                connections.remove(key);
                return null;
            }
            if (handle.length == 8) {
                return connection;
            }
            JdbcStatement statement = connection.findStatementById(ByteUtil.readInt(handle, 8, 4));
            if (statement == null || handle.length == 12) {
                return statement;
            }
            ResultSet rs = statement.getResultSet();
            if (rs instanceof CachedResultSet
                    && ((CachedResultSet) rs).getResultSetId() == ByteUtil.readInt(handle, 12, 4)) {
                return rs;
            }
        } catch (SQLException e) {
            // A connection or statement that fails here counts as closed.
        }
        return null;
    }

    /** The listener keeps no state of the events it is told. */
    public void doTransaction(int state, Carrier with) throws SQLException {
    }
}
