package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Static helpers that turn a parsed select clause into a StatementSpec. The class is final and
 * every member shown is static.
 */
public final class CursorUtil {
    private static final int DEFAULT_CAPACITY = 16;

    /**
     * Builds the execution spec for one SELECT. Join clauses are handed off whole to
     * buildJoinQuery. Otherwise this mutates its inputs: clause.selectList, limit and options are
     * rewritten, and parent gets tables, refs, exprs, nullable, distinctCols, startCondition and
     * limitTerms.
     */
    protected static StatementSpec buildQuery(int what, QueryCommand owner, SelectClause clause, JoinPlan parent,
    		int ctxLimit, boolean queryFlag, com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
        int i;
        if (clause.joinClause != null)
            return buildJoinQuery(what, owner, clause.joinClause, clause.options, null, parent, ctxLimit, options);

        // A kind 70 clause never runs with queryFlag set on entry. The same kind test is passed on
        // to StatementSpec.
        if (clause.kind == 70 && queryFlag)
            queryFlag = false;

        // A plain single-source query is bound with scope 3, everything else with scope 6
        int scope = !queryFlag && clause.sources != null && clause.sources.size() <= 1
                && !(clause.sources.get(0) instanceof PlanItem) ? 3 : 6;

        bindSelect(owner, clause, parent, ctxLimit, options);

        // Tables are bound only when parent has none yet. A parent that already has tables keeps
        // them, and scope is not applied to them.
        if (parent.tables == null) {
            parent.tables = new PlanItem[(clause.sources == null ? 0 : clause.sources.size())];
            for (i = 0; i < parent.tables.length; i++)
                bindSourceItem(clause.kind, parent.tables, i, clause.sources.get(i), parent, scope, ctxLimit, options);
        }

        // The two resolveSources passes differ only in the first flag, and resolveJoins runs
        // between them, so keep this order.
        resolveSources(true, false, owner, clause, parent, ctxLimit, options);
        resolveJoins(parent, parent, ctxLimit, options);
        resolveSources(false, false, owner, clause, parent, ctxLimit, options);

        boolean star = false;
        for (i = 0; i < parent.tables.length; i++) {
            PlanItem table = parent.tables[i];
            if (table instanceof TableScan) {
            	TableScan scan = (TableScan)table;
	            if (clause.selectList == null)
	                clause.selectList = new com.dorlafen.global.ObjectList(5);
	            scan.expandInto(clause.selectList);
                star = true;
            }
        }
        if (star) {
            expandSelect(parent, null, clause.selectList);
            // An expansion that added nothing is turned back into null, because later steps test
            // selectList for null, not for emptiness.
            if (clause.selectList.size() == 0)
                clause.selectList = null;
        }

        // refs is sized to the clause's column count and dropped to null below when nothing was
        // recorded.
        parent.refs = new com.dorlafen.global.RefSet(clause.columns.size(), true);
        parent.exprs = expandSelectItems(clause.columns, parent);
        if (parent.refs.count() == 0)
            parent.refs = null;

        // From here until the aggregate check, nullable has one slot per select expression. It is
        // reset to null when there are no aggregates, so later code reads nullable != null as "the
        // query has aggregates".
        parent.nullable = new boolean[parent.exprs.length];

        Variable[] outVars = null;
        if (clause.values != null) {
            // The into-variable count must equal the column count exactly. Three variables for two
            // columns reports "missed 1 insert-value", and the reverse reports a missing
            // column-identifier.
            if (clause.values.size() != parent.exprs.length) {
                if (clause.values.size() > parent.exprs.length)
                    throw com.dorlafen.global.SQLErrors.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                                 + (clause.values.size() - parent.exprs.length)+" insert-value.", 135169);
                else
                    throw com.dorlafen.global.SQLErrors.create("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
                                                 + (parent.exprs.length - clause.values.size())+" column-identifier.", 135169);
            }
            outVars = new Variable[clause.values.size()];
            for (i = 0; i < outVars.length; i++) {
                // Each into name must exist on the connection, so an unknown name fails the
                // statement before anything runs.
                outVars[i] = parent.state.connection.findVariable(new com.dorlafen.global.Identifier((String)clause.values.get(i)));
                if (outVars[i] == null)
                    throw com.dorlafen.global.SQLErrors.create("Can't find variable: " +clause.values.get(i) + " in connection " + parent.state.connection.getName(), 213250);
            }
        }

        StartCondition startCond = null;
        // condition is positional: [0] is an extra select expression, [1] a flag, [2] decides the
        // order of [3] and [4]. This is only accepted with a single table.
        if (clause.condition != null) {
            if (parent.tables.length > 1)
                throw com.dorlafen.global.SQLErrors.create("The START WITH initial-condition connect by [nocycle] recurse-condition "
                        + " can not assign filter condition or join filter condition in multi table.", 270337);
            if (resolveFlags(clause.condition, 3, parent, 32).length > 1 || resolveFlags(clause.condition, 4, parent, 32).length > 1)
                throw com.dorlafen.global.SQLErrors.create("The START WITH initial-condition connect by [nocycle] recurse-condition "
                        + " can not assign filter condition or join filter condition in multi table.", 270337);
            if (clause.condition[0] != null) {
                if (clause.selectList == null)
                    clause.selectList = new com.dorlafen.global.ObjectList(5);
                clause.selectList.add(clause.condition[0]);
            }
            startCond = new StartCondition();
            startCond.flag = (clause.condition[1] == Boolean.TRUE);
            // TRUE keeps [3],[4] as first,second, FALSE swaps them, and any other value drops the
            // StartCondition.
            if (clause.condition[2] == Boolean.TRUE) {
                startCond.first = clause.condition[3];
                startCond.second = clause.condition[4];
            } else if (clause.condition[2] == Boolean.FALSE) {
                startCond.first = clause.condition[4];
                startCond.second = clause.condition[3];
            } else {
                startCond = null;
            }

            String exp = AbstractTable.formatExpression(parent.tables[0], startCond.second);
            if (parent.tables[0].doUpdate(1036, exp, new Object[]{startCond.second, options}) != 0)
                startCond.value = createExpression(parent.tables[0], 1036, startCond.second, null, exp, com.valsalia.expression.ExpressionUtil.toSqlString(startCond.second), 1);

            parent.startCondition = startCond;
        }

        // Limit terms are resolved first. With HAVING, only fully resolved terms move into
        // selectList. Without HAVING and START WITH, all of them move. Whatever remains becomes
        // parent.limitTerms.
        if (clause.limit != null) {
            for (i = 0; i < clause.limit.size(); i++)
                resolveItemFlags(clause.limit, i, parent, 11);

            if (clause.having != null) {
                if (clause.selectList == null)
                    clause.selectList = new com.dorlafen.global.ObjectList(5);
                // Walks backwards so remove(i) never shifts an index that is still to be visited.
                for (i = clause.limit.size() -1; i >= 0; i--) {
                    if (!com.valsalia.expression.ExpressionUtil.containsUnresolved(clause.limit.get(i)))
                        clause.selectList.add(clause.limit.remove(i));
                }
                if (clause.limit.size() == 0)
                    clause.limit = null;
            } else {
                if (clause.condition == null) {
                    if (clause.selectList == null)
                        clause.selectList = clause.limit;
                    else
                        clause.selectList.addAll(clause.limit);
                    clause.limit = null;
                }
            }
            if (clause.limit != null)
                parent.limitTerms = clause.limit.toArray();
        }

        // The filter is built only after every addition to selectList: star expansion,
        // condition[0] and moved limit terms.
        ColumnFilter filter = buildFilter(clause.selectList, parent, true, what);

        boolean knownContext = false;
        if (owner != null) {
            boolean[] result = null;
            // Only SqlCommandBase owners get a result slot. A true result turns caching off
            // further down.
            if (owner instanceof SqlCommandBase)
                result = new boolean[1];
            markReferenced(result, filter, parent.tables, owner);
            if (result != null)
                knownContext = result[0];
        }

        com.dorlafen.global.IntList selectList = new com.dorlafen.global.IntList(parent.exprs.length);
        // This has at least one row even with no tables, so bucket 0 is always a valid target.
        com.dorlafen.global.IntList[] groupByList = com.dorlafen.global.IntList.createMatrix((parent.tables.length == 0 ? 1 : parent.tables.length), parent.exprs.length);
        // Each select expression goes either to selectList, for evaluation outside any table, or
        // to the bucket of the last table id in its flags.
        for (i = 0; i < parent.exprs.length; i++) {
            int[] flags = resolveFlags(parent.exprs, i, parent,  17);
            int j = 0;
            // When the first entry is this marker, the table ids start at index 1.
            if (flags[0] == -2147483546)
                j = 1;
            if (flags[j] == -2147483544)
                flags[j] = 0;
            else if (flags[j] == -2147483543) {
                // This marker is rewritten into table ids. With 0 or 1 tables it becomes 0. With 3
                // tables it becomes {1, 2}, which puts the expression in bucket 2.
                int l = parent.tables.length;
                switch (l) {
                case 0:
                    flags[j] = 0;
                    break;
                case 1:
                    flags[j] = l - 1;
                    break;

                default:
                    flags = new int[]{l - 2, l - 1};
                    break;
                }
            }
            // && binds tighter than ||, so the length-one check applies only to the second marker.
            if (flags[j] == -2147483545 || (flags[j] == -2147483548) && flags.length == 1) {
                selectList.add(i);
            } else if (parent.tables.length == 0 && flags[j] < 0) {
                selectList.add(i);
            } else {
                groupByList[flags[flags.length - 1]].add(i);
            }
        }
        // Null when no expression is table-free.
        int[] outVarIds = null;
        if (selectList.size() > 0)
            outVarIds = selectList.toArray();

        int[][] fetchOrder = com.dorlafen.global.IntList.toMatrix(groupByList);

        if (parent.aggregates == null) {
            parent.nullable = null;
        } else {
            // Aggregate functions are refused under START WITH ... CONNECT BY.
            if (parent.startCondition != null)
                throw com.dorlafen.global.SQLErrors.create("The START WITH initial-condition connect by [nocycle] recurse-condition "
                        + " can not allow aggregate functions.", 270337);
            // When aggregates are present without HAVING, the ordering options are discarded.
            if (clause.having == null) {
                clause.options = null;
            }
        }

        // limitCount only ever shrinks. It is narrowed by an empty grouping to 1, by a numeric
        // limitValue, by a numeric upper range bound, and to at most 2 with into-variables.
        int offset = 0;
        int limitCount = Integer.MAX_VALUE;

        boolean aggrFlag = (clause.groupBy != null);
        ColumnStore grouping = null;
        if (aggrFlag || clause.having != null || clause.options != null) {
            // since starts with one entry per table index. Filter terms that span more than one
            // table id add ranges to it.
            com.dorlafen.global.ObjectList since = new com.dorlafen.global.ObjectList(parent.tables.length);
            for (i = 0; i < parent.tables.length; i++)
                addColumn(since, i);

            if (filter.terms != null) {
                for (i = 0; i < filter.terms.length; i++) {
                    int flags[] = resolveFlags(filter.terms, i, parent, 32);
                    int j =0;
                    if (flags[0] == -2147483546)
                        j = 1;
                    if (j < flags.length - 1)
                        addRange(since, flags, j, flags.length);
                }
            }

            grouping = new ColumnStore();
            com.dorlafen.global.IndexList groupingExpressions = null;
            if (aggrFlag) {
                Object[] groupByExpressions = null;
                // groupBy takes three forms. An ObjectList is used as is. Boolean.TRUE means every
                // non-aggregate select expression, without duplicates. Anything else is derived
                // from the columns of the referenced tables.
                if (clause.groupBy instanceof com.dorlafen.global.ObjectList)
                    groupByExpressions = ((com.dorlafen.global.ObjectList)clause.groupBy).toArray();
                else if (clause.groupBy == Boolean.TRUE) {
                    com.dorlafen.global.ObjectList list = new com.dorlafen.global.ObjectList(20);
                    for (i = 0; i < parent.exprs.length; i++) {
                        // Slots flagged true in nullable are left out, and indexOf drops repeats.
                        // If nothing remains, no grouping expression list is built.
                        if (parent.nullable == null
                                || !parent.nullable[i])
                            if (list.indexOf(parent.exprs[i]) < 0)
                                list.add(parent.exprs[i]);
                    }
                    if (list.size() > 0)
                        groupByExpressions = list.toArray();
                } else {
                    com.dorlafen.global.ObjectList groupByList_ = new com.dorlafen.global.ObjectList(20);
                    com.dorlafen.global.IntList tableIds = new com.dorlafen.global.IntList(parent.tables.length);

                    for (i = 0; i < parent.exprs.length; i++) {
                        int[] flags = resolveFlags(parent.exprs, i, parent,  33);
                        int j = 0;
                        if (flags[0] == -2147483548)
                            j = 1;
                        if (flags[0] == -2147483546)
                            j = 1;
                        if (flags[j] == -2147483544)
                            flags[j] = 0;
                        else if (flags[j] == -2147483543) {
                            int l = parent.tables.length;
                            if (l == 1) {
                                flags[j] = l - 1;
                            } else {
                                flags = new int[]{l - 2, l - 1};
                            }
                        }
                        if (flags[j] == -2147483545) {
                            selectList.add(i);
                        } else {
                            for (int k = j; k < flags.length; k++) {
                                if (!tableIds.contains(flags[k]))
                                    tableIds.add(flags[k]);
                            }
                            // Scanning stops once every table is referenced.
                            if (tableIds.size() == parent.tables.length)
                                break;
                        }
                    }

                    // Group by every usable column of the referenced tables, up to the first key column
                    for (int tableIdx = 0; tableIdx < tableIds.size(); tableIdx++) {
                        PlanItem table = parent.tables[tableIds.get(tableIdx)];
                        int base = groupByList_.size();
                        for (int j = 0; j < table.getColumnCount(); j++) {
                            Column col = table.getColumnAt(j);

                            // Columns of skipped types are never grouped on.
                            if (com.dorlafen.sql.SqlTypes.isSkippedType(col.getType()))
                                continue;
                            com.valsalia.expression.ColumnRef ref = new com.valsalia.expression.ColumnRef(col.getName());
                            ref.setValue(col);

                            groupByList_.add(ref);
                            if (col.isPrimaryKey() || col.isUnique()) {
                                if (j > 0) {
                                    groupByList_.move(base, base + j);
                                }
                                break;
                            }
                        }
                    }

                    // Backward walk with insert(0) puts matching select expressions in front, in
                    // select order. With exprs [a, b] and list [x, b, a], i=1 gives [b, x, a] and
                    // i=0 gives [a, b, x].
                    for (i = parent.exprs.length - 1; i >= 0; i--) {
                        int p = groupByList_.indexOf(parent.exprs[i]);
                        if (p >= 0)
                            groupByList_.insert(0, groupByList_.remove(p));
                    }

                    groupByExpressions = groupByList_.toArray();
                }

                if (groupByExpressions != null) {
                    groupingExpressions = new com.dorlafen.global.IndexList(groupByExpressions.length);
                    buildGroupBy(groupByExpressions, parent, grouping, since, groupingExpressions);
                }
            }

            com.dorlafen.global.IndexList havingExpressions = null;
            if (clause.having != null) {
                havingExpressions = new com.dorlafen.global.IndexList(clause.having.size());
                buildHaving(clause.having, parent, grouping, since, havingExpressions);
            }

            com.dorlafen.global.IndexList orderingList = null;
            if (clause.options != null) {
                orderingList = new com.dorlafen.global.IndexList(clause.options.size());
                buildOrderBy((com.dorlafen.global.ListBase)clause.options, parent, grouping, (com.dorlafen.global.ListBase)since, orderingList);
            }

            grouping.keys = buildKeys(since);
            if (groupingExpressions != null) {
                // A grouping with no expressions yields at most one row.
                if (groupingExpressions.size() == 0) {
                    limitCount = 1;
                } else {
                    grouping.groupPositions = buildPositions(groupingExpressions, grouping.keys);
                }
            }
            if (havingExpressions != null)
                grouping.havingPositions = buildPositions(havingExpressions, grouping.keys);
            if (orderingList != null)
                grouping.orderPositions = buildPositions(orderingList, grouping.keys);
        }

        // distinctCols is kept only when it is non-empty and there are aggregates or group or
        // calculated columns. Each kept entry must then appear among the group or calculated
        // columns.
        if (parent.distinctCols.size() == 0
                || (parent.nullable == null && (grouping == null || (grouping.groupColumns == null && grouping.calculatedColumns == null)))) {
            parent.distinctCols = null;
        } else {
            int badIdx = 0;
            if (grouping == null || (grouping.groupColumns == null && grouping.calculatedColumns == null)) {
                // With no group or calculated columns, the first distinct column is the one
                // reported.
                badIdx = 0;
            } else {
                for (; badIdx < parent.distinctCols.size(); badIdx++)
                    if (!containsRef(parent.distinctCols.get(badIdx), grouping))
                        break;
            }
            if (badIdx < parent.distinctCols.size())
                throw com.dorlafen.global.SQLErrors.create("The column " + parent.distinctCols.get(badIdx)
                                             + " can't calculate since it's not a distinct or group by column.", 270336);
        }

        if (grouping != null) {
        	if (clause.distinct != null
                    && parent.nullable != null
                    && grouping.havingPositions != null)
            {
                grouping.rollup = clause.distinct;
                // Rollup is limited to 30 calculated columns.
                if (grouping.rollup != null && grouping.calculatedColumns.length > 30)
                    throw com.dorlafen.global.SQLErrors.create("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
            }

    		// prepare runs before the order, group and calculated columns are read below.
    		grouping.prepare();

            // A single ordering or grouping column may be served by an index of the first table's filter
            if (grouping.keys.length <= 1) {
                // When no filter terms exist, filter2 replaces the filter and the separate sort is
                // dropped. Otherwise a term in the first table's first position list is reused
                // only if exactly one of them matches.
                if (grouping.orderColumns != null && grouping.orderColumns.length == 1
                        && grouping.calculatedColumns == null && grouping.groupColumns == null) {
                    com.valsalia.expression.OrderedExpression expression = new com.valsalia.expression.OrderedExpression(1093, grouping.orderColumns[0], grouping.orderDescending[0] ? Boolean.TRUE : Boolean.FALSE);
                    com.dorlafen.global.ObjectList expressionList = new com.dorlafen.global.ObjectList(1);
                    expressionList.add(expression);
                    ColumnFilter filter2 = buildFilter(expressionList, parent, false, what);
                    if (filter2.positions != null && filter2.positions[0] != null && filter2.positions[0][0] != null) {
                        if (filter.terms == null) {
                            filter = filter2;
                            FilterTerm filterExpression = (FilterTerm)filter2.terms[0];
                            grouping.orderColumns = null;
                            grouping.orderPositions = null;
                            filterExpression.direction = grouping.orderDescending[0] ? 85 : 84;
                            filterExpression.function = 1093;
                        } else if (filter.positions != null && filter.positions[0] != null) {
                            i = -1;
                            if (filter.positions[0][0] != null) {
                                String exp = AbstractTable.formatExpression(parent.tables[0], grouping.orderColumns[0]);
                                for (int j = 0; j < filter.positions[0][0].length; j++) {
                                    if (((FilterTerm)filter.terms[filter.positions[0][0][j]]).expression.equals(exp)) {
                                        // A second match resets i to -1, so an ambiguous column
                                        // keeps the separate sort.
                                        if (i >= 0) {
                                            i = -1;
                                            break;
                                        }
                                        i = j;
                                    }
                                }
                            }
                            if (i >= 0) {
                                grouping.orderColumns = null;
                                grouping.orderPositions = null;
                                FilterTerm filterExpression;
                                if (i >= 0) {
                                    filterExpression = (FilterTerm)filter.terms[filter.positions[0][0][i]];
                                } else {
                                    filterExpression = (FilterTerm)filter2.terms[0];
                                    filter.terms = com.dorlafen.global.ArrayUtil.append(filter.terms, filterExpression);
                                    if (filter.positions[0][0] != null) {
                                        i = filter.positions[0][0].length;
                                        filter.positions[0][0] = com.dorlafen.global.ArrayUtil.appendInt(filter.positions[0][0], filter.terms.length - 1);
                                    } else {
                                        i = 0;
                                        filter.positions[0][0] = new int[] {filter.terms.length - 1};
                                    }
                                }
                                filterExpression.direction = grouping.orderDescending[0] ? 85 : 84;
                                filterExpression.function = 1093;
                                // The reused term is swapped into slot 0 so that it drives the
                                // scan.
                                if (i != 0) {
                                    int k = filter.positions[0][0][i];
                                    filter.positions[0][0][i] = filter.positions[0][0][0];
                                    filter.positions[0][0][0] = k;
                                }
                            }
                        }
                    }
                } else if (grouping.groupColumns != null && grouping.groupColumns.length == 1
                        && grouping.calculatedColumns == null && grouping.orderColumns == null
                        && parent.aggregates == null) {
                    String exp = AbstractTable.formatExpression(parent.tables[0], grouping.groupColumns[0]);
                    Object[] params = new Object[]{grouping.groupColumns[0], parent.state.context};
                    if (parent.tables[0].doUpdate(1091, exp, params) > 0) {
                        int intVal = SqlFunctions.forValue(parent.tables[0].doUpdate(1091, exp, params));
                        if (filter.terms == null) {
                            com.valsalia.expression.OrderedExpression expression = new com.valsalia.expression.OrderedExpression(intVal, grouping.groupColumns[0],
                                    grouping.groupDescending[0] ? Boolean.TRUE : Boolean.FALSE);
                            com.dorlafen.global.ObjectList expressionList = new com.dorlafen.global.ObjectList(1);
                            expressionList.add(expression);
                            ColumnFilter filter2 = buildFilter(expressionList, parent, false, what);
                            if (filter2.positions != null && filter2.positions[0] != null && filter2.positions[0][0] != null) {
                                filter = filter2;
                                FilterTerm filterExpression = (FilterTerm)filter.terms[0];
                                grouping.groupColumns = null;
                                grouping.groupPositions = null;
                                filterExpression.direction = grouping.groupDescending[0] ? 85 : 84;
                                filterExpression.function = intVal;
                            }
                        } else if (filter.positions != null && filter.positions[0] != null && filter.positions[0][0] != null
                                && intVal == 1093) {
                            i = -1;
                            for (int j = 0; j < filter.positions[0][0].length; j++) {
                                if (((FilterTerm)filter.terms[filter.positions[0][0][j]]).expression.equals(exp)) {
                                    if (i >= 0) {
                                        i = -1;
                                        break;
                                    }
                                    i = j;
                                }
                            }
                            if (i >= 0) {
                                grouping.groupColumns = null;
                                grouping.groupPositions = null;
                                FilterTerm filterExpression = (FilterTerm)filter.terms[filter.positions[0][0][i]];
                                filterExpression.direction = grouping.groupDescending[0] ? 85 : 84;
                                filterExpression.function = intVal;
                                if (i != 0) {
                                    int k = filter.positions[0][0][i];
                                    filter.positions[0][0][i] = filter.positions[0][0][0];
                                    filter.positions[0][0][0] = k;
                                }
                            }
                        }
                    }
                }
            }
            // Absorbing an order or group column into the filter can leave nothing to compute. The
            // grouping is then dropped entirely.
            if (com.valsalia.expression.ExpressionUtil.isNullArray(grouping.groupColumns) &&
                    com.valsalia.expression.ExpressionUtil.isNullArray(grouping.calculatedColumns) &&
                    com.valsalia.expression.ExpressionUtil.isNullArray(grouping.orderColumns)) {
                grouping = null;
            }

        }
        // queryFlag is forced on for scope 6, for aggregates, and for calculated columns.
        if (!queryFlag
            && (scope == 6
                ||parent.nullable != null
                || (grouping != null
                        && grouping.calculatedColumns != null)
            )
        ) {
            queryFlag = true;
        }

        // precision defaults to 100 and changes only for an Object[] limitValue. A Number
        // limitValue narrows limitCount instead.
        short precision = 100;
        if (clause.limitValue instanceof Number) {
            i = ((Number)clause.limitValue).intValue();
            if (limitCount > i)
                limitCount = i;
        } else if (clause.limitValue instanceof Object[]) {
            precision = ((Number)((Object[])clause.limitValue)[0]).shortValue();
        }

        Object[] range = null;
        // Numeric bounds are applied at once and cleared, and only non-numeric ones are resolved
        // later. For params {10, 5}, offset is 10, limitCount is at most 5 and range ends up null.
        if (clause.params != null) {
            range = new Object[] {clause.params[0], clause.params[1]};
            if (range[0] instanceof Number) {
            	if (offset < ((Number)range[0]).intValue())
            		offset = ((Number)range[0]).intValue();
                range[0] = null;
            }
            if (range[1] instanceof Number) {
                i = ((Number)range[1]).intValue();
                if (limitCount > i)
                    limitCount = i;
                range[1] = null;
            }
            if (range[0] == null && range[1] == null) {
                range = null;
            } else {
                resolveIndexes((Object)range, (QueryPlan)parent);
            }
        }

        boolean doCache = false;
        // Caching depends on the plan tree node when there are no tables, or when there are
        // aggregates. It is always on for table queries without aggregates or into-variables.
        // Into-variables fetch at most two rows and are never cached.
        if (parent.tables.length == 0) {
            if (applyToChildren(parent)) {
                NodeWrapper wrapper = createNodeWrapper(parent);
                doCache = wrapper.tree.nodes[wrapper.index].cacheable;
            }
        } else if (outVars != null) {
            if (limitCount > 2)
                limitCount = 2;
        } else if (parent.nullable == null) {
            doCache = true;
        } else {
            if (applyToChildren(parent)) {
                NodeWrapper wrapper = createNodeWrapper(parent);
                doCache = wrapper.tree.nodes[wrapper.index].cacheable;
            }
        }

        // A known context overrides every caching decision above.
        if (knownContext)
            doCache = false;

        StatementSpec result = new StatementSpec(parent,
                outVars, clause.outfile, filter,  startCond, outVarIds,
                fetchOrder, grouping, queryFlag,
                clause.kind == 70, offset, limitCount, range,  precision, doCache);

        // A lone aggregate over the first select column without other filters can be answered directly
        if (parent.nullable != null
                && parent.nullable.length == 1
                && (grouping == null || (grouping.groupColumns == null
                        && grouping.calculatedColumns == null))) {
            com.valsalia.expression.FunctionCall expr = (com.valsalia.expression.FunctionCall)parent.aggregates.get(0);
            boolean maxType = expr.getKind() == 3
                && expr.getArgument() == null
                && (expr == parent.exprs[0]
                    || (parent.exprs[0] instanceof com.valsalia.expression.ColumnRef
                            && expr == ((com.valsalia.expression.ColumnRef)parent.exprs[0]).getExpression()
                    ));
            if (maxType) {
                for (i = 0; i < parent.tables.length; i++) {
                    for (int j = 0; j < parent.tables.length; j++) {
                        if (filter.joins[i][i] != null) {
                            maxType = false;
                            break;
                        }
                    }
                }
            }
            if (maxType) {
                // Starts at 1, so position lists on the first table still allow the shortcut.
                for (i = 1; i < parent.tables.length; i++) {
                    for (int j = 0; j < parent.tables.length; j++) {
                        if (filter.positions[i][i] != null) {
                            maxType = false;
                            break;
                        }
                    }
                }
                result.simpleAggregate = maxType;
            }
        }

    	return result;
    }
    /**
     * True when expr equals a group or calculated column, or when it is a ColumnRef that
     * matchesRef accepts against a calculated column with nothing left unresolved.
     */
    private final static boolean containsRef(Object expr, ColumnStore grouping)
    throws SQLException
    {
        if (grouping.groupColumns != null) {
            for (int i = 0; i < grouping.groupColumns.length; i++)
                if (expr.equals(grouping.groupColumns[i]))
                    return true;
        }
        if (grouping.calculatedColumns != null) {
            for (int i = 0; i < grouping.calculatedColumns.length; i++) {
                if (expr.equals(grouping.calculatedColumns[i]))
                    return true;
            }
            if (expr instanceof com.valsalia.expression.ColumnRef) {
                for(int i = 0; i < grouping.calculatedColumns.length; i++) {
                    if (com.valsalia.expression.ExpressionUtil.containsUnresolved(grouping.calculatedColumns[i]))
                        continue;
                    if (matchesRef
                            ( grouping.calculatedColumns[i], (com.valsalia.expression.ColumnRef)expr))
                        return true;
                }
            }
        }
        return false;
    }

}
