/*
 * Turns a column condition into a cursor over matching row numbers, either by row number directly
 * or through a per-column function index. evaluateExpression converts the operand and looks the
 * column up in functions. When no index is found, it builds a list or range of row numbers bounded
 * by 1 and countRows. Otherwise it encodes the operand as byte keys and has the engine search the
 * index through createFunctionResult. When the condition is enabled, each hit is checked again by
 * moving to that row. matchIndex returns the flags of a column's index stream, calling the
 * dispatcher once to retry the lookup when the column is missing.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.collection.RangeList;
import java.sql.SQLException;

public abstract class FunctionExpression extends AbstractExpression {

	protected ListenerDispatcher engine;
	protected transient ColumnIndexMap functions = null;
	private ConnectionConfig executor;

	/** Moves the current row by numrows; false when that leaves the rows. */
	public abstract boolean moveRelative(int numrows) throws SQLException;

	protected FunctionExpression(String columnName, ConnectionConfig executor) {
		super(columnName);
		this.executor = executor;
	}

	/**
	 * Returns 0 when there is no index map. If the column is absent and an owner table is given,
	 * the dispatcher is called and the lookup repeated. A column that is still missing gives 2 for
	 * -1 or -2 and 0 for any other negative.
	 */
	protected int matchIndex(int columnIndex, String columnName, Object[] ownerTable) throws SQLException {
		if (this.functions == null)
			return 0;
		int index = this.functions.indexOf(columnName);
		if (index < 0 && ownerTable != null) {
			ListenerDispatcher.executeStatement(this, columnIndex, columnName, ownerTable, 0);
			index = this.functions.indexOf(columnName);
		}
		if (index < 0)
			if (index == -2 || index == -1)
				return 2;
			else
				return 0;
		return ((BaseStream) this.functions.get(index)).getFlags();
	}

	/** Whether a row of this number exists: the source's rows are numbered 1 to its row count. */
	protected boolean hasRow(int rowId) throws SQLException {
		// Only the upper bound is tested here; callers reject numbers below 1 themselves.
		return rowId <= countRows(false);
	}

	protected SequenceCursor openCursor(ColumnCondition condition, int columnType) throws SQLException {
		return evaluateExpression(condition, columnType);
	}

	/**
	 * Requires functions to be non-null, unlike matchIndex, which checks it.
	 */
	protected SequenceCursor evaluateExpression(ColumnCondition condition, int columnType) throws SQLException {
		String charset = null;
		Object value = RowSource.convert(condition.operator, condition.operand, 96, charset);
		String actualColumnName = ColumnCondition.toSql(condition, value);
		Object currentRow = null;
		int functionIndex = this.functions.indexOf(condition.columnName);
		RowIterator result;
		if (functionIndex == -2 || functionIndex == -1) { // no function index: resolve by row numbers

			// For a single number with operator 1036 on a 10-row source, the value 5 gives a
			// one-row result {5}, while 0 or 11 gives an empty result.
			if (condition.operator == 1036 && value instanceof Number) {
				int rowId = ((Number) value).intValue();
				if (rowId < 1 || !hasRow(rowId))
					result = ResultRows.empty(actualColumnName);
				else {
					IntList rows = new IntList(1);
					rows.add(rowId);
					result = new ResultRows(actualColumnName, rows, condition.defaultWidth);
				}
				return result.createCursor(condition.defaultWidth);
			}
			// A numeric value goes to scopeSingle with the bounds 1 and the row count. An array
			// becomes a list for 1081 or a pair for 1078, and 1091 or 1093 cover every row from 1
			// to the count. Anything else leaves scope null, so the result is empty.
			RangeList scope = null;
			if (value instanceof Number)
				scope = RowidRangeResult
						.scopeSingle(1, countRows(false), condition.operator, ((Number) value).intValue());
			else if (value instanceof Object[]) {
				Object[] rows = (Object[]) value;
				IntList ids = new IntList(rows.length);
				for (int index = 0; index < rows.length; index++)
					if (rows[index] instanceof Number) {
						int id = ((Number) rows[index]).intValue();
						// For 1081, ids outside 1 to the count are dropped; other operators keep
						// them as given.
						if (condition.operator == 1081) {
							if (id > 0 && hasRow(id))
								ids.add(id);
						} else {
							ids.add(id);
						}
					}
				// 1078 needs exactly two numeric ids in non-descending order: {3, 7} builds a
				// scope, but {7, 3} leaves it null.
				if ((condition.operator == 1081 && ids.size() > 0)
						|| (condition.operator == 1078 && ids.size() == 2 && ids.get(0) <= ids.get(1))) {
					if (condition.operator == 1081) {
						scope = RowidRangeResult
								.scopeOp(1, countRows(false), condition.operator, ids.toArray());
					} else {
						scope = RowidRangeResult
								.scopePair(1, countRows(false), condition.operator, ids.get(0), ids
										.get(1));
					}
				}
			} else if (condition.operator == 1091
					|| condition.operator == 1093) {
				scope = new RangeList(5);
				scope.addRange(1, countRows(false));
			}
			if (scope == null)
				result = ResultRows.empty(actualColumnName);
			else
				result = RowidRangeResult.ofScope(actualColumnName, scope);
			return result.createCursor(condition.defaultWidth);
		}
		// Any negative index other than -1 or -2 is reported as an inner error.
		if (functionIndex < 0)
			throw ErrorFactory.create("Inner error on query with index expression", 393216);
		byte[][] multiEncodings;
		if (condition.operator != 1078 && condition.operator != 1081) {
			// The key is cut to the prefix's length. For a 3-byte prefix, a 5-byte encoding keeps
			// its first 3 bytes, while a 2-byte encoding returns an empty cursor. A null encoding
			// skips the comparison.
			if (condition.operator == 1071) {
				byte[] prefix = (byte[]) value;
				byte[] encoded = ((BaseStream) this.functions.get(functionIndex)).encodeKey(prefix, columnType, charset);
				if (encoded instanceof byte[] && prefix.length != encoded.length) {
					if (prefix.length >= encoded.length)
						return ResultRows.empty(actualColumnName).createCursor(condition.defaultWidth);
					encoded = ByteArrayUtil.copyRange(encoded, 0, prefix.length);
				}
				multiEncodings = new byte[][] { encoded };
			} else if (condition.operator != 1093 && condition.operator != 1091) {
				multiEncodings = new byte[][] {
						((BaseStream) this.functions.get(functionIndex)).encodeKey(value, columnType, charset) };
			} else {
				// 1091 and 1093 pass a single null key.
				multiEncodings = new byte[1][];
			}
		} else {
			Object[] multiValues = (Object[]) value;
			if (condition.operator == 1078) {
				// The result is empty unless comparing the two bounds with code 1034 yields
				// Boolean true.
				Object range = RowUtil.compare(1034, multiValues[0], multiValues[1], columnType, charset);
				if (!(range instanceof Boolean) || !((Boolean) range).booleanValue())
					return ResultRows.empty(actualColumnName).createCursor(condition.defaultWidth);
			} else if (multiValues.length == 0) {
				return ResultRows.empty(actualColumnName).createCursor(condition.defaultWidth);
			}
			multiEncodings = new byte[multiValues.length][];
			for (int index = 0; index < multiValues.length; index++)
				multiEncodings[index] = ((BaseStream) this.functions.get(functionIndex)).encodeKey(multiValues[index], columnType, charset);
			// When there is more than one key for 1081, the keys are put in unsigned byte order.
			if (condition.operator == 1081 && multiValues.length > 1)
				java.util.Arrays.sort(multiEncodings, java.util.Arrays::compareUnsigned);
		}
		RowIterator rows = createFunctionResult(functionIndex, condition, multiEncodings, actualColumnName, executor, executor.charSet);
		// Every row is re-checked: the source moves to it, and it is kept only if it is not the
		// null row and matches.
		if (condition.enabled) {
			IntList filteredRows = new IntList(1000);
			// The iterator is reset so that the check starts from its first hit.
			rows.reset();
			while (rows.hasNext()) {
				if (moveToRowBytes(rows.getBytes()) && !hasMore()
						&& RowUtil.matches(condition, columnType, charset))
					filteredRows.add(rows.getIndex());
			}
			// The filtered list keeps the direction of the unfiltered iterator.
			rows = new ResultRows(actualColumnName, filteredRows, rows.direction);
		}
		return rows.createCursor(condition.defaultWidth);
	}

	/**
	 * Runs the engine on the index stream at functionIndex and wraps the row numbers it returns
	 * with a fixed direction of 80.
	 */
	protected RowIterator createFunctionResult(int functionIndex, ColumnCondition condition, Object[] values,
			String actualColumnName, ConnectionConfig executor, String charset) throws SQLException {
		IntList result = this.engine.execute((BaseStream) this.functions.get(functionIndex), condition, values, executor, charset);
		return new ResultRows(actualColumnName, result, 80);
	}
}
