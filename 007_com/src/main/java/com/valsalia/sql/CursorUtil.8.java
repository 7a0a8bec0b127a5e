package com.valsalia.sql;

import com.dorlafen.concurrent.RowBuffer;
import com.dorlafen.expr.ExpressionNode;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectVector;
import com.dorlafen.global.ResultBinding;
import com.dorlafen.sql.ResultColumn;
import com.dorlafen.sql.ResultSetImpl;
import com.valsalia.country.AggregateFunction;
import com.valsalia.expr.BinaryExpression;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.ListExpression;
import com.valsalia.expr.NestedExpression;
import com.valsalia.country.Operators;
import com.valsalia.expr.Reference;
import com.valsalia.expr.UnaryExpression;
import com.valsalia.country.ValueConverter;
import com.valsalia.index.RowMatch;
import java.sql.SQLException;

public final class CursorUtil {

    private static final int FORWARD = 1;

    /**
     * Returns true at the first node equal to target, searching aggregate arguments, resolved
     * references, function arguments, operands, nested and list items, query operands, and
     * Object[] or ObjectVector elements. Any other value, including null, gives false.
     */
    public static boolean containsReference(final Object node, final Reference target) throws SQLException {
        boolean found = false;
        if (node instanceof ExpressionNode) {
            if (node instanceof AggregateFunction) {
                return containsReference(((AggregateFunction) node).getArgument(), target);
            }
            if (node instanceof Reference) {
                final Reference ref = (Reference) node;
                if (ref.equals(target)) {
                    return true;
                }
                // A reference that isn't the target is still searched through what it resolves to.
                return containsReference(ref.getResolved(), target);
            }
            if (node instanceof FunctionCall) {
                return containsReference(((FunctionCall) node).getArguments(), target);
            }
            if (node instanceof BinaryExpression) {
                final BinaryExpression bin = (BinaryExpression) node;
                return containsReference(bin.left, target) || containsReference(bin.right, target);
            }
            if (node instanceof UnaryExpression) {
                return containsReference(((UnaryExpression) node).operand, target);
            }
            if (node instanceof NestedExpression) {
                return containsReference(((NestedExpression) node).inner, target);
            }
            if (node instanceof ListExpression) {
                return containsReference(((ListExpression) node).getItems(), target);
            }
            if (node instanceof QueryExpression) {
                return containsReference(((QueryExpression) node).getOperands(), target);
            }
        } else {
            if (node instanceof Object[]) {
                final Object[] items = (Object[]) node;
                for (int i = 0; i < items.length; ++i) {
                    if (containsReference(items[i], target)) {
                        return true;
                    }
                }
                return found;
            }
            if (node instanceof ObjectVector) {
                final ObjectVector items = (ObjectVector) node;
                for (int i = 0; i < items.size(); ++i) {
                    if (containsReference(items.get(i), target)) {
                        return true;
                    }
                }
                return found;
            }
        }
        return found;
    }

    /**
     * Runs the first child statement and then combines it with each later child using link code
     * childIndexes[j-1]. With no sessionInfo and all codes 1012, the children are chained lazily
     * through WrappedResultSet. Otherwise the first child's rows are buffered and each later child
     * is applied in order.
     */
    private static com.dorlafen.sql.ResultCursor buildStatement(final boolean useMetadata, final StatementSpec stmt, final com.dorlafen.concurrent.ExecutionContext parentCtx, final ParameterSource parentStmt, final int bufferLimit, final int suggestedSize, final boolean preserveIds, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        com.dorlafen.sql.ResultCursor rs = executeStatement(useMetadata, stmt.children[0], parentCtx, parentStmt, bufferLimit, suggestedSize, preserveIds, false, connectOptions);
        if (stmt.sessionInfo == null) {
            int i = 0;
            while (i < stmt.childIndexes.length && stmt.childIndexes[i] == 1012) ++i;
            if (i == stmt.childIndexes.length) {
                for (int stmtIdx = 1; stmtIdx < stmt.children.length; ++stmtIdx) {
                    final StatementSpec subStmt = stmt.children[stmtIdx];
                    final com.dorlafen.sql.ResultCursor rs2 = executeStatement(useMetadata, subStmt, parentCtx, parentStmt, bufferLimit, suggestedSize, preserveIds, false, connectOptions);
                    rs = new WrappedResultSet(rs, rs2);
                }
                return rs;
            }
        }
        final RowBuffer left = collectRows(rs, connectOptions);
        for (int j = 1; j < stmt.children.length; ++j) {
            final StatementSpec subStmt2 = stmt.children[j];
            final com.dorlafen.sql.ResultCursor rs3 = executeStatement(useMetadata, subStmt2, parentCtx, parentStmt, bufferLimit, suggestedSize, preserveIds, false, connectOptions);
            switch (stmt.childIndexes[j - 1]) {
                case 1016: {
                    selectEqualRange(left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1015: {
                    // The flag is true for the first link, or when the preceding link code is not
                    // a join code according to isJoinCode.
                    applyMatchingRows(j == 1 || (j > 1 && !isJoinCode(stmt.childIndexes[j - 2])), left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1014: {
                    writeGroupedRows(left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1013: {
                    writeUniqueRows(j == 1 || (j > 1 && !isJoinCode(stmt.childIndexes[j - 2])), left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
                case 1012: {
                    fillRows(left, rs3);
                    break;
                }
                case 1011: {
                    writeIndexedRows(j == 1 || (j > 1 && !isJoinCode(stmt.childIndexes[j - 2])), left, rs3, parentCtx, connectOptions.encoding);
                    break;
                }
            }
            // Each later child's cursor is closed once merged. The first cursor stays open until
            // its columns, source and warnings have been copied.
            rs3.close();
        }
        if (stmt.sessionInfo != null) {
            ArgumentUtil.copyRows(left, 0, left.size(), stmt.sessionInfo.encoding, stmt.sessionInfo.types, connectOptions.encoding);
            parentCtx.checkpoint();
        }
        // Column metadata comes only from the first child's cursor.
        final ResultColumn[] columns = rs.getColumns();
        final ResultSetImpl resultSet = new ResultSetImpl(columns, left, connectOptions.encoding);
        resultSet.setSource(rs.getStatement());
        if (rs.getWarnings() != null) {
            resultSet.setWarnings(rs.getWarnings());
        }
        rs.close();
        return resultSet;
    }

    private static RowBuffer collectRows(final com.dorlafen.sql.ResultCursor source, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        final RowBuffer rows = new RowBuffer(null, connectOptions, null);
        fillRows(rows, source);
        return rows;
    }

    /**
     * Drains source to its end, normalizing each row. The source is not closed here.
     */
    private static void fillRows(final RowBuffer rows, final com.dorlafen.sql.ResultCursor source) throws SQLException {
        while (source.next()) {
            rows.addRow(ArgumentUtil.normalizeRow(source.getRowValues()));
        }
    }

    protected static com.dorlafen.sql.ResultCursor executeStatement(boolean preserveIds, final StatementSpec stmt, final com.dorlafen.concurrent.ExecutionContext parentCtx, ParameterSource parentStmt, int bufferLimit, final int suggestedSize, final boolean queryOnly, boolean isSubQuery, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        // Threshold rules: queryOnly forces 0. A timeout or maxRows of 0 forces threshold, timeout
        // and maxRows all to 0. Otherwise a threshold of 0 means unlimited (Integer.MAX_VALUE).
        // For example, bufferLimit=0 with maxRows=100 gives MAX_VALUE, which is then capped to y
        // below.
        int bufferThreshold = queryOnly ? 0 : bufferLimit;
        if (queryOnly) bufferThreshold = 0;
        // This writes into stmt, so the zeroed timeout and maxRows persist for later executions of
        // the same statement.
        if (stmt.timeout == 0 || stmt.maxRows == 0) {
            stmt.timeout = 0;
            stmt.maxRows = (bufferThreshold = 0);
        }
        else if (bufferThreshold == 0) {
            bufferThreshold = Integer.MAX_VALUE;
        }
        // x starts at fetchSize and is only raised by args[0]. y starts at maxRows and is only
        // lowered by args[1]. Arguments that don't convert to a Number are ignored. For example,
        // fetchSize 0 with args[0]=5 gives x=5, and maxRows 100 with args[1]=20 gives y=20.
        int x = stmt.fetchSize;
        int y = stmt.maxRows;
        if (stmt.args != null) {
            if (stmt.args[0] != null) {
                Object v = ValueConverter.convert(4, stmt.args[0], connectOptions.context, connectOptions.encoding);
                if (v instanceof Number) {
                    int v2 = ((Number) v).intValue();
                    if (v2 > x) x = v2;
                }
            }
            if (stmt.args[1] != null) {
                Object v = ValueConverter.convert(4, stmt.args[1], connectOptions.context, connectOptions.encoding);
                if (v instanceof Number) {
                    int v2 = ((Number) v).intValue();
                    if (v2 < y) y = v2;
                }
            }
        }
        // The threshold is capped to y only when there is no sessionInfo. For example, MAX_VALUE
        // with y=20 becomes 20.
        if (y < bufferThreshold && stmt.sessionInfo == null) bufferThreshold = y;
        if (stmt.children != null) return buildStatement(preserveIds, stmt, parentCtx, parentStmt, bufferLimit, suggestedSize, queryOnly, connectOptions);
        final JoinPlan plan = (JoinPlan)stmt.plan;
        bindJoinPlan(preserveIds, plan, parentCtx, parentStmt, bufferLimit, suggestedSize, connectOptions);
        // With no sources outside a subquery, the expressions are evaluated once into a single-row
        // result.
        if ((plan.sources.length == 0) && !isSubQuery) {
            final com.dorlafen.sql.ResultColumn[] cols = ResultValue.toColumns(plan.expressions, connectOptions.encoding);
            // A lone column whose data type equals its JDBC type is named "Expression".
            if (cols.length == 1 && cols[0].getDataType() == cols[0].getJdbcType()) {
                cols[0].setName("Expression");
            }
            // Aggregates accumulate once, so resolving them below yields their value for the
            // single implicit row.
            if (plan.groupBy != null) {
                for (int i = 0; i < plan.aggregates.size(); ++i) {
                    ((AggregateFunction) plan.aggregates.get(i)).accumulate(connectOptions.context, connectOptions.encoding);
                }
            }
            final Object[] row = new Object[cols.length];
            for (int k = 0; k < row.length; ++k) {
                row[k] = Operators.resolve(plan.expressions[k], connectOptions.context, connectOptions.encoding);
            }
            final ExprList data = new ExprList(1);
            data.setValues(row);
            final ResultSetImpl rs = new ResultSetImpl(cols, data, connectOptions.encoding);
            rs.setSource(parentStmt);
            if (stmt.bindings != null) {
                for (int j = 0; j < row.length; ++j) {
                    stmt.bindings[j].setValue(ValueConverter.convert(stmt.bindings[j].getType(), row[j], connectOptions.context, connectOptions.encoding));
                }
            }
            return rs;
        }
        for (int i = 0; i < plan.sources.length; ++i) {
            final PlanItem src = plan.sources[i];
            // TableScan sources get the threshold, but get Integer.MAX_VALUE when parameters.terms
            // is non-null.
            if (src instanceof TableScan) {
                ((TableScan)src).resolveJoin((stmt.parameters.terms == null) ? bufferThreshold : (2147483647), parentCtx, connectOptions);
            }
        }
        PageSlot buffer = null;
        // skipCache starts as stmt.batched. While it is true, the buffer is not cleared and the
        // plan sources either stay open or are dropped.
        boolean skipCache = stmt.batched;
        try {
            final boolean loadAll = stmt.parameters.checkPlan(stmt.plan, connectOptions);
            ExprList rows;
            if (loadAll) {
                if (plan.groupBy != null) {
                    if (stmt.sessionInfo != null && !Operators.isNullArray(stmt.sessionInfo.keyValues)) rows = new ExprList(50);
                    else rows = new ExprList(1);
                }
                else if (bufferThreshold != Integer.MAX_VALUE) rows = new ExprList(2000 < bufferThreshold ? 500 : bufferThreshold);
                else rows = new ExprList(300);
            }
            else if (stmt.reusable) {
                rows = new ExprList(1);
                // This sets bufferThreshold to 0 and, because 0 != 0 is false, sets skipCache to
                // false, so the finally block clears the buffer.
                skipCache = (bufferThreshold = 0) != 0;
            }
            else {
                rows = new ExprList(10);
            }
            // The extra trailing slot exists when the statement is batched and not reusable, or
            // when stmt.expressions is set; the post-filter pass reads that slot of each row as a
            // RowLocator.
            final Object[] prepared = new Object[plan.expressions.length + (((stmt.batched && !stmt.reusable) || stmt.expressions != null) ? 1 : 0)];
            if (stmt.types != null) {
                for (int p = 0; p < stmt.types.length; ++p) {
                    prepared[stmt.types[p]] = Operators.resolve(plan.expressions[stmt.types[p]], connectOptions.context, connectOptions.encoding);
                }
            }
            if (loadAll) {
                // f is suggestedSize, replaced by the threshold when stmt.expressions is set, and
                // by MAX_VALUE when there are no sources.
                int f = suggestedSize;
                if (stmt.expressions != null) f = bufferThreshold;
                if (plan.sources.length == 0) f = Integer.MAX_VALUE;
                if (stmt.sessionInfo == null) {
                    final CachedResult cr = new CachedResult(stmt, plan, prepared, bufferThreshold, f);
                    buffer = cr;
                    cr.generation = stmt.generation;
                    cr.cache2 = new ByteCursor[plan.sources.length][plan.sources.length];
                }
                else {
                    final String enc = (connectOptions.encoding != null) ? connectOptions.encoding : "UTF-8";
                    final ResultHolder2 rs5 = new ResultHolder2(stmt, plan, prepared, bufferThreshold, f, connectOptions.context, enc);
                    buffer = rs5;
                    if (isSubQuery) {
                        rs5.owner = new ResultOwner(stmt.parameters, stmt.sessionInfo);
                    }
                    else {
                        registerSources(rs5, stmt.parameters, plan.sources, stmt.sessionInfo, rs5.reader, parentCtx, bufferThreshold, connectOptions);
                    }
                }
                // hash holds x and lastUsed holds y. When stmt.expressions is set, the first hash
                // rows are removed and the rest are truncated to lastUsed rows. For example, x=10
                // and y=20 keep rows 10 through 19.
                buffer.hash = x;
                buffer.lastUsed = y;
                buffer.slotFlags = stmt.timeout;
                // ownerId is clamped so it never exceeds lastUsed.
                if (buffer.ownerId > buffer.lastUsed) {
                    buffer.ownerId = buffer.lastUsed;
                }
            }
            final CachedPlan cachedPlanResultSet = new CachedPlan(parentCtx, parentStmt, plan.sources, plan.filters, plan.expressions, rows, stmt.settings, connectOptions);
            cachedPlanResultSet.setRowSource(buffer, stmt.expressions == null);
            if (!isSubQuery) cachedPlanResultSet.prefetchRows();
            if (!skipCache || stmt.expressions != null) {
                if (loadAll) {
                    if (buffer instanceof CachedResult) {
                        final CachedResult ctx = (CachedResult)buffer;
                        // Scrollable count path: the single result row holds the product of the
                        // per-source row counts. For example, 3 rows times 4 rows gives 12. The
                        // loop stops as soon as the product reaches 0 or the last source has been
                        // counted. releaseSource opens the next level's cursor before it is
                        // counted.
                        if (stmt.scrollable && (connectOptions.strictMode || stmt.plan.schema.settings.mode != 2)) {
                            int maxRows = 1;
                            int k2 = 0;
                            while (maxRows > 0) {
                                if (ctx.cache2[k2][k2] == null) {
                                    maxRows = (int) (maxRows * plan.sources[k2].getMaxBytes(true));
                                }
                                else {
                                    maxRows = (int) (maxRows * ctx.cache2[k2][k2].getRowCount());
                                }
                                if (k2 == plan.sources.length - 1) {
                                    break;
                                }
                                releaseSource(ctx.cache2, ++k2, ctx.source, plan.sources, parentCtx, 1003, bufferThreshold, connectOptions);
                            }
                            rows.setValues(new Object[] { new Integer(maxRows) });
                        }
                        else {
                            if (((buffer.hash != 0) && stmt.expressions == null)) {
                                bindSourceItem(buffer.hash, plan.sources, plan.expressions, parentCtx, ctx, buffer.ownerId, connectOptions);
                            }
                            fillColumn(plan.sources, plan.expressions, rows, parentCtx, ctx, buffer.ownerId, (buffer.dirty != null) && buffer.cursorState == null, connectOptions);
                        }
                    }
                    else {
                        ResultHolder2 ctx2 = (ResultHolder2)buffer;
                        if ((buffer.hash != 0) && stmt.expressions == null) {
                            bindSourceItem(buffer.hash, plan.sources, ctx2.types, ctx2.cursor, buffer.cursorState, connectOptions);
                        }
                        fillColumn(plan.sources, plan.expressions, rows, parentCtx, ctx2, buffer.ownerId, (buffer.dirty != null) && buffer.cursorState == null, connectOptions);
                    }
                    // Post-filter pass: rows are rebuilt, keeping only those whose trailing
                    // RowLocator is accepted by the first source. bindSourceItem runs for each
                    // kept row, and then the hash/lastUsed offset and limit are applied.
                    if (stmt.expressions != null) {
                        final ExprList old = new ExprList();
                        old.addAll(rows);
                        rows.clear();
                        final PlanItem src2 = plan.sources[0];
                        for (int l = 0; l < old.size(); ++l) {
                            final Object[] arr = (Object[])old.get(l);
                            final RowLocator ws = (RowLocator)arr[plan.expressions.length];
                            if (src2.acceptValue(ws.value)) {
                                rows.setValues(arr);
                                final ResultBinding resb = new ResultBinding();
                                bindSourceItem(buffer, stmt.expressions, resb, 2, Operators.resolve(stmt.expressions.value, connectOptions.context, connectOptions.encoding), src2, plan.expressions, rows, parentCtx, bufferThreshold, connectOptions);
                            }
                        }
                        if (buffer.hash > 0) {
                            rows.removeRange(0, buffer.hash);
                        }
                        if (buffer.lastUsed < rows.size()) {
                            rows.removeRange(buffer.lastUsed, rows.size());
                        }
                    }
                }
                if (stmt.bindings != null) {
                    // Exactly one row fills the INTO bindings, converted to each binding's type.
                    // Zero rows leave the bindings untouched. More than one row throws error 5159.
                    if (rows.size() == 1) {
                        final Object[] row2 = (Object[])rows.get(0);
                        for (int i2 = 0; i2 < row2.length; ++i2) {
                            stmt.bindings[i2].setValue(ValueConverter.convert(stmt.bindings[i2].getType(), row2[i2], connectOptions.context, connectOptions.encoding));
                        }
                    }
                    else if (rows.size() > 1) {
                        throw ExceptionFactory.create("single-row query returns more than one row for INTO variable[,...]", 5159);
                    }
                }
            }
            // Only key expressions also found among the plan expressions take part in the sort;
            // keys that aren't found are skipped. sessionInfo.types[m] supplies the descending
            // flag for key m.
            if (stmt.expressions != null && stmt.sessionInfo != null && stmt.sessionInfo.keyExpressions != null && rows.size() > 1) {
                final IntList indexes = new IntList(stmt.sessionInfo.keyExpressions.length);
                final IntList index2 = new IntList(stmt.sessionInfo.keyExpressions.length);
                for (int m = 0; m < stmt.sessionInfo.keyExpressions.length; ++m) {
                    int k3 = ArgumentUtil.indexOf(plan.expressions, stmt.sessionInfo.keyExpressions[m], true);
                    if (k3 >= 0) {
                        indexes.add(m);
                        index2.add(k3);
                    }
                }
                if (indexes.size() > 0) {
                    final int[] list = new int[indexes.size()];
                    final boolean[] desc = new boolean[list.length];
                    for (int k4 = 0; k4 < list.length; ++k4) {
                        list[k4] = index2.get(k4);
                        desc[k4] = stmt.sessionInfo.types[indexes.get(k4)];
                    }
                    rows.sort(list, desc, connectOptions.encoding);
                }
            }
            // With skipCache, the cursor either keeps its sources open on close or detaches them
            // from the plan. Otherwise the row source is released right away.
            if (skipCache) {
                if (preserveIds) cachedPlanResultSet.keepOpenOnClose = preserveIds;
                else {
                    plan.sources = null;
                    plan.filters = null;
                }
            }
            else {
                cachedPlanResultSet.releaseRows();
            }
            cachedPlanResultSet.lockRows();
            return cachedPlanResultSet;
        }
        finally {
            // This runs on both normal return and exception. The buffer survives only when
            // skipCache is true.
            if (!skipCache) {
                if (buffer != null) {
                    buffer.clear();
                }
            }
        }
    }

    /**
     * Depth-first nested-loop join with one cursor level per source. A row set is appended only
     * when the deepest level matches. Collection stops once stores[0] holds limit rows, so a limit
     * of 0 or less collects nothing.
     */
    protected static ByteCursor[] collectJoinRows(final int joinType, final PlanItem[] sources, final QueryConditions conditions, final com.dorlafen.concurrent.ExecutionContext ctx, final int limit, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        final int length = sources.length;
        final ByteCursor[][] cursors = new ByteCursor[length][length];
        final ResultStore[] stores = new ResultStore[length];
        final RowCollector[] collectors = new RowCollector[length];
        for (int k = 0; k < length; ++k) {
            // -5 is java.sql.Types.BIGINT
            if (sources[k].getSqlType() == -5) {
                stores[k] = new LongResultStore(new LongArrayList(200L), false, 0);
                collectors[k] = new LongRowCollector();
            }
            else {
                stores[k] = new ObjectResultStore(new ExprList(200), false, 0);
                collectors[k] = new ObjectRowCollector();
            }
        }
        int level = 0;
        releaseSource(cursors, level, conditions, sources, ctx, joinType, limit, connectOptions);
        bindMatch(sources[level], cursors[level][level]);
        // For codes 1001 and 1004, backing out of a level whose collector is pending still appends
        // the partial row.
        final boolean keepPartial = joinType == 1001 || joinType == 1004;
        // For codes 1002 and 1004, a second scan of sources[1] appends rows not already present in
        // stores[1]. This indexes sources[1], so it needs at least two sources.
        final boolean reverseScan = joinType == 1002 || joinType == 1004;
        while (stores[0].getRowCount() < limit) {
            if (advanceWithFilter(sources[level], cursors[level][level], 1)) {
                if (executeVoid(level, sources, conditions, cursors[level][level], connectOptions.strictMode, connectOptions)) {
                    collectors[level].collect(sources[level]);
                    if (level == sources.length - 1) {
                        for (int k = 0; k < sources.length; ++k) {
                            stores[k].append(collectors[k]);
                        }
                    }
                    else {
                        ++level;
                        // The collector is reset when descending, so values from a previous branch
                        // are not appended with the new one.
                        collectors[level].reset();
                        releaseSource(cursors, level, conditions, sources, ctx, joinType, limit, connectOptions);
                        bindMatch(sources[level], cursors[level][level]);
                    }
                }
            }
            else {
                // Running out of rows at level 0 ends the scan. At deeper levels it backtracks one
                // level.
                if (level == 0) {
                    break;
                }
                if (keepPartial && level > 0 && collectors[level].isPending()) {
                    for (int k = 0; k < sources.length; ++k) {
                        stores[k].append(collectors[k]);
                    }
                }
                --level;
            }
            // A checkpoint runs once per cursor step, including steps that don't match.
            ctx.checkpoint();
        }
        if (reverseScan) {
            collectors[0].reset();
            // existing holds stores[1]'s values as taken before the extra pass. Each candidate row
            // is checked against it.
            final Object[] existing = stores[1].getValues();
            bindMatch(sources[1], cursors[1][0]);
            while (stores[0].getRowCount() < limit && advanceWithFilter(sources[1], cursors[1][0], 1)) {
                if (evaluateJoin(0, 1, sources, conditions, cursors[1][0], connectOptions.strictMode, connectOptions) && stores[1].indexOf(existing, sources[1]) < 0) {
                    collectors[1].collect(sources[1]);
                    for (int k = 0; k < sources.length; ++k) {
                        stores[k].append(collectors[k]);
                    }
                }
                ctx.checkpoint();
            }
        }
        return stores;
    }

    /**
     * Opens the single target table and marks the conditions in the first index group as indexed.
     */
    protected static IndexPlan prepareIndexPlan(final TargetSpec target, final PlanNode node, final int mode, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        node.sources = new TableCursor[] { node.schema.catalog.open(target.table, target.alias, 3, mode, true) };
        attachSource(node.layout, node.sources[0], 0);
        bindTable(null, target, node, mode, connectOptions);
        bindColumns(false, false, null, target, node, mode, connectOptions);
        final QueryConditions conditions = buildConditions(target.where, node, false, 0);
        final int[] indexed = conditions.indexGroups[0][0];
        if (indexed != null) {
            for (int k = 0; k < indexed.length; ++k) {
                ((ConditionTerm) conditions.terms[indexed[k]]).indexed = true;
            }
        }
        return new IndexPlan(node, conditions);
    }

    /**
     * Counts rows that pass the filter and whose getFlag(true) holds. It returns 0 when checkPlan
     * rejects the plan.
     */
    protected static int fetchAndCount(final boolean preserveIds, final IndexPlan p, final com.dorlafen.concurrent.ExecutionContext ctx, final ParameterSource parentStmt, final com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
        final AbstractResultSet rs = (AbstractResultSet)p.node.sources[0];
        bindJoinPlan(preserveIds, p.node, ctx, parentStmt, parentStmt.getMaxRows(), parentStmt.getFetchSize(), connectOptions);
        int rows = 0;
        if (p.filter.checkPlan(p.node, connectOptions)) {
            final RowMatch match = matchRows(rs, p.filter);
            // With no RowMatch under dialect 8, the cursor steps back one row after each counted
            // row.
            final boolean ensure = match == null && connectOptions.dialect == 8;
            bindMatch(rs, match);
            while (advanceWithFilter(rs, match, 1)) {
                if (executeVoid(0, p.node.sources, p.filter, match, false, connectOptions) && rs.getFlag(true)) {
                    ++rows;
                    if (ensure) advanceWithFilter(rs, match, -1);
                }
                ctx.checkpoint();
            }
        }
        return rows;
    }


}
