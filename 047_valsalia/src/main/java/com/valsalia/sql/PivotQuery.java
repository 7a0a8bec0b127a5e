/*
 * Builds a pivot result from a query. The constructor resolves the aggregate and the text of each
 * pivot value from the spec. applyPivot rewrites the caller's select and returns an outer select
 * that reads from this object. executePivot runs the rewritten query and lays out the output
 * columns, and openResultSet folds the inner rows into output rows. The calls need that order,
 * since each one uses fields the one before fills, and the built result is reused until
 * releaseResources clears it.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ColumnExpression;
import com.valsalia.aggregate.OperatorNode;
import com.valsalia.aggregate.TypeConversion;
import com.valsalia.concurrent.Identifier;
import com.valsalia.concurrent.SessionOptions;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.CursorResultSet;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Encapsulate Pivot result as a ResultSet
 */
class PivotQuery extends AbstractResultTable
{
    /**
     * Put at slot 0 of the inner select list by applyPivot.
     */
    private Object source;
    private AggregateFunction aggregate;
    private OperatorNode pivotSpec;
    /**
     * Text of each pivot value in spec order; output columns are named by these.
     */
    private String[] pivotValues;
    private SelectNode sourceResult;
    /**
     * Entries {int[]{select column index, pivot value index}, column} for select columns named
     * after a pivot value.
     */
    private ObjectArrayList pivotRows;
    private QueryResult innerResult;
    private ColumnInfo[] columns2;
    private MemoryResultSet result;
    protected PivotQuery(Object select, String function, Object compare_, Object pivotValue, String name, SessionOptions sql) throws SQLException
    {
        super(name, sql);
        source = select;
        // compare_ is the aggregate's only argument; an unknown function name gives null and error
        // 139299.
        aggregate = AggregateFunction.createByName(function, false, new Object[] { compare_ });
        if (aggregate == null)
            throw ConversionErrors.create(function + " isn't an aggregate function", 139299);
        if (pivotValue instanceof OperatorNode) {
            OperatorNode spec = (OperatorNode)pivotValue;
            // Only two spec shapes are accepted: operator 1036, or operator 1081 with null in
            // operand slot 0. Anything else leaves pivotSpec null and fails below.
            if (spec.operator == 1036 || (spec.operator == 1081 && ((Object[]) spec.operand)[0] == null))
            {
                pivotSpec = spec;
                // convert labels
                if (spec.operator == 1036) {
                    // A value written as a column reference is replaced by its name text, so it is
                    // used as a plain label.
                    if (spec.operand instanceof ColumnExpression) {
                        ColumnExpression l5 = (ColumnExpression)spec.operand;
                        spec.operand = l5.getName().getText();
                    }
                } else {
                    Object[] items = (Object[]) spec.operand;
                    // Slot 0 is skipped; the values start at index 1.
                    for (int i = 1; i < items.length; i++) {
                        if (items[i] instanceof ColumnExpression) {
                            ColumnExpression l5 = (ColumnExpression)items[i];
                            items[i] = l5.getName().getText();
                        }
                    }
                }
                // create pivotValues
                Object values
                    = OperatorNode.evaluate(
                    spec.operator, spec.operand,
                    sql.conversionMode,
                    sql.charset
                    );
                // A single evaluated value is wrapped, so there is one pivot value per element,
                // each turned into text with the session charset.
                Object[] valuesArray;
                if (values instanceof Object[]) {
                    valuesArray = (Object[])values;
                } else {
                    valuesArray = new Object[] { values };
                }
                pivotValues = new String [valuesArray.length];
                for (int i = 0; i < valuesArray.length; i++) {
                    pivotValues[i] = ValueConverter.toStr(valuesArray[i], sql.charset);
                }
            }
        }
        // Error 270336 is raised whenever pivotValue is not an OperatorNode or has neither
        // accepted shape.
        if (pivotSpec == null) {
            throw ConversionErrors.create(
                "pivot need a column list but meet " + pivotValue,
                270336);
        }
    }

    /**
     * Changes select in place and appends the aggregate and then the pivot column last.
     * executePivot and openResultSet rely on that order, reading the aggregate second to last and
     * the pivot value last.
     */
    protected SelectNode applyPivot(SelectNode select) throws SQLException {
        // compose SQL selectData
        if (select.groupList == null) {
            select.groupList =  new ObjectArrayList();
        }
        select.groupList.add (pivotSpec.left);
        if (select.limitValue == null) {
            select.limitValue =  new ObjectArrayList();
        }
        select.limitValue.add ( pivotSpec);
        if (select.sortList == null) {
            select.sortList =  new ObjectArrayList();
        } else {
            // An existing sort list is emptied, so its entries don't reach the inner query.
            select.sortList.clear();
        }
        select.selectList.put(0, source);
        // adjust column names
        ObjectArrayList newCols =  new ObjectArrayList(0);
        pivotRows =  new ObjectArrayList(16);
        for (int i = 0; i < select.columns.size(); i++) {
            Object obj = select.columns.getElement(i);
            if (obj instanceof ColumnExpression) {
                ColumnExpression field = (ColumnExpression) obj;
                // A column named after a pivot value becomes a pivot output column: its inner slot
                // is nulled and its indexes are recorded. For example, values {A,B} and columns x,
                // B give {{1,1}, B}.
                int index = ArrayUtil.indexOf(pivotValues, field.getName().getText());
                if (index >= 0) {
                    // remove column and add to pivot list
                    pivotRows.add(new Object[] { new int[] { i, index }, obj });
                    select.columns.put(i, null);
                }
                // add to column names
                field = new ColumnExpression (field.getName());
                // Every ColumnExpression gets a fresh name-only copy carrying its alias in the
                // outer list; other non-null items become columns named by their text.
                field.setAlias (((ColumnExpression)obj).getAlias());
                newCols.add(field);
            } else if (obj != null) {
                newCols.add(new ColumnExpression (obj.toString()));
            }
        }
        select.columns.add(aggregate);
        select.columns.add(pivotSpec.left);
        // With no pivot-named columns, one output column per pivot value is appended in value
        // order.
        if (pivotRows.size() == 0)
            for (int i = 0; i < pivotValues.length; i++)
                newCols.add(new ColumnExpression (pivotValues[i]));
        // kept for executePivot
        sourceResult = select;
        // select from this pivot
        ObjectArrayList selectList = new ObjectArrayList(1);
        selectList.add(this);
        SelectNode self = new SelectNode(null, null, newCols, null);
        self.selectList = selectList;
        return self;
    }
    protected void executePivot(QueryFrame source, QueryFrame target, int maxRows, SessionOptions sql) throws SQLException
    {
        QueryFrame pivotSource = new QueryFrame(target);
        try {
            // The caller's bindings are lent to the inner frame and cleared on source afterwards,
            // even if execution fails.
            if (source.bindings != null)
                pivotSource.bindings = source.bindings;
            // selectData source into memory
            innerResult = QueryExecutor.execute(
                0, null, sourceResult,
                pivotSource, maxRows, true,
                sql
                );
        } finally {
            if (source.bindings != null)
                source.bindings = null;
        }
        // convert the pivot values to the type of the pivot column
        int convert_t = TypeUtil.typeOf(pivotSpec.left);
        // Skipped for a generic column type; otherwise each value whose type differs is converted
        // in place, skipping slot 0 of a 1081 operand.
        if (!TypeConversion.isGenericType(convert_t))
        {
            if (pivotSpec.operator == 1081) {
                Object[] in = (Object[])pivotSpec.operand;
                for (int i = 1 /*skipping pivot column*/; i < in.length; i++)
                    if (TypeUtil.typeOf(in[i]) != convert_t)
                        in[i] = TypeConversion.convert(
                            convert_t, in[i], sql.conversionMode, sql.charset
                            );
            } else if (TypeUtil.typeOf(pivotSpec.operand) != convert_t)
                pivotSpec.operand = TypeConversion.convert(
                    convert_t, pivotSpec.operand, sql.conversionMode, sql.charset
                    );
        }
        // compose pivot columns
        columns2 = new ColumnInfo[pivotSource.columns.length - 2 /*pivot column and aggr column*/ +
            (pivotRows.size() > 0 ? 0 : pivotValues.length)
            ];
        // Output width is the inner column count less the aggregate and pivot columns, plus the
        // pivot values only when pivotRows is empty. For example, 5 inner columns and 3 values
        // give 5 - 2 + 3 = 6.
        int i = 0;
        for (; i < pivotSource.columns.length - 2 /*pivot column and aggr column*/; i++) {
            columns2[i] = LobTarget.createColumn(pivotSource.columns[i], sql.charset);
        }
        // Every pivot column takes this aggregate column's precision, display size, scale and
        // flags, with the aggregate's SQL type.
        ColumnInfo aggrColumn = LobTarget.createColumn(pivotSource.columns[pivotSource.columns.length - 2], sql.charset);
        if (pivotRows.size() > 0)
        {
            for (i = 0; i < pivotRows.size(); i++) {
                Object[] row = (Object[])pivotRows.getElement(i);
                int idx1 = ((int[])row[0])[0];
                int idx2 = ((int[])row[0])[1];
                ColumnExpression field = (ColumnExpression)row[1];
                // The column keeps its select position idx1 and takes the pivot value index as its
                // column index and its alias as its label.
                columns2[idx1] = new ColumnInfo(
                    null, idx2,
                    field.getName().getText(),
                    aggregate.getSqlType(),
                    1,
                    aggrColumn.getPrecision(), aggrColumn.getDisplaySize(), aggrColumn.getScale(), aggrColumn.getFlags()
                    );
                columns2[idx1].setLabel (field.getAlias());
            }
        } else {
            for (i = 0; i < pivotValues.length; i++) {
                // Appended pivot columns start right after the leading columns and are numbered by
                // pivot value order.
                columns2[sourceResult.columns.size()-2/*pivot column and aggr column*/ + i] = new ColumnInfo(
                    null, i,
                    pivotValues[i],
                    aggregate.getSqlType(),
                    1,
                    aggrColumn.getPrecision(), aggrColumn.getDisplaySize(), aggrColumn.getScale(), aggrColumn.getFlags()
                    );
            }
        }
        // set column
        super.initColumns(columns2, false, sql.charset);
    }
    @Override
    protected ResultSet openResultSet() throws SQLException
    {
        // Built on the first call only; innerResult is then released and dropped, so later calls
        // return the same result.
        if (result == null) {
            // wrap the inner result into a MemoryResultSet
            CursorResultSet row = QueryExecutor.createCursor(
                false, innerResult,
                new Identifier(""), null, 0, 0, false, false,
                innerResult.plan.statement.context
                );
            ObjectArrayList buildRows = new ObjectArrayList();
            int columns = getColumnCount();
            // The last inner column is the pivot value, the one before it the aggregate, and
            // earlier ones the group columns.
            int pivotCol = row.columnCount();
            Object[] currentRow = new Object[columns];
            Object[] lastRow = null;
            try {
            while (row.next ()) {
                Object pivotValue = row.getString(pivotCol);
                // Inner rows whose pivot value names no output column are skipped.
                LobTarget pivotColumn = findColumnByName((String)pivotValue);
                if (pivotColumn != null) {
                    for (int i = 0; i < pivotCol-2; i++) {
                        currentRow[i] = row.getObject(i + 1);
                    }
                    boolean addNewRow = true;
                    if (lastRow != null) {
                        // addNewRow turns false only when every group column equals lastRow's, so
                        // adjacent rows of one group merge. For example,
                        // (x1,10,A),(x1,20,B),(x2,5,A) give (x1,10,20) and (x2,5,null); with no
                        // group columns, each row stands alone.
                        for (int i = 0; i < pivotCol-2; i++) {
                            if (ValueConverter.valuesEqual( currentRow[i], lastRow[i], false)) {
                                if (i == pivotCol-3) {
                                    addNewRow = false;
                                }
                            } else break;
                        }
                    }
                    if (addNewRow) {
                        // add current row
                        currentRow[pivotColumn.getIndex()] = row.getObject(pivotCol - 1);
                        buildRows.add(currentRow);
                        lastRow = currentRow;
                        currentRow = new Object[columns];
                    } else {
                        lastRow[pivotColumn.getIndex()] = row.getObject(pivotCol - 1);
                    }
                }
            }
            } finally {
                // The inner cursor is closed even when reading fails.
                row.close();
            }

            // generate tables.columns/rows
            result =  new MemoryResultSet (
                columns2,
                buildRows,
                innerResult.plan.statement.context.settings
                );
            try{
                innerResult.release(-1);
            }
            finally {
                innerResult = null;
            }
        }
        return result;
    }
    @Override
    protected void releaseResources(int operationsCreated) throws SQLException
    {
        // Base resources go first; innerResult and result are nulled even when releasing them
        // throws.
        super.releaseResources(operationsCreated);
        {
            if (innerResult != null) {
                try{
                    innerResult.release(operationsCreated);
                }
                finally {
                    innerResult = null;
                }
            }
        }
        {
            if (result != null) {
                try{
                    result.close();
                }
                catch (SQLException e){
                    // A close failure is swallowed after the finally block clears result.
                    return;
                }
                finally {
                    result = null;
                }
            }
        }
    }

};
