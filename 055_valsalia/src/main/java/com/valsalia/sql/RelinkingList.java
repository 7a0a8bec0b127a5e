package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionBase;

/** Transaction context that can move a cursor's row to another position. */
public class RelinkingList extends TransactionContext
{
    public RelinkingList(ConnectionBase connection)
    {
	super(connection);
    }

    public void relink(int position,RowCursor3 cursor)
    {
	// The cursor is registered as a listener before its row is moved.
	addPreparedListener((ValueFilter)cursor);
	((RowStore)cursor.resultSet).moveRow(position,cursor);

	// cursors on the same table at the old position follow the moved cursor
	for (int k=0;k<resources.size();k++)
	{
	    // Every entry in resources is cast to RowCursor3, so any other type throws
	    // ClassCastException.
	    RowCursor3 rc=(RowCursor3)resources.get(k);
	    if (rc.cursorId==position && rc.resultSet==cursor.resultSet)
	    {
		rc.cursorId=cursor.cursorId;
	    }
	}
    }
}
