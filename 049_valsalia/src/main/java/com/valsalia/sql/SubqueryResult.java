/*
 * Evaluates a subquery's result set as an expression value: one scalar, all values of one column,
 * row existence, or a row-by-row comparison of given values against each row. The evaluation
 * methods share evaluated and cachedValues. For a non-correlated subquery, the first complete scan
 * is stored as a flat array and later calls read that array instead of the result set. A
 * comparison scan that stops early leaves {list, row count} in cachedValues, so the next call
 * checks the list first and then resumes the result set after the counted rows. Correlated
 * subqueries are prefetched and rescanned on each call.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Expression;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.HashUtil;
import com.valsalia.sql.common.RemoteResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * SubqueryResult表示子查询结果。
 */
public class SubqueryResult implements Expression {
	/**
	 * Operator that containsValue applies between the value and each row. Its initial value
	 * matches the one getColumnType returns when no type can be given.
	 */
	public int operator = -80298029;
	/**
	 * When true, evaluated is never set, so each call prefetches through finishCursor and reads
	 * the rows from the start.
	 */
	protected boolean correlated;
	protected RemoteResultSet resultSet;

	SubqueryResult[] children;

	private boolean evaluated = false;
	private Object[] cachedValues = null; // cached values, or {list, count} while rows are still being cached

	private void finishCursor() throws SQLException {
		if (resultSet instanceof ResultSetImpl) {
			ResultSetImpl rs = (ResultSetImpl) resultSet;
			rs.prefetchRows();
		}
	}

	protected void setResultSet(RemoteResultSet resultSet) throws SQLException {
		// Non-correlated results from a ResultSetImpl are replaced by what buildResultCache
		// returns; correlated ones are stored unchanged.
		if (!correlated) {
			if (resultSet instanceof ResultSetImpl)
				resultSet = ((ResultSetImpl) resultSet).buildResultCache();
		}
		this.resultSet = resultSet;
	}

	protected SubqueryResult() {
	}

	public Object evaluate(int position, String tableName) throws SQLException {
		if (!evaluated) {
			// Error 5160 is raised for more than one column, 5159 when a second row exists, and
			// 5168 when there are no rows. Only the first column of the first row is returned.
			if (resultSet.getColumnCount() > 1)
				throw SQLState.SQLException("single-column subquery returns more than one column",
						5160);

			if (correlated)
				finishCursor();
			resultSet.beforeFirst();
			if (resultSet.next()) {
				cachedValues = new Object[] { resultSet.getObject(1) };
				if (resultSet.next()) {
					throw SQLState.SQLException("single-row subquery returns more than one row",
							5159);
				}
				evaluated = !correlated;
			} else {
				throw SQLState.SQLException("single-row subquery returns none row", 5168);
			}
		}
		return cachedValues[0];
	}

	public Object[] getAllValues(int opcode, String tableName) throws SQLException {
		if (!evaluated) {
			if (resultSet.getColumnCount() > 1)
				throw SQLState.SQLException("single-column subquery returns more than one column",
						5160);

			// The fetch size only sets the list's initial capacity; every row's first column is
			// added, duplicates included.
			ObjectList list = new ObjectList((resultSet).getFetchSize());
			if (correlated)
				finishCursor();
			resultSet.beforeFirst();
			while (resultSet.next()) {
				list.add(resultSet.getObject(1));
			}
			cachedValues = list.toArray();
			evaluated = !correlated;
		}
		return cachedValues;
	}

	public Boolean compareAll(int position, Object[] values, int collator, String tableName) throws SQLException {
		// Column counts must match exactly. Each entry of values is replaced in place by its
		// conversion to the matching subquery column type, so the caller's array is changed.
		if (resultSet.getColumnCount() != values.length) {
			throw SQLState.SQLException("subquery returns mismatch column number", 5161);
		}

		int[] types = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			types[i] = resultSet.getMetaData().getColumnType(i + 1);
			values[i] = Evaluator.convert(types[i], values[i], collator, tableName);
		}

		if (evaluated) {
			if (ArrayUtil.indexOf(cachedValues, values.length == 1 ? values[0] : values, tableName) >= 0)
				return position == 26 ? Boolean.TRUE : Boolean.FALSE;
		} else {
			ObjectList list = null;
			int[] count = null;
			// A correlated scan uses no list. The first non-correlated call creates the {list,
			// count} pair, and calls after an early return reuse it.
			if (correlated) {
				finishCursor();
			} else if (cachedValues == null) {
				list = new ObjectList(500);
				count = new int[1];
				cachedValues = new Object[] { list, count };
			} else {
				list = (ObjectList) cachedValues[0];
				count = (int[]) cachedValues[1];
			}

			if (list != null && list.size() > 0) {
				if (list.indexOf(values.length == 1 ? values[0] : values, tableName) >= 0) {
					return position == 26 ? Boolean.TRUE : Boolean.FALSE;
				}
				// count holds rows read, including duplicates that addUnique skipped, so it is a
				// row position, not the list size. After reading rows a, a, b the list has two
				// entries but count is 3, so absolute(3) resumes after the third row.
				resultSet.absolute(count[0]);
			} else {
				resultSet.beforeFirst();
			}

			Object[] newValues = new Object[values.length];
			while (resultSet.next()) {
				for (int i = 0; i < values.length; i++) {
					newValues[i] = resultSet.getObject(i + 1);
				}
				// Caching stops at 100000 entries; rows beyond that are still compared but are
				// neither stored nor counted.
				if (!correlated && list.size() < 100000) {
					count[0] = count[0] + 1;
					if (values.length == 1)
						list.addUnique(newValues[0], tableName);
					else {
						list.addUnique(newValues, tableName);
						// In the multi-column case the stored array is replaced by a copy, so
						// reading the next row does not overwrite the entry kept in the list. A
						// single value is stored as an element and needs no copy.
						newValues = ArrayUtil.copyOf(newValues);
					}
				}

				for (int i = 0; i < values.length; i++) {
					Boolean result = (Boolean) Evaluator.applyTypedOperator(position, types[i], values[i], HashUtil
							.sqlTypeOf(newValues[i]), newValues[i], collator, tableName);
					// With position 26, a row decides TRUE only when every column comparison is
					// true. With any other position, a row decides FALSE only when every
					// comparison is false.
					if (position == 26) {
						if (!result.booleanValue())
							break;
						if (i == values.length - 1)
							return Boolean.TRUE;
					} else { // NOT IN
						if (result.booleanValue())
							break;
						if (i == values.length - 1)
							return Boolean.FALSE;
					}

				}
			}

			// Reached only after the whole result set has been read. If the scan returned early or
			// the cap was hit, the {list, count} pair stays for the next call.
			if (!correlated && list.size() < 100000) {
				cachedValues = list.toArray();
				evaluated = true;
			}
		}
		return position == 26 ? Boolean.FALSE : Boolean.TRUE;
	}

	public boolean getBooleanValue() throws SQLException {
		if (!evaluated) {
			if (correlated)
				finishCursor();
			resultSet.beforeFirst();
			// Stores whether the result set has at least one row.
			cachedValues = new Boolean[] { resultSet.next() ? Boolean.TRUE : Boolean.FALSE };
			evaluated = !correlated;
		}
		return ((Boolean[]) cachedValues)[0].booleanValue();
	}

	/**
	 * Operator 26 with position 137 checks membership directly, while other cases are applied row by row.
	 * Position 137 returns TRUE on the first satisfying row, and 136 returns FALSE on the first
	 * failing row.
	 */
	public Boolean containsValue(int position, Object value, int collator, String tableName) throws SQLException {
		int type = resultSet.getMetaData().getColumnType(1);
		value = Evaluator.convert(type, value, collator, tableName);

		if (evaluated) {
			if (this.operator == 26 && position == 137) {
				if (ArrayUtil.indexOf(cachedValues, value, tableName) >= 0) {
					if (position == 137)
						return Boolean.TRUE;
				} else {
					if (position == 136)
						return Boolean.FALSE;
				}
			} else {
				for (int i = 0; i < cachedValues.length; i++) {
					if (((Boolean) Evaluator.applyTypedOperator(this.operator, type, value, HashUtil.sqlTypeOf(cachedValues[i]),
							cachedValues[i], collator, tableName)).booleanValue()) {
						if (position == 137)
							return Boolean.TRUE;
					} else {
						if (position == 136)
							return Boolean.FALSE;
					}
				}
			}
		} else {
			if (resultSet.getColumnCount() > 1)
				throw SQLState.SQLException("single-column subquery returns more than one column",
						5160);

			ObjectList list = null;
			int[] count = null;
			if (correlated) {
				finishCursor();
			} else if (cachedValues == null) {
				list = new ObjectList(500);
				count = new int[1];
				cachedValues = new Object[] { list, count };
			} else {
				list = (ObjectList) cachedValues[0];
				count = (int[]) cachedValues[1];
			}

			if (list != null && list.size() > 0) {
				if (this.operator == 26 && position == 137) {
					if (list.indexOf(value, tableName) >= 0) {
						if (position == 137)
							return Boolean.TRUE;
					} else {
						if (position == 136)
							return Boolean.FALSE;
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						Object obj = list.get(i);
						if (((Boolean) Evaluator.applyTypedOperator(this.operator, type, value, HashUtil.sqlTypeOf(obj),
								obj, collator, tableName)).booleanValue()) {
							if (position == 137)
								return Boolean.TRUE;
						} else {
							if (position == 136)
								return Boolean.FALSE;
						}
					}
				}
				resultSet.absolute(count[0]);
			} else {
				resultSet.beforeFirst();
			}

			while (resultSet.next()) {
				Object obj = resultSet.getObject(1);
				if (!correlated && list.size() < 100000) {
					count[0] = count[0] + 1;
					// With operator 26 only distinct values are kept, which is all the indexOf
					// lookup needs. Other operators keep every row, duplicates included.
					if (this.operator == 26)
						list.addUnique(obj, tableName);
					else
						list.add(obj);
				}

				if (((Boolean) Evaluator.applyTypedOperator(this.operator, type, value, HashUtil.sqlTypeOf(obj), obj, collator, tableName))
						.booleanValue()) {
					if (position == 137)
						return Boolean.TRUE;
				} else {
					if (position == 136)
						return Boolean.FALSE;
				}
			}

			if (!correlated && list.size() < 100000) {
				cachedValues = list.toArray();
				evaluated = true;
			}
		}
		// When no row decided the result, position 137 gets FALSE and any other position gets
		// TRUE, including positions that never return early.
		return position == 137 ? Boolean.FALSE : Boolean.TRUE;
	}

	/**
	 * Returns the display size of the subquery's single column. It returns 1 when there is no
	 * result set, the column count is not one, or the metadata call fails.
	 */
	public int compare(int position) throws SQLException {
		if (resultSet != null) {
			try {
				ResultSetMetaData meta = resultSet.getMetaData();
				if (meta.getColumnCount() != 1)
					return 1;
				return meta.getColumnDisplaySize(1);
			} catch (SQLException ex) {
				return 1;
			}
		}
		return 1;
	}

	public int getColumnType() {
		if (resultSet != null) {
			try {
				ResultSetMetaData meta = resultSet.getMetaData();
				if (meta.getColumnCount() != 1)
					return -80298029;
				return meta.getColumnType(1);
			} catch (SQLException ex) {
				return -80298029;
			}
		}

		return -80298029;
	}

	public StringBuffer appendTo(StringBuffer buf) {
		return buf.append(this.toString());
	}

	protected void finalize() {
		this.close();
	}

	/**
	 * Children are closed before this result set. A failing close is ignored and resultSet is
	 * nulled regardless, so repeated calls do nothing.
	 */
	protected void close() {
		if (children != null) {
			closeAll(children);
			children = null;
		}

		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ex) {
			} finally {
				resultSet = null;
			}
		}
	}

	protected static final void closeAll(SubqueryResult[] children) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					children[i].close();
					// Entries are nulled after closing, so the caller's array no longer refers to
					// closed results.
					children[i] = null;
				}
			}
		}
	}

	// returns the list's elements as an array, or null if the list is empty
	protected static SubqueryResult[] toArray(ObjectList list) {
		SubqueryResult[] children = null;
		if (list != null && list.size() > 0) {
			children = new SubqueryResult[list.size()];
			list.toArray(children);
		}

		return children;
	}

	// merge the specified list and children, return an array includes all results
	protected static SubqueryResult[] merge(SubqueryResult[] children, ObjectList list) {
		// List entries come first, then children. For example, children of length 2 and a list of
		// 3 give a 5-element array, with the list at 0 to 2 and children at 3 and 4. An empty or
		// null list returns children itself rather than a new array.
		if (list == null || list.size() == 0)
			return children;
		if (children == null)
			return toArray(list);

		SubqueryResult[] newChildren = new SubqueryResult[children.length + list.size()];
		list.toArray(newChildren);
		System.arraycopy(children, 0, newChildren, list.size(), children.length);
		return newChildren;
	}
}
