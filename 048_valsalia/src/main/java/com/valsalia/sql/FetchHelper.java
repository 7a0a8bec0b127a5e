package com.valsalia.sql;

import com.valsalia.expr.ValueOps;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.Buffer;
import com.valsalia.util.Countable;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * How CachedResultSet moves and closes the cursors of its row source. Written from its calls.
 * The cursors are walked as nested loops, the first cursor outermost: each level steps through
 * its row buffer (a cached plan's index keys of the cursor, a plain plan's buffer, else the
 * cursor itself), the cursor following the key's row; a level's row must not be deleted and must
 * pass the plan's filter value for that level (tableMeta.values, null for none), and a whole row
 * the plan's conditions.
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

	/** A row inserted through the result set becomes one more row of its source. */
	static void addInsertedRow(RowFetcher source, int recordNumber, int mode, String charset)
	{
		source.rowCount++;
	}

	/**
	 * The source's row count; exact, a single cursor read under no condition counts its table's
	 * rows again.
	 */
	static int countRows(AbstractResultSet[] cursors, RowFetcher source, boolean exact) throws SQLException
	{
		if (exact && cursors.length == 1 && source.conditions == null)
			source.rowCount = cursors[0].getSize(true);
		return source.rowCount;
	}

	/** Puts every cursor from position on at the start of a forward fetch. */
	static void prepareCursors(Countable[][] indexKeys, int position, ColumnFilter tableMeta,
			AbstractResultSet[] cursors, int rowCount, boolean standalone, int mode, String charset)
	{
		for (int i = position; i < cursors.length; i++)
			initRowCursor(ResultSet.FETCH_FORWARD, levels(indexKeys, cursors)[i]);
	}

	/** Moves a single cursor, or its index keys, offset rows on. */
	static void skipRows(AbstractResultSet cursor, Countable keys, int offset) throws SQLException
	{
		if (keys == null)
			cursor.hasCapacity(offset);
		else if (keys.hasCapacity(offset))
			cursor.hasIndex(keys.count());
	}

	static int moveCursors(int offset, int position, AbstractResultSet[] cursors, ColumnFilter tableMeta,
			Countable[][] indexKeys, ArrayObjectList conditions, int direction, int rowCount,
			boolean standalone, int mode, String charset) throws SQLException
	{
		return move(offset, position, cursors, levels(indexKeys, cursors), tableMeta, conditions, direction,
				mode, charset);
	}

	static int moveCursors(int offset, int position, AbstractResultSet[] cursors, ColumnFilter tableMeta,
			Buffer[] buffers, ArrayObjectList conditions, int direction, int mode, String charset)
			throws SQLException
	{
		return move(offset, position, cursors, buffers, tableMeta, conditions, direction, mode, charset);
	}

	/** Passes over offset rows, backwards against the fetch direction when offset is negative. */
	private static int move(int offset, int position, AbstractResultSet[] cursors, Buffer[] levels,
			ColumnFilter tableMeta, ArrayObjectList conditions, int direction, int mode, String charset)
			throws SQLException
	{
		if (offset < 0)
			direction = direction == ResultSet.FETCH_REVERSE ? ResultSet.FETCH_FORWARD : ResultSet.FETCH_REVERSE;
		for (int i = Math.abs(offset); i > 0; i--)
			if (!next(cursors, levels, tableMeta, conditions, direction, mode, charset))
				break;
		return position;
	}

	static void fetchRows(AbstractResultSet[] cursors, Object[] columnValues, ArrayObjectList rowSet,
			CachedPlan plan, int direction, int batchSize, boolean standalone, int mode, String charset)
			throws SQLException
	{
		fetch(cursors, columnValues, rowSet, levels(plan.indexKeys, cursors), plan.tableMeta, plan.conditions,
				direction, batchSize, mode, charset);
	}

	static void fetchRows(AbstractResultSet[] cursors, Object[] columnValues, ArrayObjectList rowSet,
			SimplePlan plan, int direction, int batchSize, int mode, String charset) throws SQLException
	{
		fetch(cursors, columnValues, rowSet, plan.buffers, plan.tableMeta, plan.conditions, direction,
				batchSize, mode, charset);
	}

	/**
	 * Adds up to batchSize rows in the fetch direction: a single cursor's row keeps its position
	 * and deleted flag, a joined row only its values.
	 */
	private static void fetch(AbstractResultSet[] cursors, Object[] columnValues, ArrayObjectList rowSet,
			Buffer[] levels, ColumnFilter tableMeta, ArrayObjectList conditions, int direction, int batchSize,
			int mode, String charset) throws SQLException
	{
		for (int i = 0; i < batchSize && next(cursors, levels, tableMeta, conditions, direction, mode, charset); i++)
		{
			if (cursors.length == 1)
				rowSet.add(cursors[0].buildRowArray(true, columnValues, cursors[0].size(), mode, charset));
			else
			{
				Object[] row = new Object[columnValues.length];
				ValueOps.convertArrayInto(columnValues, row, mode, charset);
				rowSet.add(row);
			}
		}
	}

	/** The buffer each level steps through: its index keys where the plan has them, else the cursor. */
	private static Buffer[] levels(Countable[][] indexKeys, AbstractResultSet[] cursors)
	{
		Buffer[] levels = new Buffer[cursors.length];
		for (int i = 0; i < levels.length; i++)
			levels[i] = indexKeys != null && indexKeys[i] != null && indexKeys[i][i] != null
					? (Buffer) indexKeys[i][i] : cursors[i];
		return levels;
	}

	private static boolean onRow(Buffer buffer)
	{
		return buffer.size() >= 1 && buffer.size() <= buffer.capacity();
	}

	/**
	 * Moves the cursors to the next row in the direction that passes, deeper levels first; a level
	 * that steps restarts the levels below it. False when no row is left.
	 */
	private static boolean next(AbstractResultSet[] cursors, Buffer[] levels, ColumnFilter tableMeta,
			ArrayObjectList conditions, int direction, int mode, String charset) throws SQLException
	{
		int step = direction == ResultSet.FETCH_REVERSE ? -1 : 1;
		int last = cursors.length - 1;
		int level = 0;
		while (level < last && onRow(levels[level]))
			level++;
		while (level >= 0)
		{
			if (!levels[level].hasCapacity(step))
			{
				level--;
				continue;
			}
			if (levels[level] != cursors[level] && levels[level] instanceof Countable)
				cursors[level].hasIndex(((Countable) levels[level]).count());
			if (cursors[level].wasNull() || (tableMeta != null && tableMeta.values != null
					&& level < tableMeta.values.length && tableMeta.values[level] != null
					&& !ValueOps.asBoolean(tableMeta.values[level], mode, charset)))
				continue;
			if (level == last)
			{
				if (ValueOps.allTrue(conditions, mode, charset))
					return true;
				continue;
			}
			level++;
			initRowCursor(direction, levels[level]);
		}
		return false;
	}
}
