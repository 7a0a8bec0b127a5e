/*
 * Compiles and runs SQL statements over a set of row sources. A ResourceHolder's indexes array
 * holds the tables by position, and its lruMap maps table names and aliases to those positions.
 * Parsed expressions are bound against these tables, and the tables each expression reads are
 * worked out. From that, the WHERE conditions are sorted into per-level, per-table lists inside a
 * RowFilter. The compile methods (select, update, delete, insert) fill the holder and return plan
 * objects, which the matching execute methods or openResultSet read, so a compile call must come
 * before its run. Rows are produced by a nested loop over the tables, in position order or in a
 * sort-group order. The loop goes one level deeper on each accepted row and backs up when a table
 * runs out, narrowing each table's row ids with index lookups that joinCursors intersects.
 * DISTINCT, GROUP BY and ORDER BY pass through ResultBuilder stages, and compound selects combine
 * the row lists of their child plans.
 */
package com.valsalia.sql;

import com.valsalia.rowset.ByteRowList;
import com.valsalia.rowset.DisjointSets;
import com.valsalia.rowset.IndexMapping;
import com.valsalia.rowset.RowCursor;
import com.valsalia.rowset.RowAccessor;
import com.valsalia.rowset.RowWriter;
import com.valsalia.expr.Aggregate;
import com.valsalia.expr.ArrayLiteral;
import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ColumnRef;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.ExpressionSet;
import com.valsalia.expr.Expression;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.OperatorExpr;
import com.valsalia.expr.ParamSource;
import com.valsalia.expr.Placeholder;
import com.valsalia.expr.ResultBuilder;
import com.valsalia.expr.UnaryExpr;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BaseList;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectIntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/*
 * Dependency markers used in the dependency lists built by computeDependencies:
 * -2147483548 aggregate, -2147483546 placeholder, -2147483545 constant,
 * -2147483544 first table, -2147483543 last/outer table.
 */
public final class StatementExecutor {

    /**
     * Bit flags combined into the p_flag argument of validateExpression and computeDependencies.
     * This bit allows aggregates, which throw when it is clear. Select-list and ORDER BY items
     * pass it. GROUP BY keys, WHERE conditions and update values pass 0.
     */
    private static final int selectClauseFlag = 1;
    /**
     * When set, plain column references and table functions met outside any aggregate are
     * collected into the select's calculatedExprs. computeDependencies adds it on a second pass
     * over aggregated select items. compileSelect then requires every collected item to be a
     * DISTINCT or GROUP BY column.
     */
    private static final int columnReferenceFlag = 1 << 1;
    /**
     * Set only while descending into an aggregate's argument. A second aggregate found under it
     * throws, and the argument's columns are not collected into calculatedExprs.
     */
    private static final int insideAggregateFlag = 1 << 2;
    /**
     * Lets validateExpression create the select's aggregate list when the holder has none yet.
     * HAVING items pass 11, which is 1 + 2 + 8: select clause, column collection and this bit.
     */
    private static final int aggregateAllowedFlag = 1 << 3;

    /**
     * Static helpers only.
     */
    private StatementExecutor() {
    }

    /**
     * Throws when the alias of p_name, or its table name when there is no alias, already maps to a
     * position of zero or more in p_index. An alias is the only name checked when present, so one
     * table can appear twice under different aliases.
     */
    private static final void checkDuplicateName(QualifiedName p_name, ObjectIntHashtable p_index) throws SQLException {
        if (p_name.getLabel() != null) {
            if (p_index.get(p_name.getLabel()) >= 0) {
                throw SQLState.SQLException(
                        "Alias name " +
                        p_name.getLabel() +
                        " has been declared more than one time in a same statement.",
                        212992);
            }
        } else if (p_index.get(p_name.getTableName()) >= 0) {
            throw SQLState.SQLException(
                    "Table name " +
                    p_name.getTableName() +
                    " has been declared more than one time in a same statement.",
                    212992);
        }
    }

    /**
     * Maps both the table name and the label to the same position, so either one resolves. put
     * overwrites an earlier entry, so a repeated name ends at the latest position.
     */
    protected static void registerNames(ObjectIntHashtable p_index, AbstractRowSet p_table, int p_position) {
        if (p_table.getTableName() != null) {
            p_index.put(p_table.getTableName(), p_position);
        }
        if (p_table.getLabel() != null) {
            p_index.put(p_table.getLabel(), p_position);
        }
    }

    /**
     * Places one FROM source at a_do[position], handled by kind. A subquery holder is stored as
     * is. A context is bound and its inner names are exposed. Any other source is treated as a
     * QualifiedName and opened through the connection after the duplicate check. The last two
     * arguments are passed straight to the bind or open call.
     */
    protected static void bindTableSource(int clientType, AbstractRowSet[] a_do, int position, Object p_tableSource, RowSnapshot p_def, int p_maxRows, int sensitivity) throws SQLException {
        if (p_tableSource instanceof IndexedStatementHolder) {
            // The holder is only stored here. compileSelect binds it to its compiled subquery
            // after resolveDeleteExpressions has filled the holder's buffers.
            a_do[position] = (IndexedStatementHolder) p_tableSource;
        } else if (p_tableSource instanceof Context) {
            Context context = (Context) p_tableSource;
            a_do[position] = context;
            context.bind(p_def.owner, p_def.config, p_maxRows, sensitivity);
            // For a non-correlated or unnamed context, every name known inside the context maps to
            // the context's own position. A qualified reference to an inner table therefore lands
            // on the context, and findColumn then asks it for the full dotted name.
            if (!context.correlated || context.getTableName() == null) {
                Object[] i_names = context.snapshot.lruMap.keys();
                for (int i = 0; i < i_names.length; i++) {
                    p_def.lruMap.put(i_names[i], position);
                }
            }
        } else {
            // The duplicate check reads lruMap, so it only catches sources that earlier calls
            // already registered through the line below.
            checkDuplicateName((QualifiedName) p_tableSource, p_def.lruMap);
            a_do[position] = p_def.owner.connection.openTable(clientType, (QualifiedName) p_tableSource, p_maxRows, sensitivity, true, true);
        }
        // Registration comes last, once the source is in place, so a later source with the same
        // name or alias fails checkDuplicateName.
        registerNames(p_def.lruMap, a_do[position], position);
    }

    /**
     * Disposes every non-null source, passing p_rownum through. A null array is ignored.
     */
    protected static final void closeSources(AbstractRowSet[] p_source, int p_rownum) {
        if (p_source != null) {
            for (int i = 0; i < p_source.length; i++) {
                if (p_source[i] != null) {
                    try {
                        // A failing dispose is swallowed so the remaining sources are still
                        // disposed.
                        p_source[i].dispose(p_rownum);
                    } catch (SQLException ex2) {}
                    // Clearing the slot makes a second call on the same array skip this source.
                    p_source[i] = null;
                }
            }
        }
    }

    /**
     * Binds table functions to their row set and adds their dependency to list. It returns false
     * only when p_validate is set and the table reference cannot be resolved. In every other
     * failing case it throws.
     */
    private static boolean resolveFunctionCall(IntList list, FunctionCall call, ResourceHolder p_def, boolean p_validate) throws SQLException {
        // Starts as the constant marker, so a call that is not tied to a table adds the constant
        // marker to list and counts as constant.
        int p_position = -2147483545;
        switch (call.getFunctionId()) {
        // These four ids take a table reference in parameter 0 and receive the bound row set in
        // parameter 1.
        case 66:
        case 74:
        case 90:
        case 91:
            {
                Object object = call.getParameter(0);
                // With no argument the call binds to the only table. With two or more tables,
                // p_position keeps the negative constant marker, fails the range test below and so
                // becomes an error.
                if (object == null) {
                    if (p_def.indexes.length == 1) {
                        p_position = 0;
                    }
                } else if (object instanceof Number) {
                    // Numeric references are 1-based. An argument of 2 selects position 1, and 0
                    // gives -1, which fails the range test.
                    p_position = ((Number) object).intValue() - 1;
                } else {
                    // Any other argument is looked up in lruMap as a table name or alias. An
                    // unknown name yields a negative position.
                    p_position = p_def.lruMap.get(object);
                }
                if (p_position >= 0 && p_position < p_def.indexes.length) {
                    AbstractRowSet p_table = p_def.indexes[p_position];
                    // When a name leads to a context, the loop follows the same name down through
                    // non-correlated contexts to the row set inside them. References by number, or
                    // with no argument, use the row set found at the position.
                    if (p_table instanceof Context && object != null &&
                        !(object instanceof Number)) {
                        Context context;
                        int perferIndex;
                        for (; p_table instanceof Context && !((Context) p_table).correlated;
                               p_table = context.snapshot.indexes[perferIndex]) {
                            context = (Context) p_table;
                            perferIndex = context.snapshot.lruMap.get(object);
                        }
                    }
                    call.setParameter(1, p_table);
                    // Id 91 is still bound to its table but reports the constant marker, so it
                    // adds no table dependency.
                    if (call.getFunctionId() == 91) {
                        p_position = -2147483545;
                    }
                    break;
                }
                // In validate mode an unresolved reference is reported by returning false instead
                // of throwing.
                if (p_validate) {
                    return false;
                }
                throw SQLState.SQLException(
                        "Invalid nWorkArea or cTableAlias in " +
                        call + ".",
                        212992);
            }
        // Ids 67 and 107 are folded at compile time into fixed values read from the connection:
        // its user name and its catalog. validateExpression later keeps these two ids out of
        // calculatedExprs.
        case 67:
            call.setValue(((BaseConnection) p_def.owner.getConnection()).
                          getConnectionInfo().user);
            break;
        case 107:
            call.setValue(((BaseConnection) p_def.owner.getConnection()).
                          getCatalog());
            break;
        // Ids 149 and 150 get a SequenceFunction in parameter 1, built from the connection, the id
        // itself and parameter 0.
        case 149:
        case 150:
            call.setParameter(1,
                    new SequenceFunction(
                            (BaseConnection) p_def.owner.getConnection(),
                            call.getFunctionId(), call.getParameter(0)));
            break;
        default:
            break;
        }
        // list is null when called from resolveExpression, which only binds names and records no
        // dependencies.
        if (list != null) {
            addToSet(list, p_position);
        }
        return true;
    }

    /**
     * Finds a column description for a possibly qualified name. It returns null when nothing
     * matches, and callers then try select-list aliases or an enclosing scope.
     */
    private static ColumnInfo findColumn(String s, ResourceHolder holder) throws
            SQLException {
        int j = s.indexOf('.');
        ColumnInfo column = null;
        // With no usable dot, the whole text is searched in every table in position order and the
        // first match wins. 'price', '.price' and 'price.' all take this path.
        if (j <= 0 || j >= s.length() - 1) {
            for (int i = 0; i < holder.indexes.length; i++) {
                column = holder.indexes[i].getColumnByName(s);
                if (column != null) {
                    break;
                }
            }
        } else {
            // s1 is the qualifier before the first dot, looked up as a table name or alias.
            String s1 = s.substring(0, j);
            int k = holder.lruMap.get(s1);
            if (k >= 0) {
                AbstractRowSet jsttable1 = holder.indexes[k];
                String s2 = s.substring(j + 1);
                // A context is asked for the whole dotted name, a plain table only for the part
                // after the dot.
                if (jsttable1 instanceof Context) {
                    column = jsttable1.getColumnByName(s);
                } else {
                    column = jsttable1.getColumnByName(s2);
                }
            } else {
                // For an unknown qualifier only contexts are searched, each with the full dotted
                // name, and the first hit wins.
                for (int i = 0; i < holder.indexes.length; i++) {
                    if (holder.indexes[i] instanceof Context) {
                        column = holder.indexes[i].getColumnByName(s);
                        if (column != null) {
                            break;
                        }
                    }
                }
            }
        }
        return column;
    }

    /**
     * Binds names inside an expression tree to the holder's tables without recording dependencies;
     * compileInsert uses it for VALUES items. It recurses through operators, function parameters
     * and arrays, and leaves constants and other objects unchanged.
     */
    protected static final void resolveExpression(Object expr, ResourceHolder holder) throws SQLException {
        if (expr instanceof Expression) {
            // Placeholders are pointed at the holder's parameter config.
            if (expr instanceof Placeholder) {
                ((Placeholder) expr).setParams(holder.config);
            } else if (expr instanceof ColumnInfo) {
                ColumnInfo column = (ColumnInfo) expr;
                // The column's schema display name selects the table position through lruMap.
                int idx = holder.lruMap.get(column.getSchema().getDisplayName());
                if (idx < 0) {
                    // Inside a subquery an unknown table is retried in the enclosing scope. The
                    // recursion moves outward until a scope knows the name or a non-subquery
                    // holder throws.
                    if (holder instanceof SubqueryContext) {
                        resolveExpression(column,
                                ((SubqueryContext) holder).scope);
                    } else {
                        throw SQLState.SQLException(
                                "Invalid cursor name: " + column.getSchema() + ".",
                                212992);
                    }
                } else {
                    ColumnInfo i_col = holder.indexes[idx].getColumnByName(
                            column.getTypeDeclaration());
                    if (i_col == null) {
                        throw SQLState.SQLException(
                                "Invalid column: " + column,
                                213249);
                    }
                    // The parsed column object is filled from the table's column through copyFrom
                    // rather than swapped out, so the expression tree keeps the same object.
                    column.copyFrom(i_col);
                }
            } else if (expr instanceof ColumnRef) {
                ColumnRef columnRef = (ColumnRef) expr;
                Object source = columnRef.getSource();
                // An unbound reference is searched first in the tables, then among select-list
                // aliases. A reference that is already bound is resolved through its source.
                if (source == null) {
                    ColumnInfo column = findColumn(columnRef.getName(), holder);
                    if (column == null) {
                        if (holder instanceof RowSnapshot &&
                            ((RowSnapshot) holder).columnAliasIndex != null) {
                            RowSnapshot ctx = (RowSnapshot) holder;
                            int perferIndex = ctx.columnAliasIndex.get(
                                    columnRef.getName());
                            if (perferIndex >= 0) {
                                columnRef.setSource(ctx.selectList[perferIndex]);
                            }
                        }
                        if (columnRef.getSource() == null) {
                            throw SQLState.SQLException(
                                    "Invalid column: " + columnRef,
                                    213249);
                        }
                    } else {
                        columnRef.setSource(column);
                    }
                } else {
                    resolveExpression(source, holder);
                }
            } else if (expr instanceof FunctionCall) {
                FunctionCall call = (FunctionCall) expr;
                if (FunctionCall.isTableFunction(call)) {
                    // A table function binds its table reference. list is null here, so nothing is
                    // recorded.
                    resolveFunctionCall(null, call, holder, false);
                } else {
                    resolveExpression(call.getParameters(), holder);
                }
            } else if (expr instanceof BinaryExpr) {
                BinaryExpr c = (BinaryExpr) expr;
                resolveExpression(c.left, holder);
                resolveExpression(c.right, holder);
            } else if (expr instanceof UnaryExpr) {
                resolveExpression(((UnaryExpr) expr).operand, holder);
            } else if (expr instanceof OperatorExpr) {
                resolveExpression(((OperatorExpr) expr).operands, holder);
            } else if (expr instanceof Aggregate) {
                // This binder does not handle aggregates, so any aggregate it meets is rejected.
                throw SQLState.SQLException(
                        "The aggregate function " + expr +
                        " can only be used in SELECT statement.",
                        270336);
            }
        } else if (expr instanceof Object[]) {
            Object[] arr = (Object[]) expr;
            // Arrays, such as function parameters or operator operands, are walked element by
            // element.
            for (int i = 0; i < arr.length; i++) {
                resolveExpression(arr[i], holder);
            }
        }
    }

    /**
     * Adds expr to calculatedExprs unless that same object is already there. The match is by
     * identity, so two equal but distinct objects are both kept. The scan runs from the end, where
     * the newest entries are.
     */
    private static final void addExpression(Object expr, RowSnapshot select) {
        for (int i = select.calculatedExprs.size() - 1;
                     i >= 0;
                     i--) {
            if (select.calculatedExprs.get(i) ==
                expr) {
                return;
            }
        }
        select.calculatedExprs.add(expr);
    }

    /**
     * Swaps p_client for p_server where p_client sits directly inside p_expr, and returns whether
     * a swap happened. Only one level is searched, except that OperatorExpr operands are searched
     * as an array. validateExpression uses this so repeated occurrences of an aggregate share the
     * instance already listed.
     */
    private static final boolean replaceAggregate(Object p_expr, Aggregate p_client, Aggregate p_server) {
        if (p_expr instanceof Expression) {
            if (p_expr instanceof ColumnRef) {
                ColumnRef ref = (ColumnRef) p_expr;
                if (ref.getSource() == p_client) {
                    ref.setSource(p_server);
                    return true;
                }
            } else if (p_expr instanceof BinaryExpr) {
                BinaryExpr c = (BinaryExpr) p_expr;
                // A binary node is checked left side first, and only the first matching side is
                // replaced.
                if (c.left == p_client) {
                    c.left = p_server;
                    return true;
                }
                if (c.right == p_client) {
                    c.right = p_server;
                    return true;
                }
            } else if (p_expr instanceof FunctionCall) {
                FunctionCall call = (FunctionCall) p_expr;
                Object[] parameters = call.getParameters();
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i] == p_client) {
                        call.setParameter(i, p_server);
                        return true;
                    }
                }
            } else if (p_expr instanceof UnaryExpr) {
                UnaryExpr expr = (UnaryExpr) p_expr;
                if (expr.operand == p_client) {
                    expr.operand = p_server;
                    return true;
                }
            } else if (p_expr instanceof OperatorExpr) {
                OperatorExpr op = (OperatorExpr) p_expr;
                // Operands are an Object[], so they are handled by the array branch below.
                return replaceAggregate(op.operands, p_client, p_server);
            }
        } else if (p_expr instanceof Object[]) {
            Object[] arr = (Object[]) p_expr;
            // Arrays and lists are scanned from the end, and only the last identity match is
            // replaced.
            for (int i = arr.length - 1; i >= 0; i--) {
                if (arr[i] == p_client) {
                    arr[i] = p_server;
                    return true;
                }
            }
        } else if (p_expr instanceof BaseList) {
            BaseList list = (BaseList) p_expr;
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) == p_client) {
                    list.set(i, p_server);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks an expression tree and binds names the way resolveExpression does. It adds to p_index
     * every table position the tree reads, plus markers for placeholders, aggregates and outer
     * references. It also collects aggregates and, under columnReferenceFlag, plain columns into
     * the RowSnapshot. parent is the node holding expr and is used to swap duplicate aggregates.
     * p_conditions carries the chain of alias expansions under way. With p_validate set, name
     * errors return false, while aggregate placement errors always throw.
     */
    protected static final boolean validateExpression(IntList p_index, BaseList p_conditions, int p_flag, Object expr, Object parent, ResourceHolder p_def, boolean p_validate) throws SQLException {
        if (expr instanceof Expression) {
            if (expr instanceof Placeholder) {
                ((Placeholder) expr).setParams(p_def.config);
                // The placeholder marker is kept apart by computeDependencies and sorts first in
                // its result.
                addToSet(p_index, -2147483546);
            } else if (expr instanceof ColumnInfo) {
                ColumnInfo column = (ColumnInfo) expr;
                // A bound column's table is found through its schema display name.
                int idx = p_def.lruMap.get(column.getSchema().getDisplayName());
                if (idx < 0) {
                    if (!(p_def instanceof SubqueryContext)) {
                        if (p_validate) {
                            return false;
                        }
                        throw SQLState.SQLException(
                                "Invalid cursor name: " +
                                column.getSchema() + ".",
                                212992);
                    }
                    // Inside a subquery, a table this scope does not know is taken to be an outer
                    // one and recorded as the outer marker. It is not checked against the outer
                    // scope on this path.
                    idx = -2147483543;
                }
                addToSet(p_index, idx);
            } else if (expr instanceof ColumnRef) {
                ColumnRef columnRef = (ColumnRef) expr;
                if (columnRef.getSource() == null) {
                    ColumnInfo column = findColumn(columnRef.getName(), p_def);
                    if (column == null) {
                        // The name is not a column of any table, so it is tried as a select-list
                        // alias. The aliased expression is then validated in place of the
                        // reference.
                        if (p_def instanceof RowSnapshot &&
                            ((RowSnapshot) p_def).columnAliasIndex != null) {
                            RowSnapshot select = (RowSnapshot) p_def;
                            int perferIndex = select.columnAliasIndex.get(columnRef.getName());
                            if (perferIndex >= 0) {
                                // When the caller passed no chain, one is created for this
                                // expansion and dropped afterwards. A chain passed in keeps
                                // growing across nested expansions.
                                boolean bRemove = p_conditions == null;
                                if (bRemove) {
                                    p_conditions = new ObjectList(5);
                                }
                                p_conditions.add(select.selectList[perferIndex]);

                                // an alias that refers back to itself through other aliases
                                for (int i = 0; i < p_conditions.size(); i++) {
                                    if (expr == p_conditions.get(i)) {
                                        Object ref1 = expr;
                                        // For the error text, the second name is the neighbouring
                                        // chain entry: the one before, or the one after when the
                                        // match is first, clamped to the last slot. With a
                                        // one-entry chain the index goes 1 then back to 0, so both
                                        // names are the same object.
                                        int ref2Idx = (i > 0) ? i - 1 : i + 1;
                                        if (ref2Idx == p_conditions.size()) {
                                            ref2Idx--;
                                        }
                                        Object ref2 = p_conditions.get(ref2Idx);
                                        // When both names are the same object, the reference's
                                        // alias is shown as the second name. Otherwise each side
                                        // is shown by its alias when it has one.
                                        if (ref1 == ref2 &&
                                            ref1 instanceof ColumnRef) {
                                            ref2 = ((ColumnRef) ref1).getAlias();
                                        } else {
                                            if (ref1 instanceof ColumnRef &&
                                                ((ColumnRef) ref1).getAlias() != null) {
                                                ref1 = ((ColumnRef) ref1).getAlias();
                                            }
                                            if (ref2 instanceof ColumnRef &&
                                                ((ColumnRef) ref2).getAlias() != null) {
                                                ref2 = ((ColumnRef) ref2).getAlias();
                                            }
                                        }
                                        throw SQLState.SQLException(
                                                "Across reference: " +
                                                ref1 +
                                                " and " +
                                                ref2,
                                                213249);
                                    }
                                }

                                // An aliased reference joins the chain, so a later expansion that
                                // comes back to it is caught as a cycle.
                                if (expr instanceof ColumnRef &&
                                    ((ColumnRef) expr).getAlias() != null) {
                                    p_conditions.add(expr);
                                }
                                // The reference is bound before recursing, so nested passes see it
                                // as already resolved.
                                columnRef.setSource(select.selectList[perferIndex]);
                                // Recursing into the aliased select item adds that item's table
                                // dependencies to p_index. The select list becomes the parent, so
                                // duplicate aggregates inside the item can be swapped there.
                                if (!validateExpression(p_index, p_conditions,
                                        p_flag,
                                        select.selectList[perferIndex],
                                        select.selectList, p_def, p_validate)) {
                                    return false;
                                }
                                if (bRemove) {
                                    p_conditions = null;
                                }
                            }
                        }

                        // Still unbound: outside a subquery this is an invalid column. Inside one
                        // it is looked up in the enclosing scope.
                        if (columnRef.getSource() == null) {
                            if (!(p_def instanceof SubqueryContext)) {
                                if (p_validate) {
                                    return false;
                                }
                                throw SQLState.SQLException(
                                        "Invalid column: " +
                                        columnRef,
                                        213249);
                            }
                            SubqueryContext sub = (SubqueryContext) p_def;
                            // The enclosing scope is checked with a throwaway list and flag 0, so
                            // only binding and errors matter there. Its table positions are not
                            // merged into p_index, which gets the outer marker instead.
                            if (!validateExpression(new IntList(1), null, 0, expr, parent, sub.scope, p_validate)) {
                                return false;
                            }
                            // Marking the CachedResult reset makes every later expression that
                            // holds that CachedResult depend on the outer marker as well.
                            sub.scope.statements[sub.depth].reset = true;
                            addToSet(p_index, -2147483543);
                        }
                    } else {
                        // A column found in a table is bound first. Its position is then looked up
                        // by the column's schema name, and a name missing from lruMap throws or
                        // returns false.
                        columnRef.setSource(column);
                        int idx = p_def.lruMap.get(column.getSchema().getDisplayName());
                        if (idx < 0) {
                            if (p_validate) {
                                return false;
                            }
                            throw SQLState.SQLException(
                                    "Invalid cursor name: " +
                                    column.getSchema() + ".",
                                    212992);
                        }
                        addToSet(p_index, idx);
                    }
                } else if (!validateExpression(p_index, p_conditions,
                                               p_flag,
                                               columnRef.getSource(),
                                               columnRef, p_def, p_validate)) {
                    return false;
                }

                // Plain column references are collected only when column collection is on and the
                // walk is not inside an aggregate.
                if ((p_flag & columnReferenceFlag) != 0 &&
                    (p_flag & insideAggregateFlag) == 0 &&
                    columnRef.getSource() instanceof ColumnInfo) {
                    addExpression(columnRef,
                                  (RowSnapshot) p_def);
                }
            } else if (expr instanceof FunctionCall) {
                FunctionCall call = (FunctionCall) expr;
                if (FunctionCall.isTableFunction(call)) {
                    if (!resolveFunctionCall(p_index, call, p_def, p_validate)) {
                        return false;
                    }

                    // Table functions are collected the same way, apart from ids 67 and 107, which
                    // resolveFunctionCall already turned into fixed values.
                    if ((p_flag & columnReferenceFlag) != 0 &&
                        (p_flag & insideAggregateFlag) == 0 &&
                        call.getFunctionId() != 67 &&
                        call.getFunctionId() != 107) {
                        addExpression(call,
                                      (RowSnapshot) p_def);
                    }
                } else if (!validateExpression(p_index, p_conditions, p_flag,
                                               call.getParameters(),
                                               call, p_def, p_validate)) {
                    return false;
                }
            } else if (expr instanceof BinaryExpr) {
                BinaryExpr c = (BinaryExpr) expr;
                if (!validateExpression(p_index, p_conditions, p_flag,
                                        c.left, c, p_def, p_validate)) {
                    return false;
                }
                if (!validateExpression(p_index, p_conditions, p_flag,
                                        c.right, c, p_def, p_validate)) {
                    return false;
                }
            } else if (expr instanceof UnaryExpr) {
                UnaryExpr c = (UnaryExpr) expr;
                if (!validateExpression(p_index, p_conditions, p_flag,
                                        c.operand, c, p_def, p_validate)) {
                    return false;
                }
            } else if (expr instanceof OperatorExpr) {
                OperatorExpr op = (OperatorExpr) expr;
                if (!validateExpression(p_index, p_conditions, p_flag,
                                        op.operands, op, p_def, p_validate)) {
                    return false;
                }
            } else if (expr instanceof Aggregate) {
                Aggregate client = (Aggregate) expr;
                // An aggregate is rejected outside SELECT, inside another aggregate's argument,
                // and in any clause whose flag lacks selectClauseFlag.
                if (!(p_def instanceof RowSnapshot)) {
                    throw SQLState.SQLException(
                            "The aggregate function " + expr +
                            " can only be used in SELECT statement.",
                            270336);
                }
                if ((p_flag & insideAggregateFlag) != 0) {
                    throw SQLState.SQLException(
                            "The aggregate function " + client +
                            " is contained in other aggregate function.",
                            270336);
                }
                if ((p_flag & selectClauseFlag) == 0) {
                    throw SQLState.SQLException(
                            "The aggregate function " + expr +
                            " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.",
                            270336);
                }
                // The argument is validated with insideAggregateFlag added, so nested aggregates
                // throw and the argument's columns are not collected.
                if (!validateExpression(p_index, p_conditions,
                                        (p_flag | insideAggregateFlag),
                                        client.getValue(), client,
                                        p_def, p_validate)) {
                    return false;
                }
                // Aggregates of type 3 also add the outer marker. computeDependencies turns that
                // marker into a dependency on the last table only.
                if (client.getType() == 3) {
                    addToSet(p_index, -2147483543);
                }
                // Every aggregate adds the aggregate marker. computeDependencies removes it and,
                // for select-list items, sets the item's aggregated flag.
                addToSet(p_index, -2147483548);

                RowSnapshot select = (RowSnapshot) p_def;
                if (select.aggregates == null) {
                    // With no aggregate list yet, only a pass carrying aggregateAllowedFlag may
                    // create one, and any other pass rejects the aggregate.
                    if ((p_flag & aggregateAllowedFlag) == 0) {
                        throw SQLState.SQLException(
                                "The aggregate function " + client +
                                " should be in select-list.",
                                270336);
                    }
                    select.aggregates = new ObjectList();
                }
                // An aggregate matching one already listed is replaced in its parent by the listed
                // instance, so one accumulator serves both occurrences. For example, SUM(x)
                // written twice in the select list yields a single list entry. The aggregate is
                // appended instead when there is no match or when the parent does not hold it
                // directly.
                int idx = select.aggregates.indexOf(client);
                if (idx < 0 ||
                    !replaceAggregate(parent, client,
                                      (Aggregate) select.aggregates.get(idx))) {
                    select.aggregates.add(client);
                }
            } else if (expr instanceof CachedResult) {
                // A CachedResult marked reset depends on the outer row, so it adds the outer
                // marker.
                if (((CachedResult) expr).reset) {
                    addToSet(p_index, -2147483543);
                }
            } else if (expr instanceof ArrayLiteral) {
                ArrayLiteral call = (ArrayLiteral) expr;
                if (!validateExpression(p_index, p_conditions, p_flag,
                                        call.getArgs(), call, p_def, p_validate)) {
                    return false;
                }
            }
        } else if (expr instanceof Object[]) {
            Object[] arr = (Object[]) expr;
            for (int i = 0; i < arr.length; i++) {
                if (!validateExpression(p_index, p_conditions, p_flag,
                                        arr[i], parent, p_def, p_validate)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the sorted dependency list of one entry of p_conditions, which is either an Object[]
     * or an ObjectList. The list holds real table positions and at most one marker of each kind,
     * normalised so callers can read it by position. Validation errors throw, because p_validate
     * is passed as false.
     */
    private static int[] computeDependencies(Object p_conditions, int p_position, ResourceHolder p_def, int p_flag) throws SQLException {
        Object expr;
        if (p_conditions instanceof Object[]) {
            expr = ((Object[]) p_conditions)[p_position];
        } else {
            expr = ((ObjectList) p_conditions).get(p_position);
        }

        // Sized for one entry per table, though markers can add a few more.
        IntList list = new IntList(p_def.indexes.length);
        validateExpression(list, null, p_flag, expr, p_conditions, p_def, false);

        // Only an item of the select list itself is flagged as aggregated. The second pass with
        // columnReferenceFlag collects the plain columns the item reads outside its aggregates,
        // for the DISTINCT or GROUP BY check in compileSelect.
        if ((p_flag & selectClauseFlag) != 0 &&
            list.removeValue(-2147483548)) {
            RowSnapshot select = (RowSnapshot) p_def;
            if (select.selectList == p_conditions) {
                select.aggregated[p_position] = true;
                validateExpression(list, null,
                                   (p_flag | columnReferenceFlag),
                                   expr, p_conditions, p_def, false);
            }
        }

        // The placeholder and constant markers are taken out so the remaining entries can be
        // judged, and the placeholder marker is put back at the end.
        boolean hasCVar = list.removeValue(-2147483546);
        list.removeValue(-2147483545);
        // The first-table marker is dropped when anything else was found, so it survives only as
        // the sole entry.
        if (list.size() > 1) {
            list.removeValue(-2147483544);
        }
        // An outer reference overrides all table positions, so the item is evaluated at the last
        // table level.
        boolean isOREntry = list.removeValue(-2147483543);
        if (isOREntry) {
            list.clear();
        }
        if (isOREntry) {
            addToSet(list, -2147483543);
        }
        // An item that read no table is constant.
        if (list.size() == 0) {
            addToSet(list, -2147483545);
        }
        if (hasCVar) {
            addToSet(list, -2147483546);
        }
        // All markers lie just above Integer.MIN_VALUE, so sorting puts them ahead of real
        // positions: placeholder, then constant, then first-table, then last-table marker. For
        // example, a.x + ? with a at position 2 gives {-2147483546, 2}, and a lone ? gives
        // {-2147483546, -2147483545}. Callers step past index 0 when it holds the placeholder
        // marker and read the next entry.
        int[] return_value = list.toArray();
        ArrayUtil.sort(return_value);
        return return_value;
    }

    /**
     * Returns the one real table position all entries agree on, ignoring negative markers, or -1
     * when none exists. {-2147483546, 3} gives 3, since the marker is replaced by the first real
     * entry. {1, 2} gives -1 once the second real position differs. {-2147483545} gives -1 because
     * only a marker was seen. a_sources must not be empty.
     */
    public final static int commonIndex(int[] a_sources) {
        int table = a_sources[0];
        for (int i = 1; i < a_sources.length; i++) {
            if (table != a_sources[i]) {
                if (table < 0) {
                    table = a_sources[i];
                } else if (a_sources[i] >= 0) {
                    return -1;
                }
            }
        }
        if (table < 0) {
            return -1;
        } else {
            return table;
        }
    }

    /**
     * Returns true for a fixed set of operator codes. For codes 35, 36 and 33 it returns true only
     * when the right operand array has the shape tested here. analyzeJoinConditions builds
     * per-side keys and index lookups only for binary conditions where this returns true.
     * analyzeFilter leaves such conditions in the start-of-join list rather than moving them to
     * their table's own level.
     */
    private static boolean isNonDeterministic(BinaryExpr expr) {
        return expr.operator == 25 ||
                expr.operator == 201 ||
                expr.operator == 32 ||
                expr.operator == 27 ||
                expr.operator == 28 ||
                expr.operator == 29 ||
                expr.operator == 30 ||
                (expr.operator == 36 &&
                 ((Object[]) expr.right)[0] == null) ||
                (expr.operator == 35 &&
                 ((Object[]) expr.right)[0] == null) ||
                (expr.operator == 33 &&
                 ((Object[]) expr.right)[2] == null &&
                 (((Object[]) expr.right).length == 5 &&
                  (((Number) ((Object[]) expr.right)[4]).intValue() >= 0) ||
                  ((Object[]) expr.right).length == 7)) ||
                expr.operator == 76 ||
                expr.operator == 82;
    }

    /**
     * Builds one rank per table position, where a lower rank sorts earlier in reorderTables. Only
     * conditions that analyzeJoinConditions gave keys contribute.
     */
    private static int[] computeCostWeights(int p_size, ObjectList c_conditions, ObjectList costs) {
        int[] rank = new int[p_size];
        for (int k = 0; k < costs.size(); k++) {
            ColumnMeta cost = (ColumnMeta) costs.get(k);
            if (cost.keys == null) {
                continue;
            }
            int flag = 0;
            // A leading placeholder marker is skipped. If the first remaining entry is still a
            // marker, constant or outer, the condition adds no weight.
            if (cost.types[0] == -2147483546) {
                flag = 1;
            }
            if (cost.types[flag] < 0) {
                continue;
            }
            // The condition reads exactly one table.
            if (flag == cost.types.length - 1) {
                // The weight depends on the operator unless both sides of a two-sided condition
                // read this same table.
                if (cost.keys.length != 2 ||
                    ArrayUtil.binarySearch(cost.keys[0], cost.types[flag]) < 0 ||
                    ArrayUtil.binarySearch(cost.keys[1], cost.types[flag]) < 0) {
                    for (int i = 0; i < cost.names.length; i++) {
                        if (cost.offsets[i] > 0) {
                            // The base weight is 10000 for operators 25 and 32 and for non-binary
                            // conditions, 9000 for 33, 8000 for 35 and 5000 for any other
                            // operator. Index offsets 2, 3 and 4 add 4000, 3000 and 2000.
                            int length = 10000;
                            if (c_conditions.get(k) instanceof BinaryExpr) {
                                switch (((BinaryExpr) c_conditions.get(k)).operator) {
                                case 25:
                                case 32:
                                    break;
                                case 33:
                                    length = 9000;
                                    break;
                                case 35:
                                    length = 8000;
                                    break;
                                default:
                                    length = 5000;
                                    break;
                                }
                            }
                            switch (cost.offsets[i]) {
                            case 2:
                                length += 4000;
                                break;
                            case 3:
                                length += 3000;
                                break;
                            case 4:
                                length += 2000;
                                break;
                            default:
                                break;
                            }

                            // The weight is subtracted, so a table with a usable single-table
                            // index condition moves forward. An operator-33 condition on a column
                            // with offset 2 lowers the rank by 9000 + 4000 = 13000. Only the first
                            // indexed side counts.
                            rank[cost.types[flag]] -= length;
                            break;
                        }
                    }
                } else {
                    // A condition whose two sides both read this table lowers its rank by only
                    // 100.
                    rank[cost.types[flag]] -= 100;
                }
            } else {
                // Every table a join condition reads drops by 1,000,000, so joined tables sort
                // ahead of tables that only have their own filters.
                for (int i = flag; i < cost.types.length; i++) {
                    rank[cost.types[i]] -= 1000000;
                }
                // Each indexed side raises its first real table's rank by one, which tends to
                // place that table after the other side's. analyzeJoinConditions can only use the
                // index when the indexed side's highest table is the condition's last table.
                for (int i = 0; i < cost.offsets.length; i++) {
                    if (cost.offsets[i] > 0) {
                        int first = 0;
                        if (cost.keys[i][0] == -2147483546) {
                            first = 1;
                        }
                        rank[cost.keys[i][first]]++;
                    }
                }
            }
        }
        return rank;
    }

    /**
     * Reorders the tables of a multi-table select by computeCostWeights rank. It then rewrites
     * every position-based structure (cost lists, lruMap and the indexes array) to match.
     */
    private static void reorderTables(ResourceHolder resHolder, ObjectList a_conditions, ObjectList a_costs) {
        if (resHolder.indexes.length <= 1 ||
            !(resHolder instanceof RowSnapshot)) {
            return;
        }
        int len = resHolder.indexes.length;
        int[] rank = computeCostWeights(len, a_conditions, a_costs);
        // Groups table positions by rank, with equal ranks sharing a group.
        DisjointSets sets = new DisjointSets(len);
        for (int i = 0; i < len; i++) {
            sets.add(rank[i], i);
        }
        // With ties, walking the raw rank array would visit the same group twice, so the distinct
        // keys are used. With no ties, every rank is its own key.
        if (sets.size() != len) {
            rank = sets.keys();
        }
        ArrayUtil.sort(rank);
        int[] aindex = new int[len];
        boolean flag = false;
        int p = 0;
        // aindex maps an old position to a new one: groups are taken in ascending rank and their
        // members numbered in turn. Ranks [-5000, -1000000, 0] for tables 0, 1 and 2 give aindex
        // [1, 0, 2], so table 1 moves to the front. flag records whether any table moved.
        for (int i = 0; i < rank.length; i++) {
            int[] subindex = sets.get(rank[i]);
            for (int j = 0; j < subindex.length; j++) {
                if (subindex[j] != p) {
                    flag = true;
                }
                aindex[subindex[j]] = p;
                p++;
            }
        }

        RowSnapshot select = (RowSnapshot) resHolder;
        // No table moved, so nothing needs remapping.
        if (!flag) {
            return;
        }

        // Each cost's dependency lists are rewritten to the new positions and sorted again,
        // because analyzeJoinConditions reads them as sorted arrays.
        for (int i = 0; i < a_costs.size(); i++) {
            ColumnMeta cost = (ColumnMeta) a_costs.get(i);
            IndexMapping.remap(cost.types, 0, cost.types.length, aindex);
            ArrayUtil.sort(cost.types);
            IndexMapping.remap(cost.keys, aindex);
            ArrayUtil.sort(cost.keys);
        }

        // Name lookups follow the tables to their new positions. The row sets go through a
        // temporary array so the permutation is not applied over entries still to be read.
        select.lruMap.remapValues(aindex);
        AbstractRowSet[] a_do_children = new AbstractRowSet[len];
        for (int i = 0; i < len; i++) {
            a_do_children[aindex[i]] = select.indexes[i];
        }
        for (int i = 0; i < len; i++) {
            select.indexes[i] = a_do_children[i];
        }
    }

    /**
     * Fills the per-level condition lists for analyzeFilter. For each condition it records the
     * tables read (ColumnMeta.types), and for index candidates the sides, their dependencies,
     * column names and index offsets. It may reorder the tables, then files each condition index
     * into a_nonTableConditions, a_selectConditions or a_updateConditions. Index-usable conditions
     * are replaced in a_conditions by OptimizedExpr wrappers.
     */
    private static void analyzeJoinConditions(ResourceHolder resHolder, ObjectList a_conditions, IntList a_nonTableConditions, IntList[][] a_selectConditions, IntList[][] a_updateConditions, boolean p_reorderTables) throws SQLException {
        ObjectList costs = new ObjectList(a_conditions.size());
        for (int i = 0; i < a_conditions.size(); i++) {
            ColumnMeta cost = new ColumnMeta();
            costs.add(cost);
            // types holds the whole condition's sorted dependency list. It is computed before
            // reordering and remapped by reorderTables if tables move.
            cost.types = computeDependencies(a_conditions, i, resHolder, 0);
            if (a_conditions.get(i) instanceof BinaryExpr) {
                BinaryExpr expr = (BinaryExpr) a_conditions.get(i);
                // Only binary conditions that isNonDeterministic accepts, plus every non-binary
                // condition, go on to per-side analysis. Other binary conditions keep keys null
                // and remain plain scan conditions.
                if (!isNonDeterministic(expr)) {
                    continue;
                }
                // defaults holds the sides: left and right for a binary condition, otherwise the
                // condition itself.
                cost.defaults = new Object[] {expr.left, expr.right};
            } else {
                cost.defaults = new Object[] {a_conditions.get(i)};
            }

            cost.keys = new int[cost.defaults.length][];
            cost.names = new String[cost.defaults.length];
            cost.offsets = new int[cost.defaults.length];
            for (int dep1 = 0; dep1 < cost.defaults.length; dep1++) {
                cost.keys[dep1] = computeDependencies(cost.defaults, dep1, resHolder, 0);
                // A side that reads exactly one table gets a column name and that table's index
                // offset. A side spanning several tables, or none, keeps offset 0 and is never
                // used as an index.
                int table = commonIndex(cost.keys[dep1]);
                if (table >= 0 && table < resHolder.indexes.length) {
                    // The table's label is cleared for the toColumnName call and restored
                    // afterwards, so the name is built while the table has no alias.
                    String hisAlias = resHolder.indexes[table].getLabel();
                    if (hisAlias != null) {
                        resHolder.indexes[table].setLabel(null);
                    }
                    cost.names[dep1] = ExprUtil.toColumnName(cost.defaults[dep1]);
                    if (hisAlias != null) {
                        resHolder.indexes[table].setLabel(hisAlias);
                    }
                    cost.offsets[dep1] = resHolder.indexes[table].getColumnIndex(
                            cost.names[dep1]);
                }
            }
        }
        int len = resHolder.indexes.length;
        for (int i = 0; i < len; i++) {
            // Each table is passed its position and both lists through appendTo before any
            // reordering.
            resHolder.indexes[i].appendTo(i, a_conditions, costs);
        }
        if (p_reorderTables) {
            reorderTables(resHolder, a_conditions, costs);
        }

        // Both arrays are len by len: [level][table] lists of condition indexes, where level is
        // the join depth at which the condition is applied to that table's cursor.
        for (int i = 0; i < len; i++) {
            a_selectConditions[i] = IntList.createArray(len, costs.size());
            a_updateConditions[i] = IntList.createArray(len, costs.size());
        }

        for (int i = 0; i < costs.size(); i++) {
            boolean canReferToPrimaryRowId = false;

            ColumnMeta cost = (ColumnMeta) costs.get(i);

            int flag = 0;
            if (cost.types[0] == -2147483546) {
                flag = 1;
            }

            // Markers are mapped to real positions: first-table to 0, outer to the last table.
            if (cost.types[flag] == -2147483544) {
                cost.types[flag] = 0;
            } else if (cost.types[flag] == -2147483543) {
                cost.types[flag] = len - 1;
            }

            // Constant conditions go to the non-table list.
            if (cost.types[flag] == -2147483545) {
                a_nonTableConditions.add(i);
            } else {
                // dep2 is the highest table the condition reads. dep1 is one past the second
                // highest, or 0 when the condition reads a single table. Types {0, 2} file the
                // condition under [1][2], so table 2's cursor is narrowed once the join reaches
                // level 1 and table 0 has a row. Types {2} file it under [0][2], applied from the
                // start.
                int dep2 = cost.types[cost.types.length - 1];
                int dep1 = 0;
                if ((cost.types.length - 1) > flag) {
                    dep1 = cost.types[cost.types.length - 2] + 1;
                }
                if (cost.keys != null) {
                    // A single-side condition on an indexed column becomes an index lookup. It is
                    // wrapped as an OptimizedExpr with operator 32 and TRUE, unless it already is
                    // one.
                    if (cost.offsets.length == 1) {
                        if (cost.offsets[0] > 0) {
                            canReferToPrimaryRowId = true;
                            if (cost.defaults[0] instanceof OptimizedExpr) {
                                a_conditions.set(i, cost.defaults[0]);
                            } else {
                                a_conditions.set(i, new OptimizedExpr(32,
                                        cost.defaults[0],
                                        Boolean.TRUE,
                                        cost.names[0]));
                            }
                        }
                    } else {
                        // The two sides must reach different highest tables. The side whose
                        // highest table is dep2 and which has an index becomes the lookup column,
                        // so the other side's values are available when dep2's cursor is built.
                        BinaryExpr expr = (BinaryExpr) a_conditions.get(i);
                        if (cost.keys[0][cost.keys[0].length - 1] !=
                            cost.keys[1][cost.keys[1].length - 1]) {
                            if (cost.offsets[0] > 0 &&
                                cost.keys[0][cost.keys[0].length - 1] == dep2) {
                                canReferToPrimaryRowId = true;
                                if (expr instanceof OptimizedExpr) {
                                    a_conditions.set(i, expr);
                                } else {
                                    a_conditions.set(i, new OptimizedExpr(expr.operator,
                                            expr.left, expr.right,
                                            cost.names[0]));
                                }
                            } else if (cost.offsets[1] > 0 &&
                                       cost.keys[1][cost.keys[1].length - 1] == dep2) {
                                canReferToPrimaryRowId = true;
                                // When the indexed column is on the right, the condition is
                                // inverted before wrapping and carries the right side's column
                                // name.
                                expr.invert();
                                a_conditions.set(i, new OptimizedExpr(expr.operator,
                                        expr.left, expr.right,
                                        cost.names[1]));
                            }
                        }
                    }
                }
                // Index lookups go to a_updateConditions, which become filter.groups. All other
                // conditions go to a_selectConditions, which become filter.ranges.
                IntList conditions = canReferToPrimaryRowId ?
                                     a_updateConditions[dep1][dep2] :
                                     a_selectConditions[dep1][dep2];
                conditions.add(i);
            }
        }
    }

    /**
     * Turns a WHERE condition list into a RowFilter over the holder's tables. ranges and groups
     * are always allocated len by len, even when there are no conditions.
     */
    protected static RowFilter analyzeFilter(ObjectList a_conditions, ResourceHolder p_dominator, boolean p_params) throws SQLException {
        int len = p_dominator.indexes.length;
        RowFilter filter = new RowFilter();
        filter.ranges = new int[len][len][];
        filter.groups = new int[len][len][];

        // With no conditions, an empty filter is returned.
        if (a_conditions == null || a_conditions.size() == 0) {
            return filter;
        }

        // A WHERE that reduced to one Boolean needs no analysis. false sets dirty, and true leaves
        // the filter empty.
        if (a_conditions.size() == 1 &&
            a_conditions.get(0) instanceof Boolean) {
            filter.dirty = !(Boolean) a_conditions.get(0);
            return filter;
        }

        IntList a_nonTableConditions = new IntList(a_conditions.size());
        IntList[][] a_selectConditions = new IntList[len][];
        IntList[][] a_updateConditions = new IntList[len][];
        // Table reordering is requested only when the caller allows it and the connection's
        // compatibility mode is not 7. In mode 7, compileSelect also reverses the table positions.
        if (p_params) {
            p_params = p_dominator.owner.connection.compatibilityMode != 7;
        }
        analyzeJoinConditions(p_dominator, a_conditions, a_nonTableConditions, a_selectConditions, a_updateConditions, p_params);

        // For each table after the first, its single-table scan conditions filed at level 0 are
        // re-examined, scanning backwards so removeAt does not shift entries still to be read.
        for (int i = 1; i < len; i++) {
            if (a_selectConditions[0][i] != null) {
                IntList list = a_selectConditions[0][i];
                for (int j = list.size() - 1; j >= 0; j--) {
                    int idx = list.get(j);
                    Object tmpExpr = a_conditions.get(idx);
                    if (tmpExpr instanceof BinaryExpr &&
                        isNonDeterministic((BinaryExpr) tmpExpr)) {
                        continue;
                    }
                    // Other single-table scan conditions move to [i][i] and are checked when the
                    // join reaches table i itself. advanceCursor's scan applies them for tables
                    // before the last, and canAdvance applies them row by row for the last table.
                    list.removeAt(j);
                    if (a_selectConditions[i][i] == null) {
                        a_selectConditions[i][i] = new IntList(5);
                    }
                    a_selectConditions[i][i].add(idx);
                }
            }
        }

        filter.values = a_conditions.toArray();
        // indexes lists the conditions that read no table. It stays null when there are none.
        if (a_nonTableConditions.size() > 0) {
            filter.indexes = a_nonTableConditions.toArray();
        }
        for (int i = 0; i < len; i++) {
            filter.ranges[i] = IntList.toIntArrays(a_selectConditions[i]);
            filter.groups[i] = IntList.toIntArrays(a_updateConditions[i]);
        }
        return filter;
    }

    private static void bindRowIds(CellValue[][] a_rowids, int position, RowFilter p_filter, AbstractRowSet[] a_do, int[] orders, int maxRows, boolean p_readOnly, int p_tallyMode, String p_tallyPassword) throws
            SQLException {
        // next is the previous table in the sort order, or -1 at the start, and select is this
        // position's table. With orders [0, 2, 1] and position 1, next is 0 and select is 2, so
        // tables 2 and 1 each get cursor levels 1 and 2 built.
        int next = position <= 0 ? -1 : orders[position - 1];
        int select = orders[position];
        for (int i = position; i < orders.length; i++) {
            bindRowIdsAt(a_rowids, orders[i], p_filter, a_do, next, select, maxRows, p_readOnly, p_tallyMode, p_tallyPassword);
        }
    }

    private static void bindRowIdsAt(CellValue[][] a_rowids, int position, RowFilter p_filter, AbstractRowSet[] a_do, int begin, int end, int p_estimate, boolean p_readOnly, int p_tallyMode, String p_tallyPassword) throws
            SQLException {
        // Builds levels begin+1 through end of one table's cursor array, each level starting from
        // the one below it.
        for (int i = begin + 1; i <= end; i++) {
            advanceCursor(a_rowids[position], i, position, a_do[position], p_filter, p_estimate, p_readOnly, p_tallyMode, p_tallyPassword);
        }
    }

    protected static void joinFrom(CellValue[][] a_rowids, int position, RowFilter p_filter, AbstractRowSet[] a_do, int p_estimate, boolean p_readOnly, int p_tallyMode, String p_tallyPassword) throws
            SQLException {
        // Called on entering a join level. It rebuilds the cursor of this table and every later
        // one at that level, so each picks up the conditions that the newly positioned rows now
        // satisfy.
        for (int i = position; i < a_do.length; i++) {
            advanceCursor(a_rowids[i], position, i, a_do[i], p_filter, p_estimate, p_readOnly, p_tallyMode, p_tallyPassword);
        }
    }

    /**
     * Builds the row id cursor of one table for the given position, first from
     * index conditions, then by scanning with the remaining range conditions.
     */
    private static void advanceCursor(CellValue[] rowidCursors,
            int targetPosition,
            int dominateTable,
            AbstractRowSet rowSource,
            RowFilter p_filter,
            int p_estimate,
            boolean p_readOnly,
            int p_tallyMode,
            String p_tallyPassword
            ) throws SQLException {
        // Estimates below 214748 are scaled by 10000 to bound the scan below. 214748 x 10000 =
        // 2147480000 still fits in an int, so larger values are left as they are. The delete and
        // update paths, and the GROUP BY stage, pass Integer.MAX_VALUE, which is never scaled.
        if (p_estimate < 214748) {
            p_estimate *= 10000;
        }
        // Each level starts from the level below, so row ids already narrowed stay narrowed. Level
        // 0 starts with no cursor, which means the whole table.
        if (targetPosition > 0) {
            rowidCursors[targetPosition] = rowidCursors[targetPosition - 1];
        } else {
            rowidCursors[targetPosition] = null;
        }
        int[] p_ranges = p_filter.groups[targetPosition][dominateTable];
        if (p_ranges != null) {
            // index conditions are resolved first
            if (p_ranges.length > 1 && rowidCursors[targetPosition] == null &&
                rowSource instanceof AbstractResultSet) {
                rowidCursors[targetPosition] = ((AbstractResultSet) rowSource).getCellValue(p_filter.values,
                        p_ranges, p_tallyMode);
            } else {
                // The loop stops as soon as the running intersection holds no rows, since more
                // indexes can only keep it empty.
                for (int i = 0; i < p_ranges.length &&
                        (rowidCursors[targetPosition] == null ||
                         rowidCursors[targetPosition].getRowCount() != 0); i++) {
                    CellValue temp = rowidCursors[targetPosition];
                    rowidCursors[targetPosition] = rowSource.openIndex((OptimizedExpr) p_filter.values[p_ranges[i]], p_tallyMode);
                    if (temp != null) {
                        rowidCursors[targetPosition] = joinCursors(temp, rowidCursors[targetPosition]);
                    }
                }
            }
        }
        // Scan conditions are applied here except for the last table at its own level, which
        // canAdvance checks row by row.
        if (p_filter.ranges[targetPosition][dominateTable] != null &&
            (targetPosition != dominateTable ||
             targetPosition < p_filter.ranges.length - 1)) {
            int[] p_conditions = p_filter.ranges[targetPosition][dominateTable];
            CellValue src = rowidCursors[targetPosition];
            ByteRowList list = new ByteRowList(1000);
            openCursor(rowSource, src);
            // At most p_estimate rows are collected, so a scanned cursor holds at most that many
            // row ids.
            while (advanceOrMatch(rowSource, src, 1) &&
                   list.getSize() < p_estimate) {
                // A row is skipped when isNull() reports true and the statement is not read-only,
                // or when it fails the filter at this level.
                if (!p_readOnly && rowSource.isNull() ||
                    !p_filter.matchesIn(targetPosition, dominateTable, p_tallyMode, p_tallyPassword)) {
                    continue;
                }
                list.addRow(rowSource.getRowBytes());
            }
            // The rows that passed replace this level's cursor.
            rowidCursors[targetPosition] = new ByteRangeList(list, false, 0);
        }
    }

    /**
     * Whether the current row of the dominateTable-th table should be kept.
     */
    private static boolean canAdvance(int targetPosition,
                                      int dominateTable,
                                      AbstractRowSet[] p_do,
                                      RowFilter p_filter,
                                      RowWriter p_tag,
                                      boolean p_readOnly, int p_tallyMode,
                                      String p_tallyPassword) throws SQLException {
        // Scan conditions are evaluated here only for the last table at its own level, because
        // other levels had them applied in advanceCursor. Read-only statements skip the isNull
        // check.
        return (p_readOnly || !p_do[dominateTable].isNull()) &&
                (targetPosition != dominateTable || dominateTable < p_do.length - 1 ||
                 p_filter.matchesIn(targetPosition, dominateTable, p_tallyMode, p_tallyPassword));
    }

    /**
     * Expands '*' and 'table.*' entries of the select list into column lists.
     */
    private static Object[] fetchRowValues(BaseList a_expressions, RowSnapshot p_def) throws
            SQLException {
        // Sized for about three columns per entry, since star entries expand.
        BaseList setFlagRows = new ObjectList(a_expressions.size() * 3);
        for (int i = 0; i < a_expressions.size(); i++) {
            Object expr = a_expressions.get(i);
            // A String[] entry is a star form. One element names a table whose columns are
            // inserted, and any other length inserts every column of every table in position
            // order. An unknown table name throws.
            if (expr instanceof String[]) {
                if (((String[]) expr).length == 1) {
                    String tablealias = ((String[]) expr)[0];
                    int perferIndex = p_def.lruMap.get(tablealias);
                    if (perferIndex < 0) {
                        throw SQLState.SQLException("Can't call the table " +
                                                    tablealias +
                                                    " before it is declared.",
                                                    212992);
                    }
                    for (int j = 0; j < p_def.indexes[perferIndex].getColumnCount(); j++) {
                        setFlagRows.add(p_def.indexes[perferIndex].getColumnAt(j));
                    }
                } else {
                    for (int j = 0; j < p_def.indexes.length; j++) {
                        for (int k = 0; k < p_def.indexes[j].getColumnCount(); k++) {
                            setFlagRows.add(p_def.indexes[j].getColumnAt(k));
                        }
                    }
                }
            } else {
                if (expr instanceof ColumnRef) {
                    ColumnRef ref = (ColumnRef) expr;
                    if (ref.getAlias() != null) {
                        // Aliases map to the entry's index in a_expressions, which
                        // validateExpression then reads back from selectList.
                        p_def.columnAliasIndex.put(ref.getAlias(), i);
                    }
                }
                setFlagRows.add(expr);
            }
        }
        return setFlagRows.toArray();
    }

    private static IntList findSetContaining(BaseList start,
            int p_range,
            int[] exprs,
            int p_next, int p_tail) {
        // Returns the first of the first p_range sets that holds any of exprs[p_next] to
        // exprs[p_tail - 1], or null.
        for (int j = 0; j < p_range; j++) {
            IntList secondList = (IntList) start.get(j);
            for (int i = p_next; i < p_tail; i++) {
                if (secondList.contains(exprs[i])) {
                    return secondList;
                }
            }
        }
        return null;
    }

    private static void addToSet(IntList p_index, int p_type) {
        // IntList used as a set: a value is added only once, checked by a linear scan.
        if (!p_index.contains(p_type)) {
            p_index.add(p_type);
        }
    }

    private static void addToGroup(BaseList p_rows,
                                   int p_table) {
        // Creates a one-table group unless some group already holds p_table, so every table ends
        // up in exactly one starting group.
        for (int i = 0; i < p_rows.size(); i++) {
            if (((IntList) p_rows.get(i)).contains(p_table)) {
                return;
            }
        }
        IntList indexes = new IntList(5);
        p_rows.add(indexes);
        indexes.add(p_table);
    }

    private static void mergeGroup(BaseList a_template, int[] p_selectedExprs, int p_tailIndex, int p_tables) {
        // Puts the tables p_selectedExprs[p_tailIndex] onward into the first group that already
        // holds any of them, or into a new group. For groups [[0], [1], [2]] and dependencies {0,
        // 2}, [0] becomes [0, 2] while [2] stays on its own until mergeOverlappingGroups joins
        // them.
        IntList templates = findSetContaining(a_template,
                                              a_template.size(),
                                              p_selectedExprs, p_tailIndex,
                                              p_tables);
        if (templates == null) {
            templates = new IntList(p_tables - p_tailIndex + 1);
            a_template.add(templates);
        }
        for (int k = p_tailIndex; k < p_tables; k++) {
            if (!templates.contains(p_selectedExprs[k])) {
                templates.add(p_selectedExprs[k]);
            }
        }
    }

    /**
     * Connect all the groups that contain some identical table into one big and
     * sorted group. E.g. [[1,2,3], [1,4], [2,5]] is merged into [1,2,3,4,5]
     *
     * @param a_template list of table groups
     * @return array of all the tables in the merged groups
     */
    private static int[] mergeOverlappingGroups(BaseList a_template) {
        // Walks from the last group down, folding each into the first earlier group that shares a
        // table and removing it, then sorts each group and concatenates them. [[0, 2], [1], [2]]
        // folds [2] into [0, 2] and yields sort order [0, 2, 1], so tables linked by conditions
        // become adjacent.
        for (int pos = a_template.size() - 1; pos > 0; pos--) {
            int[] t = ((IntList) a_template.get(pos)).toArray();
            IntList templates = findSetContaining(a_template, pos,
                    t, 0, t.length);
            if (templates != null) {
                for (int j = 0; j < t.length; j++) {
                    if (!templates.contains(t[j])) {
                        templates.add(t[j]);
                    }
                }
                a_template.remove(pos);
            }
        }
        IntList setList = new IntList(10);
        for (int i = 0; i < a_template.size(); i++) {
            IntList set = (IntList) a_template.get(i);
            set.sort();
            setList.addAll(set);
        }
        return setList.toArray();
    }

    /**
     * Returns the mapped positions whose table is one of the given tables.
     */
    private static int[] mapIndexes(IndexMapping p_mapping, int[] p_table) {
        // The result lists mapping keys, which are item indexes, in the order keys() returns them,
        // not table positions.
        IntList a_weights = new IntList(p_mapping.size());
        int[] a_all = p_mapping.keys();
        for (int i = 0; i < a_all.length; i++) {
            if (ArrayUtil.contains(p_table, p_mapping.get(a_all[i]))) {
                a_weights.add(a_all[i]);
            }
        }
        return a_weights.toArray();
    }

    /**
     * Binds the distinct expressions and records which tables they depend on.
     */
    private static void bindSelectColumns(Object[] p_selectedExprs, RowSnapshot p_def, RowBuffer p_pointer, BaseList p_template, IndexMapping p_mapping) throws SQLException {
        // Fills the DISTINCT part of p_pointer: the kept items, each item's last table, and a
        // null-flag array. Each kept item's tables are merged into one sort group, and p_mapping
        // maps item index to first table.
        ObjectList values = new ObjectList(p_selectedExprs.length);
        IntList dependencies = new IntList(p_selectedExprs.length);
        for (int i = 0; i < p_selectedExprs.length; i++) {
            int flag = 0;
            int[] dep;
            // An aggregated item depends on every table, so all tables join its group.
            if (p_def.aggregated != null && p_def.aggregated[i]) {
                dep = new int[p_def.indexes.length];
                for (int j = 0; j < dep.length; j++) {
                    dep[j] = j;
                }
            } else {
                dep = computeDependencies(p_selectedExprs, i, p_def, selectClauseFlag);
                if (dep[0] == -2147483546) {
                    flag = 1;
                }
                if (dep[flag] == -2147483544) {
                    dep[flag] = 0;
                } else if (dep[flag] == -2147483543) {
                    dep[flag] = p_def.indexes.length - 1;
                }

                // Constant items and references to a VirtualColumn source are left out of the
                // DISTINCT key.
                if (dep[flag] == -2147483545 ||
                    p_selectedExprs[i] instanceof ColumnRef &&
                    ((ColumnRef) p_selectedExprs[i]).getSource() instanceof VirtualColumn) {
                    continue;
                }
            }
            mergeGroup(p_template, dep, flag, dep.length);
            // Keys follow the kept items, so indexes skip dropped items. pendingIndexes gets each
            // item's last table, where it can first be computed.
            p_mapping.put(values.size(), dep[flag]);
            values.add(p_selectedExprs[i]);
            dependencies.add(dep[dep.length - 1]);
        }
        p_pointer.rowValues = values.toArray();
        p_pointer.pendingIndexes = dependencies.toArray();
        p_pointer.nullFlags = new boolean[p_pointer.rowValues.length];
    }

    private static void bindGroupBy(BaseList p_expressions, RowSnapshot p_def, RowBuffer p_pointer, BaseList p_template, IndexMapping p_mapping) throws SQLException {
        // Fills the GROUP BY part of p_pointer. mapping gets each key's last table, and
        // deletedFlags is sized to the key count.
        p_pointer.keyValues = p_expressions.toArray();
        p_pointer.deletedFlags = new boolean[p_pointer.keyValues.length];
        p_pointer.mapping = new int[p_pointer.keyValues.length];

        for (int i = 0; i < p_pointer.keyValues.length; i++) {
            int[] dep = computeDependencies(p_pointer.keyValues, i, p_def, 0);

            int flag = 0;
            if (dep[0] == -2147483546) {
                flag = 1;
            }
            if (dep[flag] == -2147483544) {
                dep[flag] = 0;
            } else if (dep[flag] == -2147483543) {
                dep[flag] = p_def.indexes.length - 1;
            }

            p_pointer.mapping[i] = dep[dep.length - 1];

            // A GROUP BY key that reads no table is rejected.
            if (dep[flag] == -2147483545) {
                throw SQLState.SQLException(
                        "Please don't use " +
                        p_pointer.keyValues[i] +
                        ", one constant value, as Group By condition.",
                        270337);
            }
            mergeGroup(p_template, dep, flag, dep.length);
            p_mapping.put(i, dep[flag]);
        }
    }

    private static void bindOrderBy(BaseList p_orderByList, RowSnapshot p_def, RowBuffer p_pointer, BaseList p_template, IndexMapping p_mapping) throws SQLException {
        // Fills the ORDER BY part of p_pointer: the key expressions, a descending flag per key and
        // each key's last table.
        p_pointer.originalValues = new Object[p_orderByList.size()];
        p_pointer.originalFlags = new boolean[p_pointer.originalValues.length];
        p_pointer.changedIndexes = new int[p_pointer.originalValues.length];

        for (int i = 0; i < p_orderByList.size(); i++) {
            Object flag = p_orderByList.get(i);
            Object source;
            boolean desc;
            // An Object[] entry marks a descending key, with the expression in element 0.
            if (flag instanceof Object[]) {
                source = ((Object[]) flag)[0];
                desc = true;
            } else {
                source = flag;
                desc = false;
            }
            p_pointer.originalValues[i] = source;
            p_pointer.originalFlags[i] = desc;

            // selectClauseFlag is passed so ORDER BY keys may hold aggregates.
            int[] dep = computeDependencies(p_pointer.originalValues, i, p_def, selectClauseFlag);

            int idx = 0;
            if (dep[0] == -2147483546) {
                idx = 1;
            }
            if (dep[idx] == -2147483544) {
                dep[idx] = 0;
            } else if (dep[idx] == -2147483543) {
                dep[idx] = p_def.indexes.length - 1;
            }

            p_pointer.changedIndexes[i] = dep[dep.length - 1];

            // A constant ORDER BY key is rejected like a constant GROUP BY key.
            if (dep[idx] == -2147483545) {
                throw SQLState.SQLException(
                        "Please don't use " +
                        source +
                        ", one constant value, as Order By condition.",
                        270337);
            }

            mergeGroup(p_template, dep, idx, dep.length);
            p_mapping.put(i, dep[idx]);
        }
    }

    private static void addRowConstraint(BaseList p_results, Object[] p_queryTemplate, boolean[] p_followers, int p_estimate, String p_tallyPassword) {
        // Builds the single row an aggregate query returns when no row matched. Only positions
        // flagged in p_followers are evaluated, and evaluation errors are swallowed. The row is
        // added only when the count equals the template length, so every entry must be flagged,
        // non-null and evaluated without error. SELECT COUNT(*), SUM(x) gets a row, while SELECT
        // COUNT(*), name gets none.
        Object[] rowTemplate = new Object[p_queryTemplate.length];
        int msgAct = 0;
        for (int i = 0; i < p_queryTemplate.length; i++) {
            if (p_followers[i]) {
                try {
                    rowTemplate[i] = ExprUtil.evaluate(p_queryTemplate[i], p_estimate, p_tallyPassword);
                    if (p_queryTemplate[i] != null) {
                        msgAct++;
                    }
                } catch (SQLException ex1) {
                }
            }
        }
        if (msgAct == p_queryTemplate.length) {
            p_results.add(rowTemplate);
        }
    }

    protected static final void openCursor(AbstractRowSet start,
            RowCursor cursor) throws SQLException {
        // With no row id cursor, the table itself is the cursor and the whole table is scanned.
        if (cursor == null) {
            cursor = start;
        }
        cursor.reset();
    }

    protected static final void closeCursor(AbstractRowSet start,
            RowCursor cursor) throws SQLException {
        if (cursor == null) {
            cursor = start;
        }
        cursor.release();
    }

    protected static final void openRowCursor(RowAccessor cursor) throws
            SQLException {
        cursor.reset();
    }

    protected static final void closeRowCursor(RowAccessor cursor) throws
            SQLException {
        cursor.release();
    }

    /**
     * Moves one step in direction and returns whether a row was reached. With no row id cursor the
     * table moves itself. Otherwise the cursor moves and the table is positioned on the cursor's
     * row through writeStream. A cursor that runs out ends the step with false.
     */
    protected static boolean advanceOrMatch(AbstractRowSet rowSource,
            RowWriter cursor,
            int direction) throws SQLException {
        if (cursor == null) {
            return rowSource.isNull(direction);
        } else if (cursor.isNull(direction)) {
            return rowSource.writeStream(cursor);
        } else {
            return false;
        }
    }

    /**
     * Skips |rows| complete join rows with the same nested loop as fetchRows, moving backwards
     * when rows is negative. Only rows at the last level that pass a_conditions are counted.
     * Returns the level reached, which is 0 when the first table ran out first.
     */
    protected static final int skipRowsSelect(int rows, int p_position,
            AbstractRowSet[] a_source,
            RowFilter p_filter,
            CellValue[][] p_rowids,
            Object[] a_conditions,
            int p_maxRows,
            boolean p_readOnly,
            int p_tallyMode,
            String p_tallyPassword) throws SQLException {
        int direction = 1;
        if (rows < 0) {
            direction = -direction;
            rows = -rows;
        }
        int dominateTable = p_position;
        while (rows > 0) {
            if (advanceOrMatch(a_source[dominateTable], p_rowids[dominateTable][dominateTable],
                               direction)) {
                if (canAdvance(dominateTable, dominateTable,
                               a_source, p_filter,
                               p_rowids[dominateTable][dominateTable], p_readOnly,
                               p_tallyMode, p_tallyPassword)) {
                    // Only a full row at the last table counts. Earlier levels go one deeper and
                    // rebuild the cursors there.
                    if (dominateTable == a_source.length - 1) {
                        if (allMatch(a_conditions, p_tallyMode, p_tallyPassword)) {
                            rows--;
                        }
                    } else {
                        dominateTable++;
                        joinFrom(p_rowids, dominateTable, p_filter, a_source, p_maxRows, p_readOnly, p_tallyMode, p_tallyPassword);
                        openCursor(a_source[dominateTable],
                                   p_rowids[dominateTable][dominateTable]);
                    }
                }
            } else if (dominateTable == 0) {
                break;
            } else {
                dominateTable--;
            }
        }
        return dominateTable;
    }

    protected static final void setLimit(RowCache cursor, int p_serial) throws
            SQLException {
        // Routes to whichever object holds the rows: a ResultBuilder behind a ResultCursorState,
        // or the level-0 row id cursor of a PreparedPlanState. Nothing happens when neither is
        // present.
        if (cursor instanceof ResultCursorState) {
            ResultCursorState state = (ResultCursorState) cursor;
            if (state.cursor instanceof ResultBuilder) {
                state.cursor.deleteRow(p_serial);
            }
        } else {
            PreparedPlanState dest = (PreparedPlanState) cursor;
            if (dest.cache != null &&
                dest.cache[0][0] != null) {
                dest.cache[0][0].addValue(p_serial);
            }
        }
    }

    protected static final void setParameterBytes(RowCache cursor, int p_rownum, byte[] p_columns) throws
            SQLException {
        // Same routing as setLimit, writing p_columns for row p_rownum.
        if (cursor instanceof ResultCursorState) {
            ResultCursorState state = (ResultCursorState) cursor;
            if (state.cursor instanceof ResultBuilder) {
                state.cursor.setFirstField(p_rownum, p_columns);
            }
        } else {
            PreparedPlanState dest = (PreparedPlanState) cursor;
            if (dest.cache != null &&
                dest.cache[0][0] != null) {
                dest.cache[0][0].replaceValue(p_rownum, p_columns);
            }
        }
    }

    protected static final void setParameterStream(RowCache cursor, byte[] p_columns, int p_rownum, String p_tallyPassword) throws
            SQLException {
        // Same routing, except that a ResultCursorState's cursor is called without the
        // ResultBuilder check.
        if (cursor instanceof ResultCursorState) {
            ((ResultCursorState) cursor).cursor.setBytes(p_columns, p_rownum,
                    p_tallyPassword);
        } else {
            PreparedPlanState dest = (PreparedPlanState) cursor;
            if (dest.cache != null &&
                dest.cache[0][0] != null) {
                dest.cache[0][0].writeData(p_columns);
            }
        }
    }

    /**
     * Moves a single source with no row conditions by rows (backwards when negative), stopping
     * when it runs out.
     */
    protected static final void skipRows(AbstractRowSet source, CellValue cursor, int rows) throws
            SQLException {
        int direction = rows < 0 ? -1 : 1;
        // The loop body is empty: advanceOrMatch does the moving and ends the loop early when the
        // source runs out.
        for (rows = Math.abs(rows); rows > 0 && advanceOrMatch(source, cursor, direction); rows--) {
        }
    }

    protected static final void skipRows(int rows, AbstractRowSet[] p_do,
            int[] rowids,
            ResultBuilder p_builder,
            Object[] a_conditions,
            int p_tallyMode,
            String p_tallyPassword) throws SQLException {
        int direction = 1;
        if (rows < 0) {
            direction = -direction;
            rows = -rows;
        }
        // Moves the builder one row at a time while it reports a row, counting only rows that pass
        // every condition.
        while (rows > 0 && p_builder.isNull(direction)) {
            if (allMatch(a_conditions, p_tallyMode, p_tallyPassword)) {
                rows--;
            }
        }
    }

    protected static final int countRows(AbstractRowSet[] p_do, RowCache state, boolean p_quickCount) throws
            SQLException {
        // For a nested-loop plan, returns the product of each table's own-level cursor size, or
        // the table's fetchCount when it has no cursor. Tables of 3 and 4 rows give 12. A built
        // result reports its own row count.
        if (state instanceof PreparedPlanState) {
            int rows = 1;
            for (int i = 0; i < p_do.length; i++) {
                if (((PreparedPlanState) state).cache[i][i] == null) {
                    rows *= p_do[i].fetchCount(p_quickCount);
                } else {
                    rows *= ((PreparedPlanState) state).cache[i][i].getRowCount();
                }
            }
            return rows;
        }
        return ((ResultCursorState) state).cursor.getRowCount();
    }

    /**
     * Reads rows through the nested table cursors until p_estimate rows have
     * been collected or all tables are exhausted.
     */
    protected static void fetchRows(AbstractRowSet[] p_do, Object[] p_queryTemplate,
                                    BaseList p_results,
                                    PreparedPlanState p_state, int p_estimate,
                                    boolean p_readOnly, int p_tallyMode,
                                    String p_tallyPassword) throws SQLException {
        // Resumes at the level saved by the previous call, so repeated calls continue the same
        // join where it stopped.
        int level = p_state.level;
        // The loop stops at p_estimate results or when level 0 runs out.
        while (p_results.size() < p_estimate) {
            if (advanceOrMatch(p_do[level], p_state.cache[level][level], 1)) {
                if (canAdvance(level, level, p_do,
                               p_state.plan, p_state.cache[level][level], p_readOnly,
                               p_tallyMode, p_tallyPassword)) {
                    // When the state has aggregate handles, every full join row feeds them.
                    if (p_state.handles != null &&
                        level == p_do.length - 1) {
                        for (int i = 0; i < p_state.handles.length; i++) {
                            p_state.handles[i].accumulateRow(p_tallyMode, p_tallyPassword);
                        }
                    }
                    // columnMap[level] lists the select columns that can be computed once this
                    // level's table has a row. Aggregated columns are skipped because fillOutput
                    // fills them at the end.
                    if (p_state.columnMap[level] != null) {
                        for (int i = 0; i < p_state.columnMap[level].length; i++) {
                            int columnIndex = p_state.columnMap[level][i];
                            if (p_state.aggregated == null ||
                                !p_state.aggregated[columnIndex]) {
                                p_state.row[columnIndex] = ExprUtil.evaluate(p_queryTemplate[columnIndex],
                                                                             p_tallyMode,
                                                                             p_tallyPassword);
                            }
                        }
                    }
                    if (level == p_do.length - 1) {
                        if (p_state.handles != null) {
                            // With aggregates, only the first full row is kept, as a carrier for
                            // the non-aggregated columns. Later rows only feed the handles.
                            if (p_results.size() == 0) {
                                p_results.add(ArrayUtil.copyOf(p_state.row));
                            }
                        } else if (allMatch(p_state.conditions,
                                p_tallyMode, p_tallyPassword)) {
                            // A row one slot longer than the select list gets the current row's
                            // bytes and isNull state in that extra slot.
                            if (p_state.row.length > p_queryTemplate.length) {
                                p_state.row[p_queryTemplate.length] = new
                                        SerializableFlags(p_do[level].getRowBytes(), p_do[level].isNull());
                            }
                            // p_state.row is reused for every row, so a copy is stored. Without
                            // it, all results would share one array.
                            p_results.add(ArrayUtil.copyOf(p_state.row));
                        }
                    } else {
                        // Going deeper rebuilds the cursors for the new level before opening the
                        // next table.
                        level++;
                        joinFrom(p_state.cache, level, p_state.plan, p_do, p_estimate, p_readOnly, p_tallyMode, p_tallyPassword);
                        openCursor(p_do[level], p_state.cache[level][level]);
                    }
                }
            } else if (level == 0) {
                break;
            } else {
                level--;
            }
        }
        // Aggregates without any row get the all-aggregate row from addRowConstraint, but only
        // when the state has no conditions. Otherwise the carrier row receives the final aggregate
        // values.
        if (p_state.handles != null) {
            if (p_results.size() == 0) {
                if (p_state.conditions == null) {
                    addRowConstraint(p_results,
                                     p_queryTemplate,
                                     p_state.aggregated,
                                     p_tallyMode,
                                     p_tallyPassword);
                }
            } else {
                fillOutput(p_results, p_queryTemplate,
                           p_state,
                           p_tallyMode,
                           p_tallyPassword);
            }
        }
        // The level is saved so the next call resumes here.
        p_state.level = level;
    }

    /**
     * Whether all the given conditions are true.
     *
     * @param p_queryTemplate condition array
     * @return boolean
     */
    private static final boolean allMatch(Object[] p_queryTemplate, int p_tallyMode, String p_tallyPassword) throws
            SQLException {
        // A null condition array passes. Evaluation stops at the first condition that is not true.
        if (p_queryTemplate != null) {
            for (int i = 0; i < p_queryTemplate.length; i++) {
                if (!ExprUtil.isTrue(p_queryTemplate[i], p_tallyMode, p_tallyPassword)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fill aggregate scalars directly to the last row, or drop that row when
     * the conditions fail.
     *
     * @param p_results matched row Object array list
     * @param p_queryTemplate expression array
     * @param p_state PreparedPlanState
     */
    private static final void fillOutput(BaseList p_results,
                                         Object[] p_queryTemplate,
                                         PreparedPlanState p_state,
                                         int p_tallyMode, String p_tallyPassword) throws
            SQLException {
        // Only aggregated positions are rewritten. The carrier row keeps the other values from the
        // first matching row.
        if (allMatch(p_state.conditions, p_tallyMode, p_tallyPassword)) {
            Object[] lastRow = (Object[]) p_results.get(p_results.size() - 1);
            for (int j = 0; j < p_state.aggregated.length; j++) {
                if (p_state.aggregated[j]) {
                    lastRow[j] = ExprUtil.evaluate(p_queryTemplate[j],
                            p_tallyMode, p_tallyPassword);
                }
            }
        } else {
            p_results.remove(p_results.size() - 1);
        }
    }

    protected static void fetchRowsLinear(AbstractRowSet[] p_do, Object[] p_queryTemplate, BaseList p_results, ResultCursorState state,
                                          int estimate, int p_tallyMode, String p_tallyPassword) throws SQLException {
        // Reads rows from a built ResultBuilder instead of the tables, stopping at estimate rows
        // or when the builder runs out.
        while (p_results.size() < estimate && state.cursor.isNull(1)) {
            // A state with a buffer first fetches the builder's computed values for the current
            // row.
            if (state.buffer != null) {
                state.cursor.fetchResult(null, 0, p_tallyMode, p_tallyPassword);
            }
            // Each table is repositioned on the row stored in the builder, so the select
            // expressions read that row's values.
            for (int i = 0; i < state.tableOrder.length; i++) {
                p_do[state.tableOrder[i]].writeRow(state.cursor.getBytes(i));
            }
            // All select columns are evaluated, since the builder holds row ids and not the select
            // values.
            for (int i = 0; i < p_queryTemplate.length; i++) {
                state.row[i] = ExprUtil.evaluate(p_queryTemplate[i],
                        p_tallyMode, p_tallyPassword);
            }
            if (allMatch(state.conditions, p_tallyMode, p_tallyPassword)) {
                // The extra slot gets the first sort-order table's row bytes and isNull state.
                if (state.row.length > p_queryTemplate.length) {
                    state.row[p_queryTemplate.length] = new SerializableFlags(p_do[state.tableOrder[0]].getRowBytes(), p_do[state.tableOrder[0]].isNull());
                }
                p_results.add(ArrayUtil.copyOf(state.row));
            }
        }
        // Same fallback as fetchRows: an aggregate query with a buffer, no rows and no conditions
        // gets one all-aggregate row.
        if (state.buffer != null && p_results.size() == 0 &&
            state.conditions == null) {
            addRowConstraint(p_results, p_queryTemplate,
                             state.aggregated, p_tallyMode,
                             p_tallyPassword);
        }
    }

    private static void buildPlan(ResultCursorState state,
                                  RowSnapshot p_def,
                                  RowFilter p_filter,
                                  CellValue[][] p_rowids,
                                  RowBuffer p_pointer,
                                  ExpressionSet p_returnExpressions,
                                  int p_estimate, boolean p_density,
                                  ConnectionConfig p_config,
                                  int p_tallyMode,
                                  String p_tallyPassword) throws SQLException {
        // The built result becomes the state's cursor. It is null when the row buffer has no
        // DISTINCT, GROUP BY or ORDER BY part.
        state.cursor = buildSelectResult(p_def.indexes, p_filter, p_rowids, p_pointer, p_returnExpressions, p_estimate, p_density, p_config, p_tallyMode, p_tallyPassword);
    }

    private static ResultBuilder buildCombinedResult(AbstractRowSet[] p_do, RowFilter p_filter, CellValue[][] p_rowids,
                                                     RowBuffer p_pointer,
                                                     ExpressionSet p_returnExpressions,
                                                     ResultBuilder p_target, int p_estimate,
                                                     boolean p_density,
                                                     ConnectionConfig p_config,
                                                     int p_tallyMode,
                                                     String p_tallyPassword) throws
            SQLException {
        // Each row in the builder holds the row id of every table in sort order. columnCounts
        // gives each table's share, and their sum sizes the row id area of the layout.
        int[] columnCounts = new int[p_pointer.sortOrder.length];
        int flisenceCount = 0;
        for (int i = 0; i < p_pointer.sortOrder.length; i++) {
            columnCounts[i] = p_do[p_pointer.sortOrder[i]].getRowIdSize();
            flisenceCount += columnCounts[i];
        }

        ColumnLayout layout = new ColumnLayout(p_pointer.sortOrder,
                                               p_pointer.rowValues,
                                               p_pointer.nullFlags,
                                               p_pointer.pendingIndexes,
                                               p_pointer.columnIndexes,
                                               flisenceCount, p_returnExpressions, p_tallyMode);

        ResultBuilder dest = new ResultBuilder(82,
                                               layout.buffer.length,
                                               layout.dataSize,
                                               layout.extraSize,
                                               columnCounts,
                                               p_returnExpressions,
                                               p_config);

        // Without an earlier stage, rows come straight from the tables through the nested loop in
        // sort order.
        if (p_target == null) {
            int position = 0;
            bindRowIds(p_rowids, position, p_filter,
                       p_do, p_pointer.sortOrder, p_estimate,
                       p_density, p_tallyMode, p_tallyPassword);
            int i = p_pointer.sortOrder[position];
            openCursor(p_do[i], p_rowids[i][i]);
            while (true) {
                if (advanceOrMatch(p_do[i], p_rowids[i][i], 1)) {
                    if (canAdvance(i, i, p_do, p_filter,
                                   p_rowids[i][i],
                                   p_density, p_tallyMode, p_tallyPassword)) {
                        // layout.groups[position] lists the key fields that become computable at
                        // this level. They are written into the shared buffer before going deeper.
                        if (layout.groups[position] != null) {
                            for (int j = 0; j < layout.groups[position].length; j++) {
                                int fieldIdx = layout.groups[position][j];
                                int colIdx = layout.columnValues[fieldIdx];
                                Object rowValue = ExprUtil.evaluate(layout.expressions[colIdx],
                                        p_tallyMode, p_tallyPassword);
                                DateUtil.writeValue(layout.sizes[fieldIdx],
                                        layout.indexes[colIdx],
                                        rowValue,
                                        layout.buffer,
                                        layout.offsets[fieldIdx],
                                        layout.lengths[fieldIdx],
                                        p_tallyPassword);
                            }
                        }
                        // The table writes its row id into the buffer at this position. A full row
                        // is appended only at the last position.
                        p_do[i].writeTo(dest, layout.buffer, position);
                        if (position == p_pointer.sortOrder.length - 1) {
                            dest.append(layout.buffer, p_tallyMode, p_tallyPassword);
                        } else {
                            position++;
                            bindRowIds(p_rowids, position,
                                       p_filter, p_do,
                                       p_pointer.sortOrder,
                                       p_estimate, p_density,
                                       p_tallyMode, p_tallyPassword);
                            i = p_pointer.sortOrder[position];
                            openCursor(p_do[i], p_rowids[i][i]);
                        }
                    }
                } else if (position == 0) {
                    break;
                } else {
                    position--;
                    i = p_pointer.sortOrder[position];
                }
            }
        } else {
            // With an earlier stage, its rows are replayed: each table is repositioned from the
            // stored row ids and every key field is recomputed.
            p_target.reset();
            while (p_target.isNull(1)) {
                p_target.fetchResult(layout.buffer,
                                 layout.dataSize + layout.extraSize,
                                 p_tallyMode, p_tallyPassword);
                for (int i = 0; i < p_pointer.sortOrder.length; i++) {
                    int index = p_pointer.sortOrder[i];
                    p_do[index].writeRow(p_target.getBytes(i));
                    p_do[index].writeTo(dest, layout.buffer, i);
                }
                for (int i = 0; i < layout.columnValues.length; i++) {
                    int columnIndex = layout.columnValues[i];
                    Object rowValue = ExprUtil.evaluate(layout.expressions[columnIndex], p_tallyMode, p_tallyPassword);
                    DateUtil.writeValue(layout.sizes[i], layout.indexes[columnIndex], rowValue, layout.buffer, layout.offsets[i], layout.lengths[i], p_tallyPassword);
                }
                dest.append(layout.buffer, p_tallyMode, p_tallyPassword);
            }
        }
        // The builder is finished before truncating to p_estimate rows.
        dest.finish(p_tallyMode, p_tallyPassword);
        dest.truncate(p_estimate);
        return dest;
    }

    private static ResultBuilder buildGroupResult(AbstractRowSet[] p_do, RowFilter p_filter, CellValue[][] p_rowids, RowBuffer p_pointer, ExpressionSet p_returnExpressions, int p_maxRows, boolean p_density, ConnectionConfig p_config, int p_tallyMode, String p_tallyPassword) throws SQLException {
        // Same layout as buildCombinedResult, but over the GROUP BY keys.
        int[] a_columns = new int[p_pointer.sortOrder.length];
        int c = 0;
        for (int i = 0; i < p_pointer.sortOrder.length; i++) {
            a_columns[i] = p_do[p_pointer.sortOrder[i]].getRowIdSize();
            c += a_columns[i];
        }

        ColumnLayout layout = new ColumnLayout(p_pointer.sortOrder,
                                               p_pointer.keyValues,
                                               p_pointer.deletedFlags,
                                               p_pointer.mapping,
                                               p_pointer.positions,
                                               c, p_returnExpressions, p_tallyMode);

        // The builder kind is 82 without return expressions and 75 with them.
        ResultBuilder dest = new ResultBuilder(p_returnExpressions == null ? 82 : 75,
                                               layout.buffer.length,
                                               layout.dataSize,
                                               layout.extraSize,
                                               a_columns,
                                               p_returnExpressions,
                                               p_config);

        int[] orders = p_pointer.sortOrder;
        int index = 0;
        // Integer.MAX_VALUE is passed as the estimate, so scan cursors for grouping are not
        // capped. Truncation to p_maxRows happens only after the builder is finished.
        bindRowIds(p_rowids, index, p_filter, p_do, orders,
                   Integer.MAX_VALUE, p_density, p_tallyMode, p_tallyPassword);

        int table = orders[index];
        openCursor(p_do[table], p_rowids[table][table]);
        while (true) {
            if (advanceOrMatch(p_do[table], p_rowids[table][table], 1)) {
                if (canAdvance(table, table, p_do, p_filter, p_rowids[table][table], p_density, p_tallyMode, p_tallyPassword)) {
                    if (layout.groups[index] != null) {
                        for (int j = 0; j < layout.groups[index].length; j++) {
                            int fieldIdx = layout.groups[index][j];
                            int colIdx = layout.columnValues[fieldIdx];
                            Object rowValue = ExprUtil.evaluate(layout.expressions[colIdx], p_tallyMode, p_tallyPassword);
                            DateUtil.writeValue(layout.sizes[fieldIdx],
                                       layout.indexes[colIdx], rowValue,
                                       layout.buffer, layout.offsets[fieldIdx],
                                       layout.lengths[fieldIdx], p_tallyPassword);
                        }
                    }
                    p_do[table].writeTo(dest, layout.buffer, index);
                    if (index == orders.length - 1) {
                        // Return expressions are written into the buffer after the key data and
                        // extra area before each row is appended.
                        if (p_returnExpressions != null) {
                            p_returnExpressions.writeRow(layout.buffer,
                                    layout.dataSize + layout.extraSize,
                                    p_tallyMode, p_tallyPassword);
                        }
                        dest.append(layout.buffer, p_tallyMode, p_tallyPassword);
                    } else {
                        index++;
                        bindRowIds(p_rowids, index, p_filter, p_do, orders, Integer.MAX_VALUE, p_density, p_tallyMode, p_tallyPassword);
                        table = orders[index];
                        openCursor(p_do[table], p_rowids[table][table]);
                    }
                }
            } else if (index == 0) {
                break;
            } else {
                index--;
                table = orders[index];
            }
        }

        dest.finish(p_tallyMode, p_tallyPassword);
        dest.truncate(p_maxRows);
        return dest;
    }

    private static ResultBuilder buildOrderResult(AbstractRowSet[] a_do, RowFilter p_filter,
                                                  CellValue[][] p_rowids, RowBuffer p_pointer, ExpressionSet p_returnExpressions, ResultBuilder p_target,
                                                  int p_estimate, boolean p_density, ConnectionConfig p_config, int p_tallyMode, String p_tallyPassword) throws SQLException {
        // Same as buildCombinedResult, but over the ORDER BY keys with builder kind 76.
        int[] a_columns = new int[p_pointer.sortOrder.length];
        int c = 0;
        for (int i = 0; i < p_pointer.sortOrder.length; i++) {
            a_columns[i] = a_do[p_pointer.sortOrder[i]].getRowIdSize();
            c += a_columns[i];
        }
        ColumnLayout layout = new ColumnLayout(p_pointer.sortOrder,
                                               p_pointer.originalValues,
                                               p_pointer.originalFlags,
                                               p_pointer.changedIndexes,
                                               p_pointer.offsets, c, p_returnExpressions, p_tallyMode);

        ResultBuilder dest = new ResultBuilder(76,
                                               layout.buffer.length,
                                               layout.dataSize,
                                               layout.extraSize,
                                               a_columns,
                                               p_returnExpressions,
                                               p_config);

        if (p_target == null) {
            int position = 0;
            bindRowIds(p_rowids, position, p_filter,
                       a_do, p_pointer.sortOrder, p_estimate,
                       p_density, p_tallyMode, p_tallyPassword);
            int i = p_pointer.sortOrder[position];
            openCursor(a_do[i], p_rowids[i][i]);
            while (true) {
                if (advanceOrMatch(a_do[i], p_rowids[i][i], 1)) {
                    if (canAdvance(i, i, a_do, p_filter,
                                   p_rowids[i][i],
                                   p_density, p_tallyMode, p_tallyPassword)) {
                        if (layout.groups[position] != null) {
                            for (int j = 0; j < layout.groups[position].length; j++) {
                                int jdir = layout.groups[position][j];
                                int index = layout.columnValues[jdir];
                                Object c1 = ExprUtil.evaluate(
                                        layout.expressions[index],
                                        p_tallyMode, p_tallyPassword);
                                DateUtil.writeValue(layout.sizes[jdir],
                                        layout.indexes[index],
                                        c1,
                                        layout.buffer,
                                        layout.offsets[jdir],
                                        layout.lengths[jdir],
                                        p_tallyPassword);
                            }
                        }
                        a_do[i].writeTo(dest, layout.buffer, position);
                        if (position == p_pointer.sortOrder.length - 1) {
                            dest.append(layout.buffer, p_tallyMode, p_tallyPassword);
                        } else {
                            position++;
                            bindRowIds(p_rowids, position,
                                       p_filter, a_do,
                                       p_pointer.sortOrder,
                                       p_estimate, p_density,
                                       p_tallyMode, p_tallyPassword);
                            i = p_pointer.sortOrder[position];
                            openCursor(a_do[i], p_rowids[i][i]);
                        }
                    }
                } else if (position == 0) {
                    break;
                } else {
                    position--;
                    i = p_pointer.sortOrder[position];
                }
            }
        } else {
            p_target.reset();
            while (p_target.isNull(1)) {
                p_target.fetchResult(layout.buffer,
                                 layout.dataSize + layout.extraSize,
                                 p_tallyMode, p_tallyPassword);
                for (int i = 0; i < p_pointer.sortOrder.length; i++) {
                    int index = p_pointer.sortOrder[i];
                    a_do[index].writeRow(p_target.getBytes(i));
                    a_do[index].writeTo(dest, layout.buffer, i);
                }
                for (int i = 0; i < layout.columnValues.length; i++) {
                    int columnIndex = layout.columnValues[i];
                    Object rowValue = ExprUtil.evaluate(layout.expressions[columnIndex], p_tallyMode, p_tallyPassword);
                    DateUtil.writeValue(layout.sizes[i], layout.indexes[columnIndex], rowValue, layout.buffer, layout.offsets[i], layout.lengths[i], p_tallyPassword);
                }
                dest.append(layout.buffer, p_tallyMode, p_tallyPassword);
            }
        }
        dest.finish(p_tallyMode, p_tallyPassword);
        dest.truncate(p_estimate);
        return dest;
    }

    private static ResultBuilder buildSelectResult(AbstractRowSet[] a_do, RowFilter p_filter, CellValue[][] p_rowids, RowBuffer p_pointer,
                                                   ExpressionSet p_returnExpressions,
                                                   int p_maxRows, boolean p_density,
                                                   ConnectionConfig p_config, int p_tallyMode, String p_tallyPassword) throws SQLException {
        ResultBuilder tmpResult = null;
        // Stages run in the order GROUP BY, DISTINCT, ORDER BY, each reading the rows of the one
        // before. The earlier builder is flushed once the next one holds its rows. Returns null
        // when the buffer has none of the three parts.
        if (p_pointer.positions != null) {
            tmpResult = buildGroupResult(a_do, p_filter, p_rowids, p_pointer,
                                         p_returnExpressions, p_maxRows, p_density, p_config, p_tallyMode, p_tallyPassword);
        }
        if (p_pointer.columnIndexes != null) {
            ResultBuilder old = tmpResult;
            tmpResult = buildCombinedResult(a_do, p_filter, p_rowids, p_pointer,
                                            p_returnExpressions, tmpResult, p_maxRows, p_density, p_config, p_tallyMode, p_tallyPassword);
            if (old != null) {
                old.flush();
            }
        }
        if (p_pointer.offsets != null) {
            ResultBuilder old = tmpResult;
            tmpResult = buildOrderResult(a_do, p_filter, p_rowids, p_pointer,
                                         p_returnExpressions, tmpResult, p_maxRows, p_density, p_config, p_tallyMode, p_tallyPassword);
            if (old != null) {
                old.flush();
            }
        }
        return tmpResult;
    }

    private static void resolveDeleteExpressions(AbstractRowProcessor p_filterTable, RecordBase p_tag, ResourceHolder p_def, int p_maxRows, int p_rtMode, String p_tallyPassword) throws SQLException {
        // Compiles each subquery of p_tag into p_def.buffers, giving each one a SubqueryContext at
        // depth i in p_def. The statements of p_def are set to the tag's handles, which
        // bindRowsToStatement later fills with results.
        if (p_tag.columns != null) {
            p_def.statements = p_tag.handles;
            p_def.buffers = new ResultPlan[p_tag.columns.length];
            for (int i = 0; i < p_tag.columns.length; i++) {
                SubqueryContext sub = new SubqueryContext(p_def.owner, p_def.config, p_def, i);
                p_def.buffers[i] = compileSelect(p_filterTable, p_tag.columns[i].parent, sub, p_def.owner.getFetchSize(), true, p_rtMode, p_tallyPassword);
            }
        }
    }

    /**
     * Opens each compiled subquery and hands its result to the matching CachedResult. 1004 is
     * ResultSet.TYPE_SCROLL_INSENSITIVE.
     */
    private static void bindRowsToStatement(boolean sensitivity, ResourceHolder p_def,
                                            JdbcStatement p_statement, int p_tallyMode,
                                            boolean p_readOnly, int p_mask,
                                            String p_tallyPassword) throws SQLException {
        if (p_def.statements != null) {
            for (int i = 0; i < p_def.statements.length; i++) {
                // Each subquery is opened from its compiled plan in buffers[i], so
                // resolveDeleteExpressions must have run on this holder first.
                CachedResultSet result = openResultSet(sensitivity, p_def.buffers[i], p_statement, p_statement.getFetchSize(), p_readOnly, p_mask, p_tallyPassword);
                result.setResultSetType(1004);
                p_def.statements[i].setResultSet(result);
            }
        }
    }

    /**
     * Builds the plan tree of a compound SELECT. The top call passes p_history null and uses
     * p_def, while branches get their own RowSnapshot. The first branch compiled sets the result
     * columns and resolves ORDER BY against them, and every later branch must have the same column
     * count.
     */
    private static ResultPlan buildPlanSource(AbstractRowProcessor p_readOnly,
                                              Object p_rowSource, ObjectList p_orderBy,
                                              ResultPlan p_history,
                                              RowSnapshot p_def,
                                              int p_tallyMode,
                                              int p_maxRows,
                                              String p_tallyPassword
                                              ) throws SQLException {
        // Branches after the top one each get a fresh RowSnapshot sharing the owner and config.
        RowSnapshot select = p_history == null ? p_def : new RowSnapshot(p_def.owner, p_def.config);

        ResultPlan plan;
        if (p_rowSource instanceof IndexedValues) {
            IndexedValues uc = (IndexedValues) p_rowSource;
            // children[0] is the key branch and the rest are the value branches. childIndexes
            // holds the operator codes that applySetOperations applies between them.
            plan = new ResultPlan(select, new ResultPlan[1 + uc.values.size()], uc.indexes.toArray());
            if (p_history == null) {
                p_history = plan;
            }
            plan.children[0] = buildPlanSource(p_readOnly, uc.key, p_orderBy, p_history, select, p_tallyMode, p_maxRows, p_tallyPassword);
            for (int i = 0; i < uc.values.size(); i++) {
                plan.children[1 + i] = buildPlanSource(p_readOnly, uc.values.get(i), p_orderBy, p_history, select, p_tallyMode, p_maxRows, p_tallyPassword);
            }
        } else {
            // sortable is cleared, so openResultSet fetches each branch's rows at once instead of
            // keeping a cursor.
            plan = compileSelect(p_readOnly, (SelectNode) p_rowSource, select, p_tallyMode, true, p_maxRows, p_tallyPassword);
            plan.sortable = false;
            RowSnapshot final_select = (RowSnapshot) p_history.resource;
            // The first branch compiled fixes the result columns. ORDER BY keys are then resolved
            // to select-list positions and stored as the top plan's rowSource.
            if (final_select.selectList == null) {
                final_select.selectList = select.selectList;
                if (p_orderBy != null) {
                    ObjectList acc = new ObjectList(1);
                    addToGroup(acc, 0);
                    IndexMapping d_mapping = new IndexMapping(p_orderBy.size());
                    RowBuffer buf = new RowBuffer();
                    bindOrderBy(p_orderBy, select, buf, acc, d_mapping);
                    buf.offsets = new int[buf.originalValues.length];
                    for (int i = 0; i < buf.originalValues.length; i++) {
                        // Each ORDER BY key must be one of the select-list items by indexOf,
                        // otherwise the union is rejected.
                        buf.offsets[i] = ArrayUtil.indexOf(select.selectList, buf.originalValues[i]);
                        if (buf.offsets[i] < 0) {
                            throw SQLState.SQLException("unmatched order list for table union.", 270337);
                        }
                    }
                    p_history.rowSource = buf;
                }
            } else {
                // Later branches must match the first branch's column count and each column's
                // type.
                if (final_select.selectList.length != select.selectList.length) {
                    throw SQLState.SQLException("unmatched column list for table union.", 270337);
                }
                for (int i = 0; i < final_select.selectList.length; i++) {
                    if (ExprUtil.getType(final_select.selectList[i]) != ExprUtil.getType(select.selectList[i])) {
                        throw SQLState.SQLException("unmatched column type for table union.", 270337);
                    }
                }
            }
        }
        return plan;
    }

    protected static void addRowFilter(RowFilter p_filter, AbstractRowSet[] a_do, AbstractRowProcessor p_byFilter) throws SQLException {
        // Adds the pre-existing-rows filter for every table equal to p_byFilter.
        for (int i = 0; i < a_do.length; i++) {
            if (a_do[i].equals(p_byFilter)) {
                addTableFilter(p_filter, a_do, i);
            }
        }
    }

    /**
     * Restricts the p_position-th table to the rows that existed before this
     * statement, so rows it inserts are not read again.
     */
    private static void addTableFilter(RowFilter p_filter, AbstractRowSet[] a_do, int p_position) throws SQLException {
        // Builds function 66 bound to the table and compares it, with operator 28, to the table's
        // row count plus one. A table of 10 rows compares against 11.
        FunctionCall ref = new FunctionCall(66, null);
        ref.setParameter(1, a_do[p_position]);
        p_filter.values = ArrayUtil.append(p_filter.values,
                new BinaryExpr(28, ref,
                        DateUtil.valueOf((long) (a_do[p_position].fetchCount(true) + 1))));
        // The condition is filed at level 0 for that table, so it applies from the start of the
        // join.
        p_filter.ranges[0][p_position] = ArrayUtil.append(p_filter.ranges[0][p_position], p_filter.values.length - 1);
    }

    /**
     * Compile an inquiry statement.
     *
     * @param p_readOnly a table whose newly inserted rows must not be read, or null
     * @param p_tag the parsed select
     * @param p_def the select definition to fill
     * @throws SQLException if the statement is invalid
     */
    protected static ResultPlan compileSelect(AbstractRowProcessor p_readOnly, SelectNode p_tag,
                                              RowSnapshot p_def,
                                              int p_tallyMode,
                                              boolean p_validateOnly,
                                              int p_rt_mode, String p_tallyPassword) throws SQLException {
        // A compound select is compiled through buildPlanSource.
        if (p_tag.child != null) {
            return buildPlanSource(p_readOnly, p_tag.child, p_tag.orderBy, null, p_def, p_tallyMode, p_rt_mode, p_tallyPassword);
        }

        // FOR UPDATE is rejected when p_validateOnly is set.
        if (p_tag.forUpdate && p_validateOnly) {
            throw SQLState.SQLException("FOR UPDATE has been used but your connection is in readonly mode.", 270336);
        }

        // Without GROUP BY, the extra conditions join the WHERE list. With GROUP BY, only those
        // without an aggregate move there, and the rest stay for the HAVING check.
        if (p_tag.extraRight != null) {
            if (p_tag.groupBy == null) {
                if (p_tag.left == null) {
                    p_tag.left = p_tag.extraRight;
                } else {
                    p_tag.left.appendAll(p_tag.extraRight);
                }
                p_tag.extraRight = null;
            } else {
                if (p_tag.left == null) {
                    p_tag.left = new ObjectList(5);
                }
                // The scan runs backwards so remove(i) does not shift entries still to be read.
                for (int i = p_tag.extraRight.size() - 1; i >= 0; i--) {
                    if (!ExprUtil.containsAggregate(p_tag.extraRight.get(i))) {
                        p_tag.left.add(p_tag.extraRight.remove(i));
                    }
                }
                if (p_tag.extraRight.size() == 0) {
                    p_tag.extraRight = null;
                }
            }
        }

        // resultType is 3 only for a non-validate-only select whose one source is not an opened
        // row set, and 6 otherwise. A result of 6 later makes the result read-only with a warning.
        int resultType = !p_validateOnly && p_tag.source.size() <= 1 &&
                         !(p_tag.source.get(0) instanceof AbstractRowSet) ? 3 : 6;
        p_def.indexes = new AbstractRowSet[p_tag.source.size()];
        for (int i = 0; i < p_def.indexes.length; i++) {
            // Compatibility mode 7 stores the sources in reverse order: with three sources, source
            // 0 goes to position 2.
            bindTableSource(62, p_def.indexes, p_def.owner.connection.compatibilityMode != 7 ? i : p_def.indexes.length - 1 - i, p_tag.source.get(i), p_def, resultType, p_tallyMode);
        }
        resolveDeleteExpressions(p_readOnly, p_tag, p_def, p_tallyMode, p_rt_mode, p_tallyPassword);
        // Subquery holders can only be bound now, because resolveDeleteExpressions has just filled
        // buffers.
        for (int i = 0; i < p_def.indexes.length; i++) {
            AbstractRowSet table = p_def.indexes[i];
            if (table instanceof IndexedStatementHolder) {
                IndexedStatementHolder ref = (IndexedStatementHolder) table;
                ref.bindTo((SubqueryContext) p_def.buffers[ref.index].resource, p_tallyPassword);
            }
        }
        boolean mags = false;
        // Each context applies the WHERE conditions and merges its own into them. mags records
        // whether any context is an inner join.
        for (int i = 0; i < p_def.indexes.length; i++) {
            AbstractRowSet table = p_def.indexes[i];
            if (table instanceof Context) {
                Context ctx = (Context) table;
                ctx.applyFilter(p_tag.left);
                p_tag.left = ctx.merge(p_tag.left, true);
                mags |= ctx.isInnerJoin();
            }
        }

        // With an inner-join context, the tables are flattened. lruMap is rebuilt and every
        // context's members become separate positions, so later analysis sees plain tables.
        if (mags) {
            ObjectList contexts = new ObjectList(p_def.indexes.length + 5);
            p_def.lruMap.clear();
            if (p_tag.left == null) {
                p_tag.left = new ObjectList(5);
            }
            for (int i = 0; i < p_def.indexes.length; i++) {
                AbstractRowSet table = p_def.indexes[i];
                if (table instanceof Context) {
                    ((Context) table).registerColumns(contexts, p_def.lruMap);
                } else {
                    registerNames(p_def.lruMap, table, contexts.size());
                    contexts.add(table);
                }
            }
            p_def.indexes = new AbstractRowSet[contexts.size()];
            contexts.copyInto(p_def.indexes);
            if (p_tag.left.size() == 0) {
                p_tag.left = null;
            }
        }

        // columnAliasIndex is null when no select item has an alias, which is how
        // validateExpression skips alias lookups.
        p_def.columnAliasIndex = new ObjectIntHashtable(p_tag.target.size(), true);
        p_def.selectList = fetchRowValues(p_tag.target, p_def);
        if (p_def.columnAliasIndex.size() == 0) {
            p_def.columnAliasIndex = null;
        }
        // One flag per select item, set by computeDependencies for items holding an aggregate.
        p_def.aggregated = new boolean[p_def.selectList.length];

        // The WHERE analysis may reorder tables, so every later dependency list uses the final
        // positions.
        RowFilter filter = analyzeFilter(p_tag.left, p_def, true);
        if (p_tag.extra != null) {
            IntList a_contition = new IntList(2);
            validateExpression(a_contition, null, 0, p_tag.extra, null, p_def, false);
            // The START WITH expression may depend on at most one entry, whether a table or a
            // marker.
            if (a_contition.size() > 1) {
                throw SQLState.SQLException("The START WITH can not assign filter condition or join filter condition in multi table.", 270337);
            }
        }

        if (p_readOnly != null) {
            addRowFilter(filter, p_def.indexes, p_readOnly);
        }

        // Each select item is filed under its last table, where it can first be computed. An item
        // reading tables 0 and 2 goes into a_sets[2], and constant items go to the non-table list.
        IntList a_nonTableConditions = new IntList(p_def.selectList.length);
        IntList[] a_sets = IntList.createArray(p_def.indexes.length, p_def.selectList.length);
        for (int i = 0; i < p_def.selectList.length; i++) {
            int[] dep = computeDependencies(p_def.selectList, i, p_def, selectClauseFlag);

            int flag = 0;
            if (dep[0] == -2147483546) {
                flag = 1;
            }
            if (dep[flag] == -2147483544) {
                dep[flag] = 0;
            } else if (dep[flag] == -2147483543) {
                dep[flag] = p_def.indexes.length - 1;
            }

            if (dep[flag] == -2147483545) {
                a_nonTableConditions.add(i);
            } else {
                a_sets[dep[dep.length - 1]].add(i);
            }
        }

        int[] a_nonTableConditionArray;
        if (a_nonTableConditions.size() > 0) {
            a_nonTableConditionArray = a_nonTableConditions.toArray();
        } else {
            a_nonTableConditionArray = null;
        }
        int[][] a_tableConditionArrays = IntList.toIntArrays(a_sets);
        // Without aggregates both aggregate fields are cleared. Aggregates without GROUP BY make
        // the result a single row, so DISTINCT and ORDER BY are dropped.
        if (p_def.aggregates.size() == 0) {
            p_def.aggregated = null;
            p_def.aggregates = null;
        } else if (p_tag.groupBy == null) {
            p_tag.key = null;
            p_tag.orderBy = null;
        }

        if (p_tag.extraRight != null) {
            p_def.having = p_tag.extraRight.toArray();
            for (int j = 0; j < p_def.having.length; j++) {
                // HAVING items are only bound here, with flag 11, so aggregates may create the
                // list and plain columns are collected for the check below.
                computeDependencies(p_def.having, j, p_def, 11);
            }
        }

        // Lowered to 1 when every DISTINCT item was dropped, and to a numeric LIMIT when that is
        // smaller.
        int resultRestriction = Integer.MAX_VALUE;

        boolean mores = p_tag.key != null;
        RowBuffer p_pointer;
        // No DISTINCT, GROUP BY or ORDER BY means rows come straight from the nested loop with no
        // row buffer.
        if (!mores && p_tag.groupBy == null && p_tag.orderBy == null) {
            p_pointer = null;
        } else {
            // Each table starts in its own sort group. WHERE conditions reading more than one
            // table then merge their groups.
            ObjectList groups = new ObjectList(p_def.indexes.length);
            for (int i = 0; i < p_def.indexes.length; i++) {
                addToGroup(groups, i);
            }
            if (filter.values != null) {
                for (int i = 0; i < filter.values.length; i++) {
                    int[] dep = computeDependencies(filter.values, i, p_def, 0);
                    int flag = 0;
                    if (dep[0] == -2147483546) {
                        flag = 1;
                    }
                    if (flag < dep.length - 1) {
                        mergeGroup(groups, dep, flag, dep.length);
                    }
                }
            }
            p_pointer = new RowBuffer();

            IndexMapping a_mapping = null;
            if (mores) {
                Object[] a_columnExprs;
                // DISTINCT keys come from an explicit list, from every non-large-object column of
                // the tables the select list reads, or from the select list itself when the key is
                // TRUE.
                if (p_tag.key instanceof ObjectList) {
                    a_columnExprs = ((ObjectList) p_tag.key).toArray();
                } else if (p_tag.key != Boolean.TRUE) {
                    ObjectList a_columnExpressions = new ObjectList(20);
                    IntList a_dependingTables = new IntList(p_def.indexes.length);
                    for (int i = 0; i < p_def.selectList.length; i++) {
                        int[] dep = computeDependencies(p_def.selectList, i, p_def, selectClauseFlag);
                        int flag = 0;
                        if (dep[0] == -2147483546) {
                            flag = 1;
                        }
                        if (dep[flag] == -2147483544) {
                            dep[flag] = 0;
                        } else if (dep[flag] == -2147483543) {
                            dep[flag] = p_def.indexes.length - 1;
                        }

                        if (dep[flag] == -2147483545) {
                            a_nonTableConditions.add(i);
                        } else {
                            for (int j = flag; j < dep.length; j++) {
                                if (!a_dependingTables.contains(dep[j])) {
                                    a_dependingTables.add(dep[j]);
                                }
                            }
                            // Collection stops once every table has been seen.
                            if (a_dependingTables.size() == p_def.indexes.length) {
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < a_dependingTables.size(); i++) {
                        AbstractRowSet tableSource = p_def.indexes[a_dependingTables.get(i)];
                        for (int j = 0; j < tableSource.getColumnTotal(); j++) {
                            ColumnInfo col = tableSource.getColumnAt(j);
                            if (!TypeUtil.isLargeObject(col.size())) {
                                ColumnRef ref = new ColumnRef(col.getTypeDeclaration());
                                ref.setSource(col);
                                a_columnExpressions.add(ref);
                            }
                        }
                    }
                    // selected columns go first, in select-list order
                    for (int i = p_def.selectList.length - 1; i >= 0; i--) {
                        // Walking the select list backwards and inserting each hit at the front
                        // leaves the hits in forward order. For select list [b, a], a goes to the
                        // front, then b in front of it.
                        int index = a_columnExpressions.indexOf(p_def.selectList[i]);
                        if (index >= 0) {
                            a_columnExpressions.insert(0, a_columnExpressions.remove(index));
                        }
                    }

                    a_columnExprs = a_columnExpressions.toArray();
                } else {
                    a_columnExprs = p_def.selectList;
                }
                a_mapping = new IndexMapping(a_columnExprs.length);
                bindSelectColumns(a_columnExprs, p_def, p_pointer, groups, a_mapping);
            }
            IndexMapping b_mapping = null;
            if (p_tag.groupBy != null) {
                b_mapping = new IndexMapping(p_tag.groupBy.size());
                bindGroupBy(p_tag.groupBy, p_def, p_pointer, groups, b_mapping);
            }
            IndexMapping c_mapping = null;
            if (p_tag.orderBy != null) {
                c_mapping = new IndexMapping(p_tag.orderBy.size());
                bindOrderBy(p_tag.orderBy, p_def, p_pointer, groups, c_mapping);
            }

            // The merged groups give the table order the ResultBuilder stages follow.
            p_pointer.sortOrder = mergeOverlappingGroups(groups);
            if (a_mapping != null) {
                // Every DISTINCT item was constant, so the result has at most one row.
                if (a_mapping.size() == 0) {
                    resultRestriction = 1;
                } else {
                    p_pointer.columnIndexes = mapIndexes(a_mapping, p_pointer.sortOrder);
                }
            }
            if (b_mapping != null) {
                p_pointer.positions = mapIndexes(b_mapping, p_pointer.sortOrder);
            }
            if (c_mapping != null) {
                p_pointer.offsets = mapIndexes(c_mapping, p_pointer.sortOrder);
            }
        }

        // calculatedExprs is cleared when empty, or when there are no aggregates and no DISTINCT
        // or GROUP BY part. Otherwise every collected column must appear among the DISTINCT items
        // or GROUP BY keys.
        if (p_def.calculatedExprs.size() == 0 ||
            (p_def.aggregated == null &&
             (p_pointer == null || p_pointer.rowValues == null &&
              p_pointer.keyValues == null))) {
            p_def.calculatedExprs = null;
        } else {
            int i = 0;
            if (p_pointer != null &&
                (p_pointer.rowValues != null || p_pointer.keyValues != null)) {
                // The scan stops at the first uncovered column. Without DISTINCT or GROUP BY it
                // stays at index 0, so any collected column is rejected.
                for (; i < p_def.calculatedExprs.size() &&
                       containsColumn(p_def.calculatedExprs.get(i), p_pointer); i++) {
                }
            }
            if (i < p_def.calculatedExprs.size()) {
                throw SQLState.SQLException("The column " +
                                            p_def.calculatedExprs.get(i) +
                                            " can't calculate since it's not a distinct or group by column.",
                                            270336);
            }
        }

        if (p_pointer != null) {
            // The flag passed tells flush whether the select has aggregates.
            p_pointer.flush(p_def.aggregates != null);
            // With a single sort group of one table, a lone ORDER BY or DISTINCT column may be
            // served by an index condition instead of a ResultBuilder stage.
            if (p_pointer.sortOrder.length <= 1) {
                if (p_pointer.originalValues != null && p_pointer.originalValues.length == 1 &&
                    p_pointer.keyValues == null && p_pointer.rowValues == null) {
                    // a single ORDER BY column may be served by an index
                    String is64bit1 = ExprUtil.toColumnName(p_pointer.originalValues[0]);
                    // An offset above 0 from getColumnIndex is taken as an indexed column.
                    if (p_def.indexes[0].getColumnIndex(is64bit1) > 0) {
                        // With no WHERE, an operator-76 condition on the column is analysed on its
                        // own. It replaces the filter only if it became an index lookup on table
                        // 0, and the ORDER BY stage is then dropped.
                        if (filter.values == null) {
                            BinaryExpr cond = new BinaryExpr(76,
                                    p_pointer.originalValues[0],
                                    p_pointer.originalFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                            ObjectList vectors = new ObjectList(1);
                            vectors.add(cond);
                            RowFilter filter1 = analyzeFilter(vectors, p_def, false);
                            if (filter1.groups != null && filter1.groups[0] != null && filter1.groups[0][0] != null) {
                                filter = filter1;
                                OptimizedExpr cond1 = (OptimizedExpr) filter.values[0];
                                p_pointer.originalValues = null;
                                p_pointer.offsets = null;
                                // weight is 81 for a descending key and 80 otherwise, and scope
                                // records the operator 76.
                                cond1.weight = p_pointer.originalFlags[0] ? 81 : 80;
                                cond1.scope = 76;
                            }
                        } else if (filter.groups != null && filter.groups[0] != null &&
                                   filter.groups[0][0] != null) {
                            // With a WHERE, an existing index lookup on the same column is reused
                            // and moved to the front of table 0's list.
                            for (int i = 0; i < filter.groups[0][0].length; i++) {
                                OptimizedExpr cond1 = (OptimizedExpr) filter.values[filter.groups[0][0][i]];
                                if (cond1.name.equals(is64bit1)) {
                                    p_pointer.originalValues = null;
                                    p_pointer.offsets = null;
                                    cond1.weight = p_pointer.originalFlags[0] ? 81 : 80;
                                    cond1.scope = 76;
                                    if (i != 0) {
                                        int temp = filter.groups[0][0][i];
                                        filter.groups[0][0][i] = filter.groups[0][0][0];
                                        filter.groups[0][0][0] = temp;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (p_pointer.rowValues != null && p_pointer.rowValues.length == 1 &&
                           p_pointer.keyValues == null && p_pointer.originalValues == null &&
                           p_def.aggregates == null && p_def.indexes[0] instanceof TableCursorResultSet) {
                    // a single DISTINCT column may be served by an index
                    String is64bit1 = ExprUtil.toColumnName(p_pointer.rowValues[0]);
                    if (p_def.indexes[0].getColumnIndex(is64bit1) > 0) {
                        // Operator 76 is used when hasColumn reports the column, otherwise 82. An
                        // existing WHERE lookup is only reused for 76.
                        int op = p_def.indexes[0].hasColumn(is64bit1) ? 76 : 82;
                        if (filter.values == null) {
                            BinaryExpr cond = new BinaryExpr(op, p_pointer.rowValues[0],
                                    p_pointer.nullFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                            ObjectList vectors = new ObjectList(1);
                            vectors.add(cond);
                            RowFilter filter1 = analyzeFilter(vectors, p_def, false);
                            if (filter1.groups != null && filter1.groups[0] != null &&
                                filter1.groups[0][0] != null) {
                                filter = filter1;
                                OptimizedExpr cond1 = (OptimizedExpr) filter.values[0];
                                p_pointer.rowValues = null;
                                p_pointer.columnIndexes = null;
                                cond1.weight = p_pointer.nullFlags[0] ? 81 : 80;
                                cond1.scope = op;
                            }
                        } else if (filter.groups != null && filter.groups[0] != null &&
                                   filter.groups[0][0] != null && op == 76) {
                            for (int i = 0; i < filter.groups[0][0].length; i++) {
                                OptimizedExpr cond1 = (OptimizedExpr) filter.values[filter.groups[0][0][i]];
                                if (cond1.name.equals(is64bit1)) {
                                    p_pointer.rowValues = null;
                                    p_pointer.columnIndexes = null;
                                    cond1.weight = p_pointer.nullFlags[0] ? 81 : 80;
                                    cond1.scope = op;
                                    if (i != 0) {
                                        int temp = filter.groups[0][0][i];
                                        filter.groups[0][0][i] = filter.groups[0][0][0];
                                        filter.groups[0][0][0] = temp;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // When every stage was optimised away, the row buffer is dropped and rows come from
            // the nested loop.
            if (ExprUtil.isEmpty(p_pointer.rowValues) &&
                ExprUtil.isEmpty(p_pointer.keyValues) &&
                ExprUtil.isEmpty(p_pointer.originalValues)) {
                p_pointer = null;
            }
        }

        // A result that is not a plain single-source select becomes read-only, and a warning is
        // added to the owner.
        if (!p_validateOnly && (resultType == 6 || p_def.aggregated != null || p_pointer != null && p_pointer.keyValues != null)) {
            p_def.owner.addWarning(new SQLWarning("Failed to get one updatabale resultSet: " + p_def.owner.toString(), "42001", 270337));
            p_validateOnly = true;
        }

        // A numeric limit caps resultRestriction. An Object[] limit sets resultLimit from its
        // first element, which is otherwise 100.
        Object rownum = p_tag.limit;
        short resultLimit = 100;
        if (rownum != null) {
            if (rownum instanceof Number) {
                int rn = ((Number) rownum).intValue();
                if (resultRestriction > rn) {
                    resultRestriction = rn;
                }
            } else if (rownum instanceof Object[]) {
                resultLimit = ((Number) ((Object[]) rownum)[0]).shortValue();
            }
        }

        // agg_expl is true only for selects without aggregates.
        boolean agg_expl = false;
        if (p_def.aggregated == null) {
            agg_expl = true;
        }
        return new ResultPlan(p_def, filter, a_nonTableConditionArray, a_tableConditionArrays,
                              p_pointer, p_validateOnly, resultRestriction, resultLimit, agg_expl);
    }

    private static final boolean containsColumn(Object expr, RowBuffer p_pointer) {
        // Membership uses equals, so an equal but distinct expression counts as covered.
        if (p_pointer.rowValues != null) {
            for (int i = 0; i < p_pointer.rowValues.length; i++) {
                if (expr.equals(p_pointer.rowValues[i])) {
                    return true;
                }
            }
        }
        if (p_pointer.keyValues != null) {
            for (int i = 0; i < p_pointer.keyValues.length; i++) {
                if (expr.equals(p_pointer.keyValues[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static CachedResultSet applySetOperations(boolean sensitivity, ResultPlan q_plan, JdbcStatement statement, int p_tallyMode, boolean p_readOnly, int p_mask, String p_tallyPassword) throws SQLException {
        // The first branch's cached rows take in each later branch by the operator code between
        // them. Each later branch is closed once merged.
        CachedResultSet result1 = openResultSet(sensitivity, q_plan.children[0], statement, p_tallyMode, p_readOnly, p_mask, p_tallyPassword);
        ObjectList obs1 = result1.getRowCache();
        for (int i = 1; i < q_plan.children.length; i++) {
            CachedResultSet result2 = openResultSet(sensitivity, q_plan.children[i], statement, p_tallyMode, p_readOnly, p_mask, p_tallyPassword);
            ObjectList obs2 = result2.getRowCache();
            switch (q_plan.childIndexes[i - 1]) {
            case 52:
                obs1.union(obs2, p_tallyPassword);
                break;
            case 53:
                obs1.subtract(obs2, p_tallyPassword);
                break;
            case 54:
                obs1.removeAllDeduped(obs2, p_tallyPassword);
                break;
            case 55:
                obs1.addAll(obs2);
                break;
            case 56:
                obs1.symmetricDifference(obs2, p_tallyPassword);
                break;
            case 57:
                obs1.removeAll(obs2, p_tallyPassword);
                break;
            default:
                break;
            }
            result2.close();
        }
        // A compound ORDER BY sorts the combined rows by the select-list positions that
        // buildPlanSource resolved.
        if (q_plan.rowSource != null) {
            obs1.sortByColumns(q_plan.rowSource.offsets, q_plan.rowSource.originalFlags, p_tallyPassword);
        }
        return result1;
    }

    protected static CachedResultSet openResultSet(boolean sensitivity, ResultPlan q_plan,
                                              JdbcStatement statement, int p_tallyMode, boolean p_readOnly, int p_mask, String p_tallyPassword) throws SQLException {
        int maxRows = statement.getMaxRows();
        // flags 0 means no rows. A statement maxRows of 0 means unlimited. The plan's limit caps
        // either: maxRows 0 with limit 10 gives 10.
        if (q_plan.flags == 0) {
            maxRows = 0;
        } else if (maxRows == 0) {
            maxRows = Integer.MAX_VALUE;
        }
        if (q_plan.limit < maxRows) {
            maxRows = q_plan.limit;
        }

        // Compound plans are answered by combining their children.
        if (q_plan.children != null) {
            return applySetOperations(sensitivity, q_plan, statement, p_tallyMode, p_readOnly, p_mask, p_tallyPassword);
        }

        RowSnapshot p_def = (RowSnapshot) q_plan.resource;
        // Subquery results are attached before any context fetches or table reads use them.
        bindRowsToStatement(sensitivity, p_def, statement, p_tallyMode, p_readOnly, p_mask, p_tallyPassword);

        for (int i = 0; i < p_def.indexes.length; i++) {
            AbstractRowSet table = p_def.indexes[i];
            if (table instanceof Context) {
                ((Context) table).fetch(maxRows, p_readOnly, p_mask, p_tallyPassword);
            }
        }

        PreparedPlanState preparedResult = null;
        ResultCursorState specialResult = null;
        // In cursor mode rows are read later through the CachedResultSet, so the cursor states are
        // kept. Otherwise rows are fetched here and the states are released in the finally block.
        boolean agg_expl = q_plan.sortable;
        try {
            // When the filter's matches check fails, no rows are read and the result is empty.
            boolean isOK = q_plan.columnPlan.matches(p_mask, p_tallyPassword);

            ObjectList columnNames;
            if (isOK) {
                // The initial capacity of the row list is guessed from the plan: one row for a
                // plain aggregate, more with GROUP BY, otherwise up to 500 for large limits.
                if (p_def.aggregated != null) {
                    if (q_plan.rowSource != null && !ExprUtil.isEmpty(q_plan.rowSource.keyValues)) {
                        columnNames = new ObjectList(50);
                    } else {
                        columnNames = new ObjectList(1);
                    }
                } else if (maxRows != Integer.MAX_VALUE) {
                    columnNames = new ObjectList(maxRows > 2000 ? 500 : maxRows);
                } else {
                    columnNames = new ObjectList(100);
                }
            } else if (q_plan.composite) {
                columnNames = new ObjectList(1);
                agg_expl = false;
            } else {
                columnNames = new ObjectList(10);
            }
            CellValue[][] rowidCursors = new CellValue[p_def.indexes.length][p_def.indexes.length];
            // The template is one slot longer than the select list in cursor mode unless the plan
            // is composite.
            Object[] p_queryTemplate = new Object[p_def.selectList.length +
                                                  (agg_expl && !q_plan.composite ? 1 : 0)];

            // rowMap lists select positions evaluated once, before any row is read.
            if (q_plan.rowMap != null) {
                for (int i = 0; i < q_plan.rowMap.length; i++) {
                    p_queryTemplate[q_plan.rowMap[i]] = ExprUtil.evaluate(
                            p_def.selectList[q_plan.rowMap[i]], p_mask, p_tallyPassword);
                }
            }
            if (isOK) {
                // Without a row buffer, rows come from the nested loop in PreparedPlanState. In
                // eager mode they are fetched at once from level 0.
                if (q_plan.rowSource == null) {
                    preparedResult = new PreparedPlanState(q_plan, p_def, p_queryTemplate, maxRows, p_tallyMode);
                    preparedResult.columnMap = q_plan.indexes;
                    preparedResult.cache = rowidCursors;
                    if (!agg_expl) {
                        joinFrom(rowidCursors, 0, q_plan.columnPlan,
                                 p_def.indexes, maxRows, p_readOnly, p_mask, p_tallyPassword);
                        openCursor(p_def.indexes[0], rowidCursors[0][0]);
                        fetchRows(p_def.indexes, p_def.selectList, columnNames, preparedResult, maxRows, p_readOnly, p_mask, p_tallyPassword);
                    }
                } else {
                    // With a row buffer, the ResultBuilder stages run first, and rows are then
                    // read linearly from the final builder.
                    specialResult = new ResultCursorState(q_plan, p_def, p_queryTemplate,
                                                          maxRows, p_tallyMode, p_mask);
                    buildPlan(specialResult,
                              p_def,
                              q_plan.columnPlan, rowidCursors,
                              q_plan.rowSource, specialResult.buffer,
                              maxRows, p_readOnly,
                              statement.connection.getConnectionInfo(),
                              p_mask, p_tallyPassword);
                    if (specialResult.cursor != null &&
                        specialResult.cursor.getRowCount() != 0) {
                        // A flags value under 100 caps the rows at that percentage of the join's
                        // row count: 200 rows with flags 25 allow 50.
                        if (q_plan.flags < 100) {
                            int p_crs = countRows(p_def.indexes, specialResult, true) * q_plan.flags / 100;
                            if (p_crs < maxRows) {
                                specialResult.limit = p_crs;
                                maxRows = p_crs;
                            }
                        }
                        if (!agg_expl) {
                            openRowCursor(specialResult.cursor);
                            fetchRowsLinear(p_def.indexes, p_def.selectList, columnNames, specialResult, maxRows,
                                            p_mask, p_tallyPassword);
                        }
                    }
                }
            }
            CachedResultSet result;
            // In cursor mode the result set keeps the live state and reads rows on demand,
            // applying the same percentage cap.
            if (agg_expl) {
                result = new CachedResultSet(statement, p_def.indexes,
                                        p_def.statements, p_def.selectList,
                                        columnNames, p_readOnly,
                                        q_plan.columnPlan.values != null, p_mask, p_tallyPassword);
                if (specialResult == null) {
                    result.setCursor(preparedResult);
                    if (q_plan.flags < 100) {
                        int p_crs = result.getRowCount(true) * q_plan.flags / 100;
                        if (p_crs < maxRows) {
                            preparedResult.limit = p_crs;
                        }
                    }
                } else {
                    result.setCursor(specialResult);
                }

                // A sensitive result keeps the tables and subqueries. Otherwise the holder's
                // references to them are cleared.
                if (sensitivity) {
                    result.retainResources = sensitivity;
                } else {
                    p_def.indexes = null;
                    p_def.statements = null;
                }
            } else {
                // In eager mode an aggregate query with no rows and no HAVING still returns one
                // row of aggregate values.
                if (columnNames.size() == 0 && p_def.aggregated != null && p_def.having == null) {
                    addRowConstraint(columnNames, p_def.selectList, p_def.aggregated, p_mask, p_tallyPassword);
                }
                result = new CachedResultSet(statement, null, null, p_def.selectList,
                                        columnNames, p_readOnly,
                                        q_plan.columnPlan.values != null, p_mask, p_tallyPassword);
            }
            return result;
        } finally {
            // States are released only in eager mode, since in cursor mode the result set still
            // needs them.
            if (!agg_expl) {
                if (specialResult != null) {
                    specialResult.release();
                }
                if (preparedResult != null) {
                    preparedResult.release();
                }
            }
        }
    }

    protected static void joinSubqueries(int join_style, AbstractRowSet[] p_do, RowFilter p_filter, com.valsalia.rowset.RowBuffer buffer, int p_maxRows, boolean p_readOnly, int p_mask, String p_tallyPassword) throws SQLException {
        // Joins exactly two sources, 0 and 1, into buffer, keeping one row-bytes slot per side. A
        // null slot stands for a missing side.
        byte[][] data = new byte[2][];
        CellValue[][] rowidCursors = new CellValue[2][2];
        int position = 0;

        // Cursors for both tables are built at level 0 before table 0 is opened.
        joinFrom(rowidCursors, position, p_filter, p_do, p_maxRows, p_readOnly, p_mask, p_tallyPassword);
        openCursor(p_do[position], rowidCursors[position][position]);

        // Styles 48 and 44 keep left rows that have no match, and styles 49 and 44 keep right rows
        // that have no match.
        boolean keepUnmatchesFromLeft = join_style == 48 || join_style == 44;
        boolean keepUnmatchesFromRight = join_style == 49 || join_style == 44;

        while (buffer.getColumnCount() < p_maxRows) {
            if (advanceOrMatch(p_do[position], rowidCursors[position][position], 1)) {
                if (canAdvance(position, position, p_do, p_filter, rowidCursors[position][position], p_readOnly, p_mask, p_tallyPassword)) {
                    data[position] = p_do[position].getRowBytes();
                    if (position == 1) {
                        buffer.addRow(ArrayUtil.concat(data));
                    } else {
                        position++;
                        // The right slot is cleared on entering level 1, so backing out with it
                        // still null means the left row found no match.
                        data[1] = null;
                        joinFrom(rowidCursors, position, p_filter, p_do, p_maxRows, p_readOnly, p_mask, p_tallyPassword);
                        openCursor(p_do[position], rowidCursors[position][position]);
                    }
                }
            } else if (position == 0) {
                break;
            } else {
                position--;
                // Backing up from level 1 with no match emits the left row with a null right part
                // when left rows are kept.
                if (data[1] == null && keepUnmatchesFromLeft) {
                    buffer.addRow(ArrayUtil.concat(data));
                }
            }
        }

        // Right rows that never matched are found in a second pass.
        if (keepUnmatchesFromRight) {
            data[0] = null;
            // The right-side bytes already in the buffer are sorted so they can be
            // binary-searched.
            Object[] values2 = buffer.getColumnValues(1);
            ArrayUtil.sort(values2, p_tallyPassword);

            int right = 1;
            int left = 0;
            // This pass uses table 1's level-0 cursor, built before any left row was positioned,
            // so only conditions on table 1 alone narrow it.
            openCursor(p_do[right], rowidCursors[right][left]);
            while (buffer.getColumnCount() < p_maxRows && advanceOrMatch(p_do[right], rowidCursors[right][left], 1)) {
                // A right row whose bytes already appear in the buffer is skipped. The rest are
                // added with a null left part.
                if (canAdvance(left, right, p_do, p_filter, rowidCursors[right][left], p_readOnly, p_mask, p_tallyPassword) &&
                    ArrayUtil.binarySearch(values2, p_do[right].getRowBytes(), p_tallyPassword) < 0) {
                    data[right] = p_do[right].getRowBytes();
                    buffer.addRow(ArrayUtil.concat(data));
                }
            }
        }
    }

    protected static CursorState compileDelete(ConvertedExpression av1, ResourceHolder asth, int sc_mode, int rt_mode, String pwd) throws SQLException {
        // A delete works on one updatable table at position 0, registered under its name and
        // label.
        asth.indexes = new AbstractRowProcessor[] {
                asth.owner.connection.openUpdatableTable(64, av1.column, 3, sc_mode, true, true)
        };
        registerNames(asth.lruMap, asth.indexes[0], 0);
        resolveDeleteExpressions(null, av1, asth, sc_mode, rt_mode, pwd);

        int rowsetFlag = 0;
        // A WHERE that is the single item "true" gives flag 2, and "DELETED()" gives flag 1.
        if (av1.values != null && av1.values.size() == 1) {
            String flag = av1.values.get(0).toString();
            if ("true".equals(flag)) {
                rowsetFlag = 2;
            } else if ("DELETED()".equals(flag)) {
                rowsetFlag = 1;
            }
        }

        RowFilter filter = analyzeFilter(av1.values, asth, false);
        return new CursorState(asth, filter, rowsetFlag);
    }

    protected static int executeDelete(boolean p_resources, CursorState cursor, JdbcStatement p_statement, int p_maxRows, boolean p_readOnly, int sc_mode, String pwd) throws SQLException {
        AbstractRowProcessor old_table = (AbstractRowProcessor) cursor.resource.indexes[0];
        // Subquery results must be attached before the filter is evaluated.
        bindRowsToStatement(p_resources, cursor.resource, p_statement, p_maxRows, p_readOnly, sc_mode, pwd);

        int deletedCount = 0;
        if (cursor.filter.matches(sc_mode, pwd)) {
            CellValue[] rowidCursors = new CellValue[1];
            // The table's cursor is built without any estimate cap.
            advanceCursor(rowidCursors, 0, 0, old_table, cursor.filter, Integer.MAX_VALUE, p_readOnly, sc_mode, pwd);
            CellValue rowids = rowidCursors[0];
            openCursor(old_table, rowids);
            while (advanceOrMatch(old_table, rowids, 1)) {
                // The count covers rows that pass the filter and for which matchesRow(true)
                // reports true.
                if (canAdvance(0, 0, cursor.resource.indexes, cursor.filter, rowids, p_readOnly, sc_mode, pwd) &&
                    old_table.matchesRow(true)) {
                    deletedCount++;
                }
            }
        }
        return deletedCount;
    }

    protected static UpdatePlan compileUpdate(ParamStatementBase p_tag, ResourceHolder p_def, int sc_mode, int rt_mode, String pwd) throws SQLException {
        // An update works on one updatable table at position 0.
        AbstractRowProcessor proc = p_def.owner.connection.openUpdatableTable(63, p_tag.qualifiedName, 3, sc_mode, true, true);
        p_def.indexes = new AbstractRowProcessor[] {proc};
        registerNames(p_def.lruMap, proc, 0);
        resolveDeleteExpressions(null, p_tag, p_def, sc_mode, rt_mode, pwd);
        RowFilter filter = analyzeFilter(p_tag.parsed, p_def, false);

        // Each assignment is a pair of column name and value expression.
        BaseList assignments = p_tag.values;
        Object deletedFlag = null;
        int[] columns = new int[assignments.size()];
        Object[] columnValues = new Object[columns.length];
        boolean hasDeletedFlag = false;
        IntList a_updatedNonTableds = new IntList(columnValues.length);
        IntList a_updatedTabled = new IntList(columnValues.length);
        // flag counts the kept assignments, and the column and value arrays are filled at that
        // index.
        int flag = 0;
        for (int i = 0; i < columns.length; i++) {
            Object[] pair = (Object[]) assignments.get(i);
            ColumnInfo column = proc.getColumnByName((String) pair[0]);
            if (column == null) {
                // "_DeletedFlag" may only be set to false, which turns the update into an
                // undelete. "_rowid_" is ignored, and any other unknown name throws.
                if ("_DeletedFlag".equals(pair[0])) {
                    if (!(pair[1] instanceof Boolean) || (Boolean) pair[1]) {
                        throw SQLState.SQLException(
                                "_DeletedFlag can only use false as value to unmark records marked for deletion!",
                                139264);
                    }
                    hasDeletedFlag = true;
                } else if (!"_rowid_".equals(pair[0])) {
                    throw SQLState.SQLException(
                            "Can't find column: " +
                            pair[0] + " in table " +
                            proc.getTableName(),
                            213249);
                }
            } else if (column.getPosition() < 0) {
                switch (column.getPosition()) {
                case -2:
                    deletedFlag = pair[1];
                    // A column with position -2 sets deletedFlag, where null means FALSE. A
                    // non-null value is bound through the next free value slot without advancing
                    // flag, so that slot is reused or trimmed. Other negative positions are
                    // ignored.
                    if (deletedFlag == null) {
                        deletedFlag = Boolean.FALSE;
                        break;
                    }
                    columnValues[flag] = deletedFlag;
                    computeDependencies(columnValues, flag, p_def, 0);
                    break;
                default:
                    break;
                }
            } else {
                columns[flag] = column.getPosition();
                columnValues[flag] = pair[1];
                int[] a_tables = computeDependencies(columnValues, flag, p_def, 0);
                int flag2 = 0;
                if (a_tables[0] == -2147483546) {
                    flag2 = 1;
                }
                // Constant values are evaluated once before the row loop, while values that read
                // the table are evaluated per row.
                if (a_tables[flag2] == -2147483545) {
                    a_updatedNonTableds.add(flag);
                } else {
                    a_updatedTabled.add(flag);
                }
                flag++;
            }
        }

        // The arrays are trimmed to the assignments kept.
        if (flag != columns.length) {
            int[] columns_back = new int[flag];
            System.arraycopy(columns, 0, columns_back, 0, flag);
            columns = columns_back;
            columnValues = ArrayUtil.truncate(columnValues, flag);
        }
        return new UpdatePlan(p_def, filter, deletedFlag, columns, columnValues,
                              a_updatedNonTableds.size() == 0 ? null : a_updatedNonTableds.toArray(),
                              a_updatedTabled.size() == 0 ? null : a_updatedTabled.toArray(),
                              hasDeletedFlag);
    }

    protected static int executeUpdate(boolean p_resources, UpdatePlan state, JdbcStatement statement, int p_maxRows, boolean p_readOnly, int p_mask, String p_tallyPassword) throws SQLException {
        AbstractResultSet proc = (AbstractResultSet) state.resource.indexes[0];
        int updatedCount = 0;
        bindRowsToStatement(p_resources, state.resource, statement, p_maxRows, p_readOnly, p_mask, p_tallyPassword);
        // A filter that fails matches updates nothing.
        if (state.filter.matches(p_mask, p_tallyPassword)) {
            CellValue[] rowidCursors = new CellValue[1];
            // When undeleting, the isNull skip in advanceCursor is turned off by passing
            // read-only.
            advanceCursor(rowidCursors, 0, 0, proc, state.filter, Integer.MAX_VALUE,
                          p_readOnly || state.undelete, p_mask, p_tallyPassword);
            CellValue updated = rowidCursors[0];

            Object[] constraintsValues = new Object[state.values.length];
            if (state.constantValues != null) {
                for (int i = 0; i < state.constantValues.length; i++) {
                    constraintsValues[state.constantValues[i]] = ExprUtil.evaluate(state.values[state.constantValues[i]], p_mask, p_tallyPassword);
                }
            }

            openCursor(proc, updated);
            while (advanceOrMatch(proc, updated, 1)) {
                // With no cursor, rows are filtered here. isNull rows are skipped unless
                // undeleting.
                if (updated == null && !state.undelete && proc.isNull() ||
                    !state.filter.matchesIn(0, 0, p_mask, p_tallyPassword)) {
                    continue;
                }
                if ((state.columns.length != 0 || state.undelete) &&
                    proc.evaluate(state.columns, constraintsValues, state.values, state.tableValues, state.undelete, p_mask)) {
                    updatedCount++;
                }
                // A deleted flag, true or false, picks insertRecord or updateRecord. A change
                // counts only when there are no column assignments, so a row is not counted twice.
                if (state.deletedFlag != null) {
                    boolean changed;
                    if (ExprUtil.isTrue(state.deletedFlag, p_mask, p_tallyPassword)) {
                        changed = proc.insertRecord(null, proc.getRowBytes());
                    } else {
                        changed = proc.updateRecord(null, proc.getRowBytes());
                    }
                    if (changed && state.columns.length == 0) {
                        updatedCount++;
                    }
                }
            }
        }
        return updatedCount;
    }

    protected static PreparedStatementState compileInsert(boolean p_evaluate, BoundExpression oPlan, ResourceHolder asth, int i_mode, int p_rt, String partPassword) throws SQLException {
        // An insert works on one updatable table at position 0.
        AbstractRowProcessor oTable = asth.owner.connection.openUpdatableTable(61, oPlan.column, 3, i_mode, true, true);
        asth.indexes = new AbstractRowProcessor[] {oTable};
        registerNames(asth.lruMap, oTable, 0);
        resolveDeleteExpressions(null, oPlan, asth, i_mode, p_rt, partPassword);

        BaseList columnNames = oPlan.parameters;
        int[] valueColumns;
        // Without a column list, every column is targeted in table order.
        if (columnNames == null) {
            valueColumns = new int[oTable.getColumnCount()];
            for (int i = 0; i < valueColumns.length; i++) {
                valueColumns[i] = oTable.getColumnAt(i).getPosition();
            }
        } else {
            valueColumns = new int[columnNames.size()];
            for (int i = 0; i < valueColumns.length; i++) {
                try {
                    valueColumns[i] = oTable.getColumnByName((String) columnNames.get(i)).getPosition();
                    // A named column with a negative position is dropped together with its value.
                    // i is stepped back so the entry that moved into slot i is checked next.
                    if (valueColumns[i] < 0 && oPlan.value instanceof BaseList) {
                        BaseList valueList = (BaseList) oPlan.value;
                        if (valueList.size() > i) {
                            valueList.remove(i);
                            valueColumns = ArrayUtil.remove(valueColumns, i, valueColumns.length - 1);
                            i--;
                        }
                    }
                } catch (NullPointerException nex) {
                    // getColumnByName returning null surfaces as a NullPointerException, reported
                    // as an unknown column.
                    throw SQLState.SQLException("Can't find column: " + columnNames.get(i) + " in table " + oTable.getTableName(), 213249);
                }
            }
        }

        Object[] constValues = null;
        Object[] constValues_true = null;
        ResultPlan rp_insert = null;
        Placeholder dParams = null;
        int valueCount;
        if (oPlan.value instanceof BaseList) {
            valueCount = ((BaseList) oPlan.value).size();
            // A value list of matching length is bound and evaluated at compile time. A length
            // mismatch leaves these arrays null and is reported below.
            if (valueCount == valueColumns.length) {
                constValues = new Object[valueCount];
                ((BaseList) oPlan.value).copyInto(constValues);
                constValues_true = new Object[valueCount];
                for (int i = 0; i < valueCount; i++) {
                    resolveExpression(constValues[i], asth);
                    if (p_evaluate) {
                        constValues_true[i] = ExprUtil.evaluate(constValues[i], p_rt, partPassword);
                    } else {
                        constValues_true[i] = ExprUtil.evaluate(constValues[i], p_rt, partPassword);
                    }
                }
            }
        } else if (oPlan.value instanceof SelectNode) {
            RowSnapshot select = new RowSnapshot(asth.owner, asth.config);
            // INSERT ... SELECT is compiled with the target table as the pre-existing-rows table,
            // so rows it inserts are not read back.
            rp_insert = compileSelect(oTable, (SelectNode) oPlan.value, select, i_mode, true, p_rt, partPassword);
            valueCount = select.selectList.length;
        } else {
            // A placeholder value is assumed to supply one value per column.
            dParams = (Placeholder) oPlan.value;
            dParams.setParams(asth.config);
            valueCount = valueColumns.length;
        }
        // The message gives how many values or columns are missing.
        if (valueColumns.length != valueCount) {
            if (valueColumns.length > valueCount) {
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueColumns.length - valueCount) + " insert-value.", 135169);
            }
            throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (valueCount - valueColumns.length) + " column-identifier.", 135169);
        }
        return new PreparedStatementState(asth, valueColumns, constValues, constValues_true, rp_insert, dParams);
    }

    protected static int executeInsert(boolean sensitivity, PreparedStatementState oPlan, JdbcStatement ip, int p_rt, boolean bUpdatable, int i_mode, String partPassword, Object[] k_value) throws SQLException {
        AbstractRowProcessor oTable = (AbstractRowProcessor) oPlan.resource.indexes[0];
        // Subquery results must be attached before values are read.
        bindRowsToStatement(sensitivity, oPlan.resource, ip, p_rt, bUpdatable, i_mode, partPassword);

        if (oPlan.valueArray != null) {
            if (k_value != null) {
                // k_value[0] selects the generated keys to return
                int[] dw_defs = null;
                // k_value[0] is replaced by the column positions to return: none for TRUE, looked
                // up by name, or taken as 1-based indexes into the insert column list. Index 2
                // maps to columnIndexes[1], and an index outside 1 to the list length throws.
                if (k_value[0] == Boolean.TRUE) {
                    dw_defs = new int[0];
                } else if (k_value[0] instanceof String[]) {
                    String[] names = (String[]) k_value[0];
                    dw_defs = new int[names.length];
                    for (int i = 0; i < dw_defs.length; i++) {
                        dw_defs[i] = oTable.getColumnByName(names[i]).getPosition();
                    }
                } else if (k_value[0] instanceof int[]) {
                    int[] indexes = (int[]) k_value[0];
                    dw_defs = new int[indexes.length];
                    for (int i = 0; i < dw_defs.length; i++) {
                        if (indexes[i] < 1 || indexes[i] > oPlan.columnIndexes.length) {
                            throw SQLState.SQLException("Invalid column index: " + indexes[i], 217346);
                        }
                        dw_defs[i] = oPlan.columnIndexes[indexes[i] - 1];
                    }
                }
                k_value[0] = dw_defs;
            }
            // A value array inserts exactly one row.
            oTable.process(oPlan.columnIndexes, oPlan.nullFlags, k_value);
            return 1;
        }
        // A compiled SELECT is opened and its rows read into the table, and the result set is
        // always closed afterwards.
        if (oPlan.stream != null) {
            CachedResultSet rs1 = null;
            try {
                rs1 = openResultSet(sensitivity, oPlan.stream, ip, p_rt, bUpdatable, i_mode, partPassword);
                return oTable.readFields(oPlan.columnIndexes, rs1);
            } finally {
                if (rs1 != null) {
                    try {
                        rs1.close();
                    } catch (SQLException sxc) {}
                }
            }
        }
        // Otherwise the placeholder must yield a ResultSet whose column count matches the insert
        // columns.
        Object rs1 = oPlan.buffer.evaluate(i_mode, partPassword);
        if (rs1 instanceof ResultSet) {
            ResultSet rs2 = (ResultSet) rs1;
            int this_count = rs2.getMetaData().getColumnCount();
            if (oPlan.columnIndexes.length != this_count) {
                if (oPlan.columnIndexes.length > this_count) {
                    throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (oPlan.columnIndexes.length - this_count) + " insert-value.", 135169);
                }
                throw SQLState.SQLException("Insert Grammar Error: column-identifier list must correspond to insert-value list, but you had missed " + (this_count - oPlan.columnIndexes.length) + " column-identifier.", 135169);
            }
            if (rs2 instanceof CachedResultSet) {
                ((CachedResultSet) rs2).notifyUpdate(oTable);
            }
            // Scrollable result sets are rewound before reading.
            if (rs2.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                rs2.beforeFirst();
            }
            return oTable.readFields(oPlan.columnIndexes, rs2);
        }
        throw SQLState.SQLException("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
    }

    protected static int executeCreateTable(JdbcStatement ip,
                                            ParamSource cdef,
                                            TableDefinition p_tag,
                                            int p_rt,
                                            String partPassword)
            throws SQLException {
        // Creates the table, then, for CREATE ... AS, copies the source rows into it. Returns the
        // creation count when there is no source, otherwise the number of rows copied.
        boolean seamlessMode = p_tag.seamless != null;
        QualifiedName tableName = p_tag.tableName;
        ObjectList columnDefs = p_tag.columnDefinitions;
        ResultPlan query_plan = null;
        ResultSet query = null;
        int insertedCount;
        try {
            if (p_tag.source != null) {
                int column_count;
                if (p_tag.source instanceof SelectNode) {
                    // A SELECT source is compiled into a temporary snapshot, released if
                    // compilation throws.
                    RowSnapshot temp_def = new RowSnapshot(ip, cdef);
                    SelectNode select = (SelectNode) p_tag.source;
                    try {
                        query_plan = compileSelect(null, select, temp_def, ip.getFetchSize(), true, p_rt, partPassword);
                    } catch (SQLException ex) {
                        temp_def.release(-1);
                        throw ex;
                    }
                    column_count = temp_def.selectList.length;
                    // Without declared columns, the definitions come from the select list, or from
                    // the result set's metadata for a placeholder source.
                    if (columnDefs == null) {
                        ColumnInfo[] columns = ColumnInfo.fromValues(temp_def.selectList, partPassword);
                        columnDefs = new ObjectList(columns.length);
                        for (int i = 0; i < columns.length; i++) {
                            columnDefs.add(new ColumnDefinition(columns[i]));
                        }
                    }
                } else {
                    Placeholder vp = (Placeholder) p_tag.source;
                    vp.setParams(cdef);
                    Object temp = vp.evaluate(p_rt, partPassword);
                    if (!(temp instanceof ResultSet)) {
                        throw SQLState.SQLException(
                                "Insert Grammar Error: a ResultSet as value is exspected.",
                                135169);
                    }
                    query = (ResultSet) temp;
                    ResultSetMetaData meta = query.getMetaData();
                    column_count = meta.getColumnCount();
                    if (columnDefs == null) {
                        ColumnInfo[] columns = ColumnInfo.fromResultSetMetaData(tableName, meta, partPassword);
                        columnDefs = new ObjectList(columns.length);
                        boolean quirksForInsertNull = false;
                        // On a connection with driver index 8, columns from a placeholder source
                        // get nullable2 set. It stays unset when the source's own connection is
                        // index 8, or index 0 with a subprotocol offset of 1.
                        if (ip.getConnection() instanceof BaseConnection &&
                            ((BaseConnection) ip.getConnection()).getConnectionInfo().driverIndex == 8) {
                            quirksForInsertNull = true;
                            if (query.getStatement() != null &&
                                query.getStatement().getConnection() instanceof BaseConnection) {
                                ConnectionConfig info1 = ((BaseConnection) query.getStatement().getConnection()).getConnectionInfo();
                                if (info1.driverIndex == 8 ||
                                    info1.driverIndex == 0 &&
                                    SQLState.getDriverOffsset(info1.properties.getProperty("hxtt.jdbc.subprotocol")) == 1) {
                                    quirksForInsertNull = false;
                                }
                            }
                        }
                        for (int i = 0; i < columns.length; i++) {
                            ColumnDefinition c_def = new ColumnDefinition(columns[i]);
                            c_def.nullable2 = quirksForInsertNull;
                            columnDefs.add(c_def);
                        }
                    }
                }

                // The source's column count must equal the definition count.
                if (column_count != columnDefs.size()) {
                    if (column_count < columnDefs.size()) {
                        throw SQLState.SQLException(
                                "Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " +
                                (columnDefs.size() - column_count) +
                                " SELECT column.",
                                135169);
                    }
                    throw SQLState.SQLException(
                            "Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " +
                            (column_count - columnDefs.size()) +
                            " column-definition.",
                            135169);
                }
            } else if (ip.getConnection() instanceof BaseConnection &&
                       ((BaseConnection) ip.getConnection()).getConnectionInfo().driverIndex == 8) {
                // Without a source, driver index 8 marks every column nullable2.
                for (int i = 0; i < columnDefs.size(); i++) {
                    ((ColumnDefinition) columnDefs.get(i)).nullable2 = true;
                }
            }

            BaseConnection kxDatabaseConnection = (BaseConnection) ip.getConnection();
            // The table definition carries no key names, so only the read-only and searchable
            // columns give key indexes.
            int local_pn = kxDatabaseConnection.createIndexes(seamlessMode, tableName,
                    columnDefs,
                    ColumnDefinition.buildKeyIndexes(columnDefs, null));
            // Without a source, the creation count is the result.
            if (p_tag.source == null) {
                return local_pn;
            }
            AbstractRowProcessor oTable = null;
            try {
                oTable = kxDatabaseConnection.openUpdatableTable(61, tableName, 3, ip.getFetchSize(), true, true);
                if (query_plan != null) {
                    // The new table becomes the pre-existing-rows table for the compiled SELECT,
                    // so rows inserted into it are not read back.
                    addRowFilter(query_plan.columnPlan, query_plan.resource.indexes, oTable);
                    query = openResultSet(false, query_plan, ip, ip.getFetchSize(),
                                          kxDatabaseConnection.getConnectionInfo().readOnly, p_rt, partPassword);
                } else if (query instanceof CachedResultSet) {
                    ((CachedResultSet) query).notifyUpdate(oTable);
                }
                // Source columns are copied by position into columns 0 to n-1.
                int[] columns = new int[oTable.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = i;
                }
                if (query.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                    query.beforeFirst();
                }
                insertedCount = oTable.readFields(columns, query);
            } finally {
                if (oTable != null) {
                    try {
                        oTable.dispose(-1);
                    } catch (SQLException ex52) {
                    }
                }
                // Only a result set opened here from the compiled plan is closed. One supplied
                // through a placeholder is left open.
                if (query_plan != null && query != null) {
                    try {
                        query.close();
                    } catch (SQLException ex53) {
                    }
                }
            }
        } finally {
            // The compiled plan is released even when creation or copying fails.
            if (query_plan != null) {
                query_plan.release(-1);
            }
        }
        return insertedCount;
    }

    protected static final CellValue joinCursors(CellValue cursor1, CellValue cursor2) throws SQLException {
        // Intersects two row id sets, picking the routine by the pair of types. An empty or null
        // input gives an empty set. A ByteRangeList paired with another type is converted to
        // ArrayCellValue first, and an unknown pair throws.
        if (cursor1 != null && cursor2 != null && cursor1.size() != 0 && cursor2.size() != 0) {
            if (cursor1 instanceof PositionCursor) {
                if (cursor2 instanceof PositionCursor) {
                    return PositionCursor.intersect((PositionCursor) cursor1, (PositionCursor) cursor2);
                }
                if (cursor2 instanceof ArrayCellValue) {
                    return PositionCursor.intersectRange((PositionCursor) cursor1, ((ArrayCellValue) cursor2).values);
                }
                if (cursor2 instanceof BitmapColumnValue) {
                    return PositionCursor.intersectRange((PositionCursor) cursor1, ((BitmapColumnValue) cursor2).bitmap);
                }
            }
            if (cursor1 instanceof ArrayCellValue) {
                if (cursor2 instanceof ArrayCellValue) {
                    return ArrayCellValue.intersect((ArrayCellValue) cursor1, (ArrayCellValue) cursor2);
                }
                if (cursor2 instanceof PositionCursor) {
                    return ArrayCellValue.intersectWithCursor((ArrayCellValue) cursor1, (PositionCursor) cursor2);
                }
                if (cursor2 instanceof BitmapColumnValue) {
                    return ArrayCellValue.intersectBitmap((ArrayCellValue) cursor1, (BitmapColumnValue) cursor2);
                }
            }
            if (cursor1 instanceof BitmapColumnValue) {
                if (cursor2 instanceof BitmapColumnValue) {
                    return BitmapColumnValue.combine((BitmapColumnValue) cursor1, (BitmapColumnValue) cursor2);
                }
                if (cursor2 instanceof PositionCursor) {
                    return BitmapColumnValue.intersectWithCursor((BitmapColumnValue) cursor1, (PositionCursor) cursor2);
                }
                if (cursor2 instanceof ArrayCellValue) {
                    return ArrayCellValue.intersectBitmap((BitmapColumnValue) cursor1, (ArrayCellValue) cursor2);
                }
            }
            if (cursor1 instanceof ByteRangeList) {
                if (cursor2 instanceof ByteRangeList) {
                    return ByteRangeList.intersect((ByteRangeList) cursor1, (ByteRangeList) cursor2);
                }
                return joinCursors(new ArrayCellValue((ByteRangeList) cursor1), cursor2);
            }
            if (cursor2 instanceof ByteRangeList) {
                return joinCursors(cursor1, new ArrayCellValue((ByteRangeList) cursor2));
            }
            throw SQLState.SQLException("Inner Error: failed to join " + cursor1 + " and " + cursor2 + ".", 139264);
        }
        return new ArrayCellValue(new IntList(0), false, 0);
    }

    protected static final ColumnBase joinResults(String columnPath, int joinType, ColumnBase rb1, ColumnBase rb2) throws SQLException {
        // Combines two column results by type pair; two BinaryColumns are concatenated rather than
        // intersected. An IntScopeRowidList paired with IndexedRows under join type 0 swaps the
        // operands. A lone BinaryColumn is wrapped as IndexedRows, an empty input gives an empty
        // IndexedRows, and an unknown pair throws.
        if (rb1.size() != 0 && rb2.size() != 0) {
            if (rb1 instanceof BitSetColumn) {
                if (rb2 instanceof BitSetColumn) {
                    return BitSetColumn.intersect(columnPath, (BitSetColumn) rb1, (BitSetColumn) rb2);
                }
                if (rb2 instanceof IndexedRows) {
                    return BitSetColumn.intersectWith(columnPath, (BitSetColumn) rb1, ((IndexedRows) rb2).rows);
                }
                if (rb2 instanceof IntScopeRowidList) {
                    return BitSetColumn.intersectWith(columnPath, (BitSetColumn) rb1, ((IntScopeRowidList) rb2).rowids);
                }
            }
            if (rb1 instanceof IndexedRows) {
                if (rb2 instanceof IndexedRows) {
                    return IndexedRows.intersect(columnPath, (IndexedRows) rb1, (IndexedRows) rb2);
                }
                if (rb2 instanceof BitSetColumn) {
                    return IndexedRows.intersectFilter(columnPath, (IndexedRows) rb1, (BitSetColumn) rb2);
                }
                if (rb2 instanceof IntScopeRowidList) {
                    return IndexedRows.intersectIndex(columnPath, (IndexedRows) rb1, (IntScopeRowidList) rb2);
                }
            }
            if (rb1 instanceof IntScopeRowidList) {
                if (rb2 instanceof IntScopeRowidList) {
                    return IntScopeRowidList.intersect(columnPath, (IntScopeRowidList) rb1, (IntScopeRowidList) rb2);
                }
                if (rb2 instanceof BitSetColumn) {
                    return IntScopeRowidList.intersectWith(columnPath, (IntScopeRowidList) rb1, (BitSetColumn) rb2);
                }
                if (rb2 instanceof IndexedRows) {
                    if (joinType == 0) {
                        return joinResults(columnPath, joinType, rb2, rb1);
                    }
                    return IndexedRows.intersectIndexReversed(columnPath, (IntScopeRowidList) rb1, (IndexedRows) rb2);
                }
            }
            if (rb1 instanceof BinaryColumn) {
                if (rb2 instanceof BinaryColumn) {
                    return BinaryColumn.concatenate(columnPath, (BinaryColumn) rb1, (BinaryColumn) rb2);
                }
                return joinResults(columnPath, joinType, new IndexedRows((BinaryColumn) rb1), rb2);
            }
            if (rb2 instanceof BinaryColumn) {
                return joinResults(columnPath, joinType, rb1, new IndexedRows((BinaryColumn) rb2));
            }
            throw SQLState.SQLException("Inner Error: failed to join " + rb1 + " and " + rb2 + ".", 139264);
        }
        return IndexedRows.empty(columnPath);
    }
}
