package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A table pivoted on one of its columns: source PIVOT (function(argument) FOR column IN (values))
 * alias, as the parser's actions build it (WindowedSource, the name they give it, and
 * PivotAggregate, SelectCommand's, are this one class; in no file). It has a row for each group of
 * equal values in the source's other columns and, for each of the values, a column holding the
 * function over the argument of the group's rows whose pivot column has that value. The FOR item
 * is the comparison of the pivot column with the IN list (a BinaryValue, the list an Object[]).
 * The counterpart of AutoKeyResult (UNPIVOT), planned and read as it is: the source is read
 * through SELECT * FROM source, as release 010's helper-written PivotQuery reads it.
 */
class PivotAggregate extends CachedRowSet {
    private Object source;
    private String function;
    private Object argument;
    private BinaryValue pivot;
    private SelectCommand query;
    private BlockNode execution;
    private ColumnInfo[] columns;
    private CachedResultSet cachedResult;
    private int[] groupColumns;
    private int pivotColumn = -1;
    private int argumentColumn = -1;

    protected PivotAggregate(Object source, String function, Object argument, Object values, String alias,
            OpenOptions options) {
        super(alias, options);
        this.source = source;
        this.function = function;
        this.argument = argument;
        this.pivot = (BinaryValue) values;
    }

    /** The caller's select now reads this table, and this table every column of the source. */
    protected SelectCommand buildPlan(SelectCommand select) {
        ObjectList all = new ObjectList(1);
        all.add(new String[0]);
        query = new SelectCommand(null, null, all, null);
        query.sources = new ObjectList(1);
        query.sources.add(source);
        select.sources.set(0, this);
        return select;
    }

    /** The pivot's values, as the IN list gives them. */
    private Object[] pivotValues() {
        return pivot.right instanceof Object[] ? (Object[]) pivot.right : new Object[] {pivot.right};
    }

    /** The position of the source column a NamedExpression names, -1 for none. */
    private static int indexOf(Object[] values, Object name) {
        if (name instanceof NamedExpression)
            for (int i = 0; i < values.length; i++)
                if (((ColumnInfo) values[i]).getName().equalsIgnoreCase(((NamedExpression) name).getName()))
                    return i;
        return -1;
    }

    /**
     * Plans the source's query, lent the subqueries of the query that reads this table (as
     * AutoKeyResult.buildColumns), and lays out the columns: the source's other columns, then one
     * per pivot value, named by its alias or its value, typed as the argument (COUNT an INTEGER).
     */
    protected void buildColumns(QueryBase qFrom, QueryBase templateQFrom, int maxrows, OpenOptions options)
            throws SQLException {
        QueryBase qf = new QueryBase(templateQFrom);
        try {
            if (qFrom.children != null)
                qf.children = qFrom.children;
            execution = IndexMaintainer.compileSelect(0, null, query, qf, maxrows, true, options);
        } finally {
            qFrom.children = null;
        }
        pivotColumn = indexOf(qf.values, pivot.left);
        argumentColumn = indexOf(qf.values, argument);
        if (pivotColumn < 0)
            throw ErrorFactory.create("Failed to find pivot column " + pivot.left, 213249);
        ObjectList cols = new ObjectList(qf.values.length);
        groupColumns = new int[qf.values.length - (argumentColumn < 0 ? 1 : 2)];
        for (int i = 0, g = 0; i < qf.values.length; i++)
            if (i != pivotColumn && i != argumentColumn) {
                groupColumns[g++] = i;
                cols.add(ResultValue.toColumn(qf.values[i], options.encoding));
            }
        ColumnInfo type = argumentColumn < 0 || "COUNT".equalsIgnoreCase(function) ? null
                : ResultValue.toColumn(qf.values[argumentColumn], options.encoding);
        Object[] values = pivotValues();
        for (int i = 0; i < values.length; i++) {
            String name = values[i] instanceof NamedExpression && ((NamedExpression) values[i]).getAlias() != null
                    ? ((NamedExpression) values[i]).getAlias()
                    : String.valueOf(ExprUtil.evaluate(values[i], options.contextId, options.encoding));
            cols.add(type == null ? new ColumnInfo(null, 9, name, Types.INTEGER, 1, 10, 0, 0, name)
                    : new ColumnInfo(null, 9, name, type));
        }
        columns = new ColumnInfo[cols.size()];
        cols.copyInto(columns);
        super.initColumns(columns, false, options.encoding);
    }

    /** The pivoted rows, built once from the source's rows and cached; the plan is released then. */
    protected ResultSet openResultSet() throws SQLException {
        if (cachedResult == null) {
            OpenOptions options = execution.query.request.connection.getOptions();
            Object[] values = pivotValues();
            for (int i = 0; i < values.length; i++)
                values[i] = ExprUtil.evaluate(values[i], options.contextId, options.encoding);
            AbstractResultSet rs = IndexMaintainer.openQuery(false, execution, new OperationState(""), null, 0, 0,
                    false, false, options);
            LinkedHashMap<List<Object>, AggregateFunction[]> groups = new LinkedHashMap<List<Object>, AggregateFunction[]>();
            try {
            while (rs.next()) {
                Object value = rs.getObject(pivotColumn + 1);
                int k = 0;
                while (k < values.length && !Boolean.TRUE.equals(ExprUtil.evaluate(37, value, values[k], 0, options.encoding)))
                    k++;
                if (k == values.length)
                    continue;
                Object[] key = new Object[groupColumns.length];
                for (int i = 0; i < key.length; i++)
                    key[i] = rs.getObject(groupColumns[i] + 1);
                AggregateFunction[] sums = groups.get(java.util.Arrays.asList(key));
                if (sums == null) {
                    sums = new AggregateFunction[values.length];
                    for (int i = 0; i < sums.length; i++)
                        if ((sums[i] = AggregateFunction.create(function, false, new Object[] {null})) == null)
                            throw ErrorFactory.create("PIVOT can't use " + function + " as an aggregate function", 139299);
                    groups.put(java.util.Arrays.asList(key), sums);
                }
                // A null argument counts in no aggregate; without an argument column every row counts.
                Object arg = argumentColumn < 0 ? null : rs.getObject(argumentColumn + 1);
                if (arg != null || argumentColumn < 0) {
                    sums[k].setValue(arg);
                    sums[k].addRow(options.contextId, options.encoding);
                }
            }
            } finally {
                rs.close();
            }
            ObjectList rows = new ObjectList(groups.size());
            for (java.util.Map.Entry<List<Object>, AggregateFunction[]> e : groups.entrySet()) {
                Object[] row = new Object[columns.length];
                e.getKey().toArray(row);
                for (int i = 0; i < values.length; i++)
                    row[groupColumns.length + i] = e.getValue()[i].evaluate(options.contextId, options.encoding);
                rows.add(row);
            }
            cachedResult = new CachedResultSet(columns, rows, options.encoding);
            try {
                execution.releaseResources(-1);
            } finally {
                execution = null;
            }
        }
        return cachedResult;
    }

    /** Releases a plan that never ran and closes the cached result, as AutoKeyResult does. */
    protected void closeCursor(int status) throws SQLException {
        super.closeCursor(status);
        if (execution != null) {
            try {
                execution.releaseResources(status);
            } finally {
                execution = null;
            }
        }
        if (cachedResult != null) {
            try {
                cachedResult.close();
            } catch (SQLException e) {
            } finally {
                cachedResult = null;
            }
        }
    }
}
