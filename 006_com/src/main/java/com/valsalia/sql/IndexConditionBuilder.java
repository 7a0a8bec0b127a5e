/*
 * Gathers the comparison conditions bound to the slots of one index into parallel per-position
 * arrays (used, opCodes, values), together with a list of expressions and a set of row ids.
 * bindExpression records one expression at the positions that getPrecision maps its slots to.
 * mergeFrom appends another builder's positions after this builder's slot count and combines both
 * builders' row ids and expressions. emitCondition then turns the collected state into a
 * ColumnCondition and an IndexSpec added to the caller's lists. emitCondition changes rowIds, so
 * it belongs after all binding and merging.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowSource;

import java.sql.SQLException;

public class IndexConditionBuilder {

	private ColumnSource slots;
	protected ObjectArrayList expressions;
	protected boolean[] used;
	protected int[] opCodes = null;
	protected Object[] values = null;
	protected IntList rowIds;

	protected ColumnSource getSlots() {
		return this.slots;
	}

	/**
	 * lenth sizes all three arrays, so every position from getPrecision, and every merged offset,
	 * must be below it.
	 */
	public IndexConditionBuilder(ColumnSource slots, int lenth) {
		this.slots = slots;
		this.expressions = new ObjectArrayList();
		this.used = new boolean[lenth];
		this.opCodes = new int[this.used.length];
		this.values = new Object[this.used.length];
		this.rowIds = new IntList(5);
	}

	protected void bindExpression(int slot, Object expression, IndexSpec info) throws SQLException {
		if (expression instanceof RowSource) {
			this.expressions.add(expression);
			RowSource handle = (RowSource) expression;
			// An array operand is spread over consecutive slots, except with operator 1081, which
			// keeps the whole array as one value. Example: operand {a, b} at slot 2 fills the
			// positions getPrecision(2) and getPrecision(3).
			if (handle.operand instanceof Object[] && handle.operator != 1081) {
				// one value per slot
				Object[] vob = (Object[]) handle.operand;
				for (int i = 0; i < vob.length; i++) {
					int pos = getSlots().getPrecision(slot + i);
					this.used[pos] = true;
					this.opCodes[pos] = handle.operator;
					this.values[pos] = vob[i];
				}
			} else {
				int pos = getSlots().getPrecision(slot);
				this.used[pos] = true;
				this.opCodes[pos] = handle.operator;
				this.values[pos] = handle.operand;
			}
		} else if (expression instanceof Object[]) {
			// Each element of a bare array becomes its own expression, and its slot is marked as
			// an equality (1036) against TRUE.
			Object[] vob = (Object[]) expression;
			for (int i = 0; i < vob.length; i++) {
				this.expressions.add(vob[i]);
				int pos = getSlots().getPrecision(slot + i);
				this.used[pos] = true;
				this.opCodes[pos] = 1036;
				this.values[pos] = Boolean.TRUE;
			}
		} else if (expression instanceof DbValue) {
			this.expressions.add(expression);
			int pos = getSlots().getPrecision(slot);
			this.used[pos] = true;
			this.opCodes[pos] = 1036;
			this.values[pos] = Boolean.TRUE;
		} else {
			// Any other type throws before addRowIds, so the used, opCodes, values and rowIds
			// state is left untouched.
			throw ErrorFactory.create("Inner error on optimize expression " + expression, 393216);
		}
		addRowIds(info.flags);
	}

	/** Adds the row ids not held yet, so rowIds stays a set, as collectResult expects. */
	private void addRowIds(int[] ids) {
		for (int i = 0; i < ids.length; i++)
			if (!this.rowIds.contains(ids[i]))
				this.rowIds.add(ids[i]);
	}

	protected void mergeFrom(IndexConditionBuilder rp) throws SQLException {
		// Slot i of rp lands at this builder's slot count plus i, without going through
		// getPrecision. Example: count 3, rp slot 0 goes to 3. A conflict throws after the earlier
		// slots have already been copied.
		int slot = getSlots().getCount();
		for (int i = 0; i < rp.getSlots().getCount(); i++) {
			if (!rp.used[i]) {
				continue;
			}
			if (this.used[slot + i]) { // conflict
				throw ErrorFactory.create("Inner error on optimize index expression ", 393216);
			}
			this.used[slot + i] = true;
			this.opCodes[slot + i] = rp.opCodes[i];
			this.values[slot + i] = rp.values[i];
		}
		addRowIds(rp.rowIds.toArray());
		this.expressions.addAll(rp.expressions);
	}

	protected void emitCondition(int index, RowCodec codec, int subtype, ObjectArrayList conditions, ObjectArrayList conditionsInfo, int resultSetType) {
		conditions.add(new ColumnCondition(index, 1036, this.expressions.toArray(), codec, getSlots().getName(), resultSetType));
		IndexSpec info = new IndexSpec();
		// The flags are taken before subtype is removed, so they still reflect it.
		info.flags = ColumnKeys.collectResult(this.rowIds);
		info.args = new Object[] { getSlots().getName(), codec };
		// The paths built below use rowIds after this removal; when the list ends up empty, the
		// placeholder keeps the second path from being empty.
		this.rowIds.remove(subtype);
		if (this.rowIds.size() == 0) {
			this.rowIds.add(-2147483545); // placeholder when no row id is present
		}
		info.paths = new int[][] { { subtype }, this.rowIds.toArray() };
		info.columns = new String[] { getSlots().getName(), null };
		// The index is read from the field directly, which is the same object getSlots returns.
		info.marks = new int[] { this.slots.getIndex(), 0 };
		conditionsInfo.add(info);
	}

}
