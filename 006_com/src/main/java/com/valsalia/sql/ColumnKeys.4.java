package com.valsalia.sql;

import com.dorlafen.global.BaseList;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.PositionMap;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.RowCursor;
import com.valsalia.cursor.CursorLink;
import com.valsalia.cursor.IntVector;
import com.valsalia.cursor.LobLocator;
import com.valsalia.cursor.ReferenceTracker;
import com.valsalia.cursor.TableLink;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import java.sql.SQLException;

public final class ColumnKeys
{
  private static final int BLOCK_SIZE = 4;

  private static boolean buildAssignments(Statement stmt,
                                          ObjectArrayList join,
                                          IntList remaining,
                                          ReferenceTracker refs,
                                          IntList[][] all,
                                          IntList[][] some,
                                          boolean reorder,
                                          int scopeFlags) throws SQLException {
    // With more than one column definition, bit 1 is set in the flags passed to every helper and
    // Decorator below.
    if (stmt.columnDefs.length > 1) {
      scopeFlags |= 1;
    }
    // given runs parallel to join: given.get(e) describes join.get(e), and every index e stored in
    // buckets, remaining or refs points into both.
    ObjectArrayList given = new ObjectArrayList(join.size());
    for (int a = 0; a < join.size(); ++a) {
      given.add(mergeKeyEntry(stmt,join.get(a), findKeyColumns(join, a, stmt, 16),
                              scopeFlags));
    }
    int len = stmt.columnDefs.length;
    for (int a = 0; a < len; ++a) {
      stmt.columnDefs[a].collectBindings(a, join, given, scopeFlags,
                                         stmt.handle.config.deferred, reorder);
    }
    // This runs before any entry index is recorded, so all recorded indexes use the final order.
    if (reorder) {
      reorderJoins(stmt, join, given, scopeFlags);
    }
    for (int a = 0; a < len; ++a) {
      all[a] = IntList.arrayOf(len, given.size());
      some[a] = IntList.arrayOf(len, given.size());
    }
    boolean unrelate = false;
    for (int e = 0; e < given.size(); ++e) {
      boolean flag1 = false;
      Tuple tp = (Tuple) given.get(e);
      // A path that starts with -2147483546 is read from slot 1, and the whole plan is then
      // reported as unrelated.
      int b = tp.path[0] == -2147483546 ? 1 : 0;
      if (b != 0) { unrelate = true; }
      // -2147483544 maps to column 0. -2147483543 maps to the last column, or to the last two
      // columns when there is more than one; with 3 columns the path becomes {1, 2}.
      if (tp.path[b] == -2147483544) {
        tp.path[b] = 0;
      }
      else if (tp.path[b] == -2147483543) {
        if (len == 1) {
          tp.path[b] = len - 1;
        }
        else {
          tp.path = new int[] { len - 2, len - 1};
        }
      }
      // Entries marked -2147483545 join no bucket and are returned through remaining, which
      // becomes paramIndexes.
      if (tp.path[b] == -2147483545) {
        remaining.add(e);
        continue;
      }
      // The bucket is [row][idx]: idx is the last column of the path and row is one past the
      // column before it. Path {0, 2} gives row 1 and idx 2, and a one-column path gives row 0.
      int idx = tp.path[tp.path.length - 1];
      int row = 0;
      if (tp.path.length - 1 > b) {
        row = tp.path[tp.path.length - 2] + 1;
      }
      else if (stmt.columnDefs[idx] instanceof ExprFilter && tp.bounds != null &&
               tp.operands.length == 2
               && tp.bounds[0][tp.bounds[0].length - 1] != tp.bounds[1][tp.bounds[1].length - 1]) {
        if (((ExprFilter) stmt.columnDefs[idx]).accepts( (RowSource) join.get(e))) {
          continue;
        }
      }
      // Entries flagged here go to some, which becomes primaryCache, and are replaced in join by a
      // Decorator. All other entries go to all, which becomes secondaryCache.
      if (tp.bounds != null) {
        if (tp.flags.length == 1) {
          if (tp.flags[0] > 0 && (tp.flags[0] & 0x80) == 0 ||
              (tp.flags[0] & 0x80) != 0 && (idx > 0 || hasSelectBody(stmt))) {
            flag1 = true;
            if (tp.operands[0] instanceof Decorator) {
              join.set(e, tp.operands[0]);
            }
            else {
              join.set(e, new Decorator(0, 1036, tp.operands[0],
                                        Boolean.TRUE, tp.exprs[0], scopeFlags));
            }
          }
        }
        else {
          RowSource cmp = (RowSource) join.get(e);
          if (tp.bounds[0][tp.bounds[0].length - 1] != tp.bounds[1][tp.bounds[1].length - 1]) {
            if ( (tp.flags[0] > 0 && (tp.flags[0] & 0x80) == 0 ||
                  (tp.flags[0] & 0x80) != 0 && (idx > 0 || hasSelectBody(stmt)))
                &&
                tp.bounds[0][tp.bounds[0].length - 1] == idx) {
              flag1 = true;
              if (cmp instanceof Decorator) {
                join.set(e, cmp);
              }
              else {
                Object ov1 = cmp.leftValue;
                if (ov1 instanceof Proxy) {
                  ov1 = ( (Proxy) ov1).getSource();
                }
                Object ov2 = cmp.rightValue;
                if (ov2 instanceof Proxy) {
                  ov2 = ( (Proxy) ov2).getSource();
                }
                join.set(e, new Decorator(0, cmp.opCode, ov1, ov2, tp.exprs[0],
                                          scopeFlags));
              }
            }
            else if ( (tp.flags[1] > 0 && (tp.flags[1] & 0x80) == 0 ||
                  (tp.flags[1] & 0x80) != 0 && (idx > 0 || hasSelectBody(stmt)))
                &&
                tp.bounds[1][tp.bounds[1].length - 1] == idx) {
              flag1 = true;
              cmp.reset();
              Object ov1 = cmp.leftValue;
              if (ov1 instanceof Proxy) {
                ov1 = ( (Proxy) ov1).getSource();
              }
              Object ov2 = cmp.rightValue;
              if (ov2 instanceof Proxy) {
                ov2 = ( (Proxy) ov2).getSource();
              }
              join.set(e, new Decorator(0, cmp.opCode, ov1, ov2, tp.exprs[1],
                                        scopeFlags));
            }
            else {
              // An unrelated entry whose left bound starts with the marker and ends on its own
              // diagonal cell is recorded in refs instead of a bucket.
              if (unrelate && idx == row &&
                  tp.bounds[0][tp.bounds[0].length - 1] == idx &&
                  tp.bounds[0][0] == -2147483546) {
                refs.mark(idx, e);
                continue;
              }
            }
          }
        }
      }
      (flag1 ? some : all) [row][idx].add(e);
    }
    return unrelate;
  }

  protected static ParamBinding createPlan(ObjectArrayList join,
                                           Statement stmt, boolean reorder,
                                           int scopeFlags) throws SQLException {
    int len = stmt.columnDefs.length;
    ParamBinding param = new ParamBinding();
    param.secondaryCache = new int[len][len][];
    param.primaryCache = new int[len][len][];
    // With no conditions, both caches hold only null cells.
    if (join == null || join.size() == 0) {
      return param;
    }
    // A single Boolean condition only sets bound to its negation.
    if (join.size() == 1 && join.get(0) instanceof Boolean) {
      param.bound = ! (Boolean) join.get(0);
      return param;
    }
    IntList ds = new IntList(join.size());
    ReferenceTracker refs = new ReferenceTracker(len);
    IntList[][] all = new IntList[len][];
    IntList[][] some = new IntList[len][];
    param.binding = ColumnKeys.buildAssignments(stmt, join, ds, refs, all, some,
                                                reorder, scopeFlags);
    // In row 0, entries that are not executable row sources move to the diagonal cell of their
    // column. The loop walks backwards so removeAt does not shift unvisited entries.
    for (int a = 1; a < len; ++a) {
      if (all[0][a] == null) {
        continue;
      }
      IntList sec2 = all[0][a];
      for (int b = sec2.size() - 1; b >= 0; --b) {
        int operation = sec2.get(b);
        Object join1 = join.get(operation);
        boolean join2 = join1 instanceof RowSource &&
            isExecutable( (RowSource) join1, stmt);
        if (!join2) {
          sec2.removeAt(b);
          if (all[a][a] == null) {
            all[a][a] = new IntList(5);
          }
          all[a][a].add(operation);
        }
      }
    }
    // params holds join after Decorator replacement, and every cache index points into it.
    param.params = join.toArray();
    if (ds.size() > 0) {
      param.paramIndexes = ds.toArray();
    }
    for (int a = 0; a < len; ++a) {
      param.secondaryCache[a] = IntList.flatten(all[a]);
      param.primaryCache[a] = IntList.flatten(some[a]);
    }
    if (refs.count() > 0) {
      param.refs = refs.toArray();
    }
    return param;
  }

  private static void evaluateSpan(AbstractCursor2[][] cur, int r, ParamBinding param,
                                   Expression[] sources,
                                   RowCursor procs,
                                   int[] cols, int mode,
                                   ConnectionConfig config) throws SQLException {
    // l is the previous column in cols, or -1 for the first, so evaluateRange fills cells l+1
    // through k. For cols {0, 2, 3} with r = 1, cells 1 and 2 are filled.
    int l = r <= 0 ? -1 : cols[r - 1];
    int k = cols[r];
    for (int i = r; i < cols.length; ++i) {
      int j = cols[i];
      ColumnKeys.evaluateRange(cur, j, param, sources, procs, l, k, mode, config);
      // An empty result stops the span. When it came from another row, the diagonal cell of k is
      // also set empty.
      if (cur[j][k] == null || cur[j][k].getCount() != 0) {
        continue;
      }
      if (j != k) {
        cur[k][k] = new BitSetIndex(new IntList(0), false, 0);
      }
      break;
    }
  }

  private static void evaluateRange(AbstractCursor2[][] cur, int r, ParamBinding param,
                                    Expression[] sources,
                                    RowCursor procs,
                                    int l, int u, int mode,
                                    ConnectionConfig config) throws SQLException {
    for (int i = l + 1; i <= u; ++i) {
      ColumnKeys.evaluateCell(cur[r], i, r, sources[r], param, mode, config);
      procs.advance();
    }
  }

  protected static void evaluateAll(AbstractCursor2[][] cur, int r, ParamBinding param,
                                 Expression[] sources,
                                 RowCursor procs, int type, int mode,
                                 ConnectionConfig config) throws SQLException {
    for (int i = r; i < sources.length; ++i) {
      ColumnKeys.evaluateCell(cur[i], r, i, sources[i], param, mode, config);
      procs.advance();
      if (cur[i][r] == null || cur[i][r].getCount() != 0) {
        continue;
      }
      // Types 1003 and 1001 stop at the first empty result, and only 1003 also marks the diagonal
      // cell empty. Other types evaluate every row.
      if (i != r && type == 1003) {
        cur[r][r] = new BitSetIndex(new IntList(0), false, 0);
      }
      if (type == 1003 ||
          type == 1001) {
        break;
      }
    }
  }

  private static void evaluateCell(AbstractCursor2[] cursors, int index, int offset,
                                   Expression cursor,
                                   ParamBinding param,
                                   int maxCtr,
                                   ConnectionConfig config) throws SQLException {
    // small limits are scaled up while staying below Integer.MAX_VALUE
    if (maxCtr < 214748) {
      // 214747 becomes 2147470000, still below 2147483647, while 214748 and above are left as they
      // are because times 10000 they would overflow. A zero limit stays zero, so the scan loop
      // below never adds a row.
      maxCtr *= 10000;
    }
    // Each cell starts from the cursor of the cell before it in the same row, so every cell can
    // only narrow the earlier result. Cell 0 starts from null.
    if (index > 0) {
      cursors[index] = cursors[index - 1];
    }
    else {
      cursors[index] = null;
    }
    int[] indexes = param.primaryCache[index][offset];
    if (indexes != null) {
      if (indexes.length > 1 && cursors[index] == null &&
          cursor instanceof Placeholder) {
        cursors[index] = ( (Placeholder) cursor).resolveMulti(param.params, indexes, config.session);
      }
      else {
        // Primary entries are applied one at a time, each merged with the result so far, and the
        // loop stops as soon as the result is empty.
        for (int h = 0; h < indexes.length &&
                    (cursors[index] == null || cursors[index].getCount() != 0); ++h) {
          AbstractCursor2 vstk2 = cursors[index];
          cursors[index] = cursor.apply( (Decorator) param.params[indexes[h]], config.session);
          if (vstk2 != null) {
            cursors[index] = ColumnKeys.mergeCursors(vstk2, cursors[index]);
          }
        }
      }
    }
    // This returns when the cell has no secondary entries. It also returns for the diagonal cell
    // of the last column, whose secondary entries are not scanned here; isJoinable and
    // isSelfJoinable apply checkRow only for that cell.
    if (param.secondaryCache[index][offset] == null ||
        index == offset && index >= param.secondaryCache.length - 1) {
      return;
    }
    AbstractCursor2 idx2 = cursors[index];
    if (cursor.getKind() == 4) {
      cursors[index] = new BitSetIndex(new IntList(1000), false, 0);
    }
    else {
      cursors[index] = new BinaryColumn(new IntVector(1000), false, 0);
    }
    ColumnKeys.bindCursor(cursor, idx2);
    // This keeps only rows of the earlier cursor that pass the secondary check, capped at maxCtr
    // rows. The new cursor is a BitSetIndex when the kind is 4 and a BinaryColumn otherwise.
    while (ColumnKeys.checkRow(cursor, idx2, 1) && cursors[index].getCount() < maxCtr) {
      if ( (config.lazy || !cursor.hasMore()) &&
          param.checkRow(index, offset, config.session, config.options)) {
        cursors[index].readFrom(cursor);
      }
    }
  }

  private static LobLocator findSingleResult(Placeholder cursor, ParamBinding param,
                                             int offset) throws SQLException {
    // Only cell [0][0] is consulted, and this returns null when it has no primary entries.
    int[] indexes = param.primaryCache[0][0];
    if (indexes != null) {
      if (indexes.length == 1) {
        return cursor.resolveSingle( (Decorator) param.params[indexes[0]], offset);
      }
      else if (indexes.length > 1) {
        return cursor.resolveMulti(param.params, indexes, offset);
      }
    }
    return null;
  }

  private static boolean isJoinable(int l, int r, Expression[] cursors,
                                    ParamBinding param, LobLocator locator,
                                    boolean prepared,
                                    ConnectionConfig config) throws SQLException {
    // The row check runs only for the diagonal cell of the last column, which evaluateCell leaves
    // unscanned.
    return (prepared || !cursors[r].hasMore()) &&
        (l != r || r < cursors.length - 1 ||
         param.checkRow(l, r, config.session, config.options));
  }

  private static boolean isSelfJoinable(int i, Expression[] cursors, ParamBinding param,
                                        LobLocator locator,
                                        boolean prepared,
                                        ConnectionConfig config) throws SQLException {
    return (prepared || !cursors[i].hasMore()) &&
        (i < cursors.length - 1 || param.checkRow(i, i, config.session, config.options));
  }

  private static Object[] expandColumns(BaseList columns,
                                        SelectQuery stmt) throws SQLException {
    ObjectArrayList list = new ObjectArrayList(columns.size() * 3);
    for (int i = 0; i < columns.size(); ++i) {
      Object column = columns.get(i);
      // A one-name String[] expands one table's columns, and any other String[] expands the
      // columns of every source.
      if (column instanceof String[]) {
        if ( ( (String[]) column).length == 1) {
          String name = ( (String[]) column)[0];
          int index = stmt.nameIndex.indexOf(name);
          if (index < 0) {
            throw ErrorFactory.create("Can't call the table " + name +
                                      " before it is declared.",
                                      212992);
          }
          Expression expression = stmt.sources[index];
          // For a non-correlated constant source, only columns whose table or alias matches the
          // name, ignoring case, are taken.
          if (expression instanceof ConstantExpr && ! ( (ConstantExpr) expression).correlated) {
            for (int a = 0; a < expression.getColumnCount(); ++a) {
              Operator col = expression.getColumn(a);
              if (name.equalsIgnoreCase(col.getTable()) ||
                  name.equalsIgnoreCase(col.getAlias())) {
                list.add(col);
              }
            }
          }
          else {
            for (int a = 0; a < expression.getColumnCount(); ++a) {
              list.add(expression.getColumn(a));
            }
          }
        }
        else {
          for (int i1 = 0; i1 < stmt.sources.length; ++i1) {
            for (int i2 = 0; i2 < stmt.sources[i1].getColumnCount(); ++i2) {
              list.add(stmt.sources[i1].getColumn(i2));
            }
          }
        }
      }
      else {
        if (column instanceof DbValue) {
          DbValue val = (DbValue) column;
          if (val.getLabel() != null) {
            // The label is registered with its position in columns, not its position in the
            // expanded result.
            stmt.table.register(val.getLabel(), i);
          }
        }
        list.add(column);
      }
    }
    return list.toArray();
  }

  /**
   * This returns the first of the first size sets that shares any of keys[l..u), or null.
   */
  private static IntList findMatchingSet(BaseList all, int size, int[] keys, int l,
                                         int u) {
    for (int a = 0; a < size; ++a) {
      IntList existing = (IntList) all.get(a);
      for (int b = l; b < u; ++b) {
        if (existing.contains(keys[b])) {
          return existing;
        }
      }
    }
    return null;
  }

  private static void markIndex(IntList list, int index) {
    if (!list.contains(index)) {
      list.add(index);
    }
  }

  private static void addToAnySet(BaseList all, int index) {
    for (int a = 0; a < all.size(); ++a) {
      IntList existing = (IntList) all.get(a);
      if (existing.contains(index)) {
        return;
      }
    }
    IntList list = new IntList(5);
    all.add(list);
    list.add(index);
  }

  private static void addIndexes(BaseList all, int[] keys, int b, int len) {
    IntList set = null;
    if ( (set = ColumnKeys.findMatchingSet(all, all.size(), keys, b, len)) == null) {
      set = new IntList(len - b + 1);
      all.add(set);
    }
    for (int i = b; i < len; ++i) {
      if (!set.contains(keys[i])) {
        set.add(keys[i]);
      }
    }
  }

  /**
   * Walking from the end, each set is folded into an earlier set that shares a key, and then the
   * sets are sorted and concatenated. {0,1}, {2}, {1,3} becomes {0,1,3}, {2}, giving [0,1,3,2].
   */
  private static int[] mergeSets(BaseList all) {
    for (int a = all.size() - 1; a > 0; --a) {
      int[] second = ( (IntList) all.get(a)).toArray();
      IntList main = null;
      if ( (main = ColumnKeys.findMatchingSet(all, a, second, 0, second.length)) == null) {
        continue;
      }
      for (int b = 0; b < second.length; ++b) {
        if (!main.contains(second[b])) {
          main.add(second[b]);
        }
      }
      all.removeAt(a);
    }
    IntList union = new IntList();
    for (int a = 0; a < all.size(); ++a) {
      IntList set = (IntList) all.get(a);
      set.sort();
      union.addAll(set);
    }
    return union.toArray();
  }

  /**
   * This returns the keys of c whose mapped value appears in indexes.
   */
  private static int[] filterIndexes(PositionMap c, int[] indexes) {
    IntList result = new IntList(c.size());
    int[] all = c.keys();
    for (int i = 0; i < all.length; ++i) {
      if (ByteArrayUtil.contains(indexes, c.get(all[i]))) {
        result.add(all[i]);
      }
    }
    return result.toArray();
  }

  private static void collectSelectItems(Object[] direct, SelectQuery stmt,
                                         GroupSpec spec, BaseList all,
                                         PositionMap positionMap) throws SQLException {
    ObjectArrayList myIndexes = new ObjectArrayList(direct.length);
    IntList keys = new IntList(direct.length);
    for (int i = 0; i < direct.length; ++i) {
      int b = 0;
      int[] indexes = null;
      // An item flagged in nullMask depends on every source, 0 through n-1.
      if ( (direct == stmt.cells) && stmt.nullMask != null &&
          stmt.nullMask[i]) {
        indexes = new int[stmt.sources.length];
        for (int h = 0; h < indexes.length; ++h) {
          indexes[h] = h;
        }
      }
      else {
        indexes = findKeyColumns(direct, i, stmt, 1);
        if (indexes[0] == -2147483546) {
          b = 1;
        }
        if (indexes[b] == -2147483544) {
          indexes[b] = 0;
        }
        else if (indexes[b] == -2147483543) {
          int lens = stmt.sources.length;
          if (lens == 1) {
            indexes[b] = lens - 1;
          }
          else {
            indexes = new int[] {lens - 2, lens - 1};
          }
        }
        // Constant items and row-id values are skipped, so selectExprs may be shorter than direct.
        // The positionMap keys count kept items only.
        if (indexes[b] == -2147483545 ||
            (direct[i] instanceof DbValue &&
             ( (DbValue) direct[i]).getValue() instanceof RowIdColumn)) {
          continue;
        }
      }
      ColumnKeys.addIndexes(all, indexes, b, indexes.length);
      positionMap.put(myIndexes.size(), indexes[b]);
      myIndexes.add(direct[i]);
      keys.add(indexes[indexes.length - 1]);
    }
    spec.selectExprs = myIndexes.toArray();
    spec.selectIndexes = keys.toArray();
    spec.selectFlags = new boolean[spec.selectExprs.length];
  }

  private static void collectGroupBy(ObjectArrayList list, SelectQuery stmt,
                                     GroupSpec spec, BaseList all,
                                     PositionMap positionMap) throws SQLException {
    spec.groupExprs = list.toArray();
    spec.groupFlags = new boolean[spec.groupExprs.length];
    spec.groupSlots = new int[spec.groupExprs.length];
    for (int i = 0; i < spec.groupExprs.length; ++i) {
      int b = 0;
      int[] indexes = ColumnKeys.findKeyColumns(spec.groupExprs, i, stmt, 0);
      if (indexes[0] == -2147483546) {
        b = 1;
      }
      if (indexes[b] == -2147483544) {
        indexes[b] = 0;
      }
      else if (indexes[b] == -2147483543) {
        int lens = stmt.sources.length;
        if (lens == 1) {
          indexes[b] = lens - 1;
        }
        else {
          indexes = new int[] {lens - 2, lens - 1};
        }
      }
      // The slot is written before the constant check, so a thrown error can leave it filled.
      spec.groupSlots[i] = indexes[indexes.length - 1];
      if (indexes[b] == -2147483545) {
        throw ErrorFactory.create("Please don't use " + spec.groupExprs[i] +
                                  ", one constant value, as Group By condition.",
                                  270337);
      }
      ColumnKeys.addIndexes(all, indexes, b, indexes.length);
      positionMap.put(i, indexes[b]);

    }
  }

  private static void collectOrderBy(BaseList list, SelectQuery stmt,
                                     GroupSpec spec, BaseList all,
                                     PositionMap positionMap) throws SQLException {
    spec.orderExprs = new Object[list.size()];
    spec.orderFlags = new boolean[spec.orderExprs.length];
    spec.orderIndexes = new int[spec.orderExprs.length];
    for (int i = 0; i < list.size(); ++i) {
      Object cursor = list.get(i);
      boolean wrapped = false;
      if (cursor instanceof Object[]) {
        wrapped = true;
        cursor = ( (Object[]) cursor)[0];
      }
      // A position k from 1 to cells.length is replaced by the k-th select cell. Any other Integer
      // is kept as it is.
      if (cursor instanceof Integer) {
        int k = ( (Integer) cursor).intValue();
        if (k < 1 || k > stmt.cells.length) {
          ;
        }
        // never throws exception.
        else {
          cursor = stmt.cells[k - 1];
        }
      }
      spec.orderExprs[i] = cursor;
      spec.orderFlags[i] = wrapped;
      int b = 0;
      int[] indexes = ColumnKeys.findKeyColumns(spec.orderExprs, i, stmt, 1);
      if (indexes[0] == -2147483546) {
        b = 1;
      }
      if (indexes[b] == -2147483544) {
        indexes[b] = 0;
      }
      else if (indexes[b] == -2147483543) {
        int lens = stmt.sources.length;
        if (lens == 1) {
          indexes[b] = lens - 1;
        }
        else {
          indexes = new int[] {lens - 2, lens - 1};
        }
      }
      spec.orderIndexes[i] = indexes[indexes.length - 1];
      if (indexes[b] == -2147483545) {
        throw ErrorFactory.create("Please don't use " + cursor +
                                  ", one constant value, as Order By condition.",
                                  270337);
      }
      ColumnKeys.addIndexes(all, indexes, b, indexes.length);
      positionMap.put(i, indexes[b]);
    }
  }

  private static void fillConstants(BaseList all, Object[] constants,
                                    boolean[] flags, int oj,
                                    String pre) {
    Object[] arr = new Object[constants.length];
    int count = 0;
    for (int i = 0; i < constants.length; ++i) {
      if (!flags[i]) {
        continue;
      }
      try {
        arr[i] = RowUtil.normalize(constants[i], oj, pre);
        if (constants[i] != null) {
          ++count;
        }
      }
      catch (SQLException se) {
        continue;
      }
    }
    // A row is added only when every constant is flagged, normalizes without error, and is
    // non-null. An empty constants array adds an empty row.
    if (count == constants.length) {
      all.add(arr);
    }
  }

  protected static final void bindCursor(Expression cursor, CursorLink link) throws SQLException {
    if (link == null) {
      cursor.bind();
    }
    else {
      // With a link, the cursor itself is bound only when it is a ViewExpr or ConstantExpr, and
      // the link is always bound. unbindCursor must mirror this.
      if (cursor instanceof ViewExpr || cursor instanceof ConstantExpr) {
        cursor.bind();
      }
      link.bind();
    }
  }

  protected static final void unbindCursor(Expression cursor, CursorLink link) throws SQLException {
    if (link == null) {
      cursor.unbind();
    }
    else {
      if (cursor instanceof ViewExpr || cursor instanceof ConstantExpr) {
        cursor.unbind();
      }
      link.unbind();
    }
  }

  protected static final void bindTable(TableLink table) throws SQLException {
    table.bind();
  }

  protected static final void unbindTable(TableLink table) throws SQLException {
    table.unbind();
  }

  protected static boolean checkRow(Expression cursor, LobLocator locator, int mode) throws SQLException {
    if (locator == null) {
      return cursor.next(mode);
    }
    // The cursor seeks only after the locator has advanced to a row.
    return locator.next(mode) && cursor.seek(locator);
  }
}
