/*
 * Decorates a ResultSetMetaData so that each failure is reported to an owning ErrorHandler and
 * then rethrown unchanged. Every accessor passes its column index straight to the delegate and
 * returns the delegate's answer as is. Only unwrap and isWrapperFor answer first for the wrapper
 * itself. The class keeps no state besides the delegate and the owner.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MetaDataWrapper implements ResultSetMetaData {
  /**
   * Supplies every metadata value. Column indexes pass through unchanged, so the JDBC convention
   * of numbering from 1 applies.
   */
  private ResultSetMetaData delegate;
  /**
   * Receives, through handleError, each SQLException the delegate raises.
   */
  private ErrorHandler owner;
  
  public MetaDataWrapper(ResultSetMetaData delegate, ErrorHandler owner) {
    this.delegate = delegate;
    this.owner = owner;
  }
  
  /**
   * Single path by which delegate failures reach the owner. Each caller then rethrows the same
   * exception object, so its message, SQL state and stack trace reach the caller intact.
   */
  protected void reportError(SQLException e) {
    owner.handleError(e);
  }

  /**
   * Each accessor below follows this pattern: call the delegate, and on SQLException report it
   * before rethrowing.
   */
  public boolean isReadOnly(int column) throws SQLException {
    try {
      return delegate.isReadOnly(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public int getColumnCount() throws SQLException {
    try {
      return delegate.getColumnCount();
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    try {
      return delegate.isAutoIncrement(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    try {
      return delegate.isCaseSensitive(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isSearchable(int column) throws SQLException {
    try {
      return delegate.isSearchable(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isCurrency(int column) throws SQLException {
    try {
      return delegate.isCurrency(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  /**
   * Returns the delegate's nullability code, for example ResultSetMetaData.columnNullable, without
   * mapping it.
   */
  public int isNullable(int column) throws SQLException {
    try {
      return delegate.isNullable(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isSigned(int column) throws SQLException {
    try {
      return delegate.isSigned(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    try {
      return delegate.getColumnDisplaySize(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  /**
   * The label is the display title and may differ from getColumnName when the query gives an
   * alias.
   */
  public String getColumnLabel(int column) throws SQLException {
    try {
      return delegate.getColumnLabel(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public String getColumnName(int column) throws SQLException {
    try {
      return delegate.getColumnName(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public String getSchemaName(int column) throws SQLException {
    try {
      return delegate.getSchemaName(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public int getPrecision(int column) throws SQLException {
    try {
      return delegate.getPrecision(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public int getScale(int column) throws SQLException {
    try {
      return delegate.getScale(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public String getTableName(int column) throws SQLException {
    try {
      return delegate.getTableName(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public String getCatalogName(int column) throws SQLException {
    try {
      return delegate.getCatalogName(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public int getColumnType(int column) throws SQLException {
    try {
      return delegate.getColumnType(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public String getColumnTypeName(int column) throws SQLException {
    try {
      return delegate.getColumnTypeName(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isWritable(int column) throws SQLException {
    try {
      return delegate.isWritable(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    try {
      return delegate.isDefinitelyWritable(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  public String getColumnClassName(int column) throws SQLException {
    try {
      return delegate.getColumnClassName(column);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  /**
   * Returns the wrapper itself when it already implements iface, for example ResultSetMetaData or
   * MetaDataWrapper. Any other type is asked of the delegate, and a failure there is reported like
   * the other calls.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    try {
      return delegate.unwrap(iface);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }

  /**
   * Answers true for any type the wrapper implements without asking the delegate. Other types are
   * resolved by the delegate.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return true;
    }
    try {
      return delegate.isWrapperFor(iface);
    } catch (SQLException e) {
      reportError(e);
      throw e;
    }
  }
}
