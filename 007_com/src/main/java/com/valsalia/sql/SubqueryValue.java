/*
 * Evaluates a subquery used as a value inside an enclosing expression. openResult runs the owner
 * statement and keeps its result set. The getters and the IN/ANY/EXISTS tests then check the shape
 * of that result set, rewind it and read it, storing what they read in cachedValue. Once cached is
 * true, later calls answer from cachedValue without touching rows. With streaming on, no method
 * sets cached to true and each read calls materialize first. release closes the children, the
 * owner and the result set, in that order.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class SubqueryValue implements com.valsalia.country.Expression {

	/**
	 * When true, openResult keeps the executed result set rather than a cached copy, every read
	 * runs materialize first, and each cached assignment evaluates to false, so rows are read
	 * again on each call.
	 */
	protected boolean streaming;

	/**
	 * Set by openResult. Every reader rewinds it with beforeFirst or absolute before iterating, so
	 * the methods can be called in any order on the same result set.
	 */
	protected com.dorlafen.sql.BaseResultSet resultSet;

	protected StatementState owner;
	/**
	 * Only read through isTriple and written through setMark; nothing else in this class consults
	 * it.
	 */
	private boolean mark;
	public boolean isTriple(){
		return mark;
	}
	public void setMark(boolean mark){
		this.mark=mark;
	}

	/**
	 * Only a CachedResultSet is prefetched; any other result set is left as it is, and callers
	 * still rewind it themselves afterwards.
	 */
	private void materialize() throws SQLException {
		if (resultSet instanceof CachedResultSet) {
			CachedResultSet crs = (CachedResultSet) resultSet;
			crs.prefetchRows();
		}
	}

	/**
	 * Clears the cached value first, so a re-executed subquery is never answered from the previous
	 * run's data.
	 */
	protected void openResult(boolean copyValue, com.dorlafen.concurrent.ExecutionContext transaction,
			com.dorlafen.global.ParameterSource container, int maxRows, int fetchSize,
			com.dorlafen.concurrent.ConnectOptions options) throws SQLException {
		setCached(false);
		com.dorlafen.sql.BaseResultSet exprRs = CursorUtil.executeStatement(copyValue,
				owner, transaction, container, maxRows, fetchSize,
				true, streaming, options);
		exprRs.setResultType(1004);
		// Without streaming, a CachedResultSet is swapped for its cached copy and the original is
		// closed, so later rewinds read the copy.
		if (!streaming && exprRs instanceof CachedResultSet) {
			com.dorlafen.sql.ListResultSet crs = ((CachedResultSet) exprRs)
					.createCachedCopy();
			exprRs.close();
			this.resultSet = crs;
		} else {
			this.resultSet = exprRs;
		}
	}

	protected SubqueryValue(String sql) {
		this.text = sql;
	}

	private boolean cached = false;

	/**
	 * Turning caching off also drops cachedValue. compareIn and compareAny test cachedValue for
	 * null, so they then start a new row buffer.
	 */
	protected void setCached(boolean cached) {
		this.cached = cached;
		if (!cached)
			cachedValue = null;
	}

	/**
	 * Its shape depends on the last writer: a row array, a single value, a column array, a
	 * Boolean, or a [row buffer, one-element position array] pair left by an early return in
	 * compareIn or compareAny.
	 */
	private Object cachedValue = null;

	/**
	 * Needs exactly one row of columnCount columns. A column mismatch throws 5161, no rows throws
	 * 5168, and a second row throws 5159. For a two-column result (1, 'a') it returns {1, 'a'}.
	 */
	public Object[] getRowValues(int columnCount, int configCode,
			String parameter) throws SQLException {
		if (cached)
			return (Object[]) cachedValue;

		if (resultSet.getColumnCount() != columnCount) {
			throw com.dorlafen.global.ExceptionFactory.create("The column count of subquery should be "
					+ columnCount + ", not " + resultSet.getColumnCount(),
					5161);
		}

		if (streaming)
			materialize();
		resultSet.beforeFirst();

		Object[] rowValues = new Object[columnCount];
		if (!resultSet.next())
			throw com.dorlafen.global.ExceptionFactory.create("The subquery has not any row",
					5168);
		for (int i = 0; i < columnCount; i++) {
			rowValues[i] = resultSet.getObject(i + 1);
		}
		if (resultSet.next()) {
			throw com.dorlafen.global.ExceptionFactory.create("The subquery has more than one row",
					5159);
		} else {
			cachedValue = rowValues;
			cached = !streaming;
			return rowValues;
		}
	}
	
	
	/**
	 * Collects the first column of every row. No rows yields null, one row yields that value, and
	 * several rows yield an array. Only the several-row case sets cached, so a one-row result is
	 * read again on each call.
	 */
	public Object getSingleValue(int configCode, String parameter)
			throws SQLException {
		if (cached)
			return cachedValue;
		if (resultSet.getColumnCount() > 1) {
			throw com.dorlafen.global.ExceptionFactory
					.create("single-column subquery returns more than one column",
							5160);
		}
		if (streaming)
			materialize();

		resultSet.beforeFirst();
		com.dorlafen.global.ExprList pkValues = new com.dorlafen.global.ExprList(resultSet
				.getFetchSize());
		while (resultSet.next()) {
			pkValues.add(resultSet.getObject(1), parameter);
		}
		if (pkValues.size() > 1) {
			cachedValue = pkValues.toArray();
			cached = !streaming;
		} else if (pkValues.size() == 1) {
			cachedValue = pkValues.get(0);
		} else {
			cachedValue = null;
		}
		return cachedValue;
	}

	/**
	 * Always returns an array, which is empty when there are no rows, and caches it unless
	 * streaming.
	 */
	public Object[] getColumnValues(int configCode, String parameter)
			throws SQLException {
		if (cached)
			return (Object[]) cachedValue;
		if (resultSet.getColumnCount() > 1) {
			throw com.dorlafen.global.ExceptionFactory
					.create("single-column subquery returns more than one column",
							5160);
		}
		com.dorlafen.global.ExprList pkValues = new com.dorlafen.global.ExprList(resultSet
				.getFetchSize());
		if (streaming)
			materialize();
		resultSet.beforeFirst();
		while (resultSet.next()) {
			pkValues.add(resultSet.getObject(1), parameter);
		}
		cachedValue = pkValues.toArray();
		cached = !streaming;
		return (Object[]) cachedValue;
	}

	/**
	 * values is converted in place to the subquery's column types, so the caller's array changes.
	 * On the cached path, a hit from the search gives TRUE for SetOp 1036 and FALSE for any other
	 * SetOp.
	 */
	public Boolean compareIn(int SetOp, Object[] values, int configCode,
			String parameter) throws SQLException {
		
		if (resultSet.getColumnCount() != values.length) {
			throw com.dorlafen.global.ExceptionFactory.create(
					"subquery returns mismatch column number",
					5161);
		}
		int[] types = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			types[i] = com.dorlafen.sql.TypeUtil.typeOfColumn(resultSet.getColumnField(i + 1));
			values[i] = com.valsalia.country.ValueConverter.convert(types[i],
					values[i], configCode, parameter);
		}

		if (cached) { //The values have been cached.
			if ((cachedValue instanceof Object[] && com.dorlafen.global.ArgumentUtil
					.searchArray((Object[]) cachedValue,
							values.length == 1 ? values[0] : values, parameter) >= 0)
					|| cachedValue instanceof com.dorlafen.global.ValueStore && com.dorlafen.global.ArgumentUtil.searchStore((com.dorlafen.global.ValueStore) cachedValue,
							values.length == 1 ? values[0] : values, parameter) >= 0) {
				return SetOp == 1036 ? Boolean.TRUE : Boolean.FALSE;
			}
		} else {
			com.dorlafen.global.ValueStore rs = null;
			int[] rowPos = null;
			if (streaming)
				materialize();
			else {
				// A null cachedValue means no buffer exists yet. Otherwise it holds the pair left
				// by an earlier call that returned before reading every row.
				if (cachedValue==null) {
					rs = new com.dorlafen.concurrent.RowBuffer(null,
							owner.resource.connection.connectionHandle, null);
					rowPos = new int[1];
					cachedValue = new Object[] { rs, rowPos };
				} else {
					rs = (com.dorlafen.global.ValueStore) ((Object[]) cachedValue)[0];
					rowPos = (int[]) ((Object[]) cachedValue)[1];
				}
			}

			if (rs != null && rs.size() > 0) { //Search the buffered rows before the next row is retrieved.
				if (com.dorlafen.global.ArgumentUtil.searchStore(rs,
						values.length == 1 ? values[0] : values, parameter) >= 0) {
					return SetOp == 1036 ? Boolean.TRUE
							: Boolean.FALSE;
				} else {
					// Skips the rows already buffered, so each row is read from the result set
					// only once across calls.
					resultSet.absolute(rowPos[0]);
				}
			} else
				resultSet.beforeFirst();

			Object[] rowValues = new Object[values.length];
			while (resultSet.next()) {
				for (int i = 0; i < values.length; i++)
					rowValues[i] = resultSet.getObject(i + 1);

				if (!streaming) {
					rowPos[0]++;
					if (values.length == 1)
						rs.add(rowValues[0], parameter);
					else {
						rs.add(rowValues, parameter);
						// Multi-column rows are stored by reference, so a copy replaces rowValues
						// before the next row overwrites it.
						rowValues = com.dorlafen.global.ArgumentUtil.copyArray(rowValues);
					}
				}

				//compare each value in rowValues
				for (int i = 0; i < values.length; i++) {
					Boolean result = (Boolean) com.valsalia.country.Operators
							.evaluateOperation(SetOp, types[i],
									values[i], com.dorlafen.sql.TypeUtil
											.typeOfValue(rowValues[i]), rowValues[i],
									configCode, parameter);
					// For 1036, every column must compare true to return TRUE. For other SetOp
					// values, every column must compare false to return FALSE. Any mixed row moves
					// on to the next row.
					if (SetOp == 1036) {
						if (!result.booleanValue())
							break;
						else if (i == values.length - 1) {
							return Boolean.TRUE;
						}
					} else {
						if (result.booleanValue())
							break;
						else if (i == values.length - 1) {
							return Boolean.FALSE;
						}
					}
				}

			}
			if (!streaming) {
				// Once every row has been read, a buffer under 10000 values becomes a plain array
				// and a larger one stays a ValueStore. The cached branches search either shape.
				if (rs.size() < 10000)
					cachedValue = rs.toArray();
				else
					cachedValue = rs;
				setCached(true);
			}
		}
		return SetOp == 1036 ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * DevExists sets the sense: with true, a first row gives TRUE; with false, it gives FALSE. The
	 * Boolean is cached unless streaming.
	 */
	public Boolean existsTest( boolean DevExists)
			throws SQLException {
		if (!cached) {
			if (streaming)
				materialize();
			resultSet.beforeFirst();
			if (DevExists)
				cachedValue = resultSet.next() ? Boolean.TRUE : Boolean.FALSE;
			else
				cachedValue = resultSet.next() ? Boolean.FALSE : Boolean.TRUE;
			cached = !streaming;
		}
		return (Boolean) cachedValue;
	}

	/**
	 * @param SetOp 1083 for ALL, 1084 for ANY
	 * @return Boolean
	 * @throws SQLException
	 */

	public Boolean compareAny(int SetOp, Object pkValue, int configCode,
			String parameter) throws SQLException {
		// pkValue is converted to the first column's type before anything else, so both the search
		// and evaluateOperation compare values of matching types.
		int type = com.dorlafen.sql.TypeUtil.typeOfColumn(resultSet.getColumnField(1));
		pkValue = com.valsalia.country.ValueConverter.convert(type, pkValue, configCode,
				parameter);

		if (cached) { //The values have been cached.
			// With operator 1036, searching a non-empty cache settles ANY on a hit and ALL on a miss. Any
			// other outcome falls through to the loop below, which compares every cached value.
			if (this.operator == 1036 && !(cachedValue instanceof Object[]
					&& ((Object[]) cachedValue).length == 0)) {
				if ((cachedValue instanceof Object[] && com.dorlafen.global.ArgumentUtil.searchArray((Object[]) cachedValue,
						pkValue, parameter) >= 0)
						|| cachedValue instanceof com.dorlafen.global.ValueStore
						&& com.dorlafen.global.ArgumentUtil.searchStore((com.dorlafen.global.ValueStore) cachedValue, pkValue,
								parameter) >= 0) {
					if (SetOp == 1084)
						return Boolean.TRUE;
				} else {
					if (SetOp == 1083)
						return Boolean.FALSE;
				}
			}

			// Example: three cached values and an operator that is true for none of them. SetOp
			// 1084 checks all three and reaches the final FALSE, while SetOp 1083 returns FALSE at
			// the first.
			if (cachedValue instanceof Object[]) {
				Object[] values = (Object[]) cachedValue;
				for (int i = 0; i < values.length; i++) {
					if (((Boolean) com.valsalia.country.Operators.evaluateOperation(operator,
							type, pkValue, com.dorlafen.sql.TypeUtil.typeOfValue(values[i]),
							values[i], configCode, parameter)).booleanValue()) {
						if (SetOp == 1084)
							return Boolean.TRUE;
					} else {
						if (SetOp == 1083)
							return Boolean.FALSE;
					}
				}
			} else {
				com.dorlafen.global.ValueStore rs = (com.dorlafen.global.ValueStore) cachedValue;
				for (int i = 0; i < rs.size(); i++) {
					if (((Boolean) com.valsalia.country.Operators.evaluateOperation(operator,
							type, pkValue, com.dorlafen.sql.TypeUtil.typeOfValue(rs
									.get(i)), rs.get(i), configCode,
							parameter)).booleanValue()) {
						if (SetOp == 1084)
							return Boolean.TRUE;
					} else {
						if (SetOp == 1083)
							return Boolean.FALSE;
					}
				}
			}
		} else {
			if (resultSet.getColumnCount() > 1) {
				throw com.dorlafen.global.ExceptionFactory.create(
						"single-column subquery returns more than one column",
						5160);
			}

			com.dorlafen.global.ValueStore rs = null;
			int[] rowPos = null;
			if (streaming)
				materialize(); //cache the ResultSet, set row index before the first. 
			else {
				if (cachedValue == null) {
					rs = new com.dorlafen.concurrent.RowBuffer(null,
							owner.resource.connection.connectionHandle, null);
					rowPos = new int[1];
					cachedValue = new Object[] { rs, rowPos };
				} else {
					rs = (com.dorlafen.global.ValueStore) ((Object[]) cachedValue)[0];
					rowPos = (int[]) ((Object[]) cachedValue)[1];
				}
			}

			if (rs != null && rs.size() > 0) {
				if (operator == 1036) {
					//table1.key=ANY(select key from table2) ==> EQUAL is equivalent to IN,so use the binary search to speed up.
					if (com.dorlafen.global.ArgumentUtil.searchStore(rs, pkValue, parameter) >= 0) {
						if (SetOp == 1084)
							return Boolean.TRUE;
					} else {
						if (SetOp == 1083)
							return Boolean.FALSE;
					}
				} else {
					for (int j = 0; j < rs.size(); j++) {
						Object cmp = rs.get(j);
						if (((Boolean) com.valsalia.country.Operators
								.evaluateOperation(operator, type, pkValue,
										com.dorlafen.sql.TypeUtil.typeOfValue(cmp), cmp,
										configCode, parameter)).booleanValue()) {
							if (SetOp == 1084)
								return Boolean.TRUE;
						} else {
							if (SetOp == 1083)
								return Boolean.FALSE;
						}
					}
				}
				//Not decided by the buffered rows; continue after the last buffered row.
				resultSet.absolute(rowPos[0]);
			} else
				resultSet.beforeFirst();
			// Each new row is buffered and counted in rowPos before it is compared, so an early
			// return still leaves it available to the next call.
			while (resultSet.next()) {
				Object pkValue2 = resultSet.getObject(1);
				if (!streaming) {
					rowPos[0]++;
					rs.add(pkValue2, parameter);
				}
				if (((Boolean) com.valsalia.country.Operators.evaluateOperation(operator, type,
						pkValue, com.dorlafen.sql.TypeUtil
								.typeOfValue(pkValue2), pkValue2, configCode,
						parameter)).booleanValue()) {
					if (SetOp == 1084)
						return Boolean.TRUE;
				} else {
					if (SetOp == 1083)
						return Boolean.FALSE;
				}
			}
			if (!streaming) {
				if (rs.size() < 10000)
					cachedValue = rs.toArray();
				else
					cachedValue = rs;
				setCached(true);
			}
		}
		// Reached when no value decided the test: SetOp 1084 gives FALSE and any other SetOp gives
		// TRUE.
		return SetOp == 1084 ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * Operator applied between pkValue and each subquery value in compareAny; the value 1036 also
	 * enables the sorted search. The initial value equals what getColumnType returns when it has
	 * no single column type.
	 */
	public int operator = -80298029;

	/**
	 * Returns 1 when there is no result set, when there is more than one column, or when the
	 * metadata call fails.
	 */
	public int getColumnDisplaySize(
			int wantType, int sqlType, String defValue) throws SQLException {
		if (resultSet != null) {
			try {
				java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
				if (rsmd.getColumnCount() != 1)
					return 1;
				return rsmd.getColumnDisplaySize(1);
			} catch (SQLException ex) {
				return 1;
			}
		}
		return 1;
	}

	/**
	 * Returns the same value that operator starts with when there is no result set, when there is
	 * not exactly one column, or when the metadata call fails.
	 */
	public int getColumnType() {
		if (resultSet != null) {
			try {
				java.sql.ResultSetMetaData rsmd = resultSet.getMetaData();
				if (rsmd.getColumnCount() != 1)
					return -80298029;
				return rsmd.getColumnType(1);
			} catch (SQLException ex) {
				return -80298029;
			}
		}
		return -80298029;
	}

	transient String text;

	/**
	 * text is the SQL given to the constructor, so appendTo and toString echo it unchanged.
	 */
	public StringBuffer appendTo( StringBuffer buffer) {
		return buffer.append(text);
	}

	public String toString() {
		return text;
	}

	public Object clone() {
		return this;
	}

	protected void finalize() {
		release(-1);
	}

	/**
	 * Each reference is nulled after it is released, so a second call, such as the one finalize
	 * makes with -1, does nothing.
	 */
	protected void release(int option) {
		if (children != null) {
			releaseAll(children, option);
			children = null;
		}
		if (owner != null) {
			owner.release(option);
			owner = null;
		}
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ignored) {
			} finally {
				resultSet = null;
			}
		}
	}

	/**
	 * Each slot is nulled after it is released, so the caller's array no longer references the
	 * subqueries. A null array and null entries are skipped.
	 */
	protected static final void releaseAll(SubqueryValue[] a, int level) {
		if (a == null)
			return;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != null) {
				a[i].release(level);
				a[i] = null;
			}
		}
	}

	SubqueryValue[] children;
	/** The subquery parsed last at the next level in, when there is one. */
	SubqueryValue outer;

	/** The value added last to the list, or null for an empty list. */
	static SubqueryValue lastOf(com.dorlafen.global.ExprList values) {
		return values.size() == 0 ? null : (SubqueryValue) values.get(values.size() - 1);
	}

	/**
	 * Returns null, not an empty array, for a null or empty list.
	 */
	protected static SubqueryValue[] fromList(com.dorlafen.global.ExprList subqueryList) {
		SubqueryValue[] subqueryValues = null;
		if (subqueryList != null && subqueryList.size() > 0) {
			subqueryValues = new SubqueryValue[subqueryList.size()];
			subqueryList.copyInto(subqueryValues);
		}
		return subqueryValues;
	}

	/**
	 * List entries come first, followed by the existing array. For example, existing [A, B] and
	 * list [C] give [C, A, B].
	 */
	protected static SubqueryValue[] appendAll(SubqueryValue[] subqueryValues,
			com.dorlafen.global.ExprList subqueryList) {
		if (subqueryList == null || subqueryList.size() == 0)
			return subqueryValues;
		if (subqueryValues == null)
			return fromList(subqueryList);
		SubqueryValue[] newValues = new SubqueryValue[subqueryValues.length
				+ subqueryList.size()];
		subqueryList.copyInto(newValues);
		System.arraycopy(subqueryValues, 0, newValues, subqueryList.size(),
				subqueryValues.length);
		return newValues;
	}

}
