package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.SavepointImpl;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;

/**
 * The server side of the calls a remote client sends (RemoteConnectionAgent's codes): each code
 * run on the connection, statement or result set its path names, its arguments read from the
 * request's payload as the client wrote them. A code no case answers gets the error
 * ServerManager.dispatchCall gives an unknown function.
 */
public class CallInterface {

    /** A call on no JDBC object. */
    public static Object response(int code, SerialBuffer params) throws SQLException {
        throw unknown(code);
    }

    public static Object response(int code, SerialBuffer params, BaseConnection connection) throws SQLException {
        switch (code) {
        case 8193: {
            int[] args = (int[]) params.readObject();
            return connection.createStatement(args[0], args[1], args[2]);
        }
        case 8194: {
            Object[] args = (Object[]) params.readObject();
            int[] attrs = (int[]) args[1];
            return connection.prepareStatement((String) args[0], attrs[0], attrs[1], attrs[2]);
        }
        case 8261: {
            Object[] args = (Object[]) params.readObject();
            int[] attrs = (int[]) args[1];
            return connection.prepareCall((String) args[0], attrs[0], attrs[1], attrs[2]);
        }
        case 8195:
            connection.setAutoCommit(((boolean[]) params.readObject())[0]);
            return null;
        case 8196:
            connection.setCatalog((String) params.readObject());
            return null;
        case 8197: // as RemoteConnection2.setHoldability sends it
            connection.setHoldability(((int[]) params.readObject())[0]);
            return null;
        case 8198:
            connection.setReadOnly(((boolean[]) params.readObject())[0]);
            return null;
        case 8199: // as RemoteConnection2.setTransactionIsolation sends it
            connection.setTransactionIsolation(((int[]) params.readObject())[0]);
            return null;
        case 8260:
            connection.commit();
            return null;
        case 8256:
            return describe(connection.setSavepoint());
        case 8257:
            return describe(connection.setSavepoint((String) params.readObject()));
        case 8258: {
            Object[] args = (Object[]) params.readObject();
            if (args == null)
                connection.rollback();
            else
                connection.rollback(SavepointImpl.create(((int[]) args[0])[0], (String) args[1]));
            return null;
        }
        case 8259: {
            Object[] args = (Object[]) params.readObject();
            connection.releaseSavepoint(SavepointImpl.create(((int[]) args[0])[0], (String) args[1]));
            return null;
        }
        case 8213:
            return connection.listTableTypes();
        case 8217: {
            Object[] args = (Object[]) params.readObject();
            return connection.getColumnInfo((String) args[0], (String) args[1], (String) args[2], ((int[]) args[3])[0],
                    ((boolean[]) args[4])[0]);
        }
        case 8228: {
            Object[] args = (Object[]) params.readObject();
            return connection.getAttributes((String) args[0], (String) args[1], (String) args[2], (String) args[3],
                    (String) args[4], (String) args[5]);
        }
        case 8229: {
            Object[] args = (Object[]) params.readObject();
            return connection.getBestRowIdentifier((String) args[0], (String) args[1], (String) args[2], (int[]) args[3]);
        }
        case 8208: {
            Object[] args = (Object[]) params.readObject();
            return connection.getTables((String) args[0], (String) args[1], (String) args[2], (String[]) args[3]);
        }
        case 8209: {
            Object[] args = (Object[]) params.readObject();
            return connection.getColumns((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
        }
        case 8210: {
            Object[] args = (Object[]) params.readObject();
            return connection.getPrimaryKeys((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
        }
        case 8211: {
            Object[] args = (Object[]) params.readObject();
            return connection.getSchemaRows((String) args[0], (String) args[1]);
        }
        case 8212:
            return connection.getTableTypes();
        case 8214:
            return connection.getCatalogs();
        // three-name listings, by the name RemoteConnection2 gives the call that sends each code
        case 8216: {
            Object[] args = (Object[]) params.readObject();
            return connection.getRawColumns((String) args[0], (String) args[1], (String) args[2]);
        }
        case 8226: {
            Object[] args = (Object[]) params.readObject();
            return connection.getSuperTables((String) args[0], (String) args[1], (String) args[2]);
        }
        case 8230: {
            Object[] args = (Object[]) params.readObject();
            return connection.getVersionColumns((String) args[0], (String) args[1], (String) args[2]);
        }
        case 8231: {
            Object[] args = (Object[]) params.readObject();
            return connection.getProcedureColumns((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
        }
        case 8215: {
            Object[] args = (Object[]) params.readObject();
            boolean[] flags = (boolean[]) args[3];
            return connection.getIndexInfo((String) args[0], (String) args[1], (String) args[2], flags[0], flags[1]);
        }
        default:
            return common(code, connection);
        }
    }

    public static Object response(int code, SerialBuffer params, JdbcStatement statement) throws SQLException {
        switch (code) {
        case 16392:
            statement.setMaxRows(((int[]) params.readObject())[0]);
            return null;
        case 16385: {
            Object[] args = (Object[]) params.readObject();
            return invoke(statement, (String) args[1], args[2] == null ? new Object[0] : new Object[] { args[2] });
        }
        case 16386: {
            Object[] bundle = (Object[]) ((Object[]) params.readObject())[1];
            return invoke(statement, (String) bundle[0], java.util.Arrays.copyOfRange(bundle, 1, bundle.length));
        }
        case 20484:
            statement.close();
            return null;
        case 20485: {
            Object[] args = (Object[]) params.readObject();
            boolean[] isNulls = (boolean[]) args[0];
            Object[] values = (Object[]) args[1];
            PreparedStatementImpl prepared = (PreparedStatementImpl) statement;
            prepared.clearParameters();
            for (int i = 0; i < values.length; i++) {
                if (isNulls[i])
                    prepared.setNull(i + 1, java.sql.Types.NULL);
                else
                    prepared.setObject(i + 1, values[i]);
            }
            return null;
        }
        case 28674:
            return Integer.valueOf(((CallableStatementImpl) statement).findParameterIndex((String) params.readObject()));
        default:
            return common(code, statement);
        }
    }

    /**
     * Runs a statement's public method by its name on the arguments a client sent: what it
     * returned, then the statement's result set and its update count.
     */
    private static Object[] invoke(JdbcStatement statement, String name, Object[] args) throws SQLException {
        search: for (java.lang.reflect.Method method : statement.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length)
                continue;
            for (int i = 0; i < types.length; i++) {
                if (args[i] == null ? types[i].isPrimitive()
                        : !java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]))
                    continue search;
            }
            Object value;
            try {
                value = method.invoke(statement, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (e.getCause() instanceof SQLException)
                    throw (SQLException) e.getCause();
                throw ErrorFactory.create(e.getCause(), 393216);
            } catch (IllegalAccessException e) {
                throw ErrorFactory.create(e, 393216);
            }
            return new Object[] { value, statement.getResultSet(), new int[] { statement.getUpdateCount() } };
        }
        throw ErrorFactory.create("Inner Error for call function " + name, 393216);
    }

    public static Object response(int code, SerialBuffer params, AbstractResultSet resultSet) throws SQLException {
        switch (code) {
        case 28673:
            return resultSet.getObject(((int[]) params.readObject())[0]);
        case 28674:
            return Integer.valueOf(resultSet.findColumn((String) params.readObject()));
        case 20488:
            return Boolean.valueOf(resultSet.isBeforeFirst());
        case 20489:
            return Boolean.valueOf(resultSet.isAfterLast());
        case 20496:
            return Boolean.valueOf(resultSet.absolute(((int[]) params.readObject())[0]));
        case 20497:
            return Integer.valueOf(resultSet.getRow());
        case 20498:
            resultSet.beforeFirst();
            return null;
        case 20499:
            return Boolean.valueOf(resultSet.first());
        case 20500:
            return Boolean.valueOf(resultSet.last());
        case 20501:
            return Boolean.valueOf(resultSet.next());
        case 20502:
            return Boolean.valueOf(resultSet.previous());
        case 20484:
            resultSet.close();
            return null;
        default:
            return common(code, resultSet);
        }
    }

    /** The calls every remote object answers: its warnings (65537), clearing them (4098), close (4099), isClosed (4100). */
    private static Object common(int code, Wrapper target) throws SQLException {
        java.sql.Connection connection = target instanceof java.sql.Connection ? (java.sql.Connection) target : null;
        Statement statement = target instanceof Statement ? (Statement) target : null;
        java.sql.ResultSet resultSet = target instanceof java.sql.ResultSet ? (java.sql.ResultSet) target : null;
        switch (code) {
        case 65537:
            return connection != null ? connection.getWarnings() : statement != null ? statement.getWarnings() : resultSet.getWarnings();
        case 4098:
            if (connection != null)
                connection.clearWarnings();
            else if (statement != null)
                statement.clearWarnings();
            else
                resultSet.clearWarnings();
            return null;
        case 4099:
            if (connection != null)
                connection.close();
            else if (statement != null)
                statement.close();
            else
                resultSet.close();
            return null;
        case 4100:
            return Boolean.valueOf(connection != null ? connection.isClosed() : statement != null ? statement.isClosed() : resultSet.isClosed());
        default:
            throw unknown(code);
        }
    }

    /** A savepoint as RemoteConnection2.setSavepoint reads the reply: its id, then its name. */
    private static Object[] describe(java.sql.Savepoint savepoint) throws SQLException {
        return new Object[] { new int[] { savepoint.getSavepointId() }, savepoint.getSavepointName() };
    }

    private static SQLException unknown(int code) {
        return ErrorFactory.create("Inner Error for call function " + code, 393216);
    }
}
