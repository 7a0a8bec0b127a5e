package com.valsalia.index;

import com.valsalia.data.RecordCursor;

import java.sql.SQLException;

/**
 * A source of rows that can be moved to the record a cursor is on (AbstractTableCursor, which
 * implements it, declares seekTo abstract): false when the record can't be reached.
 */
public interface IndexedSource {
	boolean seekTo(RecordCursor cursor) throws SQLException;
}
