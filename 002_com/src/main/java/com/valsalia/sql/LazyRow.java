/*
 * Wraps a row expression and caches its evaluated result in one slot of per-column arrays, chosen
 * by columnMeta.columnIndex. evaluate computes the value through ExprUtil on first use and returns
 * the cached value after that. clearLoaded forces the next call to recompute, and setOverrideValue
 * supplies a value that evaluate then returns without evaluating.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.NamedExpression;

import java.sql.SQLException;

final class LazyRow extends NamedExpression implements ValueHolder {

	Handle columnMeta;
	public Object[] values = null;
	public boolean[] loaded = null;

	protected LazyRow(Object row, Handle data) {
		super(null);
		setTarget(row);
		initArrays(data);
	}

	/**
	 * Both arrays are sized to fnm.columnCount, but only the slot at columnMeta.columnIndex is
	 * read or written.
	 */
	private void initArrays(Handle fnm) {
		this.columnMeta = fnm;
		values = new Object[fnm.columnCount];
		loaded = new boolean[fnm.columnCount];
	}

	public void clearLoaded(int viewIndex) {
		loaded[columnMeta.columnIndex] = false;
	}

	/**
	 * Marks the slot as loaded so that evaluate returns this value instead of evaluating the
	 * target.
	 */
	public void setOverrideValue(Object value) {
		values[columnMeta.columnIndex] = value;
		loaded[columnMeta.columnIndex] = true;
	}

	public Object evaluate(int viewIndex, String viewName) throws SQLException {
		// evaluated once per column, then served from the cache
		if (!loaded[columnMeta.columnIndex]) {
			values[columnMeta.columnIndex] = ExprUtil.evaluate(getTarget(), viewIndex, viewName);
			loaded[columnMeta.columnIndex] = true;
		}
		return values[columnMeta.columnIndex];
	}

	/**
	 * Returns ExprUtil.copy of the wrapped target, not a new LazyRow with its cached values.
	 */
	public Object clone() {
		return ExprUtil.copy(getTarget());
	}

}
