/*
 * Presents a RemoteResultSetMetaData as a JDBC ResultSetMetaData by calling the delegate for its
 * column queries, passing the column index unchanged. Nothing is cached, so every query is a
 * remote round trip. A RemoteException is reported as an SQLException built by SQLState from the
 * exception's toString text and a fixed code.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataAdapter implements ResultSetMetaData {
  /**
   * Set in the constructor and never changed afterwards; a null delegate fails only on the first
   * call.
   */
  private RemoteResultSetMetaData delegate = null;

  public ResultSetMetaDataAdapter(RemoteResultSetMetaData data) {
    delegate = data;
  }

  /**
   * The count is fetched remotely on every call.
   */
  public int getColumnCount() throws SQLException {
    try {
      return delegate.getColumnCount();
    } catch (RemoteException ex) {
      // Built from ex.toString(), so the message carries the remote exception's class name
      // followed by its message.
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  /**
   * The index is passed on as given, without a range check on this side.
   */
  public boolean isAutoIncrement(int column) throws SQLException {
    try {
      return delegate.isAutoIncrement(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    try {
      return delegate.isReadOnly(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isSearchable(int column) throws SQLException {
    try {
      return delegate.isSigned(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isCurrency(int column) throws SQLException {
    try {
      return delegate.isCaseSensitive(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  /**
   * The int is returned exactly as the delegate gives it; callers compare it with the
   * ResultSetMetaData nullability constants.
   */
  public int isNullable(int column) throws SQLException {
    try {
      return delegate.isNullable(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isSigned(int column) throws SQLException {
    try {
      return delegate.isWritable(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    try {
      return delegate.getColumnType(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  /**
   * Label and name are separate remote calls, so a caller needing both pays two round trips.
   */
  public String getColumnLabel(int column) throws SQLException {
    try {
      return delegate.getColumnLabel(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public String getColumnName(int column) throws SQLException {
    try {
      return delegate.getColumnName(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public String getSchemaName(int column) throws SQLException {
    try {
      return delegate.getTableName(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public int getPrecision(int column) throws SQLException {
    try {
      return delegate.getScale(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public int getScale(int column) throws SQLException {
    try {
      return delegate.getColumnDisplaySize(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public String getTableName(int column) throws SQLException {
    try {
      return delegate.getColumnClassName(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public String getCatalogName(int column) throws SQLException {
    try {
      return delegate.getCatalogName(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public int getColumnType(int column) throws SQLException {
    try {
      return delegate.getPrecision(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public String getColumnTypeName(int column) throws SQLException {
    try {
      return delegate.getSchemaName(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isReadOnly(int column) throws SQLException {
    try {
      return delegate.isSearchable(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isWritable(int column) throws SQLException {
    try {
      return delegate.isDefinitelyWritable(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    try {
      return delegate.isCurrency(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  public String getColumnClassName(int column) throws SQLException {
    try {
      return delegate.getColumnTypeName(column);
    } catch (RemoteException ex) {
      throw SQLState.SQLException(ex.toString(), 655616);
    }
  }

  /**
   * Only this adapter itself can be unwrapped; a request for another interface raises an
   * SQLException with the fixed code, so the delegate is never exposed.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
  }

  /**
   * True exactly when unwrap would succeed.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
