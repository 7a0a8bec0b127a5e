package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.expression.ExpressionUtil;

/**
 * A table's set of named entries (the ChangeSets of its getIndexes()), told of each row the table
 * writes: the row becomes the current row, and each entry whose where clause takes it keeps its
 * set expression's value for the row; a deleted row, or one the where clause no longer takes,
 * drops its value.
 */
public class Evaluator {
	private final Estimable table;
	private final int mode;
	private long currentRowId = -1;
	private Object currentRow;

	public Evaluator(Estimable table, int mode) {
		this.table = table;
		this.mode = mode;
	}

	/**
	 * The kind of the table's entry of the name. Where the table holds no entry of the name (not even a pseudo column's), one of
	 * the kind is registered that keeps the arguments' values for each row written from now on,
	 * and the table's evaluator, worked out in the mode, is created to tell it of the rows.
	 */
	public static int evaluate(Estimable table, int kind, String name, Object[] args, int mode) throws SQLException {
		if (table.getIndexes() == null)
			table.setIndexes(new NamedValueStore());
		NamedValueStore entries = table.getIndexes();
		int key = entries.lookupIndex(name);
		if (key == Integer.MIN_VALUE) {
			entries.put(name, new ChangeSet(kind, null, args));
			if (table.getEvaluator() == null)
				table.setEvaluator(new Evaluator(table, mode));
			return kind;
		}
		return key >= 0 && entries.getValue(key) instanceof ChangeSet ? ((ChangeSet) entries.getValue(key)).getKind() : 0;
	}

	public void setCurrentRow(long rowId, Object data) {
		this.currentRowId = rowId;
		this.currentRow = data;
	}

	public void recordInserted(long rowId, Object values, String encoding) throws SQLException {
		apply(rowId, values, encoding);
	}

	public void recordReplaced(long rowId, Object before, Object after, String encoding) throws SQLException {
		apply(rowId, after, encoding);
	}

	public void recordDeleted(long rowId, Object values, String encoding) throws SQLException {
		NamedValueStore entries = table.getIndexes();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			if (entries.getValue(i) instanceof ChangeSet)
				((ChangeSet) entries.getValue(i)).setResult(null, (int) rowId, encoding);
		}
	}

	private void apply(long rowId, Object values, String encoding) throws SQLException {
		NamedValueStore entries = table.getIndexes();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			if (!(entries.getValue(i) instanceof ChangeSet))
				continue;
			ChangeSet entry = (ChangeSet) entries.getValue(i);
			setCurrentRow(rowId, values);
			Object value = null;
			if (entry.getWhereClause() == null || ExpressionUtil.evaluateBoolean(entry.getWhereClause(), mode, encoding))
				value = ExpressionUtil.evaluate(entry.getSetExpression(), mode, encoding);
			entry.setResult(value, (int) rowId, encoding);
		}
	}

	/** Forgets the values kept for the rows and the current row. */
	public void clear() throws SQLException {
		NamedValueStore entries = table.getIndexes();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			if (entries.getValue(i) instanceof ChangeSet)
				((ChangeSet) entries.getValue(i)).clearResults();
		}
		setCurrentRow(-1, null);
	}

	public void release() throws SQLException {
		clear();
	}

	public void close() {
		setCurrentRow(-1, null);
	}
}
