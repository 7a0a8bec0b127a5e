package com.valsalia.data;

import com.dorlafen.access.ValueSource;
import com.dorlafen.expr.Expression;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.LobConverter;

import java.sql.SQLException;

/**
 * Values of the expressions a statement holds: a value source (a column, a bound reference) is
 * read by SQL type and charset, anything else already is a value.
 */
public final class RowUtil {
	private RowUtil() {
	}

	public static Object convert(Object source, int sqlType, String charset) throws SQLException {
		if (source instanceof ValueSource)
			return ((ValueSource) source).readValue(sqlType, charset);
		return source;
	}

	/**
	 * The byte length of a value, as a result column holding it is sized (the COMMENT command's
	 * text), after the sibling release's value length (048 ValueOps.valueLength): null 0, text its
	 * bytes in the platform charset, a boolean 1, a date, time or timestamp 8, a float 4, a long 8,
	 * a smaller integer 4, bytes their count, characters two bytes each, any other number 8.
	 */
	public static int encodeValue(Object value, int flags) throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof String)
			return ((String) value).getBytes().length;
		if (value instanceof Boolean)
			return 1;
		if (value instanceof java.util.Date)
			return 8;
		if (value instanceof Float)
			return 4;
		if (value instanceof Long || value instanceof java.math.BigInteger)
			return 8;
		if (value instanceof Integer || value instanceof Byte || value instanceof Short)
			return 4;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		if (value instanceof char[])
			return ((char[]) value).length * 2;
		if (value instanceof Number)
			return 8;
		throw ErrorFactory.create("Failed to calculate " + value + "'s length.", 139264);
	}

	/**
	 * A key part's byte width in an index (HashIndexBuilder, SortedIndexBuilder and
	 * IndexQueryRequest size their keys by it, ValueEncoder writes them at it): its type's fixed
	 * width, else a column's display size, else text's bytes in the charset or a value's length.
	 */
	public static int columnSize(Object key, String charset) throws SQLException {
		int width = fixedWidth(LobConverter.getSqlType(key));
		if (width > 0)
			return width;
		if (key instanceof Column)
			return ((Column) key).getDisplaySize();
		if (key instanceof String)
			return Equality.toBytes(key, charset).length;
		return encodeValue(key, 0);
	}

	/**
	 * The fixed byte width of a type's key form (ValueEncoder): booleans 1; smaller integers 4;
	 * longs, other numbers and date-times 8; -1 for the rest.
	 */
	public static int fixedWidth(int sqlType) {
		switch (sqlType) {
		case -7:
		case 16:
			return 1;
		case -6:
		case 4:
		case 5:
		case 1116:
			return 4;
		case -5:
		case 1112:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 91:
		case 92:
		case 93:
			return 8;
		default:
			return -1;
		}
	}

	/**
	 * The value plus (1051) or minus (1052) the amount, the value read by SQL type and charset as a
	 * decimal; null stays null.
	 */
	public static Object applyOperator(int operator, Object value, java.math.BigDecimal amount, int sqlType,
			String charset) throws SQLException {
		Object v = convert(value, sqlType, charset);
		if (v == null)
			return null;
		java.math.BigDecimal d = v instanceof java.math.BigDecimal ? (java.math.BigDecimal) v
				: new java.math.BigDecimal(Equality.toStringValue(v, charset).trim());
		return operator == 1051 ? d.add(amount) : d.subtract(amount);
	}

	/**
	 * A member of a JSON value (operator 1101), as a variable's dotted name is read part by part
	 * (AbstractConnection.getVariableValue), after the sibling release's lookup (005
	 * JdbcConnection.lookupVariableValue): a JSON object's field by name, case ignored, a JSON
	 * array's element by its index (negative from the end); any other value has none (null).
	 */
	public static Object evaluate(int operator, Object value, Object member, int flags, String charset)
			throws SQLException {
		String name = Equality.toStringValue(member, charset);
		if (value instanceof com.dorlafen.json.JsonNode)
			return ((com.dorlafen.json.JsonNode) value).getValue(name, true);
		if (value instanceof com.dorlafen.json.JsonArray)
			return ((com.dorlafen.json.JsonArray) value).get(Equality.toInt(name, charset));
		return null;
	}

	/**
	 * Whether the condition holds: its value is true (false and an unknown null do not).
	 */
	public static boolean matches(Object condition, int sqlType, String charset) throws SQLException {
		return Boolean.TRUE.equals(convert(condition, sqlType, charset));
	}

	/**
	 * Whether an operand is a constant, a value rather than an expression node to evaluate (a
	 * condition on a plain column and a constant may be pushed into a nested select).
	 */
	public static boolean isConstantValue(Object operand) {
		return !(operand instanceof Expression || operand instanceof com.dorlafen.syntax.SyntaxNode);
	}

	/**
	 * Whether every expression of a list is a constant (none or no list is): an aggregate select's
	 * keys that are all constant give it one row (ColumnKeys sizes its row list so, as the sibling
	 * release does when its keys are all null, 005 CacheUtil).
	 */
	public static boolean isConstant(Object[] items) {
		for (int i = 0; items != null && i < items.length; i++)
			if (!isConstantValue(items[i]))
				return false;
		return true;
	}

	/** Whether an operand is an expression node, computed for each row (a join's condition sides). */
	public static boolean isComputed(Object operand) {
		return !isConstantValue(operand);
	}

	/** Whether a list of expressions is missing or has none. */
	public static boolean isEmpty(Object[] list) {
		return list == null || list.length == 0;
	}

	/** Reads each of a row's expressions into the values array, position by position. */
	public static void fillValues(Object[] row, Object[] values, int sqlType, String charset) throws SQLException {
		for (int i = 0; i < row.length; i++)
			values[i] = convert(row[i], sqlType, charset);
	}

	public static int intValue(Object source, int sqlType) throws SQLException {
		return Equality.toInt(convert(source, sqlType, null), null);
	}

	/**
	 * The comparison op (1031 &gt;, 1032 &lt;, 1033 &gt;=, 1034 &lt;=, 1035 &lt;&gt;, 1036 and 1037 =) of
	 * left with right: null when either is null. Two numbers compare by value, two dates by time,
	 * anything else by its text (bytes decoded with charset).
	 */
	public static Object compare(int op, Object left, Object right, int sqlType, String charset) throws SQLException {
		left = convert(left, sqlType, charset);
		right = convert(right, sqlType, charset);
		if (left == null || right == null)
			return null;
		int order;
		if (left instanceof Number && right instanceof Number)
			order = Equality.toBigDecimal(left, charset).compareTo(Equality.toBigDecimal(right, charset));
		else if (left instanceof java.util.Date && right instanceof java.util.Date)
			order = Long.compare(((java.util.Date) left).getTime(), ((java.util.Date) right).getTime());
		else
			order = Equality.toStringValue(left, charset).compareTo(Equality.toStringValue(right, charset));
		switch (op) {
		case 1031:
			return Boolean.valueOf(order > 0);
		case 1032:
			return Boolean.valueOf(order < 0);
		case 1033:
			return Boolean.valueOf(order >= 0);
		case 1034:
			return Boolean.valueOf(order <= 0);
		case 1035:
			return Boolean.valueOf(order != 0);
		case 1036:
		case 1037:
			return Boolean.valueOf(order == 0);
		default:
			throw ErrorFactory.create("Unknown comparison " + op, 139264);
		}
	}

	/** The text of an expression, or of any other value. */
	public static String toExpressionString(Object expression) {
		return append(new StringBuffer(), expression).toString();
	}

	/**
	 * The parser's binary node: left operator right, a RowSource; the source position the parser
	 * passes is kept by no node.
	 */
	public static RowSource createBinary(int operator, Object left, Object right, int sourceCode, String sourceName) {
		return new RowSource(operator, left, right);
	}

	/** The parser's unary node: NOT (1041), a sign (1026, 1058), IS NOT NULL (1076), IS NULL (1077). */
	public static UnaryExpression makeUnary(int operator, Object operand) {
		return new UnaryExpression(operator, operand);
	}

	/**
	 * The parts a condition joins with the operator (1042 AND): each side of a binary node of that
	 * operator is split the same way, anything else is one part; null for no condition.
	 */
	public static com.dorlafen.global.ObjectArrayList splitConditions(Object condition, int operator) {
		if (condition == null)
			return null;
		com.dorlafen.global.ObjectArrayList parts = new com.dorlafen.global.ObjectArrayList();
		addParts(parts, condition, operator);
		return parts;
	}

	private static void addParts(com.dorlafen.global.ObjectArrayList parts, Object condition, int operator) {
		if (condition instanceof RowSource && ((RowSource) condition).operator == operator) {
			addParts(parts, ((RowSource) condition).column, operator);
			addParts(parts, ((RowSource) condition).operand, operator);
		} else {
			parts.add(condition);
		}
	}

	/** The text of a compound key over the columns, as KeyDescriptor.buildParts describes it: a+b. */
	public static String joinColumnNames(DbValue[] columns) {
		return toExpressionString(new ArrayValue(1051, columns));
	}

	/**
	 * The expression depends on a parameter marker: it is one, or one stands among its operands,
	 * a call's arguments or a list's elements, at any depth.
	 */
	public static boolean isParameterized(Object expression) {
		if (expression instanceof Parameter)
			return true;
		if (expression instanceof RowSource)
			return isParameterized(((RowSource) expression).column) || isParameterized(((RowSource) expression).operand);
		if (expression instanceof UnaryExpression)
			return isParameterized(((UnaryExpression) expression).operand);
		Object[] parts = expression instanceof Context ? ((Context) expression).getArguments()
				: expression instanceof Object[] ? (Object[]) expression : null;
		for (int i = 0; parts != null && i < parts.length; i++)
			if (isParameterized(parts[i]))
				return true;
		return false;
	}

	/**
	 * An aggregate stands in the expression, among its operands, a call's arguments or a list's
	 * elements, at any depth: a grouped select's condition holding none is kept with its other
	 * conditions, the rest are tested on the groups (ColumnKeys, as the sibling release does, 005
	 * SelectCompiler).
	 */
	public static boolean isEmptyValue(Object expression) {
		if (expression instanceof Aggregate)
			return true;
		if (expression instanceof RowSource)
			return isEmptyValue(((RowSource) expression).column) || isEmptyValue(((RowSource) expression).operand);
		if (expression instanceof UnaryExpression)
			return isEmptyValue(((UnaryExpression) expression).operand);
		Object[] parts = expression instanceof Context ? ((Context) expression).getArguments()
				: expression instanceof Object[] ? (Object[]) expression : null;
		for (int i = 0; parts != null && i < parts.length; i++)
			if (isEmptyValue(parts[i]))
				return true;
		return false;
	}

	public static StringBuffer append(StringBuffer text, Object source) {
		if (source instanceof Expression)
			return ((Expression) source).appendTo(text);
		return text.append(source);
	}

	/**
	 * The value a variable declared of an ARRAY type (typeSpec, as the declaration writes it) starts
	 * with when the declaration gives no default: the value as it is, null only where the
	 * declaration allows null (ColumnKeys' DECLARE).
	 */
	public static Object createArray(String typeSpec, Object value, boolean nullable, String charset) throws SQLException {
		if (value == null && !nullable)
			throw ErrorFactory.create("A value is required for " + typeSpec, 139264);
		return value;
	}

	/**
	 * The parser's call of a function by name with its arguments (COUNT(*) has one null argument):
	 * an aggregate of one argument is an Aggregate of its kind; the table of the engine's other
	 * functions is in no file of this release, so any other call is refused.
	 */
	public static Object makeCall(String name, Object[] args) throws SQLException {
		int kind = aggregateKind(name);
		if (kind >= 0 && args != null && args.length == 1)
			return new Aggregate(kind, false, args[0]);
		throw unsupportedFunction(name);
	}

	/**
	 * An aggregate call as the parser reads it: DISTINCT (Boolean.TRUE), its argument list, and the
	 * ORDER BY list and SEPARATOR that only a concatenating aggregate takes, which is not one of
	 * Aggregate's kinds.
	 */
	public static Object makeFunction(String name, Boolean distinct, com.dorlafen.global.ObjectArrayList args,
			com.dorlafen.global.ObjectArrayList order, String separator) throws SQLException {
		int kind = aggregateKind(name);
		if (kind >= 0 && args != null && args.size() == 1 && order == null && separator == null)
			return new Aggregate(kind, Boolean.TRUE.equals(distinct), args.get(0));
		throw unsupportedFunction(name);
	}

	/** A function called by its name alone, which only the function table could tell. */
	public static Object makeIdentifier(String name) throws SQLException {
		throw unsupportedFunction(name);
	}

	/** Aggregate's kind of an aggregate's name, or -1. */
	private static int aggregateKind(String name) {
		String[] names = { "MAX", "MIN", "AVG", "COUNT", "SUM" };
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return i;
		return "GROUPING".equalsIgnoreCase(name) ? Aggregate.GROUPING : -1;
	}

	public static SQLException unsupportedFunction(String name) {
		return ErrorFactory.create("Syntax Error: function " + name + " isn't supported.", 270336);
	}
}
