/*
 * Holds the parameter table and the table descriptors for a delete, and clears each table's lists
 * between runs. release drops both references and empties the hashtable, which is the caller's own
 * object, so the caller sees it cleared. finalize calls release, and a second release does nothing
 * because both fields are then null.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Hashtable;

class DeleteParameters
{

    protected DeleteParameters(Hashtable hashtable, TableInfo atableinfo[])
    {
        tables = null;
        parameters = null;
        parameters = hashtable;
        tables = atableinfo;
    }

    protected void resetTables()
        throws SQLException
    {
        if(tables == null)
            return;
        for(int i = 0; i < tables.length; i++)
        {
            // Lists are cleared in the order 1, 3, 0, 2, and every array entry must be non-null.
            tables[i].clearList(1);
            tables[i].clearList(3);
            tables[i].clearList(0);
            tables[i].clearList(2);
        }

    }

    protected void release()
    {
        if(tables != null)
        {
            for(int i = 0; i < tables.length; i++)
                tables[i] = null;

            tables = null;
        }
        if(parameters != null)
        {
            parameters.clear();
            parameters = null;
        }
    }

    protected void finalize()
        throws SQLException
    {
        release();
    }

    protected transient TableInfo tables[] = null;
    protected transient Hashtable parameters = null;
}
