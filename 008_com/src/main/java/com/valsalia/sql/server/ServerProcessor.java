package com.valsalia.sql.server;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.server.AbstractChannelDaemon;
import com.dorlafen.msg.server.RequestProcessor;
import com.dorlafen.msg.server.ServerStream;
import com.dorlafen.msg.server.ServiceManager;
import com.valsalia.sql.remote.RemoteClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

/**
 * Runs the requests of the remote driver's objects on the database connections, statements and
 * result sets the message server keeps for them, and answers what the driver expects: a new
 * statement or result set as its handle, the target's handle with the new item's number after it.
 * An error is the answer, not a failure of the server.
 */
public class ServerProcessor extends RequestProcessor {
    /** Answered at once on the processor's own thread. */
    private static final int[] QUICK = { RemoteClient.PING, RemoteClient.OPEN, RemoteClient.IS_CLOSED,
            RemoteClient.SET_CATALOG, RemoteClient.GET_CATALOG, RemoteClient.GET_SCHEMA,
            RemoteClient.SET_ESCAPE_PROCESSING, RemoteClient.SET_QUERY_TIMEOUT, RemoteClient.SET_MAX_ROWS,
            RemoteClient.CURRENT_ROW, RemoteClient.ROW_DELETED, RemoteClient.ROW_INSERTED,
            RemoteClient.ROW_UPDATED };

    static {
        Arrays.sort(QUICK);
    }

    public ServerProcessor(AbstractChannelDaemon context) {
        super(context);
    }

    @Override
    public boolean acceptsRequest(int command) {
        return Arrays.binarySearch(QUICK, command) >= 0;
    }

    /** A connection inside a transaction has its requests run in order, on this thread. */
    @Override
    protected boolean isLocallyHandled(ServerStream stream) {
        BaseSession session = findConnection(stream);
        try {
            return session instanceof ServerConnection
                    && !((ServerConnection) session).getConnection().getAutoCommit();
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    protected Object handleLocal(ServiceManager server, ServerStream stream, Object target) {
        try {
            Object argument = ValueCodec.readValue(stream.getArguments(), stream.getHandler());
            if (target instanceof ServerConnection) {
                return connectionCall((ServerConnection) target, stream.getCommand(), argument);
            }
            if (target instanceof ServerStatement) {
                return statementCall((ServerStatement) target, stream.getCommand(), argument);
            }
            if (target instanceof ServerResultSet) {
                return resultSetCall((ServerResultSet) target, stream.getCommand(), argument);
            }
            return SqlErrors.create("Inner Error for call function " + stream.getCommand(), 393216);
        } catch (SQLException e) {
            return e;
        } catch (RuntimeException e) {
            return SqlErrors.wrap(e, 393216);
        }
    }

    /** New statements and result sets go back as their handles. */
    @Override
    protected Object buildReply(ServerStream stream, Object result) throws SQLException {
        byte[] target = stream.getBytes();
        if (result instanceof ServerStatement) {
            ServerStatement statement = (ServerStatement) result;
            byte[] handle = appendInt(Arrays.copyOf(target, 8), statement.getId2());
            if (stream.getCommand() == RemoteClient.CREATE_STATEMENT) {
                return handle;
            }
            return new Object[] { handle, new int[] { statement.getParameterCount() } };
        }
        if (result instanceof ServerResultSet) {
            return describe(target, (ServerResultSet) result);
        }
        if (result instanceof Object[] && (stream.getCommand() == RemoteClient.EXECUTE
                || stream.getCommand() == RemoteClient.EXECUTE_WITH_ARGS)) {
            Object[] results = (Object[]) result;
            for (int i = 0; i < results.length; i++) {
                if (results[i] instanceof ServerResultSet) {
                    results[i] = describe(target, (ServerResultSet) results[i]);
                }
            }
        }
        return result;
    }

    private Object[] describe(byte[] statementHandle, ServerResultSet result) throws SQLException {
        return result.describe(appendInt(Arrays.copyOf(statementHandle, 12), result.getId()));
    }

    private static int intArg(Object argument) {
        return ((int[]) argument)[0];
    }

    private static boolean boolArg(Object argument) {
        return ((boolean[]) argument)[0];
    }

    private Object connectionCall(ServerConnection target, int command, Object argument) throws SQLException {
        Connection connection = target.getConnection();
        switch (command) {
        case RemoteClient.GET_WARNINGS:
            return connection.getWarnings();
        case RemoteClient.CLEAR_WARNINGS:
            connection.clearWarnings();
            return null;
        case RemoteClient.CLOSE:
            target.close();
            return null;
        case RemoteClient.IS_CLOSED:
            return Boolean.valueOf(target.isClosed() || connection.isClosed());
        case RemoteClient.CREATE_STATEMENT: {
            int[] options = (int[]) argument;
            return target.addStatement(connection.createStatement(options[0], options[1], options[2]));
        }
        case RemoteClient.PREPARE_STATEMENT: {
            Object[] args = (Object[]) argument;
            String sql = (String) args[0];
            int[] options = (int[]) args[1];
            PreparedStatement statement;
            if (args[2] instanceof int[]) {
                statement = connection.prepareStatement(sql, (int[]) args[2]);
            } else if (args[2] instanceof String[]) {
                statement = connection.prepareStatement(sql, (String[]) args[2]);
            } else if (args[2] != null) {
                statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                statement = connection.prepareStatement(sql, options[0], options[1], options[2]);
            }
            return target.addStatement(statement);
        }
        case RemoteClient.PREPARE_CALL: {
            Object[] args = (Object[]) argument;
            int[] options = (int[]) args[1];
            return target.addStatement(connection.prepareCall((String) args[0], options[0], options[1], options[2]));
        }
        case RemoteClient.SET_AUTO_COMMIT:
            connection.setAutoCommit(boolArg(argument));
            return null;
        case RemoteClient.COMMIT:
            connection.commit();
            return null;
        case RemoteClient.ROLLBACK:
            connection.rollback();
            return null;
        case RemoteClient.SET_CATALOG:
            connection.setCatalog((String) argument);
            return null;
        case RemoteClient.GET_CATALOG:
            return connection.getCatalog();
        case RemoteClient.SET_SCHEMA:
            connection.setSchema((String) argument);
            return null;
        case RemoteClient.GET_SCHEMA:
            return connection.getSchema();
        case RemoteClient.SET_TRANSACTION_ISOLATION:
            connection.setTransactionIsolation(intArg(argument));
            return null;
        case RemoteClient.SET_READ_ONLY:
            connection.setReadOnly(boolArg(argument));
            return null;
        case RemoteClient.SET_HOLDABILITY:
            connection.setHoldability(intArg(argument));
            return null;
        case RemoteClient.SET_SAVEPOINT:
            return target.setSavepoint((String) argument);
        case RemoteClient.ROLLBACK_TO_SAVEPOINT:
            connection.rollback(target.savepoint(intArg(((Object[]) argument)[0]), false));
            return null;
        case RemoteClient.RELEASE_SAVEPOINT:
            connection.releaseSavepoint(target.savepoint(intArg(((Object[]) argument)[0]), true));
            return null;
        case RemoteClient.METADATA: {
            Object[] args = (Object[]) argument;
            return target.metaData((String) args[0], (Object[]) args[1]);
        }
        default:
            return SqlErrors.create("Inner Error for call connection function " + command, 393216);
        }
    }

    private Object statementCall(ServerStatement target, int command, Object argument) throws SQLException {
        Statement statement = target.getStatement();
        switch (command) {
        case RemoteClient.GET_WARNINGS:
            return statement.getWarnings();
        case RemoteClient.CLEAR_WARNINGS:
            statement.clearWarnings();
            return null;
        case RemoteClient.CLOSE:
            target.close();
            return null;
        case RemoteClient.EXECUTE: {
            Object[] args = (Object[]) argument;
            return target.execute((String) args[1], args[2]);
        }
        case RemoteClient.EXECUTE_WITH_ARGS:
            return target.executeWithArgs((Object[]) ((Object[]) argument)[1]);
        case RemoteClient.SET_ESCAPE_PROCESSING:
            statement.setEscapeProcessing(boolArg(argument));
            return null;
        case RemoteClient.SET_POOLABLE:
            statement.setPoolable(boolArg(argument));
            return null;
        case RemoteClient.IS_POOLABLE:
            return Boolean.valueOf(statement.isPoolable());
        case RemoteClient.CLOSE_ON_COMPLETION:
            statement.closeOnCompletion();
            return null;
        case RemoteClient.IS_CLOSE_ON_COMPLETION:
            return Boolean.valueOf(statement.isCloseOnCompletion());
        case RemoteClient.SET_QUERY_TIMEOUT:
            statement.setQueryTimeout(intArg(argument));
            return null;
        case RemoteClient.SET_MAX_ROWS:
            statement.setMaxRows(intArg(argument));
            return null;
        case RemoteClient.SET_LARGE_MAX_ROWS:
            statement.setLargeMaxRows(((long[]) argument)[0]);
            return null;
        case RemoteClient.GET_METADATA:
            return target.getMetaData();
        case RemoteClient.GET_PARAMETER:
            return target.getParameter(intArg(argument));
        case RemoteClient.FIND_PARAMETER:
            // JDBC gives no way to ask a statement for the number of a named parameter.
            return SqlErrors.create("Failed to find parameter " + argument + " by its name.", 139299);
        default:
            return SqlErrors.create("Inner Error for call statement function " + command, 393216);
        }
    }

    private Object resultSetCall(ServerResultSet target, int command, Object argument) throws SQLException {
        ResultSet resultSet = target.getResultSet();
        switch (command) {
        case RemoteClient.GET_WARNINGS:
            return resultSet.getWarnings();
        case RemoteClient.CLEAR_WARNINGS:
            resultSet.clearWarnings();
            return null;
        case RemoteClient.CLOSE:
            target.close();
            return null;
        case RemoteClient.FETCH_ROWS: {
            int[] args = (int[]) argument;
            return target.fetchRows(args[0], args[1]);
        }
        case RemoteClient.CURRENT_ROW:
            return target.currentRow();
        case RemoteClient.ABSOLUTE:
            return Boolean.valueOf(resultSet.absolute(intArg(argument)));
        case RemoteClient.BEFORE_FIRST:
            resultSet.beforeFirst();
            return null;
        case RemoteClient.ROW_COUNT:
            return Integer.valueOf(target.rowCount());
        case RemoteClient.IS_BEFORE_FIRST:
            return Boolean.valueOf(resultSet.isBeforeFirst());
        case RemoteClient.IS_AFTER_LAST:
            return Boolean.valueOf(resultSet.isAfterLast());
        case RemoteClient.IS_FIRST:
            return Boolean.valueOf(resultSet.isFirst());
        case RemoteClient.IS_LAST:
            return Boolean.valueOf(resultSet.isLast());
        case RemoteClient.ROW_UPDATED:
            return Boolean.valueOf(resultSet.rowUpdated());
        case RemoteClient.ROW_INSERTED:
            return Boolean.valueOf(resultSet.rowInserted());
        case RemoteClient.ROW_DELETED:
            return Boolean.valueOf(resultSet.rowDeleted());
        case RemoteClient.INSERT_ROW:
            target.insertRow((Object[]) argument);
            return null;
        case RemoteClient.DELETE_ROW:
            resultSet.deleteRow();
            return null;
        case RemoteClient.UPDATE_ROW: {
            Object[] args = (Object[]) argument;
            target.updateRow((boolean[]) args[0], (Object[]) args[1]);
            return null;
        }
        default:
            return SqlErrors.create("Inner Error for call resultSet function " + command, 393216);
        }
    }
}
