package com.valsalia.sql;

/**
 * Where a cursor of a query stands: a position for each table the query reads.
 */
public class RowCursor {
	public final int[] positions;

	public RowCursor(int tables) {
		positions = new int[tables];
	}
}
