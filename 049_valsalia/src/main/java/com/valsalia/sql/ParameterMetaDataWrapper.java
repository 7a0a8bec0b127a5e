/*
 * Wraps a ParameterMetaData so that every query is forwarded to the delegate. Any SQLException is
 * first passed to the ProxyConnection's reportError and then rethrown unchanged, so callers still
 * see the delegate's own exception while the connection observes it. unwrap and isWrapperFor
 * answer directly without reporting.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements ParameterMetaData
{
   private ParameterMetaData delegate;
   private ProxyConnection errorHandler;

   /**
    * The constructor is private, so this factory is the only way to obtain a wrapper.
    */
   static ParameterMetaData wrap(ParameterMetaData delegate, ProxyConnection errorHandler)
   {
      return new ParameterMetaDataWrapper(delegate, errorHandler);
   }
   private ParameterMetaDataWrapper(ParameterMetaData delegate, ProxyConnection errorHandler)
   {
      this.delegate = delegate;
      this.errorHandler = errorHandler;
   }
   /**
    * Reporting happens before the rethrow in each method, so the connection sees the error even if
    * the caller swallows it.
    */
   protected void reportError(SQLException ex)
   {
      this.errorHandler.reportError(ex);
   }
   /**
    * The same pattern is used in each metadata method: delegate, and on failure report then
    * rethrow the same exception object.
    */
   public int isNullable(int param) throws SQLException
   {
      try
      {
         return delegate.isNullable(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public boolean isSigned(int param) throws SQLException
   {
      try
      {
         return delegate.isSigned(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public int getPrecision(int param) throws SQLException
   {
      try
      {
         return delegate.getPrecision(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public int getScale(int param) throws SQLException
   {
      try
      {
         return delegate.getScale(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public int getParameterCount() throws SQLException
   {
      try
      {
         return delegate.getParameterCount();
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public int getParameterType(int param) throws SQLException
   {
      try
      {
         return delegate.getParameterType(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public String getParameterTypeName(int param) throws SQLException
   {
      try
      {
         return delegate.getParameterTypeName(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public String getParameterClassName(int param) throws SQLException
   {
      try
      {
         return delegate.getParameterClassName(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }
   public int getParameterMode(int param) throws SQLException
   {
      try
      {
         return delegate.getParameterMode(param);
      }
      catch (SQLException ex)
      {
         reportError(ex);
         throw ex;
      }
   }

   /** This wrapper or the metadata it wraps, whichever is an iface. */
   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      // The checks run in order: this wrapper, then the delegate itself, and finally the
      // delegate's own unwrap, so wrappers nested inside the delegate are searched too.
      if (iface.isInstance(this))
         return iface.cast(this);
      if (iface.isInstance(delegate))
         return iface.cast(delegate);
      return delegate.unwrap(iface);
   }

   public boolean isWrapperFor(Class<?> iface) throws SQLException
   {
      // The same three-step order as unwrap, so isWrapperFor is true exactly for the cases unwrap
      // resolves without reaching the delegate's failure.
      return iface.isInstance(this) || iface.isInstance(delegate) || delegate.isWrapperFor(iface);
   }
}
