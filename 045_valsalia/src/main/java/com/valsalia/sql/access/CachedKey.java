/*
 * Groups three name fields; toString stores Object's default string on its first call and returns
 * it afterwards.
 */
package com.valsalia.sql.access;

class CachedKey
{
    String schemaName;
    String catalogName;
    String columnName;

    String cachedString;

    public String toString ()
    {
        if (cachedString == null)
        {
            cachedString= super.toString();
        }
        return(cachedString);
    }
}
