package com.valsalia.sql;

import com.valsalia.util.Buffer;
import com.valsalia.util.Countable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * How CachedResultSet moves and closes the cursors of its row source. Written from its calls;
 * the members that move the cursors and fetch rows into the cache (prepareCursors, skipRows,
 * moveCursors, fetchRows, countRows, addInsertedRow) are still to be written with the statement
 * runner that builds the plans.
 */
final class FetchHelper
{
	private FetchHelper()
	{
	}

	/**
	 * Closes the rows of every cursor with the given mode.
	 */
	static void closeSelectItems(AbstractResultSet[] cursors, int mode) throws SQLException
	{
		for (int i = 0; i < cursors.length; i++)
		{
			if (cursors[i] != null)
				cursors[i].closeRows(mode);
		}
	}

	/**
	 * Puts the buffer at the start of the fetch direction: before the first row when fetching
	 * forward, after the last one otherwise.
	 */
	static void initRowCursor(int direction, Buffer buffer)
	{
		if (direction == ResultSet.FETCH_REVERSE)
			buffer.compact();
		else
			buffer.clear();
	}

	/**
	 * Puts the buffer at the end of the fetch direction: after the last row when fetching forward,
	 * before the first one otherwise.
	 */
	static void endRowCursor(int direction, Buffer buffer)
	{
		if (direction == ResultSet.FETCH_REVERSE)
			buffer.clear();
		else
			buffer.compact();
	}

	/**
	 * As initRowCursor, on the index keys of the cursor where it has them, else on the cursor.
	 */
	static void initFetchCursor(int direction, AbstractResultSet cursor, Countable keys)
	{
		initRowCursor(direction, keys != null ? (Buffer) keys : cursor);
	}

	/**
	 * As endRowCursor, on the index keys of the cursor where it has them, else on the cursor.
	 */
	static void endFetchCursor(int direction, AbstractResultSet cursor, Countable keys)
	{
		endRowCursor(direction, keys != null ? (Buffer) keys : cursor);
	}

	/**
	 * A deleted row leaves the source one row shorter.
	 */
	static void removeRow(RowFetcher source, int row)
	{
		if (source.rowCount > 0)
			source.rowCount--;
	}
}
