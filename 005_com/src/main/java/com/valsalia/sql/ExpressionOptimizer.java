/*
 * Collects, for each index slot, whether a condition applies, its comparison code and its value,
 * then turns them into a Condition and a ColumnArrays entry. collectValue runs per matched holder,
 * mergeFrom folds another optimizer's slots in after this tree's columns, and buildOptimizedCall
 * reads the result. argList gathers every expression used, tracker the deduplicated dependency
 * numbers, and usesAlternate records that a payload replaced an expression's right side.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExprNode;

import java.sql.SQLException;

/**
 * 收集可用于索引的表达式中各列的取值和比较类型.
 */
public class ExpressionOptimizer {
    private TableMetaData tree;
    /**
     * 参与优化的表达式.
     */
    protected ObjectList argList;
    /**
     * Parallel arrays indexed by slot number, all sized to metaDataCount; a slot's type and value
     * count only where present is true.
     */
    protected boolean[] present;
    protected int[] types = null;
    protected Object[] values = null;
    protected IntList tracker;
    protected boolean usesAlternate;

    protected TableMetaData getTree() {
        return tree;
    }

    public ExpressionOptimizer(TableMetaData tree, int metaDataCount) {
        this.tree = tree;
        this.argList = new ObjectList();
        this.present = new boolean[metaDataCount];
        this.types = new int[present.length];
        this.values = new Object[present.length];
        this.tracker = new IntList(5);
    }

    /**
     * Finds the index, value, and type in a ResultHolder2, and builds the
     * necessary structures for later evaluation of the entire index expression.
     */
    protected void collectValue(final int startPosition, final ResultHolder2 retv) throws SQLException {
        if (retv.tag instanceof ExprNode) {
            this.argList.add(retv.tag);
            final ExprNode expr = (ExprNode) retv.tag;
            // When the left side is an array and the code is not 1081, the right side is read as
            // an array too, and element i fills the slot for position startPosition+i; e.g.
            // startPosition 2 with three values fills the slots for positions 2, 3 and 4.
            if (expr.left instanceof Object[] && expr.opCode != 1081) {
                // 多列对应多个值.
                final Object[] myArray = (Object[]) expr.right;
                for (int i = 0; i < myArray.length; i++) {
                    final int index_type = getTree().getIndexType(startPosition + i);
                    this.present[index_type] = true;
                    this.types[index_type] = expr.opCode;
                    this.values[index_type] = myArray[i];
                }
            } else {
                final int index_type = getTree().getIndexType(startPosition);
                this.present[index_type] = true;
                this.types[index_type] = expr.opCode;
                // A payload takes the place of expr.right and sets usesAlternate, which later
                // makes the Condition negated with state 3.
                if (retv.payload != null) {
                    this.values[index_type] = retv.payload;
                    this.usesAlternate = true;
                } else {
                    this.values[index_type] = expr.right;
                }
            }
        } else if (retv.tag instanceof Object[]) {
            // A bare array or column reference marks each covered slot with code 1036 and value
            // TRUE instead of a compared value.
            final Object[] myArray = (Object[]) retv.tag;
            for (int i = 0; i < myArray.length; i++) {
                this.argList.add(myArray[i]);
                final int index_type = getTree().getIndexType(startPosition + i);
                this.present[index_type] = true;
                this.types[index_type] = 1036;
                this.values[index_type] = Boolean.TRUE;
            }
        } else if (retv.tag instanceof ColumnRef2) {
            this.argList.add(retv.tag);
            final int index_type = getTree().getIndexType(startPosition);
            this.present[index_type] = true;
            this.types[index_type] = 1036;
            this.values[index_type] = Boolean.TRUE;
        } else {
            throw SqlErrors.createSqlException("Inner error on optimize expression " + retv.tag, 393216);
        }
        // Dependencies of every matched holder accumulate here, with duplicates dropped after each
        // call.
        this.tracker.addAll(retv.meta.lengths);
        this.tracker.removeDuplicates();
    }

    /**
     * Merges another optimizer's per-column index information into this one,
     * placed after this tree's columns.
     */
    protected void mergeFrom(final ExpressionOptimizer src) throws SQLException {
        // Source slot i lands at this tree's column count plus i, e.g. slot 1 with three local
        // columns goes to slot 4; the arrays must be long enough for that, and a slot set on both
        // sides raises an error.
        final int attr_offset = getTree().getColumnCount();
        for (int i = 0; i < src.getTree().getColumnCount(); i++)
            if (src.present[i]) {
                if (this.present[attr_offset + i])
                    throw SqlErrors.createSqlException("Inner error on optimize index expression ", 393216);
                this.present[attr_offset + i] = true;
                this.types[attr_offset + i] = src.types[i];
                this.values[attr_offset + i] = src.values[i];
            }
        this.tracker.addAll(src.tracker);
        this.tracker.removeDuplicates();
        this.argList.addAll(src.argList);
        this.usesAlternate |= src.usesAlternate;
    }

    /**
     * Builds the condition for the collected expressions and adds it to
     * meta_calls, then adds the matching column arrays to dual_calls.
     */
    protected static void buildOptimizedCall(final int magicDual, final ObjectList meta_calls, final ObjectList dual_calls, final ExpressionOptimizer optimizer,
            final int flags, final IndexedValues columns, final int qType) {
        final Condition co = new Condition(flags, 1036, optimizer.argList.toArray(), columns, optimizer.getTree().getTableName(), optimizer
                .getTree().getSchemaName(), qType);
        if (optimizer.usesAlternate) {
            co.state = 3;
            co.negated = true;
        }
        meta_calls.add(co);
        final ColumnArrays cal = new ColumnArrays();
        // lengths keeps the tracker as collected, including magicDual; the tracker is then changed
        // in place, so a second call on the same optimizer sees it without magicDual and possibly
        // with the added value.
        cal.lengths = optimizer.tracker.toArray();
        cal.values = new Object[] { optimizer.getTree().getTableName(), columns };
        optimizer.tracker.removeValue(magicDual);
        // If there are no dependents, make sure something is added.
        if (optimizer.tracker.getSize() == 0)
            optimizer.tracker.add(-2147483545);
        // For example tracker {4, 7} with magicDual 7 gives lengths {4, 7} and indexes {{7}, {4}},
        // while tracker {7} gives indexes {{7}, {-2147483545}}.
        cal.indexes = new int[][] { { magicDual }, optimizer.tracker.toArray() };
        cal.names = new String[] { optimizer.getTree().getTableName(), null };
        cal.types = new int[] { optimizer.tree.getFlags(), 0 };
        dual_calls.add(cal);
    }
}
