package com.valsalia.sql;

import java.sql.SQLException;

public final class ColumnKeys {
    private static final int FLAG_SINGLE = 1;
    private static final int FLAG_GROUPED = 16;

    /**
     * Walks the tables depth-first in groups.indexes order. Each table nests inside the previous
     * one, and one row is flushed for each accepted combination. groups.indexes must not be empty,
     * because keyIndex[0] is read before the loop.
     */
    private static com.valsalia.data.ByteWriter buildRowSource(Expression[] exprs, ParamBinding params, TableCursor[][] cursors,
                                                            GroupSpec groups, com.valsalia.data.RowBatch source, com.valsalia.concurrent.RowCursor cursor,
                                                            int dataType, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        int[] keyIndex = groups.indexes;
        int[] sizeArray = new int[keyIndex.length];
        int totalBytes = 0;
        // Widths are kept per level and summed. For example, widths 4 and 8 give sizeArray {4, 8}
        // and totalBytes 12.
        for (int i = 0; i < (int) keyIndex.length; i++) {
            int colWidth = exprs[keyIndex[i]].getWidth();
            sizeArray[i] = colWidth;
            totalBytes += colWidth;
        }
        PlanArgs row_args = new PlanArgs(keyIndex, groups.typeCodes, groups.fixedLength, groups.scales, groups.keyGroups, totalBytes, source, groups.conditions, groups.orderIndexes == null, config.session);
        // The writer kind depends on whether a source batch is given. The charset falls back to
        // ISO8859_1 when none is configured.
        com.valsalia.data.ByteWriter context = new com.valsalia.data.ByteWriter(null == source ? 1091 : 1092, row_args.row.length, row_args.fixedLength, row_args.flags, row_args.scales, row_args.sizes, row_args.varLength, sizeArray, source, cursor, config, (null != config.charset) ? config.charset : "ISO8859_1");
        int pos = 0;
        evaluateSpan(cursors, pos, params, exprs, cursor, keyIndex, Integer.MAX_VALUE, config);
        int fieldID = keyIndex[pos];
        initTable(exprs[fieldID], cursors[fieldID][fieldID]);
        // walk the tables depth-first, writing a row once the last table is reached
        for (;;) {
            // A row rejected by isSelfJoinable is skipped, but the walk stays at the same depth.
            // The walk backs up only when checkRow reports the level exhausted.
            if (checkRow(exprs[fieldID], cursors[fieldID][fieldID], 1)) {
                if (isSelfJoinable(fieldID, exprs, params, cursors[fieldID][fieldID], config.cacheEnabled, config)) {
                    // Group columns assigned to this depth are decoded and added each time a row
                    // at this depth is accepted. A null entry means no group column belongs here.
                    if (null != row_args.groups[pos]) {
                        for (int i = 0; i < (int) row_args.groups[pos].length; i++) {
                            int index = row_args.groups[pos][i];
                            int keyID = row_args.groupIndexes[index];
                            Object key = com.valsalia.data.RowUtil.decodeValue(row_args.typeCodes[keyID], config.session, config.charset);
                            context.addColumn(row_args.flags[index], row_args.offsets[index], row_args.valueIndexes[keyID], key, row_args.row, row_args.scales[index], row_args.sizes[index], (byte) 0);
                        }
                    }
                    exprs[fieldID].writeTo(context, row_args.row, pos);
                    // The row buffer is complete only at the deepest level. The source, when
                    // present, fills it from fixedLength + varLength bytes before the flush.
                    if (pos == keyIndex.length - 1) {
                        if (source != null) {
                            int dataSize = row_args.fixedLength + row_args.varLength;
                            source.decodeInto(row_args.row, dataSize, config);
                        }
                        context.flush(row_args.row, config.session);
                    } else {
                        ++pos;
                        // The next level is evaluated and its table reinitialised, so the inner
                        // table restarts for every outer row.
                        evaluateSpan(cursors, pos, params, exprs, cursor, keyIndex, Integer.MAX_VALUE, config);
                        fieldID = keyIndex[pos];
                        initTable(exprs[fieldID], cursors[fieldID][fieldID]);
                    }
                }
                continue;
            }
            if (pos == 0) {
                break;
            }
            // Each return to an outer level pops the cursor once. Exhausting depth 0 ends the walk
            // without a pop.
            --pos;
            fieldID = keyIndex[pos];
            cursor.pop();
        }
        // Session, timeout and conditions are applied only after every row has been written.
        context.setSession(config.session);
        context.setTimeout(dataType);
        context.bindConditions(groups.conditions, groups.orderIndexes == null, row_args.row, config.session);
        return context;
    }

    /**
     * Runs the same nested walk, with the layout taken from the order indexes. When a previous
     * stage's writer is given, its rows are replayed instead, and the source batch is never
     * decoded into the row.
     */
    private static com.valsalia.data.ByteWriter buildJoinedRowSource(Expression[] exprs, ParamBinding params, TableCursor[][] cursors, GroupSpec groups, com.valsalia.data.RowBatch source, com.valsalia.data.ByteWriter generated, com.valsalia.concurrent.RowCursor cursor, int dataType, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        int totalBytes = 0;
        int[] keyIndex = groups.indexes;
        int[] orderIndexes = groups.orderIndexes;
        int[] orderOffsets = groups.orderMap;
        int[] sizeArray = new int[keyIndex.length];
        for (int i = 0; i < (int) keyIndex.length; i++) {
            int colWidth = exprs[keyIndex[i]].getWidth();
            sizeArray[i] = colWidth;
            totalBytes += colWidth;
        }
        PlanArgs row_args = new PlanArgs(keyIndex, orderIndexes, groups.groupIndexes, groups.mergeIndexes, orderOffsets, totalBytes, source, null, false, config.session);
        com.valsalia.data.ByteWriter context = new com.valsalia.data.ByteWriter(1093, row_args.row.length, row_args.fixedLength, row_args.flags, row_args.scales, row_args.sizes, row_args.varLength, sizeArray, source, cursor, config, (null != config.charset) ? config.charset : "ISO8859_1");
        if (null == generated) {
            int i = 0;
            evaluateSpan(cursors, i, params, exprs, cursor, groups.indexes, dataType, config);
            int fieldID = keyIndex[i];
            initTable(exprs[fieldID], cursors[fieldID][fieldID]);
            for (;;) {
                if (checkRow(exprs[fieldID], cursors[fieldID][fieldID], 1)) {
                    if (isSelfJoinable(fieldID, exprs, params, cursors[fieldID][fieldID], config.cacheEnabled, config)) {
                        if (null != row_args.groups[i]) {
                            for (int j = 0; j < (int) row_args.groups[i].length; j++) {
                                int index = row_args.groups[i][j];
                                int keyID = row_args.groupIndexes[index];
                                Object key = com.valsalia.data.RowUtil.decodeValue(row_args.typeCodes[keyID], config.session, config.charset);
                                context.addColumn(row_args.flags[index], row_args.offsets[index], row_args.valueIndexes[keyID], key, row_args.row, row_args.scales[index], row_args.sizes[index], (byte) 0);
                            }
                        }
                        exprs[fieldID].writeTo(context, row_args.row, i);
                        if (i == keyIndex.length - 1) {
                            context.flush(row_args.row, config.session);
                        } else {
                            ++i;
                            evaluateSpan(cursors, i, params, exprs, cursor, keyIndex, dataType, config);
                            fieldID = keyIndex[i];
                            initTable(exprs[fieldID], cursors[fieldID][fieldID]);
                        }
                    }
                    continue;
                }
                if (i == 0) {
                    break;
                }
                --i;
                fieldID = keyIndex[i];
                cursor.pop();
            }
        } else {
            // replay the rows of the previous stage instead of scanning the tables again
            generated.rewind();
            while (generated.next(1)) {
                generated.fetchRow(row_args.row, row_args.fixedLength + row_args.varLength, config.session);
                for (int i = 0; i < (int) keyIndex.length; i++) {
                    int keyID = keyIndex[i];
                    // Columns of the previous stage's row map by position: column i feeds the
                    // expression at keyIndex[i]. Every group column is then added once per row
                    // rather than per depth.
                    exprs[keyID].setValue(generated.getValue(i));
                    exprs[keyID].writeTo(context, row_args.row, i);
                }
                for (int i = 0; i < (int) row_args.groupIndexes.length; i++) {
                    int keyID = row_args.groupIndexes[i];
                    Object key = com.valsalia.data.RowUtil.decodeValue(row_args.typeCodes[keyID], config.session, config.charset);
                    context.addColumn(row_args.flags[i], row_args.offsets[i], row_args.valueIndexes[keyID], key, row_args.row, row_args.scales[i], row_args.sizes[i], (byte) 0);
                }
                context.flush(row_args.row, config.session);
            }
        }
        context.setSession(config.session);
        context.setTimeout(dataType);
        return context;
    }

    /**
     * Chains up to three optional stages: grouping when keyGroups is set, result when resultSpec
     * is set, and ordering when orderMap is set. Each stage reads the previous writer and closes
     * it afterwards. The result is null when no stage applies.
     */
    private static com.valsalia.data.ByteWriter buildSource(Expression[] exprs, ParamBinding params, TableCursor[][] cursors, GroupSpec spec, com.valsalia.data.RowBatch source, com.valsalia.concurrent.RowCursor cursor, int streaming, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        com.valsalia.data.ByteWriter groupCursor = null;
        if (null != spec.keyGroups) {
            // When a result stage follows, the grouping stage gets no source; the source is passed
            // to the result stage instead.
            groupCursor = buildRowSource(exprs, params, cursors, spec, (null == spec.resultSpec) ? source : null, cursor, streaming, config);
        }

        com.valsalia.data.ByteWriter orderCursor1 = groupCursor;
        if (null != spec.resultSpec) {
            orderCursor1 = buildResultCursor(exprs, params, cursors, spec, source, groupCursor, cursor, streaming, config);
            if (null != groupCursor) {
                groupCursor.close();
            }
        }
        com.valsalia.data.ByteWriter orderCursor2 = null;
        if (null != spec.orderMap) {
            orderCursor2 = buildJoinedRowSource(exprs, params, cursors, spec, source, orderCursor1, cursor, streaming, config);
            if (null != orderCursor1) {
                orderCursor1.close();
            }
        }
        return (null == orderCursor2) ? orderCursor1 : orderCursor2;
    }

    /**
     * Builds a plan for each derived part that has none yet. A holder without children takes the
     * parent's array, so both share the same entries.
     */
    private static void resolveColumns(com.valsalia.sql.ParamEncoder sq, com.valsalia.sql.BaseDdl parent, com.valsalia.sql.ResourceHolder col, int flag, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        if (null != parent.parts) {
            if (null == col.children) {
                col.children = parent.children;
            }
            for (int i = 0; i < parent.parts.length; ++i) {
                if (null == col.children[i].resultSet) {
                    DerivedQuery derived = new DerivedQuery(col, i);
                    SelectBuilder union = parent.parts[i].children;
                    switch (col.children[i].type) {
                    // Moves the outer select's conditions into the single derived query. This
                    // needs one part, one TableExpression column def, no union options, no
                    // labelled DbValue column and only comparisons the checks below accept.
                    case -80298029:
                        if (!(parent instanceof SelectBuilder) || 1 != parent.parts.length || 1 != col.columnDefs.length || !(col.columnDefs[i] instanceof TableExpression) || null != union.options) {
                            break;
                        }
                        boolean isValid = true;
                        SelectBuilder parentSelect = (SelectBuilder) parent;
                        if (null != parentSelect.conditions) {
                            int j;
                            for (j = 0; j < (int) parentSelect.columns.size(); ++j) {
                                Object obj = parentSelect.columns.get(j);
                                if (obj instanceof com.valsalia.data.DbValue && null != ((com.valsalia.data.DbValue) obj).getLabel()) {
                                    isValid = false;
                                    break;
                                }
                            }
                            if (!isValid) {
                                break;
                            }
                            if (null != parentSelect.conditions) {
                                for (j = 0; j < (int) parentSelect.conditions.size() && isValid; ++j) {
                                    Object obj = parentSelect.conditions.get(j);
                                    if (obj instanceof com.valsalia.data.RowSource) {
                                        com.valsalia.data.RowSource pfm = (com.valsalia.data.RowSource) obj;
                                        // A comparison passes only when its left side is a plain
                                        // column (a DbValue that is not a ColumnProxy) and its
                                        // right side fails isConstantValue, or when its right side
                                        // is a plain column and its left side passes
                                        // isConstantValue. Otherwise push-down is abandoned for
                                        // the whole select.
                                        if ((!(pfm.left instanceof com.valsalia.data.DbValue) || pfm.left instanceof com.valsalia.sql.ColumnProxy || com.valsalia.data.RowUtil.isConstantValue(pfm.right)) && (!(pfm.right instanceof com.valsalia.data.DbValue) || pfm.right instanceof com.valsalia.sql.ColumnProxy || !com.valsalia.data.RowUtil.isConstantValue(pfm.left))) {
                                            isValid = false;
                                        }
                                    } else if ((!(obj instanceof com.valsalia.data.DbValue) || obj instanceof com.valsalia.sql.ColumnProxy) && obj instanceof com.dorlafen.expr.ExpressionNode) {
                                        isValid = false;
                                    }
                                }
                                if (isValid) {
                                    for (j = 0; j < (int) parentSelect.conditions.size() && isValid; ++j) {
                                        Object obj = parentSelect.conditions.get(j);
                                        com.valsalia.data.DbValue validObj = null;
                                        if (obj instanceof com.valsalia.data.RowSource) {
                                            com.valsalia.data.RowSource pfm = (com.valsalia.data.RowSource) obj;
                                            if (pfm.left instanceof com.valsalia.data.DbValue && !(pfm.left instanceof com.valsalia.sql.ColumnProxy)) {
                                                validObj = (com.valsalia.data.DbValue) pfm.left;
                                            } else if (pfm.right instanceof com.valsalia.data.DbValue && !(pfm.right instanceof com.valsalia.sql.ColumnProxy)) {
                                                validObj = (com.valsalia.data.DbValue) pfm.right;
                                            }
                                        } else if ((obj instanceof com.valsalia.data.DbValue) && !(obj instanceof com.valsalia.sql.ColumnProxy)) {
                                            validObj = (com.valsalia.data.DbValue) obj;
                                        }
                                        if (null != validObj) {
                                            com.dorlafen.global.KeyWrapper key = validObj.getSource();
                                            // strip a leading qualifier that names this table
                                            if (2 == key.getComponentCount() && key.getComponentString(0).equalsIgnoreCase(col.columnDefs[i].getName())) {
                                                key.removeComponent(0);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!isValid) {
                                break;
                            }
                            // Conditions go to the derived query's conditions when it has no group
                            // columns, and to its orderBy otherwise. The outer list is then
                            // cleared so the same conditions are not evaluated at both levels.
                            if (null == union.groupColumns) {
                                if (null == union.conditions) {
                                    union.conditions = new com.dorlafen.global.ObjectArrayList();
                                }
                                union.conditions.addAll(parentSelect.conditions);
                                parentSelect.conditions = null;
                                break;
                            }
                            if (null == union.orderBy) {
                                union.orderBy = new com.dorlafen.global.ObjectArrayList();
                            }
                            union.orderBy.addAll(parentSelect.conditions);
                            parentSelect.conditions = null;
                            break;
                        }
                        break;
                    case 1082:
                        // This type gets EMPTY_VALUE as its right operand before it is planned.
                        union.rightOperand = com.dorlafen.global.Defaults.EMPTY_VALUE;
                        break;
                    default:
                        break;
                    }
                    // Storing the plan in resultSet marks this part as resolved, so a later call
                    // skips it.
                    col.children[i].resultSet = buildSelectPlan(2, sq, union, derived, flag, true, config);
                }
            }
        }
    }

    private static void applyToColumns(boolean direct, com.valsalia.sql.ResourceHolder col, com.valsalia.concurrent.RowCursor column, com.valsalia.sql.JdbcStatement stmt, int index, int flags, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        if (null != col.children) {
            for (int i = 0; i < (int) col.children.length; ++i) {
                col.children[i].apply(direct, column, stmt, index, flags, config);
            }
        }
    }

    private static final boolean isSupportedTypeCode(int type) {
        return 1011 == type || 1013 == type || 1015 == type;
    }

    /**
     * Recurses through compound selects. The outermost call, with orderByHandle null, becomes the
     * root and uses orderBy itself; nested calls work on copies linked to it.
     */
    private static com.valsalia.sql.PlanExecutor buildTableUnion(int alwaysTry, com.valsalia.sql.ParamEncoder cf, Object source, com.dorlafen.global.ObjectArrayList tables, com.valsalia.sql.PlanExecutor orderByHandle, com.valsalia.sql.SelectQuery orderBy, int columnDef, com.valsalia.concurrent.ConnectionConfig desc) throws SQLException {
        SelectQuery ddl;
        if (null == orderByHandle) {
            ddl = orderBy;
        } else {
            ddl = new SelectQuery(orderBy);
            if (orderBy instanceof DerivedQuery) {
                ddl.parentQuery = (DerivedQuery) orderBy;
            }
        }
        PlanExecutor handle = null;
        if (source instanceof com.valsalia.sql.CompoundSelect) {
            com.valsalia.sql.CompoundSelect union = (com.valsalia.sql.CompoundSelect) source;
            // Slot 0 holds the left-hand query and slots 1 onward hold the queries in their listed
            // order.
            handle = new PlanExecutor(ddl, new PlanExecutor[1 + union.queries.size()], union.operationCodes.toArray());
            if (null == orderByHandle) {
                orderByHandle = handle;
            }
            handle.children[0] = buildTableUnion(alwaysTry, cf, union.parent, tables, orderByHandle, ddl, columnDef, desc);
            for (int i = 0; i < (int) union.queries.size(); ++i) {
                handle.children[1 + i] = buildTableUnion(alwaysTry, cf, union.queries.get(i), tables, orderByHandle, ddl, columnDef, desc);
            }
        } else {
            handle = buildSelectPlan(alwaysTry, cf, (SelectBuilder) source, ddl, columnDef, true, desc);
            SelectQuery origin = (SelectQuery) orderByHandle.node;
            // The first leaf to finish fixes the root's column list; every later leaf must have
            // the same column count.
            if (null == origin.cells) {
                origin.cells = ddl.cells;
                if (null != tables) {
                    com.dorlafen.global.ObjectArrayList orderByList = new com.dorlafen.global.ObjectArrayList(1);
                    addToAnySet(orderByList, 0);
                    com.dorlafen.global.IndexSet filter = new com.dorlafen.global.IndexSet(tables.size());
                    GroupSpec rowSpec = new GroupSpec();
                    collectOrderBy((com.dorlafen.global.ObjectList) tables, ddl, rowSpec, (com.dorlafen.global.ObjectList) orderByList, filter);
                    rowSpec.orderMap = new int[rowSpec.orderIndexes.length];
                    // Each order index must appear among the root's cells. An index that is
                    // missing raises error 270337 rather than yielding -1.
                    for (int i = 0; i < (int) rowSpec.orderIndexes.length; ++i) {
                        rowSpec.orderMap[i] = com.dorlafen.global.ByteArrayUtil.indexOf(ddl.cells, rowSpec.orderIndexes[i]);
                        if (rowSpec.orderMap[i] < 0) {
                            throw com.dorlafen.global.ErrorFactory.create("unmatched order list for table union.", 270337);
                        }
                    }
                    orderByHandle.groupSpec = rowSpec;
                }
            } else {
                if (origin.cells.length != ddl.cells.length) {
                    throw com.dorlafen.global.ErrorFactory.create("unmatched column list for table union.", 270337);
                }
                for (int i = 0; i < (int) origin.cells.length; ++i) {
                    if (com.valsalia.sql.common.LobConverter.columnType(origin.cells[i]) != com.valsalia.sql.common.LobConverter.columnType(origin.cells[i])) {
                        throw com.dorlafen.global.ErrorFactory.create("unmatched column type for table union.", 270337);
                    }
                }
            }
        }
        return handle;
    }

    /**
     * With found null, every matching expression gets a column reference added. With found
     * non-null, nothing is added; found[0] is set on the first match and the scan stops, so found
     * needs at least one slot.
     */
    protected static void markIfReferenced(boolean[] found, com.valsalia.sql.ParamBinding binding, com.valsalia.sql.Expression[] exprs, com.valsalia.sql.ParamEncoder column) throws SQLException {
        for (int i = 0; i < (int) exprs.length; ++i) {
            if (exprs[i].equals(column)) {
                if (null == found) {
                    addColumnRef(binding, exprs, i);
                } else {
                    found[0] = true;
                    break;
                }
            }
        }
    }

    private static void addColumnRef(com.valsalia.sql.ParamBinding binding, com.valsalia.sql.Expression[] exprs, int column) throws SQLException {
        addConstantColumn(binding, exprs, column, exprs[column].getCount(true));
    }

    /**
     * Appends a RowSource that compares the column with literal + 1. For example, literal 4 gives
     * 5, and Long.MAX_VALUE wraps to Long.MIN_VALUE. The slot recorded in secondaryCache is the
     * new parameter's index, params.length - 1, so it must be read after the append.
     */
    protected static void addConstantColumn(com.valsalia.sql.ParamBinding binding, com.valsalia.sql.Expression[] exprs, int column, long literal) throws SQLException {
        com.valsalia.data.Context root = new com.valsalia.data.Context(66, null);
        root.add(exprs[column]);
        binding.params = com.dorlafen.global.ByteArrayUtil.append(binding.params, new com.valsalia.data.RowSource(1032, root,
                                                                          com.dorlafen.global.Equality.ofLong(1L + literal)));
        binding.secondaryCache[0][column] = com.dorlafen.global.ByteArrayUtil.withValue(binding.secondaryCache[0][column],
                                                                            binding.params.length - 1);
    }

    /**
     * A ColumnRef is attached to the plan already resolved for its tableIndex, so resultSet must
     * be set for that child first. ConstantExpr entries recurse into their own table set.
     */
    private static void bindColumns(com.valsalia.sql.ResourceHolder col2, com.valsalia.sql.ResourceHolder col, int flag, com.valsalia.concurrent.ConnectionConfig config) throws SQLException {
        for (int i = 0; i < (int) col.columnDefs.length; ++i) {
            com.valsalia.sql.Expression defn = col.columnDefs[i];
            if (defn instanceof com.valsalia.sql.ColumnRef) {
                ColumnRef fx = (ColumnRef) defn;
                fx.attach((DerivedQuery) col2.children[fx.tableIndex].resultSet.node, config.charset);
            } else if (defn instanceof com.valsalia.sql.ConstantExpr) {
                bindColumns(col2, ((ConstantExpr) defn).tableSet, flag, config);
            } else if (defn instanceof com.valsalia.sql.GroupColumn) {
                ((GroupColumn) defn).bind(col2, col, flag, config);
            } else if (defn instanceof com.valsalia.sql.PseudoColumnQuery) {
                ((PseudoColumnQuery) defn).executeAndPrepare(col2, col, flag, config);
            }
        }
    }

    /**
     * Flattens ConstantExpr entries into one column list and rebuilds the cache from scratch. It
     * returns true if any entry asked for caching.
     */
    protected static final boolean collectColumns(com.valsalia.sql.ResourceHolder tors, com.valsalia.sql.ConstantExpr constantExpr, com.dorlafen.global.ObjectArrayList orderBy) throws SQLException {

        boolean needCache = false;
        com.dorlafen.global.ObjectArrayList columnDefs = new com.dorlafen.global.ObjectArrayList(tors.columnDefs.length + 5);
        tors.cache.clear();
        for (int i = 0; i < tors.columnDefs.length; i++) {
            Expression ce = tors.columnDefs[i];
            if (ce instanceof ConstantExpr) {
                needCache |= ((ConstantExpr) ce).collect(columnDefs, tors.cache, constantExpr, orderBy);
            } else {
                // The index recorded is the one the entry is about to take, because it is read
                // before the add.
                registerTableRef(tors.cache, ce, columnDefs.size());
                columnDefs.add(ce);
            }
        }
        // The array is replaced only when the count differs from the original.
        if (columnDefs.size() != tors.columnDefs.length) {
            tors.columnDefs = new Expression[columnDefs.size()];
            columnDefs.toArray(tors.columnDefs);
        }
        return needCache;
    }

}
