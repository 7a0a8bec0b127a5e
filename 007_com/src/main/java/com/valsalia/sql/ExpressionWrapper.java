/*
 * Adapts a ColumnMeta to the Evaluator interface for one fixed index and label. The type code
 * comes from the delegate. Key encoding treats index 0 as meaning this wrapper's own index.
 * Evaluation sends IndexedRow contexts to the delegate's evaluate and all other contexts to
 * evaluateValue with the stored index.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/** Expression packaging
 *
 */
public class ExpressionWrapper implements Evaluator
{
	private ColumnMeta delegate;
	public int index;
	private String label;

	public int getTypeCode ()
	{
		return delegate.getTypeCode ();
	}
	public String getLabel () { return label; }
	protected ExpressionWrapper (ColumnMeta delegate, int index, String label)
	{
		this.delegate = delegate;
		this.index = index;
		this.label = label;
	}

	public byte[] encodeKey (int index, Object vals, String tag) throws SQLException
	{
		// Passing 0 falls back to the wrapper's own index, so 0 cannot be requested explicitly
		// here.
		if (index == 0)
			index = this.index;
		return delegate.calcIndexValue (index, vals, tag);
	}

	public AbstractColumn evaluate (CursorState state, FilterCondition cond, Object ix, String tag, com.dorlafen.concurrent.ConnectOptions P, String snap) throws SQLException
	{
		if (ix instanceof com.valsalia.sql.IndexedRow)
		{
			return delegate.evaluate (state, cond, ix, tag, P, snap);
		}
		else
		{
			return delegate.evaluateValue (state, index, cond, ix, tag, P, snap);
		}
	}
}
