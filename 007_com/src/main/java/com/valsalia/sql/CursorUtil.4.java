package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Static helpers that turn a query's conditions into a ColumnFilter and fill the per-level cursor
 * grid from it. In the grids used here, the first index is a level or start cursor and the second
 * is the cursor a condition ends on.
 */
public final class CursorUtil {
  private static boolean resolveCaseBranches(
    QueryState query,
    com.dorlafen.global.ExprList conditions,
    com.dorlafen.global.ExprList predicates,
    com.dorlafen.global.IntList constantIndexes,
    com.dorlafen.global.PathList deferred,
    com.dorlafen.global.IntList[][] localSets,
    com.dorlafen.global.IntList[][] boundSets,
    boolean reorder,
    int options) throws SQLException {
    if (reorder) {
      // Reordering has to come before fillRows, because fillRows and every set filled below are
      // keyed by cursor position k.
      reorderJoins(query, conditions, predicates, options);
    }

    int j = query.cursors.length;

    for (int k = 0; k < j; k++) {
      query.cursors[k].fillRows(k, conditions, predicates, options);
    }

    for (int k = 0; k < j; k++) {
      // Each row holds j lists, one per end cursor. The first index is the "from" position
      // computed below and the second is the last cursor in the predicate's path.
      localSets[k] = com.dorlafen.global.IntList.createArray(j, predicates.size());
      boundSets[k] = com.dorlafen.global.IntList.createArray(j, predicates.size());
    }

    boolean flag = false;

    for (int k = 0; k < predicates.size(); k++) {
      boolean bound = false;
      com.valsalia.sql.Predicate predicate = (com.valsalia.sql.Predicate) predicates.get(k);
      // a leading marker moves the table position to the second entry
      int first = (predicate.path[0] == -2147483546) ? 1 : 0;

      if (predicate.path[0] == -2147483546) {
        flag = true;
      }

      // resolve the first-table and last-table markers
      if (predicate.path[first] == -2147483544) {
        predicate.path[first] = 0;
      } else if (predicate.path[first] == -2147483543) {
        if (j == 1) {
          // With a single cursor, the last-table marker resolves to index 0.
          predicate.path[first] = j - 1;
        } else {
          // With two or more cursors, the marker is replaced by the pair of the last two indexes.
          // For example, j = 3 gives {1, 2}, so "from" becomes 2 and "last" becomes 2.
          predicate.path = new int[] { j - 2, j - 1 };
        }
      }

      if (predicate.path[first] == -2147483545) {
        // Constant predicates go only into constantIndexes, never into localSets or boundSets.
        constantIndexes.add(k);
      } else {
        int last = predicate.path[predicate.path.length - 1];
        int from = 0;

        if ((predicate.path.length - 1) > first) {
          // For a multi-entry path, "from" is one past the second-to-last entry. For example, path
          // {0, 2} gives from = 1 and last = 2.
          from = predicate.path[predicate.path.length - 2] + 1;
        } else if ((query.cursors[last] instanceof SelectFilter) &&
            (predicate.pathIndices != null) && (predicate.operands.length == 2)) {
          if ((predicate.pathIndices[0][predicate.pathIndices[0].length - 1] != predicate.pathIndices[1][predicate.pathIndices[1].length -
              1]) &&
              ((SelectFilter) query.cursors[last]).absorbsCondition((com.valsalia.country.SqlExpr) conditions.get(
                k))) {
            // The SelectFilter took this condition, so it is left out of every set.
            continue;
          }
        }

        if (predicate.pathIndices != null) {
          if (predicate.flags.length == 1) {
            // A predicate binds when its flag is positive without bit 0x80. With 0x80 set, it
            // binds only if there is a subquery table, the last cursor is not the first, or the
            // row threshold is at least 2500 and no FilterCondition already ends on that cursor.
            if ((predicate.flags[0] > 0) && ((predicate.flags[0] & 0x80) == 0) ||
                ((predicate.flags[0] & 0x80) != 0) &&
                (hasSubqueryTable(query) || (last > 0) ||
                (query.connection.options.current().rowThreshold >= 2500) &&
                !hasConstantAt(conditions, predicates, last))) {
              bound = true;

              if (predicate.operands[0] instanceof FilterCondition) {
                conditions.setAt(k, predicate.operands[0]);
              } else {
                conditions.setAt(k,
                  createExpression(query.cursors[predicate.pathIndices[0][(predicate.pathIndices[0].length -
                  1)]], 1036,
                    predicate.operands[0], Boolean.TRUE, predicate.names[0],
                    com.valsalia.country.Operators.toSqlString(predicate.operands[0]), options));
              }
            }
          } else {
            com.valsalia.country.SqlExpr expr = (com.valsalia.country.SqlExpr) conditions.get(k);

            if (predicate.pathIndices[0][predicate.pathIndices[0].length - 1] != predicate.pathIndices[1][predicate.pathIndices[1].length -
                1]) {
              if (((predicate.flags[0] > 0) &&
                  ((predicate.flags[0] & 0x80) == 0) ||
                  ((predicate.flags[0] & 0x80) != 0) &&
                  (hasSubqueryTable(query) || (last > 0) ||
                  (query.connection.options.current().rowThreshold >= 2500) &&
                  !hasConstantAt(conditions, predicates, last))) &&
                  (predicate.pathIndices[0][predicate.pathIndices[0].length - 1] == last)) {
                bound = true;

                if (expr instanceof FilterCondition) {
                  conditions.setAt(k, expr);
                } else {
                  Object left = expr.left;

                  if (left instanceof LazyValue) {
                    left = ((LazyValue) left).getSource();
                  }

                  Object right = expr.right;

                  if (right instanceof LazyValue) {
                    right = ((LazyValue) right).getSource();
                  }

                  conditions.setAt(k,
                    createExpression(query.cursors[predicate.pathIndices[0][(predicate.pathIndices[0].length -
                    1)]], expr.op, left, right, predicate.names[0],
                      com.valsalia.country.Operators.toSqlString(predicate.operands[0]), options));
                }
              } else if (((predicate.flags[1] > 0) &&
                  ((predicate.flags[1] & 0x80) == 0) ||
                  ((predicate.flags[1] & 0x80) != 0) &&
                  (hasSubqueryTable(query) || (last > 0) ||
                  (query.connection.options.current().rowThreshold >= 2500) &&
                  !hasConstantAt(conditions, predicates, last))) &&
                  (predicate.pathIndices[1][predicate.pathIndices[1].length - 1] == last)) {
                bound = true;
                // The expression is inverted so it is rebuilt against the second operand's cursor,
                // using names[1] and operands[1].
                expr.invert();

                Object left = expr.left;

                if (left instanceof LazyValue) {
                  left = ((LazyValue) left).getSource();
                }

                Object right = expr.right;

                if (right instanceof LazyValue) {
                  right = ((LazyValue) right).getSource();
                }

                conditions.setAt(k,
                  createExpression(query.cursors[predicate.pathIndices[1][(predicate.pathIndices[1].length -
                  1)]], expr.op, left, right, predicate.names[1],
                    com.valsalia.country.Operators.toSqlString(predicate.operands[1]), options));
              } else if (flag && (last == from) &&
                  (predicate.pathIndices[0][predicate.pathIndices[0].length - 1] == last) &&
                  (predicate.pathIndices[0][0] == -2147483546)) {
                // This condition is recorded in deferred under its last cursor and kept out of
                // both sets. It ends up in filter.keyPairs.
                deferred.append(last, k);
                continue;
              }
            }
          }
        }

        // Bound conditions become filter.mapping and are applied through prepareItem or
        // getBatchResult. The rest become filter.backupMapping and are checked row by row in
        // fillCell.
        if (bound) {
          boundSets[from][last].add(k);
        } else {
          localSets[from][last].add(k);
        }
      }
    }

    // The result is true if any predicate carried the leading marker.
    return flag;
  }

  /**
   * Returns true when some condition that is already a FilterCondition has a path ending at cursor
   * index.
   */
  private static final boolean hasConstantAt(
    com.dorlafen.global.ExprList conditions,
    com.dorlafen.global.ExprList predicates,
    int index) {
    for (int j = 0; j < predicates.size(); j++) {
      if (conditions.get(j) instanceof FilterCondition) {
        com.valsalia.sql.Predicate predicate = (com.valsalia.sql.Predicate) predicates.get(j);

        if (predicate.path[predicate.path.length - 1] == index) {
          return true;
        }
      }
    }

    return false;
  }

  private static void appendPlaceholderRow(
    com.dorlafen.global.ExprList conditions,
    com.dorlafen.global.ExprList predicates,
    AbstractResultSet resultSet,
    int index,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    com.valsalia.country.IndexPlan plan = new com.valsalia.country.IndexPlan(74, null);

    plan.setSource(resultSet);

    com.valsalia.country.ScalarValue value = new com.valsalia.country.ScalarValue(1041, plan);
    String s = AbstractTable.buildText(resultSet, value);
    int result = resultSet.doUpdate(value.typeCode, s, new Object[] {
        value, connectOptions
      });

    // Nothing is added unless doUpdate reports a positive result, and that result becomes the
    // predicate's only flag.
    if (result > 0) {
      com.valsalia.sql.Predicate predicate = new com.valsalia.sql.Predicate();

      predicate.path = new int[] { index };
      predicate.operands = new Object[] { value };
      predicate.pathIndices = new int[][] { { index } };
      predicate.names = new String[] { s };
      predicate.flags = new int[] { result };
      conditions.add(value);
      predicates.add(predicate);
    }
  }

  /**
   * Builds the ColumnFilter for query. With null or empty conditions it returns a filter whose
   * mappings are all null. A lone Boolean condition only sets "disabled": false disables the
   * filter, and true leaves it enabled with no conditions.
   */
  protected static ColumnFilter buildPlan(
    com.dorlafen.global.ExprList conditions,
    QueryState query,
    boolean reorder,
    int options) throws SQLException {
    int j = query.cursors.length;
    com.dorlafen.concurrent.ConnectOptions connectOptions = query.connection.connectOptions;
    int[] usage = null;

    // Per-cursor usage is counted only under this combination of connection options. Otherwise no
    // placeholder conditions are added.
    if ((connectOptions.kind == 2) && !connectOptions.forceFlag &&
        (connectOptions.rowThreshold >= 2500) && (connectOptions.getOption("url") == null)) {
      usage = new int[j];
    }

    if (query.cursors.length > 1) {
      // With more than one cursor, bit 1 is forced on in options before the predicates are built.
      options |= 1;
    }

    com.dorlafen.global.ExprList predicates = null;

    if (conditions != null) {
      predicates = new com.dorlafen.global.ExprList(conditions.size());

      for (int k = 0; k < conditions.size(); k++) {
        com.valsalia.sql.Predicate predicate = toPredicate(query, conditions.get(k),
            conditionAt(conditions, k, query, 16), options);

        predicates.add(predicate);

        // count how often each cursor is referenced by a usable condition
        if ((usage != null) && (predicate.flags != null)) {
          for (int m = 0; m < predicate.flags.length; m++) {
            // Only operands with a positive flag count as usable references. Indexes outside
            // 0..j-1 are ignored.
            if (predicate.flags[m] <= 0) {
              continue;
            }

            for (int n = 0; n < predicate.pathIndices[m].length; n++) {
              int cursor = predicate.pathIndices[m][n];

              if ((cursor >= 0) && (cursor < j)) {
                usage[cursor]++;
              }
            }
          }
        }
      }
    }

    if (usage != null) {
      for (int k = 0; k < query.cursors.length; k++) {
        // A result-set cursor that no usable condition references gets a placeholder predicate.
        // Conditions are created here if the query had none.
        if ((usage[k] == 0) &&
            (query.cursors[k] instanceof AbstractResultSet)) {
          if (conditions == null) {
            conditions = new com.dorlafen.global.ExprList();
            predicates = new com.dorlafen.global.ExprList();
          }

          appendPlaceholderRow(conditions, predicates, (AbstractResultSet) query.cursors[k],
            k, connectOptions);
        }
      }
    }

    ColumnFilter filter = new ColumnFilter();

    filter.backupMapping = new int[j][j][];
    filter.mapping = new int[j][j][];

    if ((conditions == null) || (conditions.size() == 0)) {
      return filter;
    }

    if ((conditions.size() == 1) && (conditions.get(0) instanceof Boolean)) {
      filter.disabled = !((Boolean) conditions.get(0)).booleanValue();

      return filter;
    }

    com.dorlafen.global.IntList constantIndexes = new com.dorlafen.global.IntList(conditions.size());
    com.dorlafen.global.PathList deferred = new com.dorlafen.global.PathList(j);
    com.dorlafen.global.IntList[][] localSets = new com.dorlafen.global.IntList[j][];
    com.dorlafen.global.IntList[][] boundSets = new com.dorlafen.global.IntList[j][];

    filter.valid = resolveCaseBranches(query, conditions, predicates, constantIndexes, deferred,
        localSets, boundSets, reorder, options);

    // Conditions from cursor 0 to k that are not a SqlExpr, or whose operator
    // isQueryOperatorSupported rejects, are moved to the diagonal cell [k][k].
    for (int k = 1; k < j; k++) {
      if (localSets[0][k] != null) {
        com.dorlafen.global.IntList set = localSets[0][k];

        // The loop walks backwards so that remove(m) does not shift entries that have not been
        // visited yet.
        for (int m = set.size() - 1; m >= 0; m--) {
          int conditionIndex = set.get(m);
          Object obj = conditions.get(conditionIndex);

          if (!(obj instanceof com.valsalia.country.SqlExpr) ||
              !isOperatorSupported((com.valsalia.country.SqlExpr) obj, query)) {
            set.remove(m);

            if (localSets[k][k] == null) {
              localSets[k][k] = new com.dorlafen.global.IntList(5);
            }

            localSets[k][k].add(conditionIndex);
          }
        }
      }
    }

    // Condition indexes in every mapping refer to positions in this array.
    filter.values = conditions.toArray();

    if (constantIndexes.size() > 0) {
      filter.positions = constantIndexes.toArray();
    }

    for (int k = 0; k < j; k++) {
      filter.backupMapping[k] = com.dorlafen.global.IntList.toIntArrays(localSets[k]);
      filter.mapping[k] = com.dorlafen.global.IntList.toIntArrays(boundSets[k]);
    }

    if (deferred.size() > 0) {
      filter.keyPairs = deferred.toArray();
    }

    return filter;
  }

  private static void fillDiagonal(
    com.valsalia.sql.ByteCursor[][] cells,
    int i,
    ColumnFilter filter,
    AbstractMetadataResult[] sources,
    com.dorlafen.concurrent.ExecutionContext context,
    int[] order,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // When i is 0, fromLevel is -1, so fillRowRange starts at level 0. For example, order {0, 2}
    // with i = 1 fills levels 1 to 2.
    int fromLevel = (i <= 0) ? (-1) : order[i - 1];
    int toLevel = order[i];

    for (int j = i; j < order.length; j++) {
      int index = order[j];

      fillRowRange(cells, index, filter, sources, context, fromLevel, toLevel, limit, connectOptions);

      // An empty cell at toLevel ends the pass. If the empty cell is off the diagonal, the
      // diagonal cell is also set to an empty cursor.
      if ((cells[index][toLevel] != null) && (cells[index][toLevel].rowCount() == 0L)) {
        if (index != toLevel) {
          cells[toLevel][toLevel] = new RangeCursor(new com.dorlafen.global.LongHolder(0L),
              false, 0);
        }

        return;
      }
    }
  }

  private static void fillRowRange(
    com.valsalia.sql.ByteCursor[][] cells,
    int index,
    ColumnFilter filter,
    AbstractMetadataResult[] sources,
    com.dorlafen.concurrent.ExecutionContext context,
    int fromLevel,
    int toLevel,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // Fills levels fromLevel+1 through toLevel inclusive and ticks the context once per level.
    for (int j = fromLevel + 1; j <= toLevel; j++) {
      fillCell(cells[index], j, index, sources[index], filter, limit, connectOptions);
      context.tick();
    }
  }

  protected static void fillColumn(
    com.valsalia.sql.ByteCursor[][] cells,
    int level,
    ColumnFilter filter,
    AbstractMetadataResult[] sources,
    com.dorlafen.concurrent.ExecutionContext context,
    int mode,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    for (int j = level; j < sources.length; j++) {
      fillCell(cells[j], level, j, sources[j], filter, limit, connectOptions);
      context.tick();

      if ((cells[j][level] != null) && (cells[j][level].rowCount() == 0L)) {
        // In mode 1003, an empty off-diagonal cell also empties the diagonal cell. Modes 1003 and
        // 1001 stop at the first empty cell, and other modes keep filling.
        if ((j != level) && (mode == 1003)) {
          cells[level][level] = new RangeCursor(new com.dorlafen.global.LongHolder(0L),
              false, 0);
        }

        if ((mode == 1003) || (mode == 1001)) {
          return;
        }
      }
    }
  }

  private static void fillCell(
    com.valsalia.sql.ByteCursor[] levels,
    int level,
    int index,
    AbstractMetadataResult source,
    ColumnFilter filter,
    int limit,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // scale the limit only while the product still fits in an int
    if (limit < 214748) {
      // For example, 214747 becomes 2,147,470,000, which is just under Integer.MAX_VALUE. Larger
      // limits are used unscaled.
      limit *= 10000;
    }

    if (level > 0) {
      // Each level starts from the previous level's cursor, so its conditions narrow what the
      // earlier levels produced. Level 0 starts with no cursor.
      levels[level] = levels[level - 1];
    } else {
      levels[level] = null;
    }

    int[] conditionIndexes = filter.mapping[level][index];

    if (conditionIndexes != null) {
      // The batch call is used only when there is more than one condition and no inherited cursor.
      if ((conditionIndexes.length > 1) && (levels[level] == null) &&
          (source instanceof AbstractResultSet)) {
        levels[level] = ((AbstractResultSet) source).getBatchResult(filter.values, conditionIndexes);
      } else {
        // The loop stops as soon as the running cursor has no rows, leaving the remaining
        // conditions unapplied.
        for (int m = 0;
            (m < conditionIndexes.length) &&
            ((levels[level] == null) || (levels[level].rowCount() != 0L)); m++) {
          com.valsalia.sql.ByteCursor previous = levels[level];

          levels[level] = source.prepareItem((FilterCondition) filter.values[conditionIndexes[m]]);

          if (previous != null) {
            levels[level] = joinRelations(previous, levels[level]);
          }
        }
      }
    }

    if ((filter.backupMapping[level][index] != null) &&
        ((level != index) || (level < (filter.backupMapping.length - 1)))) {
      com.valsalia.sql.ByteCursor previous = levels[level];

      if (source.getRowIdType() == Types.BIGINT) {
        // A BIGINT row id gets a RangeCursor, and any other row id type gets a ValueList. Either
        // way the starting capacity hint is 1000.
        levels[level] = new RangeCursor(new com.dorlafen.global.LongHolder(1000L),
            false, 0);
      } else {
        levels[level] = new ValueList(new com.dorlafen.global.ExprList(1000), false, 0);
      }

      releaseBuffer(source, previous);

      // At most "limit" rows are collected. Rows are added only when forceFlag is set or the
      // source has no more rows, and the filter must also match.
      while (hasNextMatch(source, previous, 1) && (levels[level].rowCount() < limit)) {
        if ((connectOptions.forceFlag || !source.hasMoreRows()) &&
            filter.matches(level, index, connectOptions.lockMode, connectOptions.lockTimeout)) {
          levels[level].add(source);
        }
      }
    }
  }

  private static com.valsalia.graph.RowSet selectRowSource(AbstractResultSet resultSet,
    ColumnFilter filter) throws SQLException {
    // Only the [0][0] mapping is used here. One condition uses prepareItem, several use a batch,
    // and none returns null.
    int[] conditionIndexes = filter.mapping[0][0];

    if (conditionIndexes != null) {
      if (conditionIndexes.length == 1) {
        return resultSet.prepareItem((FilterCondition) filter.values[conditionIndexes[0]]);
      }

      if (conditionIndexes.length > 1) {
        return resultSet.getBatchResult(filter.values, conditionIndexes);
      }
    }

    return null;
  }

  private static boolean canFillCell(
    int level,
    int index,
    AbstractMetadataResult[] sources,
    ColumnFilter filter,
    com.valsalia.graph.RowSet rows,
    boolean force,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // This requires force or an exhausted source. Off the diagonal, or before the last source, the
    // filter itself is not consulted.
    return (force || !sources[index].hasMoreRows()) &&
    ((level != index) || (index < (sources.length - 1)) ||
    filter.matches(level, index, connectOptions.lockMode, connectOptions.lockTimeout));
  }

  private static boolean canFillFrom(
    int index,
    AbstractMetadataResult[] sources,
    ColumnFilter filter,
    com.valsalia.graph.RowSet rows,
    boolean force,
    com.dorlafen.concurrent.ConnectOptions connectOptions) throws SQLException {
    // This has the same rule as canFillCell, but for the diagonal cell [index][index].
    return (force ||
    !sources[index].hasMoreRows()) &&
    ((index < (sources.length - 1)) ||
    filter.matches(index, index, connectOptions.lockMode, connectOptions.lockTimeout));
  }

  private static Object[] expandSelectItems(
    com.dorlafen.global.ObjectList items,
    ChildStatement statement) throws SQLException {
    com.dorlafen.global.ExprList expanded = new com.dorlafen.global.ExprList(items.size() * 3);

    for (int k = 0; k < items.size(); k++) {
      Object obj = items.get(k);

      if (obj instanceof String[]) {
        // A one-element String[] names a declared table, whose columns are expanded in place. An
        // unknown name throws.
        if (((String[]) obj).length == 1) {
          String s = ((String[]) obj)[0];
          int i = statement.lookup.indexOf(s);

          if (i < 0) {
            throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append(
                "Can't call the table ").append(s).append(
                " before it is declared.").toString(), 212992);
          }

          AbstractMetadataResult source = statement.sources[i];

          if ((source instanceof TableScan) &&
              !((TableScan) source).ownsColumns) {
            for (int l = 0; l < source.getColumnCount(); l++) {
              ResultValue column = source.getColumnAt(l);

              if (s.equalsIgnoreCase(column.getName()) ||
                  s.equalsIgnoreCase(column.getAlias())) {
                expanded.add(column);
              }
            }
          } else {
            for (int j = 0; j < source.getColumnCount(); j++) {
              expanded.add(source.getColumnAt(j));
            }
          }
        } else {
          // A longer String[] expands to every column of every source, in source order.
          for (int m = 0; m < statement.sources.length; m++) {
            for (int n = 0;
                n < statement.sources[m].getColumnCount(); n++) {
              expanded.add(statement.sources[m].getColumnAt(n));
            }
          }
        }
      } else {
        if (obj instanceof com.valsalia.country.ValueRef) {
          com.valsalia.country.ValueRef ref = (com.valsalia.country.ValueRef) obj;

          if (ref.getAlias() != null) {
            // The alias is keyed by k, which is the position in items and not the position in the
            // expanded list.
            statement.columnTypes.put(ref.getAlias(), k);
          }
        }

        expanded.add(obj);
      }
    }

    return expanded.toArray();
  }

  /**
   * Returns the first of the first "count" sets that contains any of values[from..to-1], or null
   * if none does.
   */
  private static com.dorlafen.global.IntList findCoveringSet(
    com.dorlafen.global.ObjectList sets,
    int count,
    int[] values,
    int from,
    int to) {
    for (int j = 0; j < count; j++) {
      com.dorlafen.global.IntList set = (com.dorlafen.global.IntList) sets.get(j);

      for (int k = from; k < to; k++) {
        if (set.contains(values[k])) {
          return set;
        }
      }
    }

    return null;
  }

  private static void addIfAbsent(com.dorlafen.global.IntList list, int value) {
    if (!list.contains(value)) {
      list.add(value);
    }
  }

  private static void addToAnySet(
    com.dorlafen.global.ObjectList sets,
    int value) {
    // The value becomes a new single-element set only if no existing set already holds it.
    for (int j = 0; j < sets.size(); j++) {
      if (((com.dorlafen.global.IntList) sets.get(j)).contains(value)) {
        return;
      }
    }

    com.dorlafen.global.IntList set = new com.dorlafen.global.IntList(5);

    sets.add(set);
    set.add(value);
  }

  private static void mergeRange(
    com.dorlafen.global.ObjectList sets,
    int[] values,
    int from,
    int to) {
    // The range is merged into the first overlapping set, or into a new set if none overlaps.
    // Duplicates are skipped.
    com.dorlafen.global.IntList set = findCoveringSet(sets, sets.size(), values, from,
        to);

    if (set == null) {
      set = new com.dorlafen.global.IntList((to - from) + 1);
      sets.add(set);
    }

    for (int j = from; j < to; j++) {
      if (!set.contains(values[j])) {
        set.add(values[j]);
      }
    }
  }

  private static int[] mergeSets(com.dorlafen.global.ObjectList sets) {
    // Going from the last set backwards, each set that overlaps an earlier one is folded into it
    // and removed. For example, {0,1},{2},{1,2} collapses to {0,1,2}.
    for (int k = sets.size() - 1; k > 0; k--) {
      int[] values = ((com.dorlafen.global.IntList) sets.get(k)).toArray();
      com.dorlafen.global.IntList covering = findCoveringSet(sets, k, values, 0,
          values.length);

      if (covering != null) {
        for (int i = 0; i < values.length; i++) {
          if (!covering.contains(values[i])) {
            covering.add(values[i]);
          }
        }

        sets.removeAt(k);
      }
    }

    com.dorlafen.global.IntList merged = new com.dorlafen.global.IntList();

    // The result concatenates the remaining sets in order, after compacting each one.
    for (int j = 0; j < sets.size(); j++) {
      com.dorlafen.global.IntList set = (com.dorlafen.global.IntList) sets.get(j);

      set.compact();
      merged.addAll(set);
    }

    return merged.toArray();
  }

  private static int[] filterByMask(
    com.dorlafen.global.IndexMask mask,
    int[] values) {
    // Keeps the mask indices whose recorded values overlap "values".
    com.dorlafen.global.IntList matched = new com.dorlafen.global.IntList(mask.size());
    int[] indices = mask.indices();

    for (int i = 0; i < indices.length; i++) {
      if (com.dorlafen.global.ArgumentUtil.overlaps(values,
            mask.get(indices[i]))) {
        matched.add(indices[i]);
      }
    }

    return matched.toArray();
  }

  private static void buildSelectList(
    Object[] items,
    ChildStatement statement,
    ColumnStore store,
    com.dorlafen.global.ObjectList sets,
    com.dorlafen.global.IndexMask mask) throws SQLException {
    com.dorlafen.global.ExprList selected = new com.dorlafen.global.ExprList(items.length);
    com.dorlafen.global.IntList lastSources = new com.dorlafen.global.IntList(items.length);

    for (int i = 0; i < items.length; i++) {
      int first = 0;
      int[] path;

      // A null row value depends on every source, so its path is 0 through sources.length-1.
      if ((items == statement.rowValues) && (statement.nulls != null) &&
          statement.nulls[i]) {
        path = new int[statement.sources.length];

        for (int k = 0; k < path.length; k++) {
          path[k] = k;
        }
      } else {
        path = findSourceIndexes(items, i, statement, 1);

        if (path[0] == -2147483546) {
          first = 1;
        }

        // resolve the first-table and last-table markers
        if (path[first] == -2147483544) {
          path[first] = 0;
        } else if (path[first] == -2147483543) {
          int count = statement.sources.length;

          if (count == 1) {
            path[first] = count - 1;
          } else {
            path = new int[] { count - 2, count - 1 };
          }
        }

        // Constants and row-id columns are left out of the select list, the sets and the mask.
        if ((path[first] == -2147483545) ||
            ((items[i] instanceof com.valsalia.country.ValueRef) &&
            (((com.valsalia.country.ValueRef) items[i]).getValue() instanceof RowIdColumn))) {
          continue;
        }
      }

      mergeRange(sets, path, first, path.length);
      // The mask is keyed by the position in "selected", so it stays aligned with store.values
      // after items are skipped.
      mask.record(selected.size(), path[first]);
      selected.add(items[i]);
      lastSources.add(path[path.length - 1]);
    }

    store.values = selected.toArray();
    store.positions = lastSources.toArray();

    store.flags = new boolean[store.values.length];
  }

  private static void buildGroupBy(
    com.dorlafen.global.ExprList keys,
    ChildStatement statement,
    ColumnStore store,
    com.dorlafen.global.ObjectList sets,
    com.dorlafen.global.IndexMask mask) throws SQLException {
    store.keys = keys.toArray();
    store.dirty = new boolean[store.keys.length];
    store.order = new int[store.keys.length];

    for (int i = 0; i < store.keys.length; i++) {
      int[] path = findSourceIndexes(store.keys, i, statement, 0);
      int first = 0;

      if (path[0] == -2147483546) {
        first = 1;
      }

      if (path[first] == -2147483544) {
        path[first] = 0;
      } else if (path[first] == -2147483543) {
        int count = statement.sources.length;

        if (count == 1) {
          path[first] = count - 1;
        } else {
          path = new int[] { count - 2, count - 1 };
        }
      }

      store.order[i] = path[path.length - 1];

      // store.order is set before this check, so it is already written when a constant key throws.
      if (path[first] == -2147483545) {
        throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append(
            "Please don't use ").append(store.keys[i]).append(
            ", one constant value, as Group By condition.").toString(), 270337);
      }

      mergeRange(sets, path, first, path.length);
      mask.record(i, path[first]);
    }
  }

  private static void buildOrderBy(
    com.dorlafen.global.ObjectList orders,
    ChildStatement statement,
    ColumnStore store,
    com.dorlafen.global.ObjectList sets,
    com.dorlafen.global.IndexMask mask) throws SQLException {
    store.rowKeys = new Object[orders.size()];
    store.newFlags = new boolean[store.rowKeys.length];
    store.sortedIndices = new int[store.rowKeys.length];

    for (int i = 0; i < orders.size(); i++) {
      Object obj = orders.get(i);
      Object key;
      boolean flag = false;

      // An Object[] entry carries its key at [0] and sets the per-key flag.
      if (obj instanceof Object[]) {
        key = ((Object[]) obj)[0];
        flag = true;
      } else {
        key = obj;
      }

      // a number refers to a position in the select list
      if (key instanceof Integer) {
        int position = ((Integer) key).intValue();

        // Positions are 1-based. A number outside 1 to rowValues.length is left as an Integer key.
        if ((position >= 1) && (position <= statement.rowValues.length)) {
          key = statement.rowValues[position - 1];
        }
      }

      store.rowKeys[i] = key;
      store.newFlags[i] = flag;

      int[] path = findSourceIndexes(store.rowKeys, i, statement, 1);
      int first = 0;

      if (path[0] == -2147483546) {
        first = 1;
      }

      if (path[first] == -2147483544) {
        path[first] = 0;
      } else if (path[first] == -2147483543) {
        int count = statement.sources.length;

        if (count == 1) {
          path[first] = count - 1;
        } else {
          path = new int[] { count - 2, count - 1 };
        }
      }

      store.sortedIndices[i] = path[path.length - 1];

      if (path[first] == -2147483545) {
        throw com.dorlafen.global.ExceptionFactory.create(new StringBuffer().append(
            "Please don't use ").append(key).append(
            ", one constant value, as Order By condition.").toString(), 270337);
      }

      mergeRange(sets, path, first, path.length);
      mask.record(i, path[first]);
    }
  }

}
