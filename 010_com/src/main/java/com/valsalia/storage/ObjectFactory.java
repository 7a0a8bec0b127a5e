/*
 * Declares a single factory call that builds an object from a handle, type code, key, row index,
 * storage config and extra parameters, and may throw SQLException.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public interface ObjectFactory {
    
    public Object create(String handle, int type, Object key, int rowIndex, 
            StorageConfig config, Object params) throws SQLException;
}
