/*
 * Decorates a JDBC ParameterMetaData. Each metadata call goes straight to the wrapped object, and
 * any SQLException it throws is first passed to the ErrorListener and then rethrown unchanged.
 * Callers therefore see the same failure while the listener is told about it. unwrap and
 * isWrapperFor look only at the wrapper itself, never at the wrapped object.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ParameterMetaDataWrapper implements java.sql.ParameterMetaData {
    /**
     * The only way to build one, since the constructor is private; every call creates a new
     * wrapper.
     */
    static ParameterMetaData wrap(ParameterMetaData md,ErrorListener listener){
        return new ParameterMetaDataWrapper(md,listener);
    }

    private ParameterMetaData delegate;

    private ErrorListener errorSink;

    private ParameterMetaDataWrapper(ParameterMetaData md,ErrorListener listener){
        this.delegate = md;
        this.errorSink = listener;
    }

    /**
     * Only reports the error; each calling method rethrows it itself.
     */
    protected void handleError(SQLException error) {
        errorSink.errorOccurred (error);
    }

    @Override
    public int isNullable(int param) throws SQLException{
        // The same pattern runs through every delegating method: report to the listener, then
        // rethrow the same exception object.
        try{
            return this.delegate.isNullable(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public boolean isSigned(int param) throws SQLException{
        try{
            return this.delegate.isSigned(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public int getPrecision(int param) throws SQLException{
        try{
            return this.delegate.getPrecision(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public int getScale(int param) throws SQLException{
        try{
            return this.delegate.getScale(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public int getParameterCount() throws SQLException{
        try{
            return this.delegate.getParameterCount();
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public int getParameterType(int param) throws SQLException{
        try{
            return this.delegate.getParameterType(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException{
        try{
            return this.delegate.getParameterTypeName(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public String getParameterClassName(int param) throws SQLException{
        try{
            return this.delegate.getParameterClassName(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public int getParameterMode(int param) throws SQLException{
        try{
            return this.delegate.getParameterMode(param);
        }catch(SQLException ex){
            handleError(ex);
            throw ex;
        }
    }

    @Override
    public Object unwrap(Class iface) throws SQLException{
        try{
            // Succeeds only when iface is a type this wrapper itself is an instance of. A failed
            // cast becomes an SQLException with code 217353, and the wrapped object is never
            // tried.
            return iface.cast(this);
        }catch(ClassCastException ex){
            throw com.dorlafen.global.SqlExceptions.create ("Unable to unwrap to " + iface
                .toString(), 217353);
        }
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException{
      // A null interface gives false rather than an error.
      return iface!=null && iface.isInstance(this);
    }
}
