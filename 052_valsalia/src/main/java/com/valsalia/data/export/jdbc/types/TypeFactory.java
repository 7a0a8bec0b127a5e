/*
 * Maps a DbType to its singleton registry: TEXT gives DefaultTypes and DB2 gives Db2Types. Any
 * other value, ORACLE and null included, gives null, which callers must check.
 */
package com.valsalia.data.export.jdbc.types;

import com.valsalia.data.export.jdbc.util.DbType;

public final class TypeFactory
{
    protected TypeFactory()
    {
        super();
    }
    
    public final static TypeRegistry forDbType(DbType dbType) 
    {
        if (dbType == DbType.TEXT) 
        {
            return DefaultTypes.getInstance();
        }
        else if (dbType == DbType.DB2) 
        {
            return Db2Types.getInstance();
        }
        return null;
    }
}
