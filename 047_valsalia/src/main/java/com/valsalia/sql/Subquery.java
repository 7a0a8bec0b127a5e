/*
 * Wraps a subquery's result set and answers the questions asked of it: single value, single row,
 * value list, EXISTS, IN-style membership and quantified comparisons. execute must run first; it
 * builds the result set and clears the cache. Each check method then reads from evaluated and
 * cachedValue. When the subquery is not shared, rows are buffered into a sorted list as they are
 * read, so a scan that stops early resumes later from a saved row position. Once every row has
 * been read the list is cached for good. When shared, the result set is refreshed and rescanned on
 * each call, and nothing stays cached. release closes child subqueries, the context and the result
 * set.
 */
package com.valsalia.sql;

import com.valsalia.global.AbstractObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;
import java.sql.SQLException;

public class Subquery
    implements com.valsalia.global.ValueSource
{

    public int compareOp;

    private void prepareResult()
        throws SQLException
    {
        if((resultSet instanceof LiveResultSet))
            ((LiveResultSet)resultSet).refresh();
    }

    /**
     * Clears the cache before making a new result set, so values from an earlier execution are
     * never returned. When not shared, a live result set is copied into memory and closed, and all
     * later reads use that copy.
     */
    protected void execute(boolean scrollable, com.valsalia.concurrent.QueryTimer control, BaseStatement statement, int i, int j, com.valsalia.concurrent.ConnectionInfo options)
        throws SQLException
    {
        evaluated = false;
        cachedValue = null;
        com.valsalia.sql.common.ResultSetBase resultset = ResultSetFactory.create(scrollable, context, control, statement, i, j, true, shared, options);
        resultset.setType(1004);
        if(!shared && (resultset instanceof LiveResultSet))
        {
            com.valsalia.sql.common.MemoryResultSet cached = ((LiveResultSet)resultset).toCachedResultSet();
            resultset.close();
            resultset = cached;
        }
        resultSet = resultset;
    }

    protected Subquery(String s)
    {
        compareOp = -80298029;
        evaluated = false;
        cachedValue = null;
        name = s;
    }

    /**
     * The subquery must have exactly i columns and exactly one row. Zero rows or a second row
     * raises an error.
     */
    public Object[] getRowValues(int i, int j, String s)
        throws SQLException
    {
        if(!evaluated)
        {
            if(resultSet.getColumnCount() != i)
                throw ConversionErrors.createException("The column count of subquery should be " + i + ", not " + resultSet.getColumnCount(), 5161);
            if(shared)
                prepareResult();
            resultSet.beforeFirst();
            Object values[] = new Object[i];
            if(!resultSet.next())
                throw ConversionErrors.createException("The subquery has not any row", 5168);
            for(int k = 0; k < i; k++)
                values[k] = resultSet.getObject(k + 1);

            if(resultSet.next())
                throw ConversionErrors.createException("The subquery has more than one row", 5159);
            cachedValue = values;
            evaluated = !shared;
        }
        return (Object[])cachedValue;
    }

    /**
     * Returns null for no rows, the single value for one row, and a sorted array for more than one
     * row. Only the multi-row case marks the result as evaluated, so zero or one row is read again
     * on the next call.
     */
    @Override
    public Object getObject(int i, String s)
        throws SQLException
    {
        if(evaluated)
            return cachedValue;
        if(resultSet.getColumnCount() > 1)
            throw ConversionErrors.createException("single-column subquery returns more than one column", 5160);
        if(shared)
            prepareResult();
        resultSet.beforeFirst();
        ObjectArrayList list = new ObjectArrayList(resultSet.getFetchSize());
        while(resultSet.next()) 
            list.insertSorted(resultSet.getObject(1), s);
        if(list.size() > 1)
        {
            cachedValue = list.toArray();
            evaluated = !shared;
        } else
        if(list.size() == 1)
            cachedValue = list.getElement(0);
        else
            cachedValue = null;
        return cachedValue;
    }

    public Object[] getValues(int i, String s)
        throws SQLException
    {
        if(evaluated)
            return (Object[])cachedValue;
        if(resultSet.getColumnCount() > 1)
            throw ConversionErrors.createException("single-column subquery returns more than one column", 5160);
        ObjectArrayList list = new ObjectArrayList(resultSet.getFetchSize());
        if(shared)
            prepareResult();
        resultSet.beforeFirst();
        while(resultSet.next()) 
            list.insertSorted(resultSet.getObject(1), s);
        cachedValue = list.toArray();
        evaluated = !shared;
        return (Object[])cachedValue;
    }

    /**
     * values is converted in place to the column types of the subquery. When i is 1036, the result
     * is TRUE if some row equals values in every column. Other values of i return FALSE as soon as
     * a row matches none of the columns. If no row decides the result, 1036 gives FALSE and any
     * other value gives TRUE.
     */
    public Boolean checkIn(int i, Object values[], int j, String s)
        throws SQLException
    {
        if(resultSet.getColumnCount() != values.length)
            throw ConversionErrors.createException("subquery returns mismatch column number", 5161);
        int types[] = new int[values.length];
        for(int k = 0; k < values.length; k++)
        {
            types[k] = com.valsalia.sql.common.TypeUtil.getSqlType(resultSet.getColumnPrototype(k + 1));
            values[k] = com.valsalia.aggregate.TypeConversion.convert(types[k], values[k], j, s);
        }

        if(evaluated)
        {
            if(cachedValue instanceof Object[])
            {
                // A single value is searched for directly; several values are searched for as one
                // row array.
                if(ArrayUtil.searchArray((Object[])cachedValue, values.length != 1 ? values : values[0], s) >= 0)
                {
                    if(i == 1036)
                        return Boolean.TRUE;
                    else
                        return Boolean.FALSE;
                }
            } else
            if((cachedValue instanceof AbstractObjectList) && ArrayUtil.searchList((AbstractObjectList)cachedValue, values.length != 1 ? values : values[0], s) >= 0)
                if(i == 1036)
                    return Boolean.TRUE;
                else
                    return Boolean.FALSE;
        } else
        {
            // Until evaluation finishes, cachedValue holds {sorted list of rows read so far, count
            // of rows read}. This lets a scan that returned early pick up where it stopped.
            com.valsalia.global.AbstractObjectList list = null;
            int position[] = null;
            if(shared)
            {
                prepareResult();
            } else
            if(cachedValue == null)
            {
                list = new ObjectArrayList();
                position = new int[1];
                cachedValue = new Object[] {
                    list, position
                };
            } else
            {
                list = (com.valsalia.global.AbstractObjectList)((Object[])cachedValue)[0];
                position = (int[])((Object[])cachedValue)[1];
            }
            if(list != null && list.size() > 0)
            {
                if(ArrayUtil.searchList(list, values.length != 1 ? values : values[0], s) >= 0)
                {
                    if(i == 1036)
                        return Boolean.TRUE;
                    else
                        return Boolean.FALSE;
                }
                // Rows already in the list were checked by the search above, so the scan moves to
                // the last row that was read. The next call to next() then gives the first unread
                // row.
                resultSet.absolute(position[0]);
            } else
            {
                resultSet.beforeFirst();
            }
            Object row[] = new Object[values.length];
            while(resultSet.next()) 
            {
                for(int l = 0; l < values.length; l++)
                    row[l] = resultSet.getObject(l + 1);

                if(!shared)
                {
                    position[0]++;
                    if(values.length == 1)
                        list.insertSorted(row[0], s);
                    else
                    {
                        list.insertSorted(row, s);
                        // The inserted array now belongs to the list, so a fresh copy is needed
                        // before the next row overwrites its entries.
                        row = ArrayUtil.copyArray(row);
                    }
                }
                for(int m = 0; m < values.length; m++)
                {
                    Boolean matched = com.valsalia.data.ValueOperations.compare(i, types[m], values[m], com.valsalia.sql.common.TypeUtil.getSqlType(row[m]), row[m], j, s);
                    if(i == 1036)
                    {
                        if(!matched.booleanValue())
                            break;
                        if(m == values.length - 1)
                            return Boolean.TRUE;
                        continue;
                    }
                    if(matched.booleanValue())
                        break;
                    if(m == values.length - 1)
                        return Boolean.FALSE;
                }

            }
            if(!shared)
            {
                // Lists under 10000 entries become an array, which searchArray takes. Larger ones
                // stay as the list, which searchList takes.
                if(list.size() < 10000)
                    cachedValue = list.toArray();
                else
                    cachedValue = list;
                evaluated = true;
            }
        }
        if(i == 1036)
            return Boolean.FALSE;
        else
            return Boolean.TRUE;
    }

    /**
     * exists == false inverts the answer: TRUE when there are no rows. The result is cached unless
     * shared.
     */
    public Boolean checkExists(boolean exists)
        throws SQLException
    {
        if(evaluated)
            return (Boolean)cachedValue;
        if(shared)
            prepareResult();
        resultSet.beforeFirst();
        if(exists)
            cachedValue = resultSet.next() ? Boolean.TRUE : Boolean.FALSE;
        else
            cachedValue = resultSet.next() ? Boolean.FALSE : Boolean.TRUE;
        evaluated = !shared;
        return (Boolean)cachedValue;
    }

    /**
     * value is converted to the type of the first column. When i is 1084, the first row for which
     * compareOp holds returns TRUE. When i is 1083, the first row for which it fails returns
     * FALSE. If no row decides the result, 1084 gives FALSE and any other value gives TRUE.
     * Example: i 1084 with cached {1, 5, 9} returns TRUE at the first element that compareOp
     * accepts.
     */
    public Boolean checkCompare(int i, Object value, int j, String s)
        throws SQLException
    {
        int type = com.valsalia.sql.common.TypeUtil.getSqlType(resultSet.getColumnPrototype(1));
        value = com.valsalia.aggregate.TypeConversion.convert(type, value, j, s);
        if(evaluated)
        {
            if(compareOp == 1036 && !((cachedValue instanceof Object[]) && ((Object[])cachedValue).length == 0))
            {
                // The sorted search can settle the answer: found with 1084 gives TRUE, missing
                // with 1083 gives FALSE, unless nothing is cached. Any other case falls through to
                // element-wise comparison.
                if((cachedValue instanceof Object[]) && ArrayUtil.searchArray((Object[])cachedValue, value, s) >= 0 || (cachedValue instanceof AbstractObjectList) && ArrayUtil.searchList((AbstractObjectList)cachedValue, value, s) >= 0)
                {
                    if(i == 1084)
                        return Boolean.TRUE;
                } else
                if(i == 1083)
                    return Boolean.FALSE;
            }
            if(cachedValue instanceof Object[])
            {
                Object cached[] = (Object[])cachedValue;
                for(int l = 0; l < cached.length; l++)
                {
                    if(com.valsalia.data.ValueOperations.compare(compareOp, type, value, com.valsalia.sql.common.TypeUtil.getSqlType(cached[l]), cached[l], j, s).booleanValue())
                    {
                        if(i == 1084)
                            return Boolean.TRUE;
                        continue;
                    }
                    if(i == 1083)
                        return Boolean.FALSE;
                }

            } else
            {
                com.valsalia.global.AbstractObjectList list = (com.valsalia.global.AbstractObjectList)cachedValue;
                for(int m = 0; m < list.size(); m++)
                {
                    if(com.valsalia.data.ValueOperations.compare(compareOp, type, value, com.valsalia.sql.common.TypeUtil.getSqlType(list.getElement(m)), list.getElement(m), j, s).booleanValue())
                    {
                        if(i == 1084)
                            return Boolean.TRUE;
                        continue;
                    }
                    if(i == 1083)
                        return Boolean.FALSE;
                }

            }
        } else
        {
            if(resultSet.getColumnCount() > 1)
                throw ConversionErrors.createException("single-column subquery returns more than one column", 5160);
            com.valsalia.global.AbstractObjectList list = null;
            int position[] = null;
            if(shared)
            {
                prepareResult();
            } else
            if(cachedValue == null)
            {
                list = new ObjectArrayList();
                position = new int[1];
                cachedValue = new Object[] {
                    list, position
                };
            } else
            {
                list = (com.valsalia.global.AbstractObjectList)((Object[])cachedValue)[0];
                position = (int[])((Object[])cachedValue)[1];
            }
            // The rows buffered in an earlier partial scan are checked first, then the scan
            // resumes after them at position[0].
            if(list != null && list.size() > 0)
            {
                // Same sorted-search shortcut as in the evaluated branch; when it does not settle
                // the answer, the buffered rows are compared one by one.
                if(compareOp == 1036)
                {
                    if(ArrayUtil.searchList(list, value, s) >= 0)
                    {
                        if(i == 1084)
                            return Boolean.TRUE;
                    } else
                    if(i == 1083)
                        return Boolean.FALSE;
                }
                {
                    for(int n = 0; n < list.size(); n++)
                    {
                        Object item = list.getElement(n);
                        if(com.valsalia.data.ValueOperations.compare(compareOp, type, value, com.valsalia.sql.common.TypeUtil.getSqlType(item), item, j, s).booleanValue())
                        {
                            if(i == 1084)
                                return Boolean.TRUE;
                            continue;
                        }
                        if(i == 1083)
                            return Boolean.FALSE;
                    }

                }
                resultSet.absolute(position[0]);
            } else
            {
                resultSet.beforeFirst();
            }
            while(resultSet.next()) 
            {
                Object item = resultSet.getObject(1);
                if(!shared)
                {
                    position[0]++;
                    // Each row read is buffered and counted, so an early return still leaves a
                    // resumable state.
                    list.insertSorted(item, s);
                }
                if(com.valsalia.data.ValueOperations.compare(compareOp, type, value, com.valsalia.sql.common.TypeUtil.getSqlType(item), item, j, s).booleanValue())
                {
                    if(i == 1084)
                        return Boolean.TRUE;
                    continue;
                }
                if(i == 1083)
                    return Boolean.FALSE;
            }
            if(!shared)
            {
                if(list.size() < 10000)
                    cachedValue = list.toArray();
                else
                    cachedValue = list;
                evaluated = true;
            }
        }
        if(i == 1084)
            return Boolean.FALSE;
        else
            return Boolean.TRUE;
    }

    /**
     * Returns the display size of the one column, and 1 when there are several columns, no result
     * set or a metadata error.
     */
    @Override
    public int getValueAt(int i)
        throws SQLException
    {
        if(resultSet != null)
            try
            {
                java.sql.ResultSetMetaData metaData = resultSet.getMetaData();
                if(metaData.getColumnCount() != 1)
                    return 1;
                else
                    return metaData.getColumnDisplaySize(1);
            }
            catch(SQLException e)
            {
                return 1;
            }
        else
            return 1;
    }

    /**
     * -80298029 is returned unless there is exactly one column whose type can be read.
     */
    @Override
    public int getSqlType()
    {
        if(resultSet != null)
            try
            {
                java.sql.ResultSetMetaData metaData = resultSet.getMetaData();
                if(metaData.getColumnCount() != 1)
                    return -80298029;
                else
                    return metaData.getColumnType(1);
            }
            catch(SQLException e)
            {
                return -80298029;
            }
        else
            return -80298029;
    }

    @Override
    public StringBuffer appendTo(StringBuffer stringbuffer)
    {
        return stringbuffer.append(name);
    }

    /**
     * Returns the same instance, so a "clone" shares the result set and the cached state.
     */
    @Override
    public Object clone()
    {
        return this;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    protected void finalize()
    {
        release(-1);
    }

    /**
     * Releases child subqueries first, then the context, then the result set. Close errors are
     * ignored, and resultSet is set to null whatever happens.
     */
    protected void release(int i)
    {
        if(children != null)
        {
            releaseAll(children, i);
            children = null;
        }
        if(context != null)
        {
            context.release(i);
            context = null;
        }
        if(resultSet != null)
            try
            {
                resultSet.close();
            }
            catch(SQLException e) { }
            finally
            {
                resultSet = null;
            }
    }

    /**
     * Each released entry is set to null in the caller's array.
     */
    protected static final void releaseAll(Subquery subqueries[], int i)
    {
        if(subqueries != null)
        {
            for(int j = 0; j < subqueries.length; j++)
                if(subqueries[j] != null)
                {
                    subqueries[j].release(i);
                    subqueries[j] = null;
                }

        }
    }

    /**
     * Returns null rather than an empty array when the list is null or empty.
     */
    protected static Subquery[] createChildren(ObjectArrayList list)
    {
        Subquery subqueries[] = null;
        if(list != null && list.size() > 0)
        {
            subqueries = new Subquery[list.size()];
            list.copyInto(subqueries);
        }
        return subqueries;
    }

    /**
     * The list's entries come first, followed by the existing ones: existing {a, b} with list {c}
     * gives {c, a, b}.
     */
    protected static Subquery[] appendChildren(Subquery subqueries[], ObjectArrayList list)
    {
        if(list == null || list.size() == 0)
            return subqueries;
        if(subqueries == null)
            return createChildren(list);
        Subquery merged[] = new Subquery[subqueries.length + list.size()];
        list.copyInto(merged);
        System.arraycopy(subqueries, 0, merged, list.size(), subqueries.length);
        return merged;
    }

    /**
     * When true, results are read again on every call and never cached, and the list and position
     * are not used.
     */
    protected boolean shared;
    protected QueryContext context;
    protected com.valsalia.sql.common.ResultSetBase resultSet;
    Subquery children[];
    transient String name;
    /**
     * True only after a non-shared subquery has been fully read or answered, at which point
     * cachedValue is final.
     */
    private boolean evaluated;
    /**
     * Holds a single value, a sorted array, a list, a Boolean, or the {list, position} pair of a
     * partial scan, depending on which method filled it.
     */
    private Object cachedValue;
}
