/*
 * Expression over a subquery whose result set is opened by open and then read as one row, one
 * value, a sorted column, an existence test or a membership test. Answers are kept in
 * cachedResult, and evaluated marks them reusable; it is only set when the subquery is not
 * correlated, and a correlated one refreshes its source before each read. Uncorrelated membership
 * tests fill a sorted list across calls, counting the rows read, and release closes child
 * subqueries, the plan context and the result set.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.concurrent.ObjectArrayList;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.SqlTypes;

public class SubqueryValue implements Expression {
	/**
	 * When true, no answer is marked reusable, open keeps the live result set, and the source is
	 * refreshed before each read.
	 */
	protected boolean correlated;

	protected PlanBase context;

	protected AbstractResultSet resultSet;

	/**
	 * Used as the comparison operator in evaluateIn; when it is 37 an exact search of the cached
	 * values is tried first.
	 */
	public int nullMarker = -80298029;

	SubqueryValue[] children;

	transient String sql;

	private boolean evaluated = false;

	/**
	 * Holds a row array, a single value, a sorted value array, a Boolean, or during membership
	 * tests a pair of the partial list and a one-element row counter.
	 */
	private Object cachedResult = null;

	private void refreshSource() throws SQLException {
		if (resultSet instanceof CursorResultSet)
			((CursorResultSet) resultSet).prefetchRows();
	}

	protected void open(boolean derivedFlag, OperationState src,
			StatementImpl stmt, int resultSetType, int resultSetConcurrency,
			OpenOptions openOptions) throws SQLException {
		evaluated = false; // if the subquery is reopened then we should
		// recalculate the value
		cachedResult = null;
		closeResultSet();
		AbstractResultSet ars = IndexMaintainer.openQuery(derivedFlag,
				context, src, stmt, resultSetType, resultSetConcurrency,
				true, correlated, openOptions);
		ars.setType(1004);
		// An uncorrelated cursor is copied into a cached row set and closed; a correlated one
		// stays live so prefetchRows can refresh it.
		if (!correlated && (ars instanceof CursorResultSet)) {
			CachedResultSet crs = ((CursorResultSet) ars)
					.createCachedRowSet();
			ars.close();
			resultSet = crs;
		} else {
			resultSet = ars;
		}
	}

	protected SubqueryValue(String sql) {
		this.sql = sql;
	}

	/**
	 * Requires exactly one row of exactly columns values: no row raises 5168 and a second row
	 * 5159.
	 */
	public Object[] getRowValues(int columns, int pos, String locale)
			throws SQLException {
		int i;
		Object[] result;
		if (evaluated == false) {
			if (resultSet.getValueCount() != columns)
				throw ErrorFactory.create("The column count of subquery should be "
						+ columns + ", not " + resultSet.getValueCount(), 5161);
			if (correlated)
				refreshSource();
			resultSet.beforeFirst();
			result = new Object[columns];
			if (resultSet.next() == false) {
				throw ErrorFactory.create("The subquery has not any row", 5168);
			} else {
				for (i = 0; i < columns; i++) {
					result[i] = resultSet.getObject(i + 1);
				}
			}
			if (resultSet.next()) {
				throw ErrorFactory.create("The subquery has more than one row",
						5159);
			}
			cachedResult = result;
			// A correlated subquery stores the row but leaves evaluated false, so the next call
			// reads again.
			evaluated = !correlated;
		} else {
			result = (Object[]) cachedResult;
		}
		return result;
	}

	/**
	 * Reads the single column in order via insertOrdered: several rows give a sorted array, one
	 * row that value, none null.
	 */
	public Object evaluate(int pos, String locale) throws SQLException {
		Object result;
		if (evaluated == false) {
			if (resultSet.getValueCount() > 1) {
				throw ErrorFactory.create(
						"single-column subquery returns more than one column",
						5160);
			}
			if (correlated)
				refreshSource();
			resultSet.beforeFirst();
			ObjectList data = new ObjectList(resultSet.getFetchSize());
			while (resultSet.next()) {
				data.insertOrdered(resultSet.getObject(1), locale);
			}
			if (data.getCount() > 1) {
				cachedResult = data.toArray();
				// Only the multi-row case is marked reusable; a single or empty result is read
				// again on every call.
				evaluated = !correlated;
			} else if (data.getCount() == 1)
				cachedResult = data.get(0);
			else
				cachedResult = null;
		}
		result = cachedResult;
		return result;
	}

	/**
	 * Returns every value of the single column as a sorted array, marked reusable unless
	 * correlated.
	 */
	public Object[] collectValues(int pos, String locale) throws SQLException {
		Object[] result;
		if (evaluated == false) {
			if (resultSet.getValueCount() > 1) {
				throw ErrorFactory.create(
						"single-column subquery returns more than one column",
						5160);
			}
			ObjectList data = new ObjectList(resultSet.getFetchSize());
			if (correlated)
				refreshSource();
			resultSet.beforeFirst();
			while (resultSet.next()) {
				data.insertOrdered(resultSet.getObject(1), locale);
			}
			cachedResult = data.toArray();
			evaluated = !correlated;
		}
		result = (Object[]) cachedResult;
		return result;
	}

	/**
	 * Each probe value is first converted to its column's type. With op 37 the answer is TRUE on
	 * the first row whose columns all compare true, else FALSE; any other op gives FALSE on the
	 * first row whose columns all compare false, else TRUE.
	 */
	public Boolean containsValues(int op, Object[] values, int pos,
			String locale) throws SQLException {
		if (resultSet.getValueCount() != values.length)
			throw ErrorFactory.create("subquery returns mismatch column number",
					5161);
		int i;
		int[] types = new int[values.length];
		for (i = 0; i < values.length; i++) {
			types[i] = SqlTypes.getSqlType(resultSet.getRowValue(i + 1));
			values[i] = ExprUtil.convert(types[i], values[i], pos, locale);
		}
		if (evaluated) {
			if ((cachedResult instanceof Object[] && ArrayOps
					.search((Object[]) cachedResult,
							values.length == 1 ? values[0] : values,
							locale) >= 0)
					|| (cachedResult instanceof AbstractObjectList && ArrayOps
							.search((AbstractObjectList) cachedResult,
									values.length == 1 ? values[0]
											: values, locale) >= 0)) {
				if (op == 37)
					return Boolean.TRUE;
				return Boolean.FALSE;
			}
		} else {
			AbstractObjectList list = null;
			int[] rows = null;

			// A correlated call caches nothing and rescans; an uncorrelated first call installs
			// the list and row counter in cachedResult for later calls to reuse.
			if (correlated)
				refreshSource();
			else if (cachedResult == null) {
				list = new ObjectArrayList(null, context.query.request.context,
						null);
				rows = new int[1];
				cachedResult = new Object[] { list, rows }; // need put
				// into cache
			} else {
				list = (AbstractObjectList) ((Object[]) cachedResult)[0];
				rows = (int[]) ((Object[]) cachedResult)[1];
			}

			// 先在已缓存的列表里找
			if (list != null && list.getCount() > 0) {
				if (ArrayOps
						.search(list, values.length == 1 ? values[0]
								: values, locale) >= 0) {
					if (op == 37)
						return Boolean.TRUE;
					return Boolean.FALSE;
				} else {
					// Skips rows already listed; e.g. after 4 rows, absolute(4) lets next() resume
					// at the fifth.
					resultSet.absolute(rows[0]);
				}
			} else
				resultSet.beforeFirst();

			// 如果未找到，再找实际数据
			Object[] result = new Object[values.length];
			while (resultSet.next()) {
				for (i = 0; i < values.length; i++) {
					result[i] = resultSet.getObject(i + 1);
				}
				if (correlated == false) {
					rows[0]++;
					if (values.length == 1)
						list.insertOrdered(result[0], locale);
					else {
						list.insertOrdered(result, locale);
						// The inserted array stays in the list and a fresh one takes the following
						// rows, so the stored row is not overwritten.
						result = ArrayOps.copyOf(result);
					}
				}
				for (i = 0; i < values.length; i++) {
					Boolean b = (Boolean) ExprUtil.compare(op, types[i],
							values[i], SqlTypes.inferSqlType(result[i]), result[i],
							pos, locale);
					if (op == 37) {
						if (b) {
							if (i == values.length - 1) {
								return Boolean.TRUE;
							}
						} else
							break;
					} else {
						if (!b) {
							if (i == values.length - 1) {
								return Boolean.FALSE;
							}
						} else
							break;
					}
				}
			}
			if (correlated == false) {
				// Reached only after every row is read: below 10000 values the cache becomes an
				// array, else the list itself. An early return keeps the pair so the next call
				// resumes.
				if (list.getCount() < 10000)
					cachedResult = list.toArray();
				else
					cachedResult = list;
				evaluated = true;
			}
		}
		if (op == 37) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	public Boolean existsResult(boolean exists) throws SQLException {
		if (evaluated == false) {
			if (correlated)
				refreshSource();
			resultSet.beforeFirst();
			if (exists)
				cachedResult = resultSet.next() ? Boolean.TRUE : Boolean.FALSE;
			else
				cachedResult = resultSet.next() ? Boolean.FALSE : Boolean.TRUE;
			evaluated = !correlated;
		}
		return (Boolean) cachedResult;
	}

	/**
	 * Converts value to the first column's type and compares it with each subquery value using
	 * nullMarker; op 141 returns TRUE on the first true comparison, op 140 FALSE on the first
	 * false one, and otherwise the opposite.
	 */
	public Boolean evaluateIn(int op, Object value, int pos, String locale)
			throws SQLException {
		Object value2;
		AbstractObjectList list = null;
		int[] rows = null;
		int i;
		int type2 = SqlTypes.getSqlType(resultSet.getRowValue(1));
		value = ExprUtil.convert(type2, value, pos, locale);
		if (evaluated) {
			// With nullMarker 37 a sorted lookup goes first: a hit settles op 141, a miss op 140;
			// otherwise each cached value is compared in turn.
			if (nullMarker == 37) {
				if ((cachedResult instanceof Object[] && ArrayOps
						.search((Object[]) cachedResult, value, locale) >= 0)
						|| (cachedResult instanceof AbstractObjectList && ArrayOps
								.search(
										(AbstractObjectList) cachedResult,
										value, locale) >= 0)) {
					if (op == 141)
						return Boolean.TRUE;
				} else if (op == 140)
					return Boolean.FALSE;
			}
			if (cachedResult instanceof Object[]) {
				Object[] domain = (Object[]) cachedResult;
				for (i = 0; i < domain.length; i++) {
					value2 = domain[i];
					if (((Boolean) ExprUtil.compare(nullMarker, type2, value, SqlTypes.inferSqlType(value2),
									value2, pos, locale)).booleanValue()) {
						if (op == 141)
							return Boolean.TRUE;
					} else if (op == 140)
						return Boolean.FALSE;
				}
			} else {
				list = (AbstractObjectList) cachedResult;
				for (i = 0; i < list.getCount(); i++) {
					value2 = list.get(i);
					if (((Boolean) ExprUtil.compare(nullMarker, type2, value, SqlTypes.inferSqlType(value2),
									value2, pos, locale)).booleanValue()) {
						if (op == 141)
							return Boolean.TRUE;
					} else if (op == 140)
						return Boolean.FALSE;
				}
			}
		} else {
			if (resultSet.getValueCount() > 1) {
				throw ErrorFactory.create(
						"single-column subquery returns more than one column",
						5160);
			}
			if (correlated)
				refreshSource();
			else if (cachedResult == null) {
				list = new ObjectArrayList(null, context.query.request.context,
						null);
				rows = new int[1];
				cachedResult = new Object[] { list, rows }; // need put
				// into cache
			} else {
				list = (AbstractObjectList) ((Object[]) cachedResult)[0];
				rows = (int[]) ((Object[]) cachedResult)[1];
			}

			// 先在已缓存的列表里找
			if (list != null && list.getCount() > 0) {
				if (nullMarker == 37) {
					if (ArrayOps.search(list, value, locale) >= 0) {
						if (op == 141)
							return Boolean.TRUE;
					} else if (op == 140)
						return Boolean.FALSE;
				} else {
					for (i = 0; i < list.getCount(); i++) {
						value2 = list.get(i);
						if (((Boolean) ExprUtil.compare(nullMarker,
								type2, value, SqlTypes
										.inferSqlType(value2), value2, pos, locale))
								.booleanValue()) {
							if (op == 141)
								return Boolean.TRUE;
						} else if (op == 140)
							return Boolean.FALSE;
					}
				}
				// The cached values decided nothing, so reading resumes after the rows already
				// listed.
				resultSet.absolute(rows[0]);
			} else
				resultSet.beforeFirst();

			// 如果未找到，再找实际数据
			while (resultSet.next()) {
				value2 = resultSet.getObject(1);
				if (correlated == false) {
					rows[0]++;
					list.insertOrdered(value2, locale);
				}
				if (((Boolean) ExprUtil.compare(nullMarker, type2, value, SqlTypes.inferSqlType(value2),
								value2, pos, locale)).booleanValue()) {
					if (op == 141)
						return Boolean.TRUE;
				} else if (op == 140)
					return Boolean.FALSE;
			}

			if (correlated == false) {
				if (list.getCount() < 10000)
					cachedResult = list.toArray();
				else
					cachedResult = list;
				evaluated = true;
			}
		}
		if (op == 141)
			return Boolean.FALSE;
		return Boolean.TRUE;
	}

	/**
	 * Display size of a one-column result; 1 when there is no result set, several columns, or
	 * metadata fails.
	 */
	public int getDisplaySize(int atomTypes) throws SQLException {
		if (resultSet != null) {
			try {
				ResultSetMetaData md = resultSet.getMetaData();
				if (md.getColumnCount() != 1)
					return 1;
				return md.getColumnDisplaySize(1);
			} catch (SQLException e) {
				return 1;
			}
		}
		return 1;
	}

	public int getColumnType() {
		if (resultSet != null) {
			try {
				ResultSetMetaData md = resultSet.getMetaData();
				if (md.getColumnCount() != 1)
					return -80298029;
				return md.getColumnType(1);
			} catch (SQLException e) {
				return -80298029;
			}
		}
		return -80298029;
	}

	public StringBuffer appendTo(StringBuffer append) {
		return append.append(sql);
	}

	public String toString() {
		return sql;
	}

	protected void finalize() {
		release(-1);
	}

	/**
	 * Releases children, then the context, then the result set, nulling each so a later call, such
	 * as from finalize, does nothing more.
	 */
	protected void release(int pos) {
		if (children != null) {
			releaseAll(children, pos);
			children = null;
		}
		if (context != null) {
			context.releaseResources(pos);
			context = null;
		}
		closeResultSet();
	}

	private void closeResultSet() {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException sqle) {
			} finally {
				resultSet = null;
			}
		}
	}

	protected static final void releaseAll(SubqueryValue[] sns, int pos) {
		if (sns != null)
			for (int i = 0; i < sns.length; i++) {
				if (sns[i] != null) {
					sns[i].release(pos);
					sns[i] = null;
				}
			}
	}

	protected static SubqueryValue[] fromBuffer(ObjectList buf) {
		SubqueryValue[] result = null;
		if (buf != null && buf.getCount() > 0) {
			result = new SubqueryValue[buf.getCount()];
			buf.copyInto(result);
		}
		return result;
	}

	/**
	 * Buffered entries come first and existing ones follow; e.g. 2 existing and 3 buffered give 5,
	 * buffered in slots 0 to 2.
	 */
	protected static SubqueryValue[] appendAll(
			SubqueryValue[] subqueries, ObjectList buf) {
		if (buf == null || buf.getCount() == 0)
			return subqueries;
		if (subqueries == null) {
			return fromBuffer(buf);
		} else {
			SubqueryValue[] result = new SubqueryValue[subqueries.length
					+ buf.getCount()];
			buf.copyInto(result);
			System.arraycopy(subqueries, 0, result, buf.getCount(),
					subqueries.length);
			return result;
		}
	}

	/**
	 * Returns the same instance, so copies share its result set and cache.
	 */
	public Object clone() {
		return this;
	}

    /** The subquery values registered at one level of the parse, or null when there are none. */
    protected static SubqueryValue[] collect(com.valsalia.collect.ObjectList values) {
        if (values == null || values.size() == 0)
            return null;
        SubqueryValue[] result = new SubqueryValue[values.size()];
        values.copyInto(result);
        return result;
    }
}
