/*
 * Evaluates a sub-query result held in a CachedResultSet inside an expression. It can serve as a
 * scalar, as a one-column value list, as an existence test, or as the rows compared against
 * operands. eval, getColumnValues and getBooleanValue store their answer in cachedValues and reuse
 * it unless cacheStale is set. Every scan starts from beforeFirst, preceded by positionCursor(0)
 * when the cache is stale. releaseResources closes the result set and recursively releases the
 * child readers.
 */
package com.valsalia.sql;

import com.valsalia.expr.RecordSource;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayObjectList;

import java.sql.SQLException;

/**
 * Cursor of sub-query-result in expression
 */

public class ResultReader implements RecordSource
{
	/**
	 * When true, every call rescans the rows after positionCursor(0), and bindResultSet skips its
	 * row count.
	 */
	protected boolean cacheStale;
	protected CachedResultSet resultSet;
	/**
	 * The comparison that evaluateSingle applies between the operand and each row.
	 */
	public int operatorCode = -19720829;

	ResultReader[] children;

	/**
	 * One array shared by eval, getColumnValues and getBooleanValue, filled by whichever of them
	 * runs first.
	 */
	private Object[] cachedValues = null;

        /**
         * Binds the result set; unless the cache is stale, a result with fewer
         * than 200 records gets its fetch size set to the record count plus 5.
         * @param rs
         * @throws SQLException 
         */
        protected void bindResultSet(CachedResultSet rs) throws SQLException
        {
            this.resultSet = rs;
            if(!this.cacheStale)
            {
                
                int count = 0;
                rs.beforeFirst();
                while(rs.next() && count < 200)
                {
                    count++;
                }
                if(count < 200)
                {                    
                    rs.setFetchSize(count+5);
                }
            }
        }
	protected ResultReader()
	{

	}

	public Object eval(int operator, String nearbyString) throws SQLException
	{
		if (cachedValues == null || cacheStale)
		{
			// A scalar needs a single column (otherwise 5160) and at most one row (otherwise
			// 5159); an empty result gives null.
			if (resultSet.getColumnCount() > 1)
			{
				throw SQLState.SQLException(5160);
			}
			if (cacheStale)
				resultSet.positionCursor(0);
			resultSet.beforeFirst();
			if (resultSet.next())
			{
				cachedValues = new Object[] { resultSet.getObject(1) };
				if (resultSet.next())
				{
					throw SQLState.SQLException(5159);
				}
			} else
			{
				cachedValues = new Object[] { null };
			}
		}
		return cachedValues[0];
	}

	public Object[] getColumnValues(int operator, String nearbyString)
			throws SQLException
	{
		if (cachedValues == null || cacheStale)
		{
			if (resultSet.getColumnCount() > 1)
			{
				throw SQLState.SQLException(5160);
			}
			// Initial capacity comes from the fetch size, which bindResultSet may have set to the
			// row count plus 5.
			ArrayObjectList list = new ArrayObjectList(resultSet.getFetchSize());
			if (cacheStale)
				resultSet.positionCursor(0);
			resultSet.beforeFirst();
			while (resultSet.next())
			{
				list.add(resultSet.getObject(1));
			}
			cachedValues = list.toArray();
		}
		return cachedValues;
	}

	public Boolean evaluateAll(int operator, Object[] operands,
			String nearbyString) throws SQLException
	{
		if (this.resultSet.getColumnCount() != operands.length)
		{
			throw SQLState.SQLException(5161);
		}
		if (cacheStale)
			resultSet.positionCursor(0);
		resultSet.beforeFirst();
		while (resultSet.next())
		{
			// With operator 21, a row whose comparisons are all true returns TRUE. With any other
			// operator, a row whose comparisons are all false returns FALSE. For example, with
			// operator 21, comparison results [true, false] make that row move on.
			for (int i = 0; i < operands.length; i++)
			{
				Boolean result = (Boolean) ValueOps.binaryOperation(operator,
						operands[i], resultSet.getObject(i + 1), nearbyString);
				if (operator == 21)
				{
					if (!result.booleanValue())
						break;
					if (i == operands.length - 1)
						return Boolean.TRUE;
				} else
				{
					if (result.booleanValue())
						break;
					if (i == operands.length - 1)
						return Boolean.FALSE;
				}
			}
		}
		return operator == 21 ? Boolean.FALSE : Boolean.TRUE;
	}

	public boolean getBooleanValue() throws SQLException
	{
		if (cachedValues == null || cacheStale)
		{
			if (cacheStale)
				resultSet.positionCursor(0);
			resultSet.beforeFirst();
			cachedValues = new Boolean[] { resultSet.next() ? Boolean.TRUE
					: Boolean.FALSE };
		}
		return ((Boolean[]) cachedValues)[0].booleanValue();
	}

	public Boolean evaluateSingle(int operator, Object operand,
			String nearbyString) throws SQLException
	{
		if (resultSet.getColumnCount() > 1)
		{
			throw SQLState.SQLException(5160);
		}
		if (cacheStale)
			resultSet.positionCursor(0);
		resultSet.beforeFirst();
		while (resultSet.next())
		{
			// A true comparison returns TRUE when operator is 118, and a false one returns FALSE
			// when operator is 117. If no row decides, the result depends on operatorCode.
			if (((Boolean) ValueOps.binaryOperation(this.operatorCode, operand,
					resultSet.getObject(1), nearbyString)).booleanValue())
			{
				if (operator == 118)
					return Boolean.TRUE;
			} else
			{
				if (operator == 117)
					return Boolean.FALSE;
			}
		}
		return operatorCode == 118 ? Boolean.FALSE
				: Boolean.TRUE;
	}

	public int getValueLength(int column) throws SQLException
	{
		return 1;
	}

	public int size()
	{
		return -19720829;
	}

	public String getKeyName()
	{
		return toString();
	}

	protected void finalize()
	{
		releaseResources();
	}

	protected void releaseResources()
	{
		if (children != null)
		{
			ResultReader.releaseAll(children);
			children = null;
		}
		if (this.resultSet != null)
		{
			try
			{
				this.resultSet.close();
			} catch (SQLException e)
			{
				
			}
			this.resultSet = null;
		}
	}

	/**
	 * Nulls each slot after release, so the array no longer reaches released readers.
	 */
	protected static final void releaseAll(ResultReader[] readers)
	{
		if (readers != null)
		{
			for (int i = 0; i < readers.length; i++)
			{
				if (readers[i] != null)
				{
					readers[i].releaseResources();
					readers[i] = null;
				}
			}
		}
	}

	/**
	 * Returns null, not an empty array, for a null or empty list.
	 */
	protected static ResultReader[] createArray(ArrayObjectList list)
	{
		ResultReader[] r = null;
		if (list != null && list.size() > 0)
		{
			r = new ResultReader[list.size()];
			list.toArray(r);
		}
		return r;
	}
}
