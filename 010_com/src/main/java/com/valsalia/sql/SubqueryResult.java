package com.valsalia.sql;

import com.dorlafen.expression.ExpressionEvaluator;
import com.dorlafen.expression.Expression;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ValueConverter;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.WeakRefList;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The result of a subquery, evaluated as a scalar, a row, a column or a
 * comparison against its rows.
 */
public class SubqueryResult implements Expression {
	
	/**
	 * The opened result set of the subquery.
	 */
	protected BaseResultSet resultSet;
	
	/**
	 * The session that returns result set, which need release resources when 
	 * finished to read.
	 */
	protected PreparedResult session;
	
	/**
	 * Nested subqueries, released together with this one.
	 */
	SubqueryResult[] children;
	
	/**
	 * Cached result: a single value, a sorted Object[], an ObjectListBase,
	 * or {list, read position} while the rows are only partly read.
	 */
	private Object result = null;
	
	/**
	 * True when the cached result can be reused without reading the result set again.
	 */
	private boolean evaluated = false;
	
	/** 
	 * Whether the subquery is correlated with the outer query.
	 */
	protected boolean correlated;
	
	public int operator = -80298029;

	/**
	 * Called before a correlated subquery is read again.
	 */
	private void materialize() throws SQLException {
		if (this.resultSet instanceof QueryResultSet) {
			((QueryResultSet)resultSet).applyPlan();
		}
	}
	
	/**
	 * Open the result set.
	 */
	protected void open(boolean cl, CancelToken cancel, HxttStatement stmt,int rsType, int rsConcurrency, StorageConfig sc) throws SQLException {
		// A reopened subquery must never answer from the previous execution's cache, so the cache
		// is cleared before the new result set exists.
		this.evaluated = false;
		this.result = null;
		BaseResultSet rs = ConnectionUtil.select(cl, this.session, cancel, stmt, rsType, rsConcurrency, true, this.correlated, sc);
		rs.setResultSetType(1004);
		// A correlated subquery keeps its live result set because it is re-planned for each outer
		// row. Any other cursor result is copied into memory and the cursor closed, so later
		// rescans read the snapshot.
		if (this.correlated || !(rs instanceof QueryResultSet)) {
			resultSet = rs;
		} else {
			MemoryResultSet memResult = ((QueryResultSet)rs).snapshot();
			rs.close();
			resultSet = memResult;
		}
	}

	/**
	 * @param sqlText the sql string of the query text.
	 */
	protected SubqueryResult(String sqlText) {
		this.sqlText = sqlText;
	}
	
	
	@Override
	public int evaluateCode(int index) throws SQLException {
		// Without an open result set, or when the metadata fails or has more than one column, the
		// size falls back to 1 instead of raising an error.
		if (this.resultSet == null)
			return 1;
		try {
			ResultSetMetaData rsd = resultSet.getMetaData();
			if (rsd.getColumnCount() != 1)
				return 1;
			return rsd.getColumnDisplaySize(1);
		} catch (SQLException e) {
			return 1;
		}
	}
	@Override
	public int getSqlType() {
		// Uses the same fallback code that {@link #operator} starts with whenever the type cannot
		// be taken from a single column.
		if (this.resultSet == null)
			return -80298029;
		try {
			ResultSetMetaData rsd = resultSet.getMetaData();
			if (rsd.getColumnCount() != 1)
				return -80298029;
			return rsd.getColumnType(1);
		} catch (SQLException e) {
			return -80298029;
		}
	}
	
	/**
	 * Returns the values of the only row of the subquery.
	 */
	public Object[] getRowValues(int columnCount, int dummy, String cc) throws SQLException {
		// Exactly one row is required: no row raises 5168 and a second row raises 5159. Only a
		// non-correlated result is kept for reuse, because a correlated one changes with the outer
		// row.
		if (!evaluated) {
			if (resultSet.getColumnCount() != columnCount) {
				throw ErrorFactory.create("The column count of subquery should be " + columnCount + ", not " + resultSet.getColumnCount(), 5161);
			}
			if (this.correlated) {
				this.materialize();
			}
			this.resultSet.beforeFirst();
			Object[] values = new Object[columnCount];
			if (resultSet.next()) {
				for (int i = 0; i < columnCount; ++i) {
					values[i] = resultSet.getObject(i + 1);
				}
				if (resultSet.next()) {
					throw ErrorFactory.create("The subquery has more than one row", 5159);
				}
				result = values;
				evaluated = (!correlated);
			} else {
				throw ErrorFactory.create("The subquery has not any row", 5168);
			}
		}
        return (Object[])result;
	}
	
	/**
	 * Returns null for no row, the value for one row, or a sorted
	 * array for more rows.
	 */
	@Override
	public Object evaluate(int dummy1, String cc) throws SQLException {
		// Only the multi-row case marks the cache reusable. With zero or one row the result set is
		// read again on every call.
		if (!evaluated) {
			if (resultSet.getColumnCount() > 1) {
				throw ErrorFactory.create("single-column subquery returns more than one column", 5160);
			}
			if (correlated) {
				this.materialize();
			}
			this.resultSet.beforeFirst();
			ObjectArrayList al = new ObjectArrayList(resultSet.getFetchSize());
			while (resultSet.next()) {
				// Values are inserted in sorted order under cc, which is the order the cached
				// array is later searched in.
				al.addSorted(resultSet.getObject(1), cc);
			}
			if (al.getSize() > 1) {
                result = al.toArray();
				evaluated = (!correlated); 
            } else if (al.getSize() == 1) {
				result = al.get(0);
            } else
                result = null;
		}
        return result;
	}
	
	/**
	 * @return Object[]. Sorted
	 */
	public Object[] getColumnArray(int dummy1, String cc) throws SQLException {
		if (!evaluated) {
			if (resultSet.getColumnCount() > 1)
				throw ErrorFactory.create("single-column subquery returns more than one column", 5160);
			ObjectArrayList al = new ObjectArrayList(resultSet.getFetchSize());
			if (this.correlated) {
				this.materialize();
			}
			this.resultSet.beforeFirst();
			while (resultSet.next()) {
				al.addSorted(resultSet.getObject(1), cc);
			}
			result = al.toArray();
			evaluated = (!correlated); 
		}
		return (Object[])result;
	}
	
	/**
	 * Compares values with each rows of the result set.
	 * @param op operator code; with 1036 a fully matching row returns true,
	 * 		otherwise it returns false.
	 * @param vs The compare value array, each of which has the same column
	 * 		count as result set.
	 * @param cc locale. 
	 */
	public Boolean compareAny(int op, Object[] vs, int dummy, String cc) throws SQLException {
		// vs is converted in place, so the caller's array holds the coerced values afterwards.
		// Each column takes the type code of the result set's raw value.
		if (resultSet.getColumnCount() != vs.length) {
			throw ErrorFactory.create("subquery returns mismatch column number", 5161);
		}
		int[] types = new int[vs.length];
		for (int i = 0; i < vs.length; ++i) {
			types[i] = ValueConverter.getTypeCode(resultSet.getRawValue(i + 1));
			vs[i] = ExpressionEvaluator.evaluateAs(types[i], vs[i], dummy, cc);
		}
		ObjectListBase al = null;
		Object[] values;
		// The read position in the result set.
		int[] cur = null;
		if (evaluated) {
			// A single column is searched as a bare value and several columns as a row array,
			// matching how addSorted stored them. Only a match decides here; otherwise the default
			// at the end applies.
			if ((result instanceof Object[] && ArrayUtil.search((Object[])result, vs.length == 1 ? vs[0] : vs, cc) >= 0) ||
					(result instanceof ObjectListBase && ArrayUtil.search((ObjectListBase)result, vs.length == 1 ? vs[0] : vs, cc) >= 0)) {
				if (op == 1036)
					return Boolean.TRUE;
				else
					return Boolean.FALSE;
			}
		} else {
			if (this.correlated) {
				this.materialize();
			} else {
				// While rows are only partly read, result is {list, cur}. cur[0] counts the rows
				// already added to the list, so a later call searches them first and then resumes
				// reading at that row instead of adding rows twice.
				if (result == null) {
					al = new WeakRefList(null, session.statement.handle.connProps, null);					
					cur = new int[1];
					result = new Object[] {al, cur};
				} else {
					al = (ObjectListBase)((Object[])result)[0];
					cur = (int[])((Object[])result)[1];
				}
			}
			if (al != null && al.getSize() > 0) {
				if (ArrayUtil.search(al, vs.length == 1 ? vs[0] : vs, cc) >= 0) {
					if (op == 1036)
						return Boolean.TRUE;
					else					
						return Boolean.FALSE;
				}
				// fetch from the saved position
				resultSet.absolute(cur[0]);
			} else {
				resultSet.beforeFirst();
			}
			values = new Object[vs.length];
			while (resultSet.next()) {
				for (int i = 0; i < vs.length; ++i) {
					values[i] = resultSet.getObject(i + 1);
				}
				if  (!correlated) {
					++cur[0];
					if (vs.length == 1) {
						al.addSorted(values[0], cc);
					} else {
						al.addSorted(values, cc);
						// The array just stored in the list is replaced by a copy, so the next row
						// does not overwrite it.
						values = ArrayUtil.copyOf(values); 
					}
				}
				// With 1036 a row returns TRUE only when every column compares true. Otherwise the
				// first true column ends that row, and a row with every column false returns
				// FALSE.
				for (int i = 0; i < vs.length; ++i) {
					Boolean r = (Boolean)Operators.evaluate(op, types[i], vs[i], 
							ValueConverter.inferTypeCode(values[i]), values[i], dummy, cc);
					if (op == 1036) {
						if (!r)
							break;
						if (i == vs.length - 1)
							return Boolean.TRUE;
					} else {
						if (r)
							break;
						if (i == vs.length - 1)
							return Boolean.FALSE;
					}
				}
			}
			// This point is reached only after every row was read without an early return, so the
			// list is complete. Fewer than 10000 rows become an array; larger lists stay as the
			// list.
			if (!correlated) {
				if (al.getSize() < 10000)
					result = al.toArray();
				else
					result = al;
				this.evaluated = true;
			}
		}
		// No row decided the result: 1036 yields FALSE and any other op yields TRUE.
		if (op == 1036)
			return Boolean.FALSE;
		else					
			return Boolean.TRUE;
	}
	
	public Boolean checkExists(boolean positive) throws SQLException {
		if (!evaluated) {
			if (correlated) {
				this.materialize();
			}
			resultSet.beforeFirst();
			// Only the first row is read. positive returns whether a row exists, and !positive
			// returns the opposite.
			if (positive) {
				result = resultSet.next() ? Boolean.TRUE : Boolean.FALSE;
			} else {
				result = resultSet.next() ? Boolean.FALSE : Boolean.TRUE;
			}
			evaluated = (!this.correlated);
		}
        return (Boolean)result;
	}
	
	/**
	 * Compares a value with the rows of the subquery using {@link #operator}.
	 * @param op 1084 returns true on the first match, 1083 returns false on
	 * 		the first mismatch.
	 */
	public Boolean compareAll(int op, Object vs, int dummy, String cc) throws SQLException {
		int type1 = ValueConverter.getTypeCode(resultSet.getRawValue(1));
		vs = ExpressionEvaluator.evaluateAs(type1, vs, dummy, cc);
		ObjectListBase al = null;
		int[] cur = null;
		Object value;
		if (evaluated) {
			// With operator 1036 a search of the non-empty sorted cache can decide at once. If it does not,
			// every cached value is still compared below.
			if (operator == 1036 && !(result instanceof Object[] && ((Object[])result).length == 0)) {
				if ((result instanceof Object[] && ArrayUtil.search((Object[])result, vs, cc) >= 0) || 
					(result instanceof ObjectListBase && ArrayUtil.search((ObjectListBase)result,  vs, cc) >= 0)) {
					if (op == 1084)
						return Boolean.TRUE;
				} else {
					if (op == 1083)
						return Boolean.FALSE;
				}
			}
			if (result instanceof Object[]) {
				Object[] values = (Object[])result;
				for (int i = 0; i < values.length; ++i) {
					if (((Boolean)Operators.evaluate(operator, type1, vs, 
							ValueConverter.inferTypeCode(values[i]), values[i], dummy, cc)).booleanValue()) {
						if (op == 1084)
							return Boolean.TRUE;
					} else if (op == 1083) {
						return Boolean.FALSE;
					}
				}
			} else {
				ObjectListBase values = (ObjectListBase)result;
				for (int i = 0; i < values.getSize(); ++i) {
					if (((Boolean)Operators.evaluate(operator, type1, vs, 
							ValueConverter.inferTypeCode(values.get(i)), values.get(i), dummy, cc)).booleanValue()) {
						if (op == 1084)
							return Boolean.TRUE;
					} else if (op == 1083) {
						return Boolean.FALSE;
					}
				}
			}
		} else {	// Not evaluated
			if (resultSet.getColumnCount() > 1) {
				throw ErrorFactory.create("single-column subquery returns more than one column", 5160);
			}
			if (correlated) {
				this.materialize();
			} else {
				if (result == null) {
					al = new WeakRefList(null, session.statement.handle.connProps, null);
					cur = new int[1];
					result = new Object[] {al, cur};
				} else {
					al = (ObjectListBase)((Object[])result)[0];
					cur = (int[])((Object[])result)[1];
				}
			}
			// Rows cached by an earlier partial read are checked first, then reading resumes after
			// them at cur[0].
			if (al != null && al.getSize() > 0) {	// Check the values read before
				if (operator == 1036) {
					if (ArrayUtil.search(al, vs, cc) >= 0) {
						if (op == 1084)
							return Boolean.TRUE;
					} else if (op == 1083) {
						return Boolean.FALSE;
					}
				} else {
					for (int i = 0; i < al.getSize(); ++i) {
						value = al.get(i);
						if (((Boolean)Operators.evaluate(operator, type1, vs, 
								ValueConverter.inferTypeCode(value), value, dummy, cc)).booleanValue()) {
							if (op == 1084)
								return Boolean.TRUE;
						} else if (op == 1083) {
							return Boolean.FALSE;
						}
					}
				}
				resultSet.absolute(cur[0]);
			} else
				resultSet.beforeFirst();
			while (resultSet.next()) {
				value = resultSet.getObject(1);
				if  (!correlated) {
					++cur[0];
					al.addSorted(value, cc);
				}
				if (((Boolean)Operators.evaluate(operator, type1, vs, 
						ValueConverter.inferTypeCode(value), value, dummy, cc)).booleanValue()) {
					if (op == 1084)
						return Boolean.TRUE;
				} else if (op == 1083) {
					return Boolean.FALSE;
				}
			}

			// Marked evaluated only after a full read, as in compareAny.
			if (!correlated) {
				if (al.getSize() < 10000)
					result = al.toArray();
				else
					result = al;
				this.evaluated = true;
			}
		}
		if (op == 1084)
			return Boolean.FALSE;
		else					
			return Boolean.TRUE;
	}	

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append(sqlText);
	}
	
    transient String sqlText;
	/**
	 * @return the sql text of the subquery.
	 */
	@Override
	public String toString() {
		return sqlText;
	}
	
    @Override
    protected void finalize() {
        release(-1);
    }
    
    /**
     * Children are released first, then the session, then the result set. Fields are nulled, so
     * repeated calls, including the one from finalize, do nothing more. A close failure is
     * swallowed, but resultSet is still cleared.
     */
    protected void release(int timeout) {
		if (this.children != null) {
            releaseAll(children, timeout);
            this.children = null;
		}
		if (session != null) {
			session.release(timeout);
			session = null;
		}
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
                return;
			} finally {
			    resultSet = null;
			}
		}
	}
	/**
	 * Slots are nulled so the same subquery is never released twice through this array.
	 */
	protected final static void releaseAll(SubqueryResult[] subqueries, int timeout) {
		if (subqueries != null) {
			for (int i = 0; i < subqueries.length; ++i) {
				if (subqueries[i] != null) {
					subqueries[i].release(timeout);
                    subqueries[i] = null;
				}
			}
		}
	}
    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    protected static SubqueryResult[] toArray(ObjectArrayList al) {
        SubqueryResult[] r = null;
        if (al != null && al.getSize() > 0) {
            r = new SubqueryResult[al.getSize()];
            al.copyInto(r);
        }
        return r;
    }

    protected static SubqueryResult[] append(SubqueryResult[] r1, ObjectArrayList al) {
        if (al == null || al.getSize() == 0)
            return r1;
        if (r1 == null) {
            return toArray(al);
        } else {
            // List entries come first, then r1. For example, 2 in r1 and 3 in the list give 5
            // entries: the list at 0..2 and r1 at 3..4.
            SubqueryResult[] r = new SubqueryResult[r1.length + al.getSize()];
            al.copyInto(r);
            System.arraycopy(r1, 0, r, al.getSize(), r1.length);
            return r;
        }
    }
    
   @Override
   public Object clone() {
	   // Returns the same instance, so a "clone" shares the cached result and the open result set.
	   return this;
   }		
}
