/*
 * Collects the values of bound expressions and, for each execution slot, a filled mark, an
 * operator code and an operand; subclasses map indexes to slots through slotIndex. bindValue runs
 * before addCondition: it records each value and merges the plan's slots into ops. addCondition
 * then builds an operator-35 Condition over the collected values and adds a PredicatePlan to the
 * programs list.
 */
package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.expr.Operand;
import com.valsalia.expr.ValueWrapper;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class ExpressionBinder {
	public ObjectList values;
	public boolean[] filled;
	public int[] typeCodes = null;
	public Object[] objects = null;
	protected IntList ops;

	/**
	 * The three per-slot arrays share one capacity, so slotIndex must return values below it.
	 */
	protected ExpressionBinder(int capacity) {
		values = new ObjectList();
		filled = new boolean[capacity];
		typeCodes = new int[filled.length];
		objects = new Object[filled.length];
		ops = new IntList(5);
	}

	protected abstract int slotIndex(int index);

	protected abstract int slotCount();

	/**
	 * An Expression fills its slot with its operator and right operand. An Object[] fills one slot
	 * per element, starting at index, each with code 35 and TRUE. A ValueWrapper fills one slot
	 * the same way, and any other value throws.
	 */
	public void bindValue(int index, Object value, PredicatePlan out) throws SQLException {
		if (value instanceof Expression) {
			values.add(value);
			Expression expr = (Expression) value;
			if (expr.left instanceof Object[] && expr.operator != 38) {
				// very complex, 什么时候有可能遇到上面条件？
				Object[] list = (Object[]) expr.right;
				for (int i = 0; i < list.length; i++) {
					int executionSlot = slotIndex(index + i);
					this.filled[executionSlot] = true;
					typeCodes[executionSlot] = expr.operator;
					objects[executionSlot] = list[i];
				}
			} else {
				int executionSlot = slotIndex(index);
				this.filled[executionSlot] = true;
				typeCodes[executionSlot] = expr.operator;
				objects[executionSlot] = expr.right;
			}
		} else if (value instanceof Object[]) {
			// 可执行的操作序表达式
			Object[] list = (Object[]) value;
			for (int i = 0; i < list.length; i++) {
				values.add(list[i]);
				int executionSlot = slotIndex(index + i);
				this.filled[executionSlot] = true;
				typeCodes[executionSlot] = 35;
				objects[executionSlot] = Boolean.TRUE;
			}
		} else if (value instanceof ValueWrapper) {
			// 未化简的数据表达式
			values.add(value);
			int executionSlot = slotIndex(index);
			this.filled[executionSlot] = true;
			typeCodes[executionSlot] = 35;
			objects[executionSlot] = Boolean.TRUE;
		} else {
			throw SQLState.SQLException("Inner error on optimize expression "
					+ value, 393216);
		}
		// ops accumulates slots across calls and is compacted after each merge.
		ops.addAll(out.slots);
		this.ops.compact();
	}

	public abstract int typeAt(int executionSlot);

	protected abstract String expressionText();

	public void addCondition(int method, Operand result, int ins,
			ObjectList conditions, ObjectList programs, int restriction) {
		Condition cond = new Condition(method, 35, values.toArray(), result,
				expressionText(), restriction);
		conditions.add(cond);
		PredicatePlan out = new PredicatePlan();
		out.slots = ExpressionBinder2.collectResultSlots(ops);
		out.values = new Object[] { expressionText(), result };
		// ins is dropped from the remaining slots; if none are left, the constant marker is added
		// so the second slot group is never empty.
		ops.removeValue(ins);
		if (ops.size() == 0) {
			ops.add(-2147483545);
		}
		out.slotGroups = new int[][] { { ins }, ops.toArray() };
		out.texts = new String[] { expressionText(), null };
		out.counts = new int[] { slotCount(), 0 };
		programs.add(out);
	}
}
