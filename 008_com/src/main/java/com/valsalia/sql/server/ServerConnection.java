package com.valsalia.sql.server;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.core.BaseConnection;
import com.dorlafen.sql.DriverRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * A connection the message server holds for a remote client, as a session of the service that
 * serves its database: the database's own connection, opened through DriverRegistry, with the
 * client's statements as its items.
 */
public class ServerConnection extends BaseConnection {
    private final Connection connection;
    private final Map<Integer, Savepoint> savepoints = new HashMap<>();
    private int lastSavepoint = 0;

    private ServerConnection(ConnectionInfo service, MessageListener listener, Connection connection) {
        super(service, listener);
        this.connection = connection;
    }

    /**
     * Opens the database a service serves, its database path, with the client's properties: a URL
     * of one of DriverRegistry's types through that type's driver, any other through DriverManager.
     */
    static ServerConnection open(ConnectionInfo service, Properties properties, MessageListener listener)
            throws SQLException {
        String database = service.databasePath;
        int type = -1;
        for (int i = 1; i < DriverRegistry.typeTable.length && type < 0; i++) {
            if (DriverRegistry.typeTable[i][1].length() > 0 && DriverRegistry.matchesPrefix(i, database)) {
                type = i;
            }
        }
        return new ServerConnection(service, listener, DriverRegistry.connectDriver(type, database, properties));
    }

    Connection getConnection() {
        return connection;
    }

    ServerStatement addStatement(java.sql.Statement statement) {
        ServerStatement item = new ServerStatement(this, statement);
        children.addElement(item);
        return item;
    }

    void removeStatement(ServerStatement statement) {
        children.removeElement(statement);
    }

    @Override
    public void collectChildren(Vector temp) {
        copyChildrenInto(temp);
    }

    /** Closes the statements, then the database's connection, and leaves the service. */
    @Override
    protected void onClose() throws SQLException {
        SQLException first = null;
        for (Object child : getChildren()) {
            if (child instanceof ServerStatement) {
                try {
                    ((ServerStatement) child).close();
                } catch (SQLException e) {
                    first = first == null ? e : first;
                }
            }
        }
        try {
            connection.close();
        } finally {
            if (parent != null) {
                handleEvent(EVENT_REMOVE_CHILD, this);
            }
        }
        if (first != null) {
            throw first;
        }
    }

    /**
     * What the database's DatabaseMetaData answers to the method of that name that takes as many
     * arguments; a result set comes back as its rows.
     */
    Object metaData(String name, Object[] arguments) throws SQLException {
        int count = arguments == null ? 0 : arguments.length;
        DatabaseMetaData metaData = connection.getMetaData();
        for (Method method : DatabaseMetaData.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                Object value;
                try {
                    value = method.invoke(metaData, arguments);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException() instanceof SQLException ? (SQLException) e.getTargetException()
                            : SqlErrors.wrap(e.getTargetException(), 393216);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw SqlErrors.wrap(e, 393216);
                }
                return value instanceof ResultSet ? ServerResultSet.rowsOf((ResultSet) value)
                        : ServerResultSet.valueOf(value);
            }
        }
        throw SqlErrors.create("DatabaseMetaData has no method " + name + " of " + count + " arguments.", 393216);
    }

    /** Sets a savepoint and answers its number here and its name. */
    Object[] setSavepoint(String name) throws SQLException {
        Savepoint savepoint = name == null ? connection.setSavepoint() : connection.setSavepoint(name);
        synchronized (savepoints) {
            savepoints.put(++lastSavepoint, savepoint);
            return new Object[] { new int[] { lastSavepoint }, name };
        }
    }

    Savepoint savepoint(int id, boolean release) throws SQLException {
        Savepoint savepoint;
        synchronized (savepoints) {
            savepoint = release ? savepoints.remove(id) : savepoints.get(id);
        }
        if (savepoint == null) {
            throw SqlErrors.create("Invalid savepoint " + id, 139299);
        }
        return savepoint;
    }

    @Override
    public String toString() {
        return describe();
    }
}
