/*
 * Points at one record of a table by its numeric id and row key, and refuses access once the table
 * is closed.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import java.sql.SQLException;

public class RecordRef extends RecordHolder
{
    private transient AbstractTable table;
    public transient long recordId;

    protected AbstractTable getTable()
            throws SQLException
    {
        // Every access through getTable runs this check, so a reference kept after the table
        // closes fails with an SQLException.
        if (table.isClosed())
        {
            throw SqlException.create(new StringBuffer().append("Failed to access table ").append(table.getTableName()).append(" for it has been closed.").toString(),
                    393216);
        }

        return table;
    }

    public Object getRecordKey()
    {
        return ValueParser.longOf(recordId);
    }

    public long getRecordId()
    {
        return recordId;
    }

    public RecordRef(AbstractTable cd)
    {
        super(cd);
        table = cd;
    }

    public void setRecord(long recordId, Object recordKey)
    {
        this.recordId = recordId;
        rowKey = recordKey;
    }
}
