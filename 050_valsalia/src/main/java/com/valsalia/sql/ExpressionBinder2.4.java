package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.cursor.IndexPath;
import com.valsalia.cursor.Navigable;
import com.valsalia.cursor.PositionList;
import com.valsalia.cursor.RowNavigator;
import com.valsalia.expr.BinaryWriter;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntList;
import com.valsalia.global.IntMap;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;
import java.sql.SQLException;

final public class ExpressionBinder2 {
	static private final int FLAG_BIT_8 = 0x8;

    static private void fillColumnRange(final ScrollableCursor[][] ret, final int index, final ValueChecker matche, final ByteSource[] rsorig,
            final int from, final int to, final int limit, final ExecutionContext context) throws SQLException {
        // Fills layers from + 1 through to, inclusive, for the entry at index.
        for (int i = from + 1; i <= to; i++) {
            fillCell(ret[index], i, index, rsorig[index], matche, limit, context);
        }
    }
    

    // Fills the cursors of every layer from index on; stops early once a layer has no rows
    static protected void fillRows(final ScrollableCursor[][] ret, final int index, final ValueChecker matche, final ByteSource[] rsorig,
            final int type, final int limit, final ExecutionContext context) throws SQLException {
        for (int i = index; i < rsorig.length; i++) {
            fillCell(ret[i], index, i, rsorig[i], matche, limit, context);
            if (ret[i][index] != null && ret[i][index].getRowCount() == 0) {
                // With type 46, an empty later layer makes the starting layer's own cursor empty
                // as well, so no combined row can come out of it. Types 46 and 51 also stop
                // filling the remaining layers.
                if (i != index && type == 46) {
                    ret[index][index] = new IntListVector(new IntList(0), false, 0);
                }
                if (type == 46 || type == 51)
                {
                    return;
                }
            }
        }
    }
    
private static void fillCell(final ScrollableCursor[] target, final int layer,
            final int valueIdx, final ByteSource src, final ValueChecker matche,
                final int limit, final ExecutionContext context) throws SQLException {
        // small limits are scaled up
        final int saveLimit = limit < 214748 ? limit * 10000 : limit;
        if (layer > 0) {
            // A layer starts from the cursor of the previous layer, so the conditions narrow what
            // the outer layers already found. Layer 0 starts from nothing.
            target[layer] = target[layer - 1];
        } else {
            target[layer] = null;
        }
        int[] cols = matche.columnIndexes[layer][valueIdx];
        if (cols != null) {
            if (cols.length > 1 && target[layer] == null && src instanceof AbstractResultSet) {
                target[layer] = ((AbstractResultSet) src).getValueSetFromArrays(matche.values, cols, context.mode);
            } else {
                // Each condition's set is joined with the result so far. The loop stops early once
                // the combined cursor has no rows, because later joins cannot add rows back.
                for (int i = 0; i < cols.length && (target[layer] == null || target[layer].getRowCount() != 0); i++) {
                    final ScrollableCursor last = target[layer];
                    target[layer] = src.getValueSet(
                            (Condition) matche.values[cols[i]], context.mode);
                    if (last != null) {
                        target[layer] = joinDataSets(last, target[layer]);
                    }
                }
            }
        }

        // key conditions are checked row by row
        if (matche.keyIndexes[layer][valueIdx] != null &&
                (layer != valueIdx || layer < matche.keyIndexes.length - 1))
        {
            final ScrollableCursor more = target[layer];
            target[layer] = src.getStorageType() == 4
                    ? (ScrollableCursor) new IntListVector(new IntList(1000), false, 0)
                    : (ScrollableCursor) new LobImpl(new PositionList(1000), false, 0);
            releaseCursor(src, more);
            // This walks the previous cursor, or the whole source when that cursor is null, and
            // copies matching rows into the fresh list. Collection stops at saveLimit rows.
            while (seekRow(src, more, 1) &&
                    target[layer].getRowCount() < saveLimit) {
                // Deleted rows are skipped unless the context is strict.
                if (context.strict || !src.isDeleted()) {
                    if (matche.validateAt(layer, valueIdx, context.mode, context.encoding)) {
                        target[layer].appendFrom(src);
                    }
                }
            }
        }
    }    
    static private IndexPath resolveKeyRange(final AbstractResultSet reader, final ValueChecker matche, final int mode)
          throws SQLException {
        final int[] range = matche.columnIndexes[0][0];
        // A single condition column gives a single-condition set, and several columns give a
        // combined set. A null or empty entry returns null, which seekRow treats as a full scan.
        if (range != null) {
            if (range.length == 1) {
                return reader.getValueSet((Condition) matche.values[range[0]], mode);
            } else if (range.length > 1) {
                return reader.getValueSetFromArrays(matche.values, range, mode);
            }
        }
        return null;
    }

    static private boolean canStepRow(final int valueIdx, final int layer, final ByteSource[] seeker,
            final ValueChecker checker, final IndexPath range, final boolean strict,
            final ExecutionContext context) throws SQLException {
        // A deleted row fails unless strict. Row conditions are evaluated here only when valueIdx
        // equals layer and that layer is the last one; every other combination passes without a
        // check.
        return (strict || !seeker[layer].isDeleted()) &&
                ((valueIdx != layer || layer < seeker.length - 1) ||
                        checker.validateAt(
                                valueIdx, layer, context.mode,
                                context.encoding));

    }

    // ----------------------------------------------------------------------
    // SELECT/GROUP/ORDER
    // ----------------------------------------------------------------------
    static private Object[] expandSelectItems(final ResultQueue items, final BaseCursorState state) throws SQLException {
        final ObjectList all = new ObjectList(items.size() * 3);
        for (int i = 0; i < items.size(); i++) {
            final Object item = items.get(i);
            if (item instanceof String[]) {
                // one name expands that table's columns, otherwise all tables' columns
                if (((String[]) item).length == 1) {
                    final String tableName = (((String[]) item)[0]);
                    final int pos = state.tableNames.indexOf(tableName);
                    if (pos < 0) {
                        throw SQLState.SQLException(
                                "Can't call the table " + tableName +
                                " before it is declared.", 212992);
                    }
                    final ByteSource src = state.sources[pos];
                    // A non-lateral join mixes several tables, so only columns whose table name or
                    // alias equals the requested name, ignoring case, are taken.
                    if (src instanceof JoinCursor && ! ((JoinCursor)src).lateral) {
                        for(int k=0; k<src.getColumnCount(); k++) {
                            final ColumnDescriptor desc = src.getColumn(k);
                            final TableName realMeta = desc.getTableName();
                            if(realMeta!=null && 
                                    (tableName.equalsIgnoreCase(realMeta.getName()) ||
                                            tableName.equalsIgnoreCase(realMeta.getAlias()))) {
                                all.add(desc);
                            }
                        }
                    }
                    else {                         
                        for (int k = 0; k < src.getColumnCount(); k++) {
                            all.add(src.getColumn(k));
                        }
                    }
                } else {
                    for (int j = 0; j < state.sources.length; j++) {
                        for (int k = 0; k < state.sources[j].getColumnCount(); k++) {
                            all.add(state.sources[j].getColumn(k));
                        }
                    }
                }
            } else {
                if (item instanceof ValueWrapper) {
                    final ValueWrapper vw = (ValueWrapper) item; 
                    if (vw.getLabel() != null) {
                        // Labels map to the item's position in items, not to its position in the
                        // expanded list.
                        state.resultSet.put(vw.getLabel(), i);
                    }
                }
                all.add(item);
            }
        }
        return all.toArray();
    }

    static private IntList findGroupContaining(final ResultQueue p, final int count, final int[] idx, final int start, final int end) {
        for (int i = 0; i < count; i++) {
            final IntList queue = (IntList) p.get(i);
            for (int k = start; k < end; k++) {
                if (queue.contains(idx[k])) {
                    return queue;
                }
            }
        }
        return null;
    }

    static private void addIfMissing(final IntList list, final int value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    static private void addToGroup(final ResultQueue p, final int value) {
        // A new single-member group is created only when value is absent from every group.
        for (int i = 0; i < p.size(); i++) {
            if (((IntList) p.get(i)).contains(value)) {
                return;
            }
        }
        final IntList queue = new IntList(5);
        p.add(queue);
        queue.add(value);
    }

    static private void mergeIntoGroup(final ResultQueue p, final int[] idx, final int start, final int end) {
        // A location joins the first group sharing any of its sources, and otherwise starts a new
        // group. Overlaps this leaves between groups are resolved by mergeGroups.
        IntList group = findGroupContaining(p, p.size(), idx, start, end);
        if (group == null) {
            group = new IntList(end - start + 1);
            p.add(group);
        }
        for (int k = start; k < end; k++) {
            if (!group.contains(idx[k])) {
                group.add(idx[k]);
            }
        }
    }

    static private int[] mergeGroups(final ResultQueue p) {
        // Later groups that share a member with an earlier group are folded into it, from the end
        // backwards. The result concatenates the groups with each group sorted, so it is not
        // globally sorted.
        for (int i = p.size() - 1; i > 0; i--) {
            final int[] idx = ((IntList) p.get(i)).toArray();
            final IntList group = findGroupContaining(p, i, idx, 0, idx.length);
            if (group != null) {
                for (int k = 0; k < idx.length; k++) {
                    if (!group.contains(idx[k])) {
                        group.add(idx[k]);
                    }
                }
                p.remove(i);
            }
        }
        final IntList all = new IntList();
        for (int i = 0; i < p.size(); i++) {
            final IntList part = (IntList) p.get(i);
            part.sort();
            all.addAll(part);
        }
        return all.toArray();
    }

    static private int[] selectMatching(final IntMap map, final int[] values) {
        // Returns the keys whose mapped value is among values.
        final IntList r = new IntList(map.size());
        final int[] keys = map.keys();
        for (int i = 0; i < keys.length; i++) {
            if (BinarySearch.contains(values, map.get(keys[i]))) {
                r.add(keys[i]);
            }
        }
        return r.toArray();
    }

    static private void buildSelectColumns(final Object[] selects, final BaseCursorState state, final RowBuffer buf,
            final ResultQueue p, final IntMap singles) throws SQLException {
        final ObjectList entries = new ObjectList(selects.length);
        final IntList indexes = new IntList(selects.length);
        for (int i = 0; i < selects.length; i++) {
            int[] location;
            int offset = 0;
            // Columns already loaded into the row cache depend on every source, 0 through n - 1.
            if (selects == state.rowCache && state.rowLoaded != null && state.rowLoaded[i]) {
                location = new int[state.sources.length];
                for (int k = 0; k < location.length; k++) {
                    location[k] = k;
                }

            } else {
                location = locateSources(selects, i, state, 1);
                // negative sentinel codes mark special locations
                if (location[0] == -2147483546) {
                    offset = 1;
                }
                if (location[offset] == -2147483544) {
                    location[offset] = 0;
                }
                else
                if (location[offset] == -2147483543) {
                    // A single source resolves to source 0, and otherwise the location becomes the
                    // last two sources.
                    final int length = state.sources.length;
                    if (length == 1) {
                        location[offset] = length - 1;
                    } else {
                        location = new int[] { length - 2, length - 1 };
                    }
                }
                // Constants and subqueries get no entry, so buf.values and singles are indexed by
                // the compacted position, not by i.
                if (location[offset] == -2147483545
                        || selects[i] instanceof ValueWrapper
                        && ((ValueWrapper) selects[i]).getExpression() instanceof SubQuery) {
                    continue;
                }
            }
            mergeIntoGroup(p, location, offset, location.length);
            singles.put(entries.size(), location[offset]);
            entries.add(selects[i]);
            indexes.add(location[location.length - 1]);
        }
        buf.values = entries.toArray();
        buf.ranks = indexes.toArray();
        buf.nulls = new boolean[buf.values.length];
    }

    static private void buildGroupBy(final ObjectList keys, final BaseCursorState state, final RowBuffer buf, final ResultQueue p,
            final IntMap s) throws SQLException {
        buf.keys = keys.toArray();
        buf.keyNulls = new boolean[buf.keys.length];
        buf.ordinals = new int[buf.keys.length];
        for (int i = 0; i < buf.keys.length; i++) {
            int[] location = locateSources(buf.keys, i, state, 0);
            int offset = 0;
            if (location[0] == -2147483546) {
                offset = 1;
            }
            if (location[offset] == -2147483544) {
                location[offset] = 0;
            }
            else
            if (location[offset] == -2147483543) {
                final int length = state.sources.length;
                if (length == 1) {
                    location[offset] = length - 1;
                } else {
                    location = new int[] { length - 2, length - 1 };
                }
            }
            buf.ordinals[i] = location[location.length - 1];
            // The ordinal is recorded before the constant check, and a constant key fails with
            // 270337.
            if (location[offset] == -2147483545) {
                throw SQLState.SQLException(
                        "Please don't use " + buf.keys[i] +
                        ", one constant value, as Group By condition.", 270337);
            }
            mergeIntoGroup(p, location, offset, location.length);
            s.put(i, location[offset]);
        }
    }

    static private void buildOrderBy(final ResultQueue orderBy, final BaseCursorState state, final RowBuffer buf,
            final ResultQueue p, final IntMap s) throws SQLException {
        buf.rawValues = new Object[orderBy.size()];
        buf.rawNulls = new boolean[buf.rawValues.length];
        buf.positions = new int[buf.rawValues.length];
        for (int i = 0; i < orderBy.size(); i++) {
            final Object o = orderBy.get(i);
            boolean rev;
            final Object reserve;
            // A wrapped entry sets the flag stored in rawNulls, and its first element is the key.
            if (o instanceof Object[]) {
                final Object[] bb = (Object[]) o;
                reserve = ((Object[]) bb)[0];
                rev = true;
            } else {
                reserve = o;
                rev = false;
            }
            Object key = reserve;
            // a number refers to a select column by position
            if (reserve instanceof Integer) {
                final int k = ((Integer) reserve).intValue();
                // Positions outside 1..rowCache.length keep the Integer itself as the key.
                if (k >= 1 && k <= state.rowCache.length) {
                    key = state.rowCache[k - 1];
                }
            }
            buf.rawValues[i] = key;
            buf.rawNulls[i] = rev;
            int[] location = locateSources(buf.rawValues, i, state, 1);
            int offset = 0;
            if (location[0] == -2147483546) {
                offset = 1;
            }
            if (location[offset] == -2147483544) {
                location[offset] = 0;
            }
            else
            if (location[offset] == -2147483543) {
                final int length = state.sources.length;
                if (length == 1) {
                    location[offset] = length - 1;
                } else {
                    location = new int[] { length - 2, length - 1 };
                }
            }
            buf.positions[i] = location[location.length - 1];
            if (location[offset] == -2147483545) {
                throw SQLState.SQLException(
                        "Please don't use " + key +
                        ", one constant value, as Order By condition.", 270337);
            }
            mergeIntoGroup(p, location, offset, location.length);
            s.put(i, location[offset]);
        }
    }

    static private void collectRowValues(final ResultQueue p, final Object[] row, final boolean[] flags, final int mode,
            final String encoding) {
        final Object[] result = new Object[row.length];
        int i = 0;
        for (int j = 0; j < row.length; j++) {
            if (flags[j]) {
                try {
                    result[j] = ExpressionUtil.resolveValue(row[j], mode, encoding);
                    if (row[j] != null) {
                        i++;
                    }
                } catch (final SQLException cnf) {
                    // a value that fails to evaluate stays null
                }
            }
        }
        // A row is queued only when every slot is flagged and its input is non-null. Any unflagged
        // slot, null input or evaluation failure keeps i below row.length.
        if (i == row.length) {
            p.add((Object) result);
        }
    }


    static final protected void releaseCursor(final ByteSource src, final Navigable p)
                    throws SQLException {
        // With no path the source itself is rewound. With a path, the path is rewound, and
        // StatementBase2 and JoinCursor sources are rewound as well.
        if (p == null) {
            src.beforeFirst();
        } else {
            if (src instanceof StatementBase2 || src instanceof JoinCursor) {
                src.beforeFirst();
            }
            p.beforeFirst();
        }
    }

    static final protected void resetCursor(final ByteSource src, final Navigable p)
            throws SQLException {
        if (p == null) {
            src.afterLast();
        } else {
            if (src instanceof StatementBase2 || src instanceof JoinCursor) {
                src.afterLast();
            }
            p.afterLast();
        }
    }

    static final protected void closeRowSource(final RowNavigator mp)
            throws SQLException {
        mp.beforeFirst();
    }

    static final protected void resetRowSource(final RowNavigator mp)
            throws SQLException {
        mp.afterLast();
    }
    
    
    static protected boolean seekRow(final ByteSource src, final IndexPath path, final int dir)
                    throws SQLException {
        // A null path means no index narrowed this source, so the source steps by itself.
        // Otherwise the path steps first and the source is moved onto the position it reached.
        return path == null ?
               src.step(dir) :
               (path.step(dir) && src.moveTo(path));
    }


    // Walks the nested layers depth first; a negative count moves backwards
    static final protected void fetchRows(final int count, final ByteSource[] cursors,
            final Object[] result, final NestedExecutor nested, final int mode,
            final ExecutionContext context) throws SQLException {
        // Resumes at the layer where the previous call stopped, which is saved back at the end.
        int k = nested.level;
        int action = 1;
        int possibleNum = count;
        // A negative count moves backwards by the same number of rows.
        if (possibleNum < 0) {
            action = -action;
            possibleNum = -possibleNum;
        }
      
        while (possibleNum > 0) {
            if (seekRow(cursors[k], nested.cursors[k][k], action)) {
                if (canStepRow(k, k, cursors, nested.checker, nested.cursors[k][k], context.strict, context)) {
                    if (nested.slotLists[k] != null) {
                        for (int i = 0; i < nested.slotLists[k].length; i++) {
                            final int index = nested.slotLists[k][i];
                            // Slots marked as computed keep their value and are not re-evaluated.
                            if (nested.computed == null || !nested.computed[index]) {
                                nested.values[index] = ExpressionUtil.resolveValue(result[index], context.mode, context.encoding);
                            }
                        }
                    }
                    // Only the innermost layer yields rows, and a row counts only if it passes all
                    // matches. Shallower layers refill the next layer and reposition it at the
                    // start or end depending on direction.
                    if (k == cursors.length - 1) {
                        if (matchAll(nested.matches,
                                context)) {
                            possibleNum--;
                        }
                    } else {
                        fillRows(nested.cursors, ++k, nested.checker, cursors, 46, mode, context);
                        if (action > 0) {
                            releaseCursor(cursors[k], nested.cursors[k][k]);
                        } else {
                            resetCursor(cursors[k], nested.cursors[k][k]);
                        }
                    }
                }
            } else {
                // An exhausted inner layer falls back to its parent so the parent can advance.
                // Exhausting layer 0 ends the walk.
                if (k == 0) {
                    break;
                }
                k -= 1;
            }
        }
        nested.level = k;
    }

    static final protected void setLimit(final Executor2 sample, final int limit)
            throws SQLException {
        // Only a BinaryWriter receives the limit. Any sample that is not an ExtendedExecutor is
        // cast to NestedExecutor, and the call does nothing when it has no outermost cursor.
        if (sample instanceof ExtendedExecutor) {
            final ExtendedExecutor exe = (ExtendedExecutor) sample;
            if (exe.writer instanceof BinaryWriter) {
                exe.writer.setMaxRows(limit);
            }
        } else {
            final NestedExecutor nes = (NestedExecutor) sample;
            if (nes.cursors != null && nes.cursors[0][0] != null) {
                nes.cursors[0][0].setMaxRows(limit);
            }
        }
    }


    static final protected void setBytesAt(final Executor2 sample, final int pos, final byte[] data)
            throws SQLException {
        if (sample instanceof ExtendedExecutor) {
            final ExtendedExecutor exe = (ExtendedExecutor) sample;
            if (exe.writer instanceof BinaryWriter) {
                exe.writer.setBytes(pos, data);
            }
        } else {
            final NestedExecutor nes = (NestedExecutor) sample;
            if (nes.cursors != null && nes.cursors[0][0] != null) {
                nes.cursors[0][0].setBytes(pos, data);
            }
        }
    }

    static final protected void setTextValue(final Executor2 sample, final byte[] cache, final int mode, final String sql)
            throws SQLException {
        if (sample instanceof ExtendedExecutor) {
            final ExtendedExecutor exe = (ExtendedExecutor) sample;
            // Unlike setLimit and setBytesAt, the writer is used here without a type check.
            exe.writer.write(cache, mode, sql);
        } else {
            final NestedExecutor nes = (NestedExecutor) sample;
            if (nes.cursors != null && nes.cursors[0][0] != null) {
                nes.cursors[0][0].append(cache);
            }
        }
    }

    static final protected void skipRows(final int count, final ByteSource[] rs, final int[] typeArray,
            final BinaryWriter writer, final Object[] toSkip, final ExecutionContext context)
            throws SQLException {
        int action = 1;
        int possibleNum = count;
        if (possibleNum < 0) {
            action = -action;
            possibleNum = -possibleNum;
        }
        // Stepping stops when the writer can move no further, and only rows passing every match
        // count toward the skip.
        while (possibleNum > 0 && writer.step(action)) {
            if (matchAll(toSkip,
                    context)) {
                possibleNum--;
            }
        }
    }

    static final protected int countRows(final ByteSource[] rsorig, final Executor2 sample,
                          final boolean estimated) throws SQLException {
        int result;
        if (sample instanceof NestedExecutor) {
            result = 1;
            for (int i = 0; i < rsorig.length; i++) {
                // Only layer 0 uses the real row count of its prepared cursor. Every other layer
                // contributes its estimate.
                if (i <= 0 && ((NestedExecutor) sample).cursors[i][i] != null) {
                    result *= ((NestedExecutor) sample).cursors[i][i].getRowCount();
                } else {
                    result *= rsorig[i].estimateRowCount(estimated);
                }
                // keep an overflowed product positive
                if (result < 0) {
                    // This clears the sign bit and sets bit 28, so the running product is always
                    // at least 0x10000000 (268435456) and never negative. The check runs after
                    // every factor, so a later multiplication that overflows again is folded back
                    // the same way.
                    result = 0x10000000 | (result & 0x7fffffff);
                }
            }
        } else {
            result = ((ExtendedExecutor) sample).writer.getRowCount();
        }
        return result;
    }

    static protected void fillResultRows(final ByteSource[] rsorig, final Object[] toArray,
            final ResultQueue result, final NestedExecutor nested, final int limit,
            final boolean ignore, final ExecutionContext context)
            throws SQLException {
        int k = nested.level;
        int num = limit;
        // The aggregate branch adds only the first row, so the result never grows past 1. Raising
        // num to at least 2 keeps the loop running until every layer is exhausted instead of
        // stopping after one row.
        if (num <= 1 && nested.aggregates != null) {
            num = 2;
        }
        final Object[] values = nested.values;
        while (result.size() < num) {
            if (seekRow(rsorig[k], nested.cursors[k][k], 1)) {
                if (canStepRow(k, k, rsorig, nested.checker, nested.cursors[k][k], context.strict, context)) {
                    if (nested.slotLists[k] != null) {
                        for (int i = 0; i < nested.slotLists[k].length; i++) {
                            final int index = nested.slotLists[k][i];
                            if (nested.computed == null || !nested.computed[index]) {
                                values[index] = ExpressionUtil.resolveValue(toArray[index], context.mode, context.encoding);
                            }
                        }
                    }
                    if (k == rsorig.length - 1) {
                        if (nested.aggregates != null) {
                            for (int i = 0; i < nested.aggregates.length; i++) {
                                nested.aggregates[i].accumulate(context.mode, context.encoding);
                            }
                            if (result.size() == 0) {
                                // Only the first qualifying row is snapshotted. The values array
                                // is reused for every row, so a copy is stored rather than the
                                // array itself.
                                result.add((Object) BinarySearch.copyOf(values));
                            }

                        } else if (matchAll(nested.matches,
                                context)) {
                            // An extra trailing slot, when present, receives the row's bookmark
                            // and deleted flag.
                            if (values.length > toArray.length) {
                                values[toArray.length] =
                                        new FlaggedBytes(rsorig[k].getBookmark(), rsorig[k].isDeleted());
                            }
                            result.add((Object) BinarySearch.copyOf(values));
                        }
                    } else {
                        fillRows(nested.cursors, ++k, nested.checker, rsorig, 46, num, context);
                        releaseCursor(rsorig[k], nested.cursors[k][k]);
                    }
                }
            } else {
                if (k == 0) {
                    break;
                }
                k--;
            }
        }
        // Aggregates over no rows still add one row from the computed values when ignore is set.
        // Otherwise the aggregated values are assigned into the existing row.
        if (nested.aggregates != null && nested.computed != null) {
            if (result.size() == 0) {
                if (ignore) {
                    collectRowValues(result, toArray, nested.computed, context.mode, context.encoding);
                }
            } else {
                assignRow(result, toArray, nested, context);
            }
        }
        nested.level = k;
    }

    static protected void expandConnectByTree(final CacheSlot slot, final IndexResolver h,
            final int deep, final Object expectedParent,
            final ByteSource in, final Object[] toArray, final ResultQueue result,
            final int num,
            final ExecutionContext context)
            throws SQLException {
        if (slot.context != null) {
            slot.context.setValue(IntegerCache.valueOf(deep));
        }
        Object[] row2;
        byte[] buf;
        IndexPath path;
        row2 = new Object[toArray.length + 1];
        // Without an owner condition, every level rescans the whole source from the start, looking
        // for children of expectedParent.
        if (slot.owner == null) {
            // restart to find
            in.beforeFirst();

            while (result.size() < num && in.step(1)) {
                if (context.strict || !in.isDeleted()) {
                    final Object parent = slot.value;
                    final Object real = ExpressionUtil.resolveValue(parent,
                            context.mode,
                            context.encoding);
                    if (ExpressionUtil.binaryOp(35, real, expectedParent,
                            context.mode, context.encoding) ==
                            Boolean.TRUE) {
                        for (int j = 0; j < toArray.length; j++) {
                            row2[j] = ExpressionUtil.resolveValue(toArray[j], context.mode, context.encoding);
                        }
                        // Bookmarks already in h mean the row was reached before. That is
                        // tolerated when slot.ready is set, and otherwise fails with 5174.
                        buf = in.getBookmark();
                        if (h.containsKey(buf)) {
                            if (slot.ready) {
                                // SUCH KIND OF LOOP IS OK!
                            } else {
                                throw SQLState.SQLException("CONNECT BY loop in user data",
                                        5174);
                            }
                        } else {
                            row2[toArray.length] = new FlaggedBytes(buf, in.isDeleted());
                            result.add((Object) row2);

                            // A new array is needed because the previous one is now held by the
                            // result.
                            row2 = new Object[toArray.length + 1];
                            h.put(buf, buf);
                            // The recursion rewinds the source, so the current position is saved
                            // here and restored after it returns.
                            final byte[] val = in.getBookmark();

                            expandConnectByTree(slot, h, deep + 1,
                                    ExpressionUtil.resolveValue(slot.priorValue, context.mode,
                                            context.encoding), in,
                                    toArray, result, num, context);
                            in.gotoBookmark(val);

                            // The child call set the depth to deep + 1, so it is reset before
                            // siblings are examined.
                            if (slot.context != null) {
                                slot.context.setValue(IntegerCache.valueOf(deep));
                            }
                        }
                    }
                }
            }
        } else {
            slot.owner.boundValue = expectedParent;
            path = in.getValueSet(slot.owner, context.mode);
           
            // Each iteration moves the source back through path, so no bookmark restore is needed
            // after the recursion.
            releaseCursor(in, path);
            while (result.size() < num &&
                    path.step(1)
                    && in.moveTo(path)) {
                if (context.strict || !in.isDeleted()) {
                    for (int j = 0; j < toArray.length; j++) {
                        row2[j] = ExpressionUtil.resolveValue(toArray[j], context.mode, context.encoding);
                    }
                    buf = in.getBookmark();
                    if (h.containsKey(buf)) {
                        if (slot.ready) {
                            // SUCH KIND OF LOOP IS OK!
                        } else {
                            throw SQLState.SQLException("CONNECT BY loop in user data",
                                    5174);
                        }
                    } else {
                        row2[toArray.length] = new FlaggedBytes(buf, in.isDeleted());
                        result.add((Object) row2);

                        row2 = new Object[toArray.length + 1];
                        h.put(buf, buf);

                        expandConnectByTree(slot, h, deep + 1,
                                ExpressionUtil.resolveValue(slot.priorValue, context.mode,
                                        context.encoding),
                                in, toArray,
                                result, num, context);

                        if (slot.context != null) {
                            slot.context.setValue(IntegerCache.valueOf(deep));
                        }
                    }
                }
            }
        }
    }


}
