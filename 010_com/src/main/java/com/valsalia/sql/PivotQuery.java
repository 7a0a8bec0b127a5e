package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A table pivoted on one of its columns: source PIVOT (function(argument) FOR column IN (values))
 * alias. It has a row for each group of equal values in the source's other columns, and for each
 * of the values a column holding the function over the argument of the group's rows whose pivot
 * column has that value. The counterpart of IndexResultSet (UNPIVOT), and planned and read the
 * same way: the source is read through SELECT * FROM source.
 */
class PivotQuery extends RowCursor {
    private Object source;
    private final String function;
    private final Object argument;
    private final ColumnSet pivot;
    private SelectIntoOutfile table;
    private PreparedResult p;
    private ColumnInfo[] columns;
    private MemoryResultSet r;
    private int[] groupColumns;
    private int pivotColumn = -1, argumentColumn = -1;

    protected PivotQuery(Object source, String function, Object argument, Object values, String alias, StorageConfig config) throws SQLException {
        super(alias, config);
        this.source = source;
        this.function = function;
        this.argument = argument;
        this.pivot = (ColumnSet) values;
    }

    /** The caller's select now reads this table; this table reads every column of the source. */
    protected SelectIntoOutfile rewriteSelect(SelectIntoOutfile in) throws SQLException {
        ObjectArrayList all = new ObjectArrayList(1);
        all.add(new String[0]);
        ObjectArrayList from = new ObjectArrayList(1);
        from.add(source);
        table = new SelectIntoOutfile(null, null, all, null).bind(from, null, null, null, null, null);
        in.buffer.set(0, this);
        return in;
    }

    /** The pivot's values, each as given in the IN list. */
    private Object[] pivotValues() {
        return pivot.value instanceof Object[] ? (Object[]) pivot.value : new Object[] { pivot.value };
    }

    /** The position of the source column NAME names (a NamedValue), -1 for none. */
    private static int indexOf(WrappedTable t, Object name) {
        if (name instanceof NamedValue)
            for (int i = 0; i < t.values.length; i++)
                if (t.values[i] instanceof NamedValue && ((NamedValue) t.values[i]).getIdent().matches(((NamedValue) name).getIdent()))
                    return i;
        return -1;
    }

    protected void runPlan(ResourceHolder in, ResourceHolder select, int queryType, StorageConfig config) throws SQLException {
        WrappedTable t2 = new WrappedTable(select);
        try {
            if (in.entries != null)
                t2.entries = in.entries;
            p = ConnectionUtil.openSelect(0, null, table, t2, queryType, true, config);
        } finally {
            in.entries = null;
        }
        pivotColumn = indexOf(t2, pivot.operand);
        argumentColumn = indexOf(t2, argument);
        if (pivotColumn < 0)
            throw com.dorlafen.global.ErrorFactory.create("Failed to find pivot column " + pivot.operand, 213249);
        ObjectArrayList groups = new ObjectArrayList();
        ObjectArrayList cols = new ObjectArrayList();
        for (int i = 0; i < t2.values.length; i++)
            if (i != pivotColumn && i != argumentColumn) {
                groups.add(Integer.valueOf(i));
                cols.add(ColumnValue.toColumn(t2.values[i], config.charset));
            }
        groupColumns = new int[groups.getSize()];
        for (int i = 0; i < groupColumns.length; i++)
            groupColumns[i] = ((Integer) groups.getElement(i)).intValue();
        // A value column has the argument's type; COUNT counts in an INTEGER.
        boolean count = "COUNT".equalsIgnoreCase(function);
        ColumnInfo type = argumentColumn < 0 || count ? null : ColumnValue.toColumn(t2.values[argumentColumn], config.charset);
        Object[] values = pivotValues();
        for (int i = 0; i < values.length; i++) {
            String name = values[i] instanceof NamedValue && ((NamedValue) values[i]).getAlias() != null
                    ? ((NamedValue) values[i]).getAlias()
                    : String.valueOf(Operators.evaluate(values[i], config.maxPages, config.charset));
            ColumnInfo c = type == null ? new ColumnInfo(null, 9, name, Types.INTEGER, 1, 10, 0, 0, name) : new ColumnInfo();
            if (type != null) {
                c.copyFrom(type);
                c.setColumnName(name);
            }
            cols.add(c);
        }
        columns = new ColumnInfo[cols.getSize()];
        cols.copyInto(columns);
        super.setColumns(columns, false, config.charset);
    }

    @Override
    protected ResultSet openResultSet() throws SQLException {
        // The result is built once and cached in r.
        if (r == null) {
            StorageConfig config = p.statement.handle.connProps;
            Object[] values = Operators.evaluateAll(pivotValues(), config.maxPages, config.charset);
            BaseResultSet rs = ConnectionUtil.select(false, p, new CancelToken(""), null, 0, 0, false, false, config);
            LinkedHashMap<List<Object>, AggregateFunction[]> groups = new LinkedHashMap<>();
            try {
            while (rs.next()) {
                Object value = rs.getObject(pivotColumn + 1);
                int k = 0;
                while (k < values.length && !Boolean.TRUE.equals(Operators.evaluate(1036, value, values[k], 0, config.charset)))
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
                        if ((sums[i] = AggregateFunction.create(function, false, new Object[] { null })) == null)
                            throw com.dorlafen.global.ErrorFactory.create("PIVOT can't use " + function + " as an aggregate function", 139299);
                    groups.put(java.util.Arrays.asList(key), sums);
                }
                // A null argument counts in no aggregate; without an argument column every row counts.
                Object arg = argumentColumn < 0 ? null : rs.getObject(argumentColumn + 1);
                if (arg != null || argumentColumn < 0) {
                    sums[k].setValue(arg);
                    sums[k].accumulate(config.maxPages, config.charset);
                }
            }
            }
            finally {
                rs.close();
            }
            ObjectArrayList rows = new ObjectArrayList(groups.size());
            for (java.util.Map.Entry<List<Object>, AggregateFunction[]> e : groups.entrySet()) {
                Object[] row = new Object[columns.length];
                e.getKey().toArray(row);
                for (int i = 0; i < values.length; i++)
                    row[groupColumns.length + i] = e.getValue()[i].evaluate(0, config.charset);
                rows.add(row);
            }
            r = new MemoryResultSet(columns, rows, config.charset);
            try {
                p.release(-1);
            } finally {
                p = null;
            }
        }
        return r;
    }

    @Override
    protected void releaseIndex(int type) throws SQLException {
        super.releaseIndex(type);
        PreparedResult plan = p;
        MemoryResultSet result = r;
        p = null;
        r = null;
        try {
            if (plan != null)
                plan.release(type);
        } finally {
            if (result != null)
                result.close();
        }
    }
}
