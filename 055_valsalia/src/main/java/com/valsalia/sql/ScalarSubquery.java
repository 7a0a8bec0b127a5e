/*
 * Evaluates a subquery's RowReader as an expression: one scalar (evaluate), a value list
 * (getValues), existence (hasRow), or a comparison of one value (matchValue) or several values
 * (matchRow) against its rows. A non-correlated subquery fills cache once and sets cached, so
 * later calls reuse it; a correlated one calls prefetch and rereads its rows on each call. The
 * comparison methods cache rows gradually, up to 100000 values, keeping a read count so that a
 * later call resumes where the last one stopped.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ScalarSubquery implements com.valsalia.cache.Expression
{
    protected boolean correlated;
    protected RowReader resultSet;
    /**
     * matchValue's comparison: 25 means lookup in the value set, and any other code is applied to
     * each row through ExprOperators.operate.
     */
    public int operator=-80298029;
    ScalarSubquery[] children;
    
    /**
     * True only once cache holds the full result of a non-correlated subquery.
     */
    private boolean cached=false;
    /**
     * Its shape depends on the method that filled it: one value, a value list, a Boolean, or
     * during comparisons a pair of the list read so far and a read counter.
     */
    private Object[] cache=null;

    protected void setResultSet(RowReader rs) throws SQLException
    {
	this.resultSet=rs;
    }
    
    protected ScalarSubquery()
    {
    }

    public Object evaluate(int position,String tableName) throws SQLException
    {
	if (!cached)
	{
	    if (resultSet.getColumnCount()>1)
		throw SQLState.SQLException("single-column subquery returns more than one column",5160);
	    if (correlated)
		resultSet.prefetch();
	    resultSet.beforeFirst();
	    // Exactly one row is required: no row raises 5168, and a second successful next() raises
	    // 5159.
	    if (!resultSet.next())
		throw SQLState.SQLException("single-row subquery returns none row",5168);
	    cache=new Object[]{resultSet.getObject(1)};
	    if (resultSet.next())
		throw SQLState.SQLException("single-row subquery returns more than one row",5159);
	    // A correlated subquery leaves cached false, so the next call runs it again.
	    cached=!correlated;
	}
	return cache[0];
    }
    public Object[] getValues(int position,String tableName) throws SQLException
    {
	if (!cached)
	{
	    if (resultSet.getColumnCount()>1)
		throw SQLState.SQLException("single-column subquery returns more than one column",5160);
	    ObjectArrayList values=new ObjectArrayList(resultSet.getFetchSize());
	    if (correlated)
		resultSet.prefetch();
	    resultSet.beforeFirst();
	    while (resultSet.next())
	    {
		values.add(resultSet.getObject(1));
	    }
	    cache=values.toArray();
	    cached=!correlated;
	}
	return cache;
    }
    public Boolean matchRow(int op,Object[] values,int position,String tableName) throws SQLException
    {
	// Fails with 5161 unless the column counts match; each value is converted in place to its
	// column's type, so the caller's array changes.
	if (resultSet.getColumnCount()!=values.length)
	    throw SQLState.SQLException("subquery returns mismatch column number",5161);
	for (int i=0;i<values.length;i++)
	{
	    values[i]=ExprOperators.convertToType(ExprOperators.sqlTypeOf(resultSet.getColumnValue(i+1)),values[i],position,tableName);
	}
	
	if (cached)
	{
	    // A single value is searched directly and several values as the whole array; on a hit, op
	    // 25 returns TRUE and other ops FALSE, while a miss falls to the final default.
	    if (ArrayUtil.search(cache,values.length==1?values[0]:values,tableName)>=0)
		if (op==25)
		    return Boolean.TRUE;
		else
		    return Boolean.FALSE;
	}
	else
	{
	    ObjectArrayList allValues=null;
	    int[] offsets=null;
	    // while not complete, cache holds the values read so far and the count of rows read
	    if (correlated)
		resultSet.prefetch();
	    else
	    {
		// The first non-correlated call creates the partial cache: a list with initial capacity
		// 500 and a one-element counter of rows read.
		if (cache==null)
		{
		    allValues=new ObjectArrayList(500);
		    offsets=new int[1];
		    cache=new Object[]{allValues,offsets};
		}
		else
		{
		    allValues=(ObjectArrayList)cache[0];
		    offsets=(int[])cache[1];
		}
	    }
	    if (allValues!=null && allValues.size()>0)
	    {
		if (allValues.indexOfWith(values.length==1?values[0]:values,tableName)>=0)
		    if (op==25)
			return Boolean.TRUE;
		    else
			return Boolean.FALSE;
		// Resumes after the rows already read: if 40 were read before, absolute(40) makes next()
		// return row 41.
		resultSet.absolute(offsets[0]);
	    }
	    else
		resultSet.beforeFirst();

	    Object[] row=new Object[values.length];
	    while (resultSet.next())
	    {
		for (int i=0;i<values.length;i++) row[i]=resultSet.getObject(i+1);
		// Rows are added only while the list is under 100000 entries; counting stops with them, so
		// offsets matches the rows recorded.
		if (!correlated && allValues.size()<100000)
		{
		    offsets[0]++;
		    if (values.length==1)
			allValues.addUnique(row[0],tableName);
		    else
		    {
			allValues.addUnique(row,tableName);
			// After row is handed to addUnique it is replaced by a copy, so the array passed there
			// is not refilled by the next row.
			row=ArrayUtil.copyOf(row);
		    }
		}
		// For op 25, a row returns TRUE only when every column tests true. For other ops, a row
		// returns FALSE only when every column tests false. Any other outcome moves to the next
		// row.
		for (int i=0;i<values.length;i++)
		{
		    Boolean test=(Boolean)ExprOperators.operate(op,values[i],row[i],position,tableName);
		    if (op==25)
		    {
			if (!test.booleanValue())
			    break;
			else if (i==values.length-1)
			    return Boolean.TRUE;
		    }
		    else
		    {
			if (test.booleanValue())
			    break;
			else if (i==values.length-1)
			    return Boolean.FALSE;
		    }
		}
	    }
	    // Having read to the end under the limit, the partial list becomes the full cache.
	    if (!correlated && allValues.size()<100000)
	    {
		cache=allValues.toArray();
		cached=true;
	    }
	}
	// When no row decided: op 25 gives FALSE and any other op TRUE, so an empty subquery with op
	// 25 yields FALSE.
	if (op==25) return Boolean.FALSE;
	return Boolean.TRUE;
    }
    public boolean hasRow() throws SQLException
    {
	if (!cached)
	{
	    if (correlated)
		resultSet.prefetch();
	    resultSet.beforeFirst();
	    cache=new Boolean[]{resultSet.next()?Boolean.TRUE:Boolean.FALSE};
	    cached=!correlated;
	}
	return ((Boolean[])cache)[0].booleanValue();
    }

    public Boolean matchValue(int op,Object value,int position,String tableName) throws SQLException
    {
	// The value is converted to the type of result column 1 before any comparison.
	Object colValue=ExprOperators.convertToType(ExprOperators.sqlTypeOf(resultSet.getColumnValue(1)),value,position,tableName);
	if (cached)
	{
	    // With operator 25, only a hit under op 128 returns TRUE and only a miss under op 127
	    // returns FALSE; anything else falls to the default.
	    if (this.operator==25)
	    {
		if (ArrayUtil.search(cache,colValue,tableName)>=0)
		{
		    if (op==128)
			return Boolean.TRUE;
		}
		else
		{
		    if (op==127)
			return Boolean.FALSE;
		}
	    }
	    else
	    {
		// Op 128 returns TRUE at the first value that compares true, and op 127 returns FALSE at
		// the first that compares false.
		for (int i=0;i<cache.length;i++)
		{
		    if (((Boolean)ExprOperators.operate(this.operator,colValue,cache[i],position,tableName)).booleanValue())
		    {
			if (op==128)
			    return Boolean.TRUE;
		    }
		    else
		    {
			if (op==127)
			    return Boolean.FALSE;
		    }
		}
	    }	    
	}
	else
	{
	    if (resultSet.getColumnCount()>1)
		throw SQLState.SQLException("single-column subquery returns more than one column",5160);
	    ObjectArrayList allValues=null;
	    int[] offsets=null;
	    if (correlated)
		resultSet.prefetch();
	    else
	    {
		if (cache==null)
		{
		    allValues=new ObjectArrayList(500);
		    offsets=new int[1];
		    cache=new Object[]{allValues,offsets};
		}
		else
		{
		    allValues=(ObjectArrayList)cache[0];
		    offsets=(int[])cache[1];
		}
	    }
	    if (allValues!=null && allValues.size()>0)
	    {
		if (this.operator==25)
		{
		    if (allValues.indexOfWith(colValue,tableName)>=0)
		    {
			if (op==128)
			    return Boolean.TRUE;
		    }
		    else
		    {
			if (op==127)
			    return Boolean.FALSE;
		    }
		}
		else
		{
		    for (int i=0;i<allValues.size();i++)
		    {
			if (((Boolean)ExprOperators.operate(this.operator,colValue,allValues.get(i),position,tableName)).booleanValue())
			{
			    if (op==128)
				return Boolean.TRUE;
			}
			else
			{
			    if (op==127)
				return Boolean.FALSE;
			}
		    }
		}
		resultSet.absolute(offsets[0]);
	    }
	    else
		resultSet.beforeFirst();

	    while (resultSet.next())
	    {
		Object scalar=resultSet.getObject(1);
		if (!correlated && allValues.size()<100000)
		{
		    offsets[0]++;
		    // Set lookup keeps distinct values; other operators keep every row, so later pairwise
		    // loops see each one.
		    if (this.operator==25)
			allValues.addUnique(scalar,tableName);
		    else
			allValues.add(scalar);
		}
		if (((Boolean)ExprOperators.operate(this.operator,colValue,scalar,position,tableName)).booleanValue())
		{
		    if (op==128)
			return Boolean.TRUE;
		}
		else
		{
		    if (op==127)
			return Boolean.FALSE;
		}
	    }
	    if (!correlated && allValues.size()<100000)
	    {
		cache=allValues.toArray();
		cached=true;
	    }
	}
	// When no value decided: op 128 gives FALSE and any other op TRUE.
	if (op==128) return Boolean.FALSE;
	return Boolean.TRUE;
    }
    public int byteLength(int position)
    {
	if (resultSet!=null)
	{
	    try
	    {
		ResultSetMetaData rsm=resultSet.getMetaData();
		// Returns 1 unless the metadata shows exactly one column, and also when reading the
		// metadata fails.
		if (rsm.getColumnCount()!=1)
		    return 1;
		return rsm.getColumnDisplaySize(1);
	    }
	    catch (SQLException e)
	    {
	    }
	}
	return 1;
    }
    public int getSqlType()
    {
	if (resultSet!=null)
	{
	    try
	    {
		ResultSetMetaData rsm=resultSet.getMetaData();
		// Falls back to the same code that operator starts with whenever the metadata does not
		// show exactly one column or fails.
		if (rsm.getColumnCount()!=1)
		    return -80298029;
		return rsm.getColumnType(1);
	    }
	    catch (SQLException e)
	    {
	    }
	}
	return -80298029;
    }
    public StringBuffer appendTo(StringBuffer buffer)
    {
	return buffer.append(toString());
    }
    protected void finalize()
    {
	release();
    }
    protected void release()
    {
	if (children!=null)
	{
	    releaseAll(children);
	    children=null;
	}
	// Close errors are ignored, and finally clears resultSet, so a repeated release skips the
	// close.
	if (resultSet!=null)
	{
	    try
	    {
		resultSet.close();
	    }
	    catch (SQLException e)
	    {
	    }
	    finally
	    {
		this.resultSet=null;
	    }
	}
    }
    protected static final void releaseAll(ScalarSubquery[] subqueries)
    {
	if (subqueries!=null)
	{
	    for (int i=0;i<subqueries.length;i++)
		if (subqueries[i]!=null)
		{
		    subqueries[i].release();
		    subqueries[i]=null;
		}
	}
    }
    protected static ScalarSubquery[] collect(ObjectArrayList source)
    {
	ScalarSubquery[] subqueries=null;
	// Returns null, not an empty array, when source is null or empty.
	if (source!=null && source.size()>0)
	{
	    subqueries=new ScalarSubquery[source.size()];
	    source.copyInto(subqueries);
	}
	return subqueries;
    }
    protected static ScalarSubquery[] appendAll(ScalarSubquery[] source,ObjectArrayList add)
    {
	if (add==null || add.size()==0)
	    return source;
	if (source==null)
	{
	    return collect(add);
	}
	// New entries come first, then the existing ones: a source of 2 and 3 additions give 5 slots,
	// with the additions in 0–2 and the source in 3–4.
	ScalarSubquery[] copies=new ScalarSubquery[source.length+add.size()];
	add.copyInto(copies);
	System.arraycopy(source,0,copies,add.size(),source.length);
	return copies;
    }
}
