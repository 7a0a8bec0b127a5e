package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/**
 * SAVEPOINT savepoint_name
 * RELEASE SAVEPOINT savepoint_name
 */
class SavepointStatement extends BaseSqlCommand
{
    String savepointName;//savepoint name.
    /**this is a savepointStatement constructor and set the current commandType.*/
    protected SavepointStatement(String name)
    {
        commandType = 185;
        savepointName = name;
    }
    protected void writeSql(ObjectList list)
    {
        // Both keywords go into one entry, ahead of the base statement's own entries.
        list.add(new Object[] {
            "RELEASE SAVEPOINT", "SAVEPOINT", savepointName, sqlText
        });
        super.writeSql(list);
    }
}
