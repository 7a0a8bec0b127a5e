/*
 * Compiles a parsed SELECT node into a StatementPlan. It resolves the row sources and select items
 * into the shared RowState, checks the INTO variable list, and moves join, START WITH and key
 * conditions into the node's filter list, which CacheUtil.buildPlan turns into a ConstraintState.
 * It then assigns each select item to a source and builds a RowCache for DISTINCT, GROUP BY and
 * ORDER BY columns. When there is one merged source set, a single sort or distinct column may be
 * replaced by a condition in that plan. Finally it derives offset, page size and streaming flags,
 * and marks a lone argument-less aggregate as scrollable. Both sNode and state are rewritten as it
 * goes, so each later step reads the lists that earlier steps left behind.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntIntHashMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.Aggregate;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.ExprNode;

import java.sql.SQLException;

/**
 * Holder of the static build step; it keeps no instance state, and every intermediate value lives
 * in the RowState, the QueryNode or locals.
 */
public final class SelectCompiler {
    private static final int DEFAULT_OPTION = 1;

    /**
     * mode is passed unchanged to buildPlan and buildTableUnion, and cLevel to the resolver calls.
     * flipList is the caller's request, which may be dropped or forced on before it is stored in
     * the plan. Errors are raised as SQLException with the numeric codes shown.
     */
    protected static StatementPlan build(int mode, AbstractDataOperation sq, QueryNode sNode, RowState state, int cLevel, boolean flipList, StorageConfig database) throws SQLException {
        // A node carrying a subquery is compiled as a table union, and none of the remaining steps
        // run for it.
        if (sNode.subquery != null) {
            return CacheUtil.buildTableUnion(mode, sq, sNode.subquery, sNode.extraArgs, null, state, cLevel, database);
        }
        // For command type 70 the flip request is dropped; the same type is also passed to the
        // plan as a boolean.
        if (sNode.commandType == 70 && flipList) {
            flipList = false;
        }
        // Mode 3 applies only when the list is not flipped and there is at most one source that is
        // not a AbstractMetaDataSet. Everything else uses mode 6, which later forces flipList on.
        int sourceMode = !flipList && sNode.buffer != null && sNode.buffer.size() <= 1 && !(sNode.buffer.get(0) instanceof AbstractMetaDataSet) ? 3 : 6;
        // Sources are resolved only when the state has no entries yet, so a state that already has
        // them keeps them. With no buffer the array is empty and every loop over entries below
        // does nothing.
        if (state.entries == null) {
            state.entries = new AbstractMetaDataSet[sNode.buffer == null ? 0 : sNode.buffer.size()];
            for (int i = 0; i < state.entries.length; i++) {
                CacheUtil.resolveSource(sNode.commandType, state.entries, i, sNode.buffer.get(i), state, sourceMode, cLevel, database);
            }
        }
        // Column resolution and reference propagation rely on entries being filled first;
        // propagateRefs receives the same state as both arguments.
        CacheUtil.resolveColumns(sq, sNode, state, cLevel, database);
        CacheUtil.propagateRefs(state, state, cLevel, database);
        boolean hasJoin = false;
        // Each JoinTable source adds its join conditions to extraValues through reduceJoinType;
        // the list is created lazily with capacity 5.
        for (int i = 0; i < state.entries.length; i++) {
            AbstractMetaDataSet namedTarget = state.entries[i];
            if (namedTarget instanceof JoinTable) {
                JoinTable js = (JoinTable) namedTarget;
                if (sNode.extraValues == null) {
                    sNode.extraValues = new ObjectList(5);
                }
                js.reduceJoinType(sNode.extraValues);
                hasJoin = true;
            }
        }
        // After rewriting, an emptied filter list is reset to null, so later code can treat null
        // as meaning no filters.
        if (hasJoin) {
            CacheUtil.rewriteItems(state, null, sNode.extraValues);
            if (sNode.extraValues.size() == 0) {
                sNode.extraValues = null;
            }
        }
        // columnInfo is filled while the select items expand and is dropped to null if nothing was
        // added to it.
        state.columnInfo = new ColumnMap(sNode.keys.size(), true);
        state.values = CacheUtil.expandSelectItems(sNode.keys, state);
        if (state.columnInfo.size() == 0) {
            state.columnInfo = null;
        }
        // One flag per expanded select item; the array is set back to null further down when the
        // state has no aggregate indexer.
        state.nullFlags = new boolean[state.values.length];
        TypedValue[] returns = null;
        // The INTO list must match the expanded select list exactly. For example, 3 variables
        // against 2 columns reports 1 missing insert-value, and 2 variables against 3 columns
        // reports 1 missing column-identifier, both with code 135169.
        if (sNode.values != null) {
            if (sNode.values.size() != state.values.length) {
                if (sNode.values.size() > state.values.length) {
                    throw SqlErrors.createSqlException(new StringBuffer().append("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed ").append(sNode.values.size() - state.values.length).append(" insert-value.").toString(), 135169);
                }
                throw SqlErrors.createSqlException(new StringBuffer().append("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed ").append(state.values.length - sNode.values.size()).append(" column-identifier.").toString(), 135169);
            }
            // Each INTO name is looked up as a CompoundName on the owning connection, and an
            // unknown name fails with code 213250.
            returns = new TypedValue[sNode.values.size()];
            for (int i = 0; i < returns.length; i++) {
                returns[i] = state.owner.connection.findVariable(new CompoundName((String) sNode.values.get(i)));
                if (returns[i] == null) {
                    throw SqlErrors.createSqlException(new StringBuffer().append("Can't find variable: ").append(sNode.values.get(i)).append(" in connection ").append(state.owner.connection.toString()).toString(), 213250);
                }
            }
        }
        // START WITH ... CONNECT BY clause
        ValueCell cell = null;
        // args holds the clause parts: index 0 is an optional extra filter, index 1 a Boolean
        // stored as ascending, and index 2 a Boolean choosing how indexes 3 and 4 are assigned.
        // Only one source is allowed here.
        if (sNode.args != null) {
            if (state.entries.length > 1) {
                throw SqlErrors.createSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
            }
            // Each of the two recursion parts may reference at most one source index; otherwise
            // the same multi-table error is thrown.
            if (ExpressionResolver.collectRefIndexes(sNode.args, 3, state, 32).length > 1 || ExpressionResolver.collectRefIndexes(sNode.args, 4, state, 32).length > 1) {
                throw SqlErrors.createSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
            }
            // The initial condition joins the ordinary filter list, so buildPlan treats it like
            // any WHERE term.
            if (sNode.args[0] != null) {
                if (sNode.extraValues == null) {
                    sNode.extraValues = new ObjectList(5);
                }
                sNode.extraValues.add(sNode.args[0]);
            }
            cell = new ValueCell();
            cell.ascending = sNode.args[1] == Boolean.TRUE;
            // TRUE stores args[3] as distinct and args[4] as column, FALSE swaps them, and any
            // other value, null included, leaves no recursion cell.
            if (sNode.args[2] == Boolean.TRUE) {
                cell.distinct = sNode.args[3];
                cell.column = sNode.args[4];
            } else if (sNode.args[2] == Boolean.FALSE) {
                cell.distinct = sNode.args[4];
                cell.column = sNode.args[3];
            } else {
                cell = null;
            }
            if (cell != null) {
                // When the first source answers request 1082 with a nonzero value for the column's
                // name, an expression with code 1036 is prepared for that column.
                String name = AbstractTable.getValueText(state.entries[0], cell.column);
                if (state.entries[0].doUpdate(1082, name, new Object[]{cell.column, database}) != 0) {
                    cell.expression = QueryOptimizer.createExpression(state.entries[0], 1036, cell.column, null, name, ExpressionOps.toLiteralString(cell.column), 1);
                }
            }
            // The listener is assigned even when the cell ended up null; a non-null listener later
            // makes aggregates an error.
            state.listener = cell;
        }
        // collectRefIndexes is called for each key condition with flag 11 and its result is
        // discarded, so it runs only for its effect before the conditions are moved.
        if (sNode.keyArgs != null) {
            for (int i = 0; i < sNode.keyArgs.size(); i++) {
                ExpressionResolver.collectRefIndexes(sNode.keyArgs, i, state, 11);
            }
            // Without GROUP BY extras, every key condition moves into the filter list, possibly as
            // the same list object. With extras, only conditions with no function call move. The
            // backward walk keeps remove(i) from shifting indexes not yet visited: with [a, f(b),
            // c], a and c move and keyArgs keeps [f(b)].
            if (sNode.extras == null) {
                if (sNode.extraValues == null) {
                    sNode.extraValues = sNode.keyArgs;
                } else {
                    sNode.extraValues.addAll(sNode.keyArgs);
                }
                sNode.keyArgs = null;
            } else {
                if (sNode.extraValues == null) {
                    sNode.extraValues = new ObjectList(5);
                }
                for (int i = sNode.keyArgs.size() - 1; i >= 0; i--) {
                    if (!ExpressionOps.containsFunctionCall(sNode.keyArgs.get(i))) {
                        sNode.extraValues.add(sNode.keyArgs.remove(i));
                    }
                }
                if (sNode.keyArgs.size() == 0) {
                    sNode.keyArgs = null;
                }
            }
            // Conditions left in keyArgs, meaning those holding a function call, are copied into
            // state.rowCache.
            if (sNode.keyArgs != null) {
                state.rowCache = sNode.keyArgs.toArray();
            }
        }
        // The filter list becomes the ConstraintState whose values, primaryMap and secondaryMap
        // are consulted and possibly replaced below.
        ConstraintState qorder = CacheUtil.buildPlan(sNode.extraValues, state, true, mode);
        boolean hasNoCatched = false;
        // Matching columns are marked only when a data operation is given; only a CachedStatement
        // gets a one-element out array, and its flag later clears weak_ref.
        if (sq != null) {
            boolean[] hasNoCatcheds = null;
            if (sq instanceof CachedStatement) {
                hasNoCatcheds = new boolean[1];
            }
            CacheUtil.markMatchingColumn(hasNoCatcheds, qorder, state.entries, sq);
            if (hasNoCatcheds != null) {
                hasNoCatched = hasNoCatcheds[0];
            }
        }
        // Each select item is filed under the last source index it references, or in cancels when
        // it has no usable source. A leading sentinel in the index array is skipped by starting at
        // 1, and two other sentinels are rewritten to source 0 or to the last one or two sources.
        // With 3 entries, the second rewrite gives {1, 2}, so the item lands in orders[2].
        IntList cancels = new IntList(state.values.length);
        // At least one list is created even when there are no sources, so orders[0] always exists.
        IntList[] orders = IntList.createArray(state.entries.length == 0 ? 1 : state.entries.length, state.values.length);
        for (int i2 = 0; i2 < state.values.length; i2++) {
            int[] orderIDTemp = ExpressionResolver.collectRefIndexes(state.values, i2, state, 17);
            int iStart = 0;
            if (orderIDTemp[0] == -2147483546) {
                iStart = 1;
            }
            if (orderIDTemp[iStart] == -2147483544) {
                orderIDTemp[iStart] = 0;
            } else if (orderIDTemp[iStart] == -2147483543) {
                int f = state.entries.length;
                switch (f) {
                    case 0:
                        orderIDTemp[iStart] = 0;
                        break;
                    case 1:
                        orderIDTemp[iStart] = f - 1;
                        break;
                    default:
                        orderIDTemp = new int[]{f - 2, f - 1};
                        break;
                }
            }
            if (orderIDTemp[iStart] == -2147483545) {
                cancels.add(i2);
            } else if ((orderIDTemp[iStart] != -2147483548 || orderIDTemp.length != 1) && (state.entries.length != 0 || orderIDTemp[iStart] >= 0)) {
                orders[orderIDTemp[orderIDTemp.length - 1]].add(i2);
            } else {
                cancels.add(i2);
            }
        }
        // stables stays null when no item was cancelled.
        int[] stables = null;
        if (cancels.getSize() > 0) {
            stables = cancels.toArray();
        }
        int[][] sortables = IntList.toIntArrays(orders);
        // Without an aggregate indexer the per-item flags are dropped. With one, a START WITH cell
        // is rejected, and when there is no GROUP BY the ORDER BY list in extraArgs is cleared.
        if (state.indexer == null) {
            state.nullFlags = null;
        } else if (state.listener != null) {
            throw SqlErrors.createSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not allow aggregate functions.", 270337);
        } else if (sNode.extras == null) {
            sNode.extraArgs = null;
        }
        // offset starts at 0 and basePageSize unbounded; every later step only raises the offset
        // or lowers the page size.
        int offset = 0;
        int basePageSize = Integer.MAX_VALUE;
        boolean hasDistinct = sNode.key != null;
        RowCache cache = null;
        // A RowCache is built only for DISTINCT, GROUP BY or ORDER BY. truck starts with one set
        // per source, and each qorder value that references at least two indexes after the skipped
        // sentinel adds that index range to the sets.
        if (hasDistinct || sNode.extras != null || sNode.extraArgs != null) {
            ObjectList truck = new ObjectList(state.entries.length);
            for (int i = 0; i < state.entries.length; i++) {
                CacheUtil.addToSets(truck, i);
            }
            if (qorder.values != null) {
                for (int i = 0; i < qorder.values.length; i++) {
                    int[] orderIndex = ExpressionResolver.collectRefIndexes(qorder.values, i, state, 32);
                    int xoffset = 0;
                    if (orderIndex[0] == -2147483546) {
                        xoffset = 1;
                    }
                    if (xoffset < orderIndex.length - 1) {
                        CacheUtil.addRangeToSets(truck, orderIndex, xoffset, orderIndex.length);
                    }
                }
            }
            cache = new RowCache();
            IntIntHashMap dorders = null;
            if (hasDistinct) {
                // sNode.key is either an explicit list used as given, TRUE, or another value. For
                // another value, distinct columns are taken from every column of each source the
                // select items reference. For TRUE, the distinct select items themselves are used.
                Object[] temps = null;
                if (sNode.key instanceof ObjectList) {
                    temps = ((ObjectList) sNode.key).toArray();
                } else if (sNode.key != Boolean.TRUE) {
                    ObjectList cols = new ObjectList(20);
                    IntList mycols = new IntList(state.entries.length);
                    for (int i = 0; i < state.values.length; i++) {
                        int[] orderIndex2 = ExpressionResolver.collectRefIndexes(state.values, i, state, 33);
                        int xoffset2 = 0;
                        if (orderIndex2[0] == -2147483548) {
                            xoffset2 = 1;
                        }
                        if (orderIndex2[0] == -2147483546) {
                            xoffset2 = 1;
                        }
                        if (orderIndex2[xoffset2] == -2147483544) {
                            orderIndex2[xoffset2] = 0;
                        } else if (orderIndex2[xoffset2] == -2147483543) {
                            int f2 = state.entries.length;
                            if (f2 == 1) {
                                orderIndex2[xoffset2] = f2 - 1;
                            } else {
                                orderIndex2 = new int[]{f2 - 2, f2 - 1};
                            }
                        }
                        if (orderIndex2[xoffset2] == -2147483545) {
                            cancels.add(i);
                        } else {
                            for (int j = xoffset2; j < orderIndex2.length; j++) {
                                if (!mycols.contains(orderIndex2[j])) {
                                    mycols.add(orderIndex2[j]);
                                }
                            }
                            // The scan stops once every source has been referenced, because no
                            // more sources can be added.
                            if (mycols.getSize() == state.entries.length) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < mycols.getSize(); i++) {
                        AbstractMetaDataSet tmpSource = state.entries[mycols.get(i)];
                        int begin = cols.size();
                        for (int j = 0; j < tmpSource.getColumnCount(); j++) {
                            ColumnDescriptor column = tmpSource.getColumnAt(j);
                            if (!SqlValues.isVendorType(column.count())) {
                                ColumnRef2 cref = new ColumnRef2(column.getString());
                                cref.setValue(column);
                                cols.add(cref);
                                // an auto-increment column alone identifies the row
                                if (column.isAutoIncrement()) {
                                    // The columns added before it from this source are removed;
                                    // with no vendor-type columns skipped and the auto-increment
                                    // at j = 2, the two columns before it go.
                                    if (j > 0) {
                                        cols.removeRange(begin, begin + j);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Moving each match to the front while walking backward leaves cols starting
                    // with the select items in select-list order. Example: items [b, a] and cols
                    // [a, b, c] give [a, b, c] after a, then [b, a, c] after b.
                    for (int i = state.values.length - 1; i >= 0; i--) {
                        int pos = cols.indexOf(state.values[i]);
                        if (pos >= 0) {
                            cols.insert(0, cols.remove(pos));
                        }
                    }
                    temps = cols.toArray();
                } else {
                    ObjectList cols2 = new ObjectList(20);
                    for (int i = 0; i < state.values.length; i++) {
                        // Items whose nullFlags entry is set are skipped, and duplicates are kept
                        // once.
                        if ((state.nullFlags == null || !state.nullFlags[i]) && cols2.indexOf(state.values[i]) < 0) {
                            cols2.add(state.values[i]);
                        }
                    }
                    if (cols2.size() > 0) {
                        temps = cols2.toArray();
                    }
                }
                // buildSelectColumns fills dorders; if it stays empty, the result is later capped
                // at one row.
                if (temps != null) {
                    dorders = new IntIntHashMap(temps.length);
                    CacheUtil.buildSelectColumns(temps, state, cache, truck, dorders);
                }
            }
            IntIntHashMap iroots = null;
            if (sNode.extras != null) {
                iroots = new IntIntHashMap(sNode.extras.size());
                CacheUtil.buildGroupByColumns(sNode.extras, state, cache, truck, iroots);
            }
            IntIntHashMap usedOrders = null;
            if (sNode.extraArgs != null) {
                usedOrders = new IntIntHashMap(sNode.extraArgs.size());
                CacheUtil.prepareOrderBy((ValueList) sNode.extraArgs, state, cache, (ValueList) truck, usedOrders);
            }
            // The per-source sets are merged into cache.indexes, and each map then filters them
            // into positions for the distinct, group and order columns.
            cache.indexes = CacheUtil.mergeSets(truck);
            if (dorders != null) {
                // A distinct with no resulting columns caps basePageSize at 1.
                if (dorders.getCount() == 0) {
                    basePageSize = 1;
                } else {
                    cache.pendingPositions = CacheUtil.filterIndexes(dorders, cache.indexes);
                }
            }
            if (iroots != null) {
                cache.sortedPositions = CacheUtil.filterIndexes(iroots, cache.indexes);
            }
            if (usedOrders != null) {
                cache.slots = CacheUtil.filterIndexes(usedOrders, cache.indexes);
            }
        }
        // Entries in state.sequence are allowed only with aggregates or cached distinct or group
        // values, and each must equal a value or pending value of the cache. With sequence [x, y]
        // and cache.values [x], k stops at 1 and y is reported with code 270336. With aggregates
        // but no cache, the first entry always fails. Otherwise the sequence is dropped.
        if (state.sequence.size() != 0 && (state.nullFlags != null || cache != null && (cache.values != null || cache.pendingValues != null))) {
            int k = 0;
            if (cache != null && (cache.values != null || cache.pendingValues != null)) {
                for (; k < state.sequence.size() && matchesColumn(state.sequence.get(k), cache); k++) {
                }
            }
            if (k < state.sequence.size()) {
                throw SqlErrors.createSqlException(new StringBuffer().append("The column ").append(state.sequence.get(k)).append(" can't calculate since it's not a distinct or group by column.").toString(), 270336);
            }
        } else {
            state.sequence = null;
        }
        if (cache != null) {
            // The CUBE or ROLLUP setting from sNode.distinct is kept only with aggregates and
            // group positions, and only up to 30 pending values.
            if (sNode.distinct != null && state.nullFlags != null && cache.sortedPositions != null) {
                cache.cachedResult = sNode.distinct;
                if (cache.cachedResult != null && cache.pendingValues.length > 30) {
                    throw SqlErrors.createSqlException("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
                }
            }
            cache.compact();
            // With at most one merged source set, a single sort column or a single distinct column
            // can be turned into a condition in qorder. Once buildPlan maps it to the first
            // source, the matching cache entry is cleared.
            if (cache.indexes.length <= 1) {
                // A lone sort column with no distinct or pending values becomes a kind-1093
                // condition carrying its direction flag.
                if (cache.sortedValues != null && cache.sortedValues.length == 1 && cache.pendingValues == null && cache.values == null) {
                    ExprNode condition = new ExprNode(1093, cache.sortedValues[0], cache.sortedFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                    ObjectList conditions = new ObjectList(1);
                    conditions.add(condition);
                    ConstraintState tmpOrder2 = CacheUtil.buildPlan(conditions, state, false, mode);
                    if (tmpOrder2.primaryMap != null && tmpOrder2.primaryMap[0] != null && tmpOrder2.primaryMap[0][0] != null) {
                        // With no filters, the new plan replaces qorder outright, and quoteChar
                        // gets 85 or 84 from the sort flag.
                        if (qorder.values == null) {
                            qorder = tmpOrder2;
                            Condition cref2 = (Condition) tmpOrder2.values[0];
                            cache.sortedValues = null;
                            cache.slots = null;
                            cref2.quoteChar = cache.sortedFlags[0] ? 85 : 84;
                            cref2.prefixChar = 1093;
                        } else if (qorder.primaryMap != null && qorder.primaryMap[0] != null) {
                            int findindex = -1;
                            if (qorder.primaryMap[0][0] != null) {
                                String colname = AbstractTable.getValueText(state.entries[0], cache.sortedValues[0]);
                                for (int iRef2 = 0; iRef2 < qorder.primaryMap[0][0].length; iRef2++) {
                                    if (((Condition) qorder.values[qorder.primaryMap[0][0][iRef2]]).column.equals(colname)) {
                                        if (findindex >= 0) {
                                            findindex = -1;
                                            break;
                                        }
                                        findindex = iRef2;
                                    }
                                }
                            }
                            if (findindex >= 0) {
                                cache.sortedValues = null;
                                cache.slots = null;
                                Condition cref3;
                                if (findindex >= 0) {
                                    cref3 = (Condition) qorder.values[qorder.primaryMap[0][0][findindex]];
                                } else {
                                    cref3 = (Condition) tmpOrder2.values[0];
                                    qorder.values = ArrayUtil.append(qorder.values, cref3);
                                    if (qorder.primaryMap[0][0] != null) {
                                        findindex = qorder.primaryMap[0][0].length;
                                        qorder.primaryMap[0][0] = ArrayUtil.append(qorder.primaryMap[0][0], qorder.values.length - 1);
                                    } else {
                                        findindex = 0;
                                        qorder.primaryMap[0][0] = new int[]{qorder.values.length - 1};
                                    }
                                }
                                cref3.quoteChar = cache.sortedFlags[0] ? 85 : 84;
                                cref3.prefixChar = 1093;
                                // The chosen condition is swapped to the front of
                                // primaryMap[0][0]; with [4, 7, 9] and findindex 2 it becomes [9,
                                // 7, 4].
                                if (findindex != 0) {
                                    int temp = qorder.primaryMap[0][0][findindex];
                                    qorder.primaryMap[0][0][findindex] = qorder.primaryMap[0][0][0];
                                    qorder.primaryMap[0][0][0] = temp;
                                }
                            }
                        }
                    }
                } else if (cache.values != null && cache.values.length == 1 && cache.pendingValues == null && cache.sortedValues == null && state.indexer == null) {
                    String colname2 = AbstractTable.getValueText(state.entries[0], cache.values[0]);
                    Object[] lookupArgs = {cache.values[0], state.owner.connection.getStorageConfig().user};
                    if (state.entries[0].doUpdate(1091, colname2, lookupArgs) > 0) {
                        int type = ColumnInfo.jdbcTypeOf(state.entries[0].doUpdate(1091, colname2, lookupArgs));
                        if (qorder.values == null) {
                            ExprNode condition = new ExprNode(type, cache.values[0], cache.pendingFlags[0] ? Boolean.TRUE : Boolean.FALSE);
                            ObjectList conditions = new ObjectList(1);
                            conditions.add(condition);
                            ConstraintState tmpOrder22 = CacheUtil.buildPlan(conditions, state, false, mode);
                            if (tmpOrder22.primaryMap != null && tmpOrder22.primaryMap[0] != null && tmpOrder22.primaryMap[0][0] != null) {
                                qorder = tmpOrder22;
                                Condition cref4 = (Condition) qorder.values[0];
                                cache.values = null;
                                cache.pendingPositions = null;
                                cref4.quoteChar = cache.pendingFlags[0] ? 85 : 84;
                                cref4.prefixChar = type;
                            }
                        } else if (qorder.primaryMap != null && qorder.primaryMap[0] != null && qorder.primaryMap[0][0] != null && type == 1093) {
                            int findindex2 = -1;
                            for (int iRef3 = 0; iRef3 < qorder.primaryMap[0][0].length; iRef3++) {
                                if (((Condition) qorder.values[qorder.primaryMap[0][0][iRef3]]).column.equals(colname2)) {
                                    if (findindex2 >= 0) {
                                        findindex2 = -1;
                                        break;
                                    }
                                    findindex2 = iRef3;
                                }
                            }
                            if (findindex2 >= 0) {
                                cache.values = null;
                                cache.pendingPositions = null;
                                Condition cref5 = (Condition) qorder.values[qorder.primaryMap[0][0][findindex2]];
                                cref5.quoteChar = cache.pendingFlags[0] ? 85 : 84;
                                cref5.prefixChar = type;
                                if (findindex2 != 0) {
                                    int temp2 = qorder.primaryMap[0][0][findindex2];
                                    qorder.primaryMap[0][0][findindex2] = qorder.primaryMap[0][0][0];
                                    qorder.primaryMap[0][0][0] = temp2;
                                }
                            }
                        }
                    }
                }
            }
            // A cache whose value, pending and sorted lists are all null or empty of values is
            // discarded.
            if (ExpressionOps.isAllNull(cache.values) && ExpressionOps.isAllNull(cache.pendingValues) && ExpressionOps.isAllNull(cache.sortedValues)) {
                cache = null;
            }
        }
        // flipList is forced on for mode-6 sources, for aggregates and for pending distinct
        // values; once true it is never turned off here.
        if (!flipList && (sourceMode == 6 || state.nullFlags != null || cache != null && cache.pendingValues != null)) {
            flipList = true;
        }
        // sNode.value is either a number that can only lower basePageSize or an array whose first
        // element becomes the vendor option, which defaults to 100.
        short vendor_option = 100;
        if (sNode.value != null) {
            if (sNode.value instanceof Number) {
                int ref = ((Number) sNode.value).intValue();
                if (basePageSize > ref) {
                    basePageSize = ref;
                }
            } else if (sNode.value instanceof Object[]) {
                vendor_option = ((Number) ((Object[]) sNode.value)[0]).shortValue();
            }
        }
        // A numeric offset or limit is applied directly and its slot is nulled, while a
        // non-numeric one stays in limitish to be resolved against the state. For example, [10, 5]
        // gives offset 10, page size at most 5 and limitish null.
        Object[] limitish = null;
        if (sNode.extraObjects != null) {
            limitish = new Object[]{sNode.extraObjects[0], sNode.extraObjects[1]};
            if (limitish[0] instanceof Number) {
                if (offset < ((Number) limitish[0]).intValue()) {
                    offset = ((Number) limitish[0]).intValue();
                }
                limitish[0] = null;
            }
            if (limitish[1] instanceof Number) {
                if (basePageSize > ((Number) limitish[1]).intValue()) {
                    basePageSize = ((Number) limitish[1]).intValue();
                }
                limitish[1] = null;
            }
            if (limitish[0] == null && limitish[1] == null) {
                limitish = null;
            } else {
                CacheUtil.resolveReferences(limitish, (CacheHolder) state);
            }
        }
        // weak_ref copies the enclosing subquery source's streaming flag when there are no
        // sources, or when aggregates are present. It is true for non-aggregate queries, stays
        // false for SELECT INTO, which caps the page size at 2 instead, and is cleared by an
        // unmarked cached column.
        boolean weak_ref = false;
        if (state.entries.length == 0) {
            if (CacheUtil.isSubquerySource(state)) {
                TableBase tb2 = CacheUtil.getSubquerySource(state);
                weak_ref = tb2.parent.children[tb2.index].streaming;
            }
        } else if (returns != null) {
            if (basePageSize > 2) {
                basePageSize = 2;
            }
        } else if (state.nullFlags == null) {
            weak_ref = true;
        } else if (CacheUtil.isSubquerySource(state)) {
            TableBase tb3 = CacheUtil.getSubquerySource(state);
            weak_ref = tb3.parent.children[tb3.index].streaming;
        }
        if (hasNoCatched) {
            weak_ref = false;
        }
        StatementPlan plan = new StatementPlan(state, returns, sNode.outFile, qorder, cell, stables, sortables, cache, flipList, sNode.commandType == 70, offset, basePageSize, limitish, vendor_option, weak_ref);
        // a single aggregate in the select list without grouping
        if (state.nullFlags != null && state.nullFlags.length == 1 && (cache == null || cache.values == null && cache.pendingValues == null)) {
            // The indexer's first element is cast to Aggregate. isOneCount needs type 3 with no
            // argument, appearing as the only select item either directly or wrapped in a
            // ColumnRef2.
            Aggregate agTemp = (Aggregate) state.indexer.get(0);
            boolean isOneCount = agTemp.getType() == 3 && agTemp.getArgument() == null && (agTemp == state.values[0]
                    || state.values[0] instanceof ColumnRef2 && agTemp == ((ColumnRef2) state.values[0]).getValue());
            if (isOneCount) {
                // Any diagonal secondaryMap entry, or any diagonal primaryMap entry beyond source
                // 0, clears the flag; the plan becomes scrollable only if both checks pass.
                for (int i = 0; i < state.entries.length; i++) {
                    for (int j = 0; j < state.entries.length; j++) {
                        if (qorder.secondaryMap[i][i] != null) {
                            isOneCount = false;
                            break;
                        }
                    }
                }
            }
            if (isOneCount) {
                for (int i = 1; i < state.entries.length; i++) {
                    for (int j = 0; j < state.entries.length; j++) {
                        if (qorder.primaryMap[i][i] != null) {
                            isOneCount = false;
                            break;
                        }
                    }
                }
                plan.scrollable = isOneCount;
            }
        }
        return plan;
    }

    /**
     * Reports whether descDecl equals any element of cache.values or cache.pendingValues, skipping
     * either array when it is null; descDecl itself must not be null, because equals is called on
     * it.
     */
    private static final boolean matchesColumn(Object descDecl, RowCache cache) {
        if (cache.values != null) {
            for (int i = 0; i < cache.values.length; i++) {
                if (descDecl.equals(cache.values[i])) {
                    return true;
                }
            }
        }
        if (cache.pendingValues != null) {
            for (int i = 0; i < cache.pendingValues.length; i++) {
                if (descDecl.equals(cache.pendingValues[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
