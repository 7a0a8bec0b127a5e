/*
 * Clause token of type 2 holding a catalog name and a nullable Boolean flag.
 */
package com.valsalia.sql;

class NamedToken extends ClauseBase
{
    protected NamedToken(String name, Boolean nullable)
    {
        type = 2;
        catalogName = name;
        enabled = nullable;
    }
    protected String catalogName;
    protected Boolean enabled;
}
