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

	/**
	 * A unary node of the expression tree (in no form of ParamUtil), written from the parser's
	 * actions: a typed value whose type is the operator (24 +, 25 -, 68 ~, 61 NOT, 150 IS NULL,
	 * 151 IS NOT NULL, as TypedValue writes them) and whose value is the operand.
	 */
	public static Object makeUnary(int operator, Object operand) {
		return new TypedValue(operator, operand);
	}

	/**
	 * A binary node of the expression tree (in no form of ParamUtil), written from the parser's
	 * actions: the operator code with its two operands, as Comparison holds them. The parser's
	 * mode and name are not needed to build it.
	 */
	public static Object makeOperation(int operator, Object left, Object right, int mode, String name) {
		return new Comparison(operator, left, right);
	}

	/**
	 * An operand the parser's actions store (in no form of ParamUtil): a name already bound to a
	 * column or a value (a Wrapper with a value) is that value; anything else stays as it is.
	 */
	public static Object resolveValue(Object operand, int mode, String name) {
		if (operand instanceof Wrapper && ((Wrapper) operand).getValue() != null)
			return ((Wrapper) operand).getValue();
		return operand;
	}

	/** A call of the named function with no arguments (in no form of ParamUtil). */
	public static Object makeFunction(String name) {
		return makeFunction(name, null);
	}

	/** A call of the named function with its arguments (in no form of ParamUtil). */
	public static Object makeFunction(String name, Object[] args) {
		return FunctionExpr.create(name, args);
	}

	/**
	 * A unary operator applied to its operand's value (in no form of ParamUtil), as a typed value
	 * evaluates: + keeps a number, - negates it, ~ inverts a whole number's bits, NOT inverts a
	 * flag, IS NULL and IS NOT NULL test the value; null stays null under the others.
	 */
	public static Object wrap(int operator, Object value) throws SQLException {
		switch (operator) {
		case 150:
			return Boolean.valueOf(value == null);
		case 151:
			return Boolean.valueOf(value != null);
		}
		if (value == null)
			return null;
		switch (operator) {
		case 61:
			return Boolean.valueOf(!ObjectArrayUtil.isTrue(value));
		case 24:
			return value;
		case 25:
			if (value instanceof Integer)
				return Integer.valueOf(-((Integer) value).intValue());
			if (value instanceof Long)
				return Long.valueOf(-((Long) value).longValue());
			if (value instanceof java.math.BigDecimal)
				return ((java.math.BigDecimal) value).negate();
			return Double.valueOf(-ObjectArrayUtil.toNumber(value, null, null));
		case 68:
			return Long.valueOf(~(long) ObjectArrayUtil.toNumber(value, null, null));
		default:
			throw SQLState.SQLException("Inner error on unary operator " + operator, 393216);
		}
	}

	/** The text of a unary operator, as TypedValue writes it before or after its operand. */
	public static String typeName(int operator) {
		switch (operator) {
		case 24:
			return "+";
		case 25:
			return "-";
		case 68:
			return "~";
		case 61:
			return "NOT";
		case 150:
			return " IS NULL";
		case 151:
			return " IS NOT NULL";
		default:
			return String.valueOf(operator);
		}
	}

	/** Whether a unary operator gives a flag: NOT, IS NULL, IS NOT NULL. */
	private static boolean isCondition(int operator) {
		return operator == 61 || operator == 150 || operator == 151;
	}

	/** The bytes a unary operator's result takes: a flag 1, a number 8. */
	public static int byteSize(int operator) {
		return isCondition(operator) ? 1 : 8;
	}

	/** The fixed length of a unary operator's result, -80298029 where the operand's gives it. */
	public static int fixedLength(int operator) {
		return isCondition(operator) ? 1 : -80298029;
	}

	/** Whether a value is SQL NULL. */
	public static boolean isNullValue(Object value) {
		return value == null;
	}

	/** The bytes a node takes: its fixed length where it has one, else its value's size. */
	public static int compareTyped(int length, Object value, int row) throws SQLException {
		return length > 0 ? length : compareValue(value, row);
	}

	/** Whether values of the java.sql.Types type all take the same bytes. */
	public static boolean isFixedWidth(int type) {
		return valueSize(type) > 0;
	}

	/**
	 * A side of a comparison as a whole number: a number's value, a bound name's value, text as
	 * read by ObjectArrayUtil.toInt; anything else by its hash.
	 */
	public static int toInteger(Object side) {
		while (side instanceof Wrapper && ((Wrapper) side).getValue() != null)
			side = ((Wrapper) side).getValue();
		if (side instanceof Number)
			return ((Number) side).intValue();
		if (side == null)
			return 0;
		if (side instanceof String) {
			try {
				return ObjectArrayUtil.toInt(side, null);
			} catch (Exception e) {
				return side.hashCode();
			}
		}
		return side.hashCode();
	}

	/**
	 * Whether the row a table has just loaded still meets an index condition: its operand, which
	 * the table's row sources answer, holds for the row.
	 */
	public static boolean matchesColumn(com.valsalia.sql.ColumnRef column, int row, String encoding)
			throws SQLException {
		return column.argument == null || test(column.argument, row, encoding);
	}
}
