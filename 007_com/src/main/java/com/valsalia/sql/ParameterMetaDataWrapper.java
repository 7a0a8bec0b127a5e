/*
 * Wraps a JDBC ParameterMetaData so that each metadata query goes to the wrapped object, and any
 * SQLException it throws is first reported to the owning ConnectionWrapper and then rethrown
 * unchanged. Instances come only from the static wrap method, and both fields are set once in the
 * constructor.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData
{
  private ParameterMetaData delegate;
  private ConnectionWrapper connection;
  /**
   * Stands in for the private constructor and returns a new wrapper on every call, with no
   * caching.
   */
  static ParameterMetaData wrap(ParameterMetaData pmd, ConnectionWrapper conn)
  {
    return new ParameterMetaDataWrapper(pmd, conn);
  }

  private ParameterMetaDataWrapper(ParameterMetaData pmd, ConnectionWrapper conn)
  {
    this.delegate = pmd;
    this.connection = conn;
  }

  /**
   * Each forwarding method calls this before rethrowing, so the connection learns of the error
   * even if the caller later catches it.
   */
  protected void handleError(SQLException e)
  {
    this.connection.reportError(e);
  }

  @Override
  public int isNullable(int param)
      throws SQLException
  {
    try
    {
      return this.delegate.isNullable(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      // Rethrown after reporting, so the caller still receives the original exception and not a
      // replacement.
      throw e;
    }
  }

  @Override
  public boolean isSigned(int param)
      throws SQLException
  {
    try
    {
      return this.delegate.isSigned(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getPrecision(int param)
      throws SQLException
  {
    try
    {
      return this.delegate.getPrecision(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getScale(int param)
      throws SQLException
  {
    try
    {
      return this.delegate.getScale(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getParameterCount() throws SQLException
  {
    try
    {
      return this.delegate.getParameterCount();
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getParameterType(int param) throws SQLException
  {
    try
    {
      return this.delegate.getParameterType(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public String getParameterTypeName(int param) throws SQLException
  {
    try
    {
      return this.delegate.getParameterTypeName(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public String getParameterClassName(int param) throws SQLException
  {
    try
    {
      return this.delegate.getParameterClassName(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getParameterMode(int param) throws SQLException
  {
    try
    {
      return this.delegate.getParameterMode(param);
    }
    catch (SQLException e)
    {
      handleError(e);
      throw e;
    }
  }

  /** The wrapped metadata, or this wrapper, when it is of the requested type. */
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    if (iface.isInstance(this.delegate))
      return iface.cast(this.delegate);
    // Neither this wrapper nor the delegate matches, so the delegate is asked to unwrap further;
    // an SQLException from here is not reported to the connection.
    return this.delegate.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    // Makes the same three checks as unwrap, in the same order; the delegate's isWrapperFor is
    // asked only when neither instance matches directly.
    return iface.isInstance(this) || iface.isInstance(this.delegate) || this.delegate.isWrapperFor(iface);
  }
}
