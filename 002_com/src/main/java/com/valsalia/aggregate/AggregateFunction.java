/*
 * Implements the SQL aggregates MAX, MIN, AVG, COUNT, SUM, STD, STDDEV, FIRST, LAST, GROUP_CONCAT
 * and GROUPING as an expression whose running state lives in count, result and extra. Rows come in
 * through addRow, which evaluates the argument and hands it to accumulateValue; evaluate then
 * turns that state into the answer. When work is split across byte buffers, emitState writes one
 * row's partial state into a slot and mergeState folds a slot into this instance. flushState
 * writes the instance's state into a slot, and loadState reads a slot back so that evaluate can
 * answer from it. isGrouped chooses between a list of values kept in extra and scalar totals.
 */
package com.valsalia.aggregate;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.TypeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ValueLoader;
import com.valsalia.sql.common.SqlTypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

public final class AggregateFunction implements Expression, Serializable, com.valsalia.collect.SqlTyped {
	/**
	 * Position in this array is the function's type code: nameOf(TYPE_SUM) gives "SUM" at index 4,
	 * and the static block maps each name back to its position, so the order must match the TYPE_
	 * constants.
	 */
	private final static String[] FUNCTION_NAMES = { "MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST", "GROUP_CONCAT",
			"GROUPING" };

	protected final static int TYPE_MAX = 0;

	protected final static int TYPE_MIN = 1;

	protected final static int TYPE_AVG = 2;

	public final static int TYPE_COUNT = 3;

	protected final static int TYPE_SUM = 4;

	protected final static int TYPE_STD = 5;

	protected final static int TYPE_STDDEV = 6;

	protected final static int TYPE_FIRST = 7;

	protected final static int TYPE_LAST = 8;

	protected final static int TYPE_GROUP_CONCAT = 9;

	public final static int TYPE_GROUPING = 10;

	protected final static int TYPE_NONE = -1;

	/**
	 * Filled once by the static block below; its capacity is four times the number of names (11 <<
	 * 2 = 44).
	 */
	private static ColumnIndex NAME_INDEX = new ColumnIndex(FUNCTION_NAMES.length << 2, true);

	/**
	 * Transient, yet writeState and readState write and read it back together with distinct and
	 * value.
	 */
	private transient int type = TYPE_NONE;

	private transient boolean distinct = false;

	private transient Object value = null;

	/**
	 * When set, evaluate returns result unchanged; setFixedResult sets it and reset clears it.
	 */
	private boolean hasFixedResult;

	/**
	 * Number of values taken so far: each non-null value for MAX, MIN, AVG, SUM, STD and STDDEV,
	 * or the sum of the 1s fed to COUNT; for DISTINCT AVG and COUNT, evaluate sets it to the list
	 * size.
	 */
	private transient int count = 0;

	/**
	 * Running value: the best so far for MAX and MIN, the kept row value for FIRST and LAST, the
	 * running total for AVG and SUM, the sum of values for STD and STDDEV, or the fixed result.
	 */
	private transient Object result = null;

	/**
	 * For grouped types, an ObjectList of values or GROUP_CONCAT rows; for STD and STDDEV, the sum
	 * of squares; for GROUPING, the Object[] given to setState.
	 */
	private transient Object extra = null;

	static {
		for (int i = 0; i < FUNCTION_NAMES.length; i++)
			NAME_INDEX.put(FUNCTION_NAMES[i], i);
	}

	/**
	 * create treats a negative result as a name that is not an aggregate.
	 */
	protected static int indexOf(String name) {
		return NAME_INDEX.get(name);
	}

	protected static String nameOf(int index) {
		return FUNCTION_NAMES[index];
	}

	/**
	 * With exactly one parameter, any known name yields an instance whose value is that parameter;
	 * for GROUP_CONCAT that parameter must be the Object[] {columns, order-by or null, separator
	 * or null} that appendSql and evaluate unpack. An unknown name returns null, and so do MAX,
	 * MIN, FIRST and LAST with zero or several parameters. Any other known name with zero or
	 * several parameters throws the error ErrorFactory builds with code 139299.
	 */
	public static AggregateFunction create(String fname, boolean distinct, Object[] params) throws SQLException {
		int index = indexOf(fname);

		// 简单检查
		if (index >= 0) {
			if (params.length == 1)
				return new AggregateFunction(index, distinct, params[0]);
			else
				switch (index) {
				case TYPE_MAX:
				case TYPE_MIN:
				case TYPE_FIRST:
				case TYPE_LAST:
					break;
				default:
					throw ErrorFactory.create("aggregate function " + fname + "(" + ExprUtil.appendText(new StringBuffer(), params, 0, params.length) + ")"
							+ " has an error parameters list", 139299);
				} // switch (index) {
		}
		// if (index>=0)

		return null;
	}

	public int getType() {
		return type;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Clears the running state and any fixed result but keeps type, distinct, value and
	 * groupState, so the same instance can start a new group.
	 */
	public void reset() {
		hasFixedResult = false;
		count = 0;
		result = null;
		extra = null;
	}

	/**
	 * 查询函数
	 * 
	 * @param type
	 *            {@link AggregateFunction}中的常量 例如 {@link AggregateFunction#TYPE_MAX}
	 * @param distinct
	 *            是否去重
	 * @param value
	 *            例如 cfield、cfield+any-other-expressions、count(*)、count(field)
	 */
	public AggregateFunction(int type, boolean distinct, Object value) {
		this.type = type;
		this.distinct = distinct;
		this.value = value;
	}

	/**
	 * Copies only the definition; the copy starts with empty running state.
	 */
	public Object clone() {
		return new AggregateFunction(type, distinct, ExprUtil.copy(value));
	}

	public String toString() {
		return appendSql(new StringBuffer(), type, distinct, value, false).toString();
	}

	/**
	 * Hashes the text appendTo produces, so instances with the same SQL text hash alike, while
	 * equals compares the fields instead.
	 */
	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public StringBuffer appendTo(StringBuffer sqlBuf) {
		return appendSql(sqlBuf, type, distinct, value, true);
	}

	/**
	 * appendTo passes simpleLiteral true and renders each part through ExprUtil.appendSql;
	 * toString passes false and uses ExprUtil.appendText. For GROUP_CONCAT the output holds the
	 * columns, then ORDER BY and SEPARATOR clauses only when those elements of value are present.
	 */
	private final static StringBuffer appendSql(StringBuffer sqlBuf, int type, boolean distinct, Object value, boolean simpleLiteral) {
		if (type == TYPE_COUNT && value == null) // 最容易与COLUMN表达式弄混的特殊处理
			sqlBuf.append("COUNT(*)");
		else {
			sqlBuf.append(nameOf(type));

			sqlBuf.append('(');

			if (distinct)
				sqlBuf.append("DISTINCT ");

			if (type == TYPE_GROUP_CONCAT) {
				Object[] params = (Object[]) value;

				Object[] columns = (Object[]) params[0];
				if (simpleLiteral)
					ExprUtil.appendSql(sqlBuf, columns, 0, columns.length);
				else
					ExprUtil.appendText(sqlBuf, columns, 0, columns.length);

				if (params[1] != null) {
					sqlBuf.append(" ORDER BY ");

					Object orderby[] = (Object[]) params[1];
					if (orderby != null) {
						for (int ii = 0; ii < orderby.length; ii++) {
							Object column;
							boolean isDesc;

							// An order-by entry wrapped in a one-element Object[] marks a
							// descending key, and a bare entry is ascending; evaluate reads the
							// same convention.
							if (orderby[ii] instanceof Object[]) {
								column = ((Object[]) orderby[ii])[0];
								isDesc = true;
							} else {
								column = orderby[ii];
								isDesc = false;
							}

							if (ii > 0)
								sqlBuf.append(',');

							if (simpleLiteral)
								ExprUtil.appendSql(sqlBuf, column);
							else
								ExprUtil.appendText(sqlBuf, column, true);

							if (isDesc)
								sqlBuf.append(" DESC");
						}
					}
				}

				if (params[2] != null) {
					sqlBuf.append(" SEPARATOR ");
					if (simpleLiteral)
						ExprUtil.appendSql(sqlBuf, params[2]);
					else
						ExprUtil.appendText(sqlBuf, params[2], true);
				}
			} else if (simpleLiteral)
				ExprUtil.appendSql(sqlBuf, value);
			else
				ExprUtil.appendText(sqlBuf, value, true);

			sqlBuf.append(')');
		}
		return sqlBuf;
	}

	/**
	 * Unwraps any chain of NamedExpression to its target first, so an alias of an aggregate equals
	 * the aggregate itself; running state plays no part.
	 */
	public boolean equals(Object other) {
		while (other instanceof NamedExpression)
			other = ((NamedExpression) other).getTarget();

		if (other instanceof AggregateFunction) {
			AggregateFunction af = (AggregateFunction) other;
			return getType() == af.getType() && distinct == af.distinct && TypeConverter.valuesEqual(value, af.value);
		} else
			return false;
	}

	/**
	 * Used by loadState and by GROUP_CONCAT's evaluate to pin the answer until reset.
	 */
	public void setFixedResult(Object result) {
		this.result = result;
		this.hasFixedResult = true;
	}

	/**
	 * resultSetIndex is not read here; the answer comes only from the state built by
	 * accumulateValue, mergeState or loadState.
	 */
	public Object evaluate(int resultSetIndex, String parserEncoding) throws SQLException {
		if (hasFixedResult)
			return result;
		else
			switch (type) {
			// extra is the Object[] from setState: element 0 is a mask ANDed with the result of
			// the AggregateFunction in element 1. Example: 4 & 6 = 4 gives 1, and 1 & 6 = 0 gives
			// 0; with no state the answer is 0.
			case TYPE_GROUPING: {
				Object[] istack = (Object[]) extra;
				return extra == null ? TypeConverter.integerObjectOf(0)
						: ((TypeConverter.toInt(istack[0], parserEncoding) & TypeConverter.toInt(((AggregateFunction) istack[1]).result,
								parserEncoding)) == 0 ? TypeConverter.integerObjectOf(0) : TypeConverter.integerObjectOf(1));
			}

			case TYPE_AVG: {
				// DISTINCT AVG builds its total here from the distinct list, adding each element
				// onto result, and takes the list size as count; nulls never enter the list.
				if (distinct) {
					ObjectList list = (ObjectList) extra;
					if (list == null || list.size() == 0)
						return null; // / 空表AVG返回NULL
					// 第一遍加法
					for (int ii = 0; ii < list.size(); ii++)
						result = ExprUtil.calculate(22, (Number) result, (Number) list.get(ii));
					count = list.size();
				}
				// With no values, count is 0 and result is returned as is instead of being passed
				// to ExprUtil.calculate with count.
				if (count > 0)
					// 第二遍除法
					return ExprUtil.calculate(24, (Number) result, TypeConverter.integerObjectOf(count));
				else
					return result;
			}

			case TYPE_SUM: {
				// DISTINCT SUM totals the distinct list the same way; an empty or missing list
				// gives null rather than 0.
				if (distinct) {
					ObjectList list = (ObjectList) extra;
					if (list == null || list.size() == 0)
						return null;
					for (int ii = 0; ii < list.size(); ii++)
						result = ExprUtil.calculate(22, (Number) result, (Number) list.get(ii));
				}
				return result;
			}

			// Distinct COUNT over no values yields 0.
			case TYPE_COUNT: {
				// The list holds only non-null distinct values, so its size is the distinct count.
				if (distinct) {
					ObjectList list = (ObjectList) extra;
					if (list == null || list.size() == 0)
						return TypeConverter.integerObjectOf(0);
					count = list.size();
				}
				return TypeConverter.integerObjectOf(count);
			}

			case TYPE_STD:
			case TYPE_STDDEV: {
				// result holds the sum S of the values, extra the sum of squares Q and count the
				// number n; the code computes (Q - S*S/n) / n and its square root, and needs at
				// least two values. Example: values 1, 2, 3 give S = 6, Q = 14, n = 3, S*S/n = 12,
				// (14 - 12)/3 ≈ 0.6667 and an answer ≈ 0.8165.
				if (count > 1 && result != null) {
					BigDecimal result2 = TypeConverter.toBigDecimal(result, parserEncoding);
					// The division scale is the sum's scale plus 10 digits; the 10 is added only
					// while the scale is at most Short.MAX_VALUE.
					int rightPad = result2.scale();
					if (rightPad <= Short.MAX_VALUE)
						rightPad += 10;
					BigDecimal average = result2.multiply(result2).divide(BigDecimal.valueOf(count), rightPad, BigDecimal.ROUND_HALF_UP);
					BigDecimal variance = TypeConverter.toBigDecimal(extra, parserEncoding).subtract(average).divide(BigDecimal.valueOf(count),
							rightPad, BigDecimal.ROUND_HALF_UP);
					double r = variance.doubleValue();
					// Rounding can leave a tiny negative variance, which Math.sqrt would turn into
					// NaN, so it is clamped to 0.
					return r < 0 ? new Double(0) : new Double(Math.sqrt(r));
				} else
					return null;
			}

			// value unpacks as {columns, order-by, separator}; extra is the ObjectList of per-row
			// Object[] built by accumulateValue.
			case TYPE_GROUP_CONCAT: {
				Object[] params = (Object[]) value;

				Object columns[] = (Object[]) params[0];
				ObjectList values = (ObjectList) extra;

				if (values != null)
					values.setPrototype(new Object[columns.length]);

				// 没有记录应该返回NULL
				if (values == null || values.size() == 0)
					return null;

				// ORDER BY
				Object[] orderby = (Object[]) params[1];
				if (orderby != null) {
					int[] indecies = new int[orderby.length];
					boolean[] descs = new boolean[orderby.length];
					int columnCount = 0;

					for (int ii = 0; ii < orderby.length; ii++) {
						Object column;
						boolean isDesc;

						if (orderby[ii] instanceof Object[]) {
							column = ((Object[]) orderby[ii])[0];
							isDesc = true;
						} else {
							column = orderby[ii];
							isDesc = false;
						}

						// Each order-by key is located by its position among the concatenated
						// columns, and a key that is not one of them is dropped. Example: columns
						// {a, b} with order-by {b, [a]} give indecies {1, 0} and descs {false,
						// true}.
						int index = ArrayOps.indexOf(columns, column);
						if (index >= 0) {
							indecies[columnCount] = index;
							descs[columnCount] = isDesc;
							columnCount++;
						}
					}

					if (distinct)
						// ignore sort if it is already the natural column order, ascending
						if (isAllZero(indecies, descs, 0, columnCount))
							columnCount = 0;

					if (columnCount > 0) {
						// When keys were dropped, the arrays are cut down to the keys found before
						// sorting.
						if (columnCount != indecies.length) {
							indecies = ArrayOps.copyOfRange(indecies, 0, columnCount);
							descs = ArrayOps.copyOfRange(descs, 0, columnCount);
						}

						values.sort(indecies, descs, parserEncoding);
					}
				}

				String sep = (String) params[2];
				// Only the first character of the separator is used, with ',' when none is given;
				// a separator "; " joins with ';' alone.
				char separator = sep == null || sep.length() == 0 ? ',' : sep.charAt(0);

				StringBuffer sqlBuf = new StringBuffer(2048);
				for (int ii = 0; ii < values.size(); ii++) {
					Object[] group = (Object[]) values.get(ii);

					if (ii > 0)
						sqlBuf.append(separator);

					// A single column prints its value; several columns print each row as (v1,v2).
					if (columns.length == 1)
						sqlBuf.append(TypeConverter.toStringValue(group[0], parserEncoding));
					else { // 多列合并
						sqlBuf.append('(');
						for (int jj = 0; jj < group.length; jj++) {
							if (jj > 0)
								sqlBuf.append(',');
							sqlBuf.append(TypeConverter.toStringValue(group[jj], parserEncoding));
						}
						sqlBuf.append(')');
					}
				}

				// Pinned so later calls return the same string without sorting again, until reset.
				setFixedResult(sqlBuf.toString());
				return result;
			}
			}
		return result;
	}

	/**
	 * True when each key from begin to end sits at its own column position and is ascending.
	 * Example: indices {0, 1} ascending pass, while {1, 0} or a descending 0 fail.
	 */
	private boolean isAllZero(int[] i, boolean[] descs, int begin, int end) {
		for (int ii = begin; ii < end; ii++) {
			if (i[ii] != ii || descs[ii])
				return false;
		}
		return true;
	}

	/**
	 * GROUPING's evaluate reads this as Object[] {mask, AggregateFunction}.
	 */
	protected void setState(Object extra) {
		this.extra = extra;
	}

	/**
	 * Created by the first accumulate call with that call's options; mergeState, persistState,
	 * loadState and several flushState paths use it without creating it, so an accumulate on this
	 * instance must come first.
	 */
	private ValueLoader groupState = null;
	
	private boolean isGrouped() {
		// DISTINCT changes only what is counted or summed; MIN, MAX, FIRST, LAST and STD take it
		// as they are without it (their list was never read: they gave null)
		return type == TYPE_GROUP_CONCAT || distinct && (type == TYPE_COUNT || type == TYPE_SUM || type == TYPE_AVG);
	}

	/**
	 * synchronized, so callers sharing one instance create groupState once and write through it
	 * one at a time; value goes to groupState.writeRef for the slot at saveOffset.
	 */
	private synchronized void accumulate(Object value, byte[] saveto, int saveOffset, OpenOptions options) throws SQLException {
		if (groupState == null)
			groupState = new ValueLoader(null, options, true, null);

		groupState.writeRef(value, saveto, saveOffset);
	}

	/**
	 * GROUP_CONCAT evaluates each of its columns into one Object[] row, and other types evaluate
	 * value. For COUNT, count(*) turns every row into 1, a non-DISTINCT count(expr) turns a
	 * non-null value into 1 and leaves a null uncounted, and DISTINCT COUNT keeps the value itself
	 * for the distinct list.
	 */
	public void addRow(int resultSetIndex, String parserEncoding) throws SQLException {
		Object innerValue;

		if (type == TYPE_GROUP_CONCAT)
			innerValue = ((Object[]) ((Object[]) value)[0]);
		else
			innerValue = value;
		Object parsedValue = type == TYPE_GROUP_CONCAT ? evaluateEach((Object[]) innerValue, resultSetIndex, parserEncoding)
				: ExprUtil.evaluate(innerValue, resultSetIndex, parserEncoding);

		if (type == TYPE_COUNT)
			if (value == null)
				// count(*)
				parsedValue = TypeConverter.integerObjectOf(1);
			else if (parsedValue != null && !distinct) {
				parsedValue = TypeConverter.integerObjectOf(1);
			}

		accumulateValue(parsedValue, resultSetIndex, parserEncoding);
	}

	/** GROUP_CONCAT's columns, each evaluated for the row (an array of expressions is its own value). */
	private static Object[] evaluateEach(Object[] columns, int index, String encoding) throws SQLException {
		Object[] values = new Object[columns.length];
		for (int i = 0; i < values.length; i++)
			values[i] = ExprUtil.evaluate(columns[i], index, encoding);
		return values;
	}

	/**
	 * Writes one row's partial state into the slot at saveto+save_offset, evaluating the argument
	 * with options.contextId and options.encoding; mergeState reads this layout back. Grouped
	 * types store a one-element ObjectList; AVG and SUM store {1 or 0, value}; STD and STDDEV
	 * store {1 or 0, value, value squared}; MIN, MAX, FIRST and LAST store {value}. COUNT and
	 * TYPE_NONE write plain bytes through writeObjectToBytesSimple, and GROUPING writes nothing.
	 */
	protected static void emitState(AggregateFunction aggregates, int resultSet_index, byte[] saveto, int save_offset, int save_len,
			OpenOptions options) throws SQLException {
		// 分组汇总
		if (aggregates.isGrouped()) {
			ObjectList values = new ObjectList();
			if (aggregates.type == TYPE_GROUP_CONCAT)
				values.add(evaluateEach((Object[]) ((Object[]) aggregates.value)[0], options.contextId, options.encoding));
			else
				values.add(ExprUtil.evaluate(aggregates.value, options.contextId, options.encoding));
			aggregates.accumulate(values, saveto, save_offset, options);
		} else // if (aggregates.isGrouped())
		switch (aggregates.getType()) {
		case AggregateFunction.TYPE_NONE:
			TypeConverter.writeObjectToBytesSimple(resultSet_index, aggregates.result, saveto, save_offset, save_len, options.encoding);
			break;
		case AggregateFunction.TYPE_AVG:
		case AggregateFunction.TYPE_SUM: {
			Object parsedValue = ExprUtil.evaluate(aggregates.getValue(), options.contextId, options.encoding);
			// summed as a number (a text column's value comes as text or bytes)
			if (parsedValue != null && !(parsedValue instanceof Number))
				parsedValue = TypeConverter.toBigDecimal(parsedValue, options.encoding);
			// a null counts no value
			aggregates.accumulate(new Object[] { TypeConverter.integerObjectOf(parsedValue == null ? 0 : 1), parsedValue }, saveto, save_offset, options);
			break;
		}
		case AggregateFunction.TYPE_COUNT: {
			Object parsedValue;
			// Only 1 or 0 is written: count(*) gives 1 for every row, and count(expr) gives 0 when
			// the expression is null.
			if (aggregates.getValue() == null)
				// count(*)
				parsedValue = TypeConverter.integerObjectOf(1);
			else if (ExprUtil.evaluate(aggregates.getValue(), options.contextId, options.encoding) == null)
				parsedValue = TypeConverter.integerObjectOf(0);
			else
				parsedValue = TypeConverter.integerObjectOf(1);
			TypeConverter.writeObjectToBytesSimple(resultSet_index, parsedValue, saveto, save_offset, save_len, options.encoding);
			break;
		}
		case AggregateFunction.TYPE_STD:
		case AggregateFunction.TYPE_STDDEV: {
			Object parsedValue = ExprUtil.evaluate(aggregates.getValue(), options.contextId, options.encoding);
			if (parsedValue != null && !(parsedValue instanceof Number))
				parsedValue = TypeConverter.toBigDecimal(parsedValue, options.encoding);
			// result2 is the value's square, the third element that the STD merge adds into the
			// sum of squares.
			BigDecimal result2 = TypeConverter.toBigDecimal(parsedValue, options.encoding);
			if (result2 != null)
				result2 = result2.multiply(result2);
			aggregates.accumulate(new Object[] { TypeConverter.integerObjectOf(parsedValue == null ? 0 : 1), parsedValue, result2 }, saveto, save_offset, options);
			break;
		}

		case AggregateFunction.TYPE_GROUPING: {
			break;
		}

		case AggregateFunction.TYPE_MIN:
		case AggregateFunction.TYPE_MAX:
		case AggregateFunction.TYPE_FIRST:
		case AggregateFunction.TYPE_LAST: {
			// kept as a reference, as AVG's state is, so a null stays null (the typed field has no
			// null: a number's null read back as 0, and MIN over a null gave 0)
			Object parsedValue = ExprUtil.evaluate(aggregates.getValue(), options.contextId, options.encoding);
			aggregates.accumulate(new Object[] { parsedValue }, saveto, save_offset, options);
			break;
		}

		default: {
			Object parsedValue = ExprUtil.evaluate(aggregates.getValue(), options.contextId, options.encoding);
			TypeConverter.writeObjectToBytesSimple(resultSet_index, parsedValue, saveto, save_offset, save_len, options.encoding);
			break;
		}
		} // switch (aggregates.getType())
	}

	/**
	 * Folds one slot into this instance's running state, reading the layout that emitState or
	 * flushState wrote. Grouped slots replay each stored value through accumulateValue, so
	 * DISTINCT still drops repeats. MIN, MAX, FIRST and LAST replay their single value, and byte
	 * slots are decoded and replayed, so COUNT adds the stored count.
	 */
	protected void mergeState(int resultSet_index, byte[] saveto, int save_offset, int save_len, int resultSetIndex, String parserEncoding)
			throws SQLException {
		if (isGrouped()) {
			ObjectList values = (ObjectList) groupState.readObjectAt(saveto, save_offset);
			for (int ii = 0; ii < values.size(); ii++)
				accumulateValue(values.get(ii), resultSetIndex, parserEncoding);
		} else // if (aggregates.isGrouped())
		switch (type) {
		case TYPE_AVG:
		case TYPE_SUM: {
			Object[] parsedValue = (Object[]) groupState.readObjectAt(saveto, save_offset);
			// An empty instance takes the slot's count and total as they are; otherwise a slot
			// with values adds its count, and adds its total as BigDecimal. Example: count 2 and
			// result 5 merged with {3, 9} give count 5 and result 14.
			if (count == 0) {
				count = ((Number) parsedValue[0]).intValue();
				result = parsedValue[1];
			} else if (((Number) parsedValue[0]).intValue() > 0) {
				count += ((Number) parsedValue[0]).intValue();
				if (result == null)
					result = parsedValue[1];
				else if (parsedValue[1] != null)
					result = TypeConverter.toBigDecimal(result, parserEncoding).add(TypeConverter.toBigDecimal(parsedValue[1], parserEncoding));
			}
			break;
		}

		case TYPE_STD:
		case TYPE_STDDEV: {
			Object[] parsedValue = (Object[]) groupState.readObjectAt(saveto, save_offset);
			// Same as AVG and SUM, with the sum of squares in extra added alongside the sum.
			if (count == 0) {
				count = ((Number) parsedValue[0]).intValue();
				result = parsedValue[1];
				extra = parsedValue[2];
			} else if (((Number) parsedValue[0]).intValue() > 0) {
				count += ((Number) parsedValue[0]).intValue();
				if (result == null) {
					result = parsedValue[1];
					extra = parsedValue[2];
				} else if (parsedValue[1] != null) {
					result = TypeConverter.toBigDecimal(result, parserEncoding).add(TypeConverter.toBigDecimal(parsedValue[1], parserEncoding));
					extra = TypeConverter.toBigDecimal(extra, parserEncoding).add(TypeConverter.toBigDecimal(parsedValue[2], parserEncoding));
				}
			}
			break;
		}

		case TYPE_MIN:
		case TYPE_MAX:
		case TYPE_FIRST:
		case TYPE_LAST:
			accumulateValue(((Object[]) groupState.readObjectAt(saveto, save_offset))[0], resultSetIndex, parserEncoding);
			break;

		default: {
			Object parsedValue = TypeConverter.bytesToObject(resultSet_index, saveto, save_offset, save_len, parserEncoding);
			accumulateValue(parsedValue, resultSetIndex, parserEncoding);
			break;
		}
		}
	}

	/**
	 * For slots holding objects, reads the object the slot refers to through groupState and writes
	 * it back at the same offset. COUNT, GROUPING and TYPE_NONE slots hold plain bytes and are
	 * left untouched, and index, writeLength and dbCreationMode are not read.
	 */
	protected void persistState(int index, byte[] writeTo, int writeOffset, int writeLength, int dbCreationMode) throws SQLException {
		if (isGrouped())
			groupState.writeRef(groupState.readObjectAtCached(writeTo, writeOffset), writeTo, writeOffset);
		else
			switch (type) {
			case TYPE_AVG:
			case TYPE_SUM: {
				Object content = groupState.readObjectAtCached(writeTo, writeOffset);
				groupState.writeRef(content, writeTo, writeOffset);
				break;
			}

			case TYPE_STD:
			case TYPE_STDDEV:
			case TYPE_MIN:
			case TYPE_MAX:
			case TYPE_FIRST:
			case TYPE_LAST: {
				Object content = groupState.readObjectAtCached(writeTo, writeOffset);
				groupState.writeRef(content, writeTo, writeOffset);
				break;
			}
			}
	}

	/**
	 * Restores the state a slot holds so that evaluate can give the final answer. Grouped types
	 * start from reset and take the slot's list as extra, which stays empty when loadFrom is null.
	 * AVG, SUM, STD and STDDEV restore their counters, and the remaining types pin the stored
	 * value with setFixedResult.
	 */
	protected void loadState(int resultSet_index, byte[] loadFrom, int load_offset, int load_len, String parserEncoding) throws SQLException {
		if (isGrouped()) {
			reset(); // 将count、result等置成初值
			if (loadFrom != null)
				extra = groupState.readObjectAtCached(loadFrom, load_offset);
		} else // if (aggregates.isGrouped())
		switch (type) {
		case TYPE_AVG:
		case TYPE_SUM: {
			Object content[] = (Object[]) groupState.readObjectAtCached(loadFrom, load_offset);
			this.count = ((Number) content[0]).intValue();
			this.result = content[1];
			break;
		}

		case TYPE_STD:
		case TYPE_STDDEV: {
			Object content[] = (Object[]) groupState.readObjectAtCached(loadFrom, load_offset);
			this.count = ((Number) content[0]).intValue();
			this.result = content[1];
			this.extra = content[2];
			break;
		}

		case TYPE_MIN:
		case TYPE_MAX:
		case TYPE_FIRST:
		case TYPE_LAST:
			setFixedResult(((Object[]) groupState.readObjectAtCached(loadFrom, load_offset))[0]);
			break;

		default: {
			setFixedResult(TypeConverter.bytesToObject(resultSet_index, loadFrom, load_offset, load_len, parserEncoding));
			break;
		}
		}

	}

	/**
	 * Writes this instance's state into the slot in the layout that loadState and mergeState
	 * expect. Grouped types hand over the list and drop it from extra; AVG, SUM, STD and STDDEV
	 * write their counters and clear them; MIN, MAX, FIRST and LAST write {current answer} and
	 * reset. The remaining types write evaluate's answer as bytes and keep their state, and
	 * dbCreationMode reaches evaluate as its resultSetIndex.
	 */
	protected void flushState(int resultSet_index, byte[] saveTo, int save_offset, int save_len, int dbCreationMode, String parserEncoding,
			OpenOptions options) throws SQLException {
		if (isGrouped()) {
			accumulate(extra, saveTo, save_offset, options);
			extra = null;
		} else // if (aggregates.isGrouped())
		switch (type) {
		case TYPE_AVG:
		case TYPE_SUM: {
			Object content[];
			content = new Object[] { TypeConverter.integerObjectOf(count), result };
			groupState.writeRef(content, saveTo, save_offset);

			count = 0;
			result = null;
			break;
		}

		case TYPE_STD:
		case TYPE_STDDEV: {
			Object content[];
			content = new Object[] { TypeConverter.integerObjectOf(count), result, extra };
			groupState.writeRef(content, saveTo, save_offset);

			count = 0;
			result = null;
			extra = null;
			break;
		}

		case TYPE_MIN:
		case TYPE_MAX:
		case TYPE_FIRST:
		case TYPE_LAST:
			accumulate(new Object[] { evaluate(dbCreationMode, parserEncoding) }, saveTo, save_offset, options);
			reset();
			break;

		default: {
			// 写入实际值
			Object st = evaluate(dbCreationMode, parserEncoding);
			TypeConverter.writeObjectToBytesSimple(resultSet_index, st, saveTo, save_offset, save_len, parserEncoding);
			break;
		}
		}
	}

	/**
	 * Folds one value into the running state; addRow and mergeState call it.
	 */
	private void accumulateValue(Object current, int resultSet_index, String parserEncoding) throws SQLException {
		switch (type) {
		case TYPE_NONE:
		case TYPE_MIN:
		case TYPE_MAX:
		case TYPE_FIRST:
		case TYPE_LAST:
		case TYPE_GROUP_CONCAT:
		case TYPE_COUNT:
		case TYPE_GROUPING:
			break;
		// AVG, SUM, STD and STDDEV are the only types that reach this default, and their
		// non-numeric values become BigDecimal first.
		default: // 累加/统计类函数
			if (current != null && !(current instanceof Number)) // 目前只针对数字，如果字符可以转化，则转换至数字类型
				current = TypeConverter.toBigDecimal(current, parserEncoding);
			break;
		}

		// Grouped types collect values in an ObjectList in extra, created on first use; evaluate
		// builds the totals from it later.
		if (isGrouped()) {
			if (extra == null)
				extra = new ObjectList();

			ObjectList list = (ObjectList) extra;
			switch (type) {
			case TYPE_COUNT:
			case TYPE_AVG:
			case TYPE_SUM:
				// a null is no value of the list (AVG(DISTINCT) counted it)
				if (current == null)
					return;
				list.addDistinct(current, parserEncoding);
				break;

			case TYPE_GROUP_CONCAT:
				if (current == null)
					return;
				// GROUP_CONCAT keeps repeated rows unless DISTINCT is set, in which case
				// addDistinct is used.
				if (distinct)
					list.addDistinct(current, parserEncoding);
				else
					list.add(current);
				break;

			case TYPE_NONE:
			case TYPE_MAX:
			case TYPE_MIN:
			case TYPE_STD:
			case TYPE_STDDEV:
			case TYPE_FIRST:
			case TYPE_LAST:
			case TYPE_GROUPING:
			default:
				// 忽略Distinct关键字
				break;
			}
		} // if (distinct)
		else
			switch (type) {
			case TYPE_MAX:
				// A null is passed over, as SQL's MAX and MIN take only values.
				if (current == null)
					break;
				count++; // count只是记录有多少行，最后可能并不需要
				// The first value is taken as is; later values replace result when the comparison
				// holds.
				if (count == 1 || Boolean.TRUE.equals(ExprUtil.evaluate(33, result, current, resultSet_index, parserEncoding)))
					result = current;
				break;

			case TYPE_MIN:
				if (current == null)
					break;
				count++; // count只是记录有多少行，最后可能并不需要
				if (count == 1 || Boolean.TRUE.equals(ExprUtil.evaluate(32, result, current, resultSet_index, parserEncoding)))
					result = current;
				break;

			// TYPE_NONE, LAST and GROUPING overwrite with every value, nulls included, so a
			// trailing null makes the answer null.
			case TYPE_NONE:
			case TYPE_LAST:
			case TYPE_GROUPING:
				// 最后一条
				result = current;
				break;

			// The first non-null value sticks, because leading nulls leave result null and get
			// replaced. Example: null, 5, 7 gives 5.
			case TYPE_FIRST:
				// 第一条
				if (result == null)
					result = current;
				break;

			case TYPE_GROUP_CONCAT: // 在分组前已经做了一些预处理
			default:
				break;

			// addRow has already turned each counted row into 1, and mergeState feeds stored
			// counts, so the Integers are summed; a null is a row that is not counted.
			case TYPE_COUNT:
				if (current != null)
					count += ((Integer) current).intValue();
				break;

			case TYPE_AVG:
			case TYPE_SUM:
				// Only values count: AVG divides by how many there were, as SQL's AVG passes over
				// nulls.
				if (current == null)
					break;
				count++;
				// Example: SUM over 2 and 3 first makes 2 the result, converted to BigDecimal if
				// ExprUtil does not accept it as an accumulator type, and then combines 3 with it
				// through ExprUtil.calculate.
				if (count == 1) {
					// First processed data is stored like accumulator
					result = (Number) current;

					if (!ExprUtil.isAccumulatorType(result))
						result = TypeConverter.toBigDecimal(result, parserEncoding);
				} else
					result = ExprUtil.calculate(22, (Number) result, (Number) current);

				break;

			case TYPE_STD:
			case TYPE_STDDEV:
				if (current == null)
					break;
				count++;
				// Keeps the sum in result and the sum of squares in extra, both as BigDecimal, for
				// evaluate's formula. Example: 1 then 2 give result 3 and extra 5.
				if (count == 1) {
					BigDecimal result2 = TypeConverter.toBigDecimal(current, parserEncoding);
					result = result2;
					extra = result2.multiply(result2);
				} else {
					BigDecimal result2 = TypeConverter.toBigDecimal(current, parserEncoding);
					result = TypeConverter.toBigDecimal(result, parserEncoding).add(result2);
					extra = TypeConverter.toBigDecimal(extra, parserEncoding).add(result2.multiply(result2));
				}
				break;
			}
	}

	/**
	 * TYPE_NONE expects value to be an Integer and returns it. DISTINCT COUNT, SUM, AVG,
	 * GROUP_CONCAT, STD and STDDEV return Types.INTEGER, and the rest defer to
	 * ExprUtil.displayTypeOf with getSqlType.
	 */
	public int getDisplayType(int sqlType) throws SQLException {
		switch (type) {
		case TYPE_NONE:
			return ((Integer) value).intValue();

		case TYPE_COUNT:
			if (distinct)
				return Types.INTEGER;
			break;

		case TYPE_SUM:
		case TYPE_AVG:
		case TYPE_GROUP_CONCAT:
		case TYPE_STD:
		case TYPE_STDDEV:
			return Types.INTEGER;
		}

		return ExprUtil.displayTypeOf(getSqlType(), value, sqlType);
	}

	/**
	 * Types with a fixed result type return it directly; MAX, MIN, FIRST and LAST take the type of
	 * their argument.
	 */
	public int getSqlType() {
		switch (type) {
		case TYPE_NONE: // 常量
			return Types.INTEGER;
		case TYPE_AVG:
			return Types.DECIMAL;
		case TYPE_GROUPING:
			return Types.INTEGER;
		case TYPE_COUNT:
			return Types.INTEGER;
		case TYPE_GROUP_CONCAT: // 返回结果是字符串结果（StringBuffer，而不是BytesBuffer）
			return Types.VARCHAR;
		case TYPE_STD:
		case TYPE_STDDEV:
			return Types.DECIMAL;
		}

		int result = SqlTypes.getSqlType(value);
		if (type == TYPE_MAX || type == TYPE_MIN || type == TYPE_FIRST || type == TYPE_LAST) {
			return result;
		}
		else {
			// Among the named types only SUM reaches here: integer argument types and 1116 widen
			// to BIGINT, and anything else becomes DECIMAL. Example: SUM over SMALLINT is BIGINT,
			// and SUM over DOUBLE is DECIMAL.
			switch (result) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case 1116:
				return Types.BIGINT;
			default:
				return Types.DECIMAL;
			}
		}
	}

	/**
	 * readState must read the same three fields in this order; count, result and extra are not
	 * written.
	 */
	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeBoolean(distinct);
		out.writeObject(value);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		type = in.readInt();
		distinct = in.readBoolean();
		value = in.readObject();
	}

	/**
	 * defaultWriteObject covers the non-transient fields, and writeState then appends type,
	 * distinct and value.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeState(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		readState(in);
	}
}
