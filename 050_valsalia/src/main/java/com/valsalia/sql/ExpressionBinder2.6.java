package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expression.AggregateFunction;
import com.valsalia.expression.ColumnExpression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expression.SortCondition;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectCollection;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultArray;
import com.valsalia.global.SQLState;
import com.valsalia.global.SharedState;
import com.valsalia.sql.common.NameUtil;
import java.sql.SQLException;

/**
 * Binds a parsed query into a CursorParams plan. It resolves the FROM items, filter, select list,
 * INTO variables, CONNECT BY, ordering, grouping and row limits against the cursor state.
 */
public final class ExpressionBinder2 {
    private static final int FLAG_BIT_4 = 4;
    private static final int FLAG_BIT_8 = 8;

    /**
     * A request with an owner is handed whole to buildUnionBranch. Otherwise every list on
     * extraParams may be moved, merged or set to null here, so callers must not rely on their
     * contents afterwards.
     */
    protected static CursorParams buildPlan(int expressionType, ParamQuery paramQuery,
            ExtraParams extraParams, CursorStateBase state, int entryPoint, boolean forceFetch,
            ExecutionContext executionContext) throws SQLException {
        if (extraParams.owner != null) {
            return buildUnionBranch(expressionType, paramQuery, extraParams.owner,
                    extraParams.extraOutput, null, state, entryPoint, executionContext);
        }
        // For type 73 the caller's forceFetch is dropped. It can still be switched back on further
        // down.
        if (extraParams.type == 73 && forceFetch) {
            forceFetch = false;
        }
        // With resultArgs absent, all extra arguments join the filter. Otherwise only non-null
        // values move, and null values stay in extraArgs for valueCache below.
        if (extraParams.extraArgs != null) {
            if (extraParams.resultArgs == null) {
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = extraParams.extraArgs;
                } else {
                    extraParams.inputArgs.addAll(extraParams.extraArgs);
                }
                extraParams.extraArgs = null;
            } else {
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = new ObjectList(5);
                }
                // The loop runs backwards so remove(i) never shifts an index not yet visited.
                // Moved entries are therefore appended in reverse order.
                for (int i = extraParams.extraArgs.size() - 1; i >= 0; i--) {
                    if (!ExpressionUtil.isNullValue(extraParams.extraArgs.get(i))) {
                        extraParams.inputArgs.add(extraParams.extraArgs.remove(i));
                    }
                }
                if (extraParams.extraArgs.size() == 0) {
                    extraParams.extraArgs = null;
                }
            }
        }
        // fromType is 3 only without a forced fetch and with at most one argument that is not
        // already a ByteSource; otherwise it is 6. A value of 6 forces a fetch further down.
        int fromType = !forceFetch && extraParams.arguments.size() <= 1
                && !(extraParams.arguments.get(0) instanceof ByteSource) ? 3 : 6;
        state.items = new ByteSource[extraParams.arguments == null ? 0 : extraParams.arguments.size()];
        // With ordering 7 the slots are filled from the end. With 3 items, argument 0 resolves
        // into slot 2.
        for (int i = 0; i < state.items.length; i++) {
            resolveFromItem(
                    extraParams.type,
                    state.items,
                    state.request.options.ordering != 7 ? i : state.items.length - 1 - i,
                    extraParams.arguments.get(i), state, fromType, entryPoint, executionContext);
        }
        // Parameters and columns are resolved only after every FROM item exists, so a reference
        // can bind to any table.
        resolveParams(paramQuery, extraParams, state, entryPoint, executionContext);
        resolveColumns(state, state, entryPoint, executionContext);
        boolean needRewrite = false;
        for (int i = 0; i < state.items.length; i++) {
            ByteSource cursor = state.items[i];
            if (cursor instanceof JoinCursor) {
                JoinCursor jc = (JoinCursor) cursor;
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = new ObjectList(5);
                }
                jc.bindInputs(extraParams.inputArgs);
                needRewrite = true;
            }
        }
        if (needRewrite) {
            rewriteChildren(state, null, extraParams.inputArgs);
            // An emptied filter list becomes null, which later steps read as "no filter".
            if (extraParams.inputArgs.size() == 0) {
                extraParams.inputArgs = null;
            }
        }
        // pendingRows is sized before buildSelectColumns fills it, and is dropped if that call
        // leaves it empty.
        state.pendingRows = new SharedState(extraParams.batchArgs.size(), true);
        state.rowCache = buildSelectColumns(extraParams.batchArgs, state);
        if (state.pendingRows.size() == 0) {
            state.pendingRows = null;
        }
        // One flag per select column. It is set back to null when there are no aggregates, so a
        // non-null rowLoaded marks an aggregate query.
        state.rowLoaded = new boolean[state.rowCache.length];
        NamedValue[] variables = null;
        if (extraParams.outputArgs != null) {
            // INTO variables must match the select columns one to one. For example, 3 variables
            // against 2 columns reports 1 missed insert-value; 2 against 3 reports 1 missed
            // column-identifier.
            if (extraParams.outputArgs.size() != state.rowCache.length) {
                if (extraParams.outputArgs.size() > state.rowCache.length) {
                    throw SQLState.SQLException(
                            "Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                    + (extraParams.outputArgs.size() - state.rowCache.length)
                                    + " insert-value.", 135169);
                }
                throw SQLState.SQLException(
                        "Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                + (state.rowCache.length - extraParams.outputArgs.size())
                                + " column-identifier.", 135169);
            }
            variables = new NamedValue[extraParams.outputArgs.size()];
            for (int i = 0; i < variables.length; i++) {
                variables[i] = state.request.connection.variables
                        .getName((String) extraParams.outputArgs.get(i));
                if (variables[i] == null) {
                    throw SQLState.SQLException("Can't find variable: "
                            + extraParams.outputArgs.get(i) + " in connection "
                            + state.request.connection.getName(), 213250);
                }
            }
        }
        CacheSlot connectBy = null;
        // CONNECT BY is allowed only on a single table, and each side of the recurse-condition
        // must resolve to a single slot.
        if (extraParams.paramValues != null) {
            if (state.items.length > 1) {
                throw SQLState.SQLException("The START WITH initial-condition connect by "
                        + "[nocycle] recurse-condition  can not assign filter condition "
                        + "or join filter condition in multi table.", 270337);
            } else {
                if (resolveColumnSlots(extraParams.paramValues, 3, state, 0).length > 1
                        || resolveColumnSlots(extraParams.paramValues, 4, state, 0).length > 1) {
                    throw SQLState.SQLException("The START WITH initial-condition connect by "
                            + "[nocycle] recurse-condition  can not assign filter condition "
                            + "or join filter condition in multi table.", 270337);
                }
            }
            // The START WITH condition becomes part of the ordinary filter before the filter
            // checker is built.
            if (extraParams.paramValues[0] != null) {
                if (extraParams.inputArgs == null) {
                    extraParams.inputArgs = new ObjectList(5);
                }
                extraParams.inputArgs.add(extraParams.paramValues[0]);
            }
            connectBy = new CacheSlot();
            connectBy.ready = extraParams.paramValues[1] == Boolean.TRUE;
            // Boolean.TRUE takes value from entry 3 and key from entry 4; Boolean.FALSE swaps
            // them.
            if (extraParams.paramValues[2] == Boolean.TRUE) {
                connectBy.value = extraParams.paramValues[3];
                connectBy.key = extraParams.paramValues[4];
            } else {
                if (extraParams.paramValues[2] == Boolean.FALSE) {
                    connectBy.value = extraParams.paramValues[4];
                    connectBy.key = extraParams.paramValues[3];
                } else {
                    connectBy = null;
                }
            }
            String sql = ExpressionUtil.appendSql(new StringBuffer(), connectBy.key).toString();
            // A Condition on the key is kept only when the table's newLike returns non-zero for
            // it.
            if (state.items[0].newLike(35, sql, new Object[] { connectBy.key, executionContext }) != 0) {
                connectBy.owner = new Condition(0, 35, connectBy.key, null, sql, 1);
            }
            state.connectBy = connectBy;
        }
        // The checker is built after the START WITH condition was added, so that condition is part
        // of it.
        ValueChecker inputArgs = buildValueChecker(extraParams.inputArgs, state, true, expressionType);
        boolean containsMaxAgg = false;
        if (paramQuery != null) {
            boolean[] flagHolder = null;
            if (paramQuery instanceof ValueCommand) {
                flagHolder = new boolean[1];
            }
            // Only ValueCommand queries collect the flag. A true flag forces lookOnly off further
            // down.
            markReferenced(flagHolder, inputArgs, state.items, paramQuery);
            if (flagHolder != null) {
                containsMaxAgg = flagHolder[0];
            }
        }
        // Sorts each select column either into nullCheckIndices or under the last table slot it
        // resolves to. For example, with 3 tables a -2147483543 marker becomes {1, 2}, and the
        // column is grouped under table 2.
        IntList nullCheckIndices = new IntList(state.rowCache.length);
        IntList[] aggColumnGroups = IntList.create(state.items.length, state.rowCache.length);
        for (int i = 0; i < state.rowCache.length; i++) {
            // the returned slots may start with special negative markers instead of table indexes
            int result[] = resolveColumnSlots(state.rowCache, i, state, 1);
            // A leading -2147483546 is skipped, so the marker tests below look at the next entry.
            int base = result[0] == -2147483546 ? 1 : 0;
            if (result[base] == -2147483544) {
                result[base] = 0;
            } else if (result[base] == -2147483543) {
                int cnt = state.items.length;
                if (cnt == 1) {
                    result[base] = cnt - 1;
                } else {
                    result = new int[] { cnt - 2, cnt - 1 };
                }
            }
            // A lone -2147483548, a -2147483545, or a query with no tables means the column is not
            // grouped under any table.
            if (result[base] == -2147483545 || (result[base] == -2147483548 && result.length == 1)
                    || state.items.length == 0) {
                nullCheckIndices.add(i);
            } else {
                int slot = result[result.length - 1];
                aggColumnGroups[slot].add(i);
            }
        }
        int[] ordering = null;
        if (nullCheckIndices.size() > 0) {
            ordering = nullCheckIndices.toArray();
        }
        int[][] groupIndices = IntList.toArrays(aggColumnGroups);
        BooleanCommand orderCommand = null;
        if (state.aggregates.size() == 0) {
            state.rowLoaded = null;
            state.aggregates = null;
        } else {
            // Aggregates cannot be combined with CONNECT BY.
            if (state.connectBy != null) {
                throw SQLState.SQLException("The START WITH initial-condition connect by "
                        + "[nocycle] recurse-condition  can not allow aggregate functions.",
                        270337);
            }
            // With aggregates but no resultArgs, extraOutput is discarded, so no output ordering
            // is built.
            if (extraParams.resultArgs == null) {
                extraParams.extraOutput = null;
            }
        }
        if (extraParams.extraArgs != null) {
            state.valueCache = extraParams.extraArgs.toArray();
            for (int i = 0; i < state.valueCache.length; i++) {
                // Null-valued extra arguments kept earlier are resolved in mode 11 into
                // valueCache.
                resolveColumnSlots(state.valueCache, i, state, 11);
            }
        }
        int maxRows = Integer.MAX_VALUE;
        boolean sortOrdering = extraParams.sql != null;
        if (sortOrdering || extraParams.resultArgs != null
                || extraParams.extraOutput != null) {
            // select begins with one slot per table. Each filter condition spanning more than one
            // entry after its marker then adds that range.
            ObjectList select = new ObjectList(state.items.length);
            for (int i = 0; i < state.items.length; i++) {
                addSlotFor(select, i);
            }
            if (inputArgs.values != null) {
                for (int i = 0; i < inputArgs.values.length; i++) {
                    int ia[] = resolveColumnSlots(inputArgs.values, i, state, 0);
                    int base = ia[0] == -2147483546 ? 1 : 0;
                    if (base < ia.length - 1) {
                        addSlotRange(select, ia, base, ia.length);
                    }
                }
            }
            orderCommand = new BooleanCommand();
            ResultArray orderToken = null;
            if (sortOrdering) {
                Object[] akey = null;
                // An ObjectList gives the keys directly. Boolean.TRUE uses the distinct select
                // columns not flagged in rowLoaded. Any other value uses all non-internal columns
                // of every table referenced by the select list.
                if (extraParams.sql instanceof ObjectList) {
                    akey = ((ObjectList) extraParams.sql).toArray();
                } else {
                    if (extraParams.sql != Boolean.TRUE) {
                        ObjectList ordering2 = new ObjectList(20);
                        IntList directColumns = new IntList(state.items.length);
                        for (int i = 0; i < state.rowCache.length; i++) {
                            int[] j = resolveColumnSlots(state.rowCache, i, state, 1);
                            // Here a leading -2147483548 is skipped as well as -2147483546.
                            int base = j[0] == -2147483548 ? 1 : 0;
                            if (j[0] == -2147483546) {
                                base = 1;
                            }
                            if (j[base] == -2147483544) {
                                j[base] = 0;
                            } else if (j[base] == -2147483543) {
                                int cnt = state.items.length;
                                if (cnt == 1) {
                                    j[base] = cnt - 1;
                                } else {
                                    j = new int[] { cnt - 2, cnt - 1 };
                                }
                            }
                            if (j[base] == -2147483545) {
                                nullCheckIndices.add(i);
                            } else {
                                for (int j0 = base; j0 < j.length; j0++) {
                                    if (!directColumns.contains(j[j0])) {
                                        directColumns.add(j[j0]);
                                    }
                                }
                                // Scanning stops once every table is referenced.
                                if (directColumns.size() == state.items.length) {
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < directColumns.size(); i++) {
                            ByteSource cursor = state.items[directColumns.get(i)];
                            for (int j = 0; j < cursor.getColumnCount(); j++) {
                                Operand operand = cursor.getColumn(j);
                                if (NameUtil.isInternalName(operand.name())) {
                                    continue;
                                }
                                ColumnExpression prefix = new ColumnExpression(operand.type());
                                prefix.setOperand(operand);
                                ordering2.add(prefix);
                            }
                        }
                        // Walking backwards and inserting at 0 moves select-list columns to the
                        // front in select order. For example, rowCache [b, a] and [a, b, c] give
                        // [b, a, c].
                        for (int i = state.rowCache.length - 1; i >= 0; i--) {
                            int j = ordering2.indexOf(state.rowCache[i]);
                            if (j >= 0) {
                                ordering2.insert(0, ordering2.remove(j));
                            }
                        }
                        akey = ordering2.toArray();
                    } else {
                        ObjectList ordering2 = new ObjectList(20);
                        for (int i = 0; i < state.rowCache.length; i++) {
                            if (state.rowLoaded != null && state.rowLoaded[i]) {
                                continue;
                            }
                            if (ordering2.indexOf(state.rowCache[i]) < 0) {
                                ordering2.add(state.rowCache[i]);
                            }
                        }
                        if (ordering2.size() > 0) {
                            akey = ordering2.toArray();
                        }
                    }
                }
                if (akey != null) {
                    orderToken = new ResultArray(akey.length);
                    buildOrderBy(akey, state, orderCommand, select, orderToken);
                }
            }
            ResultArray groupToken = null;
            if (extraParams.resultArgs != null) {
                groupToken = new ResultArray(extraParams.resultArgs.size());
                buildGroupBy(extraParams.resultArgs, state, orderCommand, select, groupToken);
            }
            ResultArray srcToken = null;
            if (extraParams.extraOutput != null) {
                srcToken = new ResultArray(extraParams.extraOutput.size());
                buildOutputOrder((ObjectCollection) extraParams.extraOutput, state, orderCommand,
                        (ObjectCollection) select, srcToken);
            }
            // The slot array is fixed only after all three builders have added to select, because
            // convertSlots maps every token against it.
            orderCommand.slots = toSlotArray(select);
            if (orderToken != null) {
                // An empty distinct token list limits the result to a single row.
                if (orderToken.size() == 0) {
                    maxRows = 1;
                } else {
                    orderCommand.distinctSlots = convertSlots(orderToken, orderCommand.slots);
                }
            }
            if (groupToken != null) {
                orderCommand.groupSlots = convertSlots(groupToken, orderCommand.slots);
            }
            if (srcToken != null) {
                orderCommand.orderSlots = convertSlots(srcToken, orderCommand.slots);
            }
        }
        // Once aggregates or DISTINCT/GROUP BY columns exist, every entry of state.values must
        // equal one of the distinct or group columns. With aggregates but no such columns, i stays
        // 0, so any entry at all is rejected. In every other case the list is dropped.
        if (state.values.size() != 0
                && (state.rowLoaded != null || (orderCommand != null && (orderCommand.distinctColumns != null || orderCommand.groupColumns != null)))) {
            int i = 0;
            if (orderCommand != null && (orderCommand.distinctColumns != null || orderCommand.groupColumns != null)) {
                while (i < state.values.size()) {
                    if (!containsOperand(state.values.get(i), orderCommand)) {
                        break;
                    }
                    i++;
                }
            }
            if (i < state.values.size()) {
                throw SQLState
                        .SQLException("The column " + state.values.get(i)
                                + " can't calculate since it's not a distinct or group by column.",
                                270336);
            }
        } else {
            state.values = null;
        }
        if (orderCommand != null) {
            // CUBE/ROLLUP mode applies only to grouped aggregate queries, and allows at most 30
            // group columns.
            if (extraParams.flag != null && state.rowLoaded != null && orderCommand.groupSlots != null) {
                orderCommand.groupingMode = extraParams.flag;
                if (orderCommand.groupingMode != null && orderCommand.groupColumns.length > 30) {
                    throw SQLState
                            .SQLException("The maximum number of columns or expressions "
                                    + "in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.",
                                    40960);
                }
            }
            orderCommand.flushPending();
            // With a single slot, one ORDER BY column that the table's newLike(96, ...) accepts is
            // folded into a filter Condition. That Condition gets priority 92 for a true flag or
            // 91 otherwise, and prefixChar 96; the separate ordering is then dropped.
            if (orderCommand.slots.length <= 1) {
                if (orderCommand.orderColumns != null && orderCommand.orderColumns.length == 1
                        && orderCommand.groupColumns == null && orderCommand.distinctColumns == null) {
                    String columnName = ExpressionUtil.appendSql(new StringBuffer(), orderCommand.orderColumns[0]).toString();
                    if (state.items[0].newLike(96, columnName,
                            new Object[] { orderCommand.orderColumns[0],
                                    state.request.options }) > 0) {
                        // With no filter, a one-entry checker is built from a SortCondition. It
                        // replaces inputArgs only if it indexes table 0 at position 0.
                        if (inputArgs.values == null) {
                            ObjectList columns = new ObjectList(1);
                            columns.add(new SortCondition(96, orderCommand.orderColumns[0],
                                    orderCommand.orderFlags[0] ? Boolean.TRUE : Boolean.FALSE));
                            ValueChecker inputArgs2 = buildValueChecker(columns, state, false,
                                    expressionType);
                            if (inputArgs2.columnIndexes != null && inputArgs2.columnIndexes[0] != null
                                    && inputArgs2.columnIndexes[0][0] != null) {
                                inputArgs = inputArgs2;
                                Condition cond2 = (Condition) inputArgs.values[0];
                                orderCommand.orderColumns = null;
                                orderCommand.orderSlots = null;
                                cond2.priority = orderCommand.orderFlags[0] ? 92 : 91;
                                cond2.prefixChar = 96;
                            }
                        } else if (inputArgs.columnIndexes != null && inputArgs.columnIndexes[0] != null
                                && inputArgs.columnIndexes[0][0] != null) {
                            // With an existing filter, exactly one indexed condition must carry
                            // the column's name. A second match resets index to -1 and leaves the
                            // ordering in place. The match is swapped to position 0.
                            int index = -1;
                            for (int i = 0; i < inputArgs.columnIndexes[0][0].length; i++) {
                                if (((Condition) inputArgs.values[inputArgs.columnIndexes[0][0][i]]).columnName
                                        .equals(columnName)) {
                                    if (index >= 0) {
                                        index = -1;
                                        break;
                                    }
                                    index = i;
                                }
                            }
                            if (index >= 0) {
                                orderCommand.orderColumns = null;
                                orderCommand.orderSlots = null;
                                Condition cond2 = (Condition) inputArgs.values[inputArgs.columnIndexes[0][0][index]];
                                cond2.priority = orderCommand.orderFlags[0] ? 92 : 91;
                                cond2.prefixChar = 96;
                                if (index != 0) {
                                    int t = inputArgs.columnIndexes[0][0][index];
                                    inputArgs.columnIndexes[0][0][index] = inputArgs.columnIndexes[0][0][0];
                                    inputArgs.columnIndexes[0][0][0] = t;
                                }
                            }
                        }
                    }
                } else if (orderCommand.distinctColumns != null && orderCommand.distinctColumns.length == 1
                        && orderCommand.groupColumns == null && orderCommand.orderColumns == null
                        && state.aggregates == null && state.items[0] instanceof TableOperation) {
                    String columnName = ExpressionUtil.appendSql(new StringBuffer(), orderCommand.distinctColumns[0])
                            .toString();
                    if (state.items[0].newLike(93, columnName,
                            new Object[] { orderCommand.distinctColumns[0],
                                    state.request.options }) > 0) {
                        int likeMode = state.items[0].newLike(93, columnName, null);
                        // prefixChar is 96 only when newLike reports mode 2 or 3, and 93
                        // otherwise. An existing filter is reused only with 96.
                        int prefixChar = likeMode != 2 && likeMode != 3 ? 93 : 96;
                        if (inputArgs.values == null) {
                            ObjectList columns = new ObjectList(1);
                            columns.add(new SortCondition(prefixChar, orderCommand.distinctColumns[0],
                                    orderCommand.distinctFlags[0] ? Boolean.TRUE : Boolean.FALSE));
                            ValueChecker inputArgs2 = buildValueChecker(columns, state, false,
                                    expressionType);
                            if (inputArgs2.columnIndexes != null && inputArgs2.columnIndexes[0] != null
                                    && inputArgs2.columnIndexes[0][0] != null) {
                                inputArgs = inputArgs2;
                                Condition cond2 = (Condition) inputArgs.values[0];
                                orderCommand.distinctColumns = null;
                                orderCommand.distinctSlots = null;
                                cond2.priority = orderCommand.distinctFlags[0] ? 92 : 91;
                                cond2.prefixChar = prefixChar;
                            }
                        } else if (inputArgs.columnIndexes != null && inputArgs.columnIndexes[0] != null
                                && inputArgs.columnIndexes[0][0] != null && prefixChar == 96) {
                            int index = -1;
                            for (int i = 0; i < inputArgs.columnIndexes[0][0].length; i++) {
                                if (((Condition) inputArgs.values[inputArgs.columnIndexes[0][0][i]]).columnName
                                        .equals(columnName)) {
                                    if (index >= 0) {
                                        index = -1;
                                        break;
                                    }
                                    index = i;
                                }
                            }
                            if (index >= 0) {
                                orderCommand.distinctColumns = null;
                                orderCommand.distinctSlots = null;
                                Condition cond2 = (Condition) inputArgs.values[inputArgs.columnIndexes[0][0][index]];
                                cond2.priority = orderCommand.distinctFlags[0] ? 92 : 91;
                                cond2.prefixChar = prefixChar;
                                if (index != 0) {
                                    int t = inputArgs.columnIndexes[0][0][index];
                                    inputArgs.columnIndexes[0][0][index] = inputArgs.columnIndexes[0][0][0];
                                    inputArgs.columnIndexes[0][0][0] = t;
                                }
                            }
                        }
                    }
                }
            }
            // A command with no distinct, group or order columns left is dropped.
            if (ExpressionUtil.isEmpty(orderCommand.distinctColumns) && ExpressionUtil.isEmpty(orderCommand.groupColumns)
                    && ExpressionUtil.isEmpty(orderCommand.orderColumns)) {
                orderCommand = null;
            }
        }
        // A fetch is forced for fromType 6, for aggregates, and for grouping.
        if (!forceFetch && (fromType == 6 || state.rowLoaded != null
                || (orderCommand != null && orderCommand.groupColumns != null))) {
            forceFetch = true;
        }
        // A Number target can only lower maxRows. An Object[] target supplies the batch size from
        // its first element, otherwise 100 is used.
        short batchSize = 100;
        if (extraParams.target != null) {
            if (extraParams.target instanceof Number) {
                int n = ((Number) extraParams.target).intValue();
                if (maxRows > n) {
                    maxRows = n;
                }
            } else {
                if (extraParams.target instanceof Object[]) {
                    batchSize = ((Number) ((Object[]) extraParams.target)[0]).shortValue();
                }
            }
        }
        boolean lookOnly = false;
        if (state.items.length != 0) {
            if (variables != null) {
                maxRows = 2;
            } else {
                // Without aggregates the cursor is look-only. With aggregates the row context
                // decides, when one is available.
                if (state.rowLoaded == null) {
                    lookOnly = true;
                } else if (canUseRowContext(state)) {
                    CursorContext rowContext = getRowContext(state);
                    lookOnly = rowContext.context.entries[rowContext.maxRows].lookOnly;
                }
            }
        }
        if (containsMaxAgg) {
            lookOnly = false;
        }
        // Every indexed filter condition is flagged, unless options.flags is exactly 4096.
        if (inputArgs.columnIndexes != null && state.request.options.flags != 4096) {
            for (int i = 0; i < inputArgs.columnIndexes.length; i++) {
                if (inputArgs.columnIndexes[i] == null) {
                    continue;
                }
                for (int j = 0; j < inputArgs.columnIndexes[i].length; j++) {
                    if (inputArgs.columnIndexes[i][j] == null) {
                        continue;
                    }
                    for (int k = 0; k < inputArgs.columnIndexes[i][j].length; k++) {
                        ((Condition) inputArgs.values[inputArgs.columnIndexes[i][j][k]]).flag = true;
                    }
                }
            }
        }
        CursorParams context = new CursorParams(state, variables, inputArgs, connectBy, ordering,
                groupIndices, orderCommand, forceFetch, extraParams.type == 73, maxRows,
                batchSize, lookOnly);
        // singleRow is considered only for exactly one aggregate column with no DISTINCT or GROUP
        // BY. That aggregate must be type 3 with no qualifier, and be the select column itself or
        // its operand.
        if (state.rowLoaded != null && state.rowLoaded.length == 1
                && (orderCommand == null || (orderCommand.distinctColumns == null && orderCommand.groupColumns == null))) {
            AggregateFunction aggregate = (AggregateFunction) state.aggregates.get(0);
            boolean matched = aggregate.getType() == 3 && aggregate.getQualifier() == null
                    && (aggregate == state.rowCache[0]
                            || (state.rowCache[0] instanceof ColumnExpression
                                    && aggregate == ((ColumnExpression) state.rowCache[0]).getOperand()));
            if (matched) {
                for (int i = 0; i < state.items.length; i++) {
                    for (int j = 0; j < state.items.length; j++) {
                        // A join index on any table's own diagonal entry disables the single-row
                        // result.
                        if (inputArgs.joinIndexes[i][i] != null) {
                            matched = false;
                            break;
                        }
                    }
                }
            }
            if (matched) {
                for (int i = 1; i < state.items.length; i++) {
                    for (int j = 0; j < state.items.length; j++) {
                        // From table 1 on, an indexed condition on a table's own diagonal entry
                        // also disables it.
                        if (inputArgs.columnIndexes[i][i] != null) {
                            matched = false;
                            break;
                        }
                    }
                }
                context.singleRow = matched;
            }
        }
        return context;
    }

    /**
     * Matches by equals against the distinct columns, then the group columns. Returns false when
     * both are null.
     */
    private static final boolean containsOperand(Object o, BooleanCommand cursor) {
        if (cursor.distinctColumns != null) {
            for (int i = 0; i < cursor.distinctColumns.length; i++) {
                if (o.equals(cursor.distinctColumns[i])) {
                    return true;
                }
            }
        }
        if (cursor.groupColumns != null) {
            for (int i = 0; i < cursor.groupColumns.length; i++) {
                if (o.equals(cursor.groupColumns[i])) {
                    return true;
                }
            }
        }
        return false;
    }

}
