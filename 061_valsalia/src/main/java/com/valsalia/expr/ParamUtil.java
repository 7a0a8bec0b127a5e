package com.valsalia.expr;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.global.SqlNode;
import com.valsalia.global.StringUtil;

import java.sql.SQLException;

/**
 * Helpers over the expression tree, written from their callers.
 */
public final class ParamUtil {
	private ParamUtil() {
	}

	/**
	 * The items of a list joined by the operator (59 is ';'): every operand of a chain of
	 * Comparison nodes of that operator, in order; any other node is a list of itself, and null
	 * stays null.
	 */
	public static ObjectArrayList toList(Object node, int operator) {
		if (node == null)
			return null;
		ObjectArrayList list = new ObjectArrayList(5);
		addItems(list, node, operator);
		return list;
	}

	private static void addItems(ObjectArrayList list, Object node, int operator) {
		if (node instanceof Comparison && ((Comparison) node).operator == operator) {
			addItems(list, ((Comparison) node).left, operator);
			addItems(list, ((Comparison) node).right, operator);
		} else {
			list.add(node);
		}
	}

	/**
	 * The value of a node for the row: an Operand is evaluated, an array gives the array of its
	 * items' values, anything else is its own value.
	 */
	public static Object convert(Object source, int row, String encoding) throws SQLException {
		if (source instanceof Operand)
			return ((Operand) source).evaluate(row, encoding);
		if (source instanceof Object[]) {
			Object[] items = (Object[]) source;
			Object[] values = new Object[items.length];
			for (int i = 0; i < items.length; i++)
				values[i] = convert(items[i], row, encoding);
			return values;
		}
		return source;
	}

	/**
	 * Whether a condition holds for the row: its value is TRUE; null is false, a one-item array is
	 * its item, and any other value is an error.
	 */
	public static boolean test(Object condition, int row, String encoding) throws SQLException {
		Object value = convert(condition, row, encoding);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value == null)
			return false;
		if (value instanceof Object[] && ((Object[]) value).length == 1)
			return test(((Object[]) value)[0], row, encoding);
		throw SQLState.SQLException("Not a boolean value: " + value, 139288);
	}

	/**
	 * Appends a value as SQL text: strings and numbers as they are, a node as its own text, an
	 * array as (a,b,...), bytes and characters quoted; null as null.
	 */
	public static StringBuffer appendValue(StringBuffer buffer, Object value) {
		if (value instanceof String || value instanceof Number)
			return buffer.append(value.toString());
		if (value instanceof SqlNode)
			return ((SqlNode) value).appendTo(buffer);
		if (value == null)
			return buffer.append("null");
		if (value instanceof Object[]) {
			Object[] items = (Object[]) value;
			if (items.length == 1)
				return appendValue(buffer, items[0]);
			buffer.append('(');
			for (int i = 0; i < items.length; i++) {
				if (i > 0)
					buffer.append(',');
				appendValue(buffer, items[i]);
			}
			return buffer.append(')');
		}
		if (value instanceof byte[])
			value = StringUtil.decode((byte[]) value, null);
		else if (value instanceof char[])
			value = ObjectArrayUtil.fromChars((char[]) value);
		return buffer.append('\'').append(value.toString()).append('\'');
	}

	/**
	 * The bytes a value takes: an Operand's own size for the row, a number, flag or date its
	 * fixed size, bytes and text their length; null takes none.
	 */
	public static int compareValue(Object value, int row) throws SQLException {
		if (value instanceof Operand)
			return ((Operand) value).compare(row);
		if (value == null)
			return 0;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		if (value instanceof char[])
			return ((char[]) value).length;
		if (value instanceof Boolean || value instanceof Byte)
			return 1;
		if (value instanceof Short)
			return 2;
		if (value instanceof Integer || value instanceof Float)
			return 4;
		if (value instanceof Long || value instanceof Double || value instanceof java.util.Date)
			return 8;
		return value.toString().length();
	}

	/**
	 * Whether "left operator right" holds for two values of the java.sql.Types types given (26 and
	 * 33 =, 32 <>, 28 >, 29 <, 30 >=, 31 <=, as a range's bounds are checked with 31): the right
	 * value is taken as the left's type where the types differ, then the two are ordered as
	 * ArrayUtil.compare orders them. A comparison with null never holds.
	 */
	public static Object compareValues(int operator, int leftType, Object left, int rightType, Object right,
			int row, String encoding) throws SQLException {
		if (left == null || right == null)
			return Boolean.FALSE;
		if (leftType != rightType)
			right = evaluateAs(leftType, right, row, encoding);
		int c = com.valsalia.global.ArrayUtil.compare(left, right, null);
		switch (operator) {
		case 26:
		case 33:
			return Boolean.valueOf(c == 0);
		case 32:
			return Boolean.valueOf(c != 0);
		case 28:
			return Boolean.valueOf(c > 0);
		case 29:
			return Boolean.valueOf(c < 0);
		case 30:
			return Boolean.valueOf(c >= 0);
		case 31:
			return Boolean.valueOf(c <= 0);
		default:
			throw SQLState.SQLException("Inner error on comparison with operator " + operator, 393216);
		}
	}

	/**
	 * Whether values compared with a value of the java.sql.Types type are kept as they are: no
	 * type (NULL) or one the engine doesn't know (OTHER, JAVA_OBJECT), to which nothing converts.
	 */
	public static boolean isLooseType(int type) {
		return type == java.sql.Types.NULL || type == java.sql.Types.OTHER || type == java.sql.Types.JAVA_OBJECT;
	}

	/** The values of the items for the row, each as convert gives it. */
	public static Object[] evaluateAll(Object[] items, int row, String encoding) throws SQLException {
		return (Object[]) convert(items, row, encoding);
	}

	/**
	 * The value of a node for the row as the java.sql.Types type asks: a whole number, a
	 * decimal, text, bytes, a date or a flag; null stays null and other types keep the value.
	 */
	public static Object evaluateAs(int type, Object source, int row, String encoding) throws SQLException {
		Object value = convert(source, row, encoding);
		if (value == null)
			return null;
		switch (type) {
		case java.sql.Types.TINYINT:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.INTEGER:
			return Integer.valueOf(ObjectArrayUtil.toInt(value, encoding));
		case java.sql.Types.BIGINT:
			return Long.valueOf((long) ObjectArrayUtil.toNumber(value, encoding, null));
		case java.sql.Types.REAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return Double.valueOf(ObjectArrayUtil.toNumber(value, encoding, null));
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
			return ObjectArrayUtil.toStringValue(value, encoding);
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
		case java.sql.Types.LONGVARBINARY:
			return ObjectArrayUtil.toBinary(value, encoding);
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			return ObjectArrayUtil.toDate(value, encoding);
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
			return Boolean.valueOf(ObjectArrayUtil.isTrue(value));
		default:
			return value;
		}
	}

	/** The bytes a value of the java.sql.Types type always takes, 0 when it varies. */
	public static int valueSize(int type) {
		switch (type) {
		case java.sql.Types.BIT:
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.TINYINT:
			return 1;
		case java.sql.Types.SMALLINT:
			return 2;
		case java.sql.Types.INTEGER:
		case java.sql.Types.REAL:
			return 4;
		case java.sql.Types.BIGINT:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.DATE:
		case java.sql.Types.TIME:
		case java.sql.Types.TIMESTAMP:
			return 8;
		default:
			return 0;
		}
	}

	/** The items from start up to end as SQL text, each as appendValue writes it, by commas. */
	public static StringBuffer appendTyped(StringBuffer buffer, Object[] items, int start, int end) {
		for (int i = start; i < end; i++) {
			if (i > start)
				buffer.append(',');
			appendValue(buffer, items[i]);
		}
		return buffer;
	}

	/** The items from start up to end as their plain text, by commas. */
	public static StringBuffer appendPlain(StringBuffer buffer, Object[] items, int start, int end) {
		for (int i = start; i < end; i++) {
			if (i > start)
				buffer.append(',');
			buffer.append(items[i]);
		}
		return buffer;
	}

	/** Puts the value of each node for the row into the same place of the target. */
	public static void copyArgs(Object[] nodes, Object[] target, int row, String encoding) throws SQLException {
		for (int i = 0; i < nodes.length; i++)
			target[i] = convert(nodes[i], row, encoding);
	}
}
