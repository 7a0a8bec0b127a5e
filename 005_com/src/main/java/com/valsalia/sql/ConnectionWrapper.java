/*
 * Wraps a JDBC Connection so each failing call is reported to an owning PooledConnectionBase
 * before the SQLException is rethrown. Every forwarding method reaches the real connection through
 * getDelegate, which throws once close has cleared the delegate, so a closed wrapper rejects
 * further work. Statements and prepared statements made here are wrapped again with a reference
 * back to this object. Callable statements, LOBs and metadata come back from the delegate
 * unwrapped. Closing runs through closeInternal, which rolls back an open transaction, closes the
 * delegate and can notify the owner.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;

class ConnectionWrapper implements Connection
{
	/**
	 * The real connection, set only by the constructor and cleared to null by closeInternal, after
	 * which getDelegate refuses every call.
	 */
	private Connection delegate=null;
	/**
	 * Set when closeInternal finishes, even if closing the delegate failed; isClosed reports it
	 * directly and a second close returns at once because of it.
	 */
	protected boolean closed=false;
	/**
	 * Receives each SQLException raised through this wrapper and, with null, the notice of a
	 * normal close; may be null, in which case errors are only rethrown.
	 */
	private PooledConnectionBase owner=null;

	/**
	 * Reports only and does not rethrow; the callers rethrow themselves, except the rollback step
	 * in closeInternal, whose failure is reported and then ignored.
	 */
	protected void handleError(SQLException exception){
		if(owner!=null)owner.onError(exception);
	}

	/**
	 * Synchronized like close, so the null check and the read cannot interleave with a close
	 * running through close(); a closed wrapper gets an SQLException with a fixed code instead of
	 * a NullPointerException.
	 */
	protected synchronized Connection getDelegate() throws SQLException{
		if(delegate==null){
			throw com.dorlafen.global.SqlErrors.createSqlException("Try to use a closed connection.",
					32768);
		}else
			return delegate;
	}

	/**
	 * The owner may be null; the given delegate is the only connection this wrapper ever uses.
	 */
	public ConnectionWrapper(PooledConnectionBase owner,Connection delegate){
		this.owner=owner;
		this.delegate=delegate;
	}

	/**
	 * The public close always asks for the owner notice; closeInternal(false) closes without it.
	 */
	public synchronized void close() throws java.sql.SQLException
	{
		closeInternal(true);
	}
	
	/**
	 * The rollback must run before the delegate is cleared, because getAutoCommit and rollback
	 * both go through getDelegate. A failed rollback is only reported, so the physical close still
	 * happens; a failed close is reported and rethrown, which skips the owner notice. Either way
	 * the finally block leaves delegate null and closed true, so a wrapper whose close threw
	 * cannot be used or closed again.
	 */
	protected void closeInternal(boolean notifyOwner) throws java.sql.SQLException
	{
		// After the first attempt, successful or not, later calls do nothing and report nothing.
		if(closed)return;
		try{
			try
			{	
				// Rolls back only when auto-commit is off, so uncommitted changes are discarded
				// explicitly before the delegate is closed.
				if(!this.getAutoCommit()){
					rollback();
				}
			}
			catch(SQLException error)
			{handleError(error);}
			try
			{getDelegate().close();}
			catch(SQLException error)
			{handleError(error);
			throw error;}
			// The owner learns of the close through an onError call with null instead of an
			// exception.
			if(notifyOwner)handleError(null);
			delegate=null;
		}finally{
			// Repeated in finally so that the state is cleared even when the delegate's close
			// throws.
			delegate=null;
			closed=true;
		}
	}

	/**
	 * Closes a wrapper collected while still open, which also notifies the owner; an SQLException
	 * is dropped here because no caller can receive it.
	 */
	protected void finalize(){
		try {
			close();
		} catch (SQLException e) {
		}
	}

	public void clearWarnings() throws java.sql.SQLException{
		try
		{getDelegate().clearWarnings();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public void commit() throws java.sql.SQLException{
		try
		{getDelegate().commit();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	/**
	 * Wraps the driver's statement in an ErrorReportingStatement holding this wrapper; a null from
	 * the driver is passed back as null. The other createStatement overloads do the same with
	 * their extra arguments.
	 */
	public java.sql.Statement createStatement() throws java.sql.SQLException{
		try{
			Statement st=getDelegate().createStatement();
			return (st==null)?null:new ErrorReportingStatement(st,this);
		}catch(SQLException error){
			handleError(error);
			throw error;}
	}

	/**
	 * Prepared statements likewise get a PreparedStatementWrapper holding this wrapper; the
	 * prepareStatement overloads differ only in the arguments forwarded.
	 */
	public java.sql.PreparedStatement prepareStatement(java.lang.String sql)throws java.sql.SQLException
	{try
	{
		PreparedStatement st=getDelegate().prepareStatement(sql);
		return (st==null)?null:new PreparedStatementWrapper(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public boolean getAutoCommit() throws java.sql.SQLException{
		try
		{return getDelegate().getAutoCommit();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public String getCatalog() throws java.sql.SQLException{
		try
		{return getDelegate().getCatalog();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException{
		try
		{return getDelegate().getMetaData();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public int getTransactionIsolation() throws java.sql.SQLException{
		try
		{return getDelegate().getTransactionIsolation();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException{
		try
		{return getDelegate().getWarnings();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	/**
	 * Reads only the flag, so it does not touch the delegate and does not throw after close.
	 */
	public boolean isClosed() throws java.sql.SQLException{
		return closed;
	}

	public boolean isReadOnly() throws java.sql.SQLException{
		try
		{return getDelegate().isReadOnly();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public java.lang.String nativeSQL(java.lang.String sql)throws java.sql.SQLException{
		try
		{return getDelegate().nativeSQL(sql);}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	/**
	 * The callable statement is returned as the driver made it, so errors raised through it do not
	 * reach this wrapper's handleError.
	 */
	public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException
	{try
	{return getDelegate().prepareCall(sql);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void rollback() throws java.sql.SQLException{
		try
		{getDelegate().rollback();}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException
	{try
	{getDelegate().setAutoCommit(autoCommit);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void setCatalog(String catalog) throws java.sql.SQLException
	{try
	{getDelegate().setCatalog(catalog);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void setReadOnly(boolean readOnly) throws java.sql.SQLException
	{try
	{getDelegate().setReadOnly(readOnly);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void setTransactionIsolation(int level) throws java.sql.SQLException
	{try
	{getDelegate().setTransactionIsolation(level);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.util.Map getTypeMap() throws java.sql.SQLException
	{try
	{return getDelegate().getTypeMap();}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void setTypeMap(java.util.Map map) throws java.sql.SQLException
	{try
	{getDelegate().setTypeMap(map);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.Statement createStatement(int resultSetType,int resultSetConcurrency)throws java.sql.SQLException
	{try
	{
		Statement st=getDelegate().createStatement(resultSetType,resultSetConcurrency);
		return (st==null)?null:new ErrorReportingStatement(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.CallableStatement prepareCall(java.lang.String sql,int resultSetType,int resultSetConcurrency) throws java.sql.SQLException
	{try
	{return getDelegate().prepareCall(sql,resultSetType,resultSetConcurrency);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql,int resultSetType,int resultSetConcurrency) throws java.sql.SQLException
	{try
	{
		PreparedStatement st=getDelegate().prepareStatement(sql,resultSetType,resultSetConcurrency);
		return (st==null)?null:new PreparedStatementWrapper(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void setHoldability(int holdability) throws java.sql.SQLException
	{
		try
		{getDelegate().setHoldability(holdability);}
		catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public int getHoldability() throws java.sql.SQLException
	{try
	{return getDelegate().getHoldability();}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.Savepoint setSavepoint() throws java.sql.SQLException
	{try
	{return getDelegate().setSavepoint();}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.Savepoint setSavepoint(String name) throws java.sql.SQLException
	{try
	{return getDelegate().setSavepoint(name);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException
	{try
	{getDelegate().rollback(savepoint);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException
	{try
	{getDelegate().releaseSavepoint(savepoint);}
	catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.Statement createStatement(int resultSetType,int resultSetConcurrency,int resultSetHoldability) throws java.sql.SQLException
	{try
	{
		Statement st=getDelegate().createStatement(resultSetType,resultSetConcurrency,resultSetHoldability);
		return (st==null)?null:new ErrorReportingStatement(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability)throws java.sql.SQLException
	{try
	{
		PreparedStatement st=getDelegate().prepareStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability);
		return (st==null)?null:new PreparedStatementWrapper(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.CallableStatement prepareCall(java.lang.String sql,int resultSetType,int resultSetConcurrency,int resultSetHoldability)throws java.sql.SQLException
	{try
	{
		return getDelegate().prepareCall(sql,resultSetType,resultSetConcurrency,resultSetHoldability);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql,int autoGeneratedKeys)throws java.sql.SQLException
	{
		try
		{
			PreparedStatement st=getDelegate().prepareStatement(
					sql,autoGeneratedKeys);
			return (st==null)?null:new PreparedStatementWrapper(st,this);
		}catch(SQLException error)
		{handleError(error);
		throw error;}
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql,int[] columnIndexes)throws java.sql.SQLException
	{try
	{
		PreparedStatement st= getDelegate().prepareStatement(sql,columnIndexes);
		return (st==null)?null:new PreparedStatementWrapper(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

	public java.sql.PreparedStatement prepareStatement(java.lang.String sql,java.lang.String[] columnNames)throws java.sql.SQLException
	{try
	{
		PreparedStatement st=getDelegate().prepareStatement(sql,columnNames);
		return (st==null)?null:new PreparedStatementWrapper(st,this);
	}catch(SQLException error)
	{handleError(error);
	throw error;}
	}

    // ---- JDBC 4 members ----

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // Forwarded like any other call: on a closed wrapper it throws, and it neither sets closed
        // nor clears the delegate.
        try {
            getDelegate().abort(executor);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Array createArrayOf(String s, Object[] values) throws SQLException {
        try {
            return getDelegate().createArrayOf(s, values);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Blob createBlob() throws SQLException {
        try {
            return getDelegate().createBlob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Clob createClob() throws SQLException {
        try {
            return getDelegate().createClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.NClob createNClob() throws SQLException {
        try {
            return getDelegate().createNClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        try {
            return getDelegate().createSQLXML();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Struct createStruct(String s, Object[] values) throws SQLException {
        try {
            return getDelegate().createStruct(s, values);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.util.Properties getClientInfo() throws SQLException {
        try {
            return getDelegate().getClientInfo();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getClientInfo(String s) throws SQLException {
        try {
            return getDelegate().getClientInfo(s);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getNetworkTimeout() throws SQLException {
        try {
            return getDelegate().getNetworkTimeout();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getSchema() throws SQLException {
        try {
            return getDelegate().getSchema();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * After close this throws rather than returning false, because getDelegate is reached first.
     */
    public boolean isValid(int i) throws SQLException {
        try {
            return getDelegate().isValid(i);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Checks this wrapper before the delegate, and unlike the forwarding methods does not report
     * delegate errors to the owner. Example: after close, isWrapperFor(Connection.class) still
     * returns true, while any interface this class does not implement throws.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return true;
        }
        return getDelegate().isWrapperFor(iface);
    }

    /**
     * The method may throw only SQLClientInfoException, so any other SQLException, including the
     * closed-wrapper error from getDelegate, is reported and then converted, keeping its message
     * and cause and passing no failed-property map.
     */
    public void setClientInfo(java.util.Properties properties) throws SQLClientInfoException {
        try {
            getDelegate().setClientInfo(properties);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            handleError(e);
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setClientInfo(String s, String s2) throws SQLClientInfoException {
        try {
            getDelegate().setClientInfo(s, s2);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            handleError(e);
            throw new SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int i) throws SQLException {
        try {
            getDelegate().setNetworkTimeout(executor, i);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSchema(String s) throws SQLException {
        try {
            getDelegate().setSchema(s);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Returns this wrapper when it already has the requested type, so unwrap(Connection.class)
     * yields the wrapper rather than the driver connection.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return getDelegate().unwrap(iface);
    }
}
