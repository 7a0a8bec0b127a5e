package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * The values given for the fields of one index, by slot: whether a slot is assigned, its value and
 * its comparison kind, with the columns and conditions they came from. A subclass maps a field
 * index to its slot and a slot to the table field it stands for.
 */
public abstract class IndexValues {
    public final boolean[] assigned;
    public final Object[] values;
    public final int[] kinds;
    public final ObjectArrayList columns = new ObjectArrayList();
    public final ObjectArrayList conditions = new ObjectArrayList();

    protected IndexValues(int count) {
        assigned = new boolean[count];
        values = new Object[count];
        kinds = new int[count];
    }

    protected abstract int mapIndex(int fieldIndex);

    public abstract int getValueAt(int fieldIndex);

    protected abstract String getName();

    protected abstract int getCount();

    /**
     * Assigns the slot of a field: the comparison's value and operator, with the comparison and
     * its group as a pair, and the name of its indexed field (the group's first side).
     */
    public void add(int fieldIndex, Object predicate, ConditionGroup group) {
        int slot = mapIndex(fieldIndex);
        com.valsalia.expression.Predicate comparison = (com.valsalia.expression.Predicate) predicate;
        assigned[slot] = true;
        values[slot] = comparison.getValue();
        kinds[slot] = comparison.getOperator();
        conditions.add(new Object[] { predicate, group });
        if (!columns.contains(group.fieldNames[0]))
            columns.add(group.fieldNames[0]);
    }

    /**
     * Hands the comparisons of the slots back to the statement's lists (each with its group), so
     * that they are tested on every row; the condition is not run through the index here.
     */
    public void apply(IndexCondition condition, int pm, ObjectArrayList predicates, ObjectArrayList groups,
            int lockMode) {
        for (Object pair : conditions) {
            predicates.add(((Object[]) pair)[0]);
            groups.add(((Object[]) pair)[1]);
        }
    }
}
