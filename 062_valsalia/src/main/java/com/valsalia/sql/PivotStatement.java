/*
 * Implements PIVOT over a query in a fixed sequence of steps. The constructor builds the aggregate
 * and the list of pivot values. rewriteQuery turns the source query into an inner query that
 * returns grouping columns, then the aggregate, then the pivot key, and runPivot prepares it and
 * sets this cursor's columns. getResultSet runs it once and folds its rows into one output row per
 * run of equal grouping values. Each step reads fields the previous one set (pivotSpec,
 * matchedIndexes, sourceQuery, execution), so calls must come in that order. releaseResources
 * drops the prepared plan and the cached result.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.expression.ColumnReference;
import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Condition;
import com.valsalia.expression.Operation;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectSize;
import java.sql.ResultSet;
import java.sql.SQLException;

class PivotStatement
    extends ResultSetCursor
{
    private Object baseValue;
    private AggregateFunction aggregate;
    private Condition pivotSpec;
    private String[] pivotColumns;
    private SelectBuilder sourceQuery;
    private ObjectArrayList matchedIndexes;
    private QueryPlan execution;
    private ColumnDescriptor[] resultColumns;
    private MemoryResultSet pivotResult;

    /**
     * Requires spec to be a Condition with operator 1036, or 1081 with a null first right-hand
     * element; anything else throws below. The value list is evaluated and each value's text
     * becomes a pivot column name, so values A and B give a pivotColumns array of length 2.
     */
    protected PivotStatement(Object baseValues, String aggregateSpec,
                             Object column, Object spec, String tablename,
                             com.valsalia.concurrent.ConnectionInfo i18n) throws
        SQLException
    {

        super(tablename, i18n);
        this.baseValue = baseValues;

        this.aggregate = AggregateFunction.create(aggregateSpec, false,
            new Object[]
                                                  {column});
        // A null from AggregateFunction.create means the name is not an aggregate.
        if (aggregate == null)
            throw ErrorFactory.create(aggregateSpec + " isn't an aggregate function",
                                 139299);

        //把列表中的列引用换成名字，并求出各 pivot 列名
        if (spec instanceof Condition)
        {
            Condition _value = (Condition) spec;
            // && binds tighter than ||, so this reads: 1036, or 1081 with a null first element.
            if (_value.operator == 1036 ||
                _value.operator == 1081 &&
                ( (Object[]) _value.right)[0] == null)
            {
                this.pivotSpec = _value;
                if (_value.operator == 1036)
                {
                    if (_value.right instanceof ColumnReference)
                    {
                        // A single reference is replaced by its name before evaluation.
                        _value.right = ( (ColumnReference) _value.right).getPath().getName();
                    }
                }
                else
                {
                    Object[] array = (Object[]) _value.right;
                    // Slot 0 is the element required to be null above; the listed values start at
                    // 1.
                    for (int i = 1; i < array.length; i++)
                    {
                        if (array[i] instanceof ColumnReference)
                        {
                            array[i] = ( (ColumnReference) array[i]).getPath().getName();
                        }
                    }
                }
                Object itemValues = Operation.evaluate(_value.operator, _value.right, i18n.mode,
                                        i18n.charset);
                Object[] array2;
                // A single value is wrapped so the naming loop treats one value and many values
                // alike.
                if (itemValues instanceof Object[])
                {
                    array2 = (Object[]) itemValues;
                }
                else
                {
                    array2 = new Object[]
                        {itemValues};
                }
                this.pivotColumns = new String[array2.length];
                for (int i = 0; i < array2.length; i++)
                {
                    this.pivotColumns[i] = KeyEquality.toText(array2[i],
                        i18n.charset);
                }
            }
        }
        // pivotSpec is still null here whenever spec is not a Condition or has another operator.
        if (pivotSpec == null)
            throw ErrorFactory.create("pivot need a column list but meet " + spec,
                                 270336);
    }

    /**
     * 改写原始查询，使其返回 PIVOT 所需的数据，并返回外层查询。
     *
     * @param sQry 原始查询
     * @return 外层查询
     */
    protected SelectBuilder rewriteQuery(SelectBuilder sQry) throws
        SQLException
    {
        // Mutates sQry in place: the pivot column is added to limit, the pivot condition to
        // whereValues, orderValues is emptied and baseValue replaces select-list slot 0.
        if (sQry.limit == null)
        {
            sQry.limit = new ObjectArrayList();
        }
        sQry.limit.add(pivotSpec.left);
        if (sQry.whereValues == null)
        {
            sQry.whereValues = new ObjectArrayList();
        }
        sQry.whereValues.add(pivotSpec);
        if (sQry.orderValues == null)
        {
            sQry.orderValues = new ObjectArrayList();
        }
        else
        {
            sQry.orderValues.clear();
        }
        sQry.selectList.set(0, baseValue);

        ObjectArrayList pivotListItems = new ObjectArrayList(0);
        // Each entry is Object[]{int[]{position in columns, pivot value index}, original
        // reference}, read back in runPivot.
        matchedIndexes = new ObjectArrayList(16);
        for (int i = 0; i < sQry.columns.size(); i++)
        {
            Object column2 = sQry.columns.getElement(i);
            if (column2 instanceof ColumnReference)
            {
                ColumnReference reference = (ColumnReference) column2;
                int index = ArrayUtil.indexOf(pivotColumns, reference.getPath().getName());
                if (index >= 0)
                {
                    //记下与 pivot 列同名的列，之后用聚合结果替换
                    matchedIndexes.add( (Object)new Object[]
                                       {
                                       new int[]
                                       {
                                       i, index}
                                       , column2});
                    // Nulled in the inner column list; runPivot later puts an aggregate-typed
                    // descriptor at this position.
                    sQry.columns.set(i, null);
                }
                // The outer list gets a fresh reference with the same path and alias, whether or
                // not the column matched.
                ColumnReference copy = new ColumnReference(reference.getPath());
                copy.setAlias(reference.getAlias());
                pivotListItems.add(copy);
            }
            else if (column2 != null)
            {
                // Other items are referenced in the outer list by their text; null items are
                // skipped.
                pivotListItems.add(new ColumnReference(column2.toString()));
            }
        }
        // The aggregate and then the pivot column become the inner query's last two columns, and
        // runPivot and getResultSet depend on that order.
        sQry.columns.add(aggregate);
        sQry.columns.add(pivotSpec.left);
        // Without name matches, one outer column per pivot value is appended, so values A and B
        // add columns A and B.
        if (matchedIndexes.size() == 0)
        {
            for (int i = 0; i < pivotColumns.length; i++)
            {
                pivotListItems.add(new ColumnReference(pivotColumns[i]));
            }
        }

        this.sourceQuery = sQry;
        ObjectArrayList list2 = new ObjectArrayList(1);
        // The outer query selects from this cursor itself.
        list2.add(this);
        SelectBuilder select = new SelectBuilder(null, null, pivotListItems,
                                                 null);
        select.selectList = list2;
        return select;
    }

    /**
     * 执行内层查询并生成 PIVOT 的结果列。
     */
    protected void runPivot(ProcedureInfo from, ProcedureInfo dest,
                            int openMode,
                            com.valsalia.concurrent.ConnectionInfo i18n) throws
        SQLException
    {

        // Prepares the inner query with a copy of dest, borrowing from.outer for the preparation;
        // from.outer is cleared afterwards even if preparation fails.
        ProcedureInfo flag = new ProcedureInfo(dest);
        try
        {
            if (from.outer != null)
                flag.outer = from.outer;
            execution = QueryExecutor.prepare(0, null, sourceQuery, flag, openMode, true, i18n);
        }
        finally
        {
            if (from.outer != null)
                from.outer = null;
        }

        // When the pivot column's type resolves, each listed value (from slot 1 on) or the single
        // right-hand value is converted to that type if its own type differs.
        int flagType = ObjectSize.sizeOf(pivotSpec.left);
        if (Converter.resolveType(flagType) >= 0)
        {
            if (pivotSpec.operator == 1081)
            {
                Object[] array2 = (Object[]) pivotSpec.right;
                for (int i = 1; i < array2.length; i++)
                {
                    if (ObjectSize.sizeOf(array2[i]) !=
                        flagType)
                        array2[i] = Converter.convert(flagType,
                            array2[i], i18n.mode, i18n.charset);
                }
            }
            else
            {
                if (ObjectSize.sizeOf(pivotSpec.right) !=
                    flagType)
                    pivotSpec.right = Converter.convert(flagType, pivotSpec.right,
                        i18n.mode, i18n.charset);
            }
        }

        // The last two inner columns are not output. Without matched names, one slot per pivot
        // value is added: 5 inner columns and 3 values give 3 + 3 = 6 slots, and with matches just
        // 3.
        resultColumns = new ColumnDescriptor

            [flag.columns.length - 2 + (matchedIndexes.size() > 0 ? 0 :
                                      pivotColumns.length)];
        for (int i = 0; i < flag.columns.length - 2; i++)
        {
            resultColumns[i] = ResultColumn.toColumn(flag.columns[i],
                i18n.charset);
        }
        // Descriptor of the second-last column, the aggregate, whose length, precision, scale and
        // type info every pivot column copies.
        ColumnDescriptor e = ResultColumn.toColumn(flag.columns[flag.columns.length - 2],
                                    i18n.charset);
        if (matchedIndexes.size() > 0)
        {
            for (int i = 0; i < matchedIndexes.size(); i++)
            {
                Object[] entry = (Object[]) matchedIndexes.getElement(i);
                int cc = ( (int[]) entry[0])[0];
                int ic = ( (int[]) entry[0])[1];
                ColumnReference reference = (ColumnReference) entry[1];
                // A matched column keeps its original position and alias but takes the aggregate's
                // SQL type.
                resultColumns[cc] = new ColumnDescriptor(null,
                    ic,
                    reference.getPath().getName(),
                    aggregate.getSqlType(),
                    1,
                    e.getMaxLength(),
                    e.getPrecision(),
                    e.getScale(),
                    e.getTypeInfo());
                resultColumns[cc].setLabel(reference.getAlias());
            }
        }
        else
        {
            for (int i = 0; i < pivotColumns.length; i++)
            {
                // Pivot value columns start right after the inner query's leading columns, at
                // sourceQuery.columns.size() - 2.
                resultColumns[sourceQuery.columns.size() - 2 + i] = new ColumnDescriptor(null,
                    i,
                    pivotColumns[i],
                    aggregate.getSqlType(),
                    1,
                    e.getMaxLength(),
                    e.getPrecision(),
                    e.getScale(),
                    e.getTypeInfo());
            }
        }
        super.initColumns(resultColumns, false, i18n.charset);
    }

    protected ResultSet getResultSet() throws SQLException
    {
        // Built on the first call only; later calls return the cached set.
        if (pivotResult == null)
        {
            AbstractResultSet pivotSrc =
                QueryExecutor.executeSelect(false,
                     execution,
                     new com.valsalia.concurrent.QueryToken(""),
                     null,
                     0,
                     0,
                     false,
                     false,
                     connectionInfo);
            ObjectArrayList values = new ObjectArrayList();
            int colCount = getColumnCount();
            int srcColCount = pivotSrc.getValueCount();

            Object[] value = new Object[colCount];
            Object[] prevValue = null;
            while (pivotSrc.next())
            {
                // The last inner column, the pivot key, selects the output column by name; rows
                // whose key names no column are skipped.
                ResultColumn ci = findColumnByName(pivotSrc.getString(srcColCount));
                if (ci == null)
                    continue;
                // Grouping values are the first srcColCount - 2 columns, copied into 0-based
                // slots.
                for (int i = 0; i < srcColCount - 2; i++)
                {
                    value[i] = pivotSrc.getObject(i + 1);
                }
                // A row joins the previous output row only if every grouping value equals it, and
                // only adjacent rows are compared. Rows (East, A, 10), (East, B, 20), (West, A, 5)
                // give [East, 10, 20] and [West, 5, null]. With no grouping columns, every row
                // starts a new output row.
                boolean unique = true;
                if (prevValue != null)
                {
                    int i = 0;
                    for (; i < srcColCount - 2; i++)
                    {
                        if (KeyEquality.isEqual(value[i], prevValue[i], false))
                        {
                            if (i == srcColCount - 3)
                            {
                                unique = false; //existed already
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                if (unique)
                {
                    value[ci.getIndex()] = pivotSrc.getObject(srcColCount - 1);
                    values.add( (Object)value);
                    prevValue = value;
                    // A fresh array is needed because the stored row object is kept in values.
                    value = new Object[colCount];
                }
                else
                {
                    // For a repeated group, the aggregate is written into the stored row.
                    prevValue[ci.getIndex()] = pivotSrc.getObject(srcColCount -
                        1);
                }
            }
            pivotSrc.close();
            pivotResult = new MemoryResultSet(resultColumns, values,
                                              connectionInfo.charset);
            try
            {
                // The plan is released once the cache exists, and execution is nulled even if
                // release fails, so releaseResources will not release it again.
                execution.releaseFrom( -1);
            }
            finally
            {
                execution = null;
            }
        }
        return pivotResult;
    }


    protected void releaseResources(int threadId) throws SQLException
    {
        // After the parent's release, this frees the plan if getResultSet never did and closes the
        // cached result, ignoring close errors; both fields end up null.
        super.releaseResources(threadId);
        if (execution != null)
        {
            try
            {
                execution.releaseFrom(threadId);
            }
            finally
            {
                execution = null;
            }
        }
        if (pivotResult != null)
        {
            try
            {
                pivotResult.close();
            }
            catch (SQLException ex)
            {}
            finally
            {
                pivotResult = null;
            }
        }
    }
}
