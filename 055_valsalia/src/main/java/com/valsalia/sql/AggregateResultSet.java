/*
 * Turns an aggregate over one column, grouped by a key column and limited to a list of key values,
 * into a wide result. It has one column per key value holding that value's aggregate, then the key
 * column, then any columns added later by name. The constructor only describes the query in a
 * BetweenNode, and populateColumns plans it and derives the column descriptors. openResultSet runs
 * the plan once, folds its rows into that layout and caches them as a JdbcResultSet. Until that
 * run, getColumnByName can widen the query and rebuild the plan.
 */
package com.valsalia.sql;

import com.valsalia.cache.AggregateFunction;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.Query;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <code>AggregateResultSet</code> is the internal result set built from
 * an aggregate query whose values become columns.
 */
class AggregateResultSet extends AbstractCursorResultSet {

    /**
     * Aggregate query definition
     */
    private BetweenNode aggregateQuery;
    /**
     * Plan of the running query
     */
    private PlanNode currentQuery;
    /**
     * Number of value columns
     */
    private int inputColumnCount;
    /**
     * Set of query columns
     */
    private QualifiedName[] columns2;
    /**
     * Result set
     */
    private JdbcResultSet resultRows;

    /**
     * Creates new <code>AggregateResultSet</code> instance for the given aggregate function.
     */
    protected AggregateResultSet(Object outputTable, String ownerId,
                                 String prefixId, String keyId, ObjectArrayList firstPattern, String escape) throws SQLException {
        // The select list holds the aggregate of prefixId followed by keyId. A second list holds
        // keyId alone, and the condition compares keyId with the pattern values. An unknown
        // function name raises an SQLException before anything is built.
        super(escape);
        ObjectArrayList first = new ObjectArrayList(1);
        first.add(outputTable);
        ObjectArrayList second = new ObjectArrayList(2);
        int n = AggregateFunction.lookupId(ownerId);
        if (n >= 0) {
            second.add(new AggregateFunction(n, new ColumnRef(prefixId)));
            second.add(new ColumnRef(keyId));
            ObjectArrayList old = new ObjectArrayList(2);
            old.add(new ColumnRef(keyId));
            BinaryExpr from;
            from = BinaryExpr.create(new ColumnRef(keyId), null,
                    firstPattern.toArray());
            aggregateQuery = new BetweenNode(first,
                    null,
                    null, second, from,
                    null,
                    old,
                    null
            );
        } else {
            throw SQLState.SQLException(ownerId + " isn't an aggregate function",
                    139299);
        }
    }

    /**
     * This only applies when a name is not yet a column and the query has not run. The name is
     * then looked up in the plan's first input cursor. On a hit, a ColumnRef for it is added to
     * the select list and to the escape list just before its last entry, the plan is rebuilt, and
     * a descriptor is appended as the new last column. Once the rows are cached, unknown names
     * return null.
     */
    protected Row getColumnByName(String name) throws SQLException {
        Row result = super.getColumnByName(name);
        if (result == null && resultRows == null && currentQuery != null) {
            result = currentQuery.handle.cursors[0].getColumnByName(name);
            if (result != null) {
                // clear the values of the previous run
                ((ColumnRef) ((AggregateFunction) (aggregateQuery.second.get(0))).getArgument()).setValue(null);
                for (int i = 1; i < aggregateQuery.second.size(); i++) {
                    ((ColumnRef) aggregateQuery.second.get(i)).setValue(null);
                }
                ((ColumnRef) ((BinaryExpr) aggregateQuery.firstPattern.get(0)).left).
                        setValue(null);
                for (int i = 0; i < aggregateQuery.escape.size(); i++) {
                    ((ColumnRef) aggregateQuery.escape.get(i)).setValue(null);
                }
                // rebuild the query with the new column
                aggregateQuery.second.add(new ColumnRef(name));
                aggregateQuery.escape.insert(aggregateQuery.escape.size() - 1,
                        new ColumnRef(name));
                ResultBuffer outStream =
                        new ResultBuffer(currentQuery.handle.owner,
                                currentQuery.handle.input);
                PlanNode selectPlan = SqlExecutor.buildSelectPlan(0,
                        null, aggregateQuery, outStream, outStream.owner.getFetchSize(),
                        true, outStream.owner.connection.rowLimit,
                        outStream.owner.connection.getDatabasePath());
                // currentQuery points at the new plan even if releasing the old one throws.
                try {
                    currentQuery.release(0);
                } finally {
                    currentQuery = selectPlan;
                }
                // The array grows by one and the new column takes the old length as its index. For
                // example, four value columns plus the key give length 5, so the added column sits
                // at index 5.
                columns2 = (QualifiedName[]) ArrayUtil.resizeArray(columns2, 0,
                        columns2.length, columns2.length + 1);
                columns2[columns2.length - 1] = new QualifiedName(null,
                        columns2.length - 1, result.getTypeName(), result.getType(), result.getNullable(),
                        result.getDefaultDisplaySize(), result.getSize(),
                        result.getScale(), result.getAlias());
                addColumn(columns2[columns2.length - 1]);
                result = getColumn(columns2.length - 1);
            }
        }
        return result;
    }

    /**
     * Initializes result set fields in given specifications.
     */
    protected void populateColumns(SqlStatement statement, Query q, int rowsAffected,
                                   int grids, int process, String availableTables) throws SQLException {
        // After planning, the aggregate and key expressions are read back from the buffer, and the
        // key condition is read from the plan's metadata. The condition's right side is evaluated
        // to the key values, and each value gets one output column.
        ResultBuffer betweenNode = new ResultBuffer(statement, q);
        currentQuery = SqlExecutor.buildSelectPlan(0, null, aggregateQuery,
                betweenNode, statement.getFetchSize(), true, process,
                availableTables);
        AggregateFunction funcExpr = (AggregateFunction) betweenNode.charData[0];
        QualifiedName type = Row.toColumn(funcExpr, availableTables);
        BinaryExpr condExpr = (BinaryExpr) currentQuery.meta.values[0];
        Object fixedObj =
                BinaryExpr.evaluate(condExpr.operator, condExpr.right, process,
                        availableTables);
        Object[] values =
                fixedObj instanceof Object[] ? (Object[]) fixedObj : new Object[]
                        {fixedObj};
        // For key types that are not character data, pattern values are converted to the key's
        // type. With operator 35 the right side is an array whose first element is skipped.
        // Otherwise the single right operand is converted.
        int expType = ExprOperators.typeOf(condExpr.left);
        if (!ExprOperators.isCharacterData(expType)) {
            if (condExpr.operator == 35) {
                Object[] l =
                        (Object[]) condExpr.
                        right;
                for (int i = 1; i < l.length; i++) {
                    if (ExprOperators.typeOf(l[i]) != expType) {
                        l[i] = ExprOperators.convertToType(expType, l[i], process,
                                availableTables);
                    }
                }
            } else if (ExprOperators.typeOf(condExpr.right) != expType) {
                condExpr.right =
                        ExprOperators.convertToType(expType, condExpr.right,
                                process,
                                availableTables);
            }
        }
        QualifiedName expr =
                (QualifiedName) ((ColumnRef) betweenNode.charData[1]).
                        getValue();
        // Example: three pattern values give four descriptors. Indices 0 to 2 are named by the
        // values' string forms and use the function's SQL type and the aggregate's sizes. Index 3
        // is copied from the key expression's descriptor.
        inputColumnCount = values.length;
        columns2 = new QualifiedName[inputColumnCount + 1];
        for (int i = 0; i < inputColumnCount; i++) {
            columns2[i] = new QualifiedName(null, i,
                    ValueConverter.asString(values[i],
                            availableTables), funcExpr.getSqlType(), 1,
                    type.getDefaultDisplaySize(), type.getSize(),
                    type.getScale(), type.getAlias());
        }
        columns2[values.length] =
                new QualifiedName(null,
                        values.length, expr.getTypeName(),
                        expr.getType(), expr.getNullable(),
                        expr.getDefaultDisplaySize(),
                        expr.getSize(), expr.getScale(),
                        expr.getAlias());
        initColumns(columns2, availableTables);
    }

    /**
     * Runs the aggregate query once and collects its rows.
     */
    protected ResultSet openResultSet() throws SQLException {
        // Only the first call executes the plan, and later calls return the cached rows. Releasing
        // and clearing the plan afterwards also stops getColumnByName from adding columns.
        if (resultRows == null) {
            RowReader frs =
                    SqlExecutor.executeSelect(false, currentQuery, false,
                            currentQuery.handle.owner.connection.rowLimit, currentQuery.handle.owner.connection.getConfig().charSet);
            ObjectArrayList list = new ObjectArrayList();
            int fields = getFieldCount();
            int columns = frs.getColumnCount();
            Object[] last,
                    value = new Object[fields];
            last = null;
            try {
            for (; frs.next(); ) {
                // Column 2 carries the key value, and its string form names the target column.
                // Rows whose key matches no column are skipped.
                Row h = getColumnByName(frs.getString(2));
                if (h != null) {
                    // Result columns 2 onward fill the slots from inputColumnCount up, so the key
                    // lands at inputColumnCount and any added columns follow it.
                    for (int i = 2; i <= columns; i++) {
                        value[inputColumnCount + i - 2] =
                                frs.getObject(i);
                    }
                    // a new row starts unless all trailing columns equal those of the last row
                    boolean newRow = true;
                    // Rows merge only when columns exist beyond the key. The loop walks down from
                    // the last slot and clears newRow only on reaching inputColumnCount + 1 with
                    // every compared value equal. For example, with inputColumnCount 3 and fields
                    // 6, slots 5 and 4 must match the previous row, and then this key's aggregate
                    // is written into that row.
                    if (fields - inputColumnCount != 1 && last != null) {
                        for (int i = fields - 1;
                             i > inputColumnCount &&
                                     ValueConverter.valueEquals(value[i], last[i]); i--) {
                            if (i == inputColumnCount + 1) {
                                newRow = false;
                            }
                        }
                    }
                    // A new row gets the aggregate in its key's slot and a fresh array is started.
                    // A merged row reuses the current array for the next result row.
                    if (newRow) {
                        value[h.getTypeCode()] = frs.getObject(1);
                        list.add((Object) value);
                        last = value;
                        value = new Object[fields];
                    } else {
                        last[h.getTypeCode()] = frs.getObject(1);
                    }
                }
            }
            }
            finally {
                frs.close();
            }
            resultRows = new JdbcResultSet(columns2, list, 0, currentQuery.handle.owner.connection.getConfig().charSet);
            try {
                currentQuery.release(-1);
            } finally {
                currentQuery = null;
            }
        }
        return resultRows;
    }

    /**
     * Cleanups cursor state.
     */
    protected void close(int grids) throws SQLException {
        // clear input cursors
        if (currentQuery != null) {
            // A plan that never ran is released with the given mode, and it is cleared even if
            // release throws.
            try {
                currentQuery.release(grids);
            } finally {
                currentQuery = null;
            }
        }
        if (resultRows != null) {
            // An SQLException from closing the cached rows is swallowed, and resultRows is cleared
            // either way.
            try {
                resultRows.close();
            } catch (SQLException e) {
                return;
            } finally {
                resultRows = null;
            }
        }
    }
}
