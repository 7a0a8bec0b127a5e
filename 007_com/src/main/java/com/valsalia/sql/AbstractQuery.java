/*
 * Defines the shared base for queries that act as both table metadata and expression evaluators.
 * Column names, an SQL string, an optional alias and a key count are held as plain settable state,
 * and column lookups go through a name index that may be absent. evaluate() puts an optional
 * per-instance result cache in front of computeResult(), which runs the subclass's
 * evaluateResult() only when isApplicable() agrees and otherwise returns an empty record set. The
 * static helpers turn a filter condition's right operand into either an IndexedRow key condition
 * or an evaluated value for a subclass to use.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class AbstractQuery extends ByteArrayComparator implements TableMetaData, Evaluator
{
	private String [] columnNames;
	private String sql;
	private transient String alias;
	private int count;

	protected transient com.dorlafen.global.NameIndex columnIndex = null;

	transient protected ObjectCache cache = null;


	/** Returns the name of the specified column.
	 */
	public final String getColumnName (int col)
	{
		return columnNames[col];
	}
	public final String getTableName ()
	{
		return sql;
	}
	protected final void setColumnNames (String [] columnNames_) throws SQLException
	{
		columnNames = columnNames_;
		// The SQL string is rebuilt from the new names, so a later setSql call overrides it and an
		// earlier one is lost.
		sql = com.valsalia.country.Operators.toSqlString (columnNames_);
	}
	public final void setSql (String sql)
	{
		this.sql = sql;
	}

	/** Possibly null.
	 */
	public final String getIndexName ()
	{
		return alias;
	}
	public final void setAlias (String alias_)
	{
		alias = alias_;
	}

	public final int getKeyCount ()
	{
		return count;
	}
	public void setCount (int count)
	{
		this.count = count;
	}

	public int getColumnType (int col)
	{
		return col;
	}

	/** Get this column name index.
	 */
	public int findColumnIndex (String pathName)
	{
		return findIndexByName (pathName);
	}

	/** Returns -1 when no column index is available.
	 */
	public final int findIndexByName (String pathName)
	{
		// A null columnIndex throws NullPointerException here, which the catch turns into -1, so
		// callers get -1 both when no index is set and when the name is absent.
		try {
			return columnIndex.indexOf (pathName);
		}
		catch (NullPointerException ignore) {

			return -1;
		}
	}

	/** Returns the function code when fun is the argument of this table's function column, else -1.
	 */
	public int findFunctionColumn (String fun)
	{
		if (getExpressionValue() instanceof com.valsalia.country.IndexPlan)
		{
			com.valsalia.country.IndexPlan plan = (com.valsalia.country.IndexPlan) getExpressionValue();

			// Matches only when the built name, such as a function name followed by "(" + fun +
			// ")", sits at column index 0; any other position or -1 falls through to -1.
			if (plan.isFunction() && findColumnIndex(com.valsalia.country.IndexPlan.functionName(plan.getFunctionCode())+"("+fun+")") == 0)
				return plan.getFunctionCode();
		}
		return -1;
	}

	protected AbstractQuery (com.dorlafen.concurrent.ConnectOptions P)
	{
		super ();

		// The cache is created only when flags equals 4096 exactly, not when that bit is merely
		// set among others; with no cache, evaluate() recomputes on every call.
		if (P.flags == 4096)
			cache = new ObjectCache (P.cacheSize);
	}

	public void clearCache ()
	{
		if (cache != null)
			cache.clear ();
	}
	public static void flushCaches (com.dorlafen.global.ExprList list) throws SQLException
	{
		for (int i = 0;  i < list.size ();  i++)
		{
			Object item = list.get (i);
			// A DerivedIndexTable is unwrapped by one level so the query behind it has its cache
			// cleared too; items of any other type are skipped.
			if (item instanceof DerivedIndexTable)
				item = ((DerivedIndexTable) item).delegate;
			if (item instanceof AbstractQuery)
				((AbstractQuery) item).clearCache ();
		}
	}

	public AbstractColumn evaluate (CursorState state, FilterCondition cond, Object ctx, String tag, com.dorlafen.concurrent.ConnectOptions P, String snap) throws SQLException
	{
		// The lookup passes cond.done along with the tag, and a null hit, whether from a miss or
		// from having no cache, leads to computation.
		AbstractColumn hit = (cache == null ? null : cache.get (tag, cond.done));
		if (hit == null)
		{
			hit = computeResult (state, cond, ctx, tag, P, snap);
			// Results are stored only while cond.done is false, so a computed result for a done
			// condition is never cached here.
			if (! cond.done  &&  cache != null)
			{
				cache.put (tag, hit);
			}
		}
		return hit;
	}

	protected AbstractColumn computeResult (CursorState state, FilterCondition cond, Object ctx, String tag, com.dorlafen.concurrent.ConnectOptions P, String snap) throws SQLException
	{
		IndexedRow qtt = (IndexedRow) ctx;

		return isApplicable (qtt, snap)
		    ? evaluateResult (state, cond, qtt, tag, P, snap)
		    : RecordSet.empty (tag);
	}

	protected abstract boolean isApplicable (IndexedRow qtt, String snap) throws SQLException;

	protected abstract AbstractColumn evaluateResult (CursorState state, FilterCondition cond, IndexedRow qtt, String tag, com.dorlafen.concurrent.ConnectOptions P, String snap) throws SQLException;

	public int getTypeCode()
	{
		return 65;
	}

	protected static Object evaluateArgument (ValueMap items, int orig, FilterCondition cond, com.dorlafen.concurrent.ConnectOptions P, String snap) throws SQLException
	{
		switch (cond.operatorType)
		{
			// Operator types 1 and 2 produce a key condition: a right side that is already an
			// IndexedRow is returned as is, and otherwise the query at position orig is turned
			// into one.
			case  1:
			case  2:
				if (! (cond.right instanceof IndexedRow))
				{
					Object qv = items.getAt (orig);
					return buildIndexCondition (cond.op, (AbstractQuery) qv, cond.right, snap);
				}
				return (IndexedRow) cond.right;

			default:
				// A negative orig means no evaluator is tied to the argument, so 96 is used as the
				// type code in its place.
				int type_x = (orig >= 0  ?  ((Evaluator) items.getAt (orig)).getTypeCode ()  :  96);
				Object arg = com.valsalia.country.SqlExpr.evaluateStatic (cond.op, cond.right, type_x, snap);

				return FilterCondition.adjustDecimal (cond, arg, type_x, snap);
		}
	}

	/** Builds the IndexedRow condition for a key lookup on the given query.
	 */
	protected static IndexedRow buildIndexCondition (int columnNumber, AbstractQuery query, Object operand, String snap) throws SQLException
	{
		int size = query.getColumnCount ();
		int [] keys   = new int    [size];
		Object [] vals = new Object [size];

		// One column takes the operand whole; several columns need an Object[] operand with at
		// least size elements, one per column, and anything else throws.
		for (int i = 0;  i < size;  i++)
		{
			keys  [i] = i;
			if (keys.length == 1)
				vals[i] = com.valsalia.country.SqlExpr.evaluateStatic (columnNumber, operand, query.getTypeCode (), snap);
			else if (operand instanceof Object[])
				vals[i] = com.valsalia.country.SqlExpr.evaluateStatic (columnNumber, ((Object[]) operand)[i], query.getTypeCode (), snap);
			else
				throw com.dorlafen.global.ExceptionFactory.create ("Inner error on query optimization with index expression", 393216);
		}

		// A keyed encoder is used only when every part is a key and the index is on one column.
		// Otherwise a ParamBlock repeats columnNumber once per part.
		if (query.getKeyCount () == size  &&  IndexDefinition.getIndexObject (query) != null)
			return new KeyedValueEncoder (columnNumber, keys, vals, query.getTypeCode ());

		// Example with size 2 and operand {a, b}: vals holds the two evaluated values, cols
		// becomes {columnNumber, columnNumber} and keys stays {0, 1}.
		int [] cols = new int [size];
		for (int i = 0;  i < size;  i++)
		{
			cols [i] = columnNumber;
			keys [i] = i;
		}

		return new ParamBlock (cols, keys, vals, query.getTypeCode ());
	}
}
