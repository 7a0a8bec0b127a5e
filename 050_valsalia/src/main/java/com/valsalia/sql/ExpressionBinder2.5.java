package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.BinaryWriter;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.Operand;
import com.valsalia.expression.RowProcessor;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.ObjectList;
import com.valsalia.global.OrderIndex;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeUtil;
import java.sql.SQLException;

/**
 * Static helpers that turn bound cursors into result rows: they pump matched rows into a result
 * queue, walk nested tables level by level into binary writers, check that union branches agree,
 * and attach subquery plans.
 */
public final class ExpressionBinder2 {

    private static final int FLAG_BIT_2   = 0x02;
    private static final int FLAG_BIT_4   = 0x04;
    private static final int FLAG_BIT_8   = 0x08;

    /**
     * A null condition array counts as a match. Checking stops at the first false condition, so
     * later conditions are not evaluated for that row.
     */
    private static final boolean matchAll(Object[] conditions, ExecutionContext context)
            throws SQLException {
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                if (!ExpressionUtil.isTrue(conditions[i], context.parameters,
                        context.environment)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Precondition: results holds at least one row, and the last one is the row being decided. If
     * it fails the conditions it is removed. If it passes, only the columns flagged in recompute
     * are evaluated again, in place in that row.
     */
    private static final void assignRow(ResultQueue results,
                                        Object[] expressions,
                                        NestedExecutor executor,
                                        ExecutionContext context)
            throws SQLException {
        if (matchAll(executor.conditions, context)) {
            Object[] row = (Object[]) results.get(results.size() - 1);
            for (int i = 0; i < executor.recompute.length; i++) {
                if (executor.recompute[i]) {
                    row[i] = ExpressionUtil.evaluate(expressions[i],
                            context.parameters, context.environment);
                }
            }
        } else {
            results.remove(results.size() - 1);
        }
    }

    protected static void pumpRows(ByteSource[] sources,
                                   Object[] expressions,
                                   ResultQueue results,
                                   ExtendedExecutor executor,
                                   int maxRows,
                                   boolean fillDefault,
                                   ExecutionContext context)
            throws SQLException {
        // Stops at maxRows before asking the source for another record, so no record past the cap
        // is read. With maxRows 0 nothing is pumped.
        while (results.size() < maxRows && executor.source.next(1)) {
            if (executor.grouping != null) {
                if (executor.fetchAll) {
                    executor.source.fetchRow(null, 0, context.parameters,
                            context.environment);
                } else {
                    executor.source.fetchCurrentRow(null, 0, context.parameters, context.environment);
                }
            }
            // Sources are positioned before any expression is evaluated, because the expressions
            // read the current record of these sources. cursorIndexes[i] pairs with position i of
            // the combined source.
            for (int i = 0; i < executor.cursorIndexes.length; i++) {
                sources[executor.cursorIndexes[i]].moveTo(
                        executor.source.getPosition(i));
            }
            for (int i = 0; i < expressions.length; i++) {
                executor.rowValues[i] = ExpressionUtil.evaluate(
                        expressions[i], context.parameters, context.environment);
            }
            if (matchAll(executor.conditions, context)) {
                // When rowValues has one slot more than there are expressions, that extra slot
                // carries the raw bytes and flag of the first listed cursor's current record.
                if (executor.rowValues.length > expressions.length) {
                    executor.rowValues[expressions.length] = new FlaggedBytes(
                            sources[executor.cursorIndexes[0]].currentBytes(),
                            sources[executor.cursorIndexes[0]].currentFlag());
                }
                // With grouping and no full fetch, a single result row is overwritten by each
                // later match, so only the latest matching row is kept.
                if (executor.grouping != null && !executor.fetchAll
                        && results.size() == 1) {
                    // rowValues is reused and overwritten on every pass, so it goes through copyOf
                    // instead of being stored, which would make every stored row share one array.
                    results.set(0, BinarySearch.copyOf(executor.rowValues));
                } else {
                    if (executor.grouping != null
                            && executor.grouping.groupingId != null) {
                        int groupingBits = 0;
                        Object value = executor.grouping.groupingId.evaluate(context.parameters,
                                context.environment);
                        // A grouping value that is not a Number is treated as 0, so no column is
                        // cleared.
                        if (value instanceof Number) {
                            groupingBits = ((Number) value).intValue();
                        }
                        if (groupingBits != 0) {
                            // clear every column whose mask bit is set in the grouping value
                            int[][] masks = executor.grouping.nullMasks;
                            // Each mask entry is {column, bit}. For example, grouping value 5
                            // (binary 101) clears the columns whose bit is 1 or 4 and keeps those
                            // with bit 2.
                            for (int i = 0; i < masks.length; i++) {
                                if ((groupingBits & masks[i][1]) != 0) {
                                    executor.rowValues[masks[i][0]] = null;
                                }
                            }
                        }
                    }
                    results.add((Object) BinarySearch.copyOf(executor.rowValues));
                }
            }
        }
        // The default row is used only when nothing matched at all, the caller asked for it, and
        // one is defined.
        if (results.size() == 0 && fillDefault) {
            if (executor.defaultRow != null) {
                assignRowValues(results, expressions, executor.defaultRow, context.parameters,
                        context.environment);
            }
        }
    }

    protected static void rebuildTree(ExtendedExecutor executor,
                                      ValueChecker checker,
                                      ByteSource[] sources,
                                      RowBuffer buffer,
                                      RowProcessor processor,
                                      int maxRows,
                                      ExecutionContext context)
            throws SQLException {
        // One cursor slot per pair of sources. The walks below use only the diagonal entry of each
        // table.
        ScrollableCursor[][] cursors = new ScrollableCursor[sources
                .length][sources.length];
        // The previous tree is closed before being replaced, so its writer is not left open.
        if (executor.source != null) {
            executor.source.close();
        }
        executor.source = buildSetOperation(sources, checker, cursors, buffer, processor,
                maxRows, context);
    }

    private static BinaryWriter buildNestedCursor(
            ByteSource[] sources,
            ValueChecker checker,
            ScrollableCursor[][] cursors, RowBuffer buffer,
            RowProcessor processor, BinaryWriter input,
            int maxRows,
            ExecutionContext context)
            throws SQLException {
        // The row buffer is sized as the sum of the record lengths of the participating tables.
        // For example, tables of 40 and 24 bytes give a 64-byte buffer.
        int[] widths = new int[buffer.tableIndexes.length];
        int size = 0;
        for (int i = 0; i < buffer.tableIndexes.length; i++) {
            widths[i] = sources[buffer.tableIndexes[i]].recordLength();
            size += widths[i];
        }
        ColumnPlan plan = new ColumnPlan(buffer.tableIndexes, buffer.groupColumns, buffer.groupTargets,
                buffer.groupTypes, buffer.groupIndexes, size, processor, null, false, context.parameters);
        BinaryWriter writer = new BinaryWriter(93, plan.row.length,
                plan.keyCount, plan.valueCount, widths, processor, context);
        // With no input writer the tables are walked depth first. Otherwise the rows already
        // produced by the join stage are replayed.
        if (input == null) {
            // walk the nested tables level by level, backtracking when a level is exhausted
            int level = 0;
            prepareCursors(cursors, level, checker, sources, buffer.tableIndexes, maxRows, context);
            int table = buffer.tableIndexes[level];
            bindCursor(sources[table], cursors[table][table]);
            while (true) {
                if (!advanceCursor(sources[table], cursors[table][table],
                        1)) {
                    // An exhausted level backtracks to its parent, and the parent resumes from its
                    // next record. Exhausting level 0 ends the walk.
                    if (level == 0) {
                        break;
                    }
                    level--;
                    table = buffer.tableIndexes[level];
                    continue;
                }
                if (canStepRow(table, table, sources, checker, cursors[table][table], context.options,
                        context)) {
                    // Only the columns that depend on this level are evaluated here. Values set at
                    // shallower levels stay in plan.row and are reused by every deeper row.
                    if (plan.levelColumns[level] != null) {
                        for (int j = 0; j < plan.levelColumns[level].length; j++) {
                            int column = plan.levelColumns[level][j], expression = plan.expressionIndexes[column];
                            Object value = ExpressionUtil.evaluate(plan.expressions[expression], context.parameters,
                                    context.environment);
                            ValueConverter.assign(plan.targets[column], plan.types[expression], value,
                                    plan.row, plan.positions[column], plan.lengths[column],
                                    context.environment);
                        }
                    }
                    sources[table]
                            .writeTo(writer, plan.row, level);
                    // A full row exists only at the deepest level. There it is emitted and the
                    // same level advances without descending.
                    if (level == buffer.tableIndexes.length - 1) {
                        if (processor != null) {
                            processor.process(plan.row, plan.keyCount + plan.valueCount,
                                    context.parameters, context.environment);
                        }
                        writer.addRow(plan.row, context.parameters, context.environment);
                        continue;
                    }
                    // The next level's cursors are prepared only after the parent record has been
                    // accepted, so they see the parent's current position.
                    level++;
                    prepareCursors(cursors, level, checker,
                            sources, buffer.tableIndexes, maxRows, context);
                    table = buffer.tableIndexes[level];
                    bindCursor(sources[table], cursors[table][table]);
                }
            }
        } else {
            // Replayed rows repeat the join's table positions: each source is moved to its stored
            // position before its bytes are written and before any expression that reads it is
            // evaluated.
            input.beforeFirst();
            while (input.next(1)) {
                input.fetchRow(plan.row,
                        plan.keyCount + plan.valueCount, context.parameters,
                        context.environment);
                for (int i = 0; i < buffer.tableIndexes.length; i++) {
                    int table = buffer.tableIndexes[i];
                    sources[table].moveTo(input.getPosition(i));
                    sources[table].writeTo(writer, plan.row, i);
                }
                for (int i = 0; i < plan.expressionIndexes.length; i++) {
                    int expression = plan.expressionIndexes[i];
                    Object value = ExpressionUtil.evaluate(
                            plan.expressions[expression], context.parameters, context.environment);
                    ValueConverter.assign(plan.targets[i],
                            plan.types[expression], value, plan.row,
                            plan.positions[i], plan.lengths[i], context.environment);
                }
                if (processor != null) {
                    processor.process(plan.row, plan.keyCount + plan.valueCount,
                            context.parameters, context.environment);
                }
                writer.addRow(plan.row, context.parameters, context.environment);
            }
        }
        // The row cap is set only after every row has been added and the writer has been finished.
        writer.finish(context.parameters, context.environment);
        writer.setMaxRows(maxRows);
        return writer;
    }

    private static BinaryWriter buildNestedJoin(
            ByteSource[] sources, ValueChecker checker,
            ScrollableCursor[][] cursors, RowBuffer buffer,
            RowProcessor processor, int maxRows, ExecutionContext context)
            throws SQLException {
        int[] widths = new int[buffer.tableIndexes.length];
        int size = 0;
        for (int i = 0; i < buffer.tableIndexes.length; i++) {
            widths[i] = sources[buffer.tableIndexes[i]].recordLength();
            size += widths[i];
        }
        ColumnPlan plan = new ColumnPlan(buffer.tableIndexes, buffer.selectColumns, buffer.selectTargets,
                buffer.selectTypes, buffer.selectIndexes, size, processor, buffer.selectFilters,
                buffer.rawValues == null, context.parameters);
        BinaryWriter writer = new BinaryWriter(
                processor == null ? 93 : 95, plan.row.length,
                plan.keyCount, plan.valueCount, widths, processor, context);
        int[] tables = buffer.tableIndexes;
        int level = 0;
        // Cursors here are prepared without a row limit. maxRows is set on the writer only after
        // all rows are collected and finished, and before applyOrder runs.
        prepareCursors(cursors, level, checker, sources, tables, Integer.MAX_VALUE, context);
        int table = tables[level];
        bindCursor(sources[table], cursors[table][table]);
        while (true) {
            if (!advanceCursor(sources[table], cursors[table][table], 1)) {
                if (level == 0) {
                    writer.finish(context.parameters, context.environment);
                    writer.setMaxRows(maxRows);
                    writer.applyOrder(buffer.selectFilters,
                            buffer.rawValues == null, plan.row,
                            plan.positions, plan.lengths, context.parameters,
                            context.environment);
                    return writer;
                }
                level--;
                table = tables[level];
                continue;
            }
            if (canStepRow(table, table, sources, checker, cursors[table][table], context.options,
                    context)) {
                if (plan.levelColumns[level] != null) {
                    for (int j = 0; j < plan.levelColumns[level].length; j++) {
                        int column = plan.levelColumns[level][j], expression = plan.expressionIndexes[column];
                        Object value = ExpressionUtil.evaluate(plan.expressions[expression], context.parameters,
                                context.environment);
                        ValueConverter.assign(plan.targets[column], plan.types[expression], value,
                                plan.row, plan.positions[column], plan.lengths[column],
                                context.environment);
                    }
                }
                sources[table].writeTo(writer, plan.row, level);
                // Only complete rows at the deepest level reach the processor and the writer.
                if (level == tables.length - 1) {
                    if (processor != null) {
                        processor.process(plan.row, plan.keyCount + plan.valueCount,
                                context.parameters, context.environment);
                    }
                    writer.addRow(plan.row, context.parameters, context.environment);
                    continue;
                }
                level++;
                prepareCursors(cursors, level, checker, sources, tables, Integer.MAX_VALUE, context);
                table = tables[level];
                bindCursor(sources[table], cursors[table][table]);
            }
        }
    }

    private static BinaryWriter buildOuterJoin(
            ByteSource[] sources,
            ValueChecker checker, ScrollableCursor[][] cursors,
            RowBuffer buffer, RowProcessor processor,
            BinaryWriter input, int maxRows,
            ExecutionContext context)
            throws SQLException {
        int[] widths = new int[buffer.tableIndexes.length];
        int size = 0;
        for (int i = 0; i < buffer.tableIndexes.length; i++) {
            widths[i] = sources[buffer.tableIndexes[i]].recordLength();
            size += widths[i];
        }
        ColumnPlan plan = new ColumnPlan(buffer.tableIndexes, buffer.rawValues, buffer.orderTargets,
                buffer.orderTypes, buffer.remaining, size, processor, null, false, context.parameters);
        BinaryWriter writer = new BinaryWriter(96, plan.row.length,
                plan.keyCount, plan.valueCount, widths, processor, context);
        // Same depth-first walk as the other builders, except that no processor is applied per row
        // in this stage.
        if (input == null) {
            int level = 0;
            prepareCursors(cursors, level, checker, sources, buffer.tableIndexes, maxRows, context);
            int table = buffer.tableIndexes[level];
            bindCursor(sources[table], cursors[table][table]);
            while (true) {
                if (!advanceCursor(sources[table], cursors[table][table],
                        1)) {
                    if (level == 0) {
                        break;
                    }
                    level--;
                    table = buffer.tableIndexes[level];
                    continue;
                }
                if (canStepRow(table, table, sources, checker, cursors[table][table], context.options,
                        context)) {
                    if (plan.levelColumns[level] != null) {
                        for (int j = 0; j < plan.levelColumns[level].length; j++) {
                            int column = plan.levelColumns[level][j], expression = plan.expressionIndexes[column];
                            Object value = ExpressionUtil.evaluate(plan.expressions[expression], context.parameters,
                                    context.environment);
                            ValueConverter.assign(plan.targets[column], plan.types[expression], value,
                                    plan.row, plan.positions[column], plan.lengths[column],
                                    context.environment);
                        }
                    }
                    sources[table].writeTo(writer, plan.row, level);
                    if (level == buffer.tableIndexes.length - 1) {
                        writer.addRow(plan.row, context.parameters, context.environment);
                        continue;
                    }
                    level++;
                    prepareCursors(cursors, level, checker, sources, buffer.tableIndexes, maxRows, context);
                    table = buffer.tableIndexes[level];
                    bindCursor(sources[table], cursors[table][table]);
                }
            }
        } else {
            // Replays the rows of the previous stage with their stored table positions, then
            // evaluates every ordering expression again for each row.
            input.beforeFirst();
            while (input.next(1)) {
                input.fetchRow(plan.row,
                        plan.keyCount + plan.valueCount, context.parameters,
                        context.environment);
                for (int i = 0; i < buffer.tableIndexes.length; i++) {
                    int table = buffer.tableIndexes[i];
                    sources[table].moveTo(input.getPosition(i));
                    sources[table].writeTo(writer, plan.row, i);
                }
                for (int i = 0; i < plan.expressionIndexes.length; i++) {
                    int expression = plan.expressionIndexes[i];
                    Object value = ExpressionUtil.evaluate(
                            plan.expressions[expression], context.parameters, context.environment);
                    ValueConverter.assign(plan.targets[i],
                            plan.types[expression], value, plan.row,
                            plan.positions[i], plan.lengths[i], context.environment);
                }
                writer.addRow(plan.row, context.parameters, context.environment);
            }
        }
        writer.finish(context.parameters, context.environment);
        writer.setMaxRows(maxRows);
        return writer;
    }

    private static BinaryWriter buildSetOperation(
            ByteSource[] sources,
            ValueChecker checker, ScrollableCursor[][] cursors,
            RowBuffer buffer, RowProcessor processor,
            int maxRows, ExecutionContext context)
            throws SQLException {
        BinaryWriter joined = null;
        // Up to three stages are chained: join, then grouping, then ordering. Each later stage
        // reads the previous writer and closes it once it has been consumed. If all three are
        // absent the result is null.
        if (buffer.selectIndexes != null) {
            joined = buildNestedJoin(sources, checker, cursors, buffer,
                    buffer.groupIndexes == null ? processor : null, maxRows, context);
        }
        BinaryWriter grouped;
        if (buffer.groupIndexes != null) {
            grouped = buildNestedCursor(sources, checker, cursors,
                    buffer, processor, joined, maxRows, context);
            if (joined != null) {
                joined.close();
            }
        } else {
            grouped = joined;
        }
        Object unusedValue = null;
        BinaryWriter ordered;
        if (buffer.remaining != null) {
            ordered = buildOuterJoin(sources, checker, cursors,
                    buffer, processor, grouped, maxRows, context);
            if (grouped != null) {
                grouped.close();
            }
        } else {
            ordered = grouped;
        }
        return ordered;
    }

    private static void attachSubqueries(ParamQuery query,
                                         Command command,
                                         CursorStateBase state,
                                         int maxRows,
                                         ExecutionContext context)
            throws SQLException {
        if (command.parts != null) {
            // The bindings are adopted on first use. Plans are built only for parts that have none
            // yet, so a repeated call keeps the existing plans.
            if (state.blobs == null) {
                state.blobs = command.bindings;
            }
            for (int i = 0; i < command.parts.length; i++) {
                if (state.blobs[i].plan == null) {
                    // Input arguments are handed over only when there is exactly one part and one
                    // field of type StatementBase2, so i is 0 here.
                    if (command instanceof ExtraParams
                            && command.parts.length == 1
                            && state.fields.length == 1
                            && state.fields[i] instanceof StatementBase2) {
                        boolean movable = true;
                        ExtraParams params = (ExtraParams) command;
                        if (params.inputArgs != null) {
                            for (int j = 0; j < params.batchArgs
                                    .size(); j++) {
                                Object arg = params.batchArgs
                                        .get(j);
                                // One batch argument that is a ValueWrapper with a source keeps
                                // the input arguments with the outer command.
                                if (arg instanceof ValueWrapper
                                        && ((ValueWrapper) arg)
                                                .getSource() != null) {
                                    movable = false;
                                    break;
                                }
                            }
                            // hand the input arguments over to the single subquery
                            if (movable) {
                                ExtraParams target = command.parts[i].query;
                                if (target.inputArgs == null) {
                                    target.inputArgs = new ObjectList();
                                }
                                target.inputArgs.addAll(
                                        params.inputArgs);
                                // After the move the subquery alone holds these arguments, so they
                                // are not applied twice.
                                params.inputArgs = null;
                            }
                        }
                    }
                    CursorContext cursorContext = new CursorContext(state,
                            i);
                    state.blobs[i].plan = buildPlan(2, query,
                            command.parts[i].query, cursorContext, maxRows, true,
                            context);
                }
            }
        }
    }

    private static void propagateFlags(boolean flag,
            CursorStateBase state, DatabaseStatement statement,
            int first, int second, ExecutionContext context)
            throws SQLException {
        // Nothing is propagated when no subquery bindings exist.
        if (state.blobs != null) {
            for (int i = 0; i < state.blobs.length; i++) {
                state.blobs[i].propagate(flag, statement, first, second, context);
            }
        }
    }

    private static final boolean isComparisonOp(int opcode) {
        return opcode == 55 || opcode == 56 || opcode == 57;
    }

    private static CursorParams buildUnionBranch(int mode,
                                                 ParamQuery query,
                                                 Object branch,
                                                 ObjectList orderList,
                                                 CursorParams root,
                                                 BaseCursorState parent,
                                                 int maxRows,
                                                 ExecutionContext context)
            throws SQLException {
        // The top call reuses the parent state. Every nested branch gets its own state derived
        // from the parent.
        BaseCursorState state = (root == null) ? parent : new BaseCursorState(parent);
        if (root != null && parent instanceof CursorContext) {
            state.context = (CursorContext) parent;
        }
        CursorParams result;
        // A composite entry becomes a node whose first branch is built from its key, followed by
        // one branch per entry in rowValues, in that order.
        if (branch instanceof LockEntry) {
            LockEntry entry = (LockEntry) branch;
            result = new CursorParams(state, new CursorParams[1 + entry.rowValues.size()],
                    entry.rowIndexes.getValue());
            if (root == null) {
                root = result;
            }
            result.branches[0] = buildUnionBranch(mode, query, entry.key, orderList, root,
                    state, maxRows, context);
            for (int i = 0; i < entry.rowValues.size(); i++) {
                result.branches[1 + i] = buildUnionBranch(mode, query,
                        entry.rowValues.get(i), orderList, root, state, maxRows,
                        context);
            }
        } else {
            result = buildPlan(mode, query, (ExtraParams) branch, state, maxRows, true,
                    context);
            // the first branch fixes the column list that every other branch must match
            BaseCursorState first = (BaseCursorState) (root.state);
            if (first.rowCache == null) {
                first.rowCache = state.rowCache;
                // The order list is resolved against the first branch's columns. Each order column
                // must occur in that list, otherwise the union is rejected.
                if (orderList != null) {
                    ObjectList flags = new ObjectList(1);
                    initOrderList(flags, 0);
                    OrderIndex index = new OrderIndex(orderList.size());
                    RowBuffer buffer = new RowBuffer();
                    buildOrderBy((ResultQueue) (orderList), state, buffer,
                            (ResultQueue) flags, index);
                    // remaining[i] is the position of the i-th order column within the union's
                    // column list.
                    buffer.remaining = new int[buffer
                            .rawValues.length];
                    for (int i = 0; i < buffer.rawValues.length; i++) {
                        buffer.remaining[i] = BinarySearch.indexOf(
                                state.rowCache,
                                buffer.rawValues[i]);
                        if (buffer.remaining[i] < 0) {
                            throw SQLState
                                    .SQLException(
                                            "unmatched order list for table union.",
                                            270337);
                        }
                    }
                    root.orderBuffer = buffer;
                }
            } else if (first.rowCache.length != state.rowCache.length) {
                throw SQLState
                        .SQLException(
                                "unmatched column list for table union.",
                                270337);
            } else {
                // Columns must match by type group, not by exact type.
                for (int i = 0; i < first.rowCache.length; i++) {
                    if (TypeUtil.getTypeGroup(first.rowCache[i]) != TypeUtil
                            .getTypeGroup(state.rowCache[i])) {
                        throw SQLState
                                .SQLException(
                                        "unmatched column type for table union.",
                                        270337);
                    }
                }
            }
        }
        return result;
    }

    protected static void markReferenced(boolean[] found,
                                         ValueChecker checker,
                                         ByteSource[] sources,
                                         ParamQuery query)
            throws SQLException {
        for (int i = 0; i < sources.length; i++) {
            // When found is given, the call is only a probe: it flags the first match and returns
            // without adding any filter. Otherwise every matching source gets a filter.
            if (sources[i].equals(query)) {
                if (found != null) {
                    found[0] = true;
                    return;
                }
                addReferenceFilter(checker, sources, i);
            }
        }
    }

    private static void addReferenceFilter(ValueChecker checker,
            ByteSource[] sources, int index) throws SQLException {
        Operand operand = new Operand(66, null);
        operand.setSource(sources[index]);
        // The bound is one past the source's last record number at the time of the call. For
        // example, a last record of 10 gives 11.
        checker.values = BinarySearch
                .append(checker.values, new Expression(31,
                        operand,
                        ValueConverter.valueOf((long) (sources[index]
                                .lastRecordNumber(true) + 1))));
        // The new expression's index is values.length - 1, so it must be appended before this
        // index is recorded for the source.
        checker.keyIndexes[0][index] = BinarySearch.appendIndex(
                checker.keyIndexes[0][index], checker.values.length - 1);
    }

    private static void resolveColumns(BaseCursorState outer,
                                       BaseCursorState inner,
                                       int maxRows,
                                       ExecutionContext context)
            throws SQLException {
        // Join cursors are resolved recursively, so nested fields are bound as well.
        for (int i = 0; i < inner.fields.length; i++) {
            ByteSource field = inner.fields[i];
            if (field instanceof ColumnCursor) {
                ColumnCursor column = (ColumnCursor) field;
                // Requires the outer subquery plan at columnIndex2 to be built already, since the
                // column binds to that plan's state.
                column.bind((CursorContext) outer.blobs[column
                        .columnIndex2].plan.state, context.environment);
            } else if (field instanceof JoinCursor) {
                resolveColumns(outer, ((JoinCursor) field).joinSource,
                        maxRows, context);
            } else if (field instanceof SubqueryColumn) {
                ((SubqueryColumn) field).resolve(outer, inner, maxRows, context);
            } else if (field instanceof DerivedColumn) {
                ((DerivedColumn) field).resolve(outer, inner, maxRows, context);
            }
        }
    }

    protected static final boolean rewriteChildren(BaseCursorState state,
            JoinCursor join, ObjectList joined) throws SQLException {
        boolean changed = false;
        ObjectList fields = new ObjectList(state.fields.length + 5);
        // Slots are rebuilt from scratch. Join cursors flatten their own fields into the list, and
        // any other field keeps its slot at its new position.
        state.slots.clear();
        for (int i = 0; i < state.fields.length; i++) {
            ByteSource field = state.fields[i];
            if (field instanceof JoinCursor) {
                changed |= ((JoinCursor) field).joinInto(fields, state.slots,
                        join, joined);
            } else {
                addToSlot(state.slots, field, fields.size());
                fields.add(field);
            }
        }
        // A new array is made only when the number of fields changed.
        if (fields.size() != state.fields.length) {
            state.fields = new ByteSource[fields.size()];
            fields.copyInto(state.fields);
        }
        // True if any join cursor reported a change.
        return changed;
    }
}
