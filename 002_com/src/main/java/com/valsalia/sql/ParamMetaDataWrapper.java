/*
 * Wraps a driver ParameterMetaData so every failure is reported to the owning DelegatingConnection
 * before it propagates. Each query method delegates directly, and on SQLException it calls
 * handleError and rethrows the same exception unchanged, so callers still see the original error.
 * Instances come only from wrap, since the constructor is private.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParamMetaDataWrapper
  implements ParameterMetaData {
  private ParameterMetaData metaData;
  private DelegatingConnection connection;

  static ParameterMetaData wrap(ParameterMetaData metaData, DelegatingConnection connection) {
      return new ParamMetaDataWrapper(metaData, connection);
  }

  private ParamMetaDataWrapper(ParameterMetaData metaData,
                             DelegatingConnection connection) {
    this.metaData = metaData;
    this.connection = connection;
  }

  /**
   * Every delegating method sends its SQLException through here before rethrowing it.
   */
  protected void handleError(SQLException e) {
      this.connection.handleError(e);
  }
  /**
   * Failures pass through handleError and are then rethrown; the same pattern holds for each
   * method below.
   */
  public int isNullable(int param) throws SQLException {
    try {
      return this.metaData.isNullable(param);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public boolean isSigned(int param) throws SQLException {
    try {
      return this.metaData.isSigned(param);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int getPrecision(int param) throws SQLException {
    try {
      return this.metaData.getPrecision(param);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int getScale(int param) throws SQLException {
    try {
      return this.metaData.getScale(param);
    }
    catch (SQLException ex) {
        handleError(ex);
        throw ex;
    }
  }

  public int getParameterCount() throws SQLException {
    try {
      return this.metaData.getParameterCount();
    }
    catch (SQLException ex) {
        handleError(ex);
        throw ex;
    }
  }

  public int getParameterType(int param) throws SQLException {
    try {
      return this.metaData.getParameterType(param);
    }
    catch (SQLException ex) {
        handleError(ex);
        throw ex;
    }
  }

  public String getParameterTypeName(int param) throws SQLException {
    try {
      return this.metaData.getParameterTypeName(param);
    }
    catch (SQLException ex) {
        handleError(ex);
        throw ex;
    }
  }

  public String getParameterClassName(int param) throws SQLException {
    try {
      return this.metaData.getParameterClassName(param);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int getParameterMode(int param) throws SQLException {
    try {
      return this.metaData.getParameterMode(param);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  /**
   * Answers with this wrapper when it already implements iface, otherwise asks the wrapped
   * metadata, so unwrapping can reach the driver's own object.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    return this.metaData.unwrap(iface);
  }

  /**
   * True if either this wrapper or the wrapped metadata qualifies, matching what unwrap accepts.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || this.metaData.isWrapperFor(iface);
  }
}
