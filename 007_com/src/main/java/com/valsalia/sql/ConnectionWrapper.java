/*
 * Wraps a JDBC Connection so that any SQLException raised through it is handed to an owning
 * ConnectionEventSupport and then rethrown. Statements it creates are wrapped in StatementWrapper
 * or PreparedStatementWrapper with this wrapper as their parent. Each delegating method gets the
 * driver connection through checkedDelegate, which fails once the wrapper is closed. That failure
 * is thrown inside the same try block, so the owner hears about it too. Closing rolls back an open
 * transaction, closes the driver connection, reports the close to the owner and drops the
 * delegate, after which most methods throw.
 */
package com.valsalia.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;

class ConnectionWrapper implements Connection
{
    /**
     * Driver connection. It is set to null on close, and checkedDelegate tests exactly this.
     */
    private Connection delegate = null;
    /**
     * Becomes true in closeInternal's finally block even when closing the driver connection
     * failed, so any later close does nothing.
     */
    protected boolean closed = false;
	/**
	 * May be null, in which case errors and the close event go nowhere.
	 */
	private ConnectionEventSupport owner=null;

    /**
     * Forwards e to the owner. closeInternal also calls this with null when reportEvent is true.
     */
    protected void reportError(SQLException e){
	if(owner!=null){
	    owner.handleError(e);
	}
    }

    /**
     * Synchronized on the same monitor as close. Once delegate is null it throws the
     * closed-connection error instead of returning null.
     */
    protected synchronized Connection checkedDelegate() throws SQLException{    	
	if(delegate==null){
	    throw com.dorlafen.global.ExceptionFactory.create("Try to use a closed connection.", 32768);
	}
	return delegate;
    }

    public ConnectionWrapper(ConnectionEventSupport owner,Connection delegate){
	this.owner = owner;
	this.delegate = delegate;
    }

    /**
     * Always reports the close event. Subclasses can call closeInternal(false) to close without
     * it.
     */
    public synchronized  void close() throws SQLException{
	closeInternal(true);
    }

    /**
     * Does nothing when already closed, so repeated closes, including the one from finalize, are
     * harmless.
     */
    protected void closeInternal(boolean reportEvent) throws SQLException{
	if(!closed){
	    try{
		// An uncommitted transaction is rolled back before the driver connection is closed.
		// Failures here are only reported, so the close still goes on.
		try{
		    if(!getAutoCommit()) {
			rollback();
		    }
		}catch(SQLException ignored){
		    reportError(ignored);
		}
		// A failure closing the driver connection is reported and rethrown. The finally block
		// still marks the wrapper closed, but the close event below is skipped.
		try{
		    checkedDelegate().close();
		}catch(SQLException e){
		    reportError(e);
		    throw e;
		}
		// The close event reaches the owner as a handleError call with a null exception.
		if(reportEvent){
		    reportError(null);
		}
		delegate = null;
	    }finally{
		// Runs on success and failure alike, so a failed close cannot be retried through this
		// wrapper.
		delegate = null;
		closed = true;
	    }
	}
    }

    /**
     * Closes a wrapper that was dropped without close. Errors have already been reported to the
     * owner by closeInternal and are otherwise dropped here.
     */
    protected void finalize(){   
		try {
			close();
		} catch (SQLException ignored) {
		}
    }

    /**
     * Like every delegating method in this class: a SQLException, including the closed-connection
     * error from checkedDelegate, goes to the owner first and is then rethrown unchanged.
     */
    public void clearWarnings() throws SQLException{
	try{
	    checkedDelegate().clearWarnings();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void commit() throws SQLException{
	try{
	    checkedDelegate().commit();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * The driver statement is wrapped with this wrapper as its parent. A null from the driver
     * stays null rather than being wrapped.
     */
    public Statement createStatement() throws SQLException{
	try{
	    Statement s =  checkedDelegate().createStatement();
	    return s == null?null:new StatementWrapper(s, this);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * Same wrapping rule as createStatement, using PreparedStatementWrapper.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException{
	try{
	    PreparedStatement s =  checkedDelegate().
		prepareStatement(sql);
	    return s == null?null:new PreparedStatementWrapper(s, this);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * closeInternal reads this to decide whether a rollback is needed before closing.
     */
    public boolean getAutoCommit() throws SQLException{   
	try{
	    return checkedDelegate().getAutoCommit();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public String getCatalog() throws SQLException{   
	try{
	    return checkedDelegate().getCatalog();
	}catch(SQLException e){
	    reportError( e);
	    throw e;
	}
    }

    public DatabaseMetaData getMetaData() throws SQLException{   
	try{
	    return checkedDelegate().getMetaData();
	}catch(SQLException e){
	    reportError( e);
	    throw e;
	}
    }

    public int getTransactionIsolation() throws SQLException{   
	try{
	    return checkedDelegate().getTransactionIsolation();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public SQLWarning getWarnings() throws SQLException{   
	try{
	    return checkedDelegate().getWarnings();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * Reads the flag directly, without checkedDelegate, so it answers after close and never
     * reports anything to the owner.
     */
    public boolean isClosed() throws SQLException{
    	return closed;
    }

    public boolean isReadOnly() throws SQLException{   
	try{
	    return checkedDelegate().isReadOnly();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public String nativeSQL(String sql) throws SQLException{   
	try{
	    return checkedDelegate().nativeSQL(sql);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * Callable statements are returned exactly as the driver gives them, without a wrapper, in
     * each prepareCall overload.
     */
    public CallableStatement prepareCall(String sql) throws SQLException{ 
		try {
		    return checkedDelegate().prepareCall(sql);
		} catch (SQLException e) {
		    reportError(e);
		    throw e;
		}
   }

    /**
     * closeInternal also calls this when auto-commit is off, so a failure there reaches the owner
     * twice: once here and once from closeInternal's own catch.
     */
    public void rollback() throws SQLException{   
	try{
	    checkedDelegate().rollback();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException{   
	try{
	    checkedDelegate().setAutoCommit(autoCommit);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void setCatalog(String arg) throws SQLException{   
	try{
	    checkedDelegate().setCatalog(arg);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void setReadOnly(boolean readOnly) throws SQLException{   
	try{
	    checkedDelegate().setReadOnly(readOnly);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void setTransactionIsolation(
	int isolation) throws SQLException{   
	try{
	    checkedDelegate().setTransactionIsolation(isolation);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public java.util.Map getTypeMap() throws SQLException{   
	try{
	    return checkedDelegate().getTypeMap();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void setTypeMap(
	java.util.Map arg) throws SQLException{   
	try{
	    checkedDelegate().setTypeMap(arg);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * Every createStatement and prepareStatement overload follows the same rule: wrap a non-null
     * driver result, pass null through.
     */
    public Statement createStatement(
	int resultSetType,
	int resultSetConcurrency) throws SQLException{   
	try{
	    Statement s =  checkedDelegate().
		createStatement(
		    resultSetType,
		    resultSetConcurrency);

	    return s == null?null:new StatementWrapper(s, this);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public CallableStatement prepareCall(
	String sql,
	int resultSetType,
	int resultSetConcurrency) throws SQLException{  
		try {
		    return checkedDelegate().prepareCall(sql, resultSetType, resultSetConcurrency);
		} catch (SQLException e) {
		    reportError(e);
		    throw e;
		}
    }

    public PreparedStatement prepareStatement(
	String sql,
	int resultSetType,
	int resultSetConcurrency) throws SQLException{  
	try{
	    PreparedStatement s =  checkedDelegate().
		prepareStatement(
		    sql,
		    resultSetType,
		    resultSetConcurrency);

	    return s == null?null:new PreparedStatementWrapper(s, this);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

	public Statement createStatement(int resultSetType,  int resultSetConcurrency, int resultSetHoldability) throws SQLException{
		
		try{
			Statement s =  checkedDelegate().createStatement(resultSetType,  resultSetConcurrency,  resultSetHoldability);

			return s == null?null:new StatementWrapper(s, this);
		}catch(SQLException e){
			reportError(e);
			throw e;
		}
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)  throws SQLException{
		try{
			PreparedStatement s =  checkedDelegate().prepareStatement(  sql,  resultSetType,  resultSetConcurrency,  resultSetHoldability);

			return s == null?null:new PreparedStatementWrapper(s, this);
		}catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)  throws SQLException{
		try {
			return checkedDelegate().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Savepoint setSavepoint(String name)   throws SQLException{
		try {
			return checkedDelegate().setSavepoint(name);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
	
	public Savepoint setSavepoint()   throws SQLException{
		try {
			return checkedDelegate().setSavepoint();
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
	public void releaseSavepoint(Savepoint savepoint) throws SQLException{
		try {
			checkedDelegate().releaseSavepoint(savepoint);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
	public void rollback(Savepoint savepoint) throws SQLException{
		try {
			checkedDelegate().rollback(savepoint);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
	public void setHoldability(int holdability)  throws SQLException{
		try {
			checkedDelegate().setHoldability(holdability);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
	public int getHoldability()  throws SQLException{
		try {
			return checkedDelegate().getHoldability();
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}
	
	public PreparedStatement prepareStatement(String sql, String[] columnNames)   throws SQLException{
		try{
			PreparedStatement s =  checkedDelegate().prepareStatement(  sql, columnNames);

			return s == null?null:new PreparedStatementWrapper(s, this);
		}catch(SQLException e){
			reportError(e);
			throw e;
		}
	}
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException{
		try{
			PreparedStatement s =  checkedDelegate().prepareStatement(  sql, columnIndexes);
			return s == null?null:new PreparedStatementWrapper(s, this);
		}catch(SQLException e){
			reportError(e);
			throw e;
		}
	}
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)  throws SQLException{
		try{
			PreparedStatement s =  checkedDelegate().prepareStatement(  sql,  autoGeneratedKeys);

			return s == null?null:new PreparedStatementWrapper(s, this);
		}catch(SQLException e){
			reportError(e);
			throw e;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createArrayOf(java.lang.String, java.lang.Object[])
	 */
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createBlob()
	 */
	public Blob createBlob() throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createClob()
	 */
	public Clob createClob() throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createNClob()
	 */
	public NClob createNClob() throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createSQLXML()
	 */
	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
	 */
	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getClientInfo()
	 */
	public Properties getClientInfo() throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getClientInfo(java.lang.String)
	 */
	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#isValid(int)
	 */
	public boolean isValid(int timeout) throws SQLException {
		// Ignores timeout and does not query the database. It is true exactly while the delegate
		// is still held.
		return delegate != null;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
	 */
	public void setClientInfo(String name, String value)
			throws java.sql.SQLClientInfoException {
		
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setClientInfo(java.util.Properties)
	 */
	public void setClientInfo(java.util.Properties properties)
			throws java.sql.SQLClientInfoException {
	}

	/**
	 * isWrapperFor and unwrap ask the driver connection, so they answer for the driver's types
	 * rather than for this wrapper.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {		
		try {
			return checkedDelegate().isWrapperFor(iface);
		} catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

	public Object unwrap(Class iface) throws SQLException {
		try {
			return checkedDelegate().unwrap(iface);
		}catch (SQLException e) {
			reportError(e);
			throw e;
		}
	}

    public void setSchema(String schema) throws SQLException {
	try{
	    checkedDelegate().setSchema(schema);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public String getSchema() throws SQLException {
	try{
	    return checkedDelegate().getSchema();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * Passes straight to the driver. closed and delegate are left as they are, so isClosed still
     * returns false afterwards.
     */
    public void abort(java.util.concurrent.Executor executor) throws SQLException {
	try{
	    checkedDelegate().abort(executor);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
	try{
	    checkedDelegate().setNetworkTimeout(executor, milliseconds);
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }

    /**
     * Like the other getters, this throws after close because checkedDelegate is consulted first.
     */
    public int getNetworkTimeout() throws SQLException {
	try{
	    return checkedDelegate().getNetworkTimeout();
	}catch(SQLException e){
	    reportError(e);
	    throw e;
	}
    }
}
