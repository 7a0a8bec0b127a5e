/*
 * Works out a fixed byte layout for a projected row. It records each column's SQL type, slot
 * length, offset and truncation flag, and groups projected positions by unique column. It then
 * sizes a buffer to hold the row, an optional null bitmap, a trailer and the extra layout. release
 * drops every array reference, and finalize calls it.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.IntList;
import com.dorlafen.sql.SqlValues;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.RecordLayout;

class RowBuffer2
{
	protected Object values[] = null;
	protected boolean nullable[] = null;

	protected int columnMap[] = null;
	protected int indexGroups[][] = null;
	protected int types[] = null;
	protected boolean truncated[] = null;
	protected int offsets[] = null;
	protected int lengths[] = null;

	protected byte buffer[] = null;
	protected int size;
	protected int trailerSize;

	protected RecordLayout extraInfo;

	protected RowBuffer2(int[] uniqueColumns,
		Object[] values,
		boolean[] nullable,
		int[] definedColumnIdMap,
		int[] projection,
		int trailerSize,
		RecordLayout extraInfo,
		Boolean row,
		boolean single,
		int shortcutFlags) throws SQLException
	{
		this.values = values;
		this.nullable = nullable;
		this.trailerSize = trailerSize;
		this.extraInfo = extraInfo;
		// Entry i collects the projection positions whose defined column id equals
		// uniqueColumns[i]. For example, uniqueColumns {7}, projection {0, 2} and
		// definedColumnIdMap[2] == 7 give the group [1].
		IntList[] uniqueColumnMap = IntList.createArray(uniqueColumns.length, projection.length);
		columnMap = projection;

		for (int j = 0; j < projection.length; j++)
			for (int i = 0; i < uniqueColumns.length; i++)
				if (definedColumnIdMap[projection[j]] == uniqueColumns[i])
				{
					uniqueColumnMap[i].add(j);
					break;
				}
		indexGroups = IntList.toIntArrays(uniqueColumnMap);

		types = new int[projection.length];
		truncated = new boolean[types.length];
		offsets = new int[projection.length];
		lengths = new int[projection.length];
		size = 0;

		if (single)
		{
			// A single row reserves one leading byte, so the first column's offset becomes 1.
			size++;
		}

		for (int i = 0; i < projection.length; i++)
		{
			types[i] = SqlValues.getSqlType(values[projection[i]]);
			lengths[i] = ExpressionOps.computeLength(types[i], values[projection[i]], shortcutFlags);

			// Oversized or unknown lengths fall back to a fixed 20-byte slot
			if ((lengths[i] > 64) && (types[i] != 2003) || (lengths[i] < 0))
			{
				// Because && binds before ||, the test reads (length > 64 and type != 2003) or
				// length < 0. A type-2003 column of length 100 keeps its length, while a length of
				// -1 becomes 20.
				truncated[i] = true;
				lengths[i] = 20;
			}
			// For example, with single set and lengths 4 and 8, the offsets are 1 and 5 and size
			// reaches 13.
			offsets[i] = size;
			size += lengths[i];
		}

		if (row != null)
		{
			// Adds one bit per entry of values, rounded up to whole bytes, so 10 values add 2
			// bytes. The count is the full values array, not the projection.
			size += (values.length + 7) / 8;
		}
		// The trailer and the extra layout's length come after size, so they never move the column
		// offsets.
		buffer = new byte[size + trailerSize + (extraInfo == null ? 0 : extraInfo.totalLength)];
	}

	protected void finalize()
	{
		release();
	}

	protected void release()
	{
		values = null;
		nullable = null;
		columnMap = null;
		indexGroups = null;
		types = null;
		offsets = null;
		lengths = null;
		buffer = null;
	}
}
