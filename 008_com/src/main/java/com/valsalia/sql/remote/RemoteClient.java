package com.valsalia.sql.remote;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.remote.RemoteConnection;
import com.dorlafen.sql.ResultColumn;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;

/**
 * One object on the server, as the socket driver calls it: a connection, a statement or a result
 * set, named by the handle the server gave it. Each call is one request over the shared
 * RemoteConnection; an SQLException the server answers is thrown here. As the rows of a remote
 * result set it is the RowSource of RemoteResultSet.
 */
public class RemoteClient {
    // Commands every object answers
    public static final int PING = 257;
    public static final int OPEN = 769;
    public static final int GET_WARNINGS = 1025;
    public static final int CLEAR_WARNINGS = 1026;
    public static final int CLOSE = 1027;
    public static final int IS_CLOSED = 1028;
    // Connection
    public static final int CREATE_STATEMENT = 8193;
    public static final int PREPARE_STATEMENT = 8194;
    public static final int SET_AUTO_COMMIT = 8195;
    public static final int SET_CATALOG = 8196;
    public static final int SET_TRANSACTION_ISOLATION = 8197;
    public static final int SET_READ_ONLY = 8198;
    public static final int SET_HOLDABILITY = 8199;
    public static final int GET_CATALOG = 8200;
    public static final int GET_SCHEMA = 8201;
    /** A DatabaseMetaData method of the served database, by name, with its arguments. */
    public static final int METADATA = 8208;
    public static final int COMMIT = 8237;
    public static final int ROLLBACK = 8238;
    public static final int SET_SAVEPOINT = 8239;
    public static final int ROLLBACK_TO_SAVEPOINT = 8240;
    public static final int RELEASE_SAVEPOINT = 8241;
    public static final int SET_SCHEMA = 8242;
    public static final int PREPARE_CALL = 8261;
    // Statement
    public static final int EXECUTE = 16385;
    public static final int EXECUTE_WITH_ARGS = 16386;
    public static final int SET_ESCAPE_PROCESSING = 16387;
    public static final int SET_POOLABLE = 16388;
    public static final int IS_POOLABLE = 16389;
    public static final int CLOSE_ON_COMPLETION = 16390;
    public static final int IS_CLOSE_ON_COMPLETION = 16391;
    public static final int SET_QUERY_TIMEOUT = 16392;
    public static final int SET_MAX_ROWS = 16393;
    public static final int SET_LARGE_MAX_ROWS = 16400;
    public static final int GET_METADATA = 12289;
    public static final int GET_PARAMETER = 28673;
    public static final int FIND_PARAMETER = 28674;
    // Result set
    public static final int CURRENT_ROW = 20482;
    public static final int FETCH_ROWS = 20483;
    public static final int DELETE_ROW = 20484;
    public static final int UPDATE_ROW = 20485;
    public static final int INSERT_ROW = 20486;
    public static final int ROW_DELETED = 20487;
    public static final int ROW_INSERTED = 20488;
    public static final int ROW_UPDATED = 20489;
    public static final int ABSOLUTE = 20496;
    public static final int ROW_COUNT = 20497;
    public static final int BEFORE_FIRST = 20498;
    public static final int IS_LAST = 20499;
    public static final int IS_FIRST = 20500;
    public static final int IS_AFTER_LAST = 20501;
    public static final int IS_BEFORE_FIRST = 20502;

    private final RemoteConnection connection;
    /** Empty until the server names the object: bytes 0-3 service, 4-7 connection, 8-11 statement, 12-15 result set. */
    private byte[] handle = new byte[0];
    private int queryTimeout = 0;

    public RemoteClient(RemoteConnection connection) {
        this.connection = connection;
    }

    /** The connection a client for another object on the same server is built on. */
    public RemoteConnection getOptions() {
        return connection;
    }

    public void setResultHandle(byte[] handle) {
        this.handle = handle;
    }

    private Object invoke(int command) throws SQLException {
        return invokeWith(command, null);
    }

    private Object invokeWith(int command, Object argument) throws SQLException {
        Object value = connection.request(handle, command, argument);
        // The warnings of an object come back as a value, whatever their class.
        if (value instanceof SQLException && command != GET_WARNINGS) {
            throw (SQLException) value;
        }
        return value;
    }

    private boolean isTrue(int command) throws SQLException {
        return ((Boolean) invoke(command)).booleanValue();
    }

    private RemoteClient child(byte[] childHandle) {
        RemoteClient client = new RemoteClient(connection);
        client.setResultHandle(childHandle);
        return client;
    }

    /**
     * Checks that the server answers, opens the database the URL names on it and returns the
     * connection to it. The properties go over as a flat copy, defaults included.
     */
    public static SocketDriverConnection createConnection(RemoteClient remote, ConnectionInfo info,
            MessageListener listener) throws SQLException {
        remote.invoke(PING);
        Properties flat = new Properties();
        for (String name : info.properties.stringPropertyNames()) {
            flat.setProperty(name, info.properties.getProperty(name));
        }
        remote.setResultHandle((byte[]) remote.invokeWith(OPEN, new Object[] { info.url, flat }));
        return new SocketDriverConnection(remote, info, listener);
    }

    // ---------------------------------------------------------------- connection

    Statement createStatement(SocketDriverConnection conn, int type, int concurrency, int holdability)
            throws SQLException {
        byte[] statement = (byte[]) invokeWith(CREATE_STATEMENT, new int[] { type, concurrency, holdability });
        return new SocketDriverStatement(child(statement), conn, type, concurrency, holdability);
    }

    PreparedStatement prepareStatement(SocketDriverConnection conn, String sql, int type, int concurrency,
            int holdability, Object autoGeneratedKeys) throws SQLException {
        Object[] result = (Object[]) invokeWith(PREPARE_STATEMENT,
                new Object[] { sql, new int[] { type, concurrency, holdability }, autoGeneratedKeys });
        return new RemotePreparedStatement(child((byte[]) result[0]), conn, type, concurrency, holdability,
                ((int[]) result[1])[0], autoGeneratedKeys);
    }

    CallableStatement prepareCall(SocketDriverConnection conn, String sql, int type, int concurrency, int holdability)
            throws SQLException {
        Object[] result = (Object[]) invokeWith(PREPARE_CALL,
                new Object[] { sql, new int[] { type, concurrency, holdability } });
        return new RemoteCallableStatement(child((byte[]) result[0]), conn, type, concurrency, holdability,
                ((int[]) result[1])[0]);
    }

    void setAutoCommit(boolean autoCommit) throws SQLException {
        invokeWith(SET_AUTO_COMMIT, new boolean[] { autoCommit });
    }

    void commit() throws SQLException {
        invoke(COMMIT);
    }

    void rollback() throws SQLException {
        invoke(ROLLBACK);
    }

    void setCatalog(String catalog) throws SQLException {
        invokeWith(SET_CATALOG, catalog);
    }

    String getCatalog() throws SQLException {
        return (String) invoke(GET_CATALOG);
    }

    void setSchema(String schema) throws SQLException {
        invokeWith(SET_SCHEMA, schema);
    }

    String getSchema() throws SQLException {
        return (String) invoke(GET_SCHEMA);
    }

    void setTransactionIsolation(int level) throws SQLException {
        invokeWith(SET_TRANSACTION_ISOLATION, new int[] { level });
    }

    void setReadOnly(boolean readOnly) throws SQLException {
        invokeWith(SET_READ_ONLY, new boolean[] { readOnly });
    }

    void setHoldability(int holdability) throws SQLException {
        invokeWith(SET_HOLDABILITY, new int[] { holdability });
    }

    /** The savepoint the server set, as its id and name. */
    Object[] setSavepoint(String name) throws SQLException {
        return (Object[]) invokeWith(SET_SAVEPOINT, name);
    }

    void rollback(int savepointId, String name) throws SQLException {
        invokeWith(ROLLBACK_TO_SAVEPOINT, new Object[] { new int[] { savepointId }, name });
    }

    void releaseSavepoint(int savepointId, String name) throws SQLException {
        invokeWith(RELEASE_SAVEPOINT, new Object[] { new int[] { savepointId }, name });
    }

    boolean isClosed() throws SQLException {
        return isTrue(IS_CLOSED);
    }

    /**
     * What the served database's DatabaseMetaData answers to the named method and arguments; a
     * result set comes back as its rows.
     */
    Object describe(String method, Object[] arguments) throws SQLException {
        return invokeWith(METADATA, new Object[] { method, arguments });
    }

    /** The rows of the DatabaseMetaData result the named method and arguments give. */
    ObjectArrayList rows(String method, Object[] arguments) throws SQLException {
        Object[] rows = (Object[]) describe(method, arguments);
        return rows == null ? new ObjectArrayList(0) : new ObjectArrayList(rows);
    }

    // ---------------------------------------------------------------- statement

    /** Runs the SQL; the server answers its results in order: update counts and result sets. */
    Object[] execute(int exeType, String sql, Object autoGeneratedKeys) throws SQLException {
        return (Object[]) invokeWith(EXECUTE, new Object[] { new int[] { exeType }, sql, autoGeneratedKeys });
    }

    Object[] executeWithArgs(int exeType, Object[] parameters) throws SQLException {
        return (Object[]) invokeWith(EXECUTE_WITH_ARGS, new Object[] { new int[] { exeType }, parameters });
    }

    void closeStatement() throws SQLException {
        invoke(CLOSE);
    }

    void setMaxRows(int max) throws SQLException {
        invokeWith(SET_MAX_ROWS, new int[] { max });
    }

    void setLargeMaxRows(long max) throws SQLException {
        invokeWith(SET_LARGE_MAX_ROWS, new long[] { max });
    }

    void setEscapeProcessing(boolean enable) throws SQLException {
        invokeWith(SET_ESCAPE_PROCESSING, new boolean[] { enable });
    }

    /** The query timeout this client last set; a new one starts at 0, no limit. */
    int getQueryTimeout() {
        return queryTimeout;
    }

    void setQueryTimeout(int seconds) throws SQLException {
        invokeWith(SET_QUERY_TIMEOUT, new int[] { seconds });
        queryTimeout = seconds;
    }

    SQLWarning getWarnings() throws SQLException {
        Object warnings = invoke(GET_WARNINGS);
        if (warnings != null && !(warnings instanceof SQLWarning)) {
            throw (SQLException) warnings;
        }
        return (SQLWarning) warnings;
    }

    void clearWarnings() throws SQLException {
        invoke(CLEAR_WARNINGS);
    }

    void setPoolable(boolean poolable) throws SQLException {
        invokeWith(SET_POOLABLE, new boolean[] { poolable });
    }

    boolean isPoolable() throws SQLException {
        return isTrue(IS_POOLABLE);
    }

    void closeOnCompletion() throws SQLException {
        invoke(CLOSE_ON_COMPLETION);
    }

    boolean isCloseOnCompletion() throws SQLException {
        return isTrue(IS_CLOSE_ON_COMPLETION);
    }

    /** The columns of the prepared statement's results. */
    ResultColumn[] getMetaData() throws SQLException {
        Object[] columns = (Object[]) invoke(GET_METADATA);
        if (columns == null) {
            return null;
        }
        ResultColumn[] result = new ResultColumn[columns.length];
        System.arraycopy(columns, 0, result, 0, columns.length);
        return result;
    }

    Object getParameterValue(int parameterIndex) throws SQLException {
        return invokeWith(GET_PARAMETER, new int[] { parameterIndex });
    }

    int findParameterIndex(String parameterName) throws SQLException {
        return ((Number) invokeWith(FIND_PARAMETER, parameterName)).intValue();
    }

    // ---------------------------------------------------------------- result set

    /**
     * Moves the server's cursor by start rows (1 the next row, 0 stay) and reads up to count rows
     * from there; the cursor stays on the last row read.
     */
    Object[][] fetchRows(int start, int count) throws SQLException {
        Object[] rows = (Object[]) invokeWith(FETCH_ROWS, new int[] { start, count });
        Object[][] result = new Object[rows.length][];
        System.arraycopy(rows, 0, result, 0, rows.length);
        return result;
    }

    void reset() throws SQLException {
        invoke(BEFORE_FIRST);
    }

    boolean moveTo(int row) throws SQLException {
        return ((Boolean) invokeWith(ABSOLUTE, new int[] { row })).booleanValue();
    }

    Object[] currentRowValues() throws SQLException {
        return (Object[]) invoke(CURRENT_ROW);
    }

    int rowTotal() throws SQLException {
        return ((Number) invoke(ROW_COUNT)).intValue();
    }

    void close() throws SQLException {
        invoke(CLOSE);
    }

    SQLWarning warnings() throws SQLException {
        return getWarnings();
    }

    /** Inserts the row of values; slot i - 1 holds column i. */
    void insertRow(Object[] values) throws SQLException {
        invokeWith(INSERT_ROW, values);
    }

    void deleteCurrentRow() throws SQLException {
        invoke(DELETE_ROW);
    }

    void updateCurrentRow(boolean[] updated, Object[] values) throws SQLException {
        invokeWith(UPDATE_ROW, new Object[] { updated, values });
    }

    boolean isBeforeFirst() throws SQLException {
        return isTrue(IS_BEFORE_FIRST);
    }

    boolean isAfterLast() throws SQLException {
        return isTrue(IS_AFTER_LAST);
    }

    boolean isFirst() throws SQLException {
        return isTrue(IS_FIRST);
    }

    boolean isLast() throws SQLException {
        return isTrue(IS_LAST);
    }

    boolean isRowUpdated() throws SQLException {
        return isTrue(ROW_UPDATED);
    }

    boolean isRowInserted() throws SQLException {
        return isTrue(ROW_INSERTED);
    }

    boolean isRowDeleted() throws SQLException {
        return isTrue(ROW_DELETED);
    }

    @Override
    public String toString() {
        return "remote object on " + connection.getHost() + ":" + connection.getPort();
    }
}
