package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.expr.Expression;
import com.dorlafen.global.IntList;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowBatch;
import com.valsalia.data.RowUtil;
import com.valsalia.sql.common.LobConverter;

/**
 * The record layout of a joined-row spool (ColumnKeys buildResultCursor, buildRowSource,
 * buildJoinedRowSource), after the sibling release's row buffer (005 SlotBuffer): the key columns
 * the stage sorts by, each at its own offset and width (scales, sizes), with its SQL type
 * (offsets), whether it is cut to a 20-byte slot (flags) and whether it sorts descending
 * (valueIndexes, by expression); groups lists, for each joined table, the key columns that the
 * table reads last, which are written when the walk accepts a row of it. A single row reserves a
 * leading byte; a ROLLUP or CUBE adds one bit a value. The row ids (varLength bytes) and the row
 * batch's cells follow the key (fixedLength bytes) in row.
 */
class PlanArgs {
	protected Object[] typeCodes;
	protected boolean[] valueIndexes;
	protected int[] groupIndexes;
	protected int[][] groups;
	protected int[] offsets;
	protected boolean[] flags;
	protected int[] scales;
	protected int[] sizes;
	protected byte[] row;
	protected int fixedLength;
	protected int varLength;

	protected PlanArgs(int[] tables, int[] lastTables, Object[] exprs, boolean[] descending, int[] positions,
			int rowIdLength, RowBatch batch, Boolean rollup, boolean single, int evalFlags) throws SQLException {
		typeCodes = exprs;
		valueIndexes = descending;
		groupIndexes = positions;
		varLength = rowIdLength;
		IntList[] byTable = IntList.arrayOf(tables.length, positions.length);
		// A key column joins the first table it reads last; one that reads none joins no group.
		for (int j = 0; j < positions.length; j++)
			for (int i = 0; i < tables.length; i++)
				if (lastTables[positions[j]] == tables[i]) {
					byTable[i].add(j);
					break;
				}
		groups = IntList.flatten(byTable);
		offsets = new int[positions.length];
		flags = new boolean[positions.length];
		scales = new int[positions.length];
		sizes = new int[positions.length];
		fixedLength = single ? 1 : 0;
		for (int i = 0; i < positions.length; i++) {
			Object expr = exprs[positions[i]];
			offsets[i] = expr instanceof DbValue ? ((DbValue) expr).getTypeCode() : LobConverter.getSqlType(expr);
			sizes[i] = length(offsets[i], expr, evalFlags);
			// Oversized or unknown widths take a 20-byte slot: widths 4, 20 and 8 after a single
			// row's byte give offsets 1, 5 and 25 and a key of 33 bytes.
			if (sizes[i] > 64 && offsets[i] != 2003 || sizes[i] < 0) {
				flags[i] = true;
				sizes[i] = 20;
			}
			scales[i] = fixedLength;
			fixedLength += sizes[i];
		}
		if (rollup != null)
			fixedLength += (exprs.length + 7) / 8;
		row = new byte[fixedLength + varLength + (batch == null ? 0 : batch.totalLength)];
	}

	/** A type's fixed byte width, else the value's: a column's display size, a value's bytes. */
	private static int length(int type, Object expr, int evalFlags) throws SQLException {
		int width = RowUtil.fixedWidth(type);
		if (width > 0)
			return width;
		if (expr instanceof DbValue)
			expr = ((DbValue) expr).getValue();
		if (expr instanceof Column)
			return ((Column) expr).getDisplaySize();
		return expr instanceof Expression ? -1 : RowUtil.encodeValue(expr, evalFlags);
	}
}
