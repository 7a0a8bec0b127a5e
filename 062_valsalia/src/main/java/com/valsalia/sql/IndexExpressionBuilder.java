/*
 * Collects, for each column slot of a table index, whether a value is known, its type and the
 * value itself. addValue fills slots chosen through mapColumn and records the predicate key on a
 * stack. merge copies another builder's slots to positions after this table's columns. addIndex
 * then turns rowKeys and the stack into an index definition and a matching predicate.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.expression.Condition;
import com.valsalia.aggregate.TypedValue;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;

public class IndexExpressionBuilder {

	private TableIndex table;

	protected ObjectArrayList rowKeys;

	protected boolean[] present;

	protected int[] types = null;

	protected Object[] values = null;

	protected IntArrayList stack;

	protected TableIndex getTable() {
		return this.table;
	}

	public IndexExpressionBuilder(TableIndex table, int columnCount) {
		this.table = table;
		this.rowKeys = new ObjectArrayList();
		this.present = new boolean[columnCount];
		this.types = new int[this.present.length];
		this.values = new Object[this.present.length];
		this.stack = new IntArrayList(5);
	}

	protected void addValue(int c, Object newVal, Predicate expr) throws SQLException {
		if ((newVal instanceof TypedValue)) {
			this.rowKeys.add(newVal);
			TypedValue val = (TypedValue) newVal;
			// An array value spreads over consecutive columns starting at c, unless its type is
			// 1081, in which case the whole array stays one value.
			if (((val.value instanceof Object[])) && (val.type != 1081)) {
				Object[] arr = (Object[]) val.value;
				for (int j = 0; j < arr.length; j++) {
					int i = getTable().mapColumn(c + j);
					this.present[i] = true;
					this.types[i] = val.type;
					this.values[i] = arr[j];
				}
			} else {
				int i = getTable().mapColumn(c);
				this.present[i] = true;
				this.types[i] = val.type;
				this.values[i] = val.value;
			}
		} else if ((newVal instanceof Object[])) {
			// A plain array marks each covered column with type 1036 and Boolean.TRUE, and keeps
			// the elements themselves only in rowKeys.
			Object[] arr = (Object[]) newVal;
			for (int j = 0; j < arr.length; j++) {
				this.rowKeys.add(arr[j]);
				int i = getTable().mapColumn(c + j);
				this.present[i] = true;
				this.types[i] = 1036;
				this.values[i] = Boolean.TRUE;
			}
		} else if ((newVal instanceof Condition)) {
			// A condition is kept whole in rowKeys and marks only column c.
			this.rowKeys.add(newVal);
			int i = getTable().mapColumn(c);
			this.present[i] = true;
			this.types[i] = 1036;
			this.values[i] = Boolean.TRUE;
		} else {
			throw ErrorFactory.create("Inner error on optimize expression " + newVal, 393216);
		}
		// Each predicate key is kept once, whichever branch ran.
		this.stack.add(expr.key);
		this.stack.removeDuplicates();
	}

	protected void merge(IndexExpressionBuilder other) throws SQLException {
		// The other builder's slots land after this table's columns, so the arrays must be sized
		// for both tables: with 3 columns here, the other's column 1 goes to slot 4.
		int b = getTable().getColumnCount();
		for (int i = 0; i < other.getTable().getColumnCount(); i++) {
			if (other.present[i]) {
				if (this.present[(b + i)]) {
					// A slot filled by both builders raises an error instead of being overwritten.
					throw ErrorFactory.create("Inner error on optimize index expression ", 393216);
				}
				this.present[(b + i)] = true;
				this.types[(b + i)] = other.types[i];
				this.values[(b + i)] = other.values[i];
			}
		}
		this.stack.appendAll(other.stack);
		this.stack.removeDuplicates();
		this.rowKeys.appendAll(other.rowKeys);
	}

	protected void addIndex(int indexId, TypedParams x, int c, ObjectArrayList indexes, ObjectArrayList protos, int indexCount) {
		// The index definition takes every row key gathered so far.
		indexes.add(new ColumnDef(indexId, 1036, this.rowKeys.toArray(), x, getTable().getName(), indexCount));

		Predicate e = new Predicate();
		e.key = ClauseUtil.pack(this.stack);
		e.targets = new Object[] { getTable().getName(), x };
		// The key is packed from the full stack before c is removed for the second column list.
		this.stack.removeValue(c);
		if (this.stack.getSize() == 0) {
			// An empty list gets the value -2147483545, so the second column array is never empty.
			this.stack.add(-2147483545);
		}
		e.columns = new int[][] { { c }, this.stack.toArray() };
		e.tableNames = new String[] { getTable().getName(), null };
		e.tableIds = new int[] { this.table.getId(), 0 };
		protos.add(e);
	}
}
