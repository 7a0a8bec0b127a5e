package com.valsalia.sql;
import java.sql.SQLException;

/**
 * Static helpers that build cached query results in stages from nested row cursors, plan subquery
 * children, and merge the column lists of set-operation branches.
 */
public final class CacheUtil {

    private static final int DEFAULT_FLAG = 1;

    /**
     * The two flags are distinct bits, so both fit in one int: 1 | 16 = 17.
     */
    private static final int BATCH_FLAG = 1 << 4;

    /**
     * Join stage: enumerates the cursors or replays src, writes each record with its usi layout,
     * then finishes the sorter and truncates it to limit.
     */
    private static com.valsalia.value.ExternalSorter buildJoinResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                                 AbstractRowCursor[][] cursors, RowCache mode,
                                                                 com.valsalia.value.RecordLayout usi, com.valsalia.value.ExternalSorter src,
                                                                 com.valsalia.concurrent.QueryState state,
                                                                 int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        int[] sizes = new int[mode.indexes.length];
        int recordSize = 0;
        // Record size is the sum of each level's row-id size: levels of 4 and 8 bytes give 12.
        for (int len = 0; len < mode.indexes.length; len++) {
            sizes[len] = headers[mode.indexes[len]].getRowIdSize();
            recordSize += sizes[len];
        }
        RowBuffer2 buffer = new RowBuffer2(mode.indexes, mode.values,
                mode.nullFlags, mode.ranks, mode.pendingPositions, recordSize, usi, null, false, cfg.prefetchCount);
        com.valsalia.value.ExternalSorter dest = new com.valsalia.value.ExternalSorter(
                1091,
                buffer.buffer.length, buffer.size, buffer.truncated, buffer.offsets,
                buffer.lengths, buffer.trailerSize, sizes,
                usi, state, cfg, cfg.charset != null ? cfg.charset : "ISO8859_1");
        // With no earlier stage, rows come from the cursors. Otherwise each row of src is
        // replayed: its row ids go back to the headers and every column is written again.
        if (src == null) {
            // Enumerate the row combinations level by level, backtracking when a level is exhausted
            int level = 0;
            fillColumnRange(cursors, level, cs, headers, state, mode.indexes, limit, cfg);
            int index = mode.indexes[level];
            // Runs each time a level is entered from above, before its first canAdvance, so every
            // combination of the outer levels scans this level again.
            closeCursor(headers[index], cursors[index][index]);
            do {
                if (canAdvance(headers[index], cursors[index][index], 1)) {
                    if (shouldEmitSingle(index, headers, cs, cursors[index][index], cfg.strictOrder, cfg)) {
                        // Only the columns bound to this level are written. Columns of outer
                        // levels stay in buffer from when those levels last matched, because the
                        // buffer is reused for every row.
                        int[] ns = buffer.levelColumns[level];
                        if (ns != null) {
                            for (int j = 0; j < ns.length; j++) {
                                int ss = ns[j];
                                Object v = buffer.sourceValues[buffer.columnSources[ss]];
                                v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                                dest.putColumn(buffer.truncated[ss], buffer.columnFlags[ss], buffer.sourceTypes[buffer.columnSources[ss]],
                                        v, buffer.buffer, buffer.offsets[ss], buffer.lengths[ss], (byte) 0);
                            }
                        }
                        headers[index].writeRowId(dest, buffer.buffer, level);
                        // A row is appended only once the deepest level matches. A match at a
                        // shallower level only descends.
                        if (level == mode.indexes.length - 1) {
                            if (usi != null) {
                                // The layout bytes go after the record and its trailer, at offset
                                // size + trailerSize, and must be written before appendRow.
                                usi.writeTo(buffer.buffer, buffer.size + buffer.trailerSize, cfg);
                            }
                            dest.appendRow(buffer.buffer, cfg.prefetchCount);
                        } else {
                            level++;
                            fillColumnRange(cursors, level, cs, headers, state,
                                    mode.indexes, limit, cfg);
                            index = mode.indexes[level];
                            closeCursor(headers[index], cursors[index][index]);
                        }
                    }
                } else {
                    if (level == 0) {
                        break;
                    } else {
                        level--;
                        index = mode.indexes[level];
                    }
                }
            } while (true);
        } else {
            src.beforeFirst2();
            while (src.move(1L)) {
                // fetchRow refills buffer. acceptValue then hands each level's stored row id back
                // to its header before writeRowId puts it into the new record, so j must follow
                // the order of mode.indexes.
                src.fetchRow(buffer.buffer, buffer.size + buffer.trailerSize, cfg.prefetchCount);
                for (int j = 0; j < mode.indexes.length; j++) {
                    int index = mode.indexes[j];
                    headers[index].acceptValue(src.readBytes(j));
                    headers[index].writeRowId(dest, buffer.buffer, j);
                }
                // Replay writes every column here, because no level-by-level pass sets them.
                for (int j = 0; j < buffer.columnSources.length; j++) {
                    Object v = buffer.sourceValues[buffer.columnSources[j]];
                    v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                    dest.putColumn(buffer.truncated[j], buffer.columnFlags[j], buffer.sourceTypes[buffer.columnSources[j]],
                            v, buffer.buffer, buffer.offsets[j], buffer.lengths[j], (byte) 0);
                }
                if (usi != null) {
                    usi.writeTo(buffer.buffer, buffer.size + buffer.trailerSize, cfg);
                }
                dest.appendRow(buffer.buffer, cfg.prefetchCount);
            }
        }
        dest.finish(cfg.prefetchCount);
        // truncate runs after finish, so the limit cuts the finished result rather than the
        // enumeration order.
        dest.truncate(limit);
        return dest;
    }

    /**
     * Filtered stage: always enumerates the cursors and never reads an earlier stage.
     */
    private static com.valsalia.value.ExternalSorter buildFilteredResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                                     AbstractRowCursor[][] cursors, RowCache mode,
                                                                     com.valsalia.value.RecordLayout usi, com.valsalia.concurrent.QueryState state,
                                                                     int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        int[] sizes = new int[mode.indexes.length];
        int recordSize = 0;
        for (int len = 0; len < mode.indexes.length; len++) {
            sizes[len] = headers[mode.indexes[len]].getRowIdSize();
            recordSize += sizes[len];
        }
        RowBuffer2 buffer = new RowBuffer2(mode.indexes, mode.pendingValues,
                mode.pendingFlags, mode.orders, mode.sortedPositions, recordSize, usi, mode.cachedResult, mode.sortedValues == null, cfg.prefetchCount);
        com.valsalia.value.ExternalSorter dest = new com.valsalia.value.ExternalSorter(
                usi == null ? 1091 : 1092,
                buffer.buffer.length, buffer.size, buffer.truncated, buffer.offsets,
                buffer.lengths, buffer.trailerSize, sizes,
                usi, state, cfg, cfg.charset != null ? cfg.charset : "ISO8859_1");
        int[] indexes = mode.indexes;
        int level = 0;
        // Enumeration here is unlimited. The row limit is applied only by truncate after finish,
        // and expandFlags then runs on the truncated result.
        fillColumnRange(cursors, level, cs, headers, state, indexes, Integer.MAX_VALUE, cfg);
        int index = indexes[level];
        closeCursor(headers[index], cursors[index][index]);
        outer:
        do {
            if (canAdvance(headers[index], cursors[index][index], 1)) {
                if (shouldEmitSingle(index, headers, cs, cursors[index][index], cfg.strictOrder, cfg)) {
                    int[] ns = buffer.levelColumns[level];
                    if (ns != null) {
                        for (int j = 0; j < ns.length; j++) {
                            int ss = ns[j];
                            Object v = buffer.sourceValues[buffer.columnSources[ss]];
                            v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                            dest.putColumn(buffer.truncated[ss], buffer.columnFlags[ss], buffer.sourceTypes[buffer.columnSources[ss]],
                                    v, buffer.buffer, buffer.offsets[ss], buffer.lengths[ss], (byte) 0);
                        }
                    }
                    headers[index].writeRowId(dest, buffer.buffer, level);
                    if (level == indexes.length - 1) {
                        if (usi != null) {
                            usi.writeTo(buffer.buffer, buffer.size + buffer.trailerSize, cfg);
                        }
                        dest.appendRow(buffer.buffer, cfg.prefetchCount);
                    } else {
                        level++;
                        fillColumnRange(cursors, level, cs, headers, state, indexes,
                                Integer.MAX_VALUE, cfg);
                        index = indexes[level];
                        closeCursor(headers[index], cursors[index][index]);
                    }
                }
            } else {
                if (level == 0) {
                    break outer;
                } else {
                    level--;
                    index = indexes[level];
                    // checkState is called on each backtrack, not on each row.
                    state.checkState();
                }
            }
        } while (true);
        dest.finish(cfg.prefetchCount);
        dest.truncate(limit);
        dest.expandFlags(mode.cachedResult, mode.sortedValues == null, buffer.buffer,
                cfg.prefetchCount);
        return dest;
    }

    /**
     * Side stage: the same enumeration and replay as the join stage, but usi bytes are never
     * written into records; usi only goes to the sorter.
     */
    private static com.valsalia.value.ExternalSorter buildSideResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                                 AbstractRowCursor[][] cursors, RowCache mode,
                                                                 com.valsalia.value.RecordLayout usi, com.valsalia.value.ExternalSorter src,
                                                                 com.valsalia.concurrent.QueryState state,
                                                                 int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        int[] sizes = new int[mode.indexes.length];
        int recordSize = 0;
        for (int len = 0; len < mode.indexes.length; len++) {
            sizes[len] = headers[mode.indexes[len]].getRowIdSize();
            recordSize += sizes[len];
        }
        RowBuffer2 buffer = new RowBuffer2(mode.indexes, mode.sortedValues,
                mode.sortedFlags, mode.positions, mode.slots, recordSize, usi, null, false, cfg.prefetchCount);
        com.valsalia.value.ExternalSorter dest = new com.valsalia.value.ExternalSorter(
                1093,
                buffer.buffer.length, buffer.size, buffer.truncated, buffer.offsets,
                buffer.lengths, buffer.trailerSize, sizes,
                usi, state, cfg, cfg.charset != null ? cfg.charset : "ISO8859_1");
        if (src == null) {
            int level = 0;
            fillColumnRange(cursors, level, cs, headers, state, mode.indexes, limit, cfg);
            int index = mode.indexes[level];
            closeCursor(headers[index], cursors[index][index]);
            do {
                if (canAdvance(headers[index], cursors[index][index], 1)) {
                    if (shouldEmitSingle(index, headers, cs, cursors[index][index], cfg.strictOrder, cfg)) {
                        int[] ns = buffer.levelColumns[level];
                        if (ns != null) {
                            for (int j = 0; j < ns.length; j++) {
                                int ss = ns[j];
                                Object v = buffer.sourceValues[buffer.columnSources[ss]];
                                v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                                dest.putColumn(buffer.truncated[ss], buffer.columnFlags[ss], buffer.sourceTypes[buffer.columnSources[ss]],
                                        v, buffer.buffer, buffer.offsets[ss], buffer.lengths[ss], (byte) 0);
                            }
                        }
                        headers[index].writeRowId(dest, buffer.buffer, level);
                        if (level == mode.indexes.length - 1) {
                            dest.appendRow(buffer.buffer, cfg.prefetchCount);
                        } else {
                            level++;
                            fillColumnRange(cursors, level, cs, headers, state,
                                    mode.indexes, limit, cfg);
                            index = mode.indexes[level];
                            closeCursor(headers[index], cursors[index][index]);
                        }
                    }
                } else {
                    if (level == 0) {
                        break;
                    } else {
                        level--;
                        index = mode.indexes[level];
                        state.checkState();
                    }
                }
            } while (true);
        } else {
            src.beforeFirst2();
            while (src.move(1L)) {
                src.fetchRow(buffer.buffer, buffer.size + buffer.trailerSize, cfg.prefetchCount);
                for (int j = 0; j < mode.indexes.length; j++) {
                    int index = mode.indexes[j];
                    headers[index].acceptValue(src.readBytes(j));
                    headers[index].writeRowId(dest, buffer.buffer, j);
                }
                for (int j = 0; j < buffer.columnSources.length; j++) {
                    Object v = buffer.sourceValues[buffer.columnSources[j]];
                    v = com.valsalia.value.ExpressionOps.convertValue(v, cfg.prefetchCount, cfg.charset);
                    dest.putColumn(buffer.truncated[j], buffer.columnFlags[j], buffer.sourceTypes[buffer.columnSources[j]],
                            v, buffer.buffer, buffer.offsets[j], buffer.lengths[j], (byte) 0);
                }
                dest.appendRow(buffer.buffer, cfg.prefetchCount);
            }
        }
        dest.finish(cfg.prefetchCount);
        dest.truncate(limit);
        return dest;
    }

    private static com.valsalia.value.ExternalSorter buildResult(AbstractMetaDataSet[] headers, ConstraintState cs,
                                                             AbstractRowCursor[][] cursors, RowCache mode,
                                                             com.valsalia.value.RecordLayout usi, com.valsalia.concurrent.QueryState state,
                                                             int limit, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        // Each stage reads the previous stage's result and releases it once consumed
        com.valsalia.value.ExternalSorter result = null;
        // Stage order is fixed: filtered, then join, then side. Any stage may be skipped, and if
        // all three are skipped the result is null.
        if (mode.sortedPositions != null) {
            // The filtered stage writes the record layout only when it is the last stage. When a
            // join stage follows, it gets null here and the join stage writes the layout instead.
            result = buildFilteredResult(headers, cs, cursors, mode, mode.pendingPositions == null ? usi : null, state, limit, cfg);
        }
        if (mode.pendingPositions != null) {
            com.valsalia.value.ExternalSorter joined = buildJoinResult(headers, cs, cursors, mode, usi, result, state, limit, cfg);
            if (result != null) {
                result.flush();
            }
            result = joined;
        }
        Object object = null;
        if (mode.slots != null) {
            com.valsalia.value.ExternalSorter sided = buildSideResult(headers, cs, cursors, mode, usi, result, state, limit, cfg);
            if (result != null) {
                result.flush();
            }
            result = sided;
        }
        return result;
    }

    private static void resolveColumns(AbstractDataOperation dm, SqlCommand statement,
                                       CacheHolder result, int flag, com.valsalia.concurrent.StorageConfig cfg)
            throws SQLException {
        if (statement.children != null) {
            // Without its own list, result shares statement.conditions.
            if (result.children == null) {
                result.children = statement.conditions;
            }
            for (int i = 0; i < statement.children.length; i++) {
                // Children that already have a plan are skipped, so repeated calls plan each child
                // only once.
                if (result.children[i].plan == null) {
                    TableBase table = new TableBase(result, i);
                    QueryNode node = statement.children[i].node;
                    switch (result.children[i].kind) {
                        case -80298029:
                            // Push the outer predicates down into the single subquery when every one of them is usable there
                            if (statement instanceof QueryNode &&
                                    statement.children.length == 1 &&
                                    result.entries.length == 1 &&
                                    result.entries[i] instanceof AbstractCursorTable &&
                                    node.subquery == null) {
                                boolean ok = true;
                                QueryNode query = (QueryNode) statement;
                                if (query.predicates != null) {
                                    // Any key that is a column with an alias blocks the push-down.
                                    // query.keys is read without a null check whenever predicates
                                    // exist.
                                    for (int j = 0; j < query.keys.length(); j++) {
                                        Object item = query.keys.get3(j);
                                        if (item instanceof com.valsalia.value.ColumnRef2 &&
                                                ((com.valsalia.value.ColumnRef2) item).getAlias() != null) {
                                            ok = false;
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        if (query.predicates != null) {
                                            int valid = 1;
                                            // A comparison passes if its left side is a non-lazy
                                            // column and its right side is not constant, or if its
                                            // right side is a non-lazy column and its left side is
                                            // constant. Any other comparison stops the scan and
                                            // the push-down. Other items pass unless they are
                                            // TableSources that are not non-lazy columns.
                                            for (int j = 0; j < query.predicates.length() && valid == 1; j++) {
                                                Object item = query.predicates.get3(j);
                                                if (item instanceof com.valsalia.value.ExprNode) {
                                                    com.valsalia.value.ExprNode expr = (com.valsalia.value.ExprNode) item;
                                                    if ((expr.left instanceof com.valsalia.value.ColumnRef2 && !(expr.left instanceof LazyCell) && !com.valsalia.value.ExpressionOps.isConstant(expr.right)) ||
                                                            (expr.right instanceof com.valsalia.value.ColumnRef2 && !(expr.right instanceof LazyCell) && com.valsalia.value.ExpressionOps.isConstant(expr.left))) {
                                                        continue;
                                                    } else {
                                                        valid = 0;
                                                    }
                                                } else {
                                                    if ((item instanceof com.valsalia.value.ColumnRef2 && !(item instanceof LazyCell)) ||
                                                            !(item instanceof com.dorlafen.resultset.TableSource)) {
                                                        continue;
                                                    } else {
                                                        valid = 0;
                                                    }
                                                }
                                            }
                                            if (valid == 1) {
                                                // Strip the table qualifier from the referenced columns
                                                for (int j = 0; j < query.predicates.length() && valid == 1; j++) {
                                                    com.valsalia.value.ColumnRef2 column = null;
                                                    Object item = query.predicates.get3(j);
                                                    if (item instanceof com.valsalia.value.ExprNode) {
                                                        com.valsalia.value.ExprNode expr = (com.valsalia.value.ExprNode) item;
                                                        if (expr.left instanceof com.valsalia.value.ColumnRef2 && !(expr.left instanceof LazyCell)) {
                                                            column = (com.valsalia.value.ColumnRef2) expr.left;
                                                        } else {
                                                            if (expr.right instanceof com.valsalia.value.ColumnRef2 && !(expr.right instanceof LazyCell)) {
                                                                column = (com.valsalia.value.ColumnRef2) expr.right;
                                                            }
                                                        }
                                                    } else {
                                                        if (item instanceof com.valsalia.value.ColumnRef2 && !(item instanceof LazyCell)) {
                                                            column = (com.valsalia.value.ColumnRef2) item;
                                                        }
                                                    }
                                                    if (column != null) {
                                                        com.dorlafen.global.CompoundName name = column.getText();
                                                        if (name.getPartCount() == 2 &&
                                                                name.getRawPartString(0).equalsIgnoreCase(result.entries[i].getLabel())) {
                                                            name.removePart(0);
                                                        }
                                                    }
                                                }
                                            }
                                            ok = valid == 1;
                                        }
                                        if (ok) {
                                            // Predicates go to extraArgs when the subquery has
                                            // extras, and to its predicates otherwise. The outer
                                            // list is then set to null, so the outer query no
                                            // longer holds them.
                                            if (node.extras != null) {
                                                if (node.extraArgs == null) {
                                                    node.extraArgs = new com.dorlafen.global.ObjectList();
                                                }
                                                node.extraArgs.addAll(query.predicates);
                                                query.predicates = null;
                                            } else {
                                                if (node.predicates == null) {
                                                    node.predicates = new com.dorlafen.global.ObjectList();
                                                }
                                                node.predicates.addAll(query.predicates);
                                                query.predicates = null;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 1082:
                            node.key = com.dorlafen.global.SqlTypes.ONE_INTEGER;
                            break;
                        default:
                            break;
                    }
                    // Every child is planned with mode 2 and the same flag, after any push-down
                    // above, so predicates moved into node are part of its plan.
                    result.children[i].plan = plan(2, dm, node, table, flag, true, cfg);
                }
            }
        }
    }

    private static void applyToAll(boolean mode, CacheHolder result, com.valsalia.concurrent.QueryState state, SqlStatement mustCondition, int first, int last, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        if (result.children != null) {
            // Does nothing without children. Otherwise every child gets the same arguments, in
            // index order.
            for (int i = 0; i < result.children.length; i++) {
                result.children[i].apply(mode, state, mustCondition, first, last, cfg);
            }
        }
    }

    private static final boolean isSupportedType(int type) {
        return type == 1011 || type == 1013 || type == 1015;
    }

    private static StatementPlan buildTableUnion(int mode, AbstractDataOperation dm, Object parentTable,
                                                 com.dorlafen.global.ObjectList order, StatementPlan canceler, RowState table,
                                                 int flag, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        StatementPlan rc = null;
        // canceler is null only on the outermost call, which reuses the caller's RowState. Every
        // nested branch gets its own copy of its parent's state, so branches never overwrite each
        // other's column lists.
        RowState table2 = canceler == null ? table : new RowState(table);
        if (parentTable instanceof SetOperation) {
            SetOperation operation = (SetOperation) parentTable;
            // children[0] is the left-most input (operation.parent), followed by the operands in
            // order, hence one slot more than the operand count.
            rc = new StatementPlan(table2, new StatementPlan[1 + operation.operands.length()], operation.operators.toArray());
            if (canceler == null) {
                canceler = rc;
            }
            rc.children[0] = buildTableUnion(mode, dm, operation.parent, order, canceler, table2, flag, cfg);
            for (int i = 0; i < operation.operands.length(); i++) {
                rc.children[1 + i] = buildTableUnion(mode, dm, operation.operands.get3(i), order, canceler, table2, flag, cfg);
            }
        } else {
            rc = plan(mode, dm, (QueryNode) parentTable, table2, flag, true, cfg);
            // canceler is the outermost plan, so the first leaf reached sets the shared column
            // list and every later leaf is checked against it. This needs a non-null canceler, so
            // the outermost call must pass a SetOperation.
            RowState table3 = (RowState) canceler.state;
            if (table3.values == null) {
                // The first branch defines the union's columns and order
                table3.values = ColumnDescriptor.buildColumnArray(table2.values, cfg.charset);
                if (order != null) {
                    com.dorlafen.global.ObjectList values = new com.dorlafen.global.ObjectList(1);
                    appendInitial(values, 0);
                    com.dorlafen.global.IntHashMap2 map = new com.dorlafen.global.IntHashMap2(order.length());
                    RowCache mode2 = new RowCache();
                    prepareOrderBy((com.dorlafen.global.ValueList) order, table2, mode2,
                            (com.dorlafen.global.ValueList) values, map);
                    // Each ORDER BY value must be one of the first branch's output columns. slots
                    // holds its position there, and a value that is not found fails the whole
                    // union.
                    mode2.slots = new int[mode2.sortedValues.length];
                    for (int i = 0; i < mode2.sortedValues.length; i++) {
                        mode2.slots[i] = com.dorlafen.global.ArrayUtil.indexOf(table2.values, mode2.sortedValues[i]);
                        if (mode2.slots[i] < 0) {
                            throw com.dorlafen.global.SqlErrors.createSqlException("unmatched order list for table union.",
                                    270337);
                        }
                    }
                    canceler.options = mode2;
                }
            } else {
                // Later branches must match the column count and types; precision and scale are widened
                if (table3.values.length != table2.values.length) {
                    throw com.dorlafen.global.SqlErrors.createSqlException("unmatched column list for table union.",
                            270337);
                }
                com.dorlafen.sql.ColumnInfo[] ss = (com.dorlafen.sql.ColumnInfo[]) table3.values;
                com.dorlafen.sql.ColumnInfo[] newss = ColumnDescriptor.buildColumnArray(table2.values, cfg.charset);
                for (int i = 0; i < table3.values.length; i++) {
                    if (ss[i].getType() != newss[i].getType()) {
                        throw com.dorlafen.global.SqlErrors.createSqlException("unmatched column type for table union.",
                                270337);
                    }
                    int oldSSS = ss[i].getPrecision();
                    int newSSS = newss[i].getPrecision();
                    if (oldSSS < newSSS) {
                        // Widens the kept column to fit both branches. If the new scale is
                        // smaller, precision grows by the difference so the kept scale still
                        // leaves room for the new integer digits: old (5,2) and new (6,0) give bit
                        // -2, precision 8, scale 2. If the new scale is larger, the scale is
                        // raised and precision becomes the new one: old (5,1) and new (7,3) give
                        // (7,3). Nothing changes when the old precision is already at least the
                        // new one.
                        int bit = newss[i].getScale() - ss[i].getScale();
                        if (bit < 0) {
                            newSSS -= bit;
                        } else {
                            if (bit > 0) {
                                ss[i].setScale(newss[i].getScale());
                            }
                        }
                        if (ss[i].getSize() > 0) {
                            ss[i].setSize(newSSS);
                        }
                        ss[i].setPrecision(newSSS);
                    }
                }
            }
        }
        return rc;
    }

    protected static void markMatchingColumn(boolean[] rs, ConstraintState cc, AbstractMetaDataSet[] cols,
                                             AbstractDataOperation cg) throws SQLException {
        for (int i = 0; i < cols.length; i++) {
            // With rs given this is only an existence test: rs[0] is set on the first match and
            // the scan stops. Without rs, every matching column gets its own sort condition.
            if (cols[i].equals(cg)) {
                if (rs != null) {
                    rs[0] = true;
                    return;
                } else {
                    addSortColumn(cc, cols, i);
                }
            }
        }
    }

    private static void addSortColumn(ConstraintState cs, AbstractMetaDataSet[] cells, int level) throws SQLException {
        addSortColumnAt(cs, cells, level, cells[level].getLimit(true));
    }

    /**
     * Appends one condition comparing function 66 of the cell with max + 1 (max 99 gives 100). Its
     * index is read after the append, so secondaryMap[0][level] records the new entry.
     * secondaryMap[0] must have a slot for level.
     */
    protected static void addSortColumnAt(ConstraintState cs, AbstractMetaDataSet[] cells, int level, long max) throws SQLException {
        com.valsalia.value.FunctionCall function = new com.valsalia.value.FunctionCall(66, null);
        function.addArgument(cells[level]);
        cs.values = com.dorlafen.global.ArrayUtil.append4(cs.values,
                new com.valsalia.value.ExprNode(1032, function, com.dorlafen.global.ValueConverter.longObject(max + 1L)));
        cs.secondaryMap[0][level] = com.dorlafen.global.ArrayUtil.append2(cs.secondaryMap[0][level], cs.values.length - 1);
    }

    private static void propagateRefs(CacheHolder target, CacheHolder source, int totalParam, com.valsalia.concurrent.StorageConfig cfg) throws SQLException {
        for (int i = 0; i < source.entries.length; i++) {
            AbstractMetaDataSet entry = source.entries[i];
            if (entry instanceof IndexedResultSet) {
                IndexedResultSet indexed = (IndexedResultSet) entry;
                // Needs target.children[indexed.index].plan to be built already, and its state is
                // cast to TableBase. Join groups are walked recursively with the same target.
                indexed.initialize((TableBase) target.children[indexed.index].plan.state, cfg.charset);
            } else {
                if (entry instanceof JoinTable) {
                    propagateRefs(target, ((JoinTable) entry).joinGroup, totalParam, cfg);
                } else {
                    if (entry instanceof AggregateFunction) {
                        ((AggregateFunction) entry).executeAggregate(target, source, totalParam);
                    } else {
                        if (entry instanceof LazyResultSet) {
                            ((LazyResultSet) entry).bindResults(target, source, totalParam);
                        }
                    }
                }
            }
        }
    }

    protected static final boolean rewriteItems(CacheHolder holder, JoinTable joins, com.dorlafen.global.ObjectList list) throws SQLException {
        boolean changed = false;
        com.dorlafen.global.ObjectList entries = new com.dorlafen.global.ObjectList(holder.entries.length + 5);
        // The name cache is rebuilt from scratch. Each plain entry is registered under the
        // position it will have in the flattened list, so registration must come before add.
        holder.cache.clear();
        for (int i = 0; i < holder.entries.length; i++) {
            AbstractMetaDataSet entry = holder.entries[i];
            if (entry instanceof JoinTable) {
                JoinTable g = (JoinTable) entry;
                // Join tables add their own entries and names. changed becomes true if any of them
                // reports a change.
                changed |= g.fetchRows(entries, holder.cache, joins, list);
            } else {
                registerNames(holder.cache, entry, entries.length());
                entries.add(entry);
            }
        }
        if (entries.length() != holder.entries.length) {
            holder.entries = new AbstractMetaDataSet[entries.length()];
            entries.copyInto(holder.entries);
        }
        return changed;
    }

}
