/*
 * Builds a pivoted result in three steps. The constructor forms a query selecting an aggregate of
 * one column together with a pivot column, comparing the pivot column against the given
 * projections. runAggregate then plans that query and lays out the result columns: one per group
 * value, named by the value's text and typed like the aggregate, followed by the pivot column.
 * resolveColumn may append further columns, and sort keys, to the live plan until the result is
 * built. openResultSet runs the plan once and folds the source rows into cached rows; closeCursor
 * releases the plan and the cache.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateFunction;
import com.valsalia.expr.Comparison;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

class AggregateCursor extends AbstractResult {
    private Comparison aggregateSpec;
    private ExecuteRequest query;
    private QueryPlan executor;
    private int argCount;

    // 前 argCount 列对应各分组值，其后为分组列及后来追加的列
    private ColumnDescriptor[] columnDescriptors;
    private CachedRows result;

    /**
     * aggregator is the only entry in names, which bindParams receives first. The aggregate wraps
     * column, and the select list is the aggregate followed by pivotColumn.
     */
    protected AggregateCursor(Object aggregator, String functionName, String column, String pivotColumn, ObjectArrayList projections, String tag) throws SQLException {
        super(tag);
        // 构造适当的查询
        ObjectArrayList names = new ObjectArrayList(1);
        names.add(aggregator);
        ObjectArrayList columns = new ObjectArrayList(2);
        AggregateFunction agg = AggregateFunction.forName(functionName, false, new Object[] { new com.valsalia.expr.Wrapper(column) });
        // forName returns null when functionName is not an aggregate, and that case throws with
        // code 139299.
        if (agg != null) {
            columns.add(agg);
            columns.add(new com.valsalia.expr.Wrapper(pivotColumn));

            ObjectArrayList conditions = new ObjectArrayList(2);
            conditions.add(new com.valsalia.expr.Wrapper(pivotColumn));

            // The comparison's left side is the pivot column and its right side holds the
            // projections. runAggregate evaluates the right side to obtain the group values.
            aggregateSpec = Comparison.create(new com.valsalia.expr.Wrapper(pivotColumn),
                    null, projections.toArray());
            // The conditions list holds the pivot column and is the fourth argument to bindParams.
            query = new ExecuteRequest(null, null, columns, null);
            query.bindParams(names, aggregateSpec, null, conditions, null, null);
        } else
            throw SQLState.SQLException(new StringBuffer().append(functionName).append(" isn't an aggregate function").toString(),
                    139299);
    }

    protected ColumnDef resolveColumn(String path) throws SQLException {
        // Names the base already knows, such as group values and earlier added columns, are
        // returned unchanged.
        ColumnDef cl = super.resolveColumn(path);
        // New columns can only be added while the plan exists and nothing is cached yet. After
        // openResultSet builds the result, the plan is gone and unknown names resolve to null.
        if (cl == null && result == null && executor != null) {
            // The name is looked up in the plan's first row source, so any of that table's columns
            // can be pulled into the pivot result.
            cl = executor.context.rows[0].resolveColumn(path);

            if (cl != null) {
                com.valsalia.expr.Wrapper lf = new com.valsalia.expr.Wrapper(path);

                lf.setValue(cl);
                // The new column joins the request's parameter indexes; its own Wrapper instance
                // stands for it in ctx.values.
                query.paramIndexes.add(lf);
                // 新加入的字段用于排序
                com.valsalia.expr.Wrapper orderKey = new com.valsalia.expr.Wrapper(path);
                orderKey.setValue(cl);
                // A second Wrapper becomes a sort key, inserted just before the last extra
                // parameter.
                query.extraParams.insert(query.extraParams.elements() - 1, orderKey);

                StatementState ctx = (StatementState) executor.context;
                // values, nulls, columnMaps[0], the order arrays and columnDescriptors all grow by one
                // together and must stay the same length.
                ctx.values = ArrayUtil.resize(ctx.values, 0, ctx.values.length, ctx.values.length + 1);
                ctx.values[ctx.values.length - 1] = lf;
                if (ctx.nulls != null)
                    ctx.nulls = (boolean[]) ArrayUtil.resize(ctx.nulls, 0, ctx.nulls.length, ctx.nulls.length + 1);
                executor.columnMaps[0] = (int[]) ArrayUtil.resize((Object) executor.columnMaps[0], 0,
                        executor.columnMaps[0].length, executor.columnMaps[0].length + 1);
                // The new columnMaps entry points at the value slot just added at the end of
                // ctx.values.
                executor.columnMaps[0][executor.columnMaps[0].length - 1] = ctx.values.length - 1;
                // 排序键插在最后一个键之前
                executor.order.expressions = ArrayUtil.resize(executor.order.expressions, 0, executor.order.expressions.length, executor.order.expressions.length + 1);
                // The old last sort key moves one slot right and the new key takes its place. For
                // example, [p, q] grows to [p, q, q] and then becomes [p, orderKey, q].
                executor.order.expressions[executor.order.expressions.length - 1] = executor.order.expressions[executor.order.expressions.length - 2];
                executor.order.expressions[executor.order.expressions.length - 2] = orderKey;
                executor.order.descending = (boolean[]) ArrayUtil.resize(executor.order.descending,
                        0, executor.order.descending.length, executor.order.descending.length + 1);
                executor.order.nullOrdering = (int[]) ArrayUtil.resize((Object) executor.order.nullOrdering,
                        0, executor.order.nullOrdering.length, executor.order.nullOrdering.length + 1);
                executor.order.columnIndexes = (int[]) ArrayUtil.resize((Object) executor.order.columnIndexes, 0,
                        executor.order.columnIndexes.length, executor.order.columnIndexes.length + 1);

                // The added columnIndexes entry holds the index of the last expression, which is
                // the moved former last key.
                executor.order.columnIndexes[executor.order.columnIndexes.length - 1] = executor.order.expressions.length - 1;

                columnDescriptors = (ColumnDescriptor[]) ArrayUtil.resize(columnDescriptors, 0, columnDescriptors.length, columnDescriptors.length + 1);
                // The new descriptor takes its position from its array slot and copies name, type,
                // nullability, sizes and attributes from the resolved table column.
                columnDescriptors[columnDescriptors.length - 1] = new ColumnDescriptor(null, columnDescriptors.length - 1,
                        cl.getName(), cl.getSqlType(), cl.getNullable(), cl.getPrecision(), cl.getByteLength(), cl.getScale(), cl.getAttributes());
                addColumn(columnDescriptors[columnDescriptors.length - 1]);
                // Returns this result's own column at the new position, not the table column that
                // was found.
                cl = getColumn(columnDescriptors.length - 1);
            }
        }

        return cl;
    }

    protected void runAggregate(StatementState ctxBase, BaseStatement st, com.valsalia.expr.RowSource tb, com.valsalia.storage.DatabaseConfig ff) throws SQLException {
        // 准备好目标表，确定结果集的列结构
        StatementState mc = new StatementState(st, tb);

        try {
            // Parameters are handed from ctxBase to the new context only for planning. The finally
            // block clears them on ctxBase even when planning throws, so after this call the base
            // context holds none.
            if (ctxBase.parameters != null) {
                mc.parameters = ctxBase.parameters;
                mc.parameterTypes = ctxBase.parameterTypes;
            }
            executor = ResultFactory.buildSelectPlan(0, null, query, mc, st.getFetchSize(), true, ff);
        } finally {
            if (ctxBase.parameters != null) {
                ctxBase.parameters = null;
                ctxBase.parameterTypes = null;
            }
        }

        // Slot 0 of the planned values is the aggregate and slot 1 the pivot column, matching the
        // order the constructor added them.
        AggregateFunction aggregator = (AggregateFunction) mc.values[0];
        ColumnDescriptor cl = ColumnDef.create(aggregator, ff.encoding);

        // The group values come from evaluating the right side of the comparison; a single value
        // is wrapped into a one-element array.
        Object groupBy = Comparison.evaluate(aggregateSpec.operator, aggregateSpec.right, ff.flags, ff.encoding);
        Object[] groups;

        if (groupBy instanceof Object[])
            groups = (Object[]) groupBy;
        else
            groups = new Object[]{ groupBy };

        // Group names are taken before any type conversion; only aggregateSpec.right is rewritten
        // to the pivot column's type.
        int dataType = TypeUtil.sqlTypeOf(aggregateSpec.left);

        if (!com.valsalia.expr.ParamUtil.isLooseType(dataType)) {
            // For operator 36 the right side is an array whose elements from index 1 onward are
            // converted when their type differs; element 0 is left as it is.
            if (aggregateSpec.operator == 36) {
                Object[] operands = (Object[]) aggregateSpec.right;
                for (int i = 1; i < operands.length; i++)
                    if (TypeUtil.sqlTypeOf(operands[i]) != dataType)
                        operands[i] = com.valsalia.expr.ParamUtil.evaluateAs(dataType, operands[i], ff.flags, ff.encoding);
            } else if (TypeUtil.sqlTypeOf(aggregateSpec.right) != dataType)
                aggregateSpec.right = com.valsalia.expr.ParamUtil.evaluateAs(dataType, aggregateSpec.right, ff.flags, ff.encoding);
        }
        ColumnDescriptor org = (ColumnDescriptor) ((com.valsalia.expr.Wrapper) mc.values[1]).getValue();

        // argCount fixes the layout: positions 0..argCount-1 hold aggregate values, one per group,
        // and position argCount holds the pivot column.
        argCount = groups.length;
        columnDescriptors = new ColumnDescriptor[argCount + 1];
        for (int col = 0; col < argCount; col++) {
            // Each group column is named by the group value's text, uses the aggregate's type, and
            // is marked nullable with code 1.
            columnDescriptors[col] = new ColumnDescriptor(null, col, ObjectArrayUtil.toStringValue(groups[col], ff.encoding), aggregator.getType(), 1, cl.getPrecision(), cl.getByteLength(), cl.getScale(), cl.getAttributes());
        }
        // 最后一列取自分组列
        columnDescriptors[groups.length] = new ColumnDescriptor(null, groups.length,
                org.getName(), org.getSqlType(), org.getNullable(), org.getPrecision(), org.getByteLength(), org.getScale(), org.getAttributes());
        // The boolean false and the encoding are passed on as given.
        super.setColumns(columnDescriptors, false, ff.encoding);
    }

    protected ResultSet openResultSet() throws SQLException {
        // The result is built only once; later calls return the cached rows.
        if (result == null) {
            AbstractResultSet source = ResultFactory.executeSelect(false, executor, false,
                    executor.context.owner.connection.getConfig());

            ObjectArrayList rows = new ObjectArrayList();

            int cc = getColumnCount(); // 总列数
            int sc = source.getColumnCount(); // 查询结果的列数
            Object[] row = new Object[cc];
            Object[] last = null;

            try {
            while (source.next()) {
                // Source column 1 is the aggregate value and column 2 the pivot value. The pivot
                // text picks the output column, and a row whose value resolves to nothing is
                // skipped.
                ColumnDef cl = resolveColumn(source.getString(2));

                if (cl != null) {
                    // Source columns from 2 onward are copied to positions argCount and beyond:
                    // the pivot value first, then any added columns.
                    for (int col = 2; col <= sc; col++)
                        row[argCount + col - 2] = source.getObject(col);

                    boolean next = true;
                    // With no added columns (cc - argCount == 1) every source row becomes its own
                    // output row. Otherwise, a row whose added-column values all equal the
                    // previous output row's is merged into it. For example, with groups A and B
                    // and one added column, (10,"A","x1") then (20,"B","x1") give one row [10, 20,
                    // "A", "x1"].
                    if ((cc - argCount != 1) && last != null) {
                        // 用于判断对比是否属于同一行
                        for (int col = cc - 1; col > argCount; col--) {
                            if (!ObjectArrayUtil.equal(row[col], last[col]))
                                break;

                            if (col == argCount + 1)
                                next = false;
                        }
                    }
                    if (next) {
                        // 新的行
                        row[cl.getIndex()] = source.getObject(1);
                        rows.add((Object) row);
                        last = row;
                        // A fresh array is needed because the stored row stays referenced by rows
                        // and by last.
                        row = new Object[cc];
                    } else
                        last[cl.getIndex()] = source.getObject(1);
                }
            }
            } finally {
                // The source is closed even if reading or resolving fails.
                source.close();
            }

            result = new CachedRows(columnDescriptors, rows, executor.context.owner.connection.getConfig().encoding);
            try {
                // Once the rows are cached the plan is released and nulled, which also ends
                // resolveColumn's ability to add columns.
                executor.release(-1);
            } finally {
                executor = null;
            }
        }
        return result;
    }

    protected void closeCursor(int st) throws SQLException {
        if (executor != null) {
            try {
                // Passes the caller's status to the plan's release; executor is nulled even if
                // release throws.
                executor.release(st);
            } finally {
                executor = null;
            }
        }
        if (result != null) {
            try {
                // An SQLException from closing the cached rows is swallowed, and the field is
                // nulled either way.
                result.close();
            } catch (SQLException e) {
            } finally {
                result = null;
            }
        }
    }
}
