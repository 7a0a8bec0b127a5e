/*
 * Wraps a JDBC Statement so that every SQLException from the wrapped statement is first passed to
 * the owning ConnectionWrapper's handleError and then rethrown unchanged. Callers therefore see
 * the same exception they would have seen without the wrapper. Result sets coming back are wrapped
 * in ResultSetWrapper together with the connection wrapper and this statement, and getConnection
 * returns the wrapper, so callers stay inside the wrapped layer. The closed flag is kept here,
 * while isClosed asks the wrapped statement.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class ErrorReportingStatement implements Statement {
   /**
    * Returned by getConnection, and the receiver of every reported error.
    */
   protected ConnectionWrapper wrapper;
   /**
    * The underlying statement, to which all JDBC work is delegated.
    */
   private Statement statement;
   /**
    * Set only by a successful close and read by checkNotClosed.
    */
   private boolean closed;

   public ErrorReportingStatement(Statement
           statement, ConnectionWrapper wrapper) {
      this.wrapper = wrapper;
      this.statement = statement;
   }

   /**
    * The single point through which errors reach the connection wrapper, so overriding it changes
    * reporting for every delegating method at once.
    */
   protected void reportError(SQLException e) {
      this.wrapper.handleError(e);
   }

   /**
    * The flag is set only after the wrapped close returns, so a failed close leaves the statement
    * marked open while the error is still reported.
    */
   public void close() throws SQLException {
      try {
         this.statement.close();
         this.closed = true;
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns true when the first result is a ResultSet, which the caller then fetches through
    * getResultSet to get a wrapped one.
    */
   public boolean execute(String sql) throws SQLException {
      try {
         return this.statement.execute(sql);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns the wrapper rather than the wrapped statement's own connection, so code that goes
    * from a statement back to its connection keeps error reporting.
    */
   public Connection getConnection() throws SQLException {
      return this.wrapper;
   }

   public SQLWarning getWarnings() throws SQLException {
      try {
         return this.statement.getWarnings();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void clearWarnings() throws SQLException {
      try {
         this.statement.clearWarnings();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * A null result is passed through as null. Any non-null result set is wrapped with this
    * statement as its owner.
    */
   public ResultSet executeQuery(String sql) throws SQLException {
      try {
         ResultSet resultSet = this.statement.executeQuery(sql);
         return resultSet == null ? null : new ResultSetWrapper(resultSet, this.wrapper, this);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns the row count of an insert, update or delete, or 0 for statements that return
    * nothing.
    */
   public int executeUpdate(String sql) throws SQLException {
      try {
         return this.statement.executeUpdate(sql);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getMaxFieldSize() throws SQLException {
      try {
         return this.statement.getMaxFieldSize();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * A JDBC limit in bytes on data returned for character and binary columns, where 0 means no
    * limit.
    */
   public void setMaxFieldSize(int max) throws SQLException {
      try {
         this.statement.setMaxFieldSize(max);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getMaxRows() throws SQLException {
      try {
         return this.statement.getMaxRows();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * 0 means no limit on the number of rows.
    */
   public void setMaxRows(int max) throws SQLException {
      try {
         this.statement.setMaxRows(max);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void setEscapeProcessing(boolean enable) throws SQLException {
      try {
         this.statement.setEscapeProcessing(enable);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getQueryTimeout() throws SQLException {
      try {
         return this.statement.getQueryTimeout();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The timeout is in seconds, and 0 means no limit.
    */
   public void setQueryTimeout(int seconds) throws SQLException {
      try {
         this.statement.setQueryTimeout(seconds);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * JDBC allows this to be called from another thread while a statement runs, and a failure here
    * is reported the same way.
    */
   public void cancel() throws SQLException {
      try {
         this.statement.cancel();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void setCursorName(String name) throws SQLException {
      try {
         this.statement.setCursorName(name);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Wrapped like executeQuery, so a result found by execute also reports through the connection
    * wrapper.
    */
   public ResultSet getResultSet() throws SQLException {
      try {
         ResultSet resultSet = this.statement.getResultSet();
         return resultSet == null ? null : new ResultSetWrapper(resultSet, this.wrapper, this);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns -1 when the current result is a ResultSet or there are no more results.
    */
   public int getUpdateCount() throws SQLException {
      try {
         return this.statement.getUpdateCount();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public boolean getMoreResults() throws SQLException {
      try {
         return this.statement.getMoreResults();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void setFetchDirection(int direction) throws SQLException {
      try {
         this.statement.setFetchDirection(direction);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getFetchDirection() throws SQLException {
      try {
         return this.statement.getFetchDirection();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void setFetchSize(int rows) throws SQLException {
      try {
         this.statement.setFetchSize(rows);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getFetchSize() throws SQLException {
      try {
         return this.statement.getFetchSize();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getResultSetConcurrency() throws SQLException {
      try {
         return this.statement.getResultSetConcurrency();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getResultSetType() throws SQLException {
      try {
         return this.statement.getResultSetType();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void addBatch(String sql) throws SQLException {
      try {
         this.statement.addBatch(sql);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public void clearBatch() throws SQLException {
      try {
         this.statement.clearBatch();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns one update count per batched command, in the order the commands were added.
    */
   public int[] executeBatch() throws SQLException {
      try {
         return this.statement.executeBatch();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public boolean execute(String sql, int[] columnIndexes) throws SQLException {
      try {
         return this.statement.execute(sql, columnIndexes);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
      try {
         return this.statement.execute(sql, autoGeneratedKeys);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public boolean execute(String sql, String[] columnNames) throws SQLException {
      try {
         return this.statement.execute(sql, columnNames);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
      try {
         return this.statement.executeUpdate(sql, columnIndexes);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
      try {
         return this.statement.executeUpdate(sql, autoGeneratedKeys);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int executeUpdate(String sql, String[] columnNames) throws SQLException {
      try {
         return this.statement.executeUpdate(sql, columnNames);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * current is one of the Statement constants that say what happens to the open result set.
    */
   public boolean getMoreResults(int current) throws SQLException {
      try {
         return this.statement.getMoreResults(current);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Generated keys are wrapped like a query result.
    */
   public ResultSet getGeneratedKeys() throws SQLException {
      try {
         ResultSet resultSet = this.statement.getGeneratedKeys();
         return resultSet == null ? null : new ResultSetWrapper(resultSet, this.wrapper, this);
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   public int getResultSetHoldability() throws SQLException {
      try {
         return this.statement.getResultSetHoldability();
      } catch (SQLException e) {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Throws the closed-statement error once close has succeeded.
    */
   protected void checkNotClosed() throws SQLException {
      if (this.closed) {
         throw com.dorlafen.global.SqlErrors.createSqlException("This statement is already closed.", 270339);
      }
   }

   // ---- JDBC 4 members ----

    public void closeOnCompletion() throws SQLException {
        try {
            this.statement.closeOnCompletion();
        } catch (SQLException e) {
            this.reportError(e);
            throw e;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return this.statement.isCloseOnCompletion();
        } catch (SQLException e) {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Answers from the wrapped statement, not from the local closed flag.
     */
    public boolean isClosed() throws SQLException {
        try {
            return this.statement.isClosed();
        } catch (SQLException e) {
            this.reportError(e);
            throw e;
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return this.statement.isPoolable();
        } catch (SQLException e) {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Checks this wrapper first and only then asks the wrapped statement. Unlike the other
     * methods, errors here are thrown without being reported.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return true;
        }
        return this.statement.isWrapperFor(iface);
    }

    public void setPoolable(boolean b) throws SQLException {
        try {
            this.statement.setPoolable(b);
        } catch (SQLException e) {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Returns this object when it already implements iface, otherwise the wrapped statement's
     * unwrap result. Like isWrapperFor, it doesn't report errors.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.statement.unwrap(iface);
    }
}
