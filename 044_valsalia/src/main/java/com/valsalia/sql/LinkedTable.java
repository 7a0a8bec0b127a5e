/*
 * Transaction manager that, when an indexed record changes key, moves the record within its
 * cursor. It also rewrites any queued action on the same index still holding key ms. ie must be an
 * IndexBase whose index is a BufferedCursor, or the casts throw ClassCastException.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.SessionBase;

public class LinkedTable extends TransactionManager 
{
    public LinkedTable(SessionBase ctx)
    {
        super(ctx);
    }

    public void propagateUpdate(byte[] ms, IndexEntry ie)
    {
        addPrepared((IndexBase) ie);

        BufferedCursor ct = (BufferedCursor) ie.index;
        ct.moveRecord(ms, ie);

        // Only actions on the same index whose keyBytes equal ms take ie's keyBytes.
        for (int i = 0; i < actions.size(); i++)
        {
            IndexEntry ie2 = (IndexEntry) actions.get(i);
            if (ArrayUtil.compare(ie2.keyBytes, ms) == 0
                    && ie2.index == ie.index)
            {
                ie2.keyBytes = ie.keyBytes;
            }
        }
    }

}
