package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/**
 * SAVEPOINT savepoint_name
 * RELEASE SAVEPOINT savepoint_name
 */
class SavepointStatement extends BaseSqlCommand
{
    String savepointName;//savepoint name.
    /**this is a savepointStatement constructor and set the current opcode.*/
    protected SavepointStatement(String name)
    {
        opcode = 185;
        savepointName = name;
    }
    protected void appendStatement(ObjectList list)
    {
        // Both keywords go into one entry, ahead of the base statement's own entries.
        list.add((Object) new Object[] {
            "RELEASE SAVEPOINT", "SAVEPOINT", savepointName, identifier
        });
        super.appendStatement(list);
    }
}
