/*
 * Wraps one java.sql.Connection for RMI clients. It is exported on construction, and its methods
 * either forward a call to the connection or create a statement or metadata object and return it
 * in the matching server wrapper, so the client keeps working through remote references. Plain
 * values, warnings, type maps and savepoints go back to the client by value. The connection is
 * closed when the client calls close, when RMI reports that no client holds a reference any more,
 * or when the object is finalized.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;

public class RMIConnectionServer extends UnicastRemoteObject implements RemoteConnection,
        Unreferenced
{
        /**
         * Only finalize sets this to null; close and unreferenced close the connection but keep
         * the reference.
         */
        private Connection connection;

        /**
         * The implicit super call exports this object before the connection is stored, which is
         * why the constructor can throw RemoteException.
         */
        public RMIConnectionServer(Connection connection) throws RemoteException
        {
                this.connection = connection;
        }

        //when no client references this connection any more, release it
        public void unreferenced()
        {
                // A failure while closing is only printed to standard error, so the
                // garbage-collection request after the try still runs.
                try
                {
                        if (this.connection != null)
                        {
                                this.connection.close();
                        }
                }
                catch (Exception ex)
                {
                        System.err.println(ex.getMessage());
                }
                Runtime.getRuntime().gc();
        }

        protected void finalize() throws Exception
        {
                // A connection already closed by close or unreferenced is closed again here, and
                // JDBC defines close on a closed connection as a no-op.
                if (this.connection != null)
                {
                        this.connection.close();
                        this.connection = null;
                }
        }

        public RemoteStatement createStatement()throws RemoteException, SQLException
        {
                Statement statement = connection.createStatement();
                // Each call creates a new driver statement and a new server wrapper; nothing is
                // cached or reused between calls.
                return new RMIStatementServer(statement);
        }

        public RemotePreparedStatement prepareStatement(String sql)throws RemoteException, SQLException
        {
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                return new RMIPreparedStatementServer(preparedStatement);
        }

        public RemoteCallableStatement prepareCall(String sql)throws RemoteException, SQLException
        {
                CallableStatement callableStatement = connection.prepareCall(sql);
                // The callable wrapper starts with its own empty parameter-name map, while its
                // synthetic ids come from the counter shared by all callable wrappers.
                return new RMICallableStatementServer(callableStatement);
        }

        public String nativeSQL(String sql)throws RemoteException, SQLException
        {
                return this.connection.nativeSQL(sql);
        }

        public void setAutoCommit(boolean autoCommit)throws RemoteException, SQLException
        {
                // With autoCommit false, the transaction stays open until commit or rollback is
                // called on this connection.
                connection.setAutoCommit(autoCommit);
        }

        public boolean getAutoCommit()throws RemoteException, SQLException
        {
                return connection.getAutoCommit();
        }

        public void commit()throws RemoteException, SQLException
        {
                connection.commit();
        }

        public void rollback()throws RemoteException, SQLException
        {
                connection.rollback();
        }

        public void close()throws RemoteException, SQLException
        {
                // Closes the connection but keeps the reference, so isClosed and the other
                // forwarding methods still reach the driver's closed connection afterwards.
                if (connection != null)
                {
                        connection.close();
                }
                Runtime.getRuntime().gc();
        }

        public boolean isClosed()throws RemoteException, SQLException
        {
                return connection.isClosed();
        }
        public RemoteDatabaseMetaData getMetaData()throws RemoteException, SQLException
        {
                DatabaseMetaData metaData = connection.getMetaData();
                // Metadata goes through its own server wrapper, like statements, instead of being
                // sent by value.
                return new RMIDatabaseMetaDataServer(metaData);
        }

        public void setReadOnly(boolean readOnly)throws RemoteException, SQLException
        {
                connection.setReadOnly(readOnly);
        }

        public boolean isReadOnly()throws RemoteException, SQLException
        {
                return connection.isReadOnly();
        }

        public void setCatalog(String catalog)throws RemoteException, SQLException
        {
                connection.setCatalog(catalog);
        }

        public String getCatalog()throws RemoteException, SQLException
        {
                return connection.getCatalog();
        }

        public void setTransactionIsolation(int level)throws RemoteException, SQLException
        {
                connection.setTransactionIsolation(level);
        }

        public int getTransactionIsolation()throws RemoteException, SQLException
        {
                return connection.getTransactionIsolation();
        }

        public SQLWarning getWarnings()throws RemoteException, SQLException
        {
                // The SQLWarning chain is returned directly, so RMI sends a serialized copy, and a
                // later clearWarnings does not change the copy the client already holds.
                return connection.getWarnings();
        }

        public void clearWarnings()throws RemoteException, SQLException
        {
                connection.clearWarnings();
        }

        public RemoteCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)throws
                RemoteException, SQLException
        {
                CallableStatement callableStatement = connection.prepareCall(sql, resultSetType, resultSetConcurrency);
                return new RMICallableStatementServer(callableStatement);
        }

        public java.util.Map getTypeMap()throws RemoteException, SQLException
        {
                // The Map crosses RMI by value, so changing it on the client leaves the
                // connection's type map unchanged; setTypeMap must be called to change it.
                return connection.getTypeMap();
        }

        public void setTypeMap(java.util.Map map)throws RemoteException, SQLException
        {
                connection.setTypeMap(map);
        }

        public RemotePreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)throws
                RemoteException, SQLException
        {
                PreparedStatement preparedStatement = connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
                return new RMIPreparedStatementServer(preparedStatement);
        }

        public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency)throws
                RemoteException, SQLException
        {
                Statement statement = connection.createStatement(resultSetType, resultSetConcurrency);
                return new RMIStatementServer(statement);
        }

        /**
         * @param holdability int
         *
         * @throws RemoteException
         * @throws SQLException
         */
        public void setHoldability(int holdability)throws RemoteException, SQLException
        {
                connection.setHoldability(holdability);
        }

        /**
         * @return int
         *
         * @throws RemoteException
         * @throws SQLException
         */
        public int getHoldability()throws RemoteException, SQLException
        {
                return connection.getHoldability();
        }

        /**
         * @return Savepoint
         *
         * @throws RemoteException
         * @throws SQLException
         */
        public Savepoint setSavepoint()throws RemoteException, SQLException
        {
                // The Savepoint is not wrapped, so the client receives a serialized copy, and
                // rollback and releaseSavepoint later get whatever copy the client sends back.
                return connection.setSavepoint();
        }

        /**
         * @param name String
         *
         * @return Savepoint
         *
         * @throws RemoteException
         * @throws SQLException
         */
        public Savepoint setSavepoint(String name)throws RemoteException, SQLException
        {
                return connection.setSavepoint(name);
        }

        /**
         * @param savepoint Savepoint
         *
         * @throws RemoteException
         * @throws SQLException
         */
        public void rollback(Savepoint savepoint)throws RemoteException, SQLException
        {
                connection.rollback(savepoint);
        }

        /**
         * @param savepoint Savepoint
         *
         * @throws RemoteException
         * @throws SQLException
         */
        public void releaseSavepoint(Savepoint savepoint)throws
                RemoteException, SQLException
        {
                connection.releaseSavepoint(savepoint);
        }

        /**
         * JDBC 3.0 Method
         */
        public RemoteStatement createStatement(int resultSetType, int
                                               resultSetConcurrency,
                                               int resultSetHoldability) throws RemoteException, SQLException
        {
                // The holdability forms create the same wrapper classes as the shorter forms and
                // differ only in the arguments passed to the driver.
                return new RMIStatementServer(connection.createStatement(resultSetType,
                        resultSetConcurrency, resultSetHoldability));
        }

        /**
         * JDBC 3.0 Method
         */
        public RemotePreparedStatement prepareStatement(String sql,
                int resultSetType,
                int resultSetConcurrency,
                int resultSetHoldability) throws RemoteException, SQLException
        {
                return new RMIPreparedStatementServer(connection.prepareStatement(sql,
                        resultSetType, resultSetConcurrency, resultSetHoldability));
        }

        /**
         * JDBC 3.0 Method
         */
        public RemoteCallableStatement prepareCall(String sql, int
                resultSetType, int resultSetConcurrency,
                int resultSetHoldability) throws RemoteException, SQLException
        {
                return new RMICallableStatementServer(connection.prepareCall(sql,
                        resultSetType, resultSetConcurrency, resultSetHoldability));
        }

        /**
         * JDBC 3.0 Method
         */
        public RemotePreparedStatement prepareStatement(String sql,
                int autoGeneratedKeys) throws RemoteException, SQLException
        {
                return (new RMIPreparedStatementServer(
                        connection.prepareStatement(sql, autoGeneratedKeys)));
        }

        /**
         * JDBC 3.0 Method
         */
        public RemotePreparedStatement prepareStatement(String sql,
                int[] columnIndexes) throws RemoteException, SQLException
        {
                // The columnIndexes and columnNames arrays arrive here as copies deserialized from
                // the client's call.
                return (new RMIPreparedStatementServer(
                        connection.prepareStatement(sql, columnIndexes)));
        }

        /**
         * JDBC 3.0 Method
         */
        public RemotePreparedStatement prepareStatement(String sql,
                String[] columnNames) throws RemoteException, SQLException
        {
                return (new RMIPreparedStatementServer(
                        connection.prepareStatement(sql, columnNames)));

        }


}
