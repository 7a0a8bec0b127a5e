/*
 * Expression whose value comes from a CachedResultSet, read in several ways: as one scalar value,
 * as the whole first column, as an existence test, or through row-by-row comparisons. The scalar,
 * column and existence results are kept in fields after the first read and returned again until
 * reset is set. Each read that scans the set calls beforeFirst first, and calls setCursorRow(0)
 * before that when reset is true. close releases the child results and then the result set.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.Expression;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * 以子查询结果集为值的表达式，结果在首次读取后缓存
 */
public class CachedResult implements Expression {

	/**
	 * Source rows. setResultSet sets this; close closes it and then nulls it.
	 */
	protected CachedResultSet resultSet;
	/**
	 * When true, the cached fields are ignored, so each call scans the result set again.
	 */
	protected boolean reset;

	protected void setResultSet(CachedResultSet resultSet) throws SQLException {
		this.resultSet = resultSet;
	}

	protected CachedResult() {
	}

	/**
	 * Comparison code that findAny passes to ExprUtil.compare; findAny's own op argument only
	 * decides how the scan ends.
	 */
	public int operator = -19720829;
	/**
	 * Nested results, closed through closeAll when this one is closed.
	 */
	CachedResult[] children;

	/**
	 * Scalar read: more than one column throws 5160, a second row throws 5159, and no rows gives
	 * null; rows {7} give 7.
	 */
	public Object evaluate(int depth, String groupBy) throws SQLException {
		if (cachedValues == null || reset) {
			if (resultSet.getColumnCount() > 1)
				throw SQLState.SQLException(5160);
			if(reset){
				resultSet.setCursorRow(0);
			}
			resultSet.beforeFirst();
			// Cleared first so that an empty set yields null and not a value left from an earlier
			// read.
			cachedValues = null;
			if (resultSet.next()) {
				cachedValues = new Object[] { resultSet.getObject(1) };
				// This second next() only checks that no further row exists.
				if (resultSet.next())
					throw SQLState.SQLException(5159);
			}
		}
		return cachedValues == null ? null : cachedValues[0];
	}

	private Object[] cachedValues = null;

	/**
	 * cachedValues is the same field evaluate fills; once set, it is returned here
	 * unless reset is set.
	 */
	public Object[] getColumn(int depth, String groupBy) throws SQLException {
		if (cachedValues == null || reset) {
			if (resultSet.getColumnCount() > 1)
				throw SQLState.SQLException(5160);
			// The fetch size is passed to the ObjectList constructor.
			ObjectList ol = new ObjectList(resultSet.getFetchSize());
			if(reset){
				resultSet.setCursorRow(0);
			}
			resultSet.beforeFirst();
			while (resultSet.next()) {
				ol.add(resultSet.getObject(1));
			}
			cachedValues = ol.toArray();
		}
		return cachedValues;

	}

	// op为25时，只要有一行的各列都满足比较即为真；否则只要有一行各列都不满足即为假
	public Boolean evaluateAll(int op, Object[] left, int depth, String groupBy)
			throws SQLException {
		// left needs exactly one value per column, else 5161. With op 25, a row whose columns all
		// compare true returns TRUE. With any other op, a row whose columns all compare false
		// returns FALSE. Trace op 25, left {1,2}, rows (1,3),(1,2): row one fails at column two
		// and breaks; row two matches fully and returns TRUE.
		if (resultSet.getColumnCount() != left.length)
			throw SQLState.SQLException(5161);
		if(reset){
			resultSet.setCursorRow(0);
		}
		resultSet.beforeFirst();
		while (resultSet.next()) {
			for (int i = 0; i < left.length; i++) {
				Boolean b = (Boolean) ExprUtil.compare(op, left[i],
						resultSet.getObject(i + 1), depth, groupBy);
				if (op == 25) {
					if (b) {
						if (i == left.length - 1)
							return Boolean.TRUE;
					} else
						break;
				} else {
					if (!b) {
						if (i == left.length - 1)
							return Boolean.FALSE;
					} else
						break;
				}
			}
		}
		// Reached when no row decided the result, including an empty set: FALSE for op 25, TRUE
		// otherwise.
		return op == 25 ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * Holds one Boolean, cast back to Boolean[] in existsRow.
	 */
	private Object[] cachedExists = null;

	public boolean existsRow() throws SQLException {
		if (cachedExists == null || reset) {
			if(reset){
				resultSet.setCursorRow(0);
			}
			resultSet.beforeFirst();
			// One next() is enough; the rest of the set is never read.
			cachedExists = new Boolean[] { resultSet.next() ? Boolean.TRUE
					: Boolean.FALSE };
		}
		return ((Boolean[]) cachedExists)[0].booleanValue();
	}

	/**
	 * Compares value with each first-column value using this.operator. With op 128 the first match
	 * returns TRUE; with op 127 the first mismatch returns FALSE. A finished scan, empty included,
	 * gives FALSE for 128 and TRUE otherwise.
	 */
	public Boolean findAny(int op, Object value, int depth, String groupBy)
			throws SQLException {
		if (resultSet.getColumnCount() > 1)
			throw SQLState.SQLException(5160);
		if(reset){
			resultSet.setCursorRow(0);
		}
		resultSet.beforeFirst();
		while (resultSet.next()) {
			if (((Boolean) ExprUtil.compare(this.operator, value, resultSet
					.getObject(1), depth, groupBy)).booleanValue()) {
				if (op == 128) {
					return Boolean.TRUE;
				}
			} else {
				if (op == 127)
					return Boolean.FALSE;
			}
		}
		return op == 128 ? Boolean.FALSE : Boolean.TRUE;
	}

	public int getByteSize(int depth) throws SQLException {
		return 1;
	}

	public int size() {
		return -19720829;
	}

	public String getKeyName() {
		return toString();
	}

	/**
	 * Releases the children and the result set when the object is collected without an explicit
	 * close.
	 */
	protected void finalize() {
		close();
	}

	protected void close() {
		if (children != null) {
			CachedResult.closeAll(children);
			children = null;
		}
		if (resultSet != null) {
			// A failing close is ignored; finally still nulls the field, so a later close skips
			// this block.
			try {
				resultSet.close();
			} catch (SQLException ignored) {
			} finally {
				resultSet = null;
			}
		}
	}

	/**
	 * Null entries are skipped, and each closed entry is nulled in the caller's array.
	 */
	protected static final void closeAll(CachedResult[] all) {
		if (all != null) {
			for (int i = 0; i < all.length; i++) {
				if (all[i] != null) {
					all[i].close();
					all[i] = null;
				}
			}
		}
	}

	/**
	 * A null or empty list gives null, not a zero-length array.
	 */
	protected static CachedResult[] fromList(ObjectList val) {
		CachedResult[] all = null;
		if (val != null && val.elements() > 0) {
			all = new CachedResult[val.elements()];
			val.toArray(all);
		}
		return all;
	}

	/**
	 * The new entries come first and origin follows them: origin [a,b] plus [c] gives [c,a,b]. A
	 * null or empty toAdd returns origin unchanged.
	 */
	protected static CachedResult[] append(CachedResult[] origin,
			ObjectList toAdd) {
		if (toAdd == null || toAdd.elements() == 0)
			return origin;
		CachedResult[] newArray = null;
		if (origin == null) {
			return fromList(toAdd);
		} else {
			newArray = new CachedResult[origin.length + toAdd.elements()];
			toAdd.toArray(newArray);
			System.arraycopy(origin, 0, newArray, toAdd.elements(),
					origin.length);
			return newArray;
		}
	}

}
