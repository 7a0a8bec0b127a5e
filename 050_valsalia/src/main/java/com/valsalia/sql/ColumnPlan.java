package com.valsalia.sql;

import com.valsalia.expr.Evaluable;
import com.valsalia.expression.RowProcessor;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The row layout of one stage of ExpressionBinder2's row builders (the select, group and order
 * stages of a RowBuffer): of the stage's expressions, the columns it keys its rows by, each at a
 * position and length of row, in the order the stage lists them, then the bookmarks of the
 * joined sources (size bytes). A column is worked out at the level of the join that reads the
 * table it depends on (levelColumns), and its key bytes are inverted where it is descending
 * (targets, Boolean.TRUE).
 */
class ColumnPlan {
    protected final byte[] row;
    protected final int keyCount;
    protected final int valueCount = 0;
    protected final int[][] levelColumns;
    protected final int[] expressionIndexes;
    protected final Object[] expressions;
    protected final Object[] targets;
    protected final int[] types;
    protected final int[] positions;
    protected final int[] lengths;

    /**
     * tables: the sources by join level; expressions, their tables and descending flags; columns:
     * the expressions keyed; size: the bookmark bytes.
     */
    protected ColumnPlan(int[] tables, Object[] expressions, int[] expressionTables,
            boolean[] descending, int[] columns, int size, RowProcessor processor, Boolean cube,
            boolean last, int mode) throws SQLException {
        this.expressions = expressions;
        this.expressionIndexes = columns;
        this.types = new int[expressions.length];
        for (int i = 0; i < expressions.length; i++) {
            types[i] = expressions[i] instanceof Evaluable ? ((Evaluable) expressions[i]).getType() : Types.VARCHAR;
        }
        targets = new Object[columns.length];
        positions = new int[columns.length];
        lengths = new int[columns.length];
        int[] levelOf = new int[columns.length];
        int[] counts = new int[tables.length];
        int position = 0;
        for (int i = 0; i < columns.length; i++) {
            int e = columns[i];
            targets[i] = Boolean.valueOf(descending[e]);
            positions[i] = position;
            lengths[i] = keyLength(types[e], expressions[e], mode);
            position += lengths[i];
            for (int level = 0; level < tables.length; level++) {
                if (tables[level] == expressionTables[e]) {
                    levelOf[i] = level;
                }
            }
            counts[levelOf[i]]++;
        }
        keyCount = position;
        row = new byte[keyCount + size];
        levelColumns = new int[tables.length][];
        for (int level = 0; level < tables.length; level++) {
            if (counts[level] > 0) {
                levelColumns[level] = new int[counts[level]];
                counts[level] = 0;
            }
        }
        for (int i = 0; i < columns.length; i++) {
            levelColumns[levelOf[i]][counts[levelOf[i]]++] = i;
        }
    }

    /** The key bytes ValueConverter gives a value of the type: text up to the expression's length. */
    private static int keyLength(int type, Object expression, int mode) throws SQLException {
        if (com.valsalia.global.ValueConverter.keyLength(type, -1) > 0)
            return com.valsalia.global.ValueConverter.keyLength(type, -1);
        int length = expression instanceof Evaluable ? ((Evaluable) expression).collate(mode) : 0;
        return com.valsalia.global.ValueConverter.keyLength(type, length > 0 ? length : 255);
    }
}
