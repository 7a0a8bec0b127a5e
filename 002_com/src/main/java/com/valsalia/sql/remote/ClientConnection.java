package com.valsalia.sql.remote;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.msg.TransactionListener;
import com.valsalia.msg.remote.RemoteConnection;
import com.valsalia.msg.remote.RemoteObject;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The client end of one server object (connection, statement or result set) over the message
 * socket: each call goes out with the object's handle and one of the function codes the server's
 * CallInterface answers.
 */
public class ClientConnection extends RemoteObject {
    private int queryTimeout = 0;

    public ClientConnection(byte[] handle, RemoteConnection connection) {
        super(handle, connection);
    }

    public ClientConnection(byte[] handle, ClientConnection link) {
        super(handle, link);
    }

    /** Opens the database named by the parsed URL on the server (0x6001) and wraps it as a connection. */
    public static ClientContext createContext(ClientConnection link, ConnectionInfo ext, TransactionListener msgNotify) throws SQLException {
        Object handle = link.request(0x6001, new Object[] {ext.url, ext.properties});
        return new ClientContext(new ClientConnection((byte[]) handle, link), ext, msgNotify);
    }

    /** Sends a request with one value, or with none when value is null. */
    Object request(int function, Object value) throws SQLException {
        return value == null ? sendRequest(function) : sendRequestWithValue(function, value);
    }

    /** Runs an SQL text on the server statement (0x4001); the reply lists its results. */
    public Object[] call(int msgType, String sql, Object extarg) throws SQLException {
        return (Object[]) request(0x4001, new Object[] {new int[] {msgType}, sql, extarg});
    }

    /** Runs the prepared statement with its arguments (0x4002); the reply lists its results. */
    public Object[] call(int msgType, Object[] extarg) throws SQLException {
        return (Object[]) request(0x4002, new Object[] {new int[] {msgType}, extarg});
    }

    public void closeStatement() {
        close();
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        request(0x4008, new int[] {seconds});
        queryTimeout = seconds;
    }

    public void setMaxRows(int max) throws SQLException {
        request(0x4009, new int[] {max});
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        request(0x4003, new boolean[] {enable});
    }

    public SQLWarning getWarnings() throws SQLException {
        return (SQLWarning) request(0x10001, null);
    }

    public void clearWarnings() throws SQLException {
        request(0x1002, null);
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        return (java.sql.ResultSetMetaData) request(0x3001, null);
    }
}
