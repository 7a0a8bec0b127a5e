/*
 * Gathers the operands of one optimized condition into per-position tables, then emits them as one
 * expression plus a condition descriptor. addOperand records, for each position the subclass maps,
 * that it is filled, its operator code and its operand, adds the raw values to a pool and merges
 * the operand's slot numbers. emitCondition then builds an ExpressionNode2 from the pool and an
 * OperandInfo from the gathered slots. Subclasses supply the index mapping, the next index, the
 * slot lookup and the name.
 */
package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ColumnRef;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class ExpressionOptimizer
{
    /**
     * Each value accepted by addOperand, in order; it becomes the right-hand operands of the
     * emitted expression.
     */
    public ObjectArrayList pool;

    /**
     * present, operators and operands are parallel arrays of the constructor's size, indexed by
     * mapIndex results, so mapIndex must return values below that size.
     */
    public boolean[] present;

    public int[] operators = null;

    public Object[] operands = null;

    /**
     * Distinct slot numbers merged from each operand; emitCondition removes its cursor from it.
     */
    public IntList slots;

    protected ExpressionOptimizer(int size)
    {
        pool = new ObjectArrayList();
        present = new boolean[size];
        operators = new int[present.length];
        operands = new Object[present.length];
        slots = new IntList(5);
    }

    protected abstract int mapIndex(int index);

    protected abstract int nextIndex();

    /**
     * 添加一个操作数。
     * 
     * @param index
     *            操作数位置
     * @param value
     *            操作数
     * @param nested
     * @throws SQLException
     */
    public void addOperand(int index, Object value, OperandInfo nested)
            throws SQLException
    {
        // A BinaryExpr whose left side is an array (unless its operator is 35) fills one position
        // per element starting at index; any other BinaryExpr fills a single position with its
        // left side.
        if (value instanceof BinaryExpr)
        {
            pool.add(value);
            BinaryExpr expr = (BinaryExpr) value;
            if (expr.left instanceof Object[]
                    && expr.operator != 35)
            {
                Object[] values = (Object[]) expr.left;
                for (int i = 0; i < values.length; i++)
                {
                    this.present[this.mapIndex(index + i)] = true;
                    this.operators[this.mapIndex(index + i)] = expr.operator;
                    this.operands[this.mapIndex(index + i)] = values[i];
                }
            }
            else
            {
                this.present[this.mapIndex(index)] = true;
                this.operators[this.mapIndex(index)] = expr.operator;
                this.operands[this.mapIndex(index)] = expr.left;
            }
        }
        else if (value instanceof Object[])
        {
            // Each element fills its own position with operator 32 and operand TRUE; three values
            // at index 2 fill mapIndex(2), mapIndex(3) and mapIndex(4).
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++)
            {
                pool.add(values[i]);
                this.present[this.mapIndex(index + i)] = true;
                this.operators[this.mapIndex(index + i)] = 32;
                this.operands[this.mapIndex(index + i)] = Boolean.TRUE;
            }
        }
        else if (value instanceof ColumnRef)
        {
            pool.add(value);
            this.present[this.mapIndex(index)] = true;
            this.operators[this.mapIndex(index)] = 32;
            this.operands[this.mapIndex(index)] = Boolean.TRUE;
        }
        else
        {
            // Any other operand type is rejected before its slots are merged.
            throw SQLState.SQLException("Inner error on optimize expression "
                    + value, 393216);
        }

        // Keeps slots free of duplicates; nested and its slots must be non-null.
        for (int i = 0; i < nested.slots.length; i++)
        {
            if (!slots.contains(nested.slots[i]))
                slots.add(nested.slots[i]);
        }
    }

    public abstract int slotFor(int index);

    /**
     * 生成一个条件。
     * 
     * @param column
     *            目标字段
     * @param cursor
     *            游标
     * @param stack
     *            表达式栈。所得表达式会被放入这里
     * @param conditions
     *            条件栈。所得条件会被放入这里
     */
    public void emitCondition(ColumnData column, int cursor,
            ObjectArrayList stack, ObjectArrayList conditions, int NO)
    {
        stack.add(new ExpressionNode2(32, pool.toArray(),
                column, getName(), NO));

        OperandInfo info = new OperandInfo();
        // Taken before the cursor is removed, so info.slots still includes it.
        info.slots = slots.toArray();
        info.values = new Object[] { getName(), column };
        slots.removeValue(cursor);
        // 没有剩余游标时放入占位值
        if (slots.size() == 0)
        {
            // Keeps the second range in info.ranges non-empty.
            slots.add(-2147483545);
        }
        // The first range holds only the cursor and the second the remaining slots; slots itself
        // keeps the removal and any placeholder for later calls.
        info.ranges = new int[][] { new int[] { cursor }, slots.toArray() };
        info.names = new String[]
        { getName(), null };
        // nextIndex is called once for each condition emitted.
        info.flags = new int[]
        { nextIndex(), 0 };
        conditions.add(info);
    }

    protected abstract String getName();

}
