/*
 * Wraps a JDBC Statement so that each call goes to the delegate, and any SQLException the delegate
 * throws is first reported to the owning ConnectionWrapper and then rethrown unchanged. Result
 * sets from executeQuery, getResultSet and getGeneratedKeys are wrapped in ResultSetWrapper with
 * the same connection and this statement, so their errors reach the same place. getConnection
 * returns the wrapper connection, never the delegate's own. The closed flag is kept locally and is
 * set only once the delegate closes without error.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import com.dorlafen.global.ExceptionFactory;

/**
 * StatementWrapper represent {@link java.sql.Statement Statement}
 * wrap, reporting errors to its {@link ConnectionWrapper ConnectionWrapper}.
 * <p>
 */
public class StatementWrapper
    implements Statement {
    protected ConnectionWrapper connection;
    /**
     * The wrapped statement. Every JDBC call reaches it except getConnection, and except unwrap
     * and isWrapperFor when this wrapper already matches.
     */
    private Statement delegate;
    /**
     * Starts false and is set only by a successful close here.
     */
    private boolean closed;

    /**
     * Neither argument is checked for null, so a null delegate or connection shows up at the first
     * call that uses it.
     */
    public StatementWrapper(Statement delegate,ConnectionWrapper conn) {
        this.connection = conn;
        this.delegate = delegate;
    }

    /**
     * Shared by every delegating method. It only reports the error; each caller rethrows, so
     * callers still see the original exception.
     */
    protected void handleError(SQLException exception){
        connection.reportError(exception);
    }

    public void close() throws SQLException{
        try{
            // closed is set after the delegate call, so a failed close leaves it false, and the
            // error is reported and rethrown.
            this.delegate.close();
            this.closed = true;
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }





    public boolean execute(String sql) throws SQLException {
        try{
            // The boolean comes straight from the delegate; results are fetched later through
            // getResultSet, which wraps them.
            return this.delegate.execute(sql);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public Connection getConnection() throws SQLException {
        // Returns the wrapper passed to the constructor, so callers keep going through the
        // error-reporting connection.
        return this.connection;
    }

    public SQLWarning getWarnings() throws SQLException {
        try{
            // Warnings are passed through without wrapping.
            return this.delegate.getWarnings();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void clearWarnings() throws SQLException {
        try{
             this.delegate.clearWarnings();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        try{
            // A null from the delegate is returned as null; otherwise a fresh ResultSetWrapper
            // links the rows to this statement and its connection.
            ResultSet resultSet = this.delegate.executeQuery(sql);
            return ((resultSet==null)?null:new ResultSetWrapper(resultSet,connection,this));
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }


    public int executeUpdate(String sql) throws SQLException {
        try{
            // The update count is passed through unchanged.
            return this.delegate.executeUpdate(sql);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try{
            return this.delegate.getMaxFieldSize();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        try{
             // Setters forward the value as given and do no range check of their own.
             this.delegate.setMaxFieldSize(max);
         }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getMaxRows() throws SQLException {
        try{
            return this.delegate.getMaxRows();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }


    public void setMaxRows(int max) throws SQLException {
        try{
             this.delegate.setMaxRows(max);
         }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        try{
             this.delegate.setEscapeProcessing(enable);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }


    public int getQueryTimeout() throws SQLException {
        try{
            return this.delegate.getQueryTimeout();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        try{
             // The timeout reaches the delegate unchanged, so how zero or negative seconds are
             // treated is up to the delegate.
             this.delegate.setQueryTimeout(seconds);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }


    public void cancel() throws SQLException {
        try{
             this.delegate.cancel();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

   public void setCursorName(String name) throws SQLException {
        try{
             this.delegate.setCursorName(name);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public ResultSet getResultSet() throws SQLException {
        try{
            // Each call builds a new wrapper around what the delegate returns, so two calls give
            // two distinct wrapper objects.
            ResultSet resultSet=this.delegate.getResultSet();
            return ((resultSet==null)?null:new ResultSetWrapper(resultSet,connection,this));
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }


    public int getUpdateCount() throws SQLException {
        try{
            // As with the other getters, the value is the delegate's; the wrapper keeps no cached
            // copy.
            return this.delegate.getUpdateCount();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean getMoreResults() throws SQLException {
        try{
            // The delegate decides what happens to the current result; this wrapper holds no
            // result state of its own.
            return this.delegate.getMoreResults();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        try{
             this.delegate.setFetchDirection(direction);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getFetchDirection() throws SQLException {
        try{
            return this.delegate.getFetchDirection();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        try{
             this.delegate.setFetchSize(rows);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getFetchSize() throws SQLException {
        try{
            return this.delegate.getFetchSize();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try{
            return this.delegate.getResultSetConcurrency();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getResultSetType() throws SQLException {
        try{
            return this.delegate.getResultSetType();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void addBatch(String sql) throws SQLException {
        try{
             // Batched SQL is held by the delegate. This wrapper keeps no batch list, so
             // clearBatch and executeBatch act only on the delegate's batch.
             this.delegate.addBatch(sql);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

     public void clearBatch() throws SQLException {
        try{
             this.delegate.clearBatch();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

     public int[] executeBatch() throws SQLException {
        try{
            // The array of per-command counts is returned as the delegate produced it.
            return this.delegate.executeBatch();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        try{
            // The generated-key variants of execute and executeUpdate pass their extra argument
            // through unchanged.
            return this.delegate.execute(sql,columnIndexes);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        try{
            return this.delegate.execute(sql,autoGeneratedKeys);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        try{
            return this.delegate.execute(sql,columnNames);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        try{
            return this.delegate.executeUpdate(sql,columnIndexes);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

   public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        try{
            return this.delegate.executeUpdate(sql,autoGeneratedKeys);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

   public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        try{
            return this.delegate.executeUpdate(sql,columnNames);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean getMoreResults(int current) throws SQLException {
        try{
            // The current flag is forwarded unchanged, so which open results stay open is the
            // delegate's choice.
            return this.delegate.getMoreResults(current);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        try{
            // Generated keys are wrapped the same way as query results, and a null is passed
            // through.
            ResultSet resultSet=this.delegate.getGeneratedKeys();
            return ((resultSet==null)?null:new ResultSetWrapper(resultSet,connection,this));
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try{
            return this.delegate.getResultSetHoldability();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    protected void checkOpen() throws SQLException {
        // Reads only the local flag that close sets.
        if (closed) {
            throw ExceptionFactory.create("This statement is already closed.",
                                                                                  270339);
        }
    }


    public boolean isClosed() throws SQLException {
        // Asks the delegate, not the local flag, so a statement closed directly on the delegate
        // also reports closed here.
        try{
            return this.delegate.isClosed();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        try{
            this.delegate.setPoolable(poolable);
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean isPoolable() throws SQLException {
        try{
            // Poolable state lives only in the delegate.
            return this.delegate.isPoolable();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public void closeOnCompletion() throws SQLException {
        try{
            this.delegate.closeOnCompletion();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try{
            // Reports the delegate's setting. Any close on completion is done by the delegate and
            // does not change the local closed flag.
            return this.delegate.isCloseOnCompletion();
        }catch(SQLException exception){
            handleError(exception);
            throw exception;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A request for an interface this wrapper implements, such as Statement, returns the
        // wrapper itself; any other interface goes to the delegate's unwrap.
        if (iface.isInstance(this))
            return iface.cast(this);
        return this.delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Mirrors unwrap: the result is true when either this wrapper or the delegate can serve
        // the interface.
        return iface.isInstance(this) || this.delegate.isWrapperFor(iface);
    }
}
