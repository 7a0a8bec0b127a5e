package com.valsalia.sql;

import com.valsalia.global.RowState;

/**
 * Rows read together from a table: the row states to fill and, for each, whether it was found.
 * Written from TableDefinition.readRows, which fills them.
 */
public class RowBatch {
	public CursorState[] rows;
	public RowState[] states;
}
