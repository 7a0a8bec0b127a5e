/*
 * Records a row update as a pending change, applies it to the update's CachedScrollResult, and
 * then repoints other tracked updates.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionBase;

public class UpdateCursor
extends ConnectionHandle
{
    public UpdateCursor(ConnectionBase result)
    {
	super(result);
    }

    public void updateRow(int row,RowUpdate update)
	{
		addPendingChange(update);
		((CachedScrollResult)update.cursor).updateRecord(row, update);
    	// Entries in SyncWithAccess on the same cursor and row take the update's rowIndex. For
    	// example, an entry at row 4 moves to 6 when the update's rowIndex is 6.
    	for(int i=0;i<SyncWithAccess.size();i++)
    	{
    		RowUpdate access=(RowUpdate)SyncWithAccess.get2(i);
    		if(access.rowIndex==row&&access.cursor==update.cursor)
    			access.rowIndex=update.rowIndex;
    	}
    }
}
