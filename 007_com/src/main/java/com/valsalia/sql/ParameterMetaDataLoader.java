/*
 * Creates ParameterMetaData by loading an implementation class by name, so this class needs no
 * compile-time reference to it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import java.lang.reflect.InvocationTargetException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParameterMetaDataLoader {
    int magic = -80298029;
    com.dorlafen.sql.Column cache = null;
    String className;
    int refCount = 1;
    /**
     * Calls the first constructor returned by getConstructors with the resources and the boxed
     * column count. An SQLException thrown by that constructor is rethrown unchanged, and any
     * other failure, including a missing class, is wrapped with code 393216.
     */
    public static ParameterMetaData createParameterMetaData(ResourceHolder[] resources, int columnCount) throws SQLException {
        try {
            return (ParameterMetaData)Class.forName("com.valsalia.sql.HxttParameterMetaData")
                .getConstructors()[0].newInstance(new Object[] {
                    resources, new Integer(columnCount)
                });
        }
        catch (InvocationTargetException ex) {
            Throwable target = ex.getTargetException();
            if(target instanceof SQLException) {
                throw (SQLException)target;
            }
            throw ExceptionFactory.wrap(target, 393216);
        }
        catch (Exception ex) {
            throw ExceptionFactory.wrap(ex, 393216);
        }
    }
}
