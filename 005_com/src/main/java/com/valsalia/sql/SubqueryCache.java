/*
 * Evaluates a subquery for an enclosing expression and caches what it reads. open builds a
 * scroll-insensitive result set and, when not streaming, swaps it for a row set. The value methods
 * then scan that set from the start, and evaluated, which is set only in non-streaming mode, lets
 * later calls reuse cachedResult. containsValue and matchAny build a sorted list incrementally and
 * count the rows consumed, so a later call resumes where the last one stopped. release tears down
 * children, the parent plan and the result set.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.dorlafen.resultset.TableSource;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueList;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.QueryState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.SwapList;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.ValueConverter;

public class SubqueryCache implements TableSource {
    protected boolean streaming;
    protected StatementPlan parent;
    protected AbstractResultSet resultSet;

    /**
     * Operator that matchAny applies between the operand and each row value. When it is 1036, the
     * sorted cache is also binary-searched.
     */
    public int opType = -80298029;

    SubqueryCache[] children;
    transient String sourceSql;
    boolean evaluated = false;
    /**
     * Shape depends on the method that filled it: a row array in getRowValues, a single value or
     * sorted array in getValue, a Boolean in exists, or during a partial scan in containsValue or
     * matchAny a pair of a ValueList and a one-element row count. After a full scan it is an array
     * under 10000 entries, or else the list itself.
     */
    private Object cachedResult = null;

    /**
     * Only CursorResultSet2 is prefetched. It runs before each rescan in streaming mode.
     */
    private void flushResult() throws SQLException {
	if (resultSet instanceof CursorResultSet2) {
	    ((CursorResultSet2) resultSet).prefetchRows();
	}
    }

    protected void open(boolean readonly, QueryState queryState,
	    SqlStatement parent, int type, int concurrency,
	    StorageConfig storage) throws SQLException {
	// Reopening drops any cached answer, so results from the previous execution are never
	// returned.
	evaluated = false;
	cachedResult = null;
	if (resultSet != null) {
	    resultSet.close();
	    resultSet = null;
	}
	AbstractResultSet rset = CacheUtil.buildQuery(readonly, this.parent,
		queryState, parent, type, concurrency, true, streaming, storage);
	// ResultSet.TYPE_SCROLL_INSENSITIVE
	rset.setType(1004);
	// A non-streaming cursor is replaced by its row set, and the cursor is closed at once.
	if (!streaming && rset instanceof CursorResultSet2) {
	    AbstractResultSet rowSet = ((CursorResultSet2) rset).createRowSet();
	    rset.close();
	    resultSet = rowSet;
	} else {
	    resultSet = rset;
	}
    }

    protected SubqueryCache(String sourceSql) {
	this.sourceSql = sourceSql;
    }

    public Object[] getRowValues(int columnCount, int scale, String context)
	    throws SQLException {
	if (!evaluated) {
	    // The subquery must yield exactly columnCount columns and exactly one row. With
	    // columnCount 2 and three columns, error 5161 is raised.
	    if (resultSet.getColumnCount() != columnCount) {
		throw SqlErrors.createSqlException(new StringBuffer().append(
			"The column count of subquery should be ").append(
			columnCount).append(", not ").append(
			resultSet.getColumnCount()).toString(),
			5161);
	    }
	    if (streaming) {
		flushResult();
	    }
	    resultSet.beforeFirst();
	    Object[] values = new Object[columnCount];
	    if (!resultSet.next()) {
		throw SqlErrors.createSqlException(
			"The subquery has not any row",
			5168);
	    }
	    for (int i = 0; i < columnCount; i++) {
		values[i] = resultSet.getObject(i + 1);
	    }
	    if (resultSet.next()) {
		throw SqlErrors.createSqlException(
			"The subquery has more than one row",
			5159);
	    }
	    cachedResult = values;
	    evaluated = !streaming;
	}
	return (Object[]) cachedResult;
    }

    public Object getValue(int scale, String context) throws SQLException {
	if (!evaluated) {
	    if (resultSet.getColumnCount() > 1) {
		throw SqlErrors.createSqlException(
			"single-column subquery returns more than one column",
			5160);
	    }
	    if (streaming) {
		flushResult();
	    }
	    resultSet.beforeFirst();
	    ObjectList result = new ObjectList(resultSet.getFetchSize());
	    while (resultSet.next()) {
		result.insertSorted(resultSet.getObject(1), context);
	    }
	    // More than one row gives a sorted array and is cached. One row gives that value and zero
	    // rows give null, and neither is cached, so those cases rescan on the next call.
	    if (result.length() > 1) {
		cachedResult = result.toArray();
		evaluated = !streaming;
	    } else if (result.length() == 1) {
		cachedResult = result.get3(0);
	    } else {
		cachedResult = null;
	    }
	}
	return cachedResult;
    }

    public Object[] collectValues(int scale, String context)
	    throws SQLException {
	if (!evaluated) {
	    if (resultSet.getColumnCount() > 1) {
		throw SqlErrors.createSqlException(
			"single-column subquery returns more than one column",
			5160);
	    }
	    ObjectList result = new ObjectList(resultSet.getFetchSize());
	    if (streaming) {
		flushResult();
	    }
	    resultSet.beforeFirst();
	    while (resultSet.next()) {
		result.insertSorted(resultSet.getObject(1), context);
	    }
	    // Always an array, empty when there are no rows.
	    cachedResult = result.toArray();
	    evaluated = !streaming;
	}
	return (Object[]) cachedResult;
    }

    public Boolean containsValue(int op, Object[] operands, int scale,
	    String context) throws SQLException {
	if (resultSet.getColumnCount() != operands.length) {
	    throw SqlErrors.createSqlException(
		    "subquery returns mismatch column number",
		    5161);
	}
	int[] targetTypes = new int[operands.length];
	// Each operand is converted in place to its column's SQL type, so the caller's array is
	// changed.
	for (int i = 0; i < operands.length; i++) {
	    targetTypes[i] = SqlValues.getSqlType(resultSet.getValue(i + 1));
	    operands[i] = ValueConverter.convert(targetTypes[i], operands[i],
		    scale, context);
	}
	// With a full cache, multi-column operands are searched as a whole array. A hit gives TRUE for
	// op 1036 and FALSE otherwise, and a miss falls to the final return.
	if (evaluated) {
	    if (cachedResult instanceof Object[]
		    && ArrayUtil.binarySearch((Object[]) cachedResult,
			    operands.length == 1 ? operands[0] : operands,
			    context) >= 0
		    || cachedResult instanceof ValueList
		    && ArrayUtil.binarySearch((ValueList) cachedResult,
			    operands.length == 1 ? operands[0] : operands,
			    context) >= 0) {
		return op == 1036 ? Boolean.TRUE : Boolean.FALSE;
	    }
	} else {
	    ValueList result = null;
	    int[] rowPointer = null;
	    if (streaming) {
		flushResult();
	    } else if (cachedResult == null) {
		result = new SwapList(null, parent.resource.owner.connectionInfo, null);
		rowPointer = new int[1];
		cachedResult = new Object[] { result, rowPointer };
	    } else {
		result = (ValueList) ((Object[]) cachedResult)[0];
		rowPointer = (int[]) ((Object[]) cachedResult)[1];
	    }
	    // After an earlier partial scan, collected rows are searched first, then scanning resumes.
	    // With three rows consumed, absolute(3) puts the next call to next() on row 4.
	    if (result != null && result.length() > 0) {
		if (ArrayUtil.binarySearch(result,
			operands.length == 1 ? operands[0] : operands, context) >= 0) {
		    return op == 1036 ? Boolean.TRUE : Boolean.FALSE;
		}
		resultSet.absolute(rowPointer[0]);
	    } else {
		// first time
		resultSet.beforeFirst();
	    }
	    Object[] values = new Object[operands.length];
	    while (resultSet.next()) {
		for (int i = 0; i < operands.length; i++) {
		    values[i] = resultSet.getObject(i + 1);
		}
		// join row to list
		if (!streaming) {
		    rowPointer[0]++;
		    if (operands.length == 1) {
			result.insertSorted(values[0], context);
		    } else {
			result.insertSorted(values, context);
			// A fresh array is taken after each insert, so the array handed to the list is not
			// reused for the next row.
			values = ArrayUtil.copyOf(values);
		    }
		}
		// compare all fields of a row
		for (int i = 0; i < operands.length; i++) {
		    Boolean res = (Boolean) ExpressionOps.applyOperatorTyped(op,
			    targetTypes[i], operands[i], SqlValues
				    .typeOf(values[i]), values[i], scale,
			    context);
		    if (op == 1036) {
			if (!res.booleanValue()) {
			    break;
			}
			if (i == operands.length - 1) {
			    return Boolean.TRUE;
			}
		    } else {
			if (res.booleanValue()) {
			    break;
			}
			if (i == operands.length - 1) {
			    return Boolean.FALSE;
			}
		    }
		}
	    }
	    if (!streaming) {
		// Fewer than 10000 collected values become an array, and larger lists stay as the list.
		if (result.length() < 10000) {
		    cachedResult = result.toArray();
		} else {
		    cachedResult = result;
		}
		evaluated = true;
	    }
	}
	// No deciding row gives FALSE for 1036 and TRUE for any other op.
	return op == 1036 ? Boolean.FALSE : Boolean.TRUE;
    }

    public Boolean exists(boolean isExists) throws SQLException {
	if (!evaluated) {
	    if (streaming) {
		flushResult();
	    }
	    resultSet.beforeFirst();
	    // Any row gives TRUE when isExists is set, and the inverse otherwise.
	    if (isExists) {
		cachedResult = resultSet.next() ? Boolean.TRUE : Boolean.FALSE;
	    } else {
		cachedResult = resultSet.next() ? Boolean.FALSE : Boolean.TRUE;
	    }
	    evaluated = !streaming;
	}
	return (Boolean) cachedResult;
    }

    public Boolean matchAny(int op, Object operand, int scale, String context)
	    throws SQLException {
	int targetType = SqlValues.getSqlType(resultSet.getValue(1));
	operand = ValueConverter.convert(targetType, operand, scale, context);
	if (evaluated) {
	    // An empty cache skips the binary search. A hit with op 1084 returns TRUE and a miss with
	    // op 1083 returns FALSE. Every other case goes on to the linear loop below.
	    if (opType == 1036 && !(cachedResult instanceof Object[]
		    && ((Object[]) cachedResult).length == 0)) {
		if (cachedResult instanceof Object[]
			&& ArrayUtil.binarySearch((Object[]) cachedResult,
				operand, context) >= 0
			|| cachedResult instanceof ValueList
			&& ArrayUtil.binarySearch((ValueList) cachedResult,
				operand, context) >= 0) {
		    if (op == 1084) {
			return Boolean.TRUE;
		    }
		} else if (op == 1083) {
		    return Boolean.FALSE;
		}
	    }
	    if (cachedResult instanceof Object[]) {
		Object[] values = (Object[]) cachedResult;
		for (int i = 0; i < values.length; i++) {
		    if (((Boolean) ExpressionOps.applyOperatorTyped(opType,
			    targetType, operand, SqlValues.typeOf(values[i]),
			    values[i], scale, context)).booleanValue()) {
			if (op == 1084) {
			    return Boolean.TRUE;
			}
		    } else if (op == 1083) {
			return Boolean.FALSE;
		    }
		}
	    } else {
		// The cache is a ValueList only when the full scan collected 10000 or more values.
		ValueList values = (ValueList) cachedResult;
		for (int i = 0; i < values.length(); i++) {
		    if (((Boolean) ExpressionOps.applyOperatorTyped(opType,
			    targetType, operand, SqlValues.typeOf(values
				    .get3(i)), values.get3(i), scale, context))
			    .booleanValue()) {
			if (op == 1084) {
			    return Boolean.TRUE;
			}
		    } else if (op == 1083) {
			return Boolean.FALSE;
		    }
		}
	    }
	} else {
	    if (resultSet.getColumnCount() > 1) {
		throw SqlErrors
			.createSqlException(
				"single-column subquery returns more than one column",
				5160);
	    }
	    ValueList result = null;
	    int[] rowPointer = null;
	    if (streaming) {
		flushResult();
	    } else if (cachedResult == null) {
		result = new SwapList(null, parent.resource.owner.connectionInfo, null);
		rowPointer = new int[1];
		cachedResult = new Object[] { result, rowPointer };
	    } else {
		result = (ValueList) ((Object[]) cachedResult)[0];
		rowPointer = (int[]) ((Object[]) cachedResult)[1];
	    }
	    // Values already collected are checked first, by binary search when opType is 1036 and
	    // otherwise one by one, before scanning resumes after the last consumed row.
	    if (result != null && result.length() > 0) {
		if (opType == 1036) {
		    if (ArrayUtil.binarySearch(result, operand, context) >= 0) {
			if (op == 1084) {
			    return Boolean.TRUE;
			}
		    } else if (op == 1083) {
			return Boolean.FALSE;
		    }
		} else {
		    for (int i = 0; i < result.length(); i++) {
			Object value = result.get3(i);
			if (((Boolean) ExpressionOps.applyOperatorTyped(opType,
				targetType, operand, SqlValues.typeOf(value),
				value, scale, context)).booleanValue()) {
			    if (op == 1084) {
				return Boolean.TRUE;
			    }
			} else if (op == 1083) {
			    return Boolean.FALSE;
			}
		    }
		}
		resultSet.absolute(rowPointer[0]);
	    } else {
		// first time
		resultSet.beforeFirst();
	    }
	    while (resultSet.next()) {
		Object value = resultSet.getObject(1);
		// join row to list
		if (!streaming) {
		    rowPointer[0]++;
		    result.insertSorted(value, context);
		}
		// Op 1084 returns TRUE at the first row where opType holds, and op 1083 returns FALSE at
		// the first row where it fails.
		if (((Boolean) ExpressionOps.applyOperatorTyped(opType,
			targetType, operand, SqlValues.typeOf(value), value,
			scale, context)).booleanValue()) {
		    if (op == 1084) {
			return Boolean.TRUE;
		    }
		} else if (op == 1083) {
		    return Boolean.FALSE;
		}
	    }
	    if (!streaming) {
		if (result.length() < 10000) {
		    cachedResult = result.toArray();
		} else {
		    cachedResult = result;
		}
		evaluated = true;
	    }
	}
	// No deciding row gives FALSE for 1084 and TRUE otherwise.
	return op == 1084 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * Returns the display size of the single column. It falls back to 1 when there is no result
     * set, more than one column, or a metadata error.
     */
    public int resolve(int type, int concurrency) throws SQLException {
	if (resultSet != null) {
	    try {
		ResultSetMetaData meta = resultSet.getMetaData();
		if (meta.getColumnCount() != 1) {
		    return 1;
		}
		return meta.getColumnDisplaySize(1);
	    } catch (SQLException ex) {
		return 1;
	    }
	} else {
	    return 1;
	}
    }

    /**
     * Returns the single column's SQL type, or -80298029 in the same fallback cases as resolve.
     */
    public int count() {
	if (resultSet != null) {
	    try {
		ResultSetMetaData meta = resultSet.getMetaData();
		if (meta.getColumnCount() != 1) {
		    return -80298029;
		}
		return meta.getColumnType(1);
	    } catch (SQLException ex) {
		return -80298029;
	    }
	} else {
	    return -80298029;
	}
    }

    /**
     * append the subquery sql to buffer
     * @param target StringBuffer
     */
    public StringBuffer appendTo(StringBuffer target) {
	return target.append(this.sourceSql);
    }

    /**
     * get subquery sql
     * @return String
     */
    public String toString() {
	return this.sourceSql;
    }

    protected void finalize() {
	// Passes -1 as the query id down the release chain.
	release(-1);
    }

    /**
     * Children are released first, then the parent plan, then the result set. Close errors are
     * ignored, but the field is still cleared.
     */
    protected void release(int queryId) {
	if (children != null) {
	    releaseAll(children, queryId);
	    children = null;
	}
	if (parent != null) {
	    parent.release(queryId);
	    parent = null;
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

    /**
     * Each released entry is nulled in the caller's array.
     */
    protected final static void releaseAll(SubqueryCache[] items, int queryId) {
	if (items != null) {
	    for (int i = 0; i < items.length; i++) {
		if (items[i] != null) {
		    items[i].release(queryId);
		    items[i] = null;
		}
	    }
	}
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns an array sized to the list and
     * filled by setElements.
     */
    protected static SubqueryCache[] createChildren(ObjectList children) {
	SubqueryCache[] restore = null;
	if (children != null && children.length() > 0) {
	    restore = new SubqueryCache[children.length()];
	    children.setElements(restore);
	}
	return restore;
    }

    /**
     * Existing children are copied after the first siblings.length() slots, which setElements
     * fills. Two siblings and three children give five entries, with the children at 2 to 4.
     */
    protected static SubqueryCache[] mergeChildren(SubqueryCache[] children,
	    ObjectList siblings) {
	if (siblings == null || siblings.length() == 0) {
	    return children;
	}
	if (children == null) {
	    return createChildren(siblings);
	}
	SubqueryCache[] restore = new SubqueryCache[children.length
		+ siblings.length()];
	siblings.setElements(restore);
	System.arraycopy(children, 0, restore, siblings.length(),
		children.length);
	return restore;
    }

    /**
     * Returns this same instance, so every clone shares the cache and result set.
     */
    public Object clone() {
	return this;
    }
}
