/*
 * Connection state that updates a record in its cursor: it touches the record, lets its
 * ScrollCursorSingle rewrite the row, then gives each open record of that cursor whose row id
 * equals the passed bytes the updated record's row id.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.ConnectionOptions;

public class RecordUpdatingTable extends ConnectionState
{
    public RecordUpdatingTable(ConnectionOptions paramConnectionOptions)
    {
        super(paramConnectionOptions);
    }

    public void updateRecord(byte[] paramArrayOfByte, Record paramRecord)
    {
        touchRecord((BaseRecord) paramRecord);
        ((ScrollCursorSingle) paramRecord.cursor).updateRow(paramArrayOfByte, paramRecord);
        // other open records on the same row of the same cursor follow the new row id
        for (int i = 0; i < this.openRecords.size(); i++)
        {
            Record localRecord = (Record) this.openRecords.get(i);
            // Records of other cursors keep their row id, even when it is equal to the passed
            // bytes.
            if ((ArrayUtil.equal(localRecord.rowId, paramArrayOfByte)) && (localRecord.cursor == paramRecord.cursor))
                localRecord.rowId = paramRecord.rowId;
        }
    }
}
