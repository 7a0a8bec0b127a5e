package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Implemented by queries and expression wrappers; getTypeCode also picks the type used when
 * building key values.
 */
public interface Evaluator
{
	/** type code of the calculation result.
	 */
	int getTypeCode ();

	/** Evaluation results.
	 */
	AbstractColumn evaluate (CursorState state, FilterCondition cond, Object ctx, String tag, com.dorlafen.concurrent.ConnectOptions P, String snap) throws SQLException;
}
