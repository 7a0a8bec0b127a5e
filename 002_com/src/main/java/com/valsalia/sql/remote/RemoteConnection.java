/*
 * Adapts an RMI stub to java.sql.Connection so that JDBC code can use a database living in another
 * process. Each method makes one call on the stub. The statement and metadata factories wrap the
 * returned remote object in a local wrapper together with this connection, while savepoints,
 * warnings and type maps are handed back exactly as received. Closing is tracked locally: close
 * and isClosed share the closed flag, so the transaction handler hears about closing at most once.
 * No other method consults that flag.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.msg.TransactionListener;
import com.valsalia.sql.common.BaseConnection;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * Connection that forwards each call to a RemoteConnectionStub over RMI. Every RemoteException is
 * rethrown as an SQLException built with code 655616.
 */
public class RemoteConnection extends BaseConnection implements java.sql.Connection {
	/**
	 * Remote peer that receives every call. It is set once in the constructor and cleared only by
	 * finalize.
	 */
	private RemoteConnectionStub remoteConnection = null;

	/**
	 * Becomes true on close, or once the server reports the connection closed. It is never reset,
	 * so a connection seen as closed stays closed locally.
	 */
	private boolean closed = false;

	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

	public void handleVector(java.util.Vector v) {
		// Nothing to do for remote connections.
	}

	/**
	 * ext must not be null, because its properties are read before the stub is stored. msgNotify
	 * goes to the base class and may be null; RemoteDriver passes null.
	 */
	public RemoteConnection(RemoteConnectionStub remoteConnection, ConnectionInfo ext,
			TransactionListener msgNotify) {
		super(ext, ext.properties, msgNotify);
		this.remoteConnection = remoteConnection;
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public Statement createStatement() throws SQLException {
		try {
			// The stub returned by the server is wrapped in RemoteStatement2 together with this
			// connection, and the caller receives the wrapper, not the raw stub.
			return new RemoteStatement2(this, remoteConnection.createStatement());
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			// The SQL text reaches the server in a single round trip. Only the resulting stub
			// comes back, and it is wrapped as a RemotePreparedStatement.
			return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			// Same pattern for procedure calls, wrapped in RemoteCallableStatement2.
			return new RemoteCallableStatement2(this, remoteConnection.prepareCall(sql));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public String nativeSQL(String sqltext) throws SQLException {
		try {
			// The translation happens entirely on the server, and the string is returned as
			// received.
			return remoteConnection.nativeSQL(sqltext);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		try {
			// Autocommit lives on the server connection. Nothing is cached here, so getAutoCommit
			// asks the stub on every call.
			remoteConnection.setAutoCommit(autoCommit);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public boolean getAutoCommit() throws SQLException {
		try {
			return remoteConnection.getAutoCommit();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		try {
			// Commit and rollback act only on the server's transaction. No local state changes, so
			// a failed call leaves this object as it was.
			remoteConnection.commit();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		try {
			remoteConnection.rollback();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// The flag is set before the remote call. A second close, or a close after isClosed has
		// seen the server closed, therefore does nothing, even if the first remote close threw.
		if (!closed) {
			closed = true;
			try {
				remoteConnection.close();
			} catch (java.rmi.RemoteException re) {
				SQLException se = ErrorFactory.wrapException(re, 655616);
				throw se;
			} finally {
				// Runs whether or not the remote close succeeded, sending code 201 to the handler
				// inherited from BaseConnection when one is set. Because of the guard above, this
				// happens once per connection at most.
				if (transactionHandler != null)
					transactionHandler.doTransaction(201, this);
			}
		}
	}

	/**
	 * Closes the connection when it is finalized.
	 */
	protected void finalize() {
		// Errors are swallowed because a finalizer has no caller to report them to. close does
		// nothing if the connection was already closed.
		try {
			close();
		} catch (SQLException e) {
		}

		// The stub reference is dropped only after close has run, so close still has a stub to
		// call.
		remoteConnection = null;
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public boolean isClosed() throws SQLException {
		try {
			// The server is asked only while the connection is locally open. Once the answer is
			// true it stays latched, and later calls make no round trip.
			if (!closed) {
				closed = remoteConnection.isClosed(); 
				// Mirrors close: the 201 notification goes out when closing is first observed, and
				// a later close then skips both the remote call and the notification.
				if (closed && transactionHandler != null)
					transactionHandler.doTransaction(201, this);
			}
			return closed;
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
		try {
			// Wraps the metadata stub in RemoteDatabaseMetaData with this connection, like the
			// statement factories do.
			return new RemoteDatabaseMetaData(this, remoteConnection.getMetaData());
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		try {
			// Forwarded without consulting the closed flag, as are all the forwarding methods. The
			// stub is called even after close.
			remoteConnection.setReadOnly(readOnly);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public boolean isReadOnly() throws SQLException {
		try {
			return remoteConnection.isReadOnly();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void setCatalog(String catalog) throws SQLException {
		try {
			// Catalog, isolation and read-only settings are all held on the server. The matching
			// getters fetch them on every call instead of caching them.
			remoteConnection.setCatalog(catalog);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public String getCatalog() throws SQLException {
		try {
			return remoteConnection.getCatalog();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		try {
			// The level is sent as given, with no check here against the java.sql.Connection
			// isolation constants.
			remoteConnection.setTransactionIsolation(level);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public int getTransactionIsolation() throws SQLException {
		try {
			return remoteConnection.getTransactionIsolation();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException {
		try {
			// The warning chain is returned just as the stub delivers it, with no wrapper, unlike
			// statements and metadata.
			return remoteConnection.getWarnings();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void clearWarnings() throws SQLException {
		try {
			remoteConnection.clearWarnings();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public java.util.Map getTypeMap() throws SQLException {
		try {
			// Returned straight from the stub. setTypeMap below sends a map in the other direction
			// as an RMI argument.
			return remoteConnection.getTypeMap();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void setTypeMap(java.util.Map map) throws SQLException {
		try {
			remoteConnection.setTypeMap(map);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}				
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		try {
			// The result set type and concurrency are forwarded unchanged. Each overload here
			// calls the stub method with the same parameter list and wraps the result in the same
			// way as the one-argument form.
			return new RemotePreparedStatement( this, remoteConnection.prepareStatement(sql, resultSetType,
					resultSetConcurrency));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}				
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return new RemoteStatement2(this, remoteConnection.createStatement(resultSetType, resultSetConcurrency));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}			
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		try {
			return new RemoteCallableStatement2(this, remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}			
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void setHoldability(int holdability) throws SQLException {
		try {
			// Holdability is both set and read on the server through the stub.
			remoteConnection.setHoldability(holdability);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}			
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public int getHoldability() throws SQLException {
		try {
			return remoteConnection.getHoldability();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}			
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public Savepoint setSavepoint() throws SQLException {
		try {
			// The Savepoint comes straight from the stub. rollback(Savepoint) and releaseSavepoint
			// below send such an object back to the server as an RMI argument.
			return remoteConnection.setSavepoint();
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}			
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public Savepoint setSavepoint(String name) throws SQLException {
		try {
			// Named variant; the name is forwarded as given.
			return remoteConnection.setSavepoint(name);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}						
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			remoteConnection.rollback(savepoint);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}			
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		try {
			remoteConnection.releaseSavepoint(savepoint);
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}								
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		try {
			return new RemoteStatement2(this, remoteConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}						
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		try {
			return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}						
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		try {
			return new RemoteCallableStatement2(this, remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency,
					resultSetHoldability));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}									
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, autoGeneratedKeys));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}											
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			// The column index array is sent as an RMI argument, just as the caller supplied it.
			return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, columnIndexes));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}											
	}

	/**
	 * java.sql.Connection
	 * 
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		try {
			// Same as the index form, but the generated-key columns are chosen by name.
			return new RemotePreparedStatement(this, remoteConnection.prepareStatement(sql, columnNames));
		} catch (java.rmi.RemoteException re) {
			SQLException se = ErrorFactory.wrapException(re, 655616);
			throw se;
		}													
	}		
}
