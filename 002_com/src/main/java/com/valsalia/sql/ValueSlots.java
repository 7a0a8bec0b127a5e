/*
 * Gathers, per slot of an Index, the operator and value taken from predicate expressions. It also
 * keeps the list of expressions used and a de-duplicated list of constraint flags. addExpression
 * fills slots from one expression. mergeFrom places another ValueSlots' slots after this index's
 * column count. addOptimizedValue turns the collected state into a ColumnDef expression and a
 * PredicateInfo constraint. The present, types and values arrays are parallel and share the
 * constructor's length.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.NamedExpression;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;

import java.sql.SQLException;

public class ValueSlots {
    /**
     * Constraint flags, with duplicates removed after each add.
     */
    protected IntList stack;
    protected ObjectList valueList;
    protected int[] types = null;
    /**
     * present[i] tells whether slot i is filled; mergeFrom treats filling it twice as an error.
     */
    protected boolean[] present;
    private Index statement;
    protected Object[] values = null;

    protected Index getStatement() {
        return statement;
    }

    public ValueSlots(Index index, int length) {
        statement = index;
        valueList = new ObjectList();
        present = new boolean[length];
        types = new int[present.length];
        values = new Object[present.length];
        stack = new IntList(5);
    }

    protected void addExpression(int column, Object valueHolder, PredicateInfo constraint) throws SQLException {
        if (valueHolder instanceof BinaryValue) {
            valueList.add(valueHolder);
            BinaryValue expression = (BinaryValue) valueHolder;
            // An array left side, unless the operator is 40, spreads the right-side array over
            // consecutive columns, each slot taking the same operator. Example: column 2 with
            // right [a, b] fills getSlot(2) and getSlot(3).
            if (expression.left instanceof Object[] && expression.operator != 40) {
                // When the left side is an array, the right side must be an Object[] too, or this cast
                // throws.
                Object[] vs = (Object[]) expression.right;
                for (int i = 0; i < vs.length; i++) {
                    int index = getStatement().getSlot(column + i);
                    present[index] = true;
                    types[index] = expression.operator;
                    values[index] = vs[i];
                }
            } else {
                int index = getStatement().getSlot(column);
                present[index] = true;
                types[index] = expression.operator;
                values[index] = expression.right;
            }
        } else if (valueHolder instanceof Object[]) {
            Object[] array = (Object[]) valueHolder;
            for (int i = 0; i < array.length; i++) {
                valueList.add(array[i]);
                int index = getStatement().getSlot(column + i);
                present[index] = true;
                types[index] = 37;
                values[index] = Boolean.TRUE;
            }
        } else if (valueHolder instanceof NamedExpression) {
            // A NamedExpression marks its single column the same way as one array element.
            valueList.add(valueHolder);
            int index = getStatement().getSlot(column);
            present[index] = true;
            types[index] = 37;
            values[index] = Boolean.TRUE;
        } else {
            throw ErrorFactory.create("Inner error on optimize expression " + valueHolder, 393216);
        }
        stack.add(constraint.flags);
        stack.removeDuplicates();
    }

    protected void mergeFrom(ValueSlots values) throws SQLException {
        // Offset for the merged slots. Example: with 3 columns here, slot 1 of values goes to slot
        // 4. Both indexes' slots must fit in these arrays.
        int index = getStatement().getColumnCount();
        for (int i = 0; i < values.getStatement().getColumnCount(); i++) {
            if (values.present[i]) {
                if (present[index + i]) {
                    // A slot set by both sides throws with code 393216.
                    throw ErrorFactory.create("Inner error on optimize index expression ", 393216);
                } else {
                    present[index + i] = true;
                    types[index + i] = values.types[i];
                    this.values[index + i] = values.values[i];
                }
            }
        }
        stack.addAll(values.stack);
        stack.removeDuplicates();
        valueList.addAll(values.valueList);
    }

    protected void addOptimizedValue(int column, IndexedValueList plan, int constraintIndex, ObjectList exps,
            ObjectList constraints, int priority) {
        // One ColumnDef carries every collected expression, with type 37 and this index's name.
        exps.add(new ColumnDef(column, 37, valueList.toArray(), plan,
                getStatement().getName(), priority));
        PredicateInfo constraint = new PredicateInfo();
        constraint.flags = IndexMaintainer.collectFlags(stack);
        constraint.operands = new Object[]{getStatement().getName(), plan};
        // This changes the stack itself, so a later call no longer sees constraintIndex. If the
        // stack ends up empty, it is left holding -2147483545.
        stack.removeValue(constraintIndex);
        if (stack.getSize() == 0) {
            stack.add(-2147483545);
        }
        // The constraint's index sets are constraintIndex alone and the remaining stack.
        constraint.indexes = new int[][]{{constraintIndex}, stack.toArray()};
        constraint.names = new String[]{getStatement().getName(), null};
        constraint.counts = new int[]{statement.getPosition(), 0};
        constraints.add(constraint);
    }
}
