/*
 * Wraps one physical JDBC connection borrowed from an HxttConnectionPoolDataSource and exposes it
 * as both a Connection and a PooledConnection. getConnection fetches the physical connection
 * lazily on the first delegated call, and that fetch may block inside the pool until a connection
 * is free. Each Connection method forwards to that connection. A SQLException is reported to the
 * registered listeners as an error event and then rethrown, converted only where the signature
 * requires it. close marks the wrapper closed and fires a closed event so the pool can take the
 * connection back; after that, each delegated call fails.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import com.valsalia.util.ObjectList;

  public final class HxttPooledConnection implements Connection, PooledConnection{

       /**
        * Null until the first delegated call and again after close; while it is set, it is the
        * busy pool entry this wrapper holds.
        */
       private Connection connection = null;

       /**
        * Connection event listeners, kept without duplicates; the pool data source registers
        * itself here when it creates the wrapper.
        */
       private ObjectList listeners = null;

       /**
        * The pool that supplies the physical connection; it is never cleared, so it is null only
        * if the constructor was given null.
        */
       private HxttConnectionPoolDataSource dataSource = null;


       /**************************************/
       /*** Whether this pooledConnection has been closed.*/
       /**************************************/
       private boolean closed = false;


	public HxttPooledConnection(HxttConnectionPoolDataSource	dataSource){
		this.dataSource = dataSource;
		listeners=ObjectList.newArrayList(10);
	}
     

	public void addConnectionEventListener(ConnectionEventListener listener){
		// Adding the same listener twice leaves a single entry, so each event reaches that
		// listener once.
		if(!listeners.contains(listener)){
     			synchronized(listeners){
				listeners.add(listener);
			}
     		}
	}

     
	public void removeConnectionEventListener(ConnectionEventListener listener){
		synchronized(listeners){
			listeners.remove(listener);
		}
	}

      
	/**
	 * Only the first call marks the wrapper closed and fires connectionClosed; later calls do
	 * nothing. The physical connection itself is not closed here; the listeners take it back
	 * through getConnection, and only then is the reference to it dropped.
	 */
	public void close()throws SQLException{
      		if(!isClosed()){
			// Set before the event fires, so a listener that calls close again or checks isClosed
			// sees the wrapper as already closed.
			closed=true;
            		fireConnectionEvent(null);
                        if( connection != null ){
                            connection = null;
                        }
     		}
	}

     
	private void fireConnectionEvent(SQLException ex){
      		ConnectionEvent event;
		// A null exception makes a closed event and any other exception makes an error event, so
		// event.getSQLException() is null exactly in the closed case.
		if(ex==null){
         		event = new ConnectionEvent(this);
      		}else{
         		event = new ConnectionEvent(this,ex);
      		}
      		SQLException sqlEx=event.getSQLException();
      		// Listeners are called in registration order while the listeners lock is held, so add
      		// and remove wait until delivery ends; the pool's handler also takes the pool's own
      		// monitor.
      		synchronized(listeners){
         		for(int index=0;index<listeners.size();index++){
            			ConnectionEventListener listener=(ConnectionEventListener)listeners.get(index);
				if(sqlEx==null){
               				listener.connectionClosed(event);
				}else{
               				listener.connectionErrorOccurred(event);
				}
     			}
		}
	}

	public Connection getConnection()throws SQLException{
		// While close's listeners run, a closed wrapper still hands over the connection it holds.
		if(isClosed() && connection==null)
     			throw SQLState.SQLException("Try to use a closed pooledConnection.",32768);
     		
		// On first use this borrows from the pool's synchronized getConnection, which may wait
		// until another wrapper closes. The result is kept, so later calls reuse the same physical
		// connection until close.
		if(connection==null){
      			if(dataSource==null)
          			throw SQLState.SQLException("Try to use a closed pooledConnection.",32768);
      			else
                                        connection = dataSource.getConnection();
     		}
     
		return connection;    
        }
        
        /***************************************************************
	* Connection interface methods
	***************************************************************/
	public void clearWarnings()throws SQLException{
     		// Every delegating method follows this pattern: getConnection can itself throw, for a
     		// closed wrapper or when the pool fails to open a connection, and that failure is also
     		// reported as an error event before it is rethrown.
     		try{
        		getConnection().clearWarnings();
     		}catch(SQLException e){
       	       		fireConnectionEvent(e);
        		throw e;
    		}
	}

	public void commit()throws SQLException{
     		try{
       			// Transaction calls act directly on the physical connection. Neither close nor the
       			// pool resets auto-commit, read-only, isolation or pending work when the
       			// connection goes back to idle, so those settings carry over to the next wrapper
       			// that borrows it.
       			getConnection().commit();
    		}catch(SQLException e){
        		fireConnectionEvent(e);
       			throw e;
     		}
	}

     
	public Statement createStatement()throws SQLException{
     		try{
        		// Statements come straight from the physical connection, and closing this wrapper
        		// does nothing to them.
        		return getConnection().createStatement();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

    
	public PreparedStatement prepareStatement(String sql)throws SQLException{
     		try{
        		return getConnection().prepareStatement(sql);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public boolean getAutoCommit()throws SQLException{
 		try{
        		// Even a simple getter borrows a connection on first use, so a call like this one
        		// may block in the pool.
        		return getConnection().getAutoCommit();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}
     
	public String getCatalog()throws SQLException{
     		try{
        		return getConnection().getCatalog();
     		}catch(SQLException e){
       			fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public DatabaseMetaData getMetaData()throws SQLException{
		try{
     			return getConnection().getMetaData();
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public int getTransactionIsolation()throws SQLException{
     		try{
        		return getConnection().getTransactionIsolation();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}
     

	public SQLWarning getWarnings()throws SQLException{
     		try{
        		return getConnection().getWarnings();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public boolean isClosed(){
     		// Reads only this wrapper's flag and never asks the physical connection, so it neither
     		// fires an event nor borrows a connection.
     		return closed;
	}

     
	public boolean isReadOnly()throws SQLException{
		try{
        		return getConnection().isReadOnly();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public String nativeSQL(String sql)throws SQLException{
		try{
			return getConnection().nativeSQL(sql);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}


	public CallableStatement prepareCall(String sql)throws SQLException{
		try{
			return getConnection().prepareCall(sql);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public void rollback()throws SQLException{
		try{
			getConnection().rollback();
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public void setAutoCommit(boolean autoCommit)throws SQLException{
		try{
			getConnection().setAutoCommit(autoCommit);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public void setCatalog(String catalog)throws SQLException{
		try{
			getConnection().setCatalog(catalog);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public void setReadOnly(boolean readOnly)throws SQLException{
		try{
        		getConnection().setReadOnly(readOnly);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public void setTransactionIsolation(int level)throws SQLException{
		try{
        		getConnection().setTransactionIsolation(level);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public Map  getTypeMap()throws SQLException{
		try{
        		return getConnection().getTypeMap();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public void setTypeMap(Map map)throws SQLException{
		try{
        		getConnection().setTypeMap(map);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
        	throws SQLException{
		try{
        		return getConnection().createStatement(resultSetType,resultSetConcurrency);
		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
     
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        	throws SQLException{
     		try{
        		return getConnection().prepareCall(sql,resultSetType,resultSetConcurrency);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException{
                try{
                    return getConnection().prepareStatement(sql,resultSetType,resultSetConcurrency);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public void setHoldability(int holdability)throws SQLException{
 		try{
        		getConnection().setHoldability(holdability);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}     
	}

     
	public int getHoldability()throws SQLException{
     		try{
        		return getConnection().getHoldability();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public Savepoint setSavepoint()throws SQLException{
		try{
        		return getConnection().setSavepoint();
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public Savepoint setSavepoint(String sql)throws SQLException{
		try{
        		return getConnection().setSavepoint(sql);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public void rollback(Savepoint savepoint)throws SQLException{
		try {
        		getConnection().rollback(savepoint);
     		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
     		}
	}

     
	public void releaseSavepoint(Savepoint savepoint)throws SQLException{
		try{
        		getConnection().releaseSavepoint(savepoint);
    		}catch(SQLException e){
        		fireConnectionEvent(e);
        		throw e;
    		}
	}

     
	public Statement createStatement(int resultSetType, int resultSetConcurrency,int resultSetHoldability)
        throws SQLException{
		try{
			return getConnection().createStatement(resultSetType,resultSetConcurrency,resultSetHoldability);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,int resultHoldability)
        throws SQLException{
		try{
			return getConnection().prepareStatement(sql,resultSetType,resultSetConcurrency,resultHoldability);
        	}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
     
	public CallableStatement prepareCall(String sql, int resultSetType,int resultSetConcurrency,int resultHoldability)
        throws SQLException{
		try{
			return getConnection().prepareCall(sql,resultSetType,resultSetConcurrency,resultHoldability);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
     
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException{
		try{
			return getConnection().prepareStatement(sql,autoGeneratedKeys);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
     
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException{
		try{
			return getConnection().prepareStatement(sql,columnIndexes);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}

     
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException{
		try{
			return getConnection().prepareStatement(sql,columnNames);
		}catch(SQLException e){
			fireConnectionEvent(e);
			throw e;
		}
	}
  

    public boolean isValid(int timeout) throws java.sql.SQLException {
        // A closed wrapper answers false at once instead of failing in getConnection; an open
        // wrapper that has not borrowed yet borrows a connection just to check it.
        if (isClosed())
            return false;
        try {
            return getConnection().isValid(timeout);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
        try {
            // abort runs on the physical connection itself; the wrapper stays open, and the pool
            // still lists that connection as busy.
            getConnection().abort(executor);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public java.sql.Clob createClob() throws java.sql.SQLException {
        try {
            return getConnection().createClob();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public java.sql.Blob createBlob() throws java.sql.SQLException {
        try {
            return getConnection().createBlob();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public java.sql.NClob createNClob() throws java.sql.SQLException {
        try {
            return getConnection().createNClob();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        try {
            return getConnection().createSQLXML();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        try {
            // SQLClientInfoException is caught first because it is a subclass of SQLException; it
            // is reported and rethrown unchanged.
            getConnection().setClientInfo(properties);
        } catch (java.sql.SQLClientInfoException e) {
            fireConnectionEvent(e);
            throw e;
        } catch (SQLException e) {
            fireConnectionEvent(e);
            // Any other SQLException, including a failure to borrow a connection, is rewrapped to
            // fit the declared exception type. The new exception keeps the message, SQLState,
            // vendor code and the original as its cause, with no failed-property map.
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        try {
            getConnection().setClientInfo(name, value);
        } catch (java.sql.SQLClientInfoException e) {
            fireConnectionEvent(e);
            throw e;
        } catch (SQLException e) {
            fireConnectionEvent(e);
            // The same conversion as in the Properties form, applied to a single name and value.
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        try {
            return getConnection().getClientInfo();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public String getClientInfo(String name) throws java.sql.SQLException {
        try {
            return getConnection().getClientInfo(name);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws java.sql.SQLException {
        try {
            return getConnection().createArrayOf(typeName, elements);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws java.sql.SQLException {
        try {
            return getConnection().createStruct(typeName, attributes);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public void setSchema(String schema) throws java.sql.SQLException {
        try {
            getConnection().setSchema(schema);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public String getSchema() throws java.sql.SQLException {
        try {
            return getConnection().getSchema();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
        try {
            getConnection().setNetworkTimeout(executor, milliseconds);
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public int getNetworkTimeout() throws java.sql.SQLException {
        try {
            return getConnection().getNetworkTimeout();
        } catch (SQLException e) {
            fireConnectionEvent(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Only types that the wrapper itself implements are returned; the physical connection is
        // reachable through getConnection, not through this method.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new java.sql.SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return iface.isInstance(this);
    }

    /** Statements are not pooled here, so a statement listener is kept but never called. */
    public void addStatementEventListener(javax.sql.StatementEventListener listener) {
        statementListeners.add(listener);
    }

    public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
        statementListeners.remove(listener);
    }

    /**
     * A plain ArrayList: adding the same listener twice keeps two entries, and remove drops only
     * the first match.
     */
    private final java.util.List<javax.sql.StatementEventListener> statementListeners = new java.util.ArrayList<>();
}
