/*
 * Evaluates a sub-query result set as an operand in four ways: as a single value, as a value list,
 * as an existence test, or through row-by-row comparison for membership and quantified tests. A
 * non-correlated result is read once and its answer is cached; a correlated one re-runs
 * prepareRows and rescans on every call. matchAny and compareAny cache incrementally: while
 * scanning, cacheValues holds a growing value list and a count of rows read, so a later call can
 * resume after an early return. Once a full scan stays under 100000 values, that pair is replaced
 * by a flat array.
 */
package com.valsalia.sql;

import com.valsalia.expr.Operand;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.TypeUtil;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SubqueryResult implements Operand {
	protected boolean correlated;
	protected AbstractResultSet resultSet;
	public int opType = -80298029;
	SubqueryResult[] children;
	
	/**
	 * cached and cacheValues are shared by every evaluation method, and each method reads
	 * cacheValues in its own layout: a one-element value array, a value array, a one-element
	 * Boolean array, or the partial pair of list and row count.
	 */
	private boolean cached = false;
	private Object[] cacheValues = null;

	private void prepareRows() throws SQLException {
		if (this.resultSet instanceof CachedResultSet) {
			((CachedResultSet) this.resultSet).prepareCursor();
		}
	}

	/** Readies the sub-query's rows before the outer result runs (prepareRows). */
	void prepare() throws SQLException {
		prepareRows();
	}

	/**
	 * A non-correlated CachedResultSet is copied with copyToCache before being kept. A correlated
	 * result stays as given, since it is re-prepared on each evaluation.
	 */
	protected void setResultSet(AbstractResultSet result) throws SQLException {
		if (!this.correlated && (result instanceof CachedResultSet)) {
			result = ((CachedResultSet) result).copyToCache();
		}
		this.resultSet = result;
	}

	protected SubqueryResult() {
	}

	/**
	 * Requires exactly one column and exactly one row, and throws 5160, 5168 or 5159 otherwise.
	 * The second next call is what detects extra rows. The value is kept for reuse only when the
	 * sub-query is not correlated.
	 */
	public Object evaluate(int opType, String charset) throws SQLException {
		if (!this.cached) {
			if (this.resultSet.getColumnCount() > 1) {
				throw SQLState.SQLException("single-column subquery returns more than one column", 5160);
			}

			if (this.correlated) {
				prepareRows();
			}

			this.resultSet.beforeFirst();

			if (!this.resultSet.next()) {
				throw SQLState.SQLException("single-row subquery returns none row", 5168);
			}

			this.cacheValues = new Object[]{resultSet.getObject(1)};
			if (this.resultSet.next()) {
				throw SQLState.SQLException("single-row subquery returns more than one row", 5159);
			}
			this.cached=!this.correlated;
		}

		return this.cacheValues[0];
	}

	/**
	 * Reads the first column of every row into an array, using the fetch size as the initial list
	 * capacity. An empty result gives an empty array.
	 */
	public Object[] collectValues(int opType, String charset) throws SQLException {
		if (!this.cached) {
			if (this.resultSet.getColumnCount() > 1) {
				throw SQLState.SQLException("single-column subquery returns more than one column", 5160);
			}

			ObjectArrayList values = new ObjectArrayList(this.resultSet.getFetchSize());
			if (this.correlated) {
				prepareRows();
			}

			this.resultSet.beforeFirst();

			Object v;
			while (this.resultSet.next()) {
				v=resultSet.getObject(1);
				values.add(v);
			}
			this.cacheValues = values.toArray();

			this.cached=!this.correlated;
		}
		return this.cacheValues;
	}

	/**
	 * Tests a row of values against the sub-query rows, after first converting each value to its
	 * column's SQL type. With op 26, the answer is TRUE as soon as a row matches on every column,
	 * and FALSE if no row does. With any other op, the answer is FALSE as soon as a row is found
	 * where no column compares true, and TRUE otherwise.
	 */
	public Boolean matchAny(int op, Object[] values, int attr,String charset) throws SQLException {

		AbstractResultSet result = this.resultSet;
		if (result.getColumnCount() != values.length) {
			throw SQLState.SQLException("subquery returns mismatch column number", 5161);
		}
		int types[]=new int[values.length];//subquery column stype
		for (int i = 0; i < values.length; i++) {
			types[i]=TypeUtil.sqlTypeOf(result.getColumnInfo(i + 1));
			values[i] = ParamUtil.evaluateAs(types[i], values[i], attr,charset);
		}

		if (this.cached) {
			if (ArrayUtil.indexOf(this.cacheValues, (values.length == 1) ? values[0] : values,charset) >= 0){
				if (op == 26) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
		} else {
			ObjectArrayList values2=null;
			int[] cursorHints=null;

			if (this.correlated) {
				prepareRows();
			} else {
				if (this.cacheValues == null) {
					values2 = new ObjectArrayList(500);
					cursorHints = new int[1];

					// The list is stored together with the row counter, so a later call can first
					// search what has already been read and then continue from the next unread
					// row.
					this.cacheValues = new Object[] { values2,
							cursorHints };
				} else {
					values2 = (ObjectArrayList) this.cacheValues[0];
					cursorHints = (int[]) this.cacheValues[1];
				}

			}

			if ((values2 != null) && (values2.elements() > 0)) {
				if (values2
						.indexOfKey((values.length == 1) ? values[0] : values,charset) >= 0) {
					if (op == 26) {
						return Boolean.TRUE;
					}
					return Boolean.FALSE;
				}
				// Resumes after the rows counted so far. Example: a call that returned on row 3
				// leaves the counter at 3; the next call searches the 3 cached values, then
				// absolute(3) makes next read row 4.
				result.absolute(cursorHints[0]);
			} else {
				result.beforeFirst();
			}

			Object[] utmp2 = new Object[values.length];

			while (result.next()) {
				for (int j = 0; j < values.length; j++) {
					utmp2[j] = result.getObject(j + 1);
				}

				if ((!this.correlated) && (values2.elements() < 100000)) {
					// Counts rows read rather than list entries, because addIfAbsent skips
					// duplicates and the list can be shorter than the number of rows consumed.
					cursorHints[0] += 1;

					if (values.length == 1) {
						values2.addIfAbsent(utmp2[0],charset);
					} else {
						values2.addIfAbsent(utmp2,charset);
						// The list now holds this multi-column row array, so a fresh copy is taken
						// before the next row overwrites it.
						utmp2 = ArrayUtil.copyOf(utmp2);
					}
				}

				for (int j = 0; j < values.length; j++) {
					Boolean r = (Boolean) ParamUtil.compareValues(op,							
							types[j], values[j],							
							TypeUtil.lengthOf(utmp2[j]), utmp2[j], attr,							
							charset);

					if (op == 26) {
						if (!r.booleanValue()) {
							break;// false
						}

						if (j == values.length - 1) {
							return Boolean.TRUE;
						}
					} else {
						if (r.booleanValue()) {
							break;
						}

						if (j == values.length - 1) {
							return Boolean.FALSE;
						}
					}
				}

			}

			
			// 0x186A0 equals 100000, the same cap as in the loop. A list that reached the cap
			// stays in its partial form, and cached stays false.
			if ((!this.correlated) && (values2.elements() < 0x186A0)){
				this.cacheValues = values2.toArray();
				this.cached=true;
			}
		}

		if (op == 26) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	public boolean hasRows() throws SQLException {

		if (!this.cached) {
			if (this.correlated) {
				prepareRows();
			}
			this.resultSet.beforeFirst();
			
			this.cacheValues = new Boolean[]{this.resultSet.next() ? Boolean.TRUE : Boolean.FALSE};
			
			this.cached=!this.correlated;
		}

		return ((Boolean[]) this.cacheValues)[0].booleanValue();
	}

	// Compares value with the subquery rows using opType; op selects whether
	// a single match or a single mismatch decides the result.
	public Boolean compareAny(int op, Object value, int attr, String charset) throws SQLException {

		AbstractResultSet result = this.resultSet;

		// The value is converted to the type of the first sub-query column before any comparison.
		// The column count is checked only on the uncached path.
		int valueType=TypeUtil.sqlTypeOf(result.getColumnInfo(1));
		
		Object utmp = ParamUtil.evaluateAs(valueType, value, attr,charset);

		if (this.cached) {
			// With opType 26, a single indexOf lookup stands in for comparing against each value;
			// any other opType compares against every cached value in turn.
			if (this.opType == 26) {
				if (ArrayUtil.indexOf(this.cacheValues, utmp,charset) >= 0) {
					if (op == 137)
						return Boolean.TRUE;
				} else if (op == 136) {
					return Boolean.FALSE;
				}

			} else {
				for (int i = 0; i < this.cacheValues.length; i++) {
					Boolean r = (Boolean) ParamUtil.compareValues(this.opType,						
							valueType, utmp,							
							TypeUtil.lengthOf(this.cacheValues[i]),							
							this.cacheValues[i], attr,							
							charset);

					if (r.booleanValue()) {
						if (op == 137) {
							return Boolean.TRUE;
						}
					} else if (op == 136) {
						return Boolean.FALSE;
					}
				}
			}

		}else {
			if (result.getColumnCount() > 1) {
				throw SQLState.SQLException("single-column subquery returns more than one column", 5160);
			}
			
			ObjectArrayList values=null;
			int[] cursorHints=null;

			if (this.correlated) {
				prepareRows();
			} else {
				if (this.cacheValues == null) {
					values = new ObjectArrayList(500);
					cursorHints = new int[1];
					this.cacheValues = new Object[] { 
							values,
							cursorHints };
				} else {
					values = (ObjectArrayList) this.cacheValues[0];
					cursorHints = (int[]) this.cacheValues[1];
				}
			}

			if ((values != null) && (values.elements() > 0)) {
				if (this.opType == 26) {

					if (values.indexOfKey(utmp,charset) >= 0) {
						if (op == 137) {
							return Boolean.TRUE;
						}
					} else if (op == 136) {
						return Boolean.FALSE;
					}

				} else {
					for(int i=0;i<values.elements();i++) {
						Object o = values.get2(i);

						Boolean r = (Boolean) ParamUtil.compareValues(this.opType,						
								valueType, utmp,								
								TypeUtil.lengthOf(o), o, attr,								
								charset);

						if (r.booleanValue()) {
							if (op == 137) {
								return Boolean.TRUE;
							}
						} else if (op == 136) {
							return Boolean.FALSE;
						}

					}

				}
				
				result.absolute(cursorHints[0]);
			} else {
				result.beforeFirst();
			}

			while (result.next()) {
				Object o = result.getObject(1);

				// With opType 26, duplicates are skipped because only membership matters;
				// otherwise every value is kept for later comparisons. Either way, the counter
				// counts each row read.
				if ((!this.correlated) && (values.elements() < 100000)) {
					cursorHints[0] += 1;

					if (this.opType == 26) {
						values.addIfAbsent(o,charset);
					} else {
						values.add(o);
					}
				}

				Boolean r = (Boolean) ParamUtil.compareValues(this.opType,					
						valueType, utmp,						
						TypeUtil.lengthOf(o), o, attr,						
						charset);

				if (r.booleanValue()) {
					if (op == 137) {
						return Boolean.TRUE;
					}
					continue;
				}

				if (op == 136) {
					return Boolean.FALSE;
				}

			}

			if ((!this.correlated) &&(values.elements() < 100000)) {
				this.cacheValues = values.toArray();
				this.cached=true;
			}

		}
		

		// Reached when no row decided the result: op 137 then yields FALSE, and any other op
		// yields TRUE.
		if (op == 137) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;

	}

	/**
	 * Returns the display size of the only column. It returns 1 when there is no result set, when
	 * the column count is not 1, or when reading the metadata fails; attr is never read.
	 */
	public int compare(int attr) throws SQLException {
		if (this.resultSet != null) {
			try {
				ResultSetMetaData meta = this.resultSet.getMetaData();
				if (meta.getColumnCount() != 1) {
					return 1;
				}

				return meta.getColumnDisplaySize(1);
			} catch (SQLException e) {
				return 1;
			}
		}
		return 1;
	}

	/**
	 * Returns the only column's JDBC type, or the same value opType starts with when the type
	 * cannot be determined.
	 */
	public int columnType() {
		if (this.resultSet != null) {
			try {
				ResultSetMetaData meta = this.resultSet.getMetaData();
				if (meta.getColumnCount() != 1) {
					return -80298029;
				}

				return meta.getColumnType(1);
			} catch (SQLException e) {
				return -80298029;
			}
		}
		return -80298029;
	}

	public StringBuffer appendTo(StringBuffer buf) {
		buf.append(toString());
		return buf;
	}

	protected void finalize() {
		releaseResources();
	}

	/**
	 * Closes the children first and then the result set, ignoring close failures. Both fields end
	 * up null, so repeated calls do nothing.
	 */
	protected void releaseResources() {
		if (this.children != null) {
			closeAll(this.children);
			this.children = null;
		}

		if (this.resultSet != null)
			try {
				this.resultSet.close();
			} catch (SQLException ex) {
			} finally {
				this.resultSet = null;
			}
	}

	protected static final void closeAll(SubqueryResult[] qs) {
		if (qs != null)
			for (int i = 0; i < qs.length; i++)
				if (qs[i] != null) {
					qs[i].releaseResources();
					qs[i] = null;
				}
	}

	/**
	 * Returns null rather than an empty array when list is null or empty.
	 */
	protected static SubqueryResult[] toArray(ObjectArrayList list) {
		SubqueryResult[] qs = null;
		if ((list != null) && (list.elements() > 0)) {
			qs = new SubqueryResult[list.elements()];
			list.copyTo(qs);
		}
		return qs;
	}

	/**
	 * Places list's entries first and a's after them. Example: an a of length 2 and a list of 3
	 * give an array of 5, with the list in slots 0 to 2 and a in slots 3 and 4. A null or empty
	 * list returns a itself.
	 */
	protected static SubqueryResult[] concat(SubqueryResult[] a,ObjectArrayList list) {
		if ((list == null) || (list.elements() == 0)) {
			return a;
		}

		if (a == null) {
			return toArray(list);
		}
		SubqueryResult[] qs = new SubqueryResult[a.length + list.elements()];
		list.copyTo(qs);
		System.arraycopy(a, 0, qs, list.elements(), a.length);
		return qs;
	}
}
