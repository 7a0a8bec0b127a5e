package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Wraps a ParameterMetaData and forwards every call to it. A failed call is reported to the error
 * handler with this wrapper as its source and the SQLException is rethrown unchanged. Written from
 * its caller (DelegatingPreparedStatement.getParameterMetaData).
 */
public class ParameterMetaDataWrapper implements ParameterMetaData {

  protected ParameterMetaData metaData;

  protected ErrorHandler errorHandler;

  protected ParameterMetaDataWrapper(ParameterMetaData metaData, ErrorHandler errorHandler) {
    this.metaData = metaData;
    this.errorHandler = errorHandler;
  }

  public static ParameterMetaData wrap(ParameterMetaData metaData, ErrorHandler errorHandler) {
    return new ParameterMetaDataWrapper(metaData, errorHandler);
  }

  protected void reportError(SQLException e) {
    errorHandler.handle(this, e);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    try {
      return metaData.unwrap(iface);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getParameterClassName(int param) throws SQLException {
    try {
      return metaData.getParameterClassName(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public String getParameterTypeName(int param) throws SQLException {
    try {
      return metaData.getParameterTypeName(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isSigned(int param) throws SQLException {
    try {
      return metaData.isSigned(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    try {
      return metaData.isWrapperFor(iface);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getParameterCount() throws SQLException {
    try {
      return metaData.getParameterCount();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getParameterMode(int param) throws SQLException {
    try {
      return metaData.getParameterMode(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getParameterType(int param) throws SQLException {
    try {
      return metaData.getParameterType(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getPrecision(int param) throws SQLException {
    try {
      return metaData.getPrecision(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getScale(int param) throws SQLException {
    try {
      return metaData.getScale(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int isNullable(int param) throws SQLException {
    try {
      return metaData.isNullable(param);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

}
