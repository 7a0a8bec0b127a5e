package com.valsalia.data;

import java.sql.SQLException;

/**
 * A cursor over a table's records, whose current record number a table cursor seeks to
 * (AbstractTableCursor.seekTo, AbstractResultTable) and an index is bound to (IndexBase.bindCursor).
 * Written from those callers.
 */
public interface RecordCursor {
	int getRecordNumber() throws SQLException;
}
