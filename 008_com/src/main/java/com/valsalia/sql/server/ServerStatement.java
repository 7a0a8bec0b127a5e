package com.valsalia.sql.server;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.IdSource;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.core.Item;
import com.dorlafen.msg.core.ItemList;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A statement the message server keeps for a remote client, as an item list of its connection:
 * it runs the client's SQL and keeps the result sets it opens as its items.
 */
public class ServerStatement implements ItemList {
    private final int id = IdSource.nextId();
    private final ServerConnection connection;
    private final Statement statement;
    private final Vector<ServerResultSet> results = new Vector<>();

    ServerStatement(ServerConnection connection, Statement statement) {
        this.connection = connection;
        this.statement = statement;
    }

    @Override
    public int getId2() {
        return id;
    }

    @Override
    public ServiceTask getJob() {
        return connection.getJob();
    }

    @Override
    public BaseSession getSession() {
        return connection;
    }

    @Override
    public Item findItem(int id) {
        synchronized (results) {
            for (ServerResultSet result : results) {
                if (result.getId() == id) {
                    return result;
                }
            }
        }
        return null;
    }

    Statement getStatement() {
        return statement;
    }

    /** The number of parameters of a prepared statement; 0 when its database can't tell. */
    int getParameterCount() {
        try {
            return ((PreparedStatement) statement).getParameterMetaData().getParameterCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    ServerResultSet open(ResultSet resultSet) throws SQLException {
        ServerResultSet result = new ServerResultSet(this, resultSet);
        results.addElement(result);
        return result;
    }

    void removeResult(ServerResultSet result) {
        results.removeElement(result);
    }

    /**
     * Runs the SQL. Boolean.TRUE asks for generated keys, an int[] or String[] for those of the
     * named columns, null for none.
     */
    Object[] execute(String sql, Object keys) throws SQLException {
        boolean isResult;
        if (keys instanceof int[]) {
            isResult = statement.execute(sql, (int[]) keys);
        } else if (keys instanceof String[]) {
            isResult = statement.execute(sql, (String[]) keys);
        } else if (keys != null) {
            isResult = statement.execute(sql, Statement.RETURN_GENERATED_KEYS);
        } else {
            isResult = statement.execute(sql);
        }
        return results(isResult, keys != null);
    }

    /** Runs the prepared statement with the parameter values, slot i for parameter i+1. */
    Object[] executeWithArgs(Object[] values) throws SQLException {
        PreparedStatement prepared = (PreparedStatement) statement;
        prepared.clearParameters();
        for (int i = 0; values != null && i < values.length; i++) {
            prepared.setObject(i + 1, values[i]);
        }
        return results(prepared.execute(), false);
    }

    /**
     * The results in order: a result set as this statement's item, an update count as a number
     * and, when keys were asked for, the generated keys after it as a result set that goes over
     * whole. A result set stays open while the next results are read.
     */
    private Object[] results(boolean isResult, boolean keys) throws SQLException {
        ObjectArrayList list = new ObjectArrayList();
        while (true) {
            if (isResult) {
                list.append(open(statement.getResultSet()));
                try {
                    isResult = statement.getMoreResults(Statement.KEEP_CURRENT_RESULT);
                } catch (SQLFeatureNotSupportedException e) {
                    break;
                }
            } else {
                int count = statement.getUpdateCount();
                if (count == -1) {
                    break;
                }
                list.append(Integer.valueOf(count));
                if (keys) {
                    list.append(ServerResultSet.snapshot(statement.getGeneratedKeys()));
                }
                isResult = statement.getMoreResults();
            }
        }
        return list.toArray();
    }

    /** The value of an out parameter; a result set becomes this statement's item. */
    Object getParameter(int parameterIndex) throws SQLException {
        Object value = ((CallableStatement) statement).getObject(parameterIndex);
        return value instanceof ResultSet ? open((ResultSet) value) : ServerResultSet.valueOf(value);
    }

    Object[] getMetaData() throws SQLException {
        java.sql.ResultSetMetaData metaData = ((PreparedStatement) statement).getMetaData();
        return metaData == null ? null : ServerResultSet.columnsOf(metaData);
    }

    /** Closes its result sets, then the statement, and leaves its connection. */
    void close() throws SQLException {
        SQLException first = null;
        Object[] open = results.toArray();
        for (Object result : open) {
            try {
                ((ServerResultSet) result).close();
            } catch (SQLException e) {
                first = first == null ? e : first;
            }
        }
        connection.removeStatement(this);
        statement.close();
        if (first != null) {
            throw first;
        }
    }
}
