package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * Collects the optimized conditions of an index node by slot.
 */
public class ExpressionOptimizer{

	private IndexNode owner;
	
	protected IndexNode getOwner(){
		return owner;
	}

	protected com.dorlafen.global.ObjectArrayList objects;

	/**
	 * used, types and values are parallel arrays indexed by slot, all of the constructor's length.
	 */
	protected boolean[] used;

	protected int[] types = null;

	protected Object[] values = null;

	protected com.dorlafen.global.IntList tracker; // for erase redundant

	protected boolean pendingLob; // set when a result carries an opened key

	public ExpressionOptimizer(IndexNode owner, int length) {
		super();
		this.owner = owner;
		objects = new com.dorlafen.global.ObjectArrayList();

		used = new boolean[length];
		types = new int[used.length];
		values = new Object[used.length];
		tracker = new com.dorlafen.global.IntList(5);
	}

	/**
	 * Records the slots, types and values of an optimized result.
	 * 
	 * @throws SQLException
	 */
	protected void addExpression(int base, final OptimizeResult result) throws SQLException {
		if (result.value instanceof com.valsalia.expression.Filter) {
			objects.append(result.value);
			com.valsalia.expression.Filter literal = (com.valsalia.expression.Filter) result.value;
			// A condition on one column (its left operand no array), or an IN (1081), fills a single
			// slot; one on a row of columns fills one slot per value of its right operand from base
			// onward.
			if( !(literal.left instanceof Object[]) || literal.operator == 1081){
				int slot = getOwner().mapIndex(base);
				used[slot] = true;
				types[slot] = literal.operator;
				// When an opened key is present it is stored in place of the value, and pendingLob
				// marks the condition for buildOptimizedCode.
				if (result.openedKey != null) {
					values[slot] = result.openedKey;
					pendingLob = true;
				} else {
					values[slot] = literal.right; 
				}
			}else{
				Object[] items = (Object[]) literal.right;
				for (int i = 0; i < items.length; i++) {
					int slot = getOwner().mapIndex(base+i);
					used[slot] = true;
					types[slot] = literal.operator;
					values[slot] = items[i];
				}
			}
		} else if (result.value  instanceof Object[]) {
			// Each array element is kept as its own condition, and its slot holds Boolean.TRUE.
			Object[] items = (Object[]) result.value;
			for (int i = 0; i < items.length; i++) {
				objects.append(items[i]);
				int slot = getOwner().mapIndex(base+i);
				used[slot] = true;
				types[slot] = 1036;
				values[slot] = Boolean.TRUE;
			}
		} else if (result.value  instanceof com.valsalia.expression.ColumnReference) {
			objects.append(result.value);
			int slot = getOwner().mapIndex(base);
			used[slot] = true;
			types[slot] = 1036;
			values[slot] = Boolean.TRUE;
		} else {
			throw SqlErrors.create("Inner error on optimize expression " + result.value, 393216);
		}
		// tracker collects every column used so far, with no duplicates.
		tracker.addAllInts(result.info.columns);
		tracker.removeDuplicates();
	}

	/**
	 * Merges the slots of another optimizer, placed after this owner's offset.
	 */
	protected void mergeFrom(ExpressionOptimizer optimizer)
			throws SQLException {
		// Slot i of the other optimizer maps to start + i here; a slot already used on both sides
		// throws.
		int start = getOwner().getColumnCount();
		for (int i = 0; i < optimizer.getOwner().getColumnCount(); i++) {
			if (optimizer.used[i]) {
				if (used[start + i]) {
					throw SqlErrors.create("Inner error on optimize index expression ", 393216);
				} else {
					used[start + i] = true;
					types[start + i] = optimizer.types[i];
					values[start + i] = optimizer.values[i];
				}
			}
		}
		tracker.addAll(optimizer.tracker);
		tracker.removeDuplicates();
		objects.addAll(optimizer.objects);
		pendingLob |= optimizer.pendingLob;
	}

	/**
	 * Adds the filter condition to the original scripts and its key to the scripts.
	 */
	protected static void buildOptimizedCode(int slot, com.dorlafen.global.ObjectArrayList orginalScripts, com.dorlafen.global.ObjectArrayList scripts, ExpressionOptimizer optimizer,
			int op, IndexKey scriptConvertor, int size) {
		FilterCondition scrit = new FilterCondition(op, 1036,//
				optimizer.objects.toArray(), scriptConvertor, //
				optimizer.getOwner().getSourceName(), optimizer.getOwner().getScope(), size);
		// A pending opened key gives the condition state 3 and marks it negated.
		if (optimizer.pendingLob) {
			scrit.state = 3;
			scrit.negated = true;
		}
		orginalScripts.append(scrit);

		OptimizedKey op_key = new OptimizedKey();
		// The key is packed while tracker still holds slot; slot is removed only afterwards for
		// the second column list.
		op_key.columns = CursorOps.pack(optimizer.tracker);
		op_key.params = new Object[] { optimizer.getOwner().getSourceName(), scriptConvertor};
		optimizer.tracker.removeValue(slot);
		// Fallback when every tracked column was slot: the list must not be empty.
		if (optimizer.tracker.size() == 0) {
			// keeps the list from being empty
			optimizer.tracker.addInt(-2147483545);
		}
		op_key.operandColumns = new int[][] {new int[] {slot},
				optimizer.tracker.toIntArray() };
		op_key.keys = new String[] { optimizer.getOwner().getSourceName(), null };
		// The second entry has name null and id 0, matching the remaining tracked columns.
		op_key.flags = new int[] { optimizer.owner.getId(), 0 };
		scripts.append(op_key);
	}

}
