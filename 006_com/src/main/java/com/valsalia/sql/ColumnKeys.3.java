package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.b.BucketSort;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.concurrent.ConnectionConfig;
import java.sql.SQLException;

/**
 * Column definitions of a select are scored from the conditions that reference them, and then
 * reordered and renumbered by score.
 */
public final class ColumnKeys {
	 private static final int BLOCK_SIZE=4;
	 private static final int GROUP_SIZE=8;
	 private static final int NODE_FLAG_FILT=2;
	 private static final int NODE_FLAG_ORD=4;
	 private static final int NODE_FLAG_LINK=8;
	 /**
	  * Flag bits read in scoreNode. A flag with NODE_FLAG_BLOCK set, or a flag of zero or less,
	  * takes no part in scoring.
	  */
	 private static final int NODE_FLAG_BLOCK=128;

	// Scores the column definitions of a select from its conditions and reorders them by score.
	private static void reorderJoins(
	        Statement statement, ObjectArrayList expressions, ObjectArrayList tuples, int mode) throws SQLException {
	        // With fewer than two columns there is nothing to reorder. A statement that is not a
	        // SelectQuery is left untouched.
	        if (statement.columnDefs.length <= 1 || !(statement instanceof SelectQuery)) {
	            return;
	        }
	        Expression[] columns = statement.columnDefs;
	        int count = columns.length;
	        int[] scores = new int[count];
	        for (int i = 0; i < count; i++) {
	            // Each column starts at a base 200 apart, so unscored columns keep their relative
	            // order. For example, column 0 starts at 600000000 and column 3 at 600000600.
	            scores[i] = 600000000 + i * 200;
	            if (columns[i] instanceof ConstantExpr) {
	                scores[i] -= 80000;
	            } else if (columns[i] instanceof ColumnRef) {
	                ColumnRef columnRef = (ColumnRef) columns[i];
	                // A non-constant source takes 200000000 off here. scoreNode adds 200000000
	                // back at most once per column, tracked through seen[].
	                if (!columnRef.source.constant) {
	                    scores[i] -= 200000000;
	                }
	                if (columnRef.source.expression.value.data != null) {
	                    // Together these take 300 off a ColumnRef whose source value carries data.
	                    scores[i] -= 200;
	                    scores[i] -= 100;
	                }
	            } else if (columns[i] instanceof Placeholder) {
	                continue;
	            }
	        }
	        int multiColumn = 0;
	        ObjectHashtable groupsByName = null;
	        for (int i = 0; i < tuples.size(); i++) {
	            Tuple pop = (Tuple) tuples.get(i);
	            if (pop.refs == null) {
	                continue;
	            }
	            int start = 0;
	            // A leading id of -2147483546 is stepped over, so start points at the first real
	            // id. The same check is repeated in every loop that reads ids.
	            if (pop.ids[start] == -2147483546) {
	                start = 1;
	            }
	            // This pass handles only tuples with more than one id after start. The second
	            // pass, further down, handles only single-id tuples.
	            if (pop.ids[start] < 0 || start == pop.ids.length - 1) {
	                continue;
	            }
	            multiColumn = 1;
	            // Only a tuple with exactly two ids, two values and one ref per side can join a
	            // group. Its expression must also be a RowSource with typeCode 1036 that is not a
	            // Decorator around a NullValue.
	            if (pop.ids.length - start != 2 || pop.values.length != 2 || pop.refs[0].length != 1 || pop.refs[1].length != 1) {
	                continue;
	            }
	            if (!(expressions.get(i) instanceof RowSource)||
	            ((RowSource) expressions.get(i)).typeCode!=1036) {
	                continue;
	            }
	            if ((expressions.get(i) instanceof Decorator) && ((Decorator) expressions.get(i)).inner instanceof NullValue) {
	                continue;
	            }
	            if (groupsByName == null) {
	                groupsByName = new ObjectHashtable(10, true);
	            }
	            IntList first = (IntList) groupsByName.get(pop.names[0]);
	            IntList second = (IntList) groupsByName.get(pop.names[1]);
	            IntList group;
	            // Groups are merged by name. If neither name is known, a new group is made. If one
	            // name is known, the other joins its group. If both are known in different groups,
	            // the first group is folded into the second, and every key that pointed at the
	            // first is repointed, so each name maps to exactly one list.
	            if (first == second) {
	                group = first;
	                if (first == null) {
	                    group = new IntList();
	                    groupsByName.put(pop.names[0], group);
	                    groupsByName.put(pop.names[1], group);
	                }
	            } else if (second == null) {
	                group = first;
	                groupsByName.put(pop.names[1], group);
	            } else {
	                group = second;
	                groupsByName.put(pop.names[0], group);
	                if (first != null) {
	                    group.addAll(first);
	                    Object[] pushd = groupsByName.keys();
	                    for (int k = 0; k < pushd.length; k++) {
	                        if (groupsByName.get(pushd[k]) == first) {
	                            groupsByName.put(pushd[k], group);
	                        }
	                    }
	                }
	            }
	            group.add(i);
	        }
	        if (groupsByName != null) {
	            for (int i = 0; i < tuples.size(); i++) {
	                Tuple pop = (Tuple) tuples.get(i);
	                if (pop.refs == null) {
	                    continue;
	                }
	                int start = 0;
	                if (pop.ids[start] == -2147483546) {
	                    start = 1;
	                }
	                if (pop.ids[start] < 0 || start != pop.ids.length - 1) {
	                    continue;
	                }
	                if (pop.values.length != 2 || pop.refs[0].length != 1 || pop.refs[1].length != 1) {
	                    continue;
	                }
	                // Skips the tuple unless exactly one of its two sides refers to a column (ref
	                // >= 0).
	                if ((pop.refs[0][0] < 0 || pop.refs[1][0] >= 0) && (pop.refs[0][0] >= 0 || pop.refs[1][0] < 0)) {
	                    continue;
	                }
	                if (!(expressions.get(i) instanceof RowSource) ||
	                ((RowSource) expressions.get(i)).typeCode!=1036
	                ) {
	                    continue;
	                }
	                if ((expressions.get(i) instanceof Decorator)
	                        && (((Decorator) expressions.get(i)).inner instanceof NullValue)) {
	                    continue;
	                }
	                Object pickSQL = null;
	                ObjectHashtable linked = new ObjectHashtable(10, true);
	                Object obj = null;
	                IntList group = null;
	                // The group reached through the column side is taken out of the map. obj is
	                // the value on that tuple's other side, which is then pushed through the
	                // group.
	                if (pop.refs[0][0] >= 0) {
	                    group = (IntList) groupsByName.remove(pop.names[0]);
	                    if (group != null) {
	                        RowSource source = (RowSource) expressions.get(i);
	                        obj = source.rightValue;
	                        linked.put(pop.names[0], source);
	                    }
	                } else {
	                    group = (IntList) groupsByName.remove(pop.names[1]);
	                    if (group != null) {
	                        RowSource source = (RowSource) expressions.get(i);
	                        obj = source.leftValue;
	                        linked.put(pop.names[1], source);
	                    }
	                }
	                if (group != null) {
	                    // Each member that shares an already linked name gets obj on its opposite
	                    // side and is rebuilt. It is then removed, and the scan restarts at 0
	                    // because the newly linked name may unlock earlier members. Every restart
	                    // removes one member, so the loop ends.
	                    for (int j = 0; j < group.size(); j++) {
	                        int index = group.get(j);
	                        RowSource source = (RowSource) expressions.get(index);
	                        Tuple tuple = (Tuple) tuples.get(index);
	                        if (linked.get(tuple.names[0]) != null) {
	                            linked.put(tuple.names[1], source);
	                            source.leftValue = obj;
	                        } else {
	                            if (linked.get(tuple.names[1]) == null) {
	                                continue;
	                            }
	                            linked.put(tuple.names[0], source);
	                            source.rightValue = obj;
	                        }
	                        tuples.set(index, buildOperand(statement, expressions.get(index),
	                               rowSlots(expressions, index, statement, 32), mode));
	                        group.removeAt(j);
	                        j = -1;
	                    }
	                    // A group emptied here is removed under every name that still maps to it.
	                    if (group.size() == 0) {
	                        Object[] pushd = groupsByName.keys();
	                        for (int k = 0; k < pushd.length; k++) {
	                            if (groupsByName.get(pushd[k]) == group) {
	                                groupsByName.remove(pushd[k]);
	                            }
	                        }
	                    }
	                }
	            }
	        }

	        boolean[] seen = new boolean[count];
	        IntList grouped = multiColumn != 0 ? new IntList() : null;
	        IntList[] related = multiColumn != 0 ? new IntList[count] : null;

	        // Several names share one IntList, so each group is collected only once.
	        ObjectArrayList groups = groupsByName == null ? null : new ObjectArrayList();
	        IntList[] foo = null;
	        if (groupsByName != null) {
	            if (groupsByName.size() > 0) {
	                Object[] uniqDataSources = groupsByName.keys();
	                for (int i = 0; i < uniqDataSources.length; i++) {
	                    IntList foo1 = (IntList) groupsByName.get(uniqDataSources[i]);
	                    if (groups.indexOf(foo1) < 0) {
	                        groups.add(foo1);
	                    }
	                }
	            }
	            foo = new IntList[groups.size()];
	            for (int i = 0; i < foo.length; i++) {
	                foo[i] = new IntList();
	                IntList foo1 = (IntList) groups.get(i);
	                // visited is fresh for each group, so a column loses the -50 multi-column
	                // penalty at most once per group.
	                boolean[] visited = new boolean[count];
	                for (int j = 0; j < foo1.size(); j++) {
	                    int index = foo1.get(j);
	                    // Because visited is not null, scoreNode does not fill related here. The
	                    // loop below instead relates every column of the group to all of the
	                    // group's columns.
	                    scoreNode(scores, seen, visited, related, expressions, tuples, index);
	                    grouped.add(index);
	                    Tuple pop = (Tuple) tuples.get(index);
	                    for (int k = 0; k < pop.ids.length; k++) {
	                        if (pop.ids[k] >= 0 && foo[i].indexOf(pop.ids[k]) < 0) {
	                            foo[i].add(pop.ids[k]);
	                        }
	                    }
	                }
	                for (int j = 0; j < foo[i].size(); j++) {
	                    int index = foo[i].get(j);
	                    if (related[index] == null) {
	                        related[index] = new IntList();
	                    }
	                    related[index].addAll(foo[i]);
	                }
	            }
	        }
	        // Tuples outside any group are scored once each, with visited null.
	        for (int i = 0; i < tuples.size(); i++) {
	            if (grouped != null && grouped.indexOf(i) >= 0) {
	                continue;
	            }
	            scoreNode(scores, seen, null, related, expressions, tuples, i);
	        }
	        if (related != null) {
	            // penalizeGroups runs for ranks 0 to count-2. A column that stays at position p
	            // through every call loses 300*(count-1-p). With count 4, position 0 loses 900.
	            for (int i = 0; i < count - 1; i++) {
	                penalizeGroups(i, scores, related);
	            }
	        }
	        BucketSort buckets = new BucketSort(count);
	        for (int i = 0; i < count; i++) {
	            buckets.add(scores[i], i);
	        }
	        // When size() differs from count, scores is replaced by the bucket keys from
	        // sortedArray before sorting.
	        if (buckets.size() != count) {
	            scores = buckets.sortedArray();
	        }
	        ByteArrayUtil.sort(scores);
	        int[] newOrder = new int[count];
	        boolean reordered = false;
	        int nativehandle = 0;
	        // newOrder maps each old column index to its new position. Columns sharing a score
	        // keep their bucket order. reordered becomes true as soon as any column changes
	        // position.
	        for (int i = 0; i < scores.length; i++) {
	            IntList bucket = buckets.bucket(scores[i]);
	            for (int j = 0; j < bucket.size(); j++) {
	                if (bucket.get(j) != nativehandle) {
	                    reordered = true;
	                }
	                newOrder[bucket.get(j)] = nativehandle;
	                nativehandle++;
	            }
	        }
	        SelectQuery LOSS=(SelectQuery) statement;
	        if (reordered) {
	            if (groupsByName != null) {
	                // lowest is the group column placed first in the new order. Member tuples that
	                // hold it in ids at a position above 0 supply the value that is then pushed to
	                // the remaining members.
	                for (int i = 0; i < foo.length; i++) {
	                    int lowest=-1;
	                    for (int j = 0; j < foo[i].size(); j++) {
	                        int index = foo[i].get(j);
	                        if (lowest < 0 || newOrder[lowest] > newOrder[index]) {
	                            lowest = index;
	                        }
	                    }
	                    IntList members = (IntList) groups.get(i);
	                    Object main = null;
	                    for (int j = 0; j < members.size(); j++) {
	                        int index = members.get(j);
	                        Tuple pop = (Tuple) tuples.get(index);
	                        if (ByteArrayUtil.indexOf(pop.ids, lowest) > 0) {
	                            RowSource source = (RowSource) expressions.get(index);
	                            if (pop.refs[0][0] == lowest) {
	                                main = source.leftValue;
	                            } else {
	                                main = source.rightValue;
	                            }
	                            for (int k = 0; k < pop.ids.length; k++) {
	                                if (pop.ids[k] < 0) {
	                                    continue;
	                                }
	                                foo[i].remove(pop.ids[k]);
	                            }
	                            members.removeAt(j);
	                            j--;
	                        }
	                    }
	                    if (main == null) {
	                        continue;
	                    }
	                    for (int j = 0; j < members.size(); j++) {
	                        int index = members.get(j);
	                        Tuple pop = (Tuple) tuples.get(index);
	                        RowSource source = (RowSource) expressions.get(index);
	                        // A member whose two columns are both still pending is skipped for
	                        // now. Each rebuild removes a member and restarts the scan, as in the
	                        // first propagation loop.
	                        if (foo[i].contains(pop.refs[0][0]) && foo[i].contains(pop.refs[1][0])) {
	                            continue;
	                        }
	                        if (foo[i].contains(pop.refs[1][0])) {
	                            source.leftValue = main;
	                            foo[i].remove(pop.refs[1][0]);
	                        } else {
	                            source.rightValue = main;
	                            foo[i].remove(pop.refs[0][0]);
	                        }
	                        tuples.set(index, buildOperand(statement, expressions.get(index),
	                               rowSlots(expressions, index, statement, 32), mode));
	                        members.removeAt(j);
	                        j = -1;
	                    }
	                }
	            }

	            for (int i = 0; i < tuples.size(); i++) {
	                Tuple pop = (Tuple) tuples.get(i);
	                // ids and refs are renumbered into the new positions and then re-sorted.
	                ByteArrayUtil.remapArray(pop.ids, newOrder);
	                ByteArrayUtil.sort(pop.ids);
	                ByteArrayUtil.remapNested(pop.refs, newOrder);
	                ByteArrayUtil.sortRows(pop.refs);
	            }

	            // The cache is remapped with the same mapping, so it stays aligned with
	            // columnDefs.
	            LOSS.cache.remapValues(newOrder);

	            // The columns are copied through a temporary array because newOrder is a
	            // permutation. Writing in place would overwrite entries that have not been moved
	            // yet.
	            Expression[] reorderedColumns = new Expression[count];
	            for (int i = 0; i < count; i++) {
	                reorderedColumns[newOrder[i]] = LOSS.columnDefs[i];
	            }
	            for (int i = 0; i < count; i++) {
	                LOSS.columnDefs[i] = reorderedColumns[i];
	            }
	        }
	    }

	    private static void scoreNode(
	            int[] scores, boolean[] seen, boolean[] visited, IntList[] related,
	            ObjectArrayList expressions, ObjectArrayList tuples, int i) {
	        Tuple pop = (Tuple) tuples.get(i);
	        if (pop.refs == null) {
	            return;
	        }
	        int start = 0;
	        if (pop.ids[start] == -2147483546) {
	            start = 1;
	        }
	        if (pop.ids[start] < 0) {
	            return;
	        }
	        // Single-id tuple. If both sides reference the column, it loses only 100. Otherwise it
	        // loses 200 plus a penalty from the first usable flag.
	        if (start == pop.ids.length - 1) {
	            int column = pop.ids[start];
	            if (pop.refs.length == 2 && ByteArrayUtil.indexOf(pop.refs[0], column) >= 0
	                    && ByteArrayUtil.indexOf(pop.refs[1], column) >= 0) {
	                scores[column] -= 100;
	                return;
	            }
	            scores[column] -= 200;

	            // Only the first usable flag counts.
	            for (int k = 0; k < pop.names.length; k++) {
	                if (pop.flags[k] <= 0 || (pop.flags[k] & NODE_FLAG_BLOCK) != 0) {
	                    continue;
	                }
	                // Penalty by typeCode: 1036, 1037 and non-RowSource expressions take 10000,
	                // 1071 takes 9000, 1081 takes 8000, and any other RowSource takes 5000.
	                // NODE_FLAG_ORD wins over NODE_FLAG_FILT when both are set. For example, 1071
	                // with NODE_FLAG_FILT gives 13000.
	                int penalty = 10000;
	                if (expressions.get(i) instanceof RowSource) {
	                    switch (((RowSource) expressions.get(i)).typeCode) {
	                        case 1036:
	                        case 1037:
	                            break;
	                        case 1071:
	                            penalty = 9000;
	                            break;
	                        case 1081:
	                            penalty = 8000;
	                            break;
	                        default:
	                            penalty = 5000;
	                    }
	                }
	                if ((pop.flags[k] & NODE_FLAG_ORD) != 0) {
	                    penalty += 3000;
	                } else if ((pop.flags[k] & NODE_FLAG_FILT) != 0) {
	                    penalty += 4000;
	                } else if ((pop.flags[k] & NODE_FLAG_LINK) != 0) {
	                    penalty += 100;
	                }
	                scores[column] -= penalty;
	                if (!seen[column]) {
	                    scores[column] += 200000000;
	                    seen[column] = true;
	                }
	                return;
	            }
	        } else {
	            for (int k = start; k < pop.ids.length; k++) {
	                int column = pop.ids[k];
	                // related is filled here only for ungrouped tuples. For grouped tuples it is
	                // built by the caller.
	                if (visited != null) {
	                    continue;
	                }
	                if (related[column] == null) {
	                    related[column] = new IntList();
	                }
	                related[column].addRange(0, pop.ids, start, pop.ids.length - start);
	            }
	            for (int k = 0; k < pop.flags.length; k++) {
	                int offset = 0;
	                if (pop.refs[k][offset] == -2147483546) {
	                    offset = 1;
	                }
	                if (pop.flags[k] <= 0 || (pop.flags[k] & NODE_FLAG_BLOCK) != 0) {
	                    continue;
	                }
	                int column = pop.refs[k][offset];
	                if (visited == null || !visited[column]) {
	                    scores[column] -= 50;
	                    if (visited != null) {
	                        visited[column] = true;
	                    }
	                }
	                if (!seen[column]) {
	                    scores[column] += 200000000;
	                    seen[column] = true;
	                }
	            }
	        }
	    }

	    private static final void penalizeGroups(int rank, int[] scores, IntList[] related) {
	        BucketSort buckets = new BucketSort(scores.length);
	        for (int i = 0; i < scores.length; i++) {
	            buckets.add(scores[i], i);
	        }
	        int[] sorted = buckets.sortedArray();
	        ByteArrayUtil.sort(sorted);
	        int foo = 0;
	        for (int i = 0; i < sorted.length; i++) {
	            IntList bucket = buckets.bucket(sorted[i]);
	            for (int j = 0; j < bucket.size(); j++) {
	                scores[bucket.get(j)] -= 300;
	                if (foo == rank) {
	                    IntList members = related[bucket.get(j)];
	                    if (members != null) {
	                        for (int k = 0; k < members.size(); k++) {
	                            if (bucket.get(j) == members.get(k)) {
	                                continue;
	                            }
	                            scores[members.get(k)] -= 30;
	                        }
	                    }
	                    return;
	                }
	                foo++;
	            }
	        }
	    }

	    protected static String toSqlText(Expression expression, Object value) throws SQLException {
	        // The cached text is cleared while the value is rendered. The finally block restores
	        // it even when appendValue throws. When there is no cached text, the expression is not
	        // touched.
	        String cachedText = expression.getCachedText();
	        if (cachedText != null) {
	            expression.setCachedText(null);
	        }
	        try {
	            StringBuffer text = RowUtil.appendValue(new StringBuffer(), value);
	            return text.toString();
	        } finally {
	            if (cachedText != null) {
	                expression.setCachedText(cachedText);
	            }
	        }
	    }

	    private static Tuple buildOperand(Statement statement, Object candidate, int[] ids,
	            int mode) throws SQLException {
	        Tuple tuple = new Tuple();
	        tuple.ids = ids;
	        int offset = 0;
	        Object value=candidate;
	        int typeCode;
	        if (value instanceof Proxy) {
	            value = ((Proxy)value).unwrap();
	        }
	        if (value instanceof RowSource) {
	            RowSource source = (RowSource) value;
	            // For a RowSource that is not executable, the tuple is returned with only ids set.
	            // Its null refs make every scoring loop skip it.
	            if (!isExecutable(source, statement)) {
	                return tuple;
	            }
	            Object left = source.leftValue;
	            if (left instanceof Proxy) {
	                left = ((Proxy)left).unwrap();
	            }
	            Object right = source.rightValue;
	            if (right instanceof Proxy) {
	                right = ((Proxy)right).unwrap();
	            }
	            tuple.values = new Object[] { left, right };
	            typeCode = source.typeCode;
	            // offset is 1 when ids starts with -2147483546. A non-zero offset always makes
	            // getOperator receive the value array below.
	            offset = tuple.ids[0] == -2147483546 ? 1 : 0;
	        } else {
	            tuple.values = new Object[] { value};
	            typeCode = 1036;
	        }

	        tuple.refs = new int[tuple.values.length][];
	        tuple.names = new String[tuple.values.length];
	        tuple.flags = new int[tuple.values.length];

	        for (int i = 0; i < tuple.values.length; i++) {
	            tuple.refs[i] = valueSlots(tuple.values, i, statement, 32);
	        }

	        // When both sides end in the same slot, the tuple is returned with null names and zero
	        // flags, so scoreNode never scores it.
	        if (tuple.refs.length == 2
	                && tuple.refs[0][tuple.refs[0].length - 1] == tuple.refs[1][tuple.refs[1].length - 1]) {
	            return tuple;
	        }

	        for (int i = 0; i < tuple.values.length; i++) {
	            int column = reduceStatus(tuple.refs[i]);
	            // For an out-of-range column, the name stays null and the flag stays 0.
	            if (column < 0 || column >= statement.columnDefs.length) {
	                continue;
	            }
	            ConnectionConfig config = statement.handle.config;
	            // Under config flag bit 8, with config.type other than 10, a DbValue of typeCode
	            // 12 gets no name or flag.
	            if ((config.flags & 8) != 0 && config.type != 10) {
	                if (tuple.values[i] instanceof DbValue && ((DbValue) tuple.values[i]).getTypeCode() == 12) {
	                    continue;
	                }
	            }

	            tuple.names[i] = toSqlText(statement.columnDefs[column], tuple.values[i]);
	            // getOperator receives null only when mode is 0, offset is 0, the timeout is at
	            // most 60000, and the column is not a ColumnRef.
	            tuple.flags[i] = statement.columnDefs[column].getOperator(typeCode, tuple.names[i],
	                   (mode == 0 && offset == 0
	                            && config.timeout <= 60000
	                            && !(statement.columnDefs[column] instanceof ColumnRef))
	                            ? null
	                            : new Object[] { tuple.values[i], config });
	        }
	        return tuple;
	    }

}
