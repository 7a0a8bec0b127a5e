/*
 * Reorders the tables of a multi-table RowState by an integer score per table, rewrites the
 * predicate metadata to match, and provides helpers that build that metadata and create Condition
 * objects. reorderPredicates seeds a score for each entry from its kind. It then groups two-table
 * opcode-1036 predicates that share column names, pushes single-table constant comparisons into
 * those groups, scores every predicate through scoreNodes and adjusts linked tables through
 * adjustScores. After sorting, targets maps each old table position to its new one. When any table
 * moved, grouped predicates are rewritten against the earliest table, every ColumnArrays is
 * remapped and the entries array is permuted in place. buildNodeInfo produces the ColumnArrays
 * these steps read, and is called again whenever an operand is replaced.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.paradox.HashCache;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;
import java.sql.SQLException;

/**
 * 查询谓词分析与连接表顺序调整的辅助方法。
 */
public final class QueryOptimizer {
    private static final int DEFAULT_SIZE = 4;

    /**
     * 按谓词评分重排连接中各表的顺序，并相应重映射各谓词引用的表序号。
     */
    static void reorderPredicates(CacheHolder holder, ObjectList exprs, ObjectList nodes, int mode) throws SQLException {
        // Holders with one entry, or that are not a RowState, are left untouched; the later cast
        // to RowState relies on this check.
        if (holder.entries.length > 1 && holder instanceof RowState) {
            AbstractMetaDataSet[] entries = holder.entries;
            int memberCount = entries.length;
            int[] scores = new int[memberCount];
            for (int i = 0; i < memberCount; i++) {
                // The i*400 term keeps starting scores distinct by original position, e.g. three
                // entries start at 600000000, 600000400 and 600000800.
                scores[i] = 600000000 + (i * 400);
                if (entries[i] instanceof JoinTable) {
                    scores[i] -= 80000;
                } else if (entries[i] instanceof IndexedResultSet) {
                    IndexedResultSet rs = (IndexedResultSet) entries[i];
                    if (!rs.currentResult.evaluated) {
                        // scoreNodes adds 200000000 once to each table that a usable predicate
                        // reaches, so before other deductions an unevaluated table with a usable
                        // predicate ends level with an evaluated table that has none.
                        scores[i] -= 200000000;
                    }
                    if (rs.currentResult.parent.options != null) {
                        // A non-null options costs 300 in total, split over two steps.
                        scores[i] -= 200;
                        scores[i] -= 100;
                    }
                } else if (entries[i] instanceof AbstractQueryResult) {
                }
            }
            // hasJoin records whether any predicate spans more than one table; it decides whether
            // order and preNodes are allocated below.
            boolean hasJoin = false;
            ObjectHashMap groups = null;
            for (int i = 0; i < nodes.size(); i++) {  // 收集相等连接条件的分组
                // groups maps a column name to an IntList of predicate indexes; connected names
                // share the same IntList object, so the identity comparisons below detect common
                // membership.
                ColumnArrays ni = (ColumnArrays) nodes.get(i);
                if (ni.indexes != null) {
                    int refIndex = 0;
                    // A leading -2147483546 in lengths is skipped, so refIndex points at the first
                    // real table index; the same test recurs wherever lengths is read.
                    if (ni.lengths[0] == -2147483546) {
                        refIndex = 1;
                    }
                    // lengths holds the table indexes the predicate references; the second test
                    // requires more than one of them after refIndex.
                    if (ni.lengths[refIndex] >= 0 && refIndex != ni.lengths.length - 1) {
                        hasJoin = true;
                        // Only predicates over exactly two tables, with one table per operand,
                        // opcode 1036, and no Condition whose right side is IndexedValues, are
                        // grouped.
                        if (ni.lengths.length - refIndex == 2 && ni.values.length == 2 && ni.indexes[0].length == 1 && ni.indexes[1].length == 1 && exprs.get(i) instanceof ExprNode && ((ExprNode) exprs.get(i)).opCode == 1036 && (!(exprs.get(i) instanceof Condition) || !(((Condition) exprs.get(i)).right instanceof IndexedValues))) { // 相等连接条件
                            if (groups == null) {
                                groups = new ObjectHashMap(10, true);
                            }
                            IntList grp0 = (IntList) groups.get(ni.names[0]);
                            IntList grp1 = (IntList) groups.get(ni.names[1]);
                            IntList group;
                            // Merge rule: if neither name is known, a new group goes under both;
                            // if one is known, its group extends to the other name; if both are
                            // known in different groups, grp0 is folded into grp1 and every key
                            // that pointed at grp0 is repointed. Example: a.x=b.y as predicate 0
                            // and b.y=c.z as predicate 1 end as one group [0, 1] under all three
                            // names.
                            if (grp0 == grp1) {
                                group = grp0;
                                if (grp0 == null) {
                                    group = new IntList();
                                    groups.put(ni.names[0], group);
                                    groups.put(ni.names[1], group);
                                }
                            } else if (grp1 == null) {
                                group = grp0;
                                groups.put(ni.names[1], group);
                            } else {
                                group = grp1;
                                groups.put(ni.names[0], group);
                                if (grp0 != null) {
                                    group.addAll(grp0);
                                    Object[] keys = groups.keys();
                                    for (int k = 0; k < keys.length; k++) {
                                        if (groups.get(keys[k]) == grp0) {
                                            groups.put(keys[k], group);
                                        }
                                    }
                                }
                            }
                            group.add(i);
                        }
                    }
                }
            }
            if (groups != null) {    // 将列与常量的比较传递给同组的相等连接条件
                for (int i = 0; i < nodes.size(); i++) {
                    ColumnArrays ni = (ColumnArrays) nodes.get(i);
                    if (ni.indexes != null) {
                        int refIndex = 0;
                        if (ni.lengths[0] == -2147483546) {
                            refIndex = 1;
                        }
                        // The predicate touches exactly one table, and one operand references a
                        // table while the other references none.
                        if (ni.lengths[refIndex] >= 0 && refIndex == ni.lengths.length - 1 && ni.values.length == 2 && ni.indexes[0].length == 1 && ni.indexes[1].length == 1 && (ni.indexes[0][0] >= 0 && ni.indexes[1][0] < 0 || ni.indexes[0][0] < 0 && ni.indexes[1][0] >= 0)) { // 单表上的列与常量比较
                            if (exprs.get(i) instanceof ExprNode && ((ExprNode) exprs.get(i)).opCode == 1036) {
                                if (!(exprs.get(i) instanceof Condition) || !(((Condition) exprs.get(i)).right instanceof IndexedValues)) {
                                    Object constOperand = null;
                                    ObjectHashMap constMap = new ObjectHashMap(10, true);
                                    IntList commonGroup = null;
                                    if (ni.indexes[0][0] >= 0) {
                                        // Removing the column's key hands its group to this
                                        // comparison once; the other names keep pointing at the
                                        // same IntList until it empties.
                                        commonGroup = (IntList) groups.remove(ni.names[0]);
                                        if (commonGroup != null) {
                                            ExprNode node0 = (ExprNode) exprs.get(i);  // 左侧为列，右侧为常量
                                            constOperand = node0.right;
                                            constMap.put(ni.names[0], node0);
                                        }
                                    } else {
                                        commonGroup = (IntList) groups.remove(ni.names[1]);
                                        if (commonGroup != null) {
                                            ExprNode node0 = (ExprNode) exprs.get(i);  // 右侧为列，左侧为常量
                                            constOperand = node0.left;
                                            constMap.put(ni.names[1], node0);
                                        }
                                    }
                                    if (commonGroup != null) {
                                        // Each pass finds a grouped predicate with a side already
                                        // known to match the constant, replaces that side with
                                        // constOperand, records the other side's name as reached,
                                        // and restarts from jj = -1, because the new name may
                                        // unlock entries skipped earlier. Continuing the example
                                        // with a.x = 5: predicate 0 becomes 5 = b.y, then
                                        // predicate 1 becomes 5 = c.z, and the loop stops when no
                                        // entry matches.
                                        for (int jj = 0; jj < commonGroup.getSize(); jj++) {
                                            int ki = commonGroup.get(jj);
                                            ExprNode node0 = (ExprNode) exprs.get(ki);
                                            ColumnArrays nv = (ColumnArrays) nodes.get(ki);
                                            if (constMap.get(nv.names[0]) != null) {
                                                constMap.put(nv.names[1], node0);
                                                node0.left = constOperand;
                                            } else if (constMap.get(nv.names[1]) != null) {
                                                constMap.put(nv.names[0], node0);
                                                node0.right = constOperand;
                                            } else {
                                                continue;
                                            }
                                            // Table indexes are recomputed from the rewritten
                                            // expression so the metadata matches the new operand.
                                            nodes.setAt(ki, buildNodeInfo(holder, exprs.get(ki), ExpressionResolver.collectRefIndexes(exprs, ki, holder, 32), mode));
                                            commonGroup.removeAt(jj);
                                            jj = -1;
                                        }
                                        // Once every predicate of the group has been rewritten,
                                        // the stale keys that still point at it are dropped, so
                                        // later steps do not treat it as a group.
                                        if (commonGroup.getSize() == 0) {
                                            Object[] keys = groups.keys();
                                            for (int jj = 0; jj < keys.length; jj++) {
                                                if (groups.get(keys[jj]) == commonGroup) {
                                                    groups.remove(keys[jj]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // processed marks tables that already received the one-time 200000000 credit; preNodes
            // lists, per table, the tables it is linked to through multi-table predicates.
            boolean[] processed = new boolean[memberCount];
            IntList order = hasJoin ? new IntList() : null;
            IntList[] preNodes = hasJoin ? new IntList[memberCount] : null;
            // altList holds each distinct group once; altPairs[i] collects the table indexes
            // referenced by that group's predicates.
            ObjectList altList = groups == null ? null : new ObjectList();
            IntList[] altPairs = null;
            if (groups != null) {    // 按相等连接分组计算评分
                if (groups.size() > 0) {
                    Object[] keys = groups.keys();
                    for (int i = 0; i < keys.length; i++) {
                        IntList subList = (IntList) groups.get(keys[i]);
                        if (altList.indexOf(subList) < 0) {
                            altList.add(subList);
                        }
                    }
                }
                altPairs = new IntList[altList.size()];
                for (int i = 0; i < altPairs.length; i++) {
                    altPairs[i] = new IntList();
                    IntList subList = (IntList) altList.get(i);
                    // A fresh marks array per group lets scoreNodes deduct a multi-table penalty
                    // from each table at most once for that group, however many of its predicates
                    // mention the table.
                    boolean[] marks = new boolean[memberCount];
                    for (int j = 0; j < subList.getSize(); j++) {
                        int ki = subList.get(j);
                        scoreNodes(scores, processed, marks, preNodes, exprs, nodes, ki);
                        // order is non-null here because groups is only created where hasJoin is
                        // set; recording ki stops the general pass from scoring it again.
                        order.add(ki);
                        ColumnArrays ci = (ColumnArrays) nodes.get(ki);
                        for (int k = 0; k < ci.lengths.length; k++) {
                            // Negative values such as the -2147483546 marker are not collected.
                            if (ci.lengths[k] >= 0 && altPairs[i].indexOf(ci.lengths[k]) < 0) {
                                altPairs[i].add(ci.lengths[k]);
                            }
                        }
                    }
                    for (int j = 0; j < altPairs[i].getSize(); j++) {
                        int ki = altPairs[i].get(j);
                        if (preNodes[ki] == null) {
                            preNodes[ki] = new IntList();
                        }
                        // Every table of the group is linked to every table in it, itself
                        // included; adjustScores skips the self link.
                        preNodes[ki].addAll(altPairs[i]);
                    }
                }
            }
            for (int i = 0; i < nodes.size(); i++) {    // 其余谓词计算评分
                if (order == null || order.indexOf(i) < 0) {
                    // marks is null here, so multi-table predicates scored in this pass also add
                    // their tables to preNodes.
                    scoreNodes(scores, processed, null, preNodes, exprs, nodes, i);
                }
            }
            if (preNodes != null) {    // 调整相连表的分数
                // Called once for each position except the last, and each call rereads the scores
                // left by the previous one.
                for (int i = 0; i < memberCount - 1; i++) {
                    adjustScores(i, scores, preNodes);
                }
            }
            // hashCache buckets table indexes by score; on a tie its count falls below
            // memberCount, and the distinct keys replace scores so each bucket is visited once.
            HashCache hashCache = new HashCache(memberCount);
            for (int i = 0; i < memberCount; i++) {
                hashCache.put(scores[i], i);
            }
            if (hashCache.getCount() != memberCount) {
                scores = hashCache.keys();
            }
            ArrayUtil.sort(scores);
            int[] targets = new int[memberCount];
            boolean dirty = false;
            // k counts output positions, so targets[old] = new position, walking buckets in sorted
            // score order and tables within a bucket in the order the bucket returns them; dirty
            // becomes true once any table lands away from its original index, and otherwise
            // nothing below runs.
            for (int j = 0, k = 0; j < scores.length; j++) {
                IntList subList = hashCache.get(scores[j]);
                for (int i = 0; i < subList.getSize(); i++) {
                    if (subList.get(i) != k) {
                        dirty = true;
                    }
                    targets[subList.get(i)] = k;
                    k++;
                }
            }
            RowState rowState = (RowState) holder;
            if (dirty) {
                if (groups != null) {    // 按新顺序重写同组的相等连接条件
                    for (int i = 0; i < altPairs.length; i++) {
                        // The anchor for each group is the table with the lowest new position
                        // among altPairs[i].
                        int target = -1;
                        for (int j = 0; j < altPairs[i].getSize(); j++) {
                            int pair = altPairs[i].get(j);
                            if (target < 0 || targets[target] > targets[pair]) {
                                target = pair;
                            }
                        }
                        IntList subList = (IntList) altList.get(i);
                        Object constOperand = null;
                        for (int j = 0; j < subList.getSize(); j++) {
                            int ki = subList.get(j);
                            ColumnArrays nv = (ColumnArrays) nodes.get(ki);
                            // Predicates touching the anchor leave the group, their tables leave
                            // altPairs (marking them connected), and the operand on the anchor's
                            // side is kept; if several match, the last one's operand wins.
                            if (ArrayUtil.indexOf(nv.lengths, target) >= 0) {  // 引用最先的表
                                ExprNode node0 = (ExprNode) exprs.get(ki);
                                if (nv.indexes[0][0] == target) {  // 取引用该表一侧的操作数
                                    constOperand = node0.left;
                                } else {
                                    constOperand = node0.right;
                                }
                                for (int k = 0; k < nv.lengths.length; k++) {
                                    if (nv.lengths[k] >= 0) {
                                        altPairs[i].removeValue(nv.lengths[k]);
                                    }
                                }
                                subList.removeAt(j);
                                j--;
                            }
                        }
                        // Each remaining predicate has its connected side replaced by the anchor
                        // operand, and its other table becomes connected; predicates with both
                        // tables still unconnected wait for a later restart. Example with anchor
                        // c: b.y=c.z keeps c.z and leaves altPairs {a}; a.x=b.y then has b
                        // connected, so its right side becomes c.z, giving a.x = c.z.
                        if (constOperand != null) {
                            for (int j = 0; j < subList.getSize(); j++) {
                                int ki = subList.get(j);
                                ColumnArrays nv = (ColumnArrays) nodes.get(ki);
                                ExprNode node0 = (ExprNode) exprs.get(ki);
                                if (altPairs[i].contains(nv.indexes[0][0]) && altPairs[i].contains(nv.indexes[1][0])) {
                                    continue;
                                } else if (altPairs[i].contains(nv.indexes[1][0])) {
                                    node0.left = constOperand;
                                    altPairs[i].removeValue(nv.indexes[1][0]);
                                } else {
                                    node0.right = constOperand;
                                    altPairs[i].removeValue(nv.indexes[0][0]);
                                }
                                // Rebuilt metadata is still in the old numbering; the remap loop
                                // below converts it, which is why these rewrites must run first.
                                nodes.setAt(ki, buildNodeInfo(holder, exprs.get(ki), ExpressionResolver.collectRefIndexes(exprs, ki, holder, 32), mode));
                                subList.removeAt(j);
                                j = -1;
                            }
                        }
                    }
                }
                for (int i = 0; i < nodes.size(); i++) { // 按新顺序重映射各谓词引用的表序号
                    ColumnArrays nv = (ColumnArrays) nodes.get(i);
                    // Sorting after remapping keeps lengths and each indexes row ascending in the
                    // new numbering.
                    ArrayUtil.remap(nv.lengths, targets);
                    ArrayUtil.sort(nv.lengths);
                    ArrayUtil.remapAll(nv.indexes, targets);
                    ArrayUtil.sortAll(nv.indexes);
                }
                // The cache is remapped with the same targets so its table positions stay aligned
                // with the permuted entries.
                rowState.cache.remap(targets);
                AbstractMetaDataSet[] ar = new AbstractMetaDataSet[memberCount];
                for (int i = 0; i < memberCount; i++) { // 按新顺序重排各表
                    // Scattering through a temporary array avoids overwriting entries not yet
                    // moved; copying back keeps the same array object held by rowState.
                    ar[targets[i]] = rowState.entries[i];
                }
                for (int i = 0; i < memberCount; i++) {
                    rowState.entries[i] = ar[i];
                }
            }
        }
    }

    /**
     * Deducts from table scores for one predicate, and gives each table reached by a usable
     * operand (type positive, bit 0x80 clear) the one-time 200000000 credit tracked by processed.
     * The base deduction is 10000 for opcodes 1036 and 1037 or a non-ExprNode, 9000 for 1071, 8000
     * for 1081 and 5000 otherwise, plus 3000, 4000 or 100 for type bits 4, 2 or 8, tested in that
     * order.
     */
    private static void scoreNodes(int[] scores, boolean[] processed, boolean[] marks, IntList[] preNodes, ObjectList exprs, ObjectList nodes, int i) {
        ColumnArrays ni = (ColumnArrays) nodes.get(i);
        if (ni.indexes != null) {
            int refIndex = 0;
            if (ni.lengths[0] == -2147483546) {
                refIndex = 1;
            }
            if (ni.lengths[refIndex] >= 0) {
                if (refIndex == ni.lengths.length - 1) {   // 只引用一张表的谓词
                    int k = ni.lengths[refIndex];
                    // When both operands reference table k, only 100 is deducted.
                    if (ni.indexes.length != 2 || ArrayUtil.indexOf(ni.indexes[0], k) < 0 || ArrayUtil.indexOf(ni.indexes[1], k) < 0) {  // 并非两侧都引用该表
                        // For example, opcode 1036 with type bit 4 costs the table 200 plus 13000.
                        scores[k] -= 200;
                        for (int j = 0; j < ni.names.length; j++) {
                            if (ni.types[j] > 0 && (ni.types[j] & 0x80) == 0) {
                                int base = 10000;
                                if (exprs.get(i) instanceof ExprNode) {
                                    switch (((ExprNode) exprs.get(i)).opCode) {
                                        case 1036:
                                        case 1037:
                                            break;
                                        case 1071:
                                            base = 9000;
                                            break;
                                        case 1081:
                                            base = 8000;
                                            break;
                                        default:
                                            base = 5000;
                                            break;
                                    }
                                }
                                if ((ni.types[j] & 4) != 0) {
                                    base += 3000;
                                } else if ((ni.types[j] & 2) != 0) {
                                    base += 4000;
                                } else if ((ni.types[j] & 8) != 0) {
                                    base += 100;
                                }
                                scores[k] -= base;
                                if (!processed[k]) {
                                    scores[k] += 200000000;
                                    processed[k] = true;
                                }
                                // Only the first usable operand counts.
                                break;
                            }
                        }
                    } else {
                        scores[k] -= 100; // 两侧都引用同一张表
                    }
                } else {    // 引用多张表的谓词
                    for (int j = refIndex; j < ni.lengths.length; j++) {
                        int k = ni.lengths[j];
                        // Links are recorded only in the general pass; grouped predicates get
                        // theirs from reorderPredicates.
                        if (marks == null) {
                            if (preNodes[k] == null) {
                                preNodes[k] = new IntList();
                            }
                            preNodes[k].insertRange(0, ni.lengths, refIndex, ni.lengths.length - refIndex);
                        }
                    }
                    for (int j = 0; j < ni.types.length; j++) {
                        int refArg = 0;
                        // Each operand's own index list may also start with the marker, which is
                        // skipped here.
                        if (ni.indexes[j][refArg] == -2147483546) {
                            refArg = 1;
                        }
                        if (ni.types[j] > 0 && (ni.types[j] & 0x80) == 0) {
                            int k = ni.indexes[j][refArg];
                            if (marks == null || !marks[k]) {
                                int base = 10000;
                                if (exprs.get(i) instanceof ExprNode) {
                                    switch (((ExprNode) exprs.get(i)).opCode) {
                                        case 1036:
                                        case 1037:
                                            break;
                                        case 1071:
                                            base = 9000;
                                            break;
                                        case 1081:
                                            base = 8000;
                                            break;
                                        default:
                                            base = 5000;
                                            break;
                                    }
                                }
                                if ((ni.types[j] & 4) != 0) {
                                    base += 3000;
                                } else if ((ni.types[j] & 2) != 0) {
                                    base += 4000;
                                } else if ((ni.types[j] & 8) != 0) {
                                    base += 100;
                                }
                                // Example: opcode 1036 with type bit 2 gives 14000; if the other
                                // operand is also usable this becomes 2800 and the table loses
                                // 560, while with only this operand usable it loses 2800.
                                if (ni.indexes.length == 2) {
                                    int jj = j == 0 ? 1 : 0;
                                    if (ni.types[jj] > 0 && (ni.types[jj] & 0x80) == 0) {
                                        base /= 5;  // 另一侧同样可用时减小扣分
                                    }
                                }
                                scores[k] -= base / 5;
                                if (marks != null) {
                                    marks[k] = true;
                                }
                            }
                            // The credit applies even when marks blocked the deduction.
                            if (!processed[k]) {
                                scores[k] += 200000000;
                                processed[k] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts tables by their current scores, subtracts 300 from each table in positions 0 through
     * i, and when it reaches position i subtracts 30 from every other table on that table's
     * preNodes list before returning. Across successive calls the 300 deductions accumulate on
     * tables that stay within the prefix; tied tables are visited in bucket order.
     */
    private static void adjustScores(int i, int[] scores, IntList[] preNodes) {
        HashCache hash = new HashCache(scores.length);
        for (int j = 0; j < scores.length; j++) {
            hash.put(scores[j], j);
        }
        int[] ka = hash.keys();
        ArrayUtil.sort(ka);
        int order = 0;
        for (int j = 0; j < ka.length; j++) {
            IntList subList = hash.get(ka[j]);
            for (int k = 0; k < subList.getSize(); k++) {
                scores[subList.get(k)] -= 300;
                if (order == i) {
                    IntList dep = preNodes[subList.get(k)];
                    if (dep != null) {
                        for (int m = 0; m < dep.getSize(); m++) {
                            // The self link is skipped; a table listed more than once loses 30 for
                            // each listing.
                            if (subList.get(k) != dep.get(m)) {
                                scores[dep.get(m)] -= 30;
                            }
                        }
                    }
                    return;
                }
                order++;
            }
        }
    }

    /**
     * Describes one predicate: lengths is the supplied table index array, values holds the
     * unwrapped operands, indexes holds the tables each operand references, names holds each
     * operand's text on its table and types holds that table's doUpdate result. If the ExprNode
     * fails needsPreCheck, only lengths is set and indexes stays null, which the grouping and
     * scoring loops skip.
     */
    static ColumnArrays buildNodeInfo(CacheHolder holder, Object node, int[] indexes2, int mode) throws SQLException {
        ColumnArrays ci = new ColumnArrays();
        ci.lengths = indexes2;
        boolean und = false;
        if (node instanceof LazyCell) {
            node = ((LazyCell) node).getTarget();
        }
        int opCode;
        if (node instanceof ExprNode) {
            ExprNode node0 = (ExprNode) node;
            if (!ExpressionResolver.needsPreCheck(node0, holder)) {
                return ci;
            }
            Object left = node0.left;
            if (left instanceof LazyCell) {
                left = ((LazyCell) left).getTarget();
            }
            Object right = node0.right;
            if (right instanceof LazyCell) {
                right = ((LazyCell) right).getTarget();
            }
            ci.values = new Object[] { left, right };
            opCode = node0.opCode;
            // und is true exactly when lengths starts with -2147483546; it forces the argument
            // array passed to doUpdate below.
            und = ci.lengths[0] == -2147483546 && true || false;
        } else {
            // A node that is not an ExprNode becomes a single operand with opcode 1036.
            ci.values = new Object[] { node };
            opCode = 1036;
        }
        ci.indexes = new int[ci.values.length][];
        ci.names = new String[ci.values.length];
        ci.types = new int[ci.values.length];
        for (int i = 0; i < ci.values.length; i++) {
            ci.indexes[i] = ExpressionResolver.collectRefIndexes(ci.values, i, holder, 32);
        }
        // Names and types are filled only when there are not exactly two operands or the two
        // operands' last referenced indexes differ; otherwise they stay null and 0, and scoreNodes
        // treats type 0 as unusable.
        if (ci.indexes.length != 2 || ci.indexes[0][ci.indexes[0].length - 1] != ci.indexes[1][ci.indexes[1].length - 1]) {
            for (int i = 0; i < ci.values.length; i++) {
                int j = ExpressionResolver.reduceResultCode(ci.indexes[i]);
                // Only operands that resolve to a real entry index get a name and a type.
                if (j >= 0 && j < holder.entries.length) {
                    StorageConfig dbc = holder.owner.connectionInfo;
                    if ((dbc.prefetchCount & 8) == 0 || dbc.kind == 10 || !(ci.values[i] instanceof ColumnRef2) || ((ColumnRef2) ci.values[i]).count() != 12) {
                        ci.names[i] = AbstractTable.getValueText(holder.entries[j], ci.values[i]);
                        // doUpdate receives null only in mode 0 with und false, delayedCloseMillis
                        // at most 60000 and an entry that is not an IndexedResultSet; otherwise it
                        // receives the operand and the config.
                        ci.types[i] = holder.entries[j].doUpdate(opCode, ci.names[i], mode == 0 && !und && dbc.delayedCloseMillis <= 60000 && !(holder.entries[j] instanceof IndexedResultSet) ? null : new Object[] { ci.values[i], dbc });
                    }
                }
            }
        }
        return ci;
    }

    /**
     * 创建一个条件对象
     */
    public static Condition createExpression(AbstractMetaDataSet ti, int d, Object left, Object right, String arg, String exp, int i) throws SQLException {
        // The lookup result goes to Condition unchanged; for results 1 and 2, the left operand
        // becomes a one-element array holding a new ExprNode built from d and the original left
        // and right.
        int rsnr = AbstractTable.lookupColumn(ti, arg);
        if (rsnr == 1 || rsnr == 2) {
            left = new Object[] { new ExprNode(d, left, right) };
        }
        return new Condition(rsnr, d, left, right, arg, exp, i);
    }
}
