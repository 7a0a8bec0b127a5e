/*
 * Holds the target name and a hash table of sequence settings for an ALTER SEQUENCE statement
 * under command type 9. appendTo adds one row of statement kind, object kind, name and text ahead
 * of the base class's rows.
 */
package com.valsalia.sql;

import com.valsalia.global.HashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

/**
 * A prepared <code>ALTER SEQUENCE</code> statement.
 **/
class AlterSequenceCommand extends
                                          AbstractWriter {
    protected ObjectName tableRef;
    protected HashTable cacheRef;

    protected AlterSequenceCommand(ObjectName table,
                                   HashTable sequenceRef) {
        commandType = 9;
        tableRef = table;
        cacheRef = sequenceRef;
    }

    protected void appendTo(ObjectArrayList ret) {
        ret.add((Object) new Object[] {"ALTER SEQUENCE", "TABLE", tableRef, text});
        super.appendTo(ret);
    }
}
